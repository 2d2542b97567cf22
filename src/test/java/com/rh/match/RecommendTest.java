/*
 * Tests recommending a goods item with pictures from the device gallery: the gallery is filled in
 * Robolectric's media store, PhotoPickerActivity picks from it, and OrderRecommendActivity uploads
 * the pictures and publishes the recommendation. Results are passed between the screens by hand
 * with receiveResult. The server's stored recommendation and the uploaded image are then read back
 * to check what was sent. One test makes the upload fail through a stale session, and one checks
 * the picker's selection limit.
 */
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
import com.rh.match.domain.MemberInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A recommendation with a picture from the phone's gallery. */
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
            // Inserting a row yields its content Uri, and querying that Uri's DATA column gives
            // the file path the store assigned to it.
            Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            File file = new File(c.getString(0)); // the file the store keeps the picture in
            c.close();
            // The store only records a path, so the folders are created and the image bytes copied
            // there for the picker to load.
            file.getParentFile().mkdirs();
            Files.copy(content.toPath(), file.toPath());
        }
    }

    /** A PNG photo of the given size. */
    private static File photo(int width, int height) throws Exception {
        // Writes an all-black RGB PNG under target/, named by its size, and returns the file.
        File f = new File("target/photo-" + width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void recommendGoodsWithPickedPhoto() throws Exception {
        gallery(1, photo(1200, 1600)); // a camera-size photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds the goods picture URL on the same server by replacing everything from /web/ in
        // the base URL with /img/g1.png.
        String goodsPic = BC.INTERNET_URL.replaceAll("/web/.*", "/img/g1.png");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderRecommendActivity.class)
                .putExtra("goods_pic", goodsPic).putExtra("goods_name", "无线蓝牙耳机")
                .putExtra("goods_url", "").putExtra("goods_id", 1);
        OrderRecommendActivity a = Robolectric.buildActivity(OrderRecommendActivity.class, start).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        // Grid position 0 holds the goods picture, so position 1 is the add cell.
        grid.performItemClick(null, 1, 1); // the add-picture row

        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The picker is allowed up to five pictures.
        assertEquals(5, pick.intent.getIntExtra("max_num", 0));
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ((GridView) p.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        p.findViewById(R.id.photo_done).performClick();
        assertTrue(p.isFinishing());
        // The picker's result is passed back by hand; the grid then holds the goods picture, the
        // picked photo and the add cell, three items.
        shadowOf(a).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.et_des)).setText("音质很好");
        int[] starts = Member.animationStarts(a);
        a.findViewById(R.id.ll_finish).performClick();
        Backend.await(a::isFinishing);
        assertEquals(0, starts[1]); // the loading animation started on the main thread
        assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The member has one recommendation, with the text and two pictures: the goods URL first
        // and the uploaded photo second.
        MyRow mine = Member.post("relation/get-user-rec", "access_token", BC.session.m.access_token);
        List recs = (List) ((LinkedTreeMap) mine.get("data")).get("dataList");
        assertEquals(1, recs.size());
        LinkedTreeMap rec = (LinkedTreeMap) recs.get(0);
        assertEquals("音质很好", rec.get("describe"));
        List pics = (ArrayList) rec.get("pic_list");
        assertEquals(goodsPic, pics.get(0));
        assertTrue(((String) pics.get(1)).contains("/upload/"));
        // Downloads the uploaded image to check its size: the 1200x1600 photo halved is 600x800.
        BufferedImage sent = ImageIO.read(new URL((String) pics.get(1)));
        assertEquals(600, sent.getWidth()); // decoded at half size, to fit 480x800
        assertEquals(800, sent.getHeight());
    }

    @Test
    public void failedUploadLetsTheMemberTryAgain() throws Exception {
        // Uses an image from the stub backend's files as the gallery picture.
        gallery(1, new File("stubs/backend/img/g2.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderRecommendActivity.class)
                .putExtra("goods_pic", "").putExtra("goods_name", "无线蓝牙耳机")
                .putExtra("goods_url", "").putExtra("goods_id", 1);
        OrderRecommendActivity a = Robolectric.buildActivity(OrderRecommendActivity.class, start).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ((GridView) p.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        p.findViewById(R.id.photo_done).performClick();
        shadowOf(a).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        ((EditText) a.findViewById(R.id.et_des)).setText("音质很好");

        // the member signed in again elsewhere: the upload is refused (401)
        String phone = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        // The same phone signs in twice, and the first sign-in's MemberInfo is put back as the
        // session, so requests carry the older token.
        MemberInfo me = Member.signIn(phone);
        Member.signIn(phone);
        BC.session.m = me;
        a.findViewById(R.id.ll_finish).performClick();
        Backend.await(() -> "图片上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The finish button is enabled again and the screen stays open, so the member can try
        // again.
        assertTrue(a.findViewById(R.id.ll_finish).isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pickingPastTheLimitShowsToast() throws Exception {
        gallery(2, new File("stubs/backend/img/g2.png"));
        // The picker is started directly with a limit of one picture.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class).putExtra("max_num", 1);
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, start).setup().get();
        GridView grid = (GridView) p.findViewById(R.id.photo_grid);
        grid.performItemClick(null, 0, 0);
        // The second pick goes past the limit and is refused with a toast.
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.photo_done).performClick();
        // The result lists only the first picture.
        assertEquals(1, shadowOf(p).getResultIntent().getStringArrayListExtra("picker_result").size());
    }
}
