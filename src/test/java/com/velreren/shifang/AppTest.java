package com.velreren.shifang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.Application.QApplication;
import com.velreren.shifang.DB.DBManager;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;
import com.velreren.shifang.Utils.ThreadHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shifang.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub backend runs in-process and the app's setting points at it;
 * Robolectric starts QApplication from the manifest. Static singletons are reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnimationClock.class)
public abstract class AppTest {

    protected static final String PWD = "abc123";
    protected StubServer server;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Every test starts from the stub's reset state.
        server.reset();
    }

    @After
    public void resetApp() throws Exception {
        // Stops the app's request queue so no answer from this test lands after teardown.
        QApplication.getInstance().getRequestQueue().stop();
        ThreadHandler.finish();
        // Nulls these private static singletons so the next test builds fresh ones for its own
        // application. The field names must match those classes.
        for (Object[] f : new Object[][]{{DBManager.class, "mDbManager"}, {SPManager.class, "mSpManager"},
                {InterFaceManager.class, "interFaceManager"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Glide's tearDown is private static, so it is called by reflection to drop the instance
        // bound to this test's app.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper, its clock moving, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) {
        // 200 turns of 50 ms give the 10 s limit.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets ms pass, in 10 ms steps of clock and real time. */
    protected static void idle(long ms) {
        // Each step moves the looper's clock and also sleeps in real time, so work on other
        // threads can answer.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity that `from` started last, checked and created as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the wrong screen before building it. This also consumes the intent, so the next
        // call gets the one after.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    protected static boolean started(Activity from) {
        return shadowOf(from).peekNextStartedActivity() != null;
    }

    /** Hands the result a finished child set back to its parent. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The parent must have started the child for result, and that record is consumed here.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset means a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    /** Whether Glide put the stub server's image at that path into the view (its colour, within RGB 565); needs native graphics. */
    protected static boolean showsServerImage(ImageView view, String path) {
        // getCurrent unwraps state drawables to the one being drawn.
        Drawable d = view.getDrawable() == null ? null : view.getDrawable().getCurrent();
        if (!(d instanceof GlideBitmapDrawable)) {
            return false;
        }
        int got = ((GlideBitmapDrawable) d).getBitmap().getPixel(0, 0);
        // Each of the low three bytes may be off by up to 8. RGB 565 keeps only 5 or 6 bits per
        // channel, so a byte can lose up to 7.
        int want = path.hashCode();
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((got >> shift & 0xff) - (want >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The user's first screen; the guide counts as seen. */
    protected MainActivity startMain() {
        // Marks the guide as seen, so MainActivity opens directly.
        SPManager.setFirstInApp(false);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle(200);
        return mainController.get();
    }

    /** Logs a registered user in through the personal center's LoginActivity. */
    protected MainActivity loggedIn(String tel) {
        return logIn(startMain(), tel);
    }

    protected MainActivity logIn(MainActivity main, String tel) {
        // The server stores the MD5 of the password, while the form is typed with PWD itself.
        server.addUser(tel, CommonUtils.getMD5(PWD));
        click(main, R.id.prl_personalcenter);
        click(main, R.id.tv_login);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_userName, tel);
        type(login, R.id.et_userPass, PWD);
        click(login, R.id.btn_commit);
        waitFor(login::isFinishing);
        backToMain();
        return main;
    }

    /** The user comes back to the first screen. */
    protected void backToMain() {
        // Runs MainActivity's onResume again after the login screen closes.
        mainController.pause().resume();
        idle(200);
    }
}
