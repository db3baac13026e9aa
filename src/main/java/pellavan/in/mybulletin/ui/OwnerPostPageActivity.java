/*
 * Shows one board's posts to its owner or to a member allowed to post, using a local BoardDatabase
 * cache in front of a remote server reached through Volley. Posts are read from the database one
 * page at a time; when the cached page is short, fetchPostsFromServer downloads that page, stores
 * every returned post and rebuilds the adapter from the database. Sending text, a photo or a file
 * first stores a local row under a random temporary id and shows it; for text, postTextMessage
 * then replaces that row with the server's post. Many flows share fields such as cursor,
 * responseStatus, messageType, filePath and tempId, so each one overwrites values the next reads.
 * Local broadcasts on the "Update" action, received between onResume and onPause, refresh the
 * list, track uploads or close the screen.
 */
package pellavan.in.mybulletin.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.OwnerPostAdapter;
import pellavan.in.mybulletin.circularanimator.CircularAnimator;
import pellavan.in.mybulletin.circularanimator.CircularAnimatorFactory;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.model.PostItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.InternalStorageContentProvider;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class OwnerPostPageActivity extends AppCompatActivity implements View.OnClickListener, MaterialCab.Callback, OwnerPostAdapter.PostActionListener {

    /**
     * Board item taken from the launching intent; it is only passed on unchanged to
     * ProfileActivity when the toolbar is tapped.
     */
    private BoardItem ownerBoardList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private OwnerPostAdapter adapter;
    private StickyRecyclerHeadersDecoration headerDecoration;
    private ArrayList<PostItem> messages;
    /**
     * messageText is set by the send button just before a TextPostTask is built, because that task
     * copies it when it is created; messageType is read by postTextMessage's getParams to choose
     * between a text, image or document payload.
     */
    private String boardName, userName, userType, boardType, boardId, messageText, messageType;
    private EditText messageInput;
    private ImageView sendButton;
    /**
     * Temporary id of the latest image post, written in ImagePostTask's background step and read
     * again in its onPostExecute to build the list item.
     */
    private int tempId;
    private PrefStore session;
    private BoardDatabase database;
    /**
     * One ContentValues reused by every postTextMessage response; each result overwrites the same
     * two keys before the row is updated.
     */
    private ContentValues contentValues;
    private String fileName;
    private LinearLayout revealLayout;
    /**
     * True while the attach menu is invisible; when it is false, scrolls, touches, toolbar taps
     * and menu creation close the menu instead of doing their usual work.
     */
    private boolean revealHidden = true;
    /**
     * Response fields shared by every request callback; each response overwrites them, so a UI
     * Runnable reads whatever the latest response left.
     */
    private String responseStatus, responseMessage;
    private JSONObject responseJson;
    private JSONArray resultArray;
    private JSONObject postJson;
    public Dialog dialog;
    public LayoutInflater inflater;
    /**
     * Either "all" or "multi", set just before deleteSelectedPosts; it decides whether a
     * successful delete clears the whole board or removes only the ids in selectedIds.
     */
    private String deleteScope = "";
    private LoadingDialog progressDialog;
    private Activity activity;
    /**
     * Shared by loadPosts, fetchPostsFromServer, showCachedPosts and LoadMessagesTask, each of
     * which reassigns it; the fetch error listener reads whichever cursor was set last.
     */
    private Cursor cursor;
    private Handler handler;
    /**
     * Post ids, as strings, that the next delete request sends; both delete paths clear and refill
     * it before calling deleteSelectedPosts.
     */
    private ArrayList<String> selectedIds;
    private MaterialCab actionMode;
    private RelativeLayout homeLayout;
    private Toolbar toolbar;
    /**
     * pageOffset grows by pageSize on each load-more tap and is sent as the first half of the
     * server limit "offset,size"; together they also set how many cached rows are shown.
     */
    private int pageSize = 10;
    private int pageOffset = 0;
    private Button loadMoreButton;
    private ImageButton photoButton, galleryButton, documentButton;
    /**
     * Ids of the options menu items; the delete-all item uses the literal 4, and
     * onOptionsItemSelected switches on the literals 1 to 4 that match these values.
     */
    private final int attachMenuId = 1, rightsMenuId = 2, giveUpMenuId = 3;
    private File renamedPhotoFile, tempPhotoFile;
    private String filePath;
    private Uri outputUri;
    /**
     * Set to true on any successful picker or camera result and checked before opening another
     * one; it becomes false again only through the "ImagePost" broadcast or when a file type is
     * refused.
     */
    boolean uploadRunning = false;
    /**
     * -1 means a confirmed text post is appended; any other value is the adapter index that
     * insertPost overwrites. It is reset to -1 after every postTextMessage response.
     */
    private int replaceIndex = -1;


    /**
     * Clears the adapter and queries one page of cached posts at pageOffset. A full page (count at
     * least pageSize) or forceLoad shows the cache; a short page fetches from the server with
     * forward paging. Example: pageSize 10, pageOffset 10, and the query returns 4 rows, so
     * fetchPostsFromServer(true) runs. The cursor only decides the branch, because showCachedPosts
     * runs its own query.
     */
    private void loadPosts(boolean forceLoad) {

        adapter.clearItems();
        cursor = database.getPostList(boardId, String.valueOf(pageOffset), String.valueOf(pageSize));
        if ((cursor.getCount() != 0 && cursor.getCount() >= pageSize) || forceLoad) {

            database.markBoardAsRead(boardId);
            // Only reachable through forceLoad: an empty page moves pageOffset back one page, for
            // example from 20 to 10, so the displayed range stays on rows that exist.
            if (cursor.getCount() <= 0) {
                pageOffset = pageOffset - pageSize;
            }
            showCachedPosts();
        } else {
            fetchPostsFromServer(true);
        }
    }



    /**
     * POSTs the credentials, the board id and the limit "pageOffset,pageSize" to the post-list
     * endpoint. On success "1" it stores every returned post in the database and then reads the
     * newest posts back, so the list always comes from the database and not straight from JSON.
     * isForwardPaging is true when called from loadPosts and false for pull-to-refresh; it changes
     * how many rows are read back and where the list scrolls.
     */
    private void fetchPostsFromServer(final boolean isForwardPaging) {
        StringRequest postMessageReq = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.postListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(" getPostMessageList response -->> " + response.toString());
                    responseJson = new JSONObject(response.toString());
                    // The server reports success as the string "1"; any other value, including a
                    // missing key (optString gives ""), counts as failure.
                    responseStatus = responseJson.optString("success");
                    messageText = responseJson.optString("message");

                    if (responseStatus.equals("1")) {

                        resultArray = responseJson.optJSONArray("result");

                        // Each post is written with storePostKeepingFile, so posts already in the
                        // cache are stored again under their server id instead of being skipped.
                        for (int k = 0; k < resultArray.length(); k++) {

                            postJson = resultArray.optJSONObject(k);
                            // Text posts and all other types differ only in the first of the three
                            // flag arguments ("1" for text, "0" otherwise); every other value
                            // comes straight from the JSON.
                            if (postJson.optString("postType").equals("text")) {

                                // Integer.parseInt throws on a missing or non-numeric postId; the
                                // catch below then marks the whole response failed, even though
                                // earlier rows in the loop are already stored.
                                database.storePostKeepingFile(boardId, Integer.parseInt(postJson.optString("postId")),
                                        postJson.optString("messageTime"),
                                        postJson.optString("message"),
                                        postJson.optString("userName"), postJson.optString("postedfile"), "1", "1", "0",
                                        postJson.optString("rating"), postJson.optString("userRating"),
                                        postJson.optString("postType"), postJson.optString("thumbnailPath"));

                            } else {

                                database.storePostKeepingFile(boardId, Integer.parseInt(postJson.optString("postId")),
                                        postJson.optString("messageTime"),
                                        postJson.optString("message"),
                                        postJson.optString("userName"), postJson.optString("postedfile"), "0", "1", "0",
                                        postJson.optString("rating"), postJson.optString("userRating"),
                                        postJson.optString("postType"), postJson.optString("thumbnailPath"));
                            }


                        }

                        // Row count to read back. Forward paging uses pageOffset+pageSize, for
                        // example 10+10=20. Backward paging rounds pageOffset down to a page
                        // boundary and adds one page: offset 10 gives ((10/10)+1)*10=20, and
                        // offset 0 gives 10.
                        cursor = database.getLatestPosts(boardId, String.valueOf(isForwardPaging?pageOffset+pageSize
                                :((pageOffset/pageSize)+1)*pageSize));


                    }

                } catch (Exception e) {
                    // Any parse error, including a missing "result" array (optJSONArray then gives
                    // null), turns into status "0", so the Runnable below shows the failure toast.
                    responseStatus = "0";
                    refreshLayout.setRefreshing(false);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.setRefreshing(false);
                        if (responseStatus.equals("1")) {
                            try {
                                adapter.clearItems();
                                // Cursor columns 2 to 15 fill the PostItem in order, with column 3
                                // passed twice; the other cursor loops in this class use the same
                                // mapping.
                                while (cursor.moveToNext()) {
                                    PostItem item = new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4),
                                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                                            cursor.getString(8), cursor.getString(9),
                                            cursor.getString(10), cursor.getString(11), cursor.getString(12),
                                            cursor.getString(13), cursor.getString(14), cursor.getString(15));
                                    adapter.addItem(item);
                                }
                               adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                System.out.println(" getPostMessageList error --> " + e.toString());
                                refreshLayout.setRefreshing(false);
                            }
                            // The board is marked read only after the server rows are in the
                            // adapter; the failure branch does not mark it.
                            database.markBoardAsRead(boardId);
                            // Forward paging keeps the view near the rows that were already on
                            // screen: with 20 items and pageOffset 10 it scrolls to position 9.
                            // Pull-to-refresh jumps to the last item.
                            if(isForwardPaging){
                                recyclerView.scrollToPosition(adapter.getItemCount()-pageOffset -1);
                            }else {
                                recyclerView.scrollToPosition(adapter.getItemCount() -1);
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

                // On a network error the screen falls back to the cache; an empty last cursor
                // moves pageOffset back one page first, as loadPosts does with forceLoad.
                refreshLayout.setRefreshing(false);
                database.markBoardAsRead(boardId);
                if (cursor.getCount() <= 0) {
                    pageOffset = pageOffset - pageSize;
                }
                showCachedPosts();
                Toast.makeText(activity, "Problem in Loading Posts.", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.userIdKey, session.getUserId());
                // Limit sent as "offset,size", for example "10,10" for the second page.
                params.put(ApiConstants.limitKey, pageOffset + "," + pageSize);
                return params;
            }
        };


        // 60-second timeout and zero retries, so a slow POST is not sent a second time.
        postMessageReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new RequestQueue is created for each call, as in the other requests in this class.
        Volley.newRequestQueue(activity).add(postMessageReq);
    }

    /**
     * Setting up all views of screen and
     * loading Messages to adapter
     */
    private void setupViews() {
        // The layout manager stacks rows top to bottom without reverse layout, so adapter order is
        // screen order and "last item" means the bottom row.
        recyclerView = (RecyclerView) findViewById(R.id.postRecyclerView);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The adapter receives the database, the RecyclerView and the board details, plus this
        // activity as its PostActionListener for icon and item actions.
        adapter = new OwnerPostAdapter(activity, this, database, recyclerView, boardId, boardName);
        messages = new ArrayList<>();
        recyclerView.setAdapter(adapter);

        // The sticky-header decoration is built from the adapter, so it has to be created after
        // the adapter exists.
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        sendButton = (ImageView) findViewById(R.id.img_send);
        messageInput = (EditText) findViewById(R.id.edt_msg);
        sendButton.setOnClickListener(this);

        // First load from the cache at pageOffset 0; it falls through to the server when fewer
        // than pageSize posts are cached.
        loadPosts(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                System.out.println(" Refresh items ");
                // Refresh hides the load-more button and fetches without forward paging, so
                // pageOffset does not change; without network the spinner stops at once.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    loadMoreButton.setVisibility(View.GONE);
                    fetchPostsFromServer(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }

            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // While the attach menu is open, any scroll only closes it, and the refresh and
                // load-more states are left as they were.
                if (!revealHidden)
                    hideAttachMenu();
                else {
                    // Pull-to-refresh works only while the first row is visible. Load-more also
                    // appears only then and only when at least three rows (last visible index 2 or
                    // more) are on screen.
                    refreshLayout.setEnabled(layoutManager.findFirstVisibleItemPosition() == 0);
                    if ((layoutManager.findFirstVisibleItemPosition() == 0) && (layoutManager.findLastVisibleItemPosition() >= 2)) {
                        loadMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Touch listeners on the root layout and the list close an open attach menu and return
        // false, so the touch is still handled as usual.
        homeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!revealHidden)
                    hideAttachMenu();
                return false;
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!revealHidden)
                    hideAttachMenu();

                return false;
            }
        });
    }



    /**
     * Cancels every notification this app has posted, not only those for this board; onResume
     * calls it each time the screen comes to the front.
     */
    private void cancelNotifications() {
        NotificationManager mNotification = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification.cancelAll();
    }

    /**
     * Rebuilds the adapter from the cache with every row up to the end of the current page:
     * ((pageOffset/pageSize)+1)*pageSize rows, for example 30 when pageOffset is 20. The rows are
     * read in a Runnable posted to the main-thread handler created in onCreate.
     */
    private void showCachedPosts() {
        adapter.clearItems();
        cursor = database.getLatestPosts(boardId, String.valueOf(((pageOffset/pageSize)+1)*pageSize));
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while (cursor.moveToNext()) {
                        System.out.println(" getPreviousChat -- while ");
                        // Column 7 "1" marks a row that points at a local file in column 6. If
                        // that file no longer exists, the item is built with "2" in that slot; all
                        // other rows are copied as they are.
                        if (cursor.getString(7).equals("1")) {
                            if(new File(cursor.getString(6)).exists()) {
                                PostItem item = new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4),
                                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                                        cursor.getString(8), cursor.getString(9),
                                        cursor.getString(10), cursor.getString(11), cursor.getString(12),
                                        cursor.getString(13), cursor.getString(14), cursor.getString(15));
                                adapter.addItem(item);
                            }else{
                                PostItem item = new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4),
                                        cursor.getString(5), cursor.getString(6), "2",
                                        cursor.getString(8), cursor.getString(9),
                                        cursor.getString(10), cursor.getString(11), cursor.getString(12),
                                        cursor.getString(13), cursor.getString(14), cursor.getString(15));
                                adapter.addItem(item);
                            }

                        } else {
                            PostItem item = new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getString(6), cursor.getString(7),
                                    cursor.getString(8), cursor.getString(9),
                                    cursor.getString(10), cursor.getString(11), cursor.getString(12),
                                    cursor.getString(13), cursor.getString(14), cursor.getString(15));
                            adapter.addItem(item);
                        }

                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to adapter size minus pageOffset minus 1, for example 30 rows at
                    // pageOffset 20 gives position 9; at pageOffset 0 this is the last row.
                    recyclerView.scrollToPosition(adapter.getItemCount() -pageOffset -1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Chooses temp_photo.jpg in external storage when it is mounted, otherwise in the app's files
     * directory, and asks a camera app to write there. Request code 2 brings the result to
     * onActivityResult, which renames the file.
     */
    private void openCamera() {
        try {

            String extState = Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(extState)) {
                tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            }else {
                tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
            }
            Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The output target follows the same mounted check: a file Uri for external storage,
            // otherwise InternalStorageContentProvider.CONTENT_URI.
            i.putExtra(MediaStore.EXTRA_OUTPUT, (android.os.Environment.MEDIA_MOUNTED.equals(extState)) ? Uri.fromFile(tempPhotoFile)
                    : InternalStorageContentProvider.CONTENT_URI);
            i.putExtra("return-data", true);
            startActivityForResult(i, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an image picker with request code 1; onActivityResult works out the picked image's
     * path from the returned Uri.
     */
    private void openGallery() {
        String extState = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(extState)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        }else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        Intent intent = new Intent(
                Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);

    }


    /**
     * Shows or hides the attach menu with a circular animation. cx is the sum of the layout's left
     * and right edges (left 0 and right 400 give 400) and cy its top edge. The radius is the
     * larger of width and height, so the circle covers the whole layout.
     */
    private void toggleAttachMenu() {
        System.out.println("HIDDEN>>>>>>>>>>" + revealHidden);
        int cx = (revealLayout.getLeft() + revealLayout.getRight());
        int cy = revealLayout.getTop();
        int radius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());

        // Below API 21 the CircularAnimatorFactory helper runs an 800 ms reveal, and its reverse()
        // is used for hiding; API 21 and later use the platform ViewAnimationUtils.
        if (Build.VERSION.SDK_INT < 21) {
            final CircularAnimator safeCircularAnimator = CircularAnimatorFactory.createCircularReveal(revealLayout, cx, cy, 0, radius);
            safeCircularAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            safeCircularAnimator.setDuration(800);
            final CircularAnimator animateHideCircle = safeCircularAnimator.reverse();

            if (revealHidden) {
                revealLayout.setVisibility(View.VISIBLE);
                safeCircularAnimator.start();
                // Showing sets revealHidden to false at once, while hiding sets it back to true
                // only when the animation ends; a second tap during a hide therefore starts
                // another hide.
                revealHidden = false;
            } else {

                // reverse() may return null; in that case nothing happens, and the menu stays
                // visible with revealHidden still false.
                if (animateHideCircle != null) {
                    animateHideCircle.addListener(new CircularAnimator.AnimationListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {

                            revealLayout.setVisibility(View.INVISIBLE);

                            revealHidden = true;

                        }

                        @Override
                        public void onAnimationCancel() {
                        }

                        @Override
                        public void onAnimationRepeat() {
                        }
                    });
                    animateHideCircle.start();
                }
            }
        } else {
            if (revealHidden) {
                Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, 0, radius);
                revealLayout.setVisibility(View.VISIBLE);
                anim.start();
                revealHidden = false;
            } else {
                Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        revealLayout.setVisibility(View.INVISIBLE);
                        revealHidden = true;
                    }
                });
                anim.start();
            }
        }
    }

    /**
     * Hides the menu without checking its state. revealHidden becomes true before the animation
     * starts, so the next scroll or touch event sees the menu as closed and does not call this
     * method again. It is synchronized on the activity.
     */
    private synchronized void hideAttachMenu() {
        revealHidden = true;
        int cx = (revealLayout.getLeft() + revealLayout.getRight());
        int cy = revealLayout.getTop();
        int radius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());

        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the forward reveal is only built so that it can be reversed; the layout
            // is made invisible right after the reverse starts, not in a listener.
            final CircularAnimator safeCircularAnimator = CircularAnimatorFactory.createCircularReveal(revealLayout, cx, cy, 0, radius);
            safeCircularAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            safeCircularAnimator.setDuration(800);
            final CircularAnimator animateHideCircle = safeCircularAnimator.reverse();

            if (animateHideCircle != null) {
                animateHideCircle.addListener(new CircularAnimator.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {

                    }

                    @Override
                    public void onAnimationCancel() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }
                });
                animateHideCircle.start();
            }
            revealLayout.setVisibility(View.INVISIBLE);
        } else {
            // On API 21 and later the circle shrinks from radius to 0, and the layout becomes
            // invisible when the animation ends.
            Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, radius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    revealLayout.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }

    }

    /**
     * Reuses the dialog_confirm layout with the password row and its divider hidden. Yes collects
     * the ids of every post currently loaded in the adapter, sets deleteScope to "all" and deletes
     * when there is network.
     */
    private void showDeleteAllDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_confirm, null);
        final TextView confirm_txt = (TextView) layout
                .findViewById(R.id.confirm_txt);
        confirm_txt
                .setText("Are you sure? You want to delete all your Posts?");
        Button btnYes = (Button) layout.findViewById(R.id.btnYes);
        Button btnNo = (Button) layout.findViewById(R.id.btnNo);
        layout.findViewById(R.id.llDeleteBoardPass).setVisibility(View.GONE);
        layout.findViewById(R.id.viewDeleteBoard).setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                selectedIds.clear();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    selectedIds.add(String.valueOf(adapter.getItem(i).postId));
                }
                // With scope "all", a successful response calls deletePostsOfBoard for the whole
                // board, not only for the ids collected here from the loaded items.
                deleteScope = "all";
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // Network is checked before emptiness, so offline users see the no-internet
                    // dialog even when the list is empty.
                    if (adapter.getItems().size() == 0) {
                        Toast.makeText(activity, "No Data to delete.", Toast.LENGTH_SHORT).show();
                    } else {
                        deleteSelectedPosts();
                    }
                } else {

                    // Offline, any open selection bar is closed and cleared so no selection stays
                    // behind the dialog.
                    if (actionMode != null && actionMode.isActive()) {
                        adapter.clearSelection();
                        actionMode.finish();
                        actionMode = null;
                    }

                    DialogUtils.showDialog(activity,
                            getString(R.string.no_internet),
                            getString(R.string.app_name));
                }


            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }


    /**
     * Sends one post as a one-element JSON array in the "boardPost" parameter, tagged with its
     * temporary id. For each result the server returns, the local row found by the echoed tempId
     * gets the server postId and an upload flag of "1", and insertPost then loads that row by its
     * new id into the adapter. With replaceIndex -1 the temporary item is removed first, so the
     * confirmed post moves to the end of the list.
     */
    private void postTextMessage(final int postTempId, final String postText) {
        StringRequest postMessageReq = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.postMessageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    System.out.println(" postMessage response -->> " + response.toString());
                    responseJson = new JSONObject(response.toString());
                    responseStatus = responseJson.optString("success");
                    responseMessage = responseJson.optString("message");

                    if (responseStatus.equals("1")) {

                        resultArray = responseJson.optJSONArray("result");

                        for (int k = 0; k < resultArray.length(); k++) {

                            postJson = resultArray.optJSONObject(k);
                            // The same contentValues instance is filled for each result; only the
                            // "postid" and "postupload" keys are written.
                            contentValues.put("postid", postJson.optString("postId"));
                            contentValues.put("postupload", "1");
                            if(replaceIndex == -1){
                                adapter.removeItemById(postJson.optString("tempId"));
                            }

                            // The row is found by the tempId the server returns, so the server has
                            // to echo the tempId that getParams sent.
                            database.updatePost(contentValues, Integer.parseInt(postJson.optString("tempId")));
                            insertPost(replaceIndex,Integer.parseInt(postJson.optString("postId")));

                        }

                    }

                } catch (Exception e) {
                    responseStatus = "0";
                }

                // replaceIndex goes back to append mode after every response, successful or not.
                replaceIndex = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!responseStatus.equals("1")){
                            Toast.makeText(activity, "Problem in Posting message.", Toast.LENGTH_SHORT).show();
                        }
                        // The list scrolls to the bottom whatever the outcome; a toast appears
                        // only when the status is not "1".
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());

                JSONArray bulkArray = new JSONArray();
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put(ApiConstants.boardIdKey, boardId);

                    jObj.put(ApiConstants.tempIdKey, postTempId);

                    jObj.put(ApiConstants.boardNameKey, boardName);
                    // Text posts carry the text as the message and an empty file; image and
                    // document posts carry the same argument as the posted file and an empty
                    // message. Any messageType other than "text" or "image" is sent as "doc".
                    if(messageType.equals("text")) {
                        jObj.put(ApiConstants.messageKey, postText);
                        jObj.put(ApiConstants.postedFileKey, "");
                        jObj.put(ApiConstants.postTypeKey, "text");
                    }else if(messageType.equals("image")){
                        jObj.put(ApiConstants.messageKey, "");
                        jObj.put(ApiConstants.postTypeKey, "image");
                        jObj.put(ApiConstants.postedFileKey, postText);
                    }else {
                        jObj.put(ApiConstants.messageKey, "");
                        jObj.put(ApiConstants.postTypeKey, "doc");
                        jObj.put(ApiConstants.postedFileKey, postText);
                    }
                    bulkArray.put(jObj);
                } catch (Exception e) {
                }

                params.put("boardPost", bulkArray.toString());
                System.out.println(" postMessage param --> " + bulkArray.toString());
                // messageText ends as null once the body is built; TextPostTask has already kept
                // its own copy of the text.
                messageText = "";
                messageText = null;
                return params;
            }
        };

        postMessageReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(postMessageReq);
    }

    /**
     * Shows a cancellable spinner and POSTs the ids in selectedIds as one string wrapped in
     * parentheses. On success "1" it clears the board's last message and deletes rows from the
     * database, then on the UI thread closes the selection bar and updates the adapter to match
     * deleteScope.
     */
    private void deleteSelectedPosts() {
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);

        progressDialog.show();

        StringRequest deletePostReq = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.deletePostUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(" deletePost response -->> " + response.toString());

                try {
                    responseJson = new JSONObject(response.toString());
                    responseStatus = responseJson.optString("success");
                    if (responseStatus.equals("1")) {
                        database.clearLastMessage(boardId);
                        if(deleteScope.equals("all")){
                            database.deletePostsOfBoard(boardId);
                            adapter.clearItems();
                        }else {
                            for(int i=0;i<selectedIds.size();i++){
                                database.deletePost(Integer.parseInt(selectedIds.get(i)));
                            }
                        }

                    } else {
                        progressDialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (actionMode != null && actionMode.isActive()) {
                                adapter.clearSelection();
                                actionMode.finish();
                                actionMode = null;
                            }

                            if (responseStatus.equals("1")) {
                                if(deleteScope.equals("all")){
                                    adapter.clearItems();
                                }else {
                                    // Each id is removed from the adapter by id, and
                                    // notifyDataSetChanged afterwards redraws the whole list
                                    // whatever positions were changed inside the loop.
                                    for(int i=0;i<selectedIds.size();i++){
                                        adapter.removeItemById(selectedIds.get(i));
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                Toast.makeText(activity, "Delete Post Successful.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Problem occusred during deleting post.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Problem occusred during deleting post.", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Builds the id list, for example ids 5 and 9 give "(5,9)" and a single id 7 gives
                // "(7)"; an empty selectedIds gives "()".
                StringBuilder postIds = new StringBuilder();
                postIds.append("(");
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, session.getUserId());

                for (int i = 0; i < selectedIds.size(); i++) {
                    if (i == selectedIds.size() - 1)
                        postIds.append(selectedIds.get(i));
                    else
                        postIds.append(selectedIds.get(i)).append(",");
                }

                postIds.append(")");

                params.put(ApiConstants.postIdKey, postIds.toString());

                System.out.println(" deletePost param --> " + postIds.toString());

                return params;
            }
        };

        deletePostReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(deletePostReq);

    }

    /**
     * Toggles the row's selection and keeps the selection bar in step: a count of zero finishes
     * it, otherwise it is created on first use, or reset and started again if it was finished, and
     * its title shows the count.
     */
    @Override
    public void onIconClick(int position) {
        adapter.toggleSelection(position);

        if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
        } else {

            if (actionMode == null)
                actionMode = new MaterialCab(this, R.id.cab_stub).start(this);
            else if (!actionMode.isActive())
                actionMode.reset().start(OwnerPostPageActivity.this);
            actionMode.setTitle(getString(R.string.x_selected, adapter.getSelectedCount()));
        }
    }

    /**
     * Loads a post by its server id from the database and appends it when index is -1 or
     * overwrites the item at index otherwise. Any exception closes the database and leaves the
     * adapter without a notify.
     */
    public void insertPost(int index,int postId){
        try {
            if(index == -1) {
                adapter.addItem(database.getPostDetails(postId));
            }else{
                adapter.setItem(index,database.getPostDetails(postId));
            }

            adapter.notifyDataSetChanged();
        }catch (Exception  e){
            database.close();
        }
    }

    /**
     * A status of true starts selection; while the selection bar is open, every item action
     * toggles that item's selection.
     */
    @Override
    public void onItemAction(int position, boolean status) {

        if (status || (actionMode != null && actionMode.isActive())) {
            onIconClick(position);
        }


    }

    /**
     * Asks the server to remove the given user's post right on this board, sending the id in
     * parentheses, for example "(42)", and permission "giveUp". On success the local board rights
     * become "giveup" and the screen closes. This uses a local responseStatus, so the shared field
     * is not changed.
     */
    public void giveUpPostRight(final String userId) {

        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);

        progressDialog.show();

        StringRequest postRightPermissionRequest = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.postRightPermissionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("POST RIGHT response -->> " + response.toString());

                try {
                    progressDialog.dismiss();
                    JSONObject responseJsonObj = new JSONObject(response.toString());
                    String responseStatus = responseJsonObj.optString("success");
                    if (responseStatus.equals("1")) {
                        database.updateBoardRights(boardId, "giveup");
                        Toast.makeText(activity, "Give Up Post Right Successful.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(activity, "Problem occusred during  Give Up Post Right.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Problem occusred during  Give Up Post Right.", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, session.getEmail());
                params.put(ApiConstants.passwordKey, session.getPassword());
                params.put(ApiConstants.userIdKey, "(" + userId + ")");
                params.put(ApiConstants.boardIdKey, boardId);
                params.put(ApiConstants.permissionKey, "giveUp");
                return params;
            }
        };

        postRightPermissionRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(postRightPermissionRequest);

    }

    /**
     * Any item in the selection bar maps the selected adapter positions to post ids and deletes
     * them with scope "multi"; offline, it closes the bar and shows the no-internet dialog
     * instead.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {

        selectedIds.clear();
        for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
            selectedIds.add(String.valueOf(adapter.getItem(adapter.getSelectedIds().get(i)).postId));
        }
        deleteScope = "multi";
        if (NetworkUtils.isNetworkAvailable(activity)) {
            deleteSelectedPosts();
        } else {

            if (actionMode != null && actionMode.isActive()) {
                adapter.clearSelection();
                actionMode.finish();
                actionMode = null;
            }

            DialogUtils.showDialog(activity,
                    getString(R.string.no_internet),
                    getString(R.string.app_name));
        }


        return true;

    }

    /**
     * When the menu's class is named MenuBuilder, reflection sets its mOptionalIconsVisible flag
     * to true so item icons are drawn; any other class, or a failed lookup, leaves the menu as it
     * is.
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
     * Clears the selection and resets the bar so onIconClick can start it again with
     * reset().start.
     */
    @Override
    public boolean onCabFinished(MaterialCab mode) {
        adapter.clearSelection();
        actionMode.reset();
        return true;
    }

    public void openFilePicker() {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"),
                    3);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"),
                    3);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent imageReturnedIntent) {
        // uploadRunning is set before the result is checked, so it stays true even if no
        // ImagePostTask ends up running; only the unsupported-type branch resets it here.
        if (resultCode == RESULT_OK) {
            uploadRunning = true;
            switch (requestCode) {

                case 1:
                    try {

                        String type = imageReturnedIntent.getDataString();

                        Uri targetUri = imageReturnedIntent.getData();

                        if (type.startsWith("file://")) {
                            filePath = targetUri.getPath();
                        } else {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(targetUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                            cursor.close();
                        }

                        // Each path that reaches ImagePostTask has filePath set first, because the
                        // task reads that field in both its background and UI steps.
                        new ImagePostTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:

                    // Renaming runs on a new thread. The photo becomes "41_" plus the current
                    // milliseconds plus ".jpg" in external storage, and filePath points at the
                    // renamed file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {




                        renamedPhotoFile = new File(Environment.getExternalStorageDirectory(),
                                "41_" + System.currentTimeMillis() + ".jpg");
                        tempPhotoFile.renameTo(renamedPhotoFile);

                        // tempPhotoFile is cleared after the rename, so a later
                        // onSaveInstanceState stores null.
                        if (tempPhotoFile != null) {
                            tempPhotoFile=null;
                        }
                        filePath = renamedPhotoFile.getAbsolutePath();


                        new ImagePostTask().execute();

                        }
                    }).start();

                    break;

                case 3:
                    // Type is judged only by the ending of the Uri string. An accepted name such
                    // as ".../report.pdf" splits into ["report", "pdf"], which has two parts.
                    String path = imageReturnedIntent.getData().toString();

                    if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx")
                            || path.endsWith(".txt")) {
                        String[] getName = path.split("/");

                        String[] ext = getName[getName.length - 1].split("\\.");
                        if (ext != null && ext.length >= 2) {
                            try {
                                // In this branch the Uri's own path is used, and the upload starts
                                // only when the network is available and the path is not empty.
                                filePath = imageReturnedIntent.getData().getPath();
                                if (!NetworkUtils.isNetworkAvailable(activity)) {
                                    DialogUtils.showDialog(
                                            activity,
                                            getString(R.string.no_internet_1),
                                            getString(R.string.app_name));
                                } else {
                                    try {

                                        if (filePath != null && !filePath.isEmpty()) {
                                            new ImagePostTask().execute();
                                        }

                                    } catch (Exception e) {


                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "File not Uploaded", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Other accepted Uris are looked up through the MediaStore DATA
                            // column, and fileName is taken from the path's last segment; this
                            // branch does not check the network.
                            try {
                                Uri targetUri = imageReturnedIntent.getData();

                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(
                                        targetUri, filePathColumn, null, null, null);
                                cursor.moveToFirst();
                                int columnIndex = cursor
                                        .getColumnIndex(filePathColumn[0]);
                                filePath = cursor.getString(columnIndex);
                                cursor.close();
                                String[] getName1 = filePath.split("/");
                                fileName = getName1[getName1.length - 1];
                                if (filePath != null && !filePath.isEmpty()) {

                                    new ImagePostTask().execute();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Not File Upload", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // Refused types release the upload lock at once, because no upload will
                        // send the "ImagePost" broadcast that would otherwise clear it.
                        uploadRunning = false;
                        Toast.makeText(activity, "Bulletin does not support this type of File.", Toast.LENGTH_SHORT).show();
                    }

                    break;

            }

        }

    }

    /**
     * The first back press only closes an open selection bar; the next one leaves with the slide
     * animation.
     */
    @Override
    public void onBackPressed() {

        if (actionMode != null && actionMode.isActive()) {
            actionMode.finish();
            actionMode = null;
        } else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_right_activity,
                    R.anim.slide_out_left_activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Load more moves pageOffset forward one page, for example from 0 to 10, and loadPosts
            // either shows the cache or fetches from the server.
            case R.id.btn_loadMore:
                System.out.println(" load more click ");
                loadMoreButton.setVisibility(View.GONE);
                pageOffset = pageOffset + pageSize;
                loadPosts(false);
                break;

            case R.id.photo_img_btn:
                // Each attach button closes the attach menu first. On API 23 and later it also
                // needs the stored permission flag to be "true", then network, then no running
                // upload, before it opens its picker.
                toggleAttachMenu();

                if (!session.getString("camera").equals("true") && Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(activity, getString(R.string.allow_camera_permission), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (!uploadRunning) {
                            openCamera();
                        } else {
                            Toast.makeText(this, "Please wait until the current upload gets finished.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.gallery_img_btn:
                toggleAttachMenu();

                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(activity, getString(R.string.allow_file_permission), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (!uploadRunning) {
                            openGallery();
                        } else {
                            Toast.makeText(this, "Please wait until the current upload gets finished.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            case R.id.document_img_btn:
                toggleAttachMenu();

                if (!session.getString("storage").equals("true") && Build.VERSION.SDK_INT >= 23) {
                    Toast.makeText(activity, getString(R.string.allow_file_permission), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (!uploadRunning) {
                            openFilePicker();
                        } else {
                            Toast.makeText(this, "Please wait until the current upload gets finished.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.img_send:
                // Only non-blank text is sent, trimmed. messageText is set before the task is
                // built because the task copies it then; the thread-pool executor lets the send
                // start without waiting for other AsyncTasks.
                if (messageInput.getText().toString().trim().length() > 0) {
                    messageText = messageInput.getText().toString().trim();
                    messageType = "text";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        new TextPostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        new TextPostTask().execute();
                    }

                    messageInput.setText("");
                }
                break;
            default:
                break;
        }

    }



    /**
     * Setup order matters: the handler, database, session, load-more button, boardId and
     * revealLayout all have to exist before setupViews, which loads posts at once and installs
     * listeners that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_owner_postpage_1);
        activity = this;

        getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.message_backgound));

        handler = new Handler();

        homeLayout = (RelativeLayout) findViewById(R.id.ll_home);
        loadMoreButton = (Button) findViewById(R.id.btn_loadMore);
        loadMoreButton.setOnClickListener(this);
        loadMoreButton.setVisibility(View.GONE);
        selectedIds = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        session = new PrefStore(activity);
        database = new BoardDatabase(activity);
        contentValues = new ContentValues();
        // Restores the camera temp file saved by onSaveInstanceState so a camera result that
        // arrives after the screen is recreated can still be renamed.
        if (savedInstanceState != null) {
            tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
        }

        // boardId, userType, boardType and the "from" extra read in onStart are used with equals
        // or queries without null checks, so the launching intent has to supply them.
        boardId = getIntent().getStringExtra("boardId");
        userName = session.getName();
        userType = getIntent().getStringExtra("userType");
        boardType = getIntent().getStringExtra("boardType");
        boardName = getIntent().getStringExtra("name");
        ownerBoardList = (BoardItem) getIntent().getSerializableExtra("ownerboardList");

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(boardName);

        // Tapping the toolbar closes an open attach menu; otherwise it opens ProfileActivity with
        // this board's details and the launching position, which defaults to 0.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!revealHidden)
                    hideAttachMenu();
                else {
                    Intent profile = new Intent(activity, ProfileActivity.class);
                    profile.putExtra("boardId", boardId);
                    profile.putExtra("userType", userType);
                    profile.putExtra("boardType", boardType);
                    profile.putExtra("position", getIntent().getIntExtra("position", 0));
                    profile.putExtra("ownerboardList", ownerBoardList);
                    startActivity(profile);
                    overridePendingTransition(R.anim.slide_in_left_activity,
                            R.anim.slide_out_right_activity);
                }

            }
        });


        // The navigation icon finishes directly, without the slide animation used by
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        revealLayout = (LinearLayout) findViewById(R.id.reveal_items);
        revealLayout.setVisibility(View.INVISIBLE);
        photoButton = (ImageButton) findViewById(R.id.photo_img_btn);
        galleryButton = (ImageButton) findViewById(R.id.gallery_img_btn);
        documentButton = (ImageButton) findViewById(R.id.document_img_btn);
        photoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        documentButton.setOnClickListener(this);

        setupViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //  The camera app may outlast this screen: the one made again renames the same photo
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
    }

    /**
     * While the attach menu is open this method only closes it and adds no items. Otherwise attach
     * and delete-all are always added. On boards whose type is "1", owners get the rights item and
     * other users get give-up.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!revealHidden) {
            hideAttachMenu();
        } else {
            menu.add(0, attachMenuId, 0, getResources().getString(R.string.action_attach))
                    .setIcon(R.drawable.ic_attach)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (userType.equals("owner") && boardType.equals("1")) {
                menu.add(0, rightsMenuId, 0, getResources().getString(R.string.action_rights))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                if (boardType.equals("1"))
                    menu.add(0, giveUpMenuId, 0, getResources().getString(R.string.action_giveup))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            menu.add(0, 4, 0, getResources().getString(R.string.action_delete_all))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The case values match attachMenuId, rightsMenuId and giveUpMenuId, and 4 is the
        // delete-all item.
        switch (item.getItemId()) {
            case 1:
                toggleAttachMenu();
                result = true;
                break;
            // Rights needs network. Owners open BulletinRightsActivity on its first tab; any other
            // user type gives up their post right instead.
            case 2:
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    DialogUtils.showDialog(activity,
                            getString(R.string.no_internet),
                            getString(R.string.app_name));
                } else {

                    if (userType.equals("owner")) {
                        Intent rights = new Intent(activity, BulletinRightsActivity.class);
                        rights.putExtra("name", boardName);
                        rights.putExtra("boardId", boardId);
                        rights.putExtra("currentItem", "0");
                        startActivity(rights);
                        overridePendingTransition(R.anim.slide_in_left_activity,
                                R.anim.slide_out_right_activity);
                    } else {
                        giveUpPostRight(session.getUserId());
                    }

                }

                result = true;
                break;

            case 3:
                giveUpPostRight(session.getUserId());
                result = true;
                break;

            case 4:
                showDeleteAllDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Stops local broadcasts while the screen is in the background and clears the "currentbId"
     * preference that onStart set to this board.
     */
    @Override
    public void onPause() {


        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver
        );
        super.onPause();
        session.putString("currentbId", "");




    }

    /**
     * Request code 111 matches the request sent in onStart. Each result writes the "storage" or
     * "camera" flag that the attach buttons check. Both storage permissions write the same flag,
     * so the later entry wins: write granted and read denied leaves "false".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            session.putString("storage", "true");


                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            session.putString("camera", "true");

                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            session.putString("storage", "false");

                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            session.putString("camera", "false");
                        }

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }



    /**
     * Dispatches on the "update" extra, which must be non-null. Three board events show a toast
     * and close the screen. A new-post event appends the latest cached post. "ImagePost" ends an
     * upload, and on "Fail" removes the post's row and its list item. "isUploadRunning" blocks new
     * pickers, and "OfflinePost" reloads the current page.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("update").equals(ApiConstants.postRightGiveUpEvent)) {

                Toast.makeText(activity, "Owner has taken Post Right permission from this board.\n Now you can only receive post", Toast.LENGTH_SHORT).show();
                finish();

            } else if (intent.getStringExtra("update").equals(ApiConstants.ownershipTransferedEvent)) {

                Toast.makeText(activity, " Now you are the owner of " + boardName + " board", Toast.LENGTH_SHORT).show();
                finish();
            } else if (intent.getStringExtra("update").equals(ApiConstants.deleteAction)) {

                Toast.makeText(activity, " Owner has deleted " + boardName + " board", Toast.LENGTH_SHORT).show();
                finish();
            } else if (intent.getStringExtra("update").equals(ApiConstants.messagePostedEvent)) {
                new LoadMessagesTask().execute();
            }else if(intent.getStringExtra("update").equals("ImagePost")){
                uploadRunning = false;
              String result = intent.getStringExtra("Result");
                // "Result" must be non-null. On failure the row is deleted by the "postId" extra
                // and the item by the "position" extra, both defaulting to 0; "Delete" does
                // nothing.
                if(result.equals("Fail")){
                    database.deletePost(intent.getIntExtra("postId",0));
                    System.out.println("POS>>>>>>FRom ACTIVITY "+ intent.getIntExtra("position",0));
                    adapter.removeItemAt(intent.getIntExtra("position",0));
                    adapter.notifyDataSetChanged();
                }else if(result.equals("Delete")){
                }
            }else if(intent.getStringExtra("update").equals("isUploadRunning")){
                uploadRunning = true;
            }
            else if(intent.getStringExtra("update").equals("OfflinePost")){
                loadPosts(false);
            }
        }
    };


    /**
     * Receives only local broadcasts with the "Update" action, and clears the app's notifications
     * each time the screen returns.
     */
    @Override
    public void onResume() {

        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver,
                new IntentFilter("Update"));
        super.onResume();

        cancelNotifications();

    }

    /**
     * Records this board as the current one. On API 23 and later it stores "true" flags for
     * permissions already granted and requests the missing ones with code 111. The storage flag
     * becomes "true" if either storage permission is granted, and the request result may later set
     * it to "false".
     */
    @Override
    protected void onStart() {
        super.onStart();
        session.putString("currentbId", boardId);
        if (Build.VERSION.SDK_INT >= 23) {
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera = checkSelfPermission(Manifest.permission.CAMERA);

            List<String> permissions = new ArrayList<>();
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                session.putString("storage", "true");

            }

            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                session.putString("storage", "true");
            }

            if (camera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            } else {
                session.putString("camera", "true");
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }

        // The "from" extra must be present; when opened from a notification the cached posts are
        // shown again, even though setupViews already loaded them.
        if(getIntent().getStringExtra("from").equals("notification")){
            showCachedPosts();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus, for example when a dialog or another screen covers this one, closes
        // an open attach menu.
        if (!hasFocus) {
            if (!revealHidden) {
                hideAttachMenu();
            }
        }
    }

    /**
     * Reads the board's latest cached post in the background into the shared cursor, then appends
     * its rows without clearing the adapter, scrolls to the bottom and plays the default
     * notification sound.
     */
    private class LoadMessagesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            cursor = database.getLatestPost(boardId);
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs after the background query, so the cursor holds the latest-post
                    // rows unless another flow has reassigned the shared field in the meantime.
                    while (cursor.moveToNext()) {
                        System.out.println(" message " + cursor.getString(15));
                        PostItem item = new PostItem(cursor.getInt(2), cursor.getString(3), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                                cursor.getString(9), cursor.getString(10), cursor.getString(11),
                                cursor.getString(12), cursor.getString(13), cursor.getString(14),
                                cursor.getString(15));
                        adapter.addItem(item);

                    }
                   adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    try {
                        // Errors while playing the sound are ignored, so the list update stays in
                        // place whatever happens to the ringtone.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    }catch (Exception e){}
                }
            });

        }
    }

    /**
     * Stores a new text post locally under a random temporary id, shows it at the bottom, plays a
     * sound and hands the same id and text to postTextMessage, which then swaps the row for the
     * server's post.
     */
    private class TextPostTask extends AsyncTask<String, Void, String> {
        //  The text and temporary id of this task's own message: other sends change the fields
        private final String text = messageText;
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            // The temporary id is drawn from 0 to 123455 and is the same value that
            // postTextMessage sends as tempId, so the server's reply can find this row.
            id = new Random().nextInt(123456);
            database.storePost(boardId, id, String.valueOf(System.currentTimeMillis()), text, userName,
                    "", "0", "0","0","0", "0", "text");
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // messageType is set back to "text" just before the request is queued, because
                    // ImagePostTask sets the shared field to "image".
                    messageType = "text";
                    PostItem item = new PostItem(id, String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()),
                            userName, text, "", "0","0","0","0","0","0","text","","");
                    adapter.addItem(item);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    // The request starts only after the local row is stored and the item is shown,
                    // so its response can update and remove both.
                    postTextMessage(id, text);
                    try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    }catch (Exception e){
                    }

                }
            });

        }
    }

    /**
     * Stores a new file post locally under a random temporary id, with filePath and type
     * "multimedia", and appends it to the list with a sound. No network call is made here;
     * uploadRunning is cleared only by the "ImagePost" broadcast or a refused file type.
     */
    private class ImagePostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            // Sets the shared messageType to "image" whatever kind of file was picked;
            // TextPostTask sets it back to "text" before it posts.
            messageType = "image";
            // tempId is a field and not a local variable, so onPostExecute builds the list item
            // with the same id that was stored in the database.
            tempId = new Random().nextInt(123456);
            database.storePost(boardId, tempId, String.valueOf(System.currentTimeMillis()), "", userName,
                    filePath, "1", "0", "0","0", "0", "multimedia");
            System.out.println(" temp --> "+tempId);
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PostItem item = new PostItem(tempId, String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()),
                            userName, "", filePath, "1","0","0","0","0","0","multimedia","","");
                    adapter.addItem(item);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    }catch (Exception e){

                    }

                }
            });

        }
    }

}
