// Stand-in for the AVLoadingIndicatorView library, which no registry serves: only the members this app calls.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A loading indicator as a plain view: showing and hiding only change its visibility.
 * {@link #smoothToShow()} fades in; {@link #smoothToHide()} hides at once, so the view is gone as
 * soon as the call returns.
 */
public class AVLoadingIndicatorView extends View {
    private static final long FADE_MILLIS = 200L;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** An indicator's own size, 40dp square, where the layout leaves it free (wrap_content). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_MILLIS);
        startAnimation(fadeIn);
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        clearAnimation();
        setVisibility(GONE);
    }
}
