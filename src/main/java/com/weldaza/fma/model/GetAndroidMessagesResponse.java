package com.weldaza.fma.model;

import java.util.List;

/**
 * One page of the studio's push messages, with the total count.
 */
public class GetAndroidMessagesResponse {

    private int total;
    private List<GCMMessage> messages;

    public int getTotal() {
        return total;
    }

    public List<GCMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<GCMMessage> messages) {
        this.messages = messages;
    }
}
