/*
 * Renders one selectable answer per row: its item text, plus a check icon visible only when
 * selected is true.
 */
package com.rh.match.adapter;

import android.view.View;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

public class FirstQuestsAdapter extends BaseAdapter {

    private BaseActivity activity;
    private MyData data;

    public FirstQuestsAdapter(BaseActivity context, MyData data) {
        super(context, R.layout.item_first_question, data);
        this.activity = context;
        this.data = data;

    }

    @Override
    protected void display(int position, View v, MyRow ro) {
        setEText(R.id.item, ro.getString("item"));
        // The position tag lets a tap handler on this view find the row in data.
        v.findViewById(R.id.ll_select_sex).setTag(position);
        if (ro.getBoolean("selected")) {
            v.findViewById(R.id.selected_icon).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the layout does not shift.
            v.findViewById(R.id.selected_icon).setVisibility(View.INVISIBLE);
        }
    }


}
