/*
 * Presents the sectioned list as groups and children for an ExpandableListView: each section is a
 * group, in the order the section map holds them, and its items are the children. Group and child
 * views are not built here. They are fetched from the parent adapter's getView at the flat
 * position they hold there, where each section header is followed by its items, so inflation and
 * binding stay in the parent.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import java.util.List;

public abstract class ExpandableSectionedListAdapter<T> extends SectionedListAdapter<T> implements ExpandableListAdapter {

    public ExpandableSectionedListAdapter(Context context, int headerLayoutId, int footerLayoutId, List<T> items,
                                          SectionNameProvider<T> sectionNameProvider) {
        super(context, headerLayoutId, footerLayoutId, items, sectionNameProvider);
    }

    @Override
    public int getGroupCount() {
        return getSectionCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String section = (String) getGroup(groupPosition);
        return getSectionItems(section).size();
    }

    /**
     * Walks the section names in iteration order to the requested index, and returns null when the
     * index is past the last section.
     */
    @Override
    public Object getGroup(int groupPosition) {
        int i = 0;
        for (String section : getSectionNames()) {
            if (groupPosition == i++) {
                return section;
            }
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String section = (String) getGroup(groupPosition);
        return getSectionItems(section).get(childPosition);
    }

    /**
     * Unique only within one group; getCombinedChildId adds the group to it.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The header's flat position is the sum of (children + 1) over earlier groups; with groups of
     * 2 and 3 items, group 1's header is at 0 + (2 + 1) = 3.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += getChildrenCount(i) + 1;
        }
        View v = getView(position, convertView, parent);
        configureGroupView(v, isExpanded);
        return v;
    }

    /**
     * Starts at 1 to skip the first header, then adds each earlier group's header and children;
     * child 0 of group 1 after a 2-item group 0 lands at 1 + 1 + 2 + 0 = 4.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int position = 1;
        for (int i = 0; i < groupPosition; i++) {
            position++;
            position += getChildrenCount(i);
        }
        return getView(position + childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    protected void configureGroupView(View v, boolean isExpanded) { }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Sets the top bit to mark a child id, places the group id cut to 31 bits in the upper half,
     * and ORs in the child id; combined group ids keep the top bit clear, so the two kinds stay
     * apart.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return ((groupId & 0x7FFFFFFF) << 32);
    }
}
