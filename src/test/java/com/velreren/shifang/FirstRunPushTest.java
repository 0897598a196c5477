/*
 * Drives the app under Robolectric through its first launch and its push notifications, checked
 * against the stub server's records. The first test starts MainActivity with nothing seen yet. It
 * pages the guide to its last page, where login appears. It then checks that the registration ID
 * reaches the server only after 14.5 seconds from launch, and that a second start neither shows
 * the guide nor sends the ID again. The second test feeds notification broadcasts to a logged-in
 * app and follows the message icon and the screens they open. The private helpers send those
 * broadcasts, move the main looper's clock, and draw the pager so its scroll animation advances.
 */
package com.velreren.shifang;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velreren.shifang.Activity.Guide.GuideActivity;
import com.velreren.shifang.Activity.HomePage.Message.MessageActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Utils.JPush.JPushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstRunPushTest extends AppTest {

    @Test
    public void guideOnFirstStartThenPushIdRegisteredOnce() {
        // Taken before anything starts, so the later step can move the clock to a fixed time after
        // launch rather than after the guide steps.
        long start = SystemClock.uptimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start MainActivity hands over to the guide screen.
        GuideActivity guide = next(main, GuideActivity.class);
        View login = guide.findViewById(R.id.btn_login);
        ViewPager pager = guide.findViewById(R.id.vp_scroll);
        pager.setCurrentItem(1);
        // A smooth page change only settles as frames are drawn, so the page and the login
        // button's visibility are not final until scroll() has run.
        scroll(pager);
        // On the middle page the login button is still hidden; only the last page shows it.
        assertEquals(View.INVISIBLE, login.getVisibility());
        pager.setCurrentItem(2);
        scroll(pager);
        assertEquals(View.VISIBLE, login.getVisibility());
        click(guide, R.id.btn_login);
        assertTrue(guide.isFinishing());

        // Moves the clock to 14.5 s after launch whatever the guide steps used: if 2,000 ms have
        // passed, it moves 12,500 ms. At that point no push ID may have been sent yet.
        later(14_500 - (SystemClock.uptimeMillis() - start));
        assertTrue(server.pushIds.isEmpty());
        // The ID arrives some time after that mark, so the send is delayed and not tied to the
        // guide's login click.
        waitFor(() -> !server.pushIds.isEmpty());
        // Exactly one entry, and it equals the device's registration ID.
        assertEquals(List.of(JPushUtils.getRegistrationID(main)), server.pushIds);

        // A second start: the guide was seen, so nothing is started, and 16 s more pass without a
        // second send.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        later(16_000);
        idle(200);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, server.pushIds.size());
    }

    @Test
    public void loginSendsPushIdAndNotificationsLightIconAndOpenMessages() {
        MainActivity main = loggedIn("13700000001");
        Application app = RuntimeEnvironment.getApplication();
        // The login flow stores the device's registration ID on the server's user record.
        assertEquals(JPushUtils.getRegistrationID(app), server.user("13700000001").jpush);
        ImageView icon = main.findViewById(R.id.iv_message);

        // A received notification (not opened) only lights the message icon; no screen starts.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新消息", null);
        assertEquals(R.drawable.img_message_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening a notification with an empty extra object starts MessageActivity, turns the icon
        // back off and shows the alert text in a dialog, with no further screen.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的订单已提货", "{}");
        MessageActivity message = open(MessageActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(R.drawable.img_message, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("您的订单已提货", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(started(message));

        // With a url in the extra, the URL is passed on to MessageActivity; for the URL ending in
        // page/4 it opens the info screen with type 4.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "拼单规则已更新", "{\"url\":\"" + server.url("page/4") + "\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(server.url("page/4"), opened.getStringExtra("url"));
        assertEquals(4, next(open(MessageActivity.class, opened), InfoActivity.class).getIntent().getIntExtra("type", 0));
    }

    /** A notification broadcast as the push service sends it to the app. */
    private static void push(String action, String alert, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, and the category carries the package name as
        // push broadcasts to an app do, so the app's receivers match it.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Lets the receivers and anything they post run before the caller checks the result.
        idle(50);
    }

    /** The clock moves on without waiting. */
    private static void later(long ms) {
        // idleFor runs every main-looper task due within ms of Robolectric's virtual clock and
        // advances that clock, so a 16-second wait costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The pager's page scroll runs as it is drawn, frame by frame. */
    private static void scroll(ViewPager pager) {
        View root = pager.getRootView();
        // Bitmap.createBitmap throws for a zero width or height, so the pager's root must already
        // be laid out; the bitmap is only a target for drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 frames 20 ms apart give the scroll one second of animation time to finish.
        for (int i = 0; i < 50; i++) {
            idle(20);
            root.draw(canvas);
        }
    }
}
