/*
 * Wraps android.os.AsyncTask by composition, so subclasses override plain protected hooks instead
 * of extending AsyncTask. Each wrapper owns one private InnerTask, created together with the
 * wrapper. The framework calls the InnerTask callbacks, and each one forwards to the matching
 * wrapper hook. The public control methods delegate back to that same InnerTask. Because an
 * AsyncTask can be executed only once, each wrapper instance can be executed only once too.
 */
package fenlelin.RLib.RBase;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class RBaseAsyncTask<Params, Progress, Result> {

    /**
     * Static nested, so it holds no implicit outer reference; the wrapper is passed in explicitly
     * and kept in mWrapper.
     */
    private static class InnerTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        private RBaseAsyncTask<Params, Progress, Result> mWrapper = null;

        InnerTask(RBaseAsyncTask<Params, Progress, Result> outerActivity) {
            mWrapper = outerActivity;
        }

        @Override
        protected Result doInBackground(Params... params) {

            return mWrapper.doInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            mWrapper.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
            mWrapper.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            mWrapper.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Result result) {
            mWrapper.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            mWrapper.onCancelled();
        }

        /**
         * AsyncTask.publishProgress is protected final, so this package-visible bridge lets the
         * wrapper's own publishProgress reach it.
         */
        void callPublishProgress(Progress... values) {
            publishProgress(values);
        }
    }

    /**
     * Built during field initialisation, so the task exists as soon as the wrapper is constructed,
     * before any subclass constructor body runs.
     */
    private InnerTask<Params, Progress, Result> mTask = new InnerTask<Params, Progress, Result>(this);

    /**
     * Overrided method
     */

    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress... values) {

    }

    protected void onCancelled(Result result) {

    }

    protected void onCancelled() {

    }

    protected abstract Result doInBackground(Params... params);

    protected final void publishProgress(Progress... values) {
        mTask.callPublishProgress(values);
    }

    /**
     * delegated method
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RBaseAsyncTask<Params, Progress, Result> execute(Params... params) {
        // From API 11, plain execute runs tasks one at a time on the serial executor, so the
        // thread pool is chosen to let tasks run in parallel; older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            mTask.execute(params);

        return this;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RBaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        mTask.executeOnExecutor(exec, params);
        return this;
    }

    public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mTask.get(timeout, unit);
    }

    public Result get() throws InterruptedException, ExecutionException {
        return mTask.get();
    }

    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    public boolean isCancelled() {
        return mTask.isCancelled();
    }
}
