package com.alnovo.android.base_library.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that follows the previous accepted one within half a second.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS)
            return;
        lastClick = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
