/*
 * Adapts a string array for a spinner: the closed spinner shows a fixed label, while the drop-down
 * lists each string in its own inflated row.
 */
package com.drabevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class SubcategorySpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	public SubcategorySpinnerAdapter(Context context, int textViewResourceId, String[] values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	/**
	 * Ignores position and convertView and inflates a new sherlock_spinner_item on each call; the
	 * cast requires that layout's root to be a TextView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row=layoutInflater.inflate(R.layout.sherlock_spinner_item, parent, false);
		TextView label=(TextView) row;
		label.setText("Filter");

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.subcategory_spinner_row, parent, false);

		TextView text = (TextView) view.findViewById(R.id.subcategory);
		// Rows show the string at this position from the array given to the constructor.
		text.setText(getItem(position));

		return view;
	}
}
