/** Stand-in for the unserved com.zwj.zwjutils library: countdown callbacks (main thread). */
package com.zwj.zwjutils.downtime;

public interface DownTimerListener {

    /** Remaining time in ms: the full time first, then one second less each second. */
    void onTick(long millisUntilFinished);

    void onFinish();
}
