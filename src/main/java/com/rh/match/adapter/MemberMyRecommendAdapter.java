/*
 * Binds a recommendation feed: each row gets a like marker, a promotion badge, a jump arrow, a
 * picture carousel, counts, a description, the goods name and a relative time. A carousel tap
 * opens goods_url in a web view when promotion_type is 0, or the in-app goods screen by goods_id
 * otherwise. MyRow tags on the like and comment areas carry rec_id, the list position and the
 * current count so tap handlers can update one row. Relative time runs from addtime seconds
 * through toDate and getDistanceTime, which counts days by UTC midnights.
 */
package com.rh.match.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rh.match.R;
import com.rh.match.ShopDesActivity;
import com.rh.match.ShowThreeLinkInWebViewActivity;
import com.rh.match.utils.NumberUtils;
import com.rh.match.view.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MemberMyRecommendAdapter extends BaseAdapter {

    private BaseActivity activity;
    private int type = 0;


    public MemberMyRecommendAdapter(BaseActivity context, MyData data, int type) {
        super(context, R.layout.item_my_recomment, data);
        this.activity = context;
        this.type = type;
    }


    @Override
    protected void display(int position, View v, final MyRow o) {
        TextView like_font = (TextView) v.findViewById(R.id.like_font);
        // is_like values other than 0 and 1 leave the text and colour a recycled view last had.
        if (o.getInt("is_like") == 0) {
            like_font.setText(activity.getResources().getString(R.string.like_font));
            like_font.setTextColor(activity.getResources().getColor(R.color.black_match));

        } else if (o.getInt("is_like") == 1) {
            like_font.setText(activity.getResources().getString(R.string.like_tot_font));
            like_font.setTextColor(activity.getResources().getColor(R.color.my_red));
        }

        if (o.getInt("promotion_type") != 0) {
            show(v, R.id.img_recommend_type);

        } else {
            hide(v, R.id.img_recommend_type);
        }

        // img_go shows only for a non-empty goods_url with promotion_type 0, the case in which a
        // carousel tap opens the web view.
        if (o.getString("goods_url") != null) {
            if (!TextUtils.isEmpty(o.getString("goods_url"))) {
                if (o.getInt("promotion_type") == 0) {
                    v.findViewById(R.id.img_go).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.img_go).setVisibility(View.GONE);
                }

            } else {
                v.findViewById(R.id.img_go).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.img_go).setVisibility(View.GONE);
        }


        TextView tv_sandian = (TextView) v.findViewById(R.id.tv_sandian);
        TextView comment_font = (TextView) v.findViewById(R.id.comment_font);
        // The icon font is read from assets on every bind and applied to the three icon text
        // views.
        Typeface iconFont = Typeface.createFromAsset(activity.getAssets(),"iconfont.ttf");
        tv_sandian.setTypeface(iconFont);
        like_font.setTypeface(iconFont);
        comment_font.setTypeface(iconFont);

        Banner banner = (Banner) v.findViewById(R.id.banner);
        banner.setVisibility(View.VISIBLE);
        // Unchecked cast: a non-ArrayList fails here, and a non-String element fails later when
        // MyLoader casts its path.
        ArrayList<String> list_path = (ArrayList<String>) o.get("pic_list");
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list_path);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(2000);
        //设置是否自动轮播
        banner.isAutoPlay(false);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //图片点击事件监听
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int positon) {
                MobclickAgent.onEvent(activity, "ClickRecomGoods");
                MobclickAgent.onEvent(activity, "ClickPerJump");
                // promotion_type 0 opens the web view only for a non-empty goods_url, else does
                // nothing; other types also reveal img_go on this item. The tapped page index is
                // not used.
                if (o.getInt("promotion_type") == 0) {
                    if (o.getString("goods_url") != null) {
                        if (!TextUtils.isEmpty(o.getString("goods_url"))) {
                            activity.startActivity(new Intent(activity, ShowThreeLinkInWebViewActivity.class).putExtra("three_link_url", o.getString("goods_url")));
                        }

                    }

                } else {
                    v.findViewById(R.id.img_go).setVisibility(View.VISIBLE);
                    activity.startActivity(new Intent(activity, ShopDesActivity.class).putExtra("goodsId", o.getInt("goods_id")));
                }

            }
        });
        //banner 设置方法全部调用完毕时最后调用
        banner.start();

        // Counts are formatted by NumberUtils before display.
        setEText(v, R.id.like_num, NumberUtils.getConmmentAndZanNumber(o.getInt("like_times")));
        setEText(v, R.id.comment_num, NumberUtils.getConmmentAndZanNumber(o.getInt("comment_times")));
        if (o.get("describe") != null) {
            // A describe whose string form is null, including the text null, hides the description
            // just like a missing key.
            if (!"null".equals(o.get("describe") + "")) {
                show(v, R.id.tv_des);
                setEText(v, R.id.tv_des, o.getString("describe"));
            } else {
                hide(v, R.id.tv_des);
            }
        } else {
            hide(v, R.id.tv_des);
        }

        // addtime is epoch seconds; a non-numeric value makes parseLong throw out of display.
        long time = Long.parseLong(o.getString("addtime"));
        Date d = new Date();
        d.setTime(time * 1000);
        String addTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(d);
        setEText(v, R.id.tv_time, getDistanceTime(addTime));

        setEText(v, R.id.shop_name, o.getString("goods_name"));

        // The comment tag keeps rec_id as an int, the like tag as a string, and menu_small gets it
        // as a string; handlers must read the matching type.
        MyRow row2 = new MyRow();
        row2.put("rec_id", o.getInt("rec_id"));
        row2.put("pos", position);
        row2.put("comment_times", o.getInt("comment_times"));
        v.findViewById(R.id.ll_comment).setTag(row2);
        v.findViewById(R.id.menu_small).setTag(o.getInt("rec_id") + "");

        MyRow row = new MyRow();
        row.put("rec_id", o.getString("rec_id"));
        row.put("pos", position);
        row.put("like_times", o.getInt("like_times"));
        v.findViewById(R.id.ll_like).setTag(row);

    }

    /**
     * Bridges Glide to the banner: each page is a new rounded image view and each path is cast to
     * String before loading.
     */
    private class MyLoader extends ImageLoader implements
            ImageLoaderInterface {

        @Override
        public void displayImage(Context context, Object path, View imageView) {

            Glide.with(context).load((String) path).asBitmap().into((XCRoundRectImageView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            //圆角图片
            return new XCRoundRectImageView(context);
        }
    }


    /**
     * Per-thread formatters, since SimpleDateFormat shares mutable state across parse and format
     * calls.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 将字符串转为时间，解析失败返回 null
     */
    public static Date toDate(String sdate) {
        Date timestamp = null;
        try {
            timestamp = dateFormater.get().parse(sdate);
        } catch (ParseException e) {
        }
        return timestamp;

    }

    /**
     * 获取时间差
     */
    public String getDistanceTime(String str) {

        Date time = toDate(str);
        String timeDistance = "";
        if (time == null) {
            timeDistance = "Unknown";//未知
            return timeDistance;
        }
        Calendar cal = Calendar.getInstance();
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        // Same-day is judged on local yyyy-MM-dd strings; within it, whole truncated hours, or
        // minutes with a floor of 1.
        if (curDate.equals(paramDate)) {//同一天
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                timeDistance = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";//分钟前
            else
                timeDistance = hour + "小时前";//小时前
            return timeDistance;
        }


        // Whole days since the epoch in UTC, without a zone shift. E.g. at UTC+8, 07:00 yesterday
        // is 23:00 UTC the day before and now at 09:00 is 01:00 UTC, so days is 2 and the label is
        // 前天.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        // Reached when local dates differ but UTC dates match: at UTC+8, 23:00 yesterday and 01:00
        // today fall on one UTC day, so this shows 2小时前.
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                timeDistance = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";//分钟前
            else
                timeDistance = hour + "小时前";//小时前
        } else if (days == 1) {
            timeDistance = "昨天";//昨天

        } else if (days == 2) {
            timeDistance = "前天";//前天

        } else if (days > 2 && days <= 10) {
            // 3 to 10 days give N天前, more than 10 the yyyy-MM-dd date; negative days return the
            // empty string.
            timeDistance = days + "天前";//天前

        } else if (days > 10) {

            timeDistance = dateFormater2.get().format(time);

        }
        return timeDistance;
    }



}
