/*
 * start follows the app's launch chain: it resolves the launcher activity, builds each activity
 * through its lifecycle, lets AppTest.settle drain network calls and posted work, then hands the
 * window to show before asking which activity was started next. The server's URL reaches the app
 * only through the aipay.server property, so the property is set before the first activity is
 * built.
 */
package com.example.aipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.aipay.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: starts the stand-in server, points the app at it, launches the
 * launcher activity and follows the activities it starts until a screen waits for the user. Each screen
 * reached is saved as a PNG under target/screens and its visible texts are printed.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // Set before any activity is built, so the first screen already talks to this server.
        System.setProperty("aipay.server", server.url());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.aipay");
            ActivityInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(main, PackageManager.MATCH_ALL).activityInfo;
            // The resolved class makes the launcher intent explicit, as the loop needs a component
            // name to build from.
            Intent next = main.setComponent(new ComponentName(info.packageName, info.name));
            int screen = 0;
            // The loop ends once a screen starts no other activity.
            while (next != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Settling before drawing lets views filled by network callbacks appear in the
                // capture and in the printed texts.
                AppTest.settle();
                show(activity, ++screen);
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is followed once.
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            // Stopped even when a screen throws.
            server.stop();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must have been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The screen number leads the name so files sort in visiting order, e.g. the second screen
        // of LoginActivity gives 2-LoginActivity.png.
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = AppTest.texts(root);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName() + " (" + png + ")");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
