/*
 * Lists entries from ApkSearcher.getManagerList and lets the user install, delete, open or
 * uninstall them through ManageAdapter row buttons, which call back into the four on*Click methods
 * here. Scanning runs in initData on a worker thread; its result is posted back to the main thread
 * and handed to initComplete, which either shows the empty-state layout or swaps the adapter's
 * list. Deleting a file, and any package added, removed or replaced broadcast while the screen
 * exists, start a fresh scan. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.solvonex.dualparallel.ui.Manager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.abs.BaseActivity;
import com.solvonex.dualparallel.abs.OnManageInitListener;
import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.util.ApkSearcher;
import com.solvonex.dualparallel.util.AppUtil;
import com.solvonex.dualparallel.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * APK管理者页面
 */
public class Act_Manager extends BaseActivity implements View.OnClickListener, ManageAdapter.OnManageViewListener, OnManageInitListener {

    private RecyclerView recyclerView;
    private ManageAdapter adapter;
    private Act_Manager mContext;
    private List<AppBean> list = new ArrayList<AppBean>();
    private RelativeLayout nomultapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manager);
        mContext = this;
        initView();
        initData(this);
        registerReceivers();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.title);
        titleBarView.initTitleBar("Management", this);
        recyclerView = findViewById(R.id.rcyclerview);
        nomultapp = findViewById(R.id.rl_no_app);
        // Hidden until a scan reports no entries.
        nomultapp.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ManageAdapter(mContext, list);
        adapter.setOnManageViewListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initData(OnManageInitListener manageInitListener) {
        // Each call opens a new dialog, which its own scan dismisses, so overlapping scans each
        // close theirs.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Please wait...");
        // Empties the field list, which the adapter shares until the first initComplete gives it a
        // different list object through setList.
        list.clear();
        final OnManageInitListener listener = manageInitListener;
        // Created on the calling main thread, so the runnable posted below runs there, where views
        // may be touched.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApkSearcher searcher = new ApkSearcher(mContext);
                // This local list shadows the field; the scan itself runs off the main thread.
                final List<AppBean> list = searcher.getManagerList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left during the scan has lost its windows, the dialog's too.
                        if (isDestroyed()) {
                            return;
                        }
                        // Every caller here passes this activity as the listener, so results land
                        // in initComplete.
                        listener.initComplete(list);
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Title bar back and system back both close with the same slide-out animation.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onDeleteClick(int position) {
        // The scan started after the file is deleted rebuilds the list, so the removed row
        // disappears.
        AppBean appBean = adapter.getItem(position);
        AppUtil.deleteApkFile(appBean.filePath);
        initData(this);
    }

    @Override
    public void onInstallClick(int position) {
        AppBean appBean = adapter.getItem(position);
        AppUtil.installBinFilePath(mContext, appBean.filePath);
    }

    @Override
    public void onUnInstallClick(int position) {
        AppBean appBean = adapter.getItem(position);
        AppUtil.unInstallApp(mContext, appBean.packageName);
    }

    @Override
    public void onOpenClick(int position) {
        AppBean appBean = adapter.getItem(position);
        AppUtil.openApp(mContext, appBean.packageName);
    }

    /**
     * 初始化更新，刷新
     */
    @Override
    public void initComplete(List<AppBean> myAppList) {
        // Null and empty results both show the no-app layout instead of the list.
        if (myAppList == null || myAppList.size() == 0) {
            nomultapp.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        nomultapp.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setList(myAppList);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // would throw.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * APP状态变化监听
     **/
    private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getData().getSchemeSpecificPart();
            // The filter also matches changed-package broadcasts, but only added, removed and
            // replaced ones start a rescan.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                initData(Act_Manager.this);
            }
        }
    };

    /**
     * 注册监听
     */
    private void registerReceivers() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry data with the package scheme, and a filter without a matching
        // scheme would not receive intents that have data.
        iFilter.addDataScheme("package");
        iFilter.addDataScheme("path");
        registerReceiver(mInstallReceiver, iFilter);
    }

    /**
     * 注销监听
     */
    private void unregisterReceiver() {
        unregisterReceiver(mInstallReceiver);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
