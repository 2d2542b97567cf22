/*
 * Subclasses MyScrollView, so both listeners can be set on one view and each hears every scroll
 * change.
 */
package com.rh.match.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MyScrollView that also hands every scroll position to a ScrollViewListener; the member pages
 * pin their tab bar from it.
 */
public class ObservableScrollView extends MyScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call comes first, so MyScrollView's bottom listener hears each change before
        // the ScrollViewListener does; x and y are the new offsets in px, oldx and oldy the
        // previous ones.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
