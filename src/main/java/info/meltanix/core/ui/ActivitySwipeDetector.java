/*
 * Records where a finger goes down and, on release, sorts the horizontal move: at least 50 dp
 * either way is a swipe, under 10 dp on both axes is a click, and anything in between is left to
 * the view. Every down event also reports a touch to the listener first.
 */
package info.meltanix.core.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into horizontal swipes and clicks for a SwipeInterface.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

    public interface SwipeInterface {

        void onLeftToRight(View v);

        void onRightToLeft(View v);

        void onClick(View v);

        void onTouch(View v);
    }

    // the shortest swipe and the longest click move, in dp
    private static final float MIN_DISTANCE = 50, CLICK_DISTANCE = 10;
    private final SwipeInterface swipe;
    private final boolean consume;
    private final float density;
    private float downX, downY;

    public ActivitySwipeDetector(Activity activity, SwipeInterface swipe, boolean consume) {
        this.swipe = swipe;
        this.consume = consume;
        // The density turns the dp thresholds into pixels, so gestures need the same physical
        // length on any screen.
        density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipe.onTouch(v);
                return consume;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                // On a density 2 screen the swipe threshold is 100 px, so a release 120 px right
                // of the down point is a left-to-right swipe and 120 px left of it is
                // right-to-left.
                if (Math.abs(dx) >= MIN_DISTANCE * density) {
                    if (dx > 0) swipe.onLeftToRight(v);
                    else swipe.onRightToLeft(v);
                    return consume;
                }
                // Both axes must stay under the click limit, so a mostly vertical drag is neither
                // a swipe nor a click.
                if (Math.abs(dx) < CLICK_DISTANCE * density && Math.abs(dy) < CLICK_DISTANCE * density) {
                    swipe.onClick(v);
                    return consume;
                }
                // Moves between the two thresholds are not handled here.
                return false;
            default:
                // Move and cancel events leave the recorded down point alone and pass through.
                return false;
        }
    }
}
