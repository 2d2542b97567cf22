/*
 * Turns a RecyclerView into a swipeable card stack driven by ItemTouchHelper. Cards may move in
 * all four directions, but the three threshold methods return Float.MAX_VALUE whenever the card is
 * displaced at least as far vertically as horizontally, so only mostly sideways swipes dismiss. A
 * right swipe calls addLoveCount, a left one addDelCount, and the card's User is then removed from
 * the shared mDatas list before the adapter refreshes. While dragging, onChildDraw tilts the top
 * card up to 15 degrees, fades in its love or delete icon, and resizes and offsets the cards
 * beneath by the CardConfig gaps.
 */
package com.rh.match;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.rh.match.domain.User;

import java.util.List;

public class CardItemTouchCallBack extends ItemTouchHelper.Callback {
    private static final String TAG = "CardItemTouchCallBack";
    private RecyclerView mRecyclerView;
    private MainActivity.CardAdapter mAdapter;
    private List<User> mDatas;
    private Context mContext;

    /**
     * onSwiped removes entries from this same list object and then calls notifyDataSetChanged on
     * adapter.
     */
    public CardItemTouchCallBack(RecyclerView recyclerView, MainActivity.CardAdapter adapter,List<User> datas,Context context) {
        mRecyclerView = recyclerView;
        mAdapter = adapter;
        mDatas = datas;
        mContext = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions count as swipe directions and the drag flags are 0, matching the
        // disabled long-press drag.
        final int swipeFlags =ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT|ItemTouchHelper.UP|ItemTouchHelper.DOWN;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * 滑动删除的时候会置为透明
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Up and down have no case, so such a swipe changes no counter but still removes the card.
        switch(direction) {
            case ItemTouchHelper.RIGHT:
                Log.d(TAG, "onSwiped: 右边滑出");
                mAdapter.addLoveCount(); //右滑删除图标变成爱心赞
                break;
            case ItemTouchHelper.LEFT:
                Log.d(TAG, "onSwiped: 左边滑出");
                mAdapter.addDelCount();
                break;
        }
        // The layout position is used directly as the index into mDatas.
        User user=mDatas.remove(viewHolder.getLayoutPosition());
        mAdapter.notifyDataSetChanged();
        //切记！滑走一个后角度要恢复
        viewHolder.itemView.setRotation(0);
        if (viewHolder instanceof MainActivity.CardAdapter.CardViewHolder) {
            MainActivity.CardAdapter.CardViewHolder viewHolder1 = (MainActivity.CardAdapter.CardViewHolder) viewHolder;
            // Holders are reused for later cards, so icon alphas left over from the drag are
            // cleared here.
            viewHolder1.iv_love.setAlpha(0);
            viewHolder1.iv_del.setAlpha(0);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        //计算获取滑动百分比
        double swipValue = Math.sqrt(dX * dX + dY * dY);
        double fraction = swipValue / (mRecyclerView.getWidth() * 0.5f);

        //边界修正  最大为1
        if (fraction > 1) {
            fraction = 1;
        }
        //对每一个ChildView进行缩放 位移  注意这里不包括一条移除的item
        final int childCount = recyclerView.getChildCount();
        final View topView = mRecyclerView.getChildAt(childCount - 1);
        isUpOrDown(topView);

            for (int position = 0; position < childCount; position++) {
                final View childView = recyclerView.getChildAt(position);
                //i=(childCount-1)说明为RecyclerView的顶层
                //注意 i 的方向是从下往上的
                final int level = childCount - position - 1;

                if (level > 0) {
                    //这么做是为了逐级放大下层卡片  最终都变成和最后一个一样
                    childView.setScaleX((float) (1 - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * fraction));
                    // With MAX_SHOW_COUNT at 4, only levels 1 and 2 get Y scale, offset and
                    // elevation; level 3 keeps just its X scale.
                    if (level < CardConfig.MAX_SHOW_COUNT - 1) {
                        //我们只对除了顶层卡片的下面X张卡片进行变换
                        //其实就是从index=2开始的卡片需要变换  而前两个不需要变换
                        //整体流程是这样的:
                        //原来index=2的卡片 对应的level=MAX_SHOW_COUNT-1
                        //这里新来的卡片(index=3) 对应的level=MAX_SHOW_COUNT
                        //因为是倒着的  所以index=2的卡片 level=MAX_SHOW_COUNT-1
                        //而(index=1)的卡片对应的level=MAX_SHOW_COUNT-2
                        childView.setScaleY((float) (1 - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * fraction));
                        //位移是从1开始的，因为最后一张卡位移始终是0
                        //但是X轴不动
                        childView.setTranslationY((float) (CardConfig.TRANS_Y_GAP * level - CardConfig.TRANS_Y_GAP * fraction));
                        // Elevation rises toward the top: level 1 gets 2 gaps plus fraction, level
                        // 2 gets 1 gap plus fraction.
                        childView.setTranslationZ((float) (CardConfig.TRANS_Z_GAP * (CardConfig.MAX_SHOW_COUNT - 1 - level) + CardConfig.TRANS_Z_GAP * fraction));

                    }


                } else {
                    //将卡片进行旋转
                    float rotation = (dX / (mRecyclerView.getWidth() * 0.5f));
                    if (rotation > 1) {
                        rotation = 1f;
                    } else if (rotation < -1) {
                        rotation = -1f;
                    }
                    childView.setRotation(rotation * 15);
                    //添加透明动画
                    if (viewHolder instanceof MainActivity.CardAdapter.CardViewHolder) {
                        MainActivity.CardAdapter.CardViewHolder viewHolder1 = (MainActivity.CardAdapter.CardViewHolder) viewHolder;
                        // The clamped rotation doubles as alpha: rightward drags show the love
                        // icon, leftward drags the delete icon, and no horizontal offset hides
                        // both.
                        if (dX > 0) {
                            viewHolder1.iv_love.setAlpha(rotation);
                        } else if (dX < 0) {
                            viewHolder1.iv_del.setAlpha(-rotation);
                        } else {
                            viewHolder1.iv_love.setAlpha(0);
                            viewHolder1.iv_del.setAlpha(0);
                        }

                    }


                }
            }
    }

    /**
     * 上下滑动时禁用滑动删除
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        Log.i(TAG, "getSwipeThreshold: ");
        // Float.MAX_VALUE means no drag distance reaches the threshold, so a mostly vertical drag
        // snaps back on release.
        if (isUpOrDown(viewHolder.itemView)) {
            return Float.MAX_VALUE;
        }
        return super.getSwipeThreshold(viewHolder);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        Log.d(TAG, "getSwipeEscapeVelocity: " + defaultValue);
        final View topView = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
        // The top card is the last child; while it sits mostly vertically displaced, no fling is
        // fast enough to dismiss it.
        if (isUpOrDown(topView)) {
            return Float.MAX_VALUE;
        }
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        Log.d(TAG, "getSwipeVelocityThreshold: " + defaultValue);
        final View topView = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
        if (isUpOrDown(topView)) {
            return Float.MAX_VALUE;
        }
        return super.getSwipeVelocityThreshold(defaultValue);
    }

    /**
     * Compares the squared offset of the view's position from its layout box, since getX and getY
     * include translation. A move of 30 right and 40 down gives 900 against 1600, so true; no
     * offset at all also gives true.
     */
    private boolean isUpOrDown(View topView) {
        final float x = topView.getX();
        final float y = topView.getY();
        int left = topView.getLeft();
        int top = topView.getTop();
        double X = Math.pow(x - left, 2);
        double Y = Math.pow(y - top, 2);
        return X > Y ? false : true;
    }
}
