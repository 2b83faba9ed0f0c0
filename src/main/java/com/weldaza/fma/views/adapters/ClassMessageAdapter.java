/*
 * Shows each class as a group row with its start date and time, its name and a status icon, and
 * shows that class's merged messages as child rows. The status icon is a colored ban icon when the
 * class has messages and a check icon when it has none. Group rows keep their views in a
 * MessageRowHolder stored as the view tag. Each child row shows the string resource for its
 * message when the response model maps it to one, and the raw message text otherwise. Group ids
 * are class ids and child ids are message hash codes, and hasStableIds reports false.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassMessageAdapter extends BaseExpandableListAdapter {

    /**
     * Both formats use the default locale: the full date and the short time are joined with " - "
     * into one line of the group row.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    private ArrayList<ClassData> classes;
    private Context context;

    public ClassMessageAdapter(Context context, ArrayList<ClassData> classes) {
        this.classes = classes;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the class's merged message list, so a class with three
        // messages gets three child rows.
        return classes.get(groupPosition).getMergedMessages().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classes.get(groupPosition).getMergedMessages().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return classes.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the message's hashCode, so equal messages in the same class get the
        // same id; hasStableIds returns false, so the list does not rely on these ids staying
        // fixed.
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        MessageRowHolder holder;

        // A new row is inflated and its views are looked up only when no recycled view is passed
        // in. Either way the holder is then read back from the tag.
        if (convertView == null)
        {
            holder = new MessageRowHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row, parent, false);

            holder.statusIcon = (IconTextView) convertView.findViewById(R.id.iconAwesome);
            holder.classNameText = (TextView) convertView.findViewById(R.id.className);
            holder.dateText = (TextView) convertView.findViewById(R.id.classDate);

            convertView.setTag(holder);
        }

        holder = (MessageRowHolder) convertView.getTag();

        ClassData data = classes.get(groupPosition);
        Date startDate = data.getStartDateTime();
        // A missing start date sets empty text so that a reused view never keeps the previous
        // class's date.
        if (startDate != null) {
            final String dateText = dateFormat.format(startDate) + " - " + timeFormat.format(startDate);
            holder.dateText.setText(dateText);
        } else {
            holder.dateText.setText("");
        }

        ClassDescription description = data.getClassDescription();
        holder.classNameText.setText(description != null ? description.getName() : "");

        // Show the ban icon when the class has any messages, the check icon otherwise.
        if (data.getMergedMessages() != null && data.getMergedMessages().size() > 0) {
            holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.cancelAction));
            // Iconify's IconTextView draws text of the form {key} as the matching icon glyph, so
            // the key is wrapped in braces.
            holder.statusIcon.setText("{" + FontAwesomeIcons.fa_ban.key() + "}");
        } else {
            holder.statusIcon.setTextColor(ContextCompat.getColor(context, R.color.successAction));
            holder.statusIcon.setText("{" + FontAwesomeIcons.fa_check_circle_o.key() + "}");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row_child, parent, false);
        }

        String message = getChild(groupPosition, childPosition).toString();
        int stringResource = AddClientsToClassesResponse.convertMessageToStringResource(message);

        // The cast requires the root of class_message_row_child to be a TextView.
        TextView textView = (TextView) convertView;
        // R.string.empty_message is treated as no match, and the message text itself is shown
        // instead.
        if (stringResource != R.string.empty_message) {
            textView.setText(stringResource);
        } else {
            textView.setText(message);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class MessageRowHolder {
        TextView classNameText;
        IconTextView statusIcon;
        TextView dateText;
    }
}
