/*
 * Runs a paged questionnaire that gathers three answers (sex, age band and spending attitude),
 * sends them to the server, then opens Main2Activity. onCreate starts a check-answer request. Its
 * callback inflates the three pages, and for a user who has already answered it first loads
 * categories (getCatNetWork) and then earlier answers (getHisQuestionDataNetWork). That order
 * matters because the last step writes into the option lists and adapters that the initListView
 * methods create. Taps in doWork and onItemClick flip the "selected" flags in those shared lists
 * and move the ViewPager. The finish button validates the choices, and the dialog's confirm button
 * posts them.
 */
package com.rh.match.swipecards;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.Main2Activity;
import com.rh.match.R;
import com.rh.match.adapter.FirstQuestsAdapter;
import com.rh.match.adapter.QuestsAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that acts as the item-click listener for the option lists and as the page-change
 * listener for the pager. It moves the cancel button and indicator lines as pages change.
 */
public class QuestionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Stays null until check-answer succeeds, because pages are only inflated inside that
     * callback.
     */
    LayoutInflater inflater = null;
    /**
     * Pages in pager order, read by MyAdapter; each successful load path appends view1, view2 and
     * view5, so indexes 0, 1 and 2 are sex, age and spending attitude.
     */
    List<View> list = new ArrayList<View>();
    private ViewPager viewPage;
    private ListView gv1, gv2, gv3, gv4, gv5, gv6;
    private View view1, view2, view3, view4, view5, view6;

    /**
     * Each option list holds rows with "item" (label shown), "real" (the numeric code as text,
     * sent to the server) and "selected" (boolean). Each initListView method rebuilds its list
     * from scratch.
     */
    private MyData questDatas1;
    private MyData questDatas2;
    private MyData questDatas3;
    private MyData questDatas5;
    private MyData questDatas6;
    private FirstQuestsAdapter adapter1;
    private QuestsAdapter adapter2;
    private QuestsAdapter adapter3;
    /**
     * Created eagerly because getCatNetWork appends category rows to it directly. No init method
     * rebuilds it, and initListView4 only wraps it in an adapter.
     */
    private MyData questDatas4 = new MyData();
    private QuestsAdapter adapter4;
    private QuestsAdapter adapter5;
    private QuestsAdapter adapter6;
    private String lab_sex;
    private String lab_age;
    private String lab_stage;
    private String lab_goodstype;
    private String lab_concept;
    private String lab_citylv;
    private int[] lineIds = {R.id.view_pager_line1, R.id.view_pager_line2,
            R.id.view_pager_line3, R.id.view_pager_line4, R.id.view_pager_line5,
            R.id.view_pager_line6};
    /**
     * Set from the check-answer reply. It decides whether categories and earlier answers are
     * loaded, and which page threshold onPageSelected uses for the cancel button.
     */
    private boolean isAswerQuestion = false;//true：已答过题。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_quest);
        // The header bar shows only when the "isFromCenter" extra is non-empty, which matches the
        // case where onKeyDown lets Back through.
        if (getIntent().getStringExtra("isFromCenter") != null && !TextUtils.isEmpty(getIntent().getStringExtra("isFromCenter"))) {
            show(R.id.ll_head_top_view);
        } else {
            hide(R.id.ll_head_top_view);
        }

        // Nothing is inflated yet; the pager, lists and adapters exist only after this request's
        // success callback runs.
        checkIsAsweredNetWork("recommend/check-answer");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Opened with a non-empty "isFromCenter" extra, Back works normally. Otherwise the Back
        // key is swallowed once the pages are built, so the questionnaire cannot be left with
        // Back; an empty screen, whose check or categories failed, can be.
        if (getIntent().getStringExtra("isFromCenter") != null && !TextUtils.isEmpty(getIntent().getStringExtra("isFromCenter"))) {
            return super.onKeyDown(keyCode, event);
        } else {
            /*-----------------------监听返回键--------------------------*/
            if (keyCode == KeyEvent.KEYCODE_BACK && viewPage != null) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * GETs the endpoint with the session token and builds the pages from the reply. A reply whose
     * code is not BC.SUCCCODE does nothing, so the screen stays empty.
     */
    private void checkIsAsweredNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Concatenating with "" turns a boolean false into "false". Any other text,
                    // including "true" or "null", takes the answered branch.
                    String isAnswered = row.get("isAnswered") + "";
                    if ("false".equals(isAnswered)) {
                        Log.e("LogMain2", "没有答过题");
                        isAswerQuestion = false;
                        lineIds = new int[]{R.id.view_pager_line1, R.id.view_pager_line2, R.id.view_pager_line5};
                        inflater = LayoutInflater.from(QuestionActivity.this);
                        view1 = inflater.inflate(R.layout.question1, null);
                        view2 = inflater.inflate(R.layout.question2, null);
                        view5 = inflater.inflate(R.layout.question5, null);
                        gv1 = (ListView) view1.findViewById(R.id.quest1_list_view);
                        gv2 = (ListView) view2.findViewById(R.id.quest2_list_view);
                        gv5 = (ListView) view5.findViewById(R.id.quest5_list_view);
                        // Option lists are filled and given adapters before their views go into
                        // the pager.
                        initListView1(gv1);
                        initListView2(gv2);
                        initListView5(gv5);

                        list.add(view1);
                        list.add(view2);
                        list.add(view5);
                        // Assigning viewPage here is what makes onKeyDown start swallowing Back.
                        viewPage = (ViewPager) findViewById(R.id.view_pager);
                        MyAdapter adapter = new MyAdapter();
                        viewPage.setAdapter(adapter);
                        viewPage.setOnPageChangeListener(QuestionActivity.this);
                    } else {
                        isAswerQuestion = true;
                        lineIds = new int[]{R.id.view_pager_line1, R.id.view_pager_line2, R.id.view_pager_line5};
                        inflater = LayoutInflater.from(QuestionActivity.this);
                        view1 = inflater.inflate(R.layout.question1, null);
                        view2 = inflater.inflate(R.layout.question2, null);
                        view5 = inflater.inflate(R.layout.question5, null);
                        gv1 = (ListView) view1.findViewById(R.id.quest1_list_view);
                        gv2 = (ListView) view2.findViewById(R.id.quest2_list_view);
                        gv5 = (ListView) view5.findViewById(R.id.quest5_list_view);
                        getCatNetWork("recommend/getcat");// 在回调中初始化问答数据并填充
                    }


                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(QuestionActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object msg) {
                // The logout dialog is posted to the UI thread so it can be shown whichever thread
                // delivers the callback.
                QuestionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(QuestionActivity.this);
                    }
                });
            }
        }, MyRow.class, QuestionActivity.this);

    }

    /**
     * Loads the category list into questDatas4, then builds the three pages and requests earlier
     * answers. The pages are built only when this reply has a success code.
     */
    private void getCatNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // Reads data.list as Gson's untyped structures: objects come back as
                    // LinkedTreeMap and arrays as ArrayList.
                    LinkedTreeMap ltm = (LinkedTreeMap) row.get("data");
                    ArrayList ali = (ArrayList) ltm.get("list");
                    for (int i = 0; i < ali.size(); i++) {
                        LinkedTreeMap lm = (LinkedTreeMap) ali.get(i);
                        MyRow rt = new MyRow();
                        // Gson parses untyped JSON numbers as Double, so an id 7 arrives as 7.0;
                        // its text "7.0" is parsed and truncated to 7, then stored as "7".
                        rt.put("real", "" + (int) Double.parseDouble("" + lm.get("id")));
                        rt.put("item", lm.get("name") + "");
                        rt.put("selected", false);
                        // Rows are appended, not replaced, so a second successful call would add
                        // the same categories again.
                        questDatas4.add(rt);
                    }

                    // Pages must exist before getHisQuestionDataNetWork runs, since that callback
                    // reads questDatas1, 2 and 5 and redraws adapters 1, 2 and 5.
                    initListView1(gv1);
                    initListView2(gv2);
                    initListView5(gv5);

                    list.add(view1);
                    list.add(view2);
                    list.add(view5);
                    viewPage = (ViewPager) findViewById(R.id.view_pager);
                    MyAdapter adapter = new MyAdapter();
                    viewPage.setAdapter(adapter);
                    viewPage.setOnPageChangeListener(QuestionActivity.this);

                    getHisQuestionDataNetWork("recommend/get-answer");
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(QuestionActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object msg) {
                QuestionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(QuestionActivity.this);
                    }
                });
            }
        }, MyRow.class, QuestionActivity.this);
    }

    /**
     * POSTs for the user's saved answers and marks the matching options. Only the first code of
     * label_sex, label_age and label_concept is used.
     */
    private void getHisQuestionDataNetWork(String methodname) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().post(wsUrl, row, new CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    LinkedTreeMap lt = (LinkedTreeMap) row.get("data");
                    ArrayList label_sex1 = (ArrayList) lt.get("label_sex");
                    ArrayList label_age1 = (ArrayList) lt.get("label_age");
                    ArrayList label_stage = (ArrayList) lt.get("label_stage");
                    ArrayList label_goodstype = (ArrayList) lt.get("label_goodstype");
                    ArrayList label_concept1 = (ArrayList) lt.get("label_concept");
                    ArrayList label_citylv = (ArrayList) lt.get("label_citylv");

                    // A non-empty label_sex is taken to mean the other answers exist too:
                    // label_age and label_concept are also read at index 0, so each must have at
                    // least one entry.
                    if (label_sex1.size() > 0) {
                        for (int i = 0; i < questDatas1.size(); i++) {
                            MyRow row1 = questDatas1.get(i);
                            // The text code is parsed to int and compared with Gson's Double. For
                            // example, "real" "2" against 2.0 matches, so that row is selected and
                            // the others are cleared.
                            if (Integer.parseInt(String.valueOf(row1.get("real"))) == (double) label_sex1.get(0)) {
                                row1.put("selected", true);
                            } else {
                                row1.put("selected", false);
                            }
                        }
                        for (int i = 0; i < questDatas2.size(); i++) {
                            MyRow row2 = questDatas2.get(i);
                            if (Integer.parseInt(String.valueOf(row2.get("real"))) == (double) label_age1.get(0)) {
                                row2.put("selected", true);
                            } else {
                                row2.put("selected", false);
                            }
                        }
                        for (int i = 0; i < questDatas5.size(); i++) {
                            MyRow row3 = questDatas5.get(i);
                            if (Integer.parseInt(String.valueOf(row3.get("real"))) == (double) label_concept1.get(0)) {
                                row3.put("selected", true);
                            } else {
                                row3.put("selected", false);
                            }
                        }

                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        adapter5.notifyDataSetChanged();
                    } else {
                        questDatas1.get(0).put("selected", true);
                        adapter1.notifyDataSetChanged();

                        questDatas2.get(0).put("selected", true);
                        adapter2.notifyDataSetChanged();

                        questDatas5.get(0).put("selected", true);
                        adapter5.notifyDataSetChanged();
                    }

                } else {
                    // A non-success code shows the server's "msg" text; the pages stay with their
                    // default selections.
                    UI.showToast(QuestionActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(QuestionActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object msg) {
                QuestionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(QuestionActivity.this);
                    }
                });
            }
        }, MyRow.class, QuestionActivity.this);
    }

    /**
     * Sex page with two options, the first preselected. No OnItemClickListener is attached;
     * choices arrive through doWork's R.id.ll_select_sex case, which reads the row position from
     * the tapped view's tag.
     */
    private void initListView1(ListView lv1) {
        // 选择性别
        questDatas1 = new MyData();
        MyRow row1 = new MyRow();
        row1.put("item", "男");
        row1.put("real", "1");// 1=男、2=女
        row1.put("selected", true);

        MyRow row2 = new MyRow();
        row2.put("item", "女");
        row2.put("real", "2");
        row2.put("selected", false);

        questDatas1.add(row1);
        questDatas1.add(row2);

        adapter1 = new FirstQuestsAdapter(QuestionActivity.this, questDatas1);
        lv1.setAdapter(adapter1);
    }

    /**
     * Age page with four single-choice options, the first preselected. Taps go to onItemClick's
     * quest2_list_view case.
     */
    private void initListView2(ListView lv2) {
        // 选择年龄阶段
        questDatas2 = new MyData();
        MyRow row1 = new MyRow();
        row1.put("item", "25岁以下");
        row1.put("real", "1");
        row1.put("selected", true);

        MyRow row2 = new MyRow();
        row2.put("item", "25-30岁");
        row2.put("real", "2");
        row2.put("selected", false);

        MyRow row3 = new MyRow();
        row3.put("item", "30-35岁");
        row3.put("real", "3");
        row3.put("selected", false);

        MyRow row4 = new MyRow();
        row4.put("item", "35岁以上");
        row4.put("real", "4");
        row4.put("selected", false);

        questDatas2.add(row1);
        questDatas2.add(row2);
        questDatas2.add(row3);
        questDatas2.add(row4);

        adapter2 = new QuestsAdapter(QuestionActivity.this, questDatas2);
        lv2.setAdapter(adapter2);
        lv2.setOnItemClickListener(this);
    }

    /**
     * Builds five status options with none preselected, routing taps to onItemClick's
     * quest3_list_view case.
     */
    private void initListView3(ListView lv3) {
        // 目前状态
        questDatas3 = new MyData();
        MyRow row1 = new MyRow();
        row1.put("item", "学生");
        row1.put("real", "1");// stage=1,
        row1.put("selected", false);

        MyRow row2 = new MyRow();
        row2.put("item", "个人奋斗");
        row2.put("real", "2");
        row2.put("selected", false);

        MyRow row3 = new MyRow();
        row3.put("item", "新婚夫妇");
        row3.put("real", "3");
        row3.put("selected", false);

        MyRow row4 = new MyRow();
        row4.put("item", "家有儿女");
        row4.put("real", "4");
        row4.put("selected", false);

        MyRow row5 = new MyRow();
        row5.put("item", "其他");
        row5.put("real", "5");// 5=其他
        row5.put("selected", false);

        questDatas3.add(row1);
        questDatas3.add(row2);
        questDatas3.add(row3);
        questDatas3.add(row4);
        questDatas3.add(row5);

        adapter3 = new QuestsAdapter(QuestionActivity.this, questDatas3);
        lv3.setAdapter(adapter3);
        lv3.setOnItemClickListener(this);
    }

    /**
     * Wraps the existing questDatas4 without rebuilding it, so categories and selections already
     * loaded stay as they are.
     */
    private void initListView4(ListView lv4) {
        adapter4 = new QuestsAdapter(QuestionActivity.this, questDatas4);
        lv4.setAdapter(adapter4);
        lv4.setOnItemClickListener(this);
    }

    /**
     * Spending-attitude page with four single-choice options, the first preselected; taps go to
     * onItemClick's quest5_list_view case.
     */
    private void initListView5(ListView lv5) {
        // 消费观念
        questDatas5 = new MyData();
        MyRow row1 = new MyRow();
        row1.put("item", "能省则省");
        row1.put("real", "1");//标签: 消费观念。（1=能省则省，2=理性消费，3=冲动消费，4=有消费计划，偶尔冲动消费
        row1.put("selected", true);

        MyRow row2 = new MyRow();
        row2.put("item", "理性消费");
        row2.put("real", "2");
        row2.put("selected", false);

        MyRow row3 = new MyRow();
        row3.put("item", "冲动消费");
        row3.put("real", "3");
        row3.put("selected", false);

        MyRow row4 = new MyRow();
        row4.put("item", "有消费计划但偶尔冲动消费");
        row4.put("real", "4");
        row4.put("selected", false);

        questDatas5.add(row1);
        questDatas5.add(row2);
        questDatas5.add(row3);
        questDatas5.add(row4);

        adapter5 = new QuestsAdapter(QuestionActivity.this, questDatas5);
        lv5.setAdapter(adapter5);
        lv5.setOnItemClickListener(this);
    }

    /**
     * City-level page with three options and none preselected; taps go to onItemClick's
     * quest6_list_view case.
     */
    private void initListView6(ListView lv6) {
        // 城市级别
        questDatas6 = new MyData();
        MyRow row1 = new MyRow();
        row1.put("item", "一线城市");
        row1.put("real", "1");//1= 一线城市，2=二线城市，3=三线和其他
        row1.put("selected", false);

        MyRow row2 = new MyRow();
        row2.put("item", "二线城市");
        row2.put("real", "2");
        row2.put("selected", false);

        MyRow row3 = new MyRow();
        row3.put("item", "三线城市及其他城市");
        row3.put("real", "3");
        row3.put("selected", false);

        questDatas6.add(row1);
        questDatas6.add(row2);
        questDatas6.add(row3);

        adapter6 = new QuestsAdapter(QuestionActivity.this, questDatas6);
        lv6.setAdapter(adapter6);
        lv6.setOnItemClickListener(this);
    }

    /**
     * Click handler chosen by view id. It covers closing the screen, the finish check, the sex
     * choice, and moving between pages by fixed index.
     */
    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.cancle:
                finish();
                break;
            // Collects the selected codes only to check that sex, age and attitude each have one.
            // The payload itself is rebuilt in the dialog's confirm handler.
            case R.id.finish:
                // 获取几个选择参数的值
                ArrayList<Integer> al1 = new ArrayList<Integer>();
                for (int i = 0; i < questDatas1.size(); i++) {
                    if (questDatas1.get(i).getBoolean("selected")) {
                        int lab_sex = Integer.parseInt(questDatas1.get(i)
                                .getString("real"));
                        al1.add(lab_sex);
                    }
                }

                ArrayList<Integer> al2 = new ArrayList<Integer>();
                for (int i = 0; i < questDatas2.size(); i++) {
                    if (questDatas2.get(i).getBoolean("selected")) {
                        int lab_age = Integer.parseInt(questDatas2.get(i)
                                .getString("real"));
                        al2.add(lab_age);
                    }
                }
                // 目前状态，默认为1
                ArrayList<Integer> al3 = new ArrayList<Integer>();
                al3.add(1);

                // 兴趣爱好，默认为1
                ArrayList<Integer> al4 = new ArrayList<Integer>();
                al4.add(1);

                // 消费观念
                ArrayList<Integer> al5 = new ArrayList<Integer>();
                for (int i = 0; i < questDatas5.size(); i++) {
                    if (questDatas5.get(i).getBoolean("selected")) {
                        int lab_concept = Integer.parseInt(questDatas5.get(i)
                                .getString("real"));
                        al5.add(lab_concept);
                    }
                }

                // 城市级别，默认为1
                ArrayList<Integer> al6 = new ArrayList<Integer>();
                al6.add(1);
                // If any of the three lists is empty, the same toast appears whichever answer is
                // missing; otherwise the confirm dialog opens.
                if (al1.size() == 0 || al2.size() == 0 || al5.size() == 0) {
                    UI.showToast(QuestionActivity.this, "请选择消费理念");
                } else {
                    showEditDialog(QuestionActivity.this, "");
                }
                break;
            case R.id.ll_select_sex://去第二题
                // The tag holds the tapped row's position; that row is selected and every other
                // row cleared, so exactly one sex stays selected.
                int pos = (Integer) view.getTag();
                for (int i = 0; i < questDatas1.size(); i++) {
                    if (pos == i) {
                        MobclickAgent.onEvent(QuestionActivity.this, "Complete_first");
                        questDatas1.get(i).put("selected", true);
                    } else {
                        MobclickAgent.onEvent(QuestionActivity.this, "Complete_first");
                        questDatas1.get(i).put("selected", false);
                    }
                }
                adapter1.notifyDataSetChanged();
                // Choosing a sex moves straight to the age page, index 1.
                viewPage.setCurrentItem(1, true);
                break;
            case R.id.back2://退回第一题
                // Each back button restores the cancel text before moving the pager to a fixed
                // index.
                setEText(R.id.cancle, "取消");
                viewPage.setCurrentItem(0, true);
                break;
            case R.id.back3://退回第二题
                setEText(R.id.cancle, "取消");
                viewPage.setCurrentItem(1, true);
                break;
            case R.id.back4://退回第三题
                setEText(R.id.cancle, "取消");
                viewPage.setCurrentItem(2, true);
                break;
            // Requires at least one selected category. If none is chosen, a toast shows and the
            // page stays; otherwise the pager moves to index 4.
            case R.id.next4://去第五题
                int tot = 0;
                for (int i = 0; i < questDatas4.size(); i++) {
                    if (questDatas4.get(i).getBoolean("selected"))
                        tot++;
                }
                if (tot < 1) {
                    UI.showToast(QuestionActivity.this, "请至少选择一项");
                } else {
                    viewPage.setCurrentItem(4, true);
                }
                break;
            // On the three-page pager, index 1 is the age page, the one before the attitude page.
            case R.id.back5:
                setEText(R.id.cancle, "取消");
                viewPage.setCurrentItem(1, true);
                break;
            case R.id.back6:
                setEText(R.id.cancle, "取消");
                viewPage.setCurrentItem(4, true);
                break;

            default:
                break;
        }
    }

    /**
     * Handles taps on list pages, chosen by the list's view id. Single-choice lists select the
     * tapped row, clear the rest, redraw and advance; the category list toggles instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.quest2_list_view:
                MobclickAgent.onEvent(QuestionActivity.this, "Complete_Second");
                for (int i = 0; i < questDatas2.size(); i++) {
                    if (position == i) {
                        MyRow row = questDatas2.get(i);
                        row.put("selected", true);
                    } else {
                        MyRow row = questDatas2.get(i);
                        row.put("selected", false);
                    }
                }
                adapter2.notifyDataSetChanged();
                // After an age choice the pager moves to index 2, the spending-attitude page.
                viewPage.setCurrentItem(2, true);
                break;
            case R.id.quest3_list_view:
                MyRow row = questDatas1.get(position);
                for (int i = 0; i < questDatas3.size(); i++) {
                    if (position == i) {
                        MyRow row1 = questDatas3.get(i);
                        row1.put("selected", true);
                    } else {
                        MyRow row1 = questDatas3.get(i);
                        row1.put("selected", false);
                    }
                }
                adapter3.notifyDataSetChanged();
                viewPage.setCurrentItem(3, true);
                break;
            // Multi-select capped at five. Tapping a selected row clears it. Tapping an unselected
            // row adds it only if fewer than five are selected, so with five chosen such a tap is
            // ignored until one is cleared.
            case R.id.quest4_list_view:// 可多选
                MyRow rowCancle = questDatas4.get(position);
                if (rowCancle.getBoolean("selected")) {
                    rowCancle.put("selected", false);
                    adapter4.notifyDataSetChanged();
                } else {
                    int tot = 0;
                    for (int i = 0; i < questDatas4.size(); i++) {
                        if (questDatas4.get(i).getBoolean("selected"))
                            tot++;
                    }
                    if (tot < 5) {// 选择的部落达到5个时就不能继续选择了，当然也可以反选取消而进入加选状态
                        for (int i = 0; i < questDatas4.size(); i++) {
                            if (position == i) {
                                MyRow row1 = questDatas4.get(i);
                                row1.put("selected", true);
                            }
                        }
                        adapter4.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.quest5_list_view:
                MobclickAgent.onEvent(QuestionActivity.this, "Complete_Third");
                for (int i = 0; i < questDatas5.size(); i++) {
                    if (position == i) {
                        MyRow row2 = questDatas5.get(i);
                        row2.put("selected", true);
                    } else {
                        MyRow row2 = questDatas5.get(i);
                        row2.put("selected", false);
                    }
                }
                adapter5.notifyDataSetChanged();
                // With the three pages built here, ViewPager clamps index 5 to the last index, 2,
                // so the pager stays on the attitude page.
                viewPage.setCurrentItem(5, true);
                break;
            case R.id.quest6_list_view:
                MyRow row5 = questDatas6.get(position);
                for (int i = 0; i < questDatas6.size(); i++) {
                    if (position == i) {
                        MyRow row6 = questDatas6.get(i);
                        row6.put("selected", true);
                    } else {
                        MyRow row6 = questDatas6.get(i);
                        row6.put("selected", false);
                    }
                }
                adapter6.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Shows or hides the cancel button, then repaints the indicators. For an answered user the
     * limit is 5, so it stays visible on all three pages. Otherwise it is visible on pages 0 and 1
     * and hidden on page 2.
     */
    @Override
    public void onPageSelected(int i) {
        if (isAswerQuestion) {
            if (i < 5) {
                findViewById(R.id.cancle).setVisibility(View.VISIBLE);
                findViewById(R.id.cancle).setEnabled(true);
            } else {
                findViewById(R.id.cancle).setVisibility(View.INVISIBLE);
                findViewById(R.id.cancle).setEnabled(false);
            }

            setLineColor(i);
        } else {
            if (i < 2) {
                findViewById(R.id.cancle).setVisibility(View.VISIBLE);
                findViewById(R.id.cancle).setEnabled(true);
            } else {
                findViewById(R.id.cancle).setVisibility(View.INVISIBLE);
                findViewById(R.id.cancle).setEnabled(false);
            }

            setLineColor(i);
        }


    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void setLineColor(int count) {
        for (int i = 0; i < lineIds.length; i++) {
            if (i == count) {
                findViewById(lineIds[i])
                        .setBackgroundDrawable(
                                getResources().getDrawable(
                                        R.drawable.red_radio_btn));
            } else {
                findViewById(lineIds[i])
                        .setBackgroundDrawable(
                                getResources().getDrawable(
                                        R.drawable.gray_radio_btn));
            }
        }
    }

    /**
     * Pager adapter over the prebuilt views in list. Each page's own view is used as its key
     * object, so isViewFromObject is a plain identity check.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The same view object is removed and later re-added by instantiateItem, so a page keeps
         * its list state while off screen.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * POSTs the JSON answers with the token. On a success code it starts Main2Activity and
     * finishes this screen; otherwise it shows the server's message.
     */
    private void setAnswerQuestionNetWork(String methodname, String dataRequestStr) {
        String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("access_token", BC.session.m.access_token);
        row.put("data", dataRequestStr);
        HttpUtils.getInstance().post(wsUrl, row, new com.rh.match.utils.CallBack() {

            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {


                    // 跳转新页面，并关闭本页
                    Intent intent = new Intent(QuestionActivity.this, Main2Activity.class);
                    startActivity(intent);

                    QuestionActivity.this.finish();
                } else {
                    UI.showToast(QuestionActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(QuestionActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object msg) {
                QuestionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(QuestionActivity.this);
                    }
                });
            }
        }, MyRow.class, QuestionActivity.this);
    }

    /**
     * Shows a confirm dialog with a transparent window background. Tapping its ok view dismisses
     * it and sends the answers through setAnswerQuestionNetWork.
     */
    public void showEditDialog(Context context,
                               String message) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_success_question, null);
        TextView confirm = (TextView) view.findViewById(R.id.ok);
        final Dialog dialog = new Dialog(context);
        Context dialogContext = dialog.getContext();
        // 根据名称获取对话框标题分隔线的id值
        final int divierId = dialogContext.getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        if (dialog.findViewById(divierId) != null)
            dialog.findViewById(divierId).setBackgroundColor(
                    Color.TRANSPARENT);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                MobclickAgent.onEvent(QuestionActivity.this, "FinishQuestion");
                // Both branches read the selections at the moment of confirmation, so changes made
                // after the finish check are still what gets sent.
                if (isAswerQuestion) {
                    // 获取几个选择参数的值
                    ArrayList<Integer> al1 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas1.size(); i++) {
                        if (questDatas1.get(i).getBoolean("selected")) {
                            int lab_sex = Integer.parseInt(questDatas1.get(i)
                                    .getString("real"));
                            al1.add(lab_sex);
                        }
                    }
                    ArrayList<Integer> al2 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas2.size(); i++) {
                        if (questDatas2.get(i).getBoolean("selected")) {
                            int lab_age = Integer.parseInt(questDatas2.get(i)
                                    .getString("real"));
                            al2.add(lab_age);
                        }
                    }
                    ArrayList<Integer> al3 = new ArrayList<Integer>();
                    al3.add(1);

                    // 兴趣爱好
                    ArrayList<Integer> al4 = new ArrayList<Integer>();
                    al4.add(1);

                    // 消费观念
                    ArrayList<Integer> al5 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas5.size(); i++) {
                        if (questDatas5.get(i).getBoolean("selected")) {
                            int lab_concept = Integer.parseInt(questDatas5.get(i)
                                    .getString("real"));
                            al5.add(lab_concept);
                        }
                    }

                    // 城市级别
                    ArrayList<Integer> al6 = new ArrayList<Integer>();
                    al6.add(1);

                    // Each label key holds a list of int codes. For example, choosing 女, 25-30岁
                    // and 冲动消费 puts [2], [2] and [3] under label_sex, label_age and label_concept,
                    // while stage, goods type and city level are fixed at [1].
                    MyRow row = new MyRow();
                    row.put("label_sex", al1);
                    row.put("label_age", al2);
                    row.put("label_stage", al3);
                    row.put("label_goodstype", al4);
                    row.put("label_concept", al5);
                    row.put("label_citylv", al6);

                    Gson gson = new Gson();
                    // Gson turns the row into the JSON text sent as the "data" form field.
                    String dataRequestStr = gson.toJson(row);
                    setAnswerQuestionNetWork("recommend/save-answer",
                            dataRequestStr);
                } else {
                    // 获取几个选择参数的值
                    ArrayList<Integer> al1 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas1.size(); i++) {
                        if (questDatas1.get(i).getBoolean("selected")) {
                            int lab_sex = Integer.parseInt(questDatas1.get(i)
                                    .getString("real"));
                            al1.add(lab_sex);
                        }
                    }
                    ArrayList<Integer> al2 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas2.size(); i++) {
                        if (questDatas2.get(i).getBoolean("selected")) {
                            int lab_age = Integer.parseInt(questDatas2.get(i)
                                    .getString("real"));
                            al2.add(lab_age);
                        }
                    }
                    ArrayList<Integer> al3 = new ArrayList<Integer>();
                    al3.add(1);

                    // 兴趣爱好
                    ArrayList<Integer> al4 = new ArrayList<Integer>();
                    al4.add(1);

                    ArrayList<Integer> al6 = new ArrayList<Integer>();
                    al6.add(1);

                    // 消费观念
                    ArrayList<Integer> al5 = new ArrayList<Integer>();
                    for (int i = 0; i < questDatas5.size(); i++) {
                        if (questDatas5.get(i).getBoolean("selected")) {
                            int lab_concept = Integer.parseInt(questDatas5.get(i)
                                    .getString("real"));
                            al5.add(lab_concept);
                        }
                    }

                    // This branch builds the same six keys from the same lists as the answered
                    // branch.
                    MyRow row = new MyRow();
                    row.put("label_sex", al1);
                    row.put("label_age", al2);
                    row.put("label_stage", al3);
                    row.put("label_goodstype", al4);
                    row.put("label_concept", al5);
                    row.put("label_citylv", al6);

                    Gson gson = new Gson();
                    String dataRequestStr = gson.toJson(row);
                    setAnswerQuestionNetWork("recommend/save-answer",
                            dataRequestStr);
                }
            }
        });
        // The dialog is shown before its window attributes are read back and reapplied.
        dialog.show();
        // 获取屏幕尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Touches outside the dialog do not close it, so sending needs the ok button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }

}
