/*
 * Lets a board owner pick entries from the shared static ApiConstants.postList and either give
 * them post rights or transfer board ownership to exactly one of them. onResume runs
 * LoadBoardsTask, whose background step does nothing; its post-execute step binds a
 * RightBulletinAdapter and shows both bottom buttons, or shows a hint when the list is empty.
 * onClick reads the selection from the adapter as one comma-joined string, then calls giveRight,
 * or calls transferOwnership after a confirmation dialog. Each action is a Volley form POST
 * carrying the stored credentials. Success either restarts BulletinRightsActivity or marks the
 * board as no longer owned in the local database and returns to MainActivity on a cleared task.
 */
package pellavan.in.mybulletin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.RightBulletinAdapter;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.ui.BulletinRightsActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

@SuppressLint("InflateParams")
public class PostRightFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Used only after a successful ownership transfer, to update the local board row.
     */
    BoardDatabase bulletinDb;
    private Activity activity;
    private Dialog dialog;
    private View rootView;
    private PrefStore session;
    private String boardId;
    private String boardName;
    private TextView noDataText;
    private RecyclerView boardList;
    private RightBulletinAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The remove button is relabelled and reused as the "give post right" action; both buttons are
     * public fields.
     */
    public Button removeButton;
    public Button transferButton;
    private LinearLayoutManager layoutManager;
    private LoadingDialog progressDialog;
    /**
     * Captured on each button click and read later by the confirmation dialog's Yes handler, so a
     * later click overwrites what the dialog will transfer.
     */
    private String selectedMembers;

    /**
     * Must run after showBoards has created the adapter; the attached onItemClick body is empty.
     */
    private void bindSelection() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postright, container,
                false);
        activity = getActivity();

        bulletinDb = new BoardDatabase(activity);
        session = new PrefStore(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            boardId = bundle.getString("boardId");
            boardName = bundle.getString("name");
        }

        noDataText = (TextView) rootView.findViewById(R.id.txt_noData);
        boardList = (RecyclerView) rootView
                .findViewById(R.id.postrightBoardList);

        layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        boardList.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);
        // Unlike MemberListFragment, the swipe layout stays enabled, but the onStart listener
        // stops the spinner at once without reloading.
        refreshLayout.setRefreshing(false);

        rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        removeButton = (Button) rootView.findViewById(R.id.btnRemove);
        removeButton.setText(getString(R.string.give_postright));
        removeButton.setOnClickListener(this);

        transferButton = (Button) rootView.findViewById(R.id.btnTransfer);
        transferButton.setOnClickListener(this);
        // No data is bound here; the list is first built in onResume.
        return rootView;
    }

    /**
     * Sends the whole selection string as the user id field, so several entries can be granted
     * rights in a single request.
     */
    public void giveRight(final String userId) {
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        // The dialog is cancellable, so the user can close the spinner while the request is still
        // in flight.
        progressDialog.show();

        StringRequest request = new StringRequest(
                Request.Method.POST, ApiConstants.baseUrl
                + ApiConstants.postRightPermissionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out
                                .println("POST RIGHT response -->> " + response.toString());
                        try {
                            progressDialog.dismiss();
                            JSONObject resultObj = new JSONObject(response.toString());
                            String success = resultObj.optString("success");
                            String message = resultObj.optString("message");

                            // On success, the rights screen is restarted with the same name and
                            // board id and with currentItem as the string "0", and this activity
                            // is finished so the new one replaces it.
                            if (success.equals("1")) {
                                Toast.makeText(activity, "Post Right Given Successfully.", Toast.LENGTH_SHORT).show();
                                Intent intentMain = new Intent(activity, BulletinRightsActivity.class);
                                intentMain.putExtra("name", boardName);
                                intentMain.putExtra("boardId", boardId);
                                intentMain.putExtra("currentItem", "0");
                                activity.startActivity(intentMain);
                                activity.overridePendingTransition(
                                        R.anim.fade_in,
                                        R.anim.fade_out);
                                activity.finish();
                            } else {
                                // The literal message "exception" is replaced by the generic text;
                                // any other server message is toasted as sent.
                                if (message.equals("exception")) {
                                    Toast.makeText(activity, PostRightFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply closes the spinner and shows the generic text, the
                            // same as a network error.
                            progressDialog.dismiss();
                            Toast.makeText(activity, PostRightFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, PostRightFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Form parameters of the POST request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                // The selection is wrapped in parentheses; for example, a selection string "a,b"
                // is sent as "(a,b)".
                params.put(ApiConstants.userIdKey, "(" + userId + ")");
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.boardNameKey, boardName);
                // The "give" permission value selects granting on the shared rights endpoint.
                params.put(ApiConstants.permissionKey, "give");
                return params;
            }
        };
        // A 60000 ms timeout with 0 retries means a single attempt before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity)
                .add(request);
    }

    /**
     * Expects a single selection; onClick rejects any string containing a comma before reaching
     * this method.
     */
    public void transferOwnership(final String userId) {
        Log.d("IDDDDDDDDDD", userId);
        // Reads the adapter again only to log the selection; the request itself uses the userId
        // argument.
        Log.d("IDDDDDDDDDD", adapter.getSelectedNames());

        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(
                Request.Method.POST, ApiConstants.baseUrl
                + ApiConstants.transferOwnershipUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out
                                .println("POST RIGHT response -->> " + response.toString());
                        try {
                            progressDialog.dismiss();
                            JSONObject resultObj = new JSONObject(response.toString());
                            String success = resultObj.optString("success");
                            // Only "success" is checked; any other reply, including a server
                            // message, gets the generic toast.
                            if (success.equals("1")) {
                                ContentValues values = new ContentValues();
                                values.put("isowner", "0");
                                values.put("isfollower", "1");
                                // The local row for this board is switched from owner to follower
                                // before navigating away, so local screens no longer treat the
                                // user as the owner.
                                bulletinDb.updateBoardStrict(values, boardId);

                                Toast.makeText(activity, "Ownership transferred Successfully.", Toast.LENGTH_SHORT).show();
                                Intent intentMain = new Intent(activity, MainActivity.class);
                                // CLEAR_TASK with NEW_TASK removes the back stack, so Back cannot
                                // return to the rights screens of a board the user no longer owns.
                                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intentMain);
                                activity.overridePendingTransition(
                                        R.anim.fade_in,
                                        R.anim.fade_out);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, PostRightFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(activity, "Some problem occurred in transferring ownership.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Some problem occurred in transferring ownership.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Form parameters of the POST request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                // The user id key carries the current user, while the new owner goes in
                // transferUserIdKey below.
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.boardNameKey, boardName);
                params.put(ApiConstants.transferUserIdKey, userId);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity)
                .add(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads on every resume, so a new adapter is built each time the fragment comes back into
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBoards();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadBoards() {
        new LoadBoardsTask().execute();
    }

    @Override
    public void onClick(View v) {
        // The adapter is created in showBoards and the selection is read before the button is
        // identified; an empty string means nothing is selected.
        selectedMembers = adapter.getSelectedNames();
        switch (v.getId()) {
            case R.id.btnRemove:
                if (selectedMembers.length() == 0) {
                    DialogUtils.showDialog(activity,
                            getString(R.string.validation_no_selection),
                            getString(R.string.app_name));
                } else {
                    giveRight(selectedMembers);
                }
                break;
            case R.id.btnTransfer:
                if (selectedMembers.length() == 0) {
                    DialogUtils.showDialog(activity,
                            getString(R.string.validation_no_selection),
                            getString(R.string.app_name));
                } else if (selectedMembers.contains(",")) {
                    DialogUtils.showDialog(activity,
                            "You can trasfer ownership to only one Member.Please select only one User.",
                            getString(R.string.app_name));
                } else if (NetworkUtils.isNetworkAvailable(activity)) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = inflater.inflate(
                            R.layout.dialog_confirm,
                            null);
                    final TextView confirmText = (TextView) dialogView.findViewById(R.id.confirm_txt);
                    Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
                    Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
                    btnYes.setText("Transfer");
                    final EditText passEdt = (EditText) dialogView.findViewById(R.id.edtDeleteBoardPass);
                    // Password confirmation is only asked for this login type
                    if (session.getLoginType().equals("cl")) {
                        ((LinearLayout) dialogView.findViewById(R.id.llDeleteBoardPass)).setVisibility(View.VISIBLE);
                        // The separator view is shown together with the password row, only for the
                        // "cl" login type.
                        dialogView.findViewById(R.id.viewDeleteBoard).setVisibility(View.VISIBLE);
                        // Html.fromHtml renders the board name in bold inside the confirmation
                        // text.
                        confirmText.setText(Html.fromHtml("You are about to Transfer Ownership of this \"<b>" + boardName + "</b>\" Bulletin. If You click 'Transfer' you will no longer be the Owner of this Bulletin. If you are sure please enter your Password below for security purpose."));
                    } else {
                        confirmText.setText(Html.fromHtml("You are about to Transfer Ownership of this \"<b>" + boardName + "</b>\" Bulletin. If You click 'Transfer' you will no longer be the Owner of this Bulletin. If you are sure please confim."));
                    }

                    btnNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnNo.setText(activity.getString(R.string.cancel));
                    btnYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String getPass = passEdt.getText().toString().trim();
                            // For login type "cl", the trimmed input must be non-empty and equal
                            // the stored password; for example, a blank field fails. Any other
                            // login type passes without a password.
                            if ((getPass.length() != 0 && getPass.equals(session.getPassword())) || (!session.getLoginType().equals("cl"))) {
                                dialog.dismiss();
                                // Transfers the value of selectedMembers as it stands when Yes is
                                // pressed.
                                transferOwnership(selectedMembers);
                            } else {
                                // The dialog stays open on a wrong password so the user can retry
                                // or cancel.
                                passEdt.setError("Please enter correct Password.");
                            }
                        }
                    });
                    // Made non-cancelable so that only the No and Yes buttons close it.
                    dialog.setCancelable(false);
                    dialog.setContentView(dialogView);
                    dialog.show();
                } else {
                    DialogUtils.showDialog(activity,
                            getString(R.string.no_internet),
                            getString(R.string.app_name));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    private class LoadBoardsTask extends AsyncTask<String, Void, String> {
        /**
         * Always returns null; all work happens in showBoards on the UI thread.
         */
        protected String loadInBackground(String... args) {
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        protected void showBoards(String result) {
            super.onPostExecute(result);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the static list shared through ApiConstants; this fragment never fills
                    // it itself.
                    if (ApiConstants.postList.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                        boardList.setVisibility(View.VISIBLE);
                        // The adapter is rebuilt over the shared list on every load.
                        adapter = new RightBulletinAdapter(activity, ApiConstants.postList);
                        boardList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        removeButton.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                        bindSelection();
                    } else {
                        // With an empty list, both action buttons are hidden, so onClick cannot be
                        // reached through them.
                        removeButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.to_follow_permission_hint));
                        boardList.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            showBoards(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
