/*
 * Tests the booking path from the home page's Shanghai and Ningbo routes, through the order form,
 * to the confirm and payment screen, as well as the urgent order request. Each test either starts
 * the main screen logged out or logs TEL in and adds pickup and warehouse addresses through the
 * personal center with addAddress. It then opens a route and its form. fill types a complete
 * order, and submit waits for the success toast and the confirm screen. Results are checked on
 * screen and against the order the stub server stored under the id the confirm screen was started
 * with.
 */
package com.velreren.shifang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.velreren.shifang.Activity.HomePage.CollectOrder.CollectOrderActivity;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOrderActivity;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOverActivity;
import com.velreren.shifang.Activity.HomePage.UrgentOrder.UrgentOrderActivity;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddAddressActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressGetActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressInActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.Bean.Address;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTest {

    private static final String TEL = "13800000001";
    /**
     * Addresses shared by the tests; SH and NB are warehouse addresses in the two route cities.
     */
    private static final String PICKUP = "义乌市国际商贸城一区";
    private static final String SH = "上海市浦东新区外高桥保税区港城路";
    private static final String NB = "宁波市北仑区大港工业城仓库";

    @Test
    public void routePagesShowRouteAndLeadToBookingUrgentAndRules() {
        MainActivity main = startMain();
        // The picture and the button of each route both start the route screen, with type 1 for
        // Shanghai and 2 for Ningbo; getNextStartedActivity consumes each intent, so every click
        // is read on its own.
        int[][] entries = {{R.id.temp_v3, 1}, {R.id.btn_detail_sh, 1}, {R.id.temp_v4, 2}, {R.id.btn_detail_nb, 2}};
        for (int[] e : entries) {
            click(main, e[0]);
            assertEquals(e[1], shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        }
        CollectOrderActivity sh = route(main, R.id.temp_v3);
        View page = sh.getWindow().getDecorView();
        assertEquals("义乌 → 上海", text(page, R.id.ab_title));
        assertEquals(R.drawable.collectorder_img1, picture(sh));
        // The remaining volume arrives from the server after the screen opens, so the test waits
        // for it.
        waitFor(() -> "此单剩余10.0m³".equals(text(page, R.id.tv_distance)));
        // Logged out, booking leads to login; the right toolbar button opens InfoActivity with
        // type 4, and the urgent link finishes the route screen.
        click(sh, R.id.btn_collect);
        next(sh, LoginActivity.class);
        click(sh, R.id.ab_right);
        assertEquals(4, next(sh, InfoActivity.class).getIntent().getIntExtra("type", 0));
        click(sh, R.id.tv_urgent);
        next(sh, UrgentOrderActivity.class);
        assertTrue(sh.isFinishing());

        // After logging in on the same main screen, the Ningbo route shows its own title and
        // picture, and its form gets type 2.
        logIn(main, TEL);
        CollectOrderActivity nb = route(main, R.id.btn_detail_nb);
        assertEquals("义乌 → 宁波", text(nb.getWindow().getDecorView(), R.id.ab_title));
        assertEquals(R.drawable.collectorder_img, picture(nb));
        click(nb, R.id.btn_collect);
        assertEquals(2, next(nb, RecordOrderActivity.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void urgentOrderChecksLoginThenSendsRequestAndCallsService() {
        MainActivity main = startMain();
        click(main, R.id.iv_urgentorder);
        UrgentOrderActivity urgent = next(main, UrgentOrderActivity.class);
        // Logged out, commit sends the user to login before any field is checked.
        click(urgent, R.id.btn_commit);
        next(urgent, LoginActivity.class);

        logIn(main, TEL);
        click(main, R.id.iv_urgentorder);
        UrgentOrderActivity again = next(main, UrgentOrderActivity.class);
        assertEquals(StubServer.KF_TEL, text(again.getWindow().getDecorView(), R.id.tv_tel));
        click(again, R.id.tv_telphone);
        press(android.R.id.button1);
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://" + StubServer.KF_TEL, call.getDataString());

        // Fields are checked in turn: a missing phone first, then a seven-digit phone. Only then
        // is the request stored as the user's phone, the name and the contact phone.
        type(again, R.id.et_name, "王五");
        click(again, R.id.btn_commit);
        waitToast("请填写完整");
        type(again, R.id.et_phomenum, "1234567");
        click(again, R.id.btn_commit);
        waitToast("请填写正确的联系电话");
        type(again, R.id.et_phomenum, "13912345678");
        click(again, R.id.btn_commit);
        waitToast("提交成功,客服稍后会与您联系,请保存通讯畅通");
        assertTrue(again.isFinishing());
        assertEquals(List.of(TEL + ": 王五 13912345678"), server.urgentRequests);
    }

    @Test
    public void bookWithDefaultAddressesLowersOpenVolumeAndRemembersContacts() {
        MainActivity main = loggedIn(TEL);
        // The default pickup and Shanghai warehouse addresses fill the new form without any
        // picking.
        addAddress(main, R.id.prl_address_get, null, PICKUP, true);
        addAddress(main, R.id.prl_address_in, "上海", SH, true);
        CollectOrderActivity sh = route(main, R.id.temp_v3);
        RecordOrderActivity form = form(sh);
        View v = form.getWindow().getDecorView();
        assertEquals(PICKUP, text(v, R.id.tv_address_get));
        assertEquals(SH, text(v, R.id.tv_address_in));
        // Books 3.5 m³ and 600 kg. The stored order shows the route as tid 1, the count as 12,
        // mark as 1 although none was typed, and the spinner's second item as thtime2 1.
        fill(form, "3.5", "600");
        RecordOverActivity over = submit(form);

        StubServer.Order o = server.order(over.getIntent().getStringExtra("id"));
        assertEquals(1, o.tid);
        assertEquals("义乌小商品公司 3.5 600 12 1", o.company + " " + o.volume + " " + o.weight + " " + o.num + " " + o.mark);
        assertEquals("张三 13900000001 李四 13900000002", o.man + " " + o.tel + " " + o.man2 + " " + o.tel2);
        assertEquals(PICKUP + " " + SH, o.thaddresstxt + " " + o.jcaddresstxt);
        assertEquals(1, o.thtime2);

        // The route screen is still open underneath, and a pull refresh makes it fetch the
        // remaining volume again.
        QRefreshHeadLayout pull = PersonalCenterTest.refreshLayoutOf(sh.findViewById(R.id.tv_distance));
        waitFor(() -> !pull.isRefreshing());
        // autoRefresh is repeated until the header reports refreshing.
        waitFor(() -> {
            pull.autoRefresh(true);
            return pull.isRefreshing();
        });
        // 10.0 m³ less the 3.5 booked leaves 6.5, and 6.5 of 10 sets the progress view's percent
        // to 65.
        waitFor(() -> "此单剩余6.5m³".equals(text(sh.getWindow().getDecorView(), R.id.tv_distance)));
        assertEquals(65f, ReflectionHelpers.<Float>getField(sh.findViewById(R.id.cpv_progress), "percent"), 0.01f);
        // A second form keeps the company and contacts of the last order, but not its volume.
        View next = form(sh).getWindow().getDecorView();
        assertEquals("义乌小商品公司", text(next, R.id.et_companyname));
        assertEquals("13900000002", text(next, R.id.et_urgentcontacts_tel));
        assertEquals("", text(next, R.id.et_bulk));
    }

    @Test
    public void confirmShowsPricesAlipayUnpaidThenWeChatDeclarationTakesEffect() {
        RecordOrderActivity form = bookable();
        RecordOverActivity over = submit(form);
        View v = over.getWindow().getDecorView();
        // The prices load after the screen opens, so the last one is waited for before all eight
        // are read.
        waitFor(() -> "￥460.00".equals(text(v, R.id.tv_press_fail_big)));
        int[] ids = {R.id.tv_press_ok, R.id.tv_press_fail, R.id.tv_press_fenhuo, R.id.tv_press_yuanchen,
                R.id.tv_press_jinmen, R.id.tv_press_jincang, R.id.tv_press_ok_big, R.id.tv_press_fail_big};
        // For 2 m³ and 600 kg the totals add up: 300 + 20 + 0 + 0 + 40 = 360, and 400 + 20 + 0 + 0
        // + 40 = 460.
        String[] prices = {"￥300.00", "￥400.00", "￥20.00", "￥0.00", "￥0.00", "￥40.00", "￥360.00", "￥460.00"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(prices[i], text(v, ids[i]));
        }
        assertEquals("义乌小商品公司", text(v, R.id.et_companyname));
        assertEquals(SH, text(v, R.id.et_address_in));
        // The spinner choice made on the form carries over as position 1.
        assertEquals(1, ((Spinner) over.findViewById(R.id.sp_date1)).getSelectedItemPosition());

        StubServer.Order o = server.order(over.getIntent().getStringExtra("id"));
        // Paying with cb_zfb here ends in the failure toast, and the order stays unpaid with ifpay
        // 0.
        tap(over, R.id.cb_zfb);
        click(over, R.id.btn_commit);
        waitToast("订单支付失败");
        assertEquals("0", o.ifpay);

        // Ticking cb_wx unticks cb_zfb. With cb_invoice also ticked, the stored order gets paytype
        // 3 and mail 1, and the alert shows the order number.
        tap(over, R.id.cb_wx);
        assertFalse(((CheckBox) over.findViewById(R.id.cb_zfb)).isChecked());
        tap(over, R.id.cb_invoice);
        click(over, R.id.btn_commit);
        waitFor(() -> alert().startsWith("您的订单已生效,订单编号" + o.number));
        assertEquals("3", o.paytype);
        assertEquals("1", o.mail);
        // Confirming the alert finishes both the confirm screen and the form.
        press(android.R.id.button1);
        assertTrue(over.isFinishing() && form.isFinishing());
    }

    @Test
    public void orderFormChecksEachFieldInTurnWithPickedAddresses() {
        MainActivity main = loggedIn(TEL);
        addAddress(main, R.id.prl_address_get, null, PICKUP, false);
        addAddress(main, R.id.prl_address_in, "宁波", NB, false);
        addAddress(main, R.id.prl_address_in, "上海", SH, false);
        RecordOrderActivity form = form(route(main, R.id.temp_v3));
        // Fields are refused one at a time in form order: each round commits, expects the toast
        // for the first empty field, and only then fills that field.
        tap(form, R.id.rb_mark2);
        Object[][] fields = {{R.id.et_companyname, "义乌小商品公司", "请填写公司名称"}, {R.id.et_bulk, ".", "请填写体积"},
                {R.id.et_weight, "2001", "请填写重量"}, {R.id.et_num, "12", "请填写件数"}, {R.id.et_mark, "88", "请填写唛头"},
                {R.id.et_contacts, "张三", "请填写联系人"}, {R.id.et_contacts_tel, "13900000001", "请填写联系人电话"},
                {R.id.et_urgentcontacts, "李四", "请填写紧急联系人"}, {R.id.et_urgentcontacts_tel, "13900000002", "请填写紧急联系人电话"}};
        for (Object[] f : fields) {
            click(form, R.id.btn_commit);
            waitToast((String) f[2]);
            type(form, (int) f[0], (String) f[1]);
        }
        ((Spinner) form.findViewById(R.id.sp_date1)).setSelection(1);
        click(form, R.id.btn_commit);
        waitToast("请填写提货地址");

        click(form, R.id.tv_address_get);
        AddressGetActivity get = next(form, AddressGetActivity.class);
        // Opened from the form, the pickup list refuses deletion, and a tap on a row's detail
        // picks that row.
        row(get, R.id.lv_get_address, PICKUP, R.id.address_item_deleted);
        waitToast("无法删除，请到个人中心进行相关操作。");
        row(get, R.id.lv_get_address, PICKUP, R.id.address_item_detail);
        returnResult(form, get);
        assertEquals(PICKUP, text(form.getWindow().getDecorView(), R.id.tv_address_get));
        click(form, R.id.btn_commit);
        waitToast("请填写进仓地址");

        click(form, R.id.tv_address_in);
        AddressInActivity in = next(form, AddressInActivity.class);
        // A Ningbo warehouse cannot be picked for the Shanghai route, and the list stays open.
        row(in, R.id.lv_in_address, NB, R.id.address_item_detail);
        waitToast("请选择上海的进仓地址");
        assertFalse(in.isFinishing());
        row(in, R.id.lv_in_address, SH, R.id.address_item_detail);
        returnResult(form, in);
        click(form, R.id.btn_commit);
        // The volume '.' passed the presence check but is refused here. Then 2 m³ with 2001 kg
        // gets the heavy-goods toast, while 2000 kg is accepted.
        waitToast("请填写正确");
        type(form, R.id.et_bulk, "2");
        click(form, R.id.btn_commit);
        waitToast("您的货物属于重货，请选择“绿色通道”下单");
        type(form, R.id.et_weight, "2000");
        StubServer.Order o = server.order(submit(form).getIntent().getStringExtra("id"));
        // The mark typed as 88 after choosing rb_mark2 is stored as 88.
        assertEquals(88, o.mark);
        assertEquals(PICKUP + " " + SH, o.thaddresstxt + " " + o.jcaddresstxt);
    }

    @Test
    public void paymentNeedsMethodBackAsksAndPaidOrderTakesEffectOnRecheck() {
        RecordOverActivity over = submit(bookable());
        StubServer.Order o = server.order(over.getIntent().getStringExtra("id"));
        waitFor(() -> "￥360.00".equals(text(over.getWindow().getDecorView(), R.id.tv_press_ok_big)));
        // Committing with no payment method ticked is refused.
        click(over, R.id.btn_commit);
        waitToast("请选择支付方式");
        // Both the toolbar back button and the back key ask before leaving an unpaid order, and
        // button2 keeps the screen open.
        click(over, R.id.ab_back);
        assertEquals("订单未支付,确定退出吗?", alert());
        press(android.R.id.button2);
        over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog().isShowing());
        assertEquals("订单未支付,确定退出吗?", alert());
        press(android.R.id.button2);
        assertFalse(over.isFinishing());

        tap(over, R.id.cb_zfb);
        click(over, R.id.btn_commit);
        // Runs the looper one task at a time until the field checkPayNum reaches 1. Marking the
        // order paid only after that point means a later check is the one that finds it paid and
        // shows the alert.
        step(() -> ReflectionHelpers.<Integer>getField(over, "checkPayNum") == 1);
        idle(300);
        o.ifpay = "1"; // Alipay's notice reaches the server a moment after the first check said unpaid
        waitFor(() -> alert().startsWith("您的订单已生效"));
        press(android.R.id.button1);
        assertTrue(over.isFinishing());
    }

    @Test
    public void serverRefusesWarehouseOfOtherCityAndAnotherUsersOrder() {
        MainActivity main = loggedIn(TEL);
        addAddress(main, R.id.prl_address_get, null, PICKUP, true);
        addAddress(main, R.id.prl_address_in, "上海", SH, true);
        // The Ningbo route with the Shanghai default warehouse: the server refuses the order with
        // a toast, and no confirm screen starts.
        RecordOrderActivity ningbo = form(route(main, R.id.temp_v4));
        fill(ningbo, "2", "600");
        click(ningbo, R.id.btn_commit);
        waitToast("进仓地址与线路不符");
        assertFalse(started(ningbo));
        RecordOrderActivity shanghai = form(route(main, R.id.temp_v3));
        fill(shanghai, "2", "600");
        RecordOverActivity over = submit(shanghai);

        click(main, R.id.iv_setting);
        SetActivity set = next(main, SetActivity.class);
        // Logs out, then logs in as a second user on the same main screen.
        click(set, R.id.btn_logout);
        press(android.R.id.button1);
        waitToast("退出成功");
        logIn(main, "13800000002");
        // the confirm screen made again from its intent, now for the other user
        RecordOverActivity other = open(RecordOverActivity.class, over.getIntent());
        // The first user's order is refused to the second user, so no price is filled in.
        waitToast("订单不存在");
        assertEquals("", text(other.getWindow().getDecorView(), R.id.tv_press_ok_big));
    }

    private CollectOrderActivity route(MainActivity main, int entry) {
        // next fails unless the click started CollectOrderActivity.
        click(main, entry);
        return next(main, CollectOrderActivity.class);
    }

    private static RecordOrderActivity form(CollectOrderActivity route) {
        // Logged in, booking starts the order form; logged out, it starts LoginActivity instead,
        // as the first test shows.
        click(route, R.id.btn_collect);
        return next(route, RecordOrderActivity.class);
    }

    /** A logged-in user with default addresses, the form for Shanghai filled in. */
    private RecordOrderActivity bookable() {
        MainActivity main = loggedIn(TEL);
        addAddress(main, R.id.prl_address_get, null, PICKUP, true);
        addAddress(main, R.id.prl_address_in, "上海", SH, true);
        RecordOrderActivity form = form(route(main, R.id.temp_v3));
        // 2 m³ and 600 kg, the values behind the price test's totals.
        fill(form, "2", "600");
        return form;
    }

    private static void fill(RecordOrderActivity form, String volume, String weight) {
        // Types every field the form checks and sets the date spinner to position 1; no mark is
        // typed, and the addresses come from the defaults.
        type(form, R.id.et_companyname, "义乌小商品公司");
        type(form, R.id.et_bulk, volume);
        type(form, R.id.et_weight, weight);
        type(form, R.id.et_num, "12");
        type(form, R.id.et_contacts, "张三");
        type(form, R.id.et_contacts_tel, "13900000001");
        type(form, R.id.et_urgentcontacts, "李四");
        type(form, R.id.et_urgentcontacts_tel, "13900000002");
        ((Spinner) form.findViewById(R.id.sp_date1)).setSelection(1);
    }

    private static RecordOverActivity submit(RecordOrderActivity form) {
        // Waits for the success toast, then takes the confirm screen the form started.
        click(form, R.id.btn_commit);
        waitToast("订单提交成功");
        return next(form, RecordOverActivity.class);
    }

    /** Adds an address through the personal center's address screen, then goes back. */
    private void addAddress(MainActivity main, int entry, String city, String address, boolean isDefault) {
        // Goes in through the personal center tab and ends on the home page tab, where the route
        // entries are.
        click(main, R.id.prl_personalcenter);
        click(main, entry);
        Class<? extends Activity> screen = entry == R.id.prl_address_get ? AddressGetActivity.class : AddressInActivity.class;
        Activity list = next(main, screen);
        idle(200);
        // Waits for the list's first refresh to end before adding.
        waitFor(() -> !((QRefreshHeadLayout) list.findViewById(R.id.rf_refresh)).isRefreshing());
        click(list, R.id.btn_add_address);
        AddAddressActivity add = next(list, AddAddressActivity.class);
        // Only 上海 changes the city, as dialog item 1; any other value, null included, keeps the
        // form's starting city.
        if ("上海".equals(city)) {
            click(add, R.id.prl_address_city);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        type(add, R.id.et_address_address, address);
        if (isDefault) {
            click(add, R.id.iv_default_check);
        }
        click(add, R.id.ab_right);
        waitFor(add::isFinishing);
        returnResult(list, add);
        click(list, R.id.ab_back);
        click(main, R.id.prl_homepage);
    }

    /** Clicks a view of the list's row that shows the address, once it is there. */
    private static void row(Activity a, int listId, String address, int viewId) {
        ListView list = a.findViewById(listId);
        // A one-element array lets the lambda store the index. The last matching row wins, and
        // waitFor retries until the rows have loaded.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null && address.equals(((Address) item).getAddress())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Clicks the view inside a row built from the adapter for that index.
        assertTrue(list.getAdapter().getView(at[0], null, list).findViewById(viewId).performClick());
    }

    /** Taps a check box or radio button (they have no click listener of their own). */
    private static void tap(Activity a, int id) {
        // Unlike click, this asserts nothing, because performClick returns false when the view has
        // no listener.
        a.findViewById(id).performClick();
    }

    /** Presses a button of the latest dialog; its handler runs on the main looper. */
    private static void press(int button) {
        assertTrue(dialog().findViewById(button).performClick());
        // 20 ms of looper time lets the posted handler run.
        idle(20);
    }

    private static int picture(Activity a) {
        // The resource id the route picture was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId();
    }

    private static String alert() {
        // The latest alert's message as a string, which reads "null" when there is none.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Runs the main looper one task at a time until the condition holds. */
    private static void step(BooleanSupplier done) {
        // Runs at most 5000 tasks, sleeping 1 ms of real time after each so background replies can
        // arrive, then asserts the condition.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
