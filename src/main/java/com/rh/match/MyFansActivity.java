/*
 * Lists the members the current user follows, paged from the relation/my-fans endpoint, lets the
 * user follow a fan back, and opens a member's center on tap. onCreate requests the first page. A
 * non-empty result goes through initDataAndList, which builds dt and the adapter that later steps
 * reuse. Reaching the bottom of the scroll view appends the next page to dt, with THE_PAGE_INDEX
 * and isLoading carrying the paging state between calls. A follow tap posts to relation/follow and
 * patches the matching row's type in place. An OK result from the member center resets the paging
 * state and reloads from the first page.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyFlowersAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyListView;
import com.rh.match.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFansActivity extends BaseActivity implements MyScrollView.OnScrollToBottomListener, AdapterView.OnItemClickListener {
    /**
     * Created in initDataAndList for each non-empty first page. Appends and follow updates only
     * notify it.
     */
    private MyFlowersAdapter adapter;
    /**
     * Rows behind the adapter. initDataAndList replaces them, getMyFansListMoreNetWork extends
     * them and setFollowStatusNetWork edits them in place.
     */
    private MyData dt;
    private RelativeLayout relateAllLayout;
    /**
     * Page number for the next bottom-scroll request. The first page is requested with
     * BC.PAGE_INDEX, so appending starts at 2 and this rises by one after each non-empty page: 2,
     * then 3, and so on.
     */
    private int THE_PAGE_INDEX = 2;
    /**
     * Gate against overlapping append requests. It is cleared when one starts and set back on a
     * non-empty page, an error code or a failure. After an empty page it stays false, so later
     * scrolls to the bottom fetch nothing until onActivityResult reopens it.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_fans);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        this.relateAllLayout = (RelativeLayout)this.findViewById(R.id.all_loading);
        this.setHeaderTitle("粉丝");
        TextView tv_font_back = (TextView)this.findViewById(R.id.tv_font_back);
        // The back label is drawn with the icon font bundled in the app's assets.
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        tv_font_back.setTypeface(iconFont);
        MyScrollView myscroll = (MyScrollView)this.findViewById(R.id.my_fans_scroll);
        // Bottom-of-scroll events reach onScrollBottomListener, which loads further pages.
        myscroll.setOnScrollToBottomListener(this);
        // The first page is requested as soon as the layout and listeners are in place.
        this.getMyFansListNetWork("relation/my-fans");
    }

    /**
     * The visibility change is posted to the UI thread. The frame animation is
     * set to loop, so it keeps running until the overlay is hidden.
     */
    public void showLoadingAnimation() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyFansActivity.this.relateAllLayout.setVisibility(View.VISIBLE);
            }
        });
        ImageView imgLOading = (ImageView)this.findViewById(R.id.m_gif_network_process);
        AnimationDrawable frameAnim = (AnimationDrawable)imgLOading.getDrawable();
        frameAnim.setOneShot(false);
        frameAnim.start();
    }

    /**
     * Only the overlay is hidden; the drawable itself is not stopped.
     */
    public void stopLoadingAnimation() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyFansActivity.this.relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the first page and picks the visible view: the scroll view with the list when
     * data.list has items, otherwise the no_have_info view. Every callback branch hides the
     * overlay that is shown here.
     */
    private void getMyFansListNetWork(String medthName) {
        this.showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        // The token is read from BC.session.m without a check, so a member session must exist
        // before this screen opens.
        row.put("access_token", BC.session.m.access_token);
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", BC.PAGE_SIZE + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                // Also dismisses the shared dialog from LoadingAnimationUtils, which is separate
                // from this activity's own overlay.
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow)o;
                // Numbers parsed from the JSON come back as Double, so the code is compared as a
                // double. Any other code shows the server's msg.
                if(row.getDouble("code") == BC.SUCCCODE) {
                    // data.list arrives as a list of LinkedTreeMap. initDataAndList turns it into
                    // MyData rows by re-serializing it with Gson.
                    ArrayList al = (ArrayList)((LinkedTreeMap)row.get("data")).get("list");
                    if(al.size() > 0) {
                        MyFansActivity.this.show(R.id.my_fans_scroll);
                        MyFansActivity.this.hide(R.id.no_have_info);
                        MyFansActivity.this.initDataAndList(al);
                        MyFansActivity.this.stopLoadingAnimation();
                    } else {
                        MyFansActivity.this.show(R.id.no_have_info);
                        MyFansActivity.this.hide(R.id.my_fans_scroll);
                        MyFansActivity.this.stopLoadingAnimation();
                    }
                } else {
                    UI.showToast(MyFansActivity.this, row.getString("msg"));
                    MyFansActivity.this.stopLoadingAnimation();
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFansActivity.this, "服务器异常");
                MyFansActivity.this.stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                MyFansActivity.this.stopLoadingAnimation();
                MyFansActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFansActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Builds a fresh dt and adapter each time it runs and attaches them to the list. This is the
     * only place item clicks are wired up.
     */
    private void initDataAndList(ArrayList al) {
        this.dt = JsonUtil.getMyData((new Gson()).toJson(al));
        MyListView lv = (MyListView)this.findViewById(R.id.fans_list_view);
        this.adapter = new MyFlowersAdapter(this, this.dt);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Click handler for the back icon and for each row's follow button. The button's tag holds
     * that row's MyRow, whose id is the member to follow.
     */
    public void doWork(View view) {
        switch(view.getId()) {
        case R.id.icon_back:
            this.finish();
            break;
        case R.id.tv_follow_status:
            MyRow row = (MyRow)view.getTag();
            final int id = row.getInt("id");
            this.setFollowStatusNetWork("relation/follow", id);
        }

    }

    /**
     * Posts follow_id to the given endpoint. On success it copies the returned type into every row
     * of dt whose id equals follow_id, then refreshes the list. Non-success codes show the
     * server's msg.
     */
    public void setFollowStatusNetWork(String medthName, final int follow_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        // The token is sent only when a member with a non-empty token is present. Otherwise the
        // request carries follow_id alone.
        if(BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }

        row.put("follow_id", follow_id + "");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow)o;
                if(row.getDouble("code") == BC.SUCCCODE) {
                    for(int i = 0; i < MyFansActivity.this.dt.size(); ++i) {
                        if(MyFansActivity.this.dt.get(i).getInt("id") == follow_id) {
                            // type arrives as a Double and is stored as an int, for example 1.0
                            // becomes 1. It replaces the row's earlier type so the adapter redraws
                            // that row.
                            MyFansActivity.this.dt.get(i).put("type", ((Double)row.get("type")).intValue());
                            MyFansActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    UI.showToast(MyFansActivity.this, row.getString("msg"));
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFansActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                MyFansActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFansActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Only one append runs at a time, because isLoading is cleared before the request and
        // restored by its callbacks.
        if(isBottom && this.isLoading) {
            this.isLoading = false;
            this.getMyFansListMoreNetWork("relation/my-fans");
        }

    }

    /**
     * Fetches page THE_PAGE_INDEX and appends its rows to dt. Unlike the first load, it leaves the
     * empty-state view alone.
     */
    private void getMyFansListMoreNetWork(String medthName) {
        this.showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", this.THE_PAGE_INDEX + "");
        row.put("limit", BC.PAGE_SIZE + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow)o;
                if(row.getDouble("code") == BC.SUCCCODE) {
                    ArrayList al = (ArrayList)((LinkedTreeMap)row.get("data")).get("list");
                    if(al.size() > 0) {
                        // The page number advances only after a non-empty page, so a failed
                        // request is retried with the same number on the next scroll.
                        MyFansActivity.this.THE_PAGE_INDEX = MyFansActivity.this.THE_PAGE_INDEX + 1;
                        // New rows get the same Gson round trip as in initDataAndList and are
                        // added to the dt the adapter already holds, so a notify is enough to show
                        // them.
                        MyFansActivity.this.dt.addAll(JsonUtil.getMyData((new Gson()).toJson(al)));
                        if(MyFansActivity.this.adapter != null) {
                            MyFansActivity.this.adapter.notifyDataSetChanged();
                            MyFansActivity.this.stopLoadingAnimation();
                        }

                        MyFansActivity.this.isLoading = true;
                    } else {
                        // An empty page leaves isLoading false, which ends bottom-scroll loading
                        // for this list.
                        MyFansActivity.this.stopLoadingAnimation();
                    }
                } else {
                    UI.showToast(MyFansActivity.this, row.getString("msg"));
                    MyFansActivity.this.isLoading = true;
                    MyFansActivity.this.stopLoadingAnimation();
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFansActivity.this, "服务器异常");
                MyFansActivity.this.isLoading = true;
                MyFansActivity.this.stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                MyFansActivity.this.stopLoadingAnimation();
                MyFansActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFansActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's id is passed as user_id. Request code 888 lets onActivityResult
        // recognise the return.
        MyRow row = (MyRow)parent.getItemAtPosition(position);
        this.startActivityForResult((new Intent(this, OtherMemberCenterActivity.class)).putExtra("user_id", row.getInt("id")), 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK, or another request code, leaves the list as
        // it is.
        if(requestCode == 888 && resultCode == RESULT_OK) {
            // dt becomes a new empty MyData, and paging and the gate go back to their start
            // values. The reload then rebuilds dt and the adapter through initDataAndList if rows
            // come back. adapter is non-null here because item clicks are wired up only after it
            // is created.
            this.dt = new MyData();
            this.adapter.notifyDataSetChanged();
            this.THE_PAGE_INDEX = 2;
            this.isLoading = true;
            this.getMyFansListNetWork("relation/my-fans");
        }

    }
}
