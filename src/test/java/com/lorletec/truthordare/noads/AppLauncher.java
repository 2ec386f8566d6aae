/*
 * The launch() method drives the app's start screen until it asks for another activity, then
 * builds that activity by hand. printTexts walks the new screen's view tree.
 */
package com.lorletec.truthordare.noads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host, as a launcher would: resolves the MAIN/LAUNCHER
 * activity from the manifest, starts it, runs the main looper until it hands over to the next
 * screen, then prints that screen's texts and writes target/screen.png. Not a test (the name
 * keeps it out of the test run); README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the MAIN/LAUNCHER lookup to this app's own manifest entries.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // setup() takes the activity through create, start, resume and visible, so its startup
        // code has run before polling begins.
        Activity start = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + start.getClass().getSimpleName());

        Intent next = null;
        // Polls at most 500 times. Each pass idles the paused main looper so posted tasks run,
        // checks for a started intent, then sleeps 10 ms of real time, which gives work on other
        // threads a chance to finish. That is about five seconds of sleep in all.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (next == null) {
            throw new IllegalStateException(start.getClass().getSimpleName() + " opened no screen");
        }
        // Robolectric only records a started intent and does not run it, so the next screen is
        // built from the intent's component name, with the same intent so its extras reach it.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Now showing " + shown.getClass().getSimpleName() + " (from " + start.getClass().getSimpleName() + ")");
        printTexts(shown.getWindow().getDecorView());

        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout that setup() did; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks depth first in child order and prints each non-empty TextView text, buttons and edit
     * fields included. A view that is not shown stops the walk for its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
