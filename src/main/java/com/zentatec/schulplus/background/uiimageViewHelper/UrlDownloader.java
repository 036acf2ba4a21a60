/*
 * A pluggable download source: it says which URLs it handles and whether results may be cached,
 * and hands the fetched stream to a callback, followed by a completion runnable.
 */
package com.zentatec.schulplus.background.uiimageViewHelper;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
    interface UrlDownloaderCallback {
        void onDownloadComplete(UrlDownloader downloader, InputStream stream, String filename);
    }

    void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable completion);
    boolean allowCache();
    boolean canDownloadUrl(String url);
}
