package com.rh.match;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rh.match.domain.BC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.rh.match.HomeTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A static that other tests set to true, so each set-up puts it back to false.
        BC.IS_NEW_MEMBER = false;
    }

    /** From the home card to the goods, its matched and recommending members, a follow, buy and recommend. */
    @Test
    public void goodsDetailListsFollowBuyAndRecommend() throws Exception {
        Member.post("relation/publish-rec", "access_token", Member.signIn("13800000003").access_token,
                "goods_id", "4", "type", "2", "goods_name", "坚果礼盒", "describe", "好吃");
        Member.signIn("13800000001");
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Backend.await(() -> "坚果礼盒".equals(text(home, R.id.shop_name)));
        home.findViewById(R.id.button_black).performClick();
        // The intent started by the home's button is built into the detail screen by hand, since
        // Robolectric does not launch it.
        Intent intent = Member.nextIntent(home);

        ShopDesActivity a = Robolectric.buildActivity(ShopDesActivity.class, intent).setup().get();
        ListView matches = a.findViewById(R.id.match_list);
        ListView recs = a.findViewById(R.id.recommend_list);
        // Two matched members and one recommending member are expected once both lists have
        // loaded.
        Backend.await(() -> matches.getChildCount() == 2 && recs.getChildCount() == 1);
        assertEquals("￥88.00", text(a, R.id.shop_des_price));
        TextView follow = matches.getChildAt(0).findViewById(R.id.tv_follow_status);
        assertEquals("  加关注  ", follow.getText().toString());
        follow.performClick();
        // Row 0 is looked up again on every check because the list may rebuild its row views after
        // the follow.
        Backend.await(() -> "  已关注  ".equals(((TextView) matches.getChildAt(0).findViewById(R.id.tv_follow_status)).getText().toString()));
        // The recommending row shows the follow too, so it reflects the same member's follow
        // status.
        assertEquals("  已关注  ", ((TextView) recs.getChildAt(0).findViewById(R.id.tv_follow_status_recommend)).getText().toString());

        a.findViewById(R.id.buy).performClick();
        assertEquals(EditOrderActivity.class.getName(), Member.next(a));
        a.findViewById(R.id.to_recommend).performClick();
        Intent rec = Member.nextIntent(a);
        assertEquals(OrderRecommendActivity.class.getName(), rec.getComponent().getClassName());
        // The recommend screen receives the goods id, 4, as an int extra.
        assertEquals(4, rec.getIntExtra("goods_id", 0));
    }
}
