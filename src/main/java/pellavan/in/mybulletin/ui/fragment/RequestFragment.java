package pellavan.in.mybulletin.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pellavan.in.mybulletin.adapter.ManageMemberAdapter;
import pellavan.in.mybulletin.model.BulletinItem;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * "Add Member" tab: the pending follow requests of a private board, each answered with accept or
 * decline through ManageMemberAdapter.
 */
public class RequestFragment extends Fragment {
    private Activity activity;
    private PrefStore session;
    private String boardId, boardName;
    private TextView noDataText;
    private RecyclerView requestList;
    private ArrayList<BulletinItem> requests = new ArrayList<>();

    // An answered request leaves the list
    private BroadcastReceiver memberAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "MemberAdded" broadcast refetches the whole list from the server, rather than
            // removing a single row locally.
            loadRequests();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_postright, container, false);
        activity = getActivity();
        session = new PrefStore(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            boardId = bundle.getString("boardId");
            boardName = bundle.getString("name");
        }

        noDataText = (TextView) rootView.findViewById(R.id.txt_noData);
        requestList = (RecyclerView) rootView.findViewById(R.id.postrightBoardList);
        requestList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh is disabled. Reloads come from the initial call and the broadcast only.
        rootView.findViewById(R.id.swipeRefreshLayout).setEnabled(false);

        // First load. Later loads come through memberAddedReceiver.
        loadRequests();
        return rootView;
    }

    public void loadRequests() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.followRequestListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    String message = resultObj.optString("message");
                    if (resultObj.optString("success").equals("1")) {
                        JSONArray result = resultObj.optJSONArray("result");
                        // The list is cleared only on success, so a failed load leaves the
                        // previous entries in place.
                        requests.clear();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject user = result.getJSONObject(i);
                            requests.add(new BulletinItem(user.optString("userId"), user.optString("userName"), user.optString("email")));
                        }
                        showRequests();
                    } else if (message.equals("exception")) {
                        DialogUtils.showDialog(activity, RequestFragment.this.getString(R.string.unexpected_response), RequestFragment.this.getString(R.string.app_name));
                    } else {
                        DialogUtils.showDialog(activity, message, RequestFragment.this.getString(R.string.app_name));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.showDialog(activity, RequestFragment.this.getString(R.string.unexpected_response), RequestFragment.this.getString(R.string.app_name));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                // The signed-in user's own id is sent, together with the board whose requests are
                // listed.
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.boardNameKey, boardName);
                return params;
            }
        };
        // 60 s timeout with no retry, so the POST is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }

    private void showRequests() {
        if (requests.size() > 0) {
            noDataText.setVisibility(View.GONE);
            requestList.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each load, with the board passed along for the accept
            // and decline calls.
            requestList.setAdapter(new ManageMemberAdapter(activity, requests, boardId, boardName));
        } else {
            noDataText.setVisibility(View.VISIBLE);
            // The empty text is set here because the shared layout's default text belongs to
            // another screen.
            noDataText.setText(getString(R.string.hint_no_member));
            requestList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered only between onResume and onPause. Broadcasts sent while
        // paused are not received, so this pair must stay symmetric.
        LocalBroadcastManager.getInstance(activity).registerReceiver(memberAddedReceiver, new IntentFilter("MemberAdded"));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(memberAddedReceiver);
        super.onPause();
    }
}
