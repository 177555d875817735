/*
 * Contract for the main screen. Act_Main implements MainView and MainPresenterImpl implements
 * MainPresenter; when started, the presenter passes itself to the view through setPresenter.
 */
package com.solvonex.dualparallel.ui.Home;

import com.solvonex.dualparallel.abs.BasePresenter;
import com.solvonex.dualparallel.abs.BaseView;
import com.solvonex.dualparallel.abs.CallBackLisenter;

public class MainContract {
    interface MainView extends BaseView<MainPresenter> {
        void showChangeNameDialog(CallBackLisenter callBackLisenter);
        void showProgressDialog();
        void showPoupWindow();
        void hidePoupWindow();
        void hideMakeProgress();
        void showErrorDialog(String errorInfo);
        void showDialogTipUserGoToAppSettting(CallBackLisenter callBackLisenter);
        /**
         * Receives values forwarded from the build manager. The presenter sends 100 itself on
         * success.
         */
        void setMakeProgress(int progressValue);
    }
    interface MainPresenter extends BasePresenter {
        void checkUpgrage();
        void startMult();
        void stopMult();
        void startRequestPermission();
    }
}
