/*
 * Lists the path of every image in the media store, newest first, in a grid. Clicking an item adds
 * its path to the picked list or removes it, up to maxNum picks, and a tick marks each picked
 * item. The done label shows the count against the limit, and the done button returns the picked
 * paths in the order they were clicked.
 */
package com.prironor.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.clubank.device.BaseActivity;
import com.clubank.device.BaseAdapter;
import com.clubank.util.MyData;
import com.clubank.util.MyRow;
import com.clubank.util.UI;
import com.rh.match.R;

import java.util.ArrayList;

/**
 * Picks pictures of the phone's media store, newest first, up to "max_num". Done returns the
 * picked files' paths as the string list "picker_result"; back returns nothing.
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The limit from the "max_num" extra, 9 when the extra is absent.
     */
    private int maxNum;
    private MyData photos = new MyData();
    /**
     * Paths in the order they were picked; the adapter reads this list to draw the ticks.
     */
    private ArrayList<String> picked = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxNum = getIntent().getIntExtra("max_num", 9);
        // Only the file path column is read, so column 0 below is that DATA column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty and the screen still opens.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MyRow row = new MyRow();
                row.put("path", cursor.getString(0));
                photos.add(row);
            }
            cursor.close();
        }
        adapter = new PhotoAdapter(this, photos);
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        showCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photos.get(position).getString("path");
        // Clicking a picked item always unpicks it, even at the limit; only new picks are refused
        // then.
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() >= maxNum) {
            UI.showToast(this, "最多只能选择" + maxNum + "张图片");
            return;
        } else {
            picked.add(path);
        }
        showCount();
        // Redraws the grid so each tick follows the new picked state.
        adapter.notifyDataSetChanged();
    }

    private void showCount() {
        setEText(R.id.photo_done, "完成(" + picked.size() + "/" + maxNum + ")");
    }

    public void doWork(View view) {
        switch (view.getId()) {
            case R.id.photo_back:
                finish();
                break;
            case R.id.photo_done:
                Intent intent = new Intent();
                // The list is returned even when it is empty.
                intent.putStringArrayListExtra("picker_result", picked);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        PhotoAdapter(BaseActivity a, MyData data) {
            super(a, R.layout.item_photo_picker, data);
        }

        @Override
        protected void display(int position, View v, MyRow row) {
            String path = row.getString("path");
            Glide.with(a).load(path).into((ImageView) v.findViewById(R.id.photo_img));
            // Tick visibility is set in both cases because grid rows are recycled.
            if (picked.contains(path)) {
                show(v, R.id.photo_tick);
            } else {
                hide(v, R.id.photo_tick);
            }
        }
    }
}
