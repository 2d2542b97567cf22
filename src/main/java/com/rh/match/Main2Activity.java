/*
 * Runs the home screen: a deck of product cards shown by CardAdapter inside SwipeFlingAdapterView,
 * with this activity answering the container's fling callbacks. Cards come from the recommend
 * endpoint into cardList; when the personal feed reports it is used up, a prompt card with id 0
 * and other users' goods are appended, and when that feed ends too a farewell view is shown. For a
 * logged-in user, swipes on real goods are queued as JSON strings in SharedPreferences ("al_left",
 * "al_right") and posted in batches, either on reaching ten entries or by a delayed runnable.
 * Other requests cover the version check, ads, a recommended-users dialog, the device token,
 * location and unread messages; each goes through HttpUtils with a CallBack whose onLogOut shows
 * the logout dialog on the UI thread. Shared flags such as isShowFive, isOtherData,
 * isOtherDataEnd, isEnd and isAutoLoginAsweredQuestioned decide what the deck shows once it is
 * empty.
 */
package com.rh.match;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.U;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyFansDialogMainAdapter;
import com.rh.match.domain.BC;
import com.rh.match.flingswipe.SwipeFlingAdapterView;
import com.rh.match.swipecards.CardAdapter;
import com.rh.match.swipecards.CardMode;
import com.rh.match.swipecards.QuestionActivity;
import com.rh.match.utils.AppInfoUtils;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.MyDialog;
import com.rh.match.utils.NotchSupportUtils;
import com.rh.match.utils.OpenPerssimeUtils;
import com.rh.match.view.SelectHistoryUnLikeWindow;
import com.rh.match.view.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the fling container's listener, so the container calls the scroll, exit and removal
 * callbacks below. It also implements the dialog cancel listener, whose handler replays the card
 * animation.
 */
public class Main2Activity extends BaseActivity implements SwipeFlingAdapterView.onFlingListener, DialogInterface.OnCancelListener {
	private ListView listView;
	private MyData fansList;
	private CardAdapter adapter;
	private ArrayList<CardMode> cardList;
	private SwipeFlingAdapterView flingContainer;
	private AnimatorSet set;
	private LinearLayout bottom_layout;
	private ImageView img_fuchuang;
	private MyFansDialogMainAdapter adapter1;
	private SelectHistoryUnLikeWindow selectPopUnLike;
	private RelativeLayout relateAllLayout;
	private TextView confirm;
	private MyDialog viewRDialog;
	private MyDialog viewYDialog;
	private ImageView left;
	private ImageView right;
	private CircleImageView headIcon;
	/**
	 * These request codes are matched in onActivityResult. REQUEST_UNLOGIN_IN is used when a goods
	 * detail screen is opened. FEOM_CLICK_QUESTION is used for the login or questionnaire screen
	 * opened from the question prompt.
	 */
	private int REQUEST_DIALOG_IN = 456;
	private int REQUEST_UNLOGIN_IN = 466;
	private int FEOM_CLICK_QUESTION = 477;
	/**
	 * Sent as has_match by getGoodsMoreDataListNetWork. It starts at 1 and is set to 0 once the
	 * personal feed answers NOYHAVESCROLL and the activity switches to other users' goods.
	 */
	private int hasMatch = 1;
	private String fromWhereToLogin;
	private MyDialog undataVersionDialog;
	private int animationDuration1 = 200;
	private int animationDuration2 = 350;
	/**
	 * Page number for getGoodsMoreDataListNetWork. It is reset to 1 when a login dialog opens,
	 * after a successful return from the questionnaire and on switching to the other feed.
	 */
	private int MyPageIndex = 1;
	private int scrollCount = 0;
	/**
	 * Set from the update response. When true, the update dialog cannot be dismissed by its button
	 * or by an outside touch, and any dismissal exits the app.
	 */
	private boolean isForceUpData = false;
	/**
	 * Gates left(), right() and onScroll. The card-exit callbacks copy it into
	 * flingContainer.isCanScroll when the deck ends.
	 */
	private boolean isCanScroll = true;
	/**
	 * True once other users' goods have been appended. Together with isOtherDataEnd it lets the
	 * exit callbacks show the farewell view when the deck is empty.
	 */
	private boolean isOtherData = false;
	/**
	 * True while the deck holds the batch loaded for a user who is not logged in. While it is set,
	 * no more pages are fetched; when the deck then empties, the question prompt is shown and the
	 * flag is cleared.
	 */
	private boolean isShowFive = false;
	/**
	 * Forces has_match to 0 in later page requests once the other feed has started.
	 */
	private boolean isFromOther = false;
	/**
	 * Set when the other feed returns an empty page or reports NOYHAVESCROLL again.
	 */
	private boolean isOtherDataEnd = false;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Set when a logged-in user is treated as having answered the questionnaire. An empty deck
	 * then hides the question prompt instead of showing it.
	 */
	boolean isAutoLoginAsweredQuestioned = false;
	/**
	 * Set when the other feed ends while cards are still on screen. removeFirstObjectInAdapter
	 * shows the end state once those cards are gone.
	 */
	boolean isEnd = false;

