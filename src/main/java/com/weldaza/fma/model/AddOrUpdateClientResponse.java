/*
 * Wraps the client returned when a client is added or updated, and reports its errors.
 * getMergedErrors joins the client's messages into one text. getHumanizedMessageResource inspects
 * only the first client message and returns a profile-specific resource for "is required" errors.
 * In every other case it uses the superclass resource.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;

import java.util.regex.Pattern;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "AddOrUpdateClientResponse [client=" + client + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }

    /**
     * Client messages take precedence; otherwise the response message, when it is not blank.
     */
    public String getMergedErrors() {
        StringBuilder sb = new StringBuilder();

        if (client != null && client.getMessages() != null && client.getMessages().size() > 0) {
            for (String msg : client.getMessages()) {
                // Each message, including the last, is followed by a newline, so the result ends
                // in "\n".
                sb.append(msg);
                sb.append("\n");
            }
        } else if (!StringUtils.isBlank(getMessage())) {
            sb.append(getMessage());
        }

        // The result is an empty string when there are no client messages and the response message
        // is blank.
        return sb.toString();
    }

    @Override
    public int getHumanizedMessageResource() {
        if (getClient() == null || getClient().getMessages() == null
                || getClient().getMessages().size() == 0) {
            return super.getHumanizedMessageResource();
        }
        String firstElementError = getClient().getMessages().get(0);
        // A first message such as "Email is required." maps to the humanized profile error; later
        // messages are not checked.
        if (Pattern.matches("(.*) is required.", firstElementError)) {
            return R.string.profile_updatemyinfo_error_humanized_error;
        }
        return super.getHumanizedMessageResource();
    }
}
