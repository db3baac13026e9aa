// Stand-in for a download manager's retry policy type (obfuscated com.d.a.h).
package com.d.a;

public interface h {

    /** Connect and read timeout of one attempt, in milliseconds. */
    int timeoutMs();

    /** How many times a failed download is tried again. */
    int maxRetries();
}
