/*
 * Drives the app's screens under Robolectric against the board server that ApiConstants.baseUrl
 * points at, with accounts, boards, posts and rights made through server calls and the base
 * class's helpers. Each test triggers a server change, calls deliverPushes, then checks the
 * result: the one notification shown by GCMNotificationIntentService, the toasts, or which main
 * tab lists the board. ApiConstants.baseUrl is a static that two places swap for a dead or silent
 * address, and both restore it in a finally block. The private helpers at the end read views:
 * texts gathers the visible text under a view, and iconOf gives the resource id an ImageView's
 * drawable was made from.
 */
package pellavan.in.mybulletin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import pellavan.in.android.gcm.GCMNotificationIntentService;
import pellavan.in.mybulletin.ui.AboutActivity;
import pellavan.in.mybulletin.ui.ContactUsActivity;
import pellavan.in.mybulletin.ui.FollowerPostPageActivity;
import pellavan.in.mybulletin.ui.HelpActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.NotificationActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.ui.ProfileActivity;
import pellavan.in.mybulletin.ui.ResetPasswordActivity;
import pellavan.in.mybulletin.ui.SettingActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * Pushes (J38), opening a board from its notification, notification settings (J34), resending
 * offline posts (J39), the settings menu (J35) and help (J36).
 */
public class PushJobsTest extends JobTestBase {

    /**
     * Tab positions passed to tab(main, ...): the user's own boards sit at 0, boards the user may
     * post on sit at 1, and followed boards sit at 2. The waits below tell where a board moved by
     * checking these lists.
     */
    private static final int OWNER_TAB = 0, POST_RIGHT_TAB = 1, FOLLOWER_TAB = 2;

