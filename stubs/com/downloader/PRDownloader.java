// Stand-in for PRDownloader, which is not served: a small working downloader (see DownloadRequest).
package com.downloader;

public class PRDownloader {

    /**
     * Works without the initialize call the real library needs.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
