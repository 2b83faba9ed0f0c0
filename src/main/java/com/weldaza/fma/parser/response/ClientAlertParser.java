/*
 * Walks the children of a billing-info Row, keeping only BillingInfoRequired and skipping the
 * rest, then maps that flag to an alert; listParser serves lists of such rows.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClientAlert;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a billing info <Row>: a true BillingInfoRequired gives a missing billing info alert,
 * anything else gives null (no alert).
 */
public class ClientAlertParser extends ElementParser {
    private static ClientAlertParser INSTANCE = new ClientAlertParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<ClientAlert> listParser() {
        return new ListParser<ClientAlert>(INSTANCE);
    }

    public ClientAlert parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Row");

        // Starts false, so a Row without BillingInfoRequired yields no alert.
        boolean billingInfoRequired = false;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("BillingInfoRequired")) {
                // A repeated tag overwrites the earlier value, so the last one decides.
                billingInfoRequired = parseBoolean(readString(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Row");
        // A Row whose BillingInfoRequired is true yields an alert of type MISSING_BILLING_INFO;
        // false gives null.
        return billingInfoRequired ? new ClientAlert(ClientAlert.ClientAlertType.MISSING_BILLING_INFO) : null;
    }
}
