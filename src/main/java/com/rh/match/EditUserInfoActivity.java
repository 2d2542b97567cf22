/*
 * Shows and edits the signed-in user's profile: nickname, avatar, gender, birthday, age, star sign
 * and default address. When the screen opens and on each resume it loads the profile and address
 * list over HTTP and fills the labels. Tapping rows opens popups, the date picker or other
 * activities, and each change calls canSave so the save button lights up. A new avatar goes from
 * camera or album, through the crop activity, to a local JPEG, then an OkHttp multipart upload
 * whose URL comes back through the handler. Saving reads the labels back, treats the placeholder
 * "添加" as unset, posts them, and then disables the button again.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.SelectHeadPicPopupWindow;
import com.rh.match.view.SelectPicPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Labels double as form state: saveUserInfoNetWork reads the profile back from the on-screen text
 * rather than from fields, except for nicknameT and avatar_urlT.
 */
public class EditUserInfoActivity extends BaseActivity {

    private int genderT;
    /**
     * Nickname as last loaded from the server; saveUserInfoNetWork sends it when the nickname
     * label still shows the placeholder.
     */
    private String nicknameT;
    /**
     * Avatar URL, set from the profile load or from a finished upload in the handler; the save
     * request includes it only when it is non-null and not the text "null".
     */
    private String avatar_urlT;
    private TimePickerView pvTime;
    private TextView tv_normal_address;
    private RelativeLayout grayUnbg;
    /**
     * tempFile keeps the camera output path between getPicFromCamera and onActivityResult;
     * testFile is the JPEG that saveBitmapFile writes and upLoad sends.
     */
    private File tempFile,testFile;
    /**
     * One row per month, index 0 for month 1; getConstellations takes the first name for days
     * before that month's boundary day in date[] and the second name from the boundary on.
     */
    String[][] constellations = {
            {"摩羯座", "水瓶座"},
            {"水瓶座", "双鱼座"},
            {"双鱼座", "白羊座"},
            {"白羊座", "金牛座"},
            {"金牛座", "双子座"},
            {"双子座", "巨蟹座"},
            {"巨蟹座", "狮子座"},
            {"狮子座", "处女座"},
            {"处女座", "天秤座"},
            {"天秤座", "天蝎座"},
            {"天蝎座", "射手座"},
            {"射手座","摩羯座"}};
    //每个月星座交界的日期
    int[] date = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Which popup the gray overlay belongs to: 1 for the gender window, 2 for the avatar window, 0
     * before either has been opened.
     */
    private int SelectPopType = 0;

    /**
     * Image picked from the album, handed straight to cropPhoto.
     */
    private Uri uri;
    /**
     * uritempFile is the file the crop activity writes to and the crop result branch reads back;
     * contentUri is the camera output URI passed in EXTRA_OUTPUT.
     */
    private Uri uritempFile,contentUri;

    /**
     * Request code for EditNikeNameActivity; its result carries the new name in the "nikeName"
     * extra.
     */
    private int REQUESTNIKENAME = 123;

