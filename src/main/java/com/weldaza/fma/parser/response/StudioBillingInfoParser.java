/*
 * Reads a FunctionDataXmlResult into a GetStudioBillingInfoRequiredResponse, turning the Results
 * rows into client alerts.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.List;

/**
 * Rows that require no billing info give no alert.
 */
public class StudioBillingInfoParser extends ResponseParser<GetStudioBillingInfoRequiredResponse> {
    private static StudioBillingInfoParser INSTANCE = new StudioBillingInfoParser();

    public static StudioBillingInfoParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetStudioBillingInfoRequiredResponse createResponse() {
        return new GetStudioBillingInfoRequiredResponse();
    }

    @Override
    public String getRootTag() {
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetStudioBillingInfoRequiredResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            // ListParser returns an ArrayList, so removing entries from it is supported.
            List<ClientAlert> alerts = ClientAlertParser.listParser().parseList(parser);
            // Removes every null entry, not just the first, so the response holds only real
            // alerts; a result made up only of nulls leaves an empty list.
            alerts.removeAll(Collections.singleton(null));
            response.setClientAlerts(alerts);
            return true;
        }
        return false;
    }
}
