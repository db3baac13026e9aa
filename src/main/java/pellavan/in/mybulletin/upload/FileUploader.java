package pellavan.in.mybulletin.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import pellavan.in.mybulletin.utils.ProgressWheel;

/**
 * Sends a file to the FTP server. The server's port is the system property "ftpPort" (21 when it
 * is not set). Both methods block, so callers run them off the main thread.
 */
public class FileUploader {

    public boolean upload(Context context, String localPath, String remoteFileName, String remoteDir,
                          String host, String user, String password) {
        return send(localPath, remoteFileName, remoteDir, host, user, password, null);
    }

    /**
     * Like upload, and shows how much has been sent on the wheel and, as a percentage, on the
     * status text. The views are changed through the handler.
     */
    public boolean uploadFile(Activity activity, String localPath, String remoteFileName, String remoteDir,
                              String host, String user, String password, final ProgressWheel progressWheel,
                              final Handler handler, final TextView statusView) {
        CopyStreamAdapter progressListeners = new CopyStreamAdapter();
        progressListeners.addCopyStreamListener(new CopyStreamAdapter() {
            // Starting at -1 makes the first callback post, even at 0%.
            private int shownPercent = -1;

            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                // Long arithmetic avoids overflow on large files. For example, 4096 of 16384 bytes
                // gives 25. An empty file reports 100.
                final int percent = streamSize > 0 ? (int) (totalBytesTransferred * 100 / streamSize) : 100;
                // Unchanged percentages are skipped, so at most about 101 updates are posted.
                if (percent == shownPercent) {
                    return;
                }
                shownPercent = percent;
                // Progress arrives on the uploading thread, so views are changed only through the
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setProgress(percent / 100f);
                        statusView.setText(percent + "%");
                    }
                });
            }
        });
        return send(localPath, remoteFileName, remoteDir, host, user, password, progressListeners);
    }

    private boolean send(String localPath, String remoteFileName, String remoteDir, String host,
                         String user, String password, CopyStreamListener listener) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(host, Integer.getInteger("ftpPort", 21));
            if (!ftp.login(user, password)) {
                return false;
            }
            // Binary mode keeps bytes unchanged. ASCII mode would rewrite line endings.
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();

            // A leading "/" starts from the root. Otherwise the path is relative to the login
            // directory.
            if (remoteDir.startsWith("/")) {
                ftp.changeWorkingDirectory("/");
            }
            // Each path segment is entered and created if missing. Empty segments from "//" or a
            // trailing "/" are skipped. Success is judged by entering the folder, not by
            // makeDirectory's result.
            for (String folder : remoteDir.split("/")) {
                if (folder.isEmpty()) {
                    continue;
                }
                if (!ftp.changeWorkingDirectory(folder)) {
                    ftp.makeDirectory(folder);
                    if (!ftp.changeWorkingDirectory(folder)) {
                        return false;
                    }
                }
            }

            File file = new File(localPath);
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = ftp.storeFileStream(remoteFileName);
                if (out == null) {
                    return false;
                }
                try {
                    Util.copyStream(in, out, 8192, file.length(), listener, false);
                } finally {
                    // The data stream must be closed before completePendingCommand, which waits
                    // for the server's final reply.
                    out.close();
                }
            } finally {
                in.close();
            }
            // True only when the server confirms the whole transfer finished.
            return ftp.completePendingCommand();
        } catch (Exception e) {
            System.out.println(" ftp upload error --> " + e.toString());
            return false;
        } finally {
            // Logout and disconnect are guarded separately, so a failed logout still disconnects.
            try {
                if (ftp.isConnected()) {
                    ftp.logout();
                }
            } catch (Exception ignored) {
            }
            try {
                ftp.disconnect();
            } catch (Exception ignored) {
            }
        }
    }
}
