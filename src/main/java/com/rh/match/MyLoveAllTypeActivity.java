/*
 * Shows the user's matched goods as a list of groups and lets the user add, rename, fill and
 * delete groups. onResume reloads only when the shared flag BC.isDeleted is set: it fetches
 * recommend/my-match, then user/match-cat-list, then binds the resulting allData to a
 * BigMyShiHeAdapter. Each row in allData holds a "title", an "id" and a "data" list of goods. The
 * row with id -1 is the "all matches" row; group rows hold up to four goods each. Scrolling to the
 * end fetches further group pages. The pos field records which row the popup menu was opened for,
 * and the dialog and onActivityResult use it later.
 */
package com.rh.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.rh.match.adapter.BigMyShiHeAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.SelectTypeMorePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLoveAllTypeActivity extends  BaseActivity {
    /**
     * Request code for AddTypeActivity; onActivityResult checks it together with RESULT_OK.
     */
    private int REQUEST_TYPE_TITLE=111;
    /**
     * Request code for SelectedIntoObjectActivity; onActivityResult appends the returned goods to
     * the row at pos.
     */
    private int REQUEST_INTO_OBJECT=333;
    /**
     * Request code for EditChangeNameActivity; onActivityResult rewrites the title of the row at
     * pos.
     */
    private int REQUEST_CHANGE_NAME=222;
    private BigMyShiHeAdapter allDataAdapter;
    private ListView list_view;
    /**
     * Backs the list; the adapter built in initGridViewAndData keeps this same instance, so
     * changes made later show after notifyDataSetChanged.
     */
    private MyData allData;
    /**
     * Next group page to request when scrolling. The first load uses BC.PAGE_INDEX, and onResume
     * resets this to 2 so paging continues from there.
     */
    private int THE_PAGE_INDEX=2;
    /**
     * True while another page may be fetched; onScroll clears it before starting a request so
     * repeated scroll events do not send duplicates.
     */
    private boolean loadFinishFlag=true;
    private SelectTypeMorePopupWindow selectTypeMorePopWindow;
    private RelativeLayout grayUnbg;
    /**
     * Set only from the "more" button tag; the delete dialog, the popup items and the result
     * handlers all read it, so it must still point at the same row when they run.
     */
    private int pos;//当前点击的列表项位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives the back and add labels the icon font so their glyph text draws as icons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love_all);
        TextView back_shop_des = (TextView) this.findViewById(R.id.back_shop_des);
        TextView tv_font_add = (TextView) this.findViewById(R.id.tv_font_add);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        tv_font_add.setTypeface(iconFont);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        allData=new MyData();
        grayUnbg= (RelativeLayout) findViewById(R.id.gray_unbg);
        // Forces the first onResume to run the full load, because onResume only loads when this
        // flag is set.
        BC.isDeleted=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BC.isDeleted is a static flag, so it also marks a reload after this activity adds a
        // group. Clearing it first keeps later resumes from refetching.
        if(BC.isDeleted) {
            BC.isDeleted = false;
            // Paging state and allData are reset together, so the fresh first page is not mixed
            // with rows from earlier loads.
            THE_PAGE_INDEX = 2;
            loadFinishFlag = true;
            allData = new MyData();
            // Starts the chained load; the group list is requested only from this call's success
            // branch.
            getMyMatchDataListNetWork("recommend/my-match");
        }
    }
    /**
     * get my love match list network
     */
    private void getMyMatchDataListNetWork(String methodname) {
        // The endpoint is the shared base URL plus the method path; page and limit come from the
        // shared BC constants.
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap row = new HashMap();
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "" + BC.PAGE_SIZE);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl,row, new CallBack() {
            @Override
            public void onSuccess(Object jsonObject) {
                MyRow row = (MyRow) jsonObject;
                // The code is read as a double because the parsed response gives numbers that way.
                // A non-success code shows the server message and skips the group request, so the
                // list is never bound.
                if (row.getDouble("code")== BC.SUCCCODE) {
                    ArrayList r = (ArrayList) row.get("data");
                    // An empty match list adds no id -1 row at all. Code that looks for that row
                    // then finds nothing.
                    if (r.size() > 0) {
                        MyData AllMatchData=new MyData();
                        for (int i = 0; i < r.size(); i++) {
                            // Only the first four matches are kept as previews; for example, ten
                            // returned matches give four rows.
                            if(i<4) {
                                LinkedTreeMap l = (LinkedTreeMap) r.get(i);
                                MyRow rowItem = new MyRow();
                                rowItem.put("goods_id", l.get("id"));
                                rowItem.put("cover_pic", l.get("cover_pic"));
                                AllMatchData.add(rowItem);
                            }
                        }
                        MyRow ItemRow=new MyRow();
                        ItemRow.put("title","所有适合");
                        ItemRow.put("data",AllMatchData);
                        // The id -1 marks this synthetic row. doWork opens it with "from" -1, and
                        // the popup's add-goods action needs it to have goods.
                        ItemRow.put("id",-1);
                        allData.add(ItemRow);
                    }
                    // Runs whether or not matches came back, so groups load even when the "all
                    // matches" row is absent.
                    getMyAllTypeDataListNetWork("user/match-cat-list");
                } else  {
                    UI.showToast(MyLoveAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyLoveAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class,MyLoveAllTypeActivity.this);
    }

    /**
     * get my match type list network
     */
    private void getMyAllTypeDataListNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap row = new HashMap();
        // This endpoint takes page_cat and limit_cat rather than page and limit.
        row.put("page_cat", "" + BC.PAGE_INDEX);
        row.put("limit_cat", "" + BC.PAGE_SIZE);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl,row, new CallBack() {
            @Override
            public void onSuccess(Object jsonObject) {
                MyRow row = (MyRow) jsonObject;
                if (row.getDouble("code")== BC.SUCCCODE) {
                    ArrayList r = (ArrayList) row.get("data");
                    if (r.size() > 0) {
                        // The "no groups yet" hint is hidden when groups exist and shown in the
                        // else branch below.
                        hide(R.id.ll_no_creat_type);
                        for (int i = 0; i < r.size(); i++) {
                            LinkedTreeMap l = (LinkedTreeMap) r.get(i);
                            MyRow rowItem = new MyRow();
                            rowItem.put("title", ""+l.get("cat_name"));
                            // The id is parsed from its string form so a numeric value from the
                            // JSON parser becomes an int.
                            rowItem.put("id", Integer.parseInt(l.get("id")+""));
                            MyData goodsData=new MyData();
                            ArrayList<LinkedTreeMap> al=(ArrayList<LinkedTreeMap>)l.get("goods_arr");
                            if(al.size()>0){
                                for(int j=0;j<al.size();j++){
                                    // As with the match row, each group keeps at most four goods
                                    // previews.
                                    if(j<4) {
                                        LinkedTreeMap lm = al.get(j);
                                        MyRow goodsRow = new MyRow();
                                        goodsRow.put("goods_id", Integer.parseInt("" + lm.get("goods_id")));
                                        goodsRow.put("cover_pic", "" + lm.get("cover_pic"));
                                        goodsData.add(goodsRow);
                                    }
                                }
                            }
                            rowItem.put("data", goodsData);
                            // Each group is inserted at index 0, so the server order is reversed
                            // and all groups sit above the id -1 row. Groups A, B, C give [C, B,
                            // A, all].
                            allData.add(0,rowItem);
                        }
                        // A new adapter and scroll listener are created on every full load, which
                        // ties them to the allData instance that onResume just replaced.
                        initGridViewAndData(allData);
                    }else{
                        // The list is still bound when there are no groups, so the "all matches"
                        // row alone is shown.
                        initGridViewAndData(allData);
                        show(R.id.ll_no_creat_type);
                    }
                }else if(row.getDouble("code")==BC.SEARCH_UNSUCC){

                }else{
                    UI.showToast(MyLoveAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyLoveAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class,MyLoveAllTypeActivity.this);
    }

    /**
     * load next page of my match type list network
     */
    private void getMyAllTypeMoreDataListNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap row = new HashMap();
        // THE_PAGE_INDEX is incremented only after a page comes back non-empty.
        row.put("page_cat", "" + THE_PAGE_INDEX);
        row.put("limit_cat", "" + BC.PAGE_SIZE);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl,row, new CallBack() {
            @Override
            public void onSuccess(Object jsonObject) {
                MyRow row = (MyRow) jsonObject;
                if (row.getDouble("code")== BC.SUCCCODE) {
                    ArrayList r = (ArrayList) row.get("data");
                    if (r.size() > 0) {
                        // Incremented before the rows are added, so a later scroll asks for the
                        // page after this one.
                        THE_PAGE_INDEX++;
                        for (int i1 = 0; i1 < r.size(); i1++) {
                            // At most one page of categories, as asked for, is added to the list.
                            if(i1<BC.PAGE_SIZE) {
                                LinkedTreeMap l = (LinkedTreeMap) r.get(i1);
                                MyRow rowItem = new MyRow();
                                rowItem.put("title", "" + l.get("cat_name"));
                                rowItem.put("id", Integer.parseInt(l.get("id") + ""));
                                MyData goodsData = new MyData();
                                ArrayList<LinkedTreeMap> al = (ArrayList<LinkedTreeMap>) l.get("goods_arr");
                                if (al.size() > 0) {
                                    for (int j = 0; j < al.size(); j++) {
                                        if (j < 4) {
                                            LinkedTreeMap lm = al.get(j);
                                            MyRow goodsRow = new MyRow();
                                            goodsRow.put("goods_id", Integer.parseInt("" + lm.get("goods_id")));
                                            goodsRow.put("cover_pic", "" + lm.get("cover_pic"));
                                            goodsData.add(goodsRow);
                                        }
                                    }
                                }
                                rowItem.put("data", goodsData);
                                // Inserting at size()-1 keeps the last row in place, which after a
                                // full load with matches is the id -1 row, and keeps the server
                                // order. [B, A, all] plus C, D gives [B, A, C, all], then [B, A,
                                // C, D, all].
                                allData.add(allData.size() - 1, rowItem);
                            }
                        }
                        allDataAdapter.notifyDataSetChanged();
                        // Allows the next end-of-list scroll to fetch again.
                        loadFinishFlag = true;
                    } else {
                        // An empty page stops paging; the SEARCH_UNSUCC branch also leaves the
                        // flag false as onScroll set it, so no further pages are requested after
                        // either.
                        loadFinishFlag = false;
                    }
                } else if(row.getDouble("code")==BC.SEARCH_UNSUCC){

                }else{
                    // Other error codes re-enable paging, so the next scroll to the end retries.
                    loadFinishFlag = true;
                    UI.showToast(MyLoveAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failed request re-enables paging so scrolling can retry the same page.
                loadFinishFlag = true;
            }

            @Override
            public void onLogOut(Object jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyLoveAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class,MyLoveAllTypeActivity.this);
    }
    /**
     * del match type  network
     */
    private void delMatchTypeNetWork(String methodname,String id) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("id", "" + id);
        HttpUtils.getInstance().get(wsUrl,row, new CallBack() {
            @Override
            public void onSuccess(Object jsonObject) {
                MyRow row = (MyRow) jsonObject;
                if (row.getDouble("code")== BC.SUCCCODE) {
                    UI.showToast(MyLoveAllTypeActivity.this, row.getString("msg"));
                    // Removes the row by pos, which still refers to the row chosen when the menu
                    // was opened.
                    allData.remove(pos);
                    allDataAdapter.notifyDataSetChanged();
                } else {
                    UI.showToast(MyLoveAllTypeActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onLogOut(Object jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyLoveAllTypeActivity.this);
                    }
                });
            }
        }, MyRow.class,MyLoveAllTypeActivity.this);
    }


    /**
     * 删除分组确认对话框
     */
    public void showEditDialog(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_type_delete_dailog, null);
        TextView cancle=(TextView)view.findViewById(R.id.cancle);
        TextView confirm = (TextView)view.findViewById(R.id.ok);
        final Dialog dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        // Looks up the platform title divider by name. If the dialog has none, the lookup gives no
        // view and the null check skips it.
        int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        // 标题分隔线设为透明
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {   //确定
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id sent for deletion comes from the row at pos, the one the popup menu was
                // opened on.
                MyRow row= allData.get(pos);
                delMatchTypeNetWork("user/match-goods-del",row.getInt("id")+"");
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The window attributes are read after show() and written back unchanged; taps outside the
        // dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }

    public void doWork(View view){
        switch (view.getId()){
            case R.id.add://add new type
                startActivityForResult(new Intent(this, AddTypeActivity.class),REQUEST_TYPE_TITLE);
                break;
            case R.id.icon_back:
                finish();
                break;
            case R.id.gray_unbg://点击灰色背景
                // Keeps the gray overlay in step with the popup: visible only while the popup is
                // showing.
                if (selectTypeMorePopWindow != null) {
                    if (selectTypeMorePopWindow.isShowing()) {
                        grayUnbg.setVisibility(View.VISIBLE);
                    } else {
                        grayUnbg.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ll_click:
                // This local pos comes from the tapped row's tag and shadows the field, so opening
                // a row does not change which row the menu works on.
                int pos = (int) view.getTag();
                // Rows with no goods do nothing when tapped.
                if (((ArrayList) allData.get(pos).get("data")).size()>0) {
                    Intent intent = new Intent(this, ShowAllTypeActivity.class);
                    // The "from" extra tells ShowAllTypeActivity whether it got the all-matches
                    // row (-1) or a group (1); both pass the whole row as "DATA".
                    if (allData.get(pos).getInt("id") == -1) {
                        Bundle bundle = new Bundle();
                        intent.putExtra("from",-1);
                        bundle.putSerializable("DATA", allData.get(pos));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        intent.putExtra("from",1);
                        bundle.putSerializable("DATA", allData.get(pos));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_more_sandian:
                // Storing the tag in the field ties the later popup actions and dialog to this
                // row.
                this.pos= (int) view.getTag();
                // A new popup is built on each tap and keeps the gray overlay so it can manage its
                // visibility.
                selectTypeMorePopWindow = new SelectTypeMorePopupWindow(this, itemsOnClick,grayUnbg);
                selectTypeMorePopWindow.showAtLocation(this.findViewById(R.id.all_type),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                grayUnbg.setVisibility(View.VISIBLE);
                break;
        }
    }
    private View.OnClickListener itemsOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any popup item hides the overlay before its action runs.
            grayUnbg.setVisibility(View.GONE);
            switch (v.getId()){
                case R.id.into_object://选择商品放入分组
                    // Goods can be added to a group only when the id -1 row exists and has goods;
                    // with no such row nothing is started and the popup just closes.
                    for (int i=0;i<allData.size();i++){
                        if(allData.get(i).getInt("id")==-1){
                            if( ((MyData)(allData.get(i).get("data"))).size()>0) {
                                // The ids already in the selected group are sent as a JSON string
                                // array so the picker knows the current contents.
                                ArrayList al = (ArrayList) (allData.get(pos).get("data"));
                                ArrayList<String> als = new ArrayList<String>();
                                for (int j = 0; j < al.size(); j++) {
                                    MyRow alItem = (MyRow) al.get(j);
                                    als.add("" + alItem.getInt("goods_id"));
                                }
                                startActivityForResult(new Intent(MyLoveAllTypeActivity.this,SelectedIntoObjectActivity.class).putExtra("good_id_arr",new Gson().toJson(als))
                                        .putExtra("title", allData.get(pos).getString("title"))
                                        .putExtra("id", allData.get(pos).getInt("id")), REQUEST_INTO_OBJECT);
                            }else{
                                // Shown when the "all matches" row is empty, since there are no
                                // goods to pick from.
                                UI.showToast(MyLoveAllTypeActivity.this,"请先右滑适合商品！");
                            }
                        }
                    }
                    selectTypeMorePopWindow.dismiss();//关闭弹窗
                    break;
                case R.id.change_name://修改分组名称
                    MyRow row=allData.get(pos);
                    selectTypeMorePopWindow.dismiss();//关闭弹窗
                    ArrayList<String> als = new ArrayList<String>();
                    // Collects the group's current goods ids into a JSON array to pass with its id
                    // and old title to the rename screen.
                    for(int i=0;i<((ArrayList)row.get("data")).size();i++){
                        als.add(""+((MyRow)(((ArrayList)row.get("data")).get(i))).getInt("goods_id"));
                    }
                    String alsStr=new Gson().toJson(als);
                    startActivityForResult(new Intent(MyLoveAllTypeActivity.this,EditChangeNameActivity.class).putExtra("goods_id_arr",alsStr).putExtra("id",row.getInt("id"))
                            .putExtra("old_title",row.getString("title")),REQUEST_CHANGE_NAME);
                    break;

                case R.id.delete_this_type://删除分组
                    selectTypeMorePopWindow.dismiss();//关闭弹窗
                    // Deletion waits for the confirm button in the dialog; this branch only opens
                    // it.
                    showEditDialog(MyLoveAllTypeActivity.this, "");//显示dialog
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Every back press is consumed and only closes an open popup and overlay. The default
        // handling is skipped, so leaving goes through the icon_back button.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (selectTypeMorePopWindow != null && selectTypeMorePopWindow.isShowing()) {
                selectTypeMorePopWindow.dismiss();
                if(grayUnbg!=null){
                    grayUnbg.setVisibility(View.GONE);
                }
            }
            flag=true;
        }else{
            flag=super.onKeyDown(keyCode,event);
        }
        return flag;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_TYPE_TITLE&&resultCode==RESULT_OK){//添加了新匹配分组
            if(data!=null&&data.getStringExtra("title")!=null&&!TextUtils.isEmpty(data.getStringExtra("title"))){
                MyRow row=new MyRow();
                row.put("title",data.getStringExtra("title"));
                row.put("data",new MyData());
                // A newly added category goes to the top, in the same place where server
                // categories are inserted. Its id is known only to the server, so the list is
                // reloaded in onResume.
                allData.add(0,row);
                BC.isDeleted = true;
                if (allDataAdapter != null) {
                    allDataAdapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode==REQUEST_CHANGE_NAME&&resultCode==RESULT_OK){//分组改名成功
            if(data!=null&&data.getStringExtra("name")!=null&&!TextUtils.isEmpty(data.getStringExtra("name"))){
                // Only the title is updated in place; the id and goods of the row at pos stay as
                // they were.
                MyRow row=allData.get(pos);
                row.put("title",data.getStringExtra("name"));
                allDataAdapter.notifyDataSetChanged();
            }
        }else if(requestCode==REQUEST_INTO_OBJECT&&resultCode==RESULT_OK){//选择匹配商品成功
            if(data!=null&&data.getStringExtra("dataIntoStr")!=null&&!TextUtils.isEmpty(data.getStringExtra("dataIntoStr"))){
                // Returned goods are appended to the existing list of the row at pos. The JSON
                // string is parsed by JsonUtil.getMyData, and the row is not trimmed back to four.
                MyData currentData= ((MyData)(allData.get(pos).get("data")));
                currentData.addAll(JsonUtil.getMyData(data.getStringExtra("dataIntoStr")));
                allDataAdapter.notifyDataSetChanged();
            }
        }
    }
    private void initGridViewAndData(MyData allData) {
        // The parameter shadows the field; callers pass the field, so the adapter shares the list
        // that later handlers change.
        allDataAdapter = new BigMyShiHeAdapter(this, allData);
        list_view = (ListView) this.findViewById(R.id.list_view);
        list_view.setAdapter(allDataAdapter);
        list_view.setOnScrollListener(new ScrollListener());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public final class ScrollListener implements AbsListView.OnScrollListener{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滚动
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://静止
                    break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastVisibleItem = list_view.getLastVisiblePosition();
            // Fires when the last visible position is the final item, for example the 5th item
            // visible in a 5-row list, and only while loadFinishFlag allows it.
            if(lastVisibleItem + 1 == totalItemCount&&loadFinishFlag) {
                // Cleared at once because onScroll fires many times during one scroll. The flag is
                // set again only by the load's success, error or failure branches.
                loadFinishFlag=false;
                // The next-page request is started from a new thread rather than directly inside
                // the scroll callback.
                new Thread(){
                    public void run() {
                        super.run();
                        try {
                            sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getMyAllTypeMoreDataListNetWork("user/match-cat-list");
                    };
                }.start();
            }
        }
    }
}
