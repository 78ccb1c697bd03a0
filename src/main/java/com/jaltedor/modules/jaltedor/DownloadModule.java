/*
 * Downloads a file by URL into the app's root folder with PRDownloader and reports the outcome to
 * JavaScript. It also answers queries for that folder path and for whether a file exists. The
 * download runs asynchronously, so the callback fires later from the listener, not before download
 * returns.
 */
package com.jaltedor.modules.jaltedor;

import android.util.Log;

import com.jaltedor.utils.AppUtils;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DownloadModule extends ReactContextBaseJavaModule {

    public DownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return DownloadModule.class.getSimpleName();
    }

    @ReactMethod
    public void download(String fileName, String url, Callback successCallback) {
        // Resolved once and captured by the listeners, so the reported path matches the folder the
        // file was written to.
        final String fileDir = AppUtils.getRootFolder();

        PRDownloader.download(url, fileDir, fileName)
            .build()
            .setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {

                }

            }).start(new OnDownloadListener() {
                @Override
                    public void onDownloadComplete() {
                        Log.v("TAG", "onDownloadComplete");
                        // Success passes true and the full path; for example, folder "/root" and
                        // "a.mp3" give "/root/a.mp3".
                        successCallback.invoke(true, fileDir + "/" + fileName);
                    }

                @Override
                    public void onError(com.downloader.Error error) {
                        Log.v("TAG", "onDownloadError");
                        // Failure passes false with the same path, so JS must check the flag
                        // before using the path.
                        successCallback.invoke(false, fileDir + "/" + fileName);
                    }
            });
    }

    @ReactMethod
    public void fileDir(Callback callback) {
        callback.invoke(
            AppUtils.getRootFolder()
        );
    }

    @ReactMethod
    public void fileExists(String filePath, Callback callback) {
        callback.invoke(
            AppUtils.fileExists(filePath)
        );
    }

}
