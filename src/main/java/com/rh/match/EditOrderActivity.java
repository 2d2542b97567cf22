/*
 * Lets the user confirm one product, choose a delivery address and submit an order for it.
 * onCreate parses the product from the "shopRow" extra into shopRowData, shows its picture, name
 * and price, then fetches the address list and preselects the entry flagged is_default. The chosen
 * address id is kept in field id, set either by that lookup or by onActivityResult when
 * SelectAddressActivity returns a "row". Tapping commit fetches the list again to confirm that id
 * still exists, and only then posts order/submit. On success the product and order values are
 * written to BC static fields, and the user moves to ConfigOrderPriceActivity for charged products
 * or OrderFinishActivity for free ones, closing this screen.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;

public class EditOrderActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult in doWork; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    private int REQUEST_SET_GET_SHOP_ADDRESS_CODE = 444;
    /**
     * Written by checkHaveThisAddressIdNetWork, which resets it to false before each scan so a
     * match from an earlier check cannot carry over.
     */
    private boolean haveThisAddress = false;
    /**
     * id is the selected address id sent as address_id; null or empty means no address is chosen,
     * which the commit branch of doWork rejects. goods_id and goods_url are copied from the
     * product row.
     */
    private String id, goods_id, goods_url;

    /**
     * Compared with BC.shopTypeFree and BC.shopTypeCharge to pick the displayed price and the
     * screen opened after a successful submit.
     */
    private int shopType;
    private MyRow shopRowData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        // The caller must pass the product as a JSON string under "shopRow"; its id, pic_url,
        // name, goods_url, type and price keys are read here and again when submitting.
        String shopRow = getIntent().getStringExtra("shopRow");
        shopRowData = JsonUtil.getRow(shopRow);
        goods_id = shopRowData.getString("id");

        ImageView shopImg = (ImageView) findViewById(R.id.shop_img);
        TextView tvShopName = (TextView) findViewById(R.id.shop_name);

        Glide.with(this).load(shopRowData.getString("pic_url")).asBitmap().into(shopImg);

        tvShopName.setText(shopRowData.getString("name"));

        goods_url = shopRowData.getString("goods_url");
        shopType = shopRowData.getInt("type");

        // Free products always show a zero price whatever their price field holds; others show the
        // double appended to the currency sign, so 12 displays as "￥12.0" and 12.5 as "￥12.5".
        if (shopType == BC.shopTypeFree) {
            setEText(R.id.price, "￥0.0");
        } else {
            setEText(R.id.price, "￥" + shopRowData.getDouble("price"));
        }

        // The address request runs asynchronously, so id can still be null if commit is tapped
        // before it answers; TextUtils.isEmpty treats null as empty, so that tap only shows the
        // toast.
        getAddressListNetWork("user/address-list");
    }


    /**
     * 获取地址列表
     */
    public void getAddressListNetWork(String medthname) {
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                MyRow row = (MyRow) object;
                // The server code is read as a double and compared with BC.SUCCCODE; any other
                // code shows the server's msg as a toast.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> l = (LinkedTreeMap<String, Object>) row.get("data");
                    // The list is serialized back to JSON with Gson and reparsed by
                    // JsonUtil.getMyData so that each address can be read through MyRow getters.
                    ArrayList<MyRow> listArray = (ArrayList<MyRow>) l.get("list");

                    // With no saved addresses the placeholder is shown and the address card
                    // hidden; id is left as it was.
                    if (listArray.size() == 0) {
                        findViewById(R.id.select_address_normal).setVisibility(View.VISIBLE);
                        findViewById(R.id.select_address_show).setVisibility(View.GONE);
                    } else {
                        Gson gson = new Gson();
                        String str = gson.toJson(listArray);
                        MyData d = JsonUtil.getMyData(str);
                        // Every entry with is_default equal to 1 fills the card, so if several are
                        // flagged the last one wins; if none is, visibility is not changed and id
                        // stays unset.
                        for (int i = 0; i < d.size(); i++) {
                            MyRow itemRow = d.get(i);
                            if (itemRow.getInt("is_default") == 1) {
                                findViewById(R.id.select_address_normal).setVisibility(View.GONE);
                                findViewById(R.id.select_address_show).setVisibility(View.VISIBLE);
                                setEText(R.id.selected_address_name, itemRow.getString("name"));
                                setEText(R.id.selected_address_phone, itemRow.getString("mobile"));
                                setEText(R.id.selected_address_context, itemRow.getString("address"));
                                id = itemRow.getString("id");
                            }
                        }
                    }
                } else {
                    UI.showToast(EditOrderActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object object) {
                // onLogOut posts the logout dialog to the UI thread before showing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditOrderActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * 获取地址列表，检查所选地址是否仍存在
     */
    public void checkHaveThisAddressIdNetWork(String medthname) {
        // Sends the same request as getAddressListNetWork, but as a check made on every commit tap
        // just before the order is submitted.
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                MyRow row = (MyRow) object;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> l = (LinkedTreeMap<String, Object>) row.get("data");
                    ArrayList<MyRow> listArray = (ArrayList<MyRow>) l.get("list");

                    // An empty list shows the placeholder but neither clears id nor submits the
                    // order.
                    if (listArray.size() == 0) {
                        findViewById(R.id.select_address_normal).setVisibility(View.VISIBLE);
                        findViewById(R.id.select_address_show).setVisibility(View.GONE);
                    } else {
                        Gson gson = new Gson();
                        String str = gson.toJson(listArray);
                        MyData d = JsonUtil.getMyData(str);
                        haveThisAddress = false;
                        for (int i = 0; i < d.size(); i++) {
                            MyRow itemRow = d.get(i);
                            // A match refreshes the card with the server's current name, mobile
                            // and address, so edits made elsewhere appear before submission.
                            if (itemRow.getString("id").equals(id)) {
                                findViewById(R.id.select_address_normal).setVisibility(View.GONE);
                                findViewById(R.id.select_address_show).setVisibility(View.VISIBLE);
                                setEText(R.id.selected_address_name, itemRow.getString("name"));
                                setEText(R.id.selected_address_phone, itemRow.getString("mobile"));
                                setEText(R.id.selected_address_context, itemRow.getString("address"));
                                haveThisAddress = true;
                            }
                        }
                        // order/submit is called only from this branch, so every submission
                        // follows a fresh confirmation that the address id still exists on the
                        // server.
                        if (haveThisAddress) {
                            //提交订单信息
                            SubmitOrderNetWork("order/submit");
                        } else {//地址信息找不到，清空id
                            findViewById(R.id.select_address_normal).setVisibility(View.VISIBLE);
                            findViewById(R.id.select_address_show).setVisibility(View.GONE);
                            // Clearing id makes the next commit tap show the "choose an address"
                            // toast instead of rechecking a removed address.
                            id = "";
                        }
                    }
                } else {
                    UI.showToast(EditOrderActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditOrderActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes or canceled selections are ignored, keeping the current
        // address.
        if (requestCode == REQUEST_SET_GET_SHOP_ADDRESS_CODE
                && resultCode == RESULT_OK) {
            if (data.getStringExtra("row") != null
                    && !TextUtils.isEmpty(data.getStringExtra("row"))) {
                // The returned row is JSON with name, mobile, address and id keys; its id replaces
                // any address preselected from the default flag.
                String r = data.getStringExtra("row");
                MyRow row = JsonUtil.getRow(r);
                findViewById(R.id.select_address_normal).setVisibility(View.GONE);
                findViewById(R.id.select_address_show).setVisibility(View.VISIBLE);
                setEText(R.id.selected_address_name, row.getString("name"));
                setEText(R.id.selected_address_phone, row.getString("mobile"));
                setEText(R.id.selected_address_context, row.getString("address"));
                id = row.getString("id");
            }
        }
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.commit:
                // Commit is refused until an address id exists; otherwise the address list is
                // checked first, and that check submits the order.
                if (TextUtils.isEmpty(id)) {
                    UI.showToast(this, "请选择收货地址");
                } else {
                    //查询是否有这条地址信息
                    checkHaveThisAddressIdNetWork("user/address-list");
                }
                break;
            case R.id.set_get_shop_address:
                // Opens the picker with extra isfromEditorder set to "1"; its answer arrives in
                // onActivityResult under request code 444.
                startActivityForResult(new Intent(EditOrderActivity.this, SelectAddressActivity.class)
                                .putExtra("isfromEditorder", "1"),
                        REQUEST_SET_GET_SHOP_ADDRESS_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Posts an order for exactly one unit of goods_id, using the address id current at call time
     * and the trimmed remark text.
     */
    private void SubmitOrderNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("address_id", id);
        // The remark is read from the et_remoke view and trimmed, so whitespace-only input is sent
        // as an empty string.
        row.put("remark", getEText(R.id.et_remoke).toString().trim());
        MyRow rInfo = new MyRow();
        rInfo.put("goods_id", goods_id);
        rInfo.put("num", 1);
        Gson gson = new Gson();
        // goods_info is sent as a JSON string built by Gson from a row holding goods_id and a num
        // of 1.
        String rInfoStr = gson.toJson(rInfo);
        row.put("goods_info", rInfoStr);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                MyRow row = (MyRow) object;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> r = (LinkedTreeMap<String, Object>) row.get("data");
                    // Gson parses JSON numbers inside a LinkedTreeMap as Double, so an order_id of
                    // 123 arrives as 123.0; its long value gives "123". An id sent as text is kept.
                    String order_id = r.get("order_id") instanceof Number ? "" + ((Number) r.get("order_id")).longValue() : "" + r.get("order_id");
                    //保存数据到BC中
                    BC.goods_id = goods_id;
                    BC.orderId = order_id;
                    BC.goods_url = goods_url;
                    BC.orderType = shopType;
                    // A type matching neither charge nor free still stores the BC fields but opens
                    // no screen and leaves this activity open.
                    if (shopType == BC.shopTypeCharge) {//跳转到配置价格页面
                        startActivity(new Intent(EditOrderActivity.this, ConfigOrderPriceActivity.class)
                                .putExtra("goods_id", "" + goods_id)
                                .putExtra("price", "" + shopRowData.getDouble("price"))
                                .putExtra("order_id", order_id));
                        finish();
                    } else if (shopType == BC.shopTypeFree) {//跳转到订单完成页面
                        // Both branches pass price as a double rendered as text, for example "0.0"
                        // or "12.5", and close this screen after starting the next one.
                        startActivity(new Intent(EditOrderActivity.this, OrderFinishActivity.class)
                                .putExtra("goods_url", goods_url)
                                .putExtra("price", "" + shopRowData.getDouble("price"))
                                .putExtra("order_id", order_id)
                                .putExtra("goods_id", "" + goods_id));
                        finish();
                    }
                } else {
                    // A non-success code shows the server's msg and leaves the screen open, so
                    // commit can be tapped again.
                    UI.showToast(EditOrderActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(EditOrderActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
}
