/*
 * Connects the views of a PhotoSlideFragment layout to its fields and sends taps on them to its
 * handler methods, using ButterKnife's Finder. bind looks up each id in source as a required view
 * and casts it to the field's type where that type is narrower than View. It then attaches
 * DebouncingOnClickListener instances that call the matching fragment method, and unbind sets the
 * seven view fields back to null. bind has to run once the layout exists and before the fragment
 * reads any of these fields.
 */
package com.evvolor.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvolor.app.R;

/**
 * T is bounded by PhotoSlideFragment, so the same binder also serves subclasses of the fragment
 * and sets the fields they inherit.
 */
public class PhotoSlideFragment$$ViewBinder<T extends PhotoSlideFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field or method a view serves and appears in the error
   * findRequiredView raises when the id is absent from source. A missing id therefore stops
   * binding, and every view after it stays unbound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.cropImageView, "field 'cropImageView'");
    target.cropImageView = finder.castView(view, R.id.cropImageView, "field 'cropImageView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // No castView here, because the progressBar field is declared as a plain View.
    target.progressBar = view;
    // This view fills a field and also gets a click handler, so the one lookup serves both.
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantity' and method 'photoQuantity'");
    target.quantity = finder.castView(view, R.id.quantity, "field 'quantity'");
    // DebouncingOnClickListener drops taps that arrive before the previous tap's reset has run, so
    // a fast double tap calls photoQuantity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.photoQuantity();
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize, "field 'photoSize' and method 'photoSize'");
    target.photoSize = finder.castView(view, R.id.photoSize, "field 'photoSize'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.photoSize();
      }
    });
    view = finder.findRequiredView(source, R.id.rotate, "field 'rotate' and method 'rotate'");
    target.rotate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.rotate();
      }
    });
    view = finder.findRequiredView(source, R.id.photoQuantityList, "field 'photoQuantityList'");
    target.photoQuantityList = finder.castView(view, R.id.photoQuantityList, "field 'photoQuantityList'");
    // These ids have no field, only a click method, so the view reference is discarded once its
    // listener is set.
    view = finder.findRequiredView(source, R.id.aviary_editor, "method 'editWithAviary'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.editWithAviary();
      }
    });
    view = finder.findRequiredView(source, R.id.crop, "method 'manualCrop'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.manualCrop();
      }
    });
    view = finder.findRequiredView(source, R.id.cancelCrop, "method 'cancelCrop'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancelCrop();
      }
    });
    view = finder.findRequiredView(source, R.id.delete, "method 'delete'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.cropButton, "method 'crop'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.crop();
      }
    });
    // All six size buttons share sizeChoice and pass the tapped view p0 along, because sizeChoice
    // tells the sizes apart by p0.getId().
    view = finder.findRequiredView(source, R.id.photoSize4x6, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize5x7, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize8x10, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize4x4, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize5x5, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photoSize8x8, "method 'sizeChoice'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sizeChoice(p0);
      }
    });
  }

  /**
   * Only the field references are cleared, and the listeners set in bind are not removed from the
   * views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.cropImageView = null;
    target.progressBar = null;
    target.quantity = null;
    target.photoSize = null;
    target.rotate = null;
    target.photoQuantityList = null;
  }
}
