package com.uservoice.uservoicesdk.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    /** Runs the task on the shared thread pool, so tasks do not wait for one another. */
    public static <Progress, Result> void executeInParallel(AsyncTask<Boolean, Progress, Result> task,
            boolean param) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }
}
