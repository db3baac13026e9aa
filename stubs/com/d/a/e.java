// Stand-in for a download manager's status listener (obfuscated com.d.a.e); called on the main
// thread.
package com.d.a;

public interface e {

    /** The download finished. */
    void a(int downloadId);

    /** The download failed: errorCode is the HTTP status, or -1 when no answer came. */
    void a(int downloadId, int errorCode, String errorMessage);

    /** Progress; progress is a percentage, or -1 while the total size is unknown. */
    void a(int downloadId, long totalBytes, long downloadedBytes, int progress);
}
