/*
 * Shows one goods and the members tied to it, reloading goods-detail on every resume, so coming
 * back from sign-in or ordering refreshes it. The answer fills goods, the full match list, its
 * first MATCH_SHOW rows and the recommend list. The look-all dialog, the follow buttons, recommend
 * and buy all read that state. Actions that need a member go through checkLogin, which opens
 * sign-in and refuses when there is no session. A follow answer patches the type of that member's
 * rows in place and refreshes each adapter.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyFansDialogMainAdapter;
import com.rh.match.adapter.ShopDesMatchAdapter;
import com.rh.match.adapter.ShopDesRecommendAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.HashMap;

/**
 * Goods detail: picture, name, price and type of the goods "goodsId", the members it matched (the
 * first MATCH_SHOW here, all in a dialog) and the members who recommended it, with buy and
 * recommend. "pic_url" is shown until the detail arrives. Opened with "isUnLogin", a sign-in made
 * from here returns RESULT_OK so the caller reloads. The detail reloads on every resume.
 */
public class ShopDesActivity extends BaseActivity {
    /**
     * With 5 matches, 3 show inline and the look-all button appears; with 3 or fewer the button is
     * hidden.
     */
    private static final int MATCH_SHOW = 3;
    private int goodsId;
    /**
     * Null until the first detail answer, so recommend and buy do nothing before it arrives.
     */
    private MyRow goods;
    /**
     * Refilled, never replaced, because the adapters keep these references; matchShow holds the
     * same row objects as the start of matchAll.
     */
    private MyData matchAll = new MyData(), matchShow = new MyData(), recData = new MyData();
    /**
     * dialogAdapter stays null until the look-all dialog is first opened.
     */
    private BaseAdapter matchAdapter, recAdapter, dialogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_des);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        ((TextView) findViewById(R.id.tv_font_back)).setTypeface(Typeface.createFromAsset(getAssets(), "iconfont.ttf"));
        goodsId = getIntent().getIntExtra("goodsId", 0);
        // The caller's picture shows at once; the detail's pic_url replaces it later.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("pic_url"))) {
            Glide.with(this).load(getIntent().getStringExtra("pic_url")).asBitmap().into((ImageView) findViewById(R.id.shop_des_img));
        }
        matchAdapter = new ShopDesMatchAdapter(this, matchShow);
        ((ListView) findViewById(R.id.match_list)).setAdapter(matchAdapter);
        recAdapter = new ShopDesRecommendAdapter(this, recData);
        ((ListView) findViewById(R.id.recommend_list)).setAdapter(recAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume also covers the first showing, since onResume follows onCreate.
        getGoodsDetailNetWork("recommend/goods-detail");
    }

    @Override
    public void finish() {
        // Only launches marked isUnLogin report a result, and only if a session exists when the
        // screen closes.
        if (getIntent().getStringExtra("isUnLogin") != null && isLogin()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private boolean isLogin() {
        // A member with an empty token counts as signed out.
        return BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token);
    }

    /** Without a session, opens the sign-in, which finishes back here ("shopDesUnLogin"). */
    private boolean checkLogin() {
        if (!isLogin()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("fromWhereToLogin", "shopDesUnLogin"));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        // isLogin is read again after sign-in starts; with no session it is still false, so the
        // caller's action is skipped.
        return isLogin();
    }

    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.look_all_match:
                // Each tap builds a new list and adapter over matchAll, so the dialog shows the
                // latest loaded rows.
                ListView lv = new ListView(this);
                dialogAdapter = new MyFansDialogMainAdapter(this, matchAll);
                lv.setAdapter(dialogAdapter);
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(lv);
                dialog.show();
                break;
            case R.id.ll_dialog_head_img:
                // The tag holds the member's user id as an Integer.
                startActivity(new Intent(this, OtherMemberCenterActivity.class).putExtra("user_id", (Integer) view.getTag()));
                break;
            case R.id.tv_follow_status:
            case R.id.tv_follow_status_recommend:
                if (checkLogin()) {
                    // The tag is the member's row, and its id is sent as follow_id.
                    setFollowStatusNetWork("relation/follow", ((MyRow) view.getTag()).getInt("id"));
                }
                break;
            case R.id.to_recommend:
                // goods is checked first, so a tap before the detail loads does not open sign-in.
                if (goods != null && checkLogin()) {
                    startActivity(new Intent(this, OrderRecommendActivity.class).putExtra("goods_pic", goods.getString("pic_url"))
                            .putExtra("goods_name", goods.getString("name")).putExtra("goods_url", goods.getString("goods_url"))
                            .putExtra("goods_id", goodsId));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.buy:
                if (goods != null && checkLogin()) {
                    // status: 0 none, 1 real name checked, 2 bank card checked too. Discount goods
                    // need neither, free goods the real name, charged goods both.
                    int type = goods.getInt("type"), status = BC.session.m.status;
                    Intent i;
                    // A free goods at status 1 goes to EditOrderActivity, a charged goods at
                    // status 1 to BankCardAuthActivity, and a charged goods at status 0 to
                    // RealNameAuthActivity.
                    if (type == BC.shopTypeDisco || (type == BC.shopTypeFree && status >= 1) || status >= 2) {
                        i = new Intent(this, EditOrderActivity.class);
                    } else if (type == BC.shopTypeCharge && status == 1) {
                        i = new Intent(this, BankCardAuthActivity.class);
                    } else {
                        // Reached by free or charged goods at status 0; the from extra tells the
                        // two cases apart.
                        i = new Intent(this, RealNameAuthActivity.class)
                                .putExtra("from", type == BC.shopTypeFree ? "editOrderThree" : "editOrderTwoNot");
                    }
                    // Every target gets the same extras: the goods as JSON, its type and its id.
                    startActivity(i.putExtra("shopRow", new Gson().toJson(goods)).putExtra("shopType", type).putExtra("goodsId", goodsId));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
        }
    }

    /** data: {goods: {id, name, price, pic_url, goods_url, type}, match_list: [..], rec_list: [..]}. */
    private void getGoodsDetailNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        // The token is sent only when signed in; the detail is requested without it otherwise.
        if (isLogin()) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("goods_id", goodsId + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    Gson gson = new Gson();
                    LinkedTreeMap d = (LinkedTreeMap) row.get("data");
                    // goods is rebuilt through JSON so it becomes a MyRow with typed getters.
                    goods = JsonUtil.getRow(gson.toJson(d.get("goods")));
                    Glide.with(ShopDesActivity.this).load(goods.getString("pic_url")).asBitmap().into((ImageView) findViewById(R.id.shop_des_img));
                    setEText(R.id.shop_des_name, goods.getString("name"));
                    setEText(R.id.shop_des_price, "￥" + goods.getString("price"));
                    int type = goods.getInt("type");
                    // Any type other than free or charge is labelled as a discount purchase.
                    setEText(R.id.shop_des_type, type == BC.shopTypeFree ? "免费领取" : type == BC.shopTypeCharge ? "付费体验" : "折扣购买");
                    matchAll.clear();
                    matchAll.addAll(JsonUtil.getMyData(gson.toJson(d.get("match_list"))));
                    matchShow.clear();
                    // Bounding with min means a list shorter than MATCH_SHOW, even an empty one,
                    // is copied whole.
                    matchShow.addAll(matchAll.subList(0, Math.min(MATCH_SHOW, matchAll.size())));
                    recData.clear();
                    recData.addAll(JsonUtil.getMyData(gson.toJson(d.get("rec_list"))));
                    matchAdapter.notifyDataSetChanged();
                    recAdapter.notifyDataSetChanged();
                    findViewById(R.id.look_all_match).setVisibility(matchAll.size() > MATCH_SHOW ? View.VISIBLE : View.GONE);
                } else {
                    UI.showToast(ShopDesActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(ShopDesActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                LogOutDialogUtils.getInstance().showLogOutDialog(ShopDesActivity.this);
            }
        }, MyRow.class, this);
    }

    /** The answer's top-level "type" replaces the type of that member's rows in both lists. */
    private void setFollowStatusNetWork(String medthName, final int follow_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        // Only reached after checkLogin, so a session is present.
        row.put("access_token", BC.session.m.access_token);
        row.put("follow_id", follow_id + "");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Both lists are patched because the member may appear in either, and the
                    // matchShow rows change with matchAll because they are the same objects.
                    for (MyData d : new MyData[]{matchAll, recData}) {
                        for (MyRow r : d) {
                            // Every row with that id is updated, so duplicates across the lists
                            // stay in step.
                            if (r.getInt("id") == follow_id) {
                                r.put("type", row.get("type"));
                            }
                        }
                    }
                    matchAdapter.notifyDataSetChanged();
                    recAdapter.notifyDataSetChanged();
                    // The dialog adapter exists only after the look-all dialog has been opened.
                    if (dialogAdapter != null) {
                        dialogAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the rows keep their old follow state.
                    UI.showToast(ShopDesActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(ShopDesActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                LogOutDialogUtils.getInstance().showLogOutDialog(ShopDesActivity.this);
            }
        }, MyRow.class, this);
    }
}
