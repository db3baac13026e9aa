/*
 * Robolectric tests drive the home screen's three board tabs and the board jobs started from it:
 * creating, searching, following by search or QR code, showing a QR code, deleting, unfollowing
 * and promoting. Each test first sets up accounts and boards through the base class's server
 * calls, then logs in, waits for the asynchronous lists to show the expected state, acts through
 * real views, menus and dialogs, and checks both the screen and the server's answers. The helpers
 * at the end read a tab's rows by walking its view tree, fake a pull gesture with touch events,
 * and feed a QR image to the camera screen as one preview frame. Robolectric's latest toast and
 * latest dialog are read right after the action that makes them, and the network flag turned off
 * by setNetwork is turned back on within the same test.
 */
package pellavan.in.mybulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.ui.AddBulletinActivity;
import pellavan.in.mybulletin.ui.BoardQRCodeActivity;
import pellavan.in.mybulletin.ui.BulletinSearchActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.ui.ProfileActivity;
import pellavan.in.mybulletin.ui.QrCameraActivity;
import pellavan.in.mybulletin.utils.PrefStore;

/** The home screen's board lists and the board jobs that start from it (issue 7). */
public class HomeJobsTest extends JobTestBase {

    /**
     * J9: the three tabs show my boards by role, with last message, its time and the unread count;
     * a row tapped while the tabs reload still opens its board.
     */
    @Test
    public void tabsShowMyBoardsByRole() throws Exception {
        // Two accounts are needed so that boards owned by someone else can fill my post-right and
        // followed tabs; the returned email is what later calls use as the account key.
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        String mine = unique("Mine ");
        String rightName = unique("Right ");
        String followedName = unique("Followed ");
        // The third argument "1" is the type of public boards here; boards made with "2" are
        // answered with Request in the search tests, as private ones.
        createBoard(myEmail, mine, "1");
        String right = createBoard(otherEmail, rightName, "1");
        String followed = createBoard(otherEmail, followedName, "1");
        follow(myEmail, right);
        follow(myEmail, followed);
        // Both of Olga's boards are followed, yet only this one has to show in tab 1 and not in
        // tab 2, so post right moves a board out of the followed tab.
        postRight(otherEmail, myEmail, right, "give");
        post(otherEmail, followed, "Hello followers");

        MainActivity main = logIn(myEmail, PASSWORD);
        // The tabs load asynchronously, so all three lists are compared inside waitFor rather than
        // right after login; tab 0 is owned, 1 post right, 2 followed.
        waitFor(() -> names(main, 0).equals(List.of(mine)) && names(main, 1).equals(List.of(rightName))
                && names(main, 2).equals(List.of(followedName)));
        assertEquals("Hello followers", text(row(main, 2, 0), R.id.lastMsg));
        assertFalse(text(row(main, 2, 0), R.id.boardTime).isEmpty());
        // text returns an empty string for a view that is not visible, so this checks that no
        // unread count is shown yet.
        assertEquals("", text(row(main, 2, 0), R.id.msgCount));

        // A new post reaches my device by push while the home screen is open; a row tapped after
        // the tabs' reloads end in the background, before the screen hears of it, opens its board
        List<Runnable> loads = new ArrayList<>();
        // Replacing the AsyncTask executor with loads::add stores each task's background body in
        // the list instead of running it, so the reloads that the push starts are held back.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        post(otherEmail, followed, "Second news");
        deliverPushes();
        // Restoring the default executor lets every later task run as usual; only the reloads
        // queued above are held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the stored bodies here finishes the background half of each reload, while their
        // results still wait on the main looper, so the clicks below land in that window.
        loads.forEach(Runnable::run);
        // Only tabs 0 and 1 are clicked; the followed tab is left to check the pushed message once
        // the queued results are shown.
        for (int tab = 0; tab < 2; tab++) {
            assertTrue(row(main, tab, 0).performClick());
            assertEquals(tab == 0 ? mine : rightName, shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        }
        // Once the queued results reach the screen, the followed row counts one unread message,
        // the one sent after the home screen was opened.
        waitFor(() -> text(row(main, 2, 0), R.id.msgCount).equals("1"));
        assertEquals("Second news", text(row(main, 2, 0), R.id.lastMsg));
    }

    /**
     * J9: a pull on a tab takes its list from the server again, and a board gone from the answer
     * leaves it (and an empty tab shows its no-data text); while the search box is open, a pull
     * does not reload.
     */
    @Test
    public void pullRefreshKeepsTheListsInStepWithTheServer() throws Exception {
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        String keptName = unique("Kept ");
        createBoard(myEmail, keptName, "1");
        String gone = createBoard(myEmail, unique("Gone "), "1");
        String followed = createBoard(otherEmail, unique("Followed "), "1");
        follow(myEmail, followed);

        MainActivity main = logIn(myEmail, PASSWORD);
        // Tab 1 has no board with post right for me, so its no-data view must be the one showing.
        waitFor(() -> names(main, 0).size() == 2 && noData(main, 1) && names(main, 2).size() == 1);
        // The board is deleted straight on the server, so the app's list stays stale until it
        // reloads.
        server("deleteBoard.htm", "email", myEmail, "password", PASSWORD, "userId", userId(myEmail), "boardId", gone);
        // Called with the owner's credentials, owner set to yes and my user id, this removes my
        // follow from the owner's side.
        server("unfollowBoard.htm", "email", otherEmail, "password", PASSWORD, "userId", userId(myEmail),
                "boardId", followed, "owner", "yes");

        // Menu item 1 opens the search box; a pull while it is open has to leave the list as it
        // was.
        shadowOf(main).clickMenuItem(1);
        assertEquals(View.GONE, pull(main, 0).getChildAt(1).getVisibility());  // the spinner stopped at once
        assertEquals(2, names(main, 0).size());

        // A second click on the same item closes the box, so the pull below does reload.
        shadowOf(main).clickMenuItem(1);
        pull(main, 0);
        waitFor(() -> names(main, 0).equals(List.of(keptName)));
        // The reload also rewrites the local database: only the kept board remains among the
        // stored owned boards.
        assertEquals(1, new BoardDatabase(main).getOwnedBoards().size());

        // Child 2 of the tab host selects the followed tab before it is pulled.
        assertTrue(((ViewGroup) main.findViewById(R.id.tabHost)).getChildAt(2).performClick());
        pull(main, 2);
        waitFor(() -> noData(main, 2));
    }

    /** J10: the search box opened from the menu filters the tab's list by name; clear shows all again. */
    @Test
    public void searchBoxFiltersTheList() throws Exception {
        String myEmail = signUp("Mia");
        String alpha = unique("Alpha ");
        String beta = unique("Beta ");
        createBoard(myEmail, alpha, "1");
        createBoard(myEmail, beta, "1");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).size() == 2);
        shadowOf(main).clickMenuItem(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search).getVisibility());
        // The mixed-case text "aLP" must still match the Alpha name, so the filter ignores letter
        // case.
        type(main, R.id.edt_search, "aLP");
        waitFor(() -> names(main, 0).equals(List.of(alpha)));

        // The clear button shows only while the box holds text; clearing both empties it and hides
        // the button again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.clearSearch).getVisibility());
        click(main, R.id.clearSearch);
        assertEquals("", ((EditText) main.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.clearSearch).getVisibility());
        waitFor(() -> names(main, 0).size() == 2);
    }

    /**
     * J10: opening a board while the search box is open closes the box (the adapters read the
     * search_open flag the home screen writes); the menu item closes it too, clearing the filter.
     */
    @Test
    public void openingABoardClosesTheSearchBox() throws Exception {
        String myEmail = signUp("Mia");
        String alpha = unique("Alpha ");
        createBoard(myEmail, alpha, "1");
        createBoard(myEmail, unique("Beta "), "1");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).size() == 2);
        shadowOf(main).clickMenuItem(1);
        // No name contains "zzz", so the filtered list is empty; names returns nothing when the
        // list has no rows or is hidden.
        type(main, R.id.edt_search, "zzz");
        waitFor(() -> names(main, 0).isEmpty());
        // Closing the box from the menu must bring back both boards, so closing also drops the
        // filter.
        shadowOf(main).clickMenuItem(1);
        assertEquals(View.GONE, main.findViewById(R.id.ll_search).getVisibility());
        waitFor(() -> names(main, 0).size() == 2);

        shadowOf(main).clickMenuItem(1);
        type(main, R.id.edt_search, "alpha");
        waitFor(() -> names(main, 0).equals(List.of(alpha)));
        assertTrue(row(main, 0, 0).performClick());
        assertEquals(View.GONE, main.findViewById(R.id.ll_search).getVisibility());
        // PrefStore holds the flag as the string "false", which is what the adapters read when a
        // row is tapped.
        assertEquals("false", new PrefStore(main).getString("search_open"));
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(OwnerPostPageActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(alpha, board.getStringExtra("name"));
    }

    /** J11: a board created from the home screen's menu shows in the owned tab, which was empty. */
    @Test
    public void createABoard() throws Exception {
        String myEmail = signUp("Mia");
        // The controller lets the test pause and resume the home screen around the child screen,
        // as happens when that screen covers it.
        ActivityController<MainActivity> home = home(myEmail, PASSWORD);
        MainActivity main = home.get();
        waitFor(() -> noData(main, 0));

        click(main, R.id.fab_create_bulletin);
        home.pause();
        AddBulletinActivity add = next(main, AddBulletinActivity.class);
        String name = unique("Club ");
        type(add, R.id.edtbulletinname, name);
        // The private choice is the one behind the boardType "2" checked on the server below.
        add.findViewById(R.id.rb_privatec).performClick();
        click(add, R.id.btnSubmit);
        waitFor(add::isFinishing);

        // Only after resume is the new board expected in the owned tab, which was empty before.
        home.resume();
        waitFor(() -> names(main, 0).equals(List.of(name)));
        // The list asked for with is_owner=1 holds the boards this account owns; the only one is
        // read.
        JSONObject board = server("getBoardList.htm", "email", myEmail, "password", PASSWORD, "boardListFor",
                "is_owner=1").getJSONArray("result").getJSONObject(0);
        assertEquals(name, board.getString("boardName"));
        assertEquals("2", board.getString("boardType"));
    }

    /** J11: the trimmed name must be 3 to 40 characters; with no network a dialog says so. */
    @Test
    public void createBoardChecks() throws Exception {
        String myEmail = signUp("Mia");
        MainActivity main = logIn(myEmail, PASSWORD);
        click(main, R.id.fab_create_bulletin);
        AddBulletinActivity add = next(main, AddBulletinActivity.class);
        EditText name = add.findViewById(R.id.edtbulletinname);

        // Three refused names: empty, "  ab  " which trims to 2 characters, and 41 characters, one
        // over the limit.
        for (String refused : new String[]{"", "  ab  ", "x".repeat(41)}) {
            name.setText(refused);
            // The error is cleared before each click, so the check sees the error set by this
            // click and not one left from the previous name.
            name.setError(null);
            click(add, R.id.btnSubmit);
            assertEquals("Please enter bulletin name as per instruction.", String.valueOf(name.getError()));
        }

        // " abc " trims to 3 characters, the shortest allowed, so it passes the name check and
        // reaches the network check.
        name.setText(" abc ");
        setNetwork(false);
        click(add, R.id.btnSubmit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.no_internet), text(dialog, R.id.success_txt));
        assertEquals(add.getString(R.string.app_name), text(dialog, R.id.txt_title));
        // The network is turned back on at once so the rest of the test runs with it; the screen
        // must still be open and the server must list no owned board.
        setNetwork(true);
        assertFalse(add.isFinishing());
        assertEquals(0, server("getBoardList.htm", "email", myEmail, "password", PASSWORD, "boardListFor",
                "is_owner=1").getJSONArray("result").length());
    }

    /** J12: a public board found by search, with its owner and follower count, is followed. */
    @Test
    public void searchAndFollowAPublicBoard() throws Exception {
        String otherEmail = signUp("Olga");
        String fanEmail = signUp("Fan");
        String myEmail = signUp("Mia");
        String name = unique("Garden ");
        String board = createBoard(otherEmail, name, "1");
        follow(fanEmail, board);

        ActivityController<MainActivity> home = home(myEmail, PASSWORD);
        MainActivity main = home.get();
        click(main, R.id.fab_search_bulletin);
        home.pause();
        BulletinSearchActivity search = next(main, BulletinSearchActivity.class);
        // Dropping the first two characters still finds the board, so search matches part of a
        // name.
        type(search, R.id.edt_search_bulletin, name.substring(2));
        click(search, R.id.tv_search_bulletin);
        // The follow button exists only once a result row is in the list, which tells the search
        // has answered.
        waitFor(() -> search.findViewById(R.id.tv_follow) != null);
        View result = search.findViewById(R.id.listBulletinSearch);
        // The row shows the name with its creator's name in the form the screen builds.
        assertEquals(name + " (create by : Olga)", text(result, R.id.boardName));
        assertEquals("Follower Count : 1", text(result, R.id.followerCount));
        assertEquals("Follow", text(result, R.id.tv_follow));

        assertTrue(result.findViewById(R.id.tv_follow).performClick());
        waitFor(search::isFinishing);
        assertEquals("Your are successfully Following this Bulletin.", ShadowToast.getTextOfLatestToast());
        home.resume();
        waitFor(() -> names(main, 2).equals(List.of(name)));
        assertEquals("2", boardOnServer(otherEmail, board).getString("followerCount"));
    }

    /**
     * J12: an empty search is refused, a search without match shows the no-data text, and
     * following a private board sends a request (then shown as pending) and follows nothing yet;
     * a result without its request count is listed, and a reply that is not JSON shows as a failure.
     */
    @Test
    public void searchRefusalsAndPrivateBoardRequests() throws Exception {
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        String name = unique("Secret ");
        String board = createBoard(otherEmail, name, "2");

        ActivityController<MainActivity> home = home(myEmail, PASSWORD);
        MainActivity main = home.get();
        click(main, R.id.fab_search_bulletin);
        home.pause();
        BulletinSearchActivity search = next(main, BulletinSearchActivity.class);
        EditText text = search.findViewById(R.id.edt_search_bulletin);
        // Text of spaces alone is refused like empty text.
        text.setText("   ");
        click(search, R.id.tv_search_bulletin);
        assertEquals("Please enter some text for search bulletin", String.valueOf(text.getError()));

        text.setText(unique("nothing "));
        click(search, R.id.tv_search_bulletin);
        waitFor(() -> search.findViewById(R.id.txt_search_no_data).getVisibility() == View.VISIBLE);

        text.setText(name);
        click(search, R.id.tv_search_bulletin);
        waitFor(() -> search.findViewById(R.id.tv_follow) != null);
        // A private board offers Request instead of Follow.
        assertEquals("Request", text(search.findViewById(R.id.listBulletinSearch), R.id.tv_follow));
        assertTrue(search.findViewById(R.id.tv_follow).performClick());
        waitFor(search::isFinishing);
        assertEquals("Your request sent successfully Follow this Bulletin.", ShadowToast.getTextOfLatestToast());
        assertEquals(userId(myEmail), server("getListOfUsersRequestForBoardFollow.htm", "email", otherEmail,
                "password", PASSWORD, "boardId", board).getJSONArray("result").getJSONObject(0).getString("userId"));
        home.resume();
        // After the request, the followed tab stays empty: nothing is followed until the owner
        // accepts.
        waitFor(() -> noData(main, 2));

        click(main, R.id.fab_search_bulletin);
        BulletinSearchActivity again = next(main, BulletinSearchActivity.class);
        type(again, R.id.edt_search_bulletin, name);
        click(again, R.id.tv_search_bulletin);
        waitFor(() -> again.findViewById(R.id.tv_follow) != null);
        // Searching again shows the request as Pending for this account.
        assertEquals("Pending", text(again.findViewById(R.id.listBulletinSearch), R.id.tv_follow));

        // reply overrides the searchBoard.htm answer until closed; this result has only id, name
        // and type, and must still be listed.
        try (AutoCloseable bare = reply("searchBoard.htm",
                "{\"success\":\"1\",\"result\":[{\"boardId\":\"1\",\"boardName\":\"Bare\",\"boardType\":\"1\"}]}")) {
            click(again, R.id.tv_search_bulletin);
            waitFor(() -> find(again.findViewById(R.id.listBulletinSearch), "Bare") != null);
        }
        // A reply that is not JSON must end in the failure text shown in the no-data view.
        try (AutoCloseable broken = reply("searchBoard.htm", "<html>")) {
            click(again, R.id.tv_search_bulletin);
            waitFor(() -> text(again.getWindow().getDecorView(), R.id.txt_search_no_data)
                    .equals("Problem occure during search data.\nPlease search again!"));
        }
    }

    /** J13: the board QR code, scanned by the camera screen the menu starts, follows that board. */
    @Test
    public void scanABoardQrCodeToFollowIt() throws Exception {
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        String name = unique("Choir ");
        // boardOnServer returns the board's details, including the URL of its QR image and its id.
        JSONObject board = boardOnServer(otherEmail, createBoard(otherEmail, name, "1"));

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> noData(main, 2));
        click(main, R.id.fab_scan_qr);
        // The camera permission is granted here, before the camera screen is obtained, unlike the
        // refusal case in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCameraActivity camera = next(main, QrCameraActivity.class);
        show(camera, board.getString("qrCodeImg"));
        // Decoding the frame finishes the camera screen; its result still has to be handed to the
        // home screen.
        assertTrue(camera.isFinishing());
        returnResult(main, camera);

        waitFor(() -> names(main, 2).equals(List.of(name)));
        assertEquals("Your are successfully Following this Bulletin.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * J13: a private board's code sends a follow request, an unknown one is refused, and without
     * the camera permission the screen closes.
     */
    @Test
    public void scannedCodesOfPrivateOrUnknownBoards() throws Exception {
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        JSONObject board = boardOnServer(otherEmail, createBoard(otherEmail, unique("Secret "), "2"));

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> noData(main, 2));
        click(main, R.id.fab_scan_qr);
        QrCameraActivity refused = next(main, QrCameraActivity.class);
        // Without the permission granted, the camera screen asks for the camera first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is passed by calling the screen's result handler directly with a denied
        // result.
        refused.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied for use of camera", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.fab_scan_qr);
        QrCameraActivity camera = next(main, QrCameraActivity.class);
        show(camera, board.getString("qrCodeImg"));
        returnResult(main, camera);
        waitFor(() -> "Your request sent successfully Follow this Bulletin.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(userId(myEmail), server("getListOfUsersRequestForBoardFollow.htm", "email", otherEmail,
                "password", PASSWORD, "boardId", board.getString("id")).getJSONArray("result").getJSONObject(0)
                .getString("userId"));
        // The request adds nothing to the followed tab.
        assertTrue(noData(main, 2));

        Intent unknown = new Intent().putExtra("QrString", "no board");
        // A result whose QrString names no board is delivered straight to the home screen, without
        // any camera.
        shadowOf(main).receiveResult(new Intent(main, QrCameraActivity.class), Activity.RESULT_OK, unknown);
        waitFor(() -> "Problem in Following this Bulletin.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J31: a board's QR code is shown from its row's options and from its profile menu. */
    @Test
    public void showABoardsQrCode() throws Exception {
        String myEmail = signUp("Mia");
        String name = unique("Chess ");
        String board = createBoard(myEmail, name, "1");
        String qr = boardOnServer(myEmail, board).getString("qrCodeImg");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).equals(List.of(name)));
        // A long click on a row opens its options dialog, read back as the latest dialog.
        assertTrue(row(main, 0, 0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_qr_image).performClick());
        BoardQRCodeActivity shown = next(main, BoardQRCodeActivity.class);
        // The QR screen gets the server's image URL in its qrCode extra.
        assertEquals(qr, shown.getIntent().getStringExtra("qrCode"));
        ImageView image = shown.findViewById(R.id.img_full_screen);
        // The wait ends only once a bitmap has been set on the full-screen view with the width
        // given in the note.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300);  // the served image

        ProfileActivity profile = profileOf(main);
        // Menu item 5 of the board's profile opens the same QR screen with the same URL.
        assertTrue(shadowOf(profile).clickMenuItem(5));
        assertEquals(qr, next(profile, BoardQRCodeActivity.class).getIntent().getStringExtra("qrCode"));
    }

    /** J28: a board I own is deleted from its row's options after my password; it leaves list and server. */
    @Test
    public void deleteABoardIOwn() throws Exception {
        String myEmail = signUp("Mia");
        String board = createBoard(myEmail, unique("Old "), "1");
        String keptName = unique("Kept ");
        createBoard(myEmail, keptName, "1");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).size() == 2);
        // Deleted from the filtered list, where its row is not where it stands in the whole list
        shadowOf(main).clickMenuItem(1);
        type(main, R.id.edt_search, "Old ");
        waitFor(() -> names(main, 0).size() == 1);
        assertTrue(row(main, 0, 0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_board).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edtDeleteBoardPass)).setText(PASSWORD);
        assertTrue(confirm.findViewById(R.id.btnYes).performClick());

        waitFor(() -> "Bulletin Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        click(main, R.id.clearSearch);
        // Only Kept remaining after the filter is cleared shows that the filtered row's board was
        // the one deleted.
        waitFor(() -> names(main, 0).equals(List.of(keptName)));
        // The server's answer for the deleted id carries the not-found message.
        assertEquals("Board not found.", server("getBoardDetails.htm", "email", myEmail, "password", PASSWORD,
                "boardId", board).getString("message"));
    }

    /**
     * J28: a wrong password is refused and the board stays; with no network the dialog says so;
     * from the board's profile, a delete goes back to a fresh home screen without the board.
     */
    @Test
    public void deleteChecksAndDeleteFromTheProfile() throws Exception {
        String myEmail = signUp("Mia");
        String board = createBoard(myEmail, unique("Old "), "1");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).size() == 1);
        assertTrue(row(main, 0, 0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_board).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        EditText password = confirm.findViewById(R.id.edtDeleteBoardPass);
        password.setText("wrong1");
        assertTrue(confirm.findViewById(R.id.btnYes).performClick());
        assertEquals("Please enter correct Password.", String.valueOf(password.getError()));
        // A wrong password keeps the dialog open with the error; No closes it without deleting.
        assertTrue(confirm.isShowing());
        assertTrue(confirm.findViewById(R.id.btnNo).performClick());

        setNetwork(false);
        assertTrue(row(main, 0, 0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_board).performClick());
        // With the network off, the delete option shows the no-internet dialog at once, before any
        // password dialog.
        assertEquals(main.getString(R.string.no_internet), text(ShadowDialog.getLatestDialog(), R.id.success_txt));
        setNetwork(true);

        ProfileActivity profile = profileOf(main);
        // Menu item 2 of the profile opens the same options dialog as the row's long click.
        assertTrue(shadowOf(profile).clickMenuItem(2));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_board).performClick());
        confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edtDeleteBoardPass)).setText(PASSWORD);
        assertTrue(confirm.findViewById(R.id.btnYes).performClick());
        waitFor(profile::isFinishing);
        // After the delete, the profile finishes and starts a new home screen whose owned tab is
        // empty.
        MainActivity fresh = next(profile, MainActivity.class);
        waitFor(() -> noData(fresh, 0));
        assertEquals("Board not found.", server("getBoardDetails.htm", "email", myEmail, "password", PASSWORD,
                "boardId", board).getString("message"));
    }

    /** J29: a followed board is unfollowed from its row's options and leaves the followed tab. */
    @Test
    public void unfollowABoard() throws Exception {
        String otherEmail = signUp("Olga");
        String myEmail = signUp("Mia");
        String board = createBoard(otherEmail, unique("News "), "1");
        follow(myEmail, board);

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 2).size() == 1);
        assertTrue(row(main, 2, 0).performLongClick());
        Dialog options = ShadowDialog.getLatestDialog();
        // For a followed board the same option view reads as unfollow.
        assertEquals(main.getString(R.string.unfollow_bulletin), text(options, R.id.tv_delete_board));
        assertTrue(options.findViewById(R.id.tv_delete_board).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick());

        waitFor(() -> noData(main, 2));
        assertEquals("Successfully UnFollow Bulletin.", ShadowToast.getTextOfLatestToast());
        // The owner's board details show no followers left.
        assertEquals("0", boardOnServer(otherEmail, board).getString("followerCount"));
    }

    /** J30: promoting a board, from its row's options or its profile menu, shares text naming it. */
    @Test
    public void promoteABoard() throws Exception {
        String myEmail = signUp("Mia");
        String name = unique("Band ");
        createBoard(myEmail, name, "1");

        MainActivity main = logIn(myEmail, PASSWORD);
        waitFor(() -> names(main, 0).size() == 1);
        assertTrue(row(main, 0, 0).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_refer_to_frd).performClick());
        // The share goes through a chooser; shared reads the text of the intent it wraps.
        String text = shared(shadowOf(main).getNextStartedActivity());
        assertTrue(text, text.startsWith(main.getString(R.string.promote_ins1) + " " + name + "\n"));
        // The text ends with the store address of the app, built from its package name.
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));

        ProfileActivity profile = profileOf(main);
        // Menu item 4 of the profile shares the same kind of text, naming the board.
        assertTrue(shadowOf(profile).clickMenuItem(4));
        assertTrue(shared(shadowOf(profile).getNextStartedActivity()).contains(" " + name + "\n"));
    }

    // ------------------------------------------------------------------ helpers

    /** Puts the QR image at the URL before the camera: one preview frame of it reaches the view. */
    private static void show(QrCameraActivity activity, String qrUrl) throws Exception {
        // The QR image is read from the served URL, so the frame holds what the server made.
        BufferedImage qr = ImageIO.read(new URL(qrUrl));
        // Reflection reads the private field named camera of the decoder view's class, which holds
        // the camera its preview callback is set on.
        Field field = activity.findViewById(R.id.qrdecoderview).getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity.findViewById(R.id.qrdecoderview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The image is scaled into a square whose side is the frame's smaller side, at its
        // top-left; for 640 by 480 the side is 480 and columns 480 to 639 lie outside.
        int side = Math.min(size.width, size.height);
        // NV21 keeps one luminance byte per pixel, then half as many chroma bytes: 640 by 480
        // gives 307200 plus 153600, 460800 bytes, and only the luminance plane is filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];  // NV21: luminance plane, then chroma
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean inside = x < side && y < side;
                // Each frame pixel maps back to an image pixel, e.g. x=479 with side 480 and a
                // 300-wide image gives 479*300/480 = 299; casting the RGB int to byte keeps its
                // low 8 bits, so black gives 0 and white gives -1 (0xFF), the same value used
                // outside the square.
                frame[y * size.width + x] = (byte) (inside ? qr.getRGB(x * qr.getWidth() / side, y * qr.getHeight() / side) : -1);
            }
        }
        // The shadow camera passes the frame to the preview callback as if the camera had taken
        // it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void returnResult(MainActivity main, QrCameraActivity camera) {
        // The camera screen's own starting intent, result code and result intent are delivered to
        // the home screen as the answer to its request.
        shadowOf(main).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The owned board in the first row, its page opened and from there its profile. */
    private static ProfileActivity profileOf(MainActivity main) {
        // Needs an owned board in row 0 of tab 0; tapping it opens the owner's page.
        assertTrue(row(main, 0, 0).performClick());
        OwnerPostPageActivity page = next(main, OwnerPostPageActivity.class);
        assertTrue(page.findViewById(R.id.main_toolbar).performClick());
        return next(page, ProfileActivity.class);
    }

    /** The text of a share chooser's ACTION_SEND intent. */
    private static String shared(Intent chooser) {
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Pulls a tab's list down, as to refresh it; returns its pull-to-refresh layout. */
    private static ViewGroup pull(MainActivity main, int tab) {
        // The pull layout is looked up within this tab's view, since each tab has its own.
        ViewGroup swipe = tab(main, tab).findViewById(R.id.swipeRefreshLayout);
        long time = SystemClock.uptimeMillis();
        // Down at y=10, move to 60, up at 400: a downward drag of 390 pixels at x=10, each event
        // one millisecond after the last.
        float[] ys = {10, 60, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + i, actions[i], 10, ys[i], 0));
        }
        // Idling the main looper runs what the gesture posted, so the refresh has started or been
        // stopped before the layout is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the layout lets a caller check the spinner right after the pull.
        return swipe;
    }

    private static boolean noData(MainActivity main, int tab) {
        // A tab counts as empty only while its no-data view is visible.
        return tab(main, tab).findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE;
    }

    /** The rows on a tab (0 owned, 1 post right, 2 followed); none while its no-data view shows. */
    private static List<View> rows(MainActivity main, int tab) {
        // Tabs 0 and 2 share the ownerBoardList id and tab 1 uses postrightBoardList; searching
        // within one tab's view keeps the shared id from matching another tab.
        ViewGroup list = tab(main, tab).findViewById(tab == 1 ? R.id.postrightBoardList : R.id.ownerBoardList);
        // The rows are the children of the list's first child.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        List<View> found = new ArrayList<>();
        // The visibility check in the loop condition returns no rows while the list is hidden,
        // even if old rows are still attached.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++) {
            found.add(rows.getChildAt(i));
        }
        return found;
    }

    private static View row(MainActivity main, int tab, int index) {
        // Fails with an index error when the tab has fewer rows, so a call also checks the row
        // exists.
        return rows(main, tab).get(index);
    }

    private static List<String> names(MainActivity main, int tab) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main, tab)) {
            // A hidden name view gives an empty string here, through text.
            names.add(text(row, R.id.boardName));
        }
        return names;
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Text of a view that is not visible reads as empty, so a hidden field and an empty one
        // compare the same.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String text(Dialog dialog, int id) {
        // A dialog's text is read whether or not its view is visible.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
