/*
 * Unit tests of Service's pricing and identity: applying an MBOPromo, the fallback from online
 * price to price, and equality by service id. The helpers build a Service from an id and an online
 * price, and a promo from a code, the service id it targets and a discount.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class ServiceTest {

    private static Service service(String id, double onlinePrice) {
        Service s = new Service();
        s.setServiceID(id);
        s.setOnlinePrice(onlinePrice);
        return s;
    }

    private static MBOPromo promo(String code, String serviceId, double discount) {
        MBOPromo p = new MBOPromo();
        p.setPromoCode(code);
        p.setServiceID(serviceId);
        p.setDiscount(discount);
        return p;
    }

    @Test
    public void aPromoAppliesOnlyToItsServiceAndTakesItsDiscountOff() {
        Service tenClasses = service("101", 120.0);
        Service month = service("102", 80.0);

        // A promo applies only to a service with a matching id: service 101 goes from 120 to 120 -
        // 20 = 100, while 102 keeps 80 and has no applied code.
        assertTrue(tenClasses.applyPromo(promo("SPRING", "101", 20.0)));
        assertFalse(month.applyPromo(promo("SPRING", "101", 20.0)));

        assertEquals("SPRING", tenClasses.getAppliedPromo());
        assertEquals(100.0, tenClasses.getPriceWithPromo(), 0.001);
        assertNull(month.getAppliedPromo());
        assertEquals(80.0, month.getPriceWithPromo(), 0.001);

        assertTrue(month.applyPromo(promo("BIG", "102", 500.0)));
        // A discount of 500 on 80 would give -420; the price is held at 0 instead.
        assertEquals("never below zero", 0.0, month.getPriceWithPromo(), 0.001);
    }

    @Test
    public void anotherOrNoPromoDropsTheOneApplied() {
        Service s = service("101", 120.0);
        s.applyPromo(promo("SPRING", "101", 20.0));
        // A promo for another service returns false and also clears the promo applied before; null
        // does the same and restores the full 120.
        assertFalse(s.applyPromo(promo("OTHER", "999", 5.0)));
        assertNull(s.getAppliedPromo());

        s.applyPromo(promo("SPRING", "101", 20.0));
        assertFalse(s.applyPromo(null));
        assertNull(s.getAppliedPromo());
        assertEquals(120.0, s.getPriceWithPromo(), 0.001);
    }

    @Test
    public void theOnlinePriceFallsBackToThePrice() {
        Service s = new Service();
        s.setPrice(45.0);
        // With only a price of 45 set, getOnlinePrice returns 45; once an online price of 40 is
        // set, it takes over.
        assertEquals(45.0, s.getOnlinePrice(), 0.001);
        s.setOnlinePrice(40.0);
        assertEquals(40.0, s.getOnlinePrice(), 0.001);
    }

    @Test
    public void servicesAreTheSameByTheirId() {
        Service fromSale = service("101", 120.0);
        Service fromClient = service("101", 0.0);
        fromClient.setName("10 classes");
        // Same id with a different price and name: the two are equal and share a hash code, so a
        // HashSet of three keeps 2, and indexOf finds the match at 0.
        assertEquals(fromSale, fromClient);
        assertEquals(fromSale.hashCode(), fromClient.hashCode());
        assertNotEquals(fromSale, service("102", 120.0));
        assertEquals(2, new HashSet<>(Arrays.asList(fromSale, fromClient, service("102", 1.0))).size());
        assertEquals(0, Arrays.asList(fromClient).indexOf(fromSale));
    }
}
