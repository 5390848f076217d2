/*
 * Covers the netdisk resource flow. The picker hands its checked photos to the upload manager and
 * closes at once, while uploads continue in the background: each file goes to the CMS or
 * netdisk-cloud endpoint and is then registered as a disk entry under a catalog. The second test
 * drives `NetdiskUploadManager` directly to show that a refused entry stops neither the file
 * uploads nor later batches.
 */
package net.cylalix.app.eyu.ui.netdisk;

import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.check;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.idleUntil;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.network;
import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.photo.CustomGalleryActivity;
import net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetdiskUploadTest {
    private GalleryTestSupport device;

    @Before
    public void setUp() throws Exception {
        device = new GalleryTestSupport();
        device.startServer();
        network(1);
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void thePickerHandsTheExistingPhotosOverAndCloses() throws Exception {
        // Adds a media-store row whose file no longer exists, dated 50 so it sorts after a, b and
        // c.
        new File(device.addPhoto("gone", 50, "1", "Camera", Color.BLACK)).delete();
        CustomGalleryActivity activity = open("MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG_chenghua",
                new Intent().putExtra("parentCatalogId", "cat9"));
        check(activity, 1);
        check(activity, 2);
        // Position 4 is the missing photo; only the two existing files are handed over.
        check(activity, 4);
        activity.findViewById(R.id.btn_next).performClick();
        // The screen finishes on the click itself, before any upload, and logs one analytics event
        // per file handed over.
        assertTrue(activity.isFinishing());
        assertEquals("文件上传中...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowLog.getLogsForTag("UmengEvent").size());

        idleUntil(() -> !device.events.with("NetdiskResUploadSuccess").isEmpty());
        List<JSONObject> entries = device.server.accepted("/netdisk/createResources");
        assertEquals(2, entries.size());
        for (JSONObject entry : entries) {
            assertEquals("cat9", entry.getString("parentCatalogId"));
            // Each entry's fid names a file the stub stored through the default CMS endpoint.
            assertEquals("/upload/cms", device.server.files().get(entry.getLong("fid")).address);
        }
        // Entries arrive newest first, so c.jpg comes first.
        assertEquals("c.jpg", entries.get(0).getString("title"));
        assertEquals(1, device.events.with("NetdiskResUploadSuccess").size());
    }

    @Test
    public void aRefusedEntryDoesNotStopTheFilesAfterIt() {
        // With this flag, the netdisk files go to the netdiskBaiduCloud endpoint instead of CMS.
        device.user.setNetDiskUseBaiduCloud(true);
        HttpActions.NETDISK_CREATEDISK_RESOURCES = device.server.baseUrl() + "/nowhere";
        NetdiskUploadManager.instance().addUploadFiles(Arrays.asList(new File(device.paths.get(0)), new File(device.paths.get(1))), "cat9");
        // One `NetdiskUpload` log per file shows both were processed, even though every entry was
        // refused.
        idleUntil(() -> ShadowLog.getLogsForTag("NetdiskUpload").size() == 2);
        assertEquals(2, device.server.files().size());
        assertEquals("/upload/netdiskBaiduCloud", device.server.files().values().iterator().next().address);
        assertTrue(device.events.with("NetdiskResUploadSuccess").isEmpty());

        HttpActions.NETDISK_CREATEDISK_RESOURCES = device.server.baseUrl() + "/netdisk/createResources";
        // After the endpoint is restored, a new batch still registers, so the earlier failures
        // left the manager usable.
        NetdiskUploadManager.instance().addUploadFiles(Arrays.asList(new File(device.paths.get(2))), "cat9");
        idleUntil(() -> !device.events.with("NetdiskResUploadSuccess").isEmpty());
        assertEquals(1, device.server.accepted("/netdisk/createResources").size());
    }
}
