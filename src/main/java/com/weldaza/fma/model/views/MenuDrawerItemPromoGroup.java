package com.weldaza.fma.model.views;

import com.weldaza.fma.model.PromosGroup;

/**
 * The drawer's row for a group of promotions; its title is the group's name.
 */
public class MenuDrawerItemPromoGroup extends MenuDrawerItem {

    private PromosGroup promosGroup;

    public MenuDrawerItemPromoGroup() {
        setType(MenuDrawerItemType.section);
    }

    @Override
    public String getTitle() {
        return promosGroup != null ? promosGroup.getName() : super.getTitle();
    }

    public PromosGroup getPromosGroup() {
        return promosGroup;
    }

    public void setPromosGroup(PromosGroup promosGroup) {
        this.promosGroup = promosGroup;
    }
}
