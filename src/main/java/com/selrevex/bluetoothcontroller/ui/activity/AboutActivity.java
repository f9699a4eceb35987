/*
 * Shows a static about screen: the content comes from the activity_about layout, initData makes
 * the status bar translucent, and the title bar's left icon closes the activity. setListener uses
 * titleView, so it relies on findViews having run first.
 */
package com.selrevex.bluetoothcontroller.ui.activity;

import android.os.Bundle;

import com.selrevex.bluetoothcontroller.R;
import com.selrevex.bluetoothcontroller.ui.activity.base.BaseAutoLayoutCommonActivity;
import com.jaeger.library.StatusBarUtil;
import com.zwj.customview.titleview.CommonTitleView;
import com.zwj.customview.titleview.SimpleTitleMenuClickListener;

public class AboutActivity extends BaseAutoLayoutCommonActivity {

    private CommonTitleView titleView;

    @Override
    protected void findViews() {
        titleView = (CommonTitleView) getView(R.id.id_title);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Only the status bar is styled here; the layout carries all the text.
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void setListener() {
        titleView.setOnTitleMenuClickListener(new SimpleTitleMenuClickListener() {
            @Override
            public void onClickImLeftListener() {
                finish();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

}
