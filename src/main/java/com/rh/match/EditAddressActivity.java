/*
 * Edits an existing delivery address that arrives as JSON under the "editRow" extra. onCreate
 * fills the form and keeps the row's id and area ids. The area picker writes its choice into the
 * pending province_id2, city_id2 and district_id2 fields and address_name. Only the picker's
 * finish button copies them into the ids that will be saved. The save button checks that name,
 * phone and detail are filled and that the phone passes PhoneAuthUtils.isMobileNO, then posts
 * everything, including the row id, to user/address-save. A success code closes the screen.
 */
package com.rh.match;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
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
import com.smarttop.library.utils.LogUtil;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;

import java.util.HashMap;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {

    /**
     * Id of the address being edited. It is sent back so the server updates this row.
     */
    private String id;
    private String province_id;
    private String city_id;
    private String district_id;
    private String address_name;
    /**
     * Pending area from the picker, held apart so that closing the picker without pressing finish
     * leaves the saved area unchanged.
     */
    private String province_id2;
    private String city_id2;
    private String district_id2;
    private BottomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        String editRow = getIntent().getStringExtra("editRow");
        MyRow row = JsonUtil.getRow(editRow);
        // Concatenating with "" turns a missing value into the text "null", which would then be
        // sent as is.
        id = "" + row.get("id");
        province_id = "" + row.get("province_id");
        city_id = "" + row.get("city_id");
        district_id = "" + row.get("district_id");
        setEText(R.id.name, row.getString("name"));
        setEText(R.id.phone, row.getString("mobile"));
        // The three area names are joined with no separator, the same way onAddressSelected builds
        // address_name.
        setEText(R.id.address_are, row.getString("province") + row.getString("city") + row.getString("district"));
        setEText(R.id.detail, row.getString("detail"));
    }

    public void saveAddressNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("name", getEText(R.id.name).trim());
        row.put("mobile", getEText(R.id.phone).trim());
        row.put("province_id", province_id);
        row.put("city_id", city_id);
        row.put("district_id", district_id);
        row.put("detail", getEText(R.id.detail).trim());
        row.put("access_token", BC.session.m.access_token);
        // The area ids are the originals unless the picker's finish button replaced them.
        row.put("id", id);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow m = (MyRow) o;
                if (m.getDouble("code") == BC.SUCCCODE) {
                    finish();
                } else {
                    UI.showToast(EditAddressActivity.this, m.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object row) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditAddressActivity.this);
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
            case R.id.select_address_are:
                //弹出底部弹窗
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = new BottomDialog(this);
                    dialog.selector.finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing chosen yet keeps the address's own area.
                            if (address_name != null) {
                                // Commits the pending selection. Picking, say, only a province
                                // leaves city_id and district_id as empty strings.
                                province_id = province_id2;
                                city_id = city_id2;
                                district_id = district_id2;
                                ((TextView) findViewById(R.id.address_are)).setText(address_name);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);//点击弹窗外部，弹窗消失
                    dialog.setOnAddressSelectedListener(this);

                    dialog.setDialogDismisListener(this);


                    dialog.setTextSize(14);
                    dialog.setIndicatorBackgroundColor(R.color.my_red);
                    dialog.setTextSelectedColor(R.color.tv_gray_match);
                    dialog.setTextUnSelectedColor(R.color.my_red);
                    dialog.setSelectorAreaPositionListener(this);//返回省市列表位置


                    dialog.show();
                }
                break;
            case R.id.save:
                // Every text field must be non-empty after trimming before the phone format is
                // checked.
                if (!TextUtils.isEmpty(getEText(R.id.name).trim()) && !TextUtils.isEmpty(getEText(R.id.phone).trim()) && !TextUtils.isEmpty(getEText(R.id.detail).trim())) {
                    if (PhoneAuthUtils.isMobileNO(getEText(R.id.phone).trim())) {
                        saveAddressNetWork("user/address-save");
                    } else {
                        UI.showToast(this, "手机号码格式不正确");
                    }
                } else {
                    UI.showToast(this, "请填写完整信息");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // A missing level adds nothing. With a province and a city but no county, s holds just the
        // two names joined together and district_id2 is an empty string.
        String s = (province == null ? "" : province.name) + (city == null ? "" : city.name) + (county == null ? "" : county.name);
        province_id2 = province == null ? "" : province.id + "";
        city_id2 = city == null ? "" : city.id + "";
        district_id2 = county == null ? "" : county.id + "";
        address_name = s;
    }

    @Override
    public void dialogclose() {
        // Guards against a close callback arriving before the picker exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void getSelectedArea() {
    }

    @Override
    public void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition) {
        // The positions are only logged; no state changes.
        LogUtil.d("数据", "省份位置=" + provincePosition);
        LogUtil.d("数据", "城市位置=" + cityPosition);
        LogUtil.d("数据", "乡镇位置=" + countyPosition);
        LogUtil.d("数据", "街道位置=" + streetPosition);
    }
}
