/**
 * Stand-in for the unserved com.zwj.zwjutils library: one HTTP request through xUtils (x.http()), whose
 * answer is read as the envelope {"code", "message", "data"} and handed to a SimpleCallBack on the main thread.
 */
package com.zwj.zwjutils.net.bean;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zwj.zwjutils.net.callback.SimpleCallBack;
import com.zwj.zwjutils.net.constant.ResponseConstant;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBean {

    public enum ParseMode {TRUE, FALSE}

    private static final int METHOD_POST = 2001;
    private static final int CODE_SUCCESS = 1;

    /** When true, the code ResponseConstant.UNLOGIN goes to onUnlogin instead of onError. */
    public static boolean callbackUnlogin;
    private static final Map<String, String> globalHeads = new LinkedHashMap<>();

    private final String url;
    private final int method;
    private final Map<String, String> heads = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String bodyContent;
    private ParseMode parseMode = ParseMode.TRUE;
    private SimpleCallBack callback;

    /** method: 2000 = GET, 2001 = POST. */
    public RequestBean(String url, int method) {
        this.url = url;
        this.method = method;
    }

    /** A header sent with every later request. */
    public static void addGlobalHead(String key, String value) {
        globalHeads.put(key, value);
    }

    public static void clearGlobalMap() {
        globalHeads.clear();
    }

    public RequestBean addHead(String key, String value) {
        heads.put(key, value);
        return this;
    }

    /** Query string for GET, form field for POST. */
    public RequestBean addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** Sent as the body with Content-Type application/json. */
    public RequestBean setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
        return this;
    }

    public RequestBean setParseMode(ParseMode parseMode) {
        this.parseMode = parseMode;
        return this;
    }

    public RequestBean setCallback(SimpleCallBack callback) {
        this.callback = callback;
        return this;
    }

    public Callback.Cancelable request(Context context) {
        boolean post = method == METHOD_POST;
        RequestParams rp = new RequestParams(url);
        for (Map.Entry<String, String> e : globalHeads.entrySet()) {
            rp.setHeader(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : heads.entrySet()) {
            rp.setHeader(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (post) {
                rp.addBodyParameter(e.getKey(), e.getValue());
            } else {
                rp.addQueryStringParameter(e.getKey(), e.getValue());
            }
        }
        if (bodyContent != null) {
            rp.setAsJsonContent(true);
            rp.setBodyContent(bodyContent);
        }
        return x.http().request(post ? HttpMethod.POST : HttpMethod.GET, rp, new Callback.CommonCallback<String>() {
            private ResponseBean bean = new ResponseBean();

            @Override
            public void onSuccess(String body) {
                bean.setResult(body);
                if (parseMode == ParseMode.FALSE) {
                    if (callback != null) {
                        callback.onSuccess(bean);
                    }
                    return;
                }
                JSONObject json;
                try {
                    json = JSON.parseObject(body);
                    if (json == null) {
                        throw new JSONException("empty body");
                    }
                } catch (JSONException e) {
                    onError(e, false);
                    return;
                }
                int code = json.getIntValue(ResponseConstant.TAG_CODE);
                bean.setMessage(json.getString(ResponseConstant.TAG_MESSAGE));
                bean.setResult(json.getString(ResponseConstant.TAG_DATA));
                if (callback == null) {
                    return;
                }
                if (code == CODE_SUCCESS) {
                    callback.onSuccess(bean);
                } else if (code == ResponseConstant.UNLOGIN && callbackUnlogin) {
                    callback.onUnlogin(bean.getMessage());
                } else {
                    callback.onError(bean);
                }
            }

            /** Failures of the request; isOnCallback: thrown by the callback code itself (logged, then passed on). */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isOnCallback) {
                    Log.e("RequestBean", "callback of " + url + " threw", ex);
                } else if (ex instanceof HttpException) {
                    HttpException he = (HttpException) ex;
                    he.setMessage("HTTP Status " + he.getCode() + " " + he.getMessage());
                }
                bean = new ResponseBean();
                bean.setThrowable(ex);
                bean.setMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
                if (callback != null) {
                    callback.onError(bean);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished(bean);
                }
            }
        });
    }
}
