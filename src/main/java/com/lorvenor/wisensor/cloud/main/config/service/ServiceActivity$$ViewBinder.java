/*
 * Binds the six views of the service screen into ServiceActivity fields and sends clicks on five
 * of them to onViewClicked. bind finds each view by id in the source and casts it into the target
 * field. Every view except titleView gets a debouncing listener that passes the tapped view to
 * onViewClicked. unbind nulls all six fields, while the listeners stay on the views.
 */
package com.lorvenor.wisensor.cloud.main.config.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class ServiceActivity$$ViewBinder<T extends ServiceActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.backView, "field 'backView' and method 'onViewClicked'");
		target.backView = finder.castView(view, R.id.backView, "field 'backView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
		target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
		// Taps on instructionView and on feedbackView reach onViewClicked like the others. There
		// they fall to the default branch, because its switch has no case for these ids.
		view = finder.findRequiredView(source, R.id.instructionView, "field 'instructionView' and method 'onViewClicked'");
		target.instructionView = finder.castView(view, R.id.instructionView, "field 'instructionView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.customerServiceView, "field 'customerServiceView' and method 'onViewClicked'");
		target.customerServiceView = finder.castView(view, R.id.customerServiceView, "field 'customerServiceView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.feedbackView, "field 'feedbackView' and method 'onViewClicked'");
		target.feedbackView = finder.castView(view, R.id.feedbackView, "field 'feedbackView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.websiteView, "field 'websiteView' and method 'onViewClicked'");
		target.websiteView = finder.castView(view, R.id.websiteView, "field 'websiteView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	/**
	 * After this the activity holds no view references. Because the listeners keep the target, a
	 * view that outlives the activity still points to it.
	 */
	@Override
	public void unbind(T target) {
		target.backView = null;
		target.titleView = null;
		target.instructionView = null;
		target.customerServiceView = null;
		target.feedbackView = null;
		target.websiteView = null;
	}
}
