/** Stand-in for the unserved com.zwj.customview library: clicks on a CommonTitleView, all empty by default. */
package com.zwj.customview.titleview;

public class SimpleTitleMenuClickListener {

    /** The left image was clicked. */
    public void onClickImLeftListener() {
    }

    /** The right text was clicked. */
    public void onClickTvRightListener() {
    }

    /** The right image was clicked. */
    public void onClickImRightListener() {
    }
}
