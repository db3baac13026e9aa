package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import signin.SignInService;

/**
 * Facebook login: the service's account signs in to the board server with its own login type and
 * no password, the session is stored as LoginActivity stores it, and the home screen opens. A
 * cancelled sign-in returns to the login screen.
 */
public class AuthenticationFBActivity extends Activity {
    private Activity activity;
    private PrefStore sessionManager;
    private LoadingDialog progressDialog;

    // The sign-in service and the login type stored for its users
    protected String provider() {
        return "facebook";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        sessionManager = new PrefStore(activity);
        SignInService account = SignInService.signIn(provider());
        if (account == null) {
            finish();
        } else {
            performLogin(account);
        }
    }

    private void performLogin(final SignInService account) {
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.signInUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (!responseObj.optString("success").equals("1")) {
                        DialogUtils.showDialogWithFinish(activity, responseObj.optString("message"), getString(R.string.app_name), true);
                        return;
                    }
                    JSONObject result = responseObj.optJSONObject("result");
                    sessionManager.setEmail(result.optString("email"));
                    sessionManager.setName(result.optString("name"));
                    sessionManager.setUserId(result.optString("id"));
                    sessionManager.setVerified(true);
                    sessionManager.setLoginType(provider());
                    sessionManager.setAccessToken(account.token);
                    sessionManager.putString("loginOwner", "true");
                    sessionManager.putString("loginPostright", "true");
                    sessionManager.putString("loginFollower", "true");

                    // The database file is named after the email and login type set above
                    BoardDatabase boardDatabase = new BoardDatabase(activity);
                    JSONArray boardList = result.optJSONArray("boardList");
                    for (int i = 0; i < boardList.length(); i++) {
                        boardDatabase.saveBoard(new BoardEntry(boardList.getJSONObject(i).toString()));
                    }
                    Intent main = new Intent(activity, MainActivity.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(main);
                    finish();
                } catch (Exception e) {
                    DialogUtils.showDialogWithFinish(activity, getString(R.string.unexpected_response), getString(R.string.app_name), true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DialogUtils.showDialogWithFinish(activity, getString(R.string.unexpected_response), getString(R.string.app_name), true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, account.email);
                params.put(ApiConstants.nameKey, account.name);
                params.put(ApiConstants.loginTypeKey, provider() + "Login");
                params.put(ApiConstants.deviceIdKey, sessionManager.getRegId());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }
}
