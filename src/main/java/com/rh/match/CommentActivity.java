/*
 * Shows the comments for one record (the "rec_id" extra) in a paged list and lets the user post a
 * new top-level comment. onCreate requests the first page; scrolling to the bottom starts a worker
 * thread that fetches the next page, and rows are appended to the shared data list through the
 * main-thread handler. loadFinishFlag and THE_PAGE_INDEX gate and number these "load more"
 * requests, and a successful post clears the list, resets both and reloads the first page. When
 * opened with the "isFromMemberCenter" extra, closing returns the latest total comment count to
 * the caller.
 */
package com.rh.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.rh.match.adapter.CommentAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {
    private ListView list_comment;
    /**
     * Backing list shared by every adapter this screen creates. The first page and each "load
     * more" page are appended to it, and it is cleared after a successful post.
     */
    private MyData data = new MyData();
    private CommentAdapter adapter;
    /**
     * Page number sent by the next "load more" request. It starts at 2 because the first page is
     * requested separately, and it goes up by one only when a page comes back with rows.
     */
    private int THE_PAGE_INDEX = 2;
    /**
     * Allows only one "load more" request at a time, and none before the first page has rows.
     * onScroll clears it; a first page with rows, the handler after a non-empty page is appended,
     * an error code or a failure set it again. An empty page leaves it false until a post reloads
     * the first page.
     */
    private boolean loadFinishFlag = false;
    private int rec_id;
    private RelativeLayout relateAllLayout;//整体布局
    private EditText et_comment;//评论
    /**
     * Total comment count from the last first-page response; this is the value handed back as
     * "comment_times" on close or back.
     */
    private int comment_times_TOT = 0;

    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"ClickPerComment");
        // With adjustResize, the window shrinks when the keyboard opens, so the comment input
        // above it stays visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_comment);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        hideSoftKeyboard();

        // The send control starts disabled; etWatch enables it only once non-blank text is typed.
        findViewById(R.id.ll_comment).setEnabled(false);
        initListView();
        et_comment = (EditText) findViewById(R.id.et_comment);
        et_comment.setOnFocusChangeListener(this);
        et_comment.addTextChangedListener(new etWatch());

        et_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_comment.requestFocus();
            }
        });


        // Defaults to 0 when the extra is missing. The value is sent with every list and post
        // request.
        rec_id = getIntent().getIntExtra("rec_id", 0);
        relateAllLayout = (RelativeLayout) findViewById(R.id.all_loading);

        TextView tv_finish_mymatch = (TextView) findViewById(R.id.tv_finish_mymatch);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tv_finish_mymatch.setTypeface(iconFont);
        getCommentListNetWork("relation/get-comment");


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity receives only touches that no child view consumed, so tapping outside the
        // views closes the keyboard.
        onHideSoftInput(event);
        return super.onTouchEvent(event);
    }

    /**
     * Acts only on ACTION_DOWN and only while some view has focus and is attached to a window.
     * Otherwise there is no token to hide the keyboard from.
     */
    public void onHideSoftInput(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Posts its work to the UI thread, so it can be called from network callbacks or from the
     * worker thread started in onScroll. The image's drawable must be an AnimationDrawable;
     * setOneShot(false) makes the frames loop until the overlay is hidden.
     */
    public void showLoadingAnimation() {

        runOnUiThread(new Runnable() {
            public void run() {
                relateAllLayout.setVisibility(View.VISIBLE);

                ImageView imgLOading = (ImageView) findViewById(R.id.m_gif_network_process);
                AnimationDrawable frameAnim = (AnimationDrawable) imgLOading.getDrawable();
                frameAnim.setOneShot(false);

                frameAnim.start();
            }
        });

    }

    /**
     * Only hides the overlay. The frame animation itself is left running.
     */
    public void stopLoadingAnimation() {
        runOnUiThread(new Runnable() {
            public void run() {
                relateAllLayout.setVisibility(View.GONE);
            }
        });
    }

    /***
     * 获取比赛评论列表
     */
    private void getCommentListNetWork(String medthname) {
        // First-page request: it uses BC.PAGE_INDEX rather than THE_PAGE_INDEX, and it also
        // refreshes the count label and comment_times_TOT.
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL
                + medthname;

        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", BC.PAGE_INDEX + "");
        row.put("limit", BC.PAGE_SIZE + "");
        row.put("rec_id", rec_id + "");
        // String concatenation turns a missing extra into the text "null", so this parameter is
        // always present in the request.
        row.put("comment_id", getIntent().getStringExtra("comment_id") + "");

        HttpUtils.getInstance().get(
                wsUrl,
                row, new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        MyRow row = (MyRow) object;
                        // Gson puts untyped JSON numbers into the map as Double, so the code is
                        // read as a double and compared that way.
                        if (row.getDouble("code") == BC.SUCCCODE) {
                            LinkedTreeMap l = (LinkedTreeMap) row.get("data");

                            // totalCount also arrives as a Double. For example, 12 arrives as
                            // 12.0, becomes the text "12.0", is parsed and truncated by intValue()
                            // to 12, and the label reads 评论（12）.
                            setEText(R.id.tv_comment_num,
                                    "评论（" + Double.valueOf(Double.parseDouble(l.get("totalCount") + "")).intValue() + "）");
                            comment_times_TOT = Double.valueOf(Double.parseDouble(l.get("totalCount") + "")).intValue();
                            ArrayList array = (ArrayList) l.get("list");

                            // With no rows, the empty view is shown and loadFinishFlag stays
                            // false, so scrolling cannot start a "load more".
                            if (array.size() > 0) {
                                findViewById(R.id.no_have_shop_all).setVisibility(View.GONE);
                                findViewById(R.id.comment_list).setVisibility(View.VISIBLE);
                                initDataAndList(array);
                                loadFinishFlag = true;
                            } else {
                                findViewById(R.id.no_have_shop_all).setVisibility(View.VISIBLE);
                                findViewById(R.id.comment_list).setVisibility(View.GONE);
                            }

                        } else {
                            UI.showToast(CommentActivity.this, row.getString("msg"));
                        }
                        stopLoadingAnimation();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        stopLoadingAnimation();
                        UI.showToast(CommentActivity.this, "服务器异常");
                    }

                    @Override
                    public void onLogOut(Object o) {
                        stopLoadingAnimation();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                LogOutDialogUtils.getInstance()
                                        .showLogOutDialog(CommentActivity.this);
                            }
                        });
                    }
                }, MyRow.class, this);

    }

    /**
     * Rows are converted by round-tripping them through Gson JSON into MyData and appended to
     * data. A new adapter is then bound over that same list. Because a post clears data first, a
     * reload replaces the list instead of duplicating it.
     */
    private void initDataAndList(ArrayList array) {
        data.addAll(JsonUtil.getMyData(new Gson().toJson(array)));

        adapter = new CommentAdapter(CommentActivity.this, data);
        list_comment.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initListView() {
        list_comment = (ListView) findViewById(R.id.comment_list);
        adapter = new CommentAdapter(CommentActivity.this, data);
        list_comment.setAdapter(adapter);
        list_comment.setOnItemClickListener(this);
        list_comment.setOnScrollListener(new ScrollListener());
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Worker-thread results therefore reach data and the adapter only on the UI thread.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0x123 is the only message handled. It carries one appended page, and re-arming
            // loadFinishFlag here allows the next bottom-of-list scroll to fetch the following
            // page.
            if ((msg.what == 0x123)) {
                data.addAll((MyData) msg.obj);
                adapter.notifyDataSetChanged();
                loadFinishFlag = true;
                stopLoadingAnimation();
            }
        }

    };

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private class etWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads the field itself rather than s and trims it, so whitespace-only input such as "
         * " keeps the send control grey and disabled.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                setEColor(R.id.tv_send_comment, R.color.gray_match);
                findViewById(R.id.ll_comment).setEnabled(false);
            } else {
                setEColor(R.id.tv_send_comment, R.color.my_red);
                findViewById(R.id.ll_comment).setEnabled(true);
                et_comment.setFocusable(true);
            }
        }
    }



    /**
     * 滚动监听
     */
    public final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            int lastVisibleItem = list_comment.getLastVisiblePosition();
            // Also true for an empty list: getLastVisiblePosition() is -1 and totalItemCount is 0,
            // so -1 + 1 == 0; loadFinishFlag stays false until the first page has rows.
            if ((lastVisibleItem + 1 == totalItemCount)) {// 判断是否滚到最后一行
                // The flag is cleared before the thread starts because onScroll fires repeatedly
                // while the list rests at the bottom; without this, each call would start another
                // request for the same page.
                if (loadFinishFlag) {
                    loadFinishFlag = false;

                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                          // Runs on the worker thread. showLoadingAnimation inside it still
                          // reaches the UI through runOnUiThread.
                          getCommentListDataMoreNetWork("relation/get-comment");
                        }

                        ;
                    }.start();
                }
            }

        }

    }

    /***
     * 获取评论列表 更多
     */
    private void getCommentListDataMoreNetWork(String medthname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", THE_PAGE_INDEX + "");
        row.put("limit", BC.PAGE_SIZE + "");
        row.put("rec_id", rec_id + "");

        HttpUtils.getInstance().get(
                wsUrl,
                row, new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        MyRow row = (MyRow) object;
                        if (row.getDouble("code") == BC.SUCCCODE) {

                            LinkedTreeMap l = (LinkedTreeMap) row.get("data");
                            ArrayList array = (ArrayList) l.get("list");
                            // A null or empty list means there are no more pages. loadFinishFlag
                            // is then left false, so further scrolling sends nothing until a post
                            // reloads the list.
                            if (array != null && array.size() > 0) { //将服务器的数据结构转换为客户端的数据结构
                                // Incremented before the rows are handed over. For example, page 2
                                // returning rows makes the next request ask for page 3, while an
                                // empty page 2 leaves it at 2.
                                THE_PAGE_INDEX = THE_PAGE_INDEX + 1;
                                MyData dataAdd = JsonUtil.getMyData(new Gson().toJson(array));
                                Message message = handler.obtainMessage(0x123,
                                        dataAdd);
                                message.sendToTarget();
                            } else {
                                stopLoadingAnimation();
                            }

                        } else {
                            UI.showToast(CommentActivity.this, row.getString("msg"));
                            // On an error code or failure the flag is re-armed and the page number
                            // is unchanged, so the next scroll to the bottom retries the same
                            // page.
                            loadFinishFlag = true;
                            stopLoadingAnimation();
                        }

                    }

                    @Override
                    public void onFailed(Exception e) {
                        loadFinishFlag = true;
                        stopLoadingAnimation();
                        UI.showToast(CommentActivity.this, "服务器异常");
                    }

                    @Override
                    public void onLogOut(Object o) {
                        stopLoadingAnimation();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                LogOutDialogUtils.getInstance()
                                        .showLogOutDialog(CommentActivity.this);
                            }
                        });
                    }
                }, MyRow.class, this);

    }

    /**
     * Dispatches clicks by view id.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.close://点击 取消
                // Only when the caller passed "isFromMemberCenter" is a result set, carrying
                // comment_times_TOT. Otherwise the activity just closes.
                if (getIntent().getStringExtra("isFromMemberCenter") != null) {
                    Intent i = new Intent();
                    i.putExtra("comment_times", comment_times_TOT);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.ll_comment://点击 发表评论
                String comment_str = getEText(R.id.et_comment).toString();
                // Blank or whitespace-only text sends nothing.
                if (!TextUtils.isEmpty(comment_str.trim())) {
                    hideSoftKeyboard();
                    // The send control stays disabled while the post is in flight. It is enabled
                    // again on an error code, failure or logout, and stays disabled after success
                    // because the input is cleared.
                    view.setEnabled(false);
                    toPushCommentNetWork("relation/publish-comment");
                }
                break;
            case R.id.ll_head_img://点击 头像
                // The tag is read as the commenter's user id. Tapping your own avatar does
                // nothing; any other avatar opens that member's page.
                if (((int) view.getTag()) != BC.session.m.id) {
                    startActivity(new Intent(this, OtherMemberCenterActivity.class).putExtra("user_id", (int) view.getTag()));
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the close control: the count is returned only when
        // "isFromMemberCenter" was passed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getStringExtra("isFromMemberCenter") != null) {
                Intent i = new Intent();
                i.putExtra("comment_times", comment_times_TOT);
                setResult(RESULT_OK, i);
                finish();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /***
     * 发表评论
     */
    private void toPushCommentNetWork(String medthname) {
        showLoadingAnimation();
        String wsUrl = BC.INTERNET_URL
                + medthname;

        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        // parent_id and parent_reply_id are both sent empty, so every post from this screen is a
        // top-level comment on rec_id.
        row.put("parent_id", "");
        row.put("content", getEText(R.id.et_comment).toString().trim());
        row.put("rec_id", rec_id + "");
        row.put("parent_reply_id", "");// 回复的评论ID,没有则为空


        HttpUtils.getInstance().post(
                wsUrl,
                row, new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        MyRow row = (MyRow) object;
                        if (row.getDouble("code") == BC.SUCCCODE) {
                            UI.showToast(CommentActivity.this, row.getString("msg"));
                            // Clearing the field also runs etWatch, which would grey out the send
                            // control anyway. The explicit disable and colour below give the same
                            // end state directly.
                            setEText(R.id.et_comment, "");
                            findViewById(R.id.ll_comment).setEnabled(false);
                            setEColor(R.id.tv_send_comment, R.color.gray_match);

                            // A new comment changes the paging, so paging restarts from the first
                            // page: the next "load more" asks for page 2 again once the first page
                            // has rows.
                            THE_PAGE_INDEX = 2;
                            loadFinishFlag = false;

                            // Emptying data and notifying before the reload keeps stale rows from
                            // staying on screen. It also means initDataAndList starts from an
                            // empty list.
                            data.clear();
                            adapter.notifyDataSetChanged();

                            getCommentListNetWork("relation/get-comment");
                        } else {
                            UI.showToast(CommentActivity.this, row.getString("msg"));
                            findViewById(R.id.ll_comment).setEnabled(true);
                        }
                        stopLoadingAnimation();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        findViewById(R.id.ll_comment).setEnabled(true);
                        stopLoadingAnimation();
                        UI.showToast(CommentActivity.this, "服务器异常");
                    }

                    @Override
                    public void onLogOut(Object o) {
                        findViewById(R.id.ll_comment).setEnabled(true);
                        stopLoadingAnimation();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                LogOutDialogUtils.getInstance()
                                        .showLogOutDialog(CommentActivity.this);
                            }
                        });
                    }
                }, MyRow.class, this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list item is a MyRow. Its fields are copied into extras for the reply screen.
        MyRow row = (MyRow) parent.getItemAtPosition(position);
        startActivity(new Intent(this, CommentTwoActivity.class)
                .putExtra("user_id", row.getInt("user_id"))
                .putExtra("id", row.getInt("id"))
                .putExtra("rec_id", row.getInt("rec_id"))
                .putExtra("avatar_url", row.getString("avatar_url"))
                .putExtra("nickname", row.getString("nickname"))
                .putExtra("content", row.getString("content"))
                .putExtra("reply_count", row.getInt("reply_count"))
                .putExtra("addtime", row.getString("addtime"))
        );
        // Called right after startActivity, so the bottom-in animation applies to this transition.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }
}
