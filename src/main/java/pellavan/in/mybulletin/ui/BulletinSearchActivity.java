/*
 * Runs a bulletin search screen. The user submits text with the search button or the keyboard's
 * search action, and both paths make the same network and empty-text checks before calling
 * searchBulletin. searchBulletin sends a Volley POST that carries the stored credentials and the
 * query. It then parses the JSON reply into bulletinList and shows the list through a new
 * SearchBulletinAdapter, or shows a message in noDataText. The loading dialog is created for each
 * search and dismissed on success, on a parse failure and on a network error.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import pellavan.in.mybulletin.adapter.SearchBulletinAdapter;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BulletinSearchItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class BulletinSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private Activity activity;
    private RecyclerView resultsRecyclerView;
    private EditText searchEditText;
    private TextView searchButton,noDataText;
    /**
     * Holds the rows of the current search; searchBulletin empties it before each request, and a
     * new adapter is built on this same list object after each response.
     */
    public ArrayList<BulletinSearchItem> bulletinList = new ArrayList<BulletinSearchItem>();
    private SearchBulletinAdapter resultsAdapter;
    private String success;
    private PrefStore session;
    private LoadingDialog progressDialog;
    /**
     * These hold the last parsed reply and row; only the response callback writes or reads them.
     */
    private JSONObject resultItem, response;
    private JSONArray resultArray;
    private BoardDatabase searchDatabase;
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; overridePendingTransition is called after
        // finishing so the slide animation is used for the exit.
        super.onBackPressed();
        BulletinSearchActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }
    @Override
    public void onClick(View view) {
        // Only the search button is handled here; the editor action listener in onCreate repeats
        // the same checks for the keyboard search key.
        switch (view.getId()) {
            case R.id.tv_search_bulletin:
                // The network check comes first; when offline, the list is hidden, noDataText
                // shows no_internet and a dialog repeats the message, so no request is made.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    DialogUtils.hideKeyboard(activity);
                    // The text is trimmed before the length test, so input such as "   " trims to
                    // length 0 and gets a field error instead of a request.
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchBulletin(searchEditText.getText().toString().trim());
                    } else {
                        searchEditText.setError("Please enter some text for search bulletin");
                    }
                } else {
                    DialogUtils.hideKeyboard(activity);
                    noDataText.setVisibility(View.VISIBLE);
                    resultsRecyclerView.setVisibility(View.GONE);
                    noDataText.setText(activity.getString(R.string.no_internet));
                    DialogUtils.showDialog(activity, activity.getString(R.string.no_internet), activity.getString(R.string.app_name));
                }
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_search);
        activity = BulletinSearchActivity.this;
        session = new PrefStore(activity);
        searchDatabase = new BoardDatabase(activity);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activity.getString(R.string.title_search_bulletin));
        // The toolbar arrow finishes without the slide animation that onBackPressed applies.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText = (EditText) findViewById(R.id.edt_search_bulletin);
        noDataText = (TextView) findViewById(R.id.txt_search_no_data);
        searchButton = (TextView) findViewById(R.id.tv_search_bulletin);
        // The activity itself is the click listener, so taps land in onClick and are routed by
        // view id.
        searchButton.setOnClickListener(BulletinSearchActivity.this);
        DialogUtils.applyCustomFont(BulletinSearchActivity.this,searchButton);
        resultsRecyclerView = (RecyclerView) findViewById(R.id.listBulletinSearch);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(BulletinSearchActivity.this, LinearLayoutManager.VERTICAL, false));
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_SEARCH is consumed; any other action returns false so the system
                // handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        DialogUtils.hideKeyboard(activity);
                        if (searchEditText.getText().toString().trim().length() > 0) {
                            searchBulletin(searchEditText.getText().toString().trim());
                        } else {
                            searchEditText.setError("Please enter some text for search bulletin");
                        }
                    } else {
                        DialogUtils.hideKeyboard(activity);
                        noDataText.setVisibility(View.VISIBLE);
                        resultsRecyclerView.setVisibility(View.GONE);
                        noDataText.setText(activity.getString(R.string.no_internet));
                        DialogUtils.showDialog(activity, activity.getString(R.string.no_internet), activity.getString(R.string.app_name));
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Shows a cancellable spinner, clears old results, then queues a POST whose body comes from
     * getParams below; the reply arrives later in onResponse or onErrorResponse.
     */
    public void searchBulletin(final String searchTxt) {
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        // Clearing first means each reply builds a fresh result set rather than appending to the
        // previous search's rows.
        bulletinList.clear();
        // method 1 is POST
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.searchBoardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(" search response -->> " + response.toString());
                try {
                    BulletinSearchActivity.this.response = new JSONObject(response.toString());
                    // optString gives "" when "success" is absent, so a missing flag is treated
                    // like a failed search and leaves the list empty.
                    success = BulletinSearchActivity.this.response.optString("success");
                    if (success.equals("1")) {
                        resultArray = BulletinSearchActivity.this.response.optJSONArray("result");
                        // Each row's fields are read with optString or optInt, so a missing key
                        // becomes "" or 0 rather than throwing.
                        for (int i = 0; i < resultArray.length(); i++) {
                            resultItem = resultArray.getJSONObject(i);
                            bulletinList.add(new BulletinSearchItem(
                                            resultItem.optString("id"),
                                            resultItem.optString("boardId"),
                                            resultItem.optString("boardName"),
                                            resultItem.optString("followerCount"),
                                            resultItem.optString("boardType"),
                                            resultItem.optInt("numberOfTimeRequested"),
                                            resultItem.optString("confirmation"),
                                            resultItem.optString("ownerName")
                                    )
                            );
                        }
                    }
                    // runOnUiThread runs the block at once when already on the main thread, and
                    // posts it there otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // An empty list covers both zero rows and success not equal to "1",
                            // and both show "No bulletin found".
                            if (bulletinList.size() > 0) {
                                noDataText.setVisibility(View.GONE);
                                resultsRecyclerView.setVisibility(View.VISIBLE);
                                resultsAdapter = new SearchBulletinAdapter(activity, bulletinList,searchDatabase);
                                resultsRecyclerView.setAdapter(resultsAdapter);
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                                resultsRecyclerView.setVisibility(View.GONE);
                                noDataText.setText("No bulletin found");
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not valid JSON hides the list and asks the user to search
                    // again.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    noDataText.setVisibility(View.VISIBLE);
                    resultsRecyclerView.setVisibility(View.GONE);
                    noDataText.setText("Problem occure during search data.\nPlease search again!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                noDataText.setVisibility(View.VISIBLE);
                resultsRecyclerView.setVisibility(View.GONE);
                noDataText.setText("Problem occure during search data.\nPlease search again!");
            }
        }) {
            // Builds the form-encoded POST body; the credentials are read from PrefStore when the
            // request is sent, and searchTxt is the trimmed query captured by the final parameter.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());
                params.put(ApiConstants.boardNameKey, searchTxt);
                return params;
            }

        };
        // Uses a 60000 ms timeout with 0 retries, so there is a single attempt, and a timeout goes
        // to onErrorResponse.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each search.
        Volley.newRequestQueue(activity).add(jsObjRequest);
    }
}
