// Stand-in for the design library's android.support.design.widget.CollapsingToolbarLayout: a
// FrameLayout that shows its title over its children, always in the expanded state (it never
// collapses, so the collapsed-title and scrim settings have nothing to apply to).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends FrameLayout {

    private final TextView titleView;
    private CharSequence title;

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        params.setMargins(margin, margin, margin, margin);
        addView(titleView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn above the children inflated from the layout.
        titleView.bringToFront();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setExpandedTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setExpandedTitleTextAppearance(int resId) {
        titleView.setTextAppearance(resId);
    }

    public void setCollapsedTitleTextColor(int color) {
    }

    public void setCollapsedTitleTextAppearance(int resId) {
    }

    public void setContentScrimColor(int color) {
    }

    public void setStatusBarScrimColor(int color) {
    }
}
