/** Stand-in for the unserved com.zwj.zwjutils library: file download through xUtils (x.http()). */
package com.zwj.zwjutils.net;

import android.content.Context;

import com.zwj.zwjutils.net.callback.DownloadCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class NetManager {

    /** Saves url as folder/<last URL segment>; the callback runs on the main thread. */
    public static Callback.Cancelable download(Context context, String url, String folder, DownloadCallback callback) {
        new File(folder).mkdirs();
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(folder, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath());
        params.setAutoRename(false);
        return x.http().get(params, callback);
    }
}
