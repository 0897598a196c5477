/*
 * Tests the order screens: the tab switch, the open and completed lists, the detail and payment
 * screen, cancelling, rating, logistics and paging. Orders are booked by calling NetWorkUtils.Post
 * directly with the logged-in session, rather than through the booking screen. Each order's state
 * is then set by editing the stub server's record: paid, declared (paytype "3"), steps, score or
 * cancelled. Rows are read by building them from each tab fragment's list adapter. The helpers
 * share one pickup address and two warehouse addresses, created on the first booking within a
 * test.
 */
package com.velreren.shifang;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.Order.Logistics.LogisticsActivity;
import com.velreren.shifang.Activity.Order.OrderActivity;
import com.velreren.shifang.Activity.Order.OrderDetail.OrderDetialActivity;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.Utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends AppTest {

    private static final String TEL = "13700000001";
    /**
     * Tab and pager positions: tab 0 holds completed orders, tab 1 the open ones.
     */
    private static final int DONE = 0, OPEN = 1;
    /**
     * Address IDs from the server, filled by the first order() call; JUnit makes a new instance
     * for each test, so each test creates its own.
     */
    private String getAddress, inShanghai, inNingbo;

    /** A call the app makes, with the logged-in session; answers the body, or the refusal's message. */
    private String post(String a, String... kv) {
        // c and a are put first, so a pair in kv with the same key would replace them.
        HashMap<String, String> p = new HashMap<>();
        p.put("c", "user");
        p.put("a", a);
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        String[] out = new String[1];
        NetWorkUtils.Post("test", p, new TypeToken<HttpResult<String>>() {
        }, (code, msg, body) -> out[0] = code == 1 ? body : msg);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Books an order as RecordOrderActivity.commit() does, from the user's pickup and warehouse addresses. */
    private String order(int tid, String volume, String weight, int num) {
        // The first booking creates three addresses: the pickup address (type 0), the Shanghai
        // warehouse (type 1, main) and the Ningbo warehouse (type 1).
        if (getAddress == null) {
            getAddress = post("addresscreate", "type", "0", "address", "义乌市国际商贸城一区", "name", "王五", "tel", "13700000002", "main", "1");
            inShanghai = post("addresscreate", "type", "1", "address", "上海市浦东新区外高桥保税区港城路", "origin", "上海", "main", "1");
            inNingbo = post("addresscreate", "type", "1", "address", "宁波市北仑区大港工业城仓库", "origin", "宁波");
        }
        // tid 1 sends the goods to the Shanghai warehouse and any other tid to Ningbo; the pickup
        // day is today.
        String id = post("ordercreate", "tid", "" + tid, "company", "义乌小商品公司", "volume", volume, "weight", weight,
                "num", "" + num, "mark", "8", "man", "张三", "tel", "13700000003", "man2", "李四", "tel2", "13700000004",
                "thaddress", getAddress, "jcaddress", tid == 1 ? inShanghai : inNingbo,
                "thday", CommonUtils.TimeMillisToDate1(System.currentTimeMillis()), "thtime2", "3", "mode", "1",
                "jcnumber", "JC01", "info", "易碎品");
        // The returned string is the assertion message, so a refused booking fails with the
        // server's reason.
        assertTrue(id, server.order(id) != null);
        return id;
    }

    private String done(String id) {
        // Two steps ending in 已进仓 are what moves an order from the open tab to the completed one
        // in these tests.
        server.addStep(id, "已提货");
        server.addStep(id, "已进仓");
        return id;
    }

    private static OrderActivity openOrders(MainActivity main) {
        click(main, R.id.prl_order);
        return next(main, OrderActivity.class);
    }

    private static void tab(OrderActivity orders, int i) {
        assertTrue(((ViewGroup) orders.findViewById(R.id.tl_tab)).getChildAt(i).performClick());
    }

    private static ListView list(OrderActivity orders, int tab) {
        // Fragments kept by a FragmentPagerAdapter are tagged "android:switcher:" + pager id + ":"
        // + position. The tab's fragment must have been created, or getView() is called on null.
        return orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order + ":" + tab)
                .getView().findViewById(R.id.rv_list);
    }

    private static ListView shown(OrderActivity orders, int tab, int rows) {
        ListView list = list(orders, tab);
        // Waits for both the row count and the end of the refresh, so a list still loading is not
        // read.
        waitFor(() -> count(list) == rows && !PersonalCenterTest.refreshLayoutOf(list).isRefreshing());
        return list;
    }

    private static int count(ListView list) {
        // The list's adapter is wrapped because of its footer; the wrapped count covers order rows
        // only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter's current data, so a row taken before a change must
        // be built again to show it.
        return list.getAdapter().getView(i, null, list);
    }

    private static void tap(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
    }

    private static String dialogText() {
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static void answer(int button) {
        // button1 is the dialog's positive button and button2 its negative one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick());
        // Lets the work started by the answer run before the caller checks.
        idle(100);
    }

    private static int shows(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void tabsSwitchListsAndNeedLogin() {
        MainActivity main = startMain();
        server.addUser(TEL, CommonUtils.getMD5(PWD));
        // Opening orders while logged out leads to the login screen first.
        click(main, R.id.prl_order);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_userName, TEL);
        type(login, R.id.et_userPass, PWD);
        click(login, R.id.btn_commit);
        waitFor(login::isFinishing);
        backToMain();
        // Booked only after login, since post() sends the session that login saved.
        String open = order(1, "2", "600", 12);
        String done = done(order(2, "1", "100", 3));

        OrderActivity orders = openOrders(main);
        ViewGroup tabs = orders.findViewById(R.id.tl_tab);
        assertEquals("已完成", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        // The completed list labels its rows 订单号, while the open list uses 订单编号.
        assertEquals("订单号:" + server.order(done).number, text(row(shown(orders, DONE, 1), 0), R.id.tv_orderid));
        tab(orders, OPEN);
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals(OPEN, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
        assertEquals("订单编号:" + server.order(open).number, text(row(shown(orders, OPEN, 1), 0), R.id.tv_orderid));
        tab(orders, DONE);
        assertEquals(DONE, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
    }

    @Test
    public void openOrdersCancelAndPayByWeChatDeclaration() {
        MainActivity main = loggedIn(TEL);
        String shanghai = order(1, "2", "600", 12);
        String ningbo = order(2, "1.5", "300", 6);
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        ListView open = shown(orders, OPEN, 2);
        View first = row(open, 0);
        // The open list shows the newest order first, so the Ningbo order booked second is row 0.
        assertEquals("订单编号:" + server.order(ningbo).number, text(first, R.id.tv_orderid));
        assertEquals("义乌 → 宁波", text(first, R.id.tv_city));
        assertEquals("体积：1.5m³  重量：300kg", text(first, R.id.tv_weight));
        assertEquals("件数：6", text(first, R.id.tv_num));
        assertEquals("取消订单", text(first, R.id.btn_cancel));
        tap(first, R.id.btn_cancel);
        assertEquals("你确定取消订单" + server.order(ningbo).number + "吗?", dialogText());
        answer(android.R.id.button1);
        waitToast("取消订单成功");
        assertTrue(server.order(ningbo).cancelled);
        // The cancelled order is dropped from the same list object without a manual refresh.
        assertEquals(1, count(open));

        View left = row(open, 0);
        assertEquals("义乌 → 上海", text(left, R.id.tv_city));
        assertEquals("付款", text(left, R.id.btn_pay));
        tap(left, R.id.btn_pay);
        OrderDetialActivity detail = next(orders, OrderDetialActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> shows(screen, R.id.pll_bottom) == View.VISIBLE);
        ((CheckBox) detail.findViewById(R.id.cb_wx)).setChecked(true);
        click(detail, R.id.btn_commit);
        waitFor(() -> dialogText().startsWith("您的订单已生效,订单编号" + server.order(shanghai).number));
        // Choosing WeChat makes the server record paytype "3", the value later tests set by hand
        // to mark an order declared.
        assertEquals("3", server.order(shanghai).paytype);
        answer(android.R.id.button1);
        // Returning the detail screen's result refreshes the list, and the row then offers
        // logistics and details instead of cancel and pay.
        returnResult(orders, detail);
        waitFor(() -> "查看物流".equals(text(row(open, 0), R.id.btn_cancel)));
        assertEquals("查看详情", text(row(open, 0), R.id.btn_pay));
    }

    @Test
    public void orderDetailFieldsAlipayUnpaidAndBackAsks() {
        MainActivity main = loggedIn(TEL);
        String id = order(1, "2", "600", 12);
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        tap(row(shown(orders, OPEN, 1), 0), R.id.btn_pay);
        OrderDetialActivity detail = next(orders, OrderDetialActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> shows(screen, R.id.pll_top) == View.VISIBLE);
        assertEquals("订单编号:" + server.order(id).number, text(screen, R.id.tv_orderid));
        // Values expected on the detail screen, paired with their view IDs. The two totals match
        // the parts above them: 300 + 20 + 0 + 0 + 40 = 360 and 400 + 20 + 0 + 0 + 40 = 460.
        String[][] fields = {{"义乌小商品公司", "" + R.id.et_companyname}, {"2", "" + R.id.et_bulk}, {"600", "" + R.id.et_weight},
                {"12", "" + R.id.et_num}, {"8", "" + R.id.et_mark}, {"张三", "" + R.id.et_contacts},
                {"13700000003", "" + R.id.et_contacts_tel}, {"李四", "" + R.id.et_urgentcontacts},
                {"13700000004", "" + R.id.et_urgentcontacts_tel}, {"义乌市国际商贸城一区", "" + R.id.et_address_get},
                {"上海市浦东新区外高桥保税区港城路", "" + R.id.et_address_in}, {"JC01", "" + R.id.et_in_num},
                {"易碎品", "" + R.id.et_des}, {"￥300.00", "" + R.id.tv_press_ok}, {"￥400.00", "" + R.id.tv_press_fail},
                {"￥20.00", "" + R.id.tv_press_fenhuo}, {"￥0.00", "" + R.id.tv_press_yuanchen},
                {"￥0.00", "" + R.id.tv_press_jinmen}, {"￥40.00", "" + R.id.tv_press_jincang},
                {"￥360.00", "" + R.id.tv_press_ok_big}, {"￥460.00", "" + R.id.tv_press_fail_big}};
        for (String[] f : fields) {
            assertEquals(f[0], text(screen, Integer.parseInt(f[1])));
        }
        assertTrue(((RadioButton) detail.findViewById(R.id.rb_mark2)).isChecked());
        assertTrue(((RadioButton) detail.findViewById(R.id.rg_way2)).isChecked());
        // The booking sent thday as today and thtime2 as "3"; the spinners show positions 0 and 2.
        assertEquals(0, ((Spinner) detail.findViewById(R.id.sp_date1)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) detail.findViewById(R.id.sp_date2)).getSelectedItemPosition());

        click(detail, R.id.btn_commit);
        // Submitting with no payment method is refused with a toast.
        waitToast("请选择支付方式");
        ((CheckBox) detail.findViewById(R.id.cb_bill)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.cb_invoice)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.cb_wx)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.cb_zfb)).setChecked(true);
        // Checking Alipay cleared WeChat, so only one payment method is chosen at a time.
        assertFalse(((CheckBox) detail.findViewById(R.id.cb_wx)).isChecked());
        click(detail, R.id.btn_commit);
        waitToast("订单支付失败");
        // The payment fails and the order stays unpaid with paytype "0", while mail is recorded as
        // "2".
        assertEquals("0", server.order(id).ifpay);
        assertEquals("0", server.order(id).paytype);
        assertEquals("2", server.order(id).mail);

        click(detail, R.id.ab_back);
        // Backing out of an unpaid order asks first; the negative answer keeps the screen.
        assertEquals("订单未支付,确定退出吗?", dialogText());
        answer(android.R.id.button2);
        assertFalse(detail.isFinishing());
        // The hardware back key asks the same question, and the positive answer closes the screen.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(android.R.id.button1);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void orderDetailAlipayPaidAMomentAfterTheFirstCheckTakesEffect() {
        MainActivity main = loggedIn(TEL);
        String id = order(1, "2", "600", 12);
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        ListView open = shown(orders, OPEN, 1);
        tap(row(open, 0), R.id.btn_pay);
        OrderDetialActivity detail = next(orders, OrderDetialActivity.class);
        waitFor(() -> shows(detail.getWindow().getDecorView(), R.id.pll_bottom) == View.VISIBLE);
        ((CheckBox) detail.findViewById(R.id.cb_zfb)).setChecked(true);
        click(detail, R.id.btn_commit);
        // checkPayNum counts the screen's payment checks; at 1 the first check has seen the order
        // unpaid.
        waitFor(() -> ReflectionHelpers.<Integer>getField(detail, "checkPayNum") == 1);
        idle(300);
        server.order(id).ifpay = "1"; // Alipay's notice reaches the server a moment after the first check said unpaid
        // A later check sees the order paid and shows the success dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(dialogText().startsWith("您的订单已生效,订单编号" + server.order(id).number));
        answer(android.R.id.button1);
        returnResult(orders, detail);
        waitFor(() -> "查看物流".equals(text(row(open, 0), R.id.btn_cancel)));
    }

    @Test
    public void doneOrdersRateThenReadOnlyDetail() {
        MainActivity main = loggedIn(TEL);
        String id = done(order(2, "1", "100", 3));
        ListView done = shown(openOrders(main), DONE, 1);
        View row = row(done, 0);
        assertEquals("订单号:" + server.order(id).number, text(row, R.id.tv_orderid));
        assertEquals("义乌 → 宁波", text(row, R.id.tv_city));
        assertEquals("件数：3", text(row, R.id.tv_num));
        assertEquals("未评分", text(row, R.id.tv_star_state));
        ((RatingBar) row.findViewById(R.id.rb_star)).setRating(4);
        assertEquals("你确定对订单" + server.order(id).number + "评分4星吗?(最高5星)", dialogText());
        answer(android.R.id.button1);
        waitToast("评分成功");
        assertEquals("4", server.order(id).score);
        // The row is built again from the refreshed data; it now reads as rated and its bar no
        // longer takes input.
        row = row(done, 0);
        assertEquals("已评分", text(row, R.id.tv_star_state));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_star)).getRating(), 0);
        assertTrue(((RatingBar) row.findViewById(R.id.rb_star)).isIndicator());

        tap(row, R.id.btn_see);
        // The row was built in the OrderActivity, so its context is that screen.
        OrderDetialActivity detail = next((OrderActivity) row.getContext(), OrderDetialActivity.class);
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tv_orderid).endsWith(server.order(id).number));
        assertEquals("宁波市北仑区大港工业城仓库", text(screen, R.id.et_address_in));
        // A completed order's detail shows only read-only data: both the top and the bottom panels
        // are gone.
        assertEquals("￥180.00", text(screen, R.id.tv_press_ok_big));
        assertEquals(View.GONE, shows(screen, R.id.pll_top));
        assertEquals(View.GONE, shows(screen, R.id.pll_bottom));
        click(detail, R.id.ab_back);
        assertTrue(detail.isFinishing());
    }

    private static View step(LogisticsActivity logistics, int i) {
        // The list's first child holds the step rows; getChildAt returns null until the steps have
        // loaded.
        return ((ViewGroup) ((ViewGroup) logistics.findViewById(R.id.rv_list)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void logisticsOfPaidOrder() {
        MainActivity main = loggedIn(TEL);
        String id = order(1, "2", "600", 12);
        server.order(id).ifpay = "1";
        server.addStep(id, "已提货");
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        // On a paid order the cancel button has become 查看物流 and opens logistics.
        tap(row(shown(orders, OPEN, 1), 0), R.id.btn_cancel);
        LogisticsActivity logistics = next(orders, LogisticsActivity.class);
        View screen = logistics.getWindow().getDecorView();
        waitFor(() -> step(logistics, 1) != null);
        assertEquals("运单编号:" + server.order(id).number, text(screen, R.id.tv_logisticsid));
        assertEquals("物流状态:已提货", text(screen, R.id.tv_logisticsstate));
        assertEquals("义乌 → 上海", text(screen, R.id.tv_city));
        assertEquals("体积:2m³  重量:600kg", text(screen, R.id.tv_weight));
        assertEquals("件数:12", text(screen, R.id.tv_num));
        // The logistics screen uses ¥ where the detail screen uses ￥.
        assertEquals("¥360.00", text(screen, R.id.tv_money));
        // Steps are listed newest first; only the newest has the green point, older ones the grey
        // one.
        assertEquals("已提货", text(step(logistics, 0), R.id.tv_state));
        assertEquals(View.VISIBLE, shows(step(logistics, 0), R.id.iv_point_green));
        assertEquals("已下单", text(step(logistics, 1), R.id.tv_state));
        assertEquals(View.INVISIBLE, shows(step(logistics, 1), R.id.iv_point_green));
        assertEquals(View.VISIBLE, shows(step(logistics, 1), R.id.iv_point_gray));
    }

    @Test
    public void logisticsStateFollowsSteps() {
        MainActivity main = loggedIn(TEL);
        String id = order(2, "1", "100", 3);
        // A declared order also offers logistics; with no steps yet its state is 已下单.
        server.order(id).paytype = "3";
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        View row = row(shown(orders, OPEN, 1), 0);
        tap(row, R.id.btn_cancel);
        LogisticsActivity logistics = next(orders, LogisticsActivity.class);
        waitFor(() -> step(logistics, 0) != null);
        assertEquals("物流状态:已下单", text(logistics.getWindow().getDecorView(), R.id.tv_logisticsstate));
        assertEquals("义乌 → 宁波", text(logistics.getWindow().getDecorView(), R.id.tv_city));
        click(logistics, R.id.ab_back);
        assertTrue(logistics.isFinishing());

        done(id);
        // The row built before the steps were added still opens a new logistics screen, which
        // loads the current steps.
        tap(row, R.id.btn_cancel);
        LogisticsActivity again = next(orders, LogisticsActivity.class);
        waitFor(() -> step(again, 2) != null);
        assertEquals("物流状态:已进仓", text(again.getWindow().getDecorView(), R.id.tv_logisticsstate));
        assertEquals("已进仓", text(step(again, 0), R.id.tv_state));
        assertEquals(View.VISIBLE, shows(step(again, 0), R.id.iv_point_green));
        assertEquals(View.INVISIBLE, shows(step(again, 2), R.id.iv_point_green));
    }

    @Test
    public void declaredOrPaidOrdersOfferLogisticsAndDetailWithoutPayment() {
        MainActivity main = loggedIn(TEL);
        // Three orders, shown newest first: the paid one (3 pieces) is row 0, the declared one row
        // 1, and the untouched one row 2.
        order(1, "1", "100", 1);
        String declared = order(1, "1", "100", 2);
        String paid = order(1, "1", "100", 3);
        server.order(declared).paytype = "3";
        server.order(paid).ifpay = "1";
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        ListView open = shown(orders, OPEN, 3);
        String[] ids = {paid, declared};
        for (int i = 0; i < 2; i++) {
            View row = row(open, i);
            String id = ids[i];
            assertEquals("查看物流", text(row, R.id.btn_cancel));
            assertEquals("查看详情", text(row, R.id.btn_pay));
            tap(row, R.id.btn_cancel);
            assertEquals(id, next(orders, LogisticsActivity.class).getIntent().getStringExtra("orderid"));
            tap(row, R.id.btn_pay);
            OrderDetialActivity detail = next(orders, OrderDetialActivity.class);
            View screen = detail.getWindow().getDecorView();
            // Waits until the piece count from the server is shown before checking that payment is
            // hidden.
            waitFor(() -> text(screen, R.id.et_num).equals("" + server.order(id).num));
            assertEquals(View.GONE, shows(screen, R.id.pll_bottom));
            click(detail, R.id.ab_back);
            assertTrue(detail.isFinishing());
        }
        assertEquals("取消订单", text(row(open, 2), R.id.btn_cancel));
        assertEquals("付款", text(row(open, 2), R.id.btn_pay));
    }

    @Test
    public void cancelNeedsConfirmAndIsRefusedOnceDeclared() {
        MainActivity main = loggedIn(TEL);
        String id = order(1, "1", "100", 1);
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        ListView open = shown(orders, OPEN, 1);
        tap(row(open, 0), R.id.btn_cancel);
        // Answering no leaves the order as it was.
        answer(android.R.id.button2);
        assertFalse(server.order(id).cancelled);
        server.order(id).paytype = "3";
        tap(row(open, 0), R.id.btn_cancel);
        answer(android.R.id.button1);
        // Once declared, a confirmed cancel is refused by the server and the row stays.
        waitToast("订单已生效,不能取消");
        assertFalse(server.order(id).cancelled);
        assertEquals(1, count(open));
        done(id); // the last open order is completed, the refresh finds none open
        // The refresh layout is found through PersonalCenterTest's helper; autoRefresh(true)
        // starts a refresh as a pull would.
        PersonalCenterTest.refreshLayoutOf(open).autoRefresh(true);
        shown(orders, OPEN, 0);
    }

    @Test
    public void ratingNeedsConfirmAndIsTakenOnce() {
        MainActivity main = loggedIn(TEL);
        String first = done(order(1, "1", "100", 1));
        String second = done(order(1, "1", "100", 2));
        ListView done = shown(openOrders(main), DONE, 2);
        // Row 1 is the older order, first.
        RatingBar stars = row(done, 1).findViewById(R.id.rb_star);
        stars.setRating(3);
        answer(android.R.id.button2);
        assertEquals("", server.order(first).score);
        // Declining the dialog puts the stars back to zero, and no score is sent.
        assertEquals(0f, stars.getRating(), 0);

        server.order(second).score = "5";
        ((RatingBar) row(done, 0).findViewById(R.id.rb_star)).setRating(2);
        answer(android.R.id.button1);
        waitToast("订单已评分");
        assertEquals("5", server.order(second).score);
        PersonalCenterTest.refreshLayoutOf(done).autoRefresh(true);
        waitFor(() -> "已评分".equals(text(row(done, 0), R.id.tv_star_state)));
        // The refresh shows the server's score, not the one the user tried to give.
        assertEquals(5f, ((RatingBar) row(done, 0).findViewById(R.id.rb_star)).getRating(), 0);
        assertEquals("未评分", text(row(done, 1), R.id.tv_star_state));
        server.order(first).cancelled = true; // both removed on the server, the refresh finds none
        server.order(second).cancelled = true;
        waitFor(() -> {
            PersonalCenterTest.refreshLayoutOf(done).autoRefresh(true); // once the last refresh has ended
            return count(done) == 0;
        });
    }

    @Test
    public void pagingStopsOnShortPage() {
        MainActivity main = loggedIn(TEL);
        // Eleven orders, with piece counts 1 to 11; the newest, with 11, comes first.
        for (int i = 1; i <= 11; i++) {
            order(1, "1", "100", i);
        }
        OrderActivity orders = openOrders(main);
        tab(orders, OPEN);
        // The first page holds ten rows.
        ListView open = shown(orders, OPEN, 10);
        assertEquals("件数：11", text(row(open, 0), R.id.tv_num));
        // Scrolling to the last row loads the next page, which has only one order.
        open.setSelection(9);
        waitFor(() -> count(open) == 11);
        assertEquals("件数：1", text(row(open, 10), R.id.tv_num));
        // With 11 rows, position 11 of the wrapped adapter is the footer; the same view object is
        // checked again after the refresh.
        TextView footer = (TextView) open.getAdapter().getView(11, null, open);
        // A page shorter than ten shows 没有更多了 and stops further loading.
        waitFor(() -> footer.getVisibility() == View.VISIBLE && "没有更多了".equals(footer.getText().toString()));

        order(1, "1", "100", 12);
        // A refresh starts again from the first page: ten rows with the new order on top, and the
        // footer hidden.
        PersonalCenterTest.refreshLayoutOf(open).autoRefresh(true);
        waitFor(() -> "件数：12".equals(text(row(open, 0), R.id.tv_num)));
        shown(orders, OPEN, 10);
        assertEquals(View.GONE, footer.getVisibility());
        // Scrolling again loads the remaining two, giving 12.
        open.setSelection(9);
        waitFor(() -> count(open) == 12);
    }
}
