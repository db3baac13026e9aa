/*
 * Shows a small options dialog for one board that lets the user delete or unfollow it, share an
 * invitation text, or open its QR code screen. The role passed in picks both the wording and the
 * path: "owner" leads through a confirm dialog to deleteBoard, and any other role leads to
 * unfollowBoard. Both requests post the stored session credentials plus the board id and show a
 * spinner while they are pending. On a success flag of "1" they either restart MainActivity when
 * hosted by ProfileActivity or broadcast an "Update" intent carrying the list position. The parsed
 * reply, its flag and the spinner are instance state shared by both request paths.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.NetworkUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class BoardOptionsDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity, used as the context for dialogs, toasts, requests and the intents started
     * after a delete, unfollow, share or QR tap.
     */
    private Activity activity;
    private LayoutInflater layoutInflater;
    private TextView deleteBoardText, referFriendText, qrImageText, confirmText;
    private Button confirmButton, cancelButton;
    /**
     * Caller-supplied values: boardId is sent to the server, boardTitle goes into the share text
     * and qrCode is handed to the QR screen.
     */
    private String boardId, boardTitle, qrCode;
    /**
     * Rebuilt from scratch on every showConfirmDialog call, together with the confirm views below.
     */
    private Dialog confirmDialog;
    private PrefStore sessionManager;
    private View confirmView, deleteBoardView;
    private LoadingDialog progressDialog;
    private EditText deletePasswordEdit;
    private LinearLayout deletePasswordLayout;
    /**
     * Last parsed server reply; both request callbacks overwrite it, so it only ever holds the
     * most recent reply.
     */
    private JSONObject response;
    /**
     * role must be non-null because it is compared with equals in the constructor and in both
     * confirm paths.
     */
    private String successStatus, role;
    /**
     * List position of the board, echoed in the Update broadcast so a receiver can find the row to
     * change.
     */
    int position;

    /**
     * Local board store; this class removes a row from it only on the ProfileActivity branch after
     * a successful delete or unfollow.
     */
    BoardDatabase boardStore;

    /**
     * Inflates and binds the options layout immediately, so the dialog is ready to show once
     * constructed; any role other than "owner" gets the unfollow label.
     */
    public BoardOptionsDialog(Activity activity, String boardId, String role, int position, String title, String qrCode) {
        super(activity);
        this.activity = activity;
        this.boardId = boardId;
        this.role = role;
        this.position = position;
        this.boardTitle = title;
        this.qrCode = qrCode;

        boardStore = new BoardDatabase(activity);
        sessionManager = new PrefStore(activity);
        layoutInflater = LayoutInflater.from(activity);

        // The no-title feature has to be requested before setContentView below, because Android
        // rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.dialog_long_click, null);

        deleteBoardText = (TextView) view.findViewById(R.id.tv_delete_board);
        if (role.equals("owner")) {
            deleteBoardText.setText(activity.getString(R.string.delete_bulletin));
        } else {
            deleteBoardText.setText(activity.getString(R.string.unfollow_bulletin));
        }
        deleteBoardText.setOnClickListener(this);
        referFriendText = (TextView) view.findViewById(R.id.tv_refer_to_frd);
        referFriendText.setOnClickListener(this);
        qrImageText = (TextView) view.findViewById(R.id.tv_qr_image);
        qrImageText.setOnClickListener(this);

        setContentView(view);
    }


    /* Confirm dialog */
    public void showConfirmDialog() {
        // The offline check comes first, so the confirm dialog never opens without a connection;
        // offline users get the no_internet message instead.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            confirmDialog = new Dialog(activity);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmView = layoutInflater.inflate(R.layout.dialog_confirm, null);
            confirmText = (TextView) confirmView.findViewById(R.id.confirm_txt);
            cancelButton = (Button) confirmView.findViewById(R.id.btnNo);
            confirmButton = (Button) confirmView.findViewById(R.id.btnYes);

            if (role.equals("owner")) {
                confirmButton.setText(activity.getString(R.string.delete));
                // Looked up for every owner, even when its row is hidden, so the confirm handler
                // can read it without a null check.
                deletePasswordEdit = (EditText) confirmView.findViewById(R.id.edtDeleteBoardPass);

                // Only "cl" logins are asked for their password; other login types see the shorter
                // confirm text with the password row and divider removed.
                if (sessionManager.getLoginType().equals("cl")) {
                    deletePasswordLayout = (LinearLayout) confirmView.findViewById(R.id.llDeleteBoardPass);
                    deletePasswordLayout.setVisibility(View.VISIBLE);
                    deleteBoardView = confirmView.findViewById(R.id.viewDeleteBoard);
                    deleteBoardView.setVisibility(View.VISIBLE);
                    confirmText.setText("You are about to delete a Bulletin. If you are sure please enter your Password below for security purpose.");
                } else {
                    confirmView.findViewById(R.id.llDeleteBoardPass).setVisibility(View.GONE);
                    confirmView.findViewById(R.id.viewDeleteBoard).setVisibility(View.GONE);
                    confirmText.setText("You are about to delete a Bulletin. If you are sure please confirm.");
                }
            } else {
                confirmButton.setText(activity.getString(R.string.unfollow));
                confirmView.findViewById(R.id.llDeleteBoardPass).setVisibility(View.GONE);
                confirmView.findViewById(R.id.viewDeleteBoard).setVisibility(View.GONE);
                confirmText.setText("Are sure you want to UnFollow a Bulletin.");
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            cancelButton.setText(activity.getString(R.string.cancel));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (role.equals("owner")) {
                        String pass = deletePasswordEdit.getText().toString().trim();
                        // Accepts when the typed password is non-empty and equals the stored one,
                        // or when the login type is not "cl" and so no password is asked. Example:
                        // a "cl" owner who leaves the field blank fails both tests, so the error
                        // shows and the dialog stays open.
                        if ((pass.length() != 0 && pass.equals(sessionManager.getPassword())) || !sessionManager.getLoginType().equals("cl")) {
                            confirmDialog.dismiss();
                            deleteBoard(boardId);
                        } else {
                            deletePasswordEdit.setError("Please enter correct Password.");
                        }
                    } else {
                        confirmDialog.dismiss();
                        unfollowBoard(boardId);
                    }
                }
            });

            // Not cancelable, so back and outside taps cannot close it; only the two buttons do.
            confirmDialog.setCancelable(false);
            confirmDialog.setContentView(confirmView);
            confirmDialog.show();
        } else {
            DialogUtils.showDialog(activity, activity.getString(R.string.no_internet), activity.getString(R.string.app_name));
        }
    }

    /**
     * Posts the deletion with the stored email, password and user id plus boardId, behind a
     * cancellable spinner kept in progressDialog so every callback can dismiss it.
     */
    public void deleteBoard(final String boardId) {
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.deleteBoardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    BoardOptionsDialog.this.response = new JSONObject(response);
                    // optString yields an empty string when the key is missing, which is not "1"
                    // and so takes the failure branch.
                    successStatus = BoardOptionsDialog.this.response.optString("success");
                    if (successStatus.equals("1")) {
                        Toast.makeText(activity, "Bulletin Deleted Successfully.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                        // The host is matched by simple class name; NEW_TASK with CLEAR_TASK
                        // removes every existing activity, so back from MainActivity does not
                        // return to the profile.
                        if (activity.getClass().getSimpleName().equals("ProfileActivity")) {
                            Intent i = new Intent(activity, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            boardStore.deleteBoard(boardId);
                            activity.finish();
                        } else {
                            // Other hosts are told through a local broadcast with action "Update";
                            // update "1" marks a delete, while unfollowBoard sends "2" for the
                            // same position.
                            Intent intent = new Intent("Update");
                            intent.putExtra("position", position);
                            intent.putExtra("update", "1");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Problem in deleting Bulletin.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Problem in deleting Bulletin.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Problem in deleting Bulletin.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, sessionManager.getEmail());
                params.put(ApiConstants.passwordKey, sessionManager.getPassword());
                params.put(ApiConstants.userIdKey, sessionManager.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                return params;
            }
        };
        // Request timeout 60 sec
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Mirrors deleteBoard against the unfollow endpoint with the same parameters and retry policy;
     * only the toasts, the logged response and the update value "2" differ.
     */
    public void unfollowBoard(final String boardId) {
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.unfollowBoardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    System.out.println(" unfollowBoard response --> " + response.toString());
                    BoardOptionsDialog.this.response = new JSONObject(response);
                    successStatus = BoardOptionsDialog.this.response.optString("success");
                    if (successStatus.equals("1")) {
                        Toast.makeText(activity, "Successfully UnFollow Bulletin.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                        // Same profile-host check as in deleteBoard, and here too the board is
                        // dropped from the local store before the profile finishes.
                        if (activity.getClass().getSimpleName().equals("ProfileActivity")) {
                            Intent i = new Intent(activity, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            boardStore.deleteBoard(boardId);
                            activity.finish();
                        } else {
                            Intent intent = new Intent("Update");
                            intent.putExtra("position", position);
                            // The value "2" lets Update receivers tell an unfollow apart from a
                            // delete at the same position.
                            intent.putExtra("update", "2");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Problem in UnFollow Bulletin.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Problem in UnFollow Bulletin.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every request failure dismisses the spinner first, so the screen is never left
                // blocked.
                progressDialog.dismiss();
                Toast.makeText(activity, "Problem in UnFollow Bulletin.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, sessionManager.getEmail());
                params.put(ApiConstants.passwordKey, sessionManager.getPassword());
                params.put(ApiConstants.userIdKey, sessionManager.getUserId());
                params.put(ApiConstants.boardIdKey, boardId);

                return params;
            }
        };
        // Request timeout 60 sec
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(activity).add(request);
    }


    /**
     * Handles taps on the three option rows bound in the constructor.
     */
    @Override
    public void onClick(View v) {
        // Closes the options dialog on every tap, so the confirm dialog, chooser or QR screen that
        // follows appears without it behind.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_delete_board:
                showConfirmDialog();
                break;
            case R.id.tv_refer_to_frd:
                // Builds three lines: the first invitation string with the board title, the second
                // string, and the third followed by the store listing link built from this app's
                // package name. Concatenation keeps only the text of the Spanned from
                // Html.fromHtml, so the title goes out as plain text.
                StringBuilder builder = new StringBuilder();
                String packageName = activity.getPackageName();
                builder.append(activity.getString(R.string.promote_ins1) + " " + Html.fromHtml("<b><u>" + boardTitle + "</u></b>") + "\n")
                        .append(activity.getString(R.string.promote_ins2) + "\n")
                        .append(activity.getString(R.string.promote_ins3) + "https://play.google.com/store/apps/details?id=" + packageName);
                // Plain-text send intent wrapped in a chooser, so the user picks the receiving app
                // each time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, builder.toString());
                // If no app can take the share, the exception is caught and the tap does nothing
                // more.
                try {
                    activity.startActivity(Intent.createChooser(share, "Share using"));
                } catch (ActivityNotFoundException e) {

                }
                break;

            case R.id.tv_qr_image:
                // Hands the board's qrCode string to BoardQRCodeActivity under the "qrCode" extra.
                Intent qrCode = new Intent(activity, BoardQRCodeActivity.class);
                qrCode.putExtra("qrCode", this.qrCode);
                activity.startActivity(qrCode);
                activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;
        }
    }
}
