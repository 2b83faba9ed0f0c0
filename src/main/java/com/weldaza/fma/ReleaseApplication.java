package com.weldaza.fma;

import b.a.a_2;

public class ReleaseApplication extends Application {

    @Override
    protected void initLogging() {
        // Keeps the base setup, then passes a ReleaseLogTree to a_2.a.
        super.initLogging();

        a_2.a(new ReleaseLogTree());
    }
}
