package pellavan.in.mybulletin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BoardServer;
import pellavan.in.mybulletin.ui.LoginActivity;
import pellavan.in.mybulletin.utils.ApiConstants;

/**
 * The start command (see README): brings up the backend stand-in on this machine, then the app's
 * launcher, LoginActivity, in Robolectric against it, and writes a picture of the first screen
 * to target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BoardServer.start(Integer.parseInt(ApiConstants.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")), Integer.getInteger("ftpPort"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Started " + login.getLocalClassName() + " against " + ApiConstants.baseUrl);
        writePicture(login, new File("target/start-login.png"));
    }

    static void writePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view laid out by setup(). A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real drawing here relies on the native graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
