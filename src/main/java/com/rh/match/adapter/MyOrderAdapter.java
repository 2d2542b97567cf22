/*
 * Shows a list of orders, each with a status label, an order number and an inner list of its
 * goods. display picks the label, its colour and the visibility of the delete and confirm controls
 * from the numeric status. It tags those controls with the row position and the order id, so
 * whatever reads the tags can tell which order they belong to. The inner GoodsAdapter renders each
 * goods entry from Gson's parsed maps and attaches a MyRow describing the goods to its recommend
 * label. The adapter field holds the inner adapter created most recently, which getGoodsAdapter
 * returns.
 */
package com.rh.match.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.R;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {
	private BaseActivity activity;
	/**
	 * This is the same list the base class gets; display reads order_id from it by position rather
	 * than from the row o.
	 */
	private MyData data;
	/**
	 * Replaced each time a row with goods is displayed, so it refers to the last such row bound,
	 * not to a particular order.
	 */
	private GoodsAdapter adapter;

	public MyOrderAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_order_list, data);
		this.activity = activity;
		this.data = data;
	}

	public GoodsAdapter getGoodsAdapter() {
		return adapter;
	}

	@Override
	protected void display(final int position, View v, MyRow o) {
		// order_id is read as a double and truncated, e.g. 42.0 becomes 42, and that int is the
		// tag of the confirm area.
		int order_id = Double.valueOf(data.get(position).getDouble("order_id")).intValue();
		v.findViewById(R.id.ll_order_config).setTag(order_id);
		// Each known status sets the text, the colour and both controls. The confirm area shows
		// only for status 2 and the delete button only for status 3. Any other value leaves all of
		// them unchanged.
		if (o.getInt("status") == 0) {
			/**
			 * 未付款
			 */
			setEText(v, R.id.order_status, "未付款");
			setEColor(v, R.id.order_status, R.color.my_red);
			v.findViewById(R.id.delete_my_order).setVisibility(View.GONE);
			v.findViewById(R.id.ll_order_config).setVisibility(View.GONE);

		} else if (o.getInt("status") == 1) {
			/**
			 * 待发货
			 */
			setEText(v, R.id.order_status, "待发货");
			setEColor(v, R.id.order_status, R.color.my_red);
			v.findViewById(R.id.delete_my_order).setVisibility(View.GONE);
			v.findViewById(R.id.ll_order_config).setVisibility(View.GONE);

		} else if (o.getInt("status") == 2) {
			/**
			 * 待收货
			 */
			setEText(v, R.id.order_status, "待收货");
			setEColor(v, R.id.order_status, R.color.my_red);
			v.findViewById(R.id.delete_my_order).setVisibility(View.GONE);
			v.findViewById(R.id.ll_order_config).setVisibility(View.VISIBLE);
		} else if (o.getInt("status") == 3) {
			/**
			 * 交易完成
			 */
			setEText(v, R.id.order_status, "交易完成");
			setEColor(v, R.id.order_status, R.color.tv_gray_match);
			v.findViewById(R.id.delete_my_order).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ll_order_config).setVisibility(View.GONE);
		}

		setEText(v, R.id.order_no, "体验单号：" + o.getString("orderNo"));
		// The delete button carries the row position, not the order id.
		v.findViewById(R.id.delete_my_order).setTag(position);

		ListView goods_list_view = (ListView) v.findViewById(R.id.goods_list);

		// goods_list must be an ArrayList; an empty one sets no adapter and leaves the adapter
		// field unchanged.
		if (((ArrayList) o.get("goods_list")).size() > 0) {
			adapter = new GoodsAdapter(activity, (ArrayList) o.get("goods_list"), position);
			goods_list_view.setAdapter(adapter);
		}
	}

	/**
	 * Renders one order's goods; pos is the outer order row, so every goods item of that order
	 * gets the same tag.
	 */
	public class GoodsAdapter extends android.widget.BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList mDatas;
		/**
		 * Position of the owning order in the outer list.
		 */
		private int pos;

		public GoodsAdapter(Context context, ArrayList datas, int pos) {
			this.mInflater = LayoutInflater.from(context);
			this.mDatas = datas;
			this.pos = pos;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Child views are looked up once per inflated view; later calls reuse the ViewHolder
			// from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.goods_adapter_item, parent, false);
				holder = new ViewHolder();
				holder.good_img = (ImageView) convertView.findViewById(R.id.good_img);
				holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				holder.good_num = (TextView) convertView.findViewById(R.id.good_num);
				holder.good_price = (TextView) convertView.findViewById(R.id.good_price);
				holder.ll_goods_item_click = (LinearLayout) convertView.findViewById(R.id.ll_goods_item);
				holder.tv_recommend = (TextView) convertView.findViewById(R.id.tv_recommend);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Entries are Gson LinkedTreeMap objects, so numeric fields arrive as Double.
			LinkedTreeMap l = (LinkedTreeMap) mDatas.get(position);
			// String concatenation turns the picture value into text before Glide loads it as a
			// bitmap.
			Glide.with(activity).load(l.get("goods_pic") + "").asBitmap().into(holder.good_img);
			holder.shop_name.setText(l.get("goods_name") + "");
			holder.good_num.setText("数量：  X" + l.get("num"));
			holder.good_price.setText("价格： ￥" + l.get("price"));
			holder.ll_goods_item_click.setTag(pos);

			final LinkedTreeMap lt = (LinkedTreeMap) mDatas.get(position);
			// rec selects the recommend label. 0 shows it enabled with the buy_no_rent_black
			// background. 1 shows it enabled with the yellow_no_rent_phone_login_order_succ
			// background. 2 hides and disables it. rec must be a Double or the cast throws.
			if (((Double) lt.get("rec")).intValue() == 0) {
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setVisibility(View.VISIBLE);
				holder.tv_recommend.findViewById(R.id.tv_recommend).setEnabled(true);

				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setText("推荐");
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setTextColor(activity.getResources().getColor(R.color.black_match));
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.buy_no_rent_black));

			} else if (((Double) lt.get("rec")).intValue() == 1) {
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setVisibility(View.VISIBLE);
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setText("已推荐");
				holder.tv_recommend.findViewById(R.id.tv_recommend).setEnabled(true);

				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setTextColor(activity.getResources().getColor(R.color.black_match));
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.yellow_no_rent_phone_login_order_succ));

			} else if (((Double) lt.get("rec")).intValue() == 2) {
				((TextView) holder.tv_recommend.findViewById(R.id.tv_recommend)).setVisibility(View.GONE);
				holder.tv_recommend.findViewById(R.id.tv_recommend).setEnabled(false);
			}
			// The tag row copies the goods fields with rec as an int, so a reader of the tag gets
			// plain values instead of the Gson map.
			final MyRow row = new MyRow();
			row.put("rec", ((Double) lt.get("rec")).intValue());
			row.put("goods_url", l.get("goods_url") + "");
			row.put("goods_pic", l.get("goods_pic") + "");
			row.put("goods_name", l.get("goods_name") + "");
			// goods_id goes through text because Gson stores it as a Double: 7.0 prints as "7.0",
			// parses back and truncates to 7.
			row.put("goods_id", Double.valueOf("" + l.get("goods_id")).intValue());
			// The tag is set on every bind, so a recycled label always carries the current goods,
			// even while it is hidden.
			holder.tv_recommend.findViewById(R.id.tv_recommend).setTag(row);
			return convertView;
		}

		private class ViewHolder {
			ImageView good_img;
			TextView shop_name;
			TextView good_num;
			TextView good_price;
			LinearLayout ll_goods_item_click;
			TextView tv_recommend;
		}
	}

}
