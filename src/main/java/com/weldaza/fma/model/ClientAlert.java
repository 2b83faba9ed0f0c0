package com.weldaza.fma.model;

/**
 * Something about the client's account the studio asks them to fix.
 */
public class ClientAlert {

    public enum ClientAlertType {
        MISSING_BILLING_INFO
    }

    private final ClientAlertType type;

    public ClientAlert(ClientAlertType type) {
        this.type = type;
    }

    public ClientAlertType getType() {
        return type;
    }
}
