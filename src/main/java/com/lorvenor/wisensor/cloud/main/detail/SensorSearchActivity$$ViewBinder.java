package com.lorvenor.wisensor.cloud.main.detail;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvenor.wisensor.cloud.R;

public class SensorSearchActivity$$ViewBinder<T extends SensorSearchActivity> implements ButterKnife.ViewBinder<T> {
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
		view = finder.findRequiredView(source, R.id.searchEditor, "field 'searchEditor'");
		target.searchEditor = finder.castView(view, R.id.searchEditor, "field 'searchEditor'");
		view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView', method 'onViewClicked', and method 'onViewClicked'");
		target.deleteView = finder.castView(view, R.id.deleteView, "field 'deleteView'");
		// deleteView's single listener calls both onViewClicked overloads, in order. The first
		// overload has no deleteView case, so it does nothing. The second, no-argument overload
		// clears the search history.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
				target.onViewClicked();
			}
		});
		view = finder.findRequiredView(source, R.id.searchHistoryView, "field 'searchHistoryView'");
		target.searchHistoryView = finder.castView(view, R.id.searchHistoryView, "field 'searchHistoryView'");
		view = finder.findRequiredView(source, R.id.searchHistoryLayout, "field 'searchHistoryLayout'");
		target.searchHistoryLayout = finder.castView(view, R.id.searchHistoryLayout, "field 'searchHistoryLayout'");
		view = finder.findRequiredView(source, R.id.searchResultView, "field 'searchResultView'");
		target.searchResultView = finder.castView(view, R.id.searchResultView, "field 'searchResultView'");
	}

	@Override
	public void unbind(T target) {
		target.backView = null;
		target.searchEditor = null;
		target.deleteView = null;
		target.searchHistoryView = null;
		target.searchHistoryLayout = null;
		target.searchResultView = null;
	}
}
