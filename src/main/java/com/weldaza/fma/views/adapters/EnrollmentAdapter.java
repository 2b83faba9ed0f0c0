/*
 * Shows ClassSchedule items as rows with class name, trainer, date range, time range and days of
 * week. The time and short date formats are built once in the constructor and reused for every
 * row. getView inflates enrollment_row only when no recycled view is passed in, caches its child
 * views through initViewHolder, and bindRow fills them for the position. Trainer visibility comes
 * from GymSettings and is set once per inflated row, not on each bind. addAll is overridden so
 * bulk adds also work below API 11.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class EnrollmentAdapter extends ArrayAdapter<ClassSchedule> {
	private Context context;
	private final DateFormat timeFormat;
	private final DateFormat dateFormat;
	/**
	 * Read only in initViewHolder, when a row is first inflated.
	 */
	private GymSettings settings;

	public EnrollmentAdapter(Context c, List<ClassSchedule> classList, GymSettings settings) {
		super(c,0, classList);
		this.context = c;
		this.settings =  settings;
		timeFormat = DateTimeUtils.getTimeFormat();
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context c = getContext();

		/* START: Initialize view holder */
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.enrollment_row, parent, false);

			initViewHolder(convertView);
		}
		/* END: Initialize view holder */

		bindRow(position, convertView, parent);

		return convertView;
	}
	
	public void initViewHolder(View convertView) {
		EnrollmentViewHolder vh = new EnrollmentViewHolder();
		vh.nameText = (TextView) convertView.findViewById(R.id.enrollment_name);
		vh.trainerText = (TextView) convertView.findViewById(R.id.enrollment_trainer);
		vh.dateRangeText = (TextView) convertView.findViewById(R.id.enrollment_date_range);
		vh.timeText = (TextView) convertView.findViewById(R.id.enrollment_time);
		vh.daysText = (TextView) convertView.findViewById(R.id.enrollment_days_of_week);
		vh.rowView = convertView.findViewById(R.id.class_row);
		
		// The setting is a Boolean that may be null, and null counts as off. INVISIBLE rather than
		// GONE keeps the trainer line's space in the row.
		if(settings.isInstructorNameAvailable() != null && settings.isInstructorNameAvailable()){
			vh.trainerText.setVisibility(View.VISIBLE);
		} else {
			vh.trainerText.setVisibility(View.INVISIBLE);
		}
		convertView.setTag(vh);
	}

	public void bindRow(int position, View convertView, ViewGroup parent) {
		final EnrollmentViewHolder vh = (EnrollmentViewHolder) convertView.getTag();
		final ClassSchedule schedule = getItem(position);
		// Only an explicit TRUE enables the row; null and false both disable it.
		boolean classAvailable = isScheduleAvailable(schedule);
		
		vh.rowView.setEnabled(classAvailable);
		
		// A missing start time shows the placeholder string, and a missing end leaves that side
		// blank. For example, a set start with a null end yields "<start> - ".
		String time = context.getString(R.string.enrollment_time_tbd);
		if(schedule.getStartTime() != null) {
			time = timeFormat.format(schedule.getStartTime());
		}
		String end = "";
		if(schedule.getEndTime() != null) {
			end = timeFormat.format(schedule.getEndTime());
		}

		// Start and end dates are formatted directly, without the null checks the times get.
		String dateRange = String.format("%s - %s", dateFormat.format(schedule.getStartDate()), dateFormat.format(schedule.getEndDate()));
		String timeRange = String.format("%s - %s", time, end);
		
		vh.nameText.setText(schedule.getClassDescription().getName());
		vh.dateRangeText.setText(dateRange);
		vh.timeText.setText(timeRange);
		
		String trainer = "";
		Staff staff = schedule.getStaff();
		if(staff != null) {
			// Html.fromHtml turns markup and entities in the staff name into plain text.
			trainer = Html.fromHtml(staff.getName()).toString();
		}
		// Set even when empty, so a recycled row does not keep the previous class's trainer.
		vh.trainerText.setText(trainer);
		
		// The day labels are the map's keys, in that map's iteration order, joined with " - ".
		Set<String> days = schedule.getDaysOfWeekString().keySet();
		String[] dayArray = days.toArray(new String[days.size()]);
		vh.daysText.setText(StringUtils.join(dayArray, " - "));
	}
	
	private boolean isScheduleAvailable(ClassSchedule schedule) {
		// Boolean.TRUE.equals treats a null flag as unavailable instead of failing on unboxing.
		return Boolean.TRUE.equals(schedule.getIsAvailable());
	}

	private class EnrollmentViewHolder {
		View rowView;
		TextView nameText;
		TextView trainerText;
		TextView dateRangeText;
		TextView timeText;
		TextView daysText;
	}
	
	@Override
	public void addAll(Collection<? extends ClassSchedule> classes) {
		// ArrayAdapter.addAll exists from API 11 onward. Older versions add items one at a time,
		// with change notifications off so each add does not trigger its own refresh, and then
		// refresh once.
		if (Build.VERSION.SDK_INT >= 11) {
			super.addAll(classes);
		} else {
			this.setNotifyOnChange(false);
	        for (ClassSchedule item: classes) {
	            this.add(item);
	        }
	        this.notifyDataSetChanged();
		}
	}
}
