/** Stand-in for the unserved com.zwj.zwjutils library: JSON through fastjson. */
package com.zwj.zwjutils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    public static <T> T getObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /** Parses a JSON array; an empty or null text gives an empty (mutable) list. */
    public static <T> List<T> getObjects(String json, Class<T> clazz) {
        List<T> list = JSON.parseArray(json, clazz);
        return list == null ? new ArrayList<T>() : list;
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
