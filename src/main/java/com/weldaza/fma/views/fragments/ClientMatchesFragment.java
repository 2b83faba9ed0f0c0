/*
 * Lets the user pick which of several matched client records is theirs, or say none of them is,
 * during account creation. newInstance packs the matched clients, the typed first and last name
 * and the chosen studio into arguments, and onCreateView reads them back, fills the list and sets
 * the disclaimer. Each row tap in onItemClick keeps the adapter's highlight and the button in
 * step, so the button reads "that's me" only while a row is checked. The button's click handler
 * calls submitSelection, which opens the login screen for the checked client or the new-account
 * form carrying the typed names.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.FMAActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.adapters.MatchedClientAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;

public class ClientMatchesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Argument keys, written together by newInstance and read back in onCreateView; changing one
	 * string on only one side loses that value.
	 */
	private static final String ARG_MATCHED_CLIENTS = "CreateAccountClientMatchesFragment.ARG_MATCHED_CLIENTS";
	private static final String ARG_FIRST_NAME = "CreateAccountClientMatchesFragment.ARG_FIRST_NAME";
	private static final String ARG_LAST_NAME = "CreateAccountClientMatchesFragment.ARG_LAST_NAME";
	private static final String ARG_SELECTED_STUDIO = "CreateAccountClientMatchesFragment.ARG_SELECTED_STUDIO";

	private ArrayList<Client> matchedClients;
	
	private String firstName;
	private String lastName;

	private GymInfo selectedStudio;

	private Button actionButton;

	private ListView clientList;

	/**
	 * All four values go into the fragment arguments, which onCreateView reads back.
	 */
	public static Fragment newInstance(ArrayList<Client> matchedClients, String firstName, String lastName, GymInfo selectedStudio) {
		 
		Fragment fragment = new ClientMatchesFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(ARG_MATCHED_CLIENTS, matchedClients);
		args.putSerializable(ARG_SELECTED_STUDIO, selectedStudio);
		args.putString(ARG_FIRST_NAME, firstName);
		args.putString(ARG_LAST_NAME, lastName);
		
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		View view = inflater.inflate(R.layout.fragment_create_account_client_matches, container, false);

		actionButton = (Button) view.findViewById(R.id.action_button);
		TextView disclaimerView = (TextView) view.findViewById(R.id.client_matches_disclaimer);
		
		// Starts the button in the "not listed" state, since no row is checked when the view is
		// first built.
		updateActionButton(false);

		clientList = (ListView) view.findViewById(android.R.id.list);

		clientList.setOnItemClickListener(this);

		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				submitSelection();
			}
		});
		
		Bundle args = this.getArguments();
		// Defaults to the current gym's contact title and is replaced by the selected studio's
		// title only when matched clients were passed in.
		String disclaimerText = getString(R.string.create_account_client_matches_label, getApp().getDataManager().getGymInfo().getContact().getTitle());
		if (args != null) {
			// The presence of the client list is taken to mean that the names and studio were
			// stored with it, as newInstance always does.
			if (args.containsKey(ARG_MATCHED_CLIENTS)) {
                //noinspection unchecked
                matchedClients = (ArrayList<Client>) args.getSerializable(ARG_MATCHED_CLIENTS);
				
				firstName = args.getString(ARG_FIRST_NAME);
				lastName = args.getString(ARG_LAST_NAME);
				
				selectedStudio = (GymInfo) args.getSerializable(ARG_SELECTED_STUDIO);
				
				disclaimerText = getString(R.string.create_account_client_matches_label, selectedStudio.getContact().getTitle());

				populateList();
			}
		}
		
		disclaimerView.setText(disclaimerText);
		
		return view;
	}
	
	/**
	 * Goes to login for the first checked row, or to account creation when no row is checked.
	 */
	protected void submitSelection() {


        Client selection = null;
        SparseBooleanArray checkedItems = clientList.getCheckedItemPositions();

        // SparseBooleanArray keeps its keys in ascending order and can hold false entries for
        // unchecked rows, so this takes the lowest checked position; with rows 2 and 5 checked,
        // row 2 wins.
        for (int index = 0; index < checkedItems.size(); index++) {
            if (checkedItems.get(checkedItems.keyAt(index), false)) {
                selection = (Client)clientList.getItemAtPosition(checkedItems.keyAt(index));
                break;
            }
        }

		FMAActivity activity = (FMAActivity) getActivity();
		// A null selection covers both an empty list and a list with nothing checked.
		if (selection ==  null) {
			// if none selected, allow user to fill out new account
			
			Client client = new Client();
			client.setFirstName(firstName);
			client.setLastName(lastName);
			Fragment fragment = CreateAccountFragment2.newInstance(client);
			activity.showFragment(fragment);
			
		} else {
			// if specific one selected, allow user to login
			
			Fragment fragment = LoginFragment.newInstance(selection, selectedStudio);
			activity.showFragment(fragment);
		}
	}

	private void populateList() {
		MatchedClientAdapter adapter = new MatchedClientAdapter(getActivity(), matchedClients);
		clientList.setAdapter(adapter);
	}

	/**
	 * Keeps the adapter's own selection and the ListView's checked state to at most one row, and
	 * recolours the button from the ListView's count.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ListView list = (ListView) parent;
		SparseBooleanArray checkedClients = list.getCheckedItemPositions();

        SparseBooleanArray selections = ((MatchedClientAdapter) parent.getAdapter()).getCheckedPositions();
		// Read from the adapter before clearSelection below, so it reflects the highlight as it
		// was before this tap.
		boolean wasSelected = selections.get(position, false);

        // Counts only true entries, because the array also stores positions that were checked and
        // later unchecked.
        int selectCount = 0;
        for (int index = 0; index < checkedClients.size(); index++) {
            if (checkedClients.get(checkedClients.keyAt(index), false)) {
                selectCount++;
            }
        }

        ((MatchedClientAdapter) parent.getAdapter()).clearSelection();
        // Tapping the row already highlighted unchecks it and forces the count to zero, so the
        // button returns to "not listed"; any other tap highlights only the tapped row.
        if (wasSelected) {
            list.setItemChecked(position, false);
            selectCount = 0;
        } else {
            ((MatchedClientAdapter)parent.getAdapter()).toggleSelection(position);
        }

		updateActionButton(selectCount > 0);
	}

	/**
	 * True gives the success colour with the "that's me" text, false gives the cancel colour with
	 * the "not listed" text.
	 */
	private void updateActionButton(boolean hasOnly1Selected) {

		ButtonStyler.applyButtonTheme(actionButton, getResources().getColor(hasOnly1Selected ? R.color.successAction : R.color.cancelAction));
		
		actionButton.setText(hasOnly1Selected ? R.string.create_account_client_matches_thats_me : R.string.create_account_client_matches_not_listed);
	}

}
