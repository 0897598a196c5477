/*
 * Covers the personal-center screen of MainActivity against the test server in three stages:
 * logged out, just after logIn, and after a pull-to-refresh. Logged out, the balance reads "0",
 * while a logged-in balance is shown with two decimals, so 25 appears as "25.00". Values changed
 * on the server show up only after the refresh triggered through refreshLayoutOf, which
 * SessionTest also uses.
 */
package com.velreren.shifang;

import android.view.View;
import android.view.ViewParent;

import com.velreren.shifang.Activity.Main.MainActivity;

import org.junit.Test;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

import static org.junit.Assert.assertEquals;

public class PersonalCenterTest extends AppTest {

    @Test
    public void loggedOutThenProfileAndPullToRefresh() {
        MainActivity main = startMain();
        click(main, R.id.prl_personalcenter);
        assertEquals(View.VISIBLE, main.findViewById(R.id.prl_login_not).getVisibility());
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.tv_usermoney));

        logIn(main, "13600000001");
        View center = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.prl_login).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.prl_login_not).getVisibility());
        assertEquals("用户0001", text(center, R.id.tv_username));
        assertEquals("0.00", text(center, R.id.tv_usermoney));

        // The screen does not change on its own here; the new nick and balance only appear once
        // the refresh below has fetched them.
        server.user("13600000001").nick = "拾方用户";
        server.user("13600000001").money = 25;
        refreshLayoutOf(main.findViewById(R.id.tv_username)).autoRefresh(true);
        waitFor(() -> "拾方用户".equals(text(center, R.id.tv_username)));
        assertEquals("25.00", text(center, R.id.tv_usermoney));
    }

    /**
     * Walks up the parent chain to the nearest QRefreshHeadLayout. v must sit inside one;
     * otherwise the walk reaches a null parent and fails with a NullPointerException.
     */
    static QRefreshHeadLayout refreshLayoutOf(View v) {
        ViewParent p = v.getParent();
        while (!(p instanceof QRefreshHeadLayout)) {
            p = p.getParent();
        }
        return (QRefreshHeadLayout) p;
    }
}
