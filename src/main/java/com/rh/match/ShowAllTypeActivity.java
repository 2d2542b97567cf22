/*
 * Shows a grid of goods cover pictures and lets the user mark some and remove them from the list,
 * both on screen and on the server. Rows come either ready-made in the launching Intent ("from" 1,
 * with no paging) or from the "recommend/my-match" endpoint. For that endpoint the first page
 * loads in onCreate, and ScrollListener asks for later pages when the grid reaches its end. The
 * label of R.id.delect_and_cancle holds the mode: "取消" means selection mode and "选择" means
 * browsing. onItemClick, doWork and the delete dialog all branch on that text and share imageData,
 * which backs the adapter.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.ShowAllTypeAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowAllTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gv;
    private ImageView iv_delete;
    /**
     * Scratch flag: set while scanning imageData for any "selected" row, then reset to false after
     * each use.
     */
    private boolean hasChecked;
    private ShowAllTypeAdapter adapter;
    /**
     * Backing list of the adapter; load-more appends to it in place, while the delete dialog
     * replaces it with a new MyData.
     */
    private MyData imageData = new MyData();
    private RelativeLayout relateAllLayout;
    private int MyMatchPageIndex = 2;//第1页之后下一次应该拿第2页
    /**
     * True while another page may be requested; ScrollListener clears it before each load-more so
     * scrolling cannot start a second request.
     */
    private boolean loadFinishFlag = true;
    /**
     * Sent as "limit" on every page request.
     */
    private int THE_PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_type);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);

        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        iv_delete = (ImageView) findViewById(R.id.delete_icon);
        gv = (GridView) findViewById(R.id.grid);
        // The screen opens in selection mode, so the label reads "取消" and item taps toggle
        // "selected" rather than opening details.
        setEText(R.id.delect_and_cancle, "取消");

        // In selection mode the delete bar is visible; the 50 dp bottom margin keeps the last grid
        // row above it, and the delete icon stays dimmed until a row is selected.
        findViewById(R.id.ll_bottom_dele).setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams paramTest = (LinearLayout.LayoutParams) gv.getLayoutParams();
        paramTest.bottomMargin = ScreenUtils.dp2px(ShowAllTypeActivity.this, 50);
        gv.setLayoutParams(paramTest);
        iv_delete.setAlpha(0.6f);
        // Paging state is reset before the first load, so a recreated activity starts again from
        // page 2 for load-more.
        loadFinishFlag = true;
        MyMatchPageIndex = 2;
        imageData = new MyData();
        // "from" 1 is a member's category: its goods come in DATA and no page of all matches loads.
        if (getIntent().getIntExtra("from", -1) == 1) {
            loadFinishFlag = false;
            imageData = (MyData) ((MyRow) getIntent().getSerializableExtra("DATA")).get("data");
            initGridView(imageData);
        } else {
            getMyMatchDataListNetWork("recommend/my-match");
        }

    }

    /**
     * Shows the loading overlay on the UI thread and restarts its frame animation; it can be
     * called from the load-more worker thread.
     */
    public void showLoadingAnimation() {
        runOnUiThread(new Runnable(){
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
     * Hides the loading overlay; every branch of the request callbacks ends by calling this.
     */
    public void stopLoadingAnimation() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 网络请求loadData
     */
    private void getMyMatchDataListNetWork(String methodname) {
        // Loads the first page. Each returned item is mapped to a row holding goods_id, cover_pic
        // and an int status, appended to imageData, and then the grid is rebound.
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap<String, String>();
        // The first page number comes from BC.PAGE_INDEX, while later pages use MyMatchPageIndex,
        // which starts at 2.
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", THE_PAGE_SIZE + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // Any code other than BC.SUCCCODE shows the server's "msg" as a toast and leaves
                // the grid untouched.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList dataList = (ArrayList) row.get("data");
                    if (dataList.size() > 0) {
                        MyData AllMatchData = new MyData();
                        for (int i = 0; i < dataList.size(); i++) {
                            LinkedTreeMap item = (LinkedTreeMap) dataList.get(i);
                            MyRow rowItem = new MyRow();
                            rowItem.put("goods_id", item.get("id"));
                            rowItem.put("cover_pic", item.get("cover_pic"));
                            // status is parsed from its string form, so the row holds an int
                            // whatever type the JSON parser produced.
                            rowItem.put("status", Integer.parseInt(item.get("status") + ""));
                            AllMatchData.add(rowItem);
                            imageData.add(rowItem);
                        }
                        // initGridView builds a new adapter over imageData and also attaches the
                        // scroll listener, which is what enables load-more.
                        initGridView(imageData);
                        stopLoadingAnimation();
                    } else {
                        stopLoadingAnimation();
                    }
                } else {
                    stopLoadingAnimation();
                    UI.showToast(ShowAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(ShowAllTypeActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(ShowAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * 网络请求loadMoreData
     */
    private void getMyMatchMoreDataListNetWork(String methodname) {
        // Fetches page MyMatchPageIndex and appends its rows to imageData, notifying the existing
        // adapter instead of rebinding the grid.
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap<String, String>();
        row.put("page", MyMatchPageIndex + "");
        row.put("limit", THE_PAGE_SIZE + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList dataList = (ArrayList) row.get("data");
                    if (dataList.size() > 0) {
                        // The page index only advances on a non-empty page; for example, page 2
                        // with 20 rows moves it to 3, so the next scroll asks for page 3.
                        MyMatchPageIndex = MyMatchPageIndex + 1;
                        for (int i = 0; i < dataList.size(); i++) {
                            LinkedTreeMap item = (LinkedTreeMap) dataList.get(i);
                            MyRow rowItem = new MyRow();
                            rowItem.put("goods_id", item.get("id"));
                            rowItem.put("cover_pic", item.get("cover_pic"));
                            rowItem.put("status", Integer.parseInt(item.get("status") + ""));
                            imageData.add(rowItem);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // The flag is set back to true only when an adapter exists, so
                            // load-more can fire again on the next scroll to the bottom.
                            loadFinishFlag = true;
                        }
                        stopLoadingAnimation();
                    } else {
                        // An empty page leaves loadFinishFlag false, so once the server runs out
                        // of rows no further page is requested.
                        stopLoadingAnimation();
                    }
                } else {
                    // On a server error or a failed request the flag is reset, so scrolling to the
                    // bottom again retries the same page.
                    loadFinishFlag = true;
                    stopLoadingAnimation();
                    UI.showToast(ShowAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadFinishFlag = true;
                stopLoadingAnimation();
                UI.showToast(ShowAllTypeActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(ShowAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Click handler for the views that name it: back, the select/cancel toggle and the delete bar.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_select:
                // The label text is the only record of the mode; switching writes the other label
                // and resizes the grid margin to match the bar's visibility.
                if ("选择".equals(getEText(R.id.delect_and_cancle))) {
                    setEText(R.id.delect_and_cancle, "取消");
                    findViewById(R.id.ll_bottom_dele).setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams paramTest = (LinearLayout.LayoutParams) gv.getLayoutParams();
                    paramTest.bottomMargin = ScreenUtils.dp2px(ShowAllTypeActivity.this, 50);
                    gv.setLayoutParams(paramTest);
                    iv_delete.setAlpha(0.6f);
                } else if ("取消".equals(getEText(R.id.delect_and_cancle))) {
                    setEText(R.id.delect_and_cancle, "选择");
                    findViewById(R.id.ll_bottom_dele).setVisibility(View.GONE);
                    LinearLayout.LayoutParams paramTest = (LinearLayout.LayoutParams) gv.getLayoutParams();
                    paramTest.bottomMargin = ScreenUtils.dp2px(ShowAllTypeActivity.this, 10);
                    gv.setLayoutParams(paramTest);
                    iv_delete.setAlpha(1.0f);
                    // Leaving selection mode clears "selected" on every row, so no old marks
                    // remain when selection mode is entered again.
                    if (imageData != null) {
                        for (int i = 0; i < imageData.size(); i++) {
                            imageData.get(i).put("selected", false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case R.id.ll_bottom_dele:
                // The confirmation dialog opens only if at least one row is marked; with none, the
                // tap does nothing.
                for (int i = 0; i < imageData.size(); i++) {
                    if (imageData.get(i).getBoolean("selected")) {
                        hasChecked = true;
                    }
                }
                if (hasChecked) {
                    showEditDialog(ShowAllTypeActivity.this, "");
                }
                hasChecked = false;
                break;
        }
    }

    /**
     * Builds and shows the confirmation dialog; confirming splits imageData into kept and removed
     * rows, sends the removed ids to the server and rebinds the grid to the kept rows.
     */
    public void showEditDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_img_item, null);
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        TextView confirm = (TextView) view.findViewById(R.id.ok);

        final Dialog dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        // The platform title divider is looked up by name and made transparent only if that id
        // resolves to a view in this dialog.
        int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // newData keeps the unmarked rows in their original order, and duanData collects
                // the marked ones.
                MyData newData = new MyData();
                MyData duanData = new MyData();
                for (int i = 0; i < imageData.size(); i++) {
                    if (!imageData.get(i).getBoolean("selected")) {
                        MyRow row = imageData.get(i);
                        newData.add(row);
                    } else {
                        MyRow row = imageData.get(i);
                        duanData.add(row);
                    }
                }
                // Ids are turned into strings and then into JSON arrays; for example, rows 5, 7
                // and 9 with 7 marked give a removed list of ["7"] and leave 5 and 9.
                ArrayList<String> als = new ArrayList<>();
                ArrayList<String> duan_als = new ArrayList<>();
                for (int i = 0; i < newData.size(); i++) {
                    als.add(newData.get(i).getInt("goods_id") + "");
                }
                for (int i = 0; i < duanData.size(); i++) {
                    duan_als.add(duanData.get(i).getInt("goods_id") + "");
                }
                Gson g = new Gson();
                String alsStr = g.toJson(als);
                String duan_alsStr = g.toJson(duan_als);

                // The grid is updated right away without waiting for the server's reply, so a
                // failed removal only shows a toast while the rows stay hidden.
                toMyMatchGoodsNetWork("recommend/remove-my-match", duan_alsStr);
                imageData = newData;
                // A new adapter is bound over the kept rows; the scroll listener set on the
                // GridView in initGridView stays in place.
                adapter = new ShowAllTypeAdapter(ShowAllTypeActivity.this, imageData);
                gv.setAdapter(adapter);
                gv.setOnItemClickListener(ShowAllTypeActivity.this);
                setEText(R.id.delect_and_cancle, "选择");
                findViewById(R.id.ll_bottom_dele).setVisibility(View.GONE);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Touches outside the dialog do not dismiss it, so it is closed with its cancel or confirm
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * 网络请求
     */
    public void toMyMatchGoodsNetWork(String methodname, String goodsIdArrayStr) {
        // Sends the removed goods ids as the JSON array string in "goods_id_arr" to the given
        // endpoint.
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("goods_id_arr", goodsIdArrayStr);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // On success, two static flags on BC are set so the removal can be seen
                    // outside this activity.
                    BC.isDeleted = true;
                    BC.isDeletedManger = true;
                    onResume();
                } else {
                    UI.showToast(ShowAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(ShowAllTypeActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(ShowAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Binds a new adapter over the given list and registers this activity for item taps and
     * ScrollListener for load-more.
     */
    private void initGridView(final MyData imageData) {
        adapter = new ShowAllTypeAdapter(ShowAllTypeActivity.this, imageData);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this); //点击响应
        gv.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap flips the row's "selected" value and refreshes the grid so the
        // mark is redrawn.
        if ("取消".equals(getEText(R.id.delect_and_cancle))) {
            MyRow row = imageData.get(position);
            row.put("selected", !row.getBoolean("selected"));
            adapter.notifyDataSetChanged();
        } else if ("选择".equals(getEText(R.id.delect_and_cancle))) {
            // In browse mode a tap opens the detail screen with the row's cover picture URL and
            // its goods id parsed as an int.
            startActivity(new Intent(ShowAllTypeActivity.this, ShopDesActivity.class).putExtra("pic_url", imageData.get(position).getString("cover_pic")).putExtra("goodsId", Integer.parseInt(imageData.get(position).get("goods_id") + "")));
        }
        // After either branch the delete icon is fully opaque if any row is marked and dimmed to
        // 0.6 otherwise.
        for (int i = 0; i < imageData.size(); i++) {
            if (imageData.get(i).getBoolean("selected")) {
                hasChecked = true;
            }
        }
        if (hasChecked) {
            iv_delete.setAlpha(1.0f);
        } else {
            iv_delete.setAlpha(0.6f);
        }
        hasChecked = false;
    }

    /**
     * Triggers load-more when the last cell becomes visible; the scroll-state callback ignores
     * every state.
     */
    public final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            // 滚动到底部时loadMoreData
            int lastVisibleItem = gv.getLastVisiblePosition();
            // With 20 rows loaded, showing position 19 gives 19 + 1 == 20, so a load starts if
            // loadFinishFlag is still true.
            if (lastVisibleItem + 1 == totalItemCount && loadFinishFlag) {
                loadFinishFlag = false;
                // The request is started from a new thread; the flag is cleared first so further
                // scroll events do not start a second load.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getMyMatchMoreDataListNetWork("recommend/my-match");
                    }
                }.start();
            }
        }
    }
}
