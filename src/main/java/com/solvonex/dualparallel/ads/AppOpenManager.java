package com.solvonex.dualparallel.ads;

import com.solvonex.dualparallel.ui.MyApp;

/**
 * Holds the application for app-open ads.
 */
public class AppOpenManager {
    /**
     * Set once in the constructor and never reassigned.
     */
    private final MyApp myApplication;

    public AppOpenManager(MyApp myApplication) {
        this.myApplication = myApplication;
    }
}
