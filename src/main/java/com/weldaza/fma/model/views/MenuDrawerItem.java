/*
 * Models one navigation drawer row: its kind, numeric menu id, title, icon fields for an int
 * resource and a Font Awesome glyph, and an optional list of child rows for header rows.
 * Subclasses fix the kind in their constructors, and the kind's ordinal serves as the drawer's
 * view type.
 */
package com.weldaza.fma.model.views;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;

/**
 * One row of the navigation drawer; header rows hold their sub-items.
 */
public class MenuDrawerItem {

    /**
     * The ordinals are used as the drawer's view types.
     */
    public enum MenuDrawerItemType {
        /**
         * Reordering or inserting constants changes the view type numbers derived from the
         * ordinals.
         */
        header, logo, primary, section, user
    }

    /**
     * Rows are primary unless a setter or subclass constructor changes it; MenuDrawerItemClient
     * picks user, the tab and promotion group rows pick section.
     */
    private MenuDrawerItemType type = MenuDrawerItemType.primary;
    private int menuID;
    private String title;
    private int iconResource;
    private FontAwesomeIcons awesomeIcon;
    /**
     * Null until set; the list is stored and returned as the same reference.
     */
    private ArrayList<MenuDrawerItem> submenu;
    private boolean canCollapse;
    private String menuItemDescription;

    public MenuDrawerItemType getType() {
        return type;
    }

    public void setType(MenuDrawerItemType type) {
        this.type = type;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public FontAwesomeIcons getAwesomeIcon() {
        return awesomeIcon;
    }

    public void setAwesomeIcon(FontAwesomeIcons awesomeIcon) {
        this.awesomeIcon = awesomeIcon;
    }

    public ArrayList<MenuDrawerItem> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(ArrayList<MenuDrawerItem> submenu) {
        this.submenu = submenu;
    }

    /**
     * Named canCollapse rather than a get or is accessor; false unless setCanCollapse(true) was
     * called.
     */
    public boolean canCollapse() {
        return canCollapse;
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public void setMenuItemDescription(String menuItemDescription) {
        this.menuItemDescription = menuItemDescription;
    }
}
