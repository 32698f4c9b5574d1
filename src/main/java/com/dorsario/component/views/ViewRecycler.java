/*
 * Holds detached views for reuse, one SparseArray pile per view type, keyed by the list position
 * where each view was last used. setViewTypeCount must run before any other call, because it
 * builds the piles; until then mScrapViews and mCurrentScrapViews are null. With a single type,
 * every operation goes through mCurrentScrapViews, which is pile 0. scrapActiveViews moves the
 * tracked active views into their piles and then trims each pile to the active-view count.
 * retrieveFromScrap and getScrapView return the view saved for the exact position, or else the one
 * with the highest key.
 */
package com.dorsario.component.views;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
  /**
   * Indexed by view type, so a type must lie in 0..mViewTypeCount-1 to have a pile.
   */
  private SparseArray<View>[] mScrapViews;
  private int mViewTypeCount;
  /**
   * The same object as mScrapViews[0], used directly when there is only one view type.
   */
  private SparseArray<View> mCurrentScrapViews;
  /**
   * Parallel to mActiveViewTypes by position; scrapActiveViews sets a moved slot to null and its
   * type to -1.
   */
  private View[] mActiveViews = new View[0];
  private int[] mActiveViewTypes = new int[0];

  public ViewRecycler() {
  }

  /**
   * Each call replaces every pile with an empty one, so any views already in scrap are dropped.
   */
  public void setViewTypeCount(int viewTypeCount) {
    if (viewTypeCount < 1) {
      throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
    }
    @SuppressWarnings("unchecked")
    SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
    for (int i = 0; i < viewTypeCount; i++) {
      scrapViews[i] = new SparseArray<View>();
    }
    mViewTypeCount = viewTypeCount;
    mCurrentScrapViews = scrapViews[0];
    mScrapViews = scrapViews;
  }

  /**
   * Views whose type is negative are never put in scrap; a subclass can override this to exclude
   * more types.
   */
  protected boolean shouldRecycleViewType(int viewType) {
    return viewType >= 0;
  }

  /**
   * Gets a view from the recycler. May return null if there is no suitable
   * item in the recycler.
   */
  View retrieveFromScrap(int position, int viewType) {
    if (mViewTypeCount == 1) {
      return getScrapView(mCurrentScrapViews, position);
    } else {
      // With several types, a type outside the pile range returns null instead of throwing.
      int whichScrap = viewType;
      if (whichScrap >= 0 && whichScrap < mScrapViews.length) {
        return getScrapView(mScrapViews[whichScrap], position);
      }
    }
    return null;
  }

  void addScrapView(View scrap, int position, int viewType) {
    if (mViewTypeCount == 1) {
      mCurrentScrapViews.put(position, scrap);
    } else {
      // Unlike retrieveFromScrap, there is no range check here, so an out-of-range viewType throws
      // ArrayIndexOutOfBoundsException.
      mScrapViews[viewType].put(position, scrap);
    }
    // setAccessibilityDelegate only exists from API 14 on; clearing it keeps a reused view from
    // carrying its old delegate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      scrap.setAccessibilityDelegate(null);
    }
  }

  /**
   * Puts all active views in the scrap heap.
   */
  void scrapActiveViews() {
    final View[] activeViews = mActiveViews;
    final int[] activeViewTypes = mActiveViewTypes;
    final boolean multipleScraps = mViewTypeCount > 1;
    SparseArray<View> scrapViews = mCurrentScrapViews;
    final int count = activeViews.length;
    for (int i = count - 1; i >= 0; i--) {
      final View victim = activeViews[i];
      if (victim != null) {
        final int whichScrap = activeViewTypes[i];
        // The active slot is cleared even when the type is not recycled, so a skipped view is
        // simply let go.
        activeViews[i] = null;
        activeViewTypes[i] = -1;
        if (!shouldRecycleViewType(whichScrap)) {
          continue;
        }
        if (multipleScraps) {
          // With a single type, scrapViews stays on pile 0 for the whole loop; with several types
          // it is re-selected for each view.
          scrapViews = mScrapViews[whichScrap];
        }
        scrapViews.put(i, victim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          victim.setAccessibilityDelegate(null);
        }
      }
    }
    // Trimming happens after all views are placed, so each pile is bounded by mActiveViews.length.
    pruneScrapViews();
  }

  /**
   * Makes sure that the size of scrap heaps does not exceed the number of
   * active views.
   */
  private void pruneScrapViews() {
    final int maxViews = mActiveViews.length;
    final int viewTypeCount = mViewTypeCount;
    final SparseArray<View>[] scrapViews = mScrapViews;
    for (int i = 0; i < viewTypeCount; ++i) {
      final SparseArray<View> scrapPile = scrapViews[i];
      int size = scrapPile.size();
      // Example: a pile of 5 entries with 3 active views gives extras = 2, so the entries at
      // indices 4 and 3 are removed, which are the two highest positions, since SparseArray keeps
      // its keys in ascending order.
      final int extras = size - maxViews;
      size--;
      for (int j = 0; j < extras; j++) {
        scrapPile.remove(scrapPile.keyAt(size--));
      }
    }
  }

  /**
   * Returns the scrap view matching the given position, or the last view on the
   * heap if no match is found.
   */
  static View getScrapView(SparseArray<View> scrapViews, int position) {
    int size = scrapViews.size();
    if (size > 0) {
      // See if we still have a view for this position.
      for (int i = 0; i < size; i++) {
        int fromPosition = scrapViews.keyAt(i);
        View view = scrapViews.get(fromPosition);
        if (fromPosition == position) {
          scrapViews.remove(fromPosition);
          return view;
        }
      }
      // If no position matches, the last entry is taken, which is the view with the highest
      // position key, and it is removed so it cannot be handed out twice.
      int index = size - 1;
      View r = scrapViews.valueAt(index);
      scrapViews.remove(scrapViews.keyAt(index));
      return r;
    }
    return null;
  }
}
