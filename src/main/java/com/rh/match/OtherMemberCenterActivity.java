/*
 * Shows another user's profile: a header filled from "relation/get-otherinfo" and two tabs, a grid
 * of that user's goods and a list of their recommendations, each fetched 20 rows per page with
 * more pages loaded when the scroll view reaches bottom. onCreate reads user_id and rec_id from
 * the intent; rec_id of 0 opens the goods tab, any other value switches to the recommendation tab.
 * The fields matchData and al_recommend are the lists the two adapters show, so network callbacks
 * append to them and call notifyDataSetChanged. Clicks are routed through doWork by view id, and a
 * follow change makes back navigation return RESULT_OK. A floating copy of the tab bar appears
 * once the inline bar scrolls up to topHeight.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MemberCenterMyMatchAdapter;
import com.rh.match.adapter.OtherMemberRecommendAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.NumberUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.rh.match.utils.ScreenUtils;
import com.rh.match.view.MyGridView;
import com.rh.match.view.MyListView;
import com.rh.match.view.MyScrollView;
import com.rh.match.view.ObservableScrollView;
import com.rh.match.view.SelectReportPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives scroll-position callbacks through onScrollChanged, which drives the floating tab bar,
 * and bottom-reached callbacks through onScrollBottomListener, which drives load-more for
 * whichever list is visible.
 */
