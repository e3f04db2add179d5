/*
 * Connects the views of the add-sensor screen to fields of AddSensorConfigActivity and sends
 * clicks on four of them to its single onViewClicked handler. bind looks each view up by id in the
 * source, casts it to the field's declared type and stores it on the target. unbind sets those
 * same nineteen fields back to null. bind has to run before any code reads the fields, which the
 * activity does right after setting its content view.
 */
package com.lorvenor.wisensor.cloud.main.config.sensor;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

/**
 * The class is generic over T so the same binder serves AddSensorConfigActivity or a subclass of
 * it. It writes the activity's package-private fields directly, so it has to stay in the
 * activity's package.
 */
public class AddSensorConfigActivity$$ViewBinder<T extends com.lorvenor.wisensor.cloud.main.config.sensor.AddSensorConfigActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is absent from the layout. A
   * layout missing any of these views therefore breaks at bind time instead of later through a
   * null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the handler, so an error for a missing view says
    // what depended on it.
    view = finder.findRequiredView(source, R.id.backView, "field 'backView' and method 'onViewClicked'");
    target.backView = (ImageView) finder.castView(view, R.id.backView, "field 'backView'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession after the first
    // one, so a double tap does not call onViewClicked twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, R.id.titleView, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.macView, "field 'macView'");
    target.macView = (TextView) finder.castView(view, R.id.macView, "field 'macView'");
    view = finder.findRequiredView(source, R.id.passwordEditor, "field 'passwordEditor'");
    target.passwordEditor = (EditText) finder.castView(view, R.id.passwordEditor, "field 'passwordEditor'");
    view = finder.findRequiredView(source, R.id.moreLayout, "field 'moreLayout'");
    target.moreLayout = (LinearLayout) finder.castView(view, R.id.moreLayout, "field 'moreLayout'");
    view = finder.findRequiredView(source, R.id.channelEditor, "field 'channelEditor'");
    target.channelEditor = (EditText) finder.castView(view, R.id.channelEditor, "field 'channelEditor'");
    // dhcpView toggles between DHCP and static addressing in the activity. For Wi_SHT10 the
    // activity makes this view non-clickable after binding, so these clicks stop for that type.
    view = finder.findRequiredView(source, R.id.dhcpView, "field 'dhcpView' and method 'onViewClicked'");
    target.dhcpView = (ImageView) finder.castView(view, R.id.dhcpView, "field 'dhcpView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ipEditor, "field 'ipEditor'");
    target.ipEditor = (EditText) finder.castView(view, R.id.ipEditor, "field 'ipEditor'");
    view = finder.findRequiredView(source, R.id.netmaskEditor, "field 'netmaskEditor'");
    target.netmaskEditor = (EditText) finder.castView(view, R.id.netmaskEditor, "field 'netmaskEditor'");
    view = finder.findRequiredView(source, R.id.gatewayEditor, "field 'gatewayEditor'");
    target.gatewayEditor = (EditText) finder.castView(view, R.id.gatewayEditor, "field 'gatewayEditor'");
    view = finder.findRequiredView(source, R.id.cloudCheck, "field 'cloudCheck'");
    target.cloudCheck = (CheckBox) finder.castView(view, R.id.cloudCheck, "field 'cloudCheck'");
    view = finder.findRequiredView(source, R.id.serverEditor, "field 'serverEditor'");
    target.serverEditor = (EditText) finder.castView(view, R.id.serverEditor, "field 'serverEditor'");
    view = finder.findRequiredView(source, R.id.serverPortEditor, "field 'serverPortEditor'");
    target.serverPortEditor = (EditText) finder.castView(view, R.id.serverPortEditor, "field 'serverPortEditor'");
    view = finder.findRequiredView(source, R.id.uploadEditor, "field 'uploadEditor'");
    target.uploadEditor = (EditText) finder.castView(view, R.id.uploadEditor, "field 'uploadEditor'");
    // The save click is where the activity validates the form and starts the configuration run.
    view = finder.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onViewClicked'");
    target.saveButton = (Button) finder.castView(view, R.id.saveButton, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dhcpLayout, "field 'dhcpLayout'");
    target.dhcpLayout = (LinearLayout) finder.castView(view, R.id.dhcpLayout, "field 'dhcpLayout'");
    view = finder.findRequiredView(source, R.id.typeView, "field 'typeView'");
    target.typeView = (ImageView) finder.castView(view, R.id.typeView, "field 'typeView'");
    // Clicks on ssidEditor reach onViewClicked, but the activity's switch has an empty case for
    // them. The autocomplete list is filled separately from a Wi-Fi scan.
    view = finder.findRequiredView(source, R.id.ssidEditor, "field 'ssidEditor' and method 'onViewClicked'");
    target.ssidEditor = (AutoCompleteTextView) finder.castView(view, R.id.ssidEditor, "field 'ssidEditor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cloudLayout, "field 'cloudLayout'");
    target.cloudLayout = (LinearLayout) finder.castView(view, R.id.cloudLayout, "field 'cloudLayout'");
  }

  /**
   * Nulls every field that bind set, dropping the view references; the click listeners stay
   * attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.backView = null;
    target.titleView = null;
    target.macView = null;
    target.passwordEditor = null;
    target.moreLayout = null;
    target.channelEditor = null;
    target.dhcpView = null;
    target.ipEditor = null;
    target.netmaskEditor = null;
    target.gatewayEditor = null;
    target.cloudCheck = null;
    target.serverEditor = null;
    target.serverPortEditor = null;
    target.uploadEditor = null;
    target.saveButton = null;
    target.dhcpLayout = null;
    target.typeView = null;
    target.ssidEditor = null;
    target.cloudLayout = null;
  }
}
