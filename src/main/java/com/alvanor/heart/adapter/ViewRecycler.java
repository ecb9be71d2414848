package com.alvanor.heart.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the views of destroyed pages, per view type, for RecyclingPagerAdapter to reuse: a page
 * gets back the view it had at its position if there is one, else any view of its type.
 */
class ViewRecycler {

    private SparseArray<View>[] scrapViews;

    @SuppressWarnings("unchecked")
    void setViewTypeCount(int viewTypeCount) {
        // This must run before any get or add. View types index this array from 0 to count - 1.
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
    }

    /** Takes a kept view of this type out, preferring the one of this position; null if none. */
    View getScrapView(int position, int type) {
        SparseArray<View> views = scrapViews[type];
        if (views.size() == 0) {
            return null;
        }
        int index = views.indexOfKey(position);
        if (index < 0) {
            // If no view is kept for this position, the one with the highest kept position is
            // taken.
            index = views.size() - 1;
        }
        View view = views.valueAt(index);
        views.removeAt(index);
        return view;
    }

    void addScrapView(View view, int position, int type) {
        // A second view for the same position and type replaces the first.
        scrapViews[type].put(position, view);
    }

    /**
     * Called before the data change. Pages keep their views until destroyItem hands them back, so
     * no view is held here as active and there is nothing to move.
     */
    void scrapActiveViews() {
    }
}
