/*
 * Tests the pickup and warehouse address lists of the personal center and the forms that add and
 * edit them, against the stub server and the SQLite cache held by DBManager. The helpers model the
 * user's moves: open a list and wait for its refresh and load more to settle, add or edit through
 * a form, then hand the form's result back with returnResult. Three views of the same data are
 * compared: shown reads the list rows, held reads the stub server's records and cached reads the
 * DBManager rows. Each view marks the default with a star, so one list of strings states both
 * order and default. Type 0 is used for pickup addresses and type 1 for warehouse ones.
 */
package com.velreren.shifang;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velreren.shifang.Activity.HomePage.CollectOrder.CollectOrderActivity;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOrderActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddAddressActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressGetActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressInActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.EditAddressActivity;
import com.velreren.shifang.DB.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import ptr.lib.loadmore.LoadMoreListViewContainer;
import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {

    private static final String TEL = "13700000001";
    /**
     * Positions of items in the city dialog; add takes -1 to keep the form's starting city.
     */
    private static final int NINGBO = 0, SHANGHAI = 1;

    @Test
    public void pickupAddressesAddDefaultEditDeleteAndCacheFirst() {
        MainActivity main = loggedIn(TEL);
        AddressGetActivity get = openList(main, R.id.prl_address_get, AddressGetActivity.class);
        assertEquals(List.of(), shown(get));
        add(get, -1, "义乌市稠州北路100号", false);
        add(get, -1, "义乌市福田市场3区", false);
        // The second address added is shown first.
        assertEquals(List.of("义乌市福田市场3区", "义乌市稠州北路100号"), shown(get));

        // Making the second row the default moves it to the top with a star.
        row(get, 1).findViewById(R.id.iv_default_check).performClick();
        waitToast("设置成功");
        assertEquals(List.of("义乌市稠州北路100号*", "义乌市福田市场3区"), shown(get));

        // The server record is held so the test can check that editing the address text leaves its
        // contact name and phone as they were.
        StubServer.Address stored = server.addresses(server.user(TEL), 0).get(1);
        String contact = stored.name + "/" + stored.tel;
        EditAddressActivity edit = edit(get, 1);
        assertEquals("义乌市福田市场3区", text(edit.getWindow().getDecorView(), R.id.et_address_address));
        type(edit, R.id.et_address_address, "义乌市福田市场5区");
        save(get, edit);
        assertEquals(contact, stored.name + "/" + stored.tel);
        // Deleting asks first: button1 is the dialog's positive button, and the row leaves both
        // the list and the server.
        row(get, 0).findViewById(R.id.address_item_deleted).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        waitToast("删除成功");
        assertEquals(List.of("义乌市福田市场5区"), shown(get));
        assertEquals(List.of("义乌市福田市场5区"), held(0));

        click(get, R.id.ab_back);
        server.addAddress(server.user(TEL), 0, "", "义乌市国际商贸城");
        // An address added on the server while the screen is closed is not shown at once. The
        // reopened list first shows the cached rows, and the new one appears only after its
        // refresh settles.
        click(main, R.id.prl_address_get);
        AddressGetActivity again = next(main, AddressGetActivity.class);
        assertEquals(List.of("义乌市福田市场5区"), shown(again));
        settle(again);
        assertEquals(List.of("义乌市福田市场5区", "义乌市国际商贸城"), shown(again));
    }

    @Test
    public void warehouseAddressesByCityAndPickedForTheRoute() {
        MainActivity main = loggedIn(TEL);
        AddressInActivity in = openList(main, R.id.prl_address_in, AddressInActivity.class);
        // One address is added with Shanghai chosen and one with the form's starting city, whose
        // row label reads 浙江宁波.
        add(in, SHANGHAI, "上海市宝山区泰和路集装箱堆场", false);
        add(in, -1, "宁波市镇海区蛟川物流园", false);
        assertEquals(List.of("宁波市镇海区蛟川物流园", "上海市宝山区泰和路集装箱堆场"), shown(in));
        assertEquals("浙江宁波", text(row(in, 0), R.id.address_item_name));
        assertEquals("上海", text(row(in, 1), R.id.address_item_name));
        // The server keeps them oldest first, with the chosen city as origin, while the list shows
        // the newest first.
        assertEquals(List.of("上海 上海市宝山区泰和路集装箱堆场", "宁波 宁波市镇海区蛟川物流园"),
                server.addresses(server.user(TEL), 1).stream().map(a -> a.origin + " " + a.address).toList());
        click(in, R.id.ab_back);

        // The Shanghai route's booking form opens the same list for picking, with rules of its
        // own.
        click(main, R.id.prl_homepage);
        click(main, R.id.btn_detail_sh);
        CollectOrderActivity collect = next(main, CollectOrderActivity.class);
        click(collect, R.id.btn_collect);
        RecordOrderActivity record = next(collect, RecordOrderActivity.class);
        click(record, R.id.tv_address_in);
        AddressInActivity pick = next(record, AddressInActivity.class);
        settle(pick);
        // Reopened, the list takes the server's order, so row 0 is Shanghai and row 1 Ningbo.
        // Picking Ningbo for the Shanghai route is refused with a toast, and the screen stays
        // open.
        row(pick, 1).findViewById(R.id.address_item_detail).performClick();
        assertFalse(pick.isFinishing());
        waitToast("请选择上海的进仓地址");
        // While picking, delete is refused with a toast and edit starts no screen.
        row(pick, 0).findViewById(R.id.address_item_deleted).performClick();
        waitToast("无法删除，请到个人中心进行相关操作。");
        row(pick, 0).findViewById(R.id.address_item_edit).performClick();
        assertFalse(started(pick));

        row(pick, 0).findViewById(R.id.address_item_detail).performClick();
        // Picking the Shanghai row sets the result extra addressid to that server record's id;
        // returnResult then fills the form's field.
        assertEquals(server.addresses(server.user(TEL), 1).get(0).id, shadowOf(pick).getResultIntent().getStringExtra("addressid"));
        returnResult(record, pick);
        assertEquals("上海市宝山区泰和路集装箱堆场", text(record.getWindow().getDecorView(), R.id.tv_address_in));
    }

    @Test
    public void addressFormRefusesEmptyChoosesCityAndFillsACommonAddress() {
        MainActivity main = loggedIn(TEL);
        AddressInActivity in = openList(main, R.id.prl_address_in, AddressInActivity.class);
        click(in, R.id.btn_add_address);
        AddAddressActivity add = next(in, AddAddressActivity.class);
        // Waits until DBManager.getComAddress returns three entries before relying on the
        // suggestions.
        waitFor(() -> DBManager.getComAddress("", 0).size() == 3);
        click(add, R.id.ab_right);
        waitToast("请填写地址");
        city(add, SHANGHAI);
        assertEquals("上海", text(add.getWindow().getDecorView(), R.id.tv_address_city));
        type(add, R.id.et_address_address, "洋山");
        // With Shanghai chosen, typing 洋山 offers the one matching common address, and tapping it
        // fills the field.
        assertEquals(List.of("上海市浦东新区洋山港区仓库"), tips(add));
        tip(add, 0).performClick();
        assertEquals("上海市浦东新区洋山港区仓库", text(add.getWindow().getDecorView(), R.id.et_address_address));
        save(in, add);
        assertEquals(List.of("上海市浦东新区洋山港区仓库"), held(1));

        EditAddressActivity edit = edit(in, 0);
        assertEquals("上海", text(edit.getWindow().getDecorView(), R.id.tv_address_city));
        // A blank address of one space is refused just like an empty one.
        type(edit, R.id.et_address_address, " ");
        click(edit, R.id.ab_right);
        waitToast("请填写地址");
        // Switching to Ningbo and picking the 梅山 tip changes both the row label and the server
        // record's origin.
        city(edit, NINGBO);
        type(edit, R.id.et_address_address, "梅山");
        tip(edit, 0).performClick();
        save(in, edit);
        assertEquals(List.of("宁波市北仑区梅山保税港区"), shown(in));
        assertEquals("浙江宁波", text(row(in, 0), R.id.address_item_name));
        assertEquals("宁波", server.addresses(server.user(TEL), 1).get(0).origin);
    }

    @Test
    public void commonAddressesMatchTheCityOnly() {
        MainActivity main = loggedIn(TEL);
        AddressGetActivity get = openList(main, R.id.prl_address_get, AddressGetActivity.class);
        click(get, R.id.btn_add_address);
        AddAddressActivity pickup = next(get, AddAddressActivity.class);
        // On the pickup form, tapping the city opens no dialog, and the city stays 浙江 金华 义乌.
        click(pickup, R.id.prl_address_city);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("浙江 金华 义乌", text(pickup.getWindow().getDecorView(), R.id.tv_address_city));
        click(pickup, R.id.ab_back);

        // A warehouse address on the server, offered later as a tip when editing.
        server.addAddress(server.user(TEL), 1, "上海", "上海市浦东新区外高桥保税区港城路");
        AddressInActivity in = openList(main, R.id.prl_address_in, AddressInActivity.class);
        click(in, R.id.btn_add_address);
        AddAddressActivity add = next(in, AddAddressActivity.class);
        waitFor(() -> DBManager.getComAddress("", 1).size() == 3);
        // Tips match only within the form's city: 仓库 finds the Ningbo common address and 上海 finds
        // nothing. After switching to Shanghai the tips stay empty until 仓库 is typed again, and an
        // empty field offers none.
        type(add, R.id.et_address_address, "仓库");
        assertEquals(List.of("宁波市北仑区大港工业城仓库"), tips(add));
        type(add, R.id.et_address_address, "上海");
        assertEquals(List.of(), tips(add));
        city(add, SHANGHAI);
        assertEquals(List.of(), tips(add));
        type(add, R.id.et_address_address, "仓库");
        assertEquals(List.of("上海市浦东新区洋山港区仓库"), tips(add));
        type(add, R.id.et_address_address, "");
        assertEquals(List.of(), tips(add));
        click(add, R.id.ab_back);

        EditAddressActivity edit = edit(in, 0);
        type(edit, R.id.et_address_address, "浦东新区");
        // The edit form also offers the warehouse address added on the server above, ahead of the
        // matching common address.
        assertEquals(List.of("上海市浦东新区外高桥保税区港城路", "上海市浦东新区洋山港区仓库"), tips(edit));
    }

    @Test
    public void defaultMovesToTheTopOnSetAddAndEdit() {
        MainActivity main = loggedIn(TEL);
        for (String a : new String[]{"A", "B", "C"}) {
            server.addAddress(server.user(TEL), 0, "", a);
        }
        AddressGetActivity get = openList(main, R.id.prl_address_get, AddressGetActivity.class);
        assertEquals(List.of("A", "B", "C"), shown(get));
        row(get, 2).findViewById(R.id.iv_default_check).performClick();
        waitToast("设置成功");
        // Setting C as the default moves it to the top in the list, on the server and in the cache
        // alike: C*, A, B.
        assertEquals(List.of("C*", "A", "B"), shown(get));
        assertEquals(List.of("C*", "A", "B"), held(0));
        assertEquals(List.of("C*", "A", "B"), cached(0));

        // On screen a new default goes to the top and a plain address goes just under the default,
        // giving D*, E, C, A, B. The server instead keeps the default first and the rest in the
        // order added: D*, A, B, C, E.
        add(get, -1, "D", true);
        add(get, -1, "E", false);
        assertEquals(List.of("D*", "E", "C", "A", "B"), shown(get));
        assertEquals(List.of("D*", "A", "B", "C", "E"), held(0));
        assertEquals("D", DBManager.getDefaultAddress(0).getAddress());

        // Row 4 is B; ticking default in its edit form moves B to the top of the list and shifts
        // the others down: B*, D, E, C, A.
        EditAddressActivity edit = edit(get, 4);
        click(edit, R.id.iv_default_check);
        save(get, edit);
        assertEquals(List.of("B*", "D", "E", "C", "A"), shown(get));
        assertEquals(List.of("B*", "A", "C", "D", "E"), held(0));
        assertEquals(List.of("B*", "D", "E", "C", "A"), cached(0));

        // Unticking default on the top row clears the default everywhere, so getDefaultAddress(0)
        // returns an address whose id is null.
        edit = edit(get, 0);
        click(edit, R.id.iv_default_check);
        save(get, edit);
        assertEquals(List.of("B", "D", "E", "C", "A"), shown(get));
        assertNull(DBManager.getDefaultAddress(0).getId());
    }

    @Test
    public void sqliteCacheFollowsRefreshDeleteAndType() {
        MainActivity main = loggedIn(TEL);
        StubServer.Address a = server.addAddress(server.user(TEL), 0, "", "A");
        server.addAddress(server.user(TEL), 0, "", "B");
        AddressGetActivity get = openList(main, R.id.prl_address_get, AddressGetActivity.class);
        assertEquals(List.of("A", "B"), cached(0));
        // The server record is changed, then a pull refresh updates both the list and the SQLite
        // cache.
        a.address = "A2";
        pull(get);
        assertEquals(List.of("A2", "B"), shown(get));
        assertEquals(List.of("A2", "B"), cached(0));

        row(get, 0).findViewById(R.id.address_item_deleted).performClick();
        // button2 cancels the delete, leaving the server untouched.
        dialog().findViewById(android.R.id.button2).performClick();
        assertEquals(List.of("A2", "B"), held(0));
        row(get, 0).findViewById(R.id.address_item_deleted).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        waitToast("删除成功");
        assertEquals(List.of("B"), cached(0));
        assertEquals(List.of("B"), held(0));
        click(get, R.id.ab_back);

        AddressInActivity in = openList(main, R.id.prl_address_in, AddressInActivity.class);
        // A default warehouse address is cached under type 1 and leaves type 0 alone, whose
        // default stays unset.
        add(in, SHANGHAI, "上海市浦东新区洋山港区仓库", true);
        assertEquals(List.of("上海市浦东新区洋山港区仓库*"), cached(1));
        assertEquals("上海市浦东新区洋山港区仓库", DBManager.getDefaultAddress(1).getAddress());
        assertEquals(List.of("B"), cached(0));
        assertNull(DBManager.getDefaultAddress(0).getId());
    }

    @Test
    public void pagingLoadsFivePerPageAndStopsOnAShortPage() {
        MainActivity main = loggedIn(TEL);
        StubServer.User me = server.user(TEL);
        for (int i = 1; i <= 6; i++) {
            server.addAddress(me, 0, "", "地址" + i);
        }
        AddressGetActivity get = openList(main, R.id.prl_address_get, AddressGetActivity.class);
        // The first page holds five of the six addresses, and scrolling loads the sixth.
        assertEquals(5, shown(get).size());
        scrollDown(get, 6);
        assertEquals("地址6", shown(get).get(5));
        // Addresses added after a short page are not fetched: scrolling to the end keeps six rows,
        // and the footer reads 没有更多了.
        for (int i = 7; i <= 11; i++) {
            server.addAddress(me, 0, "", "地址" + i);
        }
        ListView lv = list(get);
        lv.setSelection(lv.getCount() - 1);
        idle(500);
        assertEquals(6, shown(get).size());
        assertEquals("没有更多了", ((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString());

        // A pull refresh starts again from one page of five, and scrolling then reaches all
        // eleven.
        pull(get);
        assertEquals(5, shown(get).size());
        scrollDown(get, 11);
        assertEquals("地址11", shown(get).get(10));
        server.addresses(me, 0).forEach(server::removeAddress); // deleted elsewhere: the refresh finds none
        pull(get);
        // A refresh that finds nothing empties both the list and the cache.
        assertEquals(List.of(), shown(get));
        assertEquals(List.of(), cached(0));
    }

    // ---------------------------------------------------------------- the user's moves

    private static <T extends Activity> T openList(MainActivity main, int entry, Class<T> cls) {
        // next fails unless main started exactly this class; settle waits for the first refresh
        // and load more to finish.
        click(main, entry);
        T list = next(main, cls);
        settle(list);
        return list;
    }

    /** The list's refresh and load more have answered. */
    private static void settle(Activity a) {
        // Gives the refresh time to begin before waitFor checks that the pull header and the
        // load-more container are both idle.
        idle(200);
        waitFor(() -> !((PtrFrameLayout) a.findViewById(R.id.rf_refresh)).isRefreshing()
                && !((LoadMoreListViewContainer) a.findViewById(R.id.lm_loadmore)).ismIsLoading());
    }

    private static void pull(Activity a) {
        ((PtrFrameLayout) a.findViewById(R.id.rf_refresh)).autoRefresh(true);
        settle(a);
    }

    /** Scrolls to the bottom until count addresses are shown. */
    private static void scrollDown(Activity a, int count) {
        ListView lv = list(a);
        waitFor(() -> {
            // Each try jumps to the last row so the load-more container can ask for the next page,
            // until the count is reached or waitFor times out.
            lv.setSelection(lv.getCount() - 1);
            return shown(a).size() == count;
        });
        settle(a);
    }

    private static ListView list(Activity a) {
        // Only the pickup screen uses lv_get_address; any other activity is read through
        // lv_in_address.
        return a.findViewById(a instanceof AddressGetActivity ? R.id.lv_get_address : R.id.lv_in_address);
    }

    private static View row(Activity a, int i) {
        ListView lv = list(a);
        // Builds a fresh row view from the adapter rather than reading an attached child, so rows
        // off screen can be read and clicked too.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The addresses shown, the default marked with *. */
    private static List<String> shown(Activity a) {
        List<String> out = new ArrayList<>();
        // getCount includes footer views such as the load-more line, so they are left out here.
        for (int i = 0; i < list(a).getCount() - list(a).getFooterViewsCount(); i++) {
            View row = row(a, i);
            // A row whose radio button is checked shows as, for example, A*.
            out.add(text(row, R.id.address_item_detail) + (((RadioButton) row.findViewById(R.id.iv_default_check)).isChecked() ? "*" : ""));
        }
        return out;
    }

    private List<String> held(int type) {
        // Reads the stub server's records of the given type for TEL in their stored order, where
        // main equal to 1 marks the default.
        return server.addresses(server.user(TEL), type).stream().map(a -> a.address + (a.main == 1 ? "*" : "")).toList();
    }

    private static List<String> cached(int type) {
        // The same marks, applied to the rows DBManager keeps in SQLite.
        return DBManager.getAddress(type).stream().map(a -> a.getAddress() + (a.getMain() == 1 ? "*" : "")).toList();
    }

    private static void add(Activity list, int city, String address, boolean main) {
        click(list, R.id.btn_add_address);
        AddAddressActivity add = next(list, AddAddressActivity.class);
        // A negative city keeps the form's starting city.
        if (city >= 0) {
            city(add, city);
        }
        type(add, R.id.et_address_address, address);
        if (main) {
            click(add, R.id.iv_default_check);
        }
        save(list, add);
    }

    private static EditAddressActivity edit(Activity list, int i) {
        row(list, i).findViewById(R.id.address_item_edit).performClick();
        return next(list, EditAddressActivity.class);
    }

    private static void save(Activity list, Activity form) {
        // Waits for the form to finish after saving, then hands its result back to the list
        // through returnResult.
        click(form, R.id.ab_right);
        waitFor(form::isFinishing);
        returnResult(list, form);
    }

    /** Taps an item of the city dialog: 0 浙江 宁波, 1 上海. */
    private static void city(Activity form, int item) {
        click(form, R.id.prl_address_city);
        ListView items = ((AlertDialog) dialog()).getListView();
        // Builds the item view from the dialog's adapter and clicks it, passing the item's
        // position as both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** The common addresses offered under the address field. */
    private static List<String> tips(Activity form) {
        List<String> out = new ArrayList<>();
        View rv = form.findViewById(R.id.rv_list);
        // The tips sit in the first child of rv_list; while rv_list is hidden the result is empty,
        // whatever children remain.
        ViewGroup items = (ViewGroup) ((ViewGroup) rv).getChildAt(0);
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < items.getChildCount(); i++) {
            out.add(text(items.getChildAt(i), R.id.tv_address));
        }
        return out;
    }

    private static View tip(Activity form, int i) {
        // The i-th tip view under the same container, for clicking.
        return ((ViewGroup) ((ViewGroup) form.findViewById(R.id.rv_list)).getChildAt(0)).getChildAt(i);
    }
}
