/*
 * Fills in one recommendation row. It sets the like state, a promotion badge, a link arrow and an
 * image carousel built from pic_list. It also shows the like and comment counts, a relative post
 * time and the goods name, and tags the comment, like and menu views with the row's ids. Tapping a
 * carousel image logs two analytics events and, when goods_url is non-empty, opens that URL in
 * ShowThreeLinkInWebViewActivity. The post time makes a round trip: addtime is formatted into a
 * yyyy-MM-dd HH:mm:ss string, toDate parses it back, and getDistanceTime turns the result into a
 * relative label. Both date formatters are kept per thread because SimpleDateFormat has mutable
 * state.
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

public class OtherMemberRecommendAdapter extends BaseAdapter {
	private BaseActivity activity;

	public OtherMemberRecommendAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_other_recomment, data);
		activity = a;
	}

	@Override
	protected void display(final int position, View view,
			final com.clubank.util.MyRow item) {
		TextView like_font = (TextView) view.findViewById(R.id.like_font);
		// An is_like of 0 shows the plain like glyph in black and 1 shows the other glyph in red.
		// Any other value leaves the view's earlier text and color unchanged.
		if (item.getInt("is_like") == 0) {
			like_font.setText(activity.getResources().getString(R.string.like_font));
			like_font.setTextColor(activity.getResources().getColor(R.color.black_match));
			

			
		} else if (item.getInt("is_like") == 1) {
			like_font.setText(activity.getResources().getString(R.string.like_tot_font));
			like_font.setTextColor(activity.getResources().getColor(R.color.my_red));
		
		
		}
		TextView tv_sandian = (TextView) view.findViewById(R.id.tv_sandian);
		TextView comment_font = (TextView) view.findViewById(R.id.comment_font);
		if(item.getInt("promotion_type")!=0){
			this.show(view, R.id.img_recommend_type);
		}else{
			this.hide(view, R.id.img_recommend_type);
		}
		
		// A null or empty goods_url hides the go arrow. The carousel click below uses the same
		// test, so the arrow is shown exactly when a tap can open a link.
		if(item.getString("goods_url")!=null){
			if(!TextUtils.isEmpty(item.getString("goods_url"))){
				view.findViewById(R.id.img_go).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.img_go).setVisibility(View.GONE);
			}
		}else{
			view.findViewById(R.id.img_go).setVisibility(View.GONE);
		}
		
		// The icon font is loaded from assets on every bind. The three text views then draw their
		// text with glyphs from iconfont.ttf.
		Typeface iconfont = Typeface.createFromAsset(activity.getAssets(),
				"iconfont.ttf");
		tv_sandian.setTypeface(iconfont);
		like_font.setTypeface(iconfont);
		comment_font.setTypeface(iconfont);
		Banner banner = (Banner) view.findViewById(R.id.banner);
		banner.setVisibility(View.VISIBLE);

		// This cast is unchecked. Each element later reaches MyLoader.displayImage, which casts it
		// to String, so every entry must be a String or the load fails.
		ArrayList<Object> list_path = (ArrayList<Object>) item.get("pic_list");
		banner.setBannerStyle(1);
		banner.setImageLoader(new MyLoader());// 自定义轮播图的图片加载工具类
		banner.setImages(list_path);// 图片集合
		banner.setBannerAnimation(Transformer.Default);
		banner.setDelayTime(2000);
		banner.isAutoPlay(false);
		banner.setIndicatorGravity(6);
		banner.setOnBannerListener(new OnBannerListener() {

			@Override
			public void OnBannerClick(int position) {
				MobclickAgent.onEvent(activity, "ClickOtherRecom");
				MobclickAgent.onEvent(activity, "ClickOthersRecommendedDetail");
				if(item.getString("goods_url")!=null){
					if(!TextUtils.isEmpty(item.getString("goods_url"))){
						activity.startActivity(new Intent(activity,ShowThreeLinkInWebViewActivity.class).putExtra("three_link_url", item.getString("goods_url")));
					}
				}
			}
		});

		// This runs after all the setters so the carousel is built with the loader, images and
		// listener configured above.
		banner.start();

		setEText(view, R.id.like_num,
				NumberUtils.getConmmentAndZanNumber(item.getInt("like_times")));
		setEText(view, R.id.comment_num,
				NumberUtils.getConmmentAndZanNumber(item.getInt("comment_times")));
		
		// addtime is a count of seconds held as a string. A null or non-numeric value makes
		// parseLong throw and the bind fails. time is a long, so 1000 * time is computed in long
		// arithmetic and does not overflow.
		long time = Long.parseLong(item.getString("addtime"));
		Date d = new Date();
		d.setTime(1000 * time);
		// This string is parsed straight back by toDate with the same pattern and the same default
		// time zone. Only the milliseconds are lost, and these are zero because time counts whole
		// seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String format = sdf.format(d);
		
		setEText(view, R.id.tv_time, getDistanceTime(format));
		
		
		setEText(view, R.id.shop_name, item.getString("goods_name"));
		// This tag holds rec_id as an int, whereas the ll_like tag below holds it as a String.
		// Code reading either tag must read it with the matching type.
		MyRow row2 = new MyRow();
		row2.put("rec_id", item.getInt("rec_id"));
		row2.put("pos", position);
		row2.put("comment_times", item.getInt("comment_times"));
		view.findViewById(R.id.ll_comment).setTag(row2);
		view.findViewById(R.id.menu_small).setTag(item.getInt("rec_id"));
		MyRow row = new MyRow();
		row.put("rec_id", item.getString("rec_id"));
		row.put("pos", position);
		view.findViewById(R.id.ll_like).setTag(row);
	}



	/**
	 * createImageView supplies an XCRoundRectImageView and displayImage casts its view back to
	 * that class. The two methods must stay in agreement, and Glide loads each path as a String.
	 */
	private class MyLoader extends ImageLoader implements ImageLoaderInterface {
		@Override
		public void displayImage(Context context, Object path, View imageView) {
			Glide.with(context).load((String)path).asBitmap().into((XCRoundRectImageView)imageView);
		}

		@Override
		public View createImageView(Context context) {
			return new XCRoundRectImageView(context);
		}
	}
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	/**
	 * Returns null only when parsing throws ParseException; getDistanceTime then shows "Unknown".
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			date = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
		return date;
	}
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	/**
	 * When the post falls on today's local date, whole hours are shown, or minutes (at least 1)
	 * under an hour. For example, 150 minutes ago gives 2 hours and 30 seconds ago gives 1 minute.
	 * Otherwise a day gap picks the label: 1 is yesterday, 2 is the day before, 3 to 10 is N days
	 * ago, and above 10 is the plain date.
	 */
	public String getDistanceTime(String sdate){
		Date str = toDate(sdate);
		if (str == null) {
	        return "Unknown";
	    }
		StringBuilder ftime = new StringBuilder();
	    Calendar cal = Calendar.getInstance();

	    String curDate = dateFormater2.get().format(cal.getTime());
	    String paramDate = dateFormater2.get().format(str);
	    if (curDate.equals(paramDate)) {
	        // A time later today makes this hour 0 and the minute difference negative, so Math.max
	        // lifts it to the 1-minute label.
	        int hour =(int)( (cal.getTimeInMillis() - str.getTime())/3600000);
	        if (hour == 0)
	            ftime.append(Math.max((cal.getTimeInMillis() - str.getTime()) / 60000,1) + "分钟前");
	        else
	            ftime.append(hour + "小时前");
	        return ftime.toString();
	    }

	    // Dividing milliseconds by 86400000 gives day numbers counted in UTC, while the date check
	    // above used local dates. The two can disagree near midnight.
	    long lt = str.getTime()/86400000;
	    long ct = cal.getTimeInMillis()/86400000;
	    int days = (int)(ct - lt);
	    // This case is reached when the local dates differ but the UTC day numbers are equal, and
	    // it uses the same hour and minute labels.
	    if (days == 0) {
	        int hour =(int)( (cal.getTimeInMillis() - str.getTime())/3600000);
	        if (hour == 0)
	            ftime.append(Math.max((cal.getTimeInMillis() - str.getTime()) / 60000,1)  + "分钟前");
	        else
	            ftime.append(hour + "小时前" );
	    }
	    else if (days == 1) {
	        ftime.append("昨天");
	    }
	    else if (days == 2) {
	        ftime.append("前天" );
	    }
	    else if (days >2 && days <= 10) {
	        ftime.append(days + "天前" );
	    }
	    else if (days > 10) {
	       
	    	ftime.append(dateFormater2.get().format(str));
	    }

	    // A negative day gap, meaning a future date on another day, matches no branch and returns
	    // an empty string.
	    return ftime.toString();
	}
	
	

}
