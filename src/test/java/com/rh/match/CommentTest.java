package com.rh.match;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.clubank.util.MyData;
import com.google.gson.Gson;
import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.adapter.CommentAdapter;
import com.rh.match.adapter.CommentTwoAdapter;
import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Comments on a recommendation and replies to a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * The author's token, used to read the messages the author receives and to publish comments as
     * the author.
     */
    private String author;
    /**
     * The recommendation id from the publish reply, passed to every screen as the rec_id extra.
     */
    private int rec;

    /** Another member has recommended goods; a fresh member is signed in. */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        author = Member.signIn().access_token;
        // Gson turns the JSON reply into LinkedTreeMap objects and reads its numbers as Double,
        // hence the cast to Number before intValue.
        rec = ((Number) ((LinkedTreeMap) Member.post("relation/publish-rec", "access_token", author, "type", "2",
                "goods_id", "1", "goods_name", "耳机", "describe", "好用", "pic_list", "[]").get("data"))
                .get("rec_id")).intValue();
        Member.signIn();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void commentThenReplyToItAndToAReply() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("rec_id", rec).putExtra("isFromMemberCenter", "true");
        final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
        // The count label shows zero only after the first load has come back from the freshly
        // reset backend.
        Backend.await(() -> text(c, R.id.tv_comment_num).equals("评论（0）"));
        ((EditText) c.findViewById(R.id.et_comment)).setText("看起来不错");
        c.findViewById(R.id.ll_comment).performClick();
        final ListView comments = (ListView) c.findViewById(R.id.comment_list);
        // Both the label and the adapter's count must reach one, so the posted comment has been
        // loaded again from the server and not only counted.
        Backend.await(() -> text(c, R.id.tv_comment_num).equals("评论（1）")
                && comments.getAdapter().getCount() == 1);
        List<?> msgs = (List<?>) ((LinkedTreeMap) Member.post("relation/msg-reclist", "access_token", author)
                .get("data")).get("dataList");
        // The newest message in the author's list is the one this comment caused; the test checks
        // the msg_type the backend gives it.
        assertEquals(8, ((Number) ((LinkedTreeMap) msgs.get(0)).get("msg_type")).intValue());

        // The click, with no row view, only starts an activity; Robolectric does not launch it, so
        // the intent is taken from the shadow and built by hand.
        comments.performItemClick(null, 0, 0);
        Intent i = shadowOf(c).getNextStartedActivity();
        final CommentTwoActivity t = Robolectric.buildActivity(CommentTwoActivity.class, i).setup().get();
        assertEquals("看起来不错", text(t, R.id.top_content));
        ((EditText) t.findViewById(R.id.et_comment)).setText("谢谢");
        t.findViewById(R.id.ll_comment).performClick();
        final ListView replies = (ListView) t.findViewById(R.id.reply_list);
        // Child count, not adapter count, is awaited so the reply row has been laid out and can be
        // clicked below.
        Backend.await(() -> text(t, R.id.tv_comment_num).equals("回复（1）")
                && replies.getChildCount() == 1);
        replies.getChildAt(0).findViewById(R.id.comment_des).performClick(); // answer that reply
        ((EditText) t.findViewById(R.id.et_comment)).setText("不客气");
        t.findViewById(R.id.ll_comment).performClick();
        Backend.await(() -> replies.getChildCount() == 2);
        View second = replies.getChildAt(1);
        // The answer to a reply shows the nested block quoting what it answered, here the first
        // reply 谢谢.
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_child_comment).getVisibility());
        assertEquals("谢谢", ((TextView) second.findViewById(R.id.child_contat)).getText().toString());

        c.findViewById(R.id.close).performClick();
        // Closing the comment screen sets a result holding comment_times, one for the single
        // comment made here.
        assertEquals(1, shadowOf(c).getResultIntent().getIntExtra("comment_times", 0));
    }

    @Test
    public void replyFromAMessageShowsTheCommentFromTheServer() throws Exception {
        // The comment is posted straight to the backend as the signed-in member, so the reply
        // screen can learn its content and author only from the server.
        Member.post("relation/publish-comment", "access_token", BC.session.m.access_token, "rec_id", "" + rec,
                "content", "第一条");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentTwoActivity.class)
                .putExtra("rec_id", rec).putExtra("id", 1).putExtra("reply_id", "0");
        final CommentTwoActivity t = Robolectric.buildActivity(CommentTwoActivity.class, start).setup().get();
        Backend.await(() -> text(t, R.id.top_content).equals("第一条"));
        assertEquals(BC.session.m.name, text(t, R.id.top_name));
        assertEquals("回复（0）", text(t, R.id.tv_comment_num));
    }

    /** A row with an avatar and one without, with the fields that comment and friend rows read. */
    static MyData rowsWithAndWithoutAvatar() {
        // The template's fields are id, user_id, nickname, name and a last fragment that is either
        // the avatar_url field or empty; addtime is a string of seconds.
        String row = "{\"id\":%d,\"user_id\":%d,\"rec_id\":\"1\",\"type\":1,\"nickname\":\"%s\",\"name\":\"%s\","
                + "\"addtime\":\"1700000000\",\"content\":\"好看\"%s}";
        String avatar = ",\"avatar_url\":\"" + BC.INTERNET_URL.replaceAll("/web/.*", "/img/avatar1.png") + "\"";
        // The second row gets an empty fragment, so its JSON has no avatar_url key at all.
        return new Gson().fromJson("[" + String.format(row, 1, 1, "小雨", "小雨", avatar) + ","
                + String.format(row, 2, 2, "阿杰", "阿杰", "") + "]", MyData.class);
    }

    /** Binds the row with an avatar, then the one without into the same view: the avatar must go. */
    static void avatarGoesWhenTheRowIsReused(BaseAdapter adapter, ViewGroup parent) throws Exception {
        View row = adapter.getView(0, null, parent);
        final ImageView img = (ImageView) row.findViewById(R.id.headimg);
        // Glide keeps its Request in the view's tag; waiting for it to complete means the avatar
        // drawable is the loaded one before it is remembered.
        Backend.await(() -> img.getTag() instanceof Request && ((Request) img.getTag()).isComplete());
        final Drawable avatar = img.getDrawable();
        // Passing the first row as the convert view makes the adapter rebind the same views for
        // the row without an avatar.
        adapter.getView(1, row, parent);
        // The await times out, failing the test, if the reused view still holds the first row's
        // avatar.
        Backend.await(() -> img.getDrawable() != avatar);
    }

    @Test
    public void commentWithoutAvatarDropsTheReusedRowsAvatar() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("rec_id", rec);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
        ViewGroup list = (ViewGroup) c.findViewById(R.id.comment_list);
        avatarGoesWhenTheRowIsReused(new CommentAdapter(c, rowsWithAndWithoutAvatar()), list);
        avatarGoesWhenTheRowIsReused(new CommentTwoAdapter(c, rowsWithAndWithoutAvatar()), list);
    }

    @Test
    public void commentFromJustAfterMidnightYesterdayIsYesterdayInAZoneAheadOfUtc() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("rec_id", rec);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
        // An empty MyData is enough, since only each adapter's getDistanceTime is handed to
        // MessageTest.labelAhead, and both must give 昨天.
        assertEquals("昨天", MessageTest.labelAhead(1, new CommentAdapter(c, new MyData())::getDistanceTime));
        assertEquals("昨天", MessageTest.labelAhead(1, new CommentTwoAdapter(c, new MyData())::getDistanceTime));
    }

    @Test
    public void laterPagesFollowTheFirstAndAreAskedForAgainAfterAFailure() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve comments by the author, so the list must later reach twelve rows.
            Member.post("relation/publish-comment", "access_token", author, "rec_id", "" + rec, "content", "评论" + i);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("rec_id", rec);
        // Only create runs before Member.animationStarts is given the activity; the rest of the
        // lifecycle continues on the same controller.
        ActivityController<CommentActivity> opening = Robolectric.buildActivity(CommentActivity.class, start).create();
        int[] starts = Member.animationStarts(opening.get());
        final CommentActivity c = opening.start().postCreate(null).resume().visible().get();
        final ListView comments = (ListView) c.findViewById(R.id.comment_list);
        Backend.await(() -> text(c, R.id.tv_comment_num).equals("评论（12）"));
        assertEquals(0, starts[0] + starts[1]); // no second page asked for while the first loads
        // Inside Backend.fails the server address points at port 1, so the request made by
        // scrolling to row 9 fails and the error toast is awaited before the address is restored.
        Backend.fails(() -> { // no network for the first try
            comments.setSelection(9);
            return null;
        });
        comments.setSelection(9);
        Backend.await(() -> comments.getAdapter().getCount() == 12);
        // Rows run newest first: the last comment posted, 评论12, is on top and 评论1 at the bottom.
        assertEquals("评论12", ((MyRow) comments.getItemAtPosition(0)).getString("content"));
        assertEquals("评论1", ((MyRow) comments.getItemAtPosition(11)).getString("content"));
        assertEquals(0, starts[1]); // the loading animation started on the main thread
    }
}
