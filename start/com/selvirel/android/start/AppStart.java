/*
 * Runs the app's start-up as one Robolectric test, in a fixed order. The local server is created
 * with port 0, and the port it reports becomes the HTTP proxy before any activity exists. The
 * splash activity is then driven forward by advancing the main looper, and the next screen is
 * built from the very intent the splash started. That screen's view tree is walked recursively for
 * its visible texts and drawn into a bitmap that is saved as a PNG.
 */
package com.selvirel.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirel.android.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import lectureserver.LectureServer;

/**
 * The app's start in its host here, Robolectric: the stand-in lecture server as the API host (by
 * the JVM's proxy setting), the launcher intent, the permissions granted as the user would, the
 * 3 s splash, then the home screen's texts printed and its picture in target/home.png.
 * Run with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The media folder comes from the lectures.media system property and defaults to
        // target/media; mkdirs creates it only when it is missing.
        File media = new File(System.getProperty("lectures.media", "target/media"));
        media.mkdirs();
        LectureServer server = new LectureServer(0, media);
        // These are set before any activity is built, so plain-http requests made during start-up
        // reach the local server; they stay set for the rest of the JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Moves the main looper's clock 3 s ahead and runs the splash's delayed work, so it has
        // started its next activity before that intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Null if the splash started nothing, in which case the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is loaded from the intent's component name, so whichever activity the splash
        // chose is built and receives that intent.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs work the home screen posted during setup before its views are read.
        ShadowLooper.idleMainLooper();

        View root = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        printTexts(root);
        // Uses the decor view's laid-out size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/home.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // Buttons and other TextView subclasses count too; only shown, non-empty texts print, and
        // containers are walked in child order, so output is depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
