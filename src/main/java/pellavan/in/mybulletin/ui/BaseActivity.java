package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Subclasses use activity as their context; it stays null until onCreate has run.
 */
public class BaseActivity extends AppCompatActivity {
    /* General instance variables */
    public Activity activity;

    /*
     * Called when it is created
     *
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = BaseActivity.this;
    }
}
