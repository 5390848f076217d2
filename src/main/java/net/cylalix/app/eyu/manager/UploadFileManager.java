/*
 * Streams a file as a multipart/form-data POST, one thread per call to upload. Each Upload sits in
 * mUploads while it runs; cancelBaiduCloudMultipartUpload flags all listed uploads and empties the
 * list. The worker writes the body in 32 KiB chunks, checks the flag before each one, and routes
 * every callback through post, which drops it once the flag is set, even a callback queued before
 * the cancel.
 */
package net.cylalix.app.eyu.manager;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.utils.HttpActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a file as a multipart POST on a worker thread. The callback runs on the main thread:
 * onLoading while the file is sent, then onSuccess with the answer's body or onFailure. After a
 * cancel, no callback comes.
 */
public class UploadFileManager {
    /**
     * Touched from the main thread and from worker threads, so every access holds its lock.
     */
    private final List<Upload> mUploads = new ArrayList<>();

    public void uploadBaiduCloud(File file, String userId, RequestCallBack<String> callBack) {
        upload(HttpActions.UPLOAD_BAIDU_CLOUD, file, userId, callBack);
    }

    public void uploadNetdiskBaiduCloud(File file, String userId, RequestCallBack<String> callBack) {
        upload(HttpActions.UPLOAD_NETDISK_BAIDU_CLOUD, file, userId, callBack);
    }

    public void uploadForImg(File file, RequestCallBack<String> callBack) {
        // No user id, so the form carries only the file part.
        upload(HttpActions.UPLOAD_FEEDBACK_IMG, file, null, callBack);
    }

    /**
     * Cancels every upload this instance has running, not only the latest; uploads started
     * afterwards are not affected.
     */
    public void cancelBaiduCloudMultipartUpload() {
        synchronized (mUploads) {
            for (Upload upload : mUploads) {
                upload.cancelled = true;
            }
            mUploads.clear();
        }
    }

    void upload(String url, File file, String userId, RequestCallBack<String> callBack) {
        Upload upload = new Upload(url, file, userId, callBack);
        synchronized (mUploads) {
            mUploads.add(upload);
        }
        // Listed before the thread starts, so a cancel that follows at once still reaches it.
        new Thread(upload, "upload").start();
    }

    private class Upload implements Runnable {
        /**
         * Bound to the main looper, so callbacks run on the main thread whatever thread builds the
         * Upload.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private final String userId;
        private final RequestCallBack<String> callBack;
        volatile boolean cancelled;

        Upload(String url, File file, String userId, RequestCallBack<String> callBack) {
            this.url = url;
            this.file = file;
            this.userId = userId;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            try {
                final String body = send();
                post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
            } catch (final IOException e) {
                post(() -> callBack.onFailure(new HttpException(e.getMessage()), e.getMessage()));
            }
            // Runs after success and after failure, so a finished upload leaves the list; after a
            // cancel the list was already emptied and remove finds nothing.
            synchronized (mUploads) {
                mUploads.remove(this);
            }
        }

        private String send() throws IOException {
            String boundary = "----eyu" + System.nanoTime();
            StringBuilder head = new StringBuilder();
            if (userId != null) {
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"userId\"\r\n\r\n")
                        .append(userId).append("\r\n");
            }
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
            // Lengths come from the encoded bytes, not characters, because a file name with
            // non-ASCII letters takes more than one byte per letter in UTF-8.
            byte[] headBytes = head.toString().getBytes("UTF-8");
            byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
            // The declared length must equal the bytes written: head, file, then tail. For
            // example, a 100 KiB file with, say, a 200-byte head and a 40-byte tail declares
            // 102,400 + 240 = 102,640 bytes.
            final long total = headBytes.length + file.length() + tailBytes.length;

            HttpURLConnection conn = HttpPost.open(url, "multipart/form-data; boundary=" + boundary);
            // Fixed-length streaming sends the body as it is written instead of buffering the
            // whole file in memory first.
            conn.setFixedLengthStreamingMode(total);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(headBytes);
                long sent = headBytes.length;
                byte[] buffer = new byte[32 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked before each chunk, so at most one more chunk is written after a
                    // cancel; the IOException thrown here becomes an onFailure that post then
                    // drops.
                    if (cancelled) {
                        conn.disconnect();
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    final long current = sent;
                    // One progress call per read: a 100 KiB file read in pieces of 32, 32, 32 and
                    // 4 KiB gives four calls. current includes the head, and total also includes
                    // the tail, so the last call stays below total by the tail's length.
                    post(() -> callBack.onLoading(total, current, true));
                }
                out.write(tailBytes);
            }
            return HttpPost.answer(conn);
        }

        /**
         * The flag is read on the main thread when the message runs, not when it is queued.
         */
        private void post(final Runnable callback) {
            main.post(() -> {
                if (!cancelled) {
                    callback.run();
                }
            });
        }
    }
}
