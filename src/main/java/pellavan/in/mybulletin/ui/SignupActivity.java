/*
 * Sign-up screen that checks the form locally and, if the form passes and the device is online,
 * posts a new custom-login account to the server. onClick reads and trims the four fields, and
 * validateInput returns either the first failing message or the validation_true string. signUp
 * then sends the request while a progress wheel replaces the button. A success flag of "1" shows a
 * toast and closes the screen; any other reply, a parse failure or a Volley error restores the
 * button and shows a message dialog.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import pellavan.in.mybulletin.utils.ProgressWheel;

public class SignupActivity extends Activity implements View.OnClickListener {
    private EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    private TextView loginLink;
    private Button signupButton;
    private String name, email, password, confirmPassword;
    private Activity activity;
    private ProgressWheel progressWheel;
    /**
     * Parsed reply; set in onResponse and read, along with the flag and message below, by the
     * runnable that follows it.
     */
    private JSONObject response, result;
    private String message, successStatus;
    /**
     * Only used here to supply the stored registration id as the device id.
     */
    private PrefStore sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        activity = SignupActivity.this;
        sessionManager = new PrefStore(activity);

        nameEdit = (EditText) findViewById(R.id.edtName);
        emailEdit = (EditText) findViewById(R.id.edtEmail);
        passwordEdit = (EditText) findViewById(R.id.edtPassword);
        confirmPasswordEdit = (EditText) findViewById(R.id.edtCPassword);
        loginLink = (TextView) findViewById(R.id.link_login);
        loginLink.setOnClickListener(this);
        signupButton = (Button) findViewById(R.id.btnSignup);
        signupButton.setOnClickListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish, so leaving this screen uses the right-slide pair.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignup:
                // Trimmed values are kept in fields because validateInput and getParams read them
                // later; surrounding spaces never count toward a length.
                name = nameEdit.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmPasswordEdit.getText().toString().trim();
                String validate = validateInput();
                // validateInput signals success by returning the validation_true string itself,
                // compared ignoring case; anything else is a message to show.
                if (validate.equalsIgnoreCase(activity.getString(R.string.validation_true))) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        signUp();
                    } else DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
                } else DialogUtils.showDialog(activity, validate, getString(R.string.app_name));
                break;
            case R.id.link_login:
                // The login link only closes this screen, returning to the one that started it.
                finish();
                break;
        }
    }

    /**
     * Checks in a fixed order and returns the first failure's message: name, email format,
     * password present, password length 5 to 15 inclusive, confirmation present, then match.
     * Example: the password "abcd" has length 4, so validation_password_length is returned before
     * the confirmation is looked at.
     */
    private String validateInput() {
        if (name.length() > 0 && !name.equalsIgnoreCase("")) {
            if (DialogUtils.isValidEmail(email)) {
                if (password.length() > 0 && !password.equalsIgnoreCase("")) {
                    if (password.length() >= 5 && password.length() <= 15) {
                        if (confirmPassword.equals(""))
                            return activity.getString(R.string.validation_cpassword);
                        else {
                            if (password.equals(confirmPassword))
                                return activity.getString(R.string.validation_true);
                            else
                                return activity.getString(R.string.validation_password_match);
                        }
                    } else
                        return activity.getString(R.string.validation_password_length);
                } else
                    return activity.getString(R.string.validation_password);
            } else
                return activity.getString(R.string.validation_email);
        } else
            return activity.getString(R.string.validation_username);
    }

    private void signUp() {
        // The button is hidden while the wheel shows, so the form cannot be sent again until a
        // reply restores it.
        progressWheel.setVisibility(View.VISIBLE);
        signupButton.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.signUpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    SignupActivity.this.response = new JSONObject(response.toString());
                    // optString gives an empty string for a missing key, so a failed reply without
                    // a message shows an empty dialog text.
                    successStatus = SignupActivity.this.response.optString("success");
                    message = SignupActivity.this.response.optString("message");
                    if (successStatus.equals("1")) {
                        JSONArray jsonArray = SignupActivity.this.response.optJSONArray("result");
                        System.out.println(" jsonArray -->> " + jsonArray);
                        // optString is called on whatever optJSONObject returned, so a missing or
                        // non-object result throws, and the catch below handles it as "exception".
                        result = SignupActivity.this.response.optJSONObject("result");
                        System.out.println(" memberId -->> " + result.optString("memberId"));
                    }
                } catch (Exception e) {
                    // Marks the reply as failed with the "exception" marker, so the runnable below
                    // shows unexpected_response instead of the server text.
                    successStatus = "0";
                    message = "exception";
                    progressWheel.setVisibility(View.GONE);
                    signupButton.setVisibility(View.VISIBLE);
                }
                // Volley delivers responses on the main thread, so runOnUiThread runs this block
                // at once, after the parsing above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (successStatus.equals("1")) {
                            Toast.makeText(activity, "Sign Up successful", Toast.LENGTH_SHORT).show();
                            finish();
                            progressWheel.setVisibility(View.VISIBLE);
                            signupButton.setVisibility(View.GONE);
                        } else {
                            progressWheel.setVisibility(View.GONE);
                            signupButton.setVisibility(View.VISIBLE);
                            if (message.equals("exception")) {
                                DialogUtils.showDialog(activity, getString(R.string.unexpected_response), getString(R.string.app_name));
                            } else {
                                DialogUtils.showDialog(activity, message, getString(R.string.app_name));
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressWheel.setVisibility(View.GONE);
                signupButton.setVisibility(View.VISIBLE);
                System.out.println("Error>>>>>>>>> " + error.getMessage());
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested
                // first to be logged on its own; this chain only affects logging.
                if (error instanceof NoConnectionError) {
                    System.out.println("NoConnectionError>>>>>>>>>");
                } else if (error instanceof AuthFailureError) {
                    System.out.println("AuthFailureError>>>>>>>>>");
                } else if (error instanceof ServerError) {
                    System.out.println("ServerError>>>>>>>>>");
                } else if (error instanceof NetworkError) {
                    System.out.println("NetworkError>>>>>>>>>");
                } else if (error instanceof ParseError) {
                    System.out.println("ParseError>>>>>>>>>");
                } else if (error instanceof TimeoutError) {
                    System.out.println("TimeoutError>>>>>>>>>");
                }
                // Every error type, including a timeout after the single 60 second attempt, ends
                // in the same unexpected_response dialog.
                DialogUtils.showDialog(activity, getString(R.string.unexpected_response), getString(R.string.app_name));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.nameKey, name);
                params.put(ApiConstants.emailKey, email);
                params.put(ApiConstants.passwordKey, password);
                params.put(ApiConstants.phoneNoKey, "1234567890");
                params.put(ApiConstants.loginTypeKey, "customLogin");
                params.put(ApiConstants.deviceIdKey, sessionManager.getRegId());
                return params;
            }
        };
        // Request timeout 60 sec
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(activity).add(request);
    }
}
