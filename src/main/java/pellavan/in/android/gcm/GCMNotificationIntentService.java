/*
 * Turns push messages into local database changes, status-bar notifications and in-app refresh
 * broadcasts. onHandleIntent sets up the session and database fields, checks the GCM message type
 * and passes the JSON in the "message" extra to handleNotification. handleNotification picks a
 * branch by the "action" field: it updates board rows or stores posts, shows a notification, and
 * sends a local "Update" broadcast whose "update" extra names the event. An accepted follow
 * request also starts loadFollowers, an asynchronous Volley POST that re-syncs follower boards and
 * broadcasts when its response arrives. The wake lock held by the receiver is released once the
 * intent has been processed.
 */
package pellavan.in.android.gcm;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.ui.FollowerPostPageActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GCMNotificationIntentService extends IntentService {
	/**
	 * Both notification methods post under this one id and no tag, so each new notification
	 * replaces the one already shown instead of adding another.
	 */
	public static int notificationId = 9002;
	/**
	 * Created again in onHandleIntent for every intent; every handler and the Volley callback read
	 * it, so it must be set before handleNotification runs.
	 */
	private BoardDatabase database;

	/**
	 * Filled by getUserTypes for a post; showPostNotification reads index 0 as the board type and
	 * index 1 as the user role.
	 */
	private ArrayList<String> boardTypes;
	private JSONObject response;
	private String success;
	private JSONArray resultArray;
	private JSONObject item;
	private Intent pageIntent, updateIntent;
	/**
	 * Stays 0, so every PendingIntent shares one request code; with FLAG_UPDATE_CURRENT, a later
	 * intent that matches an earlier one (same component, extras ignored) overwrites the earlier
	 * extras.
	 */
	private int requestCode = 0;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Supplies the credentials sent by loadFollowers, the open board id under "currentbId", and
	 * the "vibrate" and "sound" preferences.
	 */
	private PrefStore session;

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Fetches the user's follower boards from the server, saves each one, then passes a map of
	 * locally known follower board ids to deleteUnselectedBoards and broadcasts
	 * requestAcceptedEvent; all of this happens later, in the Volley callback.
	 */
	private void loadFollowers() {
		StringRequest postReq = new StringRequest(
				Request.Method.POST, ApiConstants.baseUrl
						+ ApiConstants.boardListUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String respons) {
						try {
							JSONObject response = new JSONObject(respons.toString());
							success = response.optString("success");

							// Only a "success" value of exactly "1" changes the database; any
							// other reply, or a parse error caught below, leaves it as it was.
							if (success.equals("1")) {
								resultArray = response.optJSONArray("result");
								// Keys are follower board ids already stored. Example: local ids
								// {A, B} and server list [A, C] set A to true, leave B unchanged,
								// and save C without adding it to the map.
								HashMap<String, Boolean> boardMappings = database.getBoardIdsByRole("follower");
								for (int i = 0; i < resultArray.length(); i++) {
									item = resultArray.getJSONObject(i);
									BoardEntry entry = new BoardEntry(item.toString());
									if (boardMappings
											.containsKey(entry.getBoardId())) {
										boardMappings.put(
												entry.getBoardId(),
												true);
									}
									// Every returned board is saved, whether or not its id was in
									// the map.
									database.saveBoard(entry);
								}

								// Runs after the loop so that the map reflects the whole server
								// list.
								database.deleteUnselectedBoards(boardMappings);
								// Sent only after the database writes, so receivers that reload
								// read the new state.
								Intent updateIntent = new Intent("Update");
								updateIntent.putExtra("update",
										ApiConstants.requestAcceptedEvent);
								LocalBroadcastManager
										.getInstance(GCMNotificationIntentService.this)
										.sendBroadcast(updateIntent);

							}

						} catch (Exception e) {

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put(ApiConstants.emailKey,
						session.getEmail());
				params.put(ApiConstants.passwordKey,
						session.getPassword());
				params.put(ApiConstants.userIdKey,
						session.getUserId());
				// The filter value limits the list to boards the user follows.
				params.put(ApiConstants.boardListForKey, "is_follower=1");

				return params;
			}
		};
		// A 60000 ms timeout with 0 retries means a slow or failed request is tried once; the
		// error listener does nothing, so the local boards stay unchanged.
		int socketTimeout = 60000;// 60 seconds
		DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		postReq.setRetryPolicy(policy);

		// A new request queue is built on every call.
		Volley.newRequestQueue(
				GCMNotificationIntentService.this).add(postReq);
	}

	/**
	 * Parses the payload and compares "action" with each event constant in turn. getString throws
	 * if "action" is missing, and the catch at the end then skips all handling; an action that
	 * matches no branch does nothing.
	 */
	private void handleNotification(String response) {
		try {
			this.response = new JSONObject(response.toString());
			System.out.println(" notification response --> "
					+ this.response.toString());
			if (this.response.getString("action").equals(ApiConstants.deleteAction)) {
				// The notification appears only when deleteBoard returns true; the broadcast
				// carrying boardId is sent either way.
				if (database.deleteBoard(
						this.response
								.optString("boardId"))) {
					System.out.println(" notification show --> ");
					showSimpleNotification("Board : "
							+ this.response.optString("boardName")
							+ " is deleted by Owner.");
				}
				updateIntent = new Intent("Update");
				updateIntent.putExtra("update", ApiConstants.deleteAction);
				updateIntent.putExtra("boardId",
						this.response.optString("boardId"));
				LocalBroadcastManager.getInstance(
						GCMNotificationIntentService.this).sendBroadcast(
						updateIntent);

			} else if (this.response.getString("action").equals(
					ApiConstants.postRightGivenEvent)) {
				// Marks the rights as "given" before notifying, so a screen that reloads on the
				// broadcast sees the new rights.
				database.updateBoardRights(this.response.optString("boardId"),
						"given");

				showSimpleNotification("Owner has given you Post Right permission.Now you can post in "
						+ this.response.optString("boardName") + " bulletin");
				updateIntent = new Intent("Update");
				updateIntent.putExtra("update", ApiConstants.postRightGivenEvent);
				updateIntent.putExtra("boardId",
						this.response.optString("boardId"));
				LocalBroadcastManager.getInstance(
						GCMNotificationIntentService.this).sendBroadcast(
						updateIntent);

			} else if (this.response.getString("action").equals(
					ApiConstants.ownershipTransferedEvent)) {

				database.updateBoardRights(this.response.optString("boardId"),
						"transfer");

				showSimpleNotification("Now you are the owner of "
						+ this.response.optString("boardName") + " bulletin");
				// Unlike the other rights events, this broadcast carries no boardId.
				updateIntent = new Intent("Update");
				updateIntent.putExtra("update", ApiConstants.ownershipTransferedEvent);

				LocalBroadcastManager.getInstance(
						GCMNotificationIntentService.this).sendBroadcast(
						updateIntent);

			} else if (this.response.getString("action").equals(
					ApiConstants.requestRejectedEvent)) {
				// Rejected requests and new private follow requests only notify; they make no
				// database change and send no broadcast.
				showSimpleNotification("Your request for following "
						+ this.response.optString("boardName")
						+ " bulletin is rejected.");

			} else if (this.response.getString("action").equals(
					ApiConstants.privateRequestEvent)) {
				showSimpleNotification(this.response.optString("followerName")
						+ " has requested to follow "
						+ this.response.optString("boardName") + " bulletin.");
			} else if (this.response.getString("action").equals(
					ApiConstants.requestAcceptedEvent)) {
				showSimpleNotification("Your request for following "
						+ this.response.optString("boardName")
						+ " bulletin is accepted.");
				// Notifies at once; the board list refresh and its broadcast follow later, when
				// loadFollowers gets its response.
				loadFollowers();
			} else if (this.response.getString("action").equals(
					ApiConstants.removedFromBoardEvent)) {

				if (database.deleteBoard(
						this.response
								.optString("boardId"))) {
					System.out.println(" notification show --> ");
					showSimpleNotification("owner has removed you from "
							+ this.response.optString("boardName"));
				}
				// Reuses deleteAction as the event but adds no boardId, unlike the owner-delete
				// branch.
				updateIntent = new Intent("Update");
				updateIntent.putExtra("update", ApiConstants.deleteAction);
				LocalBroadcastManager.getInstance(
						GCMNotificationIntentService.this).sendBroadcast(
						updateIntent);
			} else if (this.response.getString("action").equals(
					ApiConstants.postRightGiveUpEvent)) {
				database.updateBoardRights(this.response.optString("boardId"),
						"giveup");

				showSimpleNotification("Owner has taken Post Right permission from "
						+ this.response.optString("boardName")
						+ ".\n Now you can only receive post");
				updateIntent = new Intent("Update");
				updateIntent.putExtra("update", ApiConstants.postRightGiveUpEvent);
				updateIntent.putExtra("boardId",
						this.response.optString("boardId"));
				LocalBroadcastManager.getInstance(
						GCMNotificationIntentService.this).sendBroadcast(
						updateIntent);
			} else if (this.response.getString("action").equals(ApiConstants.messagePostedEvent)) {

				// Read before the branch because the notification path passes it to
				// showPostNotification.
				boardTypes = database
						.getUserTypes(this.response.optString("boardId"));

				System.out.println(" currentbId " + session.getString("currentbId")
						+ " -- "
						+ this.response.optString("boardId") + " -- "
						+ this.response.optString("message"));

				// If the post is for the board stored as "currentbId", it is stored with third
				// flag "0" and messagePostedEvent is broadcast with boardId, with no notification.
				// Otherwise a notification is shown, the post is stored with third flag "1" and
				// messageUpdateEvent is broadcast.
				if (session.getString(
						"currentbId").equals(
						this.response.optString("boardId"))) {
					System.out.println(" Update ");
					// update in post
					database.storePostKeepingFile(
							this.response.optString("boardId"),
							Integer.parseInt(this.response
									.optString("postId")),
							this.response.optString("messageTime"),
							this.response.optString("message"),
							this.response.optString("userName"),
							this.response.optString("postedfile"), ("0"), "1",
							("0"),
							this.response.optString("rating"),
							this.response.optString("userRating"),
							this.response.optString("postType"),
							this.response
									.optString("thumbnailPath"));
					updateIntent = new Intent("Update");
					updateIntent.putExtra("update", ApiConstants.messagePostedEvent);
					updateIntent.putExtra("boardId",
							this.response.optString("boardId"));
					LocalBroadcastManager.getInstance(
							GCMNotificationIntentService.this).sendBroadcast(
							updateIntent);
				} else {

					System.out.println(" Add ");
					// optString gives "" for a missing key and "null" for a JSON null, so both
					// count as no text and the attached file decides the wording.
					if (!this.response.optString("message").equals("")
							&& !this.response.optString("message").equals(
									"null")) {
						showPostNotification(this.response, this.response
								.optString("userName")
								+ " : "
								+ this.response.optString("message"),
								boardTypes, ("0"));
					} else {
						// Suffix checks are case-sensitive: "photo.JPG" matches no branch, so no
						// notification is shown, but the post is still stored below.
						if (this.response.optString("postedfile").endsWith(
								".jpg")
								|| this.response.optString("postedfile")
										.endsWith(".jpeg")
								|| this.response.optString("postedfile")
										.endsWith(".png")) {

							showPostNotification(this.response, this.response
									.optString("userName") + " send Image ",
									boardTypes, ("0"));

						} else if (this.response.optString("postedfile")
								.endsWith(".pdf")) {
							showPostNotification(this.response, this.response
									.optString("userName") + " send Pdf file ",
									boardTypes, ("0"));

						} else if (this.response.optString("postedfile")
								.endsWith(".doc")
								|| this.response.optString("postedfile")
										.endsWith(".docx")) {
							showPostNotification(this.response, this.response
									.optString("userName")
									+ " send Document file ", boardTypes, ("0"));

						} else if (this.response.optString("postedfile")
								.endsWith(".txt")) {
							showPostNotification(this.response, this.response
									.optString("userName") + " send Text file ",
									boardTypes, ("0"));
						}
					}

					// Runs whether or not a notification was shown.
					database.storePostKeepingFile(
							this.response.optString("boardId"),
							Integer.parseInt(this.response
									.optString("postId")),
							this.response.optString("messageTime"),
							this.response.optString("message"),
							this.response.optString("userName"),
							this.response.optString("postedfile"), ("0"), "1",
							("1"),
							this.response.optString("rating"),
							this.response.optString("userRating"),
							this.response.optString("postType"),
							this.response
									.optString("thumbnailPath"));
					updateIntent = new Intent("Update");
					updateIntent.putExtra("update", ApiConstants.messageUpdateEvent);
					LocalBroadcastManager.getInstance(
							GCMNotificationIntentService.this).sendBroadcast(
							updateIntent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a notification that opens the follower or owner post page, chosen by
	 * boardType.get(1). A value of isBanner other than "0" gives an empty Intent; every call in
	 * this class passes "0".
	 */
	private void showPostNotification(JSONObject data, String messageText,
			ArrayList<String> boardType, String isBanner) {

		if (isBanner.equals("0")) {
			if (boardType.get(1).equals("follower")) {
				pageIntent = new Intent(GCMNotificationIntentService.this,
						FollowerPostPageActivity.class);

				pageIntent.putExtra("userType", boardType.get(1));
				pageIntent.putExtra("name", data.optString("boardName"));
				pageIntent.putExtra("userName", data.optString("userName"));
				pageIntent.putExtra("boardId", data.optString("boardId"));
				pageIntent.putExtra("boardType", boardType.get(0));
				pageIntent.putExtra("from", "notification");

			} else {
				pageIntent = new Intent(GCMNotificationIntentService.this,
						OwnerPostPageActivity.class);

				pageIntent.putExtra("userType", boardType.get(1));
				pageIntent.putExtra("name", data.optString("boardName"));
				pageIntent.putExtra("userName", data.optString("userName"));
				pageIntent.putExtra("boardId", data.optString("boardId"));
				pageIntent.putExtra("boardType", boardType.get(0));
				// Passes the first entry that getBoardById returns for this board id.
				pageIntent.putExtra("ownerboardList", database.getBoardById(data.optString("boardId")).get(0));
				pageIntent.putExtra("from", "notification");

			}
		} else {
			pageIntent = new Intent();

		}

		long when = System.currentTimeMillis();

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		boolean isLess = false;
		// isLess is true on API 21 and later, which selects the builder that sets priority and a
		// large icon.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			isLess = true;
		}

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCode, pageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Looked up again on each call.
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (isLess) {

			notificationBuilder = new NotificationCompat.Builder(this)
					.setContentTitle("Bulletin")
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(messageText))
					.setContentText(messageText)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_launcher).setWhen(when).setAutoCancel(true);

		} else {

			notificationBuilder = new NotificationCompat.Builder(this)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(messageText))
					.setContentTitle("Bulletin")
					.setContentText(messageText).setSmallIcon(R.drawable.ic_launcher).setWhen(when)
					.setAutoCancel(true);
		}

		notificationBuilder.setContentIntent(contentIntent);

		// Vibrate "1" with a non-empty sound gives both; vibrate "1" alone gives vibration only;
		// in every other case the sound preference is parsed and set as it stands. The pattern
		// alternates wait and buzz, starting with a wait: 5 waits and 4 buzzes of 500 ms, about
		// 4.5 s in all.
		if (session.getString("vibrate").equals(
				"1")
				&& !session.getString("sound").equals("")) {
			Uri sound = Uri
					.parse(session.getString("sound"));

			notificationBuilder.setSound(sound);
			notificationBuilder.setVibrate(new long[] { 500, 500, 500, 500, 500, 500,
					500, 500, 500 });
		} else if (session.getString("vibrate").equals(
				"1")) {
			notificationBuilder.setVibrate(new long[] { 500, 500, 500, 500, 500, 500,
					500, 500, 500 });
		} else {

			Uri sound = Uri
					.parse(session.getString("sound"));

			notificationBuilder.setSound(sound);
		}

		// Send the notification.
		notificationManager.notify(GCMNotificationIntentService.notificationId,
				notificationBuilder.build());

	}

	/**
	 * Same builder and sound logic as showPostNotification, but its content intent wraps an empty
	 * Intent with no target component, and it shares the same request code and notification id.
	 */
	private void showSimpleNotification(String notificationText) {
		long when = System.currentTimeMillis();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		boolean isLess = false;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			isLess = true;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCode, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (isLess) {

			notificationBuilder = new NotificationCompat.Builder(this)
					.setContentTitle("Bulletin")
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(
									notificationText))
					.setContentText(notificationText)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_launcher).setWhen(when).setAutoCancel(true);

		} else {

			notificationBuilder = new NotificationCompat.Builder(this)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(notificationText))
					.setContentTitle("Bulletin")
					.setContentText(notificationText).setSmallIcon(R.drawable.ic_launcher).setWhen(when)
					.setAutoCancel(true);
		}

		notificationBuilder.setContentIntent(contentIntent);

		if (session.getString("vibrate").equals(
				"1")
				&& !session.getString("sound").equals("")) {
			Uri sound = Uri
					.parse(session.getString("sound"));

			notificationBuilder.setSound(sound);
			notificationBuilder.setVibrate(new long[] { 500, 500, 500, 500, 500, 500,
					500, 500, 500 });
		} else if (session.getString("vibrate").equals(
				"1")) {
			notificationBuilder.setVibrate(new long[] { 500, 500, 500, 500, 500, 500,
					500, 500, 500 });
		} else {

			Uri sound = Uri
					.parse(session.getString("sound"));

			notificationBuilder.setSound(sound);
		}

		// Send the notification.
		notificationManager.notify(GCMNotificationIntentService.notificationId,
				notificationBuilder.build());

	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. The fields are reset for each
	 * intent, so nothing from an earlier message is carried over except the last notification
	 * state.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		session = new PrefStore(GCMNotificationIntentService.this);
		database = new BoardDatabase(
				GCMNotificationIntentService.this);
		boardTypes = new ArrayList<String>();

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(GCMNotificationIntentService.this);
		String messageType = gcm.getMessageType(intent);

		// getExtras is dereferenced without a null check; GcmBroadcastReceiver starts this service
		// only when extras are present.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type: send errors and
			 * deleted-message notices are ignored, only regular messages are
			 * handled.
			 */
			if ("send_error".equals(messageType)) {

			} else if ("deleted_messages".equals(messageType)) {

			} else if ("gcm".equals(messageType)) {
				try {
					System.out.println(" notification in ");
					System.out.println(" notification message --> "
							+ extras.toString());
					// The "message" extra holds the JSON payload; any exception here, including a
					// missing extra, is ignored and the wake lock is still released below.
					handleNotification(extras.getString("message").toString());

				} catch (Exception e) {

				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

}
