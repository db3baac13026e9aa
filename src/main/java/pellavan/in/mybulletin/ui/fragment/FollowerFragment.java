package pellavan.in.mybulletin.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.BoardAdapter;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.ui.MainChildFragment;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * Followed boards tab of the main screen.
 */
public class FollowerFragment extends MainChildFragment {
    private LinearLayout noDataView;
    private RecyclerView followerList;
    private BoardAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private PrefStore session;
    private BoardDatabase database;
    private ArrayList<BoardItem> items = new ArrayList<>();
    // True from view creation until the first fetch, as in OwnerFragment
    private boolean created = false;

    // "2" is sent after unfollowing the row at "position". Every other update (a push, a follow)
    // may change the followed boards, so the list is reloaded from the database.
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("2".equals(intent.getStringExtra("update"))) {
                int index = intent.getIntExtra("position", -1);
                if (index != -1) {
                    database.deleteBoard(items.get(index).getBoardId());
                }
            }
            loadItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_owner, container, false);
        session = new PrefStore(mainActivity);
        database = new BoardDatabase(mainActivity);
        created = true;

        noDataView = (LinearLayout) rootView.findViewById(R.id.ll_noData);
        followerList = (RecyclerView) rootView.findViewById(R.id.ownerBoardList);
        followerList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                    fetchFollowers();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        mainActivity.getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (items.size() > 0) {
                    adapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return rootView;
    }

    private void fetchFollowers() {
        swipeRefresh.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.boardListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject response = new JSONObject(s);
                    if (response.optString("success").equals("1")) {
                        JSONArray result = response.optJSONArray("result");
                        // Followed boards that the server no longer returns are deleted
                        HashMap<String, Boolean> kept = database.getBoardIdsByRole("follower");
                        for (int i = 0; i < result.length(); i++) {
                            BoardEntry entry = new BoardEntry(result.getJSONObject(i).toString());
                            kept.put(entry.getBid(), true);
                            database.saveBoard(entry);
                        }
                        database.deleteUnselectedBoards(kept);
                    } else {
                        Toast.makeText(mainActivity, response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadItems();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadItems();
                Toast.makeText(mainActivity, FollowerFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardListForKey, "is_follower=1");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(mainActivity).add(request);
    }

    private void loadItems() {
        swipeRefresh.setRefreshing(false);
        items = database.getFollowedBoards();
        if (items.size() > 0) {
            noDataView.setVisibility(View.GONE);
            followerList.setVisibility(View.VISIBLE);
            adapter = new BoardAdapter(mainActivity, items);
            followerList.setAdapter(adapter);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            followerList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver, new IntentFilter("Update"));
        super.onResume();
        // SearchBulletinAdapter sets "Follow" to "1" after a follow; the server then has the board
        if ((created || session.getString("Follow").equals("1")) && NetworkUtils.isNetworkAvailable(mainActivity)) {
            created = false;
            session.putString("Follow", "0");
            fetchFollowers();
        } else {
            loadItems();
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);
        super.onPause();
    }
}
