package pellavan.in.mybulletin.circularanimator;

import android.view.View;

public class CircularAnimatorFactory {

    public static CircularAnimator createCircularReveal(View view, int centerX, int centerY,
                                                        float startRadius, float endRadius) {
        return new CircularAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
