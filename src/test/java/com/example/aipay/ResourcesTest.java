/*
 * Checks that each layout file in the app's own resource folder inflates without error inside an
 * activity using the app theme, and that every such file has an entry in R.layout. Failures are
 * collected with their innermost cause, so one run reports them all.
 */
package com.example.aipay;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app (src/main/res/layout) inflates in an activity under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create so that inflation resolves theme attributes from the app
        // theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds library layouts; only those with a file in the app's folder,
            // resolved relative to the working directory, are tried.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) continue;
            count++;
            try {
                // attached to a parent, so that <merge> roots inflate too
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Exception | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + cause);
            }
        }
        // Equal counts mean no file in the folder lacks a field in R.
        assertEquals("layouts in R", new File("src/main/res/layout").list().length, count);
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
