/*
 * Shows the boards the user holds post rights on, kept in a local database and refreshed from the
 * server. onResume() registers a broadcast receiver and calls refreshIfNeeded(), which either
 * sends a POST through fetchPostRight() or just runs LoadTask. fetchPostRight() saves each
 * returned board, hands the stored-id map to the database for pruning, then runs LoadTask.
 * LoadTask reads the database off the UI thread and replaces items and the adapter on the UI
 * thread. The host activity's search box and clear button filter that adapter, and the shared
 * items list is also where removeItem() positions point.
 */
package pellavan.in.mybulletin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import pellavan.in.mybulletin.adapter.PostRightBoardAdapter;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.ui.MainChildFragment;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * This is Post right fragment
 * Post right board items display and search item will be shown here
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class PostRightBoardFragment extends MainChildFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout noDataView;
    private RecyclerView postRightList;
    private PostRightBoardAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private PrefStore session;
    private JSONObject response, item;
    private JSONArray result;
    private String success, message;
    private BoardDatabase database;
    // The list the current adapter shows; LoadTask replaces it wholesale and removeItem() indexes
    // into it, so broadcast positions refer to this list.
    private ArrayList<BoardItem> items;
    // Cleared in onPause(); while it is true, refreshIfNeeded() goes to the server even if
    // post-right boards are already stored.
    private boolean created = false;

    // Broadcast receiver to update item
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "update" value of "0" removes the row at the "position" extra; -1 is the default
            // when no position is sent, and then nothing happens. For example, "0" with position 2
            // removes the third row from both the database and the list.
            if (intent.getStringExtra("update").equals("0")) {
                int index = intent.getIntExtra("position", -1);
                if (index != -1) {
                    removeItem(index);
                }
            } else if (intent.getStringExtra("update").equals(ApiConstants.postRightGivenEvent) ||
                    intent.getStringExtra("update").equals(ApiConstants.postRightGiveUpEvent) ||
                    intent.getStringExtra("update").equals(ApiConstants.ownershipTransferedEvent) ||
                    intent.getStringExtra("update").equals(ApiConstants.deleteAction) ||
                    intent.getStringExtra("update").equals(ApiConstants.messageUpdateEvent)) {
                // Each of the listed events only reloads from the database; none of them starts a
                // server fetch.
                System.out.println(" notification update postright");
                new LoadTask().execute(new String[0]);
            }
        }
    };

    /**
     * This method is used to handle listener events
     */
    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println(" Refresh items ");
                // When offline or while the search box is open, the spinner is stopped at once, so
                // it never keeps spinning without a fetch behind it.
                if (NetworkUtils.isNetworkAvailable(mainActivity)) {
                    if (session.getString("search_open").equals("true")) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        swipeRefresh.setRefreshing(true);
                        fetchPostRight();
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        postRightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only when the first visible position is 0, so a
                // downward drag in mid-list scrolls instead of refreshing. For example, with row 5
                // at the top, setEnabled(false) is called.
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
                // Returning false lets the normal touch handling (cursor, keyboard) still run
                // after focus is allowed.
                mainActivity.getSearchEditText().setFocusableInTouchMode(true);
                return false;
            }
        });
        mainActivity.getSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is consumed, after hiding the keyboard; any other action
                // returns false and keeps its default handling.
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
                // Filtering runs only when the list has rows; with an empty list the clear button
                // is hidden and the adapter is not touched.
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
        // The fragment's onClick() handles the clear button.
        mainActivity.getClearSearchView().setOnClickListener(this);
    }

    /**
     * This method is used to download post right items from server
     */
    private void fetchPostRight() {
        // Volley POST request to download board items
        StringRequest stringRequst = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.boardListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(" post right response -->> " + s.toString());

                    // A success value of "1" means the "result" array holds the boards; any other
                    // value shows the server message, with "exception" mapped to the generic error
                    // text.
                    response = new JSONObject(s.toString());
                    success = response.optString("success");
                    message = response.optString("message");

                    if (success.equals("1")) {
                        result = response.optJSONArray("result");

                        // The map holds the stored post-right ids, and an id is set to true when
                        // the server returns it again. For example, with A and B stored and a
                        // response of [A, C], the map becomes {A: true, B: false}; C is saved but
                        // never added to the map.
                        HashMap<String, Boolean> itemAccepted = database.getBoardIdsByRole("postright");

                        for (int i = 0; i < result.length(); i++) {
                            // If "result" is absent, result is null and the loop throws; the catch
                            // then shows the generic message and the reload below still runs.
                            item = result.getJSONObject(i);
                            BoardEntry entry = new BoardEntry(item.toString());
                            // Flag entries already present in the status map
                            if (itemAccepted.containsKey(entry.getBoardId())) {
                                itemAccepted.put(entry.getBoardId(), true);
                            }
                            database.saveBoard(entry);
                        }
                        // update status
                        database.deleteUnselectedBoards(itemAccepted);
                    } else {
                        if (message.equals("exception")) {
                            Toast.makeText(mainActivity, PostRightBoardFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(mainActivity, PostRightBoardFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                }
                // This runs even after a parse error, once it is shown. It resets "transferOwnership"
                // to "0" and rebuilds the list from the database.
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
                // On a network or server error the stored list is reloaded, which also stops the
                // spinner; "transferOwnership" is left as it is on this path.
                new LoadTask().execute(new String[0]);
                Toast.makeText(mainActivity, PostRightBoardFragment.this.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These are sent as form fields; "is_post_right=1" asks the list endpoint for
                // post-right boards only.
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardListForKey, "is_post_right=1");
                System.out.println(" post right params -->> " + params.keySet().toString());
                return params;
            }
        };
        // A 60-second timeout with zero retries, so the POST is sent only once.
        stringRequst.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for every fetch.
        Volley.newRequestQueue(mainActivity).add(stringRequst);
    }

    /**
     * This method is used to check whether items are available or not.
     * If items not yet downloaded then fetch using API call
     */
    public void refreshIfNeeded() {
        // Fetches only when the network is available and either no post-right boards are stored or
        // created is true; otherwise it just shows what the database holds.
        if ((database.getBoardsWithPostRight().size() == 0 || created) && NetworkUtils.isNetworkAvailable(mainActivity)) {
            swipeRefresh.setRefreshing(true);
            fetchPostRight();
        } else {
            new LoadTask().execute(new String[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postright, container, false);

        // The database and the views must exist before setupListeners(), which uses swipeRefresh,
        // postRightList and the activity's search views.
        database = new BoardDatabase(mainActivity);
        session = new PrefStore(mainActivity);

        noDataView = (LinearLayout) rootView.findViewById(R.id.ll_noData);

        postRightList = (RecyclerView) rootView.findViewById(R.id.postrightBoardList);
        layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);

        // Starts empty, so text typed before the first load only hides the clear button.
        items = new ArrayList<>();

        postRightList.setLayoutManager(layoutManager);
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
        // The row is deleted from the database by board id before it leaves the list; pos must be
        // a valid index in items.
        database.deleteBoard(items.get(pos).getBoardId());
        items.remove(pos);
        adapter.notifyItemRemoved(pos);
        // After the single-row removal notice, all rows are rebound so the positions held by the
        // remaining rows match the list again.
        adapter.notifyDataSetChanged();

        // When the last row goes, the empty view replaces the list.
        if (items.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            postRightList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Registering Broadcast receiver to update item
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver, new IntentFilter("Update"));

        // The receiver is registered before refreshIfNeeded(), so broadcasts sent while a fetch is
        // running still trigger a reload; onPause() unregisters it, which keeps the two calls
        // paired.
        super.onResume();

        // Check whether the items available or not
        // If items are not available then fetch it from server
        Log.d("isCreated", created + "");
        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        // Unregistering Broadcast receiver to update item
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);

        super.onPause();
        // A later onResume() then fetches only when no post-right boards are stored.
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
                // Clearing the text fires onTextChanged() with an empty string, which resets the
                // adapter's filter when rows exist.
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
        /**
         * Written on the background thread and read on the UI thread in showResult().
         */
        private ArrayList<BoardItem> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Load items in this method
        protected String loadItems(String... args) {
            // This runs on a background thread and reads a new list from the database; showResult()
            // puts it in place of items on the UI thread.
            database.open();
            // The database is opened before each read, since this runs on the task's own thread.
            loaded = database.getBoardsWithPostRight();
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Every caller passes new String[0], so this cast holds.
            return loadItems((String[]) params);
        }

        @Override
        protected void onPostExecute(Object output) {
            showResult((String) output);
        }

        // Notify items in UI thread
        protected void showResult(final String output) {
            // onPostExecute() already runs on the UI thread, so runOnUiThread() runs the block at
            // once.
            super.onPostExecute(output);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Stops the spinner for both the fetch path and the database-only path.
                    swipeRefresh.setRefreshing(false);
                    // A new adapter is made on each load, so any filter text in the search box is
                    // not applied to the fresh list.
                    items = loaded;
                    if (items.size() > 0) {
                        // Hide noData text and show items list
                        noDataView.setVisibility(View.GONE);
                        postRightList.setVisibility(View.VISIBLE);
                        adapter = new PostRightBoardAdapter(mainActivity, items);
                        postRightList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Hide items list and show noData text
                        noDataView.setVisibility(View.VISIBLE);
                        // With no stored boards, only the empty view is shown.
                        postRightList.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
