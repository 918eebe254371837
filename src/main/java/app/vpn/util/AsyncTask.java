/*
 * Runs one background job: execute starts a thread for doInBackground, and the outcome is posted
 * to a main-looper handler. The callback and the running flag are the only state shared between
 * the two threads.
 */
package app.vpn.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on its own thread and reports to the callback on the main thread.
 */
public abstract class AsyncTask {
    /**
     * True from execute until the main-thread post has finished, also when there is no callback.
     */
    public volatile boolean running;
    public ResultCallback callback;

    public abstract Object doInBackground();

    /**
     * onStart runs on the calling thread; onSuccess (or onFailure) and onComplete run on the
     * main thread once doInBackground has returned.
     */
    public void execute() {
        running = true;
        // Captured once, so changing callback after execute does not affect this run.
        final ResultCallback cb = callback;
        if (cb != null) {
            cb.onStart();
        }
        // Built from the main looper explicitly, so execute can be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                boolean ok = true;
                try {
                    result = doInBackground();
                } catch (Throwable e) {
                    // Any Throwable, Errors included, becomes onFailure; the throwable itself is
                    // dropped and result stays null.
                    ok = false;
                }
                final Object value = result;
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            if (success) {
                                cb.onSuccess(value);
                            } else {
                                cb.onFailure();
                            }
                            // onComplete runs after onSuccess or onFailure in both cases.
                            cb.onComplete();
                        }
                        // Cleared last, after all callbacks have returned.
                        running = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Each callback may override only the steps it needs.
     */
    public abstract static class ResultCallback {
        public void onStart() {
        }

        public void onSuccess(Object result) {
        }

        public void onFailure() {
        }

        public void onComplete() {
        }
    }
}