    /**
     * The three codes chain the avatar flow: camera (2) or album (1) results start a crop, and the
     * crop result (3) triggers the save and upload.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int CROP_REQUEST_CODE = 3;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    /**
     * Permission request code used only by getCameraPermission; onRequestPermissionsResult takes a
     * photo for it only when every requested permission was granted.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); //滑动切换动画效果
        // Must run after setContentView, since every findViewById inside it needs the inflated
        // layout.
        initViews();
    }

    /**
     * 初始化页面信息
     */
    public void initViews() {
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        // The icon font maps glyph codes to icons, so the back label shows an icon rather than
        // plain text.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        tv_normal_address = (TextView) findViewById(R.id.tv_normal_address);
        // The profile is fetched only when a session with a non-empty token exists; otherwise the
        // labels keep their layout defaults.
        if (BC.session.m != null && BC.session.m.access_token != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            getUserInfoNetWork("user/user-info");
        }
        grayUnbg= (RelativeLayout) findViewById(R.id.gray_unbg);
        //实例化SelectHeadPicPopupWindow
        headPicWindow = new SelectHeadPicPopupWindow(EditUserInfoActivity.this, itemsOnClick,grayUnbg);


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BC.session.m != null) {
            // onResume also runs when returning from SelectAddressActivity, so the default-address
            // label reflects any change made there.
            getAddressListNetWork("user/address-list");
        }

    }

    /**
     * Fetches the user's address list and shows the default address, or "新增" in gray when the list
     * is empty.
     */
    public void getAddressListNetWork(String medthname) {
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap myRow = (LinkedTreeMap) row.get("data");
                    ArrayList listArray = (ArrayList) myRow.get("list");
                    if (listArray.size() == 0) {
                        tv_normal_address.setText("新增");
                        tv_normal_address.setTextColor(getResources().getColor(R.color.tv_gray_match));
                    } else {
                        // The list is turned back into JSON and parsed by JsonUtil so each entry
                        // can be read through MyRow's typed getters.
                        Gson gson = new Gson();
                        String json = gson.toJson(listArray);
                        MyData addresses;
                        addresses = JsonUtil.getMyData(json);

                        // Only rows with is_default equal to 1 update the label; if several match,
                        // the last one wins, and if none match the label keeps its previous text.
                        for (int i = 0; i < addresses.size(); i++) {
                            MyRow itemRow = addresses.get(i);
                            if (itemRow.getInt("is_default") == 1) {
                                tv_normal_address.setText(itemRow.getString("address"));
                                tv_normal_address.setTextColor(getResources().getColor(R.color.black_match));
                            }
                        }
                    }


                } else {
                    // A non-success code shows the server's msg text as a toast and leaves the
                    // label unchanged.
                    UI.showToast(EditUserInfoActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
                // Posted with runOnUiThread so the logout dialog is shown on the main thread
                // whatever thread the callback runs on.
                EditUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注销登录或失效
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditUserInfoActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and its gray overlay, consuming the key, so the activity
        // finishes only when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuWindow != null && menuWindow.isShowing()) {
                menuWindow.dismiss();
                grayUnbg.setVisibility(View.GONE);
                return true;
            }
            if (headPicWindow != null && headPicWindow.isShowing()) {
                headPicWindow.dismiss();
                grayUnbg.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the profile and fills each label that has a value, switching it to the black text
     * color; fields missing from the response keep their defaults.
     */
    private void getUserInfoNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap info = (LinkedTreeMap) row.get("data");
                    nicknameT = (String) info.get("nickname");
                    // Concatenating with "" turns a missing value into the text "null", which is
                    // not empty, so this check passes whenever the key is present or absent.
                    if (!TextUtils.isEmpty(info.get("nickname") + "")) {
                        setEText(R.id.nike, nicknameT);
                        setEColor(R.id.nike, R.color.black_match);
                    }
                    if (!TextUtils.isEmpty(info.get("avatar_url") + "")) {
                        avatar_urlT = (String) info.get("avatar_url");
                        CircleImageView headIcon = (CircleImageView) findViewById(R.id.head_icon);
                        // The same concatenation can yield "null", which is filtered out here so
                        // Glide is only given a real URL.
                        if (!"null".equals(info.get("avatar_url") + "")) {
                            Glide.with(EditUserInfoActivity.this).load(avatar_urlT).into(headIcon);
                        }
                    }
                    if (info.get("gender") != null && !TextUtils.isEmpty(info.get("gender") + "")) {
                        // Numbers arrive as decimals such as "1.0"; stripping ".0" leaves "1". The
                        // value 1 shows "男" and any other value shows "女".
                        genderT = Integer.parseInt((info.get("gender") + "").replace(".0", ""));
                        if (genderT == 1) {
                            setEText(R.id.tv_sex, "男");
                            setEColor(R.id.tv_sex, R.color.black_match);
                        } else {
                            setEText(R.id.tv_sex, "女");
                            setEColor(R.id.tv_sex, R.color.black_match);
                        }
                    }
                    if (info.get("birthday") != null) {
                        if (!TextUtils.isEmpty(info.get("birthday") + "")) {
                            // The birthday comes in as a yyyyMMdd number printed in exponent form,
                            // d.dddddddE7; removing the dot and turning "E7" into "0" leaves the
                            // eight digits plus a trailing 0.
                            String birthdayString = (info.get("birthday") + "").replace(".", "").replace("E7","0");
                            // When the number ends in zero the printed form drops that digit, so
                            // the string is one character short; padding restores the layout. For
                            // example, seven digits plus "0" gives eight characters, padded to
                            // nine, so substring(6, 8) still reads the day.
                            if (birthdayString.length() < 9) {
                                birthdayString = birthdayString + "0";
                            }
                            // A string too short for the three substrings throws here, and the
                            // birthday label is then left as it was.
                            try {
                                String y = birthdayString.substring(0, 4);
                                String m = birthdayString.substring(4, 6);
                                String d = birthdayString.substring(6, 8);
                                setEText(R.id.tv_brithday, y + "-" + m + "-" + d);
                                setEColor(R.id.tv_brithday, R.color.black_match);
                            } catch (Exception e) {
                            }

                        }
                    }

                    // Unlike the other fields, the star sign is cast straight to String, so the
                    // server is expected to send it as text.
                    if (!TextUtils.isEmpty((String) info.get("constellation"))) {
                        setEText(R.id.start_z, (String) info.get("constellation"));
                        setEColor(R.id.start_z, R.color.black_match);
                    }
                    if (info.get("age") != null && !TextUtils.isEmpty(info.get("age") + "")) {
                        // Keeps only the part before the decimal point, so "25.0" is shown as
                        // "25".
                        setEText(R.id.tv_year, (info.get("age") + "").split("\\.")[0]);
                        setEColor(R.id.tv_year, R.color.black_match);
                    }

                } else {
                    UI.showToast(EditUserInfoActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
                EditUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注销登录或失效
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditUserInfoActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    /**
     * Writes the cropped bitmap as a JPEG into the app's internal files directory under one fixed
     * name, replacing the previous image each time, and leaves the file in testFile for upLoad.
     */
    public void saveBitmapFile(Bitmap bitmap) {
        testFile = new File(getFilesDir(), "test1.jpg");//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(testFile));
            if (testFile.exists() && testFile.isFile()) {
                if (testFile.length() / 1024 > 1024) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
            }
            bos.flush();

            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取星座对应的编号
     */
    public int getStartZ(String signName) {
        // Maps a sign name to a number from 1 to 12, starting from the second name in the first
        // row of constellations; any other text, including the placeholder, gives 0.
        return signName.equals("水瓶座") ? 1 :
                signName.equals("双鱼座") ? 2 :
                        signName.equals("白羊座") ? 3 :
                                signName.equals("金牛座") ? 4 :
                                        signName.equals("双子座") ? 5 :
                                                signName.equals("巨蟹座") ? 6 :
                                                        signName.equals("狮子座") ? 7 :
                                                                signName.equals("处女座") ? 8 :
                                                                        signName.equals("天秤座") ? 9 :
                                                                                signName.equals("天蝎座") ? 10 :
                                                                                        signName.equals("射手座") ? 11 :
                                                                                                signName.equals("摩羯座") ? 12 : 0;
    }

    /**
     * Builds the save request from the current label texts and posts it; on success it shows a
     * toast and disables the save button until the next edit.
     */
    public void saveUserInfoNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        // "添加" is the placeholder for an unset value, so the nickname last loaded from the server
        // is sent in its place.
        if (getEText(R.id.nike).trim().equals("添加")) {
            row.put("nickname", nicknameT);
        } else {
            row.put("nickname", getEText(R.id.nike).trim());
        }
        if (avatar_urlT != null && !"null".equals(avatar_urlT)) {
            row.put("avatar_url", avatar_urlT);
        }

        // Gender is sent as "1" for "男" and "2" for any other non-placeholder text; while the
        // placeholder shows, the key is left out.
        if (!"添加".equals(getEText(R.id.tv_sex))) {
            if (getEText(R.id.tv_sex).equals("男")) {
                row.put("gender", "1");
            } else {
                row.put("gender", "2");
            }
        }
        if (getEText(R.id.tv_brithday).equals("添加")) {
            row.put("birthday", "");
        } else {
            // The label's yyyy-MM-dd is sent as yyyyMMdd; an unset birthday is sent as an empty
            // string.
            String brithday = getEText(R.id.tv_brithday).toString().replaceAll("-", "");
            row.put("birthday", brithday);
        }
        // Age is sent exactly as the label shows it, whether that is the server's value or one
        // computed by the date picker.
        row.put("age", getEText(R.id.tv_year) + "");
        if (!getEText(R.id.start_z).equals("添加")) {
            // The sign is sent as its number from getStartZ, not as its name.
            row.put("constellation", getStartZ(getEText(R.id.start_z)) + "");
        } else {
            row.put("constellation", "");

        }
        // The token is added last, so it is always present whatever the other branches did.
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(EditUserInfoActivity.this, "保存成功");
                    notCanSave();
                } else {
                    UI.showToast(EditUserInfoActivity.this, row.getString("msg"));
                }

            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
                EditUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注销登录或失效
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditUserInfoActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }



    /**
     * Created on the main thread during construction, so messages sent from OkHttp's background
     * thread are handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // What 0 is a finished upload: obj holds the new image URL, which is shown, stored for
            // the next save, and enables the save button.
            if (msg.what == 0) {
                Glide.with(EditUserInfoActivity.this).load(msg.obj).into((ImageView) findViewById(R.id.head_icon));
                avatar_urlT = (String) msg.obj;
                canSave();
            } else if (msg.what == 1) {
                ImageView head_pic = (ImageView) findViewById(R.id.head_icon);
                head_pic.setImageDrawable(getResources().getDrawable(R.drawable.icon_tou_normal));
            }
        }
    };

    //为弹出窗口menuwindow 实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Shared by the avatar window (camera and album buttons) and the gender window (male and
        // female buttons), so one switch handles both.
        public void onClick(View v) {
            // The overlay is hidden on every tap, before the branch runs, including taps on ids
            // that fall through to default.
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.btn_carme:
                    // Records the chosen source before the permission check, which may end in an
                    // asynchronous permission request.
                    photoType = 2;
                    verifyCarmePermissions(EditUserInfoActivity.this);
                    break;
                case R.id.btn_pics:
                    photoType = 1;
                    verifyStoragePermissions(EditUserInfoActivity.this);

                    break;
                case R.id.btn_one:
                    setEText(R.id.tv_sex, "男");
                    menuWindow.dismiss();
                    canSave();
                    break;
                case R.id.btn_two:
                    setEText(R.id.tv_sex, "女");
                    menuWindow.dismiss();
                    canSave();
                    break;
                default:
                    break;
            }


        }
    };
    SelectHeadPicPopupWindow headPicWindow;
    SelectPicPopupWindow menuWindow;
    private int photoType = 0;


    /**
     * Opens the album when both storage permissions are already granted; otherwise it asks for
     * both under code 111, and onRequestPermissionsResult continues from there.
     */
    public void verifyStoragePermissions(Activity activity) {
// Check if we have read or write permission
        try {
            int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                // The avatar popup is closed before the picker opens so it is not left behind the
                // new activity.
                headPicWindow.dismiss();
                getPicFromAlbm();
            } else {
                //We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        111
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //检查相机和存储权限后拍照
    public void verifyCarmePermissions(Activity activity) {
// Check if we have camera and write permission
        try {
            // A grant goes straight to the camera; otherwise camera and both storage permissions
            // are requested under code 123, and the result handler continues the flow.
            int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (cameraPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                headPicWindow.dismiss();
                getPicFromCamera();
            } else {
                //We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The album and the camera open only when the first permission asked for (storage
            // for 111, the camera for 123) was granted.
            case 111:
                headPicWindow.dismiss();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbm();
                }
                break;
            case 123:
                headPicWindow.dismiss();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;
            // For this code every requested permission must be granted; getCameraPermission then
            // checks again and takes the photo.
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    getCameraPermission();
                }
        }
    }

    //调用摄像头拍照，注意传入路径
    private void getPicFromCamera() {
        // 指定存储拍照后的图片的路径
        tempFile = new File(Environment.getExternalStorageDirectory()
                .getPath(), System.currentTimeMillis() + ".jpg");
        // The capture intent writes the full-size image into tempFile through EXTRA_OUTPUT instead
        // of returning a thumbnail.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority string must match the provider declared in the manifest, and the same
            // string is used again in onActivityResult.
            contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.rh.match.FileProvider", tempFile);
        } else {
            contentUri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // The photo comes back under CAMERA_REQUEST_CODE, where onActivityResult sends tempFile to
        // cropPhoto.
        startActivityForResult(intent, CAMERA_REQUEST_CODE);

    }

    /**
     * 获取相机权限，已授权则拍照
     */
    private void getCameraPermission() {
        // Takes the photo when the camera permission is already granted, and otherwise requests it
        // under CAMERA_PERMISSION_REQUEST_CODE.
        String[] permissions = {CAMERA_PERMISSION};
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            getPicFromCamera();
        } else {
            ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    //调用外部存储相册
    private void getPicFromAlbm() {

        // The pick result returns under ALBUM_REQUEST_CODE with the chosen image's URI in getData.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/png/jpg/jpeg");
        startActivityForResult(photoPickerIntent, ALBUM_REQUEST_CODE);
    }

    //裁剪头像图片
    private void cropPhoto(Uri uri) {
        // Starts an external crop activity for a 1:1 crop scaled to 300 by 300 pixels, written as
        // JPEG to a fixed file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//临时授予目标应用对该Uri的写权限
        //传递data
        intent.setDataAndType(uri, "image/png/jpg/jpeg");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // Width and height ratios of 1 force a square crop area.
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        // The cropped image is scaled to 300 by 300 pixels.
        intent.putExtra("outputY", 300);


        // The crop output goes to small.jpg in the external storage root; the crop result branch
        // reads this same URI back.
        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/" + "small.jpg");


        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content URI is rebuilt from tempFile, which keeps the path set before the camera was
        // launched.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.rh.match.FileProvider", tempFile);
                cropPhoto(contentUri);
            } else {
                cropPhoto(Uri.fromFile(tempFile));
            }
        } else if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            //启动裁剪
            uri = data.getData();
            // The picked image is handed straight to the crop activity.
            cropPhoto(uri);
        } else if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK) {
            // The crop output is decoded from uritempFile, written to the internal file by
            // saveBitmapFile, and then uploaded; only a FileNotFoundException from opening the URI
            // is caught here.
            if (uritempFile != null) {
                try {
                    Bitmap image = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                    saveBitmapFile(image);
                    upLoad(testFile);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == REQUESTNIKENAME && resultCode == RESULT_OK && data != null && data.getStringExtra("nikeName") != null && !TextUtils.isEmpty(data.getStringExtra("nikeName"))) {
            // Only a non-empty nickname from EditNikeNameActivity replaces the label and enables
            // the save button.
            setEText(R.id.nike, data.getStringExtra("nikeName"));
            canSave();
        }


    }

    /**
     * 设置保存按钮不可用
     */
    private void notCanSave() {
        // Gray text plus setEnabled(false) marks the save button as done; saveUserInfoNetWork
        // calls this after a successful save.
        TextView save = (TextView) findViewById(R.id.save);
        save.setTextColor(getResources().getColor(R.color.gray_match));
        findViewById(R.id.save).setEnabled(false);
    }

    /**
     * 设置保存按钮可用
     */
    private void canSave() {
        // Red text plus setEnabled(true) marks unsaved edits; every edit path calls this.
        TextView save = (TextView) findViewById(R.id.save);
        save.setTextColor(getResources().getColor(R.color.my_red));
        findViewById(R.id.save).setEnabled(true);
    }


    /**
     * Sends the file as the "image" part of a multipart form to default/upload-image, then reports
     * the returned URL through the handler.
     */
    private void upLoad(File file) {
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);


        // With a null file the form is still posted, just without the image part.
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("png/jpg/jpeg"), file);
            String filename = file.getName();
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            requestBody.addFormDataPart("image", filename, body);
        }
        Request request = new Request.Builder().url(BC.INTERNET_URL + "default/upload-image").post(requestBody.build()).build();


        // newBuilder derives a client with a 5 second read timeout for this one call, and enqueue
        // runs it off the main thread.
        okHttpClient.newBuilder()
                //设置超时
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A network failure is only logged; the avatar and save button stay as
                        // they were.
                        Log.e("e", "e");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {


                        // The body can be read only once, so it is kept in a string and then
                        // parsed into a MyRow.
                        String string = response.body().string();


                        MyRow row = JsonUtil.getRow(string);
                        if (row.getInt("code") == BC.SUCCCODE) {
                            MyRow r = (MyRow) row.get("data");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = r.getString("url");
                            // The callback runs on an OkHttp worker thread, so the URL is passed
                            // to the main-thread handler instead of touching views here.
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            // The failure toast is posted to the UI thread for the same reason.
                            EditUserInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UI.showToast(EditUserInfoActivity.this, "图片上传失败，请稍后再试");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Routes each tapped view by its id to back, save, the popups, the nickname editor, the date
     * picker or the address screen.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.gray_unbg:
                // A tap on the overlay keeps it visible only while the popup it belongs to, chosen
                // by SelectPopType, is still showing.
                if (SelectPopType == 1) {//性别
                    if (menuWindow != null) {
                        if (menuWindow.isShowing()) {
                            grayUnbg.setVisibility(View.VISIBLE);
                        } else {
                            grayUnbg.setVisibility(View.GONE);
                        }
                    }
                } else if (SelectPopType == 2) {//头像
                    if (headPicWindow != null) {
                        if (headPicWindow.isShowing()) {
                            grayUnbg.setVisibility(View.VISIBLE);
                        } else {
                            grayUnbg.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            case R.id.save:
                // Saving needs a session with a non-empty token, the same check used for the
                // initial load.
                if (BC.session.m != null && BC.session.m.access_token != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
                    saveUserInfoNetWork("user/user-info");
                }
                break;
            case R.id.delect_head_pic:
                SelectPopType = 2;
                // The window made in initViews is reused; a new one is built only if none exists.
                if (headPicWindow != null) {
                    headPicWindow.showAtLocation(findViewById(R.id.edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    headPicWindow = new SelectHeadPicPopupWindow(EditUserInfoActivity.this, itemsOnClick, grayUnbg);
                    //显示窗口
                    headPicWindow.showAtLocation(findViewById(R.id.edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                }
                grayUnbg.setVisibility(View.VISIBLE);


                break;
            case R.id.ll_edit_nike:
                // The current nickname is passed as "oldNike" unless it is empty or the
                // placeholder, in which case the editor opens without it.
                if (!TextUtils.isEmpty(getEText(R.id.nike)) && !getEText(R.id.nike).equals("添加")) {
                    startActivityForResult(new Intent(this, EditNikeNameActivity.class).putExtra("oldNike", getEText(R.id.nike)), REQUESTNIKENAME);
                } else {
                    startActivityForResult(new Intent(this, EditNikeNameActivity.class), REQUESTNIKENAME);
                }
                break;
            case R.id.ll_select_sex:
                SelectPopType = 1;
                // A new gender window is built on every tap, and menuWindow then points to the
                // latest one for onKeyDown and the overlay check.
                menuWindow = new SelectPicPopupWindow(EditUserInfoActivity.this, itemsOnClick, grayUnbg);
                //显示窗口
                menuWindow.showAtLocation(findViewById(R.id.edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                grayUnbg.setVisibility(View.VISIBLE);
                break;
            case R.id.select_bridthday:
                showDatePicker();
                break;
            case R.id.select_address://选择地址
                // Started without a result code; onResume reloads the address list when this
                // activity returns to the front.
                startActivity(new Intent(this, SelectAddressActivity.class));
                break;
        }
    }

    //计算年龄
    public static int getAgeFromBirthTime(Date birthTime) {
        // Whole years from birthTime up to now, lowered by one when this year's birthday has not
        // come yet; a null date gives 0.
        int age = 0;
        // 得到当前时间的年、月、日
        if (birthTime != null) {
            Calendar cal = Calendar.getInstance();
            int year1 = cal.get(Calendar.YEAR);
            int month1 = cal.get(Calendar.MONTH) + 1;
            int day1 = cal.get(Calendar.DATE);

            cal.setTime(birthTime);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH) + 1;
            int dayOfMonthBirth = cal.get(Calendar.DATE);

            // Years are subtracted first and then corrected using month and day. For example, 30
            // years apart with the birthday in month 5 on day 20, checked on day 10 of month 5,
            // gives monthNow 0 and dayOfMonthNow -10, so the age is 29.
            age = year1 - yearBirth;
            int monthNow = month1 - monthBirth;
            int dayOfMonthNow = day1 - dayOfMonthBirth;
            // The result is clamped to 0 before the birthday correction runs.
            if (age <= 0) {
                age = 0;
            }
            if (monthNow < 0) {
                age = age - 1;
            } else if (monthNow == 0) {
                if (dayOfMonthNow < 0) {
                    age = age - 1;
                }
            }
        }
        return age;

    }

    /**
     * 弹出日期选择器
     */
    @RequiresApi(api = 24)
    private void showDatePicker() {

        // Opens a year/month/day picker whose latest selectable day is today; a confirmed choice
        // fills the birthday, age and sign labels and enables the save button.
        Calendar startDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] split = sdf.format(new Date()).split("-");

        //注意月份是以0开始的，所以这里实际取出来的月份会减一
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // Today's date is formatted and parsed back into parts, and the month is lowered by one to
        // match Calendar's 0-based months, so future days cannot be picked.
        endDate.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));

        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String[] split = sdf.format(date).split("-");
                String ds = split[0] + "-" + split[1] + "-" + split[2];
                // The label gets the yyyy-MM-dd form that saveUserInfoNetWork later turns into
                // yyyyMMdd by removing the dashes.
                setEText(R.id.tv_brithday, ds);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
                Date dt = new Date();
                long toNow = dt.getTime();
                String nowDate = sdf1.format(toNow);
                int nowYear = Integer.parseInt(nowDate);
                int year = Integer.parseInt(split[0]);
                // The age and sign are worked out again from each chosen date, so they always
                // match the birthday shown.
                setEText(R.id.tv_year, getAgeFromBirthTime(date) + "");
                setEText(R.id.start_z, getConstellations(ds));
                canSave();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleSize(14)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(getResources().getColor(R.color.black_match))
                .setSubmitColor(getResources().getColor(R.color.black_match))
                .setCancelColor(getResources().getColor(R.color.black_match))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setTextXOffset(-20, 0, 20, 0, 0, 0)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();

        pvTime.show();

    }

    /**
     * Expects a yyyy-MM-dd string and picks the sign from the month's row in constellations,
     * comparing the day with that month's boundary in date[].
     */
    public String getConstellations(String date) {
        String result = "";
        String split[] = date.split("-");
        // The month picks the index: month 03 uses index 2, so its boundary day is date[2], which
        // is 21.
        int day = this.date[Integer.parseInt(split[1]) - 1];
        String[] constellation = this.constellations[Integer.parseInt(split[1]) - 1];
        // With that boundary, day 25 is on or after 21 and gives the row's second name, while day
        // 10 gives the first.
        if (Integer.parseInt(split[2]) >= day) {
            result = constellation[1];
            return result;
        } else {
            result = constellation[0];
        }
        return result;


    }
}
