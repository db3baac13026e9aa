/*
 * Runs the app's board profile, profile editing, profile picture, post-right and member screens
 * end to end under Robolectric against the BoardServer backend, with one scenario per test. Each
 * test creates users and boards through inherited helpers and sets server state directly with
 * server(...) calls. It then logs in and moves from screen to screen by clicking views and menu
 * items, turning each started intent into the next activity. Results are checked three ways:
 * on-screen text and visibility, the latest toast or dialog text, and the board state and pushes
 * the server reports afterwards. The network switch, canned replies and the ftpPort system
 * property are global, so a test that changes one for a step switches it back before later steps
 * that rely on it.
 */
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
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

    // ---------------------------------------------------------------- J25 view a profile

    @Test
    public void viewProfileAsOwnerPostRightAndFollower() throws Exception {
        // The board is created with type "1", which assertProfile expects to read as Public. The
        // details posted next are exactly the values assertProfile checks, and the two follows
        // below give every viewer a follower count of "2".
        String owner = signUp("Olga Owner");
        String poster = signUp("Pavel Poster");
        String follower = signUp("Fiona Follower");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "Notices of the club", "managerName", "Mia Manager", "organization", "Chess Club",
                "website", "www.chess.example", "contactNumber", "0123456789", "emailForBoard", "club@chess.example",
                "address", "1 Main Street");
        follow(poster, boardId);
        follow(follower, boardId);
        // After this grant the poster reaches the board through home tab 1 and an
        // OwnerPostPageActivity, the owner through tab 0, and the plain follower through tab 2 and
        // a FollowerPostPageActivity.
        postRight(owner, poster, boardId, "give");

        ProfileActivity ownerProfile = openProfile(openBoard(logIn(owner, PASSWORD), 0, board, OwnerPostPageActivity.class)).get();
        // The profile fills its views asynchronously, so each viewer waits for the description
        // before the field-by-field check in assertProfile.
        waitFor(() -> text(ownerProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(ownerProfile, "2");
        // Only the owner gets the edit icon. The post-right holder sees the same details but the
        // icon is GONE.
        assertEquals(View.VISIBLE, ownerProfile.findViewById(R.id.tv_icon_edit).getVisibility());

        ProfileActivity posterProfile = openProfile(openBoard(logIn(poster, PASSWORD), 1, board, OwnerPostPageActivity.class)).get();
        waitFor(() -> text(posterProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(posterProfile, "2");
        assertEquals(View.GONE, posterProfile.findViewById(R.id.tv_icon_edit).getVisibility());

        ProfileActivity followerProfile = openProfile(openBoard(logIn(follower, PASSWORD), 2, board, FollowerPostPageActivity.class)).get();
        waitFor(() -> text(followerProfile, R.id.tv_desc).equals("Notices of the club"));
        assertProfile(followerProfile, "2");
    }

    @Test
    public void profileOfflineComesFromTheDatabaseAndAFailedLookupClosesIt() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        follow(follower, boardId);
        // The first description is set before the follower logs in and opens the board, and the
        // second after. That difference lets the offline profile be told apart, because it must
        // show the older text.
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "Old notices");
        FollowerPostPageActivity page = openBoard(logIn(follower, PASSWORD), 2, board, FollowerPostPageActivity.class);
        server("updateBoardDetails.htm", "email", owner, "password", PASSWORD, "boardId", boardId, "boardName", board,
                "description", "New notices");

        // Offline: what was stored at login, not the server's newer text
        setNetwork(false);
        ActivityController<ProfileActivity> offline = openProfile(page);
        waitFor(() -> text(offline.get(), R.id.tv_desc).equals("Old notices"));
        assertEquals("Created by : Olga Owner", text(offline.get(), R.id.tv_created_by));
        offline.pause().stop();

        // Online, the board gone from the server: the screen says so and closes
        setNetwork(true);
        // Once the board is deleted on the server, a freshly opened profile's lookup fails, so
        // that screen finishes itself and raises the toast checked below.
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", boardId);
        ProfileActivity failed = openProfile(page).get();
        waitFor(failed::isFinishing);
        assertEquals("Problem in retrive board details", ShadowToast.getTextOfLatestToast());

        // The delete reaches this device too; offline, the profile left open closes when it comes back
        deliverPushes();
        setNetwork(false);
        // The offline controller was left paused and stopped, so restart().resume() is the
        // lifecycle path back. isFinishing is read right after resume with no waitFor, so the
        // close has to happen during that resume.
        assertTrue(offline.restart().resume().get().isFinishing());
    }

    // ---------------------------------------------------------------- J26 edit a profile

    @Test
    public void editProfileSavesAndTheProfileShowsTheNewValues() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        // The profile controller is kept so it can be stopped while the editor is in front and
        // restarted later to show the saved values.
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), 0, board, OwnerPostPageActivity.class));

        EditProfileScreen edit = openFromProfile(profile, R.id.tv_icon_edit, EditProfileScreen.class);
        type(edit, R.id.edit_desc, "Notices of the club");
        type(edit, R.id.edit_manager_name, "Mia Manager");
        type(edit, R.id.edit_organization, "Chess Club");
        type(edit, R.id.edit_website, "www.chess.example");
        type(edit, R.id.edit_contact_numbers, "0123456789");
        type(edit, R.id.edit_email, "club@chess.example");
        type(edit, R.id.edit_address, "1 Main Street");
        // Menu item 1 on the editor is save. The typed values are exactly what assertProfile
        // expects, and nobody follows this board, so the restarted profile passes with follower
        // count "0".
        assertTrue(shadowOf(edit).clickMenuItem(1));
        waitFor(edit::isFinishing);
        assertEquals("Board details updated successfully.", ShadowToast.getTextOfLatestToast());

        profile.pause().stop().restart().resume();
        waitFor(() -> text(profile.get(), R.id.tv_desc).equals("Notices of the club"));
        assertProfile(profile.get(), "0");
        // The server copy is read as well, which confirms the save reached the backend and not
        // only the screen.
        JSONObject onServer = boardOnServer(owner, boardId);
        assertEquals("www.chess.example", onServer.getString("website"));
        assertEquals("club@chess.example", onServer.getString("emailForBoard"));
    }

    @Test
    public void editProfileChecksWebsiteThenContactThenEmailAndShowsServerRefusals() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), 0, board, OwnerPostPageActivity.class));
        EditProfileScreen edit = openFromProfile(profile, R.id.tv_icon_edit, EditProfileScreen.class);

        // The website is checked first, then the contact number, then the e-mail
        type(edit, R.id.edit_website, "not a site");
        type(edit, R.id.edit_contact_numbers, "12ab34cd");
        type(edit, R.id.edit_email, "club@");
        // Each assertRefused taps save while all three fields are bad, and only the first failing
        // check's message shows. Clearing the website therefore brings up the contact-number
        // message next.
        assertRefused(edit, R.string.invalid_website);
        type(edit, R.id.edit_website, "");
        assertRefused(edit, R.string.invalid_contactno);
        // The contact number is checked only when it has 8 to 11 characters
        type(edit, R.id.edit_contact_numbers, "12ab34c");
        // "12ab34c" has 7 characters and "12ab34cd56ef" has 12, both outside 8 to 11, so the
        // contact number is skipped and validation stops at the e-mail "club@". The first value,
        // "12ab34cd", had 8 characters and was refused.
        assertRefused(edit, R.string.invalid_email);
        type(edit, R.id.edit_contact_numbers, "12ab34cd56ef");
        assertRefused(edit, R.string.invalid_email);

        // With the e-mail cleared too, no field fails validation, so the next refusal can only
        // come from the network check.
        type(edit, R.id.edit_email, "");
        setNetwork(false);
        assertRefused(edit, R.string.no_internet);
        setNetwork(true);

        // Inside this block the save gets a non-JSON answer, and the wait ends when the dialog
        // shows the unexpected-response text. The later taps reach the real backend again.
        try (AutoCloseable broken = reply("updateBoardDetails.htm", "<html>")) {
            assertTrue(shadowOf(edit).clickMenuItem(1));
            waitFor(() -> context().getString(R.string.unexpected_response).equals(dialogText()));
        }

        // A server refusal is shown, and the screen stays
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", boardId);
        assertTrue(shadowOf(edit).clickMenuItem(1));
        waitFor(() -> "Board not found.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows both as a toast and as the dialog text, and the editor stays open.
        assertEquals("Board not found.", dialogText());
        assertFalse(edit.isFinishing());
    }

    // ---------------------------------------------------------------- J27 change the picture

    @Test
    public void changePictureFromGalleryCropsUploadsAndTheProfileShowsIt() throws Exception {
        String owner = signUp("Olga Owner");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        ActivityController<ProfileActivity> profile = openProfile(openBoard(logIn(owner, PASSWORD), 0, board, OwnerPostPageActivity.class));
        // Tapping the profile picture opens ProfileImageActivity. openFromProfile stops the
        // profile so it can be restarted afterwards to show the new picture.
        ProfileImageActivity image = openFromProfile(profile, R.id.img_profile, ProfileImageActivity.class);

        // The picture sits in the app's cache directory and is handed back to the picture screen
        // as a file URI, like a gallery result.
        File picked = new File(context().getCacheDir(), "picked.png");
        writePicture(picked);
        // An answer that is not JSON is reported as an unexpected one; the picture can be sent again
        try (AutoCloseable broken = reply("updateProfilePic.htm", "<html>")) {
            pickAndCrop(image, picked);
            waitFor(() -> context().getString(R.string.unexpected_response).equals(dialogText()));
        }
        // The same file is picked and cropped a second time. With the normal reply back, this
        // upload succeeds.
        pickAndCrop(image, picked);
        waitFor(() -> "Profile picture updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // The stand-in serves the square cut from the middle of the 360x120 picture, and the
        // profile shows it
        BufferedImage served = ImageIO.read(new URL(boardOnServer(owner, boardId).getString("profilePic")));
        // A square cut from the middle of 360 by 120 takes the short side, so it is 120 by 120,
        // with 120 columns trimmed from each side.
        assertEquals(120, served.getWidth());
        assertEquals(120, served.getHeight());
        // The profile is cycled through restart and resume so it loads the picture again. The wait
        // ends once the ImageView holds a 120 by 120 bitmap.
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
        String boardId = createBoard(owner, board, "1");
        follow(follower, boardId);

        // A follower can look at the picture, not change it
        ActivityController<ProfileActivity> followerProfile = openProfile(openBoard(logIn(follower, PASSWORD), 2, board,
                FollowerPostPageActivity.class));
        // Waiting for the count "1" ensures the follower's profile has loaded before its picture
        // is opened.
        waitFor(() -> text(followerProfile.get(), R.id.tv_follower_count).equals("Follower Count : 1"));
        ProfileImageActivity followerImage = openFromProfile(followerProfile, R.id.img_profile, ProfileImageActivity.class);
        // Menu item 1 is the change action. For a follower, the picture screen's menu has no item
        // with that id at all.
        assertNull(menu(followerImage).findItem(1));

        ProfileImageActivity image = openFromProfile(openProfile(openBoard(logIn(owner, PASSWORD), 0, board,
                OwnerPostPageActivity.class)), R.id.img_profile, ProfileImageActivity.class);
        setNetwork(false);
        assertTrue(shadowOf(image).clickMenuItem(1));
        // Offline, the change item still responds, but only with the no-internet text plus a
        // suffix about the picture. The trailing space is part of the expected string.
        assertEquals(context().getString(R.string.no_internet) + "\nso, you can't update board profile image ", dialogText());
        setNetwork(true);

        // Camera, crop, then an FTP server that refuses the connection
        assertTrue(shadowOf(image).clickMenuItem(1));
        click(ShadowDialog.getLatestDialog(), R.id.txt_camera);
        // The camera option starts a capture intent whose EXTRA_OUTPUT says where the photo goes.
        // No camera runs here, so the test writes the picture itself and returns RESULT_OK.
        Intent camera = shadowOf(image).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture goes to the file URI's path, or, for any other scheme, to temp_photo.jpg in
        // the app's files directory.
        writePicture(output.getScheme().equals("file") ? new File(output.getPath())
                : new File(context().getFilesDir(), "temp_photo.jpg"));
        shadowOf(image).receiveResult(camera, Activity.RESULT_OK, null);
        String ftpPort = System.getProperty("ftpPort");
        // Setting ftpPort to 1 leads to the connection-lost toast below. The earlier value was
        // saved first and is put back in finally, so it is restored even when the wait throws.
        System.setProperty("ftpPort", "1");
        try {
            crop(image);
            waitFor(() -> "Connection lost or network problem during upload, please try again!"
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("ftpPort", ftpPort);
        }
        // After the failed upload, the board's profilePic on the server is still the empty string.
        assertEquals("", boardOnServer(owner, boardId).getString("profilePic"));
    }

    // ---------------------------------------------------------------- J22–J24 post rights

    @Test
    public void givePostRightMovesTheFollowerToTheHoldersTab() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String other = signUp("Frank Fan");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        follow(follower, boardId);
        follow(other, boardId);

        BulletinRightsActivity rights = openRights(logIn(owner, PASSWORD), board);
        // Tab 0 of the rights screen lists followers without a post right, and tab 1 lists the
        // holders. On tab 0 the btnRemove button grants the right, as the toast below shows.
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null);
        tick(tab(rights, 0), "Fiona Follower");
        assertTrue(tab(rights, 0).findViewById(R.id.btnRemove).performClick());
        waitFor(rights::isFinishing);
        assertEquals("Post Right Given Successfully.", ShadowToast.getTextOfLatestToast());

        // After a grant, the screen finishes and starts a fresh copy of itself, which next()
        // builds from the started intent so the lists can be checked again.
        BulletinRightsActivity again = next(rights, BulletinRightsActivity.class);
        waitFor(() -> find(tab(again, 1), "Fiona Follower") != null);
        assertNull(find(tab(again, 0), "Fiona Follower"));
        // The other follower stays in tab 0, so only the ticked row moved.
        assertNotNull(find(tab(again, 0), "Frank Fan"));
        assertTrue(pushes(follower).contains("postRightGiven"));
    }

    @Test
    public void removePostRightMovesTheHolderBackToTheFollowersTab() throws Exception {
        String owner = signUp("Olga Owner");
        String poster = signUp("Pavel Poster");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "1");
        follow(poster, boardId);
        postRight(owner, poster, boardId, "give");
        // The return value is dropped. The call only takes the push the setup grant produced, so
        // the later check looks at what the removal sends.
        pushes(poster);

        BulletinRightsActivity rights = openRights(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(rights, 1), "Pavel Poster") != null);
        tick(tab(rights, 1), "Pavel Poster");
        assertTrue(tab(rights, 1).findViewById(R.id.btnRemove).performClick());
        waitFor(rights::isFinishing);
        assertEquals("Post Right remove Successful.", ShadowToast.getTextOfLatestToast());

        // peekNextStartedActivity reads the restart intent without consuming it, so next() can
        // still build from it. currentItem "1" reopens the screen on the holders tab it came from.
        Intent restart = shadowOf(rights).peekNextStartedActivity();
        assertEquals("1", restart.getStringExtra("currentItem"));
        BulletinRightsActivity again = next(rights, BulletinRightsActivity.class);
        waitFor(() -> find(tab(again, 0), "Pavel Poster") != null);
        assertNull(find(tab(again, 1), "Pavel Poster"));
        assertTrue(pushes(poster).contains("postRightGiveUp"));
    }

    @Test
    public void transferOwnershipFromEitherTabAsksThePasswordAndOpensHome() throws Exception {
        String owner = signUp("Olga Owner");
        String follower = signUp("Fiona Follower");
        String poster = signUp("Pavel Poster");
        String first = unique("Board");
        String firstId = createBoard(owner, first, "1");
        String second = unique("Board");
        String secondId = createBoard(owner, second, "1");
        follow(follower, firstId);
        follow(poster, secondId);
        postRight(owner, poster, secondId, "give");
        MainActivity main = logIn(owner, PASSWORD);

        // Followers' tab: a wrong password is refused, the right one transfers
        BulletinRightsActivity rights = openRights(main, first);
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null);
        tick(tab(rights, 0), "Fiona Follower");
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        // btnTransfer opens a password dialog, picked up here as the latest dialog, before
        // anything is transferred.
        Dialog confirm = ShadowDialog.getLatestDialog();
        typePassword(confirm, "wrong1");
        click(confirm, R.id.btnYes);
        // A wrong password puts an error on the field, the server still reports isOwner "1" for
        // the owner, and the same dialog takes the second attempt.
        assertEquals("Please enter correct Password.", ((TextView) confirm.findViewById(R.id.edtDeleteBoardPass)).getError());
        assertEquals("1", boardOnServer(owner, firstId).getString("isOwner"));
        typePassword(confirm, PASSWORD);
        click(confirm, R.id.btnYes);
        MainActivity firstHome = homeAfter(rights);
        // After the transfer the follower's isOwner is "1", and the former owner is left only as a
        // follower.
        assertEquals("1", boardOnServer(follower, firstId).getString("isOwner"));
        assertEquals("1", boardOnServer(owner, firstId).getString("isFollower"));
        assertTrue(pushes(follower).contains("ownershipTransfered"));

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
        String boardId = createBoard(owner, board, "1");
        follow(follower, boardId);
        follow(other, boardId);
        follow(poster, boardId);
        postRight(owner, poster, boardId, "give");
        String goneBoard = unique("Board");
        String goneId = createBoard(owner, goneBoard, "1");
        MainActivity main = logIn(owner, PASSWORD);

        BulletinRightsActivity rights = openRights(main, board);
        waitFor(() -> find(tab(rights, 0), "Fiona Follower") != null && find(tab(rights, 1), "Pavel Poster") != null);
        String noSelection = context().getString(R.string.validation_no_selection);
        // With nothing ticked, both buttons on both tabs answer with the same no-selection
        // message.
        for (int tab = 0; tab < 2; tab++) {
            assertTrue(tab(rights, tab).findViewById(R.id.btnRemove).performClick());
            assertEquals(noSelection, dialogText());
            assertTrue(tab(rights, tab).findViewById(R.id.btnTransfer).performClick());
            assertEquals(noSelection, dialogText());
        }
        tick(tab(rights, 0), "Fiona Follower");
        tick(tab(rights, 0), "Frank Fan");
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        // A transfer needs exactly one selection, so two ticked rows are refused with this
        // message.
        assertEquals("You can trasfer ownership to only one Member.Please select only one User.", dialogText());

        // Meanwhile Frank left the board: the server's reason is shown and nothing changes
        server("unfollowBoard.htm", "email", other, "password", PASSWORD, "boardId", boardId);
        // Both rows are still ticked, so this grant asks for the follower and for the user who
        // just left. The server refuses it, and the screen stays open.
        assertTrue(tab(rights, 0).findViewById(R.id.btnRemove).performClick());
        waitFor(() -> "Post right can only be given to followers.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rights.isFinishing());
        assertEquals("1", boardOnServer(follower, boardId).getString("isFollower"));

        // A transfer needs the network
        row(tab(rights, 0), "Frank Fan").findViewById(R.id.checkBox).performClick();
        setNetwork(false);
        assertTrue(tab(rights, 0).findViewById(R.id.btnTransfer).performClick());
        assertEquals(context().getString(R.string.no_internet), dialogText());
        setNetwork(true);

        // The list of a board gone from the server: its reason, and OK closes the screen
        server("deleteBoard.htm", "email", owner, "password", PASSWORD, "boardId", goneId);
        // The deleted board is still listed on the home screen from before the delete, so it can
        // be opened, and its rights list request fails.
        BulletinRightsActivity gone = openRights(main, goneBoard);
        // Checking for success_txt makes sure the reason dialog is the one showing before its text
        // is compared.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_txt) != null
                && "Board not found.".equals(dialogText()));
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertTrue(gone.isFinishing());
    }

    // ---------------------------------------------------------------- J32, J33 members

    @Test
    public void acceptAndDeclineFollowRequests() throws Exception {
        String owner = signUp("Olga Owner");
        String rita = signUp("Rita Requester");
        String rob = signUp("Rob Requester");
        String board = unique("Board");
        // A type "2" board turns follows into requests the owner must answer, which is why both
        // users appear in tab 0.
        String boardId = createBoard(owner, board, "2");
        follow(rita, boardId);
        follow(rob, boardId);

        AddManageMemberActivity members = openMembers(logIn(owner, PASSWORD), board);
        // The members tab starts empty and shows the no-member hint as a row, so the hint is
        // looked up like a name.
        waitFor(() -> find(tab(members, 0), "Rita Requester") != null && find(tab(members, 0), "Rob Requester") != null
                && find(tab(members, 1), context().getString(R.string.hint_no_member)) != null);

        assertTrue(row(tab(members, 0), "Rita Requester").findViewById(R.id.tv_accept).performClick());
        // Accepting moves the row to the members tab. Declining removes it from the requests
        // without adding it anywhere.
        waitFor(() -> find(tab(members, 0), "Rita Requester") == null && find(tab(members, 1), "Rita Requester") != null);
        assertTrue(row(tab(members, 0), "Rob Requester").findViewById(R.id.tv_decline).performClick());
        waitFor(() -> find(tab(members, 0), "Rob Requester") == null);
        assertNull(find(tab(members, 1), "Rob Requester"));

        assertEquals("1", boardOnServer(rita, boardId).getString("isFollower"));
        assertTrue(pushes(rita).contains("requestAccepted"));
        assertTrue(pushes(rob).contains("requestRejected"));
    }

    @Test
    public void listMembersAndRemoveOne() throws Exception {
        String owner = signUp("Olga Owner");
        String max = signUp("Max Member");
        String mia = signUp("Mia Member");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "2");
        for (String member : new String[]{max, mia}) {
            follow(member, boardId);
            // Each follow is accepted directly on the server with confirmation "1", so both users
            // start in the members tab.
            server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                    "userId", userId(member), "confirmation", "1");
        }

        AddManageMemberActivity members = openMembers(logIn(owner, PASSWORD), board);
        waitFor(() -> find(tab(members, 1), "Max Member") != null && find(tab(members, 1), "Mia Member") != null);
        // In the members tab, tv_decline removes the member.
        assertTrue(row(tab(members, 1), "Max Member").findViewById(R.id.tv_decline).performClick());
        waitFor(() -> find(tab(members, 1), "Max Member") == null);
        assertNotNull(find(tab(members, 1), "Mia Member"));

        // isFollower "0" confirms on the server that the member was removed.
        assertEquals("0", boardOnServer(max, boardId).getString("isFollower"));
        assertTrue(pushes(max).contains("removedFromBoard"));
    }

    @Test
    public void memberScreensOnlyForPrivateBoardsAndShowServerRefusals() throws Exception {
        String owner = signUp("Olga Owner");
        String rita = signUp("Rita Requester");
        String max = signUp("Max Member");
        String open = unique("Board");
        createBoard(owner, open, "1");
        String board = unique("Board");
        String boardId = createBoard(owner, board, "2");
        follow(rita, boardId);
        follow(max, boardId);
        server("acceptOrDeclineUsersRequest.htm", "email", owner, "password", PASSWORD, "boardId", boardId,
                "userId", userId(max), "confirmation", "1");
        MainActivity main = logIn(owner, PASSWORD);

        // A public board's profile offers no member screen
        ProfileActivity publicProfile = openProfile(openBoard(main, 0, open, OwnerPostPageActivity.class)).get();
        // The public board's profile menu has no item with id 1, the item openMembers uses to
        // reach the member screen of a private board.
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
        // The stale accept did not admit the requester, so isFollower stays "0".
        assertEquals("0", boardOnServer(rita, boardId).getString("isFollower"));
    }

    // ---------------------------------------------------------------- helpers

    /** The pushes recorded for the device the user signed up from (see JobTestBase.signUp). */
    private static String pushes(String email) {
        // The pushes come back as one string, so tests search it with contains for a message type.
        return BoardServer.takePushes("dev-" + email).toString();
    }

    /** Taps the board page's toolbar; returns the profile it opens. */
    private static ActivityController<ProfileActivity> openProfile(Activity page) {
        // setup() runs create, start and resume on the intent the toolbar tap started, giving a
        // profile ready for assertions.
        click(page, R.id.main_toolbar);
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** Taps a view of the profile, which goes to the background; returns the screen it opens. */
    private static <T extends Activity> T openFromProfile(ActivityController<ProfileActivity> profile, int id, Class<T> screen) {
        click(profile.get(), id);
        // Pausing and stopping the profile mimics it going behind the new screen. Tests later call
        // restart().resume() on the same controller to bring it back.
        profile.pause().stop();
        return next(profile.get(), screen);
    }

    /** Picks the picture from the gallery on the picture screen, then crops it. */
    private static void pickAndCrop(ProfileImageActivity image, File picked) {
        // Menu item 1 on the picture screen opens the source chooser dialog, and its gallery entry
        // must start an ACTION_PICK intent.
        assertTrue(shadowOf(image).clickMenuItem(1));
        click(ShadowDialog.getLatestDialog(), R.id.txt_gallery);
        Intent pick = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(image);
    }

    /** Runs the crop the picture screen asked for and hands its answer back. */
    private static void crop(ProfileImageActivity image) {
        // The picture screen starts the crop for a result. The request is taken so its own intent
        // can both run CropImage and address the answer.
        ShadowActivity.IntentForResult request = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        // CropImage runs on its own through setup() and sets a result. The code and data it set
        // are passed back unchanged to the picture screen.
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        shadowOf(image).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** A 360x120 PNG. */
    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty ARGB_8888 bitmap is enough, because only the size matters: 360 by 120, a
            // 3:1 shape whose centred square is 120 by 120.
            Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the board from home, then its post rights screen (page menu item 2). */
    private static BulletinRightsActivity openRights(MainActivity main, String board) {
        // Rights are reached through the owner's home tab 0.
        OwnerPostPageActivity page = openBoard(main, 0, board, OwnerPostPageActivity.class);
        assertTrue(shadowOf(page).clickMenuItem(2));
        return next(page, BulletinRightsActivity.class);
    }

    /** Opens the board's profile from home, then its member screen (profile menu item 1). */
    private static AddManageMemberActivity openMembers(MainActivity main, String board) {
        ProfileActivity profile = openProfile(openBoard(main, 0, board, OwnerPostPageActivity.class)).get();
        assertTrue(shadowOf(profile).clickMenuItem(1));
        return next(profile, AddManageMemberActivity.class);
    }

    private static MainActivity homeAfter(Activity rights) {
        // Waits for the rights screen to close, then checks the success toast and that the home
        // intent carries FLAG_ACTIVITY_CLEAR_TASK before building MainActivity from it.
        waitFor(rights::isFinishing);
        assertEquals("Ownership transferred Successfully.", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(rights).peekNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next(rights, MainActivity.class);
    }

    /** Ticks the list row that shows this name. */
    private static void tick(View list, String name) {
        CompoundButton box = row(list, name).findViewById(R.id.checkBox);
        // performClick toggles the box, so the following assertion only holds for a row that was
        // unticked before.
        box.performClick();
        assertTrue(box.isChecked());
    }

    /** The options menu the activity builds. */
    private static Menu menu(Activity activity) {
        // onCreateOptionsMenu is called directly on a fresh RoboMenu, so findItem sees exactly the
        // items the activity adds, without the menu being shown.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass of it, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        // Idling the main looper runs work the click posted, so any dialog or toast it leads to
        // already exists when the next line checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Fills the transfer dialog's password field, and btnYes is clicked separately, so a test can
     * retry with a new value in the same dialog.
     */
    private static void typePassword(Dialog dialog, String password) {
        ((TextView) dialog.findViewById(R.id.edtDeleteBoardPass)).setText(password);
    }

    private static void assertRefused(EditProfileScreen edit, int message) {
        // Taps save and reads the dialog text at once without waiting, so this only suits refusals
        // the editor shows before any reply arrives.
        assertTrue(shadowOf(edit).clickMenuItem(1));
        assertEquals(context().getString(message), dialogText());
    }

    private static void assertProfile(Activity profile, String followers) {
        // Every board checked here is type "1" and made by the same owner, so the Public label and
        // the creator line are fixed. Only the follower count varies between callers.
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
