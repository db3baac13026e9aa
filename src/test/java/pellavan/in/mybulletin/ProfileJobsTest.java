package pellavan.in.mybulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BoardServer;
import pellavan.in.mybulletin.ui.AddManageMemberActivity;
import pellavan.in.mybulletin.ui.BulletinRightsActivity;
import pellavan.in.mybulletin.ui.EditProfileScreen;
import pellavan.in.mybulletin.ui.FollowerPostPageActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.ui.ProfileActivity;
import pellavan.in.mybulletin.ui.ProfileImageActivity;
import pellavan.in.mybulletin.simplecropimage.CropImage;

/** Board profile, members and post rights (issue 9: jobs J22–J27, J32, J33). */
public class ProfileJobsTest extends JobTestBase {

    private static final String PASSWORD = "secret1";

    // ---------------------------------------------------------------- J25 view a profile

    @Test
    public void viewProfileAsOwnerPostRightAndFollower() throws Exception {
        String owner = signUp("Olga Owner");
        String poster = signUp("Pavel Poster");
        String follower = signUp("Fiona Follower");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "Notices of the club", "managerName", "Mia Manager", "organization", "Chess Club",
                "website", "www.chess.example", "contactNumber", "0123456789", "emailForBoard", "club@chess.example",
                "address", "1 Main Street");
        server("followBoard.htm", "email", poster, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", boardId);
        server("giveOrGiveUpPostRightPermission.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", "(" + userId(poster) + ")", "permission", "give");

        ProfileActivity ownerProfile = openProfile(openBoard(logIn(owner, PASSWORD), board, OwnerPostPageActivity.class)).get();
        waitFor(() -> text(ownerProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(ownerProfile, "2");
        assertEquals(View.VISIBLE, ownerProfile.findViewById(R.id.tv_icon_edit).getVisibility());

        ProfileActivity posterProfile = openProfile(openBoard(logIn(poster, PASSWORD), board, OwnerPostPageActivity.class)).get();
        waitFor(() -> text(posterProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(posterProfile, "2");
        assertEquals(View.GONE, posterProfile.findViewById(R.id.tv_icon_edit).getVisibility());

        ProfileActivity followerProfile = openProfile(openBoard(logIn(follower, PASSWORD), board, FollowerPostPageActivity.class)).get();
        waitFor(() -> text(followerProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(followerProfile, "2");
    }

    @Test
    public void profileOfflineComesFromTheDatabaseAndAFailedLookupClosesIt() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", boardId);
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "Old notices");
        FollowerPostPageActivity page = openBoard(logIn(follower, PASSWORD), board, FollowerPostPageActivity.class);
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "New notices");

        // Offline: what was stored at login, not the server's newer text
        network(false);
        ProfileActivity offline = openProfile(page).get();
        waitFor(() -> text(offline, R.id.tv_desc).equals("Old notices"));
        assertEquals("Created by : Olga Owner", text(offline, R.id.tv_created_by));

        // Online, the board gone from the server: the screen says so and closes
        network(true);
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", boardId);
        ProfileActivity failed = openProfile(page).get();
        waitFor(failed::isFinishing);
        assertEquals("Problem in retrive board details", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J26 edit a profile

    @Test
    public void editProfileSavesAndTheProfileShowsTheNewValues() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), board, OwnerPostPageActivity.class));

        EditProfileScreen edit = openFromProfile(profile, R.id.tv_icon_edit, EditProfileScreen.class);
        type(edit, R.id.edit_desc, "Notices of the club");
        type(edit, R.id.edit_manager_name, "Mia Manager");
        type(edit, R.id.edit_organization, "Chess Club");
        type(edit, R.id.edit_website, "www.chess.example");
        type(edit, R.id.edit_contact_numbers, "0123456789");
        type(edit, R.id.edit_email, "club@chess.example");
        type(edit, R.id.edit_address, "1 Main Street");
        assertTrue(shadowOf(edit).clickMenuItem(1));
        waitFor(edit::isFinishing);
        assertEquals("Board details updated successfully.", ShadowToast.getTextOfLatestToast());

        profile.pause().stop().restart().resume();
        waitFor(() -> text(profile.get(), R.id.tv_desc).equals("Notices of the club"));
        assertProfile(profile.get(), "0");
        JSONObject onServer = boardOnServer(owner, boardId);
        assertEquals("www.chess.example", onServer.getString("website"));
        assertEquals("club@chess.example", onServer.getString("emailForBoard"));
    }

    @Test
    public void editProfileChecksWebsiteThenContactThenEmailAndShowsServerRefusals() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), board, OwnerPostPageActivity.class));
        EditProfileScreen edit = openFromProfile(profile, R.id.tv_icon_edit, EditProfileScreen.class);

        // The website is checked first, then the contact number, then the e-mail
        type(edit, R.id.edit_website, "not a site");
        type(edit, R.id.edit_contact_numbers, "12ab34cd");
        type(edit, R.id.edit_email, "club@");
        assertRefused(edit, R.string.invalid_website);
        type(edit, R.id.edit_website, "");
        assertRefused(edit, R.string.invalid_contactno);
        // The contact number is checked only when it has 8 to 11 characters
        type(edit, R.id.edit_contact_numbers, "12ab34c");
        assertRefused(edit, R.string.invalid_email);
        type(edit, R.id.edit_contact_numbers, "12ab34cd56ef");
        assertRefused(edit, R.string.invalid_email);

        type(edit, R.id.edit_email, "");
        network(false);
        assertRefused(edit, R.string.no_internet);
        network(true);

        // A server refusal is shown, and the screen stays
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", boardId);
        assertTrue(shadowOf(edit).clickMenuItem(1));
        waitFor(() -> "Board not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Board not found.", dialogText());
        assertFalse(edit.isFinishing());
    }

    // ---------------------------------------------------------------- J27 change the picture

    @Test
    public void changePictureFromGalleryCropsUploadsAndTheProfileShowsIt() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), board, OwnerPostPageActivity.class));
        ProfileImageActivity image = openFromProfile(profile, R.id.img_profile, ProfileImageActivity.class);

        File picked = new File(context().getCacheDir(), "picked.png");
        writePicture(picked);
        assertTrue(shadowOf(image).clickMenuItem(1));
        click(ShadowDialog.getLatestDialog(), R.id.txt_gallery);
        Intent pick = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(image);
        waitFor(() -> "Profile picture updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // The stand-in serves the square cut from the middle of the 360x120 picture, and the
        // profile shows it
        BufferedImage served = ImageIO.read(new URL(boardOnServer(owner, boardId).getString("profilePic")));
        assertEquals(120, served.getWidth());
        assertEquals(120, served.getHeight());
        profile.pause().stop().restart().resume();
        ImageView shown = profile.get().findViewById(R.id.img_profile);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 120
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() == 120);
    }

    @Test
    public void changePictureOnlyForTheOwnerOnlineAndAFailedUploadIsReported() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", boardId);

        // A follower can look at the picture, not change it
        ProfileImageActivity followerImage = openFromProfile(openProfile(openBoard(logIn(follower, PASSWORD), board,
                FollowerPostPageActivity.class)), R.id.img_profile, ProfileImageActivity.class);
        assertNull(menu(followerImage).findItem(1));

        ProfileImageActivity image = openFromProfile(openProfile(openBoard(logIn(owner, PASSWORD), board,
                OwnerPostPageActivity.class)), R.id.img_profile, ProfileImageActivity.class);
        network(false);
        assertTrue(shadowOf(image).clickMenuItem(1));
        assertEquals(context().getString(R.string.no_internet) + "\nso, you can't update board profile image ", dialogText());
        network(true);

        // Camera, crop, then an FTP server that refuses the connection
        assertTrue(shadowOf(image).clickMenuItem(1));
        click(ShadowDialog.getLatestDialog(), R.id.txt_camera);
        Intent camera = shadowOf(image).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(output.getScheme().equals("file") ? new File(output.getPath())
                : new File(context().getFilesDir(), "temp_photo.jpg"));
        shadowOf(image).receiveResult(camera, Activity.RESULT_OK, null);
        String ftpPort = System.getProperty("ftpPort");
        System.setProperty("ftpPort", "1");
        try {
            crop(image);
            waitFor(() -> "Connection lost or network problem during upload, please try again!"
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("ftpPort", ftpPort);
        }
        assertEquals("", boardOnServer(owner, boardId).getString("profilePic"));
    }

    // ---------------------------------------------------------------- J22–J24 post rights

    @Test
    public void givePostRightMovesTheFollowerToTheHoldersTab() throws Exception {
        String owner = signUp("Olga Owner");
        String followerDevice = unique("dev");
        String follower = signUp("Fiona Follower", followerDevice);
        String other = signUp("Frank Fan");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", other, "password", PASSWORD, "boardId", boardId);

        BulletinRightsActivity rights = openRights(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null);
        tick(tab(rights, 0), "Fiona Follower");
        assertTrue(tab(rights, 0).findViewById(R.id.btnRemove).performClick());
        waitFor(rights::isFinishing);
        assertEquals("Post Right Given Successfully.", ShadowToast.getTextOfLatestToast());

        BulletinRightsActivity again = next(rights, BulletinRightsActivity.class);
        waitFor(() -> find(tab(again, 1), "Fiona Follower") != null);
        assertNull(find(tab(again, 0), "Fiona Follower"));
        assertNotNull(find(tab(again, 0), "Frank Fan"));
        assertTrue(pushes(followerDevice).contains("postRightGiven"));
    }

    @Test
    public void removePostRightMovesTheHolderBackToTheFollowersTab() throws Exception {
        String owner = signUp("Olga Owner");
        String posterDevice = unique("dev");
        String poster = signUp("Pavel Poster", posterDevice);
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("followBoard.htm", "email", poster, "password", PASSWORD, "boardId", boardId);
        server("giveOrGiveUpPostRightPermission.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", "(" + userId(poster) + ")", "permission", "give");
        BoardServer.takePushes(posterDevice);

        BulletinRightsActivity rights = openRights(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(rights, 1), "Pavel Poster") != null);
        tick(tab(rights, 1), "Pavel Poster");
        assertTrue(tab(rights, 1).findViewById(R.id.btnRemove).performClick());
        waitFor(rights::isFinishing);
        assertEquals("Post Right remove Successful.", ShadowToast.getTextOfLatestToast());

        Intent restart = shadowOf(rights).peekNextStartedActivity();
        assertEquals("1", restart.getStringExtra("currentItem"));
        BulletinRightsActivity again = next(rights, BulletinRightsActivity.class);
        waitFor(() -> find(tab(again, 0), "Pavel Poster") != null);
        assertNull(find(tab(again, 1), "Pavel Poster"));
        assertTrue(pushes(posterDevice).contains("postRightGiveUp"));
    }

    @Test
    public void transferOwnershipFromEitherTabAsksThePasswordAndOpensHome() throws Exception {
        String owner = signUp("Olga Owner");
        String followerDevice = unique("dev");
        String follower = signUp("Fiona Follower", followerDevice);
        String poster = signUp("Pavel Poster");
        String first = unique("Board");
        String firstId = createBoardOnServer(owner, first, "1");
        String second = unique("Board");
        String secondId = createBoardOnServer(owner, second, "1");
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", firstId);
        server("followBoard.htm", "email", poster, "password", PASSWORD, "boardId", secondId);
        server("giveOrGiveUpPostRightPermission.htm", "email", owner, "password", PASSWORD, "boardId", secondId,
                "userId", "(" + userId(poster) + ")", "permission", "give");
        MainActivity main = logIn(owner, PASSWORD);

        // Followers' tab: a wrong password is refused, the right one transfers
        BulletinRightsActivity rights = openRights(main, first);
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null);
        tick(tab(rights, 0), "Fiona Follower");
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        typePassword(confirm, "wrong1");
        click(confirm, R.id.btnYes);
        assertEquals("Please enter correct Password.", ((TextView) confirm.findViewById(R.id.edtDeleteBoardPass)).getError());
        assertEquals("1", boardOnServer(owner, firstId).getString("isOwner"));
        typePassword(confirm, PASSWORD);
        click(confirm, R.id.btnYes);
        MainActivity firstHome = homeAfter(rights);
        assertEquals("1", boardOnServer(follower, firstId).getString("isOwner"));
        assertEquals("1", boardOnServer(owner, firstId).getString("isFollower"));
        assertTrue(pushes(followerDevice).contains("ownershipTransfered"));

        // Holders' tab
        BulletinRightsActivity holders = openRights(firstHome, second);
        waitFor(() -> find(tab(holders, 1), "Pavel Poster") != null);
        tick(tab(holders, 1), "Pavel Poster");
        assertTrue(tab(holders, 1).findViewById(R.id.btnTransfer).performClick());
        confirm = ShadowDialog.getLatestDialog();
        typePassword(confirm, PASSWORD);
        click(confirm, R.id.btnYes);
        MainActivity home = homeAfter(holders);
        assertEquals("1", boardOnServer(poster, secondId).getString("isOwner"));
        assertEquals("1", boardOnServer(owner, secondId).getString("isFollower"));

        // Home lists both boards among the followed ones, none among the owned
        waitFor(() -> find(tab(home, 2), first) != null && find(tab(home, 2), second) != null);
        assertNull(find(tab(home, 0), first));
        assertNull(find(tab(home, 0), second));
    }

    @Test
    public void postRightButtonsNeedASelectionTransferTakesOneAndServerRefusalsAreShown() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String other = signUp("Frank Fan");
        String poster = signUp("Pavel Poster");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "1");
        server("followBoard.htm", "email", follower, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", other, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", poster, "password", PASSWORD, "boardId", boardId);
        server("giveOrGiveUpPostRightPermission.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", "(" + userId(poster) + ")", "permission", "give");
        String goneBoard = unique("Board");
        String goneId = createBoardOnServer(owner, goneBoard, "1");
        MainActivity main = logIn(owner, PASSWORD);

        BulletinRightsActivity rights = openRights(main, board);
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null && find(tab(rights, 1), "Pavel Poster") != null);
        String noSelection = context().getString(R.string.validation_no_selection);
        for (int tab = 0; tab < 2; tab++) {
            assertTrue(tab(rights, tab).findViewById(R.id.btnRemove).performClick());
            assertEquals(noSelection, dialogText());
            assertTrue(tab(rights, tab).findViewById(R.id.btnTransfer).performClick());
            assertEquals(noSelection, dialogText());
        }
        tick(tab(rights, 0), "Fiona Follower");
        tick(tab(rights, 0), "Frank Fan");
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        assertEquals("You can trasfer ownership to only one Member.Please select only one User.", dialogText());

        // Meanwhile Frank left the board: the server's reason is shown and nothing changes
        server("unfollowBoard.htm", "email", other, "password", PASSWORD, "boardId", boardId);
        assertTrue(tab(rights, 0).findViewById(R.id.btnRemove).performClick());
        waitFor(() -> "Post right can only be given to followers.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rights.isFinishing());
        assertEquals("1", boardOnServer(follower, boardId).getString("isFollower"));

        // A transfer needs the network
        row(tab(rights, 0), "Frank Fan").findViewById(R.id.checkBox).performClick();
        network(false);
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        assertEquals(context().getString(R.string.no_internet), dialogText());
        network(true);

        // The list of a board gone from the server: its reason, and OK closes the screen
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", goneId);
        BulletinRightsActivity gone = openRights(main, goneBoard);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_txt) != null
                && "Board not found.".equals(dialogText()));
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertTrue(gone.isFinishing());
    }

    // ---------------------------------------------------------------- J32, J33 members

    @Test
    public void acceptAndDeclineFollowRequests() throws Exception {
        String owner = signUp("Olga Owner");
        String ritaDevice = unique("dev");
        String rita = signUp("Rita Requester", ritaDevice);
        String robDevice = unique("dev");
        String rob = signUp("Rob Requester", robDevice);
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "2");
        server("followBoard.htm", "email", rita, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", rob, "password", PASSWORD, "boardId", boardId);

        AddManageMemberActivity members = openMembers(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(members, 0), "Rita Requester") != null && find(tab(members, 0), "Rob Requester") != null
                && find(tab(members, 1), context().getString(R.string.hint_no_member)) != null);

        assertTrue(row(tab(members, 0), "Rita Requester").findViewById(R.id.tv_accept).performClick());
        waitFor(() -> find(tab(members, 0), "Rita Requester") == null && find(tab(members, 1), "Rita Requester") != null);
        assertTrue(row(tab(members, 0), "Rob Requester").findViewById(R.id.tv_decline).performClick());
        waitFor(() -> find(tab(members, 0), "Rob Requester") == null);
        assertNull(find(tab(members, 1), "Rob Requester"));

        assertEquals("1", boardOnServer(rita, boardId).getString("isFollower"));
        assertTrue(pushes(ritaDevice).contains("requestAccepted"));
        assertTrue(pushes(robDevice).contains("requestRejected"));
    }

    @Test
    public void listMembersAndRemoveOne() throws Exception {
        String owner = signUp("Olga Owner");
        String maxDevice = unique("dev");
        String max = signUp("Max Member", maxDevice);
        String mia = signUp("Mia Member");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "2");
        for (String member : new String[]{max, mia}) {
            server("followBoard.htm", "email", member, "password", PASSWORD, "boardId", boardId);
            server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                    "userId", userId(member), "confirmation", "1");
        }

        AddManageMemberActivity members = openMembers(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(members, 1), "Max Member") != null && find(tab(members, 1), "Mia Member") != null);
        assertTrue(row(tab(members, 1), "Max Member").findViewById(R.id.tv_decline).performClick());
        waitFor(() -> find(tab(members, 1), "Max Member") == null);
        assertNotNull(find(tab(members, 1), "Mia Member"));

        assertEquals("0", boardOnServer(max, boardId).getString("isFollower"));
        assertTrue(pushes(maxDevice).contains("removedFromBoard"));
    }

    @Test
    public void memberScreensOnlyForPrivateBoardsAndShowServerRefusals() throws Exception {
        String owner = signUp("Olga Owner");
        String rita = signUp("Rita Requester");
        String max = signUp("Max Member");
        String open = unique("Board");
        createBoardOnServer(owner, open, "1");
        String board = unique("Board");
        String boardId = createBoardOnServer(owner, board, "2");
        server("followBoard.htm", "email", rita, "password", PASSWORD, "boardId", boardId);
        server("followBoard.htm", "email", max, "password", PASSWORD, "boardId", boardId);
        server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", userId(max), "confirmation", "1");
        MainActivity main = logIn(owner, PASSWORD);

        // A public board's profile offers no member screen
        ProfileActivity publicProfile = openProfile(openBoard(main, open, OwnerPostPageActivity.class)).get();
        assertNull(menu(publicProfile).findItem(1));

        AddManageMemberActivity members = openMembers(main, board);
        waitFor(() -> find(tab(members, 0), "Rita Requester") != null && find(tab(members, 1), "Max Member") != null);
        // Rita's request was answered from another device, and Max left meanwhile
        server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", userId(rita), "confirmation", "0");
        server("unfollowBoard.htm", "email", max, "password", PASSWORD, "boardId", boardId);
        assertTrue(row(tab(members, 0), "Rita Requester").findViewById(R.id.tv_accept).performClick());
        waitFor(() -> "There is no pending request from this user.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(tab(members, 1), "Max Member").findViewById(R.id.tv_decline).performClick());
        waitFor(() -> "This user is not a member of the board.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", boardOnServer(rita, boardId).getString("isFollower"));
    }

    // ---------------------------------------------------------------- helpers

    private static String signUp(String name) throws Exception {
        return signUp(name, unique("dev"));
    }

    /** Signs a user up on the server with its own device id; returns the e-mail. */
    private static String signUp(String name, String deviceId) throws Exception {
        String email = unique(name.split(" ")[0].toLowerCase()) + "@example.com";
        signUpOnServer(name, email, PASSWORD, deviceId);
        return email;
    }

    private static String userId(String email) throws Exception {
        return server("signIn.htm", "email", email, "password", PASSWORD, "loginType", "customLogin")
                .getJSONObject("result").getString("id");
    }

    /** Creates a board as its owner's other device would; returns its id. */
    private static String createBoardOnServer(String ownerEmail, String name, String type) throws Exception {
        return server("createBoard.htm", "email", ownerEmail, "password", PASSWORD, "boardName", name, "boardType", type)
                .getJSONObject("result").getString("id");
    }

    /** The board as the server shows it to this user. */
    private static JSONObject boardOnServer(String email, String boardId) throws Exception {
        return server("getBoardDetails.htm", "email", email, "password", PASSWORD, "boardId", boardId).getJSONObject("result");
    }

    private static String pushes(String deviceId) {
        return BoardServer.takePushes(deviceId).toString();
    }

    /** Taps the board's row in the home screen's tab that lists it; returns the board page it opens. */
    private static <T extends Activity> T openBoard(MainActivity main, String board, Class<T> page) {
        waitFor(() -> homeRow(main, board) != null);
        assertTrue(homeRow(main, board).performClick());
        return next(main, page);
    }

    private static View homeRow(MainActivity main, String board) {
        for (int tab = 0; tab < 3; tab++) {
            if (find(tab(main, tab), board) != null) {
                return row(tab(main, tab), board);
            }
        }
        return null;
    }

    /** Taps the board page's toolbar; returns the profile it opens. */
    private static ActivityController<ProfileActivity> openProfile(Activity page) {
        click(page, R.id.main_toolbar);
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** Taps a view of the profile, which goes to the background; returns the screen it opens. */
    private static <T extends Activity> T openFromProfile(ActivityController<ProfileActivity> profile, int id, Class<T> screen) {
        click(profile.get(), id);
        profile.pause().stop();
        return next(profile.get(), screen);
    }

    /** Runs the crop the picture screen asked for and hands its answer back. */
    private static void crop(ProfileImageActivity image) {
        ShadowActivity.IntentForResult request = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        shadowOf(image).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** A 360x120 PNG. */
    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the board from home, then its post rights screen (page menu item 2). */
    private static BulletinRightsActivity openRights(MainActivity main, String board) {
        OwnerPostPageActivity page = openBoard(main, board, OwnerPostPageActivity.class);
        assertTrue(shadowOf(page).clickMenuItem(2));
        return next(page, BulletinRightsActivity.class);
    }

    /** Opens the board's profile from home, then its member screen (profile menu item 1). */
    private static AddManageMemberActivity openMembers(MainActivity main, String board) {
        ProfileActivity profile = openProfile(openBoard(main, board, OwnerPostPageActivity.class)).get();
        assertTrue(shadowOf(profile).clickMenuItem(1));
        return next(profile, AddManageMemberActivity.class);
    }

    private static MainActivity homeAfter(Activity rights) {
        waitFor(rights::isFinishing);
        assertEquals("Ownership transferred Successfully.", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(rights).peekNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next(rights, MainActivity.class);
    }

    /** The page of the screen's tab pager at this index. */
    private static View tab(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(index);
    }

    /** Ticks the list row that shows this name. */
    private static void tick(View list, String name) {
        CompoundButton box = row(list, name).findViewById(R.id.checkBox);
        box.performClick();
        assertTrue(box.isChecked());
    }

    /** The list row (the text's parent) that shows this text. */
    private static View row(View root, String text) {
        return (View) find(root, text).getParent();
    }

    /** The view under root (itself perhaps a hidden tab) that is shown with exactly this text, or null. */
    private static TextView find(View root, String text) {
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

    /** Takes the device's network away, or gives it back. */
    private static void network(boolean online) {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The options menu the activity builds. */
    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void typePassword(Dialog dialog, String password) {
        ((TextView) dialog.findViewById(R.id.edtDeleteBoardPass)).setText(password);
    }

    /** The text of the app's message dialog shown last. */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.success_txt)).getText().toString();
    }

    private static void assertRefused(EditProfileScreen edit, int message) {
        assertTrue(shadowOf(edit).clickMenuItem(1));
        assertEquals(context().getString(message), dialogText());
    }

    private static void assertProfile(Activity profile, String followers) {
        assertEquals("Public", text(profile, R.id.boardType));
        assertEquals("Created by : Olga Owner", text(profile, R.id.tv_created_by));
        assertEquals("Follower Count : " + followers, text(profile, R.id.tv_follower_count));
        assertEquals("Notices of the club", text(profile, R.id.tv_desc));
        assertEquals("Mia Manager", text(profile, R.id.tv_manager_name));
        assertEquals("Chess Club", text(profile, R.id.tv_organization));
        assertEquals("www.chess.example", text(profile, R.id.tv_website));
        assertEquals("0123456789", text(profile, R.id.tv_contact_number));
        assertEquals("club@chess.example", text(profile, R.id.tv_email));
        assertEquals("1 Main Street", text(profile, R.id.tv_address));
    }
}
