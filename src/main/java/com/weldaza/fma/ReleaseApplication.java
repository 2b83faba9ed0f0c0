package com.weldaza.fma;

import timber.log.Timber;

public class ReleaseApplication extends Application {

    @Override
    protected void initLogging() {
        // Keeps the base setup, then plants a ReleaseLogTree.
        super.initLogging();

        Timber.plant(new ReleaseLogTree());
    }
}
