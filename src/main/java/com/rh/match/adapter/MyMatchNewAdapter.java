/*
 * Feeds a sticky-header list in which each entry of data shows its date and a grid of goods
 * images. The same entry also supplies the header text for its position. Both getView and
 * getHeaderView convert the entry's "time" field from seconds to milliseconds. They format it in
 * the device's default time zone as year, month and day, each followed by its Chinese character.
 * Rows reuse their child views through a Holder kept in the view tag, while headers reuse only the
 * inflated layout.
 */
package com.rh.match.adapter;

import java.text.SimpleDateFormat;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.clubank.device.BaseActivity;
import com.clubank.util.MyData;
import com.rh.match.R;
import com.rh.match.view.MyGridView;
import com.rh.match.view.StickyListView;

import java.util.Date;

public class MyMatchNewAdapter extends StickyListView.StickyListAdapter {

    /**
     * Kept by reference; getCount, getItem and both view methods read it live on each call.
     */
    private MyData data;
    private BaseActivity mContext;

    public MyMatchNewAdapter(BaseActivity activity, MyData data) {
        this.data = data;
        mContext = activity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the entry.
        return position;
    }

    /**
     * Dates are formatted with java.text.SimpleDateFormat, which every API level has.
     */
    @RequiresApi(api = 24)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no view to recycle, so the layout is inflated and its
        // Holder stored as the tag; otherwise the tag is a Holder from an earlier call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_match_new, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        Date date2 = new Date();
        long times = Long.parseLong(data.get(position).getString("time")) * 1000;
        date2.setTime(times);
        String Ydate = format.format(date2);
        String[] y_m_d = Ydate.split("-");
        // Non-padded fields mean single-digit months and days carry no leading zero in the joined
        // text.
        String Sdate = y_m_d[0] + "年" + y_m_d[1] + "月" + y_m_d[2] + "日";
        holder.textView.setText("" + Sdate);

        // A new grid adapter is made on every bind; the entry's ImgData must be a MyData or the
        // cast throws.
        MyLikeMemberAdapter adapter = new MyLikeMemberAdapter(mContext,
                (MyData) data.get(position).get("ImgData"));
        holder.itemGv.setAdapter(adapter);

        holder.itemGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return convertView;
    }

    /**
     * Caches the two looked-up views so a recycled row skips findViewById.
     */
    class Holder {
        TextView textView;
        MyGridView itemGv;

        public Holder(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.title_date_day);
            itemGv = (MyGridView) itemView.findViewById(R.id.item_grid);
        }
    }

    @RequiresApi(api = 24)
    @Override
    public View getHeaderView(View convertView, ViewGroup container, int position) {
        // Only the inflated layout is reused; the header_test view is looked up again on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.header_test, container, false);
        }
        // This is the same conversion as in getView, so a header shows the same text as the row at
        // that position.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        Date date2 = new Date();
        long times = Long.parseLong(data.get(position).getString("time")) * 1000;
        date2.setTime(times);
        String Ydate = format.format(date2);
        String[] y_m_d = Ydate.split("-");
        String Sdate = y_m_d[0] + "年" + y_m_d[1] + "月" + y_m_d[2] + "日";
        ((TextView) convertView.findViewById(R.id.header_test)).setText(Sdate);
        return convertView;
    }
}
