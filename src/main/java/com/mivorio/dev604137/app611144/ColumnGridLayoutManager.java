/*
 * A grid layout manager that, on tablets, raises the span count so each column keeps about the
 * width it would have if the whole screen were split into the requested count. setSpanCount stores
 * the requested count in spanCount. onAttachedToWindow records the RecyclerView weakly, then
 * applies computeSpanCount through GridLayoutManager's own setter, which leaves spanCount
 * unchanged. If the view has no width yet, a one-shot global layout listener runs the computation
 * again after layout. Detaching clears the reference, and computeSpanCount then returns the
 * requested count.
 */
package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * The requested count, which each recomputation starts from. In the shown code only
     * setSpanCount writes it.
     */
    protected int spanCount;
    /**
     * Held weakly so the manager does not keep a RecyclerView alive. It starts empty, so
     * computeSpanCount returns the requested count until the manager is attached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Holds the RecyclerView strongly and removes itself on its first callback, so it recomputes
     * exactly once for each registration.
     */
    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // now we can ask again, and we should get updated values
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

    /**
     * Returns the requested count unless the view is attached, sized and on a tablet. On a tablet
     * it tries spanCount through spanCount+8 and keeps the count whose column width is closest to
     * screenWidth/spanCount. Example: screen 1200 with spanCount 2 gives a target of 600. With
     * parent width 2000, 2 spans give 1000 (gap 400), 3 give 666 (gap 66) and 4 give 500 (gap 100,
     * larger than 66), so the loop stops and 3 is returned.
     */
    protected final int computeSpanCount(final int spanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null)
            return spanCount;

        // Each call made while the width is zero adds a new listener.
        if (recyclerView.getWidth() == 0) {
            // in case the view was not yet sized, perform the computation later:
            // view.post(...) or ViewTreeObserver.OnGlobalLayoutListener
            final ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new LayoutListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();
        if(ScreenUtils.isTablet(context)) {
            int parentWidth = recyclerView.getWidth();
            int columnWidth = ScreenUtils.getScreenWidth(context);
            columnWidth = columnWidth / spanCount;

            int minDiff = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int previousMinDiff = Integer.MAX_VALUE;

            // previousMinDiff holds the previous try's gap, not the smallest gap. The loop ends at
            // the first try whose gap is larger than the one before; an equal gap continues.
            for(int i = 0; i < 9; i++) {
                int spans = spanCount + i;
                int spanWidth = parentWidth / spans;
                int diff = Math.abs(spanWidth - columnWidth);
                if(diff < minDiff) {
                    bestSpanCount = spans;
                    minDiff = diff;
                }
                else if(diff > previousMinDiff) {
                    break;
                }
                previousMinDiff = diff;
            }
            return bestSpanCount;
        }
        else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The reference is set before computeSpanCount runs, because with no view it returns the
        // requested count.
        this.recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // After this, computeSpanCount returns the requested count until the next attach.
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // The count asked for. Recomputations start from it and apply their result through
        // GridLayoutManager alone, so they never raise it.
        this.spanCount = spanCount;
    }
}
