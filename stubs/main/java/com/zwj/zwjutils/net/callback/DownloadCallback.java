/** Stand-in for the unserved com.zwj.zwjutils library: an empty adapter over xUtils' download callback. */
package com.zwj.zwjutils.net.callback;

import org.xutils.common.Callback;

import java.io.File;

public class DownloadCallback implements Callback.ProgressCallback<File> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onSuccess(File file) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
