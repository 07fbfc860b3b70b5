/*
 * A RecyclerView that, after the normal detach handling, drops its adapter whenever the view is
 * removed from its window.
 */
package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views, and the old adapter's observer
        // is unregistered, so the adapter no longer holds this view.
        swapAdapter(null, true);
    }
}
