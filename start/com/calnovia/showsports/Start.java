/*
 * Launches one app screen under Robolectric and reports what it shows. StubServer is started
 * first; then either the splash activity is built and the activity it starts after three looper
 * seconds is opened, or the class named by the activity property is opened directly. After two
 * more looper seconds, the visible texts of the window are printed depth first and its decor view
 * is drawn into a bitmap that is written as a PNG.
 */
package com.calnovia.showsports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovia.showsports.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host, Robolectric, from LoadingActivity, lets the
 * 3-second splash pass, follows the activity that opens, prints its class and the texts on screen and
 * saves a PNG of it to target/start.png. -Dactivity=NAME opens activity.NAME instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Started before any activity, so screens that load data while being set up can reach it.
        com.calnovia.showsports.stub.StubServer.start();
        Activity shown;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            shown = open(shadowOf(splash).getNextStartedActivity());
        } else {
            // A name without a dot is taken as a class in the activity package: "MainActivity"
            // becomes com.calnovia.showsports.activity.MainActivity.
            Class<?> cls = Class.forName(name.contains(".") ? name : "com.calnovia.showsports.activity." + name);
            shown = open(new Intent().setClassName("com.calnovia.showsports", cls.getName()));
        }
        // Gives loads and timers posted during setup two looper seconds to run before texts and
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        System.out.println("Showing " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // Each side is at least 1 because a bitmap needs a positive width and height, even when
        // the view reports 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component; the cast is unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that isn't visible is skipped with all its children, and empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
