/*
 * Lists the logged-in user's addresses and lets the user set a default, delete, edit or add one,
 * and can also return a chosen address to the screen that opened it. The list is fetched again on
 * every onResume, so changes made in the add and edit screens show when the user comes back.
 * Set-default and delete change addressList in place after the server reports success. Row buttons
 * carry their list position as the view tag; doWork stores it in pos_set_default or pos_delete for
 * the response callbacks. When the extra isfromEditorder is "1", tapping a row returns that row as
 * JSON under "row" with RESULT_OK.
 */
package com.rh.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.JsonUtil;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.AddressAdapter;
import com.rh.match.domain.BC;
import com.rh.match.utils.CallBack;
import com.rh.match.utils.HttpUtils;
import com.rh.match.utils.LogOutDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/*****
 * 功能：地址选择
 *****/
public class SelectAddressActivity extends BaseActivity {

    /**
     * Rows behind the adapter, rebuilt from each non-empty fetch and changed directly by the
     * set-default and delete callbacks.
     */
    private MyData addressList;

    private AddressAdapter adapter;

    /**
     * Positions saved by doWork. The delete and set-default callbacks read them when the response
     * arrives, not when the request is sent.
     */
    private int pos_delete;
    private int pos_set_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        TextView back_shop_des = (TextView) findViewById(R.id.back_shop_des);
        // One icon font draws both the back glyph and the add glyph.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        back_shop_des.setTypeface(iconFont);
        TextView tv_add_font = (TextView) findViewById(R.id.tv_add_font);
        tv_add_font.setTypeface(iconFont);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the list each time the screen returns to
        // the front, including after adding or editing an address.
        getAddressListNetWork("user/address-list");
    }


    public void initListView(ArrayList data) {
        // An empty list shows the empty view and hides the list, leaving the old addressList and
        // adapter as they were.
        if (data.size() == 0) {
            findViewById(R.id.empty_address_list).setVisibility(View.VISIBLE);
            findViewById(R.id.list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_address_list).setVisibility(View.GONE);
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            ListView list = (ListView) findViewById(R.id.list);

            // The Gson list goes through JSON into a MyData that both the adapter and the row
            // actions index by position.
            String str = new Gson().toJson(data);
            addressList = JsonUtil.getMyData(str);
            adapter = new AddressAdapter(SelectAddressActivity.this, addressList);
            list.setAdapter(adapter);

        }

    }

    /*****
     * 功能：获取用户地址列表
     *****/
    public void getAddressListNetWork(String medthname) {
        final String wsUrl = BC.INTERNET_URL + medthname;
        HashMap<String, String> row = new HashMap<>();
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    // The addresses sit in data.list of the response.
                    ArrayList listArray = (ArrayList) ((LinkedTreeMap) row.get("data")).get("list");
                    initListView(listArray);
                } else {
                    UI.showToast(SelectAddressActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectAddressActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectAddressActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }

    /**
     * Asks for confirmation before deleting the address with this id; only the confirm button
     * sends the delete.
     */
    public void showEditDialog(Context context, int posDele, final int id) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_address, null);
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        TextView confirm = (TextView) view.findViewById(R.id.ok);
        final Dialog dialog = new Dialog(context);
        Context context1 = dialog.getContext();
        // Looks up the platform dialog's title divider by resource name and makes it transparent;
        // not every dialog theme has one.
        int divierId = context1.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setContentView(view);
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //进行删除操作
                deleteAddressNetWork(id, "user/address-delete");
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Touching outside the dialog does not close it, so only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(p);
    }


    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.icon_add:
                // Adding needs a login: a null or empty token shows a login prompt instead.
                if(BC.session.m.access_token!=null){
                    if(!TextUtils.isEmpty(BC.session.m.access_token)){
                        startActivity(new Intent(this, AddAddressActivity.class));
                    }else{
                        UI.showToast(SelectAddressActivity.this, "请先登录");
                    }
                }else{
                    UI.showToast(SelectAddressActivity.this, "请先登录");
                }

                break;
            case R.id.ll_item_click:
                //点击事件
                int position = (int) view.getTag();
                String r = new Gson().toJson(addressList.get(position));
                // The tapped row is returned only when the caller passed isfromEditorder "1";
                // otherwise the tap does nothing.
                if (getIntent().getStringExtra("isfromEditorder") != null && ("1".equals(getIntent().getStringExtra("isfromEditorder")))) {
                    Intent i = new Intent();
                    i.putExtra("row", r);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                break;
            case R.id.ll_select_normal:
                pos_set_default = (int) view.getTag();
                // Choosing an address that is already the default sends no request.
                if (addressList.get(pos_set_default).getInt("is_default") != 1) {
                    int address_id = addressList.get(pos_set_default).getInt("id");
                    setNormalAddressNetWork(address_id, "user/address-set-default");
                }
                break;
            case R.id.delete_my_address:
                pos_delete = (int) view.getTag();
                // The default address cannot be deleted; its delete button opens no dialog.
                if (addressList.get(pos_delete).getInt("is_default") != 1) {
                    //选择是否删除
                    int address_id = addressList.get(pos_delete).getInt("id");
                    showEditDialog(this, pos_delete, address_id);
                }
                break;
            case R.id.edit_my_address:
                //编辑我的地址
                int pos_edit = (int) view.getTag();
                // The row goes to the edit screen as JSON under editRow, and onResume reloads the
                // list on return.
                String editRow = new Gson().toJson(addressList.get(pos_edit));
                startActivity(new Intent(this, EditAddressActivity.class).
                        putExtra("editRow", editRow));
                break;
            default:
                break;
        }
    }

    /*****
     * 功能：设置默认地址
     *****/
    public void setNormalAddressNetWork(int address_id, String methodname) {
        final String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("address_id", "" + address_id);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(SelectAddressActivity.this, row.getString("msg"));
                    // Clears the flag on every other row, then sets it on the chosen one, so at
                    // most one row is marked default. Example: with A marked default and C chosen
                    // at position 2, A becomes 0 and C becomes 1.
                    for (int i = 0; i < addressList.size(); i++) {
                        if (i != pos_set_default) {
                            if (addressList.get(i).getInt("is_default") == 1) {
                                addressList.get(i).put("is_default", 0);
                            }
                        }
                    }
                    addressList.get(pos_set_default).put("is_default", 1);
                    adapter.notifyDataSetChanged();
                } else {
                    UI.showToast(SelectAddressActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectAddressActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectAddressActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }


    /*****
     * 功能：删除地址
     *****/
    public void deleteAddressNetWork(int address_id, String methodname) {
        final String wsUrl = BC.INTERNET_URL + methodname;
        HashMap<String, String> row = new HashMap<>();
        row.put("address_id", "" + address_id);
        row.put("access_token", BC.session.m.access_token);
        HttpUtils.getInstance().get(wsUrl, row, new CallBack() {
            @Override
            public void onSuccess(Object o) {
                MyRow row = (MyRow) o;
                if (row.getDouble("code") == BC.SUCCCODE) {
                    UI.showToast(SelectAddressActivity.this, row.getString("msg"));
                    // Removes the row at the saved position locally instead of fetching the list
                    // again.
                    addressList.remove(pos_delete);
                    adapter.notifyDataSetChanged();
                } else {
                    UI.showToast(SelectAddressActivity.this, row.getString("msg"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                UI.showToast(SelectAddressActivity.this, "服务器异常");
            }

            @Override
            public void onLogOut(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogOutDialogUtils.getInstance().showLogOutDialog(SelectAddressActivity.this);
                    }
                });
            }
        }, MyRow.class, this);
    }
}
