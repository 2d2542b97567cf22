/*
 * Binds each row of a match list to a date header and a grid of goods images. The row's "time"
 * field, in seconds, becomes a day label, a month label and an optional year strip. Its "ImgData"
 * rows feed a nested grid adapter. A tap on a grid cell records an analytics event and opens the
 * goods detail screen for that cell. setShowYearType changes only rows bound after the call, since
 * display reads the mode on each bind.
 */
package com.rh.match.adapter;

import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.ShopDesActivity;
import com.rh.match.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMatchAdapter extends BaseAdapter {
	private BaseActivity activity;
	/**
	 * Year display mode, read on every bind; the default 0 hides the year strip.
	 */
	private int showYear = 0;

	public MyMatchAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_my_match, data);
		this.activity = activity;
	}

	/**
	 * @param:showYear 0:不显示年，1:显示在张上，2：跟正常一样显示
	 */
	public void setShowYearType(int showYear) {
		this.showYear = showYear;
	}

	@RequiresApi(api = 24)
	@Override
	protected void display(int position, View v, final MyRow o) {
		TextView title_date_day = (TextView) v.findViewById(R.id.title_date_day);
		TextView title_date_month = (TextView) v.findViewById(R.id.title_date_month);
		TextView tv_date_top = (TextView) v.findViewById(R.id.tv_date_top);
		LinearLayout ll_tv_date_top = (LinearLayout) v.findViewById(R.id.ll_tv_date_top);
		// Only mode 1 shows the year strip; 2 and every other value hide it, so each bind sets the
		// strip's visibility.
		if (showYear == 1) {
			ll_tv_date_top.setVisibility(View.VISIBLE);
		} else if (showYear == 2) {
			ll_tv_date_top.setVisibility(View.GONE);
		} else {
			ll_tv_date_top.setVisibility(View.GONE);
		}

		MyGridView itemGv = (MyGridView) v.findViewById(R.id.item_grid);
		SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
		Date date3 = new Date();
		// time is seconds since the epoch; multiplying by 1000 gives the milliseconds Date
		// expects, e.g. 1500000000 becomes 1500000000000, formatted in the device's default time
		// zone.
		long times3 = Long.parseLong(o.getString("time")) * 1000;
		date3.setTime(times3);
		String Ydate3 = format3.format(date3);
		String[] y_m_d3 = Ydate3.split("-");
		// Only the year part of the zero-padded yyyy-MM-dd text is used here, so the padding makes
		// no difference to the label.
		tv_date_top.setText(y_m_d3[0] + "年");

		// The non-padded pattern gives a day such as "5" rather than "05" for the day and month
		// labels; splitting on "-" puts year, month and day at indexes 0, 1 and 2.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		Date date2 = new Date();
		long times = Long.parseLong(o.getString("time")) * 1000;
		date2.setTime(times);
		String Ydate = format.format(date2);
		String[] y_m_d = Ydate.split("-");
		title_date_day.setText(y_m_d[2]);
		title_date_month.setText(y_m_d[1] + "月");
		// A fresh grid adapter is built on every bind; the row's ImgData must be a MyData or the
		// cast throws.
		MyLikeMemberAdapter adapter = new MyLikeMemberAdapter(activity,
				(MyData) o.get("ImgData"));
		itemGv.setAdapter(adapter);

		itemGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				MobclickAgent.onEvent(activity, "ClickMatchGoods");
				// The tapped index i picks the same ImgData row; its id is turned into text and
				// parsed, so it must print as a plain integer such as "12", or parseInt throws.
				activity.startActivity(
						new Intent(activity, ShopDesActivity.class)
								.putExtra("pic_url", ((MyData) o.get("ImgData")).get(i).getString("cover_pic"))
								.putExtra("goodsId", Integer.parseInt(((MyData) o.get("ImgData")).get(i).get("id") + ""))
				);
			}
		});

	}

}
