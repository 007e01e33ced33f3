/*
 * Feeds every touch on a view into one GestureDetector and maps its callbacks onto empty hook
 * methods that a subclass overrides. A press calls onSimpleDown, a tap calls onSimpleTouch, and
 * each scroll step calls onChange with the detector's raw events. A fling that passes both
 * thresholds calls one of the four swipe hooks, chosen by its main axis and sign.
 */
package com.brinotec.novocam.Util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into taps, scroll steps and swipes in four directions.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /** A fling counts as a swipe past this distance in px and this speed in px/s. */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Both limits are inclusive: a fling of exactly 100 px at exactly 100 px/s still counts,
     * because only values below them are refused.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                onSimpleDown();
                // Consuming the down is required: the view only sends the rest of a gesture to
                // onTouch when ACTION_DOWN returned true, so taps, scrolls and flings depend on
                // this.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSimpleTouch();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onChange(e1, e2, distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector never saw the down of this gesture; with no
                // start point there is no direction, so the fling is left unhandled.
                if (e1 == null) return false;
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The longer axis decides. A move of 150 px right and 40 px down is horizontal,
                // and at over 100 px/s it calls onSwipeRight. A tie goes to the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Failing either the distance or the speed makes it no swipe, and false leaves
                    // the event unhandled.
                    if (Math.abs(diffX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
                    if (diffX > 0) onSwipeRight();
                    else onSwipeLeft();
                } else {
                    if (Math.abs(diffY) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) return false;
                    // Screen y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0) onSwipeBottom();
                    else onSwipeTop();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer goes back to the view, and it is true for every down because
        // onDown always returns true.
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSimpleDown() {
    }

    public void onSimpleTouch() {
    }

    public void onChange(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
