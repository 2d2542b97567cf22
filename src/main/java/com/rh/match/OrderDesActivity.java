/*
 * Shows the detail screen for one order: recipient, price, remark, carrier and tracking number,
 * goods preview and a timeline of shipping events. onCreate first fills the recipient fields from
 * Intent extras so the screen is not blank, then starts two independent GET requests keyed by
 * order_id. The express-detail request fills the goods image, name and tracking timeline and
 * stores express_no, and the order-detail request overwrites the recipient fields and remark with
 * server values. Both callbacks can write the carrier fields, so the order in which they arrive
 * matters. doWork handles taps: back, opening goods_url in a web view, and copying the stored
 * express_no.
 */
package com.rh.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.OrderStatusAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDesActivity extends BaseActivity{
    private MyListView listView;
    private TextView orderNo;
    /**
     * All three come from Intent extras in onCreate; goods_url decides whether the link tap does
     * anything, and from is read when the back icon is tapped.
     */
    private String order_id, from, goods_url;
    private ImageView shopImg;//下单商品预览图
    private TextView tvShopName;
    private LinearLayout ll_copy;
    /**
     * Set only when the express-detail response contains a list; until then it stays null and the
     * copy tap does nothing.
     */
    private String express_no;//快递单号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_des);
        //设置返回键的
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        // The back TextView is drawn with the icon font from assets, so its text renders as a
        // glyph rather than as letters.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        listView = (MyListView) findViewById(R.id.order_status_list);
        order_id = getIntent().getStringExtra("order_id");
        goods_url = getIntent().getStringExtra("goods_url");
        shopImg = (ImageView) findViewById(R.id.shop_img);
        tvShopName = (TextView) findViewById(R.id.shop_name);
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);

        // Any exception thrown while starting the express request is swallowed here, so the
        // recipient fields below are still filled and the detail request is still sent.
        try {
            getKuaiDiDesByOrderIdNetWork("order/express-detail", order_id);//获取快递
        } catch (Exception e) {
        }

        from = getIntent().getStringExtra("from");
        //初始化一遍，后期再调用接口
        setEText(R.id.get_shoppersion_name, getIntent().getStringExtra("name"));
        setEText(R.id.get_shoppersion_address, getIntent().getStringExtra("address"));
        setEText(R.id.phone, getIntent().getStringExtra("mobile"));
        // String concatenation turns a missing pay_price extra into "null元"; for example "12.50"
        // becomes "12.50元".
        setEText(R.id.tv_price, getIntent().getStringExtra("pay_price") + "元");
        //请求订单详情接口
        getOrderDesNetWork("order/detail");
    }

    //获取订单详情用来展示用户的地址信息
    private void getOrderDesNetWork(String medthName) {
        // The endpoint is the base URL with the method path appended, for example BC.INTERNET_URL
        // followed by "order/detail".
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        // Prefixing with "" sends the text "null" rather than a null value when the order_id extra
        // was missing.
        row.put("order_id", "" + order_id);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // Only a response whose code equals BC.SUCCCODE is read; any other code shows the
                // server's msg as a toast and leaves the screen as it is.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lt = (LinkedTreeMap) row.get("data");
                    // The null check must come first because "" + null yields "null", which is not
                    // empty; without it a missing remark would show the word null instead of
                    // hiding the row.
                    if (lt.get("remark") == null || TextUtils.isEmpty("" + lt.get("remark"))) {
                        setEText(R.id.remark, "");
                        hide(R.id.ll_remark);
                    } else {
                        setEText(R.id.remark, "" + lt.get("remark"));
                        show(R.id.ll_remark);
                    }
                    // The tracking number is shown only when the carrier name is non-empty.
                    // Otherwise (empty or null) the carrier label reads 暂无物流.
                    if (lt.get("express") == null || TextUtils.isEmpty("" + lt.get("express"))) {
                        setEText(R.id.kuaidi_no, "");
                        setEText(R.id.order_name, "暂无物流");
                    } else {
                        setEText(R.id.kuaidi_no, "" + lt.get("express_no"));
                        setEText(R.id.order_name, "" + lt.get("express"));
                    }
                    // Server values replace the ones taken from the Intent extras; a key absent
                    // from data shows as "null".
                    setEText(R.id.get_shoppersion_name, "" + lt.get("name"));
                    setEText(R.id.get_shoppersion_address, "" + lt.get("address"));
                    setEText(R.id.phone, "" + lt.get("mobile"));
                    setEText(R.id.tv_price, lt.get("pay_price") + "元");

                } else
                    UI.showToast(OrderDesActivity.this, row.getString("msg"));

            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OrderDesActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object e) {
                // The dialog is posted with runOnUiThread so it is shown on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OrderDesActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    //根据订单ID获取订单快递详情
    private void getKuaiDiDesByOrderIdNetWork(String methodname, String order_id) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("order_id", "" + order_id);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    try {
                        LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                        // Glide loads goods_pic as a bitmap into the preview image; a missing key
                        // turns the URL into "null".
                        Glide.with(OrderDesActivity.this).load("" + hm.get("goods_pic")).asBitmap().into(shopImg);
                        tvShopName.setText("" + hm.get("goods_name"));

                        // The quantity text is fixed at X1 whatever the response contains.
                        setEText(R.id.goods_number, "数量： X1");
                        // Both requests write kuaidi_no and order_name for a shipped order, so the
                        // callback that finishes last decides the text. This one adds ":" after
                        // the carrier name, and leaves 暂无物流 alone while there is no carrier.
                        if (hm.get("express") != null && !TextUtils.isEmpty("" + hm.get("express"))) {
                            setEText(R.id.kuaidi_no, "" + hm.get("express_no"));
                            setEText(R.id.order_name, hm.get("express") + ":");
                        }
                        //显示快递物流信息
                        if (hm.get("list") == null) {
                            ll_copy.setVisibility(View.GONE);
                        } else {
                            ll_copy.setVisibility(View.VISIBLE);
                            express_no = "" + hm.get("express_no");
                            // Each entry is a map read for date_time, minute_time and detail, and
                            // the rows keep the server's order.
                            ArrayList al = (ArrayList) hm.get("list");
                            MyData data = new MyData();
                            for (int i = 0; i < al.size(); i++) {
                                LinkedTreeMap lt = (LinkedTreeMap) al.get(i);
                                MyRow rowItem = new MyRow();
                                rowItem.put("date", "" + lt.get("date_time"));
                                // minute_time is split on ":" and only the first two parts are
                                // kept, so "14:05:33" becomes "14:05"; a value without a colon
                                // throws here and the outer catch skips the rest of the list.
                                String[] timeArrs = ("" + lt.get("minute_time")).split(":");
                                rowItem.put("time", timeArrs[0] + ":" + timeArrs[1]);
                                rowItem.put("status", "" + lt.get("detail"));
                                rowItem.put("iscourrent", 0);
                                data.add(rowItem);
                            }
                            initData(data);
                        }

                    } catch (Exception e) {
                        // Any cast or index failure above ends the block at that point; views
                        // already set keep their new values.
                        e.printStackTrace();
                    }
                } else
                    UI.showToast(OrderDesActivity.this, row.getString("msg"));

            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OrderDesActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OrderDesActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * A new adapter is built for every call, so the list shows only the rows passed in most
     * recently.
     */
    private void initData(MyData data) {
        OrderStatusAdapter adapter = new OrderStatusAdapter(this, data);
        listView.setAdapter(adapter);

    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                // from is dereferenced directly, so the "from" extra must be present; both
                // branches close the screen.
                if (from.equals("myOrder")) {
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.to_three_link:
                // A null or empty goods_url makes this tap do nothing.
                if (!TextUtils.isEmpty(goods_url)) {
                    Intent intentT = new Intent(OrderDesActivity.this, ShowThreeLinkInWebViewActivity.class);
                    intentT.putExtra("three_link_url", goods_url);
                    startActivity(intentT);
                }
                break;
            case R.id.ll_copy:
                //复制快递单号
                if (express_no != null && !TextUtils.isEmpty(express_no)) {
                    UI.showToast(OrderDesActivity.this, "复制成功");
                    // The cast targets android.text.ClipboardManager, whose setText places plain
                    // text on the system clipboard.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(express_no); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                }
                break;
        }
    }
}
