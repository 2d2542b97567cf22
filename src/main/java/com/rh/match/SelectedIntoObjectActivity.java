/*
 * Shows a grid of the user's matched goods, loaded page by page from the "recommend/my-match"
 * endpoint, and lets the user pick some of them to save into the category passed in by the
 * launching Intent. onResume clears the list and loads the first page. The grid's scroll listener
 * then asks for further pages. A single label (R.id.delect_and_cancle_and_finish) holds the
 * screen's mode: its text decides whether a grid click opens the goods detail screen or toggles
 * that goods' selection. It also decides what the select button does. All request callbacks share
 * the one MyData list that the adapter displays.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选导入对象
 */
public class SelectedIntoObjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * typeId and title come from the launching Intent and are sent unchanged as "id" and
     * "cat_name" when saving; good_id_arr is a JSON array string of goods ids that is merged with
     * the new picks on save.
     */
    private int typeId;
    private String title, good_id_arr;
    private GridView gv;
    private ShowAllTypeAdapter adapter;
    private MyData data;
    /**
     * Page number for the next scroll-triggered load; it starts at 2 because onResume fetches the
     * first page itself, and it advances only when a page comes back non-empty.
     */
    private int myMatchPageIndex = 2;
    private int THE_PAGE_SIZE = 20;
    /**
     * Gate for scroll loading: true lets onScroll start one more request, and it is set false as
     * soon as a request starts or an empty page arrives.
     */
    boolean loadFinishFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_into);
        // Falls back to 0 when the Intent carries no "id" extra.
        typeId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        good_id_arr = getIntent().getStringExtra("good_id_arr");
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconfont = Typeface.createFromAsset(getAssets(),
                "iconfont.ttf");
        back_shop_des.setTypeface(iconfont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets paging and replaces the list, so coming back from the detail screen
        // reloads from the first page and drops any selection; data must be replaced before the
        // request because the callback appends to it.
        loadFinishFlag = true;
        myMatchPageIndex = 2;
        data = new MyData();
        getMyMatchDataListNetWork("recommend/my-match");
    }

    private void getMyMatchDataListNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        // The first page uses the shared BC.PAGE_INDEX rather than myMatchPageIndex, so it is
        // unaffected by earlier scroll loading.
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", THE_PAGE_SIZE + "");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object obj) {
                MyRow row = (MyRow) obj;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList items = (ArrayList) row.get("data");
                    // An empty first page never reaches initListAndData, so the grid is left
                    // without an adapter and without a scroll listener.
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            LinkedTreeMap l = (LinkedTreeMap) items.get(i);
                            MyRow rowItem = new MyRow();
                            rowItem.put("goods_id", l.get("id"));
                            rowItem.put("cover_pic", l.get("cover_pic"));
                            // Status is stored as an int parsed from the value's string form;
                            // goods_id and cover_pic are copied as received.
                            rowItem.put("status", Integer.parseInt(l.get("status") + ""));
                            data.add(rowItem);
                        }
                        // Each successful first load builds a new adapter over the same data list
                        // and attaches fresh click and scroll listeners.
                        initListAndData(data);
                    }
                } else {
                    UI.showToast(SelectedIntoObjectActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectedIntoObjectActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectedIntoObjectActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }
    private void getMyMatchMoreDataListNetWork(String methodname) {

        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("page", myMatchPageIndex+"");
        row.put("limit", THE_PAGE_SIZE+"");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object obj) {
                MyRow row = (MyRow) obj;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList items = (ArrayList) row.get("data");
                    if (items.size() > 0) {
                       // Advancing only on a non-empty page means, for example, that page 2
                       // returning 20 items makes the next request ask for page 3.
                       myMatchPageIndex+=1;
                        for (int i = 0; i < items.size(); i++) {
                            LinkedTreeMap l = (LinkedTreeMap) items.get(i);
                            MyRow rowItem = new MyRow();
                            rowItem.put("goods_id", l.get("id"));
                            rowItem.put("cover_pic", l.get("cover_pic"));
                            rowItem.put("status", Integer.parseInt(l.get("status") + ""));
                            data.add(rowItem);
                        }
                        // The rows were appended to the same MyData instance the adapter holds, so
                        // notifying is enough to show them without building a new adapter.
                        adapter.notifyDataSetChanged();
                        loadFinishFlag = true;

                    }else{
                        // An empty page marks the end: with the flag left false, onScroll stops
                        // requesting until onResume resets it; an error code or a failed request
                        // also leaves it false.
                        loadFinishFlag = false;
                    }
                } else {
                    UI.showToast(SelectedIntoObjectActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectedIntoObjectActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectedIntoObjectActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    // 初始化内容List数据和界面
    private void initListAndData(MyData data) {
        gv = (GridView) findViewById(R.id.grid);
        adapter = new ShowAllTypeAdapter(this, data);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        // Installing the scroll listener here ties more-loading to a successful first page.
        gv.setOnScrollListener(new ScrollListener());
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:// 返回
                finish();
                break;
            case R.id.ll_select:// 选择
                // The label cycles "选择" → "取消" on tap, item clicks turn "取消" into "完成" once
                // anything is selected, and tapping "完成" saves.
                if ("选择".equals(getEText(R.id.delect_and_cancle_and_finish))) {
                    setEText(R.id.delect_and_cancle_and_finish, "取消");
                } else if ("取消".equals(getEText(R.id.delect_and_cancle_and_finish))) {
                    setEText(R.id.delect_and_cancle_and_finish, "选择");

                    // Cancelling clears the "selected" flag on every row so the adapter redraws
                    // them all unselected.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).put("selected", false);
                        adapter.notifyDataSetChanged();
                    }
                } else if ("完成".equals(getEText(R.id.delect_and_cancle_and_finish))) {
                    ArrayList<String> goodsIdArr= new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        // Only rows whose "selected" flag is true contribute their goods_id,
                        // converted to a string.
                        if (data.get(i).getBoolean("selected")) {
                            goodsIdArr.add(data.get(i).get("goods_id")+"");
                        }
                    }
                    // Ids already in the category from good_id_arr are appended after the new
                    // picks, so the save request carries both lists in one array.
                    ArrayList fromGoodsArrayData = new Gson().fromJson(good_id_arr, ArrayList.class);
                    for(int i=0;i<fromGoodsArrayData.size();i++){
                        goodsIdArr.add(fromGoodsArrayData.get(i)+"");
                    }
                    // The merged list is sent as a single JSON array string in the "goods_id_arr"
                    // form field.
                    String goodsIdArrStr = new Gson().toJson(goodsIdArr);
                    SeleteIntoTypeDataNetWork("user/match-goods-save", goodsIdArrStr);


                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the merged id list together with the category name and id from the Intent; only a
     * success code closes the screen.
     */
    public void SeleteIntoTypeDataNetWork(String methodname, String goodsIdArrStr) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("goods_id_arr", goodsIdArrStr);
        row.put("cat_name", title);
        row.put("id", typeId+"");
        // Sort order is always sent as "0".
        row.put("sort", "0");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object obj) {
                MyRow row = (MyRow) obj;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Sets the shared static flag BC.isDeleted before finishing, so other code
                    // reading it can see that a save succeeded.
                    BC.isDeleted=true;
                    UI.showToast(SelectedIntoObjectActivity.this, row.getString("msg"));
                    finish();
                } else {
                    UI.showToast(SelectedIntoObjectActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectedIntoObjectActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectedIntoObjectActivity.this);
                    }
                });

            }
        }, MyRow.class, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getEText(R.id.delect_and_cancle_and_finish);
        // In either selection mode a click flips that row's "selected" flag instead of opening
        // details.
        if ("取消".equals(getEText(R.id.delect_and_cancle_and_finish)) || "完成".equals(getEText(R.id.delect_and_cancle_and_finish))) {
            MyRow row = data.get(position);
            row.put("selected", !row.getBoolean("selected"));
            adapter.notifyDataSetChanged();
            boolean haveSelected = false;
            // After every toggle all rows are rescanned: any selected row shows "完成", none shows
            // "取消", so saving is offered only with a non-empty pick.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getBoolean("selected")) {
                    haveSelected = true;
                }
            }
            if(haveSelected){
                setEText(R.id.delect_and_cancle_and_finish, "完成");
            }else{
                setEText(R.id.delect_and_cancle_and_finish, "取消");
            }
        } else if ("选择".equals(getEText(R.id.delect_and_cancle_and_finish))) {
            // In browse mode ("选择") the click opens ShopDesActivity, passing the row's goods_id
            // parsed to an int as "goodsId".
            startActivity(new Intent(this, ShopDesActivity.class).putExtra("goodsId", Integer.parseInt(data.get(position).get("goods_id") + "")));
        }
    }

    public final class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Scroll-state changes are ignored; loading is driven only by onScroll positions.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                default:
                    return;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //获取最后一个可见view的位置
            int lastVisibleItem = gv.getLastVisiblePosition();
            // With 20 loaded items the last index is 19, and 19 + 1 == 20 triggers a load;
            // clearing loadFinishFlag first keeps repeated onScroll calls from starting more
            // requests.
            if (lastVisibleItem + 1 == totalItemCount&&loadFinishFlag) {
                loadFinishFlag=false;
                // The request is started from a new thread after a 1.5-second pause, so the scroll
                // callback returns at once.
                new Thread(){
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getMyMatchMoreDataListNetWork("recommend/my-match");
                    };
                }.start();

            }
        }
    }
}
