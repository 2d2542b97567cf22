/*
 * Lists the members the current user follows, paged from relation/my-follow. It reuses
 * MyFlowersAdapter and the same view ids as the fans screen. onCreate fetches the first page, and
 * initDataAndList turns a non-empty result into dt and a new adapter. Scrolling to the bottom
 * appends later pages to that same dt, tracked by THE_PAGE_INDEX and the isLoading gate. The
 * per-row follow button posts to relation/follow and rewrites the matching rows' type. Returning
 * from a member center with RESULT_OK clears the list state and reloads from the first page.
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

public class MyFlowerActivity extends BaseActivity implements MyScrollView.OnScrollToBottomListener, AdapterView.OnItemClickListener {
    /**
     * Built by initDataAndList. Follow updates and appended pages only call notifyDataSetChanged
     * on it.
     */
    private MyFlowersAdapter adapter;
    /**
     * Shared row list: set by initDataAndList, grown by getMyFlowerListMoreNetWork and patched by
     * setFollowStatusNetWork.
     */
    private MyData dt;
    private RelativeLayout relateAllLayout;
    /**
     * Next page to request when the user scrolls to the bottom. The first request uses
     * BC.PAGE_INDEX, so appending begins at 2 and climbs by one per non-empty page.
     */
    private int THE_PAGE_INDEX = 2;
    /**
     * Stops a second append from starting while one is in flight. An empty page leaves it false,
     * which ends further bottom-scroll loading until onActivityResult sets it true again.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_flower);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        this.relateAllLayout = (RelativeLayout)this.findViewById(R.id.all_loading);
        this.setHeaderTitle("关注");
        TextView tv_font_back = (TextView)this.findViewById(R.id.tv_font_back);
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        // The back label uses the icon font loaded from the app's assets.
        tv_font_back.setTypeface(iconFont);
        MyScrollView myscroll = (MyScrollView)this.findViewById(R.id.my_fans_scroll);
        // Scrolling to the bottom calls onScrollBottomListener, which triggers the next page.
        myscroll.setOnScrollToBottomListener(this);
        // The first page is requested once the views and listener are set up.
        this.getMyFlowerListNetWork("relation/my-follow");
    }

    /**
     * The visibility change is posted to the UI thread. The frame animation
     * loops until the overlay is hidden.
     */
    public void showLoadingAnimation() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyFlowerActivity.this.relateAllLayout.setVisibility(View.VISIBLE);
            }
        });
        ImageView imgLOading = (ImageView)this.findViewById(R.id.m_gif_network_process);
        AnimationDrawable frameAnim = (AnimationDrawable)imgLOading.getDrawable();
        frameAnim.setOneShot(false);
        frameAnim.start();
    }

    /**
     * Only the overlay is hidden; the drawable is not stopped.
     */
    public void stopLoadingAnimation() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyFlowerActivity.this.relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the first page and shows either the list's scroll view or the no_have_info view,
     * depending on whether data.list has items. Each callback path hides the overlay shown at the
     * start.
     */
    private void getMyFlowerListNetWork(String medthName) {
        this.showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        // BC.session.m is dereferenced without a check, so a signed-in member is required here.
        row.put("access_token", BC.session.m.access_token);
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", BC.PAGE_SIZE + "");
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                // This dismisses the LoadingAnimationUtils dialog, which is distinct from the
                // overlay this activity manages.
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow)o;
                // JSON numbers are parsed as Double, hence the double comparison. Other codes show
                // the server's msg as a toast.
                if(row.getDouble("code") == BC.SUCCCODE) {
                    // data.list is a list of LinkedTreeMap. initDataAndList converts it into MyData
                    // rows by round-tripping it through Gson.
                    ArrayList al = (ArrayList)((LinkedTreeMap)row.get("data")).get("list");
                    if(al.size() > 0) {
                        MyFlowerActivity.this.show(R.id.my_fans_scroll);
                        MyFlowerActivity.this.hide(R.id.no_have_info);
                        MyFlowerActivity.this.initDataAndList(al);
                        MyFlowerActivity.this.stopLoadingAnimation();
                    } else {
                        MyFlowerActivity.this.show(R.id.no_have_info);
                        MyFlowerActivity.this.hide(R.id.my_fans_scroll);
                        MyFlowerActivity.this.stopLoadingAnimation();
                    }
                } else {
                    UI.showToast(MyFlowerActivity.this, row.getString("msg"));
                    MyFlowerActivity.this.stopLoadingAnimation();
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFlowerActivity.this, "服务器异常");
                MyFlowerActivity.this.stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                MyFlowerActivity.this.stopLoadingAnimation();
                MyFlowerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFlowerActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Replaces dt and the adapter with new instances on every call and registers the item-click
     * listener. Item clicks are wired up only here.
     */
    private void initDataAndList(ArrayList al) {
        this.dt = JsonUtil.getMyData((new Gson()).toJson(al));
        MyListView lv = (MyListView)this.findViewById(R.id.fans_list_view);
        this.adapter = new MyFlowersAdapter(this, this.dt);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Handles the back icon and the follow button in each row. The button's tag is that row's
     * MyRow, and its id becomes follow_id.
     */
    public void doWork(View view) {
        switch(view.getId()) {
            case R.id.icon_back:
                this.finish();
                break;
            case R.id.tv_follow_status:
                MyRow row = (MyRow)view.getTag();
                final int id = row.getInt("id");
                // The follow case falls into default, which only breaks, so it ends as a break
                // would.
                this.setFollowStatusNetWork("relation/follow", id);
            default:
                break;
        }


    }

    /**
     * Posts follow_id. On a success code it writes the response's type into each row of dt with
     * that id and refreshes the list. Otherwise it shows the server's msg.
     */
    public void setFollowStatusNetWork(String medthName, final int follow_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        // The token is added only if a member with a non-empty token exists. Otherwise only
        // follow_id is sent.
        if(BC.session.m != null && !TextUtils.isEmpty(BC.session.m.access_token)) {
            row.put("access_token", BC.session.m.access_token);
        }

        row.put("follow_id", follow_id + "");
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow)o;
                if(row.getDouble("code") == BC.SUCCCODE) {
                    for(int i = 0; i < MyFlowerActivity.this.dt.size(); ++i) {
                        if(MyFlowerActivity.this.dt.get(i).getInt("id") == follow_id) {
                            // The response's type is a Double and is stored as an int, for example
                            // 0.0 becomes 0, so the adapter redraws the row with the new value.
                            MyFlowerActivity.this.dt.get(i).put("type", ((Double)row.get("type")).intValue());
                            MyFlowerActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    UI.showToast(MyFlowerActivity.this, row.getString("msg"));
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFlowerActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                MyFlowerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFlowerActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // isLoading is cleared before the request so repeated bottom events cannot start a second
        // one. The callbacks set it back.
        if(isBottom && this.isLoading) {
            this.isLoading = false;
            this.getMyFlowerListMoreNetWork("relation/my-follow");
        }

    }

    /**
     * Loads page THE_PAGE_INDEX and adds its rows to dt. It never switches to the empty-state
     * view, even when the page is empty.
     */
    private void getMyFlowerListMoreNetWork(String medthName) {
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
                        // The counter moves on only after a non-empty page, so a failed attempt
                        // asks for the same page again on the next scroll.
                        MyFlowerActivity.this.THE_PAGE_INDEX = MyFlowerActivity.this.THE_PAGE_INDEX + 1;
                        // The new rows are converted with the same Gson round trip as the first
                        // page and appended to the dt the adapter already holds.
                        MyFlowerActivity.this.dt.addAll(JsonUtil.getMyData((new Gson()).toJson(al)));
                        if(MyFlowerActivity.this.adapter != null) {
                            MyFlowerActivity.this.adapter.notifyDataSetChanged();
                            MyFlowerActivity.this.stopLoadingAnimation();
                        }

                        MyFlowerActivity.this.isLoading = true;
                    } else {
                        // After an empty page isLoading stays false, so bottom-scroll loading
                        // stops here.
                        MyFlowerActivity.this.stopLoadingAnimation();
                    }
                } else {
                    UI.showToast(MyFlowerActivity.this, row.getString("msg"));
                    MyFlowerActivity.this.isLoading = true;
                    MyFlowerActivity.this.stopLoadingAnimation();
                }

            }

            @Override
            public void onFailed(Exception error) {
                UI.showToast(MyFlowerActivity.this, "服务器异常");
                MyFlowerActivity.this.isLoading = true;
                MyFlowerActivity.this.stopLoadingAnimation();
            }

            @Override
            public void onLogOut(Object o) {
                MyFlowerActivity.this.stopLoadingAnimation();
                MyFlowerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(MyFlowerActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's id goes out as user_id under request code 777, which onActivityResult
        // checks for.
        MyRow row = (MyRow)parent.getItemAtPosition(position);
        this.startActivityForResult((new Intent(this, OtherMemberCenterActivity.class)).putExtra("user_id", row.getInt("id")), 777);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results than RESULT_OK, or other request codes, keep the current list.
        if(requestCode == 777 && resultCode == RESULT_OK) {
            // Puts a new empty MyData in dt and resets the page counter and gate before refetching
            // page one. initDataAndList rebuilds dt and the adapter if that page has rows. adapter
            // cannot be null here, since item clicks exist only after initDataAndList created it.
            this.dt = new MyData();
            this.adapter.notifyDataSetChanged();
            this.THE_PAGE_INDEX = 2;
            this.isLoading = true;
            this.getMyFlowerListNetWork("relation/my-follow");
        }

    }
}
