/*
 * Searches members by nickname, lists the results 30 rows per request, and lets the user follow or
 * unfollow members from the list. Pressing the finish button resets the list, the page counter and
 * the load-more gate, then calls getSearchResultListNetWork for the page set in BC.PAGE_INDEX,
 * which builds a new adapter. Scrolling to the bottom calls getSearchResultListMoreNetWork, which
 * appends later pages to the same searchResults. THE_PAGE_INDEX, isLoading and nikeNameStr are
 * shared by these calls, so a search must be submitted before load-more can send a useful query.
 * Tapping a row opens the member page, and a RESULT_OK return runs the search again.
 */
package com.rh.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.MyFriendFindAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LoadingAnimationUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.rh.match.view.MyListView;
import com.rh.match.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SearchNikeNameActivity extends BaseActivity implements MyScrollView.OnScrollToBottomListener, AdapterView.OnItemClickListener {
    private EditText et_search_name;
    /**
     * Rows of the current search. Each first-page load replaces it, load-more appends to it, and
     * the follow callback edits its rows in place.
     */
    private MyData searchResults;

    /**
     * Next page number for load-more. Each new search sets it back to 2, and it moves up only when
     * a page with rows arrives, so after an error the same page is requested again.
     */
    private int THE_PAGE_INDEX = 2;//加载页数
    /**
     * Gate for load-more. It is cleared when a search or a request starts and set again when a
     * page with rows arrives or a request fails, so an empty page stops further paging until a
     * new search's first page reopens it.
     */
    private boolean isLoading = true;//是否可以加载
    /**
     * Null until a first page with rows arrives; it is then rebuilt on every first-page load.
     */
    private MyFriendFindAdapter adapter;

    /**
     * Trimmed query of the last submitted search. Load-more and the rerun after the member page
     * both use it, not the current field text.
     */
    private String nikeNameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        et_search_name = (EditText) findViewById(R.id.et_search_name);
        // The watcher enables the finish button only while the trimmed text is non-empty.
        et_search_name.addTextChangedListener(new etWatch());

        TextView tv_font_back = (TextView) findViewById(R.id.tv_font_back);
        // The icon font draws the back glyph in this TextView.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tv_font_back.setTypeface(iconFont);
        MyScrollView myscroll = (MyScrollView) findViewById(R.id.my_fans_scroll);
        // Reaching the bottom of this scroll view drives paging through onScrollBottomListener.
        myscroll.setOnScrollToBottomListener(this);
        et_search_name.setFocusable(true);
        et_search_name.setFocusableInTouchMode(true);
        et_search_name.requestFocus();
        // The keyboard is requested 300 ms after the field takes focus above, instead of right
        // away.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et_search_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search_name, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    /*****
     * 功能：获取搜索结果列表
     *****/
    private void getSearchResultListNetWork(String medthName, String nikeName) {
        // Fetches the initial page for nikeName, at most 30 rows. The caller must reset
        // searchResults, THE_PAGE_INDEX and isLoading before calling.
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("page", "" + BC.PAGE_INDEX);
        row.put("limit", "30");
        row.put("nickname", "" + nikeName);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow) o;
                if(row.getDouble("code")==BC.SUCCCODE){
                    // The rows sit in data.dataList. Gson parses generic JSON objects and arrays
                    // into LinkedTreeMap and ArrayList, which is why these casts are used.
                    ArrayList al = (ArrayList) ((LinkedTreeMap) row.get("data")).get("dataList");
                    // Only a non-empty page reopens load-more. An empty result shows the
                    // no-results view and leaves isLoading false, so scrolling will not request
                    // page 2.
                    if (al.size() > 0) {
                        show(R.id.my_fans_scroll);
                        hide(R.id.no_have_info);
                        initDataAndList(al);
                        isLoading = true;
                    } else {
                        show(R.id.no_have_info);
                        hide(R.id.my_fans_scroll);
                    }
                }else{
                    UI.showToast(SearchNikeNameActivity.this, row.getString("msg"));
                }
            }
            @Override
            public void onFailed(Exception e) {
                UI.showToast(SearchNikeNameActivity.this, "服务器异常");
            }
            @Override
            public void onLogOut(Object result) {
                // A logout response shows the shared logout dialog on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SearchNikeNameActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Turns the Gson list into JSON and back into a MyData, then installs a new adapter, so a
     * first page replaces the whole list rather than adding to it.
     */
    private void initDataAndList(ArrayList al) {
        String str = new Gson().toJson(al);
        searchResults = JsonUtil.getMyData(str);
        MyListView lv = (MyListView) findViewById(R.id.fans_list_view);
        adapter = new MyFriendFindAdapter(this, searchResults);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Click handler that switches on the view id. The follow button carries its row as its tag.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                // Hides the keyboard for the focused view before the screen closes.
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_finish:
                View vw = getCurrentFocus();
                if (vw != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
                }
                // Blank or whitespace-only input does nothing; the watcher also keeps the button
                // disabled in that case.
                if (!TextUtils.isEmpty(et_search_name.getText().toString().trim())) {
                    nikeNameStr = et_search_name.getText().toString().trim();
                    searchResults = new MyData();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // Load-more stays closed until the first page answers with rows, and after
                    // that it asks for page 2.
                    THE_PAGE_INDEX = 2;
                    isLoading = false;
                    getSearchResultListNetWork("friend/find", nikeNameStr);
                }
                break;
            case R.id.ll_remove_et:
                // Clearing the text also fires the watcher, which hides and disables the same
                // views.
                et_search_name.setText("");
                hide(R.id.ll_remove_et);
                setEColor(R.id.tv_finish, R.color.gray_match);
                findViewById(R.id.tv_finish).setEnabled(false);
                break;
            case R.id.tv_follow_status:
                //关注 or 取消关注
                MyRow r = (MyRow) view.getTag();
                // The row's id is sent as follow_id; the server decides whether this follows or
                // unfollows.
                int id = r.getInt("id");

                //关注行为1为关注；2为取消关注
                setFollowStatusNetWork("relation/follow", id);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /*****
     * 功能：关注或取消关注
     *****/
    public void setFollowStatusNetWork(String medthName, final int follow_id) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        // The token is sent only when a member is logged in and their token is non-empty;
        // otherwise only follow_id is posted.
        if((BC.session.m!=null&&!TextUtils.isEmpty(BC.session.m.access_token))){
            row.put("access_token", BC.session.m.access_token);
        }
        row.put("follow_id", "" + follow_id);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if(row.getDouble("code")==BC.SUCCCODE){
                    // Every row whose id matches gets the relation type from the response. Gson
                    // gives numbers as Double, so intValue converts it. Example: a response type
                    // of 1 for follow_id 42 stores type 1 on each row with id 42.
                    for (int i = 0; i < searchResults.size(); i++) {
                        if (searchResults.get(i).getInt("id") == follow_id) {
                            searchResults.get(i).put("type", ((Double)row.get("type")).intValue());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    UI.showToast(SearchNikeNameActivity.this, row.getString("msg"));
                }
            }
            @Override
            public void onFailed(Exception e) {
                UI.showToast(SearchNikeNameActivity.this, "海报生成失败");
            }
            @Override
            public void onLogOut(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SearchNikeNameActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }



    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Acts only at the bottom and only while the gate is open. Closing the gate first stops
        // repeated scroll events from sending the same page twice.
        if (isBottom) {
            if (isLoading) {
                isLoading = false;
                getSearchResultListMoreNetWork("friend/find");
            }
        }
    }

    /*****
     * 功能：加载更多搜索结果
     *****/
    private void getSearchResultListMoreNetWork(String medthName) {
        final String wsUrl = BC.INTERNET_URL + medthName;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        // Uses the stored nikeNameStr, so edits in the field after submitting do not change later
        // pages.
        row.put("page", "" + THE_PAGE_INDEX);
        row.put("limit", "30");
        row.put("nickname", "" + nikeNameStr);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                LoadingAnimationUtils.getInstance().hideLoadingDialog();
                MyRow row = (MyRow) o;
                if(row.getDouble("code")==BC.SUCCCODE){
                    ArrayList al = (ArrayList) ((LinkedTreeMap) row.get("data")).get("dataList");
                    // Example: after a search THE_PAGE_INDEX is 2, and a page with rows is
                    // appended and moves it to 3. An empty page leaves isLoading false, which ends
                    // paging for this search.
                    if (al.size() > 0) {
                        THE_PAGE_INDEX = THE_PAGE_INDEX + 1;
                        searchResults.addAll(JsonUtil.getMyData(new Gson().toJson(al)));
                        if (adapter != null) adapter.notifyDataSetChanged();
                        isLoading = true;
                    }
                }else{
                    UI.showToast(SearchNikeNameActivity.this, row.getString("msg"));
                    // Error codes and failures reopen the gate without moving the page number, so
                    // the next scroll retries the same page.
                    isLoading = true;
                }
            }
            @Override
            public void onFailed(Exception e) {
                UI.showToast(SearchNikeNameActivity.this, "服务器异常");
                isLoading = true;
            }
            @Override
            public void onLogOut(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SearchNikeNameActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyRow row = (MyRow) parent.getItemAtPosition(position);
        // Request code 888 is the value onActivityResult checks to rerun the search.
        startActivityForResult(new Intent(this, OtherMemberCenterActivity.class).putExtra("user_id", row.getInt("id")), 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            // On RESULT_OK the search is rerun from the first page, so follow
            // changes made on the member page show up.
            if (resultCode == RESULT_OK) {
                searchResults = new MyData();
                adapter.notifyDataSetChanged();
                THE_PAGE_INDEX = 2;
                isLoading = false;
                getSearchResultListNetWork("friend/find", nikeNameStr);
            }
        }
    }

    /**
     * Shows the clear button and enables the red finish button only while the trimmed text is
     * non-empty. Only afterTextChanged does any work.
     */
    private class etWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(et_search_name.getText().toString().trim())) {
                hide(R.id.ll_remove_et);
                setEColor(R.id.tv_finish, R.color.gray_match);
                findViewById(R.id.tv_finish).setEnabled(false);
            } else {
                show(R.id.ll_remove_et);
                if (!TextUtils.isEmpty(et_search_name.getText().toString().trim())) {
                    setEColor(R.id.tv_finish, R.color.my_red);
                    findViewById(R.id.tv_finish).setEnabled(true);
                }
            }
        }
    }
}
