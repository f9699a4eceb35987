/*
 * Shows a full-screen dialog where the user draws an unlock pattern, which is checked against the
 * gesture key held by MyApplication. The dialog listens to its PatternView. A match calls
 * onSuccess and dismisses the dialog. A mismatch adds to the failure count, shows the
 * wrong-pattern message and state, schedules the drawing to be wiped after a delay, and reports
 * the count through onFail. The title's back arrow and cancelling the dialog both finish the host
 * activity, while the forget-lock text forwards to onForget. Views are bound only in onCreate, so
 * the helpers that touch mPatternView need the dialog to have been created first.
 */
package com.selrevex.bluetoothcontroller.ui.customeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.R;
import com.zwj.customview.gesturelock.PatternView;
import com.zwj.customview.gesturelock.ViewAccessibilityCompat;
import com.zwj.customview.gesturelock.utils.PatternLockUtils2;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;
import com.zwj.zwjutils.LogUtils;

import java.util.List;

public class ConfirmPatternDialog extends Dialog implements View.OnClickListener,
        com.zwj.customview.gesturelock.PatternView.OnPatternListener{
    private static final String TAG = "ConfirmPatternDialog";
    protected TextView tvMessage;
    protected TextView tvForgetLock;
    protected CommonTitleView titleView;
    protected PatternView mPatternView;
    /**
     * Counts wrong patterns for this dialog instance. It starts at 0 and is never reset here, and
     * onFail receives it after each increment, so the first failure reports 1.
     */
    protected int mNumFailedAttempts;
    private OnResultCallback resultCallback;

    /**
     * Host activity that is finished when the title back arrow is tapped or the dialog is
     * cancelled; only the three-argument constructor sets it.
     */
    private Activity activity;

    /**
     * Delay in milliseconds before a wrong pattern is wiped from the view.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;

    /**
     * Receives the outcome of each check; every call to it in this dialog is guarded by a null
     * check.
     */
    public interface OnResultCallback {
        void onForget();

        void onSuccess();

        void onFail(int failedCount);
    }

    public ConfirmPatternDialog(Context context,
                             OnResultCallback resultCallback,
                             Activity activity) {
        super(context, R.style.Dialog_NoTitle);
        this.resultCallback = resultCallback;
        this.activity = activity;
    }

    public ConfirmPatternDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pattern);
        // Makes the dialog window fill the screen in both directions instead of wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvForgetLock = (TextView) findViewById(R.id.tv_forget_lock);
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        titleView = (CommonTitleView) findViewById(R.id.id_title);
        tvMessage.setText(R.string.pl_draw_pattern_to_unlock);
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                dismiss();
                activity.finish();
            }
        });
        tvForgetLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultCallback != null) {
                    resultCallback.onForget();
                }
            }
        });
        // Announces the initial prompt to accessibility services once the views are bound.
        ViewAccessibilityCompat.announceForAccessibility(tvMessage, tvMessage.getText());
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    public void clearPattern() {
        mPatternView.clearPattern();
    }

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    protected void postClearPatternRunnable() {
        // Cancels any pending clear before posting a new one, so repeated wrong attempts leave at
        // most one clear queued and the 2000 ms wait restarts from the latest failure.
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    @Override
    public void onClick(View v) {
    }

    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
        }
    };

    @Override
    public void onPatternStart() {
        // A new drawing cancels a pending clear, so the timer from an earlier wrong pattern cannot
        // wipe the stroke in progress, and the view returns from the Wrong to the Correct display.
        removeClearPatternRunnable();
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<com.zwj.customview.gesturelock.PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<com.zwj.customview.gesturelock.PatternView.Cell> pattern) {
        // Compares the drawn cells with the stored gesture key, using the application context.
        if(PatternLockUtils2.isPatternCorrect(pattern, MyApplication.getGlobalContext(), MyApplication.getGestureKey())) {
            LogUtils.i(TAG, "onConfirmed");
            if (resultCallback != null) {
                resultCallback.onSuccess();
                // The dismiss call sits inside the null check, so it runs only when a callback is
                // set.
                dismiss();
            }
        } else {
            // 验证错误
            mNumFailedAttempts++;
            tvMessage.setText(R.string.pl_wrong_pattern);
            mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            postClearPatternRunnable();
            ViewAccessibilityCompat.announceForAccessibility(tvMessage, tvMessage.getText());
            if (resultCallback != null) {
                resultCallback.onFail(mNumFailedAttempts);
            }
        }
    }

    public void setResultCallback(OnResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Returns false, so onCreate leaves the drawn path visible; a subclass can override this to
     * change that.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }
}
