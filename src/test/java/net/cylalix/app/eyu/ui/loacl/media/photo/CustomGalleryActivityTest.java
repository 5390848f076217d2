/*
 * Drives the photo picker CustomGalleryActivity, its preview CustomGalleryPreActivity and the
 * camera tile under Robolectric, against the fake media store and event recorder of
 * GalleryTestSupport. A fresh device is built before each test and closed after it, so rows added
 * or cleared in one test do not carry into the next. Grid position 0 is the camera tile with a
 * null item, so photos start at position 1. With the default rows, position 2 holds paths[1] and
 * position 3 holds paths[0], and the pick and result assertions rely on this.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.adapter;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.check;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.grid;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {
    /**
     * Launch action of the multiple-pick mode; the single-pick test uses
     * "PICK_JIAXIAOBANG_chenghua" instead.
     */
    private static final String MULTI = "MULTIPLE_PICK_JIAXIAOBANG_chenghua";
    private GalleryTestSupport device;

    @Before
    public void setUp() throws Exception {
        device = new GalleryTestSupport();
    }

    @After
    public void tearDown() {
        device.close();
    }

    private static List<String> shown(CustomGalleryActivity activity) {
        List<String> paths = new ArrayList<>();
        // Starts at 1 to skip the camera tile, giving only photo paths in grid order.
        for (int i = 1; i < adapter(activity).getCount(); i++) {
            paths.add(adapter(activity).getItem(i).getPath());
        }
        return paths;
    }

    private static Intent limit(int limit) {
        // Picker intent whose limit extra caps how many photos may be checked; without it the
        // picker shows a cap of 9.
        return new Intent().putExtra("limit", limit);
    }

    @Test
    public void asksForStorageThenShowsEveryPhotoNewestFirstOrClosesWhenDenied() throws Exception {
        device.addPhoto("d", 0, "1", "Camera", Color.GRAY);
        // Clears one field of the fourth fake row; the expected order below puts that photo last.
        GalleryTestSupport.MediaProvider.ROWS.get(3)[4] = null;
        device.addPhoto("e", 250, "1", "Camera", Color.GRAY);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The first launch runs with storage denied, and a denied result must close the picker
        // with the permission toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        CustomGalleryActivity denied = GalleryTestSupport.launch(MULTI, null);
        denied.onRequestPermissionsResult(CustomGalleryActivity.PERMISSION_START, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals("无法打开,请查看是否打开读写手机存储权限", ShadowToast.getTextOfLatestToast());

        final CustomGalleryActivity activity = GalleryTestSupport.launch(MULTI, null);
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(CustomGalleryActivity.PERMISSION_START, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Albums load asynchronously, so the test idles until the adapter holds more than the
        // camera tile.
        GalleryTestSupport.idleUntil(() -> adapter(activity).getCount() > 1);
        // 6 is the camera tile plus five photos: the three default rows and the two added above.
        assertEquals(6, adapter(activity).getCount());
        assertEquals(null, adapter(activity).getItem(0));
        List<String> p = device.paths;
        assertEquals(Arrays.asList(p.get(2), p.get(4), p.get(1), p.get(0), p.get(3)), shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void anEmptyMediaStoreShowsTheNoMediaImage() {
        // With no rows at all, the adapter keeps only the camera tile and the no-media image
        // appears.
        GalleryTestSupport.MediaProvider.ROWS.clear();
        final CustomGalleryActivity activity = GalleryTestSupport.launch(MULTI, null);
        GalleryTestSupport.idleUntil(() -> activity.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertEquals(1, adapter(activity).getCount());
    }

    @Test
    public void theAlbumPopupShowsOneAlbumAndBackReturnsToAll() {
        CustomGalleryActivity activity = open(MULTI, null);
        activity.findViewById(R.id.layout_floder).performClick();
        // The album list lives in the latest popup window, not in the activity's own views.
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView1);
        // Row 0 is the all-albums entry counting every photo; the albums follow with their own
        // counts.
        String[] expected = {"所有相册(3)", "Screenshots(1)", "Camera(2)"};
        for (int i = 0; i < expected.length; i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString()
                    + ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        }
        // Position 2 is Camera, so the grid narrows to its two photos and the folder label takes
        // its name.
        albums.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(device.paths.get(2), device.paths.get(0)), shown(activity));
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_floder)).getText().toString());

        // The first back only returns from an album to all photos; the second back closes the
        // picker.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shown(activity).size());
        assertEquals("所有相册", ((TextView) activity.findViewById(R.id.tv_floder)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiplePickKeepsToTheLimitAndReturnsThePathsInOrder() {
        CustomGalleryActivity activity = open(MULTI, limit(2));
        Button done = (Button) activity.findViewById(R.id.rightBtn2);
        // Positions 1 and 2 fill the limit of 2, so the done label shows 2/2.
        check(activity, 1);
        check(activity, 2);
        assertEquals("完成(2/2)", done.getText().toString());
        // A third check over the limit opens a dialog with the limit message and leaves position 3
        // unchecked.
        check(activity, 3);
        NiftyDialogBuilder dialog = (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
        assertEquals("最多只能选择2张图片", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(adapter(activity).getItem(3).isSelected());
        // Unchecking position 1 frees a slot, so position 3 can now be checked.
        check(activity, 1);
        assertEquals("完成(1/2)", done.getText().toString());
        check(activity, 3);
        assertTrue(adapter(activity).getItem(3).isSelected());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds the paths of positions 2 and 3, the two photos still checked.
        assertArrayEquals(new String[]{device.paths.get(1), device.paths.get(0)},
                shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void singlePickReturnsTheTappedPhoto() {
        CustomGalleryActivity activity = open("PICK_JIAXIAOBANG_chenghua", null);
        // In single-pick mode a tap returns that photo at once and finishes; position 2 maps to
        // paths[1].
        grid(activity).performItemClick(null, 2, 2);
        assertEquals(device.paths.get(1), shadowOf(activity).getResultIntent().getStringExtra("single_path"));
        assertTrue(activity.isFinishing());
    }

    private static CustomGalleryPreActivity preview(Intent started) {
        // Asserts that the started intent targets the preview, then builds the preview from that
        // same intent so its extras arrive.
        assertEquals(CustomGalleryPreActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CustomGalleryPreActivity.class, started).setup().get();
    }

    @Test
    public void previewChecksWithinTheLimitAndReturnsThePaths() {
        CustomGalleryActivity activity = open(MULTI, limit(2));
        // In multiple-pick mode a tap on a photo opens the preview at that photo instead of
        // checking it.
        grid(activity).performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        CustomGalleryPreActivity pre = preview(started);
        TextView index = (TextView) pre.findViewById(R.id.pre_index);
        // 2/3 is the tapped photo's place among all three photos.
        assertEquals("2/3", index.getText().toString());
        pre.findViewById(R.id.pre_check).performClick();
        pre.findViewById(R.id.pre_next).performClick();
        assertEquals("3/3", index.getText().toString());
        // Checking the second and third photos reaches the limit of 2, so after paging back to the
        // first, its check is refused with a toast.
        pre.findViewById(R.id.pre_check).performClick();
        pre.findViewById(R.id.pre_prev).performClick();
        pre.findViewById(R.id.pre_prev).performClick();
        pre.findViewById(R.id.pre_check).performClick();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        pre.findViewById(R.id.pre_done).performClick();
        // Done marks the result complete, and the picker then finishes with that selection.
        assertTrue(shadowOf(pre).getResultIntent().getBooleanExtra("complete", false));

        // Feeding the preview result back makes the picker return the two paths checked in the
        // preview.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(pre).getResultIntent());
        assertArrayEquals(new String[]{device.paths.get(1), device.paths.get(0)},
                shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void backFromThePreviewOfTheSelectionResyncsTheMarks() {
        CustomGalleryActivity activity = open(MULTI, null);
        check(activity, 1);
        check(activity, 3);
        activity.findViewById(R.id.btnPre).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Opening the preview from the selection button passes pos -1; the preview then pages only
        // the two checked photos, hence 1/2.
        assertEquals(-1, started.getIntExtra("pos", 0));
        CustomGalleryPreActivity pre = preview(started);
        assertEquals("1/2", ((TextView) pre.findViewById(R.id.pre_index)).getText().toString());
        // Unchecks the first checked photo, then leaves with back, which returns complete false.
        pre.findViewById(R.id.pre_check).performClick();
        pre.onBackPressed();
        assertFalse(shadowOf(pre).getResultIntent().getBooleanExtra("complete", true));

        // An incomplete result keeps the picker open and copies the preview's marks back: position
        // 1 is cleared and position 3 is kept.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(pre).getResultIntent());
        assertFalse(activity.isFinishing());
        assertFalse(adapter(activity).getItem(1).isSelected());
        assertTrue(adapter(activity).getItem(3).isSelected());
        // 1/9 means one photo checked against the cap used when no limit extra is given.
        assertEquals("完成(1/9)", ((Button) activity.findViewById(R.id.rightBtn2)).getText().toString());
    }

    /** Taps the camera tile and plays the camera; returns the picker's camera request. */
    static Intent takePhoto(CustomGalleryActivity activity, boolean shoot) throws Exception {
        // Position 0 is the camera tile; a tap on it starts UseCameraActivity for a result rather
        // than selecting anything.
        grid(activity).performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UseCameraActivity.class.getName(), started.getComponent().getClassName());
        UseCameraActivity camera = Robolectric.buildActivity(UseCameraActivity.class, started).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names its output file through EXTRA_OUTPUT; when shoot is true, three
        // bytes are written there so that a file exists.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (shoot) {
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        shadowOf(camera).receiveResult(capture, shoot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // The camera screen finishes whether the capture was taken or cancelled.
        assertTrue(camera.isFinishing());
        // Hands the camera's own result code and intent to the picker, as the system would on
        // return.
        shadowOf(activity).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void theCameraTileTakesAPhotoAndPostsIt() throws Exception {
        CustomGalleryActivity activity = open(MULTI, null);
        // A cancelled capture leaves the picker open and records no event.
        takePhoto(activity, false);
        assertFalse(activity.isFinishing());
        assertTrue(device.events.intents.isEmpty());

        // A taken photo returns its image_path, closes the picker, and is recorded as the first
        // event with the same path.
        Intent result = takePhoto(activity, true);
        assertTrue(new File(result.getStringExtra("image_path")).isFile());
        assertTrue(activity.isFinishing());
        assertEquals(result.getStringExtra("image_path"), device.events.intents.get(0).getStringExtra("image_path"));
    }

    @Test
    public void inAnUploadModeTheCameraResultCarriesTheAction() throws Exception {
        CustomGalleryActivity activity = open("MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua", null);
        takePhoto(activity, true);
        assertTrue(activity.isFinishing());
        // In an upload mode the recorded event carries the launch action prefixed with
        // GalleryTestSupport.PREFIX.
        assertEquals(GalleryTestSupport.PREFIX + "MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG_chenghua",
                device.events.intents.get(0).getStringExtra("action"));
    }
}
