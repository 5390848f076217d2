/*
 * Runs a single serial upload queue shared app-wide through the lazily created instance.
 * addUploadFiles appends each file with its target folder and calls next() only when no chain is
 * running. next() takes one file and sends it through the Baidu-cloud or the CMS uploader, chosen
 * by the current user's flag; createEntry then registers the returned resource in the folder.
 * Every way out of an upload or entry request, success or failure, ends in exactly one call to
 * next(), which keeps the chain moving until the queue is empty.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Uploads files to the net disk one after another, in the background, whatever screen is open.
 * Each file is sent to the cloud, then its net-disk entry is created in its folder. A refused file
 * or entry is skipped. When the queue is done and an entry was created, NetdiskResUploadSuccess is
 * posted on EventBus.
 */
public class NetdiskUploadManager {
    private static NetdiskUploadManager sInstance;

    /**
     * mFiles and mCatalogIds are parallel queues: each add pushes one value onto both and each
     * next() polls one from both, so the nth file always goes to the nth folder id.
     */
    private final LinkedList<File> mFiles = new LinkedList<>();
    private final LinkedList<String> mCatalogIds = new LinkedList<>();
    /**
     * Set from the first next() that finds a file until a next() finds the queue empty; while it
     * is set, addUploadFiles only enqueues.
     */
    private boolean mRunning;
    /**
     * Counts the entries created in the current run and is reset to zero when the queue drains;
     * three files with one refused leave 2, so one event is posted.
     */
    private int mCreated;

    public static synchronized NetdiskUploadManager instance() {
        if (sInstance == null) {
            sInstance = new NetdiskUploadManager();
        }
        return sInstance;
    }

    public void addUploadFiles(List<File> files, String parentCatalogId) {
        for (File file : files) {
            mFiles.add(file);
            mCatalogIds.add(parentCatalogId);
        }
        if (!mRunning) {
            next();
        }
    }

    private void next() {
        final File file = mFiles.poll();
        if (file == null) {
            mRunning = false;
            // The event is posted once per drained run, not once per file, and only if at least
            // one entry succeeded; subscribers receive a Bundle carrying the
            // NetdiskResUploadSuccess flag.
            if (mCreated > 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("NetdiskResUploadSuccess", true);
                EventBus.getDefault().post(bundle);
            }
            mCreated = 0;
            return;
        }
        mRunning = true;
        final String catalogId = mCatalogIds.poll();
        // The user is read for each file, so the uploader choice and the ids sent follow whoever
        // is signed in when that file starts.
        final JyUser user = EyuApplication.I.getJyUser();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                createEntry(file, catalogId, user, responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("NetdiskUpload", file.getName() + ": " + msg);
                next();
            }
        };
        if (user.isNetDiskUseBaiduCloud()) {
            new UploadFileManager().uploadNetdiskBaiduCloud(file, user.getPersonid(), callBack);
        } else {
            new CmsUploadFileManager(file, user.getPersonid(), callBack).upload2CMS();
        }
    }

    private void createEntry(final File file, String catalogId, JyUser user, String result) {
        JSONObject json = new JSONObject();
        try {
            JSONObject resObj = new JSONObject(result);
            json.put("userId", user.getPersonid());
            json.put("userName", user.getName());
            json.put("title", file.getName());
            // fid is the upload result's resourceUrl read as a number; a missing key or
            // non-numeric text lands in the catch, and the file is skipped.
            json.put("fid", Long.valueOf(resObj.getString("resourceUrl")));
            json.put("resForm", "1");
            json.put("resSource", "手机相册");
            json.put("parentCatalogId", catalogId);
        } catch (JSONException | NumberFormatException e) {
            Log.e("NetdiskUpload", file.getName() + ": " + result);
            next();
            return;
        }
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg) {
                Log.e("NetdiskUpload", file.getName() + ": " + msg);
                next();
            }

            @Override
            public void OnEnd(String answer) {
                JSONObject obj = JSONUtils.stringToJsonObject(answer);
                if (obj != null && "000000".equals(obj.optString("result"))) {
                    mCreated++;
                } else {
                    Log.e("NetdiskUpload", file.getName() + ": " + answer);
                }
                next();
            }
        });
        manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, json);
    }
}
