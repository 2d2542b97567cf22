/*
 * Shows one comment at the top with its replies below, and posts new replies to the comment or to
 * a chosen reply. When a nickname is passed, the header is filled from the intent extras. The
 * reply list, and the comment itself when the server sends it, then load from
 * relation/get-comment. Tapping the top comment, a reply or a nested reply sets parent_reply_id
 * and the input hint through setReplyTo. Sending disables the send view until the post answers,
 * then clears the input, resets the target and reloads.
 */
package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.CommentTwoAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * One comment and its replies. Extras: "id" (the comment) and "rec_id" (ints); from
 * CommentActivity also the comment's user_id, avatar_url, nickname, content, reply_count and
 * addtime, from MyMessageActivity "reply_id" (a String). The comment itself is refreshed from the
 * answer's "parent" when present.
 */
public class CommentTwoActivity extends BaseActivity {
    /**
     * The comment's id, sent as parent_id in both requests.
     */
    private int id;
    private int rec_id;
    /**
     * Author of the top comment, set by showTopComment and used when its avatar is tapped.
     */
    private int user_id;
    /**
     * The reply being answered; empty when answering the comment itself.
     */
    private String parent_reply_id = "";
    private EditText et_comment;
    private MyData data = new MyData();
    private CommentTwoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_two);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        et_comment = (EditText) findViewById(R.id.et_comment);

        id = getIntent().getIntExtra("id", 0);
        rec_id = getIntent().getIntExtra("rec_id", 0);
        adapter = new CommentTwoAdapter(this, data);
        ((ListView) findViewById(R.id.reply_list)).setAdapter(adapter);
        // The nickname extra marks a launch that carries the comment's fields, so the header shows
        // before the network answers.
        if (getIntent().getStringExtra("nickname") != null) {
            MyRow top = new MyRow();
            top.put("user_id", getIntent().getIntExtra("user_id", 0));
            top.put("avatar_url", getIntent().getStringExtra("avatar_url"));
            top.put("nickname", getIntent().getStringExtra("nickname"));
            top.put("content", getIntent().getStringExtra("content"));
            top.put("addtime", getIntent().getStringExtra("addtime"));
            showTopComment(top);
            // The passed reply count shows at once; the loaded totalCount replaces it later.
            setEText(R.id.tv_comment_num, "回复（" + getIntent().getIntExtra("reply_count", 0) + "）");
        }
        getReplyListNetWork("relation/get-comment");
    }

    private void showTopComment(MyRow top) {
        // getInt handles both the Integer put from the extras and the Double that Gson gives for
        // server rows.
        user_id = top.getInt("user_id");
        setEText(R.id.top_name, top.getString("nickname"));
        setEText(R.id.top_content, top.getString("content"));
        // A missing or non-numeric addtime throws here, and the time text is left unchanged.
        try {
            // addtime is in seconds since the epoch, so it is scaled to milliseconds (1000 becomes
            // 1000000 ms) and then passed as formatted text to the adapter's getDistanceTime.
            Date d = new Date(Long.parseLong(top.getString("addtime")) * 1000);
            setEText(R.id.top_time, adapter.getDistanceTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d)));
        } catch (Exception e) {
        }
        // Without an avatar URL the image view keeps its layout default.
        if (!TextUtils.isEmpty(top.getString("avatar_url"))) {
            Glide.with(this).load(top.getString("avatar_url")).asBitmap().into((CircleImageView) findViewById(R.id.top_headimg));
        }
    }

    /**
     * Loads the comment's replies (first page, up to 100).
     */
    private void getReplyListNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", "100");
        row.put("rec_id", rec_id + "");
        row.put("parent_id", id + "");
        // The reply_id extra is passed on only when it is present.
        if (getIntent().getStringExtra("reply_id") != null) {
            row.put("reply_id", getIntent().getStringExtra("reply_id"));
        }
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // data is a Gson map, so its parts are turned back into JSON below to reach
                    // the MyRow and MyData helpers.
                    LinkedTreeMap l = (LinkedTreeMap) row.get("data");
                    // When the server sends the parent comment, it overrides the header built from
                    // extras; for launches without a nickname it is the only source of the header.
                    if (l.get("parent") != null) {
                        showTopComment(JsonUtil.getRow(new Gson().toJson(l.get("parent"))));
                    }
                    // totalCount arrives as a number such as 12.0; parsing its text and taking
                    // intValue shows 12.
                    setEText(R.id.tv_comment_num, "回复（" + Double.valueOf(Double.parseDouble(l.get("totalCount") + "")).intValue() + "）");
                    // The list object is kept and refilled because the adapter holds this same
                    // reference.
                    data.clear();
                    data.addAll(JsonUtil.getMyData(new Gson().toJson(l.get("list"))));
                    adapter.notifyDataSetChanged();
                } else {
                    UI.showToast(CommentTwoActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(CommentTwoActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                showLogOut();
            }
        }, MyRow.class, this);
    }

    /**
     * Posts a reply to the comment, or to the reply in parent_reply_id, then reloads the list.
     */
    private void toPushReplyNetWork(String medthName) {
        String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("parent_id", id + "");
        row.put("content", getEText(R.id.et_comment).trim());
        row.put("rec_id", rec_id + "");
        row.put("parent_reply_id", parent_reply_id);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                // The send view was disabled on tap, and every outcome enables it again so another
                // reply can be sent.
                findViewById(R.id.ll_comment).setEnabled(true);
                UI.showToast(CommentTwoActivity.this, row.getString("msg"));
                if (row.getDouble("code") == BC.SUCCCODE) {
                    setEText(R.id.et_comment, "");
                    // After a successful post, the next reply targets the comment again.
                    setReplyTo("", null);
                    getReplyListNetWork("relation/get-comment");
                }
            }

            @Override
            public void onFailed(Exception e) {
                findViewById(R.id.ll_comment).setEnabled(true);
                UI.showToast(CommentTwoActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object o) {
                findViewById(R.id.ll_comment).setEnabled(true);
                showLogOut();
            }
        }, MyRow.class, this);
    }

    private void showLogOut() {
        // Goes through runOnUiThread so the dialog opens on the UI thread whatever thread the
        // callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogOutDialogUtils.getInstance().showLogOutDialog(CommentTwoActivity.this);
            }
        });
    }

    /**
     * Sets the reply target: a reply id and its author, or "" and null for the comment itself.
     */
    private void setReplyTo(String reply_id, String nickname) {
        parent_reply_id = reply_id;
        // A null nickname restores the comment hint; otherwise the hint names the reply's author.
        et_comment.setHint(nickname == null ? "回复评论" : "回复 " + nickname);
    }

    private void toMember(int member_id) {
        // Tapping your own avatar or name does nothing; other members open their profile.
        if (member_id != BC.session.m.id) {
            startActivity(new Intent(this, OtherMemberCenterActivity.class).putExtra("user_id", member_id));
        }
    }

    public void doWork(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.top_headimg:
                toMember(user_id);
                break;
            case R.id.ll_head_img:
            case R.id.child_name_top:
                // Both tags hold a user id.
                toMember((Integer) v.getTag());
                break;
            case R.id.ll_top_comment:
                setReplyTo("", null);
                // Focus is set first so the forced keyboard opens for this input.
                et_comment.requestFocus();
                showSoftKeyboard();
                break;
            case R.id.comment_des:
                // The tag holds the reply's user_id, nickname, rec_id and id (as text).
                MyRow r = (MyRow) v.getTag();
                // The tag's id is text; getDouble parses it and the cast sends "15" or "15.0" as
                // 15.
                setReplyTo("" + (int) r.getDouble("id"), r.getString("nickname"));
                et_comment.requestFocus();
                showSoftKeyboard();
                break;
            case R.id.ll_child_comment:
                // The tag holds the replied-to reply's user_id, nickname and reply_id.
                MyRow c = (MyRow) v.getTag();
                // getInt turns the stored reply_id into whole-number text in the same way.
                setReplyTo("" + c.getInt("reply_id"), c.getString("nickname"));
                et_comment.requestFocus();
                showSoftKeyboard();
                break;
            case R.id.ll_comment:
                // Blank or whitespace-only input is ignored, and the send view stays enabled.
                if (!TextUtils.isEmpty(getEText(R.id.et_comment).trim())) {
                    hideSoftKeyboard();
                    // Disabling the view blocks repeat taps while the post is in flight.
                    v.setEnabled(false);
                    toPushReplyNetWork("relation/publish-comment");
                }
                break;
        }
    }
}
