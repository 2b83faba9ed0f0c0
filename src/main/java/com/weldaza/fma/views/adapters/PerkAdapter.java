/*
 * Lists perks in a sectioned recycler under upper-cased redeeming or earning headings. The
 * selected rows are tracked in a SparseBooleanArray keyed by adapter position. A row tap runs
 * through PerkViewHolder.onClick: when extraItemCount is 1 it clears the selection, then toggles
 * the tapped position and reports its perk to the section click listener. Binding shows the HTML
 * title and a signed points value, and marks the row selected from the array, which
 * getSelectedPerk also scans.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.model.Perk;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.List;

public class PerkAdapter extends SectionedRecyclerAdapter<Perk> {

    /**
     * Keys are adapter positions, which include header rows, because clicks store
     * getAdapterPosition() and lookups scan up to getItemCount().
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public PerkAdapter(final Context context, List<Perk> perks) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, perks,
                new SectionNameProvider<Perk>() {
                    @Override
                    public String getSectionName(Perk item) {
                        // Redeem is tested first, so a perk that is both lands under the redeeming
                        // heading, and a perk that is neither gets an empty name.
                        if (item.isRedeem()) {
                            return context.getString(R.string.pkv_redeeming_perks)
                                          .toUpperCase();
                        }
                        else if (item.isEarn()) {
                            return context.getString(R.string.pkv_earning_perks)
                                          .toUpperCase();
                        }
                        return "";
                    }
                }
        );
        // Single selection: a click clears any previous selection first.
        extraItemCount = 1;
    }

    public void clearSelection() {
        selectedPositions.clear();
        // A full refresh is used because the cleared position is not tracked.
        notifyDataSetChanged();
    }

    /**
     * Stores the inverted flag rather than removing the key, so a deselected position stays in the
     * array as false.
     */
    public void toggleSelection(int position) {
        boolean selected = selectedPositions.get(position, false);
        selectedPositions.put(position, !selected);
        notifyItemChanged(position);
    }

    /**
     * Stops at the first position whose flag is true; get() returns false for absent keys, and the
     * method returns null when nothing is selected.
     */
    public Perk getSelectedPerk() {
        List<Perk> perks = new ArrayList<Perk>();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedPositions.get(i)) {
                perks.add((Perk) getItemAt(i));
                break;
            }
        }
        return perks.size() > 0 ? perks.get(0) : null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View itemView) {
        return createHolder(viewType, itemView);
    }

    /**
     * Protected, so a subclass can override it to supply a different holder for the same layout.
     */
    protected PerkViewHolder createHolder(int viewType, View itemView) {
        return new PerkViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.perk_row;
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder viewHolder, int layoutId) {
        Perk perk = (Perk) getItemAt(position);
        PerkViewHolder perkViewHolder = (PerkViewHolder)viewHolder;
        perkViewHolder.titleView.setText(Html.fromHtml(perk.getTitle()));
        String pointsText;
        // Earn is tested before redeem here, the reverse of the section order; for example, an
        // earning perk worth 50 shows "+50" inside the points string.
        if (perk.isEarn()) {
            pointsText = "+" + perk.getPoints();
        }
        else if (perk.isRedeem()) {
            pointsText = "-" + perk.getPoints();
        }
        else {
            pointsText = perk.getPoints() + "";
        }
        perkViewHolder.pointsView.setText(getContext().getString(R.string.pkv_perks_pts, pointsText));
        // Rebinding after notifyItemChanged is what makes the row view show the toggled selection.
        perkViewHolder.itemView.setSelected(selectedPositions.get(position));
    }

    @Override
    protected CharSequence getSectionFooterText() {
        // No footer text.
        return null;
    }

    private class PerkViewHolder extends ItemViewHolder {
        TextView titleView;
        TextView pointsView;

        PerkViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.perk_name);
            this.pointsView = (TextView)itemView.findViewById(R.id.perk_points);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens unless a listener is set and the position is clickable. In single
            // mode, tapping the selected row clears it and then toggles it back on, so it stays
            // selected.
            final int adapterPosition = getAdapterPosition();

            if (sectionClickListener != null && isClickable(adapterPosition)) {
                // In single selection mode, drop the previous selection first
                if (extraItemCount == 1) {
                    clearSelection();
                }

                // toggle the selection state
                PerkAdapter.this.toggleSelection(adapterPosition);

                sectionClickListener.onItemClick((Perk) getItemAt(adapterPosition));
            }
        }
    }
}
