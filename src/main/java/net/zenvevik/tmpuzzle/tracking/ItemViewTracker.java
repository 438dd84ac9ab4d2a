/*
 * Polls the layout manager's visible range on the main thread every 250 ms and calls onItemViewed
 * the first time each adapter position falls inside it. The check runnable posts itself again
 * after each pass, so the loop runs until pause() removes it. restart() removes it, forgets the
 * seen positions and posts it anew, so every position can be reported again.
 */
package net.zenvevik.tmpuzzle.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports each list position that comes into view, once. It tracks from construction; pause()
 * stops it and restart() starts it again with a clean slate.
 */
public abstract class ItemViewTracker {

    private static final long CHECK_INTERVAL_MILLIS = 250;

    private final LinearLayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Integer> viewedPositions = new HashSet<>();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkVisibleItems();
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }
    };

    public ItemViewTracker(Context context, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        handler.post(check);
    }

    public abstract void onItemViewed(int position);

    public abstract String getKeySuffix();

    public void pause() {
        handler.removeCallbacks(check);
    }

    public void restart() {
        pause();
        viewedPositions.clear();
        handler.post(check);
    }

    private void checkVisibleItems() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition gives NO_POSITION (-1) when nothing is laid out, as in an
        // empty list, so this pass reports nothing and the next pass tries again.
        if (first < 0) return;
        for (int position = first; position <= last; position++) {
            if (viewedPositions.add(position)) {
                onItemViewed(position);
            }
        }
    }
}
