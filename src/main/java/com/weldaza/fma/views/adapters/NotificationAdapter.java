/*
 * Shows GCMMessage items as rows with a creation date, an optional relative time-ago label,
 * location and message text. The constructor builds a long date format for the context and
 * converts a 10 dp top padding to pixels once. getView inflates gcm_message_row only when no
 * recycled view is passed in, caches its text views in a holder, and bindRow fills them for the
 * position.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<GCMMessage> {
	private DateFormat dateFormat;
	private Context context;
	private int indentPx;

	public NotificationAdapter(Context c, List<GCMMessage> classList) {
		super(c, R.layout.gcm_message_row, classList);
		this.context = c;
        dateFormat = android.text.format.DateFormat.getLongDateFormat(c);
        // 10 dp becomes pixels for the display density. For example, at density 2.0 it gives 20
        // px, and the cast truncates any fraction.
        indentPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getContext().getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.gcm_message_row, parent, false);

			initViewHolder(convertView);
		}
		
		bindRow(position, convertView, parent);

		return convertView;
	}
	
	private void initViewHolder(View convertView) {
		NotificationViewHolder holder = new NotificationViewHolder();
		holder.dateText = (TextView) convertView.findViewById(R.id.notification_date);
		holder.sinceText = (TextView) convertView.findViewById(R.id.notification_since);
		holder.locationText = (TextView) convertView.findViewById(R.id.notification_location);
		holder.messageText = (TextView) convertView.findViewById(R.id.notification_message);

		convertView.setTag(holder);
	}
	
	protected void bindRow(int position, View convertView, ViewGroup parent) {
		GCMMessage message = this.getItem(position);
		Resources r = context.getResources();
		NotificationViewHolder holder = (NotificationViewHolder)convertView.getTag();
		// The message's age in milliseconds at bind time.
		long deltaMillis = Calendar.getInstance().getTimeInMillis() - message.getDateCreated().getTime();
		// Messages a week old or older hide the label. Younger ones show it: under a day in the
		// notificationLabelTimeAgo color, otherwise in the class_row_text state list. For example,
		// a 3-hour-old message gets the time-ago color, and a 2-day-old one gets the state list.
		if (deltaMillis >= DateUtils.WEEK_IN_MILLIS) {
			holder.sinceText.setVisibility(View.GONE);
		} else {
			holder.sinceText.setVisibility(View.VISIBLE);
			if (deltaMillis < DateUtils.DAY_IN_MILLIS) {
				holder.sinceText.setTextColor(r.getColor(R.color.notificationLabelTimeAgo));
			} else {
				holder.sinceText.setTextColor(r.getColorStateList(R.color.class_row_text));
			}
			// Minute resolution with abbreviated units, measured against the current time.
			holder.sinceText.setText(DateUtils.getRelativeTimeSpanString(
					message.getDateCreated().getTime(),
					Calendar.getInstance().getTimeInMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_ALL));
		}
		holder.dateText.setText(dateFormat.format(message.getDateCreated()));
		holder.locationText.setText(message.getLocation());
		// HTML is reduced to plain text, and literal backslash-n sequences are then turned into
		// real line breaks.
		holder.messageText.setText(Html.fromHtml(message.getText()).toString().replace("\\n", "\n"));
		// The first row has no top padding and every other row is indented by indentPx. This is
		// set on each bind because a recycled view may move to or from position 0.
		convertView.setPadding(0, position == 0 ? 0 : indentPx, 0, 0);
	}

	private class NotificationViewHolder {
		TextView dateText;
		TextView sinceText;
		TextView locationText;
		TextView messageText;
	}

}
