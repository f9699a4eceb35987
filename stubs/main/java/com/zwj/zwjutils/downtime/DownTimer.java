/** Stand-in for the unserved com.zwj.zwjutils library: a countdown ticking every second on the main thread. */
package com.zwj.zwjutils.downtime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class DownTimer {

    private static final long INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownTimerListener listener;
    private long total;
    private long startTime;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = total - step * INTERVAL;
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(remaining);
            }
            step++;
            handler.postAtTime(this, startTime + Math.min(step * INTERVAL, total));
        }
    };

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) counting down from ms; the first onTick is posted at once. */
    public void startDown(long ms) {
        handler.removeCallbacks(tick);
        total = ms;
        step = 0;
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    /** Stops the countdown without calling onFinish. */
    public void stopDown() {
        handler.removeCallbacks(tick);
    }
}
