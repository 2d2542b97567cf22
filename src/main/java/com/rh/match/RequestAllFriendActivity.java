/*
 * Shows a list of contacts passed in as JSON under the "nomatchdata" extra, lets the user tick any
 * of them, and sends each ticked phone number an invitation text by SMS. Each row carries an
 * isChecked flag: onItemClick toggles it and the cancel branch of doWork clears it. After each
 * change, the cancel and invite controls are enabled or grayed out depending on whether any row is
 * ticked. Sending needs SEND_SMS and then READ_PHONE_STATE, requested one at a time with request
 * codes 111 and 222, and onRequestPermissionsResult resumes the chain.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.google.gson.Gson;
import com.rh.match.adapter.NoMatchAllListAdapter;
import com.rh.match.utils.ContentUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestAllFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Rows parsed from the intent JSON. When the extra yields null, the list and adapter are never
     * set up.
     */
    private MyData friendData;
    private ListView lv;
    private NoMatchAllListAdapter adapter;
    /**
     * Recomputed from scratch on every item click, so it reflects the current ticks.
     */
    private boolean haveChecked;
    /**
     * content and selectedPhones are filled in doWork before the permission chain starts. They are
     * read later, possibly from onRequestPermissionsResult after the user answers the permission
     * dialog.
     */
    private String content;
    private List<String> selectedPhones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_all_friend);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        initViewAndData();
    }

    /**
     * 动态权限申请
     */
    public void verifySendSMSPermissions(Activity activity) {

        // If SEND_SMS is missing it is requested with code 111 and the flow resumes in
        // onRequestPermissionsResult; if it is granted, the flow moves straight to the phone state
        // check.
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.SEND_SMS},
                                111);
            } else {
                verifyReadPhoneStatePermissions(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态权限申请
     */
    public void verifyReadPhoneStatePermissions(Activity activity) {
        try {
            // This is the last link of the chain. With READ_PHONE_STATE granted the messages are
            // sent at once; otherwise it is requested with code 222.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                222);
            } else {
                ContentUtil.sendManySmsWithBody(this, selectedPhones, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults. A denial ends the flow
        // without sending.
        switch (requestCode) {
            case 111: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    verifyReadPhoneStatePermissions(this);
                }
            }
            break;
            case 222:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    ContentUtil.sendManySmsWithBody(this, selectedPhones, content);
                }
                break;
            default:
                break;
        }

    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.cancle:
                // Clears every tick, then grays out and disables both the cancel and invite
                // controls, the same state onItemClick sets when nothing is ticked.
                for (int i = 0; i < friendData.size(); i++) {
                    friendData.get(i).put("isChecked", false);
                }
                findViewById(R.id.cancle).setEnabled(false);
                ((TextView) findViewById(R.id.cancle)).setTextColor(getResources().getColor(R.color.gray_match));
                adapter.notifyDataSetChanged();
                findViewById(R.id.ll_request_all_friend).setEnabled(false);
                ((LinearLayout) findViewById(R.id.ll_request_all_friend)).setBackgroundColor(getResources().getColor(R.color.gray_match));
                ((TextView) findViewById(R.id.tv_yjyq)).setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.ll_request_all_friend:
                // The invitation text is fixed. selectedPhones is rebuilt on each tap from the
                // rows currently ticked, using each row's phone value as a string.
                content = "您的好友邀请你加入适合Match一起逛街，享受全网最低折扣。点击链接：https://app.example/download 立即下载";
                selectedPhones = new ArrayList<String>();
                for (int i = 0; i < friendData.size(); i++) {
                    if (friendData.get(i).getBoolean("isChecked")) {
                        selectedPhones.add(friendData.get(i).get("phone")+"");
                    }
                }
                verifySendSMSPermissions(this);
                break;
        }
    }

    private void initViewAndData() {
        // The invite control starts disabled because no row is ticked yet.
        findViewById(R.id.ll_request_all_friend).setEnabled(false);
        ((LinearLayout) findViewById(R.id.ll_request_all_friend)).setBackgroundColor(getResources().getColor(R.color.gray_match));
        ((TextView) findViewById(R.id.tv_yjyq)).setTextColor(getResources().getColor(R.color.gray));
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconfont);
        friendData = new Gson().fromJson(getIntent().getStringExtra("nomatchdata"), MyData.class);
        if (friendData != null) {
            for (int i = 0; i < friendData.size(); i++) {
                // Every row gets an explicit false isChecked, so the adapter and the toggle in
                // onItemClick start from a known value.
                friendData.get(i).put("isChecked", false);
            }
            lv = (ListView) findViewById(R.id.list_view);
            lv.setOnItemClickListener(this);
            adapter = new NoMatchAllListAdapter(this, friendData);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row, redraws the list, then scans all rows. For example, ticking one
        // of three rows sets haveChecked to true, turns cancel red and invite orange, and enables
        // both; unticking that row grays and disables both again.
        MyRow r = (MyRow) lv.getItemAtPosition(position);
        r.put("isChecked", !r.getBoolean("isChecked"));
        adapter.notifyDataSetChanged();
        haveChecked = false;
        for (int i = 0; i < friendData.size(); i++) {
            if (friendData.get(i).getBoolean("isChecked")) {
                haveChecked = true;
            }
        }
        if (haveChecked) {
            findViewById(R.id.cancle).setEnabled(true);
            ((TextView) findViewById(R.id.cancle)).setTextColor(getResources().getColor(R.color.my_red));
            findViewById(R.id.ll_request_all_friend).setEnabled(true);
            ((LinearLayout) findViewById(R.id.ll_request_all_friend)).setBackgroundColor(getResources().getColor(R.color.new_orange_match));
            ((TextView) findViewById(R.id.tv_yjyq)).setTextColor(getResources().getColor(R.color.white));
        } else {
            findViewById(R.id.cancle).setEnabled(false);
            ((TextView) findViewById(R.id.cancle)).setTextColor(getResources().getColor(R.color.gray_match));
            findViewById(R.id.ll_request_all_friend).setEnabled(false);
            ((LinearLayout) findViewById(R.id.ll_request_all_friend)).setBackgroundColor(getResources().getColor(R.color.gray_match));
            ((TextView) findViewById(R.id.tv_yjyq)).setTextColor(getResources().getColor(R.color.gray));
        }
    }
}
