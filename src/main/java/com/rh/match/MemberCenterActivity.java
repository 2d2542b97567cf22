/*
 * Runs the signed-in user's profile screen: header counts and avatar, plus two tabbed lists,
 * day-grouped "match" items and the user's recommendations. onCreate builds the views, then
 * requests the first match page and the recommendation count; onResume refreshes the profile and
 * acts on flags in BC. Scrolling drives a pinned copy of the tab bar, by comparing the tab panel's
 * screen y with topHeight, and paging, gated by the isLoading_* flags and the THE_PAGE_INDEX_*
 * counters. Clicks arrive through doWork and three popup listeners and lead to delete, clear,
 * like, share and poster requests. All of these read or replace the shared lists al and
 * al_recommend, their adapters and currentViewType.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MemberMyRecommendAdapter;
import com.rh.match.adapter.MyMatchAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.NumberUtils;
import com.rh.match.utils.PhoneAuthUtils;
import com.rh.match.utils.ScreenUtils;
import com.rh.match.view.DeleteRecPopupWindow;
import com.rh.match.view.MyListView;
import com.rh.match.view.MyMatchMenuPopWindow;
import com.rh.match.view.MyScrollView;
import com.rh.match.view.ObservableScrollView;
import com.rh.match.view.SelectSharePlaceWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class MemberCenterActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener, MyScrollView.OnScrollToBottomListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * List view for recommendations. It is looked up again with findViewById each time its adapter
     * is replaced.
     */
    private MyListView lr;
    private TextView imageSex;
    /**
     * List view for the day-grouped match items.
     */
    private MyListView lv;
    private CircleImageView headIcon;
    /**
     * Request code for CommentActivity, started from doWork; onActivityResult matches it to
     * refresh comment_times of the row at pos_refush_pos.
     */
    private final int COMMENT_COUNT_REFUSH = 909;

    private RelativeLayout relateAllLayout;
    private MyMatchAdapter adapter;
    private MemberMyRecommendAdapter adapterRecommend;
    private ObservableScrollView scrollView;
    private View topPannal;
    private View tabPannal;
    /**
     * Screen y at which the in-page tab bar counts as reaching the top. It is computed in
     * onWindowFocusChanged and stays 0 until the first focus change.
     */
    private int topHeight;
    /**
     * Dimming overlay shown behind popups. Each popup window receives it at construction, so it
     * must be found (in initViews) before any popup is built.
     */
    private RelativeLayout grayUnbg;
    /**
     * Recommendation id taken from the tag of a menu_small view in doWork; toDeleteRecNetWork
     * sends it as rec_id.
     */
    private String delete_id;
    /**
     * Row position in al_recommend whose comment screen was opened; read back in onActivityResult.
     */
    private int pos_refush_pos;
    private SelectSharePlaceWindow selectShareView;
    private MyMatchMenuPopWindow menuPopWindow;
    private DeleteRecPopupWindow delRecPopWindow;
    /**
     * Match groups, each a MyRow holding "time" (a seconds string) and "ImgData" (a MyData of item
     * rows). Loads append to it, so every full reload first replaces it or clears it.
     */
    private MyData al = new MyData();
    /**
     * Recommendation rows as parsed from the server's dataList; like and comment updates write
     * into these rows by position.
     */
    private MyData al_recommend = new MyData();
    /**
     * Index 0 is the match tab and index 1 the recommend tab in all four arrays; tabColorChange
     * indexes them by tab number, the *_top arrays being the pinned copy of the bar.
     */
    private int[] textIds = new int[]{R.id.tv_xh, R.id.tv_tj};
    private int[] topTextIds = new int[]{R.id.tv_xh_top, R.id.tv_tj_top};
    private int[] textLineIds = new int[]{R.id.tv_xh_line, R.id.tv_tj_line};
    private int[] topTextLineIds = new int[]{R.id.tv_xh_line_top, R.id.tv_tj_line_top};
    /**
     * Visible tab: 0 for match, 1 for recommend. doWork uses it to ignore taps on the tab that is
     * already showing.
     */
    private int currentViewType = 0;
    /**
     * Page number for the next "more" request. The first page is always asked for with
     * BC.PAGE_INDEX, and every full reload puts this back to 2.
     */
    private int THE_PAGE_INDEX_MATCH = 2;
    private int THE_PAGE_INDEX_RECOMMEND = 2;
    /**
     * Whether the last full match load produced any group; a tab switch uses it to decide whether
     * the empty placeholder is shown.
     */
    private boolean myMatchHave;
    private boolean myRecommendHave;
    /**
     * True while a bottom-of-scroll load may start; onScrollBottomListener sets it false before
     * each request and the response sets it back.
     */
    private boolean isLoading_match = true;
    private boolean isLoading_recommend = true;
    /**
     * Lets the locally stored "al_right" items be merged into the match list once per activity
     * instance; it is never set back to true.
     */
    private boolean isFirst = true;
    /**
     * Poster type sent by getPosterImgNetWork: 8 for the profile share button, 4 once the in-page
     * match menu is opened.
     */
    private int shareType = 8;


    /**
     * Total like count from the last profile response, shown by showZanDialog.
     */
    private int allZan = 0;

    /**
     * Order matters: initViews sets imageSex, headIcon, grayUnbg and selectShareView, and
     * relateAllLayout must be assigned before the first request because showLoadingAnimation makes
     * it visible. Only the recommendation count is fetched here; the recommendation list itself is
     * first loaded when its tab is opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        initViews();
        //字体库
        TextView back_shop_des = (TextView) findViewById(R.id.my_fans);
        TextView tv_sandian = (TextView) findViewById(R.id.tv_sandian);
        TextView tv_sandian_top = (TextView) findViewById(R.id.tv_sandian_top);
        // The icon font turns plain characters in these text views into glyphs; the same font is
        // loaded again wherever the sex glyph is rewritten.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        tv_sandian.setTypeface(iconFont);
        tv_sandian_top.setTypeface(iconFont);
        //滑动的view 操作
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        topPannal = findViewById(R.id.top_pannal);
        tabPannal = findViewById(R.id.ll_pannal);
        scrollView.setScrollViewListener(this);
        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
        // First match page; the result is appended to al, which is still empty at this point.
        getMyMatchDataListNetWork("relation/get-user-goods");
        getMyRecommendNumberNetWork("relation/get-user-rec");
        scrollView.setOnScrollToBottomListener(this);
        // Both popups get grayUnbg, which initViews has already found.
        menuPopWindow = new MyMatchMenuPopWindow(this, itemsOnClickMenu, grayUnbg);
        delRecPopWindow = new DeleteRecPopupWindow(this, deleteOnClickMenu, grayUnbg);

    }

    /**
     * Listener for the delete-recommendation popup. Only btn_one acts: it records an analytics
     * event, closes the popup and deletes the recommendation whose id is in delete_id.
     */
    private View.OnClickListener deleteOnClickMenu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.btn_one://删除推荐
                    MobclickAgent.onEvent(MemberCenterActivity.this, "RecomGoodsDelete");
                    delRecPopWindow.dismiss();
                    grayUnbg.setVisibility(View.GONE);
                    toDeleteRecNetWork("relation/delrec");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Deletes one recommendation by delete_id. On a success code it switches to the recommend tab,
     * discards the old list and adapter, sets the recommend page back to 2, then refetches the
     * first page and the count; the same reset appears in onResume and onActivityResult. Any other
     * code produces no message.
     */
    public void toDeleteRecNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("rec_id", "" + delete_id);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                    // The placeholder stays up until the refetch; initRecommendGridViewAndData
                    // hides it only when rows come back.
                    show(R.id.not_have_info);
                    findViewById(R.id.ll_tv_date_myself_top).setVisibility(View.GONE);
                    currentViewType = 1;
                    tabColorChange(1);
                    tabHideView(1);
                    al_recommend = new MyData();
                    THE_PAGE_INDEX_RECOMMEND = 2;
                    lr = (MyListView) findViewById(R.id.my_list_list_recommend);
                    al_recommend = new MyData();
                    // A fresh adapter over the new empty list, so the old rows vanish at once
                    // instead of staying until the reload answers.
                    adapterRecommend = new MemberMyRecommendAdapter(MemberCenterActivity.this, al_recommend, 0);
                    lr.setAdapter(adapterRecommend);
                    getMyRecommendDataListNetWork("relation/get-user-rec");
                    getMyRecommendNumberNetWork("relation/get-user-rec");
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MemberCenterActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);

    }

    /**
     * Listener for the match menu popup: btn_one shares the match list, btn_two opens
     * ShowAllTypeActivity and btn_three clears every match on the server.
     */
    private View.OnClickListener itemsOnClickMenu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.btn_one://分享晒单
                    selectShareView.setPostImg("");
                    menuPopWindow.dismiss();
                    MobclickAgent.onEvent(MemberCenterActivity.this, "ShareMyMatch");
                    initUmeng();
                    // The overlay stays up while the poster is fetched; getPosterImgNetWork shows
                    // the share popup once the image address is back.
                    grayUnbg.setVisibility(View.VISIBLE);
                    showSharePopWindow();
                    break;
                case R.id.btn_two://编辑
                    menuPopWindow.dismiss();
                    grayUnbg.setVisibility(View.GONE);
                    startActivity(new Intent(MemberCenterActivity.this, ShowAllTypeActivity.class));
                    break;
                case R.id.btn_three://一键清空
                    menuPopWindow.dismiss();
                    grayUnbg.setVisibility(View.GONE);
                    getAutoDelMyMatchNetWork("recommend/auto-del-match");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 0 shows the match menu button in both tab bars, 1 hides both; any other value changes
     * nothing. tabHideView is the only caller.
     */
    public void ShowMenu(int s) {
        if (s == 0) {
            show(R.id.mymatch_menu);
            show(R.id.mymatch_menu_top);
        } else if (s == 1) {
            hide(R.id.mymatch_menu);
            hide(R.id.mymatch_menu_top);
        }
    }

    /**
     * Clears all matches on the server. On success it moves to the match tab, replaces both lists
     * with empty ones and new adapters, sets both page counters to 2, then fetches the first match
     * page and the recommendation count. On an error code the message from the server is shown and
     * the lists are left unchanged.
     */
    public void getAutoDelMyMatchNetWork(String medthName) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                // Both this dialog and the in-layout overlay are dismissed on success.
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    tabHideView(0);
                    tabColorChange(0);
                    currentViewType = 0;
                    UI.showToast(MemberCenterActivity.this, "清空完成");
                    THE_PAGE_INDEX_MATCH = 2;
                    THE_PAGE_INDEX_RECOMMEND = 2;
                    lv = (MyListView) findViewById(R.id.my_list_list);
                    al = new MyData();
                    adapter = new MyMatchAdapter(MemberCenterActivity.this, al);
                    lv.setAdapter(adapter);
                    lr = (MyListView) findViewById(R.id.my_list_list_recommend);
                    al_recommend = new MyData();
                    adapterRecommend = new MemberMyRecommendAdapter(MemberCenterActivity.this, al_recommend, 0);
                    lr.setAdapter(adapterRecommend);
                    // The overlay is hidden before the reload, which shows it again at its own
                    // start.
                    stopLoadingAnimation();
                    getMyMatchDataListNetWork("relation/get-user-goods");
                    getMyRecommendNumberNetWork("relation/get-user-rec");
                } else {
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Listener for the share-target popup: wx_share_orcle passes type 1 (moments) and
     * wx_share_friend type 2 (direct chat) through getPosterNetWork to shareWXchat.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.wx_share_orcle://朋友圈
                    selectShareView.dismiss();
                    getPosterNetWork("share-img/index", 1);
                    break;
                case R.id.wx_share_friend:
                    selectShareView.dismiss();
                    getPosterNetWork("share-img/index", 2);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Makes data the recommendation list. An empty list shows the placeholder and hides the list
     * view without replacing the adapter; a non-empty one gets a new adapter. The item listener is
     * attached in both cases.
     */
    private void initRecommendGridViewAndData(MyData data) {
        al_recommend = data;
        lr = (MyListView) findViewById(R.id.my_list_list_recommend);
        if (al_recommend.size() == 0) {
            myRecommendHave = false;
            show(R.id.not_have_info);
            lr.setVisibility(View.GONE);
        } else {
            myRecommendHave = true;
            hide(R.id.not_have_info);
            lr.setVisibility(View.VISIBLE);
            adapterRecommend = new MemberMyRecommendAdapter(this, al_recommend, 0);
            lr.setAdapter(adapterRecommend);
        }
        lr.setOnItemClickListener(this);
    }

    /**
     * Loads the first match page (page BC.PAGE_INDEX, 20 groups, type 1) and appends one group row
     * per server group to al, so callers reset al first. Locally stored "al_right" items are
     * merged in front: into the first group if it falls on the same day as now, or else as a
     * separate group ahead of it. The tab label shows the server total plus the local item count.
     * Nothing is merged or counted locally when the total is 0.
     */
    private void getMyMatchDataListNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "20");
        row.put("type", "1");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // data holds "totalCount" and "dataList"; Gson-parsed maps give numbers as
                    // objects, hence the parse from the text form.
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    if (Integer.parseInt("" + hm.get("totalCount")) > 0) {
                        setEText(R.id.tv_xh, "适合" + "(" + Integer.parseInt("" + hm.get("totalCount")) + ")");
                        setEText(R.id.tv_xh_top, "适合" + "(" + Integer.parseInt("" + hm.get("totalCount")) + ")");
                        ArrayList itemDataList = (ArrayList) hm.get("dataList");
                        MyRow rowItemSp = null;
                        // al_right is a JSON array saved in settings; each entry has id, name,
                        // price, original_price, pic_url and unit.
                        if (!TextUtils.isEmpty(settings.getString("al_right", ""))) {
                            rowItemSp = new MyRow();
                            String old_right_str = settings.getString("al_right", "");
                            ArrayList al_r = new Gson().fromJson(old_right_str, ArrayList.class);
                            if (al_r.size() > 0) {
                                // For example, totalCount 5 and two stored items give the label
                                // "(7)".
                                setEText(R.id.tv_xh, "适合" + "(" + (Integer.parseInt("" + hm.get("totalCount")) + al_r.size()) + ")");
                                setEText(R.id.tv_xh_top, "适合" + "(" + (Integer.parseInt("" + hm.get("totalCount")) + al_r.size()) + ")");
                                MyData ImageData = new MyData();
                                for (int j = 0; j < al_r.size(); j++) {
                                    LinkedTreeMap lt = (LinkedTreeMap) al_r.get(j);
                                    MyRow rowImgData = new MyRow();
                                    // Gson reads JSON numbers into ArrayList maps as Double, so an
                                    // id read back as "12.0" is parsed as a double and cut to 12.
                                    rowImgData.put("id", Double.valueOf(Double.parseDouble("" + lt.get("id"))).intValue());
                                    rowImgData.put("name", lt.get("name"));
                                    rowImgData.put("price", lt.get("price"));
                                    rowImgData.put("original_price", lt.get("original_price"));
                                    // The stored pic_url is placed under cover_pic, the key the
                                    // server items use; detail is left empty and status is fixed
                                    // at 1.
                                    rowImgData.put("cover_pic", lt.get("pic_url"));
                                    rowImgData.put("unit", lt.get("unit"));
                                    rowImgData.put("detail", "");
                                    rowImgData.put("status", 1);
                                    ImageData.add(rowImgData);
                                }
                                // Seconds since the epoch, as text, so it can be compared with the
                                // server's "time" values by isSameDay.
                                rowItemSp.put("time", (new Date().getTime() / 1000) + "");
                                // Reversed so the last stored item comes first.
                                Collections.reverse(ImageData);
                                rowItemSp.put("ImgData", ImageData);
                            }
                        }
                        // Each server group becomes a row with its time text and its converted
                        // images, added to al in server order.
                        for (int i = 0; i < itemDataList.size(); i++) {
                            LinkedTreeMap l = (LinkedTreeMap) itemDataList.get(i);
                            MyRow rowItem = new MyRow();
                            ArrayList alImgList = (ArrayList) l.get("list");
                            MyData ImageData = new MyData();
                            for (int j = 0; j < alImgList.size(); j++) {
                                // The merge test runs only at the first image of a group, only
                                // when stored items exist and only once. A group with an empty
                                // list skips its j loop, so the test moves on to the next group
                                // that has images; if no group has any, the stored items are not
                                // shown.
                                if (j == 0 && rowItemSp != null && isFirst) {
                                    isFirst = false;
                                    // Both values are seconds; the stored group uses the current
                                    // time, so this asks whether the server group is dated today.
                                    boolean isSame = isSameDay(Long.parseLong("" + rowItemSp.get("time")), Long.parseLong("" + l.get("time")));
                                    if (isSame) {
                                        // Same day: the stored items go first, followed by this
                                        // group's first server image; later images come in through
                                        // the plain branch.
                                        ImageData.addAll((MyData) rowItemSp.get("ImgData"));
                                        LinkedTreeMap lt = (LinkedTreeMap) alImgList.get(j);
                                        MyRow rowImgData = new MyRow();
                                        rowImgData.put("id", Integer.parseInt("" + lt.get("id")));
                                        rowImgData.put("name", lt.get("name"));
                                        rowImgData.put("price", lt.get("price"));
                                        rowImgData.put("original_price", lt.get("original_price"));
                                        rowImgData.put("cover_pic", lt.get("cover_pic"));
                                        rowImgData.put("unit", lt.get("unit"));
                                        rowImgData.put("detail", lt.get("detail"));
                                        // Only the first character of status is kept; a Gson value
                                        // of 1.0 reads as "1.0" and becomes 1.
                                        rowImgData.put("status", Integer.parseInt(("" + lt.get("status")).substring(0, 1)));
                                        ImageData.add(rowImgData);

                                    } else {
                                        // Different day: the stored items form their own group
                                        // ahead of this server group. With the stored group dated
                                        // today and the first server group dated yesterday, al
                                        // becomes [today's stored group, yesterday's group, ...].
                                        al.add(rowItemSp);
                                        // This group's first image is then taken again by the
                                        // plain branch, as isFirst is now false.
                                        j--;
                                    }
                                } else {
                                    LinkedTreeMap lt = (LinkedTreeMap) alImgList.get(j);
                                    MyRow rowImgData = new MyRow();
                                    rowImgData.put("id", Integer.parseInt("" + lt.get("id")));
                                    rowImgData.put("name", lt.get("name"));
                                    rowImgData.put("price", lt.get("price"));
                                    rowImgData.put("original_price", lt.get("original_price"));
                                    rowImgData.put("cover_pic", lt.get("cover_pic"));
                                    rowImgData.put("unit", lt.get("unit"));
                                    rowImgData.put("detail", lt.get("detail"));
                                    rowImgData.put("status", Integer.parseInt(("" + lt.get("status")).substring(0, 1)));
                                    ImageData.add(rowImgData);
                                }
                            }
                            // Time is kept as text because getMyMatchDataListMoreNetWork joins
                            // groups by exact string equality.
                            rowItem.put("time", "" + l.get("time"));
                            rowItem.put("ImgData", ImageData);
                            al.add(rowItem);
                        }
                    } else {
                        // With a total of 0 no groups are built, and initGridViewAndData below
                        // shows the placeholder for the empty al.
                        setEText(R.id.tv_xh, "适合" + "(" + 0 + ")");
                        setEText(R.id.tv_xh_top, "适合" + "(" + 0 + ")");
                    }
                    // The list view and adapter are rebuilt from al on every first-page load.
                    initGridViewAndData(al);
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Takes two times in seconds, multiplies by 1000 for Date, and compares year and day of year
     * in the default time zone of Calendar.getInstance(). Times 3600 apart count as the same day
     * unless a local midnight lies between them; equal days in different years return false.
     */
    public boolean isSameDay(long time1, long time2) {
        long newsDateL = time1 * 1000;
        long newsDateL2 = time2 * 1000;
        Date date1 = new Date(newsDateL);
        Date date2 = new Date(newsDateL2);
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        calendar.setTime(date1);
        boolean sameDay = false;
        int y1 = calendar.get(Calendar.YEAR);
        int d1 = calendar.get(Calendar.DAY_OF_YEAR);
        int y2 = calendar2.get(Calendar.YEAR);
        int d2 = calendar2.get(Calendar.DAY_OF_YEAR);
        if (y1 == y2) {
            if (d1 == d2) {
                sameDay = true;
            }
        }
        return sameDay;

    }

    /**
     * Loads the first recommendation page (page BC.PAGE_INDEX, 20 rows). The dataList is written
     * to JSON and read back as MyData to turn Gson maps into rows. An empty page leaves the screen
     * as it was, so a placeholder shown by the caller stays. THE_PAGE_INDEX_RECOMMEND and
     * isLoading_recommend are not touched here.
     */
    private void getMyRecommendDataListNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "20");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList al = (ArrayList) ((LinkedTreeMap) row.get("data")).get("dataList");
                    String jsonStr = new Gson().toJson(al);
                    MyData d = new Gson().fromJson(jsonStr, MyData.class);
                    if (al.size() > 0) {
                        initRecommendGridViewAndData(d);
                    }
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Appends the next recommendation page at THE_PAGE_INDEX_RECOMMEND to al_recommend and
     * refreshes its adapter. The counter advances only when the page has rows, so after an empty
     * page the next bottom event asks for the same page again.
     */
    private void getMyRecommendMoreDataListNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", "" + THE_PAGE_INDEX_RECOMMEND);
        row.put("limit", "20");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                // Any answer, success or error code, reopens paging for the recommend list.
                isLoading_recommend = true;
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList al = (ArrayList) ((LinkedTreeMap) row.get("data")).get("dataList");
                    if (al.size() > 0) {
                        THE_PAGE_INDEX_RECOMMEND++;
                        // The same JSON round trip as the first-page load turns the Gson maps into
                        // rows before they are appended.
                        al_recommend.addAll(new Gson().fromJson(new Gson().toJson(al), MyData.class));
                        if (adapterRecommend != null) {
                            adapterRecommend.notifyDataSetChanged();
                        }
                    }
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                isLoading_recommend = true;
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Uses the same endpoint as the list load but reads only totalCount, which becomes the
     * recommend tab label in both tab bars. A success does not hide the loading overlay here.
     */
    private void getMyRecommendNumberNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "20");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    // The label is rewritten with the server's count, zero included.
                    if (Integer.parseInt("" + hm.get("totalCount")) >= 0) {
                        setEText(R.id.tv_tj, "推荐" + "(" + Integer.parseInt("" + hm.get("totalCount")) + ")");
                        setEText(R.id.tv_tj_top, "推荐" + "(" + Integer.parseInt("" + hm.get("totalCount")) + ")");
                    }
                } else {
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Binds al to the match list. An empty al shows the placeholder and hides the list; an adapter
     * is still created but not attached, so onScrollChanged can use it. A non-empty al gets a new
     * adapter attached. The scroll and item listeners are set in both cases.
     */
    @RequiresApi(api = 24)
    public void initGridViewAndData(MyData al) {
        lv = (MyListView) findViewById(R.id.my_list_list);
        lv.setOnScrollListener(this);
        if (al.size() == 0) {
            myMatchHave = false;
            show(R.id.not_have_info);
            adapter = new MyMatchAdapter(MemberCenterActivity.this, al);
            lv.setVisibility(View.GONE);
        } else {
            myMatchHave = true;
            hide(R.id.not_have_info);
            lv.setVisibility(View.VISIBLE);
            adapter = new MyMatchAdapter(MemberCenterActivity.this, al);
            lv.setAdapter(adapter);
        }
        lv.setOnItemClickListener(this);
    }

    /**
     * Appends the next match page at THE_PAGE_INDEX_MATCH to al without the local-item merge.
     * Afterwards, groups with identical time text are joined, so a day split across two pages
     * shows as one group.
     */
    private void getMyMatchDataListMoreNetWork(String methodname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", "" + THE_PAGE_INDEX_MATCH);
        row.put("limit", "20");
        row.put("type", "1");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap hm = (LinkedTreeMap) row.get("data");
                    //拿到dataList就撑开ListView
                    if (hm.get("dataList") != null) {
                        // The page counter goes up once, at the first group, so an empty dataList
                        // leaves it unchanged.
                        ArrayList itemDataList = (ArrayList) hm.get("dataList");
                        MyData Adddata = new MyData();
                        for (int i = 0; i < itemDataList.size(); i++) {
                            if (i == 0) {
                                THE_PAGE_INDEX_MATCH++;
                            }
                            LinkedTreeMap l = (LinkedTreeMap) itemDataList.get(i);
                            MyRow rowItem = new MyRow();
                            ArrayList alImgList = (ArrayList) l.get("list");
                            MyData ImageData = new MyData();
                            for (int j = 0; j < alImgList.size(); j++) {
                                LinkedTreeMap lt = (LinkedTreeMap) alImgList.get(j);
                                MyRow rowImgData = new MyRow();
                                rowImgData.put("id", Integer.parseInt("" + lt.get("id")));
                                rowImgData.put("name", lt.get("name"));
                                rowImgData.put("price", lt.get("price"));
                                rowImgData.put("original_price", lt.get("original_price"));
                                rowImgData.put("cover_pic", lt.get("cover_pic"));
                                rowImgData.put("unit", lt.get("unit"));
                                rowImgData.put("detail", lt.get("detail"));
                                rowImgData.put("status", Integer.parseInt(("" + lt.get("status")).substring(0, 1)));
                                ImageData.add(rowImgData);
                            }
                            rowItem.put("time", "" + l.get("time"));
                            rowItem.put("ImgData", ImageData);
                            Adddata.add(rowItem);
                        }
                        al.addAll(Adddata);
                        for (int i = 0; i < al.size(); i++) {
                            for (int j = al.size() - 1; j > i; j--) {
                                // Pairwise pass: j walks down from the end so removing j never
                                // skips an unchecked row. For example, if index 3 and a new index
                                // 5 both have time "T", index 5's images are appended to index 3
                                // and index 5 is removed. Equality is exact text, not the same
                                // calendar day.
                                if (al.get(i).getString("time").equals(al.get(j).getString("time"))) {
                                    ((MyData) al.get(i).get("ImgData")).addAll((MyData) al.get(j).get("ImgData"));
                                    al.remove(j);
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // isLoading_match is reopened after a page that carried a dataList, an
                        // error code or a failed request. A missing dataList leaves it false, so
                        // scrolling to the bottom no longer loads further match pages.
                        isLoading_match = true;
                        stopLoadingAnimation();
                    } else {
                        stopLoadingAnimation();
                    }
                } else {
                    isLoading_match = true;
                    stopLoadingAnimation();
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                isLoading_match = true;
                stopLoadingAnimation();
                UI.showToast(MemberCenterActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);

    }

    /**
     * Visibility is posted to the UI thread while the frame animation starts directly. The
     * drawable of m_gif_network_process must be an AnimationDrawable or the cast throws;
     * setOneShot(false) makes it loop.
     */
    public void showLoadingAnimation() {
        MemberCenterActivity.this.runOnUiThread(new Runnable() {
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
     * Only hides the overlay; the frame animation started by showLoadingAnimation is not stopped.
     */
    public void stopLoadingAnimation() {
        MemberCenterActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on every return to the screen. BC.isRecommendEnd, set elsewhere, triggers the same
     * recommendation reset as a delete and is cleared first so it acts once. With a logged-in
     * session the profile is refetched, and BC.isDeletedManger triggers a full match reset.
     * Without a session member the header falls back to defaults.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (BC.isRecommendEnd) {
            BC.isRecommendEnd = false;
            show(R.id.not_have_info);
            findViewById(R.id.ll_tv_date_myself_top).setVisibility(View.GONE);
            currentViewType = 1;
            tabColorChange(1);
            tabHideView(1);
            al_recommend = new MyData();
            THE_PAGE_INDEX_RECOMMEND = 2;
            lr = (MyListView) findViewById(R.id.my_list_list_recommend);
            al_recommend = new MyData();
            adapterRecommend = new MemberMyRecommendAdapter(MemberCenterActivity.this, al_recommend, 0);
            lr.setAdapter(adapterRecommend);
            getMyRecommendDataListNetWork("relation/get-user-rec");
            getMyRecommendNumberNetWork("relation/get-user-rec");
        }
        if (BC.session.m != null) {// 判断是否登陆成功
            if (BC.session.m.access_token != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
                getUserInfoNetWork("relation/get-userinfo");
                if (BC.isDeletedManger) {
                    BC.isDeletedManger = false;
                    tabColorChange(0);
                    tabHideView(0);
                    currentViewType = 0;
                    THE_PAGE_INDEX_MATCH = 2;
                    THE_PAGE_INDEX_RECOMMEND = 2;
                    isLoading_match = true;
                    isLoading_recommend = true;
                    // Cleared in place and the adapters notified, so the screen empties before the
                    // first match page is appended to the same al.
                    al.clear();
                    al_recommend.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (adapterRecommend != null) {
                        adapterRecommend.notifyDataSetChanged();
                    }
                    getMyMatchDataListNetWork("relation/get-user-goods");
                    getMyRecommendNumberNetWork("relation/get-user-rec");
                }
            }
            // wx_address is written only when non-empty, so an earlier value stays otherwise.
            if (!TextUtils.isEmpty(BC.session.m.wx_address)) {
                setEText(R.id.wx_address, BC.session.m.wx_address);
            }
        } else {
            // Default header for a missing session member: the second sex glyph string, the
            // bundled head icon and fixed text.
            Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
            imageSex.setText(getResources().getString(R.string.womantextfont));
            imageSex.setTypeface(iconFont);
            headIcon.setImageDrawable(getResources().getDrawable(R.mipmap.deft_head_icon));
            setEText(R.id.username, "Android");
            setEText(R.id.wx_address, "未知地址");
        }

    }

    /**
     * 0 shows the match list and its menu button; 1 shows the recommend list and the add button.
     * Other values do nothing. Callers pair it with tabColorChange and currentViewType.
     */
    private void tabHideView(int i) {
        if (i == 0) {
            ShowMenu(0);
            findViewById(R.id.rela_layout_add_recommend).setVisibility(View.GONE);
            show(R.id.my_list_list);
            hide(R.id.my_list_list_recommend);
        } else if (i == 1) {
            ShowMenu(1);
            findViewById(R.id.rela_layout_add_recommend).setVisibility(View.VISIBLE);
            hide(R.id.my_list_list);
            show(R.id.my_list_list_recommend);
        }
    }

    /**
     * Posts the token and fills the header from data. Counts arrive as Double and are cut to int;
     * like and visitor counts pass through NumberUtils.getTextNumber for display, and the raw like
     * count is kept in allZan. It also writes avatar_url, name and gender into BC.session.m. A
     * failed request leaves the header as it was.
     */
    private void getUserInfoNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap r = (LinkedTreeMap) row.get("data");
                    String nickname = (String) r.get("nickname");
                    String avatar_url = (String) r.get("avatar_url");
                    // A missing avatar becomes "", which later selects the bundled m001 image.
                    if (avatar_url == null)
                        BC.session.m.avatar_url = "";
                    else
                        BC.session.m.avatar_url = avatar_url;
                    BC.session.m.name = nickname;
                    setEText(R.id.fans_count, (((Double) r.get("fans_count")).intValue() + ""));//粉丝
                    setEText(R.id.follow_count, (((Double) r.get("follow_count")).intValue() + ""));//关注
                    setEText(R.id.zan_count, "" + NumberUtils.getTextNumber(((Double) r.get("like_count")).intValue()));//获赞,总赞
                    allZan = (((Double) r.get("like_count")).intValue());//获赞,总赞
                    setEText(R.id.fangke_count, "" + NumberUtils.getTextNumber(((Double) r.get("visitor_count")).intValue()));//访客
                    // A missing or empty gender hides the sex icon.
                    if (r.get("gender") == null || TextUtils.isEmpty("" + r.get("gender"))) {//1表示 男
                        findViewById(R.id.ll_sex_icon).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_sex_icon).setVisibility(View.VISIBLE);
                        // The value reads as "1.0", so ".0" is dropped before parsing; 1 selects
                        // the man glyph and any other number the woman glyph.
                        BC.session.m.gender = Integer.parseInt(("" + r.get("gender")).replace(".0", ""));
                        if (BC.session.m.gender == 1) {
                            Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
                            imageSex.setText(getResources().getString(R.string.mantextfont));
                            imageSex.setTypeface(iconFont);
                        } else {
                            Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
                            imageSex.setText(getResources().getString(R.string.womantextfont));
                            imageSex.setTypeface(iconFont);
                        }
                    }
                    if (!TextUtils.isEmpty("" + BC.session.m.avatar_url)) {
                        // If Glide throws, the bundled m001 image is tried; a second failure is
                        // ignored and the current image stays.
                        try {
                            Glide.with(MemberCenterActivity.this).load(BC.session.m.avatar_url).into(headIcon);
                        } catch (Exception e) {
                            try {
                                Glide.with(MemberCenterActivity.this).load(R.drawable.m001).into(headIcon);
                            } catch (Exception ex) {

                            }
                        }
                    } else {
                        try {
                            Glide.with(MemberCenterActivity.this).load(R.drawable.m001).into(headIcon);
                        } catch (Exception ex) {
                        }
                    }

                    // A name that passes isMobileNO is masked: characters 0–2, then "****", then
                    // characters 7–10, which needs at least 11 characters; other names are shown
                    // as they are.
                    if (PhoneAuthUtils.isMobileNO(BC.session.m.name)) {
                        setEText(R.id.username, BC.session.m.name.substring(0, 3) + "****" + BC.session.m.name.substring(7, 11));
                    } else {
                        setEText(R.id.username, BC.session.m.name);
                    }
                } else {
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Tab y gets black_match text and a visible underline in both the in-page and the pinned bar;
     * the other tab gets gray_match and an INVISIBLE underline, which keeps its space in the
     * layout.
     */
    private void tabColorChange(int y) {
        for (int i = 0; i < textIds.length; i++) {
            if (i == y) {
                ((TextView) findViewById(textIds[y])).setTextColor(getResources().getColor(R.color.black_match));
                ((TextView) findViewById(topTextIds[y])).setTextColor(getResources().getColor(R.color.black_match));
                findViewById(textLineIds[y]).setVisibility(View.VISIBLE);
                findViewById(topTextLineIds[y]).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(textIds[i])).setTextColor(getResources().getColor(R.color.gray_match));
                ((TextView) findViewById(topTextIds[i])).setTextColor(getResources().getColor(R.color.gray_match));
                findViewById(textLineIds[i]).setVisibility(View.INVISIBLE);
                findViewById(topTextLineIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the total-likes dialog built from the current username text and allZan. The system
     * title divider is looked up by name and made transparent when the theme has one. Dismissal is
     * set only through the OK button and setCanceledOnTouchOutside(false) after show.
     */
    public void showZanDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_getzan_layout, null);
        TextView confirm = (TextView) view.findViewById(R.id.ok);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_info.setText("'" + getEText(R.id.username) + "'" + "共获得" + allZan + "个赞");
        final Dialog dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        // Some themes have no title divider
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window attributes are read and written back unchanged after show.
        final WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Code 880 returns from UserAddSkuActivity, started by btn_add_recommend, and reloads the
     * recommend tab the same way a delete does. COMMENT_COUNT_REFUSH returns from CommentActivity
     * with a new comment_times for the row at pos_refush_pos, and the adapter is notified only
     * when the value differs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 880) && (resultCode == RESULT_OK)) {
            show(R.id.not_have_info);
            findViewById(R.id.ll_tv_date_myself_top).setVisibility(View.GONE);
            currentViewType = 1;
            tabColorChange(1);
            tabHideView(1);
            al_recommend = new MyData();
            THE_PAGE_INDEX_RECOMMEND = 2;
            lr = (MyListView) findViewById(R.id.my_list_list_recommend);
            al_recommend = new MyData();
            adapterRecommend = new MemberMyRecommendAdapter(MemberCenterActivity.this, al_recommend, 0);
            lr.setAdapter(adapterRecommend);
            getMyRecommendDataListNetWork("relation/get-user-rec");
            getMyRecommendNumberNetWork("relation/get-user-rec");
        } else if ((requestCode == COMMENT_COUNT_REFUSH) && (resultCode == RESULT_OK)) {
            // Default -1 when the extra is absent; for a row holding 3, an absent extra differs,
            // and the second read then stores its default 0. A result of 5 stores 5.
            int comment_times_new = data.getIntExtra("comment_times", -1);
            if (al_recommend.get(pos_refush_pos).getInt("comment_times") != comment_times_new) {
                al_recommend.get(pos_refush_pos).put("comment_times", data.getIntExtra("comment_times", 0));
                adapterRecommend.notifyDataSetChanged();
            }
        }
    }

    /**
     * Code 111 answers the READ_CONTACTS request from verifyPhoneMemberPermissions. Permission is
     * checked again with checkSelfPermission rather than read from grantResults;
     * SearchNikeNameActivity opens only when it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MemberCenterActivity.this, SearchNikeNameActivity.class));
                }
                break;
            }

        }
    }

    /**
     * Opens SearchNikeNameActivity at once when READ_CONTACTS is already granted; otherwise it
     * asks with code 111 and onRequestPermissionsResult continues. Exceptions are printed and
     * otherwise ignored.
     */
    public void verifyPhoneMemberPermissions(Activity activity) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 111);
            } else {
                startActivity(new Intent(MemberCenterActivity.this, SearchNikeNameActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches view clicks by id. Row views carry their data in tags: ll_comment a MyRow with
     * pos and rec_id, menu_small a String rec id, ll_like a MyRow with pos, rec_id and like_times.
     * Tab taps act only when the other tab is showing, shown by currentViewType.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back://返回
                finish();
                break;
            case R.id.gray_unbg://灰色
                // Tapping the overlay keeps it only while the share popup is open.
                if (selectShareView != null) {
                    if (selectShareView.isShowing()) {
                        grayUnbg.setVisibility(View.VISIBLE);
                    } else {
                        grayUnbg.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_comment://评论
                MyRow r = (MyRow) view.getTag();
                pos_refush_pos = r.getInt("pos");
                // pos is saved before leaving so onActivityResult knows which row to update.
                startActivityForResult(new Intent(this, CommentActivity.class).putExtra("rec_id", r.getInt("rec_id")).putExtra("isFromMemberCenter", "true"), COMMENT_COUNT_REFUSH);

                break;
            case R.id.head_icon://点击头像
                MobclickAgent.onEvent(this, "ClickAvatar");
                // The large image opens only when an avatar address is set.
                if (!TextUtils.isEmpty(BC.session.m.avatar_url))
                    startActivity(new Intent(this, BigHeadImageActivity.class).putExtra("img", BC.session.m.avatar_url));
                break;
            case R.id.ll_top_head:
            case R.id.ll_fans://粉丝
                MobclickAgent.onEvent(this, "ViewMyFans");
                startActivity(new Intent(this, MyFansActivity.class));
                break;
            case R.id.my_fans:// 通讯录
                startActivity(new Intent(this, FriendListActivity.class));
                break;
            case R.id.ll_follow://关注
                MobclickAgent.onEvent(this, "ViewMyFollowers");
                startActivity(new Intent(this, MyFlowerActivity.class));
                break;
            case R.id.ll_getzan://赞
                MobclickAgent.onEvent(this, "ClickLike");
                showZanDialog(MemberCenterActivity.this);
                break;
            case R.id.ll_fangke://访客
                MobclickAgent.onEvent(this, "ClickVisitor");
                startActivity(new Intent(this, FangKeActivity.class).putExtra("from", "self"));
                break;
            case R.id.edit_member_info://编辑用户信息
                startActivity(new Intent(this, EditUserInfoActivity.class));
                break;
            case R.id.my_order://经验
                MobclickAgent.onEvent(this, "ClickExper");
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            case R.id.my_like://爱好
                MobclickAgent.onEvent(this, "ClickHobby");
                startActivity(new Intent(this, com.rh.match.swipecards.QuestionActivity.class).putExtra("isFromCenter", "isFromCenter"));
                break;
            case R.id.setting://系统设置
                MobclickAgent.onEvent(this, "ClickSetting");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.share_member://分享
                MobclickAgent.onEvent(this, "ClickShare");
                // The profile share always uses poster type 8.
                shareType = 8;
                selectShareView.setPostImg("");
                initUmeng();
                showSharePopWindow();
                break;
            case R.id.btn_add_recommend:
                // Code 880 brings the result back to onActivityResult, which reloads the
                // recommendations.
                startActivityForResult(new Intent(MemberCenterActivity.this, UserAddSkuActivity.class), 880);
                break;
            case R.id.mymatch_menu:// 日历菜单
                // Opening the menu from the in-page bar sets poster type 4; the pinned-bar entry
                // below leaves shareType at its last value.
                shareType = 4;
                menuPopWindow.showAtLocation(findViewById(R.id.member_center),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                grayUnbg.setVisibility(View.VISIBLE);
                break;
            case R.id.menu_small:// 推荐删除
                // delete_id must be set before the popup shows, because deleteOnClickMenu sends
                // it.
                delete_id = (String) view.getTag();
                delRecPopWindow.showAtLocation(findViewById(R.id.member_center),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                grayUnbg.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_like://推荐喜欢
                MyRow row = (MyRow) view.getTag();
                int pos = row.getInt("pos");
                // A like request is sent only when the tag has a non-empty rec_id.
                if (!TextUtils.isEmpty(row.getString("rec_id")))
                    setLikeNetWork("relation/setlikes", row.getString("rec_id"), pos, row.getInt("like_times"));
                break;
            case R.id.ll_like_pannal://日历
            case R.id.ll_like_pannal_top://日历
                if (currentViewType != 0) {// 防止重复点击
                    // The placeholder follows the last full match load, not the size of al.
                    if (myMatchHave) {
                        hide(R.id.not_have_info);
                    } else {
                        show(R.id.not_have_info);
                    }
                    findViewById(R.id.ll_tv_date_myself_top).setVisibility(View.GONE);
                    currentViewType = 0;
                    tabColorChange(0);
                    tabHideView(0);
                }
                break;

            case R.id.ll_recommend_pannal://推荐
            case R.id.ll_recommend_pannal_top://推荐
                MobclickAgent.onEvent(this, "PersonalLoadShow");
                if (currentViewType != 1) {// 防止重复点击
                    if (myRecommendHave) {
                        hide(R.id.not_have_info);
                    } else {
                        show(R.id.not_have_info);
                    }
                    findViewById(R.id.ll_tv_date_myself_top).setVisibility(View.GONE);
                    currentViewType = 1;
                    tabColorChange(1);
                    tabHideView(1);
                    // With rows already present a match page request is made; with none, the first
                    // recommendation page is loaded.
                    if (al_recommend.size() > 0) {
                        getMyMatchDataListMoreNetWork("relation/get-user-goods");
                    } else {
                        getMyRecommendDataListNetWork("relation/get-user-rec");
                    }
                }
                break;
            case R.id.mymatch_menu_top:// 日历菜单
                menuPopWindow.showAtLocation(findViewById(R.id.member_center),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                grayUnbg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * topHeight is the status bar height (top of the visible frame) plus the content view's top
     * plus 30dp. For example, a 72px status bar, content top 0 and 30dp at density 3 (90px) give
     * 162. It is computed again on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        topHeight = titleBarHeight + statusBarHeight + ScreenUtils.dp2px(MemberCenterActivity.this, 30);
    }

    /**
     * Sets the entry transition and finds the views that onCreate and onResume use. grayUnbg has
     * to be found before SelectSharePlaceWindow is built, as the popup receives it.
     */
    private void initViews() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        imageSex = (TextView) findViewById(R.id.sex);
        //字体库
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        imageSex.setTypeface(iconFont);
        TextView right_return_icon = (TextView) findViewById(R.id.right_return_icon);
        right_return_icon.setTypeface(iconFont);
        headIcon = (CircleImageView) findViewById(R.id.head_icon);
        grayUnbg = (RelativeLayout) findViewById(R.id.gray_unbg);
        selectShareView = new SelectSharePlaceWindow(this, itemsOnClick, grayUnbg);
    }

    /**
     * Type 1 shares the image at dataUrl to WeChat moments and type 2 to a WeChat chat; any other
     * value shares nothing.
     */
    public void shareWXchat(int share_wx_type, String dataUrl) {
        if (share_wx_type == 1) {
            UMImage imageurl = new UMImage(this, dataUrl);
            new ShareAction(this).withMedia(imageurl).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
        } else if (share_wx_type == 2) {
            UMImage imageurl = new UMImage(this, dataUrl);
            new ShareAction(this).withMedia(imageurl).setPlatform(SHARE_MEDIA.WEIXIN).share();
        }
    }

    /**
     * Requests a poster image of type shareType; the token is sent only for a logged-in session.
     * On success the image address is given to the share popup, which is then shown with the
     * overlay; an error code shows the server message and no popup.
     */
    private void getPosterImgNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token))
            row.put("access_token", BC.session.m.access_token);
        row.put("type", "" + shareType);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    selectShareView.setPostImg(row.getString("data"));
                    selectShareView.showAtLocation(findViewById(R.id.member_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    grayUnbg.setVisibility(View.VISIBLE);
                } else {
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MemberCenterActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Requests a poster with type always "8", whatever shareType holds, and on success shares the
     * returned image address to the target chosen in itemsOnClick.
     */
    public void getPosterNetWork(String medthName, final int share_wx_type) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token))
            row.put("access_token", BC.session.m.access_token);
        row.put("type", "8");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    shareWXchat(share_wx_type, row.getString("data"));
                } else {
                    UI.showToast(MemberCenterActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MemberCenterActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * The share popup opens only after a poster address has been returned.
     */
    private void showSharePopWindow() {
        getPosterImgNetWork("share-img/index");
    }

    /**
     * Sets BC.intoType to 1 and the WeChat platform keys; it runs before each share flow.
     */
    private void initUmeng() {
        BC.intoType = 1;
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * The tab panel's screen y comes from getLocationOnScreen. When it equals topHeight both
     * blocks run: the first makes the pinned bar visible and the second hides it again, so it ends
     * INVISIBLE.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        int[] location = new int[2];
        tabPannal.getLocationOnScreen(location);
        int locationY = location[1];
        Log.e("locationY", locationY + "   topHeight的值是：" + topHeight);
        // Pinned header. Once the in-page tab panel reaches topHeight, the copy at the top of the
        // screen is shown and the adapter is switched to year type 1. Moving back below switches
        // it to type 2. The visibility checks keep notifyDataSetChanged from running on every
        // scroll event. adapter is null until the first match page arrives.
        if (locationY <= topHeight) {
            if (topPannal.getVisibility() == View.GONE || topPannal.getVisibility() == View.INVISIBLE) {
                topPannal.setVisibility(View.VISIBLE);
                if (currentViewType == 1) {
                    // On the recommend tab the add button is hidden while the pinned bar is up and
                    // shown again when it goes.
                    hide(R.id.rela_layout_add_recommend);
                }
                topPannal.setEnabled(true);
                if (adapter != null) {
                    adapter.setShowYearType(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (locationY >= topHeight) {
            if (topPannal.getVisibility() == View.VISIBLE) {
                topPannal.setVisibility(View.INVISIBLE);
                if (currentViewType == 1) {
                    show(R.id.rela_layout_add_recommend);
                }
                topPannal.setEnabled(false);
                if (adapter != null) {
                    adapter.setShowYearType(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * isLoading_match is set back by the response of getMyMatchDataListMoreNetWork, except when a
     * success carries no dataList.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        if (isBottom) {
            // Each list loads its next page only while it is the visible one and its flag is true.
            // The flag goes false before the request, so repeated bottom events send no duplicate
            // requests. isLoading_recommend is set back to true when its request comes back.
            if (findViewById(R.id.my_list_list).getVisibility() == View.VISIBLE && isLoading_match) {
                isLoading_match = false;
                getMyMatchDataListMoreNetWork("relation/get-user-goods");

            }
            if (findViewById(R.id.my_list_list_recommend).getVisibility() == View.VISIBLE && isLoading_recommend) {
                isLoading_recommend = false;
                getMyRecommendMoreDataListNetWork("relation/get-user-rec");
            }
        }
    }

    /**
     * Both lists register this listener, but a tap on a list item does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    @RequiresApi(api = 24)
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Toggles a like on a recommendation. The server's "like" value 0 means the row is now
     * unliked: is_like becomes 0 and like_times drops by one but not below 0. Any other value
     * marks it liked and adds one, so 4 becomes 5. The list view child at pos gets the new glyph
     * and color directly, then the adapter is notified.
     */
    public void setLikeNetWork(String medthName, String rec_id, final int pos, final int like_times) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("rec_id", "" + rec_id);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    if (row.getDouble("like") == 0) {
                        View childView = lr.getChildAt(pos);
                        TextView tv_like = (TextView) childView.findViewById(R.id.like_font);
                        TextView view = (TextView) childView.findViewById(R.id.like_num);
                        tv_like.setText(getResources().getString(R.string.like_font));
                        tv_like.setTextColor(getResources().getColor(R.color.black_match));
                        // A count already at 0 stays 0 when unliked.
                        int lt = al_recommend.get(pos).getInt("like_times");
                        al_recommend.get(pos).put("is_like", 0);
                        if (lt >= 1) {
                            al_recommend.get(pos).put("like_times", lt - 1);
                        } else {
                            al_recommend.get(pos).put("like_times", 0);
                        }
                    } else {
                        View childView = lr.getChildAt(pos);
                        TextView tv_like = (TextView) childView.findViewById(R.id.like_font);
                        TextView view = (TextView) childView.findViewById(R.id.like_num);
                        tv_like.setText(getResources().getString(R.string.like_tot_font));
                        tv_like.setTextColor(getResources().getColor(R.color.my_red));
                        int lt = al_recommend.get(pos).getInt("like_times");
                        al_recommend.get(pos).put("like_times", lt + 1);
                        al_recommend.get(pos).put("is_like", 1);
                    }
                    adapterRecommend.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // On failure neither the row nor the data changes.
                UI.showToast(MemberCenterActivity.this, "网络请求失败");
            }

            @Override
            public void onLogOut(Object o) {
                MemberCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MemberCenterActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
}
