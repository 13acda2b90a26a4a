package com;

import butterknife.internal.DebouncingOnClickListener;

/** ButterKnife's click listener that drops a second tap arriving in the same frame. */
public abstract class DebouncedClickListener extends DebouncingOnClickListener {
}
