/*
 * Shows each question option's text and marks it with selected_icon when the selected flag is
 * true. Otherwise the icon is made INVISIBLE, which keeps its layout space so the row width stays
 * the same.
 */
package com.rh.match.adapter;

import android.view.View;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

public class QuestsAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public QuestsAdapter(BaseActivity a, MyData data) {
		super(a, R.layout.item_question, data);
		activity = a;
		this.data = data;
	}

	@Override
	protected void display(int position, View view, MyRow item) {
		setEText(R.id.item, item.getString("item"));
		boolean selected = item.getBoolean("selected");
		if (selected)
			view.findViewById(R.id.selected_icon).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.selected_icon).setVisibility(View.INVISIBLE);
	}
}
