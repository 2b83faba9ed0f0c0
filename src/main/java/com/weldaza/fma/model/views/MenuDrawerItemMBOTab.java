package com.weldaza.fma.model.views;

import com.weldaza.fma.model.MBOTab;

/**
 * The drawer's row for a schedule tab; its title is the tab's name.
 */
public class MenuDrawerItemMBOTab extends MenuDrawerItem {

    private MBOTab scheduleTabInfo;

    public MenuDrawerItemMBOTab() {
        setType(MenuDrawerItemType.section);
    }

    @Override
    public String getTitle() {
        return scheduleTabInfo != null ? scheduleTabInfo.getName() : super.getTitle();
    }

    public MBOTab getScheduleTabInfo() {
        return scheduleTabInfo;
    }

    public void setScheduleTabInfo(MBOTab scheduleTabInfo) {
        this.scheduleTabInfo = scheduleTabInfo;
    }
}
