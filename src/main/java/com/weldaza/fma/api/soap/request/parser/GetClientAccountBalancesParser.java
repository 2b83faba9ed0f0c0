/*
 * Reads a GetClientAccountBalancesResult through the base ResponseParser's hooks, reducing the
 * Clients list to a single client on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.parser.response.ClientParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first client, the one the token identifies.
 */
public class GetClientAccountBalancesParser extends ResponseParser<GetClientAccountBalancesResponse> {
    /**
     * One instance shared by every caller; no per-parse fields.
     */
    private static GetClientAccountBalancesParser INSTANCE = new GetClientAccountBalancesParser();

    public static GetClientAccountBalancesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientAccountBalancesResponse createResponse() {
        return new GetClientAccountBalancesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientAccountBalancesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientAccountBalancesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Clients")) {
            // The whole list is read so the parser leaves the Clients element at its end, even
            // though one client is kept.
            List<Client> clients = ClientParser.listParser().parseList(parser);
            // No clients gives a null client; with two clients, only the first is set on the
            // response and the second is discarded.
            response.setClient(clients.isEmpty() ? null : clients.get(0));
            return true;
        }
        // Tags other than Clients are not handled here.
        return false;
    }
}
