/*
 * Settings screen whose rows open the help, notification and reset-password screens, or start a
 * logout. onCreate binds the rows to this activity's onClick, applies the custom font to the
 * labels, shows the current email and hides reset password unless the stored login type is "cl".
 * Logout goes through a yes/no dialog built from the shared confirm layout. Confirming clears web
 * cookies and the stored session, then starts LoginActivity in a fresh task.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private Toolbar toolbar;
    private TextView tvCurrentLogin, tvHelp, tvNotification, tvResetPass, tvEmailMessageHistory, tvLogout;
    private LinearLayout helpLayout, notificationLayout, resetPassLayout, mailMessageHistoryLayout, logoutLayout;
    /**
     * Stored session: read here for the email label and login type, and cleared on logout.
     */
    private PrefStore sessionManager;

    /* confirmation dialog variables */
    public Dialog confirmDialog;
    /**
     * Confirm dialog parts; showLogoutDialog rebuilds every one of them on each call.
     */
    public View dialogView;
    public Button yesButton, noButton;
    public LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        activity = SettingActivity.this;
        sessionManager = new PrefStore(activity);
        layoutInflater = LayoutInflater.from(activity);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Must run before getSupportActionBar below, which returns the action bar installed from
        // this toolbar.
        SettingActivity.this.setSupportActionBar(toolbar);
        SettingActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SettingActivity.this.setTitle(activity.getString(R.string.title_setting));
        // The up arrow just finishes this activity, returning to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpLayout = (LinearLayout) findViewById(R.id.ll_help);
        helpLayout.setOnClickListener(this);
        notificationLayout = (LinearLayout) findViewById(R.id.ll_notification);
        notificationLayout.setOnClickListener(this);
        resetPassLayout = (LinearLayout) findViewById(R.id.ll_resetPass);
        resetPassLayout.setOnClickListener(this);
        mailMessageHistoryLayout = (LinearLayout) findViewById(R.id.ll_mailMesaageHis);
        mailMessageHistoryLayout.setOnClickListener(this);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
        logoutLayout.setOnClickListener(this);

        tvHelp = (TextView) findViewById(R.id.tv_help);
        DialogUtils.applyCustomFont(this, tvHelp);
        tvNotification = (TextView) findViewById(R.id.tv_notification);
        DialogUtils.applyCustomFont(this, tvNotification);
        tvResetPass = (TextView) findViewById(R.id.tv_resetPass);
        DialogUtils.applyCustomFont(this, tvResetPass);
        tvEmailMessageHistory = (TextView) findViewById(R.id.tv_emailMessageHis);
        DialogUtils.applyCustomFont(this, tvEmailMessageHistory);
        tvLogout = (TextView) findViewById(R.id.tv_logout);
        DialogUtils.applyCustomFont(this, tvLogout);
        tvCurrentLogin = (TextView) findViewById(R.id.tv_current_login);
        // The label is the logout string followed by the stored email in parentheses.
        tvCurrentLogin.setText(getString(R.string.logout) + "(" + sessionManager.getEmail() + ")");

        // Only "cl" logins keep the reset-password row; other login types have it removed from the
        // layout with GONE.
        if (!sessionManager.getLoginType().equals("cl")) {
            resetPassLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called right after finish, so this exit uses the right-slide pair instead of the default
        // animation.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View v) {
        // Each navigation row opens its screen with the left-slide pair; logout asks for
        // confirmation first.
        switch (v.getId()) {
            case R.id.ll_help:
                Intent i = new Intent(SettingActivity.this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;
            case R.id.ll_notification:
                Intent i1 = new Intent(SettingActivity.this, NotificationActivity.class);
                startActivity(i1);
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;
            case R.id.ll_resetPass:
                Intent i2 = new Intent(SettingActivity.this, ResetPasswordActivity.class);
                startActivity(i2);
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;
            case R.id.ll_logout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Reuses the board confirm layout with its password row and divider hidden. setCancelable is
     * not called, so back or an outside tap dismisses it just like the No button.
     */
    private void showLogoutDialog() {
        confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = layoutInflater.inflate(R.layout.dialog_confirm, null);
        yesButton = (Button) dialogView.findViewById(R.id.btnYes);
        noButton = (Button) dialogView.findViewById(R.id.btnNo);
        LinearLayout deleteBoardPass = (LinearLayout) dialogView.findViewById(R.id.llDeleteBoardPass);
        deleteBoardPass.setVisibility(View.GONE);
        dialogView.findViewById(R.id.viewDeleteBoard).setVisibility(View.GONE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                try {
                    // API 22 and up remove and flush cookies directly; older versions need the
                    // CookieSyncManager sequence to remove all cookies and session cookies and
                    // sync the change to storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } else {
                        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
                        cookieSyncMngr.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cookieSyncMngr.stopSync();
                        cookieSyncMngr.sync();
                    }

                    // Clear session manager
                    sessionManager.clearAll();

                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from the
                    // login screen cannot return to signed-in screens.
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                } catch (Exception e) {
                    // Any failure in the sequence is only printed; the dialog is already closed,
                    // and the user stays on this screen with whatever steps completed before the
                    // failure.
                    System.out.println(e.getMessage() + ">>>>>>>> Exception");
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setContentView(dialogView);
        confirmDialog.show();
    }
}
