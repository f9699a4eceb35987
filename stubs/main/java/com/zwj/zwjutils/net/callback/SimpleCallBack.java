/** Stand-in for the unserved com.zwj.zwjutils library: callbacks of a RequestBean, called on the main thread. */
package com.zwj.zwjutils.net.callback;

import com.zwj.zwjutils.net.bean.ResponseBean;

public abstract class SimpleCallBack {

    /** The server answered with the success code (or any HTTP 200 with ParseMode.FALSE). */
    public abstract void onSuccess(ResponseBean responseBean);

    /** Another code (message in getMessage()), or a failure (getThrowable()). */
    public void onError(ResponseBean responseBean) {
    }

    /** The server answered ResponseConstant.UNLOGIN while RequestBean.callbackUnlogin is on. */
    public void onUnlogin(String message) {
    }

    /** After every answer, whatever it was. */
    public void onFinished(ResponseBean responseBean) {
    }
}
