/*
 * Runs tasks on the main thread by posting them, delayed, to a Handler for the main looper; cancel
 * drops pending posts of that same Runnable instance.
 */
package app.work;

import android.os.Handler;
import android.os.Looper;

import work.TaskScheduler;

public class HandlerScheduler implements TaskScheduler {
    private final Handler handler = compat.HandlerUtil.create(Looper.getMainLooper());

    @Override
    public void schedule(long runInMillis, final Runnable toRun) {
        handler.postDelayed(toRun, runInMillis);
    }

    @Override
    public void cancel(Runnable toCancel) {
        handler.removeCallbacks(toCancel);
    }
}
