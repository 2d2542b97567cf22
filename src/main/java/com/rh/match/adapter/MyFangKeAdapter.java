/*
 * Binds each visitor row to a list item: a masked or plain nickname, a relative time label, the
 * match score and a round avatar. display turns the row's "time" seconds into a "yyyy-MM-dd
 * HH:mm:ss" string and passes it to getDistanceTime. getDistanceTime parses it back with toDate
 * and picks a label by counting local days between that moment and now, asking IsYesterday for the
 * one-day case. The formatters sit in per-thread holders because SimpleDateFormat keeps mutable
 * state while parsing and formatting.
 */
package com.rh.match.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import java.util.Locale;
import java.util.TimeZone;

public class MyFangKeAdapter extends BaseAdapter {
	private MyData data;
	private BaseActivity activity;
	public MyFangKeAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_my_fangke, data);
		this.activity = activity;
		this.data = data;
	}

	/**
	 * Each thread gets its own formatter on its first get(), in the default locale. toDate parses
	 * with it, and it matches the pattern display formats with.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	/**
	 * The pattern stops at the minute, so two instants format equal when they fall in the same
	 * local minute.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
	};

	@Override
	protected void display(int position, View v, MyRow o) {
		// An 11-character mobile-number nickname keeps its first three and last four characters,
		// so 12345678901 shows as 123****8901.
		if (PhoneAuthUtils.isMobileNO(o.getString("nickname"))) {
			setEText(R.id.fangkename,o.getString("nickname").substring(0, 3)+
					"****"+o.getString("nickname").substring(7, 11));
		}else {
			setEText(R.id.fangkename,o.getString("nickname"));
		}
		
		// "time" must be decimal text counting seconds since the epoch, and a non-numeric value
		// throws NumberFormatException out of display. Multiplying by 1000 gives the milliseconds
		// Date expects: 1500 seconds becomes 1500000 ms.
		long timestamp = Long.parseLong(o.getString("time")); 
		Date d = new Date();
		d.setTime(timestamp*1000L); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The seconds-only pattern drops milliseconds, so the relative label is worked out to
			// the second.
			getDistanceTime(sdf.format(d), (TextView) v.findViewById(R.id.tv_time));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		setEText(v,R.id.match_value,"Match值:    "+o.getString("match_score"));
		// The avatar is loaded only when the key is present. Load errors are swallowed so the rest
		// of the row stays bound. Without one, the default head icon replaces what a recycled row
		// showed.
		if (o.get("avatar_url") != null) {
			try {
				Glide.with(activity).load(o.getString("avatar_url")).asBitmap().into((CircleImageView)v.findViewById(R.id.headimg));  
			} catch (Exception e) {
			}
		} else {
			Glide.with(activity).load(R.mipmap.deft_head_icon).asBitmap().into((CircleImageView)v.findViewById(R.id.headimg));
		}
	}
	
	/**
	 * Returns null instead of throwing when the string does not match; getDistanceTime then writes
	 * an empty label.
	 */
	public static Date toDate(String sdate) {
		Date time = null;
		try {
			time = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
		}
		return time;
	}
	
	/**
	 * Filled lazily by getDateFormat, which gives each thread one day-precision formatter using
	 * Locale.CHINA.
	 */
	private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>(); 

	public static SimpleDateFormat getDateFormat() { 
		if (null == DateLocal.get()) { 
			DateLocal .set( new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)); 
		} 
		return DateLocal.get(); 
	} 

	/** 
	* 判断是否是昨天 
	*/ 
	public static boolean IsYesterday(String day) throws ParseException { 

		Calendar pre = Calendar.getInstance(); 
		Date predate = new Date(System.currentTimeMillis()); 
		pre.setTime(predate); 
		pre.add(Calendar.DAY_OF_YEAR, -1);

		Calendar cal = Calendar.getInstance(); 
		// parse(String) stops after the date fields, so a full "yyyy-MM-dd HH:mm:ss" string parses
		// to local midnight of that day.
		Date date = getDateFormat().parse(day); 
		cal.setTime(date); 
		// The result is true only when the parsed day shares both year and day of year with the
		// moment 24 hours before now.
		if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) { 
			int diffDay = cal.get(Calendar.DAY_OF_YEAR) 
					- pre.get(Calendar.DAY_OF_YEAR); 

			if (diffDay == 0) { 
				return true; 
			} 
		} 
		return false; 
	} 
	/**
	 * Writes a relative label into tv: minutes or hours ago for the same local day, 昨天 plus HH:mm
	 * for yesterday, and month and day plus time for older entries, with the year added past 360
	 * days. Hour and minute come from splitting sdate itself, so sdate needs the "date time" shape
	 * that display produces.
	 */
	public void getDistanceTime(String sdate,TextView tv) throws ParseException {
		Date time = null;
		time = toDate(sdate);
		String ftime = "";
		if(time == null){
			tv.setText(ftime);
			return;
		}
		Calendar cal = Calendar.getInstance();
		//判断是否在同一分钟
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		// No return follows this block, so the day-count branches below still run and set the text
		// again.
		if (curDate.equals(paramDate)) {
			// 相差小时数
			int hour = (int) ((cal.getTimeInMillis() - time
					.getTime()) / 3600000);
			// Hours are truncated, so 90 minutes gives 1 and shows 1小时前. Under an hour the label
			// counts minutes with a floor of 1, so 20 seconds shows 1分钟前.
			if (hour == 0)
				// 相差的分钟数
				ftime = Math.max(
						(cal.getTimeInMillis() - time
								.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			tv.setText(ftime);
		}

		// Epoch milliseconds moved by the local zone offset and divided by 86400000 count local
		// days, so days counts local midnights crossed.
		long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime())) / 86400000;
		long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
		// In a zone eight hours ahead of UTC, an event at 23:30 and a now of 00:10 the next day
		// give days = 1, although only 40 minutes passed.
		int days = (int) (ct - lt);
		// A day count that matches no branch leaves tv with its earlier text. Examples are a
		// negative count for a future time, or 1 when IsYesterday answers false.
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time
					.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time
								.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			tv.setText(ftime);
		} else if (IsYesterday(sdate)) {
			String [] h_m_arr = new String[]{};
			if(sdate != null && !TextUtils.isEmpty(sdate)){
				if(sdate.contains(" ")){
					// The time part "09:05:00" splits into 09, 05 and 00, and only the first two
					// are shown.
					h_m_arr = sdate.split(" ")[1].split(":");
				}
			}
			ftime = "昨天"+h_m_arr[0]+":"+h_m_arr[1];
			tv.setText(ftime);
		} else if (days == 2) {
			String [] h_m_arr = new String[]{};
			String [] sArr = new String[]{};
			if(sdate != null && !TextUtils.isEmpty(sdate)){
				if(sdate.contains(" ")){
					sArr = sdate.split(" ");
					h_m_arr = sArr[1].split(":");
				}
			}
			// Splitting the date part on '-' gives year, month and day, so month 03, day 07 at
			// 09:05 shows as 03月07日  09:05.
			ftime = sArr[0].split("-")[1]+"月"+sArr[0].split("-")[2]+
					"日  "+h_m_arr[0]+":"+h_m_arr[1];
			tv.setText(ftime);
		} else if (days > 2 && days <= 360) {
			String [] h_m_arr = new String[]{};
			String [] sArr = new String[]{};
			if(sdate != null && !TextUtils.isEmpty(sdate)){
				if(sdate.contains(" ")){
					sArr = sdate.split(" ");
					h_m_arr = sArr[1].split(":");
				}
			}
			ftime = sArr[0].split("-")[1]+"月"+sArr[0].split("-")[2]+
					"日  "+h_m_arr[0]+":"+h_m_arr[1];
			tv.setText(ftime);
		} else if (days > 360) {
			String [] h_m_arr = new String[]{};
			String [] sArr = new String[]{};
			if(sdate != null && !TextUtils.isEmpty(sdate)){
				if(sdate.contains(" ")){
					sArr = sdate.split(" ");
					h_m_arr = sArr[1].split(":");
				}
			}
			// Past 360 days the year field is put in front of the same month, day and time layout.
			ftime = sArr[0].split("-")[0]+"年"+sArr[0].split("-")[1]+"月"+sArr[0].split("-")[2]+
					"日  "+h_m_arr[0]+":"+h_m_arr[1];
			tv.setText(ftime);
		}
	}
}
