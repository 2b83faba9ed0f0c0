/*
 * Lists Client matches with full name, masked email and a checkmark. The adapter tracks selected
 * list positions in a SparseBooleanArray. toggleSelection and clearSelection change that state and
 * invalidate the data set so visible rows rebind, and bindRow shows the checkmark and disables the
 * row for checked positions. getCheckedPositions hands out the adapter's own array, so callers
 * read the same live state.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class MatchedClientAdapter extends ArrayAdapter<Client> {
	private Context context;
	/**
	 * Keys are list positions, not clients, so a mark stays with its position if items are added,
	 * removed or reordered.
	 */
	private final SparseBooleanArray checkedPositions = new SparseBooleanArray();
	
	public MatchedClientAdapter(Context context, List<Client> clients) {
		super(context, R.layout.matched_client_row, clients);
		this.context = context;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater layoutInflater	= (LayoutInflater) this.context
																.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.matched_client_row, parent, false);
            
            this.initViewHolder(convertView);
        }
		
		this.bindRow(position, convertView, parent);
		
		return convertView;
	}
	
    private void initViewHolder(View convertView) {
    	MatchedClientViewHolder vh = new MatchedClientViewHolder();
    	vh.rowView = convertView;
    	vh.nameText = (TextView) convertView.findViewById(R.id.name);
    	vh.emailText = (TextView) convertView.findViewById(R.id.email);
    	vh.checkmark = (IconTextView) convertView.findViewById(R.id.checkmark);
    	
    	convertView.setTag(vh);
	}
    
    private void bindRow(int position, View convertView, ViewGroup parent) {
    	MatchedClientViewHolder vh = (MatchedClientViewHolder) convertView.getTag();
    	Client client = this.getItem(position);
    	
    	vh.nameText.setText(String.format("%1$s %2$s",
				client.getFirstName(),
				client.getLastName()));
    	
    	// The email is not shown as is; it passes through StringUtils.maskEachPart with "@" as the
    	// separator.
    	vh.emailText.setText(StringUtils.maskEachPart(client.getEmail(), "@"));
    	
    	// Positions never toggled default to unchecked.
    	boolean isChecked = checkedPositions.get(position, false);
    	vh.checkmark.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    	// A checked row is disabled, so it renders in its disabled state.
    	vh.rowView.setEnabled(!isChecked);
    }
    
    public void clearSelection() { 
        checkedPositions.clear(); 
        notifyDataSetInvalidated(); 
    } 

    public void toggleSelection(int position) { 
        boolean value = checkedPositions.get(position, false);
        // Toggling twice leaves an entry with value false rather than removing it. Callers of
        // getCheckedPositions must check values, not just keys.
        checkedPositions.put(position, !value);
       
        notifyDataSetInvalidated(); 
    }
    
    public SparseBooleanArray getCheckedPositions() {
    	return checkedPositions;
    }
	
	private class MatchedClientViewHolder {
		View rowView;
		TextView nameText;
		TextView emailText;
		IconTextView checkmark;
	}
}
