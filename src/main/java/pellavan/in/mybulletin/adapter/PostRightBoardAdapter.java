/*
 * Shows boards in a RecyclerView, one row per BoardItem, with a search that narrows the list by
 * board name. allBoards holds the full list from the constructor and boards holds the list on
 * screen; the filter replaces boards with a new list of matches, or with allBoards itself when the
 * query is empty. Binding fills each row's name, last message, time, unread badge and picture, or
 * draws a letter tile. A tap closes any open search and opens OwnerPostPageActivity as
 * "postright", and a long press is consumed without opening anything.
 */
package pellavan.in.mybulletin.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.drawable.ColorProvider;
import pellavan.in.mybulletin.drawable.LetterTileFactory;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public final class PostRightBoardAdapter extends RecyclerView.Adapter implements
        Filterable {
    private MainActivity activity;
    private PrefStore prefs;
    private PostRightBoardFilter filter;
    /**
     * The rows come from this list. It begins as the very object held in allBoards and is replaced
     * by each filter result.
     */
    private ArrayList<BoardItem> boards;
    /**
     * The full list that searches run over. Nothing here reassigns it, so an empty query restores
     * it by reference.
     */
    private ArrayList<BoardItem> allBoards;
    /**
     * Holds the words of the name being bound; it is a field shared across binds and is reset to
     * null when each bind ends.
     */
    private String[] nameParts;
    private LetterTileFactory placeholder;
    private ColorProvider colorScheme = ColorProvider.DEFAULT;
    private LetterTileFactory.LetterTileGenerator tileGenerator;

    /**
     * The caller's list is stored twice by reference, so later changes to it reach this adapter
     * after a notify call.
     */
    public PostRightBoardAdapter(MainActivity activity, ArrayList<BoardItem> postList) {
        this.activity = activity;
        this.boards = postList;
        this.allBoards = postList;
        prefs = new PrefStore(activity);
        tileGenerator = LetterTileFactory.builder().generator();
    }

    @Override
    public int getItemCount() {
        // This is the size of the filtered list, so a search shrinks the count.
        return boards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type does not change the layout; all rows are the same.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Compares the time's year and day of year with today and with a calendar set one day back, in
     * the default time zone. It returns a 12-hour time with AM or PM for today, "Yesterday" for
     * the day before, and a dashed day, short month and full year for older or future days.
     */
    public String formatTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Rolling back a full calendar day handles the first day of a year, when yesterday falls
        // in the year before.
        yesterday.add(Calendar.DATE, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "" + dateFormat.format(cal.getTime());
        } else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        } else {
            String date = DateFormat.format("dd-MMM-yyyy", cal).toString();
            return date;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because only PostRightBoardViewHolder is ever created here.
        bindBoard((PostRightBoardAdapter.PostRightBoardViewHolder) holder, position);
    }

    public void bindBoard(final PostRightBoardViewHolder viewHolder, final int position) {
        viewHolder.boardNameView.setText(boards.get(position).getBoardName());
        viewHolder.lastMsgView.setText(boards.get(position).getLastMessage());
        // The time is a string of epoch milliseconds; a non-numeric value throws. When it is empty
        // the time is cleared, so a recycled view does not show another board's time.
        if (boards.get(position).getLastMessageTime() != null && !boards.get(position).getLastMessageTime().isEmpty())
            viewHolder.timeView.setText(formatTime(Long.parseLong(boards.get(position).getLastMessageTime())));
        else
            viewHolder.timeView.setText("");

        // A count shows only when it is not null, empty, "0" or "null"; e.g. "12" is shown and "0"
        // hides the badge with GONE so it takes no space.
        if (boards.get(position).getMessageCount() != null && !boards.get(position).getMessageCount().equals("0") &&
                !boards.get(position).getMessageCount().equals("null") && !boards.get(position).getMessageCount().isEmpty()) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(boards.get(position).getMessageCount());
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        // The trimmed name split on whitespace runs, e.g. "Staff Room" gives ["Staff", "Room"].
        nameParts = (boards.get(position).getBoardName().trim()).split("\\s+");

        // An empty image value, the text "null", or one ending in "null" is treated as absent.
        if (!boards.get(position).getBoardImage().equals("") && !boards.get(position).getBoardImage().equals("null")
                && !boards.get(position).getBoardImage().endsWith("null")) {
            ImageLoader.getInstance().displayImage(boards.get(position).getBoardImage(), viewHolder.imageView, DialogUtils.roundedOptions);
        } else {
            // no image: draw the initials of the first one or two words
            if (nameParts.length > 1) {
                // With two or more words the tile shows the first letters of the first two words,
                // e.g. "Staff Room" gives "SR"; one word such as "events" gives "E". Letters are
                // uppercased in the default locale.
                placeholder = tileGenerator.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0)).toUpperCase(Locale.getDefault()), colorScheme.getColor());
            } else {
                placeholder = tileGenerator.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()), colorScheme.getColor());
            }
            viewHolder.imageView.setImageDrawable(placeholder);
        }

        // The tags carry the position to the listeners at tap time and are rewritten each time a
        // recycled row is rebound.
        viewHolder.countView.setTag(position);
        viewHolder.homeLayout.setTag(position);
        viewHolder.homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // The list on screen now: emptying the search text below may refilter it at once
                ArrayList<BoardItem> boards = PostRightBoardAdapter.this.boards;
                // Only the stored text "true" triggers closing the search: the keyboard is hidden,
                // the bar hidden, its text cleared, and the flag stored as "false".
                if (prefs.getString("search_open").equals("true")) {
                    DialogUtils.hideKeyboard(activity);
                    activity.getSearchLayout().setVisibility(View.GONE);
                    activity.getSearchView().setText("");
                    prefs.putString("search_open", "false");
                }
                Intent intent = new Intent(activity, OwnerPostPageActivity.class);
                intent.putExtra("userType", "postright");
                // Unlike the owner list, the user name comes from the board item itself, and no
                // position extra is sent.
                intent.putExtra("userName", boards.get(pos).getUserName());
                intent.putExtra("name", boards.get(pos).getBoardName());
                intent.putExtra("boardId", boards.get(pos).getBoardId());
                intent.putExtra("boardType", boards.get(pos).getBoardType());
                // The BoardItem travels as an extra, which needs it to be Serializable or
                // Parcelable.
                intent.putExtra("ownerboardList", boards.get(pos));
                intent.putExtra("from", "main");
                activity.startActivity(intent);
            }
        });

        viewHolder.homeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap listener does not also fire;
                // no options are shown for these boards.
                return true;
            }
        });

        // Resetting the shared field keeps this bind's words from carrying into the next.
        nameParts = null;
    }

    public PostRightBoardViewHolder inflateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // With attachToRoot false the parent only provides layout parameters; RecyclerView adds
        // the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_list_item, parent, false);
        return new PostRightBoardViewHolder(itemView, this);
    }

    @Override
    public Filter getFilter() {
        // The filter is built once, on first request, and reused.
        if (filter == null) {
            filter = new PostRightBoardFilter();
        }
        return filter;
    }

    /**
     * Keeps references to a row's child views so they are found by id only once per inflated row.
     */
    class PostRightBoardViewHolder extends RecyclerView.ViewHolder {
        private TextView boardNameView;
        private TextView lastMsgView;
        private TextView timeView;
        private TextView countView;
        private ImageView imageView;
        private RelativeLayout homeLayout;

        private PostRightBoardAdapter adapter;

        private PostRightBoardViewHolder(View itemView, PostRightBoardAdapter adapter) {
            super(itemView);
            this.homeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_home);
            this.boardNameView = (TextView) itemView.findViewById(R.id.boardName);
            this.lastMsgView = (TextView) itemView.findViewById(R.id.lastMsg);
            this.timeView = (TextView) itemView.findViewById(R.id.boardTime);
            this.countView = (TextView) itemView.findViewById(R.id.msgCount);
            this.imageView = (ImageView) itemView.findViewById(R.id.boardImageView);
            this.adapter = adapter;

        }
    }

    private class PostRightBoardFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence value) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns the full list unchanged.
            if (value != null && value.length() > 0) {
                ArrayList<BoardItem> tempList = new ArrayList<>();
                // copy every board of the full list whose name contains the query
                for (int i = 0; i < allBoards.size(); i++) {
                    // Both the name and the query are uppercased in the default locale before the
                    // substring test, so "room" matches "Staff Room".
                    if (allBoards.get(i).getBoardName().toUpperCase().contains(value.toString().toUpperCase())) {
                        tempList.add(allBoards.get(i));
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {

                filterResults.count = allBoards.size();
                filterResults.values = allBoards;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint,
                                      FilterResults results) {
            // Called by Filter on the UI thread; replaces the displayed list and redraws all rows.
            boards = (ArrayList<BoardItem>) results.values;
            notifyDataSetChanged();
        }

    }
}
