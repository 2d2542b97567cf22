/*
 * Fills each cell of an image grid. A row whose pic_url equals "123" becomes the add-photo cell,
 * with an icon-font label; any other row shows its picture, loaded by Glide into a rounded image
 * view. Each cell's remove button is tagged with the cell's position.
 */
package com.rh.match.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.rh.match.R;
import com.rh.match.view.XCRoundRectImageView;

public class AddSkuImgAdapter extends BaseAdapter {
    private BaseActivity activity;

    public AddSkuImgAdapter(BaseActivity activity, MyData data) {
        super(activity, R.layout.item_add_sku_img, data);
        this.activity = activity;
    }

    @Override
    protected void display(int position, View v, MyRow o) {
        XCRoundRectImageView ig = (XCRoundRectImageView) v.findViewById(R.id.img_my_like);
        // Rows can be recycled, so both branches set the visibility of both containers explicitly.
        if (o.getString("pic_url").equals("123")) {
            TextView tv_photo = (TextView) v.findViewById(R.id.tv_photo);  //拍照
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "iconfont.ttf");
            tv_photo.setTypeface(tf);
            v.findViewById(R.id.ll_select_photo).setVisibility(View.VISIBLE);  //上传界面
            v.findViewById(R.id.ll_all_show_img).setVisibility(View.GONE);  //显示图片界面
        } else {
            v.findViewById(R.id.ll_select_photo).setVisibility(View.GONE);
            v.findViewById(R.id.ll_all_show_img).setVisibility(View.VISIBLE);
            Glide.with(activity).load(o.getString("pic_url")).asBitmap().into(ig);
        }
        // The position tag is set in both branches, including on the add-photo cell.
        v.findViewById(R.id.ll_remove_img).setTag(position);
    }
}
