/*
 * Links spinners into a chain. Each spinner shows SelectionItems through an ArrayAdapter, and on a
 * selection it hands the chosen item's children to the next spinner's setSelectionItems. That
 * spinner cascades in turn, so one change resets every spinner below it. The constructor installs
 * its own selection listener, and the caller's listener is stored instead and called after the
 * cascade. cascadedPosition remembers the last position passed down, so a repeated selection event
 * for that position does not rebuild the spinners below.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A spinner of SelectionItems that fills the next spinner of a chain with the children of its
 * chosen item. With several items a hint item (value null) comes first; a single item is chosen
 * at once.
 */
public class SmartSpinner extends AppCompatSpinner {

    private SmartSpinner nextSmartSpinner;
    private boolean visibleOnlyWithMultipleItems;
    private int hintResId;
    private OnItemSelectedListener itemSelectedListener;
    private int cascadedPosition = INVALID_POSITION;

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The call goes to super because the override below only stores the caller's listener.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelectionItems already cascades position 0 directly. When the spinner later
                // reports that same position after setAdapter, the event is skipped, which keeps
                // the choices below intact.
                if (position != cascadedPosition) {
                    cascade(position);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                cascade(INVALID_POSITION);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setNextSmartSpinner(SmartSpinner next) {
        nextSmartSpinner = next;
    }

    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    public void setHint(int hintResId) {
        this.hintResId = hintResId;
    }

    /**
     * Shows items (with the hint first when there are several), selects the first entry and
     * passes its children down the chain straight away.
     */
    public void setSelectionItems(List<SelectionItem> items) {
        List<SelectionItem> shown = new ArrayList<>(items);
        // The hint is added for zero or several items when a hint resource is set. A single item
        // is shown alone and selected. For example, three states give four entries with the hint
        // at 0, and an empty list gives the hint alone.
        if (items.size() != 1 && hintResId != 0) {
            shown.add(0, new SelectionItem(getContext().getString(hintResId), null, null));
        }
        ArrayAdapter<SelectionItem> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, shown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // The spinner is disabled when there is nothing to choose, even if the hint is showing.
        setEnabled(!items.isEmpty());
        if (visibleOnlyWithMultipleItems) {
            setVisibility(items.size() > 1 ? VISIBLE : GONE);
        }
        // The cascade runs at once. A hint at position 0 has null children, so the next spinner
        // gets an empty list; a single item passes its own children down.
        cascade(shown.isEmpty() ? INVALID_POSITION : 0);
    }

    private void cascade(int position) {
        cascadedPosition = position;
        if (nextSmartSpinner == null) {
            return;
        }
        // The bounds check covers INVALID_POSITION (-1) and positions past the adapter. Those
        // positions, the hint and null children all give the next spinner an empty list.
        SelectionItem item = position >= 0 && position < getCount()
                ? (SelectionItem) getItemAtPosition(position) : null;
        nextSmartSpinner.setSelectionItems(item != null && item.getChildren() != null
                ? item.getChildren() : Collections.<SelectionItem>emptyList());
    }
}
