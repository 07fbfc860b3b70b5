package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery's pager.
 */
public class PhotoViewPager extends ViewPager {

    /** The page view in use; the gallery clears it when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the page at index, scrolling there when smooth. */
    public void jumpToItem(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }
}
