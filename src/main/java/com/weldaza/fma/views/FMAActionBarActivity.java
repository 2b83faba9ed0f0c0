package com.weldaza.fma.views;

/**
 * Base of the screens with a toolbar as action bar. Subclasses inflate their layout, holding the
 * toolbar and the fragment container, into the content container.
 */
public abstract class FMAActionBarActivity extends FMAActivity {
}
