// Stand-in for the download manager's com.thin.downloadmanager.RetryPolicy.
package com.thin.downloadmanager;

public interface RetryPolicy {

    /** Connect and read timeout of one attempt, in milliseconds. */
    int timeoutMs();

    /** How many times a failed download is tried again. */
    int maxRetries();
}
