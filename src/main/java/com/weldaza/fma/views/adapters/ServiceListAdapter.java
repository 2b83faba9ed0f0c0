/*
 * Lists services in sections keyed by their upper-cased type group, showing each row's name, its
 * online price and any tax worked out from the price that is shown. When a promo applies, the
 * original price is shown struck through and the promo price replaces it. Prices are formatted
 * with a currency format built once in the constructor from the session manager's location
 * settings. Checked flags per position live in a SparseBooleanArray; toggleSelection and
 * clearSelections change them and invalidate the list, so bindItemView reads them again and sets
 * the row background for each row.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.CurrencyFormats;
import com.weldaza.myfirstgym.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Adapter for services, grouped by type.
 *
 */
public class ServiceListAdapter extends SectionedListAdapter<Service>{

    /**
     * Flags are keyed by adapter position, not by service, so they stay with the position if the
     * list contents change; a position with no entry reads as unchecked.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    private final NumberFormat priceFormat;

    public ServiceListAdapter(Context context, GymSessionManager sessionManager, List<Service> services) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, services,
                new SectionNameProvider<Service>() {
                    @Override
                    public String getSectionName(Service service) {
                        // Services with no type group get an empty section name, so all of them
                        // fall into one shared section.
                        if (service.getTypeGroup() != null) {
                            return service.getTypeGroup().toUpperCase();
                        }
                        else {
                            return "";
                        }
                    }
                });

        LocationMBOSettings settings = sessionManager.getMboSettings();
        // Built once here, so location or currency settings changed after construction do not
        // reach rows this adapter binds.
        priceFormat = CurrencyFormats.getCurrencyFormat(settings.getStudioLocale(),
                settings.getUseRegionCurrency());
    }

    public void clearSelections() {
        checkedStates.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isEnabled(int position) {
        // While checkout is disabled, every row reports not enabled, whatever the base class would
        // say.
        if (AppSettings.disableCheckout) {
            return false;
        }

        return super.isEnabled(position);
    }

    public void toggleSelection(int position) {
        // The first toggle of position 3 stores true and the second stores false; the entry is
        // kept as false rather than removed, which reads the same as absent.
        boolean checked = checkedStates.get(position, false);
        checkedStates.put(position, !checked);
        notifyDataSetInvalidated();
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    @Override
    protected void initItemView(int position, View view) {
        // Binding reads this holder back from the tag, so it must be set here before bindItemView
        // runs for the view.
        view.setTag(new ServiceViewHolder(view));
    }

    @Override
    protected void bindItemView(int position, View view, ViewGroup parent, int type) {
        Service service = (Service) getItem(position);
        ServiceViewHolder viewHolder = (ServiceViewHolder) view.getTag();

        // bind
        viewHolder.nameView.setText(Html.fromHtml(service.getName()));

        // price
        BigDecimal price = BigDecimal.valueOf(service.getOnlinePrice()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        // Example: an online price of 20 with a promo shows "20.00" struck through in the
        // original-price view, then the promo price becomes the displayed price and the base for
        // tax.
        if (service.getAppliedPromo() != null) {
            viewHolder.originalPriceView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceView.setText(priceFormat.format(price));
            price = BigDecimal.valueOf(service.getPriceWithPromo());
        }
        else {
            viewHolder.originalPriceView.setVisibility(View.GONE);
        }
        viewHolder.priceView.setText(priceFormat.format(price));

        // tax
        BigDecimal taxRate = (service.getTaxRate() != null) ? BigDecimal.valueOf(
                service.getTaxRate()) : BigDecimal.ZERO;
        // compareTo ignores scale, so a rate of 0.00 hides the tax view just as 0 or a null rate
        // does.
        if (BigDecimal.ZERO.compareTo(taxRate) == 0) {
            viewHolder.taxesView.setVisibility(View.GONE);
        }
        else {
            viewHolder.taxesView.setVisibility(View.VISIBLE);
            // Tax uses the displayed price, which is the promo price when one applies; a price of
            // 20.00 at rate 0.08 gives 1.60.
            BigDecimal tax = price.multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_EVEN);
            viewHolder.taxesView.setText(priceFormat.format(tax));
        }

        // check state
        boolean checked = checkedStates.get(position, false);
        // Checked rows get a disabled background and unchecked rows an enabled one; this is set on
        // every bind, so recycled views do not keep another position's state.
        viewHolder.rowBackground.setEnabled(!checked);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.services_row;
    }

    /**
     * Caches the row's child lookups once per inflated view; the strike-through flag is OR-ed onto
     * the original-price view here, so it stays set on that view for its whole life.
     */
    private class ServiceViewHolder {
        ViewGroup rowBackground;
        TextView nameView;
        TextView priceView;
        TextView originalPriceView;
        TextView taxesView;

        public ServiceViewHolder(View view) {
            rowBackground = (ViewGroup)view.findViewById(R.id.row_bg);
            nameView = (TextView) view.findViewById(R.id.name);
            priceView = (TextView) view.findViewById(R.id.price);
            originalPriceView = (TextView) view.findViewById(R.id.original_price);
            taxesView = (TextView) view.findViewById(R.id.taxes);

            // add stroke to original price
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

}
