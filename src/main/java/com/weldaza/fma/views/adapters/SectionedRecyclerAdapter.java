package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens named sections into one list: a header row, then that section's items. With no
 * SectionNameProvider, every item goes under NULL_HEADER and no header rows are produced.
 */
public abstract class SectionedRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, LoadingMoreCapable {
    /**
     * Distinct negative values let onCreateViewHolder and onBindViewHolder tell footer, header,
     * loading and item rows apart. Any other type falls through to the item branch.
     */
    protected static final int ITEM_EMPTY_VIEW_TYPE = -54;
    protected static final int ITEM_LOADING_VIEW_TYPE = -56;
    protected static final int ITEM_HEADER_VIEW_TYPE = -55;
    protected static final int ITEM_VIEW_TYPE = -59;
    private static final String NULL_HEADER = "NULL_HEADER";
    private static final String LOADING_MORE_HEADER = "LOADING_MORE_HEADER";
    /**
     * Static, so every instance of this adapter shares one monitor.
     */
    private static Object lock = new Object();
    /**
     * Keeps track of the sections that are collapsed.
     */
    private List<String> collapsedSections = new ArrayList<>();
    /**
     * The layout ID for the section headers
     */
    @LayoutRes
    private int headerLayoutId;
    /**
     * The layout ID for the loading more row.
     */
    @LayoutRes
    private int loadingLayoutId;
    @IdRes
    private int loadingProgressId;
    /**
     * The resource id for the title in the header layout
     */
    @IdRes
    private int headerTitleId;
    /**
     * Number of pixels to space the section from the section above it.
     */
    private int headerPadding = 0;
    protected int extraItemCount = 0;
    private int loadingMorePosition = 0;
    /**
     * The context
     */
    private Context context;
    /**
     * Holds the sections and their respective items
     */
    private Map<String, ArrayList<T>> visibleSections;
    /**
     * Every item grouped by section, in first-seen order. visibleSections is rebuilt from it.
     */
    private Map<String, ArrayList<T>> sectionItems;
    private SectionNameProvider<T> sectionNameProvider;
    /**
     * Listener used for notifying user of clicked section items
     */
    protected SectionClickListener<T> sectionClickListener;

    /**
     * Whether or not the sections are collapsible
     */
    protected boolean sectionsCollapsible = false;

    /**
     * Whether an empty footer row is appended after the last item.
     */
    private boolean loadMoreEnabled = false;

    /**
     * This constructor should be used to instantiate the adapter.
     *
     * @param context             The context
     * @param headerLayoutId      Resource id for the section header
     * @param headerTitleId       The resource id that we display the section name
     * @param loadingLayoutId     Resource id for the loading more row
     * @param loadingProgressId   The resource id of the progress bar in the loading more row
     * @param items               The list of items
     * @param sectionNameProvider Provides the section name of each item
     */
    public SectionedRecyclerAdapter(Context context, @LayoutRes int headerLayoutId, int headerTitleId,
                                    @LayoutRes int loadingLayoutId, @IdRes int loadingProgressId,
                                    List<T> items, SectionNameProvider<T> sectionNameProvider) {
        this.headerLayoutId = headerLayoutId;
        this.headerTitleId = headerTitleId;
        this.loadingLayoutId = loadingLayoutId;
        this.loadingProgressId = loadingProgressId;
        this.context = context;
        visibleSections = new LinkedHashMap<>();
        sectionItems = new LinkedHashMap<>();
        this.sectionNameProvider = sectionNameProvider;
        // Convert the header padding from DP to pixels
        this.headerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        addItems(items, false);
        updateVisibleSections();
    }

    /**
     * This constructor should be used to instantiate the adapter.
     *
     * @param context             The context
     * @param headerLayoutId      Resource id for the section header
     * @param headerTitleId       The resource id that we display the section name
     * @param items               The list of items
     * @param sectionNameProvider Provides the section name of each item
     */
    public SectionedRecyclerAdapter(Context context, @LayoutRes int headerLayoutId, int headerTitleId, List<T> items, SectionNameProvider<T> sectionNameProvider) {
        // Falls back to the shared loading-footer layout and its progress bar id.
        this(context, headerLayoutId, headerTitleId, R.layout.listview_footer_loading, R.id.pull_to_refresh_progress,
                items, sectionNameProvider);
    }

