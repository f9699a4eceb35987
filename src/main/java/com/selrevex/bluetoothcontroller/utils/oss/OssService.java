package com.selrevex.bluetoothcontroller.utils.oss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.selrevex.bluetoothcontroller.MyApplication;

import java.net.URI;

/**
 * Uploads pictures to the Aliyun OSS bucket of the device cover pictures, with the Aliyun OSS SDK.
 * The endpoint (setting "oss.endpoint") and the public URL prefix of the bucket's objects (setting
 * "oss.image.domain", ends with "/") default to the host of the backend setting "api.base.url" (the
 * backend stand-in).
 */
public class OssService {
    /** The backend setting; the stand-in serving the API also serves the bucket. */
    private static final URI BACKEND = URI.create(System.getProperty("api.base.url", "http://127.0.0.1:18080/api"));
    public static final String ENDPOINT = System.getProperty("oss.endpoint", BACKEND.getScheme() + "://" + BACKEND.getAuthority());
    public static final String IMAGE_DOMAIN = System.getProperty("oss.image.domain", ENDPOINT + "/");
    private static final String BUCKET = "door-covers";
    private static final String ACCESS_KEY_ID = "standin-access-key-id";
    private static final String ACCESS_KEY_SECRET = "standin-access-key-secret";

    private final OSS oss;

    private OssService(OSS oss) {
        this.oss = oss;
    }

    public static OssService initOSS() {
        ClientConfiguration conf = new ClientConfiguration();
        // The SDK sends the value as the Host header when the endpoint is an IP address; without it the request fails.
        conf.setIpWithHeader(URI.create(ENDPOINT).getAuthority());
        return new OssService(new OSSClient(MyApplication.getGlobalContext(), ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf));
    }

    /**
     * Uploads the file at localPath as objectKey; the object is then public at IMAGE_DOMAIN + objectKey.
     * The callback comes on the main thread.
     */
    public void asyncPutImage(String objectKey, String localPath,
                              final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        PutObjectRequest request = new PutObjectRequest(BUCKET, objectKey, localPath);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }
}
