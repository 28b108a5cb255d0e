/*
 * Turns fling gestures on a view into four direction callbacks. onTouch hands every touch event to
 * a GestureDetector, whose inner listener measures the fling and calls one of the onSwipe methods.
 * Subclasses override only the directions they need; the rest stay empty.
 */
package org.prilario.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;

//swipe events on specific views
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Built once per listener and fed by onTouch; a new detector per event would lose the gesture
     * state between down and fling.
     */
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result. Because onDown returns true, ACTION_DOWN is consumed,
        // which keeps the later events of the gesture coming to this listener.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distance is in pixels and velocity in pixels per second. A swipe must exceed both
         * thresholds on its dominant axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Must return true, or the detector would not go on to report the fling for this gesture.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        /**
         * The larger displacement picks the axis. Example: a move of 150 px right and 40 px down
         * at velocityX 800 gives 150 > 40, 150 > 100 and 800 > 100, so onSwipeRight is called.
         * Equal displacements take the vertical branch. It returns true even when no threshold is
         * met, and false only when an exception is caught.
         */
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            try {
                float diffY = moveEvent.getY() - downEvent.getY();
                float diffX = moveEvent.getX() - downEvent.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen Y grows downward, so a positive diffY is a swipe toward the
                        // bottom.
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
                return false;
            }
            return true;
        }
    }

    /**
     * No-op by default; for example an anonymous subclass overrides it to react to a right swipe.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
