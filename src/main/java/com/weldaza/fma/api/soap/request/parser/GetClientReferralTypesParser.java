/*
 * Reads a GetClientReferralTypesResult through the base ResponseParser's hooks, storing the
 * referral type names from its ReferralTypes element on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.StringParser;

import org.xmlpull.v1.XmlPullParser;

public class GetClientReferralTypesParser extends ResponseParser<GetClientReferralTypesResponse> {
    /**
     * One shared instance; it keeps no per-parse fields.
     */
    private static GetClientReferralTypesParser INSTANCE = new GetClientReferralTypesParser();

    public static GetClientReferralTypesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientReferralTypesResponse createResponse() {
        return new GetClientReferralTypesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientReferralTypesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientReferralTypesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("ReferralTypes")) {
            // The strings list parser reads every child of ReferralTypes; unlike the card types
            // parser, no trimming is applied here.
            response.setClientReferralTypes(StringParser.listParser().parseList(parser));
            return true;
        }
        // Tags other than ReferralTypes return false.
        return false;
    }
}
