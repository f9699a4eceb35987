package com.selrevex.bluetoothcontroller.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.ui.activity.LoginActivity;
import com.selrevex.bluetoothcontroller.ui.customeview.ConfirmPatternDialog;
import com.umeng.analytics.MobclickAgent;
import com.zwj.customview.gesturelock.utils.PatternLockUtils2;
import com.zwj.zwjutils.AppManager;

/**
 * Base of the app's screens. onCreate sets the layout from getContentViewId(), then runs
 * findViews(), initData() and setListener() in that order. Screens whose
 * getNeedValidGestureLock() returns true ask for the stored gesture pattern when they come up.
 * Each screen tells Umeng analytics when it comes up and goes away.
 */
public abstract class BaseAutoLayoutCommonActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected MyApplication mApp;
    protected BaseAutoLayoutCommonActivity mActivity;

    private ConfirmPatternDialog confirmPatternDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mApp = (MyApplication) getApplication();
        AppManager.getAppManager().addActivity(this);
        setContentView(getContentViewId());
        findViews();
        initData(savedInstanceState);
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        String gestureKey = MyApplication.getGestureKey();
        if (getNeedValidGestureLock() && !MyApplication.isConfirmGestureLock
                && !TextUtils.isEmpty(gestureKey)
                && PatternLockUtils2.hasPattern(MyApplication.getGlobalContext(), gestureKey)) {
            showConfirmPatternDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (confirmPatternDialog != null && confirmPatternDialog.isShowing()) {
            confirmPatternDialog.dismiss();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Asks for the gesture pattern. A correct pattern is remembered for the rest of the process;
     * "forgot" clears the pattern and logs the user out.
     */
    private void showConfirmPatternDialog() {
        if (confirmPatternDialog != null && confirmPatternDialog.isShowing()) {
            return;
        }
        confirmPatternDialog = new ConfirmPatternDialog(this, new ConfirmPatternDialog.OnResultCallback() {
            @Override
            public void onForget() {
                PatternLockUtils2.clearPattern(MyApplication.getGlobalContext(), MyApplication.getGestureKey());
                confirmPatternDialog.dismiss();
                onUnlogin();
            }

            @Override
            public void onSuccess() {
                MyApplication.isConfirmGestureLock = true;
            }

            @Override
            public void onFail(int failedCount) {
            }
        }, this);
        confirmPatternDialog.show();
    }

    /**
     * The login is no longer valid: forget the token and go to the login screen.
     */
    public void onUnlogin() {
        MyApplication.setToken(null);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    /** Whether this screen asks for the gesture pattern before use. */
    protected boolean getNeedValidGestureLock() {
        return false;
    }

    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void setListener();
}
