/*
 * Lists a board's members by name with a letter-tile avatar and a Reject action, and passes row
 * taps to a listener set from outside. Reject posts a form request through Volley carrying the
 * stored email and password, the tapped member's user id and the board id, and shows a spinner
 * until a reply or an error arrives. On success it sends a local "MemberAdded" broadcast instead
 * of changing its own list, so the rows change only when whatever receives that broadcast reloads
 * them. On failure it shows a toast.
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

public final class MemberAdapter extends RecyclerView.Adapter {
    private String boardId, userId;
    private ArrayList<BulletinItem> members;
    private Activity activity;
    private LoadingDialog progressDialog;
    private PrefStore preferences;
    private SparseBooleanArray selectedPositions;
    private LetterTileFactory.LetterTileGenerator drawableBuilder;
    private LetterTileFactory letterDrawable;
    private ColorProvider colorProvider = ColorProvider.DEFAULT;
    private String successCode;
    JSONObject response;
    private String[] nameParts;
    public AdapterView.OnItemClickListener itemClickListener;

    /**
     * bid is sent as the board id with every reject, and the members list is held by reference.
     */
    public MemberAdapter(Activity activity, ArrayList<BulletinItem> members, String bid, String uid) {
        boardId = bid;
        userId = uid;
        this.activity = activity;
        this.members = members;
        preferences = new PrefStore(activity);
        selectedPositions = new SparseBooleanArray();
        drawableBuilder = LetterTileFactory.builder().generator();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMember((MemberViewHolder) viewHolder, i);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * setItemClickListener must be called before any row is tapped; the parent argument is always
     * null, so the listener must not rely on it.
     */
    public void performItemClick(MemberViewHolder holder) {
        itemClickListener.onItemClick(null, holder.itemView, holder.getPosition(), holder.getItemId());
    }

    /**
     * Initials follow the same rule as the board list: first letters of the first two words, or
     * one letter for a single word.
     */
    public void bindMember(final MemberViewHolder holder, final int i) {
        holder.nameView.setText(members.get(i).getName());
        //set avatar image
        nameParts = (members.get(i).getName()).trim().split("\\s+");
        if (nameParts.length > 1)
            letterDrawable = drawableBuilder.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0)).toUpperCase(Locale.getDefault()), colorProvider.getColor());
        else
            letterDrawable = drawableBuilder.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()), colorProvider.getColor());
        holder.avatarView.setImageDrawable(letterDrawable);
        // Reject reads this tag to know which member to send, so it follows the latest bind of the
        // reused view.
        holder.declineView.setTag(i);
        nameParts = null;
    }

    public MemberViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_manage_member, viewGroup, false);
        MemberViewHolder viewHolder = new MemberViewHolder(itemView, this);
        return viewHolder;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MemberAdapter adapter;
        private TextView nameView;
        private ImageView avatarView;
        private TextView acceptView, declineView;

        /**
         * The shared member row layout is adapted here: Accept is hidden and the decline button is
         * relabelled "Reject".
         */
        private MemberViewHolder(View itemView, MemberAdapter adapter) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.userName);
            avatarView = (ImageView) itemView.findViewById(R.id.userImageView);
            acceptView = (TextView) itemView.findViewById(R.id.tv_accept);
            acceptView.setVisibility(View.GONE);
            declineView = (TextView) itemView.findViewById(R.id.tv_decline);
            declineView.setText("Reject");
            declineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unfollowBoard((Integer) view.getTag());
                }
            });
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.performItemClick(this);
        }
    }

    /**
     * Sends one reject request for the member at position and reports the result by broadcast or
     * toast; it does not remove the row itself.
     */
    public void unfollowBoard(final int position) {
        progressDialog = LoadingDialog.create(activity)
                .setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        // The spinner can be cancelled by the user, but the request keeps running and its
        // callbacks still dismiss the dialog.
        progressDialog.setCancellable(true);
        progressDialog.show();
        StringRequest unfollowRequest = new StringRequest(Request.Method.POST, ApiConstants.baseUrl + ApiConstants.unfollowBoardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_) {
                        try {
                            System.out.println(" unfollowBoard response --> " + response_.toString());
                            response = new JSONObject(response_);
                            successCode = response.optString("success");
                            String message = response.optString("message");
                            // optString gives an empty string for a missing key, so a reply
                            // without "success" is handled as a failure.
                            if (successCode.equals("1")) {
                                progressDialog.dismiss();
                                Intent newIntent = new Intent("MemberAdded");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(newIntent);
                            } else {
                                progressDialog.dismiss();
                                // The server's "exception" message is swapped for the app's
                                // generic text; any other message is shown as sent.
                                if(message.equals("exception"))
                                    Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON gets the same generic toast as a
                            // network error.
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, activity.getString(R.string.unexpected_response), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, preferences.getEmail());
                params.put(ApiConstants.passwordKey, preferences.getPassword());
                params.put(ApiConstants.userIdKey, members.get(position).getUserId());
                params.put(ApiConstants.boardIdKey, boardId);
                // The "yes" owner flag marks the request as coming from the board owner rather
                // than the member leaving.
                params.put(ApiConstants.ownerKey,"yes");
                params.put(ApiConstants.boardNameKey,userId);
                return params;
            }
        };
        // Timeout of 60 seconds with zero retries, so the POST is sent only once even if it times
        // out.
        unfollowRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each call instead of sharing one.
        Volley.newRequestQueue(activity).add(unfollowRequest);
    }
}
