package pellavan.in.mybulletin.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pellavan.in.mybulletin.R;

/**
 * A small grey box in the middle of the screen with a progress indicator and an optional label.
 */
public class LoadingDialog {

    public enum ProgressStyle {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private Context context;
    private Dialog dialog;
    private ProgressStyle style = ProgressStyle.SPIN_INDETERMINATE;
    private String label;
    private int maxProgress = 100;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setStyle(ProgressStyle style) {
        this.style = style;
        return this;
    }

    public LoadingDialog setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public LoadingDialog setLabel(String label) {
        this.label = label;
        return this;
    }

    public LoadingDialog setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.setContentView(createContent());
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private View createContent() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.kprogresshud_grey_color));
        background.setCornerRadius(10 * density);
        box.setBackgroundDrawable(background);

        ProgressBar progressBar;
        if (style == ProgressStyle.ANNULAR_DETERMINATE) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(maxProgress);
            box.addView(progressBar, new LinearLayout.LayoutParams((int) (80 * density),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            progressBar = new ProgressBar(context);
            box.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setPadding(0, padding / 2, 0, 0);
            box.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return box;
    }
}
