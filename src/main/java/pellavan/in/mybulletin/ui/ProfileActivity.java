/*
 * Shows a board's profile details and offers board actions from the options menu. onStart chooses
 * the data source from the launching intent. Owners and other editing types get the board passed
 * in the intent. Followers and postright users get a server fetch when online, or the local
 * BoardDatabase copy when offline. When the stored profileUpdate flag is "true", the local copy is
 * used instead. A fetched board is saved to the database and then read back from it, so every
 * non-intent path displays the stored copy. LoadBoardTask then writes the board into the views,
 * and the same board field feeds the image, edit, promote and QR actions.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class ProfileActivity extends AppCompatActivity implements
        View.OnClickListener {
    private LoadingDialog progressDialog;
    /**
     * These strings are read from the launching intent in onStart. userType decides the data
     * source, whether the edit icon is visible, and which menu items appear. boardType "2" enables
     * the add-member item.
     */
    private String boardType, userType, boardId;
    private TextView boardTypeView, descView, managerNameView, organizationView, websiteView;
    private TextView contactView, emailView, addressView, editButton, followerCountView, createdByView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private Intent intent;
    private Activity activity;
    private ImageView profileImage;
    /**
     * Holds the last parsed server reply. successStatus is "1" only on success and is forced to
     * "0" when parsing fails.
     */
    private JSONObject response;
    private String successStatus, responseMessage;
    private PrefStore prefs;
    private BoardDatabase boardDatabase;
    private ArrayList<BoardItem> boardList;
    private BoardOptionsDialog boardActionManager;
    /**
     * The board being shown. It is null until onStart's chosen source has been loaded, and the
     * click and menu actions below read it.
     */
    private BoardItem board;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity,
                R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Passes the image URL, the user type and the board id of the shown board to the image
            // viewer.
            case R.id.img_profile:
                intent = new Intent(activity,
                        ProfileImageActivity.class);
                intent.putExtra("imgUrl", board.getImageUrl());
                intent.putExtra("userType", userType);
                intent.putExtra("boardId", board.getBoardId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_activity,
                        R.anim.slide_out_right_activity);
                break;
            // onStart hides the edit icon for follower and postright users, so only other user
            // types reach this case. The whole board object goes to the edit screen as one
            // serialized extra.
            case R.id.tv_icon_edit:
                intent = new Intent(activity,
                        EditProfileScreen.class);
                intent.putExtra("boardDetailsList", board);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_activity,
                        R.anim.slide_out_right_activity);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        activity = ProfileActivity.this;
        prefs = new PrefStore(activity);
        boardList = new ArrayList<BoardItem>();
        boardDatabase = new BoardDatabase(activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Both titles start empty and are filled with the board name once LoadBoardTask runs.
        collapsingToolbar.setTitle("");

        toolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.ColorWhite));
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);

        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);

        boardTypeView = (TextView) findViewById(R.id.boardType);
        descView = (TextView) findViewById(R.id.tv_desc);
        managerNameView = (TextView) findViewById(R.id.tv_manager_name);
        organizationView = (TextView) findViewById(R.id.tv_organization);
        websiteView = (TextView) findViewById(R.id.tv_website);
        contactView = (TextView) findViewById(R.id.tv_contact_number);
        emailView = (TextView) findViewById(R.id.tv_email);
        addressView = (TextView) findViewById(R.id.tv_address);
        followerCountView = (TextView) findViewById(R.id.tv_follower_count);
        createdByView = (TextView) findViewById(R.id.tv_created_by);

        profileImage = (ImageView) findViewById(R.id.img_profile);
        profileImage.setOnClickListener(this);
        editButton = (TextView) findViewById(R.id.tv_icon_edit);
        editButton.setOnClickListener(this);

        // The custom font is applied to each section icon label by id, including tv_icon_edit,
        // which editButton also holds.
        DialogUtils.applyCustomFont(this, (TextView) this.findViewById(R.id.tv_icon_about));
        DialogUtils.applyCustomFont(this, (TextView) this.findViewById(R.id.tv_icon_contact));
        DialogUtils.applyCustomFont(this, (TextView) this.findViewById(R.id.tv_icon_manage));
        DialogUtils.applyCustomFont(this, (TextView) this.findViewById(R.id.tv_icon_edit));
    }

    // Fills the profile views from the current board on the UI thread
    private class LoadBoardTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // No background work is done here. The task only defers updateViews to onPostExecute,
            // and the null result it passes on is never read.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            updateViews(result);
        }

        /**
         * Every value is read from the board field rather than from result, so board must be set
         * before the task is executed, as each caller in this class does.
         */
        protected void updateViews(String result) {
            super.onPostExecute(result);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collapsingToolbar.setTitle(board.getBoardName());
                    // A privacy value of "1" shows Public, and any other value shows Private.
                    boardTypeView.setText(board.getBoardPrivacy().equals("1") ? "Public" : "Private");

                    // Owners see their own name from PrefStore, while other user types see the
                    // creator name stored on the board.
                    if (userType.equals("owner")) {
                        createdByView.setText("Created by : " + prefs.getName());
                    } else {
                        createdByView.setText("Created by : " + board.getCreatorName());
                    }

                    // A follower count that is empty or the literal text "null" shows 0 instead,
                    // for example "Follower Count : 0".
                    if (!board.getFollowerCount().equals("") && !board.getFollowerCount().equals("null")) {
                        followerCountView.setText("Follower Count : " + board.getFollowerCount());
                    } else {
                        followerCountView.setText("Follower Count : 0");
                    }

                    // Each remaining field is set only when it is neither empty nor "null".
                    // Otherwise the view keeps whatever text it already had, such as the layout
                    // default or an earlier load.
                    if (!board.getDescription().equals("") && !board.getDescription().equals("null")) {
                        descView.setText(board.getDescription());
                    }

                    if (!board.getManagerName().equals("") && !board.getManagerName().equals("null")) {
                        managerNameView.setText(board.getManagerName());
                    }

                    if (!board.getOrganization().equals("") && !board.getOrganization().equals("null")) {
                        organizationView.setText(board.getOrganization());
                    }

                    if (!board.getWebsite().equals("") && !board.getWebsite().equals("null")) {
                        websiteView.setText(board.getWebsite());
                    }

                    if (!board.getContactNumber().equals("") && !board.getContactNumber().equals("null")) {
                        contactView.setText(board.getContactNumber());
                    }

                    if (!board.getEmail().equals("") && !board.getEmail().equals("null")) {
                        emailView.setText(board.getEmail());
                    }

                    if (!board.getAddress().equals("") && !board.getAddress().equals("null")) {
                        addressView.setText(board.getAddress());
                    }

                    ImageLoader.getInstance().displayImage(board.getImageUrl(), profileImage, DialogUtils.defaultOptions);

                    try {
                        // The colour lookups sit in a try block whose exception is ignored. If
                        // they fail, the transparent status-bar scrim set in onCreate stays in
                        // place.
                        int layoutBackColor = getResources().getColor(R.color.colorPrimaryDark);
                        int titleBackColor =
                                getResources().getColor(R.color.colorPrimary);
                        collapsingToolbar.setContentScrimColor(titleBackColor);
                        collapsingToolbar.setStatusBarScrimColor(layoutBackColor);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 1 to 5 are matched by number in onOptionsItemSelected. Owners get delete (2),
        // followers get unfollow (3), and other types get neither. Add member (1) appears only for
        // boardType "2" when the user is not a follower. Promote (4) and QR (5) always appear.
        if (userType.equals("owner")) {
            menu.add(Menu.NONE, 2, Menu.NONE, getResources().getString(R.string.delete_bulletin));
        } else if (userType.equals("follower")) {
            menu.add(Menu.NONE, 3, Menu.NONE, getResources().getString(R.string.unfollow_bulletin));
        }
        if (boardType.equals("2") && !userType.equals("follower")) {
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.add_member));
        }
        menu.add(Menu.NONE, 4, Menu.NONE, getResources().getString(R.string.promote_bulletin));
        menu.add(Menu.NONE, 5, Menu.NONE, getResources().getString(R.string.qrcode));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        // A new dialog is built on every selection from this board's id and user type. Cases 2 and
        // 3 show the same dialog, which differs only in the userType it was given.
        boardActionManager = new BoardOptionsDialog(activity, boardId, userType, 0, "", "");

        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent(activity, AddManageMemberActivity.class);
                intent.putExtra("boardId", boardId);
                // The board name is taken from the collapsing toolbar title, which stays empty
                // until LoadBoardTask has set it.
                intent.putExtra("boardName", collapsingToolbar.getTitle());
                startActivity(intent);
                status = true;
                break;
            }
            case 2:
                boardActionManager.show();
                status = true;
                break;
            case 3:
                boardActionManager.show();
                status = true;
                break;
            case 4:
                // For a board named X, the shared text is promote_ins1, a space, X, a newline,
                // promote_ins2, a newline and promote_ins3.
                StringBuilder promoteMessage = new StringBuilder();
                promoteMessage.append(getString(R.string.promote_ins1));
                promoteMessage.append(" ");
                promoteMessage.append(board.getBoardName());
                promoteMessage.append("\n");
                promoteMessage.append(getString(R.string.promote_ins2));
                promoteMessage.append("\n");
                promoteMessage.append(getString(R.string.promote_ins3));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        promoteMessage.toString());
                // If no app can receive the share, the exception is swallowed and the item still
                // counts as handled.
                try {
                    activity.startActivity(Intent
                            .createChooser(sendIntent, "Share using"));
                } catch (ActivityNotFoundException ex) {
                }
                status = true;
                break;
            case 5:
                intent = new Intent(activity, BoardQRCodeActivity.class);
                intent.putExtra("qrCode", board.getQrCode());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_activity,
                        R.anim.slide_out_right_activity);
                status = true;
                break;
            default:
                // Any other id goes to the superclass, and its result is returned.
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The extras are read on every start, before the data source is chosen.
        userType = getIntent().getStringExtra("userType");
        boardType = getIntent().getStringExtra("boardType");
        boardId = getIntent().getStringExtra("boardId");
        // A "true" flag sends every user type to the local database. The flag is reset to "false"
        // at the end of each start, so only the next start uses it.
        if (prefs.getString("profileUpdate").equals("true")) {
            System.out.println(" in profileUpdate ");
            loadBoardFromDatabase();
        } else {
            System.out.println(" not profileUpdate ");
            // Followers and postright users cannot edit. They fetch from the server when
            // NetworkUtils reports a connection and fall back to the stored board otherwise.
            if (userType.equals("follower") || userType.equals("postright")) {
                editButton.setVisibility(View.GONE);
                if (NetworkUtils.isConnected(activity)) {
                    fetchBoardDetails();
                } else {
                    loadBoardFromDatabase();
                }
            } else {
                editButton.setVisibility(View.VISIBLE);
                // Every other user type, such as owner, takes the board serialized in the
                // "ownerboardList" extra without any lookup.
                board = (BoardItem) getIntent().getSerializableExtra("ownerboardList");
                new LoadBoardTask().execute();
            }
        }
        prefs.putString("profileUpdate", "false");
    }

    /**
     * A board that was never stored closes the screen, as a failed lookup on the server does.
     */
    private void loadBoardFromDatabase() {
        // getBoardById returns a list, and only its first entry is shown.
        boardList = boardDatabase.getBoardById(boardId);
        if (boardList.isEmpty()) {
            Toast.makeText(activity, "Problem in retrive board details", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        board = boardList.get(0);
        new LoadBoardTask().execute();
    }

    private void fetchBoardDetails() {
        // A dimmed spinning dialog covers the screen until the response or error listener
        // dismisses it.
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        final RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.boardDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            System.out.println(" response getBoardDetails -->> " + response.toString());
                            ProfileActivity.this.response = new JSONObject(response.toString());
                            successStatus = ProfileActivity.this.response.optString("success");
                            responseMessage = ProfileActivity.this.response.optString("message");
                            // Only a success of "1" saves the result object to the database as a
                            // BoardEntry. The display step then reads it back by boardId, so the
                            // online and offline paths show the same stored form.
                            if (successStatus.equals("1")) {
                                BoardEntry boardEntry = new BoardEntry
                                        (ProfileActivity.this.response.optJSONObject("result").toString());
                                boardDatabase.saveBoard(boardEntry);
                            }

                        } catch (Exception e) {
                            // A parse failure forces the status to "0". The UI step then treats it
                            // like a failed lookup and closes the screen.
                            successStatus = "0";
                            progressDialog.dismiss();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if ("1".equals(successStatus)) {
                                    boardList = boardDatabase.getBoardById(boardId);
                                    // The first stored row for boardId is shown, which the display
                                    // relies on being the board just saved.
                                    board = boardList.get(0);
                                    new LoadBoardTask().execute();
                                } else {
                                    Toast.makeText(activity, "Problem in retrive board details", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout shows the same message as a failed lookup and closes
                // the screen.
                queue.stop();
                progressDialog.dismiss();
                Toast.makeText(activity, "Problem in retrive board details", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The stored email and password are sent with the board id as POST form fields.
                // The log line prints only the key names.
                params.put(ApiConstants.emailKey, prefs.getEmail());
                params.put(ApiConstants.passwordKey, prefs.getPassword());
                params.put(ApiConstants.boardIdKey, boardId);
                System.out.println(" param getBoardDetails --> " + params.keySet().toString());
                return params;
            }
        };

        // A 60000 ms timeout with 0 retries means a single slow attempt waits up to one minute
        // before the error listener closes the screen.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is stopped once the answer has come, so no start leaves a queue of its own running.
        queue.add(request);
    }
}
