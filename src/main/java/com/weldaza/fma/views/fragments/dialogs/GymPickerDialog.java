/*
 * Shows the gyms passed in through the arguments as a list in an alert dialog, sorted so
 * favourites come first and the rest follow by studio name, ignoring case. Taps come back through
 * the adapter's listener. A row click dismisses the dialog and reports the gym's id. A favourite
 * toggle updates the gym, stores the change through the GymSessionManager singleton, sorts the
 * same list again and refreshes the adapter. The neutral button asks the listener for location
 * setup. The listener is kept only in a field, not in the arguments bundle.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.views.adapters.GymPickerAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Switches between the app's studios: favourites (starred here) first, then by name. The
 * neutral button leads to the full location setup instead.
 */
public class GymPickerDialog extends DialogFragment implements GymPickerAdapter.GymPickerListener {

    public interface GymPickerListener {
        void onGymSelected(String siteID);

        void onLocationSetupRequested();
    }

    private static final String ARG_GYMS = "GymPickerDialog.ARG_GYMS";

    private GymPickerListener gymPickerListener;
    private ArrayList<Gym> gyms;

    /**
     * The list is stored as a Serializable in the arguments, and onCreateDialog reads it back into
     * the gyms field, which is then sorted in place.
     */
    public static GymPickerDialog newInstance(ArrayList<Gym> gyms) {
        GymPickerDialog dialog = new GymPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GYMS, gyms);
        dialog.setArguments(args);
        return dialog;
    }

    public void setGymPickerListener(GymPickerListener listener) {
        this.gymPickerListener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast is unchecked because getSerializable returns a plain Serializable. The same
        // list reference goes to the adapter and is sorted again in onGymFavoriteChanged before
        // notifyDataSetChanged.
        gyms = (ArrayList<Gym>) getArguments().getSerializable(ARG_GYMS);
        sortGyms();
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new GymPickerAdapter(getActivity(), gyms, this));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.switch_studio)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.gym_picker_location_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (gymPickerListener != null) {
                            gymPickerListener.onLocationSetupRequested();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onGymClicked(Gym gym) {
        // The dialog is dismissed before the listener is told. With no listener, the pick is
        // dropped without any other effect.
        dismiss();
        if (gymPickerListener != null) {
            gymPickerListener.onGymSelected(gym.getId());
        }
    }

    @Override
    public void onGymFavoriteChanged(GymPickerAdapter adapter, int position, boolean isChecked) {
        // The gym is read by its adapter position before sorting, because sorting moves it. For
        // example, starring the last of three non-favourites moves it to position 0.
        Gym gym = adapter.getGym(position);
        gym.setFavorite(isChecked);
        GymSessionManager.getInstance().setFavoriteLocation(gym.getId(), isChecked);
        sortGyms();
        adapter.notifyDataSetChanged();
    }

    /**
     * Favourites sort before non-favourites, and gyms with the same favourite flag sort by studio,
     * ignoring case. String.valueOf turns a null studio into "null", so such a gym sorts as if it
     * were named that. Collections.sort is stable, so equal names keep their order.
     */
    private void sortGyms() {
        Collections.sort(gyms, new Comparator<Gym>() {
            @Override
            public int compare(Gym a, Gym b) {
                if (a.isFavorite() != b.isFavorite()) {
                    return a.isFavorite() ? -1 : 1;
                }
                return String.valueOf(a.getStudio()).compareToIgnoreCase(String.valueOf(b.getStudio()));
            }
        });
    }
}
