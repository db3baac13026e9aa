// Stand-in for the download manager's com.thin.downloadmanager.DownloadStatusListener; called on
// the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int downloadId);

    /** errorCode is the HTTP status, or -1 when no answer came. */
    void onDownloadFailed(int downloadId, int errorCode, String errorMessage);

    /** progress is a percentage, or -1 while the total size is unknown. */
    void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress);
}
