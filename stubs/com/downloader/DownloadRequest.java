// Stand-in for PRDownloader's request: downloads the URL on a background thread into
// dirPath/fileName, and reports progress, completion or the error on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(final OnDownloadListener onDownloadListener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(mainThread);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onDownloadComplete();
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure, the rename included, becomes one Error wrapping the
                            // exception, without the real Error's server and connection flags.
                            onDownloadListener.onError(new Error(e));
                        }
                    });
                }
            }
        }, "PRDownloader").start();
        // Returns only the URL's hash as id, so requests for one URL share an id; the real library
        // also hashes folder and file name.
        return url.hashCode();
    }

    private void download(Handler mainThread) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        final long totalBytes = connection.getContentLengthLong();
        File dir = new File(dirPath);
        dir.mkdirs();
        File temporary = new File(dir, fileName + ".temp");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temporary)) {
            byte[] buffer = new byte[8192];
            long currentBytes = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                currentBytes += n;
                if (onProgressListener != null) {
                    final Progress progress = new Progress(currentBytes, totalBytes);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgressListener.onProgress(progress);
                        }
                    });
                }
            }
        }
        if (!temporary.renameTo(new File(dir, fileName))) {
            throw new java.io.IOException("cannot write " + fileName);
        }
    }
}
