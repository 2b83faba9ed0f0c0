/*
 * Hosts one BrowserFragment for the URL passed in the launching intent's extras, under a toolbar
 * whose up arrow and back key both close the activity. The action bar gets a custom layout whose
 * actionbar_extra frame is kept in actionBarExtraView. Through the ActionBarHost methods,
 * fragments can read that frame, replace its content with a view, or inflate a layout resource
 * into it. showFragment replaces the content pane and records each replacement on the back stack.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.interfaces.ActionBarHost;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class BrowserActivity extends FMAActionBarActivity implements ActionBarHost {

    /**
     * Frame inside the custom action bar layout. It stays null when there is no support action
     * bar, and then the setters below change nothing.
     */
    private FrameLayout actionBarExtraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_browser, getContentContainer());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
                    .colorRes(R.color.navigationBarItems)
                    .actionBarSize());
            // Reuses a custom view already set on the action bar and only installs
            // actionbar_custom_layout when none exists, so the extra frame is looked up in
            // whichever view is present.
            View customView = actionBar.getCustomView();
            if (customView == null) {
                actionBar.setCustomView(R.layout.actionbar_custom_layout);
                customView = actionBar.getCustomView();
            }
            actionBarExtraView = (FrameLayout) customView.findViewById(R.id.actionbar_extra);
        }

        // Without the URL extra no fragment is shown and the content pane stays empty.
        if (bundle != null && bundle.containsKey("BrowserActivity.EXTRA_URL")) {
            showFragment(BrowserFragment.newInstance(bundle.getString("BrowserActivity.EXTRA_URL")));
        }
    }

    /**
     * Back closes the whole activity at once instead of popping the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Every replacing fragment is tagged ROOT, while the back-stack entry name depends on the
        // current depth: with 0 entries it is ROOT, with 2 entries it is fragment2.
        String substitutiveTag = "ROOT";

        String addingkey = "fragment" + manager.getBackStackEntryCount();
        if (manager.getBackStackEntryCount() <= 0) {
            addingkey = substitutiveTag;
        }

        transaction.replace(R.id.fragment_content, fragment, substitutiveTag);

        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        transaction.addToBackStack(addingkey);

        transaction.commit();
    }

    @Override
    public View getActionBarCustomView() {
        return actionBarExtraView;
    }

    /**
     * The frame is emptied first, so passing null just clears it; a new view fills the frame in
     * both directions.
     */
    @Override
    public void setActionBarCustomView(View view) {
        if (actionBarExtraView != null) {
            actionBarExtraView.removeAllViews();
            if (view != null) {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                actionBarExtraView.addView(view, p);
            }
        }
    }

    @Override
    public void setActionBarTitleResId(int resId) {
        // Inflates with the frame as parent only to get its layout params, without attaching, then
        // hands the view to setActionBarCustomView; a resId of 0 clears the frame instead.
        if (resId != 0) {
            View content = getLayoutInflater().inflate(resId, actionBarExtraView, false);
            setActionBarCustomView(content);
        } else {
            setActionBarCustomView(null);
        }
    }
}
