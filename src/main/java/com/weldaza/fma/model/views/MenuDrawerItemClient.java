/*
 * Extends the drawer row with the logged-in client, two flags that hide the photo and the
 * membership card, and the click handler for that card. The constructor marks the row as user, so
 * its type differs from the default primary.
 */
package com.weldaza.fma.model.views;

import android.view.View;

import com.weldaza.fma.model.Client;

/**
 * The drawer's row for the logged-in client, with the membership card button.
 */
public class MenuDrawerItemClient extends MenuDrawerItem {

    private Client mboClient;
    /**
     * Both hide flags default to false, so nothing is hidden unless a setter turns them on.
     */
    private boolean hideUserPhoto;
    private boolean hideMembershipCard;
    /**
     * May stay null; it is only set when the card button should respond.
     */
    private View.OnClickListener membershipCardOnClickListener;

    /**
     * Runs after the superclass field default of primary, replacing it with user.
     */
    public MenuDrawerItemClient() {
        setType(MenuDrawerItemType.user);
    }

    public Client getMboClient() {
        return mboClient;
    }

    public void setMboClient(Client mboClient) {
        this.mboClient = mboClient;
    }

    public boolean hideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public boolean hideMembershipCard() {
        return hideMembershipCard;
    }

    public void setHideMembershipCard(boolean hideMembershipCard) {
        this.hideMembershipCard = hideMembershipCard;
    }

    public View.OnClickListener getMembershipCardOnClickListener() {
        return membershipCardOnClickListener;
    }

    public void setMembershipCardOnClickListener(View.OnClickListener membershipCardOnClickListener) {
        this.membershipCardOnClickListener = membershipCardOnClickListener;
    }
}
