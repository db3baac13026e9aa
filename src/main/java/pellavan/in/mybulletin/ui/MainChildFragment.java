/*
 * Fragment base that casts its host to MainActivity in onCreate, so subclasses must be attached to
 * a MainActivity or the cast throws.
 */
package pellavan.in.mybulletin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MainChildFragment extends Fragment
{
    /* Store instance variables */
    public MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initializing the Activity */
        mainActivity = (MainActivity) getActivity();
    }
}
