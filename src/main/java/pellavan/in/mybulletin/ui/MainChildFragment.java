package pellavan.in.mybulletin.ui;

import android.os.Bundle;
import android.support.v4.app.n;

public class MainChildFragment extends n
{
    /* Store instance variables */
    public MainActivity mainActivity;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        /* Initializing the Activity */
        mainActivity = (MainActivity) c();
    }
}
