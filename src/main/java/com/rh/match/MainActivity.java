/*
 * Shows a stack of eight fixed profile cards in a RecyclerView and lets the user act on them.
 * onCreate builds the list and hands the same list object to both the inner CardAdapter and the
 * touch callback attached through ItemTouchHelper, so both work on one list. The love button
 * starts a smooth scroll to position 2. The delete button drops the first card and rebinds.
 * Tapping any card opens ShopDesActivity.
 */
package com.rh.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.rh.match.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: RecyclerView卡片式滑动
 */
public class MainActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Read by the adapter and by the delete button. Its order is the adapter position order, so
     * index 0 is what position 0 binds.
     */
    private List<User> mData;
    private static final String TAG = "MainActivity";
    private ImageView tv_del_count;
    private ImageView tv_love_count;
    /**
     * Counters raised only through CardAdapter.addDelCount and addLoveCount; initUI sets both to
     * zero.
     */
    private int delCount;
    private int loveCount;
    private CardAdapter mAdapter;
    private LinearSmoothScroller smoothScroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initUI must run after setContentView, since findViewById searches the inflated layout
        // and would return null before it; it must also come before the RecyclerView is configured
        // below.
        initUI();
        // The list must exist before the adapter is attached, because getItemCount reads
        // mData.size() and would throw on null.
        mData = initData();
        CardConfig.initConfig(this);
        mRecyclerView.setLayoutManager(new SwipeCardLayoutManager());
        mAdapter = new CardAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The callback is handed the same list reference and adapter instance that the activity
        // uses here.
        CardItemTouchCallBack callBack = new CardItemTouchCallBack(mRecyclerView, mAdapter, mData, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callBack);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        tv_love_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.addLoveCount();
                // A fresh scroller is built on each tap; SNAP_TO_END as the vertical preference
                // lines the target child's bottom up with the RecyclerView's bottom when scrolling
                // stops.
                smoothScroller = new LinearSmoothScroller(getLayoutInflater().getContext()){
                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_END;
                    }
                };
                // The target is always adapter position 2, however many cards have been removed.
                smoothScroller.setTargetPosition(2);
                mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        });
        tv_del_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData.isEmpty()) {
                    return;
                }
                mAdapter.addDelCount();
                // Takes the top card off the shared list and rebinds every card. Once all eight
                // cards are gone, the check above makes a tap do nothing.
                User user = mData.remove(0);
                // Removing index 0 shifts every position down by one, so the card that was at
                // position 1 now binds as position 0; that is why every item is rebound.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id: only member_center starts an activity
     * (MemberCenterActivity), and every other id is ignored.
     */
    public void doWork(View view) {
       switch (view.getId()){
           case R.id.member_center://去到会员中心
               startActivity(new Intent(MainActivity.this,MemberCenterActivity.class));
               break;
           default:
               break;
       }
    }

    /**
     * Resets both counters to zero and caches the three views the rest of onCreate uses. The ids
     * must exist in activity_main, or the casts hold null and later calls throw.
     */
    private void initUI() {
        delCount = 0;
        loveCount = 0;
        tv_love_count = (ImageView) findViewById(R.id.tv_love_img);
        tv_del_count = (ImageView) findViewById(R.id.tv_del_img);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    /**
     * Builds the eight cards in display-position order. Each has a mipmap photo id, a name and a
     * sign string, which onBindViewHolder reads back through the User getters.
     */
    private List<User> initData() {
        List<User> datas = new ArrayList<User>();
        datas.add(new User(R.mipmap.pic1, "名字0","其他0"));
        datas.add(new User(R.mipmap.pic2, "名字1","其他1"));
        datas.add(new User(R.mipmap.pic3, "名字2","其他2"));
        datas.add(new User(R.mipmap.pic4, "名字3","其他3"));
        datas.add(new User(R.mipmap.pic5, "名字4","其他4"));
        datas.add(new User(R.mipmap.pic6, "名字5","其他5"));
        datas.add(new User(R.mipmap.pic7, "名字6","其他6"));
        datas.add(new User(R.mipmap.pic8, "名字7","其他7"));
        return datas;
    }

    /**
     * As an inner class it reads the activity's mData directly, so once notified, the count and
     * each binding follow the shortened list after a removal.
     */
    class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_card, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            // position is always below mData.size() because getItemCount reports that size, so
            // get(position) stays in range for the current list.
            holder.iv_photo.setImageResource(mData.get(position).getPhotoResId());
            holder.tv_name.setText(mData.get(position).getName());
            holder.tv_sign.setText(mData.get(position).getSign());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_photo;
            TextView tv_name;
            TextView tv_sign;
            ImageView iv_love;
            ImageView iv_del;

            public CardViewHolder(View itemView) {
                super(itemView);
                // The click listener is set once, when the holder is created, not on each bind. It
                // opens ShopDesActivity with shopType 1 whichever card the holder shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this,ShopDesActivity.class)
                                .putExtra("shopType",1));
                    }
                });
                iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_sign = (TextView) itemView.findViewById(R.id.tv_sign);
                iv_love = (ImageView) itemView.findViewById(R.id.iv_love);
                iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            }
        }

        /**
         * Both counter methods write the activity's fields through the implicit outer-instance
         * reference.
         */
        public void addLoveCount() {
            loveCount++;
        }

        public void addDelCount() {
            delCount++;
        }
    }
}
