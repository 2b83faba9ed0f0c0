package com.weldaza.fma.model.enums;

/**
 * The screen the app opens on, as the studio chooses it.
 */
public enum DefaultScreenEnum {
    schedule, contact, promos, member_card, buy_services
}
