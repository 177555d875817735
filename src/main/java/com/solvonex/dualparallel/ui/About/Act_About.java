/*
 * Shows a title bar and a version line built from the app's own versionName, and reports resume
 * and pause to MobclickAgent analytics. The title bar's click callback and the back key both
 * finish the screen with the same slide-to-the-right animation.
 */
package com.solvonex.dualparallel.ui.About;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.abs.BaseActivity;
import com.solvonex.dualparallel.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面: the app's name and its version.
 */
public class Act_About extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        TitleBarView titleBarView = findViewById(R.id.title);
        titleBarView.initTitleBar(getString(R.string.about_title), this);
        // Stays empty if the package lookup fails, so the version line still shows.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, versionName));
    }

    @Override
    public void onClick(View v) {
        finish();
        // Called right after finish() so that closing uses these animations instead of the default
        // ones.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is paired with the onPause report below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
