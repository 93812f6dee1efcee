/*
 * Runs the app once so it can be looked at, asserting nothing: the server comes up first, the
 * launcher activity is built and idled, the visible texts are printed and the window is saved as a
 * PNG. The finally block stops the server whether or not the launch succeeds.
 */
package com.velnovel.muslimshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.muslimshare.stubserver.BackgroundServer;
import com.velnovel.muslimshare.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would (the README's start command; not part of the
 * test suite): the backgrounds stand-in server runs with Constants.apiUrl pointed at it, the
 * launcher activity opens, its texts are printed and a screenshot goes to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackgroundServer server = new BackgroundServer(new File("stubs/backgrounds-data"));
        // Port 0 lets the system pick a free port, which start returns; apiUrl is a static field,
        // so it must be set before the activity is built for its requests to reach this server.
        Constants.apiUrl = "http://127.0.0.1:" + server.start(0) + "/";
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.velnovel.muslimshare", MainActivity.class.getName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The decor view is the window's root, so the text walk and the drawing cover the
            // whole screen.
            View root = activity.getWindow().getDecorView();
            print(root);
            // The bitmap takes the root view's laid-out size, and native graphics mode lets draw
            // fill it with real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            new File("target").mkdirs();
            FileOutputStream out = new FileOutputStream("target/start-screenshot.png");
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: target/start-screenshot.png");
        } finally {
            server.stop();
        }
    }

    private void print(View view) {
        // Prints a TextView only when it and its ancestors are shown and its text is not empty,
        // then walks each group's children in order, depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
