/*
 * Binds DeviceMessageActivity's back button, title text and list view to its fields and routes
 * back-button clicks to onViewClicked; unbind sets those three fields back to null.
 */
package com.lorvenor.wisensor.cloud.main.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class DeviceMessageActivity$$ViewBinder<T extends DeviceMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and the message text names
    // the field and method that needed it.
    view = finder.findRequiredView(source, R.id.leftButton, "field 'mLeftButton' and method 'onViewClicked'");
    target.mLeftButton = finder.castView(view, R.id.leftButton, "field 'mLeftButton'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap calls finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.titleText, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.titleText, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mLeftButton = null;
    target.mTitleText = null;
    target.mListView = null;
  }
}
