/*
 * Shows the signed-in member's mutual-follow list from "friend/get-mutual" and pages in more rows
 * as the scroll view reaches its bottom. onCreate wires the views and the scroll listener, then
 * loads the first page into a new adapter over friendList. Each later scroll to the bottom fetches
 * page THE_PAGE_INDEX, appends it to that same friendList and refreshes the adapter. The isLoading
 * flag gates these fetches so only one runs at a time. Tapping a row opens that member's page, and
 * the header buttons open a nickname search or, once contacts access is granted, a contacts-based
 * friend screen.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.TotFollowFriednListAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyListView;
import com.rh.match.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListActivity extends BaseActivity implements MyScrollView.OnScrollToBottomListener ,AdapterView.OnItemClickListener{


    /**
     * Next page number to request on scroll. It starts at 2 because the first load asks for
     * BC.PAGE_INDEX, and it advances only after a non-empty page: page 2 returning rows makes it
     * 3.
     */
    private int THE_PAGE_INDEX = 2 ;
    /**
     * When true, a scroll to the bottom may start a fetch. It is cleared while a request runs and
     * stays false after an empty page, so no further requests go out.
     */
    private boolean isLoading = true ;
    /**
     * Rows shared with the adapter. The first load replaces this object, and later pages are
     * appended to it in place so notifyDataSetChanged can show them.
     */
    private MyData friendList = new MyData() ;
    private TotFollowFriednListAdapter adapter ;

    private MyListView list_view ;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        initViews();
        MyScrollView myscroll = (MyScrollView) findViewById(R.id.myscroll);
        // The listener is set before the first request is sent, so a bottom scroll can ask for
        // page 2 before page 1 has arrived.
        myscroll.setOnScrollToBottomListener(this);
        getDataListNetWork("friend/get-mutual");
    }

    /**
     * Loads the first page and attaches a fresh adapter. When totalCount is 0, no adapter is set.
     */
    private void getDataListNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("page", BC.PAGE_INDEX+"");
        row.put("limit", BC.PAGE_SIZE+"");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row=(MyRow)o;
                if(row.getDouble("code")== BC.SUCCCODE) {
                    // The data object arrives as a Gson LinkedTreeMap. The list is written back to
                    // JSON and parsed again as MyData to get typed rows.
                    LinkedTreeMap dataMap =(LinkedTreeMap) row.get("data");
                    if(Integer.parseInt(""+dataMap.get("totalCount"))>0){
                        ArrayList itemDataList = (ArrayList) dataMap.get("list");

                        Gson gson = new Gson();
                        String mlist = gson.toJson(itemDataList);
                        friendList = gson.fromJson(mlist,MyData.class);
                        // A new adapter is built over the replaced friendList, because the earlier
                        // reference no longer points at the shown data.
                        adapter = new TotFollowFriednListAdapter(FriendListActivity.this,friendList);
                        list_view.setAdapter(adapter);
                    }
                }else {
                    // A non-success code only shows the server's msg text, and the list is left as
                    // it was.
                    UI.showToast(FriendListActivity.this, row.getString("msg"));
                }

            }
            @Override
            public void onFailed(Exception e) {
                UI.showToast(FriendListActivity.this, "服务器异常");

            }
            @Override
            public void onLogOut(Object o) {
                // runOnUiThread creates the logout dialog on the main thread, whatever thread
                // delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(FriendListActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }

    /**
     * Fetches page THE_PAGE_INDEX, appends its rows and sets isLoading to say whether another
     * fetch may follow.
     */
    private void getDataListMoreNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL+methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("page", THE_PAGE_INDEX+"");
        row.put("limit", BC.PAGE_SIZE+"");
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row=(MyRow)o;
                if(row.getDouble("code")== BC.SUCCCODE) {
                    LinkedTreeMap dataMap =(LinkedTreeMap) row.get("data");
                    ArrayList itemDataList = (ArrayList) dataMap.get("list");
                    // An empty list marks the end. The page number stays put and isLoading stays
                    // false, so later bottom scrolls do nothing while this screen lives.
                    if(itemDataList.size()>0) {
                        THE_PAGE_INDEX = THE_PAGE_INDEX + 1;
                        Gson gson = new Gson();
                        String mlist = gson.toJson(itemDataList);
                        MyData moreFriends = gson.fromJson(mlist, MyData.class);
                        // The rows are appended to the list the adapter already holds, so a notify
                        // is enough to show them. The adapter can be null when the first load
                        // found no rows.
                        friendList.addAll(moreFriends);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        isLoading = true;
                    }else {
                        isLoading = false;
                    }
                }else {
                    UI.showToast(FriendListActivity.this, row.getString("msg"));
                    // After a server error or a failed request, isLoading is restored so the next
                    // bottom scroll retries the same page number.
                    isLoading = true;
                }
            }
            @Override
            public void onFailed(Exception e) {
                UI.showToast(FriendListActivity.this, "服务器异常");
                isLoading = true;
            }
            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(FriendListActivity.this);
                    }
                });
            }

        }, MyRow.class, this);
    }

    private void initViews() {
        list_view = (MyListView) findViewById(R.id.list_view);
        list_view.setOnItemClickListener(FriendListActivity.this);

        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        TextView font1 = (TextView) findViewById(R.id.tv_iconfont_add_friend);
        TextView font2 = (TextView) findViewById(R.id.tv_iconfont_search_friend);
        TextView font3 = (TextView) findViewById(R.id.tv_iconfont_right_arrow);
        TextView font4 = (TextView) findViewById(R.id.tv_iconfont_right_arrow_two);


        // One icon typeface from assets is shared by the back label and the four icon labels.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        font1.setTypeface(iconFont);
        font2.setTypeface(iconFont);
        font3.setTypeface(iconFont);
        font4.setTypeface(iconFont);
    }

    /**
     * Routes clicks by view id. Ids not listed fall through and do nothing.
     */
    public void doWork(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.ll_add_friend:
                intent = new Intent(FriendListActivity.this, SearchNikeNameActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_search_tongxunlu_friend:
                // Contacts access is checked, and requested if needed, before the contacts screen
                // opens.
                verifyPhoneMemberPermissions(this);
                break;
            default:
                break;
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 111 matches the code sent in verifyPhoneMemberPermissions. The permission is checked
            // again instead of reading grantResults, so a denial just leaves the user on this
            // screen.
            case 111:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(FriendListActivity.this, TongXunLuFriendActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }

    }


    /**
     * Opens the contacts friend screen at once when READ_CONTACTS is held. Otherwise it asks for
     * the permission and lets onRequestPermissionsResult continue. All calls go through this
     * activity, not the activity argument.
     */
    public  void verifyPhoneMemberPermissions(Activity activity) {
        try {
            //检测是否有读取联系人的权限
            if (ActivityCompat.checkSelfPermission(FriendListActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // 没有读的权限，去申请读的权限，会弹出对话框
                ActivityCompat.requestPermissions(FriendListActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 111);
            } else {
                Intent intent = new Intent(FriendListActivity.this, TongXunLuFriendActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Both checks are needed. Clearing isLoading before the request stops repeated bottom
        // events from sending the same page twice.
        if(isBottom && isLoading){
            isLoading = false ;
            getDataListMoreNetWork("friend/get-mutual");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects each adapter item to be a MyRow. Its id is passed as the int extra
        // "user_id".
        MyRow row = (MyRow) list_view.getItemAtPosition(position);
        startActivity(new Intent(FriendListActivity.this, OtherMemberCenterActivity.class).putExtra("user_id", row.getInt("id")));
    }
}
