/*
 * Shows the success screen after an order is paid or redeemed and lets the user share a poster to
 * WeChat. onCreate picks shopType 6 or 7 from BC.orderType and adjusts the title, tip and detail
 * button; if orderType matches neither, shopType stays 0. Tapping share sets up the Umeng WeChat
 * config and requests the poster once to preview it in SelectSharePlaceWindow. Choosing moments or
 * friend dismisses the window, requests the poster again and shares the returned URL through
 * ShareAction. Both requests send shopType and the goods_id extra.
 */
package com.rh.match;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.SelectSharePlaceWindow;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

public class OrderFinishActivity extends BaseActivity {
    private String order_id;// 订单ID
    /**
     * Created in onCreate with itemsOnClick and the dim layer, so it already exists before any tap
     * reaches doWork.
     */
    private SelectSharePlaceWindow selectShareView;// 选择分享
    private RelativeLayout grayUnbg;
    /**
     * Stays 0 when BC.orderType matches neither branch, and is sent as the poster "type"
     * parameter.
     */
    private int shopType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finish);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        order_id = getIntent().getStringExtra("order_id");
        grayUnbg = (RelativeLayout) findViewById(R.id.gray_unbg);
        selectShareView = new SelectSharePlaceWindow(this, itemsOnClick, grayUnbg);
        if(BC.orderType == BC.shopTypeCharge) {
            shopType = 6;
            setEText(R.id.tv_pay_tip, "支付成功！");
            setEText(R.id.title_order_succ, "支付成功");
            // Both branches grey out the detail button with the same background and text colour.
            findViewById(R.id.to_order_des).setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_no_rent_phone_login_order_succ));
            ((TextView)findViewById(R.id.to_order_des)).setTextColor(getResources().getColor(R.color.gray));
        } else if(BC.orderType == BC.shopTypeFree) {//领取订单
            shopType = 7;
            setEText(R.id.tv_pay_tip, "领取成功！");
            setEText(R.id.title_order_succ, "领取成功");
            findViewById(R.id.to_order_des).setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_no_rent_phone_login_order_succ));
            ((TextView)findViewById(R.id.to_order_des)).setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public void doWork(View v) {
        switch (v.getId()) {
        case R.id.finish:
            // Opens Main2Activity and closes this screen so back does not return to it.
            startActivity(new Intent(this, Main2Activity.class));
            finish();
            break;

        // Tapping the dim layer keeps it visible while the popup is showing and hides it
        // otherwise.
        case R.id.gray_unbg:
            if (selectShareView != null) {
                if (selectShareView.isShowing()) {
                    grayUnbg.setVisibility(View.VISIBLE);

                } else {
                    grayUnbg.setVisibility(View.GONE);
                }

            }
            break;
        case R.id.to_order_des://查看详情
            // The "from" value of orderFinish is passed on because OrderDesActivity reads that
            // extra when its back icon is tapped.
            startActivity(new Intent(this, OrderDesActivity.class)
                    .putExtra("goods_url", BC.goods_url).putExtra("order_id", order_id)
                    .putExtra("from", "orderFinish"));
            break;
        case R.id.share_order:
            // Clears any earlier poster so the popup does not show a stale image while the new one
            // loads.
            selectShareView.setPostImg("");
            initUmeng();// 初始化分享的界面
            showSharePopWindow();
            break;

        }

    }


    /**
     * 选择分享栏的点击事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dim layer is hidden on any tap inside the popup, including ids that reach the
            // default case.
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()) {
            case R.id.wx_share_orcle:// 点击分享到朋友圈
                selectShareView.dismiss();
                // The second argument selects the target in shareWXchat: 1 for moments, 2 for a
                // friend.
                getPosterNetWork("share-img/index", 1);
                break;
            case R.id.wx_share_friend:// 点击分享到微信好友
                selectShareView.dismiss();
                getPosterNetWork("share-img/index", 2);
                break;
            default:
                break;
            }

        }

    };

    /**
     * 分享海报图片到微信
     *
     * @param share_wx_type 1 朋友圈，2 微信好友
     */
    public void shareWXchat(int share_wx_type, String dataUrl) {

        // Any other type value shares nothing.
        if (share_wx_type == 1) {

            UMImage imageurl = new UMImage(this, dataUrl);// 分享到微信朋友圈
            new ShareAction(this).withMedia(imageurl).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();

        } else if (share_wx_type == 2) {

            UMImage imageurl = new UMImage(this, dataUrl);// 分享给微信好友
            new ShareAction(this).withMedia(imageurl).setPlatform(SHARE_MEDIA.WEIXIN).share();

        }
    }

    //获取海报图片
    private void getPosterImgNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        // The token is added only when a session member exists and its token is non-empty;
        // otherwise the request is sent without it.
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("type", "" + shopType);//6、余额支付，获得海报类型 7、积分兑换海报类型
        // A missing goods_id extra is sent as the text "null".
        row.put("goods_id", "" + getIntent().getStringExtra("goods_id"));
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The poster from data is set first, then the popup is shown at the bottom of
                    // order_succ with the dim layer behind it.
                    selectShareView.setPostImg(row.getString("data"));
                    selectShareView.showAtLocation(findViewById(R.id.order_succ), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    grayUnbg.setVisibility(View.VISIBLE);
                } else
                    UI.showToast(OrderFinishActivity.this, row.getString("msg"));
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OrderFinishActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OrderFinishActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
    //分享海报图片
    public void getPosterNetWork(String medthName, final int share_wx_type) {
        // Sends the same parameters as getPosterImgNetWork, but passes the returned image to
        // shareWXchat; share_wx_type is final so the anonymous callback can read it.
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("type", "" + shopType);//6、余额支付，获得海报类型 7、积分兑换海报类型
        row.put("goods_id", "" + getIntent().getStringExtra("goods_id"));
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    shareWXchat(share_wx_type, row.getString("data"));
                } else
                    UI.showToast(OrderFinishActivity.this, row.getString("msg"));
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OrderFinishActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OrderFinishActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    // 展示分享界面
    private void showSharePopWindow() {
        // The popup is shown only from the success callback of the poster request; a failure
        // leaves just a toast.
        getPosterImgNetWork("share-img/index");
    }

    // 初始化分享的内容
    private void initUmeng() {
        BC.intoType = 1;
        // Registers the WeChat app id and secret with Umeng's PlatformConfig before any
        // ShareAction runs.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");// 微信和朋友圈

    }

}
