/*
 * Downloads a splash-screen image, whose URL comes in the "splashPicUrl" intent extra, into the
 * splash folder and then saves the URL and local path in shared preferences. Each intent is
 * handled on the IntentService worker thread: onHandleIntent sets the url and name fields, and
 * download() copies them for the asynchronous callback. Start, error and progress events only go
 * to the base callback.
 */
package com.selrevex.bluetoothcontroller.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.selrevex.bluetoothcontroller.MyApplication;
import com.selrevex.bluetoothcontroller.utils.FileUtil;
import com.zwj.zwjutils.LogUtils;
import com.zwj.zwjutils.SPUtil;
import com.zwj.zwjutils.file.FileUtils;
import com.zwj.zwjutils.net.NetManager;
import com.zwj.zwjutils.net.callback.DownloadCallback;

import java.io.File;

/**
 * 下载启动页图片服务
 */
public class DownSplashPicService extends IntentService {


    private String url;
    private String name;

    public DownSplashPicService() {
        super("DownSplashPicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            url = intent.getStringExtra("splashPicUrl");
            // The name is the text after the last slash, so ".../img/a.png" gives "a.png"; with no
            // slash, lastIndexOf returns -1 and the whole URL is kept.
            name = url.substring(url.lastIndexOf("/") + 1);
            LogUtils.i("DownSplashPicService", "splashPicUrl --> " + url);

            download();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system restart the service after it is killed, and such a restart
        // can pass a null intent, which the null check in onHandleIntent skips.
        return START_STICKY;
    }

    private void download() {
        // Final local copies keep the values of this call for the callback, even if a later intent
        // overwrites the fields.
        final String url = this.url;
        final String name = this.name;
        NetManager.download(MyApplication.getGlobalContext(), url, FileUtil.getSplashFolder(),
                new DownloadCallback() {

                    @Override
                    public void onStarted() {
                        super.onStarted();
                    }

                    @Override
                    public void onSuccess(File file) {
                        super.onSuccess(file);
                        // The path is rebuilt from the splash folder and the name taken from the
                        // URL, not from the file passed in.
                        String splashPicPath = FileUtils.getFilePath(new File(FileUtil.getSplashFolder(), name));
                        LogUtils.i("DownSplashPicService", "splashPicPath --> " + splashPicPath);
                        // The URL and path are saved only together, so a stored URL always has a
                        // matching stored path.
                        if (!TextUtils.isEmpty(splashPicPath)) {
                            SPUtil.putString(MyApplication.getGlobalContext(), "splashPicUrl", url);
                            SPUtil.putString(MyApplication.getGlobalContext(), "splashPicPath", splashPicPath);
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        super.onError(e, isOnCallback);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        super.onLoading(total, current, isDownloading);
                    }
                });
    }

}
