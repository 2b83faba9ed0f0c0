/*
 * Lists session types in expandable sections keyed by their upper-cased program name. Each group
 * header gets an ArrowViewHolder with a caret that points right, or left when the default locale
 * is right-to-left. Each item shows the session name and HTML description, with the description's
 * line count fixed by the constructor argument. Each view's holder is stored in its tag when the
 * view is created and read back by the bind and configure methods, so creation must come before
 * those calls.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.model.SessionType;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for session types
 *
 */
public class SessionTypeListAdapter extends ExpandableSectionedListAdapter<SessionType> {

    /**
     * Zero hides the description; any other value is passed to setLines, which fixes the
     * description at exactly that many lines.
     */
    private int descriptionLines;

    public SessionTypeListAdapter(
            Context context, List<SessionType> sessionTypes, int descriptionLines) {

        super(context, R.layout.appointment_header_row, android.R.id.text1, sessionTypes,
                new SectionNameProvider<SessionType>() {
                    @Override
                    public String getSectionName(SessionType sessionType) {
                        // Session types with no program name get an empty section name and share
                        // one section.
                        if (sessionType.getProgramName() != null) {
                            return sessionType.getProgramName().toUpperCase();
                        }
                        else {
                            return "";
                        }
                    }
                });

        this.descriptionLines = descriptionLines;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    @Override
    protected void createHeaderViewHolder(View view) {
        // The title and subtitle fields come from HeaderViewHolder; this subclass adds only the
        // caret view.
        ArrowViewHolder item = new ArrowViewHolder();

        item.titleView = (TextView) view.findViewById(android.R.id.text1);
        item.subtitleView = (TextView) view.findViewById(android.R.id.text2);
        item.arrowView = (IconTextView) view.findViewById(R.id.rightIcon);

        view.setTag(item);
    }

    @Override
    protected void initItemView(int position, View view) {
        SessionViewHolder item = new SessionViewHolder();

        item.rowView = view.findViewById(R.id.row);
        item.titleView = (TextView) view.findViewById(android.R.id.text1);
        item.descriptionView = (TextView) view.findViewById(R.id.appointment_description);

        view.setTag(item);
    }

    @Override
    protected void bindItemView(int position, View view, ViewGroup parent, int type) {
        SessionType sessionType = (SessionType) this.getItem(position);

        // Converts 10dp to pixels on each bind; at a display density of 2.0 this gives 20 px on
        // all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                this.getContext().getResources().getDisplayMetrics());

        SessionViewHolder viewHolder = (SessionViewHolder) view.getTag();
        viewHolder.rowView.setPadding(padding, padding, padding, padding);
        viewHolder.titleView.setText(Html.fromHtml(sessionType.getName()));
        viewHolder.descriptionView.setText(Html.fromHtml(sessionType.getDescription()));

        // Visibility is set on both branches, so a recycled row whose description was hidden is
        // shown again.
        if (descriptionLines == 0) {
            viewHolder.descriptionView.setVisibility(View.GONE);
        }
        else {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setLines(descriptionLines);
        }
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.appointment_row;
    }

    @Override
    protected void configureGroupView(View groupView, boolean isExpanded) {
        // The caret is chosen only by layout direction and is the same whether the group is
        // expanded or collapsed.
        ArrowViewHolder viewHolder = (ArrowViewHolder) groupView.getTag();
        viewHolder.arrowView.setVisibility(View.VISIBLE);

        // for right-to-left layout
        boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(
                Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        FontAwesomeIcons icon = isRtl ? FontAwesomeIcons.fa_caret_left : FontAwesomeIcons.fa_caret_right;
        // Wraps the icon key in braces, the markup IconTextView replaces with the matching glyph.
        viewHolder.arrowView.setText("{" + icon.key() + "}");
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row in every group can be selected.
        return true;
    }

    private class ArrowViewHolder extends HeaderViewHolder {
        IconTextView arrowView;
    }

    private class SessionViewHolder {
        View rowView;
        TextView titleView;
        TextView descriptionView;
    }
}
