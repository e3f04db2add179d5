/*
 * Butter Knife binder for MainActivity. It binds the view pager and the three tab radio buttons to
 * fields. Each button's click goes through a debouncing listener to the same onViewClicked method,
 * which picks the page by view id. unbind sets all four fields to null.
 */
package com.lorvenor.wisensor.cloud.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class MainActivity$$ViewBinder<T extends com.lorvenor.wisensor.cloud.main.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.detailButton, "field 'detailButton' and method 'onViewClicked'");
    target.detailButton = finder.castView(view, R.id.detailButton, "field 'detailButton'");
    // The listener is attached to the view just found, before view is reused for the next lookup.
    // All three listeners call the same target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.messageButton, "field 'messageButton' and method 'onViewClicked'");
    target.messageButton = finder.castView(view, R.id.messageButton, "field 'messageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.configButton, "field 'configButton' and method 'onViewClicked'");
    target.configButton = finder.castView(view, R.id.configButton, "field 'configButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears only the fields that bind set. The activity must not use them afterwards.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.detailButton = null;
    target.messageButton = null;
    target.configButton = null;
  }
}
