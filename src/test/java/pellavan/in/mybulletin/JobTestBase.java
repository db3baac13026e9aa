package pellavan.in.mybulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import backend.BoardServer;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import pellavan.in.android.gcm.GCMNotificationIntentService;
import pellavan.in.android.gcm.GcmBroadcastReceiver;
import pellavan.in.mybulletin.ui.ApplicationLoader;
import pellavan.in.mybulletin.ui.LoginActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.SettingActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * What the job tests share: the backend stand-in on this machine (the ports come from the
 * settings in pom.xml), a fresh app start per test, and ways to wait for answers, drive screens
 * and act as another user straight on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestBase.ShadowVolley.class, instrumentedPackages = "com.android.volley")
public abstract class JobTestBase {

    /**
     * Volley's newRequestQueue as it is, keeping each queue it makes so that a test can wait for
     * the requests in flight, and stop the queues of the test before.
     */
    @Implements(Volley.class)
    public static class ShadowVolley {
        /**
         * A copy-on-write list lets waitFor and freshProcess iterate without
         * ConcurrentModificationException, even if a queue is added during the loop.
         */
        static final List<RequestQueue> queues = new CopyOnWriteArrayList<>();

        @Implementation
        protected static RequestQueue newRequestQueue(Context context) {
            // @Direct runs Volley's own newRequestQueue instead of this shadow, so the call does
            // not come back here and recurse.
            RequestQueue queue = reflector(VolleyReflector.class).newRequestQueue(context);
            queues.add(queue);
            return queue;
        }

        @ForType(Volley.class)
        interface VolleyReflector {
            @Static
            @Direct
            RequestQueue newRequestQueue(Context context);
        }
    }

    /** The password of every user that signUp makes. */
    public static final String PASSWORD = "secret1";

