/*
 * Pairs a Client with two click listeners, one for editing the client and one for the membership
 * card, so a list row can be bound from one object. It only stores what it is given: the listeners
 * run whatever the code that set them defines, and any left unset are null, so the row code must
 * check before attaching them.
 */
package com.weldaza.fma.model;

import android.view.View;

/**
 * The My Account row with the client's details, with the edit and membership card actions.
 */
public class ClientAccountItem {

    private Client mboClient;
    private View.OnClickListener clientEditOnClickListener;
    private View.OnClickListener memberShipCardOnClickListener;

    public Client getMboClient() {
        return mboClient;
    }

    public void setMboClient(Client mboClient) {
        this.mboClient = mboClient;
    }

    public View.OnClickListener getClientEditOnClickListener() {
        return clientEditOnClickListener;
    }

    public void setClientEditOnClickListener(View.OnClickListener clientEditOnClickListener) {
        this.clientEditOnClickListener = clientEditOnClickListener;
    }

    public View.OnClickListener getMemberShipCardOnClickListener() {
        return memberShipCardOnClickListener;
    }

    public void setMemberShipCardOnClickListener(View.OnClickListener memberShipCardOnClickListener) {
        this.memberShipCardOnClickListener = memberShipCardOnClickListener;
    }
}
