/*
 * Base screen for pattern-lock activities: it inflates a shared layout holding a message label, a
 * pattern view and a forget-lock label, and lets subclasses schedule the drawn pattern to be wiped
 * after a delay posted on the pattern view's own message queue.
 */
package com.selrevex.bluetoothcontroller.ui.activity.gesturelock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.R;
import com.zwj.customview.gesturelock.PatternView;

public class BasePatternActivity extends AppCompatActivity{

    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
    protected TextView tvMessage;
    protected PatternView mPatternView;
    protected TextView tvForgetLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pattern);

        tvMessage = findViewById(R.id.tv_message);
        tvForgetLock = findViewById(R.id.tv_forget_lock);
        mPatternView = findViewById(R.id.pl_pattern);
    }


    /**
     * Clears the drawn pattern.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
        }
    };

    /**
     * 取消待执行的清除图案操作
     */
    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * 延迟清除图案
     */
    protected void postClearPatternRunnable() {
        // Cancelling first keeps at most one clear pending, so a second call restarts the
        // two-second wait instead of queueing another clear.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable,
                CLEAR_PATTERN_DELAY_MILLI);
    }
}
