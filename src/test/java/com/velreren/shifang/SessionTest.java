/*
 * Checks the two ways a session ends: an explicit logout from SetActivity, and the server
 * invalidating the session. After logout confirmation, login state is cleared and the personal
 * center shows the logged-out balance "0". When the server ends the session, the next refresh
 * reports expiry, closes the stacked settings screens and clears the stored phone.
 */
package com.velreren.shifang;

import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.AccountActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest extends AppTest {

    @Test
    public void logOutFromSettings() {
        MainActivity main = loggedIn("13300000001");
        click(main, R.id.iv_setting);
        SetActivity set = next(main, SetActivity.class);
        click(set, R.id.btn_logout);
        // button1 is the dialog's positive button, confirming the logout.
        dialog().findViewById(android.R.id.button1).performClick();
        waitToast("退出成功");
        assertTrue(set.isFinishing());
        assertFalse(SPManager.isLogin());
        backToMain();
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.tv_usermoney));
    }

    @Test
    public void endedSessionClearsUserAndClosesScreens() {
        MainActivity main = loggedIn("13300000002");
        click(main, R.id.iv_setting);
        SetActivity set = next(main, SetActivity.class);
        click(set, R.id.prl_zhang_manager);
        AccountActivity account = next(set, AccountActivity.class);
        // Only the server forgets the session here; the app learns of it through the next
        // authenticated request, made by the refresh below.
        server.endSessions(server.user("13300000002"));
        PersonalCenterTest.refreshLayoutOf(main.findViewById(R.id.tv_username)).autoRefresh(true);
        waitToast("登录已过期,请重新登录");
        // Both the settings screen and the account screen opened from it must close, not just the
        // top one.
        assertTrue(set.isFinishing() && account.isFinishing());
        assertFalse(SPManager.isLogin());
        assertEquals("", SPManager.getPhone());
    }
}
