/*
 * Shows a list of boards in a RecyclerView, one row per BoardItem, and narrows that list by a name
 * search. Two lists are kept: allBoards is the full list given to the constructor, and boards is
 * the one on screen, which the filter replaces with a new list of matches and points back at
 * allBoards when the query is empty. Each bind fills a row's name, last message, time, unread
 * count and picture, and draws a letter tile when there is no image. A tap opens
 * OwnerPostPageActivity for the board and closes an open search first, and a long press opens
 * BoardOptionsDialog.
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
import pellavan.in.mybulletin.ui.BoardOptionsDialog;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.ui.OwnerPostPageActivity;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public final class OwnerBoardAdapter extends RecyclerView.Adapter implements
        Filterable {
    private MainActivity activity;
    private PrefStore prefs;
    private OwnerBoardFilter filter;
    /**
     * Rows are drawn from this list. It starts as the same object as allBoards and is replaced by
     * each filter result, so a row position here is not the board's position in allBoards.
     */
    private ArrayList<BoardItem> boards;
    /**
     * Every search runs over this full list. It is never reassigned here, so an empty query hands
     * this same object back as the displayed list.
     */
    private ArrayList<BoardItem> allBoards;
    /**
     * Words of the name of the row being bound. This is a shared field, used only inside bindBoard
     * and set back to null at its end.
     */
    private String[] nameParts;
    private LetterTileFactory placeholder;
    private ColorProvider colorScheme = ColorProvider.DEFAULT;
    private LetterTileFactory.LetterTileGenerator tileGenerator;

    /**
     * Both fields are assigned the caller's list itself, not copies, so changes the caller makes
     * to it show up here once the adapter is notified.
     */
    public OwnerBoardAdapter(MainActivity activity, ArrayList<BoardItem> postList) {
        this.activity = activity;
        this.boards = postList;
        this.allBoards = postList;
        prefs = new PrefStore(activity);
        tileGenerator = LetterTileFactory.builder().generator();
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so while a search is active only the matches are laid out.
        return boards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Labels an epoch-millisecond time by comparing its calendar year and day of year, in the
     * default time zone, with now and with one day back. The same day gives a 12-hour clock time
     * such as "09:05 PM", the day before gives "Yesterday", and any other day gives day, short
     * month name and four-digit year joined by dashes.
     */
    public String formatTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Moving a whole calendar back one day, rather than subtracting from the day of year,
        // keeps the year right on the first day of a year, when yesterday falls in the year
        // before.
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
        // The cast holds because onCreateViewHolder only creates OwnerBoardViewHolder.
        bindBoard((OwnerBoardViewHolder) holder, position);
    }

    public void bindBoard(final OwnerBoardViewHolder viewHolder, final int position) {
        viewHolder.boardNameView.setText(boards.get(position).getBoardName());
        viewHolder.lastMsgView.setText(boards.get(position).getLastMessage());
        // The time is stored as a string of epoch milliseconds; a non-numeric value throws
        // NumberFormatException. When empty the time is cleared, so the view does not keep the time
        // of whatever row it was last bound to.
        if (boards.get(position).getLastMessageTime() != null && !boards.get(position).getLastMessageTime().isEmpty())
            viewHolder.timeView.setText(formatTime(Long.parseLong(boards.get(position).getLastMessageTime())));
        else
            viewHolder.timeView.setText("");

        // The badge shows only for a count that is not null, empty, "0" or the text "null"; any
        // other string, such as "3", is shown as it is. GONE also frees the badge's space in the
        // row.
        if (boards.get(position).getMessageCount() != null && !boards.get(position).getMessageCount().equals("0") &&
                !boards.get(position).getMessageCount().equals("null") && !boards.get(position).getMessageCount().isEmpty()) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(boards.get(position).getMessageCount());
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        // Splitting the trimmed name on runs of whitespace gives the words for the initials, e.g.
        // "Science  Club " gives ["Science", "Club"].
        nameParts = (boards.get(position).getBoardName().trim()).split("\\s+");

        // An image value that is empty, "null" or ends in "null" counts as no image and falls
        // through to the letter tile.
        if (!boards.get(position).getBoardImage().equals("") && !boards.get(position).getBoardImage().equals("null")
                && !boards.get(position).getBoardImage().endsWith("null")) {
            ImageLoader.getInstance().displayImage(boards.get(position).getBoardImage(), viewHolder.imageView, DialogUtils.roundedOptions);
        } else {
            // no image: draw the initials of the first one or two words
            if (nameParts.length > 1) {
                // Two or more words give the first letters of the first two words, uppercased in
                // the default locale, e.g. "Science Club" gives "SC"; a one-word name such as
                // "notices" gives "N".
                placeholder = tileGenerator.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0)).toUpperCase(Locale.getDefault()), colorScheme.getColor());
            } else {
                placeholder = tileGenerator.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()), colorScheme.getColor());
            }
            viewHolder.imageView.setImageDrawable(placeholder);
        }

        // The position is stored on the views so the listeners read it at tap time; every rebind
        // of a recycled row overwrites it with the new position.
        viewHolder.countView.setTag(position);
        viewHolder.homeLayout.setTag(position);
        viewHolder.homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // The list on screen now: emptying the search text below may refilter it at once
                ArrayList<BoardItem> boards = OwnerBoardAdapter.this.boards;
                // Search state is kept in PrefStore as the text "true" or "false" under
                // "search_open"; only "true" makes the tap close the keyboard, hide the search
                // bar, clear its text and mark it closed.
                if (prefs.getString("search_open").equals("true")) {
                    DialogUtils.hideKeyboard(activity);
                    activity.getSearchLayout().setVisibility(View.GONE);
                    activity.getSearchView().setText("");
                    prefs.putString("search_open", "false");
                }
                Intent intent = new Intent(activity, OwnerPostPageActivity.class);
                intent.putExtra("userType", "owner");
                intent.putExtra("name", boards.get(pos).getBoardName());
                // The user name comes from PrefStore, not from the board item.
                intent.putExtra("userName", prefs.getName());
                intent.putExtra("boardId", boards.get(pos).getBoardId());
                intent.putExtra("boardType", boards.get(pos).getBoardType());
                // This is the row's index in the list on screen, which under a search is not the
                // board's index in allBoards.
                intent.putExtra("position", pos);
                // Passing the whole BoardItem as an extra requires it to be Serializable or
                // Parcelable.
                intent.putExtra("ownerboardList", boards.get(pos));
                intent.putExtra("from", "main");
                activity.startActivity(intent);
                System.out.println(" name --> " + boards.get(pos).getBoardName());
            }
        });

        viewHolder.homeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog gets the board's index in allBoards through indexOf instead of the
                // row position, since under a search the two differ: with boards A, B, C and a
                // query matching only C, the row is 0 but the index is 2. Returning true consumes
                // the press, so the tap listener does not also fire.
                new BoardOptionsDialog(activity, boards.get((Integer) v.getTag()).getBoardId(),
                        "owner", allBoards.indexOf(boards.get((Integer) v.getTag())), boards.get((Integer) v.getTag()).getBoardName(),
                        boards.get((Integer) v.getTag()).getQrCode()).show();
                return true;
            }
        });

        // Clearing the shared field means the next bind starts with no words left over from this
        // one.
        nameParts = null;
    }

    public OwnerBoardViewHolder inflateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_list_item, parent, false);
        // Passing false lets RecyclerView attach the row itself; the parent only supplies layout
        // parameters.
        return new OwnerBoardViewHolder(itemView, this);
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused for every query.
        if (filter == null) {
            filter = new OwnerBoardFilter();
        }
        return filter;
    }

    /**
     * Looks up each row's child views by id once when the row is inflated, so binding does not
     * search the layout again.
     */
    class OwnerBoardViewHolder extends RecyclerView.ViewHolder {
        private TextView boardNameView;
        private TextView lastMsgView;
        private TextView timeView;
        private TextView countView;
        private ImageView imageView;
        private RelativeLayout homeLayout;

        private OwnerBoardAdapter adapter;

        private OwnerBoardViewHolder(View itemView, OwnerBoardAdapter adapter) {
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

    private class OwnerBoardFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence value) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query skips matching and returns the full list.
            if (value != null && value.length() > 0) {
                ArrayList<BoardItem> tempList = new ArrayList<>();
                // copy every board of the full list whose name contains the query
                for (int i = 0; i < allBoards.size(); i++) {
                    // Matching is a case-insensitive substring test, done by uppercasing both
                    // sides in the default locale: "club" matches "Science Club" and "Book Club".
                    if (allBoards.get(i).getBoardName().toUpperCase().contains(value.toString().toUpperCase())) {
                        // Matches are the BoardItem objects of allBoards themselves, not copies.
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
            // Filter calls this on the UI thread; it swaps the displayed list and redraws every
            // row.
            boards = (ArrayList<BoardItem>) results.values;
            notifyDataSetChanged();
        }

    }
}
