/*
 * Butter Knife binder for LoginActivity. bind looks up five required views in the source, casts
 * each into its field on the activity, and routes clicks on the login button through a debouncing
 * listener to onViewClicked. unbind sets the same five fields back to null.
 */
package com.lorvenor.wisensor.cloud.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class LoginActivity$$ViewBinder<T extends com.lorvenor.wisensor.cloud.login.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userEditor, "field 'userEditor'");
    target.userEditor = finder.castView(view, R.id.userEditor, "field 'userEditor'");
    view = finder.findRequiredView(source, R.id.passwordEditor, "field 'passwordEditor'");
    target.passwordEditor = finder.castView(view, R.id.passwordEditor, "field 'passwordEditor'");
    // The login button stays in view here so that its click listener can be attached before view
    // is reassigned to the next lookup.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onViewClicked'");
    target.loginButton = finder.castView(view, R.id.loginButton, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.versionView, "field 'mVersionView'");
    target.mVersionView = finder.castView(view, R.id.versionView, "field 'mVersionView'");
    view = finder.findRequiredView(source, R.id.visitor, "field 'mVisitor'");
    target.mVisitor = finder.castView(view, R.id.visitor, "field 'mVisitor'");
  }

  /**
   * Clears only the fields that bind set and does not touch the click listener. After this call,
   * the activity must not use those fields.
   */
  @Override public void unbind(T target) {
    target.userEditor = null;
    target.passwordEditor = null;
    target.loginButton = null;
    target.mVersionView = null;
    target.mVisitor = null;
  }
}
