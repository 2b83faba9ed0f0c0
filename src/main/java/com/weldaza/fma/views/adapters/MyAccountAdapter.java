/*
 * Builds the rows of an account screen in a sectioned list: one balance row with unpaid classes,
 * one client details row, and purchased services grouped under month headings taken from their
 * payment dates. The constructor reads the photo-hiding flag and the currency format from the gym
 * session once, and every later bind uses them. Non-header rows report their MyAccountType ordinal
 * as view type, and the layout, holder creation and binding steps each switch on that type.
 * initItemView stores a holder in the view tag and bindItemView reads it back. The binders cast
 * item data to ClientBalanceItem, ClientAccountItem or ClientService, so each item's data must
 * match its type.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormats;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.CircleImageView;
import com.weldaza.myfirstgym.R;
import com.galrelor.network.auth.AuthRequestManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAccountAdapter extends SectionedListAdapter<MyAccountItem<?>> {
    /**
     * Short date style in the default locale, shared by the unpaid-class lines and the service
     * purchase, expiry and active-since dates.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private final NumberFormat currencyFormat;
    /**
     * Read once in the constructor; false when the session has no gym info or that info has no
     * settings.
     */
    private boolean hidePhoto;
    /**
     * Can be null; the unpaid-classes click handler checks for that before calling it.
     */
    private final UnpaidClassesListener unpaidClassesListener;

    public MyAccountAdapter(Context context, GymSessionManager gymSessionManager, List<MyAccountItem<?>> items, UnpaidClassesListener unpaidClassesListener) {
        // Only ClientService items with a payment date get a heading, formatted as full month name
        // plus four-digit year and upper-cased; every other item, including the balance and client
        // rows, gets an empty section name.
        super(context, R.layout.appointment_header_row, android.R.id.text1, items, new SectionNameProvider<MyAccountItem<?>>() {
            // Service Categories use the paymentDate to decide which month to display
            private DateFormat mDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

            @Override
            public String getSectionName(MyAccountItem<?> myAccountItem) {
                if (myAccountItem.getData() instanceof ClientService) {
                    ClientService clientService = (ClientService)myAccountItem.getData();

                    if (clientService.getPaymentDate() != null) {
                        return mDateFormat.format(clientService.getPaymentDate()).toUpperCase();
                    }
                }
                return "";
            }
        });

        // Either value may be null here; both null cases are handled below rather than failing.
        final LocationMBOSettings mboSettings = gymSessionManager.getMboSettings();
        GymSettings gymSettings = (gymSessionManager.getGymInfo() != null) ?
                gymSessionManager.getGymInfo().getSettings() :
                null;


        hidePhoto = (gymSettings != null) ? gymSettings.getHideUserPhoto() : false;

        // With no MBO settings, the US locale format is used; otherwise the studio locale and its
        // region-currency flag decide the symbol and grouping.
        currencyFormat = mboSettings == null ?
                CurrencyFormats.getLocaleCurrencyFormat("en-US") : // default to the US
                CurrencyFormats.getCurrencyFormat(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
        this.unpaidClassesListener = unpaidClassesListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows keep the base class's header type, and every other row uses its enum
        // ordinal, so rows of one type share recycled views.
        final int viewType = super.getItemViewType(position);

        if (viewType == viewTypeHeader) {
            return viewType;
        }
        else {
            return ((MyAccountItem<?>)getItem(position)).getType().ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // 1 type to account for 'section headers'. All other types are specific views that live
        // within the section.
        return super.getViewTypeCount() - 1 + MyAccountItem.MyAccountType.values().length;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        final MyAccountItem.MyAccountType myAccountType = MyAccountItem.MyAccountType.values()[getItemViewType(viewType)];

        // Only BalanceInfo and ClientInfo have their own layouts, and every other type shares the
        // generic service row.
        switch (myAccountType) {
            case BalanceInfo:
                return R.layout.profile_myaccount_balance_row;
            case ClientInfo:
                return R.layout.profile_myaccount_client_row;
            default:
                return R.layout.profile_myaccount_row;
        }
    }

    @Override
    protected void initItemView(int viewType, View view) {
        Resources resources = getContext().getResources();
        final MyAccountItem.MyAccountType myAccountType = MyAccountItem.MyAccountType.values()[getItemViewType(viewType)];

        switch (myAccountType) {
            case BalanceInfo:
                // The holder kept in the tag lets bindItemView reuse the looked-up child views of
                // a recycled row.
                view.setTag(new BalanceViewHolder(view));
                break;
            case ClientInfo:
                view.setTag(new ClientViewHolder(view));
                break;
            default:
                ServiceViewHolder holder = new ServiceViewHolder(view);
                view.setTag(holder);
                break;
        }
    }

    /**
     * mutate() gives these layers their own state, so recoloring them does not change other
     * drawables loaded from the same resource. The border gets the darkening factor scaled by 0.8
     * and the fill gets it unscaled, and the stroke width, dash length and gap come from dimension
     * resources.
     */
    private void styleBorderAndFill(int color, LayerDrawable background) {
        Resources resources = getContext().getResources();
        GradientDrawable border = (GradientDrawable)background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable fill = (GradientDrawable)background.findDrawableByLayerId(R.id.background).mutate();
        int borderColor = ColorUtils.withAlpha(color, AppSettings.scheduleTimeBoxDarkening * 0.8f);
        int fillColor = ColorUtils.withAlpha(color, AppSettings.scheduleTimeBoxDarkening);
        border.setStroke((int)resources.getDimension(R.dimen.schedule_time_border_width),
                borderColor,
                resources.getDimension(R.dimen.schedule_time_border_dash_width),
                resources.getDimension(R.dimen.schedule_time_border_dash_gap));
        fill.setColor(fillColor);
    }

    /**
     * A StateListDrawable shows the first entry whose states match, so pressed, focused and
     * selected come before enabled, and a pressed enabled row shows the selected color. Rows that
     * match none of the earlier sets fall to the disabled entry last.
     */
    private StateListDrawable createSelector(int selectedColor, int normalColor, int unavailableColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
        selector.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(selectedColor));
        selector.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        selector.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(normalColor));
        selector.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(unavailableColor));
        return selector;
    }

    @Override
    protected void bindItemView(int position, View view, ViewGroup viewGroup, int viewType) {
        // Indexes the enum directly by viewType, the ordinal that getItemViewType produced for
        // this row.
        final MyAccountItem.MyAccountType myAccountType = MyAccountItem.MyAccountType.values()[viewType];

        switch (myAccountType) {
            case BalanceInfo:
                bindBalanceRow(position, (BalanceViewHolder)view.getTag());
                break;
            case ClientInfo:
                bindClientRow(position, (ClientViewHolder)view.getTag());
                break;
            default:
                bindServiceRow(position, (ServiceViewHolder)view.getTag());
                break;
        }
    }

    /**
     * Each unpaid visit becomes "name date", and only the first three go into the preview. For
     * example, 5 unpaid visits show 3 lines, while a tap hands all 5 entries to the listener.
     */
    private void bindBalanceRow(int position, BalanceViewHolder holder) {
        final MyAccountItem<?> item = (MyAccountItem<?>) getItem(position);
        final ClientBalanceItem balance = (ClientBalanceItem)item.getData();
        final List<Visit> unpaidClasses = balance.getUnpaidClasses();
        final String[] unpaidClassNames = new String[unpaidClasses.size()];
        final String[] previewUnpaidClassNames = new String[Math.min(unpaidClasses.size(), 3)];

        for (int i = 0; i < unpaidClassNames.length; i++) {
            final Visit visit = unpaidClasses.get(i);
            unpaidClassNames[i] = String.format("%s %s", visit.getName(), dateFormat.format(visit.getStartDateTime()));

            if (i < previewUnpaidClassNames.length) {
                previewUnpaidClassNames[i] = unpaidClassNames[i];
            }
        }

        holder.balanceView.setText(currencyFormat.format(balance.getBalance()));
        if (previewUnpaidClassNames.length > 0) {
            holder.unpaidClassesView.setText(StringUtils.join(previewUnpaidClassNames, "\n"));
            // The listener captures the full name array, not the preview, so the click reports
            // every unpaid class.
            holder.unpaidClassesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unpaidClassesListener != null) {
                        unpaidClassesListener.onUnpaidClassesClick(unpaidClassNames);
                    }
                }
            });
        }
        else {
            holder.unpaidClassesView.setText(getContext().getString(R.string.profile_myaccount_none).toUpperCase());
            // The listener is cleared because rows are recycled, and a view that last showed
            // unpaid classes would otherwise stay clickable.
            holder.unpaidClassesView.setOnClickListener(null);
        }
    }

    /**
     * Fills the client row from the MBO client held by the ClientAccountItem, then places the edit
     * icon around the photo or around the name, depending on hidePhoto.
     */
    private void bindClientRow(int position, ClientViewHolder holder) {
        Resources resources = getContext().getResources();
        final MyAccountItem<?> item = (MyAccountItem<?>) getItem(position);
        final ClientAccountItem clientAccountItem = (ClientAccountItem)item.getData();
        final Client client = clientAccountItem.getMboClient();

        holder.nameView.setText(client.getFirstName() + " " + client.getLastName());
        holder.emailView.setText(client.getEmail());
        holder.addressView.setText(client.getAddressLine1());
        holder.cityView.setText(client.getCity());
        holder.countryView.setText(client.getCountry());

        String state = client.getState();
        String zip = client.getPostalCode();

        if (state != null && !"".equals(state) && zip != null && !"".equals(zip)) {
            // both state and zip have info - include both
            holder.stateView.setText(String.format("%1$s, %2$s", zip, state));
        } else {
            // otherwise show the state if set, else the zip
            holder.stateView.setText((state != null && !"".equals(state)) ? state : zip);
        }

        holder.phoneView.setText(client.getHomePhone());
        // GONE removes the photo from the layout, which is why the edit icon needs re-anchoring
        // below.
        holder.photoView.setVisibility(hidePhoto?View.GONE:View.VISIBLE);
        holder.photoView.setFillColorResource(R.color.menuPrimaryText);
        holder.photoView.setBorderColorResource(R.color.menuPrimaryText);
        holder.photoView.setDefaultImageResId(R.drawable.staff_profile);

        String photoURL = client.getPhotoURL();
        // No image request is made when the URL is missing or photos are hidden.
        if (photoURL != null && !hidePhoto) {
            holder.photoView.setImageUrl(photoURL, AuthRequestManager.getInstance().getImageLoader());
        }

        // only show edit icon if there is an onClickListener
        holder.editView.setVisibility(clientAccountItem.getClientEditOnClickListener() != null ?
                View.VISIBLE :
                View.INVISIBLE);

        // Recycled rows can still carry the other branch's anchors, so each branch first clears
        // BELOW, RIGHT_OF and ALIGN_BOTTOM (0 removes a rule) before adding its own.
        if (hidePhoto) {
            // photo has been hidden - position edit icon right of the name field, aligned to its bottom (no top margin)
            int leftMarginvalue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    resources.getDisplayMetrics());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.editView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0); // clear previous rule
            params.addRule(RelativeLayout.RIGHT_OF, 0); // clear previous rule
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0); // clear previous rule
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.client_name);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.client_name);
            params.leftMargin = leftMarginvalue;
            params.topMargin = 0;
        }
        else {
            // positions the edit icon so it is lined up with the edge of the profile pic
            int topMarginvalue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15,
                    resources.getDisplayMetrics());

            int leftMarginvalue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -35,
                    resources.getDisplayMetrics());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.editView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0); // CLEAR to reposition below the photo
            params.addRule(RelativeLayout.RIGHT_OF, 0); // CLEAR to reposition below the photo
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0); // CLEAR to reposition below the photo
            params.addRule(RelativeLayout.BELOW, R.id.profile_pic);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.profile_pic);
            params.leftMargin = leftMarginvalue;
            params.topMargin = topMarginvalue;
        }

        // The same edit listener goes on the photo and the icon; when it is null, neither responds
        // to taps.
        holder.photoView.setOnClickListener(clientAccountItem.getClientEditOnClickListener());
        holder.editView.setOnClickListener(clientAccountItem.getClientEditOnClickListener());

        if (clientAccountItem.getMemberShipCardOnClickListener() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does
            // not shift.
            holder.memberCardButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.memberCardButton.setVisibility(View.VISIBLE);
            holder.memberCardButton.setOnClickListener(clientAccountItem.getMemberShipCardOnClickListener());
        }

    }

    /**
     * Shows a service's name, dates and usage count. It counts as active only if the expiry date
     * is not before now and getCurrent() is true. For example, a current service that expired
     * yesterday shows as inactive in the cancel color, with its active-since line hidden.
     */
    private void bindServiceRow(int position, ServiceViewHolder holder) {
        final MyAccountItem<?>
                item = (MyAccountItem<?>) getItem(position);
        final ClientService clientService = (ClientService)item.getData();

        Resources resources = getContext().getResources();
        holder.nameView.setText(clientService.getName());

        final Date serviceDate = clientService.getPaymentDate();
        final Date expireDate = clientService.getExpirationDate();
        final Date activeSinceDate = clientService.getActiveDate();

        holder.expiresView.setText(resources.getString(R.string.profile_myaccount_item_expires, dateFormat.format(expireDate)));
        holder.purchasedView.setText(resources.getString(R.string.profile_myaccount_item_purchased, dateFormat.format(serviceDate)));

        // Remaining and total are both inserted into one string resource, for example 3 and 10 for
        // three sessions left out of ten.
        final String remainingValue = String.valueOf(clientService.getRemaining());
        final String countValue = String.valueOf(clientService.getCount());

        holder.remainingView.setText(resources.getString(R.string.profile_myaccount_item_remaining,
                remainingValue, countValue));

        if (expireDate.before(Calendar.getInstance().getTime()) || !clientService.getCurrent()) {
            holder.activeView.setText(R.string.profile_myaccount_item_inactive);
            holder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            holder.activeSinceView.setVisibility(View.GONE);
        }
        else {
            holder.activeSinceView.setVisibility(View.VISIBLE);
            holder.activeSinceView.setText(resources.getString(R.string.profile_myaccount_item_since, dateFormat.format(activeSinceDate)));
            holder.activeView.setText(R.string.profile_myaccount_item_active);
            holder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));
        }
    }

    @Override
    protected CharSequence getSectionFooterText() {
        // Text shown for a section with no rows.
        return getContext().getString(R.string.profile_myaccount_empty_section);
    }

    /**
     * Caches the two text views of the balance row.
     */
    private class BalanceViewHolder {
        TextView balanceView;
        TextView unpaidClassesView;

        BalanceViewHolder(View view) {
            balanceView = (TextView)view.findViewById(R.id.user_balance);
            unpaidClassesView = (TextView)view.findViewById(R.id.unpaid_classes);
        }
    }

    /**
     * Caches the client row's views, including the custom circular photo view and the membership
     * card button.
     */
    private class ClientViewHolder {
        CircleImageView photoView;
        TextView nameView;
        TextView addressView;
        TextView cityView;
        TextView stateView;
        TextView countryView;
        TextView phoneView;
        TextView emailView;
        ImageView editView;
        Button memberCardButton;

        ClientViewHolder(View view) {
            photoView = (CircleImageView)view.findViewById(R.id.profile_pic);
            nameView = (TextView)view.findViewById(R.id.client_name);
            addressView = (TextView)view.findViewById(R.id.client_address);
            cityView = (TextView)view.findViewById(R.id.client_city);
            stateView = (TextView)view.findViewById(R.id.client_state);
            countryView = (TextView)view.findViewById(R.id.client_country);
            phoneView = (TextView)view.findViewById(R.id.client_phone);
            emailView = (TextView)view.findViewById(R.id.client_mail);
            editView = (ImageView)view.findViewById(R.id.profile_edit);
            memberCardButton = (Button)view.findViewById(R.id.member_card_button);
        }
    }

    /**
     * Caches the service row's text views and styles the row backgrounds once per created view,
     * not on every bind.
     */
    private class ServiceViewHolder {
        TextView activeView;
        TextView activeSinceView;
        TextView nameView;
        TextView remainingView;
        TextView purchasedView;
        TextView expiresView;

        ServiceViewHolder(View view) {
            activeView = (TextView)view.findViewById(R.id.item_active);
            activeSinceView = (TextView)view.findViewById(R.id.item_active_since);
            nameView = (TextView)view.findViewById(R.id.item_name);
            remainingView = (TextView)view.findViewById(R.id.item_remaining);
            purchasedView = (TextView)view.findViewById(R.id.item_purchased);
            expiresView = (TextView)view.findViewById(R.id.item_expires);

            Context context = getContext();
            Resources resources = context.getResources();
            View row = view.findViewById(R.id.row);
            View rowLeft = view.findViewById(R.id.item_row_left);
            row.setBackgroundDrawable(createSelector(
                    ContextCompat.getColor(context, R.color.scheduleBackgroundSelected),
                    ContextCompat.getColor(context, R.color.scheduleBackgroundNormal),
                    ContextCompat.getColor(context, R.color.scheduleBackgroundUnavailable)));
            // Each state of the left-edge state list is reached by setting that state and taking
            // getCurrent(), then mutated and colored. Its first state is styled before any
            // setState call, so it uses whatever state the list starts in.
            StateListDrawable activeStateList = (StateListDrawable)ContextCompat.getDrawable(context, R.drawable.class_row_left_bg);
            rowLeft.setBackgroundDrawable(activeStateList);

            // Style border and fill for the normal, pressed and disabled states
            LayerDrawable normal = (LayerDrawable)activeStateList.getCurrent().mutate();
            styleBorderAndFill(ContextCompat.getColor(context, R.color.scheduleBackgroundNormal), normal);

            int[] originalState = activeStateList.getState();

            activeStateList.setState(new int[]{android.R.attr.state_pressed});
            LayerDrawable pressed = (LayerDrawable)activeStateList.getCurrent().mutate();
            styleBorderAndFill(ContextCompat.getColor(context, R.color.scheduleBackgroundSelected), pressed);
            activeStateList.setState(new int[]{-android.R.attr.state_enabled});
            LayerDrawable disabled = (LayerDrawable)activeStateList.getCurrent().mutate();
            styleBorderAndFill(ContextCompat.getColor(context, R.color.scheduleBackgroundUnavailable), disabled);
            // Restores the starting state so the view begins with the state list as it was loaded.
            activeStateList.setState(originalState);
        }
    }

    /**
     * Receives every "name date" line of unpaid classes when the preview on the balance row is
     * tapped.
     */
    public interface UnpaidClassesListener {
        void onUnpaidClassesClick(String[] unpaidClasses);
    }
}
