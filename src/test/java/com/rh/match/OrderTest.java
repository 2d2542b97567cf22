/*
 * Robolectric tests that drive ordering through the app's own screens, from goods detail through
 * real-name and bank-card checks to paying, order detail and the order list, and that check server
 * state with direct Member.post calls. Before each test, setUp starts Backend, signs a member in,
 * saves one address and clears BC.THE_ORDER_IS_PAY. Each test therefore begins with exactly one
 * saved address and that flag false. Screens are chained: next takes the Intent that one activity
 * started, and open builds the following activity from it. Numbers read back through orders() are
 * Gson values, so they come out as Doubles.
 */
package com.rh.match;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.rh.match.domain.MemberInfo;
import com.rh.match.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name and bank-card checks, ordering, paying, order pages. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * ID number that the first and third tests get accepted; the second test first registers it to
     * another member under another name, so there it fails the name match.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Member.signIn();
        // The address saved here is the one the order screens later show under 张三. Its three
        // region ids and detail line make up the address string checked in the first test.
        Member.post("user/address-save", "access_token", BC.session.m.access_token, "name", "张三",
                "mobile", "13900000000", "province_id", "110000", "city_id", "110100",
                "district_id", "110101", "detail", "东华门大街1号");
        // The field is static, so a value left by an earlier test in the same JVM would otherwise
        // carry over.
        BC.THE_ORDER_IS_PAY = false;
    }

    @Test
    public void chargedGoodsAreCheckedOrderedPaidAndListed() throws Exception {
        ShopDesActivity des = Robolectric.buildActivity(ShopDesActivity.class,
                new Intent().putExtra("goodsId", 2)).setup().get();
        // Clicking buy before the goods have loaded would act on an empty detail screen, so this
        // waits for the name first.
        Backend.await(() -> text(des, R.id.shop_des_name).equals("机械键盘"));
        des.findViewById(R.id.buy).performClick();
        Intent i = shadowOf(des).getNextStartedActivity();
        // The charged route is marked by this extra; the free route in the second test uses
        // editOrderThree with BC.shopTypeFree instead.
        assertEquals("editOrderTwoNot", i.getStringExtra("from"));

        RealNameAuthActivity real = open(RealNameAuthActivity.class, i);
        ((TextView) real.findViewById(R.id.username)).setText("张三");
        ((TextView) real.findViewById(R.id.person_id)).setText(ID_CARD);
        real.findViewById(R.id.commit).performClick();
        // A controller is kept rather than using open, so that this screen can be paused, stopped
        // and destroyed by hand further down.
        ActivityController<BankCardAuthActivity> bankScreen = Robolectric.buildActivity(BankCardAuthActivity.class, next(real)).setup();
        BankCardAuthActivity bank = bankScreen.get();
        // A passed real-name check leaves status 1; a bank-card check raises it to 2, and a
        // refused check leaves 0.
        assertEquals(1, BC.session.m.status);

        ((TextView) bank.findViewById(R.id.bang_card_no)).setText("6222 0202 0011 2233 445");
        ((TextView) bank.findViewById(R.id.phone)).setText("13900000000");
        bank.findViewById(R.id.commit).performClick();
        // The first commit has no code entered, so the wrong-code toast must come back before a
        // code is requested.
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // the code that get_yzm has sent to the phone proves it
        bank.findViewById(R.id.get_yzm).performClick();
        Backend.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bank.findViewById(R.id.yzm)).setText(Member.sms("13900000000"));
        bank.findViewById(R.id.commit).performClick();
        EditOrderActivity edit = open(EditOrderActivity.class, next(bank));
        bankScreen.pause().stop().destroy(); // the host closes the finished check, and its code countdown stops
        assertEquals(2, BC.session.m.status);

        // The edit screen loads the address saved in setUp; committing before it shows would
        // submit without one.
        Backend.await(() -> text(edit, R.id.selected_address_name).equals("张三"));
        edit.findViewById(R.id.commit).performClick();
        Intent payIntent = next(edit);
        ConfigOrderPriceActivity pay = open(ConfigOrderPriceActivity.class, payIntent);
        // The pay screen shows the price as 9.9, while the order detail below formats the same
        // amount as 9.90元.
        assertEquals("9.9", text(pay, R.id.price));

        // the PayReq goes to the SDK; WeChat (played here) answers paid through WXPayEntryActivity
        pay.findViewById(R.id.ok_to_pay).performClick();
        Backend.await(() -> !ShadowLog.getLogsForTag("PayReq").isEmpty());
        // The SDK's request is read from the log under the PayReq tag, and its first entry must
        // carry this partner id.
        assertTrue(ShadowLog.getLogsForTag("PayReq").get(0).msg.contains("-partnerId-1000000001"));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The payment entry screen, built from the reply intent, must finish itself at once after
        // handling the ERR_OK answer.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(resp)).setup().get().isFinishing());
        OrderFinishActivity finish = open(OrderFinishActivity.class, next(pay));
        assertEquals("支付成功", text(finish, R.id.title_order_succ));

        finish.findViewById(R.id.share_order).performClick();
        // Sharing makes the gray overlay visible; the detail link is clicked only after it
        // appears.
        Backend.await(() -> finish.findViewById(R.id.gray_unbg).getVisibility() == View.VISIBLE);
        finish.findViewById(R.id.to_order_des).performClick();
        OrderDesActivity order = open(OrderDesActivity.class, shadowOf(finish).getNextStartedActivity());
        ListView track = (ListView) order.findViewById(R.id.order_status_list);
        Backend.await(() -> track.getAdapter() != null && text(order, R.id.tv_price).equals("9.90元"));
        // The detail screen lists exactly one status row for this order.
        assertEquals(1, track.getAdapter().getCount());
        // Region names for the three ids saved in setUp are joined to the detail line with no
        // separators.
        assertEquals("北京市北京市东城区东华门大街1号", text(order, R.id.get_shoppersion_address));

        // nothing the app calls marks the order paid: the stand-in keeps it unpaid
        MyOrderActivity list = open(MyOrderActivity.class, new Intent());
        ListView orders = (ListView) list.findViewById(R.id.order_list);
        Backend.await(() -> orders.getAdapter() != null);
        assertEquals(1, orders.getAdapter().getCount());
        // The row is built straight from the adapter with no view to reuse, so its status text can
        // be read.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("未付款", text(row, R.id.order_status));
    }

    @Test
    public void realNameRefusesBadIdsThenLeadsFreeGoodsToTheOrder() throws Exception {
        MemberInfo me = BC.session.m;
        // Calling signIn with no argument replaces BC.session.m, so the first member is saved in
        // me and put back before any screen opens.
        Member.post("union/union/auth-real-name", "access_token", Member.signIn().access_token, "username", "李四",
                "identity_card", ID_CARD);
        BC.session.m = me;
        // This screen opens directly with the free route's extras. shopRow holds numbers in the
        // Double form Gson writes, such as 3.0.
        RealNameAuthActivity real = open(RealNameAuthActivity.class, new Intent().putExtra("from", "editOrderThree")
                .putExtra("shopType", BC.shopTypeFree).putExtra("goodsId", 3).putExtra("shopRow",
                        "{\"id\":3.0,\"name\":\"补水面膜\",\"price\":\"59.00\",\"type\":3.0}"));
        ((TextView) real.findViewById(R.id.username)).setText("张三");
        ((TextView) real.findViewById(R.id.person_id)).setText("110105194912310021");
        real.findViewById(R.id.commit).performClick();
        // No await is needed here: the format check answers at once, before any server call.
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());

        // a well-formed number that another member checked under another name
        ((TextView) real.findViewById(R.id.person_id)).setText(ID_CARD);
        real.findViewById(R.id.commit).performClick();
        Backend.await(() -> "身份证号和姓名不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, BC.session.m.status);
        // A refused check must leave status at 0 and must start no next screen.
        assertNull(shadowOf(real).getNextStartedActivity());

        ((TextView) real.findViewById(R.id.person_id)).setText("110101199003074514");
        real.findViewById(R.id.commit).performClick();
        EditOrderActivity edit = open(EditOrderActivity.class, next(real));
        Backend.await(() -> text(edit, R.id.selected_address_name).equals("张三"));
        edit.findViewById(R.id.commit).performClick();
        OrderFinishActivity finish = open(OrderFinishActivity.class, next(edit));
        // The free route ends on 领取成功, where the paid route ends on 支付成功.
        assertEquals("领取成功", text(finish, R.id.title_order_succ));
        // Gson reads the status as a Double, so 1.0 is compared. This free order is listed with
        // status 1, while the unpaid charged order shows 未付款.
        assertEquals(1.0, ((LinkedTreeMap) orders().get(0)).get("status"));
    }

    @Test
    public void unpaidOrderStaysUnpaidAndIsCancelled() throws Exception {
        // Real name, phone binding and bank card are set through direct calls rather than screens.
        // An order for goods 7 is then submitted against the first saved address.
        String token = BC.session.m.access_token;
        Member.post("union/union/auth-real-name", "access_token", token, "username", "张三", "identity_card", ID_CARD);
        Member.post("user/user-hand-binding", "access_token", token, "content", "13900000000");
        Member.post("union/union/save-union-info", "access_token", token, "union_card", "6222020200112233445",
                "union_mobile", "13900000000", "phone_code", Member.sms("13900000000"));
        LinkedTreeMap address = (LinkedTreeMap) ((ArrayList) ((LinkedTreeMap) Member.post("user/address-list",
                "access_token", token).get("data")).get("list")).get(0);
        MyRow sub = Member.post("order/submit", "access_token", token, "address_id", "" + address.get("id"),
                "remark", "", "goods_info", "{\"goods_id\":\"7.0\",\"num\":1}");
        // Gson gives order_id as a Double, so concatenation yields text like 5.0, and removing .0
        // leaves 5.
        String orderId = ("" + ((LinkedTreeMap) sub.get("data")).get("order_id")).replace(".0", "");
        ConfigOrderPriceActivity pay = open(ConfigOrderPriceActivity.class, new Intent()
                .putExtra("order_id", orderId).putExtra("price", "19.9").putExtra("goods_id", "7.0"));

        // the SDK's PayReq gets no answer here: the screen stays and the order stays unpaid
        pay.findViewById(R.id.ok_to_pay).performClick();
        Backend.await(() -> !ShadowLog.getLogsForTag("PayReq").isEmpty());
        // With no answer to the request, the pay screen starts nothing, stays open and leaves the
        // order at status 0.0.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertEquals(0.0, ((LinkedTreeMap) orders().get(0)).get("status"));

        // back asks first; "no" keeps the order, "yes" cancels it (order/del-order)
        pay.findViewById(R.id.icon_back).performClick();
        // Each back press opens a fresh dialog, so getLatestDialog always refers to the current
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        assertEquals(1, orders().size());
        pay.findViewById(R.id.icon_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Deleting the order goes through the server, so the test waits for the screen to finish
        // before it counts the orders.
        Backend.await(pay::isFinishing);
        assertEquals(0, orders().size());
    }

    @Test
    public void closedPayScreenNoLongerWaitsForPayment() throws Exception {
        ActivityController<ConfigOrderPriceActivity> pay = Robolectric.buildActivity(ConfigOrderPriceActivity.class,
                new Intent().putExtra("order_id", "1").putExtra("price", "9.9").putExtra("goods_id", "2.0")).setup();
        pay.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("payed"));
        }
    }

    /** WeChat's answer as the SDK's channel carries it to the app's WXPayEntryActivity. */
    private static Intent weChatAnswer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + BC.We_Chat_APPkey;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // WeChat adds its token to what it sends
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * Reads data.list from order/list for the current session member. Gson parses the list as an
     * ArrayList of LinkedTreeMap rows, so raw types are used.
     */
    private static ArrayList orders() throws Exception {
        MyRow r = Member.post("order/list", "access_token", BC.session.m.access_token);
        return (ArrayList) ((LinkedTreeMap) r.get("data")).get("list");
    }

    /**
     * It peeks first, so the wait does not use up the Intent; then it takes the Intent, so a later
     * call on the same activity sees only newer starts.
     */
    private static Intent next(Activity a) throws Exception {
        Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup runs create, start and resume, so the returned activity has its views and first
        // loads under way.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Overload for views inflated outside an activity, such as list rows built from an adapter.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
