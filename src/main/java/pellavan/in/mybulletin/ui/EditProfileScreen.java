/*
 * Edits a board's profile. The board arrives as a BoardItem in the "boardDetailsList" intent
 * extra. BoardDetailsLoader copies its values into the form on the main thread, and uses a hint
 * wherever a value is blank or the text "null". The toolbar action with id 1 runs validateInputs
 * and the network check, then calls updateProfile. updateProfile posts every field with the
 * session credentials. When the server replies with success "1", it writes the same trimmed values
 * into BoardDatabase for boardId, sets the "profileUpdate" preference to "true" and finishes.
 * Otherwise it shows the server's message or unexpected_response in a dialog.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class EditProfileScreen extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText descriptionField, websiteField, contactField, emailField, addressField,managerNameField,organizationField;
    private TextView boardNameField;
    private Activity activity;
    /**
     * success and message are written by the response handler and read by the UI block it posts,
     * so that block relies on the handler having set both.
     */
    private String boardId,success,message;
    private LoadingDialog progressDialog;
    private PrefStore session;
    private JSONObject response;
    private BoardDatabase database;
    /**
     * Source of the initial form values and of boardId, taken once from the intent in onCreate.
     */
    private BoardItem boardDetails;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EditProfileScreen.this.finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_screen);
        activity = EditProfileScreen.this;
        database = new BoardDatabase(activity);
        // The extra must be present and be a BoardItem, because getBoardId is called on it
        // straight away.
        boardDetails = (BoardItem) getIntent()
                .getSerializableExtra(
                        "boardDetailsList");
        boardId = boardDetails.getBoardId();
        System.out.println(" boardId --> " + boardId);

        session = new PrefStore(activity);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activity.getString(R.string.edit_profile));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DialogUtils.applyCustomFont(activity, (TextView) findViewById(R.id.tv_icon_name));
        DialogUtils.applyCustomFont(activity, (TextView) findViewById(R.id.tv_icon_about));
        DialogUtils.applyCustomFont(activity, (TextView) findViewById(R.id.tv_icon_contact));
        DialogUtils.applyCustomFont(activity, (TextView) findViewById(R.id.tv_icon_manage));

        boardNameField = (TextView) findViewById(R.id.edit_board_name);
        descriptionField = (EditText) findViewById(R.id.edit_desc);
        managerNameField = (EditText) findViewById(R.id.edit_manager_name);
        websiteField = (EditText) findViewById(R.id.edit_website);
        emailField = (EditText) findViewById(R.id.edit_email);
        contactField = (EditText) findViewById(R.id.edit_contact_numbers);
        addressField = (EditText) findViewById(R.id.edit_address);
        organizationField = (EditText) findViewById(R.id.edit_organization);
        // The form is filled in onPostExecute from boardDetails, not from the background result
        // string.
        new BoardDetailsLoader().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item id 1 is the one matched in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS
        // keeps the done icon in the toolbar.
        menu.add(Menu.NONE, 1, Menu.NONE, EditProfileScreen.this.getResources().getString(R.string.action_update))
                .setIcon(R.drawable.ic_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private class BoardDetailsLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String singleClassItem) {
            showBoardDetails(singleClassItem);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String loadInBackground(String... params) {
            return null;
        }

        /**
         * Each field shows its stored value only when that value is neither "" nor the text
         * "null"; otherwise it shows its hint. For example, a description of "null" leaves the
         * field empty with desc_hint. Every getter must return a non-null string, since equals is
         * called on it directly.
         */
        protected void showBoardDetails(String singleClassItem) {
            super.onPostExecute(singleClassItem);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boardNameField.setText(boardDetails.getBoardName());
                    if (!boardDetails.getDescription().equals("") &&
                            !boardDetails.getDescription().equals("null")) {
                        descriptionField.setText(boardDetails.getDescription());
                    } else {
                        descriptionField.setHint(getString(R.string.desc_hint));
                    }
                    if (!boardDetails.getManagerName().equals("") &&
                            !boardDetails.getManagerName().equals("null")) {
                        managerNameField.setText(boardDetails.getManagerName());
                    } else {
                        managerNameField.setHint(getString(R.string.name_who_manage));
                    }
                    if (!boardDetails.getOrganization().equals("") &&
                            !boardDetails.getOrganization().equals("null")) {
                        organizationField.setText(boardDetails.getOrganization());
                    } else {
                        organizationField.setHint(getString(R.string.organization_name));
                    }
                    if (!boardDetails.getWebsiteUrl().equals("") &&
                            !boardDetails.getWebsiteUrl().equals("null")) {
                        websiteField.setText(boardDetails.getWebsiteUrl());
                    } else {
                        websiteField.setHint(getString(R.string.website_url));
                    }
                    if (!boardDetails.getContactNumber().equals("") &&
                            !boardDetails.getContactNumber().equals("null")) {
                        contactField.setText(boardDetails.getContactNumber());
                    } else {
                        contactField.setHint(getString(R.string.where_to_contact_you));
                    }
                    if (!boardDetails.getEmail().equals("") &&
                            !boardDetails.getEmail().equals("null")) {
                        emailField.setText(boardDetails.getEmail());
                    } else {
                        emailField.setHint(getString(R.string.email_address));
                    }
                    if (!boardDetails.getAddress().equals("") &&
                            !boardDetails.getAddress().equals("null")) {
                        addressField.setText(boardDetails.getAddress());
                    } else {
                        addressField.setHint(getString(R.string.location_where));
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case 1:
                // validateInputs returns the text "true" when all checks pass, and otherwise the
                // error message to show, so the result is both a flag and a message.
                String inputValidity = validateInputs();
                if (inputValidity.equalsIgnoreCase("true")) {
                    // The network is checked only after validation passes; invalid input shows its
                    // message even when offline.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        updateProfile();
                    } else {
                        DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
                    }
                } else {
                    DialogUtils.showDialog(activity, inputValidity, getString(R.string.app_name));
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Checks the website, then the phone, then the email, and returns the first failure's message;
     * an empty website or email skips its check.
     */
    private String validateInputs() {
        String msg = "true";
        String contactnumber = contactField.getText().toString();
        String email = emailField.getText().toString();
        String website = websiteField.getText().toString();
        if(website.length()>0) {
            if (!Patterns.WEB_URL.matcher(website).matches()) {
                msg = EditProfileScreen.this.getResources().getString(R.string.invalid_website);
                return msg;
            }
        }
        // The phone pattern is applied only when the length is 8 to 11. "12345" (length 5) is not
        // checked and passes, while "123456789" (length 9) must match Patterns.PHONE.
        if (contactnumber.length() > 7 && contactnumber.length() < 12) {
            if (!Patterns.PHONE.matcher(contactnumber).matches()) {
                msg = EditProfileScreen.this.getResources().getString(R.string.invalid_contactno);
                return msg;
            }
        }
        if(email.length()>0) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                msg = EditProfileScreen.this.getResources().getString(R.string.invalid_email);
                return msg;
            }
        }
        return msg;
    }

    /**
     * Shows a cancellable spinner and queues a POST built from the current form values; the reply
     * is handled in the listeners below.
     */
    private void updateProfile() {
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        // method 1 is POST
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.updateBoardDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(" response updateProfile -->> " + response.toString());
                            EditProfileScreen.this.response = new JSONObject(response.toString());
                            success = EditProfileScreen.this.response.optString("success");
                            message = EditProfileScreen.this.response.optString("message");
                            // On success, the local board row keyed by boardId is updated with the
                            // trimmed form values, using these column names, so the stored copy
                            // matches what was sent.
                            if (success.equals("1")) {
                                ContentValues values = new ContentValues();
                                values.put("boardname",boardNameField.getText().toString().trim());
                                values.put("description",descriptionField.getText().toString().trim());
                                values.put("managername",managerNameField.getText().toString().trim());
                                values.put("organization",organizationField.getText().toString().trim());
                                values.put("websiteurl",websiteField.getText().toString().trim());
                                values.put("phone",contactField.getText().toString().trim());
                                values.put("email",emailField.getText().toString().trim());
                                values.put("address",addressField.getText().toString().trim());
                                database.updateBoard(values,boardId);
                            }
                        } catch (Exception e) {
                            success = "0";
                            message = "exception";
                            progressDialog.dismiss();
                        }
                        // The toast shows message in both outcomes, before the branch decides
                        // between an error dialog and finishing.
                        EditProfileScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditProfileScreen.this.activity, message, Toast.LENGTH_SHORT).show();
                                if (!success.equals("1")) {
                                    EditProfileScreen.this.progressDialog.dismiss();
                                    if (message.equals("exception")) {
                                        DialogUtils.showDialog(EditProfileScreen.this.activity, EditProfileScreen.this.getString(R.string.unexpected_response), getString(R.string.app_name));
                                    } else {
                                        DialogUtils.showDialog(EditProfileScreen.this.activity, message, getString(R.string.app_name));
                                    }
                                } else {
                                    // The "profileUpdate" flag is stored as "true" in preferences
                                    // before the screen closes.
                                    session.putString("profileUpdate", "true");
                                    EditProfileScreen.this.progressDialog.dismiss();
                                    EditProfileScreen.this.finish();
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP and network errors, including the 60 second timeout, end here and
                        // show unexpected_response through showDialogWithFinish with its last
                        // argument set to true.
                        progressDialog.dismiss();
                        DialogUtils.showDialogWithFinish(EditProfileScreen.this.activity, EditProfileScreen.this.getString(R.string.unexpected_response), getString(R.string.app_name), true);
                    }
                }) {
            // Builds the form body from the current field values when the request is sent, not
            // when updateProfile was called.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.boardIdKey, EditProfileScreen.this.boardId);
                params.put(ApiConstants.descriptionKey, descriptionField.getText().toString().trim());
                params.put(ApiConstants.managerNameKey, managerNameField.getText().toString().trim());
                params.put(ApiConstants.organizationKey, organizationField.getText().toString().trim());
                params.put(ApiConstants.websiteKey, websiteField.getText().toString());
                params.put(ApiConstants.contactNumberKey, contactField.getText().toString().trim());
                params.put(ApiConstants.emailForBoardKey, emailField.getText().toString());
                params.put(ApiConstants.addressKey, addressField.getText().toString().trim());
                params.put(ApiConstants.boardNameKey, boardNameField.getText().toString().trim());
                // The copy is what gets printed, so removing the password key from it leaves the
                // map that is sent unchanged.
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove(ApiConstants.passwordKey);
                System.out.println(" param updateProfile --> " + loggedParams.toString());
                return params;
            }
        };
        // Uses a 60000 ms timeout with 0 retries, so a slow server gets one attempt before the
        // error listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(jsObjRequest);
    }

}
