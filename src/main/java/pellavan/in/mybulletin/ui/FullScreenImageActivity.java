/*
 * Shows one image file full screen and lets the user share it. The file path and title come from
 * the launching Intent's "imgPath" and "imgName" extras. onCreate passes the path to the shared
 * ImageLoader as a file URI. The share menu item first checks the storage permission: if it is
 * granted the file is sent at once, otherwise the app asks for it and onRequestPermissionsResult
 * finishes the share once the user grants it.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.DialogUtils;

public class FullScreenImageActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private Activity activity;
	private ImageView imageView;
	/**
	 * Both values are read once from the launching Intent in onCreate. imagePath is used again
	 * when sharing, so it must stay set while the activity is alive.
	 */
	private String imageName, imagePath;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Runs after finish so the slide animation applies to this exit. The toolbar's up arrow
		// finishes without it.
		overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		activity = this;

		imageName = getIntent().getStringExtra("imgName");
		imagePath = getIntent().getStringExtra("imgPath");

		//Main Toolbar
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(imageName);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (ImageView) findViewById(R.id.img_full_screen);
		imageView.setVisibility(View.VISIBLE);

		// Load the local image file into the view
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath),imageView,DialogUtils.defaultOptions);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected matches to start sharing.
		menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.action_share)).setIcon(R.drawable.ic_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageView = null;
		imageName = null;
		activity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		switch (item.getItemId()) {
		case 1:
			// Sharing needs the storage permission; ask for it first when missing
			if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				
				shareImage();
			} else {
				
				// Request code 112 links this request to the branch in onRequestPermissionsResult
				// that retries the share.
				ActivityCompat.requestPermissions(activity,
						new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						112);
			}
			break;
		default:
			// Any other item, such as the home arrow, gets the default handling.
			status = super.onOptionsItemSelected(item);
			break;
		}

		return status;
	}

	private void shareImage() {
		try {
			Intent iimg = new Intent(Intent.ACTION_SEND);
			iimg.setType("image/*");
			// The URI points straight at imagePath, and the receiving app reads the file from
			// there.
			iimg.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(iimg, "Share Image Using..."));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[],
			final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 112:
			// The length check covers an interrupted request, which comes back with empty arrays.
			// Any result other than a grant shows a toast asking for the permission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				shareImage();
			else
				Toast.makeText(activity, this.getResources().getString(R.string.allow_file_permission),
						Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
