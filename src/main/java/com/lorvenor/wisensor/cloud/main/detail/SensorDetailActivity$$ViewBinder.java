/*
 * Connects SensorDetailActivity's view fields and period-button clicks to the views of an inflated
 * layout through ButterKnife. bind looks up each id in source, casts the view to the field's type
 * and stores it on the target. The day, week and month buttons also get a click listener that
 * passes the clicked view to onChartTitleButtonClick. unbind clears the same nine fields.
 */
package com.lorvenor.wisensor.cloud.main.detail;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.lorvenor.wisensor.cloud.R;

public class SensorDetailActivity$$ViewBinder<T extends SensorDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source and then cast, in field order; a missing id stops binding
   * with the quoted description, so every id here must exist in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.locationText, "field 'locationText'");
    target.locationText = finder.castView(view, R.id.locationText, "field 'locationText'");
    view = finder.findRequiredView(source, R.id.sensorChart, "field 'sensorChart'");
    target.sensorChart = finder.castView(view, R.id.sensorChart, "field 'sensorChart'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.sensorValueGridView, "field 'sensorValueGridView'");
    target.sensorValueGridView = finder.castView(view, R.id.sensorValueGridView, "field 'sensorValueGridView'");
    view = finder.findRequiredView(source, R.id.dayButton, "field 'dayButton' and method 'onChartTitleButtonClick'");
    target.dayButton = finder.castView(view, R.id.dayButton, "field 'dayButton'");
    // All three period buttons share one handler, which tells them apart by the view id it
    // receives; DebouncingOnClickListener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChartTitleButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.weekButton, "field 'weekButton' and method 'onChartTitleButtonClick'");
    target.weekButton = finder.castView(view, R.id.weekButton, "field 'weekButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChartTitleButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.monthButton, "field 'monthButton' and method 'onChartTitleButtonClick'");
    target.monthButton = finder.castView(view, R.id.monthButton, "field 'monthButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChartTitleButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.updateTimeText, "field 'updateTimeText'");
    target.updateTimeText = finder.castView(view, R.id.updateTimeText, "field 'updateTimeText'");
    // backImage gets no listener here; the activity attaches its own in onCreate.
    view = finder.findRequiredView(source, R.id.backImage, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.backImage, "field 'backImage'");
  }

  /**
   * Only the field references are released, so the activity must not touch these views after this
   * call.
   */
  @Override public void unbind(T target) {
    target.locationText = null;
    target.sensorChart = null;
    target.progressBar = null;
    target.sensorValueGridView = null;
    target.dayButton = null;
    target.weekButton = null;
    target.monthButton = null;
    target.updateTimeText = null;
    target.backImage = null;
  }
}
