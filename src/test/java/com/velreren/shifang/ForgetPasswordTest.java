/*
 * Follows one forgotten-password reset through the UI against the stub server, from the login
 * screen to a login with the new password. An unregistered number is refused with a toast. A
 * registered one leads to the new-password screen once the SMS code is sent. The test reads that
 * code back from the server, sets the new password, and hands the result back so the forget screen
 * closes. It then checks the stored hash and logs in with the new password on the login screen
 * still underneath.
 */
package com.velreren.shifang;

import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Login.Update.ForgetPassActivity;
import com.velreren.shifang.Activity.Login.Update.SetNewPasswordActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends AppTest {

    @Test
    public void resetPasswordThenLogInWithIt() {
        server.addUser("13700000001", CommonUtils.getMD5(PWD));
        MainActivity main = startMain();
        click(main, R.id.tv_login);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.tv_forgetPass);
        ForgetPassActivity forget = next(login, ForgetPassActivity.class);
        type(forget, R.id.et_phone, "13700000002");
        click(forget, R.id.btn_commit);
        // The unregistered number is refused and the forget screen stays, so the same screen is
        // reused with the right number.
        waitToast("该手机号未注册");
        type(forget, R.id.et_phone, "13700000001");
        click(forget, R.id.btn_commit);
        // The next screen opens only after the server answers, so the test waits for it instead of
        // checking straight away.
        waitFor(() -> started(forget));
        SetNewPasswordActivity setNew = next(forget, SetNewPasswordActivity.class);
        waitToast("验证码已经发送,请注意查收");
        // The code is read from the stub server, standing where the user would read the text
        // message.
        type(setNew, R.id.et_code, server.smsCode("13700000001"));
        type(setNew, R.id.et_password1, "newpass1");
        type(setNew, R.id.et_password2, "newpass1");
        click(setNew, R.id.btn_commit);
        waitToast("重设密码成功,请重新登陆");
        // Hands the new-password screen's result back to the forget screen, which finishes on it.
        returnResult(forget, setNew);
        assertTrue(forget.isFinishing());
        // The server keeps the MD5 hash of the new password, the same form the test used when it
        // added the user.
        assertEquals(CommonUtils.getMD5("newpass1"), server.user("13700000001").pwd);

        // The login screen opened at the start is still running and takes the new password.
        type(login, R.id.et_userName, "13700000001");
        type(login, R.id.et_userPass, "newpass1");
        click(login, R.id.btn_commit);
        waitFor(login::isFinishing);
        assertTrue(SPManager.isLogin());
    }
}
