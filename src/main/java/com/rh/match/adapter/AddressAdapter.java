/*
 * Shows one saved address per row: name, mobile and address text, plus a checked or unchecked icon
 * depending on is_default.
 */
package com.rh.match.adapter;

import android.view.View;
import android.widget.ImageView;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

public class AddressAdapter extends BaseAdapter {
    private BaseActivity activity;
    private MyData data;

    public AddressAdapter(BaseActivity activity, MyData data) {
        super(activity, R.layout.item_address, data);
        this.activity = activity;
        this.data =data;
    }

    @Override
    protected void display(int position, View v, MyRow o) {
        setEText(v, R.id.name, o.getString("name"));
        setEText(v, R.id.phone, o.getString("mobile"));
        setEText(v, R.id.address, o.getString("address"));
        ImageView iv_check = (ImageView) v.findViewById(R.id.normal_icon);
        // Any value other than 1 counts as not default. Both branches set the icon so that a
        // recycled row does not keep an old check mark.
        if (o.getInt("is_default") == 1) {
            iv_check.setImageDrawable(activity.getResources().getDrawable(R.mipmap.checked));
        } else {
            iv_check.setImageDrawable(activity.getResources().getDrawable(R.mipmap.unchecked));
        }
        // All four clickable areas carry the row position as their tag, so a handler can find the
        // address by its index in the same data.
        v.findViewById(R.id.delete_my_address).setTag(position);  //删除地址
        v.findViewById(R.id.edit_my_address).setTag(position); //编辑地址
        v.findViewById(R.id.ll_select_normal).setTag(position); //选中
        v.findViewById(R.id.ll_item_click).setTag(position); //选中
    }
}
