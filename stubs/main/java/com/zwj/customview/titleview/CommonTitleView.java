/**
 * Stand-in for the unserved com.zwj.customview library: a title bar built in code. Children in this order:
 * 0 left ImageView, 1 centre title TextView, 2 right TextView, 3 right ImageView. Attributes (attrs.xml,
 * styleable CommonTitleView): ctv_title, ctv_left_image, ctv_right_text, ctv_right_image; the left image,
 * right text and right image are shown only when given.
 */
package com.zwj.customview.titleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevex.bluetoothcontroller.R;

public class CommonTitleView extends RelativeLayout implements View.OnClickListener {

    private final ImageView ivLeft;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;
    private SimpleTitleMenuClickListener listener;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        ivLeft = new ImageView(context);
        ivLeft.setId(R.id.iv_title_left);
        ivLeft.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(ivLeft, lp);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lp);

        tvRight = new TextView(context);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvRight.setTextColor(Color.DKGRAY);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(pad, 0, pad, 0);
        ivRight = new ImageView(context);
        ivRight.setId(R.id.iv_title_right);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Left of the right image, or at the right edge while that image is gone.
        lp.addRule(LEFT_OF, ivRight.getId());
        lp.alignWithParent = true;
        addView(tvRight, lp);

        ivRight.setPadding(pad, 0, pad, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(ivRight, lp);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        tvTitle.setText(a.getString(R.styleable.CommonTitleView_ctv_title));
        int leftImage = a.getResourceId(R.styleable.CommonTitleView_ctv_left_image, 0);
        String rightText = a.getString(R.styleable.CommonTitleView_ctv_right_text);
        int rightImage = a.getResourceId(R.styleable.CommonTitleView_ctv_right_image, 0);
        a.recycle();
        if (leftImage != 0) {
            ivLeft.setImageResource(leftImage);
        }
        ivLeft.setVisibility(leftImage != 0 ? VISIBLE : GONE);
        tvRight.setText(rightText);
        tvRight.setVisibility(!TextUtils.isEmpty(rightText) ? VISIBLE : GONE);
        if (rightImage != 0) {
            ivRight.setImageResource(rightImage);
        }
        ivRight.setVisibility(rightImage != 0 ? VISIBLE : GONE);

        ivLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == ivLeft) {
            listener.onClickImLeftListener();
        } else if (v == tvRight) {
            listener.onClickTvRightListener();
        } else if (v == ivRight) {
            listener.onClickImRightListener();
        }
    }

    public void setOnTitleMenuClickListener(SimpleTitleMenuClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightTvMenuVisible(boolean visible) {
        tvRight.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIvMenuVisible(boolean visible) {
        ivRight.setVisibility(visible ? VISIBLE : GONE);
    }
}
