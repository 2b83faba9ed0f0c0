/*
 * Fills reservation rows from ReservationCellInfo items, setting each row's title, its text and
 * whether its right arrow shows. Rows are inflated once and reused, with their child views cached
 * in a holder stored as the view's tag.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class ReservationAdapter extends ArrayAdapter<ReservationCellInfo> {

    public ReservationAdapter(Context context, List<ReservationCellInfo> items) {
        // Resource id 0, since getView inflates rows itself and the base class's row inflation is
        // never used.
        super(context, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        Context context = getContext();
        if (v == null) {
            // If we don't have a view already, inflate one.
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.reservation_row, parent, false);
            initViews(v);
        }
        bindView(position, v, parent);
        return v;
    }

    private void bindView(int position, View v, ViewGroup parent) {
        ReservationCellInfo item = getItem(position);

        // A recycled view still carries the holder set by initViews, so rebinding does no view
        // lookups.
        ReservationViewHolder vh = (ReservationViewHolder) v.getTag();

        vh.textView.setText(item.getText());
        vh.titleView.setText(item.getTitle());
        // GONE takes the arrow out of the layout, not just out of sight.
        vh.arrowView.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
    }

    private void initViews(View view) {
        ReservationViewHolder vh = new ReservationViewHolder();
        vh.textView = (TextView) view.findViewById(R.id.reservation_text);
        vh.titleView = (TextView) view.findViewById(R.id.reservation_title);
        vh.arrowView = (IconTextView) view.findViewById(R.id.arrow_right);
        view.setTag(vh);
    }

    private class ReservationViewHolder {
        TextView textView;
        TextView titleView;
        IconTextView arrowView;
    }
}