    /**
     * Covers a post pushed to a follower, both while the board's page is closed and while it is
     * open.
     */
    @Test
    public void pushedPostNotifiesOrShowsOnTheOpenBoard() throws Exception {
        String owner = signUp("Olga");
        Board board = board(owner, "1");
        String me = signUp("Mia");
        follow(me, board.id());
        MainActivity main = logIn(me, PASSWORD);
        // Waiting until the followed tab lists the board keeps the later checks from racing the
        // main screen's first load.
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).contains(board.name()));

        // Board not open: a notification, and the followed tab shows the post and one unread
        post(owner, board.id(), "Hello members");
        // The notification is read only after deliverPushes, so the push caused by the post has
        // reached the app by then.
        deliverPushes();
        assertEquals("Olga : Hello members", notificationText());
        // Besides the message, the row must show "1", the unread count for the single post.
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).containsAll(List.of("Hello members", "1")));

        // Board open: the page appends the post, and no notification shows
        Activity page = openBoard(main, FOLLOWER_TAB, board.name(), FollowerPostPageActivity.class);
        waitFor(() -> texts(page.findViewById(R.id.followerBoardList)).contains("Hello members"));
        post(owner, board.id(), "Second news");
        deliverPushes();
        waitFor(() -> texts(page.findViewById(R.id.followerBoardList)).contains("Second news"));
        // notification() looks up the single shared id, so this also needs the first post's
        // notification to be gone once the board's page is open.
        assertNull(notification());
    }

    /**
     * Grants, withdraws and then transfers rights on one board, checking after each change that
     * the board's open page closes.
     */
    @Test
    public void pushedRightsMoveTheBoardBetweenTabs() throws Exception {
        String owner = signUp("Olga");
        Board board = board(owner, "1");
        String me = signUp("Mia");
        String myId = userId(me);
        follow(me, board.id());
        MainActivity main = logIn(me, PASSWORD);
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).contains(board.name()));

        // Each change closes the board's open page and moves the board to the tab of its new role
        Activity page = openBoard(main, FOLLOWER_TAB, board.name(), FollowerPostPageActivity.class);
        // "give" grants the post right, and the later "giveUp" takes it back, as the asserted
        // texts show.
        postRight(owner, me, board.id(), "give");
        deliverPushes();
        // The notification names the board, while the toast shown by the closing page words the
        // same event differently; both strings are compared exactly.
        assertEquals("Owner has given you Post Right permission.Now you can post in " + board.name() + " bulletin",
                notificationText());
        waitFor(page::isFinishing);
        assertEquals("Owner has given you postright permission", ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(tab(main, POST_RIGHT_TAB)).contains(board.name())
                && !texts(tab(main, FOLLOWER_TAB)).contains(board.name()));

        Activity postRightPage = openBoard(main, POST_RIGHT_TAB, board.name(), OwnerPostPageActivity.class);
        postRight(owner, me, board.id(), "giveUp");
        deliverPushes();
        assertEquals("Owner has taken Post Right permission from " + board.name() + ".\n Now you can only receive post",
                notificationText());
        waitFor(postRightPage::isFinishing);
        assertEquals("Owner has taken Post Right permission from this board.\n Now you can only receive post",
                ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).contains(board.name())
                && !texts(tab(main, POST_RIGHT_TAB)).contains(board.name()));

        Activity followerPage = openBoard(main, FOLLOWER_TAB, board.name(), FollowerPostPageActivity.class);
        // The transfer needs the follower's user id, taken from userId(me) earlier, rather than
        // the follower's email.
        server("transferOwnership.htm", "email", owner, "password", PASSWORD, "boardId", board.id(), "transferUserId", myId);
        deliverPushes();
        assertEquals("Now you are the owner of " + board.name() + " bulletin", notificationText());
        waitFor(followerPage::isFinishing);
        assertEquals(" Now you are the owner of " + board.name() + " board", ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(tab(main, OWNER_TAB)).contains(board.name())
                && !texts(tab(main, FOLLOWER_TAB)).contains(board.name()));
    }

    /**
     * Checks two removals on two boards: one where the owner drops the follower, and one where the
     * owner deletes the board.
     */
    @Test
    public void pushedRemovalsDropTheBoard() throws Exception {
        String owner = signUp("Olga");
        Board left = board(owner, "1");
        Board deleted = board(owner, "1");
        String me = signUp("Mia");
        String myId = userId(me);
        follow(me, left.id());
        follow(me, deleted.id());
        MainActivity main = logIn(me, PASSWORD);
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).containsAll(List.of(left.name(), deleted.name())));

        // With "owner" set to "yes", the unfollow is made by the owner on the follower's behalf,
        // which pushes a removal to the follower.
        server("unfollowBoard.htm", "email", owner, "password", PASSWORD, "boardId", left.id(), "userId", myId, "owner", "yes");
        deliverPushes();
        assertEquals("owner has removed you from " + left.name(), notificationText());
        waitFor(() -> !texts(tab(main, FOLLOWER_TAB)).contains(left.name()));

        // The open page of a deleted board closes
        Activity page = openBoard(main, FOLLOWER_TAB, deleted.name(), FollowerPostPageActivity.class);
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", deleted.id());
        deliverPushes();
        assertEquals("Board : " + deleted.name() + " is deleted by Owner.", notificationText());
        waitFor(page::isFinishing);
        // The toast text starts with a space, and the comparison keeps it.
        assertEquals(" Owner has deleted " + deleted.name() + " board", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !texts(tab(main, FOLLOWER_TAB)).contains(deleted.name()));
    }

    /**
     * The user owns a private board and also follows two private boards, so pushes arrive both as
     * owner and as requester.
     */
    @Test
    public void pushedFollowRequestsAndTheirAnswers() throws Exception {
        String me = signUp("Mia");
        // Board type "2" is private, so a later follow by another user becomes a request pushed to
        // this owner.
        Board mine = board(me, "2");
        String owner = signUp("Olga");
        Board rejected = board(owner, "2");
        Board accepted = board(owner, "2");
        String myId = userId(me);
        follow(me, rejected.id());
        follow(me, accepted.id());
        MainActivity main = logIn(me, PASSWORD);

        String carl = signUp("Carl");
        follow(carl, mine.id());
        deliverPushes();
        assertEquals("Carl has requested to follow " + mine.name() + " bulletin.", notificationText());

        // A confirmation of "0" rejects the request, and the later call with "1" accepts it.
        server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", rejected.id(),
                "userId", myId, "confirmation", "0");
        deliverPushes();
        assertEquals("Your request for following " + rejected.name() + " bulletin is rejected.", notificationText());

        // An accepted request reloads the followed boards from the server
        server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", accepted.id(),
                "userId", myId, "confirmation", "1");
        deliverPushes();
        assertEquals("Your request for following " + accepted.name() + " bulletin is accepted.", notificationText());
        waitFor(() -> texts(tab(main, FOLLOWER_TAB)).contains(accepted.name()));
    }

    /**
     * Opens the notification's target screen while server calls hang, so only the posts the app
     * stored can show.
     */
    @Test
    public void notificationOpensItsBoardWithTheStoredPosts() throws Exception {
        String owner = signUp("Olga");
        Board followed = board(owner, "1");
        String me = signUp("Mia");
        Board mine = board(me, "1");
        String pat = signUp("Pat");
        follow(pat, mine.id());
        // The other user gets the post right here so that they can post on this user's board,
        // which later produces the push to this user as owner.
        postRight(me, pat, mine.id(), "give");
        follow(me, followed.id());
        logIn(me, PASSWORD);

        // A followed board opens on the follower page, which shows the stored post before the
        // server answers
        post(owner, followed.id(), "For followers");
        deliverPushes();
        // The server stays silent while the page is built, so the post found here comes from local
        // storage.
        FollowerPostPageActivity page = openNotificationWhileServerIsSilent(FollowerPostPageActivity.class);
        assertTrue(texts(page.findViewById(R.id.followerBoardList)).contains("For followers"));
        // then its load from the server fails: the stored post still shows once
        waitFor(() -> "Problem in Loading Posts.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the stored post must appear exactly once, not be added a second
        // time.
        assertEquals(1, Collections.frequency(texts(page.findViewById(R.id.followerBoardList)), "For followers"));

        // My own board opens on the owner page, whose title leads to the board's profile
        post(pat, mine.id(), "From Pat");
        deliverPushes();
        // Clearing the toasts stops the wait below from matching the failure toast left by the
        // first page.
        ShadowToast.reset();
        OwnerPostPageActivity ownerPage = openNotificationWhileServerIsSilent(OwnerPostPageActivity.class);
        assertTrue(texts(ownerPage.findViewById(R.id.postRecyclerView)).contains("From Pat"));
        waitFor(() -> "Problem in Loading Posts.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Collections.frequency(texts(ownerPage.findViewById(R.id.postRecyclerView)), "From Pat"));
        click(ownerPage, R.id.main_toolbar);
        ProfileActivity profile = next(ownerPage, ProfileActivity.class);
        // The one follower counted is the user who followed before getting the post right.
        waitFor(() -> texts(profile.findViewById(android.R.id.content)).contains("Follower Count : 1"));
    }

    /**
     * Picks a tone and turns on vibration in the notification settings, then checks that both
     * reach the next notification.
     */
    @Test
    public void chosenToneAndVibrationReachTheNotification() throws Exception {
        String owner = signUp("Olga");
        Board board = board(owner, "1");
        String me = signUp("Mia");
        follow(me, board.id());
        NotificationActivity settings = notificationSettings(logIn(me, PASSWORD));

        // Any content Uri serves here; it is only compared back from the stored setting and the
        // notification.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        click(settings, R.id.ll_sound);
        // Clicking the sound row opened the ringtone picker, and pickTone answers it.
        pickTone(settings, tone);
        click(settings, R.id.ll_vibrate);
        assertEquals(tone.toString(), new PrefStore(settings).getString("sound"));
        assertEquals("1", new PrefStore(settings).getString("vibrate"));

        post(owner, board.id(), "Ring");
        deliverPushes();
        assertEquals(tone, notification().sound);
        // Nine entries of 500 ms make up the pattern the app sets when vibration is on.
        assertArrayEquals(new long[] {500, 500, 500, 500, 500, 500, 500, 500, 500}, notification().vibrate);
    }

    /**
     * Checks that the sound and vibration switches each change only their own setting.
     */
    @Test
    public void soundAndVibrateSwitchesEachOnTheirOwn() throws Exception {
        String me = signUp("Mia");
        Board mine = board(me, "2");
        NotificationActivity settings = notificationSettings(logIn(me, PASSWORD));
        PrefStore prefs = new PrefStore(settings);
        String carl = signUp("Carl");

        // No tone picked: sound stays off
        click(settings, R.id.switchsound);
        // Cancelling the picker leaves the stored sound empty, so the switch falls back to off.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("", prefs.getString("sound"));
        assertEquals(R.drawable.off, iconOf(settings, R.id.switchsound));

        // Vibrate alone
        click(settings, R.id.switchvibration);
        assertEquals(R.drawable.on, iconOf(settings, R.id.switchvibration));
        // A follow on the private board sends this owner a request push, which is used here just
        // to get a fresh notification.
        follow(carl, mine.id());
        deliverPushes();
        assertNotNull(notification().vibrate);
        assertNull(notification().sound);

        // Tone alone
        Uri tone = Uri.parse("content://media/internal/audio/media/3");
        click(settings, R.id.switchsound);
        pickTone(settings, tone);
        // This second click on the vibrate row turns vibration back off and clears its stored "1".
        click(settings, R.id.ll_vibrate);
        assertEquals("", prefs.getString("vibrate"));
        assertEquals(R.drawable.off, iconOf(settings, R.id.switchvibration));
        // Following again yields a new push, and it replaces the previous notification under the
        // shared id.
        follow(carl, mine.id());
        deliverPushes();
        assertEquals(tone, notification().sound);
        assertNull(notification().vibrate);

        // Turning sound off forgets the tone
        click(settings, R.id.ll_sound);
        assertEquals("", prefs.getString("sound"));
        assertEquals(R.drawable.off, iconOf(settings, R.id.switchsound));
    }

    /**
     * Writes two posts while offline, deletes one of them, then signals that connectivity has
     * returned.
     */
    @Test
    public void postsKeptOfflineAreSentWhenTheNetworkReturns() throws Exception {
        String me = signUp("Mia");
        Board board = board(me, "1");
        MainActivity main = logIn(me, PASSWORD);
        waitFor(() -> texts(tab(main, OWNER_TAB)).contains(board.name()));
        Activity page = openBoard(main, OWNER_TAB, board.name(), OwnerPostPageActivity.class);

        // Offline, the server can't be reached: the post is kept, waiting to be sent
        setNetwork(false);
        String serverUrl = ApiConstants.baseUrl;
        // Pointing the app at port 1 on loopback keeps the sends from reaching the server, so the
        // posts stay waiting.
        ApiConstants.baseUrl = "http://127.0.0.1:1/GlobalBoard/";
        try {
            type(page, R.id.edt_msg, "Written offline");
            click(page, R.id.img_send);
            waitFor(() -> texts(page.findViewById(R.id.postRecyclerView)).contains("Written offline"));
            type(page, R.id.edt_msg, "Deleted offline");
            click(page, R.id.img_send);
            waitFor(() -> texts(page.findViewById(R.id.postRecyclerView)).contains("Deleted offline"));
        } finally {
            ApiConstants.baseUrl = serverUrl;
        }
        // The wait icon marks a post still held for upload.
        assertEquals(R.drawable.post_upload_wait, iconOf(page, R.id.imgPostUpload));

        // A waiting post deleted before the next connectivity change is not sent
        setNetwork(true);
        // A long click opens the contextual bar, and its menu holds the delete action.
        row(page.findViewById(R.id.postRecyclerView), "Deleted offline").performLongClick();
        assertTrue(((Toolbar) page.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.action_delete, 0));
        waitFor(() -> !texts(page.findViewById(R.id.postRecyclerView)).contains("Deleted offline"));
        // The delete happens before this broadcast, so the resend that follows may only find the
        // remaining post.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(page.findViewById(R.id.postRecyclerView)).contains("Written offline")
                && iconOf(page, R.id.imgPostUpload) == R.drawable.post_uploaded);
        // Asking the server directly proves that only the kept post was uploaded, and that it was
        // uploaded just once.
        JSONArray posts = server("getPostList.htm", "email", me, "password", PASSWORD, "boardId", board.id())
                .getJSONArray("result");
        assertEquals(1, posts.length());
        assertEquals("Written offline", posts.getJSONObject(0).getString("message"));
    }

    /**
     * Each row of the settings screen must start its screen; the settings activity stays the one
     * being clicked.
     */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SettingActivity settings = openSettings(logIn(signUp("Mia"), PASSWORD));

        click(settings, R.id.ll_help);
        next(settings, HelpActivity.class);
        click(settings, R.id.ll_notification);
        next(settings, NotificationActivity.class);
        click(settings, R.id.ll_resetPass);
        next(settings, ResetPasswordActivity.class);
        click(settings, R.id.ll_logout);
        // Logout asks for confirmation in a dialog instead of leaving at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Checks the intents that the help, about and contact screens start for the FAQ, the store
     * page and mail.
     */
    @Test
    public void helpLinksOpenFaqStoreAndMail() throws Exception {
        SettingActivity settings = openSettings(logIn(signUp("Mia"), PASSWORD));
        click(settings, R.id.ll_help);
        HelpActivity help = next(settings, HelpActivity.class);

        click(help, R.id.ll_faq);
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://support.example/Apps/Bulletin/faq.html", faq.getDataString());

        click(help, R.id.ll_about);
        AboutActivity about = next(help, AboutActivity.class);
        click(about, R.id.imgplaystore);
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=pellavan.in.mybulletin", store.getDataString());

        // The mail is offered only when an app can send it
        click(help, R.id.ll_contact);
        ContactUsActivity contact = next(help, ContactUsActivity.class);
        click(contact, R.id.email_btn);
        // No installed activity handles mailto yet, so the contact screen starts nothing.
        assertNull(shadowOf(contact).getNextStartedActivity());
        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        // Registering an activity with a SENDTO filter in the default category and the mailto
        // scheme lets the intent resolve on the next click.
        packages.addActivityIfNotPresent(mailApp);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mailApp, sendTo);
        click(contact, R.id.email_btn);
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
        assertEquals("Example Company", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---------------------------------------------------------------- helpers

    private record Board(String id, String name) {
    }

    /** A board of the given type ("1" public, "2" private) made on the server. */
    private static Board board(String ownerEmail, String boardType) throws Exception {
        // unique keeps board names apart, so the text lookups on tabs match only this board.
        String name = unique("Board ");
        return new Board(createBoard(ownerEmail, name, boardType), name);
    }

    /** The notification shown (all share one id), or null. */
    private static Notification notification() {
        // All notifications share one id, so this returns the latest one, or null when none is
        // shown.
        return shadowOf(context().getSystemService(NotificationManager.class))
                .getNotification(GCMNotificationIntentService.notificationId);
    }

    private static String notificationText() {
        // If the notification has no text, String.valueOf turns the null into "null".
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Opens the screen that the notification leads to while the server takes the calls but does
     * not answer them yet, so that only what the app has stored shows.
     */
    private static <T extends Activity> T openNotificationWhileServerIsSilent(Class<T> type) throws Exception {
        // Saved so the finally block can restore the static whatever happens.
        String serverUrl = ApiConstants.baseUrl;
        // Port 0 takes a free port. The socket never accepts, so connections wait in its backlog
        // of 50 and requests get no answer.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ApiConstants.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/GlobalBoard/";
            // The activity is built from the intent saved in the notification's PendingIntent, as
            // a tap would open it. When the socket closes on return, the pending calls end in the
            // load failure that the tests wait for.
            return Robolectric.buildActivity(type, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        } finally {
            // The static must be restored before any retry, or later calls would go to the closed
            // port.
            ApiConstants.baseUrl = serverUrl;
        }
    }

    /**
     * Reaches the notification settings through the settings screen's notification row.
     */
    private static NotificationActivity notificationSettings(MainActivity main) {
        SettingActivity settings = openSettings(main);
        click(settings, R.id.ll_notification);
        return next(settings, NotificationActivity.class);
    }

    /** Answers the ringtone picker that the sound switch opened with the given tone. */
    private static void pickTone(NotificationActivity settings, Uri tone) {
        // The asserts check that the sound switch asked for a notification-type ringtone picker; 0
        // is only the default for a missing extra.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // After a tone is picked the sound switch must show its on icon.
        assertEquals(R.drawable.on, iconOf(settings, R.id.switchsound));
    }

    private static int iconOf(Activity activity, int id) {
        // Robolectric records the resource id each drawable was made from, so it can be compared
        // with the R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Every text under the view that is shown when the view itself is. */
    private static List<String> texts(View view) {
        // Walks the view tree depth first and returns texts in child order. Buttons count as
        // TextViews, and leaf views of any other kind add nothing.
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // An invisible child hides its whole subtree. The view passed in is read whatever
                // its own visibility.
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    found.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return found;
    }
}
