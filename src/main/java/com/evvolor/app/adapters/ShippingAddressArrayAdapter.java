/*
 * Lists shipping addresses with a check box, an edit button and a delete button on each row.
 * getView stores the row position as the tag of all three controls. The three shared click
 * listeners read that tag back to find the address. Checking writes the flag to the database and
 * may change the app country. Editing opens ShippingAddressActivity for that address id. Deleting
 * removes the address from the database and from list. list is the same ArrayList handed to the
 * ArrayAdapter, so removing from it also changes what the adapter counts.
 */
package com.evvolor.app.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvolor.app.R;
import com.evvolor.app.activities.ShippingAddressActivity;
import com.evvolor.app.beans.ShippingAddress;
import com.evvolor.app.db.DatabaseHandler;
import com.evvolor.app.utils.AbstractMainApplication;
import com.evvolor.app.utils.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ShippingAddressArrayAdapter extends ArrayAdapter<ShippingAddress> {

	private LayoutInflater l_Inflater;
	private final List<ShippingAddress> list;
	private final ActionBarActivity activity;
	private Typeface bodyTexTypeface;

	public ShippingAddressArrayAdapter(ActionBarActivity context, ArrayList<ShippingAddress> objects) {
		super(context, R.layout.list_item_shipping_address, objects);
		
		l_Inflater = LayoutInflater.from(context);
		this.activity = context;
		this.list = objects;
		
		// The font is loaded once per adapter and applied to each newly inflated row, not on every
		// bind.
		this.bodyTexTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView addressTextView;
		ImageButton deleteButton;
		ImageButton editButton;
	}
	
	public View getView(int i, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = l_Inflater.inflate(R.layout.list_item_shipping_address, null);
			holder = new ViewHolder();
			
			holder.addressTextView = ((TextView) v.findViewById(R.id.shippingAddressTextView));
			holder.addressTextView.setTypeface(bodyTexTypeface);
			holder.checkBox = ((CheckBox) v.findViewById(R.id.shippingAddressCheckBox));
			// Listeners are attached only when a row is inflated. A recycled row keeps working
			// because each listener looks up its position from the tag, not from a captured index.
			holder.checkBox.setOnClickListener(shippingAddressChecked);
			holder.editButton = ((ImageButton) v.findViewById(R.id.shippingAddressEditButton));
			holder.editButton.setOnClickListener(editAddressClicked);
			holder.deleteButton = ((ImageButton) v.findViewById(R.id.shippingAddressDeleteButton));
			holder.deleteButton.setOnClickListener(deleteAddressClicked);
			
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		// Tags are reset on every bind because a recycled row may last have shown another
		// position. The listeners cast the tag back to Integer.
		holder.checkBox.setTag(i);
		
		holder.addressTextView.setText(list.get(i).displayShippingAddress());
		holder.checkBox.setChecked(list.get(i).isChecked());
		
		holder.editButton.setTag(i);
		holder.deleteButton.setTag(i);
		
		return v;
	}

	private final View.OnClickListener shippingAddressChecked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int i = (Integer) v.getTag();
			ShippingAddress s = list.get(i);
			// The flag is flipped in memory first, so the database update below writes the new
			// value.
			s.setChecked(!s.isChecked());
			
			DatabaseHandler db = new DatabaseHandler(activity);
			db.updateShippingAddressSetChecked(list.get(i));
			List<ShippingAddress> checkedShippingAddresses = db.getCheckedShippingAddresses();
			
			// If no address is left checked, the app country keeps its previous value. Otherwise
			// the first checked address returned by the database sets it, and the options menu is
			// rebuilt to show the change.
			if (checkedShippingAddresses.size() > 0) {
				AbstractMainApplication.setCountry(checkedShippingAddresses.get(0).getCountry());
				activity.invalidateOptionsMenu();
			}
			
			db.close();
			// Redraws the rows so the check boxes match the toggled flag.
			notifyDataSetChanged();
		}
	};
	
	private final View.OnClickListener editAddressClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().sendEvent("ui_action", "button_clicked", "edit", null);
			final int i = (Integer) v.getTag();
			ShippingAddress s = list.get(i);
			Intent intent = new Intent(activity, ShippingAddressActivity.class);
			intent.putExtra("EDIT_ADDRESS", true);
			// Only the address id is passed on. This list is not refreshed here after the edit.
			intent.putExtra("ADDRESS_ID", s.getID());
			activity.startActivity(intent);
		}
	};
	
	private final View.OnClickListener deleteAddressClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().sendEvent("ui_action", "button_clicked", "delete", null);
			final int i = (Integer) v.getTag();
			ShippingAddress s = list.get(i);
			DatabaseHandler db = new DatabaseHandler(activity);
			db.deleteShippingAddress(s.getID());
			db.close();
			// remove(int) removes by position. Later addresses shift down one index, and
			// notifyDataSetChanged rebinds the rows so their position tags match again.
			list.remove(i);
			notifyDataSetChanged();
		}
	};
	
	
}
