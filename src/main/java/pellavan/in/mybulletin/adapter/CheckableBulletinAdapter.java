/*
 * Shows BulletinItem members in a RecyclerView, each row with a name, a letter-tile avatar and a
 * check box, and reports which rows are checked. Checked state is kept per adapter position in a
 * SparseBooleanArray. The check box listener writes it, rebinding a recycled row reads it back,
 * and getSelectedNames turns it into a comma-joined list of user ids. A row tap goes from the view
 * holder through notifyItemClicked to an OnItemClickListener that the caller supplies.
 */
package pellavan.in.mybulletin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.drawable.ColorProvider;
import pellavan.in.mybulletin.drawable.LetterTileFactory;
import pellavan.in.mybulletin.model.BulletinItem;

public final class CheckableBulletinAdapter extends RecyclerView.Adapter<CheckableBulletinAdapter.CheckableBulletinViewHolder> {

    // ~--- fields -------------------------------------------------------------
    public AdapterView.OnItemClickListener onItemClickListener;
    private ArrayList<BulletinItem> bulletins;
    private ColorProvider shape = ColorProvider.DEFAULT;
    private LetterTileFactory.LetterTileGenerator generator;
    private LetterTileFactory letterDrawable;
    /**
     * Keyed by adapter position, not by item, so a checked flag belongs to whatever item sits at
     * that index.
     */
    private SparseBooleanArray selected;
    /**
     * Reused by every bind and set to null at its end, so it carries nothing from one row to the
     * next.
     */
    private String[] nameParts;

    public CheckableBulletinAdapter(Activity activity, ArrayList<BulletinItem> data) {
        // The caller's list is kept by reference, not copied, so changes to it show here after a
        // notify call.
        bulletins = data;
        selected = new SparseBooleanArray();
        generator = LetterTileFactory.builder().generator();
    }

    // ~--- methods ------------------------------------------------------------
    @Override
    public int getItemCount() {
        return bulletins.size();
    }

    @Override
    public CheckableBulletinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CheckableBulletinViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void notifyItemClicked(CheckableBulletinViewHolder holder) {
        // Called without a null check, so setOnItemClickListener must be called before any row can
        // be clicked. A null parent is passed, and the position is the holder's current one.
        onItemClickListener.onItemClick(null, holder.itemView, holder.getPosition(), holder.getItemId());
    }

    public void bindHolder(final CheckableBulletinViewHolder holder, int position) {
        holder.nameView.setText(bulletins.get(position).getName());
        // Initials come from the first two words of the trimmed name: "red fox den" gives "RF" and
        // "fox" gives "F", upper-cased in the default locale.
        nameParts = bulletins.get(position).getName().trim().split("\\s+");
        if (nameParts.length > 1) {
            letterDrawable = generator.build(String.valueOf("" + nameParts[0].charAt(0) + nameParts[1].charAt(0))
                    .toUpperCase(Locale.getDefault()), shape.getColor());
        } else {
            letterDrawable = generator.build(String.valueOf(nameParts[0].charAt(0)).toUpperCase(Locale.getDefault()),
                    shape.getColor());
        }
        holder.imageView.setImageDrawable(letterDrawable);
        holder.rightsLayout.setTag(position);
        // The tag is updated before setChecked. On a recycled row the listener left from the old
        // binding may fire, and it then writes the same value back to the new position instead of
        // changing the old one.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(selected.get(position));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the tag, not captured, so the stored index follows the
                // row's latest binding.
                selected.put((int) buttonView.getTag(), isChecked);
            }
        });
        nameParts = null;

    }

    public CheckableBulletinViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_right_bulletin, parent, false);
        return new CheckableBulletinViewHolder(v, this);
    }

    public String getSelectedNames() {
        String selectedItems = "";
        // count is 1 until the first checked id is stored. After that, each later id is added with
        // a leading comma, so rows 0 and 2 with ids "11" and "15" give "11,15", and no checked row
        // gives "".
        int count = 1;
        for (int i = 0; i < bulletins.size(); i++) {
            if (selected.get(i)) {
                if (count != 0){
                    selectedItems = bulletins.get(i).getUserId();
                    count = 0;
                } else
                    selectedItems += "," + bulletins.get(i).getUserId();
            }
        }
        return selectedItems;
    }

    // ~--- inner classes ------------------------------------------------------
    class CheckableBulletinViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView imageView;
        private TextView nameView;
        private CheckBox checkBox;
        private RelativeLayout rightsLayout;
        private CheckableBulletinAdapter adapter;

        private CheckableBulletinViewHolder(View itemView, CheckableBulletinAdapter adapter) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.userName);
            imageView = (ImageView) itemView.findViewById(R.id.userImageView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            rightsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_rights);

            this.adapter = adapter;
            // The whole row forwards taps to notifyItemClicked. The check box toggles through its
            // own listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.notifyItemClicked(this);
        }
    }
}
