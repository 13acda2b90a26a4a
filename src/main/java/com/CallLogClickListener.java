package com;

import android.view.View;

/**
 * Tap on a call log row; view is the row itself, its photo or its "more" icon.
 */
public interface CallLogClickListener {
    /**
     * call is the tapped row's entry, whichever of the three views was tapped.
     */
    void onItemClick(View view, CallLogEntry call);
}
