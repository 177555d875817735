package com.solvonex.dualparallel.abs;

import android.app.Activity;
import android.content.Context;

/**
 * Base of every screen; the presenters and helpers reach the screen through these two getters.
 */
public class BaseActivity extends Activity {

    /**
     * Both getters return this activity itself.
     */
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }
}