    /**
     * Updates visible sections for use in getItemAt(int position)
     */
    protected void updateVisibleSections() {
        // Rebuilding clears visibleSections, so any loading-more row added by setLoadingMore is
        // dropped whenever this runs.
        synchronized (lock) {
            if (getFilter() == null) {
                // No filtering necessary
                visibleSections.clear();
                if (sectionsCollapsible) {
                    for (String sectionName : sectionItems.keySet()) {
                        // A collapsed section keeps its key with an empty list, so its header row
                        // stays while its items disappear.
                        ArrayList<T> visibleItems = isSectionCollapsed(sectionName) ? new ArrayList<T>() : sectionItems.get(sectionName);
                        visibleSections.put(sectionName, visibleItems);
                    }
                } else {
                    // Puts the same list objects as sectionItems, not copies.
                    visibleSections.putAll(sectionItems);
                }
            } else {
                visibleSections.clear();
                // We have to filter the items before we add them to the visible section list
                for (String sectionName : sectionItems.keySet()) {
                    // Filtering applies only when a subclass returns a Filter. filterItems then
                    // decides each section's visible items.
                    ArrayList<T> visibleItems = isSectionCollapsed(sectionName) ? new ArrayList<T>() : filterItems(sectionItems.get(sectionName));
                    visibleSections.put(sectionName, visibleItems);
                }
            }
        }
    }

    /**
     * Always false when sections are not collapsible, whatever collapsedSections holds.
     */
    protected boolean isSectionCollapsed(String sectionName) {
        return sectionsCollapsible && collapsedSections.contains(sectionName);
    }

    /**
     * This method returns the item at the provided position.
     * This method is useful if you have section and items in a flat
     * list.
     *
     * @param position The raw position if the list was flat.
     */
    public Object getItemAt(int position) {
        // Headerless mode: position indexes the single list directly, and the index just past its
        // last item is the loading row.
        if (visibleSections.containsKey(NULL_HEADER)) {
            if (visibleSections.containsKey(LOADING_MORE_HEADER) &&
                    position == visibleSections.get(NULL_HEADER).size()) {
                return LOADING_MORE_HEADER;
            }
            return visibleSections.get(NULL_HEADER).get(position);
        }
        // Walks sections in order, each giving one header row and then its items. With A holding 2
        // items and B holding 3, position 0 is A, 1 and 2 are A's items, 3 is B, and 4 is B's
        // first item.
        int sectionHeaderCount = 0;
        int sectionItemsCount = 0;
        for (String key : visibleSections.keySet()) {
            if (position == sectionHeaderCount + sectionItemsCount) {
                return key;
            }
            sectionHeaderCount++;
            ArrayList<T> array = visibleSections.get(key);

            // sectionHeaderCount already includes this header here, so the offset into this
            // section is position minus all rows before it.
            if (array.size() < position - (sectionHeaderCount + sectionItemsCount) + 1) {
                sectionItemsCount += array.size();
            } else {
                return array.get(position - (sectionHeaderCount + sectionItemsCount));
            }
        }
        // Positions past the last section row, such as the empty footer, resolve to null.
        return null;
    }

    @Override
    public int getItemCount() {
        // One row per header plus its items, e.g. 2 headers and 5 items give 7. Headerless mode
        // counts only items plus the loading row.
        int count = 0;
        if (!visibleSections.isEmpty()) {
            if (visibleSections.containsKey(NULL_HEADER)) {
                count = visibleSections.get(NULL_HEADER).size();

                if (visibleSections.containsKey(LOADING_MORE_HEADER)) {
                    count += 1;
                }
            } else {
                // In sectioned mode a loading-more key counts as one header-like row with no
                // items.
                for (String key : visibleSections.keySet()) {
                    count++;
                    count += visibleSections.get(key).size();
                }
            }
        }

        // Add one for the empty footer view
        if (loadMoreEnabled) {
            count += 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first because getItemAt cannot resolve the last row when it is the
        // footer.
        if (position == getItemCount() - 1 && loadMoreEnabled) {
            return ITEM_EMPTY_VIEW_TYPE;
        }
        Object o = getItemAt(position);

        // Section titles and the loading marker are Strings. Anything else is an item row.
        if (o instanceof String) {
            if (o.equals(LOADING_MORE_HEADER)) {
                return ITEM_LOADING_VIEW_TYPE;
            } else {
                return ITEM_HEADER_VIEW_TYPE;
            }
        }
        return ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Manually inflate the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == ITEM_EMPTY_VIEW_TYPE) {
            v = inflater.inflate(getEmptyFooterLayoutId(), parent, false);
            return createEmptyFooterViewHolder(v);
        } else if (viewType == ITEM_HEADER_VIEW_TYPE) {
            // Create the header ViewHolder
            v = inflater.inflate(getHeaderLayoutId(), parent, false);
            return createSectionHeaderViewHolder(v);
        } else if (viewType == ITEM_LOADING_VIEW_TYPE) {
            v = inflater.inflate(getLoadingLayoutId(), parent, false);
            return createLoadingViewHolder(v);
        } else {
            // Inflate the item
            v = inflater.inflate(getItemLayoutId(viewType), parent, false);
            return createItemViewHolder(viewType, v);
        }
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(View v) {
        return new ProgressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_EMPTY_VIEW_TYPE) {
            bindEmptyFooter(position, holder);
        } else if (viewType == ITEM_HEADER_VIEW_TYPE) {
            bindSectionHeader(position, holder);
        } else if (viewType == ITEM_LOADING_VIEW_TYPE) {
            bindLoadingViewHolder(position, holder);
        } else {
            bindItemViewHolder(position, holder, viewType);
        }
    }

