/*
 * Renders one group per row: a title and a grid of at most four items taken from the group's
 * nested "data" list, shown through MyLikeSmallAdapter. The three-dot menu is hidden for the group
 * titled "所有适合" and shown for every other group, tagged with the row position. The detail area is
 * always tagged with the position.
 */
package com.rh.match.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;

public class BigMyShiHeAdapter extends BaseAdapter {
    private BaseActivity activity;

    private MyData data1;

    public BigMyShiHeAdapter(BaseActivity activity, MyData data) {
        super(activity, R.layout.shihe_big_item, data);
        this.activity = activity;
        this.data1 = data;
    }

    @Override
    protected void display(int position, View v, MyRow o) {
        setEText(v, R.id.title, o.getString("title"));  //适合标题
        GridView gv = (GridView) v.findViewById(R.id.gridView);
        //三个点
        LinearLayout l_more_san_dian = (LinearLayout) v.findViewById(R.id.ll_more_sandian);
        //跳入详情
        LinearLayout l_click = (LinearLayout) v.findViewById(R.id.ll_click);

        l_click.setTag(position);  //点击事件
        // The nested "data" value must already be a MyData. An empty one hides the grid, and only
        // the menu visibility is then decided.
        MyData data_like_children = (MyData) o.get("data");
        if (data_like_children.size() == 0) {
            gv.setVisibility(View.GONE);
            if (o.getString("title").equals("所有适合")) {
                l_more_san_dian.setVisibility(l_more_san_dian.GONE);
                l_more_san_dian.setTag(position);
            } else {
                l_more_san_dian.setVisibility(l_more_san_dian.VISIBLE);
                l_more_san_dian.setTag(position);
            }
        } else {
            if (o.getString("title").equals("所有适合")) {
                l_more_san_dian.setVisibility(l_more_san_dian.GONE);
                gv.setVisibility(View.VISIBLE);
                MyData data_like_children2 = (MyData) o.get("data");
                MyData data_like_children3 = new MyData();
                // Over four children, only the first four are copied into a new MyData. For
                // example, 7 children show indices 0 to 3, while 3 children pass the original list
                // as it is.
                if (data_like_children2.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        MyRow row2 = data_like_children2.get(j);
                        data_like_children3.add(row2);
                    }
                    // data1.get(position) is the same group row as o; it is handed to the small
                    // adapter together with the children.
                    MyLikeSmallAdapter adapter = new MyLikeSmallAdapter(activity, data_like_children3, data1.get(position));
                    gv.setAdapter(adapter);
                } else {
                    MyLikeSmallAdapter adapter = new MyLikeSmallAdapter(activity, data_like_children2, data1.get(position));
                    gv.setAdapter(adapter);
                }
            } else {
                // Same grid rules as the branch above, except that the menu is shown and tagged.
                l_more_san_dian.setVisibility(l_more_san_dian.VISIBLE);
                l_more_san_dian.setTag(position);
                gv.setVisibility(View.VISIBLE);
                MyData data_like_children2 = (MyData) o.get("data");
                MyData data_like_children3 = new MyData();
                if (data_like_children2.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        MyRow row2 = data_like_children2.get(j);
                        data_like_children3.add(row2);
                    }
                    MyLikeSmallAdapter adapter = new MyLikeSmallAdapter(activity, data_like_children3, data1.get(position));
                    gv.setAdapter(adapter);
                } else {
                    MyLikeSmallAdapter adapter = new MyLikeSmallAdapter(activity, data_like_children2, data1.get(position));
                    gv.setAdapter(adapter);
                }

            }
        }

    }
}
