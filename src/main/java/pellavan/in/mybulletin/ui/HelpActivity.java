/*
 * Shows the help screen: a toolbar with an up arrow and three tappable rows for about, FAQ and
 * contact. onCreate makes the activity itself the click listener for each row and applies the
 * app's custom font to each row's label. onClick then dispatches on the tapped view's id. About
 * and contact open in-app screens with a slide animation, while FAQ hands a web page to whichever
 * app handles viewing links.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.DialogUtils;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    
    private Toolbar toolbar;
    private TextView aboutTextView;
    private TextView faqTextView;
    private TextView contactTextView;
    private LinearLayout aboutLayout;
    private LinearLayout faqLayout;
    private LinearLayout contactLayout;
    private Activity activity;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs after finish so this exit uses the opposite slide to the one onClick uses when it
        // opens the about and contact screens.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        activity = this;

        //Main Toolbar
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activity.getString(R.string.title_help));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        // All three rows share this activity as their listener, and onClick tells them apart by
        // view id.
        aboutLayout.setOnClickListener(this);

        faqLayout = (LinearLayout) findViewById(R.id.ll_faq);
        faqLayout.setOnClickListener(this);

        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        contactLayout.setOnClickListener(this);

        aboutTextView = (TextView) findViewById(R.id.tv_about);
        DialogUtils.applyCustomFont(HelpActivity.this ,aboutTextView);

        faqTextView = (TextView) findViewById(R.id.tv_faq);
        DialogUtils.applyCustomFont(HelpActivity.this ,faqTextView);

        contactTextView = (TextView) findViewById(R.id.tv_contactus);
        DialogUtils.applyCustomFont(HelpActivity.this ,contactTextView);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.ll_contact :
                startActivity(new Intent(activity, ContactUsActivity.class));
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;

            case R.id.ll_faq :
                // An implicit view intent, so the system chooses the browser or other app that
                // opens the page. This leaves the app instead of sliding to an in-app screen,
                // which is why no transition is set.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://support.example/Apps/Bulletin/faq.html"));
                startActivity(i);
                break;

            case R.id.ll_about :
                startActivity(new Intent(activity, AboutActivity.class));
                overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
                break;
        }
    }
}
