/*
 * Reads a FunctionDataXmlResult through the base ResponseParser's hooks, reducing the rows under
 * Results to one LiabilityInfo on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.LiabilityInfo;
import com.weldaza.fma.parser.response.LiabilityInfoParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first row.
 */
public class GetLiabilityInfoParser extends ResponseParser<GetLiabilityInfoResponse> {
    /**
     * Shared by every caller; the parser keeps no per-parse fields.
     */
    private static GetLiabilityInfoParser INSTANCE = new GetLiabilityInfoParser();

    public static GetLiabilityInfoParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetLiabilityInfoResponse createResponse() {
        return new GetLiabilityInfoResponse();
    }

    @Override
    public String getRootTag() {
        // The generic data-service root tag; the rows under Results are what this parser reads as
        // liability info.
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetLiabilityInfoResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            // All rows are parsed so the parser moves past the entire Results element.
            List<LiabilityInfo> rows = LiabilityInfoParser.listParser().parseList(parser);
            // No rows leaves the liability info null; with two rows, only the first is kept.
            response.setLiabilityInfo(rows.isEmpty() ? null : rows.get(0));
            return true;
        }
        // Tags other than Results are left to the base parser.
        return false;
    }
}
