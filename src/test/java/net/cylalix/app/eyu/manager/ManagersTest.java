package net.cylalix.app.eyu.manager;

import static net.cylalix.app.eyu.ui.loacl.media.photo.GalleryTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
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

    private <T> AbstractWebLoadManager.OnWebLoadListener<T> listener() {
        return new AbstractWebLoadManager.OnWebLoadListener<T>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg) {
                got.add("error " + msg);
            }

            @Override
            public void OnEnd(T result) {
                got.add(result instanceof WorkResponse ? ((WorkResponse) result).getResult() : String.valueOf(result));
            }
        };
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

    private File file(int size) throws Exception {
        File file = File.createTempFile("upload", ".bin", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void theServerChecksFilesAgainstWhatItStored() throws Exception {
        HttpActions.UPLOAD_CMS = server.baseUrl() + "/upload/cms";
        new CmsUploadFileManager(file(10), "u1", callBack()).upload2CMS();
        idleUntil(() -> got.size() == 1);
        JSONObject upload = new JSONObject(got.get(0));
        String[][] cases = {{upload.getString("resourceUrl"), upload.getString("md5"), "000000"},
                {upload.getString("resourceUrl"), "0", "文件校验失败"}, {"999", upload.getString("md5"), "文件不存在"}};
        for (String[] c : cases) {
            got.clear();
            BaseWebLoadManager manager = new BaseWebLoadManager();
            manager.setOnWebLoadListener(listener());
            manager.startWorkJSONObjectLoad(server.baseUrl() + "/resources/upload", new JSONObject().put("fId", c[0]).put("md5", c[1]));
            idleUntil(() -> got.size() == 1);
            JSONObject answer = new JSONObject(got.get(0));
            assertEquals(c[2], answer.optString("desc", answer.getString("result")));
        }
    }

    @Test
    public void httpErrorsAndUnreadableAnswersReachTheListeners() throws Exception {
        HttpActions.UPLOAD_BAIDU_CLOUD = server.baseUrl() + "/nowhere";
        new UploadFileManager().uploadBaiduCloud(file(10), "u1", callBack());
        HttpActions.UPLOAD_CMS = server.baseUrl() + "/upload/cms";
        new CmsUploadFileManager(file(0), "u1", callBack()).upload2CMS();
        idleUntil(() -> got.size() == 2);
        assertTrue(got.contains("failure 网络请求失败(404)"));
        assertTrue(got.contains("failure 网络请求失败(400)"));

        got.clear();
        HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER = server.baseUrl() + "/upload/cms";
        WorkGuidanceDetailAnswerManager answers = new WorkGuidanceDetailAnswerManager();
        answers.setOnWebLoadListener(listener());
        answers.addAnswer("p7", "u1", "Li", "", new JSONArray());
        idleUntil(() -> got.size() == 1);
        assertEquals("error 网络请求失败(400)", got.get(0));
    }

    @Test
    public void aCancelledUploadReportsNothing() throws Exception {
        HttpActions.UPLOAD_BAIDU_CLOUD = server.baseUrl() + "/upload/baiduCloud";
        UploadFileManager cancelled = new UploadFileManager();
        cancelled.uploadBaiduCloud(file(2 * 1024 * 1024), "u1", callBack());
        cancelled.cancelBaiduCloudMultipartUpload();
        new UploadFileManager().uploadBaiduCloud(file(10), "u1", callBack());
        idleUntil(() -> got.size() == 1);
        final long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, got.size());
        assertEquals("10", new JSONObject(got.get(0)).getString("resourceSize"));
    }
}
