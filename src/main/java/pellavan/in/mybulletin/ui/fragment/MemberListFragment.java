/*
 * Shows the followers of one board, fetched from the server each time the view is created and
 * again whenever a local "MemberAdded" broadcast arrives while the fragment is resumed.
 * loadMembers clears the shared members list, sends a Volley form POST with the stored credentials
 * and the board id and name, and fills the list from the JSON "result" array. It then runs
 * LoadMembersTask, whose background step does nothing, so that its post-execute step can either
 * bind a new MemberAdapter or show the empty hint. The bottom bar's remove and transfer buttons
 * are hidden here, and pull-to-refresh is disabled.
 */
package pellavan.in.mybulletin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.MemberAdapter;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BulletinItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

@SuppressLint("InflateParams")
public class MemberListFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    MemberAdapter memberAdapter;
    Activity activity;
    BoardDatabase bulletinDb;
    JSONArray followers;
    /**
     * The same list instance is filled by loadMembers, read by LoadMembersTask and handed to each
     * new MemberAdapter, so clearing it at the start of a load also empties what the current
     * adapter holds.
     */
    public ArrayList<BulletinItem> members = new ArrayList<BulletinItem>();
    private View rootView;
    private PrefStore session;
    private String boardId;
    private String boardName;
    private TextView noDataText;
    private RecyclerView memberList;
    private SwipeRefreshLayout refreshLayout;
    private Button removeButton;
    private Button transferButton;
    private LinearLayoutManager layoutManager;
    private LoadingDialog progressDialog;
    /**
     * Reused for each follower in the parse loop, so after a load it holds only the last follower
     * parsed.
     */
    private JSONObject memberJson;
    // Reloads the member list when a member has been added elsewhere
    private BroadcastReceiver memberAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("RECEIVED>>", "In Manage Member..!!");
            // Uses the boardId field read from the fragment arguments, so a reload targets the
            // same board as the first load.
            loadMembers(boardId);
        }
    };

    /**
     * Must run only after showMembers has created memberAdapter; the listener is this fragment,
     * whose onItemClick body is empty.
     */
    private void bindSelection() {
        memberAdapter.setItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The layout is shared with PostRightFragment, which is why the bottom buttons exist here
        // and are hidden below.
        rootView = inflater.inflate(R.layout.fragment_postright, container,
                false);
        activity = getActivity();

        bulletinDb = new BoardDatabase(activity);
        session = new PrefStore(activity);

        // Without arguments, boardId and boardName stay null and are sent as null form values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boardId = bundle.getString("boardId");
            boardName = bundle.getString("name");
        }

        noDataText = (TextView) rootView.findViewById(R.id.txt_noData);
        memberList = (RecyclerView) rootView.findViewById(R.id.postrightBoardList);

        layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        memberList.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setRefreshing(false);
        // The refresh listener set in onStart only stops the spinner, and the layout is also
        // disabled, so the list can only reload on view creation or on a broadcast.
        refreshLayout.setEnabled(false);

        rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        removeButton = (Button) rootView.findViewById(R.id.btnRemove);
        removeButton.setVisibility(View.GONE);

        transferButton = (Button) rootView.findViewById(R.id.btnTransfer);
        transferButton.setVisibility(View.GONE);

        loadMembers(boardId);
        return rootView;
    }

    public void loadMembers(final String boardId) {
        // A new dialog replaces the field on each call; if loads overlap, each callback dismisses
        // whichever dialog the field holds at that moment.
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        // Cleared before the request is sent, so the list is rebuilt from scratch rather than
        // appended to on every reload.
        members.clear();
        StringRequest request = new StringRequest(
                Request.Method.POST, ApiConstants.baseUrl
                + ApiConstants.boardFollowersUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out
                                .println("Followers" + response.toString());
                        try {
                            progressDialog.dismiss();
                            JSONObject resultObj = new JSONObject(response.toString());
                            String success = resultObj.optString("success");
                            String message = resultObj.optString("message");
                            // optString returns an empty string for a missing key, so a reply
                            // without "success" takes the error branch.
                            if (success.equals("1")) {
                                followers = resultObj.optJSONArray("result");
                                for (int i = 0; i < followers.length(); i++) {
                                    memberJson = followers.getJSONObject(i);
                                    // Each follower becomes a BulletinItem of userId, userName and
                                    // email; a missing key becomes an empty string rather than
                                    // failing.
                                    members.add(new BulletinItem(memberJson.optString("userId"), memberJson.optString("userName"), memberJson.optString("email")));
                                }
                                // The task is used only to move the display step into
                                // onPostExecute; the parsed data is already in members.
                                new LoadMembersTask().execute();
                            } else {
                                // The literal server message "exception" is replaced by the
                                // generic unexpected-response text; any other message is shown as
                                // sent.
                                if (message.equals("exception")) {
                                    DialogUtils.showDialog(activity,
                                            MemberListFragment.this.getString(R.string.unexpected_response),
                                            MemberListFragment.this.getString(R.string.app_name));
                                } else {
                                    DialogUtils.showDialog(activity,
                                            message,
                                            MemberListFragment.this.getString(R.string.app_name));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply only closes the spinner and shows no dialog.
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network error or timeout shows the generic text through showDialogWithFinish,
                // with true as its last argument.
                DialogUtils.showDialogWithFinish(activity,
                        MemberListFragment.this.getString(R.string.unexpected_response),
                        MemberListFragment.this.getString(R.string.app_name), true);
            }
        }) {
            // Form parameters of the POST request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Email, password and user id are read from PrefStore each time the request body
                // is built.
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.boardNameKey, boardName);
                return params;
            }
        };
        // A 60000 ms timeout with 0 retries means one attempt; after 60 seconds without a reply,
        // the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A fresh request queue is created on every load instead of one shared queue.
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

    @Override
    public void onResume() {
        // The receiver is only registered between onResume and onPause, so a "MemberAdded"
        // broadcast sent while the fragment is paused is missed and does not trigger a reload.
        LocalBroadcastManager.getInstance(activity).registerReceiver(memberAddedReceiver,
                new IntentFilter("MemberAdded"));
        super.onResume();
        Log.d("Log", "Add Mem");
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(memberAddedReceiver);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    private class LoadMembersTask extends AsyncTask<String, Void, String> {
        /**
         * Always returns null; the result passed on to showMembers is ignored.
         */
        protected String loadInBackground(String... args) {
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        protected void showMembers(String result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
            // straight away.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (members.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                        memberList.setVisibility(View.VISIBLE);
                        // A new adapter is built on every successful load, over the same members
                        // list.
                        memberAdapter = new MemberAdapter(activity, members, boardId, boardName);
                        memberList.setAdapter(memberAdapter);
                        memberAdapter.notifyDataSetChanged();
                        bindSelection();
                    } else {
                        // With zero followers, the list is hidden and the no-member hint is shown
                        // in its place.
                        transferButton.setVisibility(View.GONE);
                        removeButton.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.hint_no_member));
                        memberList.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            showMembers(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
