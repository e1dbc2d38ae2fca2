/*
 * Connects the address form's widgets to the fields of ShippingAddressActivity. bind looks up each
 * of nine views by resource ID in the given source and stores it in the matching field, cast to
 * EditText or TextView. unbind sets the same nine fields back to null. ShippingAddressActivity
 * reaches bind through ButterKnife.bind(this), which it calls after setContentView, so the layout
 * must already be inflated when the lookups run.
 */
package com.evvolor.app.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvolor.app.R;

public class ShippingAddressActivity$$ViewBinder<T extends com.evvolor.app.activities.ShippingAddressActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: if the layout has no view with that ID, findRequiredView fails and
   * the quoted field name is used to say which one was missing. castView then checks the view's
   * type, using the same name for the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addressFirstNameEditText, "field 'firstName'");
    target.firstName = (EditText) finder.castView(view, R.id.addressFirstNameEditText, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.addressLastNameEditText, "field 'lastName'");
    target.lastName = (EditText) finder.castView(view, R.id.addressLastNameEditText, "field 'lastName'");
    view = finder.findRequiredView(source, R.id.addressStreetAEditText, "field 'addressStreetA'");
    target.addressStreetA = (EditText) finder.castView(view, R.id.addressStreetAEditText, "field 'addressStreetA'");
    view = finder.findRequiredView(source, R.id.addressStreetBEditText, "field 'addressStreetB'");
    target.addressStreetB = (EditText) finder.castView(view, R.id.addressStreetBEditText, "field 'addressStreetB'");
    view = finder.findRequiredView(source, R.id.addressCity, "field 'addressCity'");
    target.addressCity = (EditText) finder.castView(view, R.id.addressCity, "field 'addressCity'");
    view = finder.findRequiredView(source, R.id.addressStateEditText, "field 'addressState'");
    target.addressState = (EditText) finder.castView(view, R.id.addressStateEditText, "field 'addressState'");
    view = finder.findRequiredView(source, R.id.addressZipEditText, "field 'addressZip'");
    target.addressZip = (EditText) finder.castView(view, R.id.addressZipEditText, "field 'addressZip'");
    view = finder.findRequiredView(source, R.id.addressCountryTextView, "field 'addressCountry'");
    target.addressCountry = (TextView) finder.castView(view, R.id.addressCountryTextView, "field 'addressCountry'");
    view = finder.findRequiredView(source, R.id.shippingAddressHeader, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.shippingAddressHeader, "field 'titleTextView'");
  }

  /**
   * Drops the view references so the target no longer holds the widgets; the fields are null after
   * this and must not be read.
   */
  @Override public void unbind(T target) {
    target.firstName = null;
    target.lastName = null;
    target.addressStreetA = null;
    target.addressStreetB = null;
    target.addressCity = null;
    target.addressState = null;
    target.addressZip = null;
    target.addressCountry = null;
    target.titleTextView = null;
  }
}
