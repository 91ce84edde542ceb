/*
 * start() sets a deadline on the elapsed-real-time clock and posts tick to the main looper. tick
 * calls onTick with the time left and posts itself again until the deadline passes, then calls
 * onFinish, so both callbacks run on the main thread.
 */
package com.ralsadex.pustaka.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down like android.os.CountDownTimer, whose start() returns this class so that it can be
 * kept in a field, and which can be cancelled.
 */
public abstract class CountDownTimerCustom {

    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Needed when cancel() runs inside onTick: the callback removal happens before tick
            // posts itself again, so only this flag stops the next run.
            if (cancelled) {
                return;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                // Example: with 2500 ms left and an interval of 1000 the next tick waits 1000 ms;
                // with 400 left it waits 400, so onFinish lands near the deadline.
                handler.postDelayed(this, Math.min(millisLeft, countdownInterval));
            }
        }
    };

    public CountDownTimerCustom(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public synchronized CountDownTimerCustom start() {
        cancelled = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
