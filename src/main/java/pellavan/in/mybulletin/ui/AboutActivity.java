/*
 * Shows the about screen with a toolbar whose up arrow closes it, and turns taps on the store
 * image into a request to open the app's own store listing. Leaving by back or by the up arrow
 * both finish the activity with the same slide animation pair, so the exit looks alike either way.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.PrefStore;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private Toolbar toolbar;
    private PrefStore session;
    private ImageView playStoreImage;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so the exit uses these slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgplaystore:
                String packageName = getPackageName();
                try {
                    // The id is the running app's package name, so the listing opened is this
                    // app's own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No store app installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        activity = AboutActivity.this;
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up-arrow taps finish directly rather than going through onBackPressed, so the transition
        // has to be set again here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            }
        });
        session = new PrefStore(activity);
        playStoreImage = (ImageView) findViewById(R.id.imgplaystore);
        playStoreImage.setOnClickListener(this);
    }
}
