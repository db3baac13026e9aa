/*
 * Static helpers for activities: a titled message dialog with an OK button built from the
 * dialog_common layout, hiding or toggling the soft keyboard, applying an asset font to a
 * TextView, copying one stream into another, and email-format checks, plus two shared image-loader
 * option sets. Each dialog call overwrites the static dialog, inflater, view and widget fields, so
 * after several calls they point at the newest dialog only, while each OK listener keeps a
 * reference to its own dialog. No call order is needed between the helpers.
 */
package pellavan.in.mybulletin.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pellavan.in.mybulletin.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("InflateParams")
public class DialogUtils {
    /**
     * Replaced by every showDialog or showDialogWithFinish call, so it holds only the most
     * recently created dialog.
     */
    public static Dialog dialog;
    public static LayoutInflater inflater;
    public static View dialogView;
    public static byte[] cachedBytes = null;
    public static TextView successText, titleText;
    public static float scale = 1;
    public static Button btnOk;

    /**
     * Shows the launcher icon while loading, for an empty URI and on failure, caches in memory and
     * on disk, and applies EXIF orientation.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    /**
     * Same settings as defaultOptions, but the RoundedBitmapDisplayer draws the bitmap with a
     * 100-pixel corner radius.
     */
    public static DisplayImageOptions roundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
    /**
     * The window token comes from the focused view, so with nothing focused the method does
     * nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showDialog(Activity activity, String msg, String title) {
        // OK dismisses its own dialog, even when another one has been shown in the meantime.
        final Dialog shown = dialog = new Dialog(activity);
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the dialog window becomes its container through
        // setContentView.
        dialogView = inflater.inflate(R.layout.dialog_common, null);
        successText = (TextView) dialogView.findViewById(R.id.success_txt);
        titleText = (TextView) dialogView.findViewById(R.id.txt_title);
        titleText.setText(title);
        successText.setText(msg);
        btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Same dialog as showDialog, except that OK can also finish the calling activity when finish
     * is true.
     */
    public static void showDialogWithFinish(final Activity activity, String msg, String title, final boolean finish) {
        final Dialog shown = dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(activity);
        dialogView = inflater.inflate(R.layout.dialog_common, null);
        successText = (TextView) dialogView.findViewById(R.id.success_txt);
        titleText = (TextView) dialogView.findViewById(R.id.txt_title);
        titleText.setText(title);
        successText.setText(msg);
        btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first and the dialog dismissed after, both from the
                // same click.
                if (finish)
                    activity.finish();

                shown.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    public static void applyCustomFont(Context context, TextView textView) {
        // The typeface is loaded from assets again on every call; nothing is cached between calls.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BulletionBord.ttf");
        textView.setTypeface(typeface);
    }

    /**
     * Copies in chunks of at most 1024 bytes until read returns -1; e.g. a 2500-byte source that
     * fills each read gives writes of 1024, 1024 and 452. Neither stream is closed or flushed, so
     * the caller keeps ownership of both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[1024];
        int count;
        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
        }
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Unlike isValidEmail there is no null or empty guard, so it expects a non-null string; an
     * empty string just fails the match.
     */
    public static boolean matchesEmailPattern(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Toggling shows the keyboard if hidden and hides it if shown; HIDE_NOT_ALWAYS applies only to
     * the hide direction.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
}
