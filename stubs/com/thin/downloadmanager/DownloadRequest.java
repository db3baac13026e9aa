// Stand-in for the download manager's com.thin.downloadmanager.DownloadRequest.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Higher priorities leave the queue first. */
    public enum Priority {
        /**
         * Only HIGH exists here. The library's Priority also has LOW and MEDIUM.
         */
        HIGH
    }

    final Uri uri;
    Uri destination;
    Priority priority = Priority.HIGH;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener listener;
    int id;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    /** The file to write; its path is the uri's path. */
    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
