/** Stand-in for the unserved com.zwj.zwjutils library: a callback that parses the data as a JSON array (fastjson). */
package com.zwj.zwjutils.net.callback;

import com.zwj.zwjutils.JsonUtil;
import com.zwj.zwjutils.net.bean.ResponseBean;

import java.util.List;

public abstract class ParseListCallBack<T> extends SimpleCallBack {

    private final Class<T> clazz;

    public ParseListCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onSuccess(ResponseBean responseBean) {
        onSuccess(responseBean, JsonUtil.getObjects(responseBean.getResult(), clazz));
    }

    /** The data as a mutable list (empty when there is none). */
    public abstract void onSuccess(ResponseBean responseBean, List<T> list);
}
