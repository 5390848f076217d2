/*
 * Runs the picker's upload modes end to end. Each test builds a fresh `GalleryTestSupport` with a
 * stub server and wifi, opens the picker with one action, checks grid positions 1 and 2 and taps
 * an upload button. It then waits for the screen to finish and inspects the posted Bundles, the
 * files the server stored and the JSON it accepted. The remaining tests cover refusals: mobile
 * confirmation, offline, empty or oversize selections, back during an upload, and server errors.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.check;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.idleUntil;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.network;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private GalleryTestSupport device;

    @Before
    public void setUp() throws Exception {
        device = new GalleryTestSupport();
        // `startServer` rewrites the static `HttpActions` endpoints on every setUp, which undoes
        // any endpoint a previous test overwrote.
        device.startServer();
        network(1);
    }

    @After
    public void tearDown() {
        device.close();
    }

    private static Intent caller() {
        // `HwId` feeds the homework commit and `pid` the guidance answer, as the assertions below
        // show.
        return new Intent().putExtra("UserId", "u1").putExtra("UserName", "Li").putExtra("HwId", "hw7").putExtra("pid", "p7");
    }

    /** Opens the picker, checks the first two photos and taps the upload button. */
    private CustomGalleryActivity upload(String action, Intent extras, int button) {
        CustomGalleryActivity activity = open(action, extras);
        // The assertions expect these two positions to yield photo c (paths index 2) first and
        // then b (index 1).
        check(activity, 1);
        check(activity, 2);
        activity.findViewById(button).performClick();
        return activity;
    }

    private CustomGalleryActivity uploadAll(String action, Intent extras) {
        final CustomGalleryActivity activity = upload(action, extras, R.id.btnUpload);
        // Fails through `idleUntil`'s 15-second timeout if the screen never finishes.
        idleUntil(activity::isFinishing);
        return activity;
    }

    private StubServer.StoredFile stored(Bundle event) throws Exception {
        // Reads `resourceUrl` from the event's `extra_info` JSON as a number and looks up the file
        // the stub server stored under it. A non-numeric value throws `NumberFormatException`.
        return device.server.files().get(Long.valueOf(new JSONObject(event.getString("extra_info")).getString("resourceUrl")));
    }

    @Test
    public void defaultAmsAndUniversalUploadEachPhotoAndClose() throws Exception {
        // With this flag set, the universal mode is expected to use the baiduCloud endpoint.
        device.user.setUniversalUploadBaiduCloud(true);
        String[][] cases = {{"MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua", "/upload/baiduCloud"},
                {"MULTIPLE_PICK_TO_AMS_JIAXIAOBANG_chenghua", "/upload/cms"},
                {"MULTIPLE_PICK_TO_UNIVERSAL_JIAXIAOBANG_chenghua", "/upload/baiduCloud"}};
        for (String[] c : cases) {
            // The collector persists across loop cases, so earlier cases' events are dropped
            // before counting.
            device.events.bundles.clear();
            uploadAll(c[0], caller());
            List<Bundle> events = device.events.with("upload_status");
            assertEquals(2, events.size());
            // Events follow upload order: c, the newest photo, then b.
            assertEquals(device.paths.get(2), events.get(0).getString("path"));
            assertEquals(device.paths.get(1), events.get(1).getString("path"));
            for (Bundle event : events) {
                assertEquals(c[1], stored(event).address);
                assertTrue(stored(event).name.endsWith(".jpg"));
            }
        }
    }

    @Test
    public void teacherAndAnswerUploadsPostTheirOwnEvents() throws Exception {
        String[][] cases = {{"MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua", "teacher_homework_upload"},
                {"MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG_chenghua", "teacher_guidance_upload"},
                {"MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG_chenghua", "student_work_answer"}};
        for (String[] c : cases) {
            // No clearing is needed here, because each case filters on its own key.
            uploadAll(c[0], caller());
            List<Bundle> events = device.events.with(c[1]);
            assertEquals(2, events.size());
            assertTrue(stored(events.get(1)) != null);
        }
        // Only the student-answer mode is checked for `answer_type`, which is "2".
        assertEquals("2", device.events.with("student_work_answer").get(0).getString("answer_type"));
    }

    @Test
    public void homeworkResubmitCommitsEveryFileOnce() throws Exception {
        CustomGalleryActivity activity = uploadAll("MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua", caller());
        List<JSONObject> commits = device.server.accepted("/homework/commitBlend");
        // Both files go into a single commit request rather than one request per file.
        assertEquals(1, commits.size());
        JSONArray files = commits.get(0).getJSONArray("fileResource");
        assertEquals(2, files.length());
        assertEquals("hw7", commits.get(0).getString("hwId"));
        // `SubmitSuccess` carries the fid of the last file in the commit.
        assertEquals(files.getJSONObject(1).getString("fid"), device.events.with("SubmitSuccess").get(0).getString("ResId"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedResubmitShowsTheServersTextAndReportsIt() {
        final CustomGalleryActivity activity = upload("MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG_chenghua",
                caller().putExtra("HwId", ""), R.id.btnUpload);
        idleUntil(() -> "缺少作业".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The error log reads "code=300001 api=" followed by the endpoint URL.
        assertTrue(ShadowLog.getLogsForTag("HttpErr").get(0).msg.startsWith("code=300001 api=" + HttpActions.COMMIT_BLEND_HOMEWORK));
        assertTrue(device.events.with("SubmitSuccess").isEmpty());
    }

    private static final String GUIDANCE = "MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG_chenghua";

    @Test
    public void guidanceResubmitAddsTheAnswerWithEveryFileAndAnAnswerWithoutACodeFails() throws Exception {
        CustomGalleryActivity activity = uploadAll(GUIDANCE, caller());
        List<JSONObject> answers = device.server.accepted("/homework/guidance/addAnswer");
        assertEquals(1, answers.size());
        assertEquals("p7", answers.get(0).getString("pid"));
        assertEquals(2, answers.get(0).getJSONArray("resources").length());
        assertEquals("p1", answers.get(0).getJSONArray("resources").getJSONObject(0).getString("platformCode"));
        assertEquals(1, device.events.with("CommitGuidanceSuccess").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A bare server on a free port answers every path with "{}", whose 2 bytes match the
        // length header; the app treats a reply without a code as a failed commit.
        HttpServer noCode = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noCode.createContext("/", e -> {
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("{}".getBytes());
            e.close();
        });
        noCode.start();
        // The static endpoint stays overwritten until the next setUp calls `startServer` again.
        HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER = "http://127.0.0.1:" + noCode.getAddress().getPort();
        activity = upload(GUIDANCE, caller(), R.id.btnUpload);
        // Waits for the error log, then stops the server before asserting on the toast.
        idleUntil(() -> !ShadowLog.getLogsForTag("HttpErr").isEmpty());
        noCode.stop(0);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackPostsTheServersUrlOfEachPhoto() {
        uploadAll("MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG_chenghua", caller());
        List<Bundle> events = device.events.with("upload_img_success");
        assertEquals(2, events.size());
        for (Bundle event : events) {
            assertTrue(event.getBoolean("upload_img_success"));
            // The feedback mode reports each photo's URL on the stub server, under "/files/".
            assertTrue(event.getString("net_url").startsWith(device.server.baseUrl() + "/files/"));
        }
        assertEquals("/upload/feedbackImg", device.server.files().values().iterator().next().address);
    }

    private static final String RESOURCES = "MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG_chenghua";

    @Test
    public void chapterResourcesUploadThenRegisterEachPhoto() throws Exception {
        // Resource mode uses `btn_next` and needs a `courseChapterId`. It uploads each file, then
        // registers it at `/resources/upload`.
        final CustomGalleryActivity activity = upload(RESOURCES, new Intent().putExtra("courseChapterId", "ch3"), R.id.btn_next);
        idleUntil(activity::isFinishing);
        List<JSONObject> registered = device.server.accepted("/resources/upload");
        assertEquals(2, registered.size());
        assertEquals("ch3", registered.get(0).getString("courseChapterId"));
        // The first registration is c.jpg, matching the c-then-b order.
        assertEquals("c.jpg", registered.get(0).getString("title"));
        assertEquals(1, device.events.with("ResListRefresh").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCameraPhotoInAResourceModeIsUploadedAlone() throws Exception {
        CustomGalleryActivity activity = open(RESOURCES, new Intent().putExtra("courseChapterId", "ch3"));
        check(activity, 1);
        // Even with a gallery photo checked, taking a photo registers only the new camera file,
        // named by the returned intent's `image_path`.
        String photo = CustomGalleryActivityTest.takePhoto(activity, true).getStringExtra("image_path");
        idleUntil(activity::isFinishing);
        List<JSONObject> registered = device.server.accepted("/resources/upload");
        assertEquals(1, registered.size());
        assertEquals(new java.io.File(photo).getName(), registered.get(0).getString("title"));
    }

    @Test
    public void aRefusedRegisterLeavesTheScreenOpen() {
        // The stub serves nothing at "/nowhere", so registration fails and `btn_next` must come
        // back enabled.
        HttpActions.UPLOAD_RESOURCES = device.server.baseUrl() + "/nowhere";
        final CustomGalleryActivity activity = upload(RESOURCES, new Intent().putExtra("courseChapterId", "ch3"), R.id.btn_next);
        idleUntil(() -> "资源上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
    }

    private static final String DEFAULT = "MULTIPLE_PICK_DEFAULT_JIAXIAOBANG_chenghua";

    @Test
    public void aMobileNetworkAsksFirst() {
        // On mobile, a confirmation dialog appears. Its right button cancels without uploading,
        // and its left button proceeds.
        network(0);
        CustomGalleryActivity activity = upload(DEFAULT, null, R.id.btnUpload);
        NiftyDialogBuilder dialog = (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_right).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(device.server.files().isEmpty());

        activity.findViewById(R.id.btnUpload).performClick();
        ((NiftyDialogBuilder) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_button_left).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(2, device.server.files().size());
    }

    @Test
    public void offlineEmptyAndTooLargeAreRefused() {
        // A 10-byte `maxLength` is smaller than any of the 80×60 JPEGs, so any selection is too
        // large.
        CustomGalleryActivity activity = open(DEFAULT, new Intent().putExtra("maxLength", 10L));
        Button upload = (Button) activity.findViewById(R.id.btnUpload);
        upload.performClick();
        assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());
        check(activity, 1);
        // The label counts the selection against the limit of 9 set by the fixture.
        assertEquals("上传(1/9)", upload.getText().toString());
        upload.performClick();
        assertEquals("大小超过最大限制...", ShadowToast.getTextOfLatestToast());
        network(-1);
        upload.performClick();
        // With the same oversize selection, going offline switches the toast to the offline text,
        // so offline is reported ahead of size.
        assertEquals(activity.getString(R.string.network_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(device.server.files().isEmpty());
    }

    @Test
    public void backDuringAnUploadAsksAndAbandonCloses() {
        CustomGalleryActivity activity = upload(DEFAULT, null, R.id.btnUpload);
        UploadDialog progress = (UploadDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Back while the progress dialog shows asks first; the left button abandons the upload and
        // closes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        NiftyDialogBuilder ask = (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_button_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("已取消上传", ShadowToast.getTextOfLatestToast());
        // Pumps the looper for 300 ms of wall-clock time so a late upload result would have had
        // time to post; none may.
        final long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(device.events.with("upload_status").isEmpty());
    }

    @Test
    public void aFailedFirstPhotoKeepsTheScreenALaterOneClosesIt() {
        // Kept so the working endpoint can be restored for the second half.
        final String good = HttpActions.UPLOAD_BAIDU_CLOUD;
        HttpActions.UPLOAD_BAIDU_CLOUD = device.server.baseUrl() + "/nowhere";
        final CustomGalleryActivity first = upload(DEFAULT, null, R.id.btnUpload);
        idleUntil(() -> "上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isFinishing());

        HttpActions.UPLOAD_BAIDU_CLOUD = good;
        // The hook fires during the first `upload_status` post, breaking the endpoint after one
        // photo succeeds. One success is enough for the screen to close, with exactly one event.
        device.events.onBundle = () -> HttpActions.UPLOAD_BAIDU_CLOUD = device.server.baseUrl() + "/nowhere";
        CustomGalleryActivity later = upload(DEFAULT, null, R.id.btnUpload);
        idleUntil(later::isFinishing);
        assertEquals(1, device.events.with("upload_status").size());
    }
}
