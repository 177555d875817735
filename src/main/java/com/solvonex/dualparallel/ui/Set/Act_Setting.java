/*
 * Shows two toggles, one for protection and one for name change, set from the stored UserModel,
 * and writes the whole model back through UserSpUtils after each change the user makes. Turning
 * protection on starts ProtectHelper with the installed package list; turning it off stops it.
 */
package com.solvonex.dualparallel.ui.Set;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.solvonex.dualparallel.Protect.ProtectHelper;
import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.abs.BaseActivity;
import com.solvonex.dualparallel.bean.UserModel;
import com.solvonex.dualparallel.db.UserSpUtils;
import com.solvonex.dualparallel.util.MobClickUtil;
import com.solvonex.dualparallel.util.UtilTool;
import com.solvonex.dualparallel.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置Ac
 */
public class Act_Setting extends BaseActivity implements View.OnClickListener, ToggleButton.OnCheckedChangeListener {

    private Act_Setting _ctx;
    /**
     * Loaded once in initView and changed in place by each toggle.
     */
    private UserModel userModel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        _ctx = this;
        initView();
    }

    private void initView() {
        TitleBarView titleBarView = findViewById(R.id.title);
        titleBarView.initTitleBar("Settings", this);
        ToggleButton set_changename = findViewById(R.id.set_changename);
        ToggleButton set_protect = findViewById(R.id.set_protect);
        userModel = UserSpUtils.getUserInfo(_ctx);
        // States are set before the listeners are attached, so these calls trigger no callback.
        if (userModel.isChangeName) {
            set_changename.setChecked(true);
        }
        if (userModel.isProtect) {
            set_protect.setChecked(true);
        }
        set_changename.setOnCheckedChangeListener(this);
        set_protect.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the title bar back button is handled; it closes the screen with a slide-out
        // animation.
        switch (view.getId()) {
            case R.id.title_back: {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        // Only touch-driven changes pass; programmatic setChecked calls leave isPressed false and
        // are ignored.
        if (!(view.isPressed())) {
            return;
        }
        switch (view.getId()) {
            case R.id.set_protect: {
                MobClickUtil.mobClick(getContext(), "click_back_process");
                // The model is updated before the helper call and saved after the switch for
                // either toggle.
                userModel.isProtect = b;
                if (b) {
                    ProtectHelper.StartProtect(_ctx, UtilTool.getPackageInfos(_ctx));
                } else {
                    ProtectHelper.StopProtect(_ctx);
                }
            }
            break;
            case R.id.set_changename: {
                MobClickUtil.mobClick(getContext(), "click_change_name");
                userModel.isChangeName = b;
            }
            break;
        }
        // Saves the full model, so both flags are persisted even when only one changed.
        UserSpUtils.saveUserSettings(_ctx, userModel);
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
