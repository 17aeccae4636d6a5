/*
 * Runs any Runnable on AsyncTask's shared thread pool and, when a listener is given, calls it back
 * on the main thread after the Runnable returns.
 */
package com.calbedor.tvautohome.tab;

import android.os.AsyncTask;

public class ArticleAsyncTask extends AsyncTask<Runnable, Void, Void> {
    private OnCompleteListener mListener;

    public static void executeOnExecutor(Runnable runnable) {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing on
        // AsyncTask's serial executor.
        new ArticleAsyncTask().executeOnExecutor(THREAD_POOL_EXECUTOR, runnable);
    }

    public static void executeOnExecutor(Runnable runnable, OnCompleteListener listener) {
        new ArticleAsyncTask(listener).executeOnExecutor(THREAD_POOL_EXECUTOR, runnable);
    }

    public ArticleAsyncTask(){

    }

    public ArticleAsyncTask(OnCompleteListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Runnable... params) {
        // 不能为null抛异常
        if (params != null) {
            // Only the first Runnable is run and any further arguments are ignored; a null one is
            // skipped, and onPostExecute still fires.
            Runnable runnable = params[0];
            if (runnable != null) {
                runnable.run();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mListener != null) {
            mListener.onComplete();
        }
        super.onPostExecute(aVoid);
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
