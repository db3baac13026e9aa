/*
 * Shows one board's posts to a follower as a paged list, merging posts fetched from the server
 * into a local BoardDatabase and then reading them back from that database into a PostAdapter.
 * onCreate reads the board details from the launching intent and calls setupViews, which calls
 * reloadPosts. reloadPosts either shows the local rows through loadPreviousChats or, when the
 * local page is short, calls fetchPostMessages to pull more from the server. The fields offset,
 * pageSize, cursor, responseStatus, deleteMode and selectedPostIds are shared between these
 * methods and their network callbacks, so each callback reads whatever value was written last. A
 * local broadcast receiver, registered in onResume and unregistered in onPause, closes the screen
 * or refreshes posts when board events arrive.
 */
package pellavan.in.mybulletin.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialcab.MaterialCab;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.PostAdapter;
import pellavan.in.mybulletin.model.PostItem;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class FollowerPostPageActivity extends AppCompatActivity implements View.OnClickListener, MaterialCab.Callback,
        PostAdapter.PostActionListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PostAdapter postAdapter;
    /**
     * Reused by both the post-list and the delete responses, so each response overwrites the
     * other's parsed result.
     */
    private JSONObject responseJson;
    private JSONArray postsJsonArray;
    private JSONObject currentPostJson;
    private Handler handler;
    /**
     * Shared by reloadPosts, fetchPostMessages, loadPreviousChats and PreviousChatsTask; each one
     * replaces it, and the fetch error listener checks the count of whichever cursor was assigned
     * last.
     */
    private Cursor cursor;
    private LoadingDialog progressIndicator;
    private PrefStore userPrefs;
    private Toolbar toolbar;
    private StickyRecyclerHeadersDecoration stickyHeader;
    private BoardDatabase postDatabase;
    private Activity activity;
    private boolean firstLoad = true;
    private SwipeRefreshLayout swipeRefresh;
    private MaterialCab actionMode;
    /**
     * Post ids as strings, filled by the delete-all dialog or the contextual bar just before
     * deleteSelectedPosts runs; the request's getParams and its success handler both read it.
     */
    private ArrayList<String> selectedPostIds;
    /**
     * deleteMode is set to "all" or "multi" before a delete and decides whether a successful
     * response wipes the whole board or removes only the selected posts.
     */
    private String deleteMode = "",responseStatus,boardId,boardName,boardType,userType;
    /**
     * offset is the first row of the current page and moves in steps of pageSize: Load more adds
     * one page, and an empty result takes one page back off.
     */
    private int pageSize = 10, offset = 0;
    private Button loadMoreButton;
    /**
     * Each branch calls equals on the "update" extra, so every broadcast sent to this receiver
     * must carry that extra. Three events show a toast and close the screen, a new-message event
     * appends the latest post, and a download event refreshes one row.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("update").equals(ApiConstants.postRightGivenEvent)){
                System.out.println(" notification update follower");
                Toast.makeText(activity,"Owner has given you postright permission", Toast.LENGTH_SHORT).show();
                finish();
            }else if(intent.getStringExtra("update").equals(ApiConstants.ownershipTransferedEvent)){
                Toast.makeText(activity," Now you are the owner of " +boardName+ " board", Toast.LENGTH_SHORT).show();
                finish();
            }else if(intent.getStringExtra("update").equals(ApiConstants.deleteAction)){
                Toast.makeText(activity," Owner has deleted "+boardName+" board", Toast.LENGTH_SHORT).show();
                finish();
            }
            else if(intent.getStringExtra("update").equals(ApiConstants.messagePostedEvent)){
                // Runs in the background to read the newest stored post, then appends it to the
                // end of the list and plays the notification sound.
                new PreviousChatsTask().execute(new String[0]);
            }
            else if(intent.getStringExtra("update").equals(ApiConstants.downloadFileAction)) {
                // Reloads the row for postId from the database and puts it at the given adapter
                // position; both extras fall back to 0 when absent.
                postAdapter.replacePost(intent.getIntExtra("position",0),postDatabase.getPostDetails(intent.getIntExtra("postId",0)));
                postAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message background drawable is set on the window, so it shows behind the list.
        setContentView(R.layout.activity_follower_postpage);
        activity = this;
        handler = new Handler();
        Drawable d = getResources().getDrawable(R.drawable.message_backgound);
        getWindow().setBackgroundDrawable(d);
        // showDeleteAllDialog inflates its layout with this inflater, so it must be set before the
        // options menu can be used.
        layoutInflater = LayoutInflater.from(activity);
        ///setting up data
        userPrefs = new PrefStore(activity);
        selectedPostIds = new ArrayList<>();
        postDatabase = new BoardDatabase(activity);
        // boardId is the key for every database query and server request below, and onStart stores
        // it as the current board.
        boardId = getIntent().getStringExtra("boardId");
        boardName = getIntent().getStringExtra("name");
        userType = getIntent().getStringExtra("userType");
        boardType = getIntent().getStringExtra("boardType");
        loadMoreButton = (Button) findViewById(R.id.btn_loadMore);
        loadMoreButton.setOnClickListener(this);
        loadMoreButton.setVisibility(View.GONE);
        ////////////// Setting up custom toolbar
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(boardName);  
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){ 
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the toolbar opens ProfileActivity for this board, passing along the board
        // details and the position extra from the launching intent.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("boardId", boardId);
                intent.putExtra("userType", userType);
                intent.putExtra("boardType", boardType);
                intent.putExtra("position", getIntent().getIntExtra("position", 0));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
            }
        });
        // Must run after postDatabase, boardId and the button are set, because setupViews
        // immediately calls reloadPosts.
        setupViews();
    }
    /**
     * Posts the user's credentials, the board id and a limit of offset and pageSize to the
     * post-list endpoint. On success it stores every returned post in the database and then
     * rebuilds the whole list from a database cursor. isForwardPaging picks both the row count to
     * read back and the scroll target. On a network error it falls back to loadPreviousChats.
     */
    private void fetchPostMessages(final boolean isForwardPaging) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.postListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(" getPostMessageList response -->> " + response.toString());
                    responseJson = new JSONObject(response.toString());
                    responseStatus = responseJson.optString("success");
                    if (responseStatus.equals("1")) {
                        postsJsonArray = responseJson.optJSONArray("result");
                        for (int i = 0; i < postsJsonArray.length(); i++) {
                            currentPostJson = postsJsonArray.optJSONObject(i);
                            // Text posts and all other post types are stored with the same fields;
                            // the only difference is the first of the three flag arguments, "1"
                            // for text and "0" otherwise.
                            if (currentPostJson.optString("postType").equals("text")) {//post message
                                postDatabase.storePostKeepingFile(boardId, Integer.parseInt(currentPostJson.optString("postId")),
                                        currentPostJson.optString("messageTime"), currentPostJson.optString("message"),
                                        currentPostJson.optString("userName"), currentPostJson.optString("postedfile"), "1", "1", "1",
                                        currentPostJson.optString("rating"), currentPostJson.optString("userRating"), currentPostJson.optString("postType"),
                                        currentPostJson.optString("thumbnailPath"));
                            } else {//post file
                                postDatabase.storePostKeepingFile(boardId, Integer.parseInt(currentPostJson.optString("postId")),
                                        currentPostJson.optString("messageTime"), currentPostJson.optString("message"),
                                        currentPostJson.optString("userName"), currentPostJson.optString("postedfile"), "0", "1", "1",
                                        currentPostJson.optString("rating"), currentPostJson.optString("userRating"), currentPostJson.optString("postType"),
                                        currentPostJson.optString("thumbnailPath"));
                            }
                        }
                        // Reads back everything up to the end of the current page. With offset 20
                        // and pageSize 10, the forward form gives 20 + 10 = 30 and the other gives
                        // ((20 / 10) + 1) * 10 = 30. The two forms differ only when offset is not
                        // a multiple of pageSize, for example 25, which gives 35 against 30.
                        cursor = postDatabase.getLatestPosts(boardId, String.valueOf(isForwardPaging ? offset + pageSize : ((offset / pageSize) + 1) * pageSize));
                    }
                } catch (Exception e) {
                    // Any parse or storage failure is treated like a server failure, so the UI
                    // step below shows the error toast instead of reading the cursor.
                    responseStatus = "0";
                    swipeRefresh.setRefreshing(false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if (responseStatus.equals("1")) {
                            try {
                                // The adapter is emptied and refilled from the cursor, so the list
                                // shows every stored row up to the requested count, not only the
                                // new page.
                                postAdapter.clearPosts();
                                while (cursor.moveToNext()) {
                                    // Each PostItem takes cursor columns 2 to 15 in order, with
                                    // column 3 passed twice; PreviousChatsTask and
                                    // loadPreviousChats build items the same way.
                                    postAdapter.addPost(new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                            cursor.getString(6), cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15)));
                                }
                                postAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                System.out.println(" getPostMessageList error --> " + e.toString());
                                swipeRefresh.setRefreshing(false);
                            }
                            // The board is marked read only after a successful load has been
                            // shown.
                            postDatabase.markBoardAsRead(boardId);
                            if (isForwardPaging) {
                                // For forward paging the scroll target is measured back from the
                                // end by offset. For example, 30 items with offset 20 scroll to
                                // position 9.
                                recyclerView.scrollToPosition(postAdapter.getItemCount() - (offset) - 1);
                            } else {
                                recyclerView.scrollToPosition(postAdapter.getItemCount() - 1);
                            }
                        } else {
                            Toast.makeText(activity, "Problem in Loading Posts.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path still shows local data. If the last cursor had no rows, offset
                // goes back one page before the database is read again.
                swipeRefresh.setRefreshing(false);
                postDatabase.markBoardAsRead(boardId);
                if(cursor.getCount() > 0){

                }else{
                    offset = offset - pageSize;
                }
                loadPreviousChats();
                Toast.makeText(activity, "Problem in Loading Posts.", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put(ApiConstants.emailKey,userPrefs.getEmail());
                postParams.put(ApiConstants.passwordKey,userPrefs.getPassword());
                postParams.put(ApiConstants.boardIdKey,boardId);
                postParams.put(ApiConstants.userIdKey,userPrefs.getUserId());
                // Sent as "offset,pageSize", for example "20,10" for the third page.
                postParams.put(ApiConstants.limitKey,offset+","+pageSize);
                return postParams;
            }
        };
        // 60 second timeout with zero retries, so a failed request is reported once and not sent
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Wires the RecyclerView to a PostAdapter backed by the same database, with sticky headers
     * drawn from that adapter, and then triggers the first load.
     */
    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.followerBoardList);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        postAdapter = new PostAdapter(activity, this,postDatabase);
        recyclerView.setAdapter(postAdapter);
        stickyHeader = new StickyRecyclerHeadersDecoration(postAdapter);
        recyclerView.addItemDecoration(stickyHeader);
        // The first load passes false, so a short local page leads to a server fetch.
        reloadPosts(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println(" Refresh items ");
                // Pull to refresh only contacts the server when a network is available; otherwise
                // the spinner is simply stopped. It uses the non-forward row count.
                if(NetworkUtils.isNetworkAvailable(activity)) {
                    loadMoreButton.setVisibility(View.GONE);
                    fetchPostMessages(false);
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull to refresh is enabled only while the first item is visible, so it cannot
                // fire in the middle of the list.
                swipeRefresh.setEnabled(layoutManager.findFirstVisibleItemPosition() == 0);
                // The Load more button appears only at the top of the list and only when the last
                // visible position is at least 2, meaning three or more rows are in the list.
                if ((layoutManager.findFirstVisibleItemPosition() == 0) && (layoutManager.findLastVisibleItemPosition() >= 2)) {
                    loadMoreButton.setVisibility(View.VISIBLE);
                } else {
                    loadMoreButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called from onResume, so opening the board clears every notification this app has posted,
     * not only those for this board.
     */
    private void cancelNotifications() {
        NotificationManager nMgr = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }
    /**
     * Rebuilds the list from the database alone, reading ((offset / pageSize) + 1) * pageSize
     * rows. For example, offset 0 with pageSize 10 reads 10 rows, and offset 10 reads 20. The
     * cursor is walked in a Runnable posted to the handler, so the adapter is filled after the
     * current UI work finishes.
     */
    private void loadPreviousChats() {
        postAdapter.clearPosts();
        cursor = postDatabase.getLatestPosts(boardId, String.valueOf(((offset / pageSize) + 1) * pageSize));
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while (cursor.moveToNext()) {
                        System.out.println(" getPreviousChat -- while ");
                        System.out.println(" exist --> "+cursor.getString(6)+" @@@@ "+cursor.getString(7)+" @@@@ "+new File(cursor.getString(6)).exists());
                        // When column 7 is "1", the path in column 6 is checked on disk. If the
                        // file is gone, the item is built with "2" in place of column 7's value;
                        // the stored row itself is not changed.
                        if (cursor.getString(7).equals("1")) {
                            if(new File(cursor.getString(6)).exists()) {
                                postAdapter.addPost(new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15)));
                            }else{
                                // stored file no longer exists
                                postAdapter.addPost(new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                        cursor.getString(6), "2", cursor.getString(8),cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12), cursor.getString(13), cursor.getString(14),cursor.getString(15)));
                            }
                        } else {
                            postAdapter.addPost(new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                    cursor.getString(6), cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15)));
                        }
                    }
                    postAdapter.notifyDataSetChanged();
                    // Same scroll target rule as forward paging in fetchPostMessages. An exception
                    // while reading the cursor ends the loop quietly, leaving whatever items were
                    // already added.
                    recyclerView.scrollToPosition(postAdapter.getItemCount() - (offset) - 1);
                } catch (Exception e) {
                }
            }
        });
    }

    public Dialog confirmDialog;
    public LayoutInflater layoutInflater;
    /**
     * Builds a custom title-less confirm dialog from the shared confirm layout and hides two of
     * its sections. Confirming selects every post currently in the adapter and runs the delete
     * with deleteMode "all".
     */
    private void showDeleteAllDialog() {
        confirmDialog = new Dialog(activity);
        this.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = this.layoutInflater.inflate(R.layout.dialog_confirm, null);
        TextView confirmTxt = (TextView) dialogView.findViewById(R.id.confirm_txt);
        confirmTxt.setText("Are you sure? You want to delete all your Posts?");
        Button yesButton = (Button) dialogView.findViewById(R.id.btnYes);
        Button noButton = (Button) dialogView.findViewById(R.id.btnNo);
        dialogView.findViewById(R.id.llDeleteBoardPass).setVisibility(View.GONE);
        dialogView.findViewById(R.id.viewDeleteBoard).setVisibility(View.GONE);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                selectedPostIds.clear();
                // The ids come from the adapter, so only the posts currently loaded are sent, not
                // every post stored for the board.
                for (int i = 0; i < postAdapter.getPosts().size(); i++) {
                    selectedPostIds.add(String.valueOf(postAdapter.getPost(i).postId));
                }
                deleteMode = "all";
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    deleteSelectedPosts();
                } else {
                    // Without a network nothing is deleted; any open selection bar is ended and a
                    // no-internet dialog is shown.
                    if (actionMode != null) {
                        if (actionMode.isActive()) {
                            postAdapter.clearSelection();
                            actionMode.finish();
                            actionMode = null;
                        }

                    }
                    DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        this.confirmDialog.setContentView(dialogView);
        this.confirmDialog.show();
    }

    /**
     * Shows a cancellable spinner and posts the credentials and the selected ids to the delete
     * endpoint. On success it clears the board's stored last message and deletes the posts from
     * the database, then updates the adapter on the UI thread. The spinner is dismissed on every
     * path, including a failed response, a JSON error and a network error.
     */
    private void deleteSelectedPosts() {
        progressIndicator = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressIndicator.setCancellable(true);
        progressIndicator.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.deletePostUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(" deletePost response -->> " + response.toString());
                try {
                    responseJson = new JSONObject(response.toString());
                    responseStatus = responseJson.optString("success");
                    if (responseStatus.equals("1")) {
                        postDatabase.clearLastMessage(boardId);
                        if (deleteMode.equals("all")) {
                            // In "all" mode the board's posts are removed from the database in one
                            // call; otherwise each id is parsed and deleted one by one, which
                            // throws if an id is not numeric.
                            postDatabase.deletePostsOfBoard(boardId);
                            postAdapter.clearPosts();
                        } else {
                            for (int i = 0; i < selectedPostIds.size(); i++) {
                                postDatabase.deletePost(Integer.parseInt(selectedPostIds.get(i)));
                            }
                        }
                    } else {
                        progressIndicator.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressIndicator.dismiss();
                            // The selection bar is ended whether or not the server reported
                            // success.
                            if (actionMode != null) {
                                if (actionMode.isActive()) {
                                    postAdapter.clearSelection();
                                    actionMode.finish();
                                    actionMode = null;
                                }
                            }
                            if (responseStatus.equals("1")) {
                                if (deleteMode.equals("all")) {
                                    postAdapter.clearPosts();
                                } else {
                                    // Each selected id is passed to removePostByFile, and the
                                    // whole list is refreshed afterwards.
                                    for (int i = 0; i < selectedPostIds.size(); i++) {
                                        postAdapter.removePostByFile(selectedPostIds.get(i));
                                        postAdapter.notifyItemChanged(i);
                                    }
                                }
                                postAdapter.notifyDataSetChanged();
                                // After a delete, the list scrolls to the last remaining item.
                                recyclerView.scrollToPosition(postAdapter.getItemCount() - 1);
                                Toast.makeText(activity, "Delete Post Successful.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Problem in Deleting Posts.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressIndicator.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressIndicator.dismiss();
                Toast.makeText(activity, "Problem in Deleting Posts.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParams = new HashMap<String, String>();
                // Formats the ids as a parenthesised comma list. For example, ids 12, 15 and 20
                // give "(12,15,20)", and an empty selection gives "()".
                StringBuilder postIds = new StringBuilder();
                postIds.append("(");
                postParams.put(ApiConstants.emailKey, userPrefs.getEmail());
                postParams.put(ApiConstants.passwordKey, userPrefs.getPassword());
                postParams.put(ApiConstants.userIdKey, userPrefs.getUserId());
                for (int i = 0; i < selectedPostIds.size(); i++) {
                    if (i == (selectedPostIds.size() - 1)) {
                        postIds.append(selectedPostIds.get(i));
                    } else {
                        postIds.append(selectedPostIds.get(i)).append(",");
                    }
                }
                postIds.append(")");
                postParams.put(ApiConstants.postIdKey, postIds.toString());
                System.out.println(" deletePost param --> " + postIds.toString());
                return postParams;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Toggles the row's selection. When none are left selected, the bar is finished. Otherwise the
     * bar is created on first use or restarted if inactive, and its title shows the selected
     * count.
     */
    @Override
    public void onIconClick(int position) {
        postAdapter.toggleSelection(position);
        if (postAdapter.getSelectedCount() == 0) {
            this.actionMode.finish();
        } else {
            if (actionMode == null) {
                actionMode = new MaterialCab(this, R.id.cab_stub).start(FollowerPostPageActivity.this);
            } else if (!actionMode.isActive()) {
                actionMode.reset().start(FollowerPostPageActivity.this);
            }
            this.actionMode.setTitle(getString(R.string.x_selected, postAdapter.getSelectedCount()));
        }
    }

    @Override
    public void onItemClick(int position, boolean startSelection) {
        if (startSelection) {
            onIconClick(position);
        } else {
            if (actionMode != null) {
                if (actionMode.isActive()) {
                    onIconClick(position);
                }
            }
        }
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        selectedPostIds.clear();
        for (int i = 0; i < postAdapter.getSelectedIds().size(); i++) {
            selectedPostIds.add(String.valueOf(postAdapter.getPost(postAdapter.getSelectedIds().get(i)).postId));
        }
        deleteMode = "multi";
        if (NetworkUtils.isNetworkAvailable(activity)) {
            deleteSelectedPosts();
        } else {
            if (actionMode != null) {
                if (actionMode.isActive()) {
                    postAdapter.clearSelection();
                    actionMode.finish();
                    actionMode = null;
                }

            }
            DialogUtils.showDialog(activity, getString(R.string.no_internet), getString(R.string.app_name));
        }

        return true;
    }

    /**
     * An untyped AsyncTask whose background step reads the newest stored post for this board into
     * the shared cursor. The UI step then appends those rows, scrolls to the end and plays the
     * default notification sound.
     */
    private class PreviousChatsTask extends AsyncTask {
        protected String loadChats(String... jsonString) {
            cursor = postDatabase.getLatestPost(boardId);
            return null;
        }

        protected void showChatsOnUi(String result) {
            // Called from onPostExecute, so this super call goes to the base implementation once
            // more.
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    while (cursor.moveToNext()) {
                        System.out.println(" message "+cursor.getString(15));
                        postAdapter.addPost(new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                cursor.getString(6), cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15)));
                    }
                    postAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(postAdapter.getItemCount() - 1);
                    // Any failure to load or play the notification sound is ignored, so the list
                    // update still stands.
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the receiver calls execute with a String array, which becomes
            // the params array itself; an execute call with other argument types would throw
            // ClassCastException here.
            return loadChats((java.lang.String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showChatsOnUi((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Clears the adapter's selection and resets the bar so onIconClick can start it again.
     */
    @Override
    public boolean onCabFinished(MaterialCab mode) {
        postAdapter.clearSelection();
        actionMode.reset();
        return true;
    }

    /**
     * Uses reflection to set mOptionalIconsVisible on the menu when its class is MenuBuilder, so
     * the bar's overflow items show their icons. Any reflection failure is printed and the bar is
     * still created.
     */
    @Override
    public boolean onCabCreated(MaterialCab mode, Menu menu) {
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Field field = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                field.setAccessible(true);
                field.setBoolean(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads one page of pageSize rows starting at offset from the database. A full page is shown
     * locally through loadPreviousChats. A short or empty page goes to the server through
     * fetchPostMessages(true), unless forceLoad is set, in which case it stays local. For example,
     * with pageSize 10 and 4 stored rows, a false forceLoad triggers a fetch.
     */
    public void reloadPosts(boolean forceLoad) {
        postAdapter.clearPosts();
        cursor = postDatabase.getPostList(boardId, String.valueOf(offset),String.valueOf(pageSize));
        if ((cursor.getCount() == 0) || (cursor.getCount() < pageSize)) {
            if(forceLoad){
                postDatabase.markBoardAsRead(boardId);
                if(cursor.getCount() > 0){

                }else{
                    // An empty local page steps offset back by one page, so the next Load more
                    // asks for the same page again.
                    offset = offset - pageSize;
                }
                loadPreviousChats();
            }else {
                fetchPostMessages(true);
            }
        } else {
            postDatabase.markBoardAsRead(boardId);
            if(cursor.getCount() > 0){

            }else{
                offset = offset - pageSize;
            }
            loadPreviousChats();
        }
    }

    /**
     * Closes the screen with a slide animation opposite to the one used when opening the profile.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loadMore:
                System.out.println(" load more click ");
                loadMoreButton.setVisibility(View.GONE);
                offset += pageSize;
                reloadPosts(false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete-all entry uses item id 1, which onOptionsItemSelected matches to open the
        // confirm dialog.
        MenuItem deleteAll = menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.action_delete_all));
        deleteAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showDeleteAllDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The receiver is unregistered while paused, so broadcasts sent in the background are not
        // handled here. Clearing "currentbId" pairs with onStart, which stores the board id.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        super.onPause();
        userPrefs.putString("currentbId", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 112 is the request code used in onStart. A result for either storage permission
        // writes "storage" as "true" or "false", and a later entry in the arrays overwrites an
        // earlier one.
        switch (requestCode) {
            case 112:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                        if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")){
                            userPrefs.putString("storage","true");
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        if(permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")){
                            userPrefs.putString("storage","false");
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Listens for local broadcasts with the action "Update", which the receiver then
        // dispatches on the "update" extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("Update"));
        super.onResume();
        cancelNotifications();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this board as the one currently open while the screen is started.
        userPrefs.putString("currentbId", boardId);
        // From API 23, any missing storage permissions are requested together under code 112.
        // "storage" is set to "true" if either permission is already held.
        if (Build.VERSION.SDK_INT >= 23){
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if (!(hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                userPrefs.putString("storage", "true");
            }
            if (!(hasReadContactsPermission == PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                userPrefs.putString("storage", "true");
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        112);
            }
        }
        // The launching intent must carry a "from" extra, since equals is called on it. When the
        // screen is opened from a notification, the local posts are shown again.
        if(getIntent().getStringExtra("from").equals("notification")){
            loadPreviousChats();
        }
    }
}
