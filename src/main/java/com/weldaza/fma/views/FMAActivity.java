package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldaza.fma.Application;
import com.weldaza.myfirstgym.R;

/**
 * Base of the plain screens. Subclasses inflate their layout into the content container; screens
 * that show fragments put them into its R.id.fragment_content, each one after the first on the back
 * stack.
 */
public abstract class FMAActivity extends AppCompatActivity {

    private FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentContainer = new FrameLayout(this);
        setContentView(contentContainer);
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public Application getApp() {
        return (Application) getApplication();
    }

    public void showFragment(String className) {
        showFragment(Fragment.instantiate(this, className));
    }

    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.fragment_content) == null) {
            manager.beginTransaction().add(R.id.fragment_content, fragment).commit();
        } else {
            manager.beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Shows the fragment in place of the current one, so back skips the replaced screen.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            showFragment(fragment);
        } else {
            manager.beginTransaction().replace(R.id.fragment_content, fragment).commit();
        }
    }

    /**
     * Goes back to the first fragment shown.
     */
    public void clearBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Closes the fragment on screen, or the activity when it shows the first one.
     */
    public void closeScreen() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
