/*
 * Shows the members of one bulletin as a checkable list and lets the user either remove the post
 * right of the checked members or transfer ownership to exactly one of them. onCreateView reads
 * the bulletin's id and name from the fragment arguments and wires the views. onStart runs
 * LoadBoardTask, which builds the list from the shared ApiConstants.boardList and shows or hides
 * the buttons. onClick validates the adapter's selection and calls removePostRight, or
 * transferOwnership after a confirm dialog. Each of these sends a Volley form POST and, on
 * success, leaves the current activity.
 */
package pellavan.in.mybulletin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.adapter.CheckableBulletinAdapter;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.ui.BulletinRightsActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

/**
 * "InflateParams" covers the dialog layout inflated with a null parent in onClick.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class RemovePostRightFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	private SwipeRefreshLayout swipeRefresh;
	private View rootView;
	private Activity activity;
	private LinearLayoutManager layoutManager;
	// Both come from the "boardId" and "name" arguments and stay null when no arguments are set.
	// They go into both requests and back into BulletinRightsActivity after a removal.
	private String boardId,boardName;
	private PrefStore userSession;
	private TextView noDataText;
	private RecyclerView boardList;
	
	// LoadBoardTask shows these only when the list has entries, so they cannot be pressed while
	// the adapter is still unset.
	public Button removeButton,transferButton;

	// Each request replaces this with a new dialog, and that request's callbacks dismiss whichever
	// dialog is current.
	private LoadingDialog progressDialog;
	private Dialog confirmDialog;
	// Stays null until LoadBoardTask finds a non-empty list, and is rebuilt on every load.
	private CheckableBulletinAdapter adapter;

	// Nothing is fetched here; the task only redraws the list from the static
	// ApiConstants.boardList.
	private void loadPostRights() {
		new LoadBoardTask().execute();
	}

	private void bindAdapterListener() {
		// onItemClick is empty, so item taps are handled inside the adapter itself.
		adapter.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_postright, container, false);
		activity = getActivity();
		Bundle bundle = getArguments();
		if(bundle!=null){
			boardId = bundle.getString("boardId");
			boardName = bundle.getString("name");
		}
		userSession = new PrefStore(activity);
		noDataText = (TextView) rootView.findViewById(R.id.txt_noData);
		boardList = (RecyclerView) rootView.findViewById(R.id.postrightBoardList);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		boardList.setLayoutManager(layoutManager);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setRefreshing(false);
		
		// Shows the bottom bar here; the buttons' own visibility is decided later by
		// LoadBoardTask.
		rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		removeButton = (Button) rootView.findViewById(R.id.btnRemove);
		// Only the remove button gets its label in code; the transfer button keeps the text from
		// the layout.
		removeButton.setText(getString(R.string.remove_postright));
		removeButton.setOnClickListener(this);
		transferButton = (Button) rootView.findViewById(R.id.btnTransfer);
		transferButton.setOnClickListener(this);
		
		return rootView;
	}
	
	/**
	 * Removes the post right of the selected users on this Bulletin.
	 * @param selectedNames the users' names whose right is to be removed.
	 */
	public void removePostRight(final String selectedNames){
		// Cancellable spinner with a 0.5 dim. Every success, parse-failure and error path below
		// dismisses it.
		progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
		progressDialog.setCancellable(true);
		progressDialog.show();

		StringRequest jsonObjReq = new StringRequest(
				Request.Method.POST, ApiConstants.baseUrl
				+ ApiConstants.postRightPermissionUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("POST RIGHT response -->> "+response.toString());
						try {
							progressDialog.dismiss();
							JSONObject obj = new JSONObject(response.toString());
							String success = obj.optString("success");
							String message = obj.optString("message");
							// optString gives "" for a missing key, so a reply without "success"
							// counts as a failure.
							if(success.equals("1")){  // successfully removed
								Toast.makeText(activity, "Post Right remove Successful.", 
										Toast.LENGTH_SHORT).show();
								
								// Reopens the rights screen on the same bulletin with currentItem
								// "1" and finishes this activity, so the list is built again.
								Intent intent = new Intent(activity,BulletinRightsActivity.class);
					        	intent.putExtra("name", boardName);
					        	intent.putExtra("boardId",boardId);
					        	intent.putExtra("currentItem", "1");
					        	activity.startActivity(intent);
					        	activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					        	activity.finish();
							} else {
								// The server text "exception" is swapped for the generic
								// unexpected-response string; any other message is shown as sent.
								if (message.equals("exception"))
									Toast.makeText(
										activity,
										RemovePostRightFragment.this.getString(R.string.unexpected_response),
										Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
							
						 } catch (JSONException e) {
							// The body was not valid JSON.
							e.printStackTrace();
							progressDialog.dismiss();
							Toast.makeText(activity, RemovePostRightFragment.this.getString(R.string.unexpected_response),
									Toast.LENGTH_SHORT).show();
						 }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(activity, RemovePostRightFragment.this.getString(R.string.unexpected_response),
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// Sends the logged-in user's email and password, the selection wrapped in
				// parentheses (e.g. "a,b" becomes "(a,b)"), the bulletin id and name, and the
				// permission value "giveUp".
				params.put(ApiConstants.emailKey, userSession.getEmail());
				params.put(ApiConstants.passwordKey,
						userSession.getPassword());
				params.put(ApiConstants.userIdKey,
						"("+selectedNames+")");
				params.put(ApiConstants.boardIdKey,
						boardId);
				params.put(ApiConstants.boardNameKey,
						boardName);
				params.put(ApiConstants.permissionKey,
						"giveUp");
				return params;
			}
		};
		// 60 s timeout with zero retries, so a slow POST is not sent a second time.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// A new request queue is created for each call instead of sharing one.
		Volley.newRequestQueue(activity).add(jsonObjReq);
	}
	
	
	/**
	 * Transfers the ownership of this Bulletin to the selected user.
	 * @param usersName the name of the user who becomes the new owner.
	 */
	public void transferOwnership(final String usersName){
		progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
		progressDialog.setCancellable(true);
		progressDialog.show();

		StringRequest jsonObjReq = new StringRequest(
				Request.Method.POST, ApiConstants.baseUrl
				+ ApiConstants.transferOwnershipUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("POST RIGHT response -->> "+response.toString());
						try {
							progressDialog.dismiss();
							JSONObject obj = new JSONObject(response.toString());
							String success = obj.optString("success");
							// Any value other than "1" shows the generic message; the server's own
							// message is not read here.
							if(success.equals("1")){  // successfully transferred
								Toast.makeText(activity, "Ownership transferred Successfully.", 
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(activity,MainActivity.class);
								// NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity
								// becomes the only screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
								activity.startActivity(intent);
					        	activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					        	activity.finish();
							} else {
									Toast.makeText(activity,
											RemovePostRightFragment.this.getString(R.string.unexpected_response),
											Toast.LENGTH_SHORT).show();
							}
							
						 } catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							// The same fixed text is used both for an unparsable reply and for a
							// network error.
							Toast.makeText(activity,
									"Some problem accorded in transferring ownership.",
									Toast.LENGTH_SHORT).show();
						 }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(activity,
								"Some problem accorded in transferring ownership.",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// Here userIdKey carries the current user's own id. The new owner goes under
				// transferUserIdKey, unlike the removal request, which puts the selected names in
				// userIdKey.
				params.put(ApiConstants.userIdKey, userSession.getUserId());
				params.put(ApiConstants.passwordKey,
						userSession.getPassword());
				params.put(ApiConstants.emailKey,
						userSession.getEmail());
				params.put(ApiConstants.boardIdKey,
						boardId);
				params.put(ApiConstants.boardNameKey,
						boardName);
				params.put(ApiConstants.transferUserIdKey,
						usersName);
				return params;
			}
		};
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		Volley.newRequestQueue(activity).add(jsonObjReq);
	}
	
	/*
	 * ------------------- Async Task class Starts here
	 * ---------------------
	 */
	private class LoadBoardTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... stringArray) {
			// No background work is done, so onPostExecute runs almost at once and ignores the
			// null result.
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			/*
			 * Show the loaded board list, or the empty view when there is none
			 */
			activity.runOnUiThread(new Runnable() {
				public void run() {
					swipeRefresh.setRefreshing(false);
					// With entries, shows the list and both buttons. With none, hides them and
					// shows the empty text instead.
					if (ApiConstants.boardList.size() > 0) {
						noDataText.setVisibility(View.GONE);
						boardList.setVisibility(View.VISIBLE);
						
						// A new adapter on every load drops any earlier checked selection.
						adapter = new CheckableBulletinAdapter(activity,
								ApiConstants.boardList);
						boardList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						removeButton.setVisibility(View.VISIBLE);
						transferButton.setVisibility(View.VISIBLE);
						// Must follow the new adapter, because the listener is set on the adapter
						// instance.
						bindAdapterListener();
					} else {
						removeButton.setVisibility(View.GONE);
						transferButton.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						boardList.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/*
	 * ------------------- Async Task class Ends here
	 * --------------------
	 */

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to the fragment redraws the list and clears the
		// selection.
		loadPostRights();
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the indicator; it does not reload.
                swipeRefresh.setRefreshing(false);
            }
        });
	}

	@Override
	public void onClick(View view) {
		// Read once for both buttons; an empty string means nothing is checked.
		final String selectedNames = adapter.getSelectedNames();
		
		switch (view.getId()) {
		case R.id.btnRemove:
			if (selectedNames.length() == 0) {
				DialogUtils.showDialog(activity, getString(R.string.validation_no_selection),
						getString(R.string.app_name));
			} else {
				removePostRight(selectedNames);
			}
			break;
			
		case R.id.btnTransfer:
			if (selectedNames.length() == 0) {
				DialogUtils.showDialog(activity, getString(R.string.validation_no_selection),
						getString(R.string.app_name));
			} else {
				// A comma means more than one member is checked, and transfer allows exactly one.
				if(selectedNames.contains(",")){
					DialogUtils.showDialog(activity,
							"You can trasfer ownership to only one Member.Please select only one User."
							, getString(R.string.app_name));
				} else {
					// Only the transfer path checks connectivity before going on; removal sends at
					// once.
					if (NetworkUtils.isNetworkAvailable(activity)) {
						LayoutInflater li = LayoutInflater.from(activity);
						confirmDialog = new Dialog(activity);
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						
						View promptsView = li.inflate(R.layout.dialog_confirm, null);
						TextView confirmTxt = (TextView) promptsView.findViewById(R.id.confirm_txt);
						Button cancelButton = (Button) promptsView.findViewById(R.id.btnNo);
						// This local button shadows the field of the same name, so the dialog's
						// Yes button is changed, not the fragment's.
						Button transferButton = (Button) promptsView.findViewById(R.id.btnYes);
						transferButton.setText("Transfer");
						final EditText edtDeleteBoardPass =  (EditText)promptsView.findViewById(R.id.edtDeleteBoardPass);
						// Login type "cl" shows the password row and asks for the password. Any
						// other type gets a plain confirm text.
						if(userSession.getLoginType().equals("cl")){
							((LinearLayout)promptsView.findViewById(R.id.llDeleteBoardPass)).setVisibility(View.VISIBLE);
							promptsView.findViewById(R.id.viewDeleteBoard).setVisibility(View.VISIBLE);
							confirmTxt.setText(Html.fromHtml("You are about to Transfer Ownership of this "
									+ "\"" + "<b>"+boardName+"</b>"+ "\"" 
									+ " Bulletin."
									+ " If You click 'Transfer' you will no longer be the Owner of this Bulletin."
									+" If you are sure please enter your Password below for security purpose."));
						} else {
							confirmTxt.setText(Html.fromHtml("You are about to Transfer Ownership of this "
									+ "\"" + "<b>"+boardName+"</b>"+ "\"" 
									+ " Bulletin."
									+ " If You click 'Transfer' you will no longer be the Owner of this Bulletin."
									+" If you are sure please confim."));
						}
						
						cancelButton.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								confirmDialog.dismiss();		
							}
						});
						cancelButton.setText(activity.getString(R.string.cancel));
						transferButton.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								String edtPass = edtDeleteBoardPass.getText().toString().trim();
								// For "cl", a blank or non-matching password keeps the dialog open
								// with an error. For example, entering "" shows the error and
								// nothing is sent. Other login types skip the check.
								if((edtPass.length()==0 || !edtPass.equals(userSession.getPassword()))
										&& userSession.getLoginType().equals("cl")){
									edtDeleteBoardPass.setError("Please enter correct Password.");
								} else {
									confirmDialog.dismiss();
									transferOwnership(selectedNames);
								}
							}
						});
						// Not cancelable, so only Cancel or a successful Transfer closes it.
						confirmDialog.setCancelable(false);
						confirmDialog.setContentView(promptsView);
						confirmDialog.show();
					} else {
						DialogUtils.showDialog(activity, getString(R.string.no_internet),
								getString(R.string.app_name));
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {}
	

	
}
