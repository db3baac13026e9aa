/*
 * Uploads text posts that were saved while offline once a broadcast arrives and the network is
 * available. onReceive reads every waiting post from the local board database into pendingPosts,
 * and sendOfflinePosts then sends them all in one Volley POST, putting that list into a JSON array
 * under the boardPost parameter. When the server answers with success "1", each result item links
 * a tempId to a server postId, the matching local row is marked uploaded, and a local "Update"
 * broadcast is sent. Most state sits in instance fields that onReceive shares with the
 * asynchronous callbacks.
 */
package pellavan.in.android.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.OfflinePost;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class InternetReceiver extends BroadcastReceiver {
    private Context context;
    private PrefStore userPrefs;
    private JSONObject postParam, response, postItem;
    private JSONArray resultArray;
    private BoardDatabase database;
    private Cursor cursor;
    private String successFlag;
    private ContentValues values;
    /**
     * onReceive fills this list before the request is queued, and getParams reads it later, when
     * Volley builds the body, so it must not change between those two points.
     */
    private ArrayList<OfflinePost> pendingPosts;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the request queue and the response listener need it after
        // onReceive has returned.
        this.context = context;
        userPrefs = new PrefStore(context);
        database = new BoardDatabase(context);

        pendingPosts = new ArrayList<>();
        values = new ContentValues();

        if (NetworkUtils.isNetworkAvailable(context)) {
            System.out.println("@@@@@@ internet connected");
            pendingPosts.clear();
            cursor = database.getWaitingTextPosts();
            while (cursor.moveToNext()) {
                // Columns 0 to 3 are read by index and passed to OfflinePost in that order, so the
                // query behind getWaitingTextPosts must return them in the order the constructor
                // takes.
                pendingPosts.add(new OfflinePost(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
            // Nothing is sent when no post is waiting, so an empty boardPost array is never
            // posted.
            if (pendingPosts.size() > 0) {
                sendOfflinePosts();
            }
        } else {
            System.out.println("@@@@@@ internet disconnected");
        }

    }

    private void sendOfflinePosts() {
        // A new queue is made for each upload, and both listeners stop it, so it serves only this
        // one request.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // POST METHOD
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.postMessageUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(" postMessage response -->> " + response.toString());
                            InternetReceiver.this.response = new JSONObject(response.toString());
                            successFlag = InternetReceiver.this.response.optString("success");
                            // Any other value, including the empty string that optString returns
                            // for a missing key, leaves every local row unchanged and sends no
                            // broadcast.
                            if (successFlag.equals("1")) {
                                resultArray = InternetReceiver.this.response.optJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    postItem = resultArray.optJSONObject(i);
                                    // The same ContentValues is reused on each pass, and put
                                    // overwrites both keys, so each update carries only the
                                    // current item. For example, {tempId:"7", postId:"120"} sets
                                    // postid 120 and postupload 1 on local row 7.
                                    values.put("postid", postItem.optString("postId"));
                                    values.put("postupload", "1");
                                    // tempId must parse as an int. A non-numeric value throws
                                    // NumberFormatException, the catch below takes it, and the
                                    // remaining items and the broadcast are skipped.
                                    database.updatePost(values, Integer.parseInt(postItem.optString("tempId")));
                                }

                                // Sent once, after the whole loop, so listeners refresh a single
                                // time; the "update" extra names the offline-post source.
                                Intent intent = new Intent("Update");
                                intent.putExtra("update", "OfflinePost");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        } catch (Exception ignored) {
                        }
                        // Placed after the try so the queue is stopped whether parsing succeeded
                        // or failed.
                        queue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Credentials and user id are read from PrefStore when Volley builds the body, not
                // when the request is created.
                params.put(ApiConstants.emailKey, userPrefs.getEmail());
                params.put(ApiConstants.passwordKey, userPrefs.getPassword());
                params.put(ApiConstants.userIdKey, userPrefs.getUserId());
                JSONArray sendArray = new JSONArray();
                for (OfflinePost offlinePost : pendingPosts) {
                    try {
                        postParam = new JSONObject();
                        postParam.put(ApiConstants.boardIdKey, offlinePost.getBoardId());
                        postParam.put(ApiConstants.boardNameKey, offlinePost.getBoardName());
                        postParam.put(ApiConstants.tempIdKey, offlinePost.getTempId());
                        postParam.put(ApiConstants.messageKey, offlinePost.getMessage());
                        // Every entry is sent as text only, with an empty file field and type
                        // "text".
                        postParam.put(ApiConstants.postedFileKey, "");
                        postParam.put(ApiConstants.postTypeKey, "text");
                        sendArray.put(postParam);
                    } catch (Exception ignored) {
                    }
                }
                System.out.println(" sendArray --> " + sendArray.toString());
                params.put("boardPost", sendArray.toString());
                // keep the password out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(ApiConstants.passwordKey);
                System.out.println(" postMessage param --> " + loggedParams.toString());
                return params;
            }
        };
        // A 60000 ms timeout with 0 retries: Volley waits up to a minute once and never re-posts
        // the batch by itself.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

}
