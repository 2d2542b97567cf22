/*
 * Lets the user recommend a goods item. It shows the item's name and picture from the launching
 * Intent, lets the user add pictures from a photo picker up to six in all, and posts a description
 * with the picture list to the server. PicData backs the picture grid. It holds the goods picture
 * row, the picked rows and, while there is room, a trailing add tile whose pic_url is "123".
 * Tapping the tile runs the storage check, then the camera check, then opens the picker, and
 * onActivityResult merges the result into PicData. On finish, local pictures are shrunk, saved
 * into the app's files directory and sent in one multipart request, and the returned list is
 * published through relation/publish-rec; with no local pictures the goods picture alone is
 * published.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.prironor.photopicker.PhotoPickerActivity;
import com.rh.match.adapter.AddSkuImgAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OrderRecommendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView shopName;
	private AddSkuImgAdapter addImgAdapter;
	/**
	 * Largest number of picture rows; seleToPhoto asks the picker for totpic + 1 - PicData.size()
	 * more, where the + 1 accounts for the add tile.
	 */
	private int totpic = 6;
	/**
	 * Rows backing the grid, each with a pic_url; the adapter is built on this list, so every
	 * change is followed by notifyDataSetChanged.
	 */
	private MyData PicData = new MyData();
	private MyGridView grid_view;
	/**
	 * Request code for the picker started in seleToPhoto and matched in onActivityResult.
	 */
	private int PICK_PHOTO = 0x2FD;
	private ArrayList<String> picUrls = new ArrayList<>();
	private LinearLayout ll_remove_et_link;
	private EditText et_link;
	private RelativeLayout relateAllLayout;
	/**
	 * Holds the bitmap last decoded by compressImageFromFile.
	 */
	private Bitmap bitmap;

	/***
	 * 多图上传加入
	 **/
	private File savedFile;
	/**
	 * Paths written by saveBitmapFile during the current upload; its size is compared with the
	 * expected count to decide when to send the request.
	 */
	private ArrayList<String> savedPaths = new ArrayList<>();
	private EditText et_des;
	/**
	 * Picture of the goods from the Intent; it is never uploaded, only placed into pic_list.
	 */
	private String goods_pic;
	private String goods_url;
	/**
	 * Grid row holding goods_pic; whether PicData still contains it sets haveGoods_pic on finish.
	 */
	private MyRow goods_row;
	private boolean haveGoods_pic = true;
	/***
	 * 失败次数
	 ****/
	private int errorCount;
	/**
	 * Sent with both publish requests and handed back to the caller on success; 0 when the Intent
	 * lacks it.
	 */
	private int goods_id;
	/**
	 * Local picture paths to upload, rebuilt on each finish tap.
	 */
	private ArrayList uploadPaths;
	/**
	 * The add tile with pic_url "123"; the same instance is removed and re-added, so contains and
	 * remove find it.
	 */
	private MyRow rowNormal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_recommend);
		et_des = (EditText) findViewById(R.id.et_des);
		et_des.addTextChangedListener(new etWatch());
		// Finish stays disabled until the description changes, when etWatch may turn it on.
		findViewById(R.id.ll_finish).setEnabled(false);
		goods_pic = getIntent().getStringExtra("goods_pic");
		String goods_name = getIntent().getStringExtra("goods_name");
		goods_url = getIntent().getStringExtra("goods_url");
		setEText(R.id.shop_name, goods_name);
		goods_id = getIntent().getIntExtra("goods_id", 0);

		relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
		shopName = (TextView) findViewById(R.id.shop_name);
		TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
		Typeface iconFont = Typeface
				.createFromAsset(getAssets(), "iconfont.ttf");
		back_shop_des.setTypeface(iconFont);
		/**** 传入单图 ****/
		goods_row = new MyRow();
		// The grid starts as [goods picture, add tile], so PicData.size() is 2 before any pick.
		goods_row.put("pic_url", goods_pic);
		PicData.add(goods_row);
		/**** 传入特殊字符表示添加图片 ****/
		rowNormal = new MyRow();
		rowNormal.put("pic_url", "123");
		PicData.add(rowNormal);

		addImgAdapter = new AddSkuImgAdapter(this, PicData);
		grid_view = (MyGridView) findViewById(R.id.grid_view);
		grid_view.setAdapter(addImgAdapter);
		grid_view.setOnItemClickListener(this);

	}

	public void showLoadingAnimation() {
		// The visibility change and the animation are posted to the UI thread because upload
		// callbacks call this from worker threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relateAllLayout.setVisibility(View.VISIBLE);
				ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
				AnimationDrawable frameAnim = (AnimationDrawable) imgLOading
						.getDrawable();
				frameAnim.setOneShot(false);
				frameAnim.start();
			}
		});
	}

	/***
	 * 选择图片
	 **********/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> result = data
						.getStringArrayListExtra("picker_result");
				// 选图时候倒序
				for (int i = 0; i < result.size(); i++) {
					MyRow row = new MyRow();
					row.put("pic_url", result.get(i));
					// Each pick is inserted at the front, so the picks come before the existing
					// rows in reverse order.
					PicData.add(0, row);
				}
				// The picker limit lets at most one row too many arrive: picking five from [goods,
				// tile] gives [p5, p4, p3, p2, p1, goods, tile], and removing index 6 drops the
				// tile.
				if (PicData.size() == 7) {
					PicData.remove(6);
				}
				if (PicData != null) {
					// Reversing turns the list back round; the tile is taken out first and added
					// again so it stays last. Picking two from [goods, tile] gives [p2, p1, goods,
					// tile], then [goods, p1, p2], then [goods, p1, p2, tile].
					if (PicData.size() < 6) {
						if (!PicData.contains(rowNormal)) {
							Collections.reverse(PicData);
						} else {
							PicData.remove(rowNormal);
							Collections.reverse(PicData);
							PicData.add(rowNormal);
						}
					} else if (PicData.size() == 6
							&& !PicData.contains(rowNormal)) {
						// A grid of six pictures has no tile, so only the reverse is needed; the
						// five-pick example ends as [goods, p1, p2, p3, p4, p5].
						Collections.reverse(PicData);
					} else if (PicData.size() == 6 && PicData.contains(rowNormal)) {
						PicData.remove(rowNormal);
						Collections.reverse(PicData);
						PicData.add(rowNormal);
					}
				}
				addImgAdapter.notifyDataSetChanged();
			}
		}
	}

	public void stopLoadingAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relateAllLayout.setVisibility(View.GONE);
			}
		});
	}

	/***** 适配器 Item点击 ****/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyRow row = (MyRow) parent.getItemAtPosition(position);
		// Only the add tile reacts to taps; picture rows do nothing here.
		if (row.getString("pic_url").equals("123")) {
			MobclickAgent.onEvent(this, "RecomInputPic");
			if (PicData.size() <= 6) {
				verifyStoragePermissions(this);
			} else {
				UI.showToast(this, "图片选择已达到上限");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both codes continue the chain whatever grantResults hold: 111 moves on to the camera
		// check and 123 opens the picker.
		switch (requestCode) {
		case 111:
			verifyCarmePermissions(OrderRecommendActivity.this);
			break;
		case 123:
			seleToPhoto();
			break;
		default:
			break;
		}
	}
	
	public void verifyStoragePermissions(Activity activity) {
		try {
			// Check if we have write permission
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permission2 = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			// If either storage permission is missing, both are requested with code 111 and the
			// chain resumes in onRequestPermissionsResult; otherwise it goes straight to the
			// camera check.
			if (permission != PackageManager.PERMISSION_GRANTED
					|| permission2 != PackageManager.PERMISSION_GRANTED) {
				// 没有权限，向用户请求权限
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 111);
			} else {
				verifyCarmePermissions(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void verifyCarmePermissions(Activity activity) {
		try {
			// Check if we have camera and write permission
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.CAMERA);
			int permission2 = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			// Only camera and write access decide here; a request with code 123 asks for all three
			// and resumes in onRequestPermissionsResult.
			if (permission != PackageManager.PERMISSION_GRANTED
					|| permission2 != PackageManager.PERMISSION_GRANTED) {
				// 没有权限，向用户请求权限
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 123);
			} else {
				seleToPhoto();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void seleToPhoto() {
		// max_num is totpic + 1 - PicData.size(): from [goods, tile] that is 7 - 2 = 5, and with
		// five pictures plus the tile it is 1.
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		// 显示拍摄按钮
		intent.putExtra("is_show_camera", true);
		// 选择模式
		intent.putExtra("select_mode", 1);
		// 个数
		intent.putExtra("max_num", totpic + 1
				- PicData.size());
		startActivityForResult(intent, PICK_PHOTO);
	}

	public void doWork(View view) {
		switch (view.getId()) {
		case R.id.icon_back:
			finish();
			break;
		/*** 点击完成 **/
		case R.id.ll_finish:
			// Finish is disabled right away; it is turned on again when the upload or the shop
			// publish returns a failure code.
			MobclickAgent.onEvent(this, "RecomSucess");
			UI.showToast(this, "开始上传,请稍候……");
			setEColor(R.id.tv_finish, R.color.gray_match);
			findViewById(R.id.ll_finish).setEnabled(false);
			// The counter and both lists are reset so each tap starts a fresh upload.
			errorCount = 0;
			uploadPaths = new ArrayList<String>();
			savedPaths = new ArrayList<String>();
			// The add-picture row and the unchanged goods picture are left out, so uploadPaths holds
			// only local files to upload.
			for (int i = 0; i < PicData.size(); i++) {
				if (!PicData.get(i).getString("pic_url").equals("123")) {
					if (!PicData.get(i).getString("pic_url")
							.equals(goods_pic)) {
						uploadPaths.add(PicData.get(i).getString(
								"pic_url"));
					}
				}
			}
			// haveGoods_pic records whether the goods picture is still in the grid, so the upload
			// response adds it to pic_list only in that case.
			if (PicData.contains(goods_row)) {
				haveGoods_pic = true;
			} else {
				haveGoods_pic = false;
			}
			// With nothing local to upload, pic_list becomes a one-element JSON array holding
			// goods_pic.
			if (uploadPaths.size() == 0) {
				ArrayList al = new ArrayList<String>();
				al.add(goods_pic);
				String strs = new Gson().toJson(al);
				upLoadRecGoodsUrlNetWork("relation/publish-rec", strs);
			} else {
				upLoad(uploadPaths);
			}
			break;
		case R.id.ll_remove_img:
			// The tag holds the row's position in PicData; after removal the add tile is appended
			// again if there is room.
			int pos = (Integer) view.getTag();
			PicData.remove(pos);
			if (PicData.size() < 6) {
				if (!PicData.contains(rowNormal)) {
					PicData.add(rowNormal);
				}
			}
			// Finish is turned on only when a picture remains (more than one row, since at most
			// one row is the tile) and the trimmed description is not empty.
			if (PicData.size() > 1) {
				if (!TextUtils.isEmpty(et_des.getText().toString().trim())) {
					setEColor(R.id.tv_finish, R.color.my_red);
					findViewById(R.id.ll_finish).setEnabled(true);
				} else {
					setEColor(R.id.tv_finish, R.color.gray_match);
					findViewById(R.id.ll_finish).setEnabled(false);
				}
			} else {
				setEColor(R.id.tv_finish, R.color.gray_match);
				findViewById(R.id.ll_finish).setEnabled(false);
			}
			addImgAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_getedit_focse:
			MobclickAgent.onEvent(this, "RecomInputDet");
			// The description field is made focusable before the focus request so the keyboard
			// opens on it.
			et_des.setFocusable(true);
			et_des.setFocusableInTouchMode(true);
			et_des.requestFocus();
			showSoftKeyboard();
			break;
		}
	}

	private void upLoad(ArrayList pathList) {
		for (int i = 0; i < pathList.size(); i++) {
			File file = new File((String) pathList.get(i));
			file.getName();
			// Each path is decoded at a reduced size and then written by saveBitmapFile; a null
			// bitmap is skipped, so savedPaths grows only for decoded pictures.
			Bitmap b = compressImageFromFile((String) pathList.get(i));
			if (b != null) {
				saveBitmapFile(b);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first decode reads only the size into newOpts and returns no pixels.
		newOpts.inJustDecodeBounds = true;
		bitmap = null;
		try {
			InputStream inputStream = new FileInputStream(new File(srcPath));
			bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A source that cannot be decoded (no size read) is counted, so the upload trigger in
		// saveBitmapFile expects one file fewer.
		if (newOpts.outWidth <= 0) {
			errorCount += 1;
		}

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;
		// The sample size divides the long side by 480 for landscape or by 800 for portrait: a
		// 4000x3000 picture gives be = 8, a 3000x4000 one gives 5. Square pictures and small ones
		// keep be = 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的,可不设
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;
		// The second decode reads the pixels at the chosen sample size; it returns null when the
		// file cannot be decoded.
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	public void saveBitmapFile(Bitmap bitmap) {
		// The name joins two random numbers from 0 to 999 around fixed text, inside the app's
		// private files directory.
		int firstRandom = new Random().nextInt(1000);
		int secondRandom = new Random().nextInt(1000);
		savedFile = new File(getFilesDir(), firstRandom + "abc" + secondRandom + "test.png");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(savedFile));
			if (savedFile.exists() && savedFile.isFile()) {
				if (savedFile.length() / 1024l > 1024) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
			}
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is recorded before the count check, so the call that saves the last expected
		// picture is the one that sends the request.
		savedPaths.add(savedFile.getPath());
		// The request starts once savedPaths reaches the number of decodable pictures: with three
		// local paths and errorCount 0, it fires on the third save.
		if (savedPaths.size() == uploadPaths.size() - errorCount) {
			showLoadingAnimation();
			OkHttpClient client = new OkHttpClient();
			MultipartBody.Builder requestBody = new MultipartBody.Builder();
			requestBody.setType(MultipartBody.FORM);
			// Each saved file becomes a form part named image0, image1 and so on, in savedPaths
			// order.
			for (int j = 0; j < savedPaths.size(); j++) {
				File fi = new File(savedPaths.get(j));
				RequestBody body = RequestBody.create(
						MediaType.parse("image/png"), fi);
				requestBody.addFormDataPart("image" + j, fi.getName(), body);
			}
			// The access token is appended to the address instead of being sent as a form part.
			Request request = new Request.Builder()
					.url(BC.INTERNET_URL + "relation/upload-img"
							+ "&access_token="
							+ BC.session.m.access_token)
					.post(requestBody.build()).build();
			// The client gets a 50-second read timeout; the callbacks run on an OkHttp background
			// thread, which is why UI work inside them goes through runOnUiThread.
			client.newBuilder()
					.readTimeout(50000, TimeUnit.MILLISECONDS)
					.build()
					.newCall(request)
					.enqueue(
							new okhttp3.Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
									stopLoadingAnimation();
									Log.e("e", "e");
								}

								@Override
								public void onResponse(Call call,
										Response response) throws IOException {
									stopLoadingAnimation();
									// The body is parsed as a MyRow; with the success code, its
									// data entry is used as the picture list.
									String str = response.body().string();
									MyRow row = new Gson().fromJson(
											str, MyRow.class);
									if (row != null) {
										if (row.getInt("code") == BC.SUCCCODE) {
											ArrayList alStr = (ArrayList) row
													.get("data");
											// The goods picture is put first when it is still in
											// the grid, and the list is sent as JSON to
											// relation/publish-rec.
											if (haveGoods_pic) {
												alStr.add(0, goods_pic);
											}
											String GsonStr = new Gson()
													.toJson(alStr);
											upLoadRecShopNetWork(
													"relation/publish-rec",
													GsonStr);
										} else {
											// A failed upload code re-enables finish for another
											// attempt, on the UI thread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													setEColor(R.id.tv_finish,
															R.color.my_red);
													findViewById(R.id.ll_finish)
															.setEnabled(true);
													Message message = new Message();
													message.what = 1;
													UI.showToast(
															OrderRecommendActivity.this,
															"图片上传失败，请稍后再试");
												}
											});
										}
									}
								}
							});
		}
	}

	/*** 商品URL推荐有网 **/
	public void upLoadRecGoodsUrlNetWork(String medthName, String gsonArr) {
		showLoadingAnimation();
		String wsUrl = BC.INTERNET_URL + medthName;
		// Form fields: type is "2", goods_name comes from the shop name view, pic_list is the JSON
		// array built by the caller, and goods_id is sent as text.
		HashMap row = new HashMap();
		row.put("access_token", BC.session.m.access_token);
		row.put("type", "2");
		row.put("goods_name", getEText(R.id.shop_name));
		row.put("pic_list", gsonArr);
		row.put("describe", getEText(R.id.et_des).toString().trim());
		row.put("goods_url", goods_url);
		row.put("goods_id", "" + goods_id);
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				LoadingAnimationUtils.getInstance().hideLoadingDialog();
				MyRow row = (MyRow) o;
				// On the success code the result carries goods_id back to the caller and the
				// screen closes; any other code shows the server's msg.
				if (row.getDouble("code") == BC.SUCCCODE) {
					UI.showToast(OrderRecommendActivity.this, "推荐成功");
					Intent i = new Intent();
					i.putExtra("goods_id", goods_id);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					stopLoadingAnimation();
					UI.showToast(OrderRecommendActivity.this,
							row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				stopLoadingAnimation();
				UI.showToast(OrderRecommendActivity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				// On logout the loading view is hidden and the logout dialog is shown on the UI
				// thread.
				stopLoadingAnimation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(
								OrderRecommendActivity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	/** 商铺URL上传图片，推荐有网 ***/
	public void upLoadRecShopNetWork(String medthName, String gsonArr) {
		// Called from the upload callback's background thread; showLoadingAnimation posts its work
		// to the UI thread itself.
		showLoadingAnimation();
		String wsUrl = BC.INTERNET_URL + medthName;
		// Sends the same form as upLoadRecGoodsUrlNetWork, with pic_list holding the upload
		// response list.
		HashMap row = new HashMap();
		row.put("access_token", BC.session.m.access_token);
		row.put("type", "2");
		row.put("goods_name", getEText(R.id.shop_name));
		row.put("pic_list", gsonArr);
		row.put("describe", getEText(R.id.et_des).toString().trim());
		row.put("goods_url", goods_url);
		row.put("goods_id", "" + goods_id);
		HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
			@Override
			public void onSuccess(Object o) {
				LoadingAnimationUtils.getInstance().hideLoadingDialog();
				MyRow row = (MyRow) o;
				if (row.getDouble("code") == BC.SUCCCODE) {
					UI.showToast(OrderRecommendActivity.this, "推荐成功");
					Intent i = new Intent();
					i.putExtra("goods_id", goods_id);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					// Unlike the goods-only publish, a failure code here turns finish back on so
					// the user can try again.
					setEColor(R.id.tv_finish, R.color.my_red);
					findViewById(R.id.ll_finish).setEnabled(true);
					stopLoadingAnimation();
					UI.showToast(OrderRecommendActivity.this,
							row.getString("msg"));
				}
			}

			@Override
			public void onFailed(Exception e) {
				stopLoadingAnimation();
				UI.showToast(OrderRecommendActivity.this, "服务器异常");
			}

			@Override
			public void onLogOut(Object o) {
				stopLoadingAnimation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogOutDialogUtils.getInstance().showLogOutDialog(
								OrderRecommendActivity.this);
					}
				});
			}
		}, MyRow.class, this);
	}

	private class etWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit turns finish on when the grid holds a picture (more than one row, since at
			// most one row is the add tile); the text itself is not checked here.
			if (PicData.size() > 1) {
				setEColor(R.id.tv_finish, R.color.my_red);
				findViewById(R.id.ll_finish).setEnabled(true);
			} else {
				setEColor(R.id.tv_finish, R.color.gray_match);
				findViewById(R.id.ll_finish).setEnabled(false);
			}

		}
	}
}
