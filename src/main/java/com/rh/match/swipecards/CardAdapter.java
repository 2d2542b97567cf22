/*
 * Builds the views for a stack of swipeable cards from a list of CardMode items. Each inflated
 * view keeps a ViewHolder in its tag, so a recycled view skips the child lookups. Only positions 0
 * to 4 get content. Position 0 is shown fully opaque, with a badge and frame animations chosen by
 * its type. Positions 1 to 4 show the second image while their picture loads into the transparent
 * front image. The view built for position 1 is kept in Card2, and setTwoCardImg later loads the
 * first item's picture into it.
 */
package com.rh.match.swipecards;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rh.match.R;
import com.rh.match.domain.BC;
import com.rh.match.view.XCRoundRectImageView;

import java.util.List;

public class CardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is stored, not copied, so getCount and getView read it live and see later
     * changes to it.
     */
    private List<CardMode> mCardList;
    /**
     * Null until getView has built position 1; after that it holds whichever view was last used
     * for position 1.
     */
    private View Card2;
    public void setCardRoatAnim(){

    }

    /**
     * Caches the child views of one inflated card, looked up once when the card is created and
     * read back from the view's tag on reuse.
     */
    class ViewHolder {
        XCRoundRectImageView mCardImageView;
        XCRoundRectImageView mCardImageView2;
        ImageView icon_type;
        FrameLayout y_light;
        FrameLayout r_light;
        FrameLayout cardBg;
        FrameLayout fg_othre_all_images;
        FrameLayout bigBg;
    }

    public CardAdapter(Context context, List<CardMode> cardModeList, FrameLayout questionImg) {
        mContext = context;
        mCardList = cardModeList;
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order and are not tied to a CardMode.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New 200 ms fades are made on every call, but only the position 0 branches attach them.
        Animation splashAnimationHide = new AlphaAnimation(1, 0);
        splashAnimationHide.setDuration(200);
        Animation splashAnimationShow = new AlphaAnimation(0, 1);
        splashAnimationShow.setDuration(200);
        final ViewHolder holder;

        // Inflating with the parent but without attaching gives the item the parent's layout
        // params and leaves attaching to the AdapterView.
        if (convertView == null) {
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item,
                    parent, false);
            holder = new ViewHolder();
            holder.mCardImageView = (XCRoundRectImageView)convertView.findViewById(R.id.helloText);
            holder.mCardImageView2 = (XCRoundRectImageView)convertView.findViewById(R.id.helloText2);
            holder.cardBg = (FrameLayout)convertView.findViewById(R.id.card_bg);
            holder.y_light = (FrameLayout)convertView.findViewById(R.id.yellow_light);
            holder.r_light = (FrameLayout)convertView.findViewById(R.id.red_light);
            holder.bigBg = (FrameLayout)convertView.findViewById(R.id.ll_big_view);
            holder.icon_type = (ImageView)convertView.findViewById(R.id.icon_type);
            holder.fg_othre_all_images = (FrameLayout)convertView.findViewById(R.id.fg_othre_all_images);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        // An item with id 0 at the head of the list loads the local image from getTestImageId
        // instead of pic_url, and shows the extra overlay instead of the type badge.
        if (mCardList.get(position).getId() == 0 && position == 0) {
            // Attaches a fade-in to the front image and a fade-out to the second image, and shows the
            // front image that a view recycled from positions 1 to 4 had hidden.
            holder.mCardImageView.setAnimation(splashAnimationShow);
            holder.mCardImageView2.setAnimation(splashAnimationHide);
            holder.mCardImageView.setAlpha(1.0f);
            Glide.with(mContext).load(mCardList.get(position).getTestImageId()).asBitmap().into(holder.mCardImageView);

            holder.icon_type.setVisibility(View.GONE);
            holder.fg_othre_all_images.setVisibility(View.VISIBLE);

        } else {
            // Every other position hides the overlay. Positions above 4 get nothing else, so a
            // recycled view keeps the rest of its earlier state.
            holder.fg_othre_all_images.setVisibility(View.GONE);

            // The decoration depends on the item's type compared with the BC constants. A type
            // matching none of the three leaves the badge and backgrounds as the recycled view had
            // them.
            if (position == 0) {
                holder.mCardImageView.setAnimation(splashAnimationShow);
                holder.mCardImageView2.setAnimation(splashAnimationHide);
                holder.mCardImageView.setAlpha(1.0f);
                Glide.with(mContext).load(mCardList.get(position).getPic_url()).asBitmap().into(holder.mCardImageView);

                if (mCardList.get(position).getType() == BC.shopTypeDisco) {
                    holder.cardBg.setVisibility(View.GONE);
                    // This is the same view as holder.cardBg. Clearing its background drops any
                    // frame animation left from an earlier use of this view.
                    convertView.findViewById(R.id.card_bg).setBackground(null);
                    holder.icon_type.setVisibility(View.GONE);
                } else if (mCardList.get(position).getType() == BC.shopTypeCharge) {

                    holder.icon_type.setVisibility(View.VISIBLE);
                    holder.cardBg.setVisibility(View.VISIBLE);
                    holder.icon_type.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.zhekou_new));
                    holder.y_light.setVisibility(View.GONE);
                    holder.r_light.setVisibility(View.VISIBLE);
                    final ViewHolder finalHolder1 = holder;
                    String s = android.os.Build.BRAND;
                    Handler mHandler = new Handler();
                    // With a delay of 0, the runnable is queued on the thread that built the
                    // Handler and runs after getView returns. This branch animates the red light
                    // and the card background.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            AnimationDrawable frameAnim2 = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.yellow_red_dian);
                            finalHolder1.r_light.setBackgroundDrawable(frameAnim2);
                            frameAnim2.start();

                            AnimationDrawable frameAnim = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.yellow_red_rent);
                            finalHolder1.cardBg.setBackgroundDrawable(frameAnim);
                            frameAnim.start();
                        }
                    }, 0);


                } else if (mCardList.get(position).getType() == BC.shopTypeFree) {
                    // Same as the branch above, but it shows the free badge and animates the
                    // yellow light instead of the red one.
                    holder.cardBg.setVisibility(View.VISIBLE);
                    holder.icon_type.setVisibility(View.VISIBLE);
                    holder.icon_type.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.mianfei_new));
                    holder.y_light.setVisibility(View.VISIBLE);
                    holder.r_light.setVisibility(View.GONE);

                    final ViewHolder finalHolder = holder;
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            AnimationDrawable frameAnim = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.yellow_red_rent);
                            finalHolder.cardBg.setBackgroundDrawable(frameAnim);
                            frameAnim.start();
                            AnimationDrawable frameAnim2 = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.yellow_red_dian);

                            finalHolder.y_light.setBackgroundDrawable(frameAnim2);
                            frameAnim2.start();

                        }
                    }, 0);


                }
            } else if (position == 1) {
                // The front image is set to alpha 0 and the second image to 1, so only the second
                // image is visible while the real picture loads into the hidden front image.
                holder.cardBg.setVisibility(View.GONE);
                holder.mCardImageView.setAlpha(0.0f);
                holder.mCardImageView2.setAlpha(1.0f);
                // Kept so setTwoCardImg can reach this card's front image after the list changes.
                Card2 = convertView;
                holder.icon_type.setVisibility(View.GONE);
                holder.y_light.setVisibility(View.GONE);
                holder.r_light.setVisibility(View.GONE);
                // The bg_new drawable fills the front image until Glide replaces it with the
                // loaded picture.
                holder.mCardImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bg_new));
                Glide.with(mContext).load(mCardList.get(position).getPic_url()).asBitmap().into(holder.mCardImageView);

            } else if (position == 2) {
                // Positions 2 to 4 repeat position 1's setup, except that they neither store the
                // view nor set the bg_new drawable.
                holder.cardBg.setVisibility(View.GONE);
                holder.mCardImageView.setAlpha(0.0f);
                holder.mCardImageView2.setAlpha(1.0f);

                holder.icon_type.setVisibility(View.GONE);
                holder.y_light.setVisibility(View.GONE);
                holder.r_light.setVisibility(View.GONE);
                Glide.with(mContext).load(mCardList.get(position).getPic_url()).asBitmap().into(holder.mCardImageView);
            } else if (position == 3) {
                holder.cardBg.setVisibility(View.GONE);
                holder.mCardImageView.setAlpha(0.0f);
                holder.mCardImageView2.setAlpha(1.0f);
                holder.icon_type.setVisibility(View.GONE);
                holder.y_light.setVisibility(View.GONE);
                holder.r_light.setVisibility(View.GONE);

                Glide.with(mContext).load(mCardList.get(position).getPic_url()).asBitmap().into(holder.mCardImageView);
            } else if (position == 4) {
                holder.cardBg.setVisibility(View.GONE);
                holder.mCardImageView.setAlpha(0.0f);
                holder.mCardImageView2.setAlpha(1.0f);

                holder.icon_type.setVisibility(View.GONE);
                holder.y_light.setVisibility(View.GONE);
                holder.r_light.setVisibility(View.GONE);
                Glide.with(mContext).load(mCardList.get(position).getPic_url()).asBitmap().into(holder.mCardImageView);
            }
        }

        return convertView;
    }

    /**
     * Does nothing until getView has built position 1. The picture is loaded into a front image
     * that getView left at alpha 0.
     */
    public void setTwoCardImg() {
        if (Card2 != null) {
            // Uses the same rule as getView's first branch: an id of 0 at index 0 means the local
            // test image.
            if (mCardList.get(0).getId() == 0) {
                XCRoundRectImageView mCardImageView = (XCRoundRectImageView)Card2.findViewById(R.id.helloText);
                Glide.with(mContext).load(mCardList.get(0).getTestImageId()).asBitmap().into(mCardImageView);
            } else {
                XCRoundRectImageView mCardImageView = (XCRoundRectImageView)Card2.findViewById(R.id.helloText);
                Glide.with(mContext).load(mCardList.get(0).getPic_url()).asBitmap().into(mCardImageView);
            }
        }
    }
}
