/*
 * Binds the fragment's two grids and login button from the inflated layout by id, sends item
 * clicks on the album grid to onAlbumClick and on the photo grid to onImageClick, and clears the
 * three fields again on unbind.
 */
package com.evvolor.app.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.evvolor.app.R;

public class FacebookFragment$$ViewBinder<T extends FacebookFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the text names the field and
    // method for that error.
    view = finder.findRequiredView(source, R.id.albumsGridView, "field 'albumsGridView' and method 'onAlbumClick'");
    target.albumsGridView = finder.castView(view, R.id.albumsGridView, "field 'albumsGridView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onAlbumClick(p2
          );
        }
      });
    view = finder.findRequiredView(source, R.id.imagesGridView, "field 'imagesGridView' and method 'onImageClick'");
    target.imagesGridView = finder.castView(view, R.id.imagesGridView, "field 'imagesGridView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The clicked item view goes along so onImageClick can reach its check button and
          // progress view.
          target.onImageClick(p2
              ,p1);
        }
      });
    view = finder.findRequiredView(source, R.id.authButton, "field 'authButton'");
    target.authButton = finder.castView(view, R.id.authButton, "field 'authButton'");
  }

  /**
   * Drops the fragment's references to the views bound above.
   */
  @Override public void unbind(T target) {
    target.albumsGridView = null;
    target.imagesGridView = null;
    target.authButton = null;
  }
}