    static {
        BoardServer.start(Integer.parseInt(ApiConstants.baseUrl.replaceAll(".*:(\\d+)/.*", "$1")), Integer.getInteger("ftpPort"));
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test is a new app process: the one-time start-up of ApplicationLoader runs again
        Field initialized = ApplicationLoader.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Queues left from the test before are stopped so their threads cannot deliver late
        // answers into this test. Clearing the list keeps openBoard counting only this test's
        // requests.
        for (RequestQueue queue : ShadowVolley.queues) {
            queue.stop();
        }
        ShadowVolley.queues.clear();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" once 15 seconds pass without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock 20 ms ahead and runs the tasks that
            // fall due. The sleep lets the network threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the answer posted just after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String unique(String prefix) {
        // Eight characters of a random UUID keep names from different tests apart on the shared
        // server, e.g. "anna" + "3f2a9c1b".
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Posts a form to the stand-in as another client would, and returns its JSON answer. */
    public static JSONObject server(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Keys sit at even indexes and values at odd ones, so an odd count throws on the last key.
        // Only the values are URL-encoded.
        for (int k = 0; k < keysAndValues.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(keysAndValues[k]).append('=')
                    .append(URLEncoder.encode(keysAndValues[k + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.baseUrl + endpoint).openConnection();
        connection.setDoOutput(true);
        // setDoOutput makes this a POST. getInputStream throws IOException when the server answers
        // with an error status.
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Until closed, the server answers this endpoint ("signUp.htm") with the body, as a broken reply would. */
    public static AutoCloseable reply(String endpoint, String body) {
        HttpServer http = ReflectionHelpers.getStaticField(BoardServer.class, "http");
        String path = "/GlobalBoard/" + endpoint;
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // this exact path wins over any broader one. createContext throws if the path is already
        // registered, so close one reply before replying again on the same endpoint.
        http.createContext(path, exchange -> {
            // The request body is drained before answering, so the client's upload is consumed.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the char count: "é" is 1 char but 2 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return () -> http.removeContext(path);
    }

    /** Signs a user up on the server, as another device would; returns the user id. */
    public static String signUpOnServer(String name, String email, String password, String deviceId) throws Exception {
        server("signUp.htm", "name", name, "email", email, "password", password, "phoneNo", "1234567890",
                "loginType", "customLogin", "deviceId", deviceId);
        // The user id comes from signIn's result, because signUp's answer is not read.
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
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs a user up on the server from the device "dev-" + its e-mail; returns the e-mail. */
    public static String signUp(String name) throws Exception {
        String email = unique(name.split(" ")[0].toLowerCase()) + "@example.com";
        signUpOnServer(name, email, PASSWORD, "dev-" + email);
        return email;
    }

    public static String userId(String email) throws Exception {
        return server("signIn.htm", "email", email, "password", PASSWORD, "loginType", "customLogin")
                .getJSONObject("result").getString("id");
    }

    /** Creates a board ("1" public, "2" private) as its owner's other device would; returns its id. */
    public static String createBoard(String email, String name, String type) throws Exception {
        return server("createBoard.htm", "email", email, "password", PASSWORD, "boardName", name, "boardType", type)
                .getJSONObject("result").getString("id");
    }

    /** The board as the server shows it to this user. */
    public static JSONObject boardOnServer(String email, String board) throws Exception {
        return server("getBoardDetails.htm", "email", email, "password", PASSWORD, "boardId", board).getJSONObject("result");
    }

    public static void follow(String email, String board) throws Exception {
        server("followBoard.htm", "email", email, "password", PASSWORD, "boardId", board);
    }

    /** The owner gives the member a post right on the board ("give") or takes it ("giveUp"). */
    public static void postRight(String owner, String member, String board, String permission) throws Exception {
        // The endpoint takes the member's id in parentheses.
        server("giveOrGiveUpPostRightPermission.htm", "email", owner, "password", PASSWORD, "boardId", board,
                "userId", "(" + userId(member) + ")", "permission", permission);
    }

    public static void post(String email, String board, String text) throws Exception {
        JSONObject item = new JSONObject().put("boardId", board).put("tempId", 1).put("boardName", "")
                .put("message", text).put("postedFile", "").put("postType", "text");
        server("postMessage.htm", "email", email, "password", PASSWORD, "boardPost", new JSONArray().put(item).toString());
    }

    /** Hands the pushes the server recorded for this device to the app, as the push service would. */
    public static void deliverPushes() {
        List<String> messages = BoardServer.takePushes(new PrefStore(context()).getRegId());
        assertFalse("no push", messages.isEmpty());
        for (String message : messages) {
            new GcmBroadcastReceiver().onReceive(context(), new Intent().putExtra("message", message));
            // The receiver only starts the intent service, and Robolectric does not run it, so
            // each service is built and handled here.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device's network away, or gives it back. */
    public static void setNetwork(boolean up) {
        // A null active network means the app sees no connection.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The message of the common dialog shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only dialogs that hold R.id.success_txt give text; any other dialog gives null.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.success_txt);
        return text == null ? null : text.getText().toString();
    }

    /** The launcher, once the push registration has given its id. */
    public static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The registration id stays empty until push registration answers.
        waitFor(() -> !new PrefStore(login).getRegId().isEmpty());
        return login;
    }

    /** Starts the launcher and logs in through its screen (see home); returns the home screen. */
    public static MainActivity logIn(String email, String password) {
        return home(email, password).get();
    }

    /**
     * As logIn, keeping the home screen's controller (to pause and resume it). Pushes that other
     * tests left for this device are dropped.
     */
    public static ActivityController<MainActivity> home(String email, String password) {
        LoginActivity login = startLogin();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        // The login screen finishes only after the server's answer is handled.
        waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops pushes recorded for this device before the home screen is returned.
        BoardServer.takePushes(new PrefStore(login).getRegId());
        return home;
    }

    public static SettingActivity openSettings(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(2));
        return next(main, SettingActivity.class);
    }

    /** Shows the home screen's tab, taps the board's row there and brings up the page it starts. */
    public static <T extends Activity> T openBoard(MainActivity main, int tab, String board, Class<T> page) {
        assertTrue(((ViewGroup) main.findViewById(R.id.tabHost)).getChildAt(tab).performClick());
        // The board's row appears only once the tab's list has loaded from the server.
        waitFor(() -> find(tab(main, tab), board) != null);
        assertTrue(row(tab(main, tab), board).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        T opened = next(main, page);
        // The page's first load from the server is answered before the test acts, as a user waits
        AtomicInteger inFlight = new AtomicInteger();
        waitFor(() -> {
            inFlight.set(0);
            // cancelAll asks the filter about each request not yet answered; this one cancels none
            for (RequestQueue queue : ShadowVolley.queues) {
                // The filter always returns false, so nothing is cancelled. It only counts the
                // requests the queue still holds, and the wait ends when every queue holds none.
                queue.cancelAll(request -> {
                    inFlight.incrementAndGet();
                    return false;
                });
            }
            return inFlight.get() == 0;
        });
        return opened;
    }

    /** The page of the screen's tab pager at this index. */
    public static View tab(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(index);
    }

    /** The list row (the text's parent) that shows this text. */
    public static View row(View root, String text) {
        // Throws NullPointerException when no shown view has the text.
        return (View) find(root, text).getParent();
    }

    /** The view under root (itself perhaps a hidden tab) that is shown with exactly this text, or null. */
    public static TextView find(View root, String text) {
        // contentEquals compares content, so it also matches styled (Spanned) text. The root is
        // checked even when hidden, but hidden or gone children are skipped. The first match in
        // depth-first child order is returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                TextView found = child.getVisibility() == View.VISIBLE ? find(child, text) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
