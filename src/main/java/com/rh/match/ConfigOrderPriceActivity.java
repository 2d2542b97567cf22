/*
 * Shows the price of an order passed in by intent and lets the user either pay it through WeChat
 * or cancel it on the way out. Tapping pay asks the server for prepay data and hands a signed
 * PayReq to the WeChat SDK. A "payed" broadcast is then caught by the inner receiver and turned
 * into a jump to OrderFinishActivity. Leaving through the back icon or the back key checks the
 * shared BC.THE_ORDER_IS_PAY flag: a paid order just closes, and an unpaid one raises a confirm
 * dialog whose OK button deletes the order on the server. The receiver registered in onCreate has
 * to be unregistered in onDestroy.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MD5;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ConfigOrderPriceActivity extends BaseActivity {

    /**
     * The most recent cancel-confirm dialog. It stays null until the first one is shown, and
     * onKeyDown relies on that to tell whether a dialog has ever been opened.
     */
    private Dialog dialog;
    private String order_id;
    /**
     * These are the buttons of the latest dialog. cancleOrderNetWork re-enables confirm after a
     * failed delete, so the field must point at the dialog that sent the request.
     */
    private TextView cancle;
    private TextView confirm;
    private String price;
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_order_price);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // order_id is sent with both the pay request and the delete request; price is only
        // displayed.
        order_id = getIntent().getStringExtra("order_id");
        price = getIntent().getStringExtra("price");
        setEText(R.id.price, price);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("payed");
        // Listens for the "payed" action so that a finished payment moves this screen on. It is
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(receiveBroadCast, filter);
    }

    @Override
    protected void onDestroy() {
        // This must match the registration in onCreate, or the receiver would outlive the
        // activity.
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                // A paid order has nothing to cancel, so the screen simply closes. Otherwise the
                // user must confirm deletion first.
                if (BC.THE_ORDER_IS_PAY) {
                    finish();
                } else {
                    showConfigCancleOrderDialog(this, "");
                }
                break;
            case R.id.ok_to_pay://微信支付
                toPayNetWork("order/pay-data");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // rst starts as true, so the back key is always consumed here and never reaches the
        // default handling that would finish the activity.
        boolean rst = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a cancel dialog is on screen, no second one is stacked on top of it.
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    if (BC.THE_ORDER_IS_PAY) {
                        finish();
                    } else {
                        showConfigCancleOrderDialog(this, "");
                    }
                }
            } else {
                if (BC.THE_ORDER_IS_PAY) {
                    finish();
                } else {
                    showConfigCancleOrderDialog(this, "");
                }
            }
        } else {
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    public void cancleOrderNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("order_id", "" + order_id);
        row.put("access_token", BC.session.m.access_token);
        // On the success code the order is gone and the screen closes. Any other code, or a
        // network failure, re-enables confirm, which the dialog's click handler disabled before
        // sending.
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow m = (MyRow) o;
                if (m.getDouble("code") == BC.SUCCCODE) {
                    finish();
                } else {
                    confirm.setEnabled(true);
                    UI.showToast(ConfigOrderPriceActivity.this, m.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                confirm.setEnabled(true);
            }

            @Override
            public void onLogOut(Object row) {
                // The logout dialog is posted to the main thread because it touches the UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(ConfigOrderPriceActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    /**
     * Builds a fresh dialog on every call and rebinds the dialog, cancle and confirm fields to it.
     */
    public void showConfigCancleOrderDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_config_cancle_order, null);
        cancle = (TextView) view.findViewById(R.id.cancle);
        confirm = (TextView) view.findViewById(R.id.ok);
        dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        // Looks up the platform title divider by name. getIdentifier returns 0 when no such id
        // exists, so findViewById finds nothing and the null check skips it.
        int divierId = context1.getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        // not every dialog theme has a title divider
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disabled before the request so that repeated taps can't send a second delete.
                // cancleOrderNetWork turns it back on unless the delete succeeds.
                confirm.setEnabled(false);
                cancleOrderNetWork("order/del-order");
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Outside taps don't close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);

    }

    /**
     * 生成微信支付所需的签名（sign）
     */
    private String signNum(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String key) {
        // Joins the fields as key=value pairs in alphabetical key order, appends the key, and
        // upper-cases the MD5 of the result's bytes. For example, appId "a" and nonceStr "n" start
        // the string as "appid=a&noncestr=n&package=...".
        String stringA = "appid=" + appId + "&noncestr=" + nonceStr + "&package=" + packageValue + "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp;
        String stringSignTemp = stringA + "&key=" + key;
        String sign = MD5.getMessageDigest(stringSignTemp.getBytes()).toUpperCase();
        return sign;
    }

    private void toPayNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        // Requests WeChat prepay data for this order. device is sent as the fixed value "1".
        row.put("pay_type", "WECHAT_PAY");
        row.put("order_id", "" + order_id);
        row.put("device", "1");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow m = (MyRow) o;
                // There are two checks: the app-level code must equal BC.SUCCCODE, and then
                // res.return_code must be "SUCCESS". If the second check fails, nothing is shown
                // to the user.
                if (m.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lres = (LinkedTreeMap) m.get("res");
                    if (lres.get("return_code").equals("SUCCESS")) {
                        LinkedTreeMap l = (LinkedTreeMap) m.get("data");
                        LinkedTreeMap lres2 = (LinkedTreeMap) m.get("res");
                        // Concatenating with "" turns a missing field into the text "null" instead
                        // of throwing. The partner and prepay ids come from res; everything else
                        // comes from data.
                        String appId = "" + l.get("appId");
                        String partnerid = "" + lres2.get("mch_id");
                        String prepayId = "" + lres2.get("prepay_id");
                        String nonceStr = "" + l.get("nonceStr");
                        String timeStamp = "" + l.get("timeStamp");
                        String packageValue = "Sign=WXPay";

                        // The server signs the PayReq: the merchant key stays on the server.
                        String sign = "" + l.get("sign");

                        IWXAPI api = WXAPIFactory.createWXAPI(ConfigOrderPriceActivity.this, BC.We_Chat_APPkey, false);
                        api.registerApp(BC.We_Chat_APPkey);

                        //将获得的订单号和各种参数数据传入后，在将信息存储到payReq对象中
                        PayReq req = new PayReq();
                        // The request uses the app key from BC rather than the appId the server
                        // returned; that appId is only logged.
                        req.appId = BC.We_Chat_APPkey;
                        req.partnerId = partnerid;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = "Sign=" + "WXPay";
                        req.sign = sign;
                        Log.e("PayReq", "-app" +
                                "Id-" + appId +
                                "-partnerId-" + partnerid +
                                "-prepayId-" + prepayId +
                                "-nonceStr-" + nonceStr +
                                "-timeStamp-" + timeStamp +
                                "-sign-" + sign);

                        // The return value of sendReq is ignored. This screen moves on only when
                        // the "payed" broadcast arrives.
                        api.sendReq(req);
                    }

                } else {

                    UI.showToast(ConfigOrderPriceActivity.this, m.getString("msg"));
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
                        LogOutDialogUtils.getInstance().showLogOutDialog(ConfigOrderPriceActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    /**
     * Reacts to any "payed" broadcast that arrives while this activity is registered.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits half a second on a background thread, then opens OrderFinishActivity and
            // closes this screen. The order id passed on is BC.orderId, not this screen's
            // order_id, and goods_id is forwarded from the launching intent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        startActivity(new Intent(ConfigOrderPriceActivity.this, OrderFinishActivity.class).putExtra("goods_url", BC.goods_url).putExtra("order_id", BC.orderId).putExtra("goods_id", getIntent().getStringExtra("goods_id")));
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
