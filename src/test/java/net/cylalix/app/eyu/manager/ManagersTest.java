/*
 * Checks that cancelling a Baidu-cloud multipart upload silences its callback, while a second
 * upload to the same stub server still reports. Each test gets a fresh StubServer in setUp and
 * stops it in tearDown. callBack() records every success body and every failure message in got, so
 * the test can count the reports.
 */
package net.cylalix.app.eyu.manager;

import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private StubServer server;
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RequestCallBack<String> callBack() {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                got.add(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                got.add("failure " + msg);
            }
        };
    }

    /**
     * Writes a temp file of size zero bytes in the app cache dir, giving the upload a known
     * length.
     */
    private File file(int size) throws Exception {
        File file = File.createTempFile("upload", ".bin", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void aCancelledUploadReportsNothing() throws Exception {
        // Repoints the endpoint at the stub; HttpActions fields are static, so this value stays
        // set for later tests in the same process.
        HttpActions.UPLOAD_BAIDU_CLOUD = server.baseUrl() + "/upload/baiduCloud";
        UploadFileManager cancelled = new UploadFileManager();
        cancelled.uploadBaiduCloud(file(2 * 1024 * 1024), "u1", callBack());
        cancelled.cancelBaiduCloudMultipartUpload();
        new UploadFileManager().uploadBaiduCloud(file(10), "u1", callBack());
        idleUntil(() -> got.size() == 1);
        // Waits another half second so that a late callback from the cancelled 2 MiB upload would
        // show up as a second entry.
        final long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, got.size());
        // The single report has resourceSize 10, so it belongs to the small file and not to the
        // cancelled one.
        assertEquals("10", new JSONObject(got.get(0)).getString("resourceSize"));
    }
}
