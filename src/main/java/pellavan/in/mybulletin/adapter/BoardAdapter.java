/*
 * Shows boards in a RecyclerView with name, last message, a time label, an unread badge and either
 * a loaded image or a letter tile, and lets the user search them by name. It keeps two list
 * references: allBoards, the full list from the constructor, and boards, the list on screen. Both
 * start as the same list, and the nested filter swaps boards for a filtered copy or back to
 * allBoards. Tapping a row closes an open search and opens the board's post page. A long press
 * opens an options dialog that gets the board's index in the full list.
 */
package pellavan.in.mybulletin.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pellavan.in.mybulletin.drawable.ColorProvider;
import pellavan.in.mybulletin.drawable.LetterTileFactory;
import pellavan.in.mybulletin.model.BoardItem;
import pellavan.in.mybulletin.ui.BoardOptionsDialog;
import pellavan.in.mybulletin.ui.FollowerPostPageActivity;
import pellavan.in.mybulletin.ui.MainActivity;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public final class BoardAdapter extends RecyclerView.Adapter implements Filterable {
    private MainActivity activity;
    private String[] nameParts;
    /**
     * boards is read by every bind and click, while allBoards is assigned only in the constructor,
     * so each filter pass starts from the full list.
     */
    private ArrayList<BoardItem> boards, allBoards;
    private PrefStore preferences;
    private BoardFilter boardFilter;
    private LetterTileFactory.LetterTileGenerator drawableBuilder;
    private LetterTileFactory letterDrawable;
    private ColorProvider colorProvider = ColorProvider.DEFAULT;

    /**
     * The caller's list is held by reference for both fields, so later changes to it show once the
     * adapter is notified.
     */
    public BoardAdapter(MainActivity act, ArrayList<BoardItem> boards) {
        this.activity = act;
        this.boards = boards;
        allBoards = boards;
        preferences = new PrefStore(act);
        drawableBuilder = LetterTileFactory.builder().generator();

    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    /**
     * Picks one of three labels: "hh:mm a" for a time earlier today (for example a message at
     * 14:05 shows "02:05 PM"), "Yesterday" for the day before, and otherwise "dd-MMM-yyyy".
     */
    public String formatTime(long mills) {
        String date;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(mills);

        Calendar calendar2 = Calendar.getInstance();
        // Days are compared by YEAR plus DAY_OF_YEAR, and the clone is stepped back with add, so
        // on the first day of a year yesterday falls in the prior year and still matches.
        Calendar yesterday = (Calendar) calendar2.clone();
        yesterday.add(Calendar.DATE, -1);

        // The pattern is built with the default locale, so the AM/PM marker follows the device
        // language.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        if (calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)
                && calendar2.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR)) {
            date = "" + formatter.format(calendar1.getTime());
        } else if (yesterday.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR)) {
            date = "Yesterday";
        } else {
            date = DateFormat.format("dd-MMM-yyyy", calendar1).toString();
        }

        return date;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindBoard((BoardViewHolder) viewHolder, i);
    }

    public void bindBoard(final BoardViewHolder holder, final int i) {
        holder.boardNameView.setText(boards.get(i).getName());
        holder.lastMessageView.setText(boards.get(i).getLastMessage());
        // The time is stored as a string of epoch milliseconds; when it is null or empty the time
        // view is not touched.
        if (boards.get(i).getLastMessageTime()!=null&&!boards.get(i).getLastMessageTime().isEmpty())
            holder.timeView.setText(formatTime(Long.parseLong(boards.get(i).getLastMessageTime())));
        // The badge is hidden for a null or empty count, for "0" and for the literal text "null";
        // any other string is shown as it is.
        if (boards.get(i).getUnreadCount()==null||boards.get(i).getUnreadCount().equals("0")||boards.get(i).getUnreadCount().equals("null")||boards.get(i).getUnreadCount().isEmpty()) {
            holder.messageCountView.setVisibility(View.GONE);
        }
        else{
            holder.messageCountView.setVisibility(View.VISIBLE);
            holder.messageCountView.setText(boards.get(i).getUnreadCount());
        }
        //set avatar image
        nameParts = (boards.get(i).getName()).trim().split("\\s+");

        // An empty URL, the text "null", or a URL ending in "null" counts as having no image and
        // gets a letter tile instead.
        if (boards.get(i).getImageUrl().equals("") || boards.get(i).getImageUrl().equals("null") || boards.get(i).getImageUrl().endsWith("null")) {

            if (nameParts.length > 1)
                letterDrawable = drawableBuilder.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0)).toUpperCase(Locale.getDefault()), colorProvider.getColor());
            else
                letterDrawable = drawableBuilder.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()), colorProvider.getColor());
            holder.boardImageView.setImageDrawable(letterDrawable);
        }


        else {

            ImageLoader.getInstance().displayImage(boards.get(i).getImageUrl()
                    , holder.boardImageView, DialogUtils.roundedOptions);
        }

        // The position is stored on the views so the listeners read the position of the latest
        // bind, since RecyclerView reuses these views for other rows.
        holder.messageCountView.setTag(i);
        holder.containerLayout.setTag(i);

        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is read at click time rather than using the captured i, so the position
                // matches what this reused view shows now.
                int position = (int) view.getTag();
                // The list on screen now: emptying the search text below may refilter it at once
                ArrayList<BoardItem> boards = BoardAdapter.this.boards;
                // search_open is a string flag kept in preferences; the search bar is hidden, its
                // text cleared and the flag reset before the page opens.
                if ((preferences.getString("search_open")).equals("true")) {
                    DialogUtils.hideKeyboard(activity);
                    activity.getSearchLayout().setVisibility(View.GONE);
                    activity.getSearchView().setText("");
                    preferences.putString("search_open", "false");
                }
                Intent i = new Intent(activity, FollowerPostPageActivity.class);
                i.putExtra("userType", "follower");
                i.putExtra("name", boards.get(position).getName());
                i.putExtra("boardId", boards.get(position).getBoardId());
                i.putExtra("boardType", boards.get(position).getBoardType());
                // The whole BoardItem is passed as an extra, so it must be a type putExtra
                // accepts, such as Serializable or Parcelable.
                i.putExtra("ownerboardList", boards.get(position));
                i.putExtra("from", "main");
                activity.startActivity(i);
            }
        });
        holder.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The dialog gets the board's index in allBoards, not in the filtered list, so the
                // index refers to the full list whatever search is active.
                BoardOptionsDialog boardOptions = new BoardOptionsDialog(activity, boards.get((Integer) v.getTag()).getBoardId(), "follower",
                        allBoards.indexOf(boards.get((Integer) v.getTag())), boards.get((Integer) v.getTag()).getName(), boards.get((Integer) v.getTag()).getQrCode());
                boardOptions.show();

                return true;
            }
        });
        // nameParts is shared scratch state, used only inside one bind and cleared afterwards.
        nameParts = null;
    }

    public BoardViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.board_list_item, viewGroup, false);
        BoardViewHolder viewHolder = new BoardViewHolder(itemView, this);
        return viewHolder;
    }

    /**
     * One filter is created lazily and reused for every search.
     */
    public android.widget.Filter getFilter() {
        if (boardFilter == null) {
            boardFilter = new BoardFilter();
        }
        return boardFilter;
    }

    class BoardViewHolder extends RecyclerView.ViewHolder {
        private BoardAdapter adapter;
        private RelativeLayout containerLayout;
        private TextView boardNameView;
        private TextView lastMessageView;
        private TextView timeView;
        private TextView messageCountView;
        private ImageView boardImageView;

        private BoardViewHolder(View itemView, final BoardAdapter adapter) {
            super(itemView);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_home);
            boardNameView = (TextView) itemView.findViewById(R.id.boardName);
            lastMessageView = (TextView) itemView.findViewById(R.id.lastMsg);
            timeView = (TextView) itemView.findViewById(R.id.boardTime);
            messageCountView = (TextView) itemView.findViewById(R.id.msgCount);
            boardImageView = (ImageView) itemView.findViewById(R.id.boardImageView);
            this.adapter = adapter;
        }

    }

    private class BoardFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null query restores the full list itself, not a copy.
            if (constraint == null || constraint.length() <= 0) {
                results.count = allBoards.size();
                results.values = allBoards;
            } else {
                ArrayList<BoardItem> filteredList = new ArrayList<BoardItem>();

                for (int i = 0; i < allBoards.size(); i++) {
                    // Matching is a case-insensitive substring test on the name, so the query
                    // "new" matches "News Board".
                    if (allBoards.get(i).getName().toUpperCase().
                            contains(constraint.toString().toUpperCase())) {
                        BoardItem board = allBoards.get(i);
                        filteredList.add(board);
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Filter delivers results on the UI thread; the list on screen is replaced and every
            // row is redrawn.
            boards = (ArrayList<BoardItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
