/*
 * Lets a signed-in user change their password. On Save the three fields are trimmed and checked
 * locally by validatePasswords, which returns "true" or an error message. If the input is valid
 * and the device is online, updatePassword posts the email, the stored password and the new
 * password to the server. A success code of "1" saves the new password in PrefStore and closes the
 * screen; otherwise the server message or a generic error is shown.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private String oldPassword, newPassword, retypePassword;
    private EditText oldPasswordField, newPasswordField, retypePasswordField;
    private TextView oldPasswordLabel, newPasswordLabel, retypePasswordLabel;
    private Button saveButton, cancelButton;
    private Toolbar toolbar;

    private PrefStore session;
    private Activity activity;

    private JSONObject responseJson, resultJson;
    private String success, message;

    private LoadingDialog progressDialog;

    /**
     * Runs the checks in order and returns the message of the first one that fails: the old
     * password is non-empty and equals the stored one, the new one is non-empty, its length is 5
     * to 15, and it matches the retyped one. For example, a correct old password with the new
     * password "abcd" returns the length message before the match is checked.
     */
    private String validatePasswords() {
        String result;

        if (!oldPassword.equals("") && oldPassword.equals(session.getPassword())) {
            if (newPassword.length() > 0 && !newPassword.equalsIgnoreCase("")) {
                // Both bounds are inclusive, so 5 and 15 characters pass and 4 or 16 fail.
                if (newPassword.length() >= 5 && newPassword.length() <= 15) {
                    if (newPassword.equals(retypePassword)) {
                        result = "true";
                    } else {
                        result = "Password and confirm password doesn't match";
                    }
                } else {
                    result = activity.getString(R.string.validation_password_length);
                }
            } else {
                result = "Please enter new password";
            }
        } else {
            result = "Please enter valid old passsword";
        }

        return result;
    }

    private void updatePassword() {
        // A new non-cancellable spinner is built for each attempt and dismissed on every response
        // and error path.
        progressDialog = LoadingDialog.create(this.activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        progressDialog.setCancellable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.updatePasswordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(" response -->> " + response.toString());
                            responseJson = new JSONObject(response.toString());
                            success = responseJson.optString("success");
                            message = responseJson.optString("message");
                            if (success.equals("1")) {
                                resultJson = responseJson.optJSONObject("result");
                                // The stored password is replaced only after the server confirms,
                                // so later requests that send session.getPassword() use the new
                                // value.
                                session.setPassword(newPassword);
                            }
                        } catch (Exception e) {
                            // Flags a parse failure with the message "exception" so the UI step
                            // below shows the generic unexpected-response text.
                            success = "0";
                            message = "exception";
                            progressDialog.dismiss();
                        }

                        ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (success.equals("1")) {
                                    Toast.makeText(activity,
                                            "Password updated successfully.", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (message.equals("exception")) {
                                    DialogUtils.showDialog(activity,
                                            getString(R.string.unexpected_response),
                                            getString(R.string.app_name));
                                } else {
                                    DialogUtils.showDialog(activity,
                                            message, getString(R.string.app_name));
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DialogUtils.showDialog(activity,
                        getString(R.string.unexpected_response),
                        getString(R.string.app_name));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.newPasswordKey, newPassword);
                // The current password comes from the session. validatePasswords has already
                // checked that the typed old password equals it.
                params.put(ApiConstants.passwordKey, session.getPassword());
                return params;
            }
        };
        // Allows 60 seconds and no retries, so the change is posted once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.slide_in_right_activity,
                R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        activity = this;
        session = new PrefStore(activity);

        toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(activity.getString(R.string.title_reset_password));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPasswordField = (EditText) findViewById(R.id.edtOldPassword);
        newPasswordField = (EditText) findViewById(R.id.edtNewPassword);
        retypePasswordField = (EditText) findViewById(R.id.edtRetypePassword);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        oldPasswordLabel = (TextView) findViewById(R.id.tv_old_pass);
        DialogUtils.applyCustomFont(this, oldPasswordLabel);
        newPasswordLabel = (TextView) findViewById(R.id.tv_new_pass);
        DialogUtils.applyCustomFont(this, newPasswordLabel);
        retypePasswordLabel = (TextView) findViewById(R.id.tv_retype_pass);
        DialogUtils.applyCustomFont(this, retypePasswordLabel);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSave:

                // Input is trimmed, so leading or trailing spaces are neither checked nor sent as
                // part of a password.
                oldPassword = oldPasswordField.getText().toString().trim();
                newPassword = newPasswordField.getText().toString().trim();
                retypePassword = retypePasswordField.getText().toString().trim();

                String validationResult = validatePasswords();

                // validatePasswords signals success with the string "true". Any other string is an
                // error message, and it is shown as is.
                if (validationResult.equalsIgnoreCase("true")) {

                    if (NetworkUtils.isNetworkAvailable(activity)) {

                        updatePassword();

                    } else DialogUtils.showDialog(activity, getString(R.string.no_internet),
                            getString(R.string.app_name));

                } else
                    DialogUtils.showDialog(activity, validationResult, getString(R.string.app_name));
                break;

            case R.id.btnCancel:

                finish();
                // Cancel slides in from the left, the reverse of the back-press animation.
                overridePendingTransition(R.anim.slide_in_left_activity,
                        R.anim.slide_out_right_activity);
                break;
        }
    }
}
