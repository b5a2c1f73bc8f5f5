package com.fensatec.del_e.demo;

import android.os.Handler;
import android.os.Looper;

/**
 * Ends the session when it has run for SESSION_MILLIS while a play screen is in front. It runs on
 * the main looper.
 */
public class LogOutTimerUtil {
    public static final long SESSION_MILLIS = 30 * 60 * 1000;

    private static Handler handler;
    private static Runnable logoutTask;

    /** Starts the session again; onLogout runs when it ends while Application.isMainActivity. */
    public static void startLogoutTimer(final Runnable onLogout) {
        stopLogoutTimer();
        handler = new Handler(Looper.getMainLooper());
        logoutTask = new Runnable() {
            @Override
            public void run() {
                if (Application.isMainActivity) {
                    onLogout.run();
                }
            }
        };
        handler.postDelayed(logoutTask, SESSION_MILLIS);
    }

    public static void stopLogoutTimer() {
        if (logoutTask != null) {
            handler.removeCallbacks(logoutTask);
            logoutTask = null;
        }
    }
}
