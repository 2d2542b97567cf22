package com.rh.match;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.db.manager.AddressDictManager;
import com.smarttop.library.utils.LogUtil;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;

import java.util.HashMap;

/**
 * 添加地址
 * 
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener,
        AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {
    final String MYTAB = "t_test";
    final String ID = "id";
    final String MYPID = "parentId";
    final String CODE = "code";

    final String Name = "name";
    private EditText et_name, et_phone, et_detail;
    private TextView tv_address_are, tv_save;
    private AddressDictManager addressDictManager;
    private BottomDialog dialog;
    private LinearLayout ll_save;

    /**
     * Confirmed area ids that are sent on save. They stay empty until an area is confirmed in the
     * dialog.
     */
    private String province_id = "";
    private String city_id = "";
    private String district_id = "";

    /**
     * Pending selection from the area dialog. It is copied into province_id, city_id and
     * district_id only when the dialog's finish button is pressed.
     */
    private String province_id2 = "";
    private String city_id2 = "";
    private String district_id2 = "";
    private String address_name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) this.findViewById(R.id.back_shop_des);
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(fontFace);

        et_name = (EditText) findViewById(R.id.name);
        et_phone = (EditText) findViewById(R.id.phone);
        et_detail = (EditText) findViewById(R.id.detail);
        tv_address_are = (TextView) findViewById(R.id.address_are);

        tv_save = (TextView) findViewById(R.id.tv_save);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        // Every field gets a watcher, so any edit re-evaluates whether saving is allowed.
        et_name.addTextChangedListener(new MyWatch());
        et_phone.addTextChangedListener(new MyWatch());
        et_detail.addTextChangedListener(new MyWatch());
        tv_address_are.addTextChangedListener(new MyWatch());
    }


    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_save:
                //判断数据
                if (!TextUtils.isEmpty(getEText(R.id.name).trim())
                        && !TextUtils.isEmpty(getEText(R.id.phone).trim())
                        && !TextUtils.isEmpty(getEText(R.id.detail).trim())) {
                    // Fields are trimmed before the check, so whitespace-only input counts as
                    // empty. The phone is then checked for mobile format before any request is
                    // sent.
                    if (!PhoneAuthUtils.isMobileNO(getEText(R.id.phone).trim())) {
                        UI.showToast(this, "手机号码格式不正确");
                        return;
                    } else {
                        saveAddressNetWork("user/address-save");
                    }
                } else {
                    UI.showToast(this, "请填写完整信息");
                }
                break;
            case R.id.select_address_are:
                if (dialog != null) {
                    dialog.show();
                } else {
                    // The dialog is built once and reused. Listeners and styling are set only on
                    // this first creation; later clicks just show it again.
                    dialog = new BottomDialog(this);
                    dialog.selector.finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming commits the pending ids and the label together, so the
                            // ids sent match the area shown on screen.
                            province_id = province_id2;
                            city_id = city_id2;
                            district_id = district_id2;
                            ((TextView) findViewById(R.id.address_are)).setText(address_name);
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnAddressSelectedListener(this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setDialogDismisListener(this);
                    dialog.setTextSize(14);
                    dialog.setIndicatorBackgroundColor(R.color.my_red);
                    dialog.setTextSelectedColor(R.color.tv_gray_match);
                    dialog.setTextUnSelectedColor(R.color.my_red);
                    dialog.setSelectorAreaPositionListener(this);
                    dialog.show();
                }
                break;
        }

    }

    /**
     * double类型数字转为int类型
     */
    public int double2Int(String num) {
        // Truncates without rounding, so "12.9" gives 12 and "-3.7" gives -3. Empty or null input
        // gives -1.
        int result = -1;
        if (!TextUtils.isEmpty(num)) {
            if (num.contains(".")) {
                int pos = num.indexOf('.');
                num = num.substring(0, pos);
                result = Integer.parseInt(num);
            } else {
                result = Integer.parseInt(num);
            }

        }
        return result;
    }


    /**
     * 保存地址信息接口请求
     */
    public void saveAddressNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("name", getEText(R.id.name).trim());
        row.put("mobile", getEText(R.id.phone).trim());
        // These area ids are empty strings if no area has been confirmed yet.
        row.put("province_id", province_id);
        row.put("city_id", city_id);
        row.put("district_id", district_id);
        row.put("detail", getEText(R.id.detail).trim());
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                final MyRow m = (MyRow) o;
                // Both outcomes show the server's msg, but the screen closes only when code equals
                // BC.SUCCCODE.
                if (m.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(AddAddressActivity.this, m.getString("msg"));
                    finish();
                } else {
                    UI.showToast(AddAddressActivity.this, m.getString("msg"));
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(AddAddressActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }


    @Override
    public void onClick(View v) {

    }



    // 所有信息填写完整时启用保存按钮
    private class MyWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // Saving stays disabled while any field is blank or the area text is still the
            // placeholder "所在地区".
            if (TextUtils.isEmpty(et_name.getText().toString().trim()) || TextUtils.isEmpty(et_phone.getText().toString().trim())
                    || TextUtils.isEmpty(et_detail.getText().toString().trim()) || tv_address_are.getText().toString().trim().equals("所在地区") || TextUtils.isEmpty(tv_address_are.getText().toString().trim())) {
                ll_save.setEnabled(false);
                tv_save.setTextColor(getResources().getColor(R.color.gray_match));
            } else {
                ll_save.setEnabled(true);
                tv_save.setTextColor(getResources().getColor(R.color.my_red));
            }
        }
    }


    public void getAddressDataNetWork(String methodname) {

    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // The label joins the province, city and county names with no separator and skips null
        // parts, so names A, B and C give "ABC".
        String result =
                (province == null ? "" : province.name) + (city == null ? "" : city.name) +
                        (county == null ? "" : county.name);
        // The ids are stored as strings because the request map holds only string values; a
        // missing level gives an empty id, as the label skips it.
        province_id2 = province == null ? "" : province.id + "";
        city_id2 = city == null ? "" : city.id + "";
        district_id2 = county == null ? "" : county.id + "";
        address_name = result;
    }

    @Override
    public void dialogclose() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void getSelectedArea() {


    }

    @Override
    public void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition) {
        LogUtil.d("数据", "省份位置=" + provincePosition);
        LogUtil.d("数据", "城市位置=" + cityPosition);
        LogUtil.d("数据", "乡镇位置=" + countyPosition);
        LogUtil.d("数据", "街道位置=" + streetPosition);
    }
}
