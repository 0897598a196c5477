/*
 * Drives the wallet, recharge, withdrawal and message screens of a logged-in user end to end. Each
 * test seeds the AppTest server with credits or bank card fields, works the screens by clicks and
 * typing, and waits on the UI before it asserts both screen text and server state. The ListView
 * helpers read rows through the adapter, so rows below the visible area can be checked, and they
 * leave footers out of counts. The tests expect lists to be newest first, 10 rows per page, with a
 * footer that shows the end text after a load that brings back fewer rows.
 */
package com.velreren.shifang;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreren.shifang.Activity.HomePage.Message.MessageActivity;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.CashActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.MyWalletActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.RechareActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.ChangeZfbActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;
import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest extends AppTest {

    /**
     * Every test logs in with this phone number; server.user(TEL) returns that same account's
     * server record, so balances and bills can be seeded and checked.
     */
    private static final String TEL = "13700000001";

    /**
     * Waits until tv_money shows "￥" plus balance exactly, so callers pass the two-decimal form:
     * 11 credits of 1 to 11 sum to 66 and need "66.00".
     */
    private MyWalletActivity openWallet(MainActivity main, String balance) {
        click(main, R.id.prl_money);
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        waitFor(() -> ("￥" + balance).equals(text(wallet.getWindow().getDecorView(), R.id.tv_money)));
        return wallet;
    }

    /**
     * Builds a fresh view for position i with no recycled view, so rows off screen can be read;
     * positions are those of the adapter getAdapter returns, footers included.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Treats the last adapter position as the footer and reads it as a TextView; an invisible
     * footer reads as the empty string.
     */
    private static String footer(ListView list) {
        View f = row(list, list.getAdapter().getCount() - 1);
        return f.getVisibility() == View.VISIBLE ? ((TextView) f).getText().toString() : "";
    }

    /** The user scrolls to the list's end. */
    private static void scrollToEnd(ListView list) {
        QRefreshHeadLayout refresh = PersonalCenterTest.refreshLayoutOf(list);
        waitFor(() -> !refresh.isRefreshing());
        // Selecting the last position, footer included, is what makes the list ask for its next
        // page; waiting out a running refresh first keeps the two requests from overlapping.
        list.setSelection(list.getAdapter().getCount() - 1);
    }

    /** The user pulls the list down once the last refresh is over. */
    private static void pull(ListView list) {
        QRefreshHeadLayout refresh = PersonalCenterTest.refreshLayoutOf(list);
        waitFor(() -> !refresh.isRefreshing());
        // autoRefresh is called again until the layout reports refreshing, so pull returns only
        // once a refresh has really begun.
        waitFor(() -> {
            refresh.autoRefresh(true);
            return refresh.isRefreshing();
        });
    }

    /** Withdraws through the wallet's CashActivity (the server writes a bill and a message). */
    private static void withdraw(MyWalletActivity wallet, String money) {
        click(wallet, R.id.btn_cash);
        CashActivity cash = next(wallet, CashActivity.class);
        type(cash, R.id.et_money, money);
        click(cash, R.id.btn_commit);
        // Finishing means the server took the withdrawal; without a bank card on the user the cash
        // screen opens the card screen instead and does not finish.
        waitFor(cash::isFinishing);
    }

    @Test
    public void walletShowsBalanceAvatarAndBillsThatRefreshAndLoadMore() {
        MainActivity main = loggedIn(TEL);
        StubServer.User u = server.user(TEL);
        // Eleven credits of 1 to 11 make a balance of 66 and one bill more than a first page of
        // 10, so row 0 is the credit of 11.
        for (int i = 1; i <= 11; i++) {
            server.credit(u, i, "对公转账" + i);
        }
        MyWalletActivity wallet = openWallet(main, "66.00");
        ListView list = wallet.findViewById(R.id.lv_list);
        waitFor(() -> showsServerImage(wallet.findViewById(R.id.civ_head), "/img/avatar.png"));
        assertEquals(10, count(list));
        assertEquals("对公转账11", text(row(list, 0), R.id.tv_title));
        assertEquals("+11.00", text(row(list, 0), R.id.tv_des));
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        assertEquals("对公转账1", text(row(list, 10), R.id.tv_title));

        // Adding 4 makes the balance 70.00, and the refresh brings back only the first page of 10,
        // with this newest bill on top.
        server.credit(u, 4, "退款");
        pull(list);
        waitFor(() -> "￥70.00".equals(text(wallet.getWindow().getDecorView(), R.id.tv_money)));
        assertEquals(10, count(list));
        assertEquals("退款", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void billsStopLoadingAtAnEmptyOrShortPageUntilARefresh() {
        MainActivity main = loggedIn(TEL);
        StubServer.User u = server.user(TEL);
        // Ten bills of 1 fill exactly one page, so the first load cannot tell it has reached the
        // end and the footer stays hidden.
        for (int i = 1; i <= 10; i++) {
            server.credit(u, 1, "对公转账" + i);
        }
        MyWalletActivity wallet = openWallet(main, "10.00");
        ListView list = wallet.findViewById(R.id.lv_list);
        assertEquals("", footer(list));
        scrollToEnd(list);
        waitFor(() -> "没有更多了".equals(footer(list)));
        assertEquals(10, count(list));

        server.credit(u, 1, "对公转账11");
        pull(list);
        waitFor(() -> "对公转账11".equals(text(row(list, 0), R.id.tv_title)));
        assertEquals("", footer(list));
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        assertEquals("没有更多了", footer(list));
        // After a short page the list stops loading: one more scroll and 300 ms of idling leave
        // the count at 11.
        scrollToEnd(list);
        idle(300);
        assertEquals(11, count(list));
    }

    @Test
    public void alipayRechargeIsCheckedUntilItFailsAndWechatSaysItsOwn() {
        MainActivity main = loggedIn(TEL);
        MyWalletActivity wallet = openWallet(main, "0.00");
        click(wallet, R.id.btn_rechare);
        RechareActivity recharge = next(wallet, RechareActivity.class);
        type(recharge, R.id.et_money, "50");
        recharge.findViewById(R.id.cb_zfb).performClick();
        click(recharge, R.id.btn_commit);
        waitToast("订单支付失败");
        // Before the failure toast the server is asked four times, each time about the same order;
        // nothing is paid, so the balance stays 0 and the screen stays open.
        assertEquals(4, server.rechargeChecks.size());
        assertTrue(server.rechargeChecks.stream().allMatch(server.rechargeChecks.get(0)::equals));
        assertEquals(0, server.user(TEL).money, 0);
        assertFalse(recharge.isFinishing());

        // Checking WeChat unchecks Alipay; the WeChat path only shows its toast and makes no
        // server check, so the count stays 4.
        recharge.findViewById(R.id.cb_wx).performClick();
        assertFalse(((CheckBox) recharge.findViewById(R.id.cb_zfb)).isChecked());
        click(recharge, R.id.btn_commit);
        waitToast("微信支付");
        assertEquals(4, server.rechargeChecks.size());

        recharge.findViewById(R.id.cb_zfb).performClick();
        click(recharge, R.id.btn_commit);
        // A new Alipay order brings a fifth check; once that order is marked paid, a later check
        // succeeds and the screen finishes.
        waitFor(() -> server.rechargeChecks.size() == 5);
        idle(300);
        server.payRecharge(server.rechargeChecks.get(4)); // Alipay's notice reaches the server a moment after the first check
        waitToast("充值成功");
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void rechargeRefusesBadAmountsAndNoPaymentMethod() {
        MainActivity main = loggedIn(TEL);
        MyWalletActivity wallet = openWallet(main, "0.00");
        click(wallet, R.id.btn_rechare);
        RechareActivity recharge = next(wallet, RechareActivity.class);
        // An empty amount, "0.05" and "5元" are all refused, while "0.1" below passes the amount
        // check and fails only on the payment method.
        for (String money : new String[]{"", "0.05", "5元"}) {
            type(recharge, R.id.et_money, money);
            click(recharge, R.id.btn_commit);
            waitToast("请填写正确的金额");
        }
        type(recharge, R.id.et_money, "0.1");
        click(recharge, R.id.btn_commit);
        waitToast("请选择支付方式");
        recharge.findViewById(R.id.cb_zfb).performClick();
        recharge.findViewById(R.id.cb_zfb).performClick();
        click(recharge, R.id.btn_commit);
        waitToast("请选择支付方式");
        idle(300);
        assertTrue(server.rechargeChecks.isEmpty());
    }

    @Test
    public void withdrawalToANewBankCardLowersTheBalance() {
        MainActivity main = loggedIn(TEL);
        server.credit(server.user(TEL), 25, "对公转账");
        MyWalletActivity wallet = openWallet(main, "25.00");
        click(wallet, R.id.btn_cash);
        CashActivity cash = next(wallet, CashActivity.class);
        assertEquals("本次可提现25.00元", ((EditText) cash.findViewById(R.id.et_money)).getHint().toString());
        type(cash, R.id.et_money, "10");
        click(cash, R.id.btn_commit);
        waitToast("请先添加提现银行卡号");
        ChangeZfbActivity bank = next(cash, ChangeZfbActivity.class);
        type(bank, R.id.et_zfbzh, "6222020000000001");
        type(bank, R.id.et_zfbname, "张三");
        type(bank, R.id.et_bank, "工商银行");
        click(bank, R.id.ab_right);
        waitFor(bank::isFinishing);

        click(cash, R.id.btn_commit);
        waitToast("提现申请已提交,请留意您的银行帐号");
        // the bank card screen was started since: the result goes back by the cash screen's own intent
        shadowOf(wallet).receiveResult(new Intent(wallet, CashActivity.class), shadowOf(cash).getResultCode(), null);
        ListView list = wallet.findViewById(R.id.lv_list);
        // 25 minus 10 leaves 15.00, and the list holds two bills: the seed credit and the
        // withdrawal on top.
        waitFor(() -> "￥15.00".equals(text(wallet.getWindow().getDecorView(), R.id.tv_money)) && count(list) == 2);
        // The withdrawal title is made from the bank name and the last four digits of the card
        // number, 0001 here.
        assertEquals("提现到工商银行(尾号0001)", text(row(list, 0), R.id.tv_title));
        assertEquals("-10.00", text(row(list, 0), R.id.tv_des));
        assertEquals(15, server.user(TEL).money, 1e-9);
        assertEquals("15.00", SPManager.getMoney());
    }

    @Test
    public void withdrawalRefusesEmptyZeroBadAndAboveBalanceAmounts() {
        MainActivity main = loggedIn(TEL);
        server.credit(server.user(TEL), 25, "对公转账");
        MyWalletActivity wallet = openWallet(main, "25.00");
        click(wallet, R.id.btn_cash);
        CashActivity cash = next(wallet, CashActivity.class);
        // Each amount is paired with its toast: "0" is treated like an empty amount, "1..5" is
        // malformed and "25.01" is one cent over the balance.
        String[][] cases = {{"", "请填写金额"}, {"0", "请填写金额"}, {"1..5", "请填写正确的金额"}, {"25.01", "超出提现最大金额"}};
        for (String[] c : cases) {
            type(cash, R.id.et_money, c[0]);
            click(cash, R.id.btn_commit);
            waitToast(c[1]);
        }
        // No screen was started and nothing reached the server, so the balance is still 25 and the
        // seed credit is the only bill.
        assertFalse(started(cash));
        assertFalse(cash.isFinishing());
        assertEquals(25, server.user(TEL).money, 1e-9);
        assertEquals(1, server.user(TEL).bills.size());
    }

    @Test
    public void messagesNeedLoginThenListRefreshLoadMoreOpenAndDelete() {
        MainActivity main = startMain();
        click(main, R.id.iv_message);
        next(main, LoginActivity.class);
        logIn(main, TEL);
        StubServer.User u = server.user(TEL);
        // a bank card on file, so that withdrawals (each writes a message) go through
        u.credit = "6222020000000001";
        u.creditname = "张三";
        u.bank = "工商银行";
        server.credit(u, 100, "对公转账");
        MyWalletActivity wallet = openWallet(main, "100.00");
        // Nine withdrawals of 1 to 9 take 45 of the 100 and write nine messages; with the welcome
        // message already on the account that makes 10, a full first page.
        for (int i = 1; i <= 9; i++) {
            withdraw(wallet, String.valueOf(i));
        }

        click(main, R.id.prl_homepage);
        click(main, R.id.iv_message);
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_msg);
        waitFor(() -> count(list) == 10);
        assertEquals("您的提现申请已提交,金额9.00元", text(row(list, 0), R.id.tv_info));
        // A tenth withdrawal, made while the message list is open, appears only after the pull
        // below.
        withdraw(wallet, "10");
        pull(list);
        waitFor(() -> "您的提现申请已提交,金额10.00元".equals(text(row(list, 0), R.id.tv_info)));
        scrollToEnd(list);
        waitFor(() -> count(list) == 11);
        assertEquals("没有更多了", footer(list));

        View welcome = row(list, 10);
        assertEquals("欢迎注册拾方,下单前请先阅读拼单规则", text(welcome, R.id.tv_info));
        assertTrue(welcome.performClick());
        InfoActivity rules = next(messages, InfoActivity.class);
        WebView web = rules.findViewById(R.id.wv_web);
        waitFor(() -> server.url("page/4").equals(shadowOf(web).getLastLoadedUrl()));

        assertTrue(row(list, 0).performClick());
        ShadowAlertDialog detail = shadowOf((AlertDialog) dialog());
        assertEquals("消息详情", detail.getTitle().toString());
        assertEquals("您的提现申请已提交,金额10.00元", detail.getMessage().toString());
        dialog().dismiss();

        assertTrue(welcome.performLongClick());
        // Long-click asks for confirmation; button1 is the dialog's positive button, which deletes
        // the message on the server and in the list.
        dialog().findViewById(android.R.id.button1).performClick();
        waitToast("删除成功");
        assertEquals(10, count(list));
        // The deletion shows on both sides: 10 rows, 10 server messages, and none left with the
        // rules title.
        assertEquals(10, u.messages.size());
        assertTrue(u.messages.stream().noneMatch(m -> m.title.contains("拼单规则")));
    }
}
