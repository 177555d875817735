/*
 * Presenter for the main screen and listener for build progress. startMult runs a gated pipeline.
 * It first checks storage permission, then the environment, then whether a pending order for the
 * Line package exists. It pays if no order exists, optionally asks for a new name, and finally
 * starts the build through MainModel. MultOpenManager then reports progress, success or failure
 * here, and those calls are forwarded to the view.
 */
package com.solvonex.dualparallel.ui.Home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.solvonex.dualparallel.abs.CallBackLisenter;
import com.solvonex.dualparallel.abs.IPayListener;
import com.solvonex.dualparallel.bean.CommonBean;
import com.solvonex.dualparallel.biz.MultOpenManager;
import com.solvonex.dualparallel.db.OrderDataDbHelper;
import com.solvonex.dualparallel.util.AppUtil;
import com.solvonex.dualparallel.util.MLog;
import com.solvonex.dualparallel.util.PayHelper;
import com.solvonex.dualparallel.util.UtilTool;

class MainPresenterImpl implements MainContract.MainPresenter ,MultOpenManager.OnMakingListener {
 
    private final MainModel mModel;

    private final Context mContext;

    private final MainContract.MainView mView;


    /**
     * The view must already supply a context and an activity, because both the context field and
     * the model are taken from it here.
     */
    MainPresenterImpl(MainContract.MainView mView) {
        this.mView = mView;
        mContext = this.mView.getContext();
        mModel = new MainModel(this.mView.getActivity());
    }

    @Override
    public void start() {
        mView.setPresenter(this);
    }
 

    @Override
    public void startMult() {
       
        // Without permission the pipeline stops at a tip dialog. Its positive button requests the
        // permission, and Act_Main calls startMult again once it is granted.
        if(!mModel.checkSelfPermission()) {
            mView.showDialogTipUserGoToAppSettting(new CallBackLisenter() {
                @Override
                public void onSuccess(String s) {
                    startRequestPermission();
                }
    
                @Override
                public void onFail() {
    
                }
            });
            return;
        }
       

        String environmentResult = mModel.checkMultiEnviroment();
        if (!environmentResult.equals("success")) {
            mView.showErrorDialog(environmentResult);
            return;
        }
        OrderDataDbHelper dataDbHelper = new OrderDataDbHelper(mContext);
        // A payment is required only when no pending order is recorded for the Line package. A
        // stored order skips straight to the build.
        boolean isPay = dataDbHelper.getUnCompleteOrder("jp.naver.line.android") == null;
        dataDbHelper.closeDB();
        // Shown on both branches. Without payment it is dismissed a few lines below.
        final  ProgressDialog loadingProgress = ProgressDialog.show(mContext, "", "loading...");
        if(isPay){
            PayHelper.getInstance().pay(mView.getActivity(), Act_Main.REQUEST_CODE, new IPayListener() {
                @Override
                public void onPaySuccess(String orderId) {
                    // The order is recorded before the recursive startMult, so the second pass
                    // finds it and skips payment.
                    OrderDataDbHelper.addUnCompleteOrder(mContext,orderId,"jp.naver.line.android");
                    startMult();
                    loadingProgress.dismiss();
                }

                @Override
                public void onPayFail(int code) {
                    loadingProgress.dismiss();
                    // Error code -1005 shows the cancel toast and 1 shows the init-failure toast;
                    // any other code falls back to a generic message.
                    if (code == -1005) {
                        UtilTool.showToast(mContext,"User cancelled");
                    } else if (code == 1) {

                        UtilTool.showToast(mContext,"Google play int failure");
                    } else {
                        UtilTool.showToast(mContext,"Pay fail");
                    }

                }
            });
            return;
        }
        loadingProgress.dismiss();
        if (mModel.checkIsNeedSetName()) {
            mView.showChangeNameDialog(new CallBackLisenter() {
                @Override
                public void onSuccess(String name) {
                    // A null name is stored as an empty string in CommonBean.tempChangeName before
                    // the build starts.
                    if (name == null) {
                        name = "";
                    }
                    MLog.e("FFF","showChangeNameDialog-->"+name);
                    CommonBean.tempChangeName = name;
                    mView.showProgressDialog();
                    mModel.startMake(MainPresenterImpl.this);
                }
                @Override
                public void onFail() {

                }
            });
        } else {
            mView.showProgressDialog();
            // Without a name prompt, the build starts at once with this presenter as the progress
            // listener.
            mModel.startMake(MainPresenterImpl.this);
        }
    }

    @Override
    public void stopMult(){
        mModel.stopMake();
    }

    @Override
    public void startRequestPermission() {
        mModel.startRequestPermission();
    }

    @Override
    public void checkUpgrage() {
     
    }


    @Override
    public void onSuccess(final String apkPath) {
        // Progress is pinned to 100, and installation follows after 500 ms. The Handler posts to
        // the looper of the thread that calls onSuccess.
        mView.setMakeProgress(100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AppUtil.installBinFilePath(mContext, apkPath);
                mView.hideMakeProgress();

            }
        }, 500);
     
    }

    @Override
    public void onFail(String info) {
        mView.showErrorDialog(info);
        // The error is shown before the progress widget is reset.
        mView.hideMakeProgress();
    }

    @Override
    public void onProgress(int prg) {
        mView.setMakeProgress(prg);
    }

}
