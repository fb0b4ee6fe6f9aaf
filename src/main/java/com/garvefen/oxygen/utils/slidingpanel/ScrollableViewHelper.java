/*
 * Estimates how far a nested ScrollView, ListView or RecyclerView is scrolled from its top when
 * isSlidingUp is true, or how much content remains below its viewport when false. A null view, an
 * unsupported type, a list with no children or a list with no adapter yields 0.
 */
package com.garvefen.oxygen.utils.slidingpanel;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper for sliding panel layout class.
 */
public class ScrollableViewHelper {
  public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
    if (scrollableView == null)
      return 0;

    if (scrollableView instanceof ScrollView) {
      if (isSlidingUp) {
        return scrollableView.getScrollY();
      } else {
        ScrollView sv = (ScrollView) scrollableView;
        View child = sv.getChildAt(0);
        // Content left below the viewport: child bottom 1500, height 1000, scrollY 300 gives 200.
        return (child.getBottom() - (sv.getHeight() + sv.getScrollY()));
      }
    } else if (scrollableView instanceof ListView) {
      ListView listView = (ListView) scrollableView;
      if (listView.getChildCount() > 0) {
        if (listView.getAdapter() == null) {
          return 0;
        }

        if (isSlidingUp) {
          View firstChild = listView.getChildAt(0);
          // Treats every row as the first visible child's height: position 3, height 100, top -40
          // gives 3*100+40 = 340.
          return (listView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop());
        } else {
          View lastChild = listView.getChildAt(listView.getChildCount() - 1);
          // Unseen rows times the last child's height, plus its overhang: 20 items, last visible
          // 15, height 100, bottom 1050, list bottom 1000 gives 4*100+50 = 450.
          return ((listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - listView.getBottom());
        }
      }
    } else if (scrollableView instanceof RecyclerView) {
      RecyclerView recyclerView = (RecyclerView) scrollableView;
      if (recyclerView.getChildCount() > 0) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (recyclerView.getAdapter() == null) {
          return 0;
        }

        if (isSlidingUp) {
          View firstChild = recyclerView.getChildAt(0);
          // Same estimates with decorated sizes, so item decorations count toward each row's
          // height.
          return (recyclerView.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager
                  .getDecoratedTop(firstChild));
        } else {
          View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
          return ((recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild) - recyclerView.getBottom());
        }
      }
    }

    return 0;
  }

}
