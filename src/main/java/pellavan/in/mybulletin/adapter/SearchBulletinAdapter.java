/*
 * Shows board search results, each with a name, its creator, a follower count and a follow button,
 * and sends a follow request for the tapped board. bindHolder picks the button label: a public
 * board shows Follow, and a private one shows Request, or Pending when a request id is present. A
 * tap on any label other than Pending calls followBoard, which posts the user's credentials and
 * the board id. On success, a public board's returned record is saved to the local BoardDatabase,
 * a toast confirms, the activity finishes and a "Follow" flag is stored in PrefStore. Error
 * responses and parse failures show a toast.
 */
package pellavan.in.mybulletin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pellavan.in.mybulletin.database.BoardDatabase;
import pellavan.in.mybulletin.drawable.ColorProvider;
import pellavan.in.mybulletin.drawable.LetterTileFactory;
import pellavan.in.mybulletin.model.BoardEntry;
import pellavan.in.mybulletin.model.BulletinSearchItem;
import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

public final class SearchBulletinAdapter extends RecyclerView.Adapter<SearchBulletinAdapter.SearchBulletinViewHolder> {

    // ~--- fields -------------------------------------------------------------
    private ArrayList<BulletinSearchItem> boards;
    /**
     * Supplied by the caller and written only when a public board is followed.
     */
    private BoardDatabase database;
    private Activity activity;
    private ColorProvider shape = ColorProvider.DEFAULT;
    private LetterTileFactory.LetterTileGenerator generator;
    private LetterTileFactory letterDrawable;
    private String followStatus;
    /**
     * The last parsed follow response, shared with the listener through the outer-class reference.
     */
    private JSONObject response;
    private PrefStore userPrefs;

    public SearchBulletinAdapter(Activity activity, ArrayList<BulletinSearchItem> data, BoardDatabase db) {
        boards = data;
        database = db;
        this.activity = activity;
        userPrefs = new PrefStore(activity);
        generator = LetterTileFactory.builder().generator();
    }

    // ~--- methods ------------------------------------------------------------
    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public SearchBulletinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchBulletinViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final SearchBulletinViewHolder holder, int position) {
        String name;
        // Both an empty creator and the literal text "null" count as no creator, and then only the
        // board name is shown.
        if ((!boards.get(position).getCreatedBy().equals(""))
                && (!(boards.get(position).getCreatedBy().equals("null")))) {

            // The creator part is wrapped in HTML font and small tags, and Html.fromHtml renders
            // it in a smaller fixed colour after the name.
            name = boards.get(position).getBoardName() + " <font color='#6C777D'><small> (create by : " + boards.get(position)
                    .getCreatedBy() + ")</small></font>";
            holder.nameView.setText(Html.fromHtml(name));
        } else {
            holder.nameView.setText(boards.get(position).getBoardName());
        }

        holder.nameView.setSelected(true);
        // Tile initials come from the board name, not the creator: "city news desk" gives "CN" and
        // "city" gives "C".
        String[] nameParts = boards.get(position).getBoardName().trim().split("\\s+");

        if (nameParts.length > 1) {
            letterDrawable = generator.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0))
                    .toUpperCase(Locale.getDefault()), shape.getColor());
        } else {
            letterDrawable = generator.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()),
                    shape.getColor());
        }
        holder.imageView.setImageDrawable(letterDrawable);
        holder.followerView.setText("Follower Count : " + boards.get(position).getFollowerCount());
        // isPublic "1" gives Follow. Otherwise a null request id, or one reading "null", gives
        // Request, and any other id gives Pending.
        if (boards.get(position).getIsPublic().equals("1")) {
            holder.followButton.setText("Follow");
        } else {
            if ((boards.get(position).getRequestId() == null) || (boards.get(position).getRequestId().equals("null"))) {
                holder.followButton.setText("Request");
            }
            else {
                holder.followButton.setText("Pending");
            }
        }
        // The click listener reads the position back from this tag, so it must be reset on every
        // bind.
        holder.followButton.setTag(position);
    }

    public SearchBulletinViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_bulletin, parent, false);
        return new SearchBulletinViewHolder(v, this);
    }

    public void followBoard(final int position) {
        // The position is captured by both the listener and getParams, which read boards at that
        // index later, on the network callback and when the body is built.
        StringRequest followBoard = new StringRequest(Request.Method.POST,
                ApiConstants.baseUrl + ApiConstants.followBoardUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println(" follow response -->> " + response.toString());
                            SearchBulletinAdapter.this.response = new JSONObject(response.toString());
                            followStatus = SearchBulletinAdapter.this.response.optString("success");
                            if (followStatus.equals("1")) {
                                // isPublic is read again here. A public board's "result" object is
                                // turned into a BoardEntry through its JSON string and saved,
                                // while a private board gets only a confirmation toast.
                                if (boards.get(position).getIsPublic().equals("1")) {
                                    BoardEntry addBoardItem = new BoardEntry(SearchBulletinAdapter.this.response.optJSONObject("result").toString());
                                    database.saveBoard(addBoardItem);
                                    Toast.makeText(activity, "Your are successfully Following this Bulletin.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "Your request sent successfully Follow this Bulletin.", Toast.LENGTH_SHORT).show();
                                }
                                // finish does not stop this method, so the preference write below
                                // still runs after the screen is asked to close.
                                activity.finish();
                                // Stored only after a successful follow or request, as the string
                                // "1" under the key "Follow".
                                userPrefs.putString("Follow", "1");
                            }
                            else {
                                // Any success value other than "1" leaves the list, database and
                                // activity untouched.
                                Toast.makeText(activity, "Problem in Following this Bulletin.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Problem in successfully Following this Bulletin.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Problem in successfully Following this Bulletin.", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.emailKey, userPrefs.getEmail());
                params.put(ApiConstants.passwordKey, userPrefs.getPassword());
                params.put(ApiConstants.userIdKey, userPrefs.getUserId());
                params.put(ApiConstants.boardIdKey, boards.get(position).getBoardId());
                // keep the password out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(ApiConstants.passwordKey);
                System.out.println(" parameter --> " + loggedParams.toString());
                return params;
            }
        };
        // A 60000 ms timeout with zero retries, so Volley sends each follow request at most once.
        followBoard.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(followBoard);
    }

    // ~--- inner classes ------------------------------------------------------
    class SearchBulletinViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView, followerView, followButton;
        private SearchBulletinAdapter adapter;

        private SearchBulletinViewHolder(View itemView,
                                         SearchBulletinAdapter adapter) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.userImageView);
            nameView = (TextView) itemView.findViewById(R.id.boardName);
            followerView = (TextView) itemView.findViewById(R.id.followerCount);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(" id - " + boards.get((int) v.getTag()).getBoardId());
                    // The label text is the only guard, so it must match the "Pending" string set
                    // in bindHolder. Follow and Request both call the same method.
                    if (!followButton.getText().toString().trim().equals("Pending"))
                        followBoard((int) v.getTag());
                }
            });

            this.adapter = adapter;
        }
    }
}
