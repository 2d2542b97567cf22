/*
 * Lays out the first few adapter items as a stack of cards: item 0 on top, and each deeper item
 * narrower, lower and with smaller Z. Every layout pass scraps all views and rebuilds the stack
 * within CardConfig limits, so only positions below MAX_SHOW_COUNT are ever attached.
 */
package com.rh.match;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SwipeCardLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "SwipeCardLayoutManager";

    public SwipeCardLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    @SuppressLint("NewApi")
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first makes each pass rebuild from scratch; with no items the method returns
        // right after scrapping, leaving nothing attached.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
//        先计算最底下的位置：数据不足时不能撑满界面，所以按实际数量计算
        int min = 0;
        if (itemCount < 1)
            return;
        // min is the deepest position shown. It is itemCount - 1 when there are fewer items than
        // MAX_SHOW_COUNT (for example, 2 items give min 1), and MAX_SHOW_COUNT - 1 otherwise.
        if (itemCount < CardConfig.MAX_SHOW_COUNT) {
            min = itemCount - 1;
        } else {
            min = CardConfig.MAX_SHOW_COUNT - 1;
        }
        // Views are added deepest first, so item 0 is added last and draws on top.
        for (int position = min; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            // we place view horizontally centered
            layoutDecoratedWithMargins(view, widthSpace / 2,
                    0, widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    getDecoratedMeasuredHeight(view));

            if (position > 0) {
//第一个卡片后，大小逐渐减小，
                view.setScaleX(1 - CardConfig.SCALE_GAP * position);
//                仅显示前三个，其余都隐藏到第三个位置
                if (position < CardConfig.MAX_SHOW_COUNT - 1) {
//                    第二个角度  5度   第三个角度-5度
                    if (position == 1) {
//                        倒数第二个 z 轴旋转正角度
                        view.setRotation(5);
                    } else if (position == 2) {
//                        倒数第三个 z 轴旋转负角度
                        view.setRotation(-5);
                    }
                    view.setTranslationY(CardConfig.TRANS_Y_GAP * position);
                    view.setTranslationZ(CardConfig.TRANS_Z_GAP * (CardConfig.MAX_SHOW_COUNT - 1 - position));


                } else {
//倒数第三个 z 轴旋转负角度
                    if (position == 1) {
                        view.setRotation(5);
                    } else if (position == 2) {
                        view.setRotation(-5);
                    }
                    // The deepest card reuses the Y and Z offsets of the position above it, so it
                    // sits directly behind that card and differs only in its smaller X scale.
                    view.setTranslationY(CardConfig.TRANS_Y_GAP * (position - 1));
                    view.setTranslationZ(CardConfig.TRANS_Z_GAP * (CardConfig.MAX_SHOW_COUNT - 1 - (position - 1)));

                }
            } else {
//                第一个卡片
                view.setTranslationZ(CardConfig.TRANS_Z_GAP * (CardConfig.MAX_SHOW_COUNT - 1));
            }
        }
    }
}
