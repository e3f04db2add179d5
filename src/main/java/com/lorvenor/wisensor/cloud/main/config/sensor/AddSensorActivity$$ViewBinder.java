/*
 * Connects the add-sensor screen's views to AddSensorActivity. bind looks up each view by id in
 * the source and casts it into the matching field of the target. The back button and the three
 * sensor-type entries each get a debouncing click listener, and every listener forwards the tapped
 * view to onViewClicked. unbind nulls the five fields that bind set, but the listeners stay
 * attached to the views.
 */
package com.lorvenor.wisensor.cloud.main.config.sensor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class AddSensorActivity$$ViewBinder<T extends AddSensorActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // is what it reports in that failure.
        view = finder.findRequiredView(source, R.id.backView, "field 'backView' and method 'onViewClicked'");
        target.backView = finder.castView(view, R.id.backView, "field 'backView'");
        // DebouncingOnClickListener drops a repeat tap that arrives before the previous click's
        // reset has run on the main thread, so a quick double tap does not start two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // titleView is only found and cast. It gets no click listener.
        view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.sht10View, "field 'sht10View' and method 'onViewClicked'");
        target.sht10View = finder.castView(view, R.id.sht10View, "field 'sht10View'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.aqshchoView, "field 'aqshchoView' and method 'onViewClicked'");
        target.aqshchoView = finder.castView(view, R.id.aqshchoView, "field 'aqshchoView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.aqs800View, "field 'aqs800View' and method 'onViewClicked'");
        target.aqs800View = finder.castView(view, R.id.aqs800View, "field 'aqs800View'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.backView = null;
        target.titleView = null;
        target.sht10View = null;
        target.aqshchoView = null;
        target.aqs800View = null;
    }
}
