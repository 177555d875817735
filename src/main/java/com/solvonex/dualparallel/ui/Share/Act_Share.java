/*
 * Lists activities that accept plain-text ACTION_SEND intents and, when one is tapped, sends that
 * activity a fixed share message directly. The list is built off the main thread in
 * getShareAppList, which turns each ResolveInfo from getShareApps into an AppBean with package,
 * class, label and icon. The result is posted back to the main thread and handed to the adapter
 * while a progress dialog is shown. Item clicks read entries back through the adapter's getItem.
 */
package com.solvonex.dualparallel.ui.Share;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.abs.BaseActivity;
import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.util.MobClickUtil;
import com.solvonex.dualparallel.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Act_Share extends BaseActivity {

    private ShareCustomAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Handed to the adapter empty at creation; the worker thread later replaces this field, and
     * the adapter receives the new list through setList.
     */
    List<AppBean> shareAppInfos = new ArrayList<AppBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        initview();
        initData();
    }

    private void initview() {
        final TitleBarView titleBarView = findViewById(R.id.share_title);
        titleBarView.initTitleBar(getString(R.string.share), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
            }
        });
        ListView mLvShare = findViewById(R.id.act_share_list);
        adapter = new ShareCustomAdapter(this, shareAppInfos);
        mLvShare.setAdapter(adapter);
        mLvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MobClickUtil.mobClick(getContext(), "click_set_share");
                // The row position maps directly to an entry in the adapter's current list.
                AppBean appInfo = (AppBean) adapter.getItem(position);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The explicit component sends the intent to the chosen activity instead of going
                // through the system chooser.
                intent.setComponent(new ComponentName(appInfo.packageName, appInfo.appLauncherClassName));
                intent.setType("text/plain");
                // The new-task flag starts the target in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, "Hi, i find a very useful app that can operate unlimited Line accounts in 1 phone simultaneously. Download here: https://play.google.com/store/apps/details?id=com.example.multiaccounts");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        progressDialog = ProgressDialog.show(getContext(), "", "Please wait...");
        //分享的APP列表
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, including label and icon loading for every match.
                shareAppInfos = getShareAppList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(shareAppInfos);
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * 获取可以分享的应用列表
     */
    private List<AppBean> getShareAppList() {
        List<AppBean> shareAppInfos = new ArrayList<AppBean>();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(this);
        // A null query result yields null rather than an empty list.
        if (resolveInfos == null) {
            return null;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            AppBean shareAppInfo = new AppBean();
            shareAppInfo.packageName = resolveInfo.activityInfo.packageName;
            // The activity class name is stored so the click handler can address that exact
            // activity.
            shareAppInfo.appLauncherClassName = resolveInfo.activityInfo.name;//类名
            shareAppInfo.appName = resolveInfo.loadLabel(pm).toString();
            shareAppInfo.appDrawable = resolveInfo.loadIcon(pm);
            shareAppInfos.add(shareAppInfo);
        }
        return shareAppInfos;
    }

    /**
     * 获取可以分享的应用集合
     */
    public List<ResolveInfo> getShareApps(Context context) {
        // The query intent only matches activities whose filters accept SEND, the default category
        // and text/plain.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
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
