/*
 * Lets the user create a bulletin by name and visibility, posting it to the server and keeping the
 * returned board in the local database. onCreate wires the views and sets a default visibility; a
 * submit tap must pass name validation and a network check before submitBulletin sends the
 * request. Volley builds the request body from the stored credentials and the current form values.
 * The response handler shares successFlag, message and the parsed JSON with the UI runnable, which
 * either closes the screen or restores the button and shows a dialog.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;
import pellavan.in.mybulletin.utils.ProgressWheel;

public class AddBulletinActivity extends AppCompatActivity implements View.OnClickListener {


    private Activity activity;
    private PrefStore session;
    private BoardDatabase bulletinStore;
    private Toolbar toolbar;
    private ProgressWheel progressWheel;
    /**
     * Visibility code sent as the board type; the radio group listener set in onCreate keeps it in
     * step with the checked button.
     */
    private String visibility;
    private EditText bulletinNameInput;
    private RadioGroup visibilityGroup;
    private Button submitButton;
    /**
     * Hold the last parsed reply and its result object so the response handler can pass them on to
     * the UI runnable.
     */
    private JSONObject response, result;
    private String successFlag;
    private String message;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bulletin);
        activity = AddBulletinActivity.this;
        bulletinStore = new BoardDatabase(activity);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DialogUtils.applyCustomFont(AddBulletinActivity.this, (TextView) findViewById(R.id.tv_icon_bulletin));
        session = new PrefStore(AddBulletinActivity.this);
        activity = AddBulletinActivity.this;
        bulletinNameInput = (EditText) findViewById(R.id.edtbulletinname);
        visibilityGroup = (RadioGroup) findViewById(R.id.radioGroup);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

        // "1" = public, "2" = private
        visibility = "1";
        // Only a change of checked button updates the code; until one happens, the default set
        // above is what gets sent.
        visibilityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_public:
                        visibility = "1";
                        break;
                    case R.id.rb_privatec:
                        visibility = "2";
                        break;
                }
            }
        });
    }

    // Returns "true" when the name is valid, otherwise the instruction text
    private String validateBulletinName() {
        String result;
        // Counts trimmed characters, so "  ab  " gives length 2 and fails, while 3 to 40 passes;
        // the name actually sent later is the untrimmed text.
        if (bulletinNameInput.getText().toString().trim().length() >= 3 && bulletinNameInput.getText().toString().trim().length() <= 40) {
            result = "true";
        } else {
            result = getResources().getString(R.string.bulletin_create_ins);
        }
        return result;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                String validBullName = validateBulletinName();
                // Compares against the "true" sentinel from validateBulletinName; any other string
                // is the instruction text and means the name is out of range.
                if (validBullName.equals("true")) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        submitBulletin();
                    } else {
                        DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
                    }
                } else {
                    bulletinNameInput.setError("Please enter bulletin name as per instruction.");
                }
                break;
        }
    }

    private void submitBulletin() {
        // Hides the button while the request is in flight so the same form cannot be submitted
        // again until a reply or error restores it.
        progressWheel.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.createBoardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response1) {
                try {
                    System.out.println(" response -->> " + response1.toString());
                    // A parsing failure lands in the catch below, which restores the button; the
                    // runnable still runs afterwards with whatever successFlag and message hold.
                    response = new JSONObject(response1.toString());
                    successFlag = response.optString("success");
                    message = response.optString("message");
                    // Only a "1" flag stores the board, saved locally under the current user's
                    // name from the session.
                    if (successFlag.equals("1")) {
                        result = response.optJSONObject("result");
                        bulletinStore.insertBoardFromJson(result, session.getName());
                    }
                } catch (Exception e) {

                    progressWheel.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Constant first so a null flag, left when parsing failed on the first
                        // attempt, falls into the error branch instead of throwing.
                        if ("1".equals(successFlag)) {
                            finish();
                        } else {
                            progressWheel.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            // A message of "exception" is replaced by the generic
                            // unexpected-response text; any other value is shown as the server
                            // sent it.
                            if (message == null || message.equals("exception")) {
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
                try {
                    progressWheel.setVisibility(View.GONE);

                    submitButton.setVisibility(View.VISIBLE);
                    DialogUtils.showDialog(activity, getString(R.string.unexpected_response), getString(R.string.app_name));
                } catch (Exception ignored) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.ownerKey, session.getUserId());
                params.put(ApiConstants.boardTypeKey, visibility);
                params.put(ApiConstants.boardNameKey, bulletinNameInput.getText().toString());
                return params;
            }

        };
        // 60000 ms timeout with zero retries means one attempt; after 60 s without a reply the
        // error listener restores the button and shows a dialog.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each submission.
        Volley.newRequestQueue(activity).add(strReq);
    }

}
