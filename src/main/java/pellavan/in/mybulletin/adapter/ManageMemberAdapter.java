/*
 * Lists the members of one board, each with a name, a letter-tile avatar and accept and decline
 * actions, and sends the chosen answer to the server. Each row's accept and decline views hold the
 * adapter position as a tag. A tap passes that position with "1" or "0" to respondToRequest, which
 * shows a spinner and posts the member's user id, the board id, the answer and the stored role. On
 * success a local "MemberAdded" broadcast is sent; otherwise a toast shows the server's message or
 * a generic error. The adapter never removes or updates a row itself.
 */
package pellavan.in.mybulletin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.drawable.ColorProvider;
import pellavan.in.mybulletin.drawable.LetterTileFactory;
import pellavan.in.mybulletin.model.BulletinItem;
import pellavan.in.mybulletin.progressbar.LoadingDialog;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

public final class ManageMemberAdapter extends RecyclerView.Adapter<ManageMemberAdapter.ManageMemberViewHolder> {

    // ~--- fields -------------------------------------------------------------
    public AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Used as the context for the spinner, the toasts, the string lookups and the request queue.
     */
    private Activity activity;
    private String bulletinId;
    private ArrayList<BulletinItem> members;
    private ColorProvider shape = ColorProvider.DEFAULT;
    private LetterTileFactory.LetterTileGenerator generator;
    /**
     * Sent to the server under the board-name key in respondToRequest.
     */
    private String role;
    private LetterTileFactory letterDrawable;
    private SparseBooleanArray selected;
    private String[] nameParts;
    /**
     * One field shared by all requests. Each call replaces it, so a callback dismisses whichever
     * dialog was shown most recently.
     */
    private LoadingDialog progressDialog;
    private PrefStore userPrefs;

    public ManageMemberAdapter(Activity activity, ArrayList<BulletinItem> data, String id, String role) {
        // The board id sent with every accept or decline.
        bulletinId = id;
        this.role = role;
        this.activity = activity;
        userPrefs = new PrefStore(activity);
        members = data;
        selected = new SparseBooleanArray();
        generator = LetterTileFactory.builder().generator();

    }

    // ~--- methods ------------------------------------------------------------

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public ManageMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ManageMemberViewHolder holder, int position) {
        bindMemberHolder(holder, position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bindMemberHolder(final ManageMemberViewHolder holder, int position) {
        holder.nameView.setText(members.get(position).getName());
        // Initials use the first letters of the first two words, so "red fox" gives "RF" and a
        // one-word name gives its first letter, upper-cased in the default locale.
        nameParts = members.get(position).getName().trim().split("\\s+");
        if (nameParts.length > 1) {
            letterDrawable = generator.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0))
                    .toUpperCase(Locale.getDefault()), shape.getColor());
        } else {
            letterDrawable = generator.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()),
                    shape.getColor());
        }
        holder.imageView.setImageDrawable(letterDrawable);
        // Both tags are reset on every bind, so the buttons of a recycled row report the position
        // it shows now.
        holder.accept.setTag(position);
        holder.decline.setTag(position);
        nameParts = null;
    }

    public ManageMemberViewHolder inflateMemberHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_manage_member, parent, false);
        return new ManageMemberViewHolder(v, this);
    }

    public void respondToRequest(final int position, final String confirmation) {
        // Shown before the request is queued and dismissed in every listener path, with the
        // background dimmed by half.
        progressDialog = LoadingDialog.create(activity).setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(0.5f);
        progressDialog.setCancellable(true);
        progressDialog.show();
        StringRequest acceptDeclineRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.acceptOrDeclineRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("ACCEPT DECLINE REQUEST" + response.toString());
                        try {
                            // Dismissed before parsing, so the spinner closes on any response,
                            // whatever it contains.
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String success = jsonObject.optString("success");
                            String error = jsonObject.optString("message");
                            // Only "1" counts as success. Otherwise a message of "exception" is
                            // replaced by the generic unexpected-response text, and any other
                            // message is shown as the server sent it.
                            if (success.equals("1")) {
                                // notify member added
                                Intent intent = new Intent("MemberAdded");
                                // Sent with no extras; it only signals that a member was added.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                            else
                            if (error.equals("exception")) {
                                Toast.makeText(activity, activity.getString(R.string.unexpected_response),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            // Reached when the body is not a JSON object; the user sees the
                            // generic unexpected-response text.
                            Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors such as timeouts or HTTP failures end here with the same
                        // generic text.
                        progressDialog.dismiss();
                        Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, userPrefs.getEmail());
                params.put(ApiConstants.passwordKey, userPrefs.getPassword());
                // The position was captured at tap time, and members is indexed when Volley builds
                // the body, so the list must still hold that index then.
                params.put(ApiConstants.userIdKey, members.get(position).getUserId());
                params.put(ApiConstants.boardIdKey, bulletinId);
                params.put(ApiConstants.confirmationKey, confirmation);
                // The role given to the constructor is sent under the board-name key.
                params.put(ApiConstants.boardNameKey, role);
                return params;
            }
        };
        // A 60000 ms timeout with no retries, so Volley posts each answer at most once.
        acceptDeclineRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created for each answer.
        Volley.newRequestQueue(activity).add(acceptDeclineRequest);
    }

    // ~--- inner classes ------------------------------------------------------
    class ManageMemberViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView imageView;
        private TextView nameView, accept, decline;
        private ManageMemberAdapter adapter;

        private ManageMemberViewHolder(View itemView, ManageMemberAdapter adapter) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.userName);
            imageView = (ImageView) itemView.findViewById(R.id.userImageView);

            accept = (TextView) itemView.findViewById(R.id.tv_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in bindMemberHolder gives the position, and "1" is sent as the
                    // confirmation value.
                    respondToRequest((int) v.getTag(), "1");
                }
            });
            decline = (TextView) itemView.findViewById(R.id.tv_decline);
            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as accept, but with confirmation "0".
                    respondToRequest((int) v.getTag(), "0");
                }
            });
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
