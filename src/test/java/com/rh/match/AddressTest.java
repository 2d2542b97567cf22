/*
 * Drives the address screens under Robolectric against the test Backend, signed in as a member
 * before each test. Screens are built with buildActivity; a click that starts another screen is
 * followed by open, which checks and launches the started intent. Server work runs asynchronously,
 * so the tests wait with Backend.await until the UI shows the result. They read the stored
 * addresses straight from the backend through list and defaults, and seed them with save.
 */
package com.rh.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clubank.util.MyRow;
import com.google.gson.internal.LinkedTreeMap;
import com.rh.match.domain.BC;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.Province;
import com.smarttop.library.widget.BottomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses, picked for an order and shown in the member's info. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() throws Exception {
        // Starts the backend and signs in a member; save and list use that member's session token.
        Backend.start();
        Member.signIn();
    }

    @Test
    public void addressIsAddedEditedAndPickedForOrderAndInfo() throws Exception {
        // The order screen takes the goods as a JSON string in the shopRow extra.
        EditOrderActivity order = Robolectric.buildActivity(EditOrderActivity.class, new Intent().putExtra("shopRow",
                "{\"id\":3,\"name\":\"G3\",\"pic_url\":\"\",\"goods_url\":\"\",\"type\":1,\"price\":9}")).setup().get();
        order.findViewById(R.id.set_get_shop_address).performClick();
        // peek leaves the intent queued, so open below still finds it; pick is kept to route the
        // chosen address back at the end.
        Intent pick = shadowOf(order).peekNextStartedActivity();
        ActivityController<SelectAddressActivity> screen = open(order, SelectAddressActivity.class);
        SelectAddressActivity select = screen.get();
        // The new member has no address yet, so the list loads empty.
        Backend.await(() -> select.findViewById(R.id.empty_address_list).getVisibility() == View.VISIBLE);

        select.findViewById(R.id.icon_add).performClick();
        AddAddressActivity add = open(select, AddAddressActivity.class).get();
        fill(add, "张三", "13912345678", "建国路1号");
        add.findViewById(R.id.ll_save).performClick();
        Backend.await(add::isFinishing);

        ListView list = (ListView) select.findViewById(R.id.list);
        // Pausing and resuming the select screen makes it load the list again, now with the saved
        // address.
        screen.pause().resume();
        Backend.await(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        // The row joins province, city, district and detail into one string.
        assertEquals("北京市北京市朝阳区建国路1号", ((TextView) row.findViewById(R.id.address)).getText().toString());

        row.findViewById(R.id.edit_my_address).performClick();
        EditAddressActivity edit = open(select, EditAddressActivity.class).get();
        // The edit screen opens with the stored area already shown.
        assertEquals("北京市北京市朝阳区", ((TextView) edit.findViewById(R.id.address_are)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("李四");
        edit.findViewById(R.id.save).performClick();
        Backend.await(edit::isFinishing);
        screen.pause().resume();
        // Waits on the adapter's row rather than on the view, since the reload is asynchronous.
        Backend.await(() -> "李四".equals(((MyRow) list.getAdapter().getItem(0)).getString("name")));

        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item_click).performClick();
        // Picking a row ends the select screen with RESULT_OK and the address in its result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not pass results between activities, so the test hands the select
        // screen's result to the order screen itself, matched by the pick intent.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("李四", ((TextView) order.findViewById(R.id.selected_address_name)).getText().toString());

        EditUserInfoActivity info = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        TextView normal = (TextView) info.findViewById(R.id.tv_normal_address);
        // The only address is shown as the member's normal address on the info screen.
        Backend.await(() -> "北京市北京市朝阳区建国路1号".equals(normal.getText().toString()));
        info.findViewById(R.id.select_address).performClick();
        // Only checks that tapping the address row starts SelectAddressActivity.
        open(info, SelectAddressActivity.class);
    }

    @Test
    public void oneDefaultAtATimeAndTheDefaultIsNotDeleted() throws Exception {
        save("王五", "110000", "110100", "110101");
        save("赵六", "440000", "440300", "440305");
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list);
        Backend.await(() -> list.getAdapter() != null);
        // The first address saved comes back as the default.
        assertEquals(1, ((MyRow) list.getAdapter().getItem(0)).getInt("is_default"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_select_normal).performClick();
        Backend.await(() -> ((MyRow) list.getAdapter().getItem(1)).getInt("is_default") == 1);
        // Making the second address the default clears the first one: only one default at a time.
        assertEquals("[0, 1]", defaults());

        Dialog before = ShadowDialog.getLatestDialog();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_my_address).performClick();
        // Deleting the default opens no dialog, so the latest dialog is still the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_my_address).performClick();
        // A row that is not the default asks first; ok confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        // The address that is left is the default.
        assertEquals("[1]", defaults());
    }

    @Test
    public void newAddressNeedsGoodPhoneAndEveryField() throws Exception {
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        fill(add, "张三", "12345", "建国路1号");
        add.findViewById(R.id.ll_save).performClick();
        // A phone number of five digits is refused with a toast.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        save("王五", "110000", "110100", "110101");
        String row = new com.google.gson.Gson().toJson(list().get(0));
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("editRow", row)).setup().get();
        ((TextView) edit.findViewById(R.id.detail)).setText(" ");
        // A detail of only a space counts as empty: the save is refused, the screen stays open and
        // no address is added.
        edit.findViewById(R.id.save).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(1, list().size());
    }

    @Test
    public void areaWithoutCountyIsTakenByAddAndEdit() throws Exception {
        // the picker reports an area with no county level (a city without districts)
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        add.findViewById(R.id.select_address_are).performClick();
        // Calls the picker's callback directly with a null county and street, the shape a city
        // without districts gives.
        add.onAddressSelected(new Province(440000, "广东省"), new City(441900, "东莞市"), null, null);
        ((BottomDialog) ShadowDialog.getLatestDialog()).selector.finish.performClick();
        // The area reads only the province and the city.
        assertEquals("广东省东莞市", ((TextView) add.findViewById(R.id.address_are)).getText().toString());

        save("王五", "110000", "110100", "110101");
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("editRow", new com.google.gson.Gson().toJson(list().get(0)))).setup().get();
        edit.findViewById(R.id.select_address_are).performClick();
        edit.onAddressSelected(new Province(440000, "广东省"), new City(441900, "东莞市"), null, null);
        ((BottomDialog) ShadowDialog.getLatestDialog()).selector.finish.performClick();
        assertEquals("广东省东莞市", ((TextView) edit.findViewById(R.id.address_are)).getText().toString());
    }

    @Test
    public void editFinishedWithoutPickingKeepsTheArea() throws Exception {
        save("王五", "110000", "110100", "110101");
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("editRow", new com.google.gson.Gson().toJson(list().get(0)))).setup().get();
        // Finishes the picker without choosing anything.
        edit.findViewById(R.id.select_address_are).performClick();
        ((BottomDialog) ShadowDialog.getLatestDialog()).selector.finish.performClick();
        // The area saved by save with 110000, 110100 and 110101 stays on screen.
        assertEquals("北京市北京市东城区", ((TextView) edit.findViewById(R.id.address_are)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("李四");
        edit.findViewById(R.id.save).performClick();
        Backend.await(edit::isFinishing);
        assertEquals("李四", list().get(0).get("name"));
        // The stored district id is unchanged after the edit is saved.
        assertEquals("110101", list().get(0).get("district_id"));
    }

    @Test
    public void deleteAsksAlsoWhenTheDialogThemeHasNoTitleDivider() throws Exception {
        save("王五", "110000", "110100", "110101");
        save("赵六", "440000", "440300", "440305");
        ActivityController<SelectAddressActivity> c = Robolectric.buildActivity(SelectAddressActivity.class);
        // setTheme runs before setup, so the screen is created with this theme.
        c.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        SelectAddressActivity select = c.setup().get();
        ListView list = (ListView) select.findViewById(R.id.list);
        Backend.await(() -> list.getAdapter() != null);
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_my_address).performClick();
        // The confirm dialog still has its ok button under this theme.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list().size());
    }

    /** Types the fields and picks 北京市 / 北京市 / 朝阳区 in the area dialog. */
    private void fill(AddAddressActivity add, String name, String phone, String detail) {
        ((TextView) add.findViewById(R.id.name)).setText(name);
        ((TextView) add.findViewById(R.id.phone)).setText(phone);
        ((TextView) add.findViewById(R.id.detail)).setText(detail);
        add.findViewById(R.id.select_address_are).performClick();
        BottomDialog dialog = (BottomDialog) ShadowDialog.getLatestDialog();
        // The area list is the selector's child at index 1; the same list shows each level in
        // turn.
        ListView areas = (ListView) dialog.selector.getChildAt(1);
        // One click per level: position 0 at the province and city levels, position 1 at the
        // district level.
        for (int position : new int[]{0, 0, 1}) {
            areas.performItemClick(null, position, position);
        }
        dialog.selector.finish.performClick();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened once; the class check fails the test if a different screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        // setup takes the screen through creation until it is resumed and visible.
        return Robolectric.buildActivity(c, next).setup();
    }

    private static void save(String name, String province, String city, String district) throws Exception {
        // Seeds an address on the backend for the signed-in member without the UI; only the name
        // and the three area ids vary.
        Member.post("user/address-save", "access_token", BC.session.m.access_token, "name", name,
                "mobile", "13912345678", "province_id", province, "city_id", city, "district_id", district,
                "detail", "1号");
    }

    private static ArrayList<LinkedTreeMap> list() throws Exception {
        // Reads the member's addresses as parsed JSON maps from data.list of the reply.
        LinkedTreeMap data = (LinkedTreeMap) Member.post("user/address-list", "access_token", BC.session.m.access_token).get("data");
        return (ArrayList<LinkedTreeMap>) data.get("list");
    }

    private static String defaults() throws Exception {
        ArrayList<Integer> d = new ArrayList<>();
        for (LinkedTreeMap a : list()) {
            // intValue makes the string independent of the number type the parse gives, so it
            // reads like "[0, 1]".
            d.add(((Number) a.get("is_default")).intValue());
        }
        return d.toString();
    }
}
