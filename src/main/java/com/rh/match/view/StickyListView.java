package com.rh.match.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins a header over its top edge: the header of the first visible row, made by
 * its StickyListAdapter. The header view is reused from row to row.
 */
public class StickyListView extends ListView {

    /**
     * Adapter whose rows also have a header view (MyMatchNewAdapter: the row's date).
     */
    public static abstract class StickyListAdapter extends android.widget.BaseAdapter {
        public abstract View getHeaderView(View convertView, ViewGroup container, int position);
    }

    private StickyListAdapter stickyAdapter;
    private View header;

    public StickyListView(Context context) {
        super(context);
    }

    public StickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        stickyAdapter = adapter instanceof StickyListAdapter ? (StickyListAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (stickyAdapter == null || position < 0 || position >= stickyAdapter.getCount()) {
            return;
        }
        header = stickyAdapter.getHeaderView(header, this, position);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        header.draw(canvas);
        canvas.restore();
    }
}
