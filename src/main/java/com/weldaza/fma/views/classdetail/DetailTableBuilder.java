/*
 * Builds a two-column TableLayout in code: a bold title row spanning both columns, then one
 * label/value row for each map entry. createTable is the public entry point and delegates to
 * buildTable, which calls createHeaderRow once and createRow once per entry. Rows follow HashMap
 * key iteration order, not insertion order.
 */
package com.weldaza.fma.views.classdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.myfirstgym.R;

import java.util.HashMap;

public class DetailTableBuilder {

    public static View createTable(Context context, String title, HashMap<String, String> content) {
        return buildTable(context, title, content);
    }

    /**
     * Label and value are both 12sp; the value gets a 15dp left margin, converted to pixels with
     * the screen density, so density 2.0 gives 30px.
     */
    private static View createRow(Context context, String rowLabel, String rowLabelValue) {
        TableRow row = new TableRow(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView label = new TextView(context);
        label.setText(rowLabel);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        label.setTypeface(Typeface.DEFAULT);
        label.setTextColor(context.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams normalParams = new TableRow.LayoutParams();
        row.addView(label, normalParams);

        TextView rowValue = new TextView(context);
        rowValue.setText(rowLabelValue);
        rowValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        rowValue.setTypeface(Typeface.DEFAULT);
        rowValue.setTextColor(context.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams valueParams = new TableRow.LayoutParams();
        valueParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.getResources().getDisplayMetrics());
        row.addView(rowValue, valueParams);

        return row;
    }

    private static View createHeaderRow(Context context, String headerText) {
        TableRow row = new TableRow(context);
        row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        TextView header = new TextView(context);
        header.setText(headerText);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        header.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        header.setTextColor(context.getResources().getColor(R.color.menuPrimaryText));

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // A span of 2 lets the title cover both the label and value columns.
        params.span = 2;
        row.addView(header, params);

        return row;
    }

    private static View buildTable(Context context, String title, HashMap<String, String> content) {
        TableLayout table = new TableLayout(context);
        // A shrinkable label column wraps long labels instead of pushing values off-screen, and
        // the value column stretches to fill the width left over.
        table.setColumnShrinkable(0, true);
        table.setColumnStretchable(1, true);
        table.setBackgroundColor(context.getResources().getColor(R.color.menuBackgroundFrost));

        // 10dp becomes pixels truncated by the cast; at density 1.5 that is 15px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
        table.setPadding(padding, padding, padding, padding);

        View header = createHeaderRow(context, title);
        table.addView(header);
        // An empty map yields a table with only the header; a null map throws here.
        for (String key : content.keySet()) {
            View row = createRow(context, key, content.get(key));
            table.addView(row);
        }
        return table;
    }
}
