/*
 * Drives the member centre and the profile-editing screens under Robolectric against the test
 * backend, signing in through Member and waiting on asynchronous results with Backend.await. Each
 * test builds activities directly, follows the intents they start with
 * shadowOf(...).getNextStartedActivity() and hands results back with receiveResult, because
 * Robolectric does not route results between activities. Popups are reached through the
 * application shadow's latest popup window, so each popup lookup has to follow the click that
 * opens it. Static state in BC is shared by every test in the JVM, so setUp resets it and a test
 * that changes BC.INTERNET_URL restores it.
 */
package com.rh.match;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.swipecards.QuestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile (MemberCenterActivity) and its editing screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so that requests made in onCreate reach the test
        // server.
        Backend.start();
        // Both BC flags are static and survive from one test to the next; resetting them here
        // keeps one test's state out of the next.
        BC.isRecommendEnd = false;
        BC.isDeletedManger = false;
    }

    /**
     * Reads a TextView's current text as a String; a ClassCastException follows if the id names
     * another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recently shown PopupWindow of the whole application, or null if there is
     * none; it does not tell apart popups of different activities.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void memberCenterShowsInfoTabsLikesDeleteShareAndClear() throws Exception {
        Member.signIn("13800000001"); // 小雨: likes 5 goods, mutual with 阿杰
        // Publishing one recommendation as this member is what makes the recommend tab count read
        // 1 below.
        Member.post("relation/publish-rec", "access_token", BC.session.m.access_token,
                "goods_id", "3", "goods_name", "G3", "describe", "nice", "pic_list", "[]");
        final MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // The profile arrives asynchronously, so the test waits until both the name and the like
        // count are in before asserting anything that depends on them.
        Backend.await(() -> "小雨".equals(text(a, R.id.username)) && text(a, R.id.tv_xh).equals("适合(5)"));
        assertEquals("1", text(a, R.id.fans_count));
        assertEquals("推荐(1)", text(a, R.id.tv_tj));
        final ListView goods = (ListView) a.findViewById(R.id.my_list_list);
        assertEquals(1, goods.getAdapter().getCount());

        a.findViewById(R.id.ll_recommend_pannal).performClick();
        final ListView recs = (ListView) a.findViewById(R.id.my_list_list_recommend);
        // The wait checks the child views and not only the adapter, because the like button below
        // is reached through the first child row.
        Backend.await(() -> recs.getAdapter() != null && recs.getChildCount() == 1);
        // Liking the member's own recommendation raises its like count from 0 to 1.
        recs.getChildAt(0).findViewById(R.id.ll_like).performClick();
        Backend.await(() -> "1".equals(((TextView) recs.getChildAt(0).findViewById(R.id.like_num)).getText().toString()));

        a.findViewById(R.id.share_member).performClick();
        // The share popup may not be showing right after the click, so the test polls until it is
        // before using popup().
        Backend.await(() -> popup() != null
                && popup().isShowing());
        popup().getContentView().findViewById(R.id.wx_share_friend).performClick();
        // The share is observed through its log line under the ShareAction tag, which names the
        // poster image and the target platform.
        Backend.await(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("/img/poster.png to WEIXIN"));

        // The small menu's first button deletes the recommendation, and both the list and the tab
        // count drop to zero.
        recs.getChildAt(0).findViewById(R.id.menu_small).performClick();
        popup().getContentView().findViewById(R.id.btn_one).performClick();
        Backend.await(() -> recs.getAdapter().getCount() == 0 && text(a, R.id.tv_tj).equals("推荐(0)"));

        a.findViewById(R.id.ll_like_pannal).performClick();
        // On the like tab, the page menu's third button clears the likes, taking the count from 5
        // to 0.
        a.findViewById(R.id.mymatch_menu).performClick();
        popup().getContentView().findViewById(R.id.btn_three).performClick();
        Backend.await(() -> text(a, R.id.tv_xh).equals("适合(0)"));

        // Each getNextStartedActivity call takes the oldest unread started intent, so every click
        // is checked right after it to pair each button with its screen.
        a.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.my_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_add_recommend).performClick();
        assertEquals(UserAddSkuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // 爱好: the questionnaire opens with its way back
        a.findViewById(R.id.my_like).performClick();
        Intent hobby = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), hobby.getComponent().getClassName());
        // The questionnaire is built from the started intent itself, so the extras the member
        // centre puts in it decide whether the top header is visible.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(QuestionActivity.class, hobby).setup().get()
                .findViewById(R.id.ll_head_top_view).getVisibility());
    }

    @Test
    public void editUserInfoSavesNicknameBirthdaySexAndUploadedAvatar() throws Exception {
        String phone = Member.signIn().name; // a new member's nickname is his phone number
        final MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // The centre masks the middle four digits: for 13912345678 it shows the first three, four
        // stars, then everything from index 7, giving 139****5678.
        Backend.await(() -> text(center, R.id.username).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
        center.findViewById(R.id.head_icon).performClick();
        Intent big = shadowOf(center).getNextStartedActivity();
        BigHeadImageActivity bigHead = Robolectric.buildActivity(BigHeadImageActivity.class, big).setup().get();
        // A tap anywhere on the big avatar screen closes it.
        bigHead.findViewById(R.id.all).performClick();
        assertTrue(bigHead.isFinishing());
        center.findViewById(R.id.edit_member_info).performClick();
        final EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        // The edit screen shows the full, unmasked nickname.
        Backend.await(() -> text(a, R.id.nike).equals(phone));

        a.findViewById(R.id.ll_edit_nike).performClick();
        Intent toNike = shadowOf(a).getNextStartedActivity();
        EditNikeNameActivity nike = Robolectric.buildActivity(EditNikeNameActivity.class, toNike).setup().get();
        ((TextView) nike.findViewById(R.id.et_nike_name)).setText("小新");
        nike.findViewById(R.id.ll_save).performClick();
        // The nickname screen's result is handed back by hand, and the edit screen shows the new
        // name at once, with no wait.
        shadowOf(a).receiveResult(toNike, shadowOf(nike).getResultCode(), shadowOf(nike).getResultIntent());
        assertEquals("小新", text(a, R.id.nike));

        a.findViewById(R.id.select_bridthday).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1995, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued main-looper work lets the dialog's click take effect before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-03-12", text(a, R.id.tv_brithday));
        assertEquals("双鱼座", text(a, R.id.start_z));
        a.findViewById(R.id.ll_select_sex).performClick();
        // The sex popup's first button is 男, which the server later reports as gender 1.
        popup().getContentView().findViewById(R.id.btn_one).performClick();
        assertEquals("男", text(a, R.id.tv_sex));

        a.findViewById(R.id.save).performClick();
        // Save becomes disabled once the save has gone through, so this wait marks the end of the
        // request.
        Backend.await(() -> !a.findViewById(R.id.save).isEnabled());

        // The avatar flow checks these three permissions; granting them up front lets the camera
        // intent start directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.delect_head_pic).performClick();
        popup().getContentView().findViewById(R.id.btn_carme).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // A RESULT_OK camera result with no data intent is enough for the screen to move on to
        // cropping.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop intent names its target file in the "output" Uri; the test writes a 30x30 JPEG
        // there so the returned crop has a real file to upload.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // After the upload the save button is enabled again, and a second save sends the new
        // avatar together with the other fields.
        Backend.await(() -> a.findViewById(R.id.save).isEnabled());
        a.findViewById(R.id.save).performClick();
        Backend.await(() -> !a.findViewById(R.id.save).isEnabled());
        // Reads the profile back from the server; Gson parses JSON numbers as doubles, hence
        // 19950312.0 and 1.0.
        LinkedTreeMap info = (LinkedTreeMap) Member.post("user/user-info", "access_token", BC.session.m.access_token).get("data");
        assertEquals("小新", info.get("nickname"));
        assertEquals(19950312.0, info.get("birthday"));
        assertEquals(1.0, info.get("gender"));
        assertTrue(((String) info.get("avatar_url")).contains("/upload/"));

        a.findViewById(R.id.select_address).performClick();
        // The address row only starts the address screen.
        assertEquals(SelectAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendationsScrollAfterAFailedMatchPageAndPageToTheEnd() throws Exception {
        Member.signIn();
        // 41 recommendations make three pages of 20, 20 and 1.
        for (int i = 0; i < 41; i++) {
            Member.post("relation/publish-rec", "access_token", BC.session.m.access_token,
                    "goods_id", "3", "goods_name", "G3", "describe", "rec " + i, "pic_list", "[]");
        }
        // no server while the page opens: the first match page fails
        final MemberCenterActivity a = Backend.fails(() -> Robolectric.buildActivity(MemberCenterActivity.class).setup().get());
        // The recommend tab loads its own first page after the failed match page, so its list
        // still reaches 20.
        a.findViewById(R.id.ll_recommend_pannal).performClick();
        final ListView recs = (ListView) a.findViewById(R.id.my_list_list_recommend);
        Backend.await(() -> recs.getAdapter() != null && recs.getAdapter().getCount() == 20);
        ((ScrollView) a.findViewById(R.id.scroll_view)).scrollTo(0, 2000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_pannal).getVisibility());

        // Calling the bottom listener directly stands for reaching the end of the list; each call
        // loads one more page, taking the count from 20 to 40 to 41.
        a.onScrollBottomListener(true);
        Backend.await(() -> recs.getAdapter().getCount() == 40);
        a.onScrollBottomListener(true);
        Backend.await(() -> recs.getAdapter().getCount() == 41);
    }

    @Test
    public void avatarPhotoWaitsForPermissionsAndAFailedUploadSaysSo() throws Exception {
        Member.signIn();
        final EditUserInfoActivity a = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three permissions are answered as denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        a.findViewById(R.id.delect_head_pic).performClick();
        popup().getContentView().findViewById(R.id.btn_carme).performClick();
        // The test answers the camera request with code 123 and all three permissions, and the
        // album request with code 111 and only the two storage ones.
        a.onRequestPermissionsResult(123, asked, denied);
        a.findViewById(R.id.delect_head_pic).performClick();
        popup().getContentView().findViewById(R.id.btn_pics).performClick();
        a.onRequestPermissionsResult(111, new String[]{asked[1], asked[2]}, new int[]{denied[1], denied[2]});
        // Draining every started intent checks that no camera or album screen opened while denied,
        // and empties the queue so that the album intent is the next one read below.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction()); // only the prompts
        }

        // granted: a picture is picked and cropped, and the server refuses the upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        a.findViewById(R.id.delect_head_pic).performClick();
        popup().getContentView().findViewById(R.id.btn_pics).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        // The album returns a content Uri for the picked image, and the screen goes on to the crop
        // intent.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Pointing BC.INTERNET_URL at a path the server does not have makes the upload fail; the
        // finally block restores it because the field is static and later tests rely on it.
        String url = BC.INTERNET_URL;
        BC.INTERNET_URL = url + "missing/";
        try {
            shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
            Backend.await(() -> "图片上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BC.INTERNET_URL = url;
        }
    }
}
