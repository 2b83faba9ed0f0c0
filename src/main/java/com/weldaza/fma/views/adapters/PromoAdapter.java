/*
 * Shows a list of Promo objects as recycler rows through the sectioned base adapter, which is
 * given the collapsible header row with text1 as its header text and no section name provider.
 * This class fills in only the item side: the row layout, a holder that finds the row's three
 * views once, and the binding of each promo into them.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galrelor.network.auth.AuthRequestManager;
import com.weldaza.fma.model.Promo;
import com.weldaza.myfirstgym.R;

import java.util.List;

/**
 * Rows of the studio's promos: image (when there is one), title and text (HTML).
 */
public class PromoAdapter extends SectionedRecyclerAdapter<Promo> {

    public PromoAdapter(Context context, List<Promo> promos) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, promos, null);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return new PromoViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        // The base adapter's getItemAt yields an Object for any position, so the cast relies on
        // this position being an item row and not a header.
        Promo promo = (Promo) getItemAt(position);
        PromoViewHolder promoHolder = (PromoViewHolder) holder;
        // A null or empty image url counts as none. The view is then hidden and its url set to
        // null, so a recycled row is not left pointing at the image of the promo it showed before.
        boolean hasImage = promo.getImageUrl() != null && !promo.getImageUrl().isEmpty();
        promoHolder.imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        promoHolder.imageView.setImageUrl(hasImage ? promo.getImageUrl() : null, AuthRequestManager.getInstance().getImageLoader());
        // Title and text are parsed as HTML. A null field is set to an empty string rather than
        // skipped, which would leave a recycled row's old text on screen.
        promoHolder.titleView.setText(promo.getTitle() != null ? Html.fromHtml(promo.getTitle()) : "");
        promoHolder.textView.setText(promo.getText() != null ? Html.fromHtml(promo.getText()) : "");
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.promo_row;
    }

    @Override
    protected CharSequence getSectionFooterText() {
        return null;
    }

    private class PromoViewHolder extends ItemViewHolder {
        NetworkImageView imageView;
        TextView titleView;
        TextView textView;

        PromoViewHolder(View view) {
            super(view);
            imageView = (NetworkImageView) view.findViewById(R.id.promo_image);
            titleView = (TextView) view.findViewById(R.id.promo_title);
            textView = (TextView) view.findViewById(R.id.promo_text);
        }
    }
}
