/*
 * Spinner field whose list, once any setter has run, starts with the hint as a placeholder at
 * position 0, followed by the real items. Every change to the items rebuilds the ArrayAdapter,
 * which shows each item's label through toString. Selecting position 0, or nothing, reports null
 * to the field info, and any later position reports that item's value. setItems and setStringItems
 * read the hint from getInfo, so setInfo must be called before them.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner> {

	/**
	 * This list is shared with the adapter and returned by getItems. Index 0 holds the hint
	 * placeholder once any setter has run.
	 */
	private List<FieldSpinnerItem> items = new ArrayList<>();

	public CreateAccountFieldSpinner(Context context) { super(context); }
	public CreateAccountFieldSpinner(Context context, AttributeSet attrs) { super(context, attrs); }
	public CreateAccountFieldSpinner(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * Resets the list to just the hint entry, which also uses the hint as its value, without
	 * rebuilding the adapter.
	 */
	private void setWidgetHintNoUpdate(String hint) {
		items.clear();
		FieldSpinnerItem item = new FieldSpinnerItem();
		item.setLabel(hint);
		item.setValue(hint);
		items.add(item);
	}

	@Override
	protected void setWidgetHint(String hint) {
		setWidgetHintNoUpdate(hint);
		updateSpinnerAdapter();
	}

	public List<FieldSpinnerItem> getItems() {
		return items;
	}

	/**
	 * Sets up this field with the list of {@link FieldSpinnerItem}s.
	 * The field hint is inserted as the first item.
	 */
	public void setItems(List<FieldSpinnerItem> fieldItems) {
		// Because the list is rebuilt from scratch, repeated calls replace the previous items
		// rather than append to them.
		setWidgetHintNoUpdate(getResources().getString(getInfo().getHint()));
		items.addAll(fieldItems);
		updateSpinnerAdapter();
	}
	
	/**
	 * Sets up this field with the list of strings.
	 * The field hint is inserted as the first item.
	 */
	public void setStringItems(List<String> strings) {
		setWidgetHintNoUpdate(getResources().getString(getInfo().getHint()));
		if (strings != null) {
			for (String string : strings) {
				FieldSpinnerItem fsi = new FieldSpinnerItem();
				fsi.setLabel(string);
				fsi.setValue(string);
				items.add(fsi);
			}
		}
		updateSpinnerAdapter();
	}

	private void updateSpinnerAdapter() {
		ArrayAdapter<FieldSpinnerItem> arrayAdapter = new ArrayAdapter<>(
				getContext(),
				R.layout.create_account_spinner_selected_row,
				items);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		widget.setAdapter(arrayAdapter);
	}

	@Override
	protected void doSetupWidget() {
		widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				String selectedValue = null;
				// Position 0 is the hint, so it maps to null rather than to the hint text.
				if (position > 0) {
					FieldSpinnerItem selectedItem = (FieldSpinnerItem) parent.getItemAtPosition(position);
					selectedValue = selectedItem.getValue();
				}
				onWidgetValueChanged(selectedValue);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				onWidgetValueChanged(null);
			}
		});
	}

	@Override
	protected Spinner createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Spinner view = (Spinner) inflater.inflate(R.layout.create_account_spinner_row, this, false);
		return view;
	}

	/**
	 * Selects the item whose value--provided by {@link FieldSpinnerItem#getValue()}--
	 * matches the given value, ignoring case; otherwise the first item.
	 */
	@Override
	public void setWidgetValue(String value) {

		int position = 0;
		// Null becomes an empty string, which matches no item unless one has an empty value, so
		// the selection falls back to the hint.
		value = value != null ? value.toLowerCase() : "";
		for (int i = 0; i < items.size(); i++) {
			// Items need non-null values. For example, the value "Gold" matches an item valued
			// "gold" and selects its index.
			String valueItem = items.get(i).getValue().toLowerCase();
			if (valueItem.equals(value)) {
				position = i;
				break;
			}
		}

		widget.setSelection(position);
	}

	public static class FieldSpinnerItem {

		private String label;
		private String value;

		public FieldSpinnerItem() {

		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return label;
		}

	}

}
