package com.weldaza.fma;

import timber.log.Timber;

public class ReleaseApplication extends Application {

    @Override
    protected void initLogging() {
        // Keeps the base setup, then passes a ReleaseLogTree to a_2.a.
        super.initLogging();

        Timber.plant(new ReleaseLogTree());
    }
}