public class OtherMemberCenterActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener,
        MyScrollView.OnScrollToBottomListener {

    /**
     * Grid adapter, created in initGridViewAndData only when the goods list has rows; load-more
     * checks it for null before notifying.
     */
    private MemberCenterMyMatchAdapter adapter;
    /**
     * Recommendation adapter, created in initRecommendGridViewAndData over the al_recommend
     * instance it is given, so rows appended later to al_recommend appear after
     * notifyDataSetChanged.
     */
    private OtherMemberRecommendAdapter adapterRecommend;
    /**
     * All goods rows loaded so far, first page plus each load-more page; the grid adapter is built
     * over this same instance, so appending to it and notifying updates the grid.
     */
    private MyData matchData = new MyData();
    /**
     * Recommendation rows; replaced by the first non-empty page and then appended to by load-more.
     * The row positions used by likes and comment refreshes index into this list, and its size
     * decides what a switch to the recommendation tab requests.
     */
    private MyData al_recommend = new MyData();
    /**
     * Full-screen loading overlay; showLoadingAnimation and stopLoadingAnimation only toggle its
     * visibility, so it must be found before the first request starts.
     */
    private RelativeLayout relateAllLayout;
    /**
     * Avatar address from the profile, set to "" when the profile has none so that both the Glide
     * load and the large-image screen are skipped.
     */
    private String avatar_url;
    /**
     * These four arrays are indexed by tab, 0 for goods and 1 for recommendations, and
     * tabColorChange walks them in step, so all four must keep the same length and order.
     */
    private int[] textIds = new int[]{R.id.tv_xh, R.id.tv_tj};
    private int[] topTextIds = new int[]{R.id.tv_xh_top, R.id.tv_tj_top};
    private int[] textLineIds = new int[]{R.id.tv_xh_line, R.id.tv_tj_line};
    private int[] topTextLineIds = new int[]{R.id.tv_xh_line_top, R.id.tv_tj_line_top};
    /**
     * Changed only by onCreate and the tab clicks in doWork; the tab clicks do nothing when the
     * tapped tab already equals this value.
     */
    private int currentViewType = 0; // 0 适合列表，1 推荐列表
    private MyGridView matchGridView;
    private MyListView recommendListView;
    private ObservableScrollView scrollView;
    /**
     * Floating tab bar pinned at the top; onScrollChanged shows it when the inline bar tabPannal
     * has scrolled up to topHeight and hides it again below that.
     */
    private View topPannal;
    private View memberPannal;
    private View tabPannal;

    /**
     * Screen y, in pixels, at or above which the inline tab bar counts as scrolled under the
     * header; recomputed in onWindowFocusChanged.
     */
    private int topHeight;

    /**
     * The rec_id intent extra, 0 when absent; a nonzero value opens the recommendation tab and
     * makes initGridViewAndData request recommendations again after the goods page returns.
     */
    private int get_rec_id;
    /**
     * Recommendation being reported, taken from the tag of the tapped menu button in doWork and
     * sent by reportOtherRecommendNetWork.
     */
    private int rec_id;
    /**
     * Text form of get_rec_id, sent as rec_id with recommendation list requests; it is assigned
     * only in onCreate when get_rec_id is nonzero, otherwise it stays null and the concatenation
     * in the requests turns it into the text "null".
     */
    private String rec_id1;
    private ImageView headIcon;

    // 加载更多相关参数

    private int THE_PAGE_INDEX_MATCH = 2;
    /**
     * Next recommendation page for load-more; an empty page leaves it unchanged, so the following
     * bottom-of-scroll event asks for the same page number again.
     */
    private int THE_PAGE_INDEX_RECOMMEND=2;
    private boolean loadFinishFlag = true;
    /**
     * Whether the recommendation list had rows when it was last set up; tab switches use it to
     * show or hide the not_have_info placeholder.
     */
    private boolean myRecommendHave;
    /**
     * Same as myRecommendHave but for the goods grid, set by initGridViewAndData.
     */
    private boolean myMatchHave;

    /**
     * These are gates for load-more. true means a bottom-of-scroll event may start a request, and
     * they are cleared before each request starts. The match gate is reopened when a page returns
     * rows or the request fails, and the recommendation gate whenever its request comes back.
     */
    private boolean isLoading_match = true;
    private boolean isLoading_recommend = true;
    private boolean isLoading;
    /**
     * Request code for CommentActivity, matched in onActivityResult to refresh one row's comment
     * count.
     */
    private static final int COMMENT_COUNT_REFUSH = 987;
    /**
     * Index into al_recommend of the row whose comments were opened, taken from the row tag's
     * "pos" just before CommentActivity starts.
     */
    private int pos_refush_pos;
    /**
     * Profile owner id from the intent, 0 when missing; sent with the profile, list and visitor
     * requests and as follow_id when following.
     */
    private int user_id;
    /**
     * Raw like total from the profile, shown unabbreviated in the like dialog, while the header
     * shows it through NumberUtils.getTextNumber.
     */
    private int allZan = 0;
    /**
     * Report popup buttons: btn_one is the first step and only reveals the two-button row, while
     * btn_two and btn_three dismiss the popup and its grey backdrop and send a report of type 1 or
     * 2 for the rec_id stored when the popup opened.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_one:
                    // Switch the popup to its second step by revealing the two choices and hiding
                    // the first button; doWork resets both when it opens the popup again.
                    selectReportPopWindow.getContentView().findViewById(R.id.ll_jubao_two_btn).setVisibility(View.VISIBLE);
                    selectReportPopWindow.getContentView().findViewById(R.id.btn_one).setVisibility(View.GONE);
                    break;
                case R.id.btn_two:
                    grayUnbg.setVisibility(View.GONE);
                    selectReportPopWindow.dismiss();
                    // Type 1 and type 2 are the only report kinds sent, one per choice button.
                    reportOtherRecommendNetWork("relation/report", 1);
                    break;
                case R.id.btn_three:
                    grayUnbg.setVisibility(View.GONE);
                    selectReportPopWindow.dismiss();
                    reportOtherRecommendNetWork("relation/report", 2);
                    break;
                default:
                    break;
            }
        }

    };

    private TextView imageSex;
    /**
     * Grey backdrop behind the report popup; shown when the popup opens and hidden when a choice
     * dismisses it.
     */
    private RelativeLayout grayUnbg;
    private SelectReportPopWindow selectReportPopWindow;

    /**
     * The intent extras must be read before initViews and initData, because those start requests
     * that send user_id and use get_rec_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_member_center);
        MobclickAgent.onEvent(this, "ViewOthersHome");
        user_id = getIntent().getIntExtra("user_id", 0);
        get_rec_id = getIntent().getIntExtra("rec_id", 0);
        // With a rec_id the screen still runs the normal setup, which shows the goods tab, and
        // then switches to the recommendation tab, so the tab calls must come after initViews.
        if (get_rec_id != 0) {
            rec_id1 = get_rec_id + "";
            initViews();
            initData();
            currentViewType = 1;
            tabColorChange(1);
            tabHideView(1);
            // al_recommend holds only what initRecommendGridViewAndData has already stored; while
            // it is empty the first recommendation page is requested, otherwise
            // getMyMatchDataListMoreNetWork is called for the goods list.
            if (al_recommend.size() > 0) {
                getMyMatchDataListMoreNetWork("relation/get-user-goods");
            } else {
                getMyRecommendDataListNetWork("relation/get-other-rec");
            }
            // myRecommendHave stays false until a non-empty recommendation page has been shown, so
            // before that the placeholder is shown.
            if (myRecommendHave) {
                hide(R.id.not_have_info);
            } else {
                show(R.id.not_have_info);
            }
        } else {
            // Without a rec_id the screen stays on the goods tab as initViews left it.
            initViews();
            initData();
        }
    }

    /**
     * Pulls the comment count back from CommentActivity for the row stored in pos_refush_pos and
     * redraws the list only if the count changed.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent returnedIntent
    ) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == COMMENT_COUNT_REFUSH) {
            if (resultCode == RESULT_OK) {
                // A missing extra compares as -1 but is stored as 0; for example a row with 3
                // comments and no extra in the result ends up with 0.
                if ((al_recommend.get(pos_refush_pos).getInt("comment_times")) != returnedIntent
                        .getIntExtra("comment_times", -1)) {
                    al_recommend.get(pos_refush_pos).put("comment_times",
                            returnedIntent.getIntExtra("comment_times", 0));
                    adapterRecommend.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Builds a one-button dialog reading the displayed username from the header and the like total
     * kept in allZan, so it reflects the last profile response.
     */
    public void showZanDialog(final Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_getzan_layout, null);
        final TextView confirm = (TextView) view.findViewById(R.id.ok);
        TextView tv_info = (TextView) view
                .findViewById(R.id.tv_info);
        tv_info.setText("'" + this.getEText(R.id.username)
                + "'共获得" + allZan + "个赞");

        final Dialog dialog = new Dialog(context);

        Context context1 = dialog.getContext();
        // The title divider id is looked up by name at runtime; getIdentifier gives 0 when the
        // name is not found, and the null check below covers themes without the divider.
        int divierId = context1.getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        // 部分系统主题没有标题分割线
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        dialog.setContentView(view);
        // Transparent window background so only the inflated layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The attributes are read and written back unchanged after show; with touches outside
        // ignored, the OK button or the back key closes the dialog.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);

    }

    /**
     * Posts user_id and the session token and, on a success code, fills the whole header; untyped
     * Gson maps give JSON numbers as Double, hence the casts followed by intValue.
     */
    private void getUserInfoNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("user_id", user_id + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // 更新界面数据
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap r = (LinkedTreeMap) row.get("data");
                    String nickname = (String) r.get("nickname");
                    if (r.get("avatar_url") != null) {
                        avatar_url = (String) r.get("avatar_url");

                    } else {
                        // An empty string, not null, so the later emptiness checks here and in the
                        // avatar click skip it.
                        avatar_url = "";
                    }

                    if (!TextUtils.isEmpty(avatar_url + "")) {
                        try {
                            Glide.with(OtherMemberCenterActivity.this)
                                    .load(avatar_url).into(headIcon);
                        } catch (Exception e) {

                        }
                    }
                    // The counts are cast straight to Double, so each of these keys must be
                    // present as a number in the response.
                    setEText(R.id.fans_count,
                            ((Double) r.get("fans_count")).intValue() + "");
                    setEText(R.id.follow_count,
                            ((Double) r.get("follow_count")).intValue() + "");
                    // The header shows the abbreviated form, while allZan keeps the exact count
                    // for the dialog.
                    setEText(R.id.zan_count, "" + NumberUtils.getTextNumber(((Double) r
                            .get("like_count")).intValue()));
                    allZan = ((Double) r
                            .get("like_count")).intValue();
                    setEText(R.id.fangke_count, "" + NumberUtils.getTextNumber(((Double) r
                            .get("visitor_count")).intValue()));
                    setEText(R.id.match_value, "match值：  " + r.get("match_score"));
                    // Concatenating a null value with "" gives the text "null", which is not
                    // empty, so the unknown-address text appears only when both province and city
                    // are empty strings.
                    if (TextUtils.isEmpty(r.get("province") + "")
                            && TextUtils.isEmpty(r.get("city") + "")) {
                        setEText(R.id.wx_address, "未知地址");
                    } else {
                        setEText(R.id.wx_address, r.get("province") + "" + r.get("city"));

                    }

                    // The relation type maps to three button looks: 1 shows follow on red, 2 shows
                    // following on a black outline, and 3 shows mutual follow in red; any other
                    // value leaves the button as it was.
                    if (((Double) r.get("type")).intValue() == 1) {
                        setEText(R.id.tv_follow_status, "  加关注  ");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.white));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.red_radio_btn));
                    } else if (((Double) r.get("type")).intValue() == 2) {
                        setEText(R.id.tv_follow_status, "  已关注  ");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.black_match));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_no_rent_black));
                    } else if (((Double) r.get("type")).intValue() == 3) {
                        setEText(R.id.tv_follow_status, "互相关注");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.my_red));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.red_radio_btn_reant));
                    }
                    show(R.id.tv_follow_status);

                    // 性别
                    if (TextUtils.isEmpty(r.get("gender") + "")) {
                        findViewById(R.id.ll_sex_icon).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_sex_icon).setVisibility(View.VISIBLE);
                        if (r.get("gender") != null && !"null".equals(r.get("gender") + "")) {
                            // Gson gives the number 1 as "1.0", which becomes "1" once ".0" is
                            // removed; for example 2.0 becomes "2", and any value other than 1
                            // selects the female glyph.
                            if (Integer.parseInt((r.get("gender") + "").replace(".0", "")) == 1) {
                                Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
                                imageSex.setText(getResources().getString(R.string.mantextfont));
                                imageSex.setTypeface(iconfont);
                            } else {
                                Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
                                imageSex.setText(getResources().getString(R.string.womantextfont));
                                imageSex.setTypeface(iconfont);
                            }
                        }
                    }

                    // 昵称是手机号时隐藏中间四位
                    if (PhoneAuthUtils.isMobileNO(nickname)) {
                        // Keeps the first three and the last four characters of an 11-character
                        // number, so abcdefghijk is shown as abc****hijk.
                        setEText(R.id.username, nickname.substring(0, 3) + "****" + nickname.substring(7, 11));
                    } else {
                        setEText(R.id.username, nickname);
                    }

                } else {
                    UI.showToast(OtherMemberCenterActivity.this,
                            row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            // The logout dialog is posted to the UI thread because the callback thread is not
            // assumed here; the other requests handle logout the same way.
            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Only the profile header is loaded here; the list requests are started by initViews.
     */
    private void initData() {

        // 取关注，粉丝数，match值，头像和昵称
        getUserInfoNetWork("relation/get-otherinfo");// 获取用户的数据
    }

    /**
     * Loads the first goods page for this user (type "2", 20 rows) and updates both goods tab
     * labels from totalCount.
     */
    private void getMyMatchDataListNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", "20");
        row.put("type", "2");
        row.put("user_id", user_id + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // 更新列表界面数据
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    if (Integer.parseInt(hm.get("totalCount") + "") > 0) {
                        setEText(R.id.tv_xh, "适合("
                                + Integer.parseInt(hm.get("totalCount") + "") + ")");
                        setEText(R.id.tv_xh_top, "适合("
                                + Integer.parseInt(hm.get("totalCount") + "") + ")");
                        ArrayList itemDataList = (ArrayList) hm.get("dataList");
                        MyData ImageData = new Gson().fromJson(
                                new Gson().toJson(itemDataList), MyData.class);
                        // Rows are appended rather than replacing the list, so calling this again
                        // would add the first page a second time.
                        matchData.addAll(ImageData);

                    }
                    // Called even when nothing was added, so an empty result still sets up the
                    // empty placeholder and hides the grid.
                    initGridViewAndData(matchData);
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    UI.showToast(OtherMemberCenterActivity.this,
                            row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(OtherMemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Chooses between the placeholder and the grid, building a new adapter over the list each time
     * it has rows, and records the outcome in myMatchHave for later tab switches.
     */
    public void initGridViewAndData(MyData al) {
        matchGridView = (MyGridView) findViewById(R.id.my_list_list);
        if (al.size() == 0) {
            myMatchHave = false;
            show(R.id.not_have_info);
            matchGridView.setVisibility(View.GONE);
        } else {
            myMatchHave = true;
            hide(R.id.not_have_info);
            matchGridView.setVisibility(View.VISIBLE);
            adapter = new MemberCenterMyMatchAdapter(this, al);
            matchGridView.setAdapter(adapter);
        }

        // When the screen was opened for a recommendation, this forces the recommendation list to
        // be visible and asks for its first page and count again, after the goods page has
        // arrived.
        if (get_rec_id != 0) {
            show(R.id.my_list_list_recommend);
            hide(R.id.my_list_list);
            getMyRecommendDataListNetWork("relation/get-other-rec");
            getMyRecommendNumberNetWork("relation/get-other-rec");
        }

    }

    /**
     * Starts load-more only for a list that is visible; each gate is cleared before its request,
     * so further bottom events during that request start nothing.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        if (isBottom) {
            // 调用刷新加载项目的接口
            if (findViewById(R.id.my_list_list).getVisibility() == View.VISIBLE) {
                if (isLoading_match) {
                    isLoading_match = false;
                    getMyMatchDataListMoreNetWork("relation/get-user-goods");
                }

            }
            if (findViewById(R.id.my_list_list_recommend).getVisibility() == View.VISIBLE) {
                if (isLoading_recommend) {
                    isLoading_recommend = false;
                    getMyRecommendMoreDataListNetWork("relation/get-other-rec");
                }

            }
        }
    }

    /**
     * Requests page THE_PAGE_INDEX_MATCH of goods and appends it to matchData, which the grid
     * adapter already shows.
     */
    private void getMyMatchDataListMoreNetWork(String methodname) {
            showLoadingAnimation();
            String wsUrl = BC.INTERNET_URL + methodname;
            HashMap<String, String> row = new HashMap<>();
            row.put("page", THE_PAGE_INDEX_MATCH + "");
            row.put("limit", "20");
            row.put("type", "2");
            row.put("user_id", user_id + "");
            row.put("access_token", BC.session.m.access_token);
            HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

                @Override
                public void onSuccess(Object o) {
                    MyRow row = (MyRow) o;
                    // 更新列表界面数据
                    if (row.getDouble("code") == BC.SUCCCODE) {
                        LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                        if (hm.get("dataList") != null) {
                            ArrayList itemDataList = (ArrayList) hm.get("dataList");
                            MyData Adddata = JsonUtil.getMyData(new Gson().toJson(itemDataList));
                            // For example, page 2 with 20 rows moves the index to 3 and reopens
                            // the gate, while an empty page leaves the gate closed so that no more
                            // goods load-more requests are made.
                            if (Adddata.size() > 0) {
                                THE_PAGE_INDEX_MATCH++;
                                matchData.addAll(Adddata);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    loadFinishFlag = true;// 加载完成，打开加载项目的开关
                                }

                                isLoading_match = true;

                            } else {
                                isLoading_match = false;
                            }
                            stopLoadingAnimation();
                        } else {
                            // A response without dataList also leaves isLoading_match as the
                            // caller set it, which is false after a bottom-of-scroll event.
                            stopLoadingAnimation();
                            loadFinishFlag = false;// 加载完成，关闭加载项目的开关
                        }

                    } else {
                        // On an error code the gate is reopened, so the same page is tried again
                        // at the next bottom event.
                        isLoading_match = true;
                        stopLoadingAnimation();
                        UI.showToast(OtherMemberCenterActivity.this,
                                row.getString("msg"));
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    isLoading_match = true;
                    stopLoadingAnimation();
                    UI.showToast(OtherMemberCenterActivity.this, "服务器异常");

                }

                @Override
                public void onLogOut(Object o) {
                    stopLoadingAnimation();
                    OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                        }
                    });
                }
            }, MyRow.class, this);

    }

    /**
     * Overlay visibility is posted to the UI thread, while the frame animation from the spinner's
     * drawable is started directly and set to loop.
     */
    public void showLoadingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.VISIBLE);
            }
        });
        ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
        AnimationDrawable frameAnim = (AnimationDrawable) imgLOading.getDrawable();
        frameAnim.setOneShot(false);
        frameAnim.start();
    }

    /**
     * Only hides the overlay; the looping frame animation started by showLoadingAnimation is not
     * stopped here.
     */
    public void stopLoadingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 0 shows the goods grid and 1 the recommendation list, hiding the other; any other value
     * changes nothing.
     */
    private void tabHideView(int viewType) {
        if (viewType == 0) {
            show(R.id.my_list_list);
            hide(R.id.my_list_list_recommend);
        } else if (viewType == 1) {
            hide(R.id.my_list_list);
            show(R.id.my_list_list_recommend);
        }
    }

    /**
     * Sends the report type with the rec_id stored when the report popup was opened, and shows a
     * toast for the outcome.
     */
    private void reportOtherRecommendNetWork(String methodname, int type) {

        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("type", type + "");
        row.put("rec_id", rec_id + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(OtherMemberCenterActivity.this, "举报成功");
                } else {
                    UI.showToast(OtherMemberCenterActivity.this, "举报失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OtherMemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Same setup as initViews except that it opens the recommendation tab and requests the first
     * recommendation page instead of the first goods page.
     */
    private void initViewsTwoTab() {

        grayUnbg = (RelativeLayout) findViewById(R.id.gray_unbg);
        selectReportPopWindow = new SelectReportPopWindow(this,
                itemsOnClick, grayUnbg);
        hide(R.id.ll_tv_date_myself_top);
        hide(R.id.mymatch_menu_top);
        hide(R.id.mymatch_menu);
        tabHideView(1);
        // Sets the enter transition for this screen: slides in from the right while the previous
        // one slides out to the left.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        imageSex = (TextView) findViewById(R.id.sex);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        imageSex.setTypeface(iconfont);
        tv_back.setTypeface(iconfont);
        headIcon = (ImageView) findViewById(R.id.head_icon);
        relateAllLayout = ((RelativeLayout) findViewById(R.id.all_loading));
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        topPannal = findViewById(R.id.top_pannal);
        tabPannal = findViewById(R.id.ll_pannal);
        memberPannal = findViewById(R.id.my_pannal_center);
        scrollView.setScrollViewListener(this);
        relateAllLayout = ((RelativeLayout) findViewById(R.id.all_loading));
        getMyRecommendDataListNetWork("relation/get-other-rec");
        getMyRecommendNumberNetWork("relation/get-other-rec");
        scrollView.setOnScrollToBottomListener(this);
    }

    /**
     * Finds the views, creates the report popup and hides the controls meant for the user's own
     * profile, then starts the first goods page and the recommendation count. relateAllLayout has
     * to be found before those requests, because showLoadingAnimation uses it at once.
     */
    private void initViews() {

        grayUnbg = (RelativeLayout) findViewById(R.id.gray_unbg);
        selectReportPopWindow = new SelectReportPopWindow(this,
                itemsOnClick, grayUnbg);
        hide(R.id.ll_tv_date_myself_top);
        hide(R.id.mymatch_menu_top);
        hide(R.id.mymatch_menu);
        tabHideView(0);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        imageSex = (TextView) findViewById(R.id.sex);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        imageSex.setTypeface(iconfont);
        tv_back.setTypeface(iconfont);
        headIcon = (ImageView) findViewById(R.id.head_icon);
        relateAllLayout = ((RelativeLayout) findViewById(R.id.all_loading));
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        topPannal = findViewById(R.id.top_pannal);
        tabPannal = findViewById(R.id.ll_pannal);
        memberPannal = findViewById(R.id.my_pannal_center);
        scrollView.setScrollViewListener(this);
        relateAllLayout = ((RelativeLayout) findViewById(R.id.all_loading));
        getMyMatchDataListNetWork("relation/get-user-goods");
        getMyRecommendNumberNetWork("relation/get-other-rec");
        scrollView.setOnScrollToBottomListener(this);
    }

    /**
     * Uses the same endpoint as the recommendation list, without rec_id, and reads only totalCount
     * to label both recommendation tabs.
     */
    private void getMyRecommendNumberNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", "20");
        row.put("user_id", user_id + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // 更新推荐数量
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    if (Integer.parseInt(hm.get("totalCount") + "") > 0) {
                        setEText(R.id.tv_tj, "推荐("
                                + Integer.parseInt(hm.get("totalCount") + "") + ")");
                        setEText(R.id.tv_tj_top, "推荐("
                                + Integer.parseInt(hm.get("totalCount") + "") + ")");

                    }

                } else {
                    stopLoadingAnimation();
                    UI.showToast(OtherMemberCenterActivity.this,
                            row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(OtherMemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Replaces al_recommend with the given page and binds a new adapter to it, so later appends to
     * al_recommend show in this adapter; myRecommendHave records whether rows exist.
     */
    private void initRecommendGridViewAndData(MyData data) {
        al_recommend = data;
        recommendListView = (MyListView) findViewById(R.id.my_list_list_recommend);
        if (al_recommend.size() == 0) {
            myRecommendHave = false;
            show(R.id.not_have_info);
            recommendListView.setVisibility(View.GONE);
        } else {
            myRecommendHave = true;
            hide(R.id.not_have_info);
            recommendListView.setVisibility(View.VISIBLE);
            adapterRecommend = new OtherMemberRecommendAdapter(this, al_recommend);
            recommendListView.setAdapter(adapterRecommend);
        }
    }

    /**
     * Requests the first recommendation page for this user together with rec_id1; an empty page
     * leaves the list and its adapter unchanged.
     */
    private void getMyRecommendDataListNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", "20");
        row.put("user_id", user_id + "");
        row.put("rec_id", rec_id1 + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // 更新列表界面数据
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    ArrayList al = (ArrayList) hm.get("dataList");
                    if (al.size() > 0) {

                        initRecommendGridViewAndData(new Gson().fromJson(new Gson().toJson(al), MyData.class));
                    }
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    UI.showToast(OtherMemberCenterActivity.this,
                            row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(OtherMemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Requests page THE_PAGE_INDEX_RECOMMEND and appends its rows to al_recommend, which the
     * adapter already shows.
     */
    private void getMyRecommendMoreDataListNetWork(String methodname) {
            showLoadingAnimation();
            String wsUrl = BC.INTERNET_URL + methodname;
            HashMap<String, String> row = new HashMap<>();
            row.put("page", THE_PAGE_INDEX_RECOMMEND + "");
            row.put("limit", "20");
            row.put("user_id", user_id + "");
            row.put("rec_id", rec_id1 + "");
            row.put("access_token", BC.session.m.access_token);
            HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

                @Override
                public void onSuccess(Object o) {
                    isLoading_recommend = true;
                    MyRow row = (MyRow) o;
                    // 更新列表界面数据
                    if (row.getDouble("code") == BC.SUCCCODE) {
                        LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                        ArrayList al = (ArrayList) hm.get("dataList");
                        if (al.size() > 0) {
                            // For example, page 2 with rows moves the index to 3, while an empty
                            // page keeps it at 2 for the next attempt.
                            THE_PAGE_INDEX_RECOMMEND++;

                            al_recommend.addAll(new Gson().fromJson(new Gson().toJson(al), MyData.class));
                            if (adapterRecommend != null) {
                                adapterRecommend.notifyDataSetChanged();
                            }
                        }
                        stopLoadingAnimation();
                    } else {
                        stopLoadingAnimation();
                        UI.showToast(OtherMemberCenterActivity.this,
                                row.getString("msg"));

                    }
                }

                @Override
                public void onFailed(Exception e) {
                    isLoading_recommend = true;
                    stopLoadingAnimation();
                    UI.showToast(OtherMemberCenterActivity.this, "服务器异常");
                }

                @Override
                public void onLogOut(Object o) {
                    OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                        }
                    });
                }
            }, MyRow.class, this);

    }

    /**
     * Marks one tab as selected in both the inline and the floating tab bar: the selected tab gets
     * black text and a visible underline, the others gray text and an underline that is INVISIBLE,
     * so the layout keeps its space.
     */
    private void tabColorChange(int selectedIndex) {

        for (int i = 0; i < textIds.length; i++) {
            if (i == selectedIndex) {
                ((TextView) findViewById(textIds[selectedIndex]))
                        .setTextColor(getResources()
                                .getColor(R.color.black_match));
                ((TextView) findViewById(topTextIds[selectedIndex]))
                        .setTextColor(getResources()
                                .getColor(R.color.black_match));
                findViewById(textLineIds[selectedIndex]).setVisibility(
                        View.VISIBLE);
                findViewById(topTextLineIds[selectedIndex]).setVisibility(
                        View.VISIBLE);
            } else {
                ((TextView) findViewById(textIds[i])).setTextColor(getResources()
                        .getColor(R.color.gray_match));
                ((TextView) findViewById(topTextIds[i])).setTextColor(getResources()
                        .getColor(R.color.gray_match));
                findViewById(textLineIds[i]).setVisibility(View.INVISIBLE);
                findViewById(topTextLineIds[i]).setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Toggles a like on the server; the response's "like" field gives the new state. pos serves
     * both as the child index in the list view and as the index into al_recommend, which must then
     * agree.
     */
    public void setLikeNetWork(String medthName, String rec_id, final int pos) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("rec_id", rec_id + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // For example, like_times 5 becomes 4 when like is 0 and 6 otherwise; a count
                    // already at 0 stays at 0 on unlike.
                    if (row.getDouble("like") == 0) {

                        View childView = recommendListView.getChildAt(pos);
                        TextView tv_like = (TextView) childView.findViewById(R.id.like_font);
                        tv_like.setText(getResources().getString(
                                R.string.like_font));
                        tv_like.setTextColor(getResources().getColor(
                                R.color.black_match));
                        int lt = al_recommend.get(pos).getInt("like_times");
                        al_recommend.get(pos).put("is_like", 0);
                        if (lt >= 1) {
                            al_recommend.get(pos).put("like_times", lt - 1);
                        } else {
                            al_recommend.get(pos).put("like_times", 0);
                        }

                    } else {

                        View childView = recommendListView.getChildAt(pos);
                        TextView tv_like = (TextView) childView.findViewById(R.id.like_font);
                        tv_like.setText(getResources().getString(
                                R.string.like_tot_font));
                        tv_like.setTextColor(getResources().getColor(
                                R.color.my_red));
                        int lt = al_recommend.get(pos).getInt("like_times");
                        al_recommend.get(pos).put("like_times", lt + 1);
                        al_recommend.get(pos).put("is_like", 1);
                    }
                    // The redraw rebuilds rows from al_recommend, so the updated like_times and
                    // is_like must already be stored in the row.
                    adapterRecommend.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OtherMemberCenterActivity.this, "网络请求失败");

            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);

    }

    /**
     * Click dispatch by view id. Row controls carry their data in the view tag: a MyRow with "pos"
     * and "rec_id" for comment and like, a boxed int rec_id for the report menu.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.gray_unbg:
                if (selectReportPopWindow != null) {
                    if (selectReportPopWindow.isShowing()) {
                        grayUnbg.setVisibility(View.VISIBLE);
                    } else {
                        grayUnbg.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_comment:
                MyRow r = (MyRow) view.getTag();
                // Stores the position so that onActivityResult knows which row's comment count to
                // update.
                pos_refush_pos = r.getInt("pos");
                startActivityForResult(
                        new Intent(this, CommentActivity.class).putExtra(
                                "rec_id", r.getInt("rec_id")).putExtra(
                                "isFromMemberCenter", "true"),
                        COMMENT_COUNT_REFUSH);
                break;
            case R.id.head_icon:
            case R.id.ll_head_icon:
                MobclickAgent.onEvent(this, "ClickAvatar");
                if (!TextUtils.isEmpty(avatar_url + "")) {
                    try {
                        startActivity(new Intent(OtherMemberCenterActivity.this, BigHeadImageActivity.class).putExtra("img", avatar_url));
                    } catch (Exception e) {

                    }

                }
                break;
            case R.id.ll_top_head:
                // A follow change made here is reported as RESULT_OK so that the screen that
                // opened this one can react.
                if (isChangeFollowStatus) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.ll_getzan:
                MobclickAgent.onEvent(this, "ClickOtherLike");
                showZanDialog(this);
                break;
            case R.id.ll_fangke:
                MobclickAgent.onEvent(this, "ClickOtherVisitor");
                startActivity(new Intent(this, FangKeActivity.class).putExtra("from", "other").putExtra("user_id", user_id));
                break;
            case R.id.tv_follow_status:
                setFollowStatusNetWork("relation/follow", user_id);
                break;
            case R.id.menu_small:
                MobclickAgent.onEvent(this, "RecomGoodsReport");
                // The tag must be an Integer here, since it is cast and unboxed to int.
                rec_id = (int) view.getTag();
                selectReportPopWindow.showAtLocation(findViewById(R.id.other_member_center),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // Every opening of the popup starts at its first step, undoing the reveal done by
                // btn_one.
                selectReportPopWindow.getContentView().findViewById(R.id.ll_jubao_two_btn).setVisibility(View.GONE);
                selectReportPopWindow.getContentView().findViewById(R.id.btn_one).setVisibility(View.VISIBLE);
                grayUnbg.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_like:
                MyRow row = (MyRow) view.getTag();
                int pos = row.getInt("pos");
                if (!TextUtils.isEmpty(row.getString("rec_id"))) {
                    setLikeNetWork("relation/setlikes", row.getString("rec_id"), pos);
                }
                break;
            case R.id.ll_like_pannal:
            case R.id.ll_like_pannal_top:
                // Switching to goods shows or hides the placeholder from myMatchHave, which
                // initGridViewAndData set.
                if (currentViewType != 0) {
                    if (myMatchHave) {
                        hide(R.id.not_have_info);
                    } else {
                        show(R.id.not_have_info);
                    }
                    currentViewType = 0;
                    tabColorChange(0);
                    tabHideView(0);
                }
                break;
            case R.id.ll_recommend_pannal:
            case R.id.ll_recommend_pannal_top:
                MobclickAgent.onEvent(this, "ViewUserShow");
                MobclickAgent.onEvent(this, "ViewOthersRecommended");
                if (currentViewType != 1) {
                    currentViewType = 1;
                    tabColorChange(1);
                    tabHideView(1);
                    // When recommendations are already loaded, this requests the next goods page
                    // through getMyMatchDataListMoreNetWork; otherwise it requests the first
                    // recommendation page.
                    if (al_recommend.size() > 0) {
                        getMyMatchDataListMoreNetWork("relation/get-user-goods");
                    } else {
                        getMyRecommendDataListNetWork("relation/get-other-rec");
                    }
                    if (myRecommendHave) {
                        hide(R.id.not_have_info);
                    } else {
                        show(R.id.not_have_info);
                    }
                }
                break;

        }
    }

    /**
     * Set by any follow response that reaches onSuccess, whatever its code; read by the back key
     * and the top back area.
     */
    private boolean isChangeFollowStatus;

    /**
     * The back key is always consumed here, finishing with RESULT_OK when the follow state changed
     * and with no result set otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChangeFollowStatus) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Posts follow_id and, when the session has a non-empty token, the token; the response type
     * redraws the follow button with the same three looks used by the profile header.
     */
    public void setFollowStatusNetWork(String medthName, int follow_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        if (BC.session.m != null) {
            if (!TextUtils.isEmpty(BC.session.m.access_token)) {
                row.put("access_token", BC.session.m.access_token);
            }
        }
        row.put("follow_id", follow_id + "");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow r = (MyRow) o;
                isChangeFollowStatus = true;
                if (r.getDouble("code") == BC.SUCCCODE) {
                    if (((Double) r.get("type")).intValue() == 1) {
                        setEText(R.id.tv_follow_status, "  加关注  ");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.white));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.red_radio_btn));
                    } else if (((Double) r.get("type")).intValue() == 2) {
                        setEText(R.id.tv_follow_status, "  已关注  ");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.black_match));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_no_rent_black));
                    } else if (((Double) r.get("type")).intValue() == 3) {
                        setEText(R.id.tv_follow_status, "互相关注");
                        ((TextView) findViewById(R.id.tv_follow_status)).setTextColor(getResources().getColor(R.color.my_red));
                        findViewById(R.id.tv_follow_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.red_radio_btn_reant));
                    }
                } else {
                    UI.showToast(OtherMemberCenterActivity.this, r.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(OtherMemberCenterActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                OtherMemberCenterActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(OtherMemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Recomputes topHeight on each focus change as status bar height plus content top plus 30dp;
     * for example 72px, 0px and 30dp at 3x density (90px) give 162.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible display frame's top edge is the status bar height while the window is shown
        // normally.
        int statusBarHeight = frame.top;
        int titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        topHeight = statusBarHeight + titleBarHeight + ScreenUtils.dp2px(this, 30);
    }

    /**
     * Compares the inline tab bar's screen y with topHeight to switch the floating copy on or off.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        int[] location = new int[2];
        tabPannal.getLocationOnScreen(location);
        int locationY = location[1];
        Log.e("locationY", locationY + "   topHeight的值是：" + topHeight);
        // At exactly topHeight both checks pass: the first makes the floating bar visible, then
        // the second sees VISIBLE and hides it, so equality ends INVISIBLE.
        if (locationY <= topHeight) {
            if (topPannal.getVisibility() == View.GONE ||
                    topPannal.getVisibility() == View.INVISIBLE) {
                topPannal.setVisibility(View.VISIBLE);
                topPannal.setEnabled(true);
            }

        }
        if (locationY >= topHeight) {
            if (topPannal.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE keeps the floating bar's space, and disabling it
                // stops it from taking clicks while hidden.
                topPannal.setVisibility(View.INVISIBLE);
                topPannal.setEnabled(false);
            }
        }
    }
}
