/*
 * Runs the MyClassesFragment2 screen in waitlist mode by setting menuId to menu_waitlists after
 * the parent sets its default value.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.myfirstgym.R;

public class MyWaitlistsFragment extends MyClassesFragment2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuId = R.id.menu_waitlists;
    }
}
