/*
 * Stand-in for the Android support library's LinearLayoutManager: it holds the orientation that
 * RecyclerView lays out its items in.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    final int orientation;

    /**
     * Ignores reverseLayout, which the library honors.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
