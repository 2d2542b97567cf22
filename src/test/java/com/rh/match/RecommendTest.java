package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.prironor.photopicker.PhotoPickerActivity;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a recommendation with a picture from the phone's gallery. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Member.signIn();
    }

    /** Puts pictures into the phone's media store (Robolectric's), each a copy of the given file. */
    private static void gallery(int count, File content) throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            File file = new File(c.getString(0)); // the file the store keeps the picture in
            c.close();
            file.getParentFile().mkdirs();
            Files.copy(content.toPath(), file.toPath());
        }
    }

    @Test
    public void recommendGoodsWithPickedPhoto() throws Exception {
        gallery(1, new File("stubs/backend/img/g2.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String goodsPic = BC.INTERNET_URL.replaceAll("/web/.*", "/img/g1.png");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderRecommendActivity.class)
                .putExtra("goods_pic", goodsPic).putExtra("goods_name", "无线蓝牙耳机")
                .putExtra("goods_url", "").putExtra("goods_id", 1);
        OrderRecommendActivity a = Robolectric.buildActivity(OrderRecommendActivity.class, start).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1); // the add-picture row

        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, pick.intent.getIntExtra("max_num", 0));
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ((GridView) p.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        p.findViewById(R.id.photo_done).performClick();
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.et_des)).setText("音质很好");
        a.findViewById(R.id.ll_finish).performClick();
        Backend.await(a::isFinishing);
        assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        MyRow mine = Member.post("relation/get-user-rec", "access_token", BC.session.m.access_token);
        List recs = (List) ((LinkedTreeMap) mine.get("data")).get("dataList");
        assertEquals(1, recs.size());
        LinkedTreeMap rec = (LinkedTreeMap) recs.get(0);
        assertEquals("音质很好", rec.get("describe"));
        List pics = (ArrayList) rec.get("pic_list");
        assertEquals(goodsPic, pics.get(0));
        assertTrue(((String) pics.get(1)).contains("/upload/"));
    }

    @Test
    public void pickingPastTheLimitShowsToast() throws Exception {
        gallery(2, new File("stubs/backend/img/g2.png"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class).putExtra("max_num", 1);
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, start).setup().get();
        GridView grid = (GridView) p.findViewById(R.id.photo_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.photo_done).performClick();
        assertEquals(1, shadowOf(p).getResultIntent().getStringArrayListExtra("picker_result").size());
    }
}
