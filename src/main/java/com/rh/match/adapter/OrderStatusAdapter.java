/*
 * Draws one step of an order's tracking timeline per row: the status text, its date and time, and
 * a marker with connecting lines above and below it. Phone numbers found in the status text become
 * tappable spans that open the dialer. The row whose position equals its iscourrent value is drawn
 * in red as the current step. The last row closes the line at the bottom, and every other row
 * shows both lines.
 */
package com.rh.match.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderStatusAdapter extends BaseAdapter {
	private BaseActivity activity;
	private MyData data;

	public OrderStatusAdapter(BaseActivity activity, MyData data) {
		super(activity, R.layout.item_order_status, data);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected void display(int position, View v, MyRow o) {
		ImageView img_center = (ImageView) v.findViewById(R.id.img_center);
		View img_up = v.findViewById(R.id.img_up);
		View img_dowm = v.findViewById(R.id.img_dowm);
		// Matches a 0, then two or three more digits, a hyphen, and seven or eight digits, such as
		// a four-digit area code, a hyphen and an eight-digit number.
		String regex = "(0\\d{2}-\\d{7,8})|(0\\d{3}-\\d{7,8})";

		// Plain text is set first; it is replaced by the spannable only when at least one number
		// matches.
		setEText(v, R.id.status_content, o.getString("status"));
		TextView tv_content = (TextView) v.findViewById(R.id.status_content);
		SpannableString ss = new SpannableString(o.getString("status"));
		// getAllSatisfyStr returns null for empty status text, which is why the list is
		// null-checked.
		final List<String> list = getAllSatisfyStr(o.getString("status"), regex);

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// indexOf finds the first occurrence, so a number repeated in the text gets its
				// span only at that first place.
				int start = o.getString("status").indexOf(list.get(i));
				final int finalI = i;
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + list.get(finalI));
						intent.setData(data);
						activity.startActivity(intent);
					}
				}, start, start + list.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_content.setText(ss);
				// LinkMovementMethod is what lets taps on the spans reach onClick.
				tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		setEText(v, R.id.date, o.getString("date"));
		setEText(v, R.id.time, o.getString("time"));
		setEColor(v, R.id.status_content, R.color.black_match);
		setEColor(v, R.id.date, R.color.black_match);
		setEColor(v, R.id.time, R.color.black_match);


		// The current-step test runs before the last-row test, so a current step in the last row
		// keeps its lower line visible.
		if (position == o.getInt("iscourrent")) {
			img_center.setImageDrawable(activity.getResources().getDrawable(R.mipmap.red_radio_doing));
			img_up.setVisibility(View.INVISIBLE);
			img_dowm.setVisibility(View.VISIBLE);
			img_up.setBackgroundColor(activity.getResources().getColor(R.color.gray_match_line));
			setEColor(v, R.id.status_content, R.color.my_red);
			setEColor(v, R.id.date, R.color.my_red);
			setEColor(v, R.id.time, R.color.my_red);
		} else if (position == data.size() - 1) {
			img_center.setImageDrawable(activity.getResources().getDrawable(R.mipmap.red_radio_doing));
			img_up.setVisibility(View.VISIBLE);
			img_dowm.setVisibility(View.INVISIBLE);
			img_up.setBackgroundColor(activity.getResources().getColor(R.color.my_red));
			setEColor(v, R.id.status_content, R.color.black_match);
			setEColor(v, R.id.date, R.color.black_match);
			setEColor(v, R.id.time, R.color.black_match);
		} else {
			img_center.setImageDrawable(activity.getResources().getDrawable(R.mipmap.red_radio_doing));
			img_up.setVisibility(View.VISIBLE);
			img_dowm.setVisibility(View.VISIBLE);
			img_up.setBackgroundColor(activity.getResources().getColor(R.color.my_red));
			setEColor(v, R.id.status_content, R.color.black_match);
			setEColor(v, R.id.date, R.color.black_match);
			setEColor(v, R.id.time, R.color.black_match);
		}
	}


	/**
	 * matches() needs the whole string to fit one of two forms. The first is a landline with an
	 * optional extension of 3 to 5 digits. The second is an 11-digit mobile number starting with
	 * 13, 15 or 18 followed by one of the allowed digits.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^(0\\d{2,3}-\\d{7,8}(-\\d{3,5}){0,1})|(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Returns null for null or empty text and the whole text when regex is null or empty.
	 * Otherwise it returns every non-overlapping match, in order.
	 */
	private ArrayList<String> getAllSatisfyStr(String str, String regex) {
		ArrayList<String> allSatisfyStr = null;
		if (null == str || str.isEmpty()) {
			return allSatisfyStr;
		}
		allSatisfyStr = new ArrayList<>();
		if (null == regex || regex.isEmpty()) {
			allSatisfyStr.add(str);
			return allSatisfyStr;
		}
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			allSatisfyStr.add(matcher.group());
		}
		return allSatisfyStr;
	}

	/**
	 * Collects group 1 of each match, the digit runs, so "a12b345" yields "12" and then "345".
	 */
	private List<String> getNumbers(String content) {
		List<String> digitList = new ArrayList<String>();
		Pattern p = Pattern.compile("(\\d+)|('-')");
		Matcher m = p.matcher(content);
		while (m.find()) {
			String find = m.group(1).toString();
			digitList.add(find);
		}
		return digitList;
	}
}
