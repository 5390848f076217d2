/*
 * Sends one JSON POST per startLoad call on its own thread and reports back through the listener.
 * startLoad calls OnStart synchronously; the thread then opens the connection through HttpPost,
 * writes the JSON as UTF-8 and runs the subclass's parse on the body, and exactly one of OnEnd or
 * OnError is posted to the main thread. The listener is read when each callback runs, so one set
 * after startLoad still gets the result, and a null listener drops it.
 */
package net.cylalix.app.eyu.manager;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POSTs a JSON body on a worker thread and hands the parsed answer to OnEnd, or the failure's
 * text to OnError, on the main thread.
 */
public abstract class AbstractWebLoadManager<T> {

    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnError(String msg);

        void OnEnd(T result);
    }

    private OnWebLoadListener<T> mListener;

    public void setOnWebLoadListener(OnWebLoadListener<T> listener) {
        mListener = listener;
    }

    /**
     * Turns the answer's body into the listener's result.
     */
    protected abstract T parse(String body) throws JSONException;

    protected void startLoad(final String url, final JSONObject json) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (mListener != null) {
            mListener.OnStart();
        }
        new Thread(() -> {
            String error;
            try {
                HttpURLConnection conn = HttpPost.open(url, "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
                final T result = parse(HttpPost.answer(conn));
                main.post(() -> {
                    if (mListener != null) {
                        mListener.OnEnd(result);
                    }
                });
                // Returning here keeps the error post below from also running after a success.
                return;
            } catch (IOException e) {
                // Covers connection failures and, through HttpPost.answer, any status outside 2xx,
                // whose message carries the code.
                error = e.getMessage();
            } catch (JSONException e) {
                // A parse failure reports a fixed message instead of the exception's own text.
                error = "数据解析失败";
            }
            // Copied into a final local because the lambda may only capture effectively final
            // variables, and error is assigned in two branches.
            final String msg = error;
            main.post(() -> {
                if (mListener != null) {
                    mListener.OnError(msg);
                }
            });
        }, "web-load").start();
    }
}
