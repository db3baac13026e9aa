/*
 * Runs a contact screen with one button. The button opens an email app with the recipient, subject
 * and body already filled in. The toolbar arrow and the back key both close the screen with a
 * slide animation.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import pellavan.in.mybulletin.R;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView emailButton;
    private Toolbar toolbar;
    private Activity activity;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ContactUsActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_btn:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@company.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Example Company");
                intent.putExtra(Intent.EXTRA_TEXT, "message");
                // If no app can handle the intent, the tap does nothing instead of throwing
                // ActivityNotFoundException from startActivity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        activity = ContactUsActivity.this;
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same exit animation as onBackPressed, so both ways out look alike.
                finish();
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
            }
        });
        emailButton = (TextView) findViewById(R.id.email_btn);
        emailButton.setOnClickListener(ContactUsActivity.this);
    }
}
