/*
 * Adapts a list of SaleItem purchases into rows grouped under uppercase month-and-year section
 * names taken from each sale's date. The constructor gives SectionedListAdapter the section-name
 * logic and fixes a currency format from the session manager's location settings. initItemView
 * builds a PurchaseHolder of child views and tints the row and date-box backgrounds once per view.
 * bindItemView fills those views from one item, reading the holder from the view's tag, so it
 * relies on initItemView having already run on that view.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormats;
import com.weldaza.myfirstgym.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PurchaseListAdapter extends SectionedListAdapter<SaleItem> {
    /**
     * Both patterns use the default locale as it is when the adapter is built; the day name and
     * the day of month go to separate views of the date box.
     */
    private final DateFormat dayNameFormat = new SimpleDateFormat("EEE");
    private final DateFormat dayOfMonthFormat = new SimpleDateFormat("dd");
    /**
     * Fixed in the constructor, so a later change to the studio locale or currency setting shows
     * only in a newly built adapter.
     */
    private final NumberFormat currencyFormat;

    public PurchaseListAdapter(Context context, GymSessionManager manager, List<SaleItem> items) {
        // "MMMM yyyy" gives the full month name and four-digit year, uppercased; an item with no
        // sale or no sale date gets an empty section name instead.
        super(context, R.layout.appointment_header_row, android.R.id.text1, items, new SectionNameProvider<SaleItem>() {
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSectionName(SaleItem item) {
                if (item.getSale() != null && item.getSale().getSaleDate() != null) {
                    return monthFormat.format(item.getSale().getSaleDate()).toUpperCase();
                } else {
                    return "";
                }
            }
        });
        // getMboSettings() is dereferenced at once, so the manager must already hold location
        // settings when the adapter is created.
        LocationMBOSettings mboSettings = manager.getMboSettings();
        currencyFormat = CurrencyFormats.getCurrencyFormat(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
    }

    @Override
    protected void initItemView(int position, View itemView) {
        Resources resources = getContext().getResources();

        PurchaseHolder holder = new PurchaseHolder();
        holder.totalText = (TextView) itemView.findViewById(R.id.item_price_total);
        holder.dayNameText = (TextView) itemView.findViewById(R.id.item_day_name);
        holder.nameText = (TextView) itemView.findViewById(R.id.item_name);
        holder.dateText = (TextView) itemView.findViewById(R.id.item_date);
        holder.taxText = (TextView) itemView.findViewById(R.id.item_tax);
        holder.taxRow = (TableRow) itemView.findViewById(R.id.item_row_tax);
        holder.priceText = (TextView) itemView.findViewById(R.id.item_price);
        holder.quantityText = (TextView) itemView.findViewById(R.id.item_qty);
        holder.quantityRow = (TableRow) itemView.findViewById(R.id.item_row_qty);
        holder.locationText = (TextView) itemView.findViewById(R.id.item_location);
        View dateBox = itemView.findViewById(R.id.row_date_layout);
        StateListDrawable rowBg = createRowBackground(resources.getColor(
                    R.color.scheduleBackgroundSelected), resources.getColor(
                    R.color.scheduleBackgroundNormal), resources.getColor(
                    R.color.scheduleBackgroundUnavailable));
        itemView.findViewById(R.id.row).setBackgroundDrawable(rowBg);

        // Each state's layer is mutated before it is recoloured, so the tint does not spread to
        // other views that load the same drawable resource.
        StateListDrawable stateDrawable = (StateListDrawable) resources.getDrawable(
                R.drawable.class_row_left_bg);
        dateBox.setBackgroundDrawable(stateDrawable);

        LayerDrawable d;
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(resources.getColor(R.color.scheduleBackgroundNormal), d);

        // getCurrent() returns only the layer for the present state, so the state is switched to
        // pressed and then to not-enabled to reach and tint those layers; the saved array is then
        // put back so the box starts in its real state.
        int states[] = stateDrawable.getState();
        stateDrawable.setState(new int[]{android.R.attr.state_pressed});
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(resources.getColor(R.color.scheduleBackgroundSelected), d);

        stateDrawable.setState(new int[]{-android.R.attr.state_enabled});
        d = (LayerDrawable) stateDrawable.getCurrent().mutate();
        applyRowColors(resources.getColor(R.color.scheduleBackgroundUnavailable), d);

        //Reset drawable.
        stateDrawable.setState(states);

        itemView.setTag(holder);
    }

    /**
     * The border uses 80% of the darkening amount applied to the fill: with a setting of 0.25, the
     * border gets 0.2. Both layers must be GradientDrawables with the ids border and background,
     * or the casts fail.
     */
    private void applyRowColors(int normalColor, LayerDrawable d) {
        Resources res = getContext().getResources();

        GradientDrawable border = (GradientDrawable) d.findDrawableByLayerId(R.id.border)
                .mutate();
        GradientDrawable background = (GradientDrawable) d.findDrawableByLayerId(R.id.background)
                .mutate();

        int borderColor = ColorUtils.darken(normalColor,
                AppSettings.scheduleTimeBoxDarkening * .8f);
        int backgroundColor = ColorUtils.darken(normalColor,
                AppSettings.scheduleTimeBoxDarkening);
        border.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor,
                res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap));
        background.setColor(backgroundColor);
    }

    /**
     * StateListDrawable uses the first added entry whose states match. The pressed, focused and
     * selected entries must stay ahead of the plain enabled entry, which matches every enabled row
     * and would hide the highlight.
     */
    private StateListDrawable createRowBackground(int selectedColor, int normalColor, int disabledColor) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(selectedColor));
        states.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(normalColor));
        states.addState(new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(disabledColor));
        return states;
    }

    @Override
    protected void bindItemView(int position, View itemLayout, ViewGroup parent, int sectionId) {
        final SaleItem item = (SaleItem) getItem(position);

        PurchaseHolder holder = (PurchaseHolder) itemLayout.getTag();

        holder.nameText.setText(item.getDescription());
        holder.totalText.setText(currencyFormat.format(item.getAmountPaid()));
        holder.priceText.setText(currencyFormat.format(item.getPrice()));
        holder.taxText.setText(currencyFormat.format(item.getTax()));
        // The tax row shows only for a positive tax, so zero hides it; getTax must not return
        // null, since it is formatted and read with floatValue.
        holder.taxRow.setVisibility(item.getTax().floatValue() > 0 ? View.VISIBLE : View.GONE);
        holder.quantityText.setText(String.valueOf(item.getQuantity()));
        // The quantity row shows only above 1, so a single item shows just the price and total.
        holder.quantityRow.setVisibility(item.getQuantity() > 1 ? View.VISIBLE : View.GONE);

        // Rows use getSaleDateTime while section names use getSaleDate. A missing sale or date
        // blanks both date texts, so a reused row keeps no earlier item's values.
        Date saleDate = item.getSale() != null ? item.getSale().getSaleDateTime() : null;
        holder.dayNameText.setText(saleDate != null ? dayNameFormat.format(saleDate) : "");
        holder.dateText.setText(saleDate != null ? dayOfMonthFormat.format(saleDate) : "");

        String locationText = "";
        if (item.getSale() != null && item.getSale().getLocation() != null) {
            locationText = item.getSale().getLocation().getName();
        }
        holder.locationText.setText(locationText);
    }

    @Override
    protected int getItemLayoutId(int sectionId) {
        return R.layout.profile_mypurchases_row;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    /**
     * Holds the row's child views, looked up once in initItemView, so that bindItemView does no
     * repeated findViewById calls.
     */
    private class PurchaseHolder {
        TextView totalText;
        TextView dayNameText;
        TextView nameText;
        TextView dateText;
        TextView locationText;
        TextView priceText;
        TextView quantityText;
        TextView taxText;
        TableRow taxRow;
        TableRow quantityRow;
    }
}
