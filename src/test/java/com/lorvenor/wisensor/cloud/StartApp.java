/*
 * Drives the app from the command line: open builds each activity through setup and lets it
 * settle, and each step acts on the current activity or on the latest dialog while that dialog
 * shows. After a step, settle runs main-looper work, and an explicitly started activity then
 * replaces the current one, so later steps look up views on the new screen. find, dismiss and the
 * final capture all use ShadowDialog's latest dialog as shared state, and the capture walks the
 * same view tree it draws.
 */
package com.lorvenor.wisensor.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README): opens the manifest's launcher
 * activity against the cloud and sensor stand-ins, plays the steps given in -Dsteps (type:ID=TEXT,
 * click:ID, dismiss for the dialog, back; for example
 * "type:userEditor=demo;type:passwordEditor=demo123;click:loginButton"), following each screen
 * that opens, then saves target/screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Null when the manifest declares no launcher activity, which makes open fail on
        // getComponent.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(intent);
        // With no steps property the split gives one empty string, which the check below skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            // Limit 2 keeps later colons in the argument; a bare verb such as dismiss gives one
            // part, and an unknown verb does nothing but still settles.
            String[] parts = step.trim().split(":", 2);
            System.out.println("> " + step.trim());
            if (parts[0].equals("type")) {
                // Limit 2 lets the typed text contain '='; a type step without '=' fails with
                // ArrayIndexOutOfBoundsException.
                String[] field = parts[1].split("=", 2);
                ((TextView) find(activity, field[0])).setText(field[1]);
            } else if (parts[0].equals("click")) {
                find(activity, parts[1]).performClick();
            } else if (parts[0].equals("dismiss")) {
                ShadowDialog.getLatestDialog().dismiss();
            } else if (parts[0].equals("back")) {
                activity.onBackPressed();
            }
            settle();
            // Takes one started intent off the queue; an intent without a component, such as an
            // implicit one, is skipped and the current activity stays.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a view never laid out has, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist or the stream
        // throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (screen == activity.getWindow().getDecorView() ? "" : " (dialog)"));
        printTexts(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first so its buttons can be reached; the activity is the
        // fallback when the dialog lacks the id.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** Lets background work and the main looper run for a moment, its clock moving on with the time waited. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("settle", 2000);
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock 50 ms and runs what is due, then sleeps 50 ms
            // of real time for background threads; the default 2000 gives about 40 rounds, so
            // roughly 2 s of looper time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * A hidden or gone view is skipped with its whole subtree; buttons and edit fields print too,
     * being TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
