/*
 * Activity-bound operations that the main presenter delegates. It checks and requests storage
 * permission, opens the app's settings page, starts and stops a MultOpenManager build, reads the
 * name-change flag and checks the build environment. Act_Main's result handlers read back the
 * request codes 123 and 321 used here.
 */
package com.solvonex.dualparallel.ui.Home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solvonex.dualparallel.biz.MultOpenManager;
import com.solvonex.dualparallel.db.UserSpUtils;
import com.solvonex.dualparallel.util.AppUtil;
import com.solvonex.dualparallel.util.UtilTool;

class MainModel  {
    private final Activity mAct;

    /**
     * Both are requested together, but checkSelfPermission and Act_Main test only the first entry.
     */
    public static String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private MultOpenManager multManager;

    MainModel(Activity mAct) {
        this.mAct = mAct;
    }



    //进入本应用的权限设置页面
    public void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
        intent.setData(uri);
        // The result comes back to Act_Main.onActivityResult under code 123.
        mAct.startActivityForResult(intent, 123);
    }

    public boolean checkSelfPermission() {
        // Before Android M, permissions are granted at install, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(mAct, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }


    public void startRequestPermission() {
        ActivityCompat.requestPermissions(mAct, permissions, 321);
    }


    public void startMake(MultOpenManager.OnMakingListener listener) {
        // Each call creates a new manager and overwrites the field. stopMake therefore reaches
        // only the most recent build.
        multManager = new MultOpenManager(mAct, listener);
            multManager.start();

    }

    public void stopMake() {
        if (multManager != null) {
            multManager.StopAll();

        }
    }

    public boolean checkIsNeedSetName() {
        return UserSpUtils.isChangeName(mAct);
    }

    /**
     * 多开检测环境
     */
    public String checkMultiEnviroment() {
        // Checks run in this order and the first failure wins: network, then the Line package
        // being installed, then free memory. The presenter treats any result other than "success"
        // as the error text.
        if (!UtilTool.isNetworkAvailable(mAct)) {
            return "Please check your \nnetwork...";
        } else if (!AppUtil.isAppExistWithPkg(mAct, "jp.naver.line.android")) {
            return "Please install the \nofficial Line First！";
        } else if (!UtilTool.hasEnoughMemory()) {
            return "Mobile phone memory, \nplease clean up the cell phone memory!";
        } else {
            return "success";
        }
    }



}
