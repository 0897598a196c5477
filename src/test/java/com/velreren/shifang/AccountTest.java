/*
 * Drives the account settings screens under Robolectric against the in-process stub server. Each
 * test logs a user in with loggedIn and reaches the account screen through openAccount. Each step
 * types into fields and taps the toolbar or commit button, then waits for the expected toast or
 * for the screen to finish. Only after that are the stub server's user record and SPManager
 * checked, so every assertion reads state the app has already answered with.
 */
package com.velreren.shifang;

import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Login.Update.ChangePasswordActivity;
import com.velreren.shifang.Activity.Login.Update.CheckOldPhoneActivity;
import com.velreren.shifang.Activity.Login.Update.SetNewPhoneActivity;
import com.velreren.shifang.Activity.Login.Update.UpdateNameActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AccountActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.ChangeZfbActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * The logged-in user's phone; the masked form keeps its first three and last four digits.
     */
    private static final String TEL = "13500000001";

    /**
     * Reaches the account screen through the setting icon and SetActivity; each next call takes
     * the activity its parent started and fails if it is another class.
     */
    private AccountActivity openAccount(MainActivity main) {
        click(main, R.id.iv_setting);
        SetActivity set = next(main, SetActivity.class);
        click(set, R.id.prl_zhang_manager);
        return next(set, AccountActivity.class);
    }

    @Test
    public void maskedPhoneNicknameAndBankCard() {
        AccountActivity account = openAccount(loggedIn(TEL));
        // 13500000001 shows as 135****0001: the four middle digits are replaced by stars.
        assertEquals("135****0001", text(account.getWindow().getDecorView(), R.id.tv_phone));

        click(account, R.id.prl_change_name);
        UpdateNameActivity name = next(account, UpdateNameActivity.class);
        // An empty nickname is refused with a toast, so the stub user and SPManager are checked
        // only after the second attempt.
        type(name, R.id.et_name, "");
        click(name, R.id.ab_right);
        waitToast("请填写昵称");
        type(name, R.id.et_name, "义乌商户");
        click(name, R.id.ab_right);
        waitFor(name::isFinishing);
        assertEquals("义乌商户", server.user(TEL).nick);
        assertEquals("义乌商户", SPManager.getUsename());

        click(account, R.id.prl_change_zfb);
        ChangeZfbActivity bank = next(account, ChangeZfbActivity.class);
        // A four-digit card number is refused; the sixteen-digit one is accepted once a bank name
        // is also typed.
        type(bank, R.id.et_zfbzh, "6222");
        type(bank, R.id.et_zfbname, "张三");
        click(bank, R.id.ab_right);
        waitToast("请填写正确的银行卡号");
        type(bank, R.id.et_zfbzh, "6222020000000001");
        type(bank, R.id.et_bank, "工商银行");
        click(bank, R.id.ab_right);
        waitFor(bank::isFinishing);
        assertEquals("6222020000000001", server.user(TEL).credit);
        assertEquals("工商银行", SPManager.getBank());
    }

    @Test
    public void changePasswordThenLogInAgain() {
        AccountActivity account = openAccount(loggedIn(TEL));
        click(account, R.id.prl_change_pass);
        ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
        // The checks run in order: the mismatch of the two new passwords is reported first, while
        // wrong1 is still typed, and the old password is compared only once they match.
        type(change, R.id.et_oldPass, "wrong1");
        type(change, R.id.et_newPass, "newpass1");
        type(change, R.id.et_newPass2, "newpass2");
        click(change, R.id.ab_right);
        waitToast("新密码与验证密码不一致");
        type(change, R.id.et_newPass2, "newpass1");
        click(change, R.id.ab_right);
        waitToast("原密码不正确");
        type(change, R.id.et_oldPass, PWD);
        click(change, R.id.ab_right);
        waitToast("修改成功,请重新登陆");
        // A successful change finishes this screen and the account screen and logs the user out,
        // so the new password is proved by logging in again.
        assertTrue(change.isFinishing() && account.isFinishing());
        assertFalse(SPManager.isLogin());

        LoginActivity login = next(change, LoginActivity.class);
        type(login, R.id.et_userName, TEL);
        type(login, R.id.et_userPass, "newpass1");
        click(login, R.id.btn_commit);
        waitFor(login::isFinishing);
        assertTrue(SPManager.isLogin());
    }

    @Test
    public void changePhoneThroughOldPhoneCheck() {
        // A second registered number, so the new-phone screen can be shown refusing a number
        // already bound.
        server.addUser("13500000009", CommonUtils.getMD5(PWD));
        AccountActivity account = openAccount(loggedIn(TEL));
        click(account, R.id.prl_change_phone);
        CheckOldPhoneActivity check = next(account, CheckOldPhoneActivity.class);
        type(check, R.id.et_phone, "13500000002");
        click(check, R.id.tv_getcode);
        waitToast("原手机号不正确");
        type(check, R.id.et_phone, TEL);
        click(check, R.id.tv_getcode);
        waitToast("验证码已经发送,请注意查收");
        type(check, R.id.et_code, server.smsCode(TEL));
        click(check, R.id.btn_commit);
        // The old-phone screen starts the next one only after a valid code, so the test waits
        // until something has been started.
        waitFor(() -> started(check));
        SetNewPhoneActivity setNew = next(check, SetNewPhoneActivity.class);
        type(setNew, R.id.et_phone, "13500000009");
        click(setNew, R.id.tv_getcode);
        waitToast("该手机号已被绑定");
        type(setNew, R.id.et_phone, "13500000002");
        click(setNew, R.id.tv_getcode);
        waitToast("验证码已经发送,请注意查收");
        type(setNew, R.id.et_code, server.smsCode("13500000002"));
        click(setNew, R.id.btn_commit);
        waitToast("修改成功,请重新登陆");
        assertTrue(setNew.isFinishing() && check.isFinishing() && account.isFinishing());
        // The stub user moves from the old number to the new one, leaving no user under TEL.
        assertNull(server.user(TEL));
        assertEquals("13500000002", server.user("13500000002").tel);
        assertFalse(SPManager.isLogin());
        next(setNew, LoginActivity.class);
    }
}
