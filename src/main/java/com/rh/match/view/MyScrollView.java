/*
 * Tests for the bottom in onScrollChanged and reports the answer, true or false, on every scroll
 * change; without a listener or without a child it does nothing.
 */
package com.rh.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener, on every scroll, whether its content's bottom is reached;
 * the callers load their next page then.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    private OnScrollToBottomListener onScrollToBottomListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottomListener != null && getChildCount() > 0) {
            View child = getChildAt(0);
            // Compares the scroll offset plus the visible height with the first child's measured
            // height: child 2000px, view 800px and t 1200 give 2000 >= 2000, so true.
            boolean isBottom = t + getHeight() >= child.getMeasuredHeight();
            onScrollToBottomListener.onScrollBottomListener(isBottom);
        }
    }
}