    private void bindLoadingViewHolder(int position, RecyclerView.ViewHolder holder) {

    }

    protected void bindSectionHeader(int position, RecyclerView.ViewHolder holder) {
        String title = (String) getItemAt(position);
        SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder) holder;
        // Hide views for the "null" header
        if (NULL_HEADER.equals(title)) {
            headerViewHolder.itemView.setVisibility(View.GONE);
        } else {
            headerViewHolder.itemView.setVisibility(View.VISIBLE);
            // Passes whether the section is collapsed: the arrow sits at 0 degrees when collapsed
            // and 90 when expanded.
            headerViewHolder.setArrowExpanded(isSectionCollapsed(title));
            // The first row gets no top spacing, so the list starts flush.
            headerViewHolder.itemView.setPadding(0, (position == 0 ? 0 : headerPadding), 0, 0);
            headerViewHolder.titleView.setText(title);
            // Emptiness comes from the visible list, so a section emptied by filtering also shows
            // the footer text.
            headerViewHolder.updateSubtitle(visibleSections.get(title).isEmpty(), isSectionCollapsed(title));
        }
    }

    protected SectionHeaderViewHolder createSectionHeaderViewHolder(View v) {
        return (new SectionHeaderViewHolder(v));
    }

    protected RecyclerView.ViewHolder createEmptyFooterViewHolder(View v) {
        return new EmptyFooterViewHolder(v);
    }

    @LayoutRes
    protected int getEmptyFooterLayoutId() {
        return R.layout.view_empty_footer;
    }

    protected void bindEmptyFooter(int position, RecyclerView.ViewHolder holder) {
    }

    protected abstract void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType);

    /**
     * Receives the view type, not the position.
     */
    protected abstract int getItemLayoutId(int viewType);

    protected int getHeaderLayoutId() {
        return headerLayoutId;
    }

    protected int getHeaderTitleId() {
        return headerTitleId;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    public int getLoadingProgressId() {
        return loadingProgressId;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(int viewType, View v);

    /**
     * Filters the items of a section; by default they are returned unchanged.
     *
     * @return The filtered list
     */
    protected ArrayList<T> filterItems(ArrayList<T> items) {
        return items;
    }

    /**
     * @return The text shown below the header of an empty section
     */
    protected abstract CharSequence getSectionFooterText();

    /**
     * @return If the item at this position can be clicked
     */
    public boolean isClickable(int position) {
        return true;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @param items The list of items to add
     */
    public void addAll(Collection<T> items) {
        addItems(items, false);
    }

    /**
     * Adds a list of items
     *
     * @param skipDuplicates Whether or not to skip items already in their section
     */
    private void addItems(Collection<T> items, boolean skipDuplicates) {
        // A null collection is ignored and nothing is notified.
        if (items == null) {
            return;
        }

        for (T item : items) {
            addItem(item, skipDuplicates);
        }

        // Rebuild before notifying, so the RecyclerView reads counts that already include the new
        // items.
        updateVisibleSections();
        notifyDataSetChanged();
    }

    /**
     * We add sections and put the items in their respective sections
     *
     * @param item           The item to add to our list of items
     * @param skipDuplicates Whether or not to skip items already in their section
     */
    private void addItem(T item, boolean skipDuplicates) {
        synchronized (lock) {
            // If the section names aren't used, keep them all under a null section
            String sectionName = NULL_HEADER;

            if (sectionNameProvider != null) {
                sectionName = sectionNameProvider.getSectionName(item);
                // This reserved name would switch the adapter into headerless mode, so providers
                // must not return it.
                if (NULL_HEADER.equals(sectionName)) {
                    throw new RuntimeException("Section name cannot be 'NULL_HEADER'");
                }
            }

            ArrayList<T> array = sectionItems.get(sectionName);
            // A section is created with its first item and keeps that place in the LinkedHashMap
            // order.
            if (array == null) {
                array = new ArrayList<T>();
                sectionItems.put(sectionName, array);
            }

            // Duplicate checks use equals. addAll and the constructor never skip duplicates.
            if (!skipDuplicates || !array.contains(item)) {
                array.add(item);
            }
        }
    }

    public void setSectionClickListener(SectionClickListener<T> sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
    }

    @Override
    public void setLoadingMore(boolean isLoadingMore) {
        if (isLoadingMore) {
            // Repeated calls with true add only one loading row.
            if (!visibleSections.containsKey(LOADING_MORE_HEADER)) {
                // Remembered so the matching removal can be notified when loading ends.
                loadingMorePosition = getItemCount() - 1;
                // Add key to make progress bar appear
                visibleSections.put(LOADING_MORE_HEADER, new ArrayList<T>());
                notifyItemInserted(loadingMorePosition + 1);
            }
        } else {
            if (visibleSections.containsKey(LOADING_MORE_HEADER)) {
                visibleSections.remove(LOADING_MORE_HEADER);
                notifyItemRemoved(loadingMorePosition + 1);
                loadingMorePosition = 0;
            }
        }
    }

    /**
     * Clicking a header toggles its collapse only when sections are collapsible, a click listener
     * is set and the listener does not report the section as locked.
     */
    protected class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        public SectionHeaderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(getHeaderTitleId());
            subtitleView = (TextView) v.findViewById(android.R.id.text2);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionClickListener != null) {
                        // The section is found by its displayed title, so titles must match
                        // section names exactly.
                        String title = titleView.getText().toString();
                        // Don't collapse the section when it is locked.
                        if (sectionClickListener.isSectionLocked(title)) {
                            return;
                        }
                        if (sectionsCollapsible) {
                            // Read before toggling, from all of the section's items rather than
                            // the filtered ones.
                            int items = sectionItems.get(title).size();
                            boolean collapsed = toggleSection(titleView.getText().toString());
                            updateVisibleSections();
                            // Items sit directly after their header, so the range starts one past
                            // the header's adapter position.
                            int adapterPosition = getAdapterPosition();
                            if (collapsed) {
                                notifyItemRangeRemoved(adapterPosition + 1, items);
                            } else {
                                notifyItemRangeInserted(adapterPosition + 1, items);
                            }
                        }
                    }
                }
            });
        }

        /**
         * 0 degrees means collapsed and 90 means expanded. Does nothing without an arrow view.
         */
        public void setArrowExpanded(boolean isCollapsed) {
            View arrowView = getArrowView();

            if (arrowView != null) {
                if (isCollapsed) {
                    arrowView.setRotation(0);
                } else {
                    arrowView.setRotation(90);
                }
            }
        }

        public void updateSubtitle(boolean isEmpty, boolean isCollapsed) {
            if (subtitleView != null) {
                // Shown only for an empty, expanded section that has footer text.
                subtitleView.setVisibility(isEmpty && getSectionFooterText() != null && !isCollapsed ? View.VISIBLE : View.GONE);
                subtitleView.setText(getSectionFooterText());
            }
        }

        /**
         * Returns true when the section is now collapsed.
         */
        private boolean toggleSection(String sectionName) {
            if (isSectionCollapsed(sectionName)) {
                collapsedSections.remove(sectionName);
                animateCollapse(getArrowView());
                return false;
            }
            collapsedSections.add(sectionName);
            animateExpand(getArrowView());
            return true;
        }

        /**
         * Ends at 90 degrees, the expanded rotation used by setArrowExpanded, over 150 ms.
         */
        public void animateCollapse(View arrowView) {
            if (arrowView != null) {
                arrowView.animate().setDuration(150).rotation(90);
            }
        }

        public void animateExpand(View arrowView) {
            if (arrowView != null) {
                arrowView.animate().setDuration(150).rotation(0);
            }
        }

        /**
         * Subclasses return the arrow to rotate. Without one, all arrow handling is skipped.
         */
        @Nullable
        protected View getArrowView() {
            return null;
        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemViewHolder(View v) {
            super(v);
            v.setClickable(true);
            v.setFocusable(true);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position so the item matches what is on screen now.
            if (sectionClickListener != null && isClickable(getLayoutPosition())) {
                sectionClickListener.onItemClick((T) getItemAt(getLayoutPosition()));
            }
        }

    }

    public interface SectionNameProvider<T> {
        /**
         * Gets the name of the section in which the item is part of.
         */
        String getSectionName(T item);
    }

    public interface SectionClickListener<T> {
        void onItemClick(T item);

        /**
         * @param title The title of the section
         * @return Whether the section is locked
         */
        boolean isSectionLocked(String title);
    }

    /**
     * ViewHolder used for the loading more progress bar.
     */
    protected class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(getLoadingProgressId());
        }
    }

    /**
     * Holds the blank footer row. Binding it does nothing by default.
     */
    private class EmptyFooterViewHolder extends RecyclerView.ViewHolder {

        public EmptyFooterViewHolder(View v) {
            super(v);
        }
    }
}
