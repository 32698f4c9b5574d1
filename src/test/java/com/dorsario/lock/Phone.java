/*
 * Robolectric helpers that play the device. launch builds an activity from an intent and takes it
 * through setup, and follow reads what a given activity started and launches the next intent this
 * app can handle. settle and until advance the main looper's clock while also sleeping in real
 * time, so background threads get to finish and post their results. texts, click and shown read
 * and check what a screen shows, and click and screenshot can draw the view tree to PNG files.
 */
package com.dorsario.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in tests and in the start: it starts the activities that the app asks for (as
 * Android's activity manager would), lets time pass on the main thread while the app's background
 * requests run, and reads what a screen shows.
 */
public final class Phone {

    /**
     * Counts the pictures click writes, so file names never repeat within one process.
     */
    private static final AtomicInteger SHOTS = new AtomicInteger();

    private Phone() {
    }

    /** Starts the activity that this intent names and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Only explicit intents work here, because the class name comes from getComponent; an
            // implicit intent must be resolved first, as follow does.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            // setup takes the activity through create, start, postCreate, resume and visible, so
            // it comes back resumed with its views laid out.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that is not on the test class path fails as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the next activity of this app that the given one asked for, or null if it asked for
     * none. An implicit intent is resolved as the system would; one that no activity of this app
     * handles (a browser, the dialler, ...) is passed over.
     */
    public static Activity follow(Activity from) {
        // Each getNextStartedActivity call removes one intent, so intents skipped here are gone
        // for later callers too.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                // Resolves the intent through the package manager and keeps it only when the
                // chosen activity belongs to this app. For example, a dial intent that no activity
                // of this app handles is printed and skipped.
                ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
                if (info == null || !from.getPackageName().equals(info.activityInfo.packageName)) {
                    System.out.println("[phone] not for this app: " + next);
                    continue;
                }
                // Makes the intent explicit, so launch can find its class.
                next.setClassName(from, info.activityInfo.name);
            }
            return launch(next);
        }
        // Null when no intent is left, or when every intent left was meant for another app.
        return null;
    }

    /** Lets the main thread run for the given time, in steps, while background threads work. */
    public static void settle(long millis) {
        // Example: settle(5000) makes 100 steps, each moving the main looper 50 ms and sleeping 5
        // ms of real time. A time that is not a multiple of 50 rounds up, so 120 makes three
        // steps, 150 ms.
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // The real sleep gives background threads time to run and post their results between
            // steps.
            sleep(5);
        }
        // Runs whatever is due at the final clock time before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread run until the condition holds (real background work included); the phone's
     * clock runs along with real time. The wait is at least 60 s (the longest wait of a passing test on
     * a busy machine is some 10 s), so that a slow or busy machine only makes a passing test slower.
     */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        // A shorter timeout is raised to 60 s: until(c, 5000) waits up to 60000 ms, while until(c,
        // 90000) keeps 90000.
        long limit = Math.max(timeoutMillis, 60000);
        long end = System.currentTimeMillis() + limit;
        // Each turn moves the main looper 20 ms and sleeps 20 ms, so the app's clock keeps pace
        // with real time and posted work runs between checks.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message reports the raised limit, not the timeout passed in.
                throw new AssertionError("condition not met within " + limit + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        // Runs main-thread work that is already due before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of throwing, so the caller's loop goes on and
            // the thread stays marked as interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the visible text views of a screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starts at this activity's decor view, so dialogs, which have windows of their own, are
        // not read.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Checks the view's own visibility flag; a hidden or gone group skips all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // A view with text gives its text, and one without gives its hint in brackets; for
            // example, an empty field hinted Phone gives [Phone]. With neither, nothing is added.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first in child order, which is what makes the list run top to bottom for
            // vertical layouts.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Taps a view as a person would: it must be shown on the screen (scrolled into view where its
     * screen scrolls), have a size, and show a word or a picture; then it is clicked.
     */
    public static boolean click(View v) {
        // Fails first for a hidden, zero-sized or off-screen view, before anything is drawn or
        // clicked.
        shown(v);
        String name = name(v);
        if (!showsSomething(v)) {
            throw new AssertionError("shows no word or picture: " + name);
        }
        // Pictures are drawn only when the system property phone.shots names a folder. The file
        // name holds the process id, the running count and the view's name.
        String shots = System.getProperty("phone.shots");
        if (shots != null) {
            // -Dphone.shots=<dir>: a picture of each screen before it is tapped, to look at
            draw(v.getRootView(), new File(shots, ProcessHandle.current().pid() + "-" + SHOTS.incrementAndGet() + "-" + name + ".png"));
        }
        // Returns what performClick returns: true when a click listener ran.
        return v.performClick();
    }

    /** Asserts that a view is visible on the screen with a size of its own; returns it. */
    public static <V extends View> V shown(V v) {
        String name = name(v);
        // isShown also needs every parent to be visible and the view to be attached to a window.
        if (!v.isShown()) {
            throw new AssertionError("not shown: " + name);
        }
        // Asks the parents to scroll the whole view into sight at once, then idles so the scroll
        // is applied before the view is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect r = new Rect();
        // At least min(size, 8) pixels must be visible in each direction. A 100x40 button needs an
        // 8x8 visible area, while a 5x3 dot needs all of its 5x3.
        if (v.getWidth() <= 0 || v.getHeight() <= 0 || !v.getGlobalVisibleRect(r)
                || r.width() < Math.min(v.getWidth(), 8) || r.height() < Math.min(v.getHeight(), 8)) {
            throw new AssertionError("no room on the screen: " + name + " " + v.getWidth() + "x"
                    + v.getHeight() + " visible " + r);
        }
        return v;
    }

    private static boolean showsSomething(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A TextView needs text here; its hint does not count, unlike in texts.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return true;
        }
        // A CompoundButton counts even without text, and an ImageView counts only when it has a
        // drawable.
        if (v instanceof CompoundButton || v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View v) {
        try {
            // A view with an id gives its resource entry name. NO_ID, or an id the resources do
            // not know, gives toString instead.
            return v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.toString();
        }
    }

    /** Writes a PNG picture of the screen (needs GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, File png) throws IOException {
        draw(activity.getWindow().getDecorView(), png);
    }

    private static void draw(View root, File png) {
        // Width and height are kept at 1 or more, so a view not yet laid out still gives a 1x1
        // picture instead of failing createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folder first; the result of mkdirs is not checked, so a folder that already
        // exists is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // I/O failures become unchecked, so click can draw without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }
}
