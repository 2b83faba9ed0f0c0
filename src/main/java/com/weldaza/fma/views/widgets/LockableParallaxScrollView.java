/*
 * A ScrollView that can ignore touch input. It shifts the first child of its content view down by
 * half of the scroll offset, so that view appears to scroll at half speed. Locking blocks only
 * touch; scrolling called from code still moves the view.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scroll view whose first inner view (the header, e.g. a map) scrolls at half speed, and
 * whose scrolling can be switched off.
 */
public class LockableParallaxScrollView extends ScrollView {

    private static final float PARALLAX_FACTOR = 0.5f;

    private boolean scrollingEnabled = true;

    public LockableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both methods return false, so drags never scroll and touches are
        // left to the children.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        // The translation is t * 0.5. Scrolled by 200px, the header is pushed down by 100px, so on
        // screen it moves up only 100px.
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            ((ViewGroup) content).getChildAt(0).setTranslationY(t * PARALLAX_FACTOR);
        }
    }
}
