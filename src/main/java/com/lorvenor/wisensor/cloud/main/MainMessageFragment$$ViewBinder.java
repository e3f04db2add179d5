/*
 * Binds the message fragment's list and swipe-refresh layout from its inflated view into the
 * fragment's fields and nulls them on unbind; each description string names the field reported
 * when a view is missing or wrongly typed.
 */
package com.lorvenor.wisensor.cloud.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;

public class MainMessageFragment$$ViewBinder<T extends MainMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messageListView, "field 'messageListView'");
    target.messageListView = finder.castView(view, R.id.messageListView, "field 'messageListView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.messageListView = null;
    target.mSwipeRefreshLayout = null;
  }
}
