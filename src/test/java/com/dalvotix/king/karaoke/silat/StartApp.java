/*
 * Runs the app in Robolectric on a fixed 411x731 dp xhdpi screen with native graphics, so the view
 * tree draws real pixels into the saved PNG.
 */
package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app at its launcher activity in Robolectric with the
 * YouTube stand-in running, follows the splash screen to the main screen, opens its first keyword
 * tab and leaves target/main-screen.png. Left out of the test run; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failed wait does not leave it running.
        TestSupport.startServer();
        try {
            TestSupport.pointAppAtServer();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // A one-element array lets the polling lambda hand back the intent it read, since a
            // lambda can only use effectively final locals.
            Intent[] next = new Intent[1];
            // getNextStartedActivity consumes each intent it returns, so the value is kept from
            // the same call that tests it for null.
            TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            // MainActivity is built from the splash's own intent, so it receives whatever extras
            // the splash passed.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

            ViewPager pager = (ViewPager) main.findViewById(R.id.container);
            // Passing false skips the page animation, so the pop tab is current at once.
            pager.setCurrentItem(2, false);
            TestSupport.waitUntil(() -> {
                // Looked up on every poll because the tab's fragment view may not exist yet.
                RecyclerView list = (RecyclerView) pager.findViewById(R.id.rv_home);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            });
            // the first row's thumbnail is the stand-in's 32x18 PNG rather than the placeholder
            TestSupport.waitUntil(() -> {
                ImageView thumb = (ImageView) ((RecyclerView) pager.findViewById(R.id.rv_home))
                        .getChildAt(0).findViewById(R.id.video_thumbnail);
                return thumb.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32;
            });

            // The decor view covers the whole window, and its size follows the configured
            // qualifiers.
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality argument has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Confirms the pager is on the pop tab, the page the image is meant to show.
            assertEquals("pop", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
            assertTrue(file.length() > 0);
            System.out.println("Main screen: " + file.getAbsolutePath());
        } finally {
            TestSupport.stopServer();
        }
    }
}
