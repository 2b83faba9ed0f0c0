/*
 * Flattens items grouped by section into one list for a ListView: each section adds a header row
 * holding its name, then its items, in the order the sections were first created. The name
 * provider sorts items into sections. Without a provider, every item goes into one headerless
 * section, and the list then shows only the items. getItem and getCount work out positions by
 * walking the section map on each call, and subclasses supply the item layouts and binding. Batch
 * additions send one change notification instead of one per item.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SectionedListAdapter<T> extends BaseAdapter {

    /**
     * View types returned for header and item rows; getViewTypeCount reports two.
     */
    protected static int viewTypeHeader = -55;

    protected static int viewTypeItem = -59;

    /**
     * Key of the section used when no name provider is set; a provider may not return it.
     */
    private static final String NULL_HEADER = "NULL_HEADER";

    /**
     * Guards changes to the section map in addItem and clearSections.
     */
    private Object lock = new Object();

    private int headerLayoutId;

    private int footerLayoutId;

    /**
     * Top padding in pixels above every header except the first; the constructor converts it from
     * 10dp.
     */
    private int sectionSpacing = 0;

    /**
     * The context
     */
    private Context context;

    /**
     * Holds the sections and their respective items
     */
    private Map<String, ArrayList<T>> sectionItems;

    private SectionNameProvider<T> sectionNameProvider;

    /**
     * Prevents the adapter from notifying a data set change
     * more times than it needs to.
     */
    private boolean shouldNotify;

    protected class HeaderViewHolder {
        TextView titleView;
        TextView subtitleView;
    }

    public SectionedListAdapter(Context context, int headerLayoutId, int footerLayoutId, List<T> items,
                                SectionNameProvider<T> sectionNameProvider) {
        this.headerLayoutId = headerLayoutId;
        this.footerLayoutId = footerLayoutId;
        this.context = context;
        sectionItems = new LinkedHashMap<String, ArrayList<T>>();
        this.sectionNameProvider = sectionNameProvider;
        this.shouldNotify = true;
        // Convert the header padding from DP to pixels
        this.sectionSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        // shouldNotify is already true here, so the initial list is followed by one notification.
        addItems(items);
    }

    /**
     * Adds empty sections, named in upper case, that don't exist yet.
     */
    public void addSections(String[] names) {
        for (String name : names) {
            // Keys are upper-cased, so items go into these sections only when the provider returns
            // the same upper-case name; a section that already exists keeps its items.
            if (!sectionItems.containsKey(name.toUpperCase())) {
                ArrayList<T> items = new ArrayList<T>();
                sectionItems.put(name.toUpperCase(), items);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // A lone headerless section has no header row, so the position indexes its items directly.
        if (sectionItems.size() == 1 && sectionItems.containsKey(NULL_HEADER)) {
            return sectionItems.get(NULL_HEADER).get(position);
        }
        int sectionHeaderCount = 0;
        int sectionItemsCount = 0;
        // Each pass checks whether the position is this section's header, then whether it falls
        // among its items; for sections A (2 items) and B (1 item), position 0 is "A", 2 is A's
        // item 1, 3 is "B" and 4 is B's item 0. Positions past the end return null.
        for (String key : sectionItems.keySet()) {
            if (position == sectionHeaderCount + sectionItemsCount) {
                return key;
            }
            sectionHeaderCount++;
            ArrayList<T> array = sectionItems.get(key);

            // When the section has fewer items than the offset into it, the position lies further
            // on, so its items are skipped.
            if (array.size() < position - (sectionHeaderCount + sectionItemsCount) + 1) {
                sectionItemsCount += array.size();
            } else {
                return array.get(position - (sectionHeaderCount + sectionItemsCount));
            }
        }
        return null;
    }

    protected Set<String> getSectionNames() {
        return sectionItems.keySet();
    }

    /**
     * Null for a name that isn't a section.
     */
    protected ArrayList<T> getSectionItems(String section) {
        return sectionItems.get(section);
    }

    protected int getSectionCount() {
        return sectionItems.size();
    }

    @Override
    public int getCount() {
        if (sectionItems.isEmpty()) {
            return 0;
        }
        if (sectionItems.size() == 1 && sectionItems.containsKey(NULL_HEADER)) {
            return sectionItems.get(NULL_HEADER).size();
        }
        int count = 0;
        // One header plus its items per section; for A (2 items) and B (1 item) that is 1 + 2 + 1
        // + 1 = 5.
        for (String key : sectionItems.keySet()) {
            count++;
            count += sectionItems.get(key).size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header when the object at its position is a section key.
        return sectionItems.containsKey(getItem(position)) ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        // Only new rows are inflated, since a recycled convertView already has the layout for its
        // type; every row is then rebound.
        if (convertView == null) {
            // Manually inflate the view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == viewTypeHeader) {
                // Create the header view
                v = inflater.inflate(getHeaderLayoutId(), parent, false);
                createHeaderViewHolder(v);
            } else {
                // Inflate the item
                v = inflateItem(inflater, position, parent);
            }
        }
        bindView(position, v, parent, type);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be selected or clicked.
        return viewTypeHeader != getItemViewType(position);
    }

    protected View inflateItem(LayoutInflater inflater, int position, ViewGroup parent) {
        int layoutId = getItemLayoutId(position);
        View itemView = inflater.inflate(layoutId, parent, false);
        initItemView(position, itemView);
        return itemView;
    }

    protected void bindView(int position, View v, ViewGroup parent, int type) {
        if (type == viewTypeHeader) {
            bindHeader(position, v, parent);
        } else {
            bindItemView(position, v, parent, type);
        }
    }

    protected void bindHeader(int position, View v, ViewGroup parent) {
        HeaderViewHolder vh = (HeaderViewHolder) v.getTag();

        String title = (String) getItem(position);
        vh.titleView.setText(title);
        // The very first header gets no gap above it.
        v.setPadding(0, (position == 0 ? 0 : sectionSpacing), 0, 0);

        // The subtitle shows the footer text only under an empty section, and only when the
        // subclass returns text.
        boolean hidden = sectionItems.get(title).size() > 0 || getSectionFooterText() == null;
        vh.subtitleView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        vh.subtitleView.setText(getSectionFooterText());
    }

    protected void createHeaderViewHolder(View v) {
        HeaderViewHolder vh = new HeaderViewHolder();
        vh.titleView = (TextView) v.findViewById(android.R.id.text1);
        vh.subtitleView = (TextView) v.findViewById(android.R.id.text2);
        v.setTag(vh);
    }

    protected abstract CharSequence getSectionFooterText();

    protected abstract int getItemLayoutId(int position);

    protected int getHeaderLayoutId() {
        return headerLayoutId;
    }

    protected abstract void initItemView(int position, View v);

    protected abstract void bindItemView(int position, View v, ViewGroup parent, int type);

    public Context getContext() {
        return context;
    }

    /**
     * Removes every section and its items, so getCount returns 0 afterward.
     */
    public void clearSections() {
        synchronized (lock) {
            sectionItems.clear();
        }
        if (shouldNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a list of items
     */
    public void addAll(Collection<T> items) {
        addItems(items);
    }

    private void addItems(Collection<T> items) {
        if (items == null) {
            return;
        }

        // Saves the flag and turns it off so addItem doesn't notify per item; restoring it
        // afterward gives one notification for the batch, or none if notifications were already
        // off.
        boolean shouldNotify = this.shouldNotify;
        this.shouldNotify = false;

        for (T item : items) {
            addItem(item);
        }

        this.shouldNotify = shouldNotify;
        if (this.shouldNotify) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notification turns per-change notifying back on, even one made outside a batch.
        shouldNotify = true;
    }

    /**
     * We add sections and put the items in their respective sections
     *
     * @param item            The item to add to our list of items
     */
    private void addItem(T item) {
        synchronized (lock) {
            // If the section names aren't used, keep them all under a null section
            String section = NULL_HEADER;

            if (sectionNameProvider != null) {
                section = sectionNameProvider.getSectionName(item);
                // That name is reserved for the headerless section, whose header row is never
                // shown.
                if (NULL_HEADER.equals(section)) {
                    throw new RuntimeException("Section name cannot be 'NULL_HEADER'");
                }
            }

            // A new section name creates its list, which the map places after the existing
            // sections.
            ArrayList<T> array = sectionItems.get(section);
            if (array == null) {
                array = new ArrayList<T>();
                sectionItems.put(section, array);
            }
            array.add(item);
        }
        if (shouldNotify) {
            this.notifyDataSetChanged();
        }
    }

    public interface SectionNameProvider<T> {
        /**
         * Gets the name of the section in which the item is part of.
         */
        String getSectionName(T item);

    }
}
