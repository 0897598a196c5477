/*
 * Tests login against the stub server. One test logs in from the personal centre and checks the
 * saved login state and the registration ID stored on the server. The other walks through the
 * refusals: a short phone number and a short password are rejected on the device, and a wrong
 * password is rejected by the server. It then makes sure the loading dialog's spinner thread has
 * ended.
 */
package com.velreren.shifang;

import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.JPush.JPushUtils;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void logInFromPersonalCenter() {
        MainActivity main = loggedIn("13800000001");
        assertTrue(SPManager.isLogin());
        assertEquals("13800000001", SPManager.getPhone());
        assertEquals(JPushUtils.getRegistrationID(main), server.user("13800000001").jpush);
        // Non-empty, so the equality above does not hold merely because both sides are empty.
        assertFalse(server.user("13800000001").jpush.isEmpty());
    }

    @Test
    public void loginChecksInputAndServerRefusesWrongPassword() throws InterruptedException {
        server.addUser("13800000002", CommonUtils.getMD5(PWD));
        MainActivity main = startMain();
        click(main, R.id.tv_login);
        LoginActivity login = next(main, LoginActivity.class);
        // A seven-digit number is refused on the device with a toast.
        type(login, R.id.et_userName, "1380000");
        click(login, R.id.btn_commit);
        waitToast("请填写正确的手机号码");
        type(login, R.id.et_userName, "13800000002");
        // "abc" fails the local password check; "wrong1" passes it and is refused by the server
        // instead.
        type(login, R.id.et_userPass, "abc");
        click(login, R.id.btn_commit);
        waitToast("请填写正确的密码");
        type(login, R.id.et_userPass, "wrong1");
        click(login, R.id.btn_commit);
        waitToast("手机号或密码错误");
        // After a refusal the login screen stays open and no login is saved.
        assertFalse(login.isFinishing());
        assertFalse(SPManager.isLogin());
        // Reaches by reflection into loadDialog, its dialogView and that view's thread; these
        // field names must match the app's own fields or the lookup fails.
        Object loading = ReflectionHelpers.getField(ReflectionHelpers.getField(login, "loadDialog"), "dialogView");
        Thread spinner = ReflectionHelpers.getField(loading, "thread");
        // Gives the spinner thread up to one second to end after the dialog is dismissed.
        spinner.join(1000);
        assertFalse(spinner.isAlive()); // the dismissed loading dialog stops turning
    }
}
