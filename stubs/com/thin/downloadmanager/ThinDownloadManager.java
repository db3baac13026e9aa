// Stand-in for the download manager com.thin.downloadmanager.ThinDownloadManager: downloads over
// HTTP on its own threads and reports to each request's listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each added request on a fixed pool of daemon threads, taking queued tasks by priority and
 * then by id. A task makes up to maxRetries plus one attempts, retrying on a non-2xx status or an
 * I/O error. It streams a 2xx body to the destination path and deletes the file if copying fails.
 * Progress, completion and failure are posted to the listener on the main thread.
 */
public class ThinDownloadManager {

    private final AtomicInteger lastId = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public ThinDownloadManager(int threads) {
        executor = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "download");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    /** Queues the request and returns its download id. */
    public int add(DownloadRequest request) {
        request.id = lastId.incrementAndGet();
        executor.execute(new Task(request));
        return request.id;
    }

    /** A queued download; higher priority first, then first come first served. */
    private class Task implements Runnable, Comparable<Task> {

        private final DownloadRequest request;

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Integer.compare(request.id, other.request.id);
        }

        @Override
        public void run() {
            int code = -1;
            String message = null;
            for (int attempt = 0; attempt <= request.retryPolicy.maxRetries(); attempt++) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                    connection.setConnectTimeout(request.retryPolicy.timeoutMs());
                    connection.setReadTimeout(request.retryPolicy.timeoutMs());
                    code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        message = "HTTP " + code + " " + connection.getResponseMessage();
                        continue;
                    }
                    copy(connection);
                    final int id = request.id;
                    mainHandler.post(() -> request.listener.onDownloadComplete(id));
                    return;
                } catch (IOException e) {
                    code = -1;
                    message = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            final int id = request.id;
            final int errorCode = code;
            final String errorMessage = message;
            mainHandler.post(() -> request.listener.onDownloadFailed(id, errorCode, errorMessage));
        }

        /** Writes the body to the destination file; a partly written file is deleted. */
        private void copy(HttpURLConnection connection) throws IOException {
            final long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -2;
            File file = new File(request.destination.getPath());
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress != lastProgress || total <= 0) {
                        lastProgress = progress;
                        final long downloaded = done;
                        final int id = request.id;
                        mainHandler.post(() -> request.listener.onProgress(id, total, downloaded, progress));
                    }
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        }
    }
}
