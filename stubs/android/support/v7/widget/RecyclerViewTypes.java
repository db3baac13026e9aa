// Stand-in for the support library's RecyclerView view holder under its obfuscated name
// RecyclerView.v. It lives in this interface so that both RecyclerView and RecyclerView.a inherit
// it: the app writes it as RecyclerView.v and also as a bare v inside subclasses of
// RecyclerView.a.
package android.support.v7.widget;

import android.view.View;

public interface RecyclerViewTypes {

    /** ViewHolder: one row view and the adapter position it was last bound to. */
    abstract class v {
        /** itemView. */
        public final View a_4;
        int position = -1;

        public v(View itemView) {
            a_4 = itemView;
        }

        /** getPosition. */
        public int d() {
            return position;
        }

        /** getItemId: NO_ID, as none of the adapters has stable ids. */
        public long h() {
            return -1;
        }
    }
}
