package com.rh.match;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.HashMap;

/**
 * 添加分组
 * 
 */
public class AddTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_type);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		TextView back_shop_des = (TextView) this.findViewById(R.id.back_shop_des);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		back_shop_des.setTypeface(fontFace);
	}

	private void saveMatchTypeNetWork(String methodname, String typeName) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<>();
		row.put("access_token", BC.session.m.access_token);
		// A new category is created with no goods, sent as an empty JSON array, and with sort
		// order 0.
		row.put("goods_id_arr","[]");
		row.put("cat_name", typeName);
		row.put("sort", "0");
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				final MyRow m = (MyRow) o;
				if (m.getDouble("code") == BC.SUCCCODE) {
					// This is set only on a successful save. A failed save leaves the flag
					// unchanged and keeps the screen open with the server's message.
					BC.isDeleted=true;
					UI.showToast(AddTypeActivity.this, m.getString("msg"));
					finish();
				} else {
					UI.showToast(AddTypeActivity.this, m.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {

			}
			@Override
			public void onLogOut(Object o) {
				// Posted to the UI thread so the logout dialog is shown there, whichever thread
				// delivers this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(AddTypeActivity.this);
					}
				});
			}
		}, MyRow.class, this);

	}

	public void doWork(View view) {
		switch (view.getId()) {
		case R.id.icon_back:
			finish();
			break;
		case R.id.ll_finish:
			// The name is trimmed first, so whitespace-only input is rejected, and the trimmed
			// name is what gets sent.
			if (TextUtils.isEmpty(getEText(R.id.et_title_name).trim())) {
				UI.showToast(this, "分类名称不能为空！");
			} else {
				String typeName = getEText(R.id.et_title_name).trim();
				saveMatchTypeNetWork("user/match-goods-save",typeName);
			}
			break;
		}
	}
}
