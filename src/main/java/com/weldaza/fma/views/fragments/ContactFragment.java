/*
 * Shows the gym's contact page: an address row, a table of opening hours, comments, phone, email,
 * website and extra links, with a small map above them when maps can be shown. onCreateView
 * decides whether the map is hidden; with a map, the list is built only once onMapReady has stored
 * the map, so the marker code has a map to draw on, and without one showContact runs at once.
 * showContact draws the cached gym contact, then starts a GymInfoRequest whose response redraws
 * the list from fresh data. Building the rows also places the map marker. Tapping the address row
 * grows or shrinks the map through toggleMapExpanded, which shares the expanded flag, saved
 * heights and scroll lock with the row's icon.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.model.views.ContactInfo.ContactItemActionClickListener;
import com.weldaza.fma.session.rest.GymInfoRequest;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ContactAdapter;
import com.weldaza.fma.views.classdetail.DetailTableBuilder;
import com.weldaza.fma.views.widgets.LockableParallaxScrollView;
import com.weldaza.myfirstgym.R;
import timber.log.Timber;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends BaseFragment implements OnMapReadyCallback {

	private ViewGroup listContainer;

	private GoogleMap googleMap;

	private ViewGroup mapContainer;

	private DialogHelper dialogHelper;

	private GymInfoRequest infoRequest;

	/**
	 * Collapsed map height in pixels, read from a dimension resource and restored each time the
	 * map shrinks.
	 */
	private int mapHeight;

	/**
	 * The first row added to the list, the address row; its height is subtracted when the map
	 * expands.
	 */
	private View hoursView;

	/**
	 * True while the map fills the screen; the address icon, map gestures and scroll lock all
	 * follow it.
	 */
	private boolean expanded;

	private LockableParallaxScrollView scrollView;

	/**
	 * Set when Play services are unavailable or the gym hides the map; later code then skips all
	 * map work.
	 */
	private boolean mapHidden;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GymSessionManager client = getApp().getDataManager();
        GymSettings gymSettings = null;
		if (client != null && client.getGymInfo() != null) {
			gymSettings = client.getGymInfo().getSettings();
        }

        // A missing setting or gym info leaves the map shown unless Play services are unavailable.
        boolean hideMap = false;
        if (gymSettings != null && gymSettings.getHideMap() != null) {
            hideMap = gymSettings.getHideMap();
        }

        dialogHelper = new DialogHelper(getActivity());
        mapHidden = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS || hideMap;

		mapHeight = getResources().getDimensionPixelSize(R.dimen.contact_map_default_height);

		View view;
		if (!mapHidden) {
			view = inflater.inflate(R.layout.fragment_contact, container, false);
		} else  {
			view = inflater.inflate(R.layout.fragment_contact_no_map, container, false);
        }

		listContainer = (ViewGroup) view.findViewById(android.R.id.list);

		scrollView = (LockableParallaxScrollView) view.findViewById(R.id.contactScrollView);

		if (!mapHidden) {
			mapContainer = (ViewGroup) view.findViewById(R.id.mapContainer);
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
			// After the fragment is recreated, the child manager may already hold the map
			// fragment, so a new one is added only when none is found.
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance();

				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.add(R.id.mapContainer, mapFragment);
				transaction.commit();
			}

			mapFragment.getMapAsync(this);
		}
        else {
            // Without a map no onMapReady will arrive, so the contact list is built right away.
            showContact();
        }

		return view;
	}

    /**
     * Shows cached contact data at once when there is any, then asks the server for current info.
     */
    private void showContact() {
        GymSessionManager client = getApp().getDataManager();
        Contact contact = null;
        if (client.getGymInfo() != null) {
            contact = client.getGymInfo().getContact();
        }

        if (contact != null) {
            populateContactList(contact);
        }

        loadGymInfo(client);
    }

    /**
     * Rebuilds the list from scratch, so running it for the cached contact and again for the
     * server response leaves one copy of each row.
     */
    private void populateContactList(Contact contact) {

        List<ContactInfo> contactInfos = buildContactInfos(contact);
        ContactAdapter adapter = new ContactAdapter(getActivity(), contactInfos);

        listContainer.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row except the hours placeholder is drawn by the adapter; the placeholder
            // becomes a day-by-hours table, or nothing when no day has hours.
            if (adapter.getItemViewType(i) != ContactInfoType.ContactHours.ordinal()) {
                View v = adapter.getView(i, null, listContainer);
                listContainer.addView(v);

                // Index 0 is the address row, because buildContactInfos always adds it first.
                if (i == 0) {
                    hoursView = v;
                }
            } else {
                HashMap<String, String> items = buildHoursMap(contact);

                if (!items.isEmpty()) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View view = DetailTableBuilder.createTable(getActivity(), getString(R.string.contact_title_hours), items);
                    listContainer.addView(view, params);
                }
            }
        }
    }
	

	
	/**
	 * Cancels a pending info request so its callbacks don't touch a paused screen, and drops its
	 * progress dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (infoRequest != null) {
			infoRequest.cancel();
			dialogHelper.dismissProgressDialog();
		}
	}

	/**
	 * The progress dialog is shown right after sending and is dismissed by either callback.
	 */
	protected void loadGymInfo(GymSessionManager mClient) {
		
		String gymId = mClient.getGymId();
		infoRequest = new GymInfoRequest(gymId, mClient, new Response.Listener<GymInfo>() {

			@Override
			public void onResponse(GymInfo info) {

				handleInfo(info);
			}
			
			public void handleInfo(GymInfo info) {
				
				// Cleared in both callbacks so onPause does not cancel a request that has already
				// finished.
				infoRequest = null;
				
				((MainNavigationActivity)getActivity()).refreshDrawerMenu();
				
				// Only a response with contact data replaces the rows; without it the cached rows
				// stay.
				if (info.getContact() != null) {
					populateContactList(info.getContact());
				}

                dialogHelper.dismissProgressDialog();
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				infoRequest = null;
				dialogHelper.dismissProgressDialog();
				dialogHelper.showErrorDialog();
			}
		});
		
		infoRequest.send();
		dialogHelper.showProgressDialog();
	}

	/**
	 * Drops earlier markers, then decodes the icon and, if needed, geocodes the address on a
	 * background thread, posting the marker and camera move back through a handler. Does nothing
	 * until onMapReady has stored the map.
	 */
	private void showMapMarker(final String address, final String title, final Double latitude, final Double longitude) {
        if (googleMap != null) {

            googleMap.clear();
            // Built on the calling thread, so the posted runnable runs there and touches the map
            // from that thread.
            final Handler handler = new Handler();
            final Context appContext = getActivity().getApplicationContext();
            Thread t = new Thread(new Runnable() {
				public void run() {
					Bitmap b = BitmapFactory.decodeResource(appContext.getResources(),
							R.drawable.icon);
					// Halves both sides of the icon; a 96 by 96 bitmap becomes 48 by 48.
					Bitmap bMapScaled = Bitmap.createScaledBitmap(b, b.getWidth()/2, b.getHeight()/2, false);
					final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bMapScaled);
					LatLng latLng = null;

                    // Coordinates from the gym data win; geocoding is used only when either one is
                    // missing.
                    if (latitude != null && longitude != null) {
                        latLng = new LatLng(latitude, longitude);
                        Timber.d("Using Lat/Long From WAP: %s", latLng);
                    } else {
						Geocoder geocoder = new Geocoder(appContext,
								Locale.getDefault());

						try {
							List<Address> addresses = geocoder
									.getFromLocationName(address, 1);

							// With no geocoder match or an IOException, latLng stays null and no
							// marker is placed.
							if (addresses != null && addresses.size() > 0) {

								Timber.d("GeoCoder Addresses: %s",
										addresses.toString());
								// Use the first address as the marker
								Address primaryAddress = addresses.get(0);
								latLng = new LatLng(primaryAddress.getLatitude(),
										primaryAddress.getLongitude());
							}
						}
						 catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (latLng != null) {
						// Zoom level 14 centred on the marker.
						final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14);
						final MarkerOptions markerOptions = new MarkerOptions()
						.position(latLng).title(title)
						.icon(bitmapDescriptor);

						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								// Add marker to the map and update the camera
								googleMap.addMarker(markerOptions);
								googleMap.moveCamera(cameraUpdate);
							}
						});
						
					}
				}
			});

            t.start();
        }
	}

	/**
	 * Maps upper-cased weekday names to that day's hours, leaving out days with null or empty
	 * text.
	 */
	private HashMap<String, String> buildHoursMap(Contact contact) {

		String value;
		// LinkedHashMap keeps insertion order, so the table runs Monday to Sunday whatever order
		// the hash would give.
		HashMap<String, String> hours = new LinkedHashMap<String, String>();

		if ((value = contact.getMonday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.MONDAY).toUpperCase(), value);
		}
		if ((value = contact.getTuesday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.TUESDAY).toUpperCase(), value);
		}
		if ((value = contact.getWednesday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.WEDNESDAY).toUpperCase(), value);
		}
		if ((value = contact.getThursday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.THURSDAY).toUpperCase(), value);
		}
		if ((value = contact.getFriday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.FRIDAY).toUpperCase(), value);
		}
		if ((value = contact.getSaturday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.SATURDAY).toUpperCase(), value);
		}
		if ((value = contact.getSunday()) != null && !"".equals(value)) {
			hours.put(DateTimeUtils.getWeekdayName(Calendar.SUNDAY).toUpperCase(), value);
		}

		return hours;
	}

	/**
	 * Builds the rows in a fixed order: address, hours placeholder, comments, phone, email,
	 * website, then each extra link. Empty or null fields add no row. Also places the map marker
	 * as a side effect.
	 */
	private List<ContactInfo> buildContactInfos(Contact contact) {

		List<ContactInfo> contactInfo = new ArrayList<ContactInfo>();

		final ContactItemActionClickListener clickListener = new ContactItemActionClickListener() {
			@Override
			public void onContactItemActionClick(View v, ContactInfo info) {
				
				Intent intent;
				ContactInfoType type = info.getType();
				
				// Email opens a mailto URI, phone opens the dialer with a tel URI without calling,
				// and every other action opens the info text as a URI.
				if (type == ContactInfoType.ContactEmail) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mailto:" + info.getInfo()));
				} else if (type == ContactInfoType.ContactPhone) {
					intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + info.getInfo()));
				} else {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(info.getInfo()));
				}
				
				// The chooser lets the user pick the app, titled with the app name.
				getActivity().startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
			}
		};

		String address = contact.getAddress();

		// Called with the address before address2 is appended, so geocoding uses only the first
		// line.
		showMapMarker(address, contact.getTitle(), contact.getLatitude(),
				contact.getLongitude());

		String address2 = contact.getAddress2();
		// A second address line is shown below the first, for example "12 Main St\nUnit 4".
		if (address2 != null) {
			address += "\n" + address2;
		}

		ContactInfo addr = new ContactInfo();
		addr.setInfo(address);
		addr.setTitle(getString(R.string.contact_title_address));
		addr.setType(ContactInfoType.ContactLogo);
		
		// With the map hidden the address row gets no action, since there is no map to grow.
		if (!mapHidden) {
			addr.setActionListener(new ContactItemActionClickListener() {
	
				@Override
				public void onContactItemActionClick(View v, ContactInfo info) {
					
					// Change the icon
					IconButton b = ((IconButton)v);
	                // Reads expanded before the toggle: a collapsed map gets the up chevron as it
	                // grows, an expanded one the down chevron as it shrinks.
	                b.setText("{" + (!expanded ? FontAwesomeIcons.fa_chevron_circle_up : FontAwesomeIcons.fa_chevron_circle_down).key() + "}");
					
					toggleMapExpanded();
				}
			});
		}
		contactInfo.add(addr);

		// Placeholder only; populateContactList swaps it for the hours table.
		ContactInfo hours = new ContactInfo();
		hours.setType(ContactInfoType.ContactHours);
		contactInfo.add(hours);

		String value;
		if ((value = contact.getComments()) != null && !"".equals(value)) {
			ContactInfo info = new ContactInfo();
			info.setType(ContactInfoType.ContactNormal);
			info.setInfo(value);
			info.setTitle(getString(R.string.contact_title_comments));
	
			contactInfo.add(info);
		}

		// The phone number is both the dial target and an argument to the row title string.
		if ((value = contact.getPhone()) != null && !"".equals(value)) {
			ContactInfo info = new ContactInfo();
			info.setType(ContactInfoType.ContactPhone);
			info.setInfo(value);
			info.setTitle(getString(R.string.contact_title_phone, value));
			info.setActionListener(clickListener);
	
			contactInfo.add(info);
		}

		if ((value = contact.getEmail()) != null && !"".equals(value)) {
			ContactInfo info = new ContactInfo();
			info.setType(ContactInfoType.ContactEmail);
			info.setInfo(value);
			info.setTitle(getString(R.string.contact_title_email));
			info.setActionListener(clickListener);
	
			contactInfo.add(info);
		}

		if ((value = contact.getWebsite()) != null && !"".equals(value)) {
			ContactInfo info = new ContactInfo();
			info.setType(ContactInfoType.ContactButton);
			info.setInfo(value);
			info.setTitle(getString(R.string.contact_title_website));
			info.setActionListener(clickListener);
	
			contactInfo.add(info);
		}
		
		// Each extra link becomes a button row that opens its URL through the shared listener.
		List<ExtraLink> links = contact.getExtraLinks();
		if (links != null && links.size() > 0) {
			for (ExtraLink link : links) {
				ContactInfo info = new ContactInfo();
				info.setType(ContactInfoType.ContactButton);
				info.setInfo(link.getUrl());
				info.setTitle(link.getLabel());
				info.setActionListener(clickListener);
		
				contactInfo.add(info);
			}
		}

		return contactInfo;
	}

	/**
	 * Stores the map for showMapMarker and toggleMapExpanded, and freezes it in its collapsed
	 * state.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		 this.googleMap = map;
		 
		 UiSettings settings = map.getUiSettings();
		 // Gestures stay off so swipes over the small map scroll the page; toggleMapExpanded turns
		 // scroll and zoom back on while expanded.
		 settings.setScrollGesturesEnabled(false);
		 settings.setZoomGesturesEnabled(false);
		 settings.setTiltGesturesEnabled(false);
		 settings.setZoomControlsEnabled(false);
		 settings.setRotateGesturesEnabled(false);
		 settings.setMapToolbarEnabled(false);
		 
		 // The list, and with it the marker, is built only now that the map exists.
		 showContact();
	}

	/**
	 * Grows the map to fill the view below the address row, or shrinks it back to mapHeight,
	 * flipping expanded at the end.
	 */
	private void toggleMapExpanded() {
	
		if (getView() != null) {
			int height;
			// With a 1800-pixel view and a 200-pixel address row, the expanded map is 1600 pixels
			// tall.
			height = getView().getHeight() - hoursView.getHeight();
			ViewGroup.LayoutParams layoutParams;
			layoutParams = mapContainer.getLayoutParams();
	
			// Update the map settings
			googleMap.getUiSettings().setScrollGesturesEnabled(!expanded);
			googleMap.getUiSettings().setZoomGesturesEnabled(!expanded);
			
			// Block scrolling
			if (scrollView != null) {
				// Uses the value before the flip: growing passes false and locks the page, so
				// drags move the map, and shrinking passes true to unlock it.
				scrollView.setScrollingEnabled(expanded);
			}
	
			layoutParams.height = expanded ? mapHeight : height;
			mapContainer.setLayoutParams(layoutParams);
			// Flipped last, because every step above reads the value from before this toggle.
			expanded = !expanded;
		}
	}
	
}
