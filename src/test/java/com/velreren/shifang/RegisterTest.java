/*
 * Drives registration through the UI and checks both the user stored on the server and the local
 * login state. The happy path goes from main to LoginActivity, then ResignActivity for phone and
 * invite code, then SetPasswordActivity for the SMS code and passwords. Each screen's result is
 * then handed back down the chain. The refusal test enters one bad value at a time, so each commit
 * reports exactly one toast.
 */
package com.velreren.shifang;

import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Login.Resign.ResignActivity;
import com.velreren.shifang.Activity.Login.Resign.SetPasswordActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTest {

    @Test
    public void quickRegisterFromLoginEndsLoggedIn() {
        MainActivity main = startMain();
        click(main, R.id.tv_login);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_qucikResign);
        // LoginActivity must stay open after launching quick registration so that it can receive
        // the registration result later.
        assertFalse(login.isFinishing());
        ResignActivity resign = next(login, ResignActivity.class);
        type(resign, R.id.et_phone, "13900000001");
        type(resign, R.id.et_yaoqing, "vip");
        click(resign, R.id.btn_commit);
        // The phone check happens asynchronously on commit, so the test waits for ResignActivity
        // to start the next screen before fetching it.
        waitFor(() -> started(resign));
        SetPasswordActivity setPass = next(resign, SetPasswordActivity.class);
        waitToast("验证码已经发送,请注意查收");
        type(setPass, R.id.et_code, server.smsCode("13900000001"));
        type(setPass, R.id.et_password1, PWD);
        type(setPass, R.id.et_password2, PWD);
        click(setPass, R.id.btn_commit);
        waitFor(setPass::isFinishing);
        // Results are passed back in launch order, from SetPasswordActivity to ResignActivity and
        // then to LoginActivity; only after the second hand-off does login finish.
        returnResult(resign, setPass);
        returnResult(login, resign);
        assertTrue(login.isFinishing());
        assertTrue(SPManager.isLogin());
        assertEquals("13900000001", SPManager.getPhone());
        // The server stores the MD5 of the password, not the plain text.
        assertEquals(CommonUtils.getMD5(PWD), server.user("13900000001").pwd);
        assertEquals("vip", server.user("13900000001").vip);
    }

    @Test
    public void registrationChecksAndRefusals() {
        // Pre-registering this number makes the second commit hit the already-registered refusal.
        server.addUser("13900000002", CommonUtils.getMD5(PWD));
        MainActivity main = startMain();
        click(main, R.id.tv_register);
        ResignActivity resign = next(main, ResignActivity.class);
        // "12345" is too short to be a phone number, so it fails the format check before any
        // server call.
        type(resign, R.id.et_phone, "12345");
        click(resign, R.id.btn_commit);
        waitToast("请填写正确的手机号码");
        type(resign, R.id.et_phone, "13900000002");
        click(resign, R.id.btn_commit);
        waitToast("该手机号已注册");
        type(resign, R.id.et_phone, "13900000003");
        click(resign, R.id.btn_commit);
        waitFor(() -> started(resign));
        SetPasswordActivity setPass = next(resign, SetPasswordActivity.class);
        waitToast("验证码已经发送,请注意查收");
        // Committing with every field empty must stop at the first check, the missing code.
        click(setPass, R.id.btn_commit);
        waitToast("请填写验证码");
        // Chooses a code guaranteed to differ from the one the server sent: "111111" if the real
        // code is "000000", otherwise "000000". The code is only verified once both passwords pass
        // the local checks.
        type(setPass, R.id.et_code, "000000".equals(server.smsCode("13900000003")) ? "111111" : "000000");
        type(setPass, R.id.et_password1, "abc");
        click(setPass, R.id.btn_commit);
        waitToast("请填写正确的密码");
        type(setPass, R.id.et_password1, PWD);
        type(setPass, R.id.et_password2, PWD + "x");
        click(setPass, R.id.btn_commit);
        waitToast("两次输入密码不一致");
        type(setPass, R.id.et_password2, PWD);
        click(setPass, R.id.btn_commit);
        waitToast("验证码不正确");
        // None of the refused attempts may have created the account on the server.
        assertNull(server.user("13900000003"));
    }
}
