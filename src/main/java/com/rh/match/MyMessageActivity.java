/*
 * Shows the signed-in user's message list, with swipe-to-delete rows, paged loading on scroll and
 * a header row that opens MatchMsgActivity. onCreate requests page BC.PAGE_INDEX into data and
 * builds the adapter. Scrolling to the last row fetches page nextpage and appends it, and the
 * loadfinish flag lets only one page request run at a time. data is the list shared by the adapter
 * and by the delete, follow and row-tap handlers, and each of these calls a relation/ endpoint
 * through HttpUtils. onResume refreshes the new-match dot and the clear-unread button whenever a
 * token is present, and tapping a row opens a screen chosen by its msg_type.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.msgAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the list's item click listener, but it is registered only after a first page comes
 * back with rows.
 */
public class MyMessageActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Has a header view at position 0, so list positions are one above data indexes in
     * onItemClick.
     */
    private SwipeMenuListView lv;
    /**
     * Rows behind the adapter. The first-page load replaces it, later pages append to it, and the
     * follow, read and delete callbacks edit it in place.
     */
    private MyData data = new MyData();
    private msgAdapter adapter;
    private ImageView new_match_info;
    private LinearLayout no_have_shop_all;
    private RelativeLayout relateAllLayout;
    /**
     * True when a further page may be requested. It starts true, but scrolling cannot fire before
     * the first page has set up the list.
     */
    boolean loadfinish = true;
    /**
     * Page number for the next scroll load. It goes up by one only when a page returns rows, so a
     * page that fails or returns an error code is asked for again on the next scroll.
     */
    private int nextpage = 2;
    private int pageSize = BC.PAGE_SIZE;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        // Stays disabled until check-on-read reports unread messages.
        findViewById(R.id.clear_unread).setEnabled(false);
        // The icon TextViews draw their glyphs from this asset font, so it must be set on each of
        // them.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        TextView no_have_data_into_match_info_icon = (TextView) findViewById(R.id.no_have_data_into_match_info_icon);
        back_shop_des.setTypeface(iconFont);
        no_have_data_into_match_info_icon.setTypeface(iconFont);
        // The first page's callback creates the adapter and registers the item click listener.
        getMsgListNetWork("relation/msg-reclist");
        lv = (SwipeMenuListView) findViewById(R.id.msg_list_view);
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_msg_list_head_view, null);
        TextView into_match_info_icon = (TextView) headerView
                .findViewById(R.id.into_match_info_icon);
        new_match_info = (ImageView) headerView.findViewById(R.id.new_match_info);
        into_match_info_icon.setTypeface(iconFont);
        // Because the header takes position 0, totalItemCount in onScroll and position in
        // onItemClick both count it.
        lv.addHeaderView(headerView);
        // Hides the new-match dots at once. onResume asks show-new again when the user returns, so
        // the dots follow the server after that.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyMessageActivity.this, "ClickOfficialNew");
                new_match_info.setVisibility(View.INVISIBLE);
                hide(R.id.no_have_msg_new_match_info);
                startActivity(new Intent(MyMessageActivity.this, MatchMsgActivity.class));
            }
        });
        no_have_shop_all = (LinearLayout) findViewById(R.id.no_have_shop_all);
        // Each row gets one delete item, which becomes index 0 in the menu click listener below.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.my_red)));
                // A width of 80dp is converted to pixels for this screen's density.
                deleteItem.setWidth(ScreenUtils.dp2px(MyMessageActivity.this, 80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setTitleSize(15);
                menu.addMenuItem(deleteItem);
            }
        };
        lv.setMenuCreator(menuCreator);
        // The row's id is sent to msgdel. The row leaves data only after the server returns a
        // success code.
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                boolean f = false;
                if (index == 0) {
                    int msg_id = data.get(position).getInt("id");
                    setMsgDelNetWork("relation/msgdel", position, msg_id);
                    f = true;
                }
                return f;
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With a header and 10 rows, totalItemCount is 11. When the last visible position
                // is 10, 10 + 1 == 11 and the next page is requested.
                int lastItemId = lv.getLastVisiblePosition();
                if ((lastItemId + 1) == totalItemCount) {
                    // An empty list would give -1 + 1 == 0, which would match a count of 0, so
                    // that case is excluded here.
                    if (totalItemCount > 0) {
                        // loadfinish lets only one page request run at a time. It is set back to
                        // true when a page returns rows or the request fails, so after an empty
                        // page scrolling loads nothing more.
                        if (loadfinish) {
                            loadfinish = false;
                            // The request starts on a new thread. showLoadingAnimation posts its
                            // view work to the UI thread, so calling it from here is allowed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    getMoreMsgListNetWork("relation/msg-reclist");
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        // Runs only with a non-empty token, because getHaveMsgNotReadNetWork reads
        // BC.session.m.access_token without checking it.
        if (BC.session.m != null && BC.session.m.access_token != null &&
                !TextUtils.isEmpty(BC.session.m.access_token)) {
            getHaveMsgNotReadNetWork("relation/check-on-read");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen comes back, so the dot and the clear-unread
        // button show the server's current state.
        if (BC.session.m != null && BC.session.m.access_token != null &&
                !TextUtils.isEmpty(BC.session.m.access_token)) {
            getMatchMsgHaveNew("relation/show-new");
            getHaveMsgNotReadNetWork("relation/check-on-read");
        }
    }

    /**
     * 获取未读消息是否为空
     *
     * @param methodname
     */
    private void getHaveMsgNotReadNetWork(String methodname) {
        final String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        // Callers check BC.session.m and the token before calling, because both are dereferenced
        // here.
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // The code is compared as a double because getDouble reads the parsed number.
                // Other codes show the server's msg as a toast.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // data is a Boolean. True enables the button and colors it blue_ab, and false
                    // disables it and grays it.
                    Boolean b = (Boolean) row.get("data");
                    if (b) {
                        findViewById(R.id.clear_unread).setEnabled(true);
                        setEColor(R.id.tv_clear_unread, R.color.blue_ab);
                    } else {
                        findViewById(R.id.clear_unread).setEnabled(false);
                        setEColor(R.id.tv_clear_unread, R.color.gray_match);
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object o) {
                // The logout dialog is posted to the UI thread because this callback may not run
                // on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    /**
     * 访问网络查看是否有新的编辑赛事进入
     *
     * @param method
     */
    private void getMatchMsgHaveNew(String method) {
        final String wsUrl = BC.INTERNET_URL + method;
        HashMap<String, String> row = new HashMap<String, String>();
        // Like the unread check, this needs a non-null session member, and only onResume calls it,
        // after that check.
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // data is turned into text and parsed, so a parsed 1.0 becomes "1.0" and then
                    // 1. A value other than 0 or 1 leaves both dots unchanged.
                    int isHaveNew = Double.valueOf(Double.parseDouble(row.get("data") + "")).intValue();
                    if (isHaveNew == 1) {
                        // The header's dot and the empty-state dot are always set together.
                        new_match_info.setVisibility(View.VISIBLE);
                        show(R.id.no_have_msg_new_match_info);
                    } else if (isHaveNew == 0) {
                        new_match_info.setVisibility(View.INVISIBLE);
                        hide(R.id.no_have_msg_new_match_info);
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MyMessageActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Can be reached from the scroll worker thread, so the visibility change and the animation are
     * posted to the UI thread.
     */
    public void showLoadingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.VISIBLE);
                // The view's drawable must be an AnimationDrawable or the cast fails.
                // setOneShot(false) makes it loop until the overlay is hidden.
                ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
                AnimationDrawable frameAnim = (AnimationDrawable) imgLOading
                        .getDrawable();
                frameAnim.setOneShot(false);
                frameAnim.start();
            }
        });

    }

    /**
     * Posted to the UI thread like showLoadingAnimation. It only hides the overlay.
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
     * Loads the first page and builds the list from it.
     */
    private void getMsgListNetWork(String medthName) {
        showLoadingAnimation();
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        // The page number comes from BC.PAGE_INDEX and the row count from pageSize.
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", pageSize + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MyMessageActivity.this, "服务器异常");
            }

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // data is a map with totalCount and dataList. dataList is turned back into
                    // JSON with Gson and parsed into a MyData of rows.
                    LinkedTreeMap lm = (LinkedTreeMap) row.get("data");
                    int total = Double.valueOf(Double.parseDouble(lm.get("totalCount") + "")).intValue();
                    ArrayList als = (ArrayList) lm.get("dataList");
                    // Replaces data, so rows loaded before are dropped and a new adapter is built
                    // from the new list.
                    data = JsonUtil.getMyData(new Gson().toJson(als));
                    if (data.size() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        no_have_shop_all.setVisibility(View.GONE);
                        adapter = new msgAdapter(MyMessageActivity.this, data);
                        lv.setAdapter(adapter);
                        // Registered only here, so rows are clickable only after a first page has
                        // returned rows.
                        lv.setOnItemClickListener(MyMessageActivity.this);
                        loadfinish = true;
                    } else {
                        // For an empty first page, a row with msg_type 66 is added, the list is
                        // hidden and the empty view is shown. loadfinish is set to false, so
                        // scrolling loads no more pages.
                        MyRow rowT = new MyRow();
                        rowT.put("msg_type", 66);
                        data.add(rowT);
                        loadfinish = false;
                        lv.setVisibility(View.GONE);
                        no_have_shop_all.setVisibility(View.VISIBLE);
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
                // Hides the overlay on both the success-code and error-code paths.
                stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Loads page nextpage and appends it. It is started from the scroll listener's worker thread.
     */
    private void getMoreMsgListNetWork(String medthName) {
        showLoadingAnimation();
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        // Uses nextpage rather than BC.PAGE_INDEX. For example, after two pages with rows it asks
        // for page 4.
        row.put("page", nextpage + "");
        row.put("limit", pageSize + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onFailed(Exception e) {
                // Resetting the flag lets a later scroll try the same page again.
                loadfinish = true;
                stopLoadingAnimation();
                UI.showToast(MyMessageActivity.this, "服务器异常");
            }

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lm = (LinkedTreeMap) row.get("data");
                    int total = Double.valueOf(Double.parseDouble(lm.get("totalCount") + "")).intValue();
                    ArrayList als = (ArrayList) lm.get("dataList");
                    // Parsed on its own and then appended, so the rows already shown keep their
                    // local edits, such as is_read or type.
                    MyData dataItem = JsonUtil.getMyData(new Gson().toJson(als));
                    if (dataItem != null) {
                        if (dataItem.size() > 0) {
                            // When page 2 returns 10 rows, nextpage becomes 3, data grows by 10
                            // and the adapter redraws.
                            nextpage++;
                            data.addAll(dataItem);
                            adapter.notifyDataSetChanged();
                            loadfinish = true;
                        } else {
                            // An empty later page means every message is loaded: the rows already
                            // loaded stay shown and loadfinish stays false.
                            lv.setVisibility(View.VISIBLE);
                            no_have_shop_all.setVisibility(View.GONE);
                        }
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                    // An error code also allows paging again, and nextpage is unchanged.
                    loadfinish = true;
                }
                stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Handles clicks by view id, for the back icon, the empty view, the clear-unread button and
     * the avatar and follow views inside rows.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            // The empty view opens MatchMsgActivity the same way as the header and hides both
            // dots.
            case R.id.no_have_shop_all:
                new_match_info.setVisibility(View.INVISIBLE);
                hide(R.id.no_have_msg_new_match_info);
                startActivity(new Intent(MyMessageActivity.this, MatchMsgActivity.class));
                break;
            case R.id.clear_unread:
                // BC.session.m is dereferenced here, so this action needs a logged-in session.
                if (BC.session.m.access_token != null &&
                        !TextUtils.isEmpty(BC.session.m.access_token)) {
                    getAllMsgIsReadNetWork("relation/msg-all-read");
                }
                // The button is disabled and grayed at once, whatever the server answers. The next
                // onResume check can enable it again.
                findViewById(R.id.clear_unread).setEnabled(false);
                setEColor(R.id.tv_clear_unread, R.color.gray_match);
                break;
            case R.id.ll_head_img_msg:
                // The tag holds the row's user id as an Integer. A value of 0 opens nothing.
                int user_id2 = (Integer) view.getTag();
                if (user_id2 != 0) {
                    startActivity(new Intent(MyMessageActivity.this, OtherMemberCenterActivity.class).
                            putExtra("user_id", user_id2));
                }
                break;
            case R.id.ll_tv_follow_status:
                // The tag holds the whole row. Its user_id is the account to follow.
                MyRow row = (MyRow) view.getTag();
                int user_id = row.getInt("user_id");
                int id = row.getInt("id");
                setFollowStatusNetWork("relation/follow", id, user_id);
                break;
        }
    }

    /**
     * The token is added only when present. Without it, the request goes out with no parameters.
     */
    public void getAllMsgIsReadNetWork(String medthName) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // All rows are shown as read through the adapter flag. The is_read values in
                    // data are not changed. With no rows loaded there is no adapter.
                    if (adapter != null) {
                        adapter.setAllRead(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The same failure toast text is used in the follow and delete handlers.
                UI.showToast(MyMessageActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Posts follow_id and, on success, copies the server's new type onto the rows of that user.
     */
    public void setFollowStatusNetWork(String medthName, final int msg_id, final int follow_id) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("follow_id", follow_id + "");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Every msg_type 1 row of the followed user is updated. For example, two
                    // follow messages from user 42 both get the returned type. Rows of other types
                    // keep theirs.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getInt("user_id") == follow_id) {
                            if (data.get(i).getInt("msg_type") == 1) {
                                // type is read as a Double because numbers in the response are
                                // parsed as doubles, then stored as an int.
                                data.get(i).put("type", ((Double) row.get("type")).intValue());
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }

            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MyMessageActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * pos is the list position when the swipe happened. The row at that index is removed only
     * after a success code.
     */
    public void setMsgDelNetWork(String medthName, final int pos, int msg_id) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("id", msg_id + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    data.remove(pos);
                    adapter.notifyDataSetChanged();
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MyMessageActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 1 for the header. Tapping the first message gives position 1, which is data
        // index 0.
        final MyRow r = data.get(position - 1);
        // The read request's result is not used, and the row is marked read locally right away.
        setMsgReadNetWork("relation/msgread", r.getInt("id"));
        // Every row with the same id is marked read, so copies of a message that a later page
        // appended show as read too.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getInt("id") == r.getInt("id")) {
                data.get(i).put("is_read", true);
                adapter.notifyDataSetChanged();
            }
        }
        // Types 1 and 2 open a screen directly. Types 3, 8 and 9 first check that the linked rec
        // still exists, and any other type is only marked read.
        if (r.getInt("msg_type") == 1) {
            Intent intentT = new Intent(MyMessageActivity.this, OtherMemberCenterActivity.class);
            intentT.putExtra("user_id", r.getInt("user_id"));
            startActivity(intentT);
        } else if (r.getInt("msg_type") == 2) {
            Intent intentT = new Intent(MyMessageActivity.this, ShowThreeLinkInWebViewActivity.class);
            intentT.putExtra("three_link_url", r.getString("goods_url"));
            startActivity(intentT);
        }else if(r.getInt("msg_type") == 3){
            // The id slot carries the row's user_id for type 3, the row's own id for type 8 and
            // parent_id for type 9. Unused reply and comment ids are passed as 0.
            checkRecIsDeleteNetWork("relation/rec-is-delete",r.getInt("rec_id"), r.getInt("user_id"), 0, 0, r.getInt("msg_type"));
        }else if(r.getInt("msg_type") == 8){
            checkRecIsDeleteNetWork("relation/rec-is-delete",r.getInt("rec_id"), r.getInt("id"), 0, r.getInt("comment_id"), r.getInt("msg_type"));
        }
        else if(r.getInt("msg_type") == 9){
            checkRecIsDeleteNetWork("relation/rec-is-delete",r.getInt("rec_id"),r.getInt("parent_id") ,r.getInt("reply_id"), r.getInt("comment_id"), r.getInt("msg_type"));
        }
    }

    /**
     * Sends only rec_id to the server. The other arguments are kept for building the intent once
     * the rec is known to exist.
     */
    private void checkRecIsDeleteNetWork(String medthName, final int rec_id, final int id, final int reply_id, final int comment_id, final int msg_type) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("rec_id", rec_id+"");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // isdelete is read from the top level of the response, not from data.
                    boolean isdelete = row.getBoolean("isdelete");
                    if(!isdelete){
                        if(msg_type == 3){
                            Intent intentT = new Intent(MyMessageActivity.this, OtherMemberCenterActivity.class);
                            intentT.putExtra("user_id", id);
                            intentT.putExtra("rec_id", rec_id);
                            startActivity(intentT);
                        }else if(msg_type == 8){
                            Intent intentT = new Intent(MyMessageActivity.this,CommentActivity.class);
                            intentT.putExtra("rec_id", rec_id);
                            // comment_id goes into the intent as a String, while rec_id is an int.
                            // The receiving screen must read each extra with the matching type.
                            intentT.putExtra("comment_id", comment_id+"");
                            startActivity(intentT);
                        }
                        else if(msg_type == 9){
                            Intent intentT = new Intent(MyMessageActivity.this, CommentTwoActivity.class);
                            intentT.putExtra("rec_id", rec_id);
                            intentT.putExtra("id", id);
                            // reply_id goes in as a String, while rec_id and id are ints.
                            intentT.putExtra("reply_id", reply_id+"");
                            startActivity(intentT);
                        }
                    } else {
                        // A deleted rec shows a dialog instead of opening anything. The prompt
                        // argument is not read by the dialog.
                        showRecDeletedDialog(MyMessageActivity.this,"");
                    }
                } else {
                    UI.showToast(MyMessageActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(MyMessageActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyMessageActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    public void showRecDeletedDialog(Context context,String prompt) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_sku_dialog, null);
        final TextView confirm = (TextView) view.findViewById(R.id.ok);
        final Dialog dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        // The platform's title divider is looked up by name, because its id is not public.
        int divierId = context1.getResources()
                .getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        // Themes without a title divider have no such view
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // The transparent window background lets the inflated layout's own background show,
        // without the default dialog frame.
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Touching outside does not close the dialog, so the user taps OK to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }
    /**
     * All three callbacks are empty. onItemClick has already set is_read locally, so a failed
     * request does not change what the list shows.
     */
    public void setMsgReadNetWork(String medthName, final int msg_id) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("id", msg_id + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onLogOut(Object o) {
            }
        }, MyRow.class, this);

    }
}
