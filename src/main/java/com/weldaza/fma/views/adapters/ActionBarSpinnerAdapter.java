package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.Client;

import java.util.List;

/**
 * The action bar's spinner: closed, it shows the studio and the signed-in client; open, the
 * studio and then the account options, each item being the string resource of its label (login,
 * logout, switch studio).
 */
public class ActionBarSpinnerAdapter extends ArrayAdapter<Integer> {

    private final Client client;
    private final String locationName;

    public ActionBarSpinnerAdapter(Context context, Client client, String locationName, List<Integer> items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        // The first entry is the studio that the closed spinner shows, not an option: a spinner
        // reports it whenever its adapter is set, so the options follow it. Its 0 names no option.
        insert(0, 0);
        this.client = client;
        this.locationName = locationName;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) view.findViewById(android.R.id.text2);
        title.setText(locationName);
        if (client != null) {
            subtitle.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        if (position == 0) {
            ((TextView) view).setText(locationName);
        } else {
            ((TextView) view).setText(getItem(position));
        }
        return view;
    }
}
