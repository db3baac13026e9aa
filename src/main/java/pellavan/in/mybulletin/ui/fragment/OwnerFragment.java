package pellavan.in.mybulletin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import pellavan.in.mybulletin.adapter.OwnerBoardAdapter;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.ui.MainChildFragment;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * This is Owner fragment
 * Owner box items display and search item will be shown here
 */
@SuppressLint("InflateParams")
public class OwnerFragment extends MainChildFragment implements View.OnClickListener {
    /**
     * The fields below are shared by the listeners, the request callbacks and LoadTask. Each
     * LoadTask swaps in a new items list and a new adapter.
     */
    private View rootView;
    private LinearLayout noDataView;
    private RecyclerView ownerList;
    private OwnerBoardAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private Parcelable layoutState;
    private JSONObject response, item;
    private JSONArray result;
    private String success, message;
    private PrefStore session;
    private BoardDatabase database;
    private ArrayList<BoardItem> items;
    /**
     * Set to true when the view is built and back to false in onPause(). While it is true,
     * refreshIfNeeded() fetches from the server even if the database already holds owner items.
     */
    boolean created = false;

    // Broadcast receiver to update item
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "update" value of "1" removes one row at the given "position". Other values
            // listed below reload the list from the database. Any other value is ignored.
            if (intent.getStringExtra("update").equals("1")) {
                int index = intent.getIntExtra("position", -1);
                // A missing "position" extra gives -1, which means there is no row to remove. Any
                // other index must be inside items, or removeItem() throws.
                if (index != -1) {
                    removeItem(index);
                }
            } else if (intent.getStringExtra("update").equals(ApiConstants.ownershipTransferedEvent) ||
                    intent.getStringExtra("update").equals(ApiConstants.deleteAction) ||
                    intent.getStringExtra("update").equals(ApiConstants.messageUpdateEvent)) {
                System.out.println(" notification update postright");
                // This only reloads from the local database. It does not call the server.
                new LoadTask().execute(new String[0]);
            }

        }
    };

    /**
     * This method is used to handle listener events
     */
    private void setupListeners() {
        // A pull to refresh starts a download only when the network is up and the search box is
        // not open. In every other case the spinner is stopped at once, so it never stays
        // spinning.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println(" Refresh items ");
                // If internet not connected stop the swipe refresh
                if (NetworkUtils.isNetworkAvailable(mainActivity)) {

                    // if search box opened stop the swipe refresh process
                    if (session.getString("search_open").equals("true")) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        swipeRefresh.setRefreshing(true);
                        fetchOwners();
                    }

                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        ownerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // enable is never set to true. The refresh gesture is allowed only while the call
                // below returns 0, and is blocked at every other scroll position.
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    recyclerView.getChildAt(0).getTop();
                }
                // Enable or disable the SwipeRefreshLayout based on the first item position
                swipeRefresh.setEnabled(layoutManager.findFirstVisibleItemPosition() == 0 ? true : enable);
            }
        });

        mainActivity.getSearchEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Focus is only made possible once the user touches the field.
                mainActivity.getSearchEditText().setFocusableInTouchMode(true);

                // Any open floating menu is closed before typing starts. Returning false lets the
                // touch go on to the field's normal handling, so the keyboard and cursor still
                // work.
                if (mainActivity.getFabMenu().isOpened()) {
                    mainActivity.getFabMenu().close(true);
                }
                return false;
            }
        });



        mainActivity.getSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is consumed. Other editor actions go on to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DialogUtils.hideKeyboard(mainActivity);
                    handled = true;
                }
                return handled;
            }
        });

        mainActivity.getSearchEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The filter is applied only when there are loaded items. While the list is empty,
                // the adapter may not exist yet, and the clear button stays hidden.
                if (items.size() > 0) {
                    mainActivity.getClearSearchView().setVisibility(View.VISIBLE);
                    adapter.getFilter().filter(charSequence.toString());
                } else {
                    mainActivity.getClearSearchView().setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mainActivity.getClearSearchView().setOnClickListener(this);
    }

    /**
     * This method is used to download owner items from server
     */
    private void fetchOwners() {
        // The spinner is stopped again by LoadTask. That task runs after both a success and an
        // error.
        swipeRefresh.setRefreshing(true);
        // Volley POST request to download owners list
        StringRequest stringRequst = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.boardListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(" owner response -->> " + s.toString());

                    response = new JSONObject(s.toString());
                    success = response.optString("success");
                    message = response.optString("message");

                    // Only "1" counts as success. A missing key gives an empty string and falls to
                    // the message branch.
                    if (success.equals("1")) {

                        result = response.optJSONArray("result");

                        // This is the stored status map for owner boards, keyed by board id. Ids
                        // that come back in this response are flagged true. Ids that do not come
                        // back keep their stored value. The map is written back only after every
                        // entry has been inserted.
                        HashMap<String, Boolean> itemAccepted = database.getBoardIdsByRole("owner");

                        for (int i = 0; i < result.length(); i++) {
                            item = result.getJSONObject(i);

                            BoardEntry entry = new BoardEntry(item.toString());

                            // Flag entries already present in the status map
                            if (itemAccepted.containsKey(entry.getBoardId())) {
                                itemAccepted.put(entry.getBoardId(), true);
                            }

                            // Every returned entry is stored, whether or not its id was already in
                            // the map.
                            database.saveBoard(entry);

                        }

                        // update status
                        database.deleteUnselectedBoards(itemAccepted);

                    } else {
                        // The server text "exception" is replaced by a generic message. Any other
                        // message is shown as sent.
                        if (message.equals("exception")) {
                            Toast.makeText(mainActivity, OwnerFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(mainActivity, OwnerFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                }

                // This runs even when parsing failed, after the catch block has shown the error.
                // The list is always rebuilt from the database, and the "transferOwnership" flag
                // is reset to "0".
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        session.putString("transferOwnership", "0");
                        new LoadTask().execute(new String[0]);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the cached items are still shown, together with the generic
                // error message.
                new LoadTask().execute(new String[0]);
                Toast.makeText(mainActivity, OwnerFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                // This filter value asks for owner boards. The post right screen sends
                // "is_post_right=1" instead.
                params.put(ApiConstants.boardListForKey, "is_owner=1");
                System.out.println(" owner params -->> " + params.keySet().toString());
                return params;
            }
        };
        stringRequst.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(mainActivity).add(stringRequst);
    }

    /**
     * This method is used to check whether items are available or not.
     * If items not yet downloaded then fetch using API call
     */
    public void refreshIfNeeded() {
        // The server is called when the network is up and either the database has no owner items
        // or the view was just created. Otherwise the list comes from the database. For example,
        // returning to a view that still exists, with cached rows, only reloads locally.
        if ((database.getOwnedBoards().size() == 0 || created) && NetworkUtils.isNetworkAvailable(mainActivity)) {
            swipeRefresh.setRefreshing(true);
            fetchOwners();
        } else {
            new LoadTask().execute(new String[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_owner, container, false);

        session = new PrefStore(mainActivity);

        // Fragment already created
        created = true;

        noDataView = (LinearLayout) rootView.findViewById(R.id.ll_noData);

        ownerList = (RecyclerView) rootView.findViewById(R.id.ownerBoardList);
        layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);

        // items is created before any listener is attached, so the size checks never see null
        // before the first load.
        items = new ArrayList<>();

        // Restore recyclerview position
        if (layoutManager != null && layoutState != null) {
            layoutManager.onRestoreInstanceState(layoutState);
        }

        ownerList.setLayoutManager(layoutManager);
        database = new BoardDatabase(mainActivity);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        setupListeners();

        return rootView;
    }

    /**
     * This method is used to remove items
     *
     * @param pos position
     */
    public void removeItem(int pos) {
        // The board id is read before the row is removed from items. pos must be a valid index.
        database.deleteBoard(items.get(pos).getBoardId());
        items.remove(pos);
        adapter.notifyItemRemoved(pos);
        adapter.notifyDataSetChanged();


        // When the last row is removed, the empty view is shown instead of the list.
        if (items.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            ownerList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        layoutState = layoutManager.onSaveInstanceState();
        // The same state is kept in the field, so a rebuilt view in this instance can restore it.
        outState.putParcelable("state", layoutState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The receiver is registered before refreshIfNeeded(), so broadcasts sent during the fetch
        // still cause a reload. It is unregistered again in onPause().
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver, new IntentFilter("Update"));
        super.onResume();

        // Check whether the items available or not
        // If items are not available then fetch it from server
        Log.d("isCreated", created + "");

        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);
        super.onPause();
        // The next onResume() without a new view loads from the database when owner items are already
        // stored.
        created = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearSearch:
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // adapter filter.
                mainActivity.getSearchEditText().setText("");
                mainActivity.getSearchEditText().setHint(getString(R.string.search_hint));
                mainActivity.getClearSearchView().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This class is used to load items on background thread
     */
    private class LoadTask extends AsyncTask {
        private ArrayList<BoardItem> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Load items in this method
        protected String loadItems(String... args) {
            // This runs on a background thread. It reads a new list from the database; items, which
            // the adapter and the UI thread use, is replaced by it on the UI thread in showResult().
            database.open();
            loaded = database.getOwnedBoards();
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItems((String[]) params);
        }

        @Override
        protected void onPostExecute(Object output) {
            showResult((String) output);
        }

        // Notify items in UI thread
        protected void showResult(final String output) {
            super.onPostExecute(output);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Stops the spinner for every path that reaches a reload, including errors.
                    swipeRefresh.setRefreshing(false);
                    items = loaded;

                    if (items.size() > 0) {
                        // Hide noData text and show items list
                        session.getString("isFirstTime").equals("false");
                        noDataView.setVisibility(View.GONE);
                        ownerList.setVisibility(View.VISIBLE);
                        // A new adapter is made on every load, so any active search filter is
                        // dropped.
                        adapter = new OwnerBoardAdapter(mainActivity, items);
                        ownerList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Hide items list and show noData text
                        noDataView.setVisibility(View.VISIBLE);
                        ownerList.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
