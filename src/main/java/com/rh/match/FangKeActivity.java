/*
 * Shows a paged list of visitors, either of the current user ("from" extra "self") or of another
 * user ("other" with a "user_id" extra). onCreate picks the endpoint, and getFangKeListNetWork
 * loads the first page, fills the today and total counters and builds the ListView with
 * MyFangKeAdapter. ScrollListener watches for the last row becoming visible and, guarded by
 * loadFinishFlag, starts a thread that calls getFangKeDataMoreNetWork for page THE_PAGE_INDEX. New
 * rows travel to handler in message 291, which appends them to the shared data list and refreshes
 * the adapter. A loading overlay is shown at each request start and hidden on each reply, and
 * tapping a row opens OtherMemberCenterActivity for that visitor.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyFangKeAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FangKeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout relateAllLayout;
    /**
     * Next page for load-more; it starts at 2 and advances only when a page returns rows, so a
     * failed page is requested again on the next scroll.
     */
    private int THE_PAGE_INDEX = 2;
    private int fromType;//1:查看自己的访客   2:查看他人的访客
    private ListView list_fangke;
    /**
     * Backing list shared with adapter; handler appends later pages to this same object, so it
     * must not be replaced while a load-more is pending.
     */
    private MyData data;
    private MyFangKeAdapter adapter;
    /**
     * Used only when fromType is 2; defaults to 0 if the extra is missing.
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fang_ke);
        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);

        // The "from" extra must be present; a value other than "self" or "other" leaves fromType
        // at 0 and no request is sent.
        String from = getIntent().getStringExtra("from");
        if (from.equals("self")) {
            fromType = 1;
            //获取访问当前用户的访客信息
            getFangKeListNetWork("relation/get-visitor");
        } else if (from.equals("other")) {
            fromType = 2;
            user_id = getIntent().getIntExtra("user_id", 0);
            getFangKeListNetWork("relation/get-other-visitor");
        }

    }

    //开始动画
    public void showLoadingAnimation() {
        // Callers include the worker thread started in ScrollListener, so the visibility change and
        // the animation are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.VISIBLE);
                ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
                // The image's drawable must be an AnimationDrawable; setOneShot(false) keeps its
                // frames looping while the overlay is visible.
                AnimationDrawable frameAnim = (AnimationDrawable) imgLOading.getDrawable();
                frameAnim.setOneShot(false);
                frameAnim.start();
            }
        });
    }

    //结束动画
    public void stopLoadingAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only hides the overlay; it is posted to the UI thread for the same reason as
                // showLoadingAnimation.
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取当前用户的访客列表    或者        其他用户的访客列表
     */
    private void getFangKeListNetWork(String medthname) {
        // The overlay appears before the request; every callback path below hides it again.
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        // The first page uses BC.PAGE_INDEX, while later pages use THE_PAGE_INDEX.
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "" + BC.PAGE_SIZE);
        if (fromType == 2) {
            row.put("user_id", "" + user_id);
        }
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                MyRow row = (MyRow) object;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> l = (LinkedTreeMap<String, Object>) row.get("data");
                    // Counts arrive as Gson numbers, so they are parsed as doubles and truncated:
                    // a todayCount of 5.0 displays as the label followed by 5. A non-numeric value
                    // would throw NumberFormatException.
                    setEText(R.id.today_fangke_num, "今日访客:  " + Double.valueOf(Double.parseDouble("" + l.get("todayCount"))).intValue());
                    setEText(R.id.tot_fangke_num, "总访客:  " + Double.valueOf(Double.parseDouble("" + l.get("totalCount"))).intValue());

                    ArrayList<MyRow> array = (ArrayList<MyRow>) l.get("list");
                    // A non-empty first page builds the list; an empty one shows the no-data view
                    // and never attaches the scroll listener, so no load-more can start.
                    if (array.size() > 0) {
                        findViewById(R.id.no_have_shop_all).setVisibility(View.GONE);
                        findViewById(R.id.fangke_list).setVisibility(View.VISIBLE);
                        initDataAndList(array);
                    } else {
                        findViewById(R.id.no_have_shop_all).setVisibility(View.VISIBLE);
                        findViewById(R.id.fangke_list).setVisibility(View.GONE);
                    }
                } else {
                    UI.showToast(FangKeActivity.this, row.getString("msg"));
                }
                stopLoadingAnimation();
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(FangKeActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object object) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(FangKeActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Builds a new MyData each call, so reloading replaces rows instead of appending; Gson
     * serialization and JsonUtil.getMyData turn the raw list into MyRow items.
     */
    private void initDataAndList(ArrayList array) {
        Gson gson = new Gson();
        String json = gson.toJson(array);
        data = new MyData();
        data.addAll(JsonUtil.getMyData(json));
        initListView(data);
    }

    /**
     * 加载访客listView
     */
    private void initListView(MyData data) {
        // ScrollListener reads list_fangke, which is assigned only here, so paging becomes
        // possible only after a non-empty first page.
        list_fangke = (ListView) findViewById(R.id.fangke_list);
        adapter = new MyFangKeAdapter(this, data);
        list_fangke.setAdapter(adapter);
        list_fangke.setOnItemClickListener(this);
        list_fangke.setOnScrollListener(new ScrollListener());
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * 访客 加载更多数据
     */
    private void getFangKeDataMoreNetWork(String medthname) {
        // Runs on the worker thread started by ScrollListener; showLoadingAnimation posts its view
        // work to the UI thread.
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", "" + THE_PAGE_INDEX);
        row.put("limit", "" + BC.PAGE_SIZE);
        if (fromType == 2) {
            row.put("user_id", "" + user_id);
        }
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                MyRow row = (MyRow) object;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap<String, Object> l = (LinkedTreeMap<String, Object>) row.get("data");
                    ArrayList<MyRow> array = (ArrayList<MyRow>) l.get("list");
                    // An empty page appends nothing, keeps the page number and leaves
                    // loadFinishFlag false, so later scrolls send no more requests.
                    if (array == null || array.size() <= 0) {

                    } else {
                        THE_PAGE_INDEX = THE_PAGE_INDEX + 1;
                        Gson gson = new Gson();
                        String json = gson.toJson(array);
                        MyData dataAdd = JsonUtil.getMyData(json);
                        // Message 291 hands the new rows to handler, which appends them, resets
                        // loadFinishFlag and hides the overlay; the return skips the
                        // stopLoadingAnimation call below because handler does it.
                        Message message = handler.obtainMessage(291, dataAdd);
                        message.sendToTarget();
                        return;
                    }
                } else {
                    UI.showToast(FangKeActivity.this, row.getString("msg"));
                    // A server error re-enables loading so the same page is retried on the next
                    // scroll.
                    loadFinishFlag = true;
                }
                stopLoadingAnimation();
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request likewise re-enables loading without advancing THE_PAGE_INDEX.
                loadFinishFlag = true;
                stopLoadingAnimation();
                UI.showToast(FangKeActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object object) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(FangKeActivity.this);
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
        }
    }

    /**
     * True when no load-more request is pending; starts true so the first scroll to the end can
     * trigger one.
     */
    private boolean loadFinishFlag = true;
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread, where data and adapter are changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 291) {
                // Appends to the list the adapter already holds, then notifies it so new rows
                // appear below the current ones.
                data.addAll((MyData) msg.obj);
                adapter.notifyDataSetChanged();
                loadFinishFlag = true;
                stopLoadingAnimation();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records an analytics event before opening the visitor's profile with the row's user_id.
        MobclickAgent.onEvent(FangKeActivity.this, "ClickHistoryUser");
        MyRow row = (MyRow) parent.getItemAtPosition(position);
        startActivity(new Intent(FangKeActivity.this, OtherMemberCenterActivity.class)
                .putExtra("user_id", row.getInt("user_id")));
    }

    public final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires on every scroll callback; with 20 rows and last visible position 19, 19 + 1
            // equals 20 and a load starts.
            int lastVisibleItem = list_fangke.getLastVisiblePosition();
            //滚动到最后一项且上次加载已完成时，加载下一页
            if ((lastVisibleItem + 1) == totalItemCount) {
                if (loadFinishFlag) {
                    // The flag is cleared before the thread starts, so further scroll callbacks
                    // while the request is pending do nothing.
                    loadFinishFlag = false;
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                sleep(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (fromType == 1) {
                                //获取访问当前用户的访客信息
                                getFangKeDataMoreNetWork("relation/get-visitor");
                            } else if (fromType == 2) {
                                getFangKeDataMoreNetWork("relation/get-other-visitor");
                            }
                        }
                    }.start();
                }
            }
        }
    }

}
