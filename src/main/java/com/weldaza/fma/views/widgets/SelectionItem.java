package com.weldaza.fma.views.widgets;

import java.util.List;

/**
 * One choice of a SmartSpinner: the text shown, the value it stands for (null for the hint) and
 * the choices it opens in the next spinner.
 */
public class SelectionItem {

    private final String label;
    private final Object value;
    private final List<SelectionItem> children;

    public SelectionItem(String label, Object value, List<SelectionItem> children) {
        this.label = label;
        this.value = value;
        this.children = children;
    }

    public Object getValue() {
        return value;
    }

    public List<SelectionItem> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return label;
    }
}
