/*
 * Fills the instructor screen, when the view is created, from a Staff record passed in the
 * arguments. The photo is loaded only when the record has an image URL. Name and bio are rendered
 * from HTML, and a missing one leaves its text empty.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelor.network.auth.AuthRequestManager;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.views.widgets.CircleImageView;
import com.weldaza.myfirstgym.R;

/**
 * An instructor's page: photo, name and bio (both may hold HTML), from the staff record in
 * "ScheduleStaffInfo.ARGS_STAFF_DATA".
 */
public class StaffInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_info, container, false);
        // The record is required, since it is used without a null check.
        Staff staff = (Staff) getArguments().getSerializable("ScheduleStaffInfo.ARGS_STAFF_DATA");

        CircleImageView photo = (CircleImageView) view.findViewById(R.id.staff_pic);
        photo.setFillColorResource(R.color.classDetailTextColor);
        photo.setBorderColorResource(R.color.classDetailTextColor);
        photo.setDefaultImageResId(R.drawable.staff_profile);
        // Without a URL, the default staff_profile image set above remains.
        if (staff.getImageUrl() != null) {
            photo.setImageUrl(staff.getImageUrl(), AuthRequestManager.getInstance().getImageLoader());
        }
        ((TextView) view.findViewById(R.id.staff_name)).setText(staff.getName() != null ? Html.fromHtml(staff.getName()) : "");
        ((TextView) view.findViewById(R.id.staff_bio)).setText(staff.getBio() != null ? Html.fromHtml(staff.getBio()) : "");
        return view;
    }
}
