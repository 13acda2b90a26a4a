/*
 * Process-wide notifier holding Runnable listeners. refresh runs every listener on the main
 * thread: right away when called from the main thread, otherwise by posting to the main looper.
 */
package com;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the blacklist tab to reload. Listeners run on the main thread, whichever thread calls refresh().
 */
public class BlockListManager {

    private static final BlockListManager instance = new BlockListManager();
    /**
     * A copy-on-write list lets a listener add or remove itself while refresh is iterating, with
     * no ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /**
     * Protected so BlockLogManager can build its own instance, which has its own listener list.
     */
    protected BlockListManager() {
    }

    public static BlockListManager getInstance() {
        return instance;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }
        };
        // Listeners touch views, so a call from a background thread is posted to the main looper
        // instead of run in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    public void notifyBlockListChanged() {
        refresh();
    }
}
