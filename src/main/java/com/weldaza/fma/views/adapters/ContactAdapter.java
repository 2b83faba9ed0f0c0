/*
 * Renders ContactInfo items in one of three row layouts chosen by each item's type. Button, email
 * and phone items get a colored icon button, logo items get info text and an optional button, and
 * all other types get plain info and title text. getView inflates a layout only when no recycled
 * view is passed in, caches its child views in a tag holder through initViewHolder, and then
 * bindRow fills that holder for the position. getViewTypeCount and getItemViewType key recycling
 * on the type ordinal, so a recycled row was inflated for the same layout.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactInfo> {
	/**
	 * Used in bindRow to resolve color resources; getView uses getContext() instead.
	 */
	private Context context;
	
	public ContactAdapter(Context c, List<ContactInfo> contactList) {
		// Resource id 0 is passed because getView is overridden and inflates its own layouts, so
		// ArrayAdapter never uses this id.
		super(c, 0, contactList);
		context = c;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
		final Context c = getContext();
		
		/* START: Initialize view holder */
		if( convertView == null ) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The type picks the layout. For example, a ContactEmail item gets contact_extra_row,
			// ContactLogo gets contact_logo_row, and any other type, including -1 for a null item,
			// keeps contact_row.
			int contactType = getItemViewType(position);
			int layoutId = R.layout.contact_row;
			if(contactType == ContactInfo.ContactInfoType.ContactButton.ordinal()
					|| contactType == ContactInfo.ContactInfoType.ContactEmail.ordinal()
					|| contactType == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
				layoutId = R.layout.contact_extra_row;
			} else if(contactType == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
				layoutId = R.layout.contact_logo_row;
			}
			
			// Passing parent lets the root's layout params apply, while false leaves attaching the
			// row to the list.
			convertView = vi.inflate(layoutId, parent, false);

			initViewHolder(convertView);
		}
		/* END: Initialize view holder */
		
		bindRow(position, convertView);
		
		return convertView;
	}	
	
	@Override
	public int getViewTypeCount() {
		// One view type per enum constant, so every ordinal from getItemViewType falls inside the
		// range the list expects.
		return ContactInfo.ContactInfoType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		ContactInfo item = this.getItem(position);
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle views for null
		// items.
		if(item == null) {
			return -1;
		}
		
		return item.getType().ordinal();
	}
	
	private void initViewHolder(View view) {
		ContactViewHolder vh = new ContactViewHolder();
		
		// findViewById returns null when the inflated layout lacks an id, so some holder fields
		// can be null. Each branch of bindRow touches only the fields its layout uses, and
		// titleText is null-checked.
		vh.button = (IconButton) view.findViewById(R.id.button);
		vh.infoText = (TextView) view.findViewById(R.id.contact_info);
		vh.titleText = (TextView) view.findViewById(R.id.contact_title);
		
		view.setTag(vh);
	}
	
	private void bindRow(final int position, View convertView) {	
		final ContactInfo contactInfo = this.getItem(position);
		if(contactInfo == null) {
			return;
		}
		
		// Recomputed here so the branch taken matches the layout chosen in getView for this
		// position.
		int contactType = getItemViewType(position);
		ContactViewHolder vh = (ContactViewHolder)convertView.getTag();

		if(contactType == ContactInfo.ContactInfoType.ContactButton.ordinal()
				|| contactType == ContactInfo.ContactInfoType.ContactEmail.ordinal()
				|| contactType == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
			String contactInfoString = contactInfo.getInfo();
			int colorResource = R.color.contactAction;
			String iconString = null;
			
			// Matching is a case-sensitive substring test on the info text, and the first hit in
			// this order wins. For example, info containing "youtube" gets the youtube color and
			// icon. Info containing none of the terms keeps the contactAction color and no icon.
			if(contactInfoString.contains("facebook")) {
				colorResource = R.color.facebook;
				iconString = FontAwesomeIcons.fa_facebook_square.key();
			} else if(contactInfoString.contains("pinterest")) {
				colorResource = R.color.pinterest;
				iconString = FontAwesomeIcons.fa_pinterest_square.key();
			} else if(contactInfoString.contains("twitter")) {
				colorResource = R.color.twitter;
				iconString = FontAwesomeIcons.fa_twitter_square.key();
			} else if(contactInfoString.contains("yelp")) {
				colorResource = R.color.yelp;
				iconString = FontAwesomeIcons.fa_yelp.key();
			} else if(contactInfoString.contains("foursquare")) {
				colorResource = R.color.forsquare;
				iconString = FontAwesomeIcons.fa_foursquare.key();
			} else if(contactInfoString.contains("plus.google")) {
				colorResource = R.color.googlePlus;
				iconString = FontAwesomeIcons.fa_google_plus_square.key();
			} else if(contactInfoString.contains("tumblr")) {
				colorResource = R.color.tumblr;				
				iconString = FontAwesomeIcons.fa_tumblr_square.key();
			} else if(contactInfoString.contains("vimeo")) {
				colorResource = R.color.vimeo;
				iconString = FontAwesomeIcons.fa_vimeo_square.key();
			} else if(contactInfoString.contains("youtube")) {
				colorResource = R.color.youtube;
				iconString = FontAwesomeIcons.fa_youtube_square.key();
			} else if(contactInfoString.contains("instagram")) {
				colorResource = R.color.instagram;
				iconString = FontAwesomeIcons.fa_instagram.key();
			} else if(contactInfoString.contains("linkedin")) {
				colorResource = R.color.linkedin;
				iconString = FontAwesomeIcons.fa_linkedin_square.key();
			} else if(contactInfoString.contains("weibo")) {
				colorResource = R.color.weibo;
				iconString = FontAwesomeIcons.fa_weibo.key();
			} else if(contactInfoString.contains("vine")) {
				colorResource = R.color.vine;
				iconString = FontAwesomeIcons.fa_vine.key();
			}
			
			if(iconString != null) {
				// Iconify's IconButton renders "{key}" as the glyph, so the text reads as the icon
				// followed by the title.
				vh.button.setText(String.format("{%1$s} %2$s", iconString, contactInfo.getTitle()));
			} else {
				vh.button.setText(contactInfo.getTitle());
			}
			
			ButtonStyler.applyButtonTheme(vh.button, ContextCompat.getColor(context, colorResource));
			
			// Either branch replaces the listener left on a recycled button; otherwise a tap could
			// fire a previous item's action.
			if(contactInfo.getActionListener() != null) {
				vh.button.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The listener is fetched again at click time from the bound item.
						contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
					}
				});
			} else {
				vh.button.setOnClickListener(null);
			}
		} else {
			if(contactType == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
				vh.infoText.setText(contactInfo.getInfo());
				if(contactInfo.getActionListener() != null) {
					// Visibility is set in both branches because a recycled logo row may carry the
					// other state.
					vh.button.setVisibility(View.VISIBLE);
					vh.button.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
						}
					});
				} else {
					vh.button.setVisibility(View.GONE);
				}
			} else {
				vh.infoText.setText(contactInfo.getInfo());
				// Null when the inflated layout has no contact_title view.
				if(vh.titleText != null) {
					vh.titleText.setText(contactInfo.getTitle());
				}
			}
		}
	}
	
	/**
	 * Caches child view lookups for one inflated row; it is stored as the row's tag and read back
	 * in bindRow.
	 */
	private class ContactViewHolder {
		IconButton button;
		TextView infoText;
		TextView titleText;
	}
}
