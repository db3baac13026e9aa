/*
 * Handles email and password sign-in, password reset by email, and hand-off to the signup and
 * social sign-in screens. Tapping login validates the fields, checks the network, then posts the
 * credentials along with the stored device id. A reply with success "1" saves the user's profile
 * and login flags in PrefStore, stores each board from the reply in the local board database, and
 * opens MainActivity. While the request runs, the login button is hidden behind a spinner and the
 * other entry points are disabled; every failure path restores them and shows a dialog. The
 * forgot-password dialog checks an address and posts it to a separate endpoint, and the outcome is
 * shown as a toast.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import pellavan.in.mybulletin.utils.ProgressWheel;

public class LoginActivity extends Activity implements View.OnClickListener {
	public LayoutInflater layoutInflater;
	public View dialogView;
	private Dialog forgotPasswordDialog;
	private Activity activity;
	private EditText emailField, passwordField;
	private Button loginButton;
	private TextView signupLink, forgotPasswordLink;
	/**
	 * Holds the parsed server reply and its result object. result is reused for each board entry
	 * while the board list is being saved.
	 */
	private JSONObject response, result;
	/**
	 * email and password are captured in onClick and read later by validateInput and by the
	 * request's getParams. success and message carry the parse outcome from the response handler
	 * to the UI step.
	 */
	private String email, password, success, message;
	private ProgressWheel progressSpinner;
	private LinearLayout googleLoginButton, facebookLoginButton;
	private BoardDatabase boardDatabase;
	private JSONArray boardList;
	private PrefStore sessionManager;
	private LoadingDialog progressDialog;

	private void sendPasswordResetMail(final String emailid) {

		// The spinner is cancellable, so the user can dismiss it while the request is still in
		// flight.
		progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE)
				.setDimAmount(0.5f);
		progressDialog.setCancellable(true);
		progressDialog.show();

		// POST request
		StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.forgotPasswordUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressDialog.dismiss();
							System.out.println(" response -->> " + response.toString());
							LoginActivity.this.response = new JSONObject(response.toString());

							success = LoginActivity.this.response.optString("success");
							message = LoginActivity.this.response.optString("message");

							// Only success "1" shows the server's own message. Any other value,
							// including a missing one (optString returns ""), shows the fixed
							// not-registered toast.
							if (success.equals("1")) {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "Your email is not Registered.", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							Toast.makeText(activity, "Some problem occured in sending mail.", Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(activity, "Some problem occured in sending mail.", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				// The reset request sends only the address typed into the dialog, not the login
				// form's email.
				params.put(ApiConstants.emailKey, emailid);

				return params;
			}
		};
		// 60 second timeout, no retries
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		Volley.newRequestQueue(activity).add(request);
	}

	private void performLogin() {
		// Hides the login button and disables every other entry point until the reply or error
		// arrives. Each path below restores these controls unless the login succeeds.
		progressSpinner.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.GONE);
		forgotPasswordLink.setEnabled(false);
		signupLink.setEnabled(false);
		googleLoginButton.setEnabled(false);
		facebookLoginButton.setEnabled(false);
		// POST request
		StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.signInUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					System.out.println(" response login-->> " + response.toString());
					LoginActivity.this.response = new JSONObject(response.toString());

					success = LoginActivity.this.response.optString("success");
					message = LoginActivity.this.response.optString("message");

					// Example:
					// {"success":"1","result":{"id":…,"email":…,"name":…,"boardList":[…]}} stores
					// the profile and the boards. Any other success value goes straight to the UI
					// step with the server's message.
					if (success.equals("1")) {
						result = LoginActivity.this.response.optJSONObject("result");
						System.out.println("email --> " + result.optString("email"));

						sessionManager.setEmail(result.optString("email"));
						sessionManager.setName(result.optString("name"));
						sessionManager.setUserId(result.optString("id"));
						// The password saved is the trimmed value the user typed, not a value from
						// the reply.
						sessionManager.setPassword(password);
						sessionManager.setVerified(true);
						sessionManager.setLoginType("cl");

						sessionManager.putString("loginOwner", "true");
						sessionManager.putString("loginPostright", "true");
						sessionManager.putString("loginFollower", "true");

						boardDatabase = new BoardDatabase(activity);
						boardList = result.optJSONArray("boardList");
						for (int i = 0; i < boardList.length(); i++) {
							result = boardList.getJSONObject(i);
							// Each board object is stored as a BoardEntry built from its JSON
							// text.
							BoardEntry boardEntry = new BoardEntry(result.toString());
							boardDatabase.saveBoard(boardEntry);
						}
					}
				} catch (Exception e) {
					// Any parse or storage error turns the outcome into a failure with the marker
					// message "exception". The UI step maps that marker to the generic
					// unexpected-response dialog.
					success = "0";
					message = "exception";
					progressSpinner.setVisibility(View.GONE);
					loginButton.setVisibility(View.VISIBLE);
					googleLoginButton.setEnabled(true);
					facebookLoginButton.setEnabled(true);
					forgotPasswordLink.setEnabled(true);
					signupLink.setEnabled(true);
				}
				// Runs the outcome step on the UI thread, reading the success and message values
				// set above.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success the spinner stays visible while MainActivity opens. This
						// screen then finishes, so pressing back does not return to the login
						// form.
						if ("1".equals(success)) {
							Toast.makeText(activity, "Login successful", Toast.LENGTH_SHORT).show();
							progressSpinner.setVisibility(View.VISIBLE);
							loginButton.setVisibility(View.GONE);
							startActivity(new Intent(getApplicationContext(), MainActivity.class));
							finish();
						} else {
							forgotPasswordLink.setEnabled(true);
							signupLink.setEnabled(true);
							googleLoginButton.setEnabled(true);
							facebookLoginButton.setEnabled(true);
							progressSpinner.setVisibility(View.GONE);
							loginButton.setVisibility(View.VISIBLE);
							// A server message that is literally "exception" matches the marker
							// too, so it is also shown as the generic dialog.
							if ("exception".equals(message)) {
								DialogUtils.showDialog(activity, getString(R.string.unexpected_response),
										getString(R.string.app_name));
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
				// Network failures and timeouts restore the controls and show the generic dialog,
				// because no server message is available here.
				forgotPasswordLink.setEnabled(true);
				signupLink.setEnabled(true);
				googleLoginButton.setEnabled(true);
				facebookLoginButton.setEnabled(true);
				progressSpinner.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
				DialogUtils.showDialog(activity, getString(R.string.unexpected_response), getString(R.string.app_name));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(ApiConstants.emailKey, email);
				params.put(ApiConstants.loginTypeKey, "customLogin");
				params.put(ApiConstants.passwordKey, password);
				// The device id is read again at send time; validateInput has already rejected an
				// empty one.
				params.put(ApiConstants.deviceIdKey, sessionManager.getRegId());
				return params;
			}
		};
		// 60 second timeout, no retries
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		Volley.newRequestQueue(activity).add(request);
	}

	/**
	 * Returns the validation_true string when every check passes and otherwise the message to
	 * show; onClick compares the result against that string. The checks run in order (email, then
	 * password, then device id), so only the first failure is reported.
	 */
	private String validateInput() {
		if (!DialogUtils.isValidEmail(email))
			return activity.getString(R.string.validation_email);
		// The password was trimmed in onClick, so an entry of only spaces fails here.
		if ((password.length() <= 0) || (password.equalsIgnoreCase("")))
			return activity.getString(R.string.validation_password);
		if (sessionManager.getRegId().equals(""))
			return "Your device doesn't generate device id because of internet connection problem.\nClose application and start again.";
		return activity.getString(R.string.validation_true);
	}

	public void showForgotPasswordDialog() {

		layoutInflater = LayoutInflater.from(activity);
		forgotPasswordDialog = new Dialog(activity);
		forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView = layoutInflater.inflate(R.layout.dialog_forgot_pass, null);

		final EditText forgotEmailField = (EditText) dialogView.findViewById(R.id.edtForgotPassEmail);
		Button ok_button = (Button) dialogView.findViewById(R.id.btnOk);
		Button cancel_btn = (Button) dialogView.findViewById(R.id.btnCancel);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = forgotEmailField.getText().toString().trim();
				// The dialog uses its own pattern match for email, separate from the isValidEmail
				// check on the login form.
				if ((email.length() == 0) || (!DialogUtils.matchesEmailPattern(email))) {
					forgotEmailField.setError("Please Enter Valid Email.");
				} else {
					// Dismissed before sending, so the loading spinner from sendPasswordResetMail
					// takes its place.
					forgotPasswordDialog.dismiss();
					sendPasswordResetMail(email);
				}
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPasswordDialog.dismiss();
			}
		});

		forgotPasswordDialog.setContentView(dialogView);
		// Back presses and outside taps do not close the dialog; only OK with a valid address, or
		// Cancel, does.
		forgotPasswordDialog.setCancelable(false);
		forgotPasswordDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			DialogUtils.hideKeyboard(activity);
			email = emailField.getText().toString().trim();
			password = passwordField.getText().toString().trim();
			String validation = validateInput();
			// Case-insensitive match against the success string that validateInput returns.
			if (validation.equalsIgnoreCase(activity.getString(R.string.validation_true))) {
				if (NetworkUtils.isNetworkAvailable(activity))
					performLogin();
				else
					DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
			} else
				DialogUtils.showDialog(activity, validation, getString(R.string.app_name));
			break;

		case R.id.link_signup:
			// Clears both the typed and the cached credentials before going to signup, so the
			// fields are empty if the user comes back.
			email = null;
			password = null;
			emailField.setText("");
			passwordField.setText("");
			startActivity(new Intent(getApplicationContext(), SignupActivity.class));
			break;

		case R.id.link_forgot_pass:
			showForgotPasswordDialog();
			break;

		case R.id.btn_board_fblogin:
			startActivity(new Intent(getApplicationContext(), AuthenticationFBActivity.class));
			overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
			break;

		case R.id.btn_board_glogin:
			startActivity(new Intent(getApplicationContext(), AuthenticationGmailActivity.class));
			overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, ahead of any view setup.
		ApplicationLoader.initDirectories();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;

		sessionManager = new PrefStore(activity);
		// Google Login
		googleLoginButton = (LinearLayout) findViewById(R.id.btn_board_glogin);
		googleLoginButton.setOnClickListener(this);

		// Facebook Login
		facebookLoginButton = (LinearLayout) findViewById(R.id.btn_board_fblogin);
		facebookLoginButton.setOnClickListener(this);

		emailField = (EditText) findViewById(R.id.edtEmail);
		passwordField = (EditText) findViewById(R.id.edtPassword);
		signupLink = (TextView) findViewById(R.id.link_signup);
		signupLink.setOnClickListener(this);
		forgotPasswordLink = (TextView) findViewById(R.id.link_forgot_pass);
		forgotPasswordLink.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);

		progressSpinner = (ProgressWheel) findViewById(R.id.progressWheel);

		// Open the privacy policy in a custom tab
		findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
				CustomTabsIntent customTabsIntent = builder.build();
				builder.setToolbarColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
				builder.setShowTitle(true);
				customTabsIntent.launchUrl(LoginActivity.this, Uri.parse("http://support.example/apps/PrivacyPolicy.htm"));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
