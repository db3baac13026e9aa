/*
 * Drives the account screens under Robolectric against the test backend. Each test starts
 * LoginActivity, types into fields and clicks views with the JobTestBase helpers, waits for the
 * asynchronous server calls with waitFor, and then checks toasts, dialogs, the PrefStore session,
 * the local board database and the next started activity. Each account gets an address from unique
 * so that tests do not share server state. reply returns an AutoCloseable, and every use of it is
 * scoped by try-with-resources, so the non-JSON answer applies only inside that block.
 */
package pellavan.in.mybulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.ui.AuthenticationFBActivity;
import pellavan.in.mybulletin.ui.AuthenticationGmailActivity;
import pellavan.in.mybulletin.ui.LoginActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.ResetPasswordActivity;
import pellavan.in.mybulletin.ui.SettingActivity;
import pellavan.in.mybulletin.ui.SignupActivity;
import pellavan.in.mybulletin.utils.PrefStore;

/** J1–J8 and J37: start, sign up, log in, social log in, forgotten and changed password, log out. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void appStartMakesTheFoldersAndRegistersForPush() {
        // setup brings the activity to resumed. The folders are checked right after that, but the
        // registration id is awaited because it arrives later.
        Robolectric.buildActivity(LoginActivity.class).setup();
        File root = new File(Environment.getExternalStorageDirectory(), "Bulletin");
        // The four folders must all exist under the Bulletin folder of external storage.
        for (String folder : new String[] {"Bulletin Images", "Bulletin Data", "Bulletin Document", "Bulletin Profile"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        // An empty registration id means push registration has not finished yet.
        waitFor(() -> !new PrefStore(context()).getRegId().isEmpty());
    }

    @Test
    public void signUpReturnsToLoginAndTheAccountCanSignIn() throws Exception {
        String email = unique("sue") + "@example.com";
        LoginActivity login = startLogin();
        click(login, R.id.link_signup);
        SignupActivity signup = next(login, SignupActivity.class);
        fillSignUp(signup, "Sue", email, "secret1", "secret1");
        click(signup, R.id.btnSignup);
        // A successful sign-up finishes only the sign-up screen; the login screen underneath stays
        // open.
        waitFor(signup::isFinishing);
        assertEquals("Sign Up successful", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Signing in straight on the server shows the account was stored with its password.
        // success "1" means accepted and "0" refused, as the change-password test also relies on.
        assertEquals("1", server("signIn.htm", "email", email, "password", "secret1", "loginType", "customLogin",
                "deviceId", "other").getString("success"));
    }

    @Test
    public void signUpChecksEachFieldInOrderAndShowsTheServersRefusal() throws Exception {
        String taken = unique("taken") + "@example.com";
        // The address is registered on the server first, so the last sign-up that uses it is
        // refused as taken.
        signUpOnServer("Taken", taken, "secret1", unique("device"));
        LoginActivity login = startLogin();
        click(login, R.id.link_signup);
        SignupActivity signup = next(login, SignupActivity.class);

        // Each row holds name, e-mail, password, confirm and the expected dialog text, and each
        // row fails exactly one check. Blank input counts as empty, and lengths 4 and 16 are
        // refused. "abcde" passes the length check and fails only on the empty confirm, and the
        // 15-letter password fails only on the mismatch, so lengths 5 through 15 are accepted.
        String[][] steps = {
            {" ", "a@example.com", "secret1", "secret1", signup.getString(R.string.validation_username)},
            {"Sue", "not-an-email", "secret1", "secret1", signup.getString(R.string.validation_email)},
            {"Sue", "a@example.com", " ", "", signup.getString(R.string.validation_password)},
            {"Sue", "a@example.com", "abcd", "abcd", signup.getString(R.string.validation_password_length)},
            {"Sue", "a@example.com", "abcdefghijklmnop", "abcdefghijklmnop", signup.getString(R.string.validation_password_length)},
            {"Sue", "a@example.com", "abcde", "", signup.getString(R.string.validation_cpassword)},
            {"Sue", "a@example.com", "abcdefghijklmno", "abcdefghijklmnX", signup.getString(R.string.validation_password_match)},
        };
        for (String[] step : steps) {
            fillSignUp(signup, step[0], step[1], step[2], step[3]);
            click(signup, R.id.btnSignup);
            // Field checks answer without a server call, so the dialog is read at once with no
            // waitFor.
            assertEquals(step[4], dialogText());
        }

        // An answer that is not JSON is reported as an unexpected one
        try (AutoCloseable broken = reply("signUp.htm", "<html>")) {
            // All fields are valid here so that the request reaches the broken server answer.
            fillSignUp(signup, "Sue", "sue@example.com", "secret1", "secret1");
            click(signup, R.id.btnSignup);
            waitFor(() -> signup.getString(R.string.unexpected_response).equals(dialogText()));
        }

        fillSignUp(signup, "Sue", taken, "secret1", "secret1");
        click(signup, R.id.btnSignup);
        // The server's own refusal text is shown unchanged, and the screen stays open for another
        // try.
        waitFor(() -> "This email is already registered.".equals(dialogText()));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void logInStoresTheSessionSavesTheBoardsAndOpensHome() throws Exception {
        String email = unique("lou") + "@example.com";
        // signUpOnServer returns the new user's id, which becomes the board's owner and must later
        // match the stored user id.
        String id = signUpOnServer("Lou", email, "secret1", unique("device"));
        // The board exists only on the server, so a later assertOwns proves that log-in copied it
        // into the local database.
        server("createBoard.htm", "email", email, "password", "secret1", "owner", id, "boardType", "1", "boardName", "Lou's board");
        LoginActivity login = startLogin();
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);

        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        PrefStore session = new PrefStore(context());
        assertEquals(email, session.getEmail());
        assertEquals("Lou", session.getName());
        assertEquals(id, session.getUserId());
        assertEquals("secret1", session.getPassword());
        // "cl" is the login type stored for e-mail and password, unlike "facebook" and "google" in
        // the social tests.
        assertEquals("cl", session.getLoginType());
        assertOwns("Lou's board");
        next(login, MainActivity.class);
    }

    @Test
    public void logInRefusesBadInputNoDeviceIdNoNetworkAndAWrongPassword() throws Exception {
        String email = unique("wes") + "@example.com";
        signUpOnServer("Wes", email, "secret1", unique("device"));
        LoginActivity login = startLogin();

        // "wes@" fails the e-mail check before the password is looked at.
        type(login, R.id.edtEmail, "wes@");
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.validation_email), dialogText());
        // The first dialog is kept so that its OK button can be pressed after a newer dialog has
        // opened over it.
        Dialog first = ShadowDialog.getLatestDialog();

        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, "  ");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.validation_password), dialogText());
        // OK on the first dialog, still open, closes that one and not the newer one
        first.findViewById(R.id.btn_ok).performClick();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PrefStore session = new PrefStore(login);
        String regId = session.getRegId();
        // An empty registration id stands for a device that never got one. It is put back
        // afterwards so the later steps get past the device check.
        session.setRegId("");
        type(login, R.id.edtPassword, "secret1");
        click(login, R.id.btnLogin);
        assertTrue(dialogText().startsWith("Your device doesn't generate device id"));
        session.setRegId(regId);

        // With the device id restored, the missing network is the next refusal.
        setNetwork(false);
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.no_internet), dialogText());
        setNetwork(true);

        try (AutoCloseable broken = reply("signIn.htm", "<html>")) {
            click(login, R.id.btnLogin);
            waitFor(() -> login.getString(R.string.unexpected_response).equals(dialogText()));
        }

        // A well-formed but wrong password reaches the server and is refused there. The button
        // shows again, and the empty session e-mail shows that nothing was stored.
        type(login, R.id.edtPassword, "wrong1");
        click(login, R.id.btnLogin);
        waitFor(() -> "Invalid email or password.".equals(dialogText()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        assertFalse(login.isFinishing());
        assertEquals("", session.getEmail());
    }

    @Test
    public void logInWithFacebookSignsInWithoutPasswordAndOpensHome() throws Exception {
        String email = unique("fay") + "@example.com";
        // The account and its board already exist, made from another device
        String id = server("signIn.htm", "email", email, "name", "Fay", "loginType", "facebookLogin",
                "deviceId", unique("device")).getJSONObject("result").getString("id");
        server("createBoard.htm", "email", email, "password", "", "owner", id, "boardType", "1", "boardName", "Fay's board");
        // The social sign-in gets its account from this property as "email,Name". The finally
        // block clears it so later tests start without it.
        System.setProperty("signin.facebook", email + ",Fay");
        try {
            LoginActivity login = startLogin();
            click(login, R.id.btn_board_fblogin);
            AuthenticationFBActivity facebook = next(login, AuthenticationFBActivity.class);
            waitFor(facebook::isFinishing);

            PrefStore session = new PrefStore(context());
            assertEquals(email, session.getEmail());
            assertEquals("Fay", session.getName());
            assertEquals(id, session.getUserId());
            assertEquals("facebook", session.getLoginType());
            // A Facebook session must store a non-empty access token under "accessToken".
            assertFalse(session.getString("accessToken").isEmpty());
            assertOwns("Fay's board");
            next(facebook, MainActivity.class);
        } finally {
            System.clearProperty("signin.facebook");
        }
    }

    @Test
    public void logInWithGoogleOpensHomeWhereSettingsHasNoPasswordChange() {
        String email = unique("gus") + "@example.com";
        System.setProperty("signin.google", email + ",Gus");
        try {
            LoginActivity login = startLogin();
            click(login, R.id.btn_board_glogin);
            AuthenticationGmailActivity google = next(login, AuthenticationGmailActivity.class);
            waitFor(google::isFinishing);
            assertEquals("google", new PrefStore(context()).getLoginType());
            MainActivity main = next(google, MainActivity.class);
            SettingActivity settings = openSettings(main);
            // A Google session has no password, so the change-password row is GONE.
            assertEquals(View.GONE, settings.findViewById(R.id.ll_resetPass).getVisibility());
        } finally {
            System.clearProperty("signin.google");
        }
    }

    @Test
    public void socialLogInCancelledOrRefusedReturnsToLogin() throws Exception {
        LoginActivity login = startLogin();
        // With no signin.facebook property set, the Facebook screen finishes at once and starts
        // nothing, as a cancelled log-in does.
        click(login, R.id.btn_board_fblogin);
        AuthenticationFBActivity cancelled = next(login, AuthenticationFBActivity.class);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // An e-mail account with a password can't be taken over through Google
        String email = unique("pat") + "@example.com";
        signUpOnServer("Pat", email, "secret1", unique("device"));
        System.setProperty("signin.google", email + ",Pat");
        try {
            click(login, R.id.btn_board_glogin);
            AuthenticationGmailActivity refused = next(login, AuthenticationGmailActivity.class);
            waitFor(() -> "This email is registered with a password.".equals(dialogText()));
            // Pressing OK on the refusal finishes the Google screen without opening home, and no
            // e-mail is stored.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            assertTrue(refused.isFinishing());
            assertNull(shadowOf(refused).getNextStartedActivity());
            assertEquals("", new PrefStore(context()).getEmail());
        } finally {
            System.clearProperty("signin.google");
        }
        // Neither the cancel nor the refusal closes the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordGetsTheServersAnswer() throws Exception {
        String email = unique("fox") + "@example.com";
        signUpOnServer("Fox", email, "secret1", unique("device"));
        LoginActivity login = startLogin();
        click(login, R.id.link_forgot_pass);
        // The forgotten-password link opens a dialog rather than an activity, so it is found as
        // the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtForgotPassEmail)).setText(email);
        dialog.findViewById(R.id.btnOk).performClick();
        // The dialog closes on OK before the server answers; the answer arrives later as a toast.
        assertFalse(dialog.isShowing());
        waitFor(() -> "Your password has been sent to your email.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordRefusesAnEmptyInvalidOrUnknownEmail() throws Exception {
        LoginActivity login = startLogin();
        click(login, R.id.link_forgot_pass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.edtForgotPassEmail);
        // A blank address and one with no dot in its domain are refused inside the dialog, which
        // stays open. setError(null) clears the previous round's error, so each round checks a new
        // one.
        for (String email : new String[] {" ", "fox@example"}) {
            field.setText(email);
            field.setError(null);
            dialog.findViewById(R.id.btnOk).performClick();
            assertEquals("Please Enter Valid Email.", String.valueOf(field.getError()));
            assertTrue(dialog.isShowing());
        }
        // A well-formed address that nobody registered is sent to the server and refused there.
        field.setText(unique("nobody") + "@example.com");
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Your email is not Registered.".equals(ShadowToast.getTextOfLatestToast()));

        try (AutoCloseable broken = reply("forgotPassword.htm", "<html>")) {
            // The previous valid request closed the dialog, so the link is clicked again to open a
            // new one.
            click(login, R.id.link_forgot_pass);
            Dialog again = ShadowDialog.getLatestDialog();
            ((EditText) again.findViewById(R.id.edtForgotPassEmail)).setText("fox@example.com");
            again.findViewById(R.id.btnOk).performClick();
            waitFor(() -> "Some problem occured in sending mail.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        LoginActivity login = startLogin();
        click(login, R.id.btn_privacy_policy);
        // The page opens in another app through ACTION_VIEW, so only the started intent is
        // checked.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://support.example/apps/PrivacyPolicy.htm", intent.getDataString());
    }

    @Test
    public void changePasswordStoresTheNewOneAndTheServerWantsIt() throws Exception {
        String email = unique("cal") + "@example.com";
        signUpOnServer("Cal", email, "secret1", unique("device"));
        // logIn gives the home activity, from which Settings leads to the change-password screen.
        ResetPasswordActivity reset = openChangePassword(logIn(email, "secret1"));
        fillPasswords(reset, "secret1", "secret2", "secret2");
        click(reset, R.id.btnSave);
        waitFor(reset::isFinishing);
        assertEquals("Password updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("secret2", new PrefStore(context()).getPassword());
        // After the change the server refuses the old password ("0") and accepts the new one
        // ("1").
        assertEquals("0", server("signIn.htm", "email", email, "password", "secret1", "loginType", "customLogin",
                "deviceId", "other").getString("success"));
        assertEquals("1", server("signIn.htm", "email", email, "password", "secret2", "loginType", "customLogin",
                "deviceId", "other").getString("success"));
    }

    @Test
    public void changePasswordChecksOldNewLengthAndMatchInOrder() throws Exception {
        String email = unique("cat") + "@example.com";
        signUpOnServer("Cat", email, "secret1", unique("device"));
        ResetPasswordActivity reset = openChangePassword(logIn(email, "secret1"));
        // Rows hold old, new and retype passwords and the expected text. A wrong but non-empty old
        // password is refused without waitFor, so it is compared with the stored password on the
        // device. The length range is the same as at sign-up.
        String[][] steps = {
            {"", "secret2", "secret2", "Please enter valid old passsword"},
            {"secret9", "secret2", "secret2", "Please enter valid old passsword"},
            {"secret1", " ", "", "Please enter new password"},
            {"secret1", "abcd", "abcd", reset.getString(R.string.validation_password_length)},
            {"secret1", "abcdefghijklmnop", "abcdefghijklmnop", reset.getString(R.string.validation_password_length)},
            {"secret1", "secret2", "secret3", "Password and confirm password doesn't match"},
        };
        for (String[] step : steps) {
            fillPasswords(reset, step[0], step[1], step[2]);
            click(reset, R.id.btnSave);
            assertEquals(step[3], dialogText());
        }
        try (AutoCloseable broken = reply("updatePassword.htm", "<html>")) {
            fillPasswords(reset, "secret1", "secret2", "secret2");
            click(reset, R.id.btnSave);
            waitFor(() -> reset.getString(R.string.unexpected_response).equals(dialogText()));
        }
        // After the failed request the screen stays open and the stored password is still the old
        // one.
        assertFalse(reset.isFinishing());
        assertEquals("secret1", new PrefStore(context()).getPassword());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        String email = unique("leo") + "@example.com";
        signUpOnServer("Leo", email, "secret1", unique("device"));
        SettingActivity settings = openSettings(logIn(email, "secret1"));
        // The logout row shows the logout label followed by the current e-mail in parentheses.
        assertEquals(settings.getString(R.string.logout) + "(" + email + ")",
                ((TextView) settings.findViewById(R.id.tv_current_login)).getText().toString());
        click(settings, R.id.ll_logout);
        // Logging out asks for confirmation first; Yes carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(settings.isFinishing());
        PrefStore session = new PrefStore(context());
        assertEquals("", session.getEmail());
        assertEquals("", session.getPassword());
        assertEquals("", session.getLoginType());
        // Only the account fields are cleared, and the push registration id survives logout.
        assertFalse(session.getRegId().isEmpty());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // These two flags start login in a new task and clear the old one, so Back cannot return
        // to the signed-out screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    // ------------------------------------------------------------------ helpers

    private static void fillSignUp(Activity signup, String name, String email, String password, String confirm) {
        // All four fields are typed on every call, so a table row never carries over a value from
        // the row before.
        type(signup, R.id.edtName, name);
        type(signup, R.id.edtEmail, email);
        type(signup, R.id.edtPassword, password);
        type(signup, R.id.edtCPassword, confirm);
    }

    private static void fillPasswords(Activity reset, String old, String password, String retype) {
        // All three fields are typed on every call, overwriting the previous row's values.
        type(reset, R.id.edtOldPassword, old);
        type(reset, R.id.edtNewPassword, password);
        type(reset, R.id.edtRetypePassword, retype);
    }

    private static void assertOwns(String boardName) {
        // Exactly one owned board, with the given name, proves that log-in stored the server's
        // board locally.
        List<BoardItem> owned = new BoardDatabase(context()).getOwnedBoards();
        assertEquals(1, owned.size());
        assertEquals(boardName, owned.get(0).getBoardName());
    }

    private static ResetPasswordActivity openChangePassword(MainActivity main) {
        SettingActivity settings = openSettings(main);
        // The row must be visible before it is clicked, since social log-ins hide it.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_resetPass).getVisibility());
        click(settings, R.id.ll_resetPass);
        return next(settings, ResetPasswordActivity.class);
    }
}
