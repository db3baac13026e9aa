/*
 * Scans a QR code with the camera and hands its text back to the calling activity as the
 * "QrString" extra with RESULT_OK, then closes. If camera permission is missing, it requests it
 * with code 112 and sets up the scanner only after it is granted. A denial shows a toast and
 * finishes without a result.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import pellavan.in.mybulletin.R;

public class QrCameraActivity extends Activity
        implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView scannerView;
    private ImageView redLineImage;

    private boolean cameraPermitted;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_camera);
        activity = this;
        // The result decides whether the scanner is set up at once or only after the permission
        // request is answered.
        cameraPermitted = ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!cameraPermitted) {
            // Code 112 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.CAMERA}, 112);
        } else {
            setupScanner();
        }
    }

    private void setupScanner() {
        scannerView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        scannerView.setOnQRCodeReadListener(this);
        redLineImage = (ImageView) findViewById(R.id.red_line_image);

        // Moves the red line from half the parent's height above its place to half below, giving a
        // sweeping scan line.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mAnimation.setDuration(1000);
        // A repeat count of -1 repeats forever, and REVERSE sweeps back and forth, one second each
        // way.
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        redLineImage.setAnimation(mAnimation);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // The first decoded code finishes the activity, so the caller receives a single result.
        Bundle bundle = new Bundle();
        bundle.putString("QrString", text);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112: {

                // an interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setupScanner();
                } else {
                    Toast.makeText(activity, "Permission denied for use of camera", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
