/*
 * Backs an expandable drawer list from a list of MenuDrawerItem groups, each with an optional
 * submenu of children. Group rows use one of three layouts by item type: logo, header or section
 * rows through menu_row, and user rows through menu_client. Children are inflated from menu_row.
 * Type counts and types are the enum ordinals, so recycled views match their layout. getGroupView
 * and getChildView create a view when none is recycled and then bind it: bindGroupView sets icon,
 * title, colors, background and the right-hand arrow, and bindUserView fills the client card.
 * addItems and clearItems change the shared list and notify the view.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.views.widgets.CircleImageView;
import com.weldaza.fma.views.widgets.LabelStateDrawable;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.network.auth.AuthRequestManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class MenuDrawerAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list is kept without copying, so changes the caller makes show up after the
     * next notify.
     */
    private ArrayList<MenuDrawerItem> items;

    public MenuDrawerAdapter(Context context, ArrayList<MenuDrawerItem> items)
    {
        this.items =  items;
        this.context = context;
    }
    
    /**
     * notifyDataSetChanged is needed after each change so the list rebuilds its rows from the
     * list.
     */
    public void addItems(Collection<MenuDrawerItem> menuItems) {
    	items.addAll(menuItems);
    	this.notifyDataSetChanged();
    }
    
    public void clearItems() {
    	items.clear();
    	this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null submenu means the group has no children.
        if( items.get(groupPosition).getSubmenu()==null) return 0;

        return items.get(groupPosition).getSubmenu().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // getChildType and getChildId cast and dereference this result, so they must only be
        // called for child positions below getChildrenCount.
        if( items.get(groupPosition).getSubmenu()==null) return null;

        return items.get(groupPosition).getSubmenu().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return items.get(groupPosition).getMenuID();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Group and child ids both come from getMenuID.
        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getMenuID();
    }

    @Override
    public int getChildTypeCount() {
        return MenuDrawerItem.MenuDrawerItemType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        MenuDrawerItem item = (MenuDrawerItem) getChild(groupPosition, childPosition);
        
        return item.getType().ordinal();
    }

    @Override
    public boolean hasStableIds()
    {
        // False tells the list not to match rows to items by id across data changes.
        return false;
    }

    @Override
    public int getGroupTypeCount()
    {
        return MenuDrawerItem.MenuDrawerItemType.values().length;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        MenuDrawerItem menu = (MenuDrawerItem) getGroup(groupPosition);
        
        return menu.getType().ordinal();
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        if ( convertView == null )
    		convertView = createGroupView(groupPosition, isExpanded, parent);

        MenuDrawerItem menu = items.get(groupPosition);
        // The group type ordinal is mapped back to the enum. Logo rows need no binding because
        // their layout is static.
        switch (MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
    		case header:
    		case section:
    			bindGroupView(menu, false, isExpanded, convertView);
    			break;
    		case user:
    			bindUserView((MenuDrawerItemClient) menu, convertView);
    			break;
    		default:
    			break;
    	}
        
        return convertView;
    }
    
    /**
     * Returns a single color for tinting the icon drawable; getTextColors returns the state list
     * used for text.
     */
    private int getTextColor(MenuDrawerItem menu) {
    	int textColor = ContextCompat.getColor(context, R.color.menuPrimaryText);
    	switch (menu.getType()) {
			case header:
			case section:
				textColor = ContextCompat.getColor(context, R.color.menuHeaderLabel);
				break;
	
			default:
				break;
		}
    	
    	return textColor;
    }
    
    private View createGroupView(int groupPosition, boolean isExpanded, ViewGroup parent) {
    	LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View convertView = null;
        
        // Header and section rows get a MenuRowViewHolder tag and user rows get a
        // MenuClientViewHolder tag; the logo row gets no tag because nothing binds it.
        switch (MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
    		case logo:
    			convertView = infalInflater.inflate(R.layout.menu_item_logo, parent, false);
    			break;
    		case header:
    		case section: {
    			MenuRowViewHolder vh = new MenuRowViewHolder();
    			
    			convertView = infalInflater.inflate(R.layout.menu_row, parent, false);
    			vh.arrowIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
    			vh.titleText = (TextView) convertView.findViewById(R.id.menuName);
    			vh.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
    			
    			convertView.setTag(vh);
    			break;
    		}
    		case user: {
    			MenuClientViewHolder vh = new MenuClientViewHolder();
        		
        		convertView = infalInflater.inflate(R.layout.menu_client, parent, false);
        		vh.photo = (CircleImageView) convertView.findViewById(R.id.profile_pic);
        		vh.nameText = (TextView) convertView.findViewById(R.id.client_name);
        		vh.mailText = (TextView) convertView.findViewById(R.id.client_mail);
        		vh.membershipButton = (Button) convertView.findViewById(R.id.member_card_button);
        		
        		convertView.setTag(vh);
    			break;
    		}
    	}
        
        return convertView;
    }
    
    private void bindUserView(MenuDrawerItemClient menu, View convertView) {
    	MenuClientViewHolder vh = (MenuClientViewHolder) convertView.getTag();
    	
    	// The client comes from the user item and fills the name, email and photo views.
    	Client client = menu.getMboClient();
    	vh.nameText.setText(client.getFirstName() + " " + client.getLastName());
    	vh.mailText.setText(client.getEmail());
    	vh.photo.setFillColorResource(R.color.menuPrimaryText);
    	vh.photo.setBorderColorResource(R.color.menuPrimaryText);
    	vh.photo.setDefaultImageResId(R.drawable.staff_profile);
    	// When the photo is hidden, no image request is made.
    	vh.photo.setVisibility(menu.hideUserPhoto() ? View.GONE : View.VISIBLE);
    	
    	if (!menu.hideUserPhoto()) {
    		vh.photo.setImageUrl(
					client.getPhotoURL(),
					AuthRequestManager.getInstance().getImageLoader());
    	}
    	
    	vh.membershipButton.setVisibility(menu.hideMembershipCard() ? View.GONE : View.VISIBLE);
    	// Set on every bind, so a recycled user row takes this item's listener.
    	vh.membershipButton.setOnClickListener(menu.getMembershipCardOnClickListener());
    }
    
    /*
     * Returns the text color state list for the row type of the given item.
     */
    private ColorStateList getTextColors(MenuDrawerItem menu) {
    	ColorStateList csl = ContextCompat.getColorStateList(context, R.color.menu_row_text);
    	switch (menu.getType()) {
			case header:
			case section:
				csl = ContextCompat.getColorStateList(context, R.color.menu_header_row_text);
				break;

			default:
				break;
		}
    	
    	return csl;
    }
    
    private Drawable getBackground(MenuDrawerItem menu) {
    	Drawable bg = ContextCompat.getDrawable(context, R.drawable.menu_item_bg);
    	switch (menu.getType()) {
    		case header:
			case section:
				bg = ContextCompat.getDrawable(context, R.drawable.menu_row_header_bg);
				break;
			
    		default:
    			break;
    	}
    	
    	return bg;
    }
    
    /**
     * Shared by group and child rows.
     */
    private void bindGroupView(MenuDrawerItem menu, boolean isSelected, boolean isExpanded, View convertView) {
    	MenuRowViewHolder vh = (MenuRowViewHolder) convertView.getTag();
    	
    	FontAwesomeIcons icon = menu.getAwesomeIcon();
    	// A positive icon resource takes precedence over a FontAwesome icon. It is wrapped in a
    	// LabelStateDrawable whose normal and pressed colors are the type's color, while the
    	// selected color is menuSelectedText.
    	if (menu.getIconResource() > 0) {
    		
    		LabelStateDrawable d = new LabelStateDrawable(new Drawable[]{
                ContextCompat.getDrawable(context,
                        menu.getIconResource()),
                });
    		d.setNormalColor(getTextColor(menu));
    		d.setSelectedColor(ContextCompat.getColor(context, R.color.menuSelectedText));
    		d.setPressedColor(getTextColor(menu));
    		
			// The icon text is cleared so only the drawable shows.
			vh.leftIcon.setText("");
			vh.leftIcon.setBackgroundDrawable(d);
			vh.leftIcon.setVisibility(View.VISIBLE);			
    	}
    	else if (icon != null) {
    		vh.leftIcon.setVisibility(View.VISIBLE);
			// Clears any drawable left on a recycled view before the glyph text is used.
			vh.leftIcon.setBackgroundDrawable(null);
			vh.leftIcon.setTextColor(this.getTextColors(menu));
			vh.leftIcon.setText("{" + icon.key() + "}");
		} else {
    		vh.leftIcon.setVisibility(View.GONE);
		}
    	
    	convertView.setBackgroundDrawable(getBackground(menu));
		vh.titleText.setText(menu.getTitle());
		vh.titleText.setTextColor(getTextColors(menu));
		
    	switch (menu.getType()) {
    		case header: {
    			// Headers show an up arrow while expanded and a down arrow while collapsed, and
    			// only when canCollapse() is true.
    			vh.arrowIcon.setVisibility(menu.canCollapse() ? View.VISIBLE : View.GONE);
    			
    			vh.arrowIcon.setTextColor(getTextColors(menu));
    			
    			FontAwesomeIcons expandIcon = (isExpanded) ? FontAwesomeIcons.fa_arrow_up : FontAwesomeIcons.fa_arrow_down;
    			vh.arrowIcon.setText("{" + expandIcon.key() + "}");
    			break;
    		}
    		default: {
    			// Any other type gets a chevron pointing toward the end of the line: left for
    			// right-to-left locales, right otherwise.
    			boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    			vh.arrowIcon.setTextColor(getTextColors(menu));
    			FontAwesomeIcons chevron = (isRTL) ? FontAwesomeIcons.fa_chevron_left : FontAwesomeIcons.fa_chevron_right;
    			vh.arrowIcon.setText("{" + chevron.key() + "}");
    			break;
		    }
    	}
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
        if ( convertView == null )
        {
        	MenuRowViewHolder vh = new MenuRowViewHolder();
        	View view = null;
        	
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.menu_row, parent, false);
            
            vh.arrowIcon = (IconTextView) view.findViewById(R.id.rightIcon);
            vh.titleText = (TextView) view.findViewById(R.id.menuName);
            vh.leftIcon = (IconTextView) view.findViewById(R.id.leftIcon);
            
            view.setTag(vh);
            
            convertView = view;
        }

        MenuDrawerItem menu = (MenuDrawerItem) getChild(groupPosition, childPosition);
        // Children reuse the group binder with isExpanded false, so a header-type child would show
        // the down arrow.
        this.bindGroupView(menu, isLastChild, false, convertView);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child row can be selected.
        return true;
    }
    
    private class MenuRowViewHolder {
    	IconTextView leftIcon;
    	TextView titleText;
    	IconTextView arrowIcon;
    }
    
    private class MenuClientViewHolder {
    	CircleImageView photo;
    	TextView nameText;
    	TextView mailText;
    	Button membershipButton;
    }
}
