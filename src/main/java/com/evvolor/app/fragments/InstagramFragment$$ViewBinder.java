/*
 * Connects an InstagramFragment to its layout: bind finds the login WebView and the photo GridView
 * in the source view, stores them in the fragment's fields and routes grid item clicks to
 * onImageClick, and unbind clears both fields again.
 */
package com.evvolor.app.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.evvolor.app.R;

public class InstagramFragment$$ViewBinder<T extends InstagramFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.instagram_login_page, "field 'instagramLoginPage'");
    target.instagramLoginPage = (WebView) finder.castView(view, R.id.instagram_login_page, "field 'instagramLoginPage'");
    // Each description string names the field or method that needed the view, so a missing id
    // reports what it was required for.
    view = finder.findRequiredView(source, R.id.instagramImagesGridView, "field 'instagramImagesGridView' and method 'onImageClick'");
    target.instagramImagesGridView = (GridView) finder.castView(view, R.id.instagramImagesGridView, "field 'instagramImagesGridView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position and the clicked cell view are passed on; the adapter view and row id
          // are dropped.
          target.onImageClick(p2, p1);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.instagramLoginPage = null;
    target.instagramImagesGridView = null;
  }
}
