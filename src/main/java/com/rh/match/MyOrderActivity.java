/*
 * Lists the member's orders from order/list and acts on them through doWork. Deleting and
 * confirming post the order id and reload the list on success. Recommending opens
 * OrderRecommendActivity for a result and reloads when it returns OK. Tapping a goods opens the
 * order detail with the order's fields. Every load replaces the data field, and the row actions
 * read orders from it by the position in each view's tag.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyOrderAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单: the member's orders (order/list). Rows delete a finished order, confirm receipt,
 * recommend a goods (OrderRecommendActivity) and open the order detail (OrderDesActivity).
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * Request code that marks the recommendation screen's result in onActivityResult.
     */
    private static final int ORDER_RECOMMEND = 0x11;
    /**
     * Replaced, not refilled, on each load; it stays empty until the first answer arrives.
     */
    private MyData data = new MyData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        // The list loads here, and again only after an action or a recommendation result.
        getOrderListNetWork("order/list");
    }

    /**
     * Loads the first page (up to 100 orders) and rebuilds the list.
     */
    private void getOrderListNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", "100");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // code is compared as a double because Gson parses JSON numbers as Double.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap l = (LinkedTreeMap) row.get("data");
                    // list is turned back into JSON from the Gson map and parsed into a fresh
                    // MyData; a missing list gives an empty one.
                    data = JsonUtil.getMyData(new Gson().toJson(l.get("list")));
                    ((ListView) findViewById(R.id.order_list)).setAdapter(new MyOrderAdapter(MyOrderActivity.this, data));
                    // A new adapter is set for the new list so the rows match data; an empty
                    // answer swaps the list for the no-order view.
                    if (data.size() == 0) {
                        show(R.id.no_order);
                        hide(R.id.order_list);
                    } else {
                        hide(R.id.no_order);
                        show(R.id.order_list);
                    }
                } else {
                    UI.showToast(MyOrderActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A network failure leaves the current list as it was.
                UI.showToast(MyOrderActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                showLogOut();
            }
        }, MyRow.class, this);
    }

    /**
     * Posts order_id to order/del-order or order/confirm, then reloads the list.
     */
    private void orderActionNetWork(String medthName, int order_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("order_id", "" + order_id);
        // Both actions share this post; only the endpoint differs.
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // The server's message shows whether or not the action succeeded.
                UI.showToast(MyOrderActivity.this, row.getString("msg"));
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Reloading rebuilds the rows, so a deleted order disappears and a confirmed
                    // one shows its new state.
                    getOrderListNetWork("order/list");
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MyOrderActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                showLogOut();
            }
        }, MyRow.class, this);
    }

    /**
     * Shows the logout dialog on the UI thread, whatever thread the callback runs on.
     */
    private void showLogOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogOutDialogUtils.getInstance().showLogOutDialog(MyOrderActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published recommendation changes the goods' rec state, so the list is reloaded.
        if (requestCode == ORDER_RECOMMEND && resultCode == RESULT_OK) {
            getOrderListNetWork("order/list");
        }
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.delete_my_order:
                // The tag is the order's row position.
                orderActionNetWork("order/del-order", data.get((Integer) v.getTag()).getInt("order_id"));
                break;
            case R.id.ll_order_config:
                // The tag is the order_id.
                orderActionNetWork("order/confirm", (Integer) v.getTag());
                break;
            case R.id.tv_recommend:
                // The tag is a MyRow with rec, goods_url, goods_pic, goods_name and goods_id.
                MyRow goods = (MyRow) v.getTag();
                // rec 0 means the goods is not yet recommended; any other value only shows a
                // toast.
                if (goods.getInt("rec") == 0) {
                    // goods_id goes as an int and the other fields as strings, which are null when
                    // missing from the tag.
                    startActivityForResult(new Intent(this, OrderRecommendActivity.class)
                            .putExtra("goods_pic", goods.getString("goods_pic"))
                            .putExtra("goods_name", goods.getString("goods_name"))
                            .putExtra("goods_url", goods.getString("goods_url"))
                            .putExtra("goods_id", goods.getInt("goods_id")), ORDER_RECOMMEND);
                } else {
                    UI.showToast(this, "已推荐");
                }
                break;
            case R.id.ll_goods_item:
                // The tag is the order's row position; the first goods' link goes along.
                MyRow order = data.get((Integer) v.getTag());
                // Stays empty when the order has no goods.
                String goods_url = "";
                ArrayList goods_list = (ArrayList) order.get("goods_list");
                if (goods_list != null && goods_list.size() > 0) {
                    // goods_list items are Gson maps, so the link is read by key; a missing link
                    // becomes the text "null".
                    goods_url = ((LinkedTreeMap) goods_list.get(0)).get("goods_url") + "";
                }
                // order_id is passed as text, unlike the int extras used elsewhere.
                startActivity(new Intent(this, OrderDesActivity.class)
                        .putExtra("order_id", "" + order.getInt("order_id"))
                        .putExtra("goods_url", goods_url)
                        .putExtra("from", "myOrder")
                        .putExtra("name", order.getString("name"))
                        .putExtra("address", order.getString("address"))
                        .putExtra("mobile", order.getString("mobile"))
                        .putExtra("pay_price", order.getString("pay_price")));
                break;
        }
    }
}
