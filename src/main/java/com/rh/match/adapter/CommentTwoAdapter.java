/*
 * Binds each comment row to a list item: an optional nested reply under child, the nickname
 * (masked when it passes the mobile-number check), the avatar, the content and a relative time
 * label. display copies chosen fields into MyRow tags on tappable views, so tap handlers can tell
 * whom a reply addresses. Time flows from addtime seconds to a formatted string, back through
 * toDate, then into Chinese relative text from getDistanceTime. A row with id -1 is only made
 * visible.
 */
package com.rh.match.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.google.gson.Gson;
import com.rh.match.R;
import com.rh.match.utils.PhoneAuthUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommentTwoAdapter extends BaseAdapter {

    private BaseActivity activity;
    private MyData data;

    public CommentTwoAdapter(BaseActivity context, MyData data) {
        super(context, R.layout.item_my_comment_two, data);
        this.activity = context;
        this.data = data;
    }

    @Override
    protected void display(int position, View v, MyRow o) {

        // For id -1 the else branch only sets visibility, so none of the text, tags or images
        // below are rebound.
        if (o.getInt("id") != -1) {
            v.setVisibility(View.VISIBLE);
            if (o.get("child") != null) {
                // Round-tripping child through Gson turns whatever object the row holds into a
                // MyRow with typed getters.
                MyRow row2 = new Gson().fromJson(new Gson().toJson(o.get("child")), MyRow.class);
                v.findViewById(R.id.ll_child_comment).setVisibility(View.VISIBLE);
                // The reply tag names the child's author and carries the child's own id as
                // reply_id.
                MyRow row = new MyRow();
                row.put("user_id", row2.getInt("user_id"));
                row.put("nickname", row2.getString("nickname"));
                row.put("reply_id", row2.getInt("id"));
                v.findViewById(R.id.ll_child_comment).setTag(row);
                setEText(v, R.id.child_name, row2.getString("nickname"));
                setEText(v, R.id.child_contat, row2.getString("content"));
                setEText(v, R.id.child_name_top, row2.getString("nickname"));
                v.findViewById(R.id.ll_child_comment_top).setVisibility(View.VISIBLE);
                v.findViewById(R.id.child_name_top).setTag(row2.getInt("user_id"));
            } else {
                // Both child sections are hidden explicitly, since a recycled view may still show
                // another row's child.
                v.findViewById(R.id.ll_child_comment).setVisibility(View.GONE);
                v.findViewById(R.id.ll_child_comment_top).setVisibility(View.GONE);
            }

            // Masking keeps characters 0-2 and 7-10, e.g. abcdefghijk becomes abc****hijk;
            // substring(7, 11) needs at least 11 characters.
            if (PhoneAuthUtils.isMobileNO(o.getString("nickname"))) {
                setEText(R.id.user_name, o.getString("nickname").substring(0, 3) + "****" + o.getString("nickname").substring(7, 11));
            } else {

                setEText(R.id.user_name, o.getString("nickname"));
            }


            v.findViewById(R.id.ll_head_img).setTag(o.getInt("user_id"));


            // rec_id and id go into this tag as strings, while user_id stays an int.
            MyRow row1 = new MyRow();

            row1.put("user_id", o.getInt("user_id"));
            row1.put("nickname", o.getString("nickname"));
            row1.put("rec_id", o.getString("rec_id"));
            row1.put("id", o.getString("id"));

            v.findViewById(R.id.comment_des).setTag(row1);

            // addtime is epoch seconds; a non-numeric value makes parseLong throw out of display.
            long time = Long.parseLong(o.getString("addtime"));
            Date d = new Date();
            d.setTime(time * 1000);
            // Formatted only so getDistanceTime can parse it back with the same pattern and
            // default zone.
            String addTime = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(d);
            setEText(v, R.id.tv_time, getDistanceTime(addTime));
            setEText(v, R.id.comment_des, o.getString("content"));
            if (o.get("avatar_url") != null) {
                try {
                    Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView)v.findViewById(R.id.headimg));
                } catch (Exception e) {
                }
            } else {
                // No avatar: the default head icon replaces whatever a recycled row showed.
                Glide.with(activity).load(R.mipmap.deft_head_icon).asBitmap().into((CircleImageView)v.findViewById(R.id.headimg));
            }

        } else {
            v.setVisibility(View.VISIBLE);
        }


    }

    /**
     * ThreadLocal gives each thread its own SimpleDateFormat, whose parse and format share mutable
     * state.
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
        // Same-day is decided by comparing yyyy-MM-dd strings of now and the time in the default
        // zone.
        Calendar cal = Calendar.getInstance();
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        if (curDate.equals(paramDate)) {//同一天
            // Whole hours, truncated: 2h30m gives 2小时前; under an hour falls to minutes with a
            // floor of 1, so 20 seconds shows 1分钟前.
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                timeDistance = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";//分钟前
            else
                timeDistance = hour + "小时前";//小时前
            return timeDistance;
        }


        // These are whole local day numbers, each moved by the local zone offset, so the day count
        // follows the local calendar.
        long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime())) / 86400000;
        // E.g. at UTC+8, 23:00 yesterday and 01:00 today shift to consecutive day numbers, so days
        // is 1.
        long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
        int days = (int) (ct - lt);
        // The local dates differ here, so a past time never reaches this with days equal to 0.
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
            timeDistance ="前天";//前天

        } else if (days > 2 && days <= 10) {
            // 3 to 10 days give N天前 and more than 10 the yyyy-MM-dd date; a negative days matches
            // no branch and returns the empty string.
            timeDistance =  days + "天前";//天前

        } else if (days > 10) {

            timeDistance =  dateFormater2.get().format(time);

        }
        return timeDistance;
    }
}
