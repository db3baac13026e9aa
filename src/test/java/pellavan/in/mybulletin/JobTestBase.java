package pellavan.in.mybulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BoardServer;
import pellavan.in.mybulletin.ui.ApplicationLoader;
import pellavan.in.mybulletin.ui.LoginActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.utils.ApiConstants;

/**
 * What the job tests share: the backend stand-in on this machine (the ports come from the
 * settings in pom.xml), a fresh app start per test, and ways to wait for answers, drive screens
 * and act as another user straight on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    static {
        BoardServer.start(Integer.parseInt(ApiConstants.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")), Integer.getInteger("ftpPort"));
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test is a new app process: the one-time start-up of ApplicationLoader runs again
        Field initialized = ApplicationLoader.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Posts a form to the stand-in as another client would, and returns its JSON answer. */
    public static JSONObject server(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(keysAndValues[k]).append('=')
                    .append(URLEncoder.encode(keysAndValues[k + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.baseUrl + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a user up on the server, as another device would; returns the user id. */
    public static String signUpOnServer(String name, String email, String password, String deviceId) throws Exception {
        server("signUp.htm", "name", name, "email", email, "password", password, "phoneNo", "1234567890",
                "loginType", "customLogin", "deviceId", deviceId);
        JSONObject result = server("signIn.htm", "email", email, "password", password, "loginType", "customLogin",
                "deviceId", deviceId).getJSONObject("result");
        return result.getString("id");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher and logs in through its screen; returns the home screen. */
    public static MainActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The GCM registration runs in the background at start; login needs its id
        waitFor(() -> !new pellavan.in.mybulletin.utils.PrefStore(login).getRegId().isEmpty());
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
