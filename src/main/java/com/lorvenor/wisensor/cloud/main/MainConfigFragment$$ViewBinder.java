/*
 * Butter Knife binder for MainConfigFragment. It binds nine required views to fields and attaches
 * no listeners, since the fragment registers its own in onCreateView. unbind sets them all to
 * null, and the fragment triggers it from onDestroyView.
 */
package com.lorvenor.wisensor.cloud.main;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;

public class MainConfigFragment$$ViewBinder<T extends com.lorvenor.wisensor.cloud.main.MainConfigFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id must exist in the inflated layout. The description text names the field in the
    // error that Butter Knife raises when the view is missing.
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.userText, "field 'userText'");
    target.userText = finder.castView(view, R.id.userText, "field 'userText'");
    view = finder.findRequiredView(source, R.id.addSensorView, "field 'addSensorView'");
    target.addSensorView = finder.castView(view, R.id.addSensorView, "field 'addSensorView'");
    view = finder.findRequiredView(source, R.id.serviceView, "field 'serviceView'");
    target.serviceView = finder.castView(view, R.id.serviceView, "field 'serviceView'");
    view = finder.findRequiredView(source, R.id.settingView, "field 'settingView'");
    target.settingView = finder.castView(view, R.id.settingView, "field 'settingView'");
    view = finder.findRequiredView(source, R.id.logoutView, "field 'logoutView'");
    target.logoutView = finder.castView(view, R.id.logoutView, "field 'logoutView'");
    // Looked up inside this fragment's own view, so this versionView is separate from the one on
    // the login screen.
    view = finder.findRequiredView(source, R.id.versionView, "field 'mVersionView'");
    target.mVersionView = finder.castView(view, R.id.versionView, "field 'mVersionView'");
    view = finder.findRequiredView(source, R.id.updateView, "field 'updateView'");
    target.updateView = finder.castView(view, R.id.updateView, "field 'updateView'");
    view = finder.findRequiredView(source, R.id.firmwareDownloadView, "field 'mFirmwareDownloadView'");
    target.mFirmwareDownloadView = finder.castView(view, R.id.firmwareDownloadView, "field 'mFirmwareDownloadView'");
  }

  /**
   * Clears every field that bind set. The views are bound again on the next onCreateView.
   */
  @Override public void unbind(T target) {
    target.userImage = null;
    target.userText = null;
    target.addSensorView = null;
    target.serviceView = null;
    target.settingView = null;
    target.logoutView = null;
    target.mVersionView = null;
    target.updateView = null;
    target.mFirmwareDownloadView = null;
  }
}
