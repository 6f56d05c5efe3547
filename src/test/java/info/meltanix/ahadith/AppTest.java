/*
 * Base for the app's Robolectric tests: before each test it resets the activity's static fields,
 * then a test launches MainActivity through a controller and waits until the page number field is
 * filled, and afterwards the activity is paused, stopped and destroyed. waitFor drives the main
 * looper in 50 ms steps of virtual time and sleeps a little real time, so background threads can
 * make progress. The helpers read views, load the expected page from the assets and send a
 * two-event swipe.
 */
package info.meltanix.ahadith;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import info.meltanix.core.essentials.IOEssentialsAndroid;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as a launcher does and lets its AsyncTasks and input-watching thread run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() {
        // the app keeps its state in static fields, which a new process starts without
        MainActivity.inputString = "";
        // Pages and volumes count from 1, so these are the values of a first launch.
        MainActivity.currentPage = 1;
        MainActivity.currentVolume = 1;
        SearchEngine.sigTerm = false;
    }

    @After
    public void close() {
        // Clearing the controller keeps a second close, or one after a test already destroyed the
        // activity, from running the lifecycle again.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // A non-empty page number field is the sign that the first page has finished loading.
        waitFor(() -> text(R.id.Line).length() > 0);
        return activity;
    }

    /** Runs the main looper, letting background work and delayed posts come due, until done. */
    protected static void waitFor(BooleanSupplier done) {
        // 3000 rounds give up to 150 s of looper time and at least 15 s of real sleeping before
        // the wait fails.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** A page's text as the Text view shows it. */
    protected String page(int volume, int line) {
        // Each single space becomes four, so a line "a b" is compared as "a    b".
        return IOEssentialsAndroid.fetchLine("_" + volume + ".txt", line, activity).replace(" ", "    ");
    }

    protected boolean showsPage(int volume, int line) {
        return text(R.id.Text).trim().equals(page(volume, line));
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void swipe(float fromX, float toX) {
        View v = activity.findViewById(R.id.SwipeNavigation);
        long t = SystemClock.uptimeMillis();
        // Both events share the y coordinate 10 and lie 100 ms apart; swipe(10, 300) moves right,
        // which the detector reads as left to right, and swipe(300, 10) moves left.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }
}
