/*
 * Runs a subclass's work on a pooled worker thread and delivers its result through the main
 * looper. execute calls onPreExecute at once on whatever thread calls it, queues doInBackground on
 * the shared pool, and returns without waiting; onPostExecute is later posted to the main thread
 * with the result.
 */
package net.cylalix.app.eyu.http.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * One cached pool shared by every task: idle threads are reused and new ones are made when all
     * are busy, so tasks run side by side, not one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception ends this runnable and onPostExecute is
                // never posted.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