	Handler mHandler = new Handler();
	/**
	 * Posted after adapter.setCardRoatAnim() so that the adapter redraws after a delay; see
	 * RoaReclcViewAnimation.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Step counter for the three-step swipe tutorial handled in doWork: 0, then 1, then 2, where
	 * it stays.
	 */
	private int isFirstClick = 0;
	/**
	 * Id of the first other-user card, which is the card right after the id-0 prompt card; set in
	 * getOtherGoodsListNetWork.
	 */
	private int otherStartId = -1;
	/**
	 * Both flags are recomputed in removeFirstObjectInAdapter from whether the card being removed
	 * is the prompt card.
	 */
	private boolean isOtherStartLeft = true;
	private boolean isOtherStartRight = true;
	/**
	 * Ignores the message content, so any message sent to it triggers one ad request. It is used
	 * with a 2-second delay after a logged-in start.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getMainAdvNetWork("getad/index");
		}
	};
	/**
	 * Batch counter for the recommended-users dialog: 2 means the second batch shows next, 3 means
	 * the third. Because it is a field, its value carries over to later dialogs shown by the same
	 * activity.
	 */
	int count = 2;
	Handler handler_upload = new Handler();
	/**
	 * Flushes any swipes left in the local caches. It is posted 10 seconds after onCreate and
	 * again on every logged-in onResume.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			///判断缓存的
			if (!TextUtils.isEmpty(settings.getString("al_left", ""))) {
				///将上次的缓存的本地的左议转化
				String old_left_str = settings.getString("al_left", "");
				// Parsing into a raw ArrayList.class gives LinkedTreeMap elements with numbers as
				// Double. The left entries are already goods_id/isMatch rows, so they are
				// re-serialized and sent unchanged.
				ArrayList al_l = new Gson().fromJson(old_left_str, ArrayList.class);
				//同理 判断数量多的进行上传
				if (al_l.size() > 0) {
					String leftArr = new Gson().toJson(al_l);
					// Type 1 tells upLoadSildLeftNetWork to clear "al_left" when the server
					// accepts the batch.
					upLoadSildLeftNetWork("recommend/batch-slide", leftArr, 1);
				}
			}

			if (!TextUtils.isEmpty(settings.getString("al_right", ""))) {
				///将上次的缓存的本地的右议转化
				String old_right_str = settings.getString("al_right", "");
				// The right cache holds whole serialized CardMode objects. Each is reduced here to
				// a goods_id plus isMatch "true" row, the same shape as the left entries.
				ArrayList al_r = new Gson().fromJson(old_right_str, ArrayList.class);
				//同理 判断数量多的进行上传
				if (al_r.size() > 0) {
					ArrayList als = new ArrayList();
					for (int i = 0; i < al_r.size(); i++) {
						MyRow row = new MyRow();
						// Gson returns the id as a Double, and it is truncated to an int string.
						// For example, 57.0 becomes "57".
						row.put("goods_id", "" + Double.valueOf(Double.parseDouble("" + ((LinkedTreeMap) al_r.get(i)).get("id"))).intValue());
						row.put("isMatch", "true");
						als.add(row);
					}
					String rightArr = new Gson().toJson(als);
					// Type 2 clears "al_right" when the upload succeeds.
					upLoadSildLeftNetWork("recommend/batch-slide", rightArr, 2);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// First flush of cached swipes, 10 seconds after start. onResume posts the same runnable
		// again for logged-in users.
		handler_upload.postDelayed(runnable, 10 * 1000);
		//DisplayHome
		MobclickAgent.onEvent(this, "DisplayHome");
		OpenPerssimeUtils.checkP(this);
		//适配
		float f = NotchSupportUtils.notchsupport(this);
		if (f > 0) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			l.setMargins(0, Math.round(0.5f + f), 0, 0);
			findViewById(R.id.rela_all_mar_top).setLayoutParams(l);
		}
		relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
		// FIRST_MAIN stays true until the first card leaves the deck. removeFirstObjectInAdapter
		// then clears it, hides this overlay and cancels set.
		Boolean user_first = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE).getBoolean("FIRST_MAIN", true);
		if (user_first) {
			show(R.id.first_main_solid);
			// Each arrow pulses its alpha from 0 to 1 every second, repeating without end. The
			// arrows are started one by one; set only keeps them together so that they can be
			// cancelled later.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.right_iconarr), "alpha", 0.0f, 1.0f);
			objectAnimator.setDuration(1000);
			objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
			objectAnimator.start();
			ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(findViewById(R.id.left_iconarr), "alpha", 0.0f, 1.0f);
			objectAnimator2.setDuration(1000);
			objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
			objectAnimator2.start();
			set = new AnimatorSet();
			set.playTogether(objectAnimator, objectAnimator2);
		}

		// The flag is cleared before the request, so the recommended-users dialog opens once for
		// each time the flag is raised.
		if (BC.IS_NEW_MEMBER) {
			BC.IS_NEW_MEMBER = false;
			// This needs relateAllLayout to be found already, because showLoadingAnimation makes
			// it visible.
			getMainDialogDataAllNetWork("recuser/index");
		}
		img_fuchuang = (ImageView) findViewById(R.id.img_fuchuang);
		//检查版本更新
		checkVersionUpDataNetWork();
		autoLogin();//自动登陆
		// This must run before any goods request, because the request callbacks fill cardList and
		// use the adapter created here.
		initAllViews();
		if (BC.session.m != null) {
			if (!TextUtils.isEmpty(BC.session.m.access_token)) {
				// The value of what is not read by handler. Only the 2-second delay matters, after
				// which the home ad is requested.
				int what = 99;
				handler.sendEmptyMessageDelayed(what, 2000);

				Log.e("LogMain2", "答过题");
				isShowFive = false;
				//登录后答题
				isAutoLoginAsweredQuestioned = true;
				// With a stored token, the user is treated as having answered the questionnaire.
				// The question prompt is hidden, and an empty deck will not bring it back.
				findViewById(R.id.to_question).setVisibility(View.GONE);
				Log.e("subtime", "开始掉接口了");
				getGoodsListNetWork("recommend/recommend");
			} else {
				getGoodsListNetWork("recommend/recommend");
			}
		} else {
			getGoodsListNetWork("recommend/recommend");
		}

		// 创建广播接收器
		receiveBroadCast = new ReceiveBroadCast();
		// 创建意图过滤器
		IntentFilter filter = new IntentFilter();
		// 添加动作
		filter.addAction("getNotLoginShops");
		// 注册广播接收器
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; the receiver is registered for the
		// "getNotLoginShops" action.
		unregisterReceiver(receiveBroadCast);
	}

	/**
	 * Settings.System.canWrite exists from API 23. When write access is missing, the dialog's
	 * "Settings" button opens the system write-settings screen for this package with request code
	 * 123.
	 */
	@TargetApi(23)
	void checkWriteSettingPermission() {
		//权限判断
		if (!Settings.System.canWrite(this)) {
			//请求权限
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启");
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 123);
				}
			});
			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * Fetches the first page of up to 15 recommended users and opens showFansDialog when the list
	 * is not empty. The loading overlay is hidden on every outcome: success, error code, failure
	 * and logout.
	 */
	private void getMainDialogDataAllNetWork(String medthName) {
		showLoadingAnimation();
		String wsUrl = BC.INTERNET_URL + medthName;
		HashMap row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);
		row.put("page", "" + BC.PAGE_INDEX);
		row.put("limit", "15");

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					// The users sit under data.list; Gson gives them as a list of LinkedTreeMap.
					ArrayList al = (ArrayList) ((LinkedTreeMap) row.get("data")).get("list");
					if (al.size() > 0) {
						showFansDialog(Main2Activity.this, al);
						stopLoadingAnimation();
					} else {
						stopLoadingAnimation();
					}
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
					stopLoadingAnimation();
				}
			}

			@Override
			public void onFailed(Exception e) {
				UI.showToast(Main2Activity.this, "服务器异常");
				stopLoadingAnimation();
			}

			@Override
			public void onLogOut(Object o) {
				stopLoadingAnimation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Posts the visible batch of users as a JSON string under "list". On success, every row in
	 * fansList is marked with type 2.0 and the list redraws.
	 */
	public void allFollowNetWork(String medthName, String gsonArr) {
		showLoadingAnimation();
		String wsUrl = BC.INTERNET_URL + medthName;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);
		row.put("list", gsonArr);

		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				LoadingAnimationUtils.getInstance().hideLoadingDialog();//隐藏
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					UI.showToast(Main2Activity.this, "操作成功");
					for (int i = 0; i < fansList.size(); i++) {
						// The value is stored as a Double because rows parsed by Gson hold numbers
						// as Double, and setFollowStatusNetWork reads type with getDouble. Only
						// rows with type 1 re-enable the confirm button there.
						fansList.get(i).put("type", 2.0);
					}
					adapter1.notifyDataSetChanged();
					stopLoadingAnimation();
				} else {
					stopLoadingAnimation();
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				stopLoadingAnimation();
				UI.showToast(Main2Activity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				stopLoadingAnimation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Runs a URL pattern over a fixed text and returns the first match. Matcher.group() needs the
	 * preceding find() to have succeeded.
	 */
	public String checkMatcher() {
		String testStr = "\u3010\u4f73\u8fbe\u62d6\u80a535g*60\u888b \u6000\u65e7\u96f6\u98df\u6930\u679c\u8089\u679c\u51bb\u5e03\u4e01\u996e\u6599\u6258\u80a5\u6df7\u5408\u53e3\u5473\u3011https://m.tb.cn/h.eZUyH4m \u70b9\u51fb\u94fe\u63a5\uff0c\u518d\u9009\u62e9\u6d4f\u89c8\u5668\u5491\u959e\uff1b\u6216\u5fa9\u00b7\u5236\u8fd9\u6bb5\u63cf\u8ff0\uffe563uPbA58c85\uffe5\u540e\u5230\u6dd8\u2642\u5bf3\u2640";
		// The pattern accepts an http, ftp or https scheme. The host is either a dotted name
		// ending in 2 to 6 letters or four dotted groups of 1 to 3 digits, followed by optional
		// colon-and-digit port parts and an optional path.
		String rec1 = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
		Pattern p = Pattern.compile(rec1, Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(testStr);
		matcher.find();
		return matcher.group();
	}

	/**
	 * Returns null for a null or empty input, and a one-element list holding the whole input when
	 * the regex is null or empty. Otherwise it returns every non-overlapping match, in order of
	 * position.
	 */
	private ArrayList<String> getAllSatisfyStr(String str, String regex) {
		if (str == null || str.isEmpty()) {
			return null;
		}
		ArrayList<String> allSatisfyStr = new ArrayList<>();
		if (regex == null || regex.isEmpty()) {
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
	 * Splits the user list into up to three batches of five and shows the first one. The change
	 * button steps through the later batches, using the count field, and the confirm button
	 * follows the whole visible batch.
	 */
	public void showFansDialog(Context context, ArrayList al) {
		//自定义dialog
		View viewT = LayoutInflater.from(context).inflate(R.layout.dialog_main_fans, null);
		ImageView cancle = (ImageView) viewT.findViewById(R.id.cancle);
		confirm = (TextView) viewT.findViewById(R.id.ok);
		TextView tv_change_data = (TextView) viewT.findViewById(R.id.change_fans_data);
		listView = (ListView) viewT.findViewById(R.id.dialog_fans_list);
		// Serializing the list and parsing it back turns the LinkedTreeMap elements into MyData
		// rows.
		MyData d = new Gson().fromJson(new Gson().toJson(al), MyData.class);
		fansList = new MyData();
		final MyData d2 = new MyData();
		final MyData d3 = new MyData();
		// Indices 0 to 4 go to fansList, 5 to 9 go to d2, and all the rest go to d3. For example,
		// 13 users split into 5, 5 and 3.
		for (int i = 0; i < d.size(); i++) {
			if (i < 5) {
				fansList.add(d.get(i));
			} else if (i >= 5 && i < 10) {
				d2.add(d.get(i));
			} else {
				d3.add(d.get(i));
			}
		}
		adapter1 = new MyFansDialogMainAdapter(this, fansList);
		listView.setAdapter(adapter1);
		//去除顶部蓝色横线
		final Dialog dialog = new Dialog(context);
		Context context1 = dialog.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.setContentView(viewT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		//换一批数据
		tv_change_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ClickConversion
				MobclickAgent.onEvent(Main2Activity.this, "ClickConversion");
				// A new batch has not been followed yet, so the confirm button is re-enabled and
				// turned red again.
				confirm.setEnabled(true);
				confirm.setTextColor(getResources().getColor(R.color.my_red));
				// When count is 2, the second batch is shown and count becomes 3. When count is 3,
				// the third batch is shown and the button is hidden. The third batch can be empty
				// when 10 or fewer users came back.
				if (count == 2) {
					fansList.clear();
					fansList.addAll(d2);
					adapter1.notifyDataSetChanged();
					count++;
				} else if (count == 3) {
					//最后一批后不再显示按钮
					tv_change_data.setEnabled(false);
					tv_change_data.setVisibility(View.INVISIBLE);
					fansList.clear();
					fansList.addAll(d3);
					adapter1.notifyDataSetChanged();
				}
			}
		});
		//全部关注
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ClickALLUser
				MobclickAgent.onEvent(Main2Activity.this, "ClickALLUser");

				//确定按钮变色
				confirm.setEnabled(false);
				confirm.setTextColor(getResources().getColor(R.color.gray_match));

				// Only the batch on screen is serialized and sent, not the full list.
				String strArr = new Gson().toJson(fansList);
				allFollowNetWork("recuser/attention", strArr);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "ClickCancelUser");
				dialog.dismiss();
			}
		});
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// Touches outside the dialog do not close it. Only the cancel icon dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(p);     //设置生效
	}

	/**
	 * Shows the full-screen loading overlay. The visibility change is posted through runOnUiThread
	 * so that network callbacks can call this too.
	 */
	public void showLoadingAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relateAllLayout.setVisibility(View.VISIBLE);
			}
		});
		// The overlay image must hold an AnimationDrawable. It is set to loop and restarted on
		// every call.
		final ImageView imgLOading = (ImageView) this.findViewById(R.id.m_gif_network_process);
		final AnimationDrawable frameAnim = (AnimationDrawable) imgLOading.getDrawable();
		frameAnim.setOneShot(false);
		frameAnim.start();
	}

	/**
	 * Only hides the overlay. The frame animation is restarted by the next showLoadingAnimation
	 * call.
	 */
	public void stopLoadingAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relateAllLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onScrollStart(int type) {
		// The container reports a start type. Type 3 opens the SelectHistoryUnLikeWindow at the
		// bottom of the buttons area, type 4 shows a toast, and any other type is ignored.
		if (type == 3) {
			selectPopUnLike = new SelectHistoryUnLikeWindow(this, itemsOnClick);
			selectPopUnLike.showAtLocation(findViewById(R.id.main_buttons),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (type == 4) {
			UI.showToast(this, "下滑卡住");
		}
	}


	// 为弹窗实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.main2_close_fragmeng_top:
					// Puts the top card back into its parent container, then closes the popup if
					// it is still showing.
					flingContainer.setTopCardResumParent();
					if (selectPopUnLike != null && selectPopUnLike.isShowing()) {
						selectPopUnLike.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Loads the batch shown to a user who is not logged in, with has_match 0, and replaces the
	 * whole deck. isShowFive stays set, so no more pages are fetched, and an empty deck leads to
	 * the question prompt.
	 */
	public void getNotLoginedFiveGoodsListNetWork(String methodname) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("has_match", "0");
		row.put("page", BC.PAGE_INDEX + "");
		row.put("limit", BC.PAGE_SIZE + "");

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					ArrayList r = (ArrayList) row.get("data");
					// The deck is cleared before the empty check. An empty response therefore
					// leaves the deck empty.
					cardList.clear();
					//如果资产中有一项则加入
					if (r.size() > 0) {
						for (int i = 0; i < r.size(); i++) {
							LinkedTreeMap l = (LinkedTreeMap) r.get(i);
							Log.e("e", "e");
							// Each numeric field is read as text and then parsed. For example, a
							// price count of 12.0 becomes "12.0" and then 12. Missing string
							// fields become the text "null" because of the "" + concatenation.
							CardMode mode = new CardMode(Double.valueOf(Double.parseDouble("" + l.get("id"))).intValue(), "" + l.get("name"),
									"" + l.get("price"), "" + l.get("original_price"), "" + l.get("cover_pic")
									, "" + l.get("unit"), "11", Double.valueOf(Double.parseDouble("" + l.get("promotion_type"))).intValue(), "" + l.get("detail"), R.mipmap.image94
									, "" + l.get("goods_url"), Double.valueOf(Double.parseDouble("" + l.get("buy_times"))).intValue(), Double.valueOf(Double.parseDouble("" + l.get("like_times"))).intValue()
									, Double.valueOf(Double.parseDouble("" + l.get("rec_times"))).intValue());
							cardList.add(mode);
						}
						//刷新
						adapter.notifyDataSetChanged();
						// The top card's name and price row are shown at once, because the deck
						// was replaced rather than added to.
						isShowFive = true;
						findViewById(R.id.main_buttons).setVisibility(View.VISIBLE);
						findViewById(R.id.to_question).setVisibility(View.GONE);
						setEText(R.id.shop_name, cardList.get(0).getName());
						setTextBottomButton(cardList.get(0).getType());
					}
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}


	/**
	 * The token is sent only when a session with a non-empty token exists, so the ad can also be
	 * fetched while logged out.
	 */
	public void getMainAdvNetWork(String medthName) {
		String wsUrl = BC.INTERNET_URL + medthName;
		HashMap<String, String> row = new HashMap<String, String>();
		if (BC.session.m != null) {
			if (!TextUtils.isEmpty(BC.session.m.access_token)) {
				row.put("access_token", BC.session.m.access_token);
			}
		}
		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					LinkedTreeMap lm = (LinkedTreeMap) row.get("data");
					// The null check is needed because "" + null gives the text "null", which
					// TextUtils.isEmpty does not treat as empty.
					if (lm.get("pic_url") != null && !TextUtils.isEmpty("" + lm.get("pic_url"))) {
						// page_type comes back as a Double and is truncated, so 1.0 becomes 1. The
						// id is passed on as text and parsed again on click.
						showAdvDialog(Main2Activity.this, "" + lm.get("pic_url"),
								"" + lm.get("go_url"), Boolean.parseBoolean("" + lm.get("display")),
								Double.valueOf(Double.parseDouble("" + lm.get("page_type"))).intValue(),
								"" + lm.get("id"));
					}
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				UI.showToast(Main2Activity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Shows the ad image in a centred, transparent dialog. The image and the go button act the
	 * same way: log the click, close the dialog and open the target for pageType.
	 */
	private void showAdvDialog(Context context, String pic_url, String go_url, boolean display, int pageType, String id) {
		//自定义dialog
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_adv, null);
		LinearLayout ll_cancle = (LinearLayout) view.findViewById(R.id.ll_close);
		XCRoundRectImageView main_adv_img = (XCRoundRectImageView) view.findViewById(R.id.main_adv_img);
		ImageView img_go = (ImageView) view.findViewById(R.id.img_go);
		Glide.with(context).load(pic_url).asBitmap().into(main_adv_img);
		//去除顶部蓝色横线
		final Dialog dialog = new Dialog(context);
		Context context1 = dialog.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ll_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "CancelBox_Login");
				dialog.dismiss();
			}
		});
		main_adv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "ClickBox_Login");
				dialog.dismiss();
				// pageType 0 opens the web view, but only when go_url is not empty. pageType 1
				// opens goods detail, with the id parsed from text: "42.0" becomes 42. Any other
				// pageType just closes the dialog.
				if (pageType == 0) {//网页
					if (go_url != null && !TextUtils.isEmpty(go_url)) {
						Intent intentT = new Intent(Main2Activity.this, ShowThreeLinkInWebViewActivity.class);
						intentT.putExtra("three_link_url", go_url);
						startActivity(intentT);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				} else if (pageType == 1) {//跳转详情
					Intent intentT = new Intent(Main2Activity.this, ShopDesActivity.class);
					intentT.putExtra("goodsId", Double.valueOf(Double.parseDouble(id)).intValue());
					startActivity(intentT);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		img_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "ClickBox_Login");
				dialog.dismiss();
				if (pageType == 0) {//网页
					if (go_url != null && !TextUtils.isEmpty(go_url)) {
						Intent intentT = new Intent(Main2Activity.this, ShowThreeLinkInWebViewActivity.class);
						intentT.putExtra("three_link_url", go_url);
						startActivity(intentT);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				} else if (pageType == 1) {//跳转详情
					Intent intentT = new Intent(Main2Activity.this, ShopDesActivity.class);
					intentT.putExtra("goodsId", Double.valueOf(Double.parseDouble(id)).intValue());
					startActivity(intentT);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Binds the deck and the two swipe buttons. flingContainer.init registers this activity as the
	 * fling listener, and it must run before any request adds cards.
	 */
	private void initAllViews() {
		findViewById(R.id.ll_bye).setVisibility(View.GONE);
		headIcon = (CircleImageView) findViewById(R.id.head_icon);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
		cardList = new ArrayList<>();
		// The adapter is given the question-prompt frame as well as the card list.
		adapter = new CardAdapter(this, cardList, (FrameLayout) findViewById(R.id.to_question));
		flingContainer.init(this, adapter);
		flingContainer.setAdapter(adapter);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button blocks repeated taps while the card is flung and the press
				// animation plays.
				left.setEnabled(false);
				left();
				// A 1-to-1 scale for 200 ms changes nothing on screen. It only delays the grow
				// step, which starts from its end listener.
				ScaleAnimation sato0 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sato0.setFillAfter(true);
				sato0.setDuration(200);
				sato0.setRepeatCount(0);
				left.startAnimation(sato0);
				sato0.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The button grows from 0.9 to 2.0 times its size in 100 ms, then shrinks
						// back to 1.0 in the next stage. Both stages keep their final scale.
						ScaleAnimation sato1 = new ScaleAnimation(0.9f, 2.0f, 0.9f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						sato1.setFillAfter(true);
						sato1.setDuration(100);
						sato1.setRepeatCount(0);
						left.startAnimation(sato1);
						left.setEnabled(true);
						sato1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								ScaleAnimation sato2 = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								sato2.setFillAfter(true);
								sato2.setDuration(100);
								sato2.setRepeatCount(0);
								left.startAnimation(sato2);
								left.setEnabled(true);

								sato2.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										left.setEnabled(true);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right.setEnabled(false);
				right();
				ScaleAnimation sato0 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// Unlike the left button, the right button is enabled again only when its last
				// shrink stage ends.
				sato0.setFillAfter(false);
				sato0.setDuration(200);
				sato0.setRepeatCount(0);
				right.startAnimation(sato0);
				sato0.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ScaleAnimation sato2 = new ScaleAnimation(0.9f, 2.0f, 0.9f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						sato2.setFillAfter(true);
						sato2.setDuration(100);
						sato2.setRepeatCount(0);
						right.startAnimation(sato2);
						sato2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								ScaleAnimation sato3 = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								sato3.setFillAfter(true);
								sato3.setDuration(100);
								sato3.setRepeatCount(0);
								right.startAnimation(sato3);
								sato3.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										right.setEnabled(true);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		});
	}

	/**
	 * Location permission is checked first; when it is already granted, the location is read at
	 * once. The device token is registered only for a session that holds a token.
	 */
	private void autoLogin() {
		// 首先，检查权限
		verifyLocationPermissions(this);
		if (BC.session.m != null && BC.session.m.access_token != null) {
			SaveDeviceIdNetWork("user/savedevice");
		}
	}

	/**
	 * Posts this device's id with platform "1" under the user's token. The result is only logged.
	 */
	private void SaveDeviceIdNetWork(String methodname) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);
		// U.getUdid supplies the device identifier sent as device_tokens.
		row.put("device_tokens", U.getUdid(this));
		row.put("platform", "1");
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow r = (MyRow) o;
				if (r.getDouble("code") == BC.SUCCCODE) {
					Log.e("Location", "succ");
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Called from the geocoding thread started by getUserLocation. The province and city are sent
	 * as they are, even when null.
	 */
	public void sendLocationNetWork(String methodname, String countryName, String perviodName, String cityName) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		Log.e("LocationNetWork", countryName + "---" + perviodName + "---" + cityName);
		// A null country, or the literal text "null", is replaced by the default country name.
		if (countryName != null && !"null".equals(countryName)) {
			row.put("country", countryName);
		} else {
			row.put("country", "中国");
		}
		row.put("province", perviodName);
		row.put("city", cityName);
		row.put("access_token", BC.session.m.access_token);

		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow r = (MyRow) o;
				if (r.getDouble("code") == BC.SUCCCODE) {
					Log.e("Location", "succ");
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Checks if the app has location permissions.
	 * If it does not, the user is prompted to grant them; otherwise the location is read.
	 *
	 * @param activity
	 */
	public void verifyLocationPermissions(Activity activity) {
		// Check if we have location permission
		try {
			// Both coarse and fine location are checked. If either is missing, both are requested
			// with code 321, and onRequestPermissionsResult then reads the location.
			int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
			int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);


			if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(
						activity,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
						321
				);
			} else {
				getUserLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 321 reads the location whatever the user chose. getUserLocation checks the permissions
	 * again, so after a denial nothing is read.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 321:
				getUserLocation();
				break;
			default:
				break;
		}
	}

	/**
	 * Redraws the deck and sets the card click handler. It is called after each batch that fills
	 * or extends the deck.
	 */
	private void initSwipFling(){
		adapter.notifyDataSetChanged();
		flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				// The clicked card is always cardList.get(0), the top card. The id-0 prompt card
				// opens nothing.
				if (cardList.get(0).getId() != 0) {
					//ClickGoodsDetail
					MobclickAgent.onEvent(Main2Activity.this, "ClickGoodsDetail");
					if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
						startActivityForResult(new Intent(Main2Activity.this, ShopDesActivity.class)
								.putExtra("pic_url", cardList.get(0).getPic_url())
								.putExtra("goodsId", cardList.get(0).getId()), REQUEST_UNLOGIN_IN);
					} else {
						startActivityForResult(new Intent(Main2Activity.this, ShopDesActivity.class)
								.putExtra("isUnLogin", "isUnLogin").putExtra("pic_url", cardList.get(0).getPic_url()).putExtra("goodsId", cardList.get(0).getId()), REQUEST_UNLOGIN_IN);
					}
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
	}

	/**
	 * Asks a logged-out user to log in. Login is started without a result callback, and
	 * fromWhereToLogin tells the login screen where the user came from.
	 */
	public void showEditDialog(Context context, String message) {
		MyPageIndex = 1;
		//自定义dialog
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_login, null);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		TextView confirm = (TextView) view.findViewById(R.id.ok);
		//去除顶部蓝色横线
		final Dialog dialog = new Dialog(context);
		Context context1 = dialog.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "GoToLogin");
				dialog.dismiss();
				startActivity(new Intent(Main2Activity.this, LoginActivity.class).putExtra("fromWhereToLogin", fromWhereToLogin));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MobclickAgent.onEvent(Main2Activity.this, "CancelLogin");
			}
		});
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(p);     //设置生效
	}


	/**
	 * Same dialog as showEditDialog, except that login starts for a result with
	 * FEOM_CLICK_QUESTION. onActivityResult then reloads the deck on RESULT_OK.
	 */
	public void showEditDialogClickQuestion(Context context, String message) {
		MyPageIndex = 1;
		//自定义dialog
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_login, null);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		TextView confirm = (TextView) view.findViewById(R.id.ok);
		//去除顶部蓝色横线
		final Dialog dialog = new Dialog(context);
		Context context1 = dialog.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Main2Activity.this, "GoToLogin");
				dialog.dismiss();
				startActivityForResult(new Intent(Main2Activity.this, LoginActivity.class).putExtra("fromWhereToLogin", fromWhereToLogin), FEOM_CLICK_QUESTION);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MobclickAgent.onEvent(Main2Activity.this, "CancelLogin");
			}
		});
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(p);     //设置生效
	}

	/**
	 * Back calls exit(true) in both branches, whether or not a forced-update dialog is showing,
	 * and the key is consumed. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (undataVersionDialog != null && undataVersionDialog.isShowing() && isForceUpData) {
				exit(true);
			} else {
				exit(true);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Walks the view tree recursively. Every ViewGroup gets the black_match background and is
	 * descended into, and every leaf TextView gets white text.
	 */
	@Override
	protected void findChildView(ViewGroup rootView) {
		int childCount = rootView.getChildCount();//获得子视图个数
		for (int index = 0; index < childCount; index++) {
			View childView = rootView.getChildAt(index);
			if (childView instanceof ViewGroup) {
				ViewGroup childViewGroup = (ViewGroup) childView;
				childViewGroup.setBackgroundColor(getResources().getColor(R.color.black_match));
				findChildView(childViewGroup);//递归上面操作
			} else {//普通的View
				if (childView instanceof TextView) {
					TextView childTextView = (TextView) childView;
					childTextView.setTextColor(getResources().getColor(R.color.white));
				}
				if (childView instanceof LinearLayout) {
					LinearLayout childLinearView = (LinearLayout) childView;
					childLinearView.setBackgroundColor(getResources().getColor(R.color.black_match));
				}
			}
		}
	}

	/**
	 * A logged-in user goes through the server's answered check, which either opens the
	 * questionnaire or reloads goods. Anyone else gets the login dialog, marked as coming from
	 * "question".
	 */
	public void toQuestionActivity() {
		if (BC.session.m != null) {
			if (!TextUtils.isEmpty(BC.session.m.access_token)) {
				checkIsAsweredInButtonNetWork("recommend/check-answer");
			} else {
				fromWhereToLogin = "question";
				showEditDialogClickQuestion(this, "");
			}
		} else {
			fromWhereToLogin = "question";
			showEditDialogClickQuestion(this, "");
		}
	}

	/**
	 * Toggles following for one user, sending the token only when there is one. The response's
	 * type is copied into the matching row.
	 */
	public void setFollowStatusNetWork(String medthName, final int follow_id) {
		String wsUrl = BC.INTERNET_URL + medthName;
		HashMap row = new HashMap<String, String>();
		if (BC.session.m != null) {
			if (!TextUtils.isEmpty(BC.session.m.access_token)) {
				row.put("access_token", BC.session.m.access_token);
			}
		}
		row.put("follow_id", follow_id + "");
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					for (int i = 0; i < fansList.size(); i++) {
						// Rows are matched by id. The response's type is stored as a Double so
						// that later getDouble reads work.
						if (fansList.get(i).getInt("id") == follow_id) {
							fansList.get(i).put("type", (Double) row.get("type"));
							adapter1.notifyDataSetChanged();
						}
					}
					// Confirm stays enabled while any visible row still has type 1. For example,
					// types [2, 1, 2] leave it enabled, and [2, 2, 2] turn it grey and disable it.
					Boolean isUnFollow = false;
					for (int j = 0; j < fansList.size(); j++) {
						if (fansList.get(j).getDouble("type") == 1) {
							isUnFollow = true;
						}
					}
					if (isUnFollow) {
						confirm.setEnabled(true);
						confirm.setTextColor(getResources().getColor(R.color.my_red));
					} else {
						confirm.setEnabled(false);
						confirm.setTextColor(getResources().getColor(R.color.gray_match));
					}
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				UI.showToast(Main2Activity.this, "海报生成失败");
			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Single click handler for the screen's views, chosen by view id. The member and message
	 * entries need a token and otherwise open the login dialog marked "headicon".
	 */
	public void doWork(View view) {
		switch (view.getId()) {
			case R.id.member_center://会员中心
				//ClickMy
				MobclickAgent.onEvent(Main2Activity.this, "ClickMy");
				if (BC.session.m != null) {
					if (!TextUtils.isEmpty(BC.session.m.access_token)) {
						startActivity(new Intent(this, MemberCenterActivity.class));
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					} else {
						fromWhereToLogin = "headicon";
						showEditDialog(this, "");
					}
				} else {
					fromWhereToLogin = "headicon";
					showEditDialog(this, "");
				}
				break;
			case R.id.msg://消息
				MobclickAgent.onEvent(Main2Activity.this, "Message");
				if (BC.session.m != null) {
					if (!TextUtils.isEmpty(BC.session.m.access_token)) {
						startActivity(new Intent(this, MyMessageActivity.class));
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					} else {
						fromWhereToLogin = "headicon";
						showEditDialog(this, "");
					}
				} else {
					fromWhereToLogin = "headicon";
					showEditDialog(this, "");
				}
				break;
			case R.id.to_question:
				toQuestionActivity();
				break;
			case R.id.i_know_it_mianfei_mengban://朕已阅悉
				hide(R.id.mianfei_mengban_dialog);
				break;
			case R.id.i_know_it_zhekou_mengban://朕已阅悉
				hide(R.id.zhekou_mengban_dialog);
				break;
			case R.id.i_know_it://朕已阅悉
				hide(R.id.left_huadong_dialog);
				break;
			case R.id.i_know_it_right://朕已阅悉
				hide(R.id.right_huadong_dialog);
				break;
			case R.id.i_know_it_huadong://朕已阅悉
				// Step 0 swaps the swipe hint for the tap hint, and step 1 shows the three-icon
				// hint. Step 2 closes the overlays and, once per BC.isFirstShowMainAdv, asks for
				// the ad. isFirstClick stays at 2 afterwards.
				if (isFirstClick == 0) {
					hide(R.id.body_huadong);
					show(R.id.body_dianjides);
					isFirstClick++;
				} else if (isFirstClick == 1) {
					hide(R.id.body_huadong);
					hide(R.id.body_dianjides);
					show(R.id.three_icon_huadong);
					isFirstClick++;
				} else if (isFirstClick == 2) {
					hide(R.id.huadong_mengban_dialog);
					hide(R.id.all_shop_mengban);
					if (BC.isFirstShowMainAdv) {
						BC.isFirstShowMainAdv = false;
						getMainAdvNetWork("getad/index");
					}

				}
				break;
			case R.id.tv_follow_status:
				// The follow button's tag must be the MyRow of its user, as set by the dialog
				// adapter.
				MyRow row = (MyRow) view.getTag();
				int id = row.getInt("id");
				setFollowStatusNetWork("relation/follow", id);
				break;
			case R.id.button_black:
				// With the question prompt showing and an empty deck, the button opens the
				// questionnaire flow. With a real top card, it logs an event for the card's type
				// and opens goods detail; for a logged-out user it adds the isUnLogin extra.
				if (findViewById(R.id.ll_question).getVisibility() == View.VISIBLE && cardList != null && cardList.size() == 0) {
					toQuestionActivity();
				} else if (cardList != null && cardList.size() > 0 && cardList.get(0).getId() != 0) {//商品
					//ClickGoodsDetail
					MobclickAgent.onEvent(Main2Activity.this, "ClickGoodsDetail");
					if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
						if (cardList.get(0).getType() == BC.shopTypeDisco) {
							//HomeClickBuy
							MobclickAgent.onEvent(this, "HomeClickBuy");
						} else if (cardList.get(0).getType() == BC.shopTypeCharge) {
							//HomeClickExperience
							MobclickAgent.onEvent(this, "HomeClickExperience");
						} else if (cardList.get(0).getType() == BC.shopTypeFree) {
							// HomeClickReceive
							MobclickAgent.onEvent(this, " HomeClickReceive");
						}
						startActivityForResult(new Intent(Main2Activity.this, ShopDesActivity.class)
								.putExtra("pic_url", cardList.get(0).getPic_url()).putExtra("goodsId", cardList.get(0).getId()), REQUEST_UNLOGIN_IN);
					} else {
						startActivityForResult(new Intent(Main2Activity.this, ShopDesActivity.class)
								.putExtra("isUnLogin", "isUnLogin").putExtra("pic_url", cardList.get(0).getPic_url()).putExtra("goodsId", cardList.get(0).getId()), REQUEST_UNLOGIN_IN);
					}
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
			case R.id.ll_dialog_head_img:
				//ClickOtherHome
				MobclickAgent.onEvent(Main2Activity.this, "ClickOtherHome");

				// The head image's tag must be an Integer user id; the cast fails for any other
				// tag.
				int id2 = (Integer) view.getTag();
				startActivity(new Intent(this, OtherMemberCenterActivity.class).putExtra("user_id", id2));
				break;
			default:
				break;
		}
	}

	/**
	 * Decides how to reload after returning from another screen, by request code and result code.
	 * Results not covered here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", requestCode + "------" + resultCode);
		// A successful login or questionnaire from the prompt hides the prompt, empties the deck
		// and reloads from page 1.
		if (requestCode == FEOM_CLICK_QUESTION && resultCode == RESULT_OK) {//从问题中登陆返回的
			Log.e("questionbuzhou", "答题题了刷新数据");
			findViewById(R.id.to_question).setVisibility(View.INVISIBLE);
			cardList.clear();
			adapter.notifyDataSetChanged();
			MyPageIndex = 1;
			getGoodsListNetWork("recommend/recommend");
		} else if (requestCode == FEOM_CLICK_QUESTION && resultCode == 12) {//从问题中登陆返回的
			Log.e("登录界面答题判断返回", "啥都不做");
		} else if (requestCode == REQUEST_DIALOG_IN && resultCode == RESULT_CANCELED) {
			RoaReclcViewAnimationDialogCancle();
		} else if (requestCode == REQUEST_DIALOG_IN && resultCode == RESULT_OK) {
			RoaReclcViewAnimation();
			if (BC.session.m != null) {
				cardList.clear();
				adapter.notifyDataSetChanged();
				if (!TextUtils.isEmpty(BC.session.m.access_token)) {
					checkIsAsweredNetWork("recommend/check-answer");//需要重新刷新
				} else {
					getGoodsListNetWork("recommend/recommend");//需要重新刷新
				}
			} else {
				cardList.clear();
				adapter.notifyDataSetChanged();
				getGoodsListNetWork("recommend/recommend");//需要重新刷新
			}
		} else if (requestCode == REQUEST_UNLOGIN_IN && resultCode == RESULT_OK) {
			if (BC.session.m != null) {
				cardList.clear();
				adapter.notifyDataSetChanged();
				if (!TextUtils.isEmpty(BC.session.m.access_token)) {
					checkIsAsweredNetWork("recommend/check-answer");//需要重新刷新
				} else {
					getGoodsListNetWork("recommend/recommend");//需要重新刷新
				}
			} else {
				Log.e("questionbuzhou", "打完题fanhu了");
				cardList.clear();
				adapter.notifyDataSetChanged();
				getGoodsListNetWork("recommend/recommend");//需要重新刷新
			}
		}
	}


	/**
	 * Every resume with a token refreshes the avatar, the unread dot and the cached-swipe flush.
	 * Without a session or token, the default avatar is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OpenPerssimeUtils.checkP2(this);

		if (BC.session.m != null) {
			if (BC.session.m.access_token != null) {
				if (!TextUtils.isEmpty(BC.session.m.access_token)) {
					//获取用户信息
					getUserInfoNetWork("user/user-info");
					getHaveMsgNotReadNetWork("relation/check-on-read");
					// The upload runnable is posted again on each logged-in resume, 10 seconds
					// later.
					handler_upload.postDelayed(runnable, 10 * 1000);
				} else {
					headIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_tou_normal));
				}
			} else {
				headIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_tou_normal));
			}
		} else {
			headIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_tou_normal));
		}
	}

	/**
	 * After the adapter's card animation starts, the redraw is posted 250 ms later so that the
	 * animation can run first.
	 */
	private void RoaReclcViewAnimation() {
		adapter.setCardRoatAnim();
		mHandler.postDelayed(refreshRunnable, 250);
	}

	/**
	 * Same as RoaReclcViewAnimation, but the redraw is posted with no delay.
	 */
	private void RoaReclcViewAnimationDialogCancle() {
		adapter.setCardRoatAnim();
		mHandler.postDelayed(refreshRunnable, 0);
	}

	/**
	 * Does nothing when scrolling is blocked or there is no top card. Otherwise the left fling is
	 * posted to run after the current click has finished.
	 */
	public void left() {
		if (isCanScroll) {
			View view = flingContainer.getSelectedView();
			if (view != null) {
				MobclickAgent.onEvent(this, "ClickDontLike");
				try {
					Handler handler = new Handler();
					// This Handler is made on the UI thread, since clicks arrive there, so
					// selectLeft runs on the main looper.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flingContainer.getTopCardListener().selectLeft();
						}
					}, 0);
				} catch (Exception e) {
				}

			}
		}
	}

	public void showRecommendDialog() {
	}

	/**
	 * Builds the update dialog, whose button opens BC.UP_DATA_URL in a browser. isForceUpData
	 * decides whether the dialog can be closed.
	 */
	public void showUpDataVersionDialogView() {
		//自定义dialog
		View view = LayoutInflater.from(this).inflate(R.layout.undata_version_dialog, null);
		TextView to_recommend = (TextView) view.findViewById(R.id.tv_to_recommend);
		undataVersionDialog = new MyDialog(this);
		Context context1 = undataVersionDialog.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = undataVersionDialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		undataVersionDialog.setContentView(view);
		undataVersionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		to_recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A forced update keeps the dialog open even while the browser opens, so the user
				// cannot get past it.
				if (!isForceUpData) {
					undataVersionDialog.dismiss();
				}
				Intent intentT = new Intent();
				intentT.setAction("android.intent.action.VIEW");
				Uri content_urlT = Uri.parse(BC.UP_DATA_URL);
				intentT.setData(content_urlT);
				startActivity(intentT);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		undataVersionDialog.show();
		getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = undataVersionDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// Outside touches can close only the optional update dialog.
		if (isForceUpData) {
			undataVersionDialog.setCanceledOnTouchOutside(false);
		} else {
			undataVersionDialog.setCanceledOnTouchOutside(true);
		}
		undataVersionDialog.getWindow().setAttributes(p);     //设置生效
		// Any dismissal during a forced update exits the app.
		undataVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isForceUpData) {
					exit(true);
				}
			}
		});
	}

	/**
	 * Mirror of left(): logs the like event and posts selectRight for the top card.
	 */
	public void right() {
		if (isCanScroll) {
			View view = flingContainer.getSelectedView();
			if (view != null) {
				MobclickAgent.onEvent(this, "ClickLike");
				try {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flingContainer.getTopCardListener().selectRight();
						}
					}, 0);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Resets both swipe indicators on the top card to 0.9 scale and fades them from their current
	 * alpha to 0 over 250 ms.
	 */
	@Override
	public void onScrollUp(int type) {
		View view = flingContainer.getSelectedView();
		if (view != null) {
			ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_right_indicator), "scaleX", 0.9f);
			ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_right_indicator), "scaleY", 0.9f);
			ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_right_indicator), "alpha", view.findViewById(R.id.item_swipe_right_indicator).getAlpha(), 0.0f);
			objectAnimator4.setDuration(250);
			objectAnimator5.setDuration(250);
			objectAnimator6.setDuration(250);
			objectAnimator4.start();
			objectAnimator5.start();
			objectAnimator6.start();
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_left_indicator), "scaleX", 0.9f);
			ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_left_indicator), "scaleY", 0.9f);
			ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(view.findViewById(R.id.item_swipe_left_indicator), "alpha", view.findViewById(R.id.item_swipe_left_indicator).getAlpha(), 0.0f);
			objectAnimator.setDuration(250);
			objectAnimator1.setDuration(250);
			objectAnimator3.setDuration(250);
			objectAnimator.start();
			objectAnimator1.start();
			objectAnimator3.start();
		}
	}

	@Override
	public void onScrollLeftStart() {

	}

	/**
	 * Posts one JSON batch of swipes under goods_list. type picks which cache key is cleared on
	 * success: 1 clears al_left, and any other value clears al_right.
	 */
	public void upLoadSildLeftNetWork(String medthName, String gsonArr, final int type) {
		String wsUrl = BC.INTERNET_URL + medthName;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);
		row.put("goods_list", gsonArr);
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				LoadingAnimationUtils.getInstance().hideLoadingDialog();//隐藏
				MyRow row = (MyRow) o;
				// The cache is cleared only when the server accepts the batch. On failure the
				// entries stay for the next flush.
				if (row.getDouble("code") == BC.SUCCCODE) {
					//上传成功之后清空对应的缓存数据
					if (type == 1) {
						saveSetting("al_left", "");
					} else {
						saveSetting("al_right", "");
					}
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Handles a card flung left. It closes the popup, shows the first-left tip once, and for a
	 * logged-in user's real goods records the swipe in the caches.
	 */
	@Override
	public void onLeftCardExit(Object dataObject) {
		if (selectPopUnLike != null && selectPopUnLike.isShowing()) {
			selectPopUnLike.dismiss();
		}
		//ShowGoods   SlideToLeft
		MobclickAgent.onEvent(this, "ShowGoods");
		MobclickAgent.onEvent(this, "SlideToLeft");
		CardMode dataObjectT = (CardMode) dataObject;

		// FIRST_LEFT is cleared on the first left exit while cards remain, even for a logged-out
		// user. Only a session with a token sees the tip dialog.
		SharedPreferences setting = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST_LEFT", true);
		if (user_first && cardList.size() > 0) {
			setting.edit().putBoolean("FIRST_LEFT", false).commit();

			if (BC.session.m != null && BC.session.m.access_token != null) {
				setting.edit().putBoolean("FIRST_LEFT", false).commit();
				showFirstLeftDialog(this);
			}
			if (!isOtherStartLeft) {
				isOtherStartLeft = true;
			}
		}

		// Prompt cards (id 0) and logged-out swipes are never cached or uploaded.
		if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
			if (dataObjectT.getId() != 0) {
				//最近左划的五个商品
				if (!TextUtils.isEmpty(settings.getString("al_left_five", ""))) {//有缓存的话取出后追加
					MyRow row = new MyRow();
					row.put("goods_id", dataObjectT.getId());
					row.put("goods_pic_url", dataObjectT.getPic_url());
					String old_left_str = settings.getString("al_left_five", "");
					ArrayList al_l_all = new Gson().fromJson(old_left_str, ArrayList.class);
					// The recent-five list keeps the newest first. With five entries [a,b,c,d,e],
					// adding f gives [f,a,b,c,d], because everything from index 5 on is cleared.
					if (al_l_all.size() >= 5) {//已满五个时添加到最前面并只保留前五个
						al_l_all.add(0, row);
						al_l_all.subList(5, al_l_all.size()).clear();
					} else {
						al_l_all.add(0, row);
					}
					String al_l_all_json = new Gson().toJson(al_l_all);
					saveSetting("al_left_five", al_l_all_json);
				} else {
					ArrayList al_left = new ArrayList();
					MyRow row = new MyRow();
					row.put("goods_id", dataObjectT.getId());
					row.put("goods_pic_url", dataObjectT.getPic_url());
					al_left.add(row);
					String al_left_str = new Gson().toJson(al_left);
					saveSetting("al_left_five", al_left_str);
				}

				//添加至本地数据
				if (!TextUtils.isEmpty(settings.getString("al_left", ""))) {//有缓存的话取出后追加
					// The new row goes through JSON and back, so it becomes a LinkedTreeMap like
					// the parsed old entries before they are merged.
					ArrayList al_left = new ArrayList();
					MyRow row = new MyRow();
					row.put("goods_id", dataObjectT.getId());
					row.put("isMatch", "false");
					al_left.add(row);
					String al_left_str = new Gson().toJson(al_left);
					ArrayList al_l_new = new Gson().fromJson(al_left_str, ArrayList.class);
					String old_left_str = settings.getString("al_left", "");
					ArrayList al_l_all = new Gson().fromJson(old_left_str, ArrayList.class);
					al_l_all.addAll(al_l_new);
					String al_l_all_json = new Gson().toJson(al_l_all);
					saveSetting("al_left", al_l_all_json);
				} else {
					ArrayList al_left = new ArrayList();
					MyRow row = new MyRow();
					row.put("goods_id", dataObjectT.getId());
					row.put("isMatch", "false");
					al_left.add(row);
					String al_left_str = new Gson().toJson(al_left);
					saveSetting("al_left", al_left_str);
				}

				if (!TextUtils.isEmpty(settings.getString("al_left", ""))) {
					String old_left_str = settings.getString("al_left", "");
					// Upload fires only when the size is exactly 10. A list that grows past 10,
					// for example after a failed upload, is left to the delayed runnable.
					ArrayList al_l = new Gson().fromJson(old_left_str, ArrayList.class);
					//满10条进行上传
					if (al_l.size() == 10) {
						String leftArr = new Gson().toJson(al_l);
						upLoadSildLeftNetWork("recommend/batch-slide", leftArr, 1);
					}
				}

				// Counts swipes that were recorded. scrollCount is not read anywhere in this
				// class.
				scrollCount++;
				showRecommendDialog();

				// An empty deck after the other feed has also ended means nothing is left. The
				// deck is frozen, the farewell view shows, and the buttons and the price row are
				// hidden.
				if (cardList.size() == 0) {
					//其他人的商品也已全部划完
					if (isOtherData && isOtherDataEnd) {
						isCanScroll = true;
						flingContainer.isCanScroll = isCanScroll;
						findViewById(R.id.ll_bye).setVisibility(View.VISIBLE);
						findViewById(R.id.main_buttons).setVisibility(View.GONE);
						setEText(R.id.shop_name, "");
						hideThreeNumberTv(4);
					}
				}

			}
		}
	}

	/**
	 * Shows the first-right tip in a transparent dialog that closes itself after 1.5 s. Outside
	 * touches do not close it.
	 */
	private void showFirstRightDialog(Context context) {
		//自定义dialog
		View viewRight = LayoutInflater.from(context).inflate(R.layout.dialog_first_right, null);
		//去除顶部蓝色横线
		final Dialog dialogRight = new Dialog(context);
		Context context1 = dialogRight.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialogRight.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialogRight.setContentView(viewRight);
		dialogRight.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogRight.show();
		WindowManager.LayoutParams p = dialogRight.getWindow().getAttributes();  //获取对话框当前的参数值
		dialogRight.setCanceledOnTouchOutside(false);
		dialogRight.getWindow().setAttributes(p);     //设置生效

		//触发关闭
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// dialogRight is a final local that is always assigned, so the dismiss always
				// runs.
				if (dialogRight != null) {
					dialogRight.dismiss();
				}
			}
		}, 1500);
	}

	/**
	 * Left-swipe counterpart of showFirstRightDialog, also closed after 1.5 s.
	 */
	private void showFirstLeftDialog(Context context) {
		//自定义dialog
		View viewLeft = LayoutInflater.from(context).inflate(R.layout.dialog_first_left, null);
		//去除顶部蓝色横线
		final Dialog dialogLeft = new Dialog(context);
		Context context1 = dialogLeft.getContext();
		int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialogLeft.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialogLeft.setContentView(viewLeft);
		dialogLeft.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogLeft.show();
		WindowManager.LayoutParams p = dialogLeft.getWindow().getAttributes();  //获取对话框当前的参数值
		dialogLeft.setCanceledOnTouchOutside(false);
		dialogLeft.getWindow().setAttributes(p);     //设置生效
		//触发关闭
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialogLeft != null) {
					dialogLeft.dismiss();
				}
			}
		}, 1500);
	}

	/**
	 * Handles a card flung right. Same structure as onLeftCardExit, except the whole CardMode is
	 * cached, and right swipes keep no recent-five list.
	 */
	@Override
	public void onRightCardExit(Object dataObject) {
		if (selectPopUnLike != null && selectPopUnLike.isShowing()) {
			selectPopUnLike.dismiss();
		}
		//ShowGoods  SlideToRight
		MobclickAgent.onEvent(this, "ShowGoods");
		MobclickAgent.onEvent(this, "SlideToRight");
		CardMode dataObjectT = (CardMode) dataObject;
		SharedPreferences setting = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE);
		// FIRST_RIGHT is cleared only when a session with a token exists, so a logged-out user
		// keeps the flag until a later logged-in swipe.
		Boolean user_first = setting.getBoolean("FIRST_RIGHT", true);
		if (user_first && cardList.size() > 0) {
			if (BC.session.m != null && BC.session.m.access_token != null) {
				setting.edit().putBoolean("FIRST_RIGHT", false).commit();
				showFirstRightDialog(this);
			}
			if (!isOtherStartRight) {
				isOtherStartRight = false;
			}
		}
		if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
			if (dataObjectT.getId() != 0) {
				// The new card goes through JSON and back so it matches the parsed old entries,
				// which are LinkedTreeMap maps of CardMode fields.
				if (!TextUtils.isEmpty(settings.getString("al_right", ""))) {//存在向右进行追加
					ArrayList<CardMode> al_right = new ArrayList<>();
					al_right.add(dataObjectT);
					String al_right_str = new Gson().toJson(al_right);

					ArrayList al_r_new = new Gson().fromJson(al_right_str, ArrayList.class);
					String old_right_str = settings.getString("al_right", "");
					ArrayList al_r_all = new Gson().fromJson(old_right_str, ArrayList.class);
					al_r_all.addAll(al_r_new);

					String al_r_all_json = new Gson().toJson(al_r_all);
					saveSetting("al_right", al_r_all_json);
				} else {//不存在进行添加缓存
					ArrayList<CardMode> al_right = new ArrayList<>();
					al_right.add(dataObjectT);
					String al_right_str = new Gson().toJson(al_right);
					saveSetting("al_right", al_right_str);
					settings.getString("al_right", "");
					Log.e("e", "e");
				}

				if (!TextUtils.isEmpty(settings.getString("al_right", ""))) {
					String old_right_str = settings.getString("al_right", "");
					// At exactly 10 cached cards, each is reduced to a goods_id/isMatch "true"
					// row, as in the delayed runnable, and uploaded with type 2.
					ArrayList al_r = new Gson().fromJson(old_right_str, ArrayList.class);
					//满10条进行上传
					if (al_r.size() == 10) {
						ArrayList als = new ArrayList();
						for (int i = 0; i < al_r.size(); i++) {
							MyRow row = new MyRow();
							row.put("goods_id", "" + Double.valueOf(Double.parseDouble("" + ((LinkedTreeMap) al_r.get(i)).get("id"))).intValue());
							row.put("isMatch", "true");
							als.add(row);
						}
						String rightArr = new Gson().toJson(als);
						upLoadSildLeftNetWork("recommend/batch-slide", rightArr, 2);
					}
				}

				scrollCount++;
				showRecommendDialog();

				if (cardList.size() == 0) {
					//其他人的商品也已全部划完
					if (isOtherData && isOtherDataEnd) {
						isCanScroll = true;
						flingContainer.isCanScroll = isCanScroll;
						findViewById(R.id.ll_bye).setVisibility(View.VISIBLE);
						setEText(R.id.shop_name, "");
						hideThreeNumberTv(4);
						findViewById(R.id.main_buttons).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Called as the top card leaves. It may prefetch, removes index 0, then sets the labels and
	 * buttons for the new top card or for the empty state.
	 */
	@Override
	public void removeFirstObjectInAdapter() {
		// A logged-in user who is not in five-card mode gets the next page once 5 or fewer cards
		// are left before removal.
		if (cardList.size() <= 5) {
			//登陆之后才去获取
			if (BC.session.m != null && BC.session.m.access_token != null) {
				if (!isShowFive) {
					getGoodsMoreDataListNetWork("recommend/recommend");
				}
			}
			Log.e("startLoadmore", "开始获取更多商品了");
		}
		// The flags are set from the card about to be removed: both true when it is the id-0
		// prompt card, otherwise false.
		if (cardList.size() > 0) {
			if (cardList.get(0).getId() == 0) {
				isOtherStartLeft = true;
				isOtherStartRight = true;
			} else {
				isOtherStartLeft = false;
				isOtherStartRight = false;
			}
		}
		// Index 0 must be the card that left. The container and cardList stay in step only because
		// every exit ends here.
		cardList.remove(0);
		// setTwoCardImg is called only when at least two cards remain after the removal.
		if (cardList.size() > 1) {
			adapter.setTwoCardImg();
		}
		// When the new top card is the prompt card, the title shows the fixed recommendation
		// caption and layout type 2 is used.
		if (cardList.size() > 0) {
			if (cardList.get(0).getId() == 0) {
				setEText(R.id.shop_name, "Match推荐");
				hideThreeNumberTv(2);
			}
		}
		// For an empty deck, five-card mode shows the question prompt once, and a known-answered
		// user shows nothing. Otherwise the end state shows if isEnd is set, and the question
		// prompt if not.
		if (cardList.size() == 0) {
			if (isShowFive) {
				findViewById(R.id.main_buttons).setVisibility(View.GONE);
				findViewById(R.id.to_question).setVisibility(View.VISIBLE);
				setEText(R.id.shop_name, "Match推荐");
				hideThreeNumberTv(1);
				//ShowQuestion
				MobclickAgent.onEvent(this, "ShowQuestion");
				isShowFive = false;
			} else if (isAutoLoginAsweredQuestioned) {
				//登陆之后已经答过题就不进行显示
				findViewById(R.id.to_question).setVisibility(View.GONE);
			} else {
				if (isEnd) {
					setEText(R.id.shop_name, "");
					hideThreeNumberTv(3);
					findViewById(R.id.main_buttons).setVisibility(View.GONE);
				} else {
					findViewById(R.id.to_question).setVisibility(View.VISIBLE);
					setEText(R.id.shop_name, "Match推荐");
					hideThreeNumberTv(1);
					findViewById(R.id.main_buttons).setVisibility(View.GONE);
					//ShowQuestion
					MobclickAgent.onEvent(this, "ShowQuestion");
				}
			}
		} else {
			// A non-empty deck replays the card animation. On the first such swipe it also clears
			// FIRST_MAIN and stops the tutorial arrows.
			RoaReclcViewAnimation();
			if (cardList != null && cardList.size() > 0) {
				SharedPreferences setting = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE);
				Boolean user_first = setting.getBoolean("FIRST_MAIN", true);
				if (user_first) {
					setting.edit().putBoolean("FIRST_MAIN", false).commit();
					hide(R.id.first_main_solid);
					if (set != null && set.isRunning()) {
						set.cancel();
						set.end();
					}
				}
				setEText(R.id.shop_name, cardList.get(0).getName());
				setTextBottomButton(cardList.get(0).getType());
			}
			// For free or charge goods on a real card, the matching first-time flag is cleared
			// once a session with a token exists. No dialog is shown here.
			if (cardList.get(0).getType() != BC.shopTypeDisco) {
				if (cardList.get(0).getType() == BC.shopTypeFree) {
					SharedPreferences setting = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE);
					Boolean user_first = setting.getBoolean("FIRST_MIANFEI_MENGBAN", true);
					if (user_first && cardList.size() > 0 && cardList.get(0).getId() != 0) {
						if (BC.session.m != null && BC.session.m.access_token != null) {
							setting.edit().putBoolean("FIRST_MIANFEI_MENGBAN", false).commit();
						}
					}
				} else if (cardList.get(0).getType() == BC.shopTypeCharge) {
					SharedPreferences setting = getSharedPreferences(SHARE_APP_FIRST, Activity.MODE_PRIVATE);
					Boolean user_first = setting.getBoolean("FIRST_ZHEKOU_MENGBAN", true);
					if (user_first && cardList.size() > 0 && cardList.get(0).getId() != 0) {
						if (BC.session.m != null && BC.session.m.access_token != null) {
							setting.edit().putBoolean("FIRST_ZHEKOU_MENGBAN", false).commit();
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the price row for the top card by its type. The discount type shows only the price and
	 * "buy". The charge type also shows the struck-out original price. The free type shows 0.00
	 * and strikes out the price.
	 */
	public void setTextBottomButton(int shopType) {
		show(R.id.shop_price);
		if (shopType == BC.shopTypeDisco) {
			setEText(R.id.current_price, "￥" + cardList.get(0).getPrice());
			hide(R.id.old_price);
			setEText(R.id.button_black, "去购买");
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.LEFT);
			show(R.id.ll_buttom_black);
		} else if (shopType == BC.shopTypeCharge) {
			show(R.id.old_price);
			setEText(R.id.current_price, "￥" + cardList.get(0).getPrice());
			setEText(R.id.old_price, "￥" + cardList.get(0).getOriginal_price());
			setEText(R.id.button_black, "去体验");
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.LEFT);
			show(R.id.ll_buttom_black);
			//中划线
			TextView oldPic = (TextView) findViewById(R.id.old_price);
			oldPic.getPaint().setAntiAlias(true);
			oldPic.getPaint().setColor(getResources().getColor(R.color.black_match));
			// The second setFlags replaces the first, leaving strike-through plus anti-aliasing.
			oldPic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else if (shopType == BC.shopTypeFree) {
			show(R.id.old_price);
			setEText(R.id.current_price, "￥" + "0.00");
			setEText(R.id.old_price, "￥" + cardList.get(0).getPrice());
			setEText(R.id.button_black, "去领取");
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.LEFT);
			show(R.id.ll_buttom_black);
			//中划线
			TextView oldPic = (TextView) findViewById(R.id.old_price);
			oldPic.getPaint().setAntiAlias(true);
			oldPic.getPaint().setColor(getResources().getColor(R.color.black_match));
			oldPic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}

	}

	/**
	 * Hides the price row and sets the caption row by layout type. Type 1 is the question prompt
	 * with the button, type 2 is the centred prompt-card text without the button, and any other
	 * type hides the buttons area.
	 */
	public void hideThreeNumberTv(int type) {
		hide(R.id.shop_price);
		if (type == 1) {
			((TextView) findViewById(R.id.question_and_other_detil)).setGravity(Gravity.LEFT);
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.LEFT);
			show(R.id.main_buttons);
			show(R.id.question_and_other_detil);
			show(R.id.ll_buttom_black);
			setEText(R.id.question_and_other_detil, "遇不到你心仪的宝贝？");
			setEText(R.id.button_black, "前    往");
		} else if (type == 2) {
			((TextView) findViewById(R.id.question_and_other_detil)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.CENTER);
			show(R.id.main_buttons);
			show(R.id.question_and_other_detil);
			hide(R.id.ll_buttom_black);
			setEText(R.id.question_and_other_detil, "继续划动可查看其他人适合的宝贝");
			setEText(R.id.button_black, "前    往");
		} else {
			((TextView) findViewById(R.id.question_and_other_detil)).setGravity(Gravity.LEFT);
			((TextView) findViewById(R.id.shop_name)).setGravity(Gravity.LEFT);
			hide(R.id.main_buttons);
		}
	}

	@Override
	public void onAdapterAboutToEmpty(int itemsInAdapter) {
	}

	/**
	 * Scales and fades a swipe indicator on the top card with drag progress. Negative progress
	 * shows the right indicator, positive progress shows the left one. The prompt card gets no
	 * indicator.
	 */
	@Override
	public void onScroll(float scrollProgressPercent) {
		Log.e("scrollProgressPercent", scrollProgressPercent + "");
		if (isCanScroll) {
			flingContainer.setScaleBooleanAndSize(true, scrollProgressPercent);
			// With no cards the block runs, but getSelectedView is then expected to be null, and
			// the catch block absorbs the resulting exception.
			if (cardList.size() <= 0 || cardList.get(0).getId() != 0) {
				try {
					View view = flingContainer.getSelectedView();
					if (scrollProgressPercent < 0) {
						if (scrollProgressPercent < 0) {//左滑动 left 不喜欢
							view.findViewById(R.id.item_swipe_left_indicator).setVisibility(View.INVISIBLE);
							view.findViewById(R.id.item_swipe_right_indicator).setVisibility(View.VISIBLE);
							Log.e("left不喜欢", Math.abs(scrollProgressPercent / 100) + "");
							// Let a = |progress / 100|. If a ≥ 1.9, the scale is 1.54 and alpha is
							// 1. If a ≤ 0.8, the scale is 0.9 and alpha is a. In between, scale
							// and alpha grow with a.
							if (Math.abs(scrollProgressPercent / 100) >= 1.9) {
								view.findViewById(R.id.item_swipe_right_indicator).setScaleX(1.54f);
								view.findViewById(R.id.item_swipe_right_indicator).setScaleY(1.54f);
								view.findViewById(R.id.item_swipe_right_indicator).setAlpha(1f);
							} else if (Math.abs(scrollProgressPercent / 100) <= 0.8) {
								view.findViewById(R.id.item_swipe_right_indicator).setScaleX(0.9f);
								view.findViewById(R.id.item_swipe_right_indicator).setScaleY(0.9f);
								if (Math.abs(scrollProgressPercent / 100) <= 0.8) {
									view.findViewById(R.id.item_swipe_right_indicator).setAlpha(Math.abs(scrollProgressPercent / 100));
								}
							} else {//小数位过多时不处理
								// The middle range applies only when a's decimal text, dot
								// included, is at most 8 characters. For example, progress -120
								// gives a = 1.2, text ".2", and a scale of 0.96.
								float a = Math.abs(scrollProgressPercent / 100);
								String s = a + "";
								if (s.contains(".")) {
									int indexDian = s.indexOf(".");
									String sts = s.substring(indexDian, s.length());
									if (sts.length() <= 8) {
										view.findViewById(R.id.item_swipe_right_indicator).setScaleX(0.8f * a);
										view.findViewById(R.id.item_swipe_right_indicator).setScaleY(0.8f * a);
										view.findViewById(R.id.item_swipe_right_indicator).setAlpha(a * 0.9f);
									}
								}
							}
						}
					} else if (scrollProgressPercent > 0) {
						Log.e("right喜欢", scrollProgressPercent / 100 + "");
						if (0 < scrollProgressPercent) {
							// Same thresholds as the negative branch, applied to the left
							// indicator.
							view.findViewById(R.id.item_swipe_right_indicator).setVisibility(View.INVISIBLE);
							view.findViewById(R.id.item_swipe_left_indicator).setVisibility(View.VISIBLE);
							if (scrollProgressPercent / 100 >= 1.9) {
								view.findViewById(R.id.item_swipe_left_indicator).setScaleX(1.54f);
								view.findViewById(R.id.item_swipe_left_indicator).setScaleY(1.54f);
								view.findViewById(R.id.item_swipe_left_indicator).setAlpha(1f);
							} else if (scrollProgressPercent / 100 <= 0.8) {
								view.findViewById(R.id.item_swipe_left_indicator).setScaleX(0.9f);
								view.findViewById(R.id.item_swipe_left_indicator).setScaleY(0.9f);
								if (Math.abs(scrollProgressPercent / 100) <= 0.8) {
									view.findViewById(R.id.item_swipe_left_indicator).setAlpha(Math.abs(scrollProgressPercent / 100));
								}
							} else {//小数位过多时不处理
								float a = Math.abs(scrollProgressPercent / 100);
								String s = a + "";
								if (s.contains(".")) {
									int indexDian = s.indexOf(".");
									String sts = s.substring(indexDian, s.length());
									if (sts.length() <= 8) {
										view.findViewById(R.id.item_swipe_left_indicator).setScaleX(0.8f * a);
										view.findViewById(R.id.item_swipe_left_indicator).setScaleY(0.8f * a);
										view.findViewById(R.id.item_swipe_left_indicator).setAlpha(a * 0.9f);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 接口获取更多数据
	 */
	public void getGoodsMoreDataListNetWork(String methodname) {
		// Appends the next page to the deck without clearing it. The has_match value and the token
		// decide which feed the server reads.
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap row = new HashMap<String, String>();
		if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
			// Once the other feed has started, has_match is forced to 0. Otherwise hasMatch is
			// sent, which is 1 until the personal feed ends.
			if (isFromOther) {
				row.put("access_token", "" + BC.session.m.access_token);
				row.put("has_match", "0");
			} else {
				row.put("access_token", "" + BC.session.m.access_token);
				row.put("has_match", "" + hasMatch);
			}
		} else {
			row.put("access_token", "");
			row.put("has_match", "" + hasMatch);
		}
		row.put("page", "" + MyPageIndex);
		row.put("limit", "" + BC.PAGE_SIZE);
		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					// Null entries in the page are skipped, and the rest become CardMode objects
					// as in the other loaders.
					ArrayList r = (ArrayList) row.get("data");
					//如果资产中有一项则加入
					if (r.size() > 0) {
						findViewById(R.id.main_buttons).setVisibility(View.VISIBLE);
						for (int i = 0; i < r.size(); i++) {
							LinkedTreeMap l = (LinkedTreeMap) r.get(i);
							if (l != null) {
								CardMode mode = new CardMode(Double.valueOf(Double.parseDouble("" + l.get("id"))).intValue(), "" + l.get("name"),
										"" + l.get("price"), "" + l.get("original_price"), "" + l.get("cover_pic")
										, "" + l.get("unit"), "11", Double.valueOf(Double.parseDouble("" + l.get("promotion_type"))).intValue(), "" + l.get("detail"), R.mipmap.image94
										, "" + l.get("goods_url"), Double.valueOf(Double.parseDouble("" + l.get("buy_times"))).intValue(), Double.valueOf(Double.parseDouble("" + l.get("like_times"))).intValue()
										, Double.valueOf(Double.parseDouble("" + l.get("rec_times"))).intValue());
								cardList.add(mode);
							}
						}
					} else if (isFromOther) {
						// An empty page from the other feed marks it finished, so the exit
						// callbacks can show the farewell view.
						isOtherDataEnd = true;
					}
				} else if (row.getDouble("code") == BC.NOHAVEMATCH) {//没有匹配，不处理
				} else if (row.getDouble("code") == BC.NOYHAVESCROLL) {//已经划没
					// A logged-in user whose personal feed ends is switched to the other feed with
					// hasMatch 0 and page 1, once only, because isOtherData then stays true. A
					// logged-out user sees the question prompt.
					if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
						if (!isOtherData) {
							hasMatch = 0;
							MyPageIndex = 1;
							getOtherGoodsListNetWork("recommend/recommend");
						} else {
							isOtherDataEnd = true;
						}
					} else {
						findViewById(R.id.to_question).setVisibility(View.VISIBLE);
						setEText(R.id.shop_name, "Match推荐");
						hideThreeNumberTv(1);
						findViewById(R.id.main_buttons).setVisibility(View.GONE);
						//ShowQuestion
						MobclickAgent.onEvent(Main2Activity.this, "ShowQuestion");
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}


	/**
	 * Sets the red dot from a Boolean under data. An error code shows the server's message, and
	 * failures are ignored.
	 */
	private void getHaveMsgNotReadNetWork(String methodname) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					// data must be a Boolean; any other JSON type fails the cast.
					Boolean b = (Boolean) row.get("data");
					if (b) {
						findViewById(R.id.red_dian).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.red_dian).setVisibility(View.INVISIBLE);
					}
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * 获取用户信息
	 *
	 * @param methodname
	 */
	private void getUserInfoNetWork(String methodname) {
		// Refreshes the avatar and stores the user's status in the shared session.
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					LinkedTreeMap r = (LinkedTreeMap) row.get("data");
					String avatar_url = (String) r.get("avatar_url");
					// A missing avatar_url becomes the text "null", which passes this check, so
					// Glide is then given a null URL.
					if (!TextUtils.isEmpty("" + r.get("avatar_url"))) {
						Glide.with(Main2Activity.this).load(avatar_url).into(headIcon);
					}
					// status arrives as a Double and is truncated into the session, so 1.0 becomes
					// 1.
					BC.session.m.status = Double.valueOf(Double.parseDouble("" + r.get("status"))).intValue();
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * 接口获取其他人适合的商品
	 */
	public void getOtherGoodsListNetWork(String methodname) {
		// Fetches other users' goods with has_match 0 and no page parameter. It is reached when
		// the personal feed reports it is used up.
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap row = new HashMap<String, String>();
		row.put("access_token", "" + BC.session.m.access_token);
		row.put("has_match", "" + 0);
		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					ArrayList r = (ArrayList) row.get("data");
					if (r.size() > 0) {
						findViewById(R.id.main_buttons).setVisibility(View.VISIBLE);
						isFromOther = true;
						isOtherData = true;
						//先插入一张提示卡片
						CardMode mode1 = new CardMode(0, "所有满足推荐条件的宝贝都已推荐，\n继续划动可查看其他人适合的宝贝    ", "0", "0", "", "见", "11", 1, "", R.mipmap.other_recommend_tu_bg, "", 0, 0, 0);
						cardList.add(mode1);
						for (int i = 0; i < r.size(); i++) {
							LinkedTreeMap l = (LinkedTreeMap) r.get(i);
							CardMode mode = new CardMode(Double.valueOf(Double.parseDouble("" + l.get("id"))).intValue(), "" + l.get("name"),
									"" + l.get("price"), "" + l.get("original_price"), "" + l.get("cover_pic")
									, "" + l.get("unit"), "11", Double.valueOf(Double.parseDouble("" + l.get("promotion_type"))).intValue(), "" + l.get("detail"), R.mipmap.image94
									, "" + l.get("goods_url"), Double.valueOf(Double.parseDouble("" + l.get("buy_times"))).intValue(), Double.valueOf(Double.parseDouble("" + l.get("like_times"))).intValue()
									, Double.valueOf(Double.parseDouble("" + l.get("rec_times"))).intValue());
							cardList.add(mode);
						}
						// Each prompt card sets otherStartId to the id of the card after it. A
						// non-empty page guarantees that this card exists for the prompt card just
						// added.
						for (int i = 0; i < cardList.size(); i++) {
							CardMode l = cardList.get(i);
							if (l.getId() == 0) {
								otherStartId = cardList.get(i + 1).getId();
							}
						}
						// When the deck was empty before, the prompt card is now on top, and the
						// title and layout switch to it.
						initSwipFling();
						if (cardList.get(0).getId() == 0) {//初始化其他
							setEText(R.id.shop_name, "Match推荐");
							hideThreeNumberTv(2);
						}
					}


				} else if (row.getDouble("code") == BC.NOHAVEMATCH) {//没有匹配，不处理
				} else if (row.getDouble("code") == BC.NOYHAVESCROLL) {//已经划没
					// If the other feed is also used up, the farewell view shows. An empty deck
					// gets the end state now; otherwise isEnd defers it until the last card
					// leaves.
					findViewById(R.id.ll_bye).setVisibility(View.VISIBLE);
					if (cardList != null) {
						if (cardList.size() == 0) {
							setEText(R.id.shop_name, "");
							hideThreeNumberTv(3);
							findViewById(R.id.main_buttons).setVisibility(View.GONE);
						} else {
							isEnd = true;
						}
					} else {
						isEnd = true;
					}

				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}


	/**
	 * First load of the deck, shown behind the loading overlay. A logged-in user asks for matched
	 * goods (has_match 1), while a logged-out user sends an empty token and has_match 0.
	 */
	public void getGoodsListNetWork(String methodname) {
		showLoadingAnimation();
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap row = new HashMap<String, String>();
		// Both branches send access_token, so the server always receives the key.
		if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
			row.put("access_token", "" + BC.session.m.access_token);
			row.put("has_match", "" + 1);
		} else {
			//access_token
			row.put("access_token", "");
			//has_match
			row.put("has_match", "" + 0);
		}
		row.put("page", "" + BC.PAGE_INDEX);
		row.put("limit", "" + BC.PAGE_SIZE);

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					ArrayList r = (ArrayList) row.get("data");
					//如果资产中有一项则加入
					if (r.size() > 0) {
						findViewById(R.id.main_buttons).setVisibility(View.VISIBLE);
						for (int i = 0; i < r.size(); i++) {
							LinkedTreeMap l = (LinkedTreeMap) r.get(i);
							CardMode mode = new CardMode(Double.valueOf(Double.parseDouble("" + l.get("id"))).intValue(), "" + l.get("name"),
									"" + l.get("price"), "" + l.get("original_price"), "" + l.get("cover_pic")
									, "" + l.get("unit"), "11", Double.valueOf(Double.parseDouble("" + l.get("promotion_type"))).intValue(), "" + l.get("detail"), R.mipmap.image94
									, "" + l.get("goods_url"), Double.valueOf(Double.parseDouble("" + l.get("buy_times"))).intValue(), Double.valueOf(Double.parseDouble("" + l.get("like_times"))).intValue()
									, Double.valueOf(Double.parseDouble("" + l.get("rec_times"))).intValue());
							cardList.add(mode);
						}
						//刷新
						initSwipFling();
					}
					// The title and price row follow the top card whenever the deck is not empty,
					// including cards that were already there.
					if (cardList.size() > 0) {
						setEText(R.id.shop_name, cardList.get(0).getName());
						setTextBottomButton(cardList.get(0).getType());
					}
					stopLoadingAnimation();
				} else if (row.getDouble("code") == BC.NOHAVEMATCH) {//没有匹配
					stopLoadingAnimation();
				} else if (row.getDouble("code") == BC.NOYHAVESCROLL) {//已经划没

					// The personal feed is used up, so the prompt is hidden and other users' goods
					// are requested.
					stopLoadingAnimation();
					Log.e("subtime", "掉接口完了了");
					findViewById(R.id.to_question).setVisibility(View.INVISIBLE);
					//没有了需要获取用户之前没有划动过的
					getOtherGoodsListNetWork("recommend/recommend");
				} else if (row.getDouble("code") == BC.NOHAVELABLE) {//没有标签
					stopLoadingAnimation();
				} else {
					stopLoadingAnimation();
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				stopLoadingAnimation();
				UI.showToast(Main2Activity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				stopLoadingAnimation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * 判述是否做过问卷
	 *
	 * @param methodname
	 */
	private void checkIsAsweredNetWork(String methodname) {
		// Asks the server whether the user has answered the questionnaire, and either opens it or
		// reloads the deck.
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					// The value is compared as text, so both a JSON false and the string "false"
					// open the questionnaire.
					if ("false".equals("" + row.get("isAnswered"))) {
						Log.e("LogMain2", "没有答过题");
						startActivityForResult(new Intent(Main2Activity.this, QuestionActivity.class), FEOM_CLICK_QUESTION);//isAnswered
					} else {
						//登录正常直接获取数据
						int what = 99;
						handler.sendEmptyMessageDelayed(what, 2000);
						Log.e("LogMain2", "答过题");
						isShowFive = false;
						//登录后答题
						isAutoLoginAsweredQuestioned = true;
						findViewById(R.id.to_question).setVisibility(View.GONE);
						Log.e("subtime", "开始掉接口了");
						getGoodsListNetWork("recommend/recommend");
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
				UI.showToast(Main2Activity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Same check as checkIsAsweredNetWork, started from the question prompt. When answered, it
	 * does not schedule the ad or set isAutoLoginAsweredQuestioned, and it makes the prompt
	 * invisible rather than gone.
	 */
	private void checkIsAsweredInButtonNetWork(String methodname) {
		String wsUrl = BC.INTERNET_URL + methodname;
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("access_token", BC.session.m.access_token);

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					if ("false".equals("" + row.get("isAnswered"))) {
						Log.e("LogMain2", "没有答过题");
						startActivityForResult(new Intent(Main2Activity.this, QuestionActivity.class), FEOM_CLICK_QUESTION);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					} else {
						//登录正常直接获取数据
						Log.e("LogMain2", "答过题");
						isShowFive = false;
						getGoodsListNetWork("recommend/recommend");
						findViewById(R.id.to_question).setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
				UI.showToast(Main2Activity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/**
	 * Cancelling a dialog that uses this activity as its cancel listener replays the card
	 * animation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		RoaReclcViewAnimation();
	}

	/**
	 * Receives the "getNotLoginShops" broadcast registered in onCreate. It hides the farewell view
	 * and loads the batch for a logged-out user.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.ll_bye).setVisibility(View.INVISIBLE);
			getNotLoginedFiveGoodsListNetWork("recommend/recommend");
		}
	}

	/**
	 * Sends the platform and the app's version name and code. isUpdate 1 shows the update dialog,
	 * forced when detail.isForce is 1.
	 */
	private void checkVersionUpDataNetWork() {
		String wsUrl = BC.INTERNET_URL + "update";
		HashMap row = new HashMap<String, String>();
		//platform
		row.put("platform", "Android");
		//versionName
		row.put("versionName", AppInfoUtils.getVersionName(this));
		//versionCode
		row.put("versionCode", AppInfoUtils.getVersionCode(this) + "");

		HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					// Both flags are JSON numbers, read as Double. Values other than 0 or 1 leave
					// the state unchanged and show no dialog.
					if (((Double) row.get("isUpdate")).doubleValue() == 0) {//不需要更新
					} else if (((Double) row.get("isUpdate")).doubleValue() == 1) {//需要进行更新
						LinkedTreeMap lt = (LinkedTreeMap) row.get("detail");
						if (((Double) lt.get("isForce")).doubleValue() == 0) {//需要更新非强制更新
							isForceUpData = false;
						} else if (((Double) lt.get("isForce")).doubleValue() == 1) {//强制更新
							isForceUpData = true;
						}
						showUpDataVersionDialogView();
					}
				} else {
					UI.showToast(Main2Activity.this, row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {

			}

			@Override
			public void onLogOut(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(Main2Activity.this);
					}
				});
			}
		}, MyRow.class, this);
	}


	/**
	 * Geocoder.getFromLocation blocks, which is why getUserLocation calls this from a new thread.
	 * At most one address is asked for, and an IOException is printed and dropped.
	 */
	public void getAddress(double latitude, double longitude) {
		//获取了经纬度就可以使用地址反解析工具获取更多信息
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses.size() > 0) {
				Address ad = addresses.get(0);
				String countryName = ad.getCountryName();
				String adminArea = ad.getAdminArea();
				String cityName = ad.getLocality();
				//请求服务器具体地址
				sendLocationNetWork("user/user-info", countryName, adminArea, cityName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户位置信息. Only a member's location is looked up and sent, on a thread of its own,
	 * because the geocoder blocks.
	 *
	 * @return
	 */
	public Location getUserLocation() {
		// The position is sent only when a last-known fix exists and the session token is not
		// empty. The returned Location is a second getLastKnownLocation read, and it is null when
		// there is no provider or no permission.
		Location location = null;

		//获取地理位置管理器
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//获取所有可用的位置提供器
		String provider = judgeProvider(lm);
		if (provider != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// The last known fix can be null, for example on a fresh device, and then no lookup is
			// started.
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
				final Double lat = l.getLatitude();
				final Double lon = l.getLongitude();
				//获取经纬度之后再调用本类的解析地址方法
				new Thread(new Runnable() {
					@Override
					public void run() {
						getAddress(lat, lon);
					}
				}).start();
			}
			location = lm.getLastKnownLocation(provider);
		}
		return location;
	}

	/**
	 * Prefers the network provider over GPS among the enabled providers, and returns null when
	 * neither is enabled.
	 */
	private String judgeProvider(LocationManager locationManager) {
		List<String> prodiverlist = locationManager.getProviders(true);
		if (prodiverlist.contains(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		} else if (prodiverlist.contains(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}
}
