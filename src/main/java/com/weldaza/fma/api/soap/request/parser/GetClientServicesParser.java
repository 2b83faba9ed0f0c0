/*
 * Reads a GetClientServicesResult through the base ResponseParser's hooks, storing the services
 * parsed from its ClientServices element on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.parser.response.ClientServiceParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetClientServicesParser extends ResponseParser<GetClientServicesResponse> {
    /**
     * One instance for all callers; no fields hold parse state.
     */
    private static GetClientServicesParser INSTANCE = new GetClientServicesParser();

    public static GetClientServicesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientServicesResponse createResponse() {
        return new GetClientServicesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientServicesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientServicesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("ClientServices")) {
            // All client services are kept as parsed, in document order, replacing the response's
            // list.
            response.setClientServices(ClientServiceParser.listParser().parseList(parser));
            return true;
        }
        // Tags other than ClientServices are left to the base parser.
        return false;
    }
}
