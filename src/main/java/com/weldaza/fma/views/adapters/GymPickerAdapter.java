/*
 * Shows gyms in a RecyclerView, each row with a title, a subtitle and a star checkbox for the
 * favorite flag. Row clicks and star toggles go to an optional listener, and each row reports the
 * gym last bound to its holder. A binding flag stops the checkbox from reporting changes made
 * while a recycled row is being refilled.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.IconUtils;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;

public class GymPickerAdapter extends RecyclerView.Adapter<GymPickerAdapter.GymViewHolder> {

    private final Context context;
    /**
     * The list passed in, held by reference; getGym and getItemCount read it directly.
     */
    private final ArrayList<Gym> gyms;
    private GymPickerListener listener;
    private boolean isBinding;

    public interface GymPickerListener {

        /**
         * @param gym that was clicked
         */
        void onGymClicked(Gym gym);

        void onGymFavoriteChanged(GymPickerAdapter adapter, int position, boolean isChecked);
    }

    public GymPickerAdapter(Context context, ArrayList<Gym> gyms, GymPickerListener listener) {
        this.context = context;
        this.gyms = gyms;
        this.listener = listener;
    }

    public class GymViewHolder extends RecyclerView.ViewHolder {

        Gym gym;
        TextView titleView;
        TextView subtitleView;
        CheckBox starView;

        public GymViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.pickerTitle);
            subtitleView = (TextView) v.findViewById(R.id.pickerSubtitle);
            starView = (CheckBox) v.findViewById(R.id.pickerStar);

            // setBackground exists only from API 16 on, so older devices get the same star
            // drawable through setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                starView.setBackgroundDrawable(IconUtils.createStarIconDrawable(starView.getContext(),
                        R.dimen.quickPickerStarIconSize));
            } else {
                starView.setBackground(IconUtils.createStarIconDrawable(starView.getContext(),
                        R.dimen.quickPickerStarIconSize));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's gym at click time, so a recycled holder reports its
                    // current gym, not the one it was created for.
                    if (GymPickerAdapter.this.listener != null) {
                        GymPickerAdapter.this.listener.onGymClicked(gym);
                    }
                }
            });
        }
    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because the
        // RecyclerView attaches the row itself.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_quick_picker_item, parent, false);

        return new GymViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GymViewHolder holder, final int position) {
        // Suppresses favorite callbacks while the checkbox state is being restored
        isBinding = true;
        Gym gym = getGym(position);
        holder.gym = gym;
        holder.titleView.setText(gym.getStudio());
        holder.subtitleView.setText(gym.getState());
        // setChecked runs before the new listener is set, so on a recycled holder the previous
        // binding's listener fires; isBinding makes it skip the callback.
        holder.starView.setChecked(gym.isFavorite());
        holder.starView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isBinding && listener != null) {
                    // Reports the position captured when this row was bound.
                    listener.onGymFavoriteChanged(GymPickerAdapter.this, position, isChecked);
                }
            }
        });
        isBinding = false;
    }

    public Gym getGym(int position) {
        return gyms.get(position);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }
}
