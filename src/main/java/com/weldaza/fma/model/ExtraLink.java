package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An extra web link the studio shows on its contact screen.
 */
public class ExtraLink implements Serializable {

    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
