/*
 * Fills each row of a notification list from a MyRow, choosing labels, images and visible sections
 * by the row's msg_type. The display override handles one row: it sets the unread dot, tags views
 * with ids from the row, loads the avatar and goods picture through Glide, and writes a relative
 * time. That time comes from a Unix-seconds field, is formatted as a timestamp string, and is
 * parsed back by toDate inside getDistanceTime, which compares it with the current clock. The
 * allRead flag set through setAllRead is read on every display call, and two static per-thread
 * formatters are shared by toDate and getDistanceTime.
 */
package com.rh.match.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.view.XCRoundRectImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every row uses the item_my_msg layout given to the superclass in the constructor, so all message
 * kinds share one view tree and differ only in which parts are shown, hidden or filled.
 */
public class msgAdapter extends BaseAdapter {
    private BaseActivity activity;
    private MyData data;
    /**
     * When true, every row's unread dot is hidden whatever the row's is_read field says.
     */
    private Boolean allRead=false;
    /**
     * The activity is kept for Glide requests and for resolving colours and drawables in display.
     */
    public msgAdapter(BaseActivity activity,MyData data){
        super(activity,R.layout.item_my_msg,data);
        this.activity=activity;
        this.data=data;

    }

    /**
     * Only rows drawn after this call pick up the new value, because nothing here refreshes rows
     * already on screen.
     */
    public void setAllRead(boolean allRead) {
        this.allRead = allRead;
    }

