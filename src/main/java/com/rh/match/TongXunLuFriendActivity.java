/*
 * Reads the device contacts, posts them as one JSON string to the friend/get-by-mail-list
 * endpoint, and splits the reply into contacts who already joined and contacts who have not.
 * onCreate builds the views before it starts the request, because the success callback fills
 * match_list and no_match_list. data_match_list and matchListAdapter are set only by that
 * callback, and setFollowStatusNetWork later reads them to update one row's "type" after a follow
 * request. doWork handles layout clicks: going back, following, opening the full unmatched list
 * and sending an invitation SMS; a tap on a matched row opens that member's page.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.TongXunLuMatchListAdapter;
import com.rh.match.adapter.TongXunLuNoMatchListAdapter;
import com.rh.match.domain.BC;
import com.rh.match.domain.PhoneDto;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.ContactUtil;
import com.rh.match.utils.ContentUtil;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录好友
 *
 */
public class TongXunLuFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyListView match_list;
    private MyListView no_match_list;
    /**
     * Matched contacts parsed from the server reply. It stays null until a successful reply has a
     * non-empty match_list.
     */
    private MyData data_match_list;
    /**
     * The full unmatched list, which may be longer than the ten rows shown; the "more" entry hands
     * all of it to RequestAllFriendActivity.
     */
    private MyData data_no_match_list;
    private TongXunLuMatchListAdapter matchListAdapter;
    private TongXunLuNoMatchListAdapter nomatchListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongxunlu_friend);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        //获取通讯录列表
        initViews();
        // ContactUtil gathers the phone entries, and Gson turns the list into one JSON string that
        // goes out as the "list" form field.
        List<PhoneDto> li = new ContactUtil(this).getPhone();
        Gson g = new Gson();
        String phoneListStr = g.toJson(li);
        Log.e("e", "e");
        getFriendByMailList("friend/get-by-mail-list", phoneListStr);
    }

    private void initViews() {
        TextView back = (TextView) findViewById(R.id.back_shop_des);
        TextView rightArrow = (TextView) findViewById(R.id.tv_iconfont_right_arrow);
        // Both labels draw glyphs from the bundled icon font, so their text only renders as icons
        // once this typeface is set.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        back.setTypeface(tf);
        rightArrow.setTypeface(tf);

        match_list = (MyListView) findViewById(R.id.match_list);
        no_match_list = (MyListView) findViewById(R.id.no_match_list);
        // Only matched rows react to taps; unmatched rows act through their invite buttons, which
        // reach doWork.
        match_list.setOnItemClickListener(this);
    }


    /**
     * Posts the access token and the contact JSON to BC.INTERNET_URL plus medthName, and requires
     * BC.session.m to be non-null. On a success code, the reply's data map gives match_list and
     * no_match_list. Each list goes through a Gson round trip so that the adapters get MyData rows
     * instead of raw LinkedTreeMap entries.
     */
    public void getFriendByMailList(final String medthName, String jsonStr) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("list", jsonStr);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow) o;
                // Gson maps JSON numbers to Double, so the code is read with getDouble for the
                // comparison.
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lm = (LinkedTreeMap) row.get("data");

                    //已加入好友
                    ArrayList al_match_list = (ArrayList) lm.get("match_list");
                    //未加入好友
                    ArrayList al_no_match_list = (ArrayList) lm.get("no_match_list");
                    // The count label is set even for an empty match list, for example
                    // "已有0位好友加入适合" (0 friends have joined).
                    setEText(R.id.tv_match_list_count, "已有" + al_match_list.size() + "位好友加入适合");

                    if (al_match_list.size() > 0) {

                        data_match_list = new Gson().fromJson(new Gson().toJson(al_match_list), MyData.class);

                        matchListAdapter = new TongXunLuMatchListAdapter(TongXunLuFriendActivity.this, data_match_list);
                        match_list.setAdapter(matchListAdapter);
                        for (int i = 0; i < data_match_list.size(); i++) {
                            // Gson parsed every id as a double such as 12.0; putting it back as an
                            // int lets the later getInt("id") reads in doWork and onItemClick get
                            // 12.
                            data_match_list.get(i).put("id", (int) data_match_list.get(i).getDouble("id"));
                        }
                        // Needed because the ids were rewritten after setAdapter had already been
                        // called.
                        matchListAdapter.notifyDataSetChanged();
                    }

                    // When no unmatched contacts come back, that list and the "more" entry are
                    // left as they were.
                    if (al_no_match_list.size() > 0) {
                        // With more than ten unmatched contacts, only the first ten are shown and
                        // the "more" entry appears. For example, 25 contacts show rows 0 to 9,
                        // while all 25 stay in data_no_match_list.
                        if (al_no_match_list.size() > 10) {
                            show(R.id.ll_request_more_friend);
                            data_no_match_list = new Gson().fromJson(new Gson().toJson(al_no_match_list), MyData.class);
                            List<MyRow> ten_Data = new ArrayList<>();
                            // subList is a view over data_no_match_list, so the ten rows are
                            // copied into a separate MyData, d1, for the adapter.
                            ten_Data = data_no_match_list.subList(0, 10);
                            MyData d1 = new Gson().fromJson(new Gson().toJson(ten_Data), MyData.class);
                            nomatchListAdapter = new TongXunLuNoMatchListAdapter(TongXunLuFriendActivity.this, d1);
                            no_match_list.setAdapter(nomatchListAdapter);
                            nomatchListAdapter.notifyDataSetChanged();
                        } else {
                            // With ten or fewer, the "more" entry is hidden and every row is
                            // shown.
                            hide(R.id.ll_request_more_friend);
                            data_no_match_list = new Gson().fromJson(new Gson().toJson(al_no_match_list), MyData.class);
                            nomatchListAdapter = new TongXunLuNoMatchListAdapter(TongXunLuFriendActivity.this, data_no_match_list);
                            no_match_list.setAdapter(nomatchListAdapter);
                            nomatchListAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }

            @Override
            public void onFailed(Exception e) {
                // The loading dialog is closed on failure as well as on success.
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                UI.showToast(TongXunLuFriendActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                // Posted through runOnUiThread so the dialog is built on the UI thread, whichever
                // thread calls onLogOut.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(TongXunLuFriendActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }


    /**
     * Posts follow_id as a string, adding the token only when a session member with a non-empty
     * token exists. On a success code, every matched row whose id equals follow_id takes the
     * reply's "type"; otherwise the server's msg is shown. This reads data_match_list, which an
     * earlier contact-list reply must have filled.
     */
    public void setFollowStatusNetWork(final String medthName, final int follow_id) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap row = new HashMap();
        if (BC.session.m != null) {
            if (!TextUtils.isEmpty(BC.session.m.access_token)) {
                row.put("access_token", BC.session.m.access_token);
            }
        }
        row.put("follow_id", follow_id + "");

        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    for (int i = 0; i < data_match_list.size(); i++) {
                        if (data_match_list.get(i).getDouble("id") == follow_id) {
                            // "type" arrives as a Double and is stored as an int before the list
                            // is redrawn.
                            data_match_list.get(i).put("type", ((Double) row.get("type")).intValue());
                            matchListAdapter.notifyDataSetChanged();
                        }
                    }


                } else {
                    UI.showToast(TongXunLuFriendActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(TongXunLuFriendActivity.this, "海报生成失败");
            }

            @Override
            public void onLogOut(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(TongXunLuFriendActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * The tag type depends on the view: a MyRow for the follow button and a phone-number String
     * for the invite button.
     */
    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.tv_follow_status:
                MyRow row = (MyRow) v.getTag();
                int id = row.getInt("id");
                setFollowStatusNetWork("relation/follow", id);
                break;
            case R.id.ll_request_more_friend:
                // Passes the complete unmatched list as JSON, not just the ten rows shown.
                startActivity(new Intent(this, RequestAllFriendActivity.class).
                        putExtra("nomatchdata", new Gson().toJson(data_no_match_list)));
                break;
            case R.id.tv_request_friend:
                String num = (String) v.getTag();
                String body = "您的好友邀请你加入适合Match一起逛街，享受全网最低折扣。点击链接：https://dwz.cn/PbvMIRAT 立即下载";
                // The SMS is prefilled with a fixed invitation text and addressed to the number
                // taken from the tag.
                ContentUtil.sendSmsWithBody(TongXunLuFriendActivity.this, num, body);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row holds an id that was converted to an int when the list loaded.
        MyRow row = (MyRow) match_list.getItemAtPosition(position);
        startActivity(new Intent(TongXunLuFriendActivity.this, OtherMemberCenterActivity.class).putExtra("user_id", row.getInt("id")));

    }
}
