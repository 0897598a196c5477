/*
 * Starts MainActivity from the package's launcher intent under Robolectric. It waits until the
 * home data from the AppTest server has been applied, then walks the decor view to print the
 * visible text and renders that view into a PNG. Waiting, idling, text lookup and the server all
 * come from AppTest.
 */
package com.velreren.shifang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.shifang.Activity.Main.MainActivity;
import com.velreren.shifang.CustomView.Banner.ImageBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the stub backend, then Android (Robolectric) starts the app from its
 * launcher entry; once the home page has loaded, prints what it shows and saves a screenshot.
 * Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velreren.shifang");
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View home = main.getWindow().getDecorView();
        ImageBanner banner = main.findViewById(R.id.vp_adv);
        // The screen counts as ready once tv_num_nb no longer reads "0.0" and the banner has an
        // adapter; testing only one of them could dump a half-filled screen.
        waitFor(() -> !"0.0".equals(text(home, R.id.tv_num_nb)) && banner.getAdapter() != null);
        idle(1500);
        System.out.println("Home screen (backend " + server.url("index.php") + "):");
        print(home);
        System.out.println("banner images: " + banner.getAdapter().getCount());
        // createBitmap throws if the decor view's width or height is zero, so this relies on the
        // layout that setup() has run.
        Bitmap bitmap = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void print(View v) {
        // A view that is not VISIBLE, or whose on-screen rectangle is empty, is skipped along with
        // all its children, so only what a user would see gets printed.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
