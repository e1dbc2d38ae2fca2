/*
 * Holds static adapters that data binding calls when a layout sets fadeVisible on a view.
 */
package com.evvolor.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.databinding.BindingAdapter;
import android.view.View;

/**
 * Adapters the generated binding classes call for custom layout attributes.
 */
public class BindingAdapters {

	/**
	 * true fades the view in from wherever it is and makes it VISIBLE; false fades it out and
	 * then makes it GONE. A new call cancels a fade still running.
	 */
	@BindingAdapter("fadeVisible")
	public static void setFadeVisible(final View view, boolean visible) {
		view.animate().cancel();
		if (visible) {
			if (view.getVisibility() != View.VISIBLE) {
				// Only a hidden view starts from transparent; a view already visible fades from
				// its current alpha.
				view.setAlpha(0f);
				view.setVisibility(View.VISIBLE);
			}
			// The animator keeps its listener between animations, so clearing it stops an earlier
			// fade-out's GONE handler from firing when this fade-in ends.
			view.animate().alpha(1f).setListener(null);
		} else {
			view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
	}
}
