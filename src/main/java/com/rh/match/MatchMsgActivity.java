/*
 * Shows a paged list of official messages fetched from the relation/get-official-msg endpoint,
 * five rows per request. onCreate fetches the first page (BC.PAGE_INDEX), and only a non-empty
 * result builds the ListView, adapter and ScrollListener, so paging needs a first page with rows.
 * Reaching the bottom makes the listener clear loadFinishFlag and fetch THE_PAGE_INDEX on a
 * background thread. A non-empty result bumps that index and goes to the main-thread handler,
 * which appends it to data and resets the flag. A loading overlay runs during each request, and
 * tapping a row logs an analytics event and opens its go_url in a web view.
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
import com.rh.match.adapter.MatchMsgAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView list;
    private MyData data;
    private MatchMsgAdapter adapter;
    private RelativeLayout relateAllLayout;
    //当前页
    private int THE_PAGE_INDEX = 2;
    /**
     * Stops overlapping page requests. It is cleared just before a request starts and set again
     * after a page has been appended or the request has failed.
     */
    private boolean loadFinishFlag = true;

    /**
     * The access token in BC.session must already be set, since both requests read it while
     * building their parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_msg);
        TextView back_icon =(TextView) findViewById(R.id.back_icon);
        // The back icon's text is drawn with the iconfont.ttf asset, so its characters render as
        // icon glyphs.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_icon.setTypeface(iconFont);
        // 加载动画控件
        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);
        //获取数据的地方
        getMatchMsgListNetWork("relation/get-official-msg");
    }

    // 显示动画
    public void showLoadingAnimation() {

        //更新UI时，务必要注意该代码要在主线程里面运行。
        this.runOnUiThread(new Runnable() {

            // Both overlay helpers post to the UI thread because the paging request calls them
            // from the background thread started in ScrollListener, and views may only be changed
            // on the main thread.
            @Override
            public void run() {
                relateAllLayout.setVisibility(View.VISIBLE);

                ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
                // The cast needs the ImageView's drawable to be an AnimationDrawable, or it throws
                // ClassCastException. setOneShot(false) makes the frames loop rather than play
                // once.
                AnimationDrawable frameAnim = (AnimationDrawable) imgLOading
                        .getDrawable();
                // 是否只运行一次
                frameAnim.setOneShot(false);
                frameAnim.start();
            }
        });
    }

    // 停止动画
    public void stopLoadingAnimation() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gson serialises the raw list back to JSON so JsonUtil can rebuild it as MyData. The result
     * replaces the data field that the handler later appends pages to.
     */
    private void initDataAndList(ArrayList array) {
        // 取得数据
        data= JsonUtil.getMyData(new Gson().toJson(array));
        // 初始化ListView
        initListView(data);
    }

    // 初始化ListView
    private void initListView(MyData data) {
        // A new adapter is created on each call, and the scroll listener is registered only here,
        // which is what makes bottom-of-list paging possible.
        list = (ListView) findViewById(R.id.list);
        adapter= new MatchMsgAdapter(this, data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(new ScrollListener());
    }

    //分页加载数据
    private void getMatchMsgMoreListNetWork(final String methodName) {
        //先显示动画
        showLoadingAnimation();
        // Same request as the first load except for the page number: THE_PAGE_INDEX starts at 2
        // and rises by one per non-empty page, e.g. page 2, then 3, with five rows each.
        String wsUrl = BC.INTERNET_URL + methodName;
        HashMap row = new HashMap();
        row.put("access_token",BC.session.m.access_token);
        //当前第几页
        row.put("page",""+THE_PAGE_INDEX);
        //每页几条
        row.put("limit","5");
        HttpUtils.getInstance().get(wsUrl, row,new CallBack() {
            @Override
            public void onSuccess(Object o) {
                //成功
                MyRow row = (MyRow) o;
                double rec = row.getDouble("code");
                if (rec == BC.SUCCCODE) {
                    // Gson parses JSON objects into LinkedTreeMap, so the body must hold data as
                    // an object whose list field is an array; otherwise the cast or the get call
                    // fails.
                    ArrayList array = (ArrayList) ((LinkedTreeMap) (row
                            .get("data"))).get("list");
                    if(array.size()>0){
                        //数据大于0加载更多并且当前页+1
                        THE_PAGE_INDEX++;
                        MyData dataAdd = JsonUtil.getMyData(new Gson().toJson(array));
                        // Rows go through the handler (what 291) so that data and the adapter are
                        // changed on the main thread, where loadFinishFlag is also reset.
                        Message message = handler.obtainMessage(291, dataAdd);
                        message.sendToTarget();
                        stopLoadingAnimation();
                    }else {
                        // An empty page leaves loadFinishFlag false, so no later scroll fetches
                        // again; the list is treated as complete.
                        stopLoadingAnimation();
                        //已经全部加载完毕
                    }
                } else {
                    // Resetting the flag here lets the next bottom-reached event request the same
                    // page again.
                    loadFinishFlag = true;
                    stopLoadingAnimation();
                    String rem = row.getString("msg");
                    UI.showToast(MatchMsgActivity.this, rem);
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadFinishFlag = true;
                stopLoadingAnimation();
                UI.showToast(MatchMsgActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                // The log-out path leaves loadFinishFlag false, so paging stays off. The dialog
                // itself is posted to the UI thread.
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //退出登录的共通代码
                        LogOutDialogUtils.getInstance().showLogOutDialog(MatchMsgActivity.this);
                    }
                });
            }
        },MyRow.class,this);
    }

    /**
     * The Handler is created as a field during construction, so it is bound to the main thread's
     * looper and handleMessage runs there. Messages other than 291 are ignored.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==291){
                //分页数据
                data.addAll((MyData) msg.obj);
                adapter.notifyDataSetChanged();
                // Paging is turned back on after rows have been added (or after a failed request),
                // so one bottom-reached event fetches one page.
                loadFinishFlag = true;
            }
        }
    };

    /**
     * Only icon_back is handled, closing the screen; other ids do nothing.
     */
    public  void doWork(View view){
        switch (view.getId()){
            case R.id.icon_back://返回
                finish();
                break;
            default:
                break;
        }
    }
    //获取消息数据的服务器调用
    private void getMatchMsgListNetWork(final String methodName) {
        //先显示动画
        showLoadingAnimation();
        // The first page uses BC.PAGE_INDEX, not THE_PAGE_INDEX, which only the paging request
        // advances.
        String wsUrl = BC.INTERNET_URL + methodName;
        HashMap row = new HashMap();
        row.put("access_token",BC.session.m.access_token);
        //当前第几页
        row.put("page",""+BC.PAGE_INDEX);
        //每页几条
        row.put("limit","5");
        HttpUtils.getInstance().get(wsUrl, row,new CallBack() {
            @Override
            public void onSuccess(Object o) {
                //成功
                MyRow row = (MyRow) o;
                double rec = row.getDouble("code");
                if (rec == BC.SUCCCODE) {
                    ArrayList array = (ArrayList) ((LinkedTreeMap) (row
                            .get("data"))).get("list");
                    // An empty first page shows the no_have_shop_all view and hides the list. The
                    // ListView is then never set up, so no paging follows.
                    if(array.size()>0){
                        //赋值数据
                        findViewById(R.id.no_have_shop_all).setVisibility(View.GONE);
                        findViewById(R.id.list).setVisibility(View.VISIBLE);
                        initDataAndList(array);
                    }else {
                        //暂无数据
                        findViewById(R.id.no_have_shop_all).setVisibility(View.VISIBLE);
                        findViewById(R.id.list).setVisibility(View.GONE);
                    }
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                    String rem = row.getString("msg");
                    UI.showToast(MatchMsgActivity.this, rem);
                }
            }

            @Override
            public void onFailed(Exception e) {
                stopLoadingAnimation();
                UI.showToast(MatchMsgActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                stopLoadingAnimation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //退出登录的共通代码
                        LogOutDialogUtils.getInstance().showLogOutDialog(MatchMsgActivity.this);
                    }
                });
            }
        },MyRow.class,this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this, "ClickActivity");//统计点击活动的标志
        // The clicked item is taken from the adapter and cast to MyRow, so the adapter must return
        // MyRow rows. Its go_url is passed on as three_link_url.
        MyRow row = (MyRow) parent.getItemAtPosition(position);
        Intent intentT = new Intent(this, ShowThreeLinkInWebViewActivity.class);
        intentT.putExtra("three_link_url",row.getString("go_url"));
        startActivity(intentT);
    }

    public final class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * 滚动状态改变时调用
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                default:
                    return;
            }
        }

        /**
         * 滚动时调用
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 判断滚动到底部
            int lastVisibleItem = list.getLastVisiblePosition();
            // Worked case: with 5 rows loaded and position 4 as the last visible, 4 + 1 == 5, so
            // the bottom is reached. onScroll fires many times while at the bottom, so only the
            // flag keeps this to one request.
            if ((lastVisibleItem + 1) == totalItemCount) {
                if(loadFinishFlag){
                    // The flag is cleared on the UI thread before the thread starts, so scroll
                    // events arriving while the request runs are skipped.
                    loadFinishFlag=false;
                    // Each page request starts on a new Thread, off the UI thread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //此处获取更多数据的网络调用
                            getMatchMsgMoreListNetWork("relation/get-official-msg");
                        }
                    }.start();
                }
            }
        }
    }
}
