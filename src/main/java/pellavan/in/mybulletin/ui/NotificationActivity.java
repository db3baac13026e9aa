/*
 * Lets the user turn notification sound and vibration on and off, and keeps both choices as
 * strings in PrefStore. onCreate sets each switch icon from the stored value. onClick flips the
 * value and the icon when a row or its switch is tapped. Turning sound on opens the system
 * ringtone picker with request code 5, and onActivityResult stores the picked tone's URI, which is
 * what marks sound as on.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.utils.DialogUtils;
import pellavan.in.mybulletin.utils.PrefStore;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
	private Activity activity;

	private PrefStore prefs;

	private Toolbar toolbar;

	private LinearLayout soundLayout, vibrateLayout;

	private ImageView soundSwitch, vibrateSwitch;

	private TextView enableSoundText, enableVibrateText;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing before overridePendingTransition makes the slide animation apply to this exit.
		finish();
		overridePendingTransition(R.anim.slide_in_right_activity,
				R.anim.slide_out_left_activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		activity = NotificationActivity.this;
		prefs = new PrefStore(activity);

		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(activity.getString(R.string.title_notification));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		soundLayout = (LinearLayout) findViewById(R.id.ll_sound);
		soundLayout.setOnClickListener(NotificationActivity.this);

		vibrateLayout = (LinearLayout) findViewById(R.id.ll_vibrate);
		vibrateLayout.setOnClickListener(NotificationActivity.this);

		vibrateSwitch = (ImageView) findViewById(R.id.switchvibration);
		vibrateSwitch.setOnClickListener(NotificationActivity.this);

		soundSwitch = (ImageView) findViewById(R.id.switchsound);
		soundSwitch.setOnClickListener(NotificationActivity.this);

		enableSoundText = (TextView) findViewById(R.id.tv_enable_sound);
		DialogUtils.applyCustomFont(activity, enableSoundText);

		enableVibrateText = (TextView) findViewById(R.id.tv_enable_vibrate);
		DialogUtils.applyCustomFont(activity, enableVibrateText);

		// Sound counts as on for any non-empty value, because the stored value is the chosen
		// tone's URI rather than a flag. Vibration below counts as on only for exactly "1".
		if (!prefs.getString("sound").equals("")) {
			System.out.println(" sound > true ");
			soundSwitch.setImageResource(R.drawable.on);
		} else {
			System.out.println(" sound > false ");
			soundSwitch.setImageResource(R.drawable.off);
		}

		if (prefs.getString("vibrate").equals("1")) {
			System.out.println(" vibrate > true ");
			vibrateSwitch.setImageResource(R.drawable.on);
		} else {
			System.out.println(" vibrate > false ");
			vibrateSwitch.setImageResource(R.drawable.off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and its switch share one case, so tapping either one toggles. "1" becomes "",
		// and anything else, including an empty value, becomes "1".
		case R.id.switchvibration:
		case R.id.ll_vibrate:

			if (prefs.getString("vibrate").equals("1")) {
				System.out.println(" vibrate > 0 ");
				vibrateSwitch.setImageResource(R.drawable.off);
				prefs.putString("vibrate", "");
			} else {
				System.out.println(" vibrate > 1 ");
				vibrateSwitch.setImageResource(R.drawable.on);
				prefs.putString("vibrate", "1");
			}
			break;
		case R.id.ll_sound:
		case R.id.switchsound:

			// Turning sound off clears the URI at once. Turning it on only changes the icon here,
			// and the pref stays empty until onActivityResult stores a tone.
			if (!prefs.getString("sound").equals("")) {
				System.out.println(" sound > 0 ");
				soundSwitch.setImageResource(R.drawable.off);
				prefs.putString("sound", "");
			} else {
				System.out.println(" sound > 1 ");
				soundSwitch.setImageResource(R.drawable.on);
				// the stored sound is set once the user picks a tone
				pickRingtone();
			}
			break;

		default:
			break;
		}
	}

	private void pickRingtone() {

		Intent pickRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);

		pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				"Select Tone");

		// An empty pref passes a null existing URI instead of parsing an empty string into a Uri.
		if (prefs.getString("sound").equals("")) {
			pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					(Uri) null);
		} else {
			pickRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(prefs.getString("sound")));
		}

		// Request code 5 must match the check in onActivityResult, which is the only place a
		// picked tone is saved.
		startActivityForResult(pickRingtone, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The stored URI changes only on an OK result that carries data. If the picked URI is
		// null (the silent tone), the pref stays empty and the icon turns off.
		if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
			try {
				Uri ringtone = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone != null) {
					String notificationStr = ringtone.toString();
					System.out.println("ringtone path >>> " + notificationStr);
					prefs.putString("sound", notificationStr);
				} else {
					soundSwitch.setImageResource(R.drawable.off);
				}
			} catch (Exception e) {
				// Any failure while reading the result resets both the icon and the pref to off,
				// so the two stay in step.
				e.printStackTrace();
				soundSwitch.setImageResource(R.drawable.off);
				prefs.putString("sound", "");
			}

		} else {
			// A cancelled picker or any other request ends here and only resets the icon. The
			// sound pref was already empty when onClick opened the picker.
			System.out.println(" 123456 ");
			soundSwitch.setImageResource(R.drawable.off);
		}

	}
}