    /**
     * Any msg_type other than 1, 2, 3, 5, 6, 7, 8 or 9 skips every update below except the unread
     * dot.
     */
    @Override
    protected void display(int i, View v, MyRow o) {
        // The dot is shown only when allRead is false and the row's is_read is false.
        if(allRead){
            v.findViewById(R.id.tv_red_dian).setVisibility(View.INVISIBLE);
        }else {
            if(o.getBoolean("is_read")){
                v.findViewById(R.id.tv_red_dian).setVisibility(View.INVISIBLE);
            }else {
                v.findViewById(R.id.tv_red_dian).setVisibility(View.VISIBLE);
            }
        }
        // A follow notice is the only kind that shows the follow-status button and hides the goods
        // section.
        if(o.getInt("msg_type")==1){                                   //关注
            // Every branch tags the avatar container with the sender's user_id as an Integer, so
            // whatever reads that tag gets the same kind of value for every message kind.
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            hide(v,R.id.ll_jubao_des);
            setEText(v,R.id.name,o.getString("nickname"));
           // The follow button's tag holds both the message id and user_id. Every other branch
           // tags the button with -1, so a MyRow appears there only on follow rows.
           MyRow row=new MyRow();
            row.put("id",o.getInt("id"));
            row.put("user_id",o.getInt("user_id"));
            v.findViewById(R.id.ll_tv_follow_status).setTag(row);
            show(R.id.ll_all_follow);
            hide(R.id.ll_all_shop_recommend);
            setEText(v,R.id.tv_des,"关注了你");
            v.findViewById(R.id.shop_pic).setVisibility(View.VISIBLE);
            // The row's type field picks the button's label, text colour and background: 1 shows
            // "回关", 2 shows "已关注" and 3 shows "互相关注". Any other value leaves all three as they
            // were.
            if(o.getInt("type")==1){
                setEText(v,R.id.tv_follow_status,"回关");
                ((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.white));
                ((LinearLayout)v.findViewById(R.id.ll_tv_follow_status)).setBackground(activity.getResources().getDrawable(R.drawable.red_radio_btn));
            }else if(o.getInt("type")==2){
                setEText(v,R.id.tv_follow_status,"已关注");
                ((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.black_match));
                ((LinearLayout)v.findViewById(R.id.ll_tv_follow_status)).setBackground(activity.getResources().getDrawable(R.drawable.buy_no_rent_black));
            }else if(o.getInt("type")==3){
                setEText(v,R.id.tv_follow_status,"互相关注");
                ((TextView)v.findViewById(R.id.tv_follow_status)).setTextColor(activity.getResources().getColor(R.color.my_red));
                ((LinearLayout)v.findViewById(R.id.ll_tv_follow_status)).setBackground(activity.getResources().getDrawable(R.drawable.red_radio_btn_reant));
            }
            // TextUtils.isEmpty is true for both null and "", so a missing avatar URL falls back
            // to the bundled m001 drawable.
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            // The time field holds seconds and is multiplied by 1000 to get milliseconds. A value
            // that is not a whole number makes Long.parseLong throw NumberFormatException.
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            // The timestamp is written out with the same pattern that toDate parses, so
            // getDistanceTime can read it back. For example, 1700000000 becomes a local
            // "yyyy-MM-dd HH:mm:ss" string that parses back to the same second.
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==2){
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            hide(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.VISIBLE);
            setEText(v,R.id.name,o.getString("nickname"));
            // The -1 tag stands in place of the follow row's MyRow, because this kind has no
            // follow button.
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            show(R.id.ll_all_shop_recommend);
            Glide.with(activity).load(o.getString("goods_pic")).asBitmap().into((XCRoundRectImageView) v.findViewById(R.id.shop_pic));
            setEText(v,R.id.tv_des,"推荐了件好物");
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==3){                                   //推荐
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            hide(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.VISIBLE);
            setEText(v,R.id.name,o.getString("nickname"));
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            show(R.id.ll_all_shop_recommend);
            Glide.with(activity).load(o.getString("goods_pic")).asBitmap().into((XCRoundRectImageView) v.findViewById(R.id.shop_pic));
            setEText(v,R.id.tv_des,"推荐了件好物");
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==5){                                   //赞
            v.findViewById(R.id.tv_red_dian).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            hide(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.VISIBLE);
            setEText(v,R.id.name,o.getString("nickname"));
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            show(R.id.ll_all_shop_recommend);
            Glide.with(activity).load(o.getString("goods_pic")).asBitmap().into((XCRoundRectImageView) v.findViewById(R.id.shop_pic));
            setEText(v,R.id.tv_des,"给你点了赞");
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==6){                                   //删除
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            show(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.GONE);
            setEText(v,R.id.name,"Match小助手");
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            hide(R.id.ll_all_shop_recommend);
            // The goods name is placed inside the fixed sentence with string concatenation, so a
            // null goods_name would show up in the text as "null".
            setEText(v,R.id.jubao_des,"你上传的["+o.getString("goods_name")+"] 涉嫌违规，我们已经对其进行删除操作。");
            // The description line is cleared so that no text from an earlier use of this view
            // stays visible.
            setEText(v,R.id.tv_des,"");
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==7){                                   //举报
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            show(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.GONE);
            setEText(v,R.id.name,"Match小助手");
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            hide(R.id.ll_all_shop_recommend);
            setEText(v,R.id.tv_des,"");
            // This message names both the reported user and the goods item, read from the
            // report_nickname and goods_name fields.
            setEText(v,R.id.jubao_des,"你举报的‘"+o.getString("report_nickname")+"’上传的‘"+o.getString("goods_name")+"’ 涉嫌违规，我们已经对其进行删除,感谢您对MATCH环境维护支持。");
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==8){                                   //商品评论
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            show(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.VISIBLE);
            setEText(v,R.id.name,o.getString("nickname"));
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            show(R.id.ll_all_shop_recommend);
            Glide.with(activity).load(o.getString("goods_pic")).asBitmap().into((XCRoundRectImageView) v.findViewById(R.id.shop_pic));
            setEText(v,R.id.tv_des,"评论了你的商品");
            setEText(v,R.id.jubao_des,o.getString("content"));
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }else if(o.getInt("msg_type")==9){                                   //回复
            v.findViewById(R.id.ll_head_img_msg).setTag(o.getInt("user_id"));
            show(v,R.id.ll_jubao_des);
            v.findViewById(R.id.shop_pic).setVisibility(View.GONE);
            setEText(v,R.id.name,o.getString("nickname"));
            v.findViewById(R.id.ll_tv_follow_status).setTag(-1);
            hide(R.id.ll_all_follow);
            show(R.id.ll_all_shop_recommend);
            setEText(v,R.id.tv_des,"回复了你");
            setEText(v,R.id.jubao_des,o.getString("content"));
            if(!TextUtils.isEmpty(o.getString("avatar_url"))){
                Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }else {
                Glide.with(activity).load(R.drawable.m001).asBitmap().into((CircleImageView) v.findViewById(R.id.img));
            }
            long l=Long.parseLong(o.getString("time"));
            Date date=new Date();
            date.setTime(l*1000);
            setEText(v,R.id.time,getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
        }

    }

    /**
     * SimpleDateFormat cannot safely be shared across threads, so each thread gets its own
     * instance, created on its first get(). This full-timestamp pattern is used only for parsing
     * in toDate.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * This date-only formatter decides whether two instants fall on the same local calendar day.
     * It also produces the output for times more than ten days old.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    /**
     * 将字符串转为日期，解析失败时返回null
     *
     * @param sdate
     */
    public static Date toDate(String sdate)
    {
        Date d = null;
        try
        {
            // A ParseException is swallowed and d stays null, and getDistanceTime turns that null
            // into "Unknown".
            d = dateFormater.get().parse(sdate);
        }
        catch (ParseException e)
        {
        }
        return d;
    }
    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into a relative label: minutes or hours for the same
     * local day, "昨天" for one day back, "前天" for two, "N天前" for three to ten, and the plain date
     * for older times.
     */
    public String getDistanceTime(String str){
        long day = 0;
        long hour = 0;
        long min = 0;
        String timedes="";
        Date oneDate = toDate(str);
        if(oneDate==null){
            timedes="Unknown";
        }else {
            Calendar cal = Calendar.getInstance();
            // Both dates are formatted with the date-only pattern, so the equals check below
            // compares local calendar days and ignores the time of day.
            String curDate=dateFormater2.get().format(cal.getTime());
            String paramDate=dateFormater2.get().format(oneDate);

            if(curDate.equals(paramDate)){
                // Integer division truncates, so 2 hours 59 minutes ago gives hour 2 and the label
                // "2小时前".
                hour=(cal.getTimeInMillis()-oneDate.getTime())/ (60 * 60 * 1000);
                if(hour==0){
                    // Under an hour, minutes are truncated and raised to at least 1, so a message
                    // 40 seconds old reads "1分钟前" rather than "0分钟前".
                    min=Math.max((cal.getTimeInMillis()-oneDate.getTime())/ (60 * 1000),1);
                    timedes=min+"分钟前";
                }else {
                    timedes=hour+"小时前";
                }
            }else {
                // Both values count whole local calendar days since the epoch, each moved by the
                // local zone offset.
                long time1=Long.parseLong(String.valueOf((oneDate.getTime()+TimeZone.getDefault().getOffset(oneDate.getTime()))/(1000*60*60*24)));
                long time2 = Long.parseLong(String.valueOf((cal.getTimeInMillis()+TimeZone.getDefault().getOffset(cal.getTimeInMillis()))/(1000 * 60 * 60 * 24)));

                // The cast to int leaves day differences of normal size unchanged. For example,
                // local day 19700 minus 19690 gives 10, which produces "10天前".
                day=(int)(time2-time1);

                // This repeats the hour and minute logic for a day count of 0. The local dates
                // differ here, so a past time counts at least one day: 23:50 yesterday seen at
                // 00:10 today gives "昨天".
                if(day==0){
                    hour=(cal.getTimeInMillis()-oneDate.getTime())/ (60 * 60 * 1000);
                    if(hour==0){
                        min=Math.max((cal.getTimeInMillis()-oneDate.getTime())/ (60 * 1000),1);
                        timedes=min+"分钟前";
                    }else {
                        timedes=hour+"小时前";
                    }

                }else if(day==1){
                    timedes="昨天";
                }else if(day==2){
                    timedes="前天";
                }else if(day>2&&day<=10){
                    timedes=day+"天前";
                }else if(day>10){
                    // More than ten days back shows the absolute date. For example, a message from
                    // 2 January seen on 15 January gives day 13 and prints its yyyy-MM-dd date.
                    timedes=dateFormater2.get().format(oneDate);
                }
            }
        }

        // A negative day count, which comes from a time on a later local day, matches no branch
        // and returns an empty string.
        return timedes;
    }
}
