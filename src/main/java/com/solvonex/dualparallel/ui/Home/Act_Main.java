/*
 * Main screen of the app and the view half of an MVP pair. onCreate builds a MainPresenterImpl,
 * which hands itself back through setPresenter, and only then are click listeners wired, so
 * mPresenter is set before any click arrives. Clicks either open another screen or call the
 * presenter's startMult/stopMult. The presenter then drives this class back through the MainView
 * methods: dialogs, the progress widget and the name prompt. Permission and settings results
 * return here under the request codes 321 and 123 that MainModel uses, and a granted permission
 * re-enters startMult.
 */
package com.solvonex.dualparallel.ui.Home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.abs.BaseActivity;
import com.solvonex.dualparallel.abs.CallBackLisenter;
import com.solvonex.dualparallel.bean.PopupModel;
import com.solvonex.dualparallel.ui.About.Act_About;
import com.solvonex.dualparallel.ui.Manager.Act_Manager;
import com.solvonex.dualparallel.ui.Set.Act_Setting;
import com.solvonex.dualparallel.ui.Share.Act_Share;
import com.solvonex.dualparallel.util.MLog;
import com.solvonex.dualparallel.util.MobClickUtil;
import com.solvonex.dualparallel.util.PayHelper;
import com.solvonex.dualparallel.util.PopupUtils;
import com.solvonex.dualparallel.util.UtilTool;
import com.solvonex.dualparallel.widget.ErrorTipDialog;
import com.solvonex.dualparallel.widget.MakeAnimLayout;
import com.solvonex.dualparallel.widget.PopupDialog;
import com.solvonex.dualparallel.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

 /**
  * Receives clicks from its own buttons, from the popup rows, and through makeAnim's make
  * listener.
  */
 public class Act_Main extends BaseActivity implements MainContract.MainView, View.OnClickListener {
    private ProgressDialog progressDialog;

    /**
     * Passed to PayHelper.pay as the request code; every activity result is offered to PayHelper
     * first.
     */
    public static final int REQUEST_CODE = 1001;
    private MakeAnimLayout makeAnim;
    private MainContract.MainPresenter mPresenter;
    private PopupDialog popupDialog;
    /**
     * Kept so onActivityResult can close the settings-tip dialog once permission has been granted.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // start() calls setPresenter(this) on this activity, so mPresenter is assigned before
        // initView runs.
        new MainPresenterImpl(this).start();
        initView();
    }

 
    private void initView() {
        this.findViewById(R.id.btn_more).setOnClickListener(this);
        this.findViewById(R.id.settings).setOnClickListener(this);
        this.findViewById(R.id.management).setOnClickListener(this);
        this.findViewById(R.id.title_back).setOnClickListener(this);
        makeAnim = findViewById(R.id.makeAnim);
        makeAnim.setMakeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                UtilTool.startAct(getActivity(), Act_Share.class);
                hidePoupWindow();
                break;
            case R.id.about:
                MobClickUtil.mobClick(this, "click_set_about");
                UtilTool.startAct(getActivity(), Act_About.class);
                hidePoupWindow();
                break;
            case R.id.btn_more:
                showPoupWindow();
                break;
            case R.id.main_make:
                // The fast-click check only suppresses the analytics event; startMult still runs
                // on every click.
                if (!UtilTool.isFastClick()) {
                    MobClickUtil.mobClick(this, "click_build_app");
                }
                mPresenter.startMult();
                break;
            case R.id.management:
                MobClickUtil.mobClick(this, "click_set_manager");
                UtilTool.startAct(getActivity(), Act_Manager.class);
                break;

            // Stops any running build through the presenter and model; it does nothing if no build
            // has started.
            case R.id.title_back:
                mPresenter.stopMult();
                break;
            case R.id.settings:
                MobClickUtil.mobClick(this, "click_set_setting");
                UtilTool.startAct(getActivity(), Act_Setting.class);
                break;
        }

    }

    @Override
    public void showPoupWindow() {
        // Each call builds a new PopupDialog and overwrites popupDialog. The popup is anchored 5dp
        // from the right and 25dp from the top of the window's root view, with content sized to
        // wrap.
        Context context = getContext();
        PopupModel model = new PopupModel();
        model.setyPos(UtilTool.dip2px(context, 25));
        model.setxPos(UtilTool.dip2px(context, 5));
        model.setvHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        model.setvWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        model.setContentView(R.layout.pop_window);
        popupDialog = PopupUtils.createPopupDialog(context, model);
        popupDialog.showAtLocation(this.getWindow().getDecorView().getRootView(), Gravity.TOP | Gravity.RIGHT, model.getxPos(), model.getyPos());
        View view = popupDialog.getContentView();
        TextView share = view.findViewById(R.id.share);
        TextView about = view.findViewById(R.id.about);
        TextView checkForUpdates = view.findViewById(R.id.check_for_updates);
        // The popup rows share this activity's onClick. The share and about cases close the popup
        // after starting their screen.
        share.setOnClickListener(this);
        about.setOnClickListener(this);
        checkForUpdates.setOnClickListener(this);
    }

    @Override
    public void hidePoupWindow() {
        // popupDialog stays null until the menu has been shown once.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    @Override
    public void hideMakeProgress() {
        makeAnim.makeStoped();
    }

    @Override
    public void showErrorDialog(String errorInfo) {
        // The content starts empty and is filled with errorInfo right after show. Closing the
        // dialog is left to its own listener.
        final ErrorTipDialog errorDialog = new ErrorTipDialog(getActivity(), R.style.MyDialog,"");
        errorDialog.show();
        errorDialog.setContent(errorInfo);
        errorDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
    }

    @Override
    public void showChangeNameDialog(final CallBackLisenter callBackLisenter) {
        // Text-input prompt whose left button only dismisses it. The right button passes the typed
        // name to the callback, and the presenter then starts the build.
        final PromptDialog promptDialog = new PromptDialog(getActivity(), R.style.MyDialog, getContext().getResources().getString(R.string.prompt_ed_title), null, "Cancel", "OK", PromptDialog.TYPE_INPUT);
        promptDialog.show();
        promptDialog.setPromoteListener(new PromptDialog.PromptDidlogListener() {
            @Override
            public void onClick(View clickView) {
                switch (clickView.getId()) {
                    case R.id.left_rl:
                        promptDialog.dismiss();
                        break;
                    case R.id.right_rl:
                        // The name is read before dismiss, so the callback gets the text still in
                        // the field.
                        String s = promptDialog.getName();
                        callBackLisenter.onSuccess(s);
                        promptDialog.dismiss();
                        break;
                }
            }
        });

        // Only a real cancel, such as Back or a tap outside, resets the build animation. The left
        // button calls dismiss, which does not fire this listener.
        promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideMakeProgress();
            }
        });
        promptDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the code MainModel.startRequestPermission uses. Only the first result, storage
        // write access, is checked.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The rationale check is true after an ordinary denial, so the toast appears.
                // After a "don't ask again" denial it is false, and nothing is shown.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(this, getText(R.string.open_permissions), Toast.LENGTH_SHORT).show();
                }
            } else {
                // With permission granted, the whole startMult pipeline is retried from the start.
                mPresenter.startMult();
                UtilTool.showToast(this, R.string.permission_success);
            }
        }

    }

    @Override
    public void showDialogTipUserGoToAppSettting(final CallBackLisenter callBackLisenter) {
        String title = getResources().getString(R.string.permissions_not_available);
        String message = getResources().getString(R.string.get_permission_tip);
        String positive = getResources().getString(R.string.open_now);
        String negative = getResources().getString(R.string.cancel);

        // Not cancelable, so the user must pick a button. The positive button's callback makes the
        // presenter request the permission. The negative button only shows a toast.
        dialog = new AlertDialog.Builder(Act_Main.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBackLisenter.onSuccess("");
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Act_Main.this, getText(R.string.open_permissions), Toast.LENGTH_SHORT).show();
                    }
                })
                .setCancelable(false)
                .show();


    }


    @Override
    public void showProgressDialog() {
        // Resets the widget to 0 each time a build starts, so an earlier build's value does not
        // carry over.
        makeAnim.makeStarted();
        makeAnim.setProgress(0);
    }

    @Override
    public void setMakeProgress(int progress) {
        // Guards calls that arrive before initView has assigned makeAnim.
        if (makeAnim != null) {
            makeAnim.setProgress(progress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.e("FFF", "onActivityResult-requestCode-- >" + requestCode);
        // A true return means the payment library consumed the result, so nothing else runs.
        if (PayHelper.getInstance().handlerResult(requestCode, resultCode, data)) {
            //交由支付sdk处理
        } else if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 123 is the code MainModel.goToAppSetting uses. Permission is checked again because
            // the user may have changed it in system settings.
            if (ContextCompat.checkSelfPermission(this, MainModel.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                // Closes the settings-tip dialog if it is still open. The build is not restarted
                // here.
                if(null!=dialog&&dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilTool.showToast(this, R.string.permission_success);
            }
        }
    }

    @Override
    public void setPresenter(MainContract.MainPresenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Time of the last Back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Two Back presses within 2000 ms exit. For example, a press at t=10000 shows the toast
        // and stores 10000. A press at 11500 differs by 1500, so the activity finishes. A press at
        // 12500 would differ by 2500 and only show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            UtilTool.showToast(getContext(), R.string.click_to_exit);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for Umeng session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    /**
     * Returns true when str1 is at or before str2; false when either fails to parse.
     */
    public boolean isDate2Bigger(String str1, String str2) {
        boolean isBigger = false;
        // A new formatter on every call, using the default locale and time zone. The pattern
        // requires both date and time parts.
        java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt1 = null;
        Date dt2 = null;
        // If str1 fails to parse, str2 is never parsed. Both dates then stay null, and the method
        // returns false.
        try {
            dt1 = df.parse(str1);
            dt2 = df.parse(str2);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        // The comparison is inclusive, so two identical timestamps return true.
        if (dt1 != null && dt2 != null && dt1.getTime() <= dt2.getTime()) {
            isBigger = true;
        }
        return isBigger;
    }

}
