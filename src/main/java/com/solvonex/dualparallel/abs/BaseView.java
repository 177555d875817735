/*
 * View contract: takes its presenter of type P and exposes its Context and Activity.
 */
package com.solvonex.dualparallel.abs;

import android.app.Activity;
import android.content.Context;

public interface BaseView<P> {
    void setPresenter(P presenter);

    Context getContext();

    Activity getActivity();
}
