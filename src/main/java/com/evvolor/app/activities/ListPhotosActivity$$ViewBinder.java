/*
 * Connects the view with id order in a ListPhotosActivity to its readyToOrderClicked method
 * through a debouncing click listener, which drops repeated taps that arrive in quick succession;
 * unbind has nothing to release.
 */
package com.evvolor.app.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvolor.app.R;

public class ListPhotosActivity$$ViewBinder<T extends ListPhotosActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target , Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order, "method 'readyToOrderClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.readyToOrderClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
