/*
 * Fills one comment row: the user name, masked when it is a mobile number, a reply-count label,
 * the avatar, the text and a relative time. addtime holds Unix seconds. It is formatted into a
 * local date string, which getDistanceTime parses back and compares with now to choose minutes,
 * hours, yesterday, the day before, a day count or a plain date. The two thread-local formats give
 * each thread its own SimpleDateFormat, since that class is not thread-safe.
 */
package com.rh.match.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.utils.PhoneAuthUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommentAdapter extends BaseAdapter {
    private BaseActivity activity;
    private MyData data;

    public CommentAdapter(BaseActivity activity, MyData data) {
        super(activity, R.layout.item_my_comment_first, data);
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected void display(int position, View v, MyRow o) {
        if (PhoneAuthUtils.isMobileNO(o.getString("nickname"))) {
            // A mobile-number nickname keeps characters 0 to 2 and 7 to 10, with "****" in
            // between.
            setEText(R.id.user_name, o.getString("nickname").substring(0, 3) + "****" + o.getString("nickname").substring(7, 11));
        } else {
            setEText(R.id.user_name, o.getString("nickname"));
        }
        // Zero replies show only "回复" (reply); otherwise the count goes in full-width brackets,
        // for example 3 gives "回复（3）".
        if (o.getInt("reply_count") == 0){
            setEText(v, R.id.tv_huifu,"回复");

        }else {
            setEText(v, R.id.tv_huifu,"回复（"+o.getInt("reply_count")+"）");

        }
        // The avatar area is tagged with the commenter's user id.
        v.findViewById(R.id.ll_head_img).setTag(o.getInt("user_id"));

        // addtime is in seconds, so it is multiplied by 1000 for Date. A non-numeric value makes
        // parseLong throw NumberFormatException.
        long time1 = Long.parseLong(o.getString("addtime"));
        Date d1 = new Date();
        d1.setTime(time1 * 1000);
        String addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d1);
        String timeStr = getDistanceTime(addTime);
        setEText(v, R.id.tv_time, timeStr);
        setEText(v, R.id.comment_des, o.getString("content"));
        // The avatar is loaded only when the key holds a value; otherwise the default head icon
        // replaces whatever a recycled row showed.
        if (o.get("avatar_url") != null) {
            CircleImageView circleImageView = (CircleImageView) v.findViewById(R.id.headimg);
            try {
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into(circleImageView);
            } catch (Exception e) {

            }
        } else {
            Glide.with(activity).load(R.mipmap.deft_head_icon).asBitmap().into((CircleImageView) v.findViewById(R.id.headimg));
        }




    }

    /**
     * The full timestamp format that toDate parses with.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * The date-only format, used both for the same-day test and for the plain date shown after ten
     * days.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Returns null instead of throwing when sdate does not match yyyy-MM-dd HH:mm:ss.
     */
    public static Date toDate(String sdate) {
        try {
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getDistanceTime(String str) {
        long hour = 0;
        String timeStr = "";
        Date time = toDate(str);
        if (time == null) {
            // Input that cannot be parsed shows "Unknown" rather than a time.
            return "Unknown";
        }
        Calendar cal = Calendar.getInstance();

        //判断是否是同一天
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        if (curDate.equals(paramDate)) {
            // On the same calendar day, whole hours are shown, and under one hour whole minutes
            // with a floor of 1. For example, 30 seconds ago gives "1分钟前" and 150 minutes gives
            // "2小时前".
            hour = (cal.getTimeInMillis() - time.getTime()) / 3600000;
            if (hour == 0) {
                timeStr = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            } else {
                timeStr = hour + "小时前";
            }
            return timeStr;
        }

        // Moved by the local zone offset, integer division by 86,400,000 counts local day
        // boundaries, as the calendar-day check above does.
        long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime())) / 86400000;
        long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
        // A gap of 1 day gives "昨天" (yesterday), 2 gives "前天" (the day before), 3 to 10 give
        // "N天前", and more than 10 gives the date alone. A future time yields a negative count that
        // matches no branch, so "" is returned.
        int days = (int) (ct - lt);

        // The local dates already differ here, so a past time does not reach this with days 0.
        if (days == 0) {
            hour = (cal.getTimeInMillis() - time.getTime()) / 3600000;
            if (hour == 0) {
                timeStr = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            } else {
                timeStr = hour + "小时前";
            }
        } else if (days == 1) {
            timeStr = "昨天";
        } else if (days == 2) {
            timeStr = "前天";
        } else if (days > 2 && days <= 10) {
            timeStr = days + "天前";
        } else if (days > 10) {
            timeStr = dateFormater2.get().format(time);
        }
        return timeStr;
    }
}
