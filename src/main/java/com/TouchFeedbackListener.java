package com;

import android.view.MotionEvent;
import android.view.View;

/** Shrinks a view a little while it is pressed; the touch still goes on to its click listener. */
public class TouchFeedbackListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
        // Returning false leaves the event unconsumed, so clicks still happen.
        return false;
    }
}
