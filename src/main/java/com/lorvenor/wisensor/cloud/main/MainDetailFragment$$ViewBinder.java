/*
 * Binds the detail fragment's list, swipe-refresh layout and search field from the inflated view
 * into the fragment's fields, and nulls them again on unbind.
 */
package com.lorvenor.wisensor.cloud.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;

public class MainDetailFragment$$ViewBinder<T extends MainDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent from the layout;
    // castView does the same when the view has the wrong type.
    view = finder.findRequiredView(source, R.id.detailListView, "field 'detailListView'");
    target.detailListView = finder.castView(view, R.id.detailListView, "field 'detailListView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields lets the destroyed view hierarchy be collected, which is why callbacks
    // that can outlive the view check swipeRefreshLayout for null.
    target.detailListView = null;
    target.swipeRefreshLayout = null;
    target.searchView = null;
  }
}
