/*
 * Date field shown as a tappable TextView. A click asks the required DialogHelper to open a
 * day/month/year picker. The chosen date is stored in the field info as yyyy-MM-dd, while the
 * TextView shows the device's short date format. The last picked date becomes the picker's
 * starting date the next time it opens. updateDialogListener reattaches a fresh listener to a
 * picker fragment that is already showing.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.dialogs.DatePickerDialogFragment2;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateAccountFieldDate extends CreateAccountFieldView<TextView> {

	/**
	 * Starting date for the picker, replaced by each picked date; it stays null until it is set or
	 * a date is picked.
	 */
	private Calendar defaultDate;
	private DialogHelper dialogHelper;

  public CreateAccountFieldDate(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
	}

	public CreateAccountFieldDate(Context context, AttributeSet attrs) {
    super(context, attrs);
	}

	public CreateAccountFieldDate(Context context) {
    super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
		widget.setHint(hint);
	}

	/**
	 * The {@link DialogHelper} is required for this widget
	 * 
	 * @throws IllegalStateException if the {@link DialogHelper} not set
	 */
	public DialogHelper getDialogHelper() {
		if (dialogHelper == null) {
			throw new IllegalStateException(
					"The DialogHelper is not set. This widget is not Usable");
		}
		return dialogHelper;
	}

	public void setDialogHelper(DialogHelper dialogHelper) {
		this.dialogHelper = dialogHelper;
	}

	@Override
	protected void doSetupWidget() {
		widget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OR-ed flags ask the dialog to show all three columns: month, year and day.
				getDialogHelper().showDatePickerDialog(
						R.string.create_account_birth_date_dialog_title, 90, 0,
						defaultDate, DatePickerDialogFragment2.SHOW_MONTH | DatePickerDialogFragment2.SHOW_YEAR | DatePickerDialogFragment2.SHOW_DAY,
						getDateListener());
			}
		});
	}
	
	protected DatePickerDialog.OnDateSetListener getDateListener() {
		return new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				DateFormat displayFormat = SimpleDateFormat
						.getDateInstance(DateFormat.SHORT);
				SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

				Calendar selectedDate = Calendar.getInstance();
				// DatePicker supplies a zero-based month, matching Calendar's. Picking 5 March
				// 2000 arrives as 2000, 2, 5 and is stored as "2000-03-05".
				selectedDate.set(year, monthOfYear, dayOfMonth);
				// Remembering the pick makes the next dialog open on that date.
				defaultDate = selectedDate;
				onWidgetValueChanged(serverFormat.format(selectedDate.getTime()));
				widget.setText(displayFormat.format(selectedDate.getTime()));
			}
		};
	}
	
	public void updateDialogListener() {
		DialogFragment dialog = getDialogHelper().getCurrentDialogFragment();
		if (dialog != null && dialog instanceof DatePickerDialogFragment2) {
			DatePickerDialogFragment2 dateDialog = (DatePickerDialogFragment2) dialog;
			dateDialog.setOnDateSetListener(getDateListener());
		}
	}
	
	@Override
	protected TextView createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null root drops the XML root's layout params, so the base class falls
		// back to MATCH_PARENT by WRAP_CONTENT.
		TextView view = (TextView) inflater
				.inflate(R.layout.create_account_date_row, null);
		return view;
	}

	@Override
	public void setWidgetValue(String value) {
		DateFormat displayFormat = SimpleDateFormat
				.getDateInstance(DateFormat.SHORT);
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			// Expects yyyy-MM-dd input. A null or unparsable value leaves the current text
			// unchanged, because the exception is swallowed.
			Date date = serverFormat.parse(value);
			widget.setText(displayFormat.format(date));
		} catch (Exception e) {
		}
	}

	public void setDefaultDate(Calendar calendar) {
		defaultDate = calendar;
	}

}
