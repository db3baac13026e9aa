package pellavan.in.mybulletin.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.DialogUtils;

/**
 * Shows a board's QR code image, given by its URL in the "qrCode" extra.
 */
public class BoardQRCodeActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.qrcode));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.img_full_screen);
        imageView.setVisibility(View.VISIBLE);

        // An empty or missing code leaves the loader's empty-uri image
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("qrCode"), imageView, DialogUtils.defaultOptions);
    }
}
