/*
 * Application object. It stores itself in a static field during attachBaseContext, which runs
 * before onCreate, so getApp is usable early, and it opens the "va" preferences file. onCreate
 * then initializes Umeng analytics first, then Mobile Ads, and creates the AppOpenManager.
 */
package com.solvonex.dualparallel.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solvonex.dualparallel.ads.AppOpenManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends MultiDexApplication {


    public AppOpenManager appOpenManager;

    public boolean isFirst = true;

    /**
     * Set once in attachBaseContext; getApp returns null before that point.
     */
    private  static  MyApp gApp;

    public static MyApp getApp() {
        return gApp;
    }

    private SharedPreferences mPreferences;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        gApp= this;
        mPreferences = base.getSharedPreferences("va", MODE_MULTI_PROCESS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initUmeng();
        initAds();
    }

    private  void  initAds()
    {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Created straight after initialize is called, without waiting for the completion
        // callback.
        appOpenManager = new AppOpenManager(this);
    }

    private  void initUmeng()
    {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");
        // Automatic activity-duration tracking is turned off. Act_Main still reports its own
        // onResume and onPause to MobclickAgent.
        MobclickAgent.openActivityDurationTrack(false);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
    }
}
