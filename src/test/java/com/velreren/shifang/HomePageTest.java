/*
 * Checks that the home screen fills itself from the stub server. The volume figures, countdown and
 * date are shown, and the service phone and QR-code URL are saved to preferences. The three-page
 * image banner moves on by itself after a few seconds. Once the activity is destroyed, its
 * countdown no longer writes to the screen.
 */
package com.velreren.shifang;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.CustomView.Banner.ImageBanner;
import com.velreren.shifang.Utils.SPManager;

import org.junit.Test;

import java.time.Duration;

import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTest {

    @Test
    public void homePageLoadsSystemInfoBannerVolumesAndDate() {
        MainActivity main = startMain();
        View home = main.getWindow().getDecorView();
        // Waits for the server's answer to reach the view before any field is read.
        waitFor(() -> "10.0".equals(text(home, R.id.tv_num_nb)));
        assertEquals("10.0", text(home, R.id.tv_num_sh));
        assertEquals(StubServer.KF_TEL, SPManager.getKfTel());
        assertEquals(server.url("img/qrcode.png"), SPManager.getErCode());
        assertTrue(text(home, R.id.tv_countdown).startsWith("距拼单结束还有"));
        assertTrue(text(home, R.id.tv_date).length() > 0);

        ImageBanner banner = main.findViewById(R.id.vp_adv);
        assertEquals(3, banner.getAdapter().getCount());
        int page = banner.getCurrentItem();
        // Idling just past five seconds moves the banner one page, wrapping at the end: from page
        // 2 the expected page is (2 + 1) % 3 = 0.
        idle(5100);
        assertEquals((page + 1) % 3, banner.getCurrentItem());

        TextView countdown = main.findViewById(R.id.tv_countdown);
        // The screen goes through pause, stop and destroy before its text is cleared, so any text
        // set after this would come from a countdown still running.
        mainController.pause().stop().destroy();
        countdown.setText("");
        // Two minutes of virtual time would give a leftover per-second countdown many chances to
        // write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("", countdown.getText().toString()); // the countdown stops with the screen
    }
}
