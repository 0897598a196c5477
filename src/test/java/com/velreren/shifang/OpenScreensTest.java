/*
 * Stops the stub server, then opens every screen with the extras its callers pass. Screens that
 * call the backend on opening must show the app's load-failure toast; the rest only need to run
 * their queued work without failing. Before the table, MainActivity's first start still routes to
 * the guide and shows its login entry. A fake session and phone stand in for a logged-in user. The
 * server is started again in the finally block so the following tests find it running.
 */
package com.velreren.shifang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.shifang.Activity.Guide.GuideActivity;
import com.velreren.shifang.Activity.HomePage.CollectOrder.CollectOrderActivity;
import com.velreren.shifang.Activity.HomePage.Message.MessageActivity;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOrderActivity;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOverActivity;
import com.velreren.shifang.Activity.HomePage.UrgentOrder.UrgentOrderActivity;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Login.Resign.ResignActivity;
import com.velreren.shifang.Activity.Login.Resign.SetPasswordActivity;
import com.velreren.shifang.Activity.Login.Update.ChangePasswordActivity;
import com.velreren.shifang.Activity.Login.Update.CheckOldPhoneActivity;
import com.velreren.shifang.Activity.Login.Update.ForgetPassActivity;
import com.velreren.shifang.Activity.Login.Update.SetNewPasswordActivity;
import com.velreren.shifang.Activity.Login.Update.SetNewPhoneActivity;
import com.velreren.shifang.Activity.Login.Update.UpdateNameActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.Order.Logistics.LogisticsActivity;
import com.velreren.shifang.Activity.Order.OrderActivity;
import com.velreren.shifang.Activity.Order.OrderDetail.OrderDetialActivity;
import com.velreren.shifang.Activity.PersonalCenter.AdviceActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddAddressActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressGetActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressInActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.EditAddressActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.CashActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.MyWalletActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.RechareActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AboutActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AccountActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.ChangeZfbActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.QrCodeActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.Bean.Address;
import com.velreren.shifang.Utils.SPManager;
import com.velreren.shifang.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OpenScreensTest extends AppTest {

    /**
     * Toast text the app shows when a request fails.
     */
    private static final String FAIL = "数据加载失败,请稍后再试!";

    /** Each screen opens with what its callers pass; with no backend, its calls fail as the app handles it. */
    @Test
    public void everyScreenOpensAndNetworkFailuresAreReported() {
        // With the server down, every backend call on these screens fails.
        StubServer.stop();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Even without a backend, a first start sends the user to the guide screen.
            assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            idle(300);
            assertNotNull(main.findViewById(R.id.tv_login));
            // The guide is opened here as a screen with no backend calls.
            open(GuideActivity.class, null, false);

            // Session and phone are set so screens that need a logged-in user open as they would
            // after login.
            SPManager.setSession("session");
            SPManager.setPhone("13800000000");
            // The address goes to EditAddressActivity as the string from toString() under "data".
            Address address = new Address();
            address.setId("1");
            address.setOrigin("上海");
            // Each row holds the screen class, its extras or null, and whether opening it calls
            // the backend. CollectOrderActivity appears twice to cover types 1 and 2.
            Object[][] screens = {
                    {LoginActivity.class, null, false}, {ResignActivity.class, null, false},
                    {SetPasswordActivity.class, bundle("phone", "13800000000", "yaoqing", ""), true},
                    {ForgetPassActivity.class, null, false}, {SetNewPasswordActivity.class, bundle("phone", "13800000000"), true},
                    {ChangePasswordActivity.class, null, false}, {CheckOldPhoneActivity.class, null, false},
                    {SetNewPhoneActivity.class, bundle("key", "k"), false}, {UpdateNameActivity.class, null, false},
                    {CollectOrderActivity.class, bundle("type", 1), false}, {CollectOrderActivity.class, bundle("type", 2), false},
                    {UrgentOrderActivity.class, null, false}, {RecordOrderActivity.class, bundle("type", 1), false},
                    {RecordOverActivity.class, bundle("id", "1"), true}, {MessageActivity.class, bundle("alert", "a"), true},
                    {OrderActivity.class, null, true}, {OrderDetialActivity.class, bundle("id", "1", "type", 1), true},
                    {LogisticsActivity.class, bundle("orderid", "1"), true}, {AdviceActivity.class, null, false},
                    {AddressGetActivity.class, bundle("type", 1), true}, {AddressInActivity.class, bundle("type", 2), true},
                    {AddAddressActivity.class, bundle("type", 1), true},
                    {EditAddressActivity.class, bundle("type", 1, "index", 0, "data", address.toString()), true},
                    {MyWalletActivity.class, null, true}, {RechareActivity.class, null, false}, {CashActivity.class, null, false},
                    {SetActivity.class, null, false}, {AboutActivity.class, null, false}, {AccountActivity.class, null, false},
                    {ChangeZfbActivity.class, null, false}, {InfoActivity.class, bundle("type", 4), true},
                    {QrCodeActivity.class, null, false}, {WXEntryActivity.class, null, false}};
            for (Object[] s : screens) {
                open((Class<? extends Activity>) s[0], (Bundle) s[1], (Boolean) s[2]);
            }
        } finally {
            try {
                // Restarting in finally means a failed screen does not leave the server down for
                // later tests. An exception thrown here replaces any failure from the try block.
                StubServer.start();
            } catch (Exception e) {
                // start() throws a checked exception, so it is wrapped to keep the test method's
                // signature free of it.
                throw new RuntimeException(e);
            }
        }
    }

    private void open(Class<? extends Activity> cls, Bundle extras, boolean callsBackend) {
        // Clears the toasts of earlier screens so waitToast only matches this screen's failure
        // toast.
        ShadowToast.reset();
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Hands over to the inherited open(Class, Intent), which starts the screen with this
        // intent.
        open(cls, intent);
        if (callsBackend) {
            // A screen that calls the backend must report the failure, not merely open.
            waitToast(FAIL);
        } else {
            // Other screens get 300 ms to run their queued work, which is enough for any exception
            // in it to surface.
            idle(300);
        }
    }

    /**
     * Reads key and value in pairs. Integer values go in with putInt and every other value with
     * putString. For example, ("type", 1, "index", 0, "data", s) gives two ints and a string. An
     * odd number of arguments reads past the end of the array and throws.
     */
    private static Bundle bundle(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) {
                b.putInt((String) kv[i], (Integer) kv[i + 1]);
            } else {
                b.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        return b;
    }
}
