package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldaza.fma.Application;

/**
 * Base of the screens with a toolbar as action bar. Subclasses inflate their layout, holding the
 * toolbar and the fragment container, into the content container.
 */
public abstract class FMAActionBarActivity extends AppCompatActivity {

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
}
