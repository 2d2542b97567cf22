package com.rh.match.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Card stack of Main2Activity. The adapter's first items are stacked with item 0 on top (up to
 * MAX_VISIBLE cards, the lower ones smaller and lower). The top card follows the finger:
 * <ul>
 * <li>sideways: it turns as it moves and onScroll reports the progress (100 at a quarter of the
 * width, negative to the left). Let go past a quarter of the width, it flies out to that side;
 * otherwise it springs back and onScrollUp(1) is called.</li>
 * <li>down: pulled down by HOLD_DP or more it stays held there and onScrollStart(3) is called;
 * pulled down again while held, onScrollStart(4). setTopCardResumParent puts it back.</li>
 * <li>a tap calls OnItemClickListener.onItemClicked(0, item 0).</li>
 * </ul>
 * getTopCardListener().selectLeft()/selectRight() fly the top card out without a touch. When a
 * card has flown out the listener gets removeFirstObjectInAdapter, then onLeftCardExit or
 * onRightCardExit with that card's item, and onAdapterAboutToEmpty once MIN_ADAPTER_STACK or
 * fewer items are left. The stack is then rebuilt from the adapter, as it is on every
 * notifyDataSetChanged.
 */
public class SwipeFlingAdapterView extends FrameLayout {

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);

        void onScrollStart(int type);

        void onScrollUp(int type);

        void onScrollLeftStart();
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private static final int MAX_VISIBLE = 5;
    private static final int MIN_ADAPTER_STACK = 3;
    private static final float SCALE_STEP = 0.04f;
    private static final float OFFSET_DP = 14;
    private static final float HOLD_DP = 100;
    private static final float MAX_ROTATION = 15;

    /**
     * While false, the top card does not follow the finger (taps and selectLeft/Right still work).
     */
    public boolean isCanScroll = true;

    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private View topCard;
    private FlingCardListener topCardListener;
    private boolean exiting = false;
    private boolean held = false;
    private float offsetStep;
    private float holdDistance;
    private int touchSlop;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }

        @Override
        public void onInvalidated() {
            refill();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        offsetStep = OFFSET_DP * density;
        holdDistance = HOLD_DP * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The context becomes the fling listener (and the click listener) when it implements them.
     */
    public void init(Context context, Adapter adapter) {
        if (context instanceof onFlingListener) {
            flingListener = (onFlingListener) context;
        }
        if (context instanceof OnItemClickListener) {
            itemClickListener = (OnItemClickListener) context;
        }
        setAdapter(adapter);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The top card's view, or null when the stack is empty.
     */
    public View getSelectedView() {
        return topCard;
    }

    public FlingCardListener getTopCardListener() {
        return topCardListener;
    }

    /**
     * Puts a held top card back in its place in the stack.
     */
    public void setTopCardResumParent() {
        held = false;
        if (topCard != null && !exiting) {
            topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(null);
        }
    }

    /**
     * Grows the card under the top one towards full size as the top card moves away: at a
     * progress of 100 or more it has its place. With isScale false it goes back to its own place.
     */
    public void setScaleBooleanAndSize(boolean isScale, float progress) {
        if (getChildCount() < 2) {
            return;
        }
        float f = isScale ? Math.min(1f, Math.abs(progress) / 100f) : 0f;
        View second = getChildAt(getChildCount() - 2);
        second.setScaleX(1 - SCALE_STEP * (1 - f));
        second.setScaleY(1 - SCALE_STEP * (1 - f));
        second.setTranslationY(offsetStep * (1 - f));
    }

    /**
     * Rebuilds the stack from the adapter. During a fly-out it waits: the end of the fly-out
     * rebuilds it.
     */
    private void refill() {
        if (exiting) {
            return;
        }
        removeAllViews();
        held = false;
        topCard = null;
        topCardListener = null;
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_VISIBLE);
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            card.setTranslationY(i * offsetStep);
            card.setScaleX(1 - i * SCALE_STEP);
            card.setScaleY(1 - i * SCALE_STEP);
            addView(card);
        }
        if (count > 0) {
            topCard = getChildAt(count - 1);
            topCardListener = new FlingCardListener(topCard, adapter.getItem(0));
            topCard.setOnTouchListener(topCardListener);
        }
    }

    private void onCardExited(boolean left, Object dataObject) {
        exiting = false;
        held = false;
        if (flingListener != null) {
            flingListener.removeFirstObjectInAdapter();
            if (left) {
                flingListener.onLeftCardExit(dataObject);
            } else {
                flingListener.onRightCardExit(dataObject);
            }
        }
        refill();
        int itemsLeft = adapter == null ? 0 : adapter.getCount();
        if (flingListener != null && itemsLeft <= MIN_ADAPTER_STACK) {
            flingListener.onAdapterAboutToEmpty(itemsLeft);
        }
    }

    /**
     * Moves the top card with the finger and flies it out.
     */
    public class FlingCardListener implements OnTouchListener {
        private View card;
        private Object dataObject;
        private float downX;
        private float downY;
        /**
         * 0 not moved yet, 1 sideways, 2 down.
         */
        private int mode;
        private boolean leftStarted;

        FlingCardListener(View card, Object dataObject) {
            this.card = card;
            this.dataObject = dataObject;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (exiting) {
                return true;
            }
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    mode = 0;
                    leftStarted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 0) {
                        if (!isCanScroll || Math.max(Math.abs(dx), Math.abs(dy)) < touchSlop) {
                            break;
                        }
                        mode = Math.abs(dx) >= Math.abs(dy) ? 1 : 2;
                    }
                    if (mode == 1) {
                        card.setTranslationX(dx);
                        card.setRotation(MAX_ROTATION * dx / Math.max(1, getWidth()));
                        if (dx < 0 && !leftStarted) {
                            leftStarted = true;
                            if (flingListener != null) {
                                flingListener.onScrollLeftStart();
                            }
                        }
                        if (flingListener != null) {
                            flingListener.onScroll(100 * dx / Math.max(1, getWidth() / 4));
                        }
                    } else if (!held) {
                        card.setTranslationY(Math.max(0, Math.min(dy, holdDistance)));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mode == 0) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClicked(0, dataObject);
                        }
                    } else if (mode == 1) {
                        if (Math.abs(dx) > getWidth() / 4) {
                            flyOut(dx < 0);
                        } else {
                            springBack();
                            if (flingListener != null) {
                                flingListener.onScrollUp(1);
                            }
                        }
                    } else if (dy >= holdDistance) {
                        if (held) {
                            if (flingListener != null) {
                                flingListener.onScrollStart(4);
                            }
                        } else {
                            held = true;
                            card.setTranslationY(holdDistance);
                            if (flingListener != null) {
                                flingListener.onScrollStart(3);
                            }
                        }
                    } else {
                        springBack();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mode != 0) {
                        springBack();
                    }
                    break;
            }
            return true;
        }

        public void selectLeft() {
            flyOut(true);
        }

        public void selectRight() {
            flyOut(false);
        }

        private void springBack() {
            card.animate().translationX(0).rotation(0).translationY(held ? holdDistance : 0)
                    .setDuration(200).setListener(null);
            setScaleBooleanAndSize(false, 0);
        }

        private void flyOut(final boolean left) {
            if (exiting) {
                return;
            }
            exiting = true;
            float distance = getWidth() + card.getWidth();
            card.animate().translationX(left ? -distance : distance)
                    .rotation(left ? -MAX_ROTATION : MAX_ROTATION)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            card.animate().setListener(null);
                            onCardExited(left, dataObject);
                        }
                    });
        }
    }
}
