/*
 * Drives the home screen Act_Main inside Robolectric and follows what it opens: the more popup
 * with share and about, settings, the share target list, the make flow and exit by back. Each test
 * builds a fresh activity in setUp. Screens opened from home are read from the next started intent
 * and built with that same intent. Shadows stand in for package, connectivity, permission and
 * broadcast state, so each gate of the make flow can be passed in turn.
 */
package com.solvonex.dualparallel.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.PlayBillingService;
import com.solvonex.dualparallel.Protect.ProtectHelper;
import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.bean.UserModel;
import com.solvonex.dualparallel.db.UserSpUtils;
import com.solvonex.dualparallel.ui.About.Act_About;
import com.solvonex.dualparallel.ui.MyApp;
import com.solvonex.dualparallel.ui.Set.Act_Setting;
import com.solvonex.dualparallel.ui.Share.Act_Share;
import com.solvonex.dualparallel.util.FileUtil;
import com.solvonex.dualparallel.widget.ErrorTipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Act_Main as the manifest starts it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private Application app;
    private Act_Main act;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so its controls are ready to
        // click.
        act = Robolectric.buildActivity(Act_Main.class).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Class<T> cls) {
        // Fails unless home's next started activity is the expected class, and then builds that
        // screen from the same intent.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void assertClosesWithSlide(Activity screen, int backId) {
        screen.findViewById(backId).performClick();
        assertTrue(screen.isFinishing());
        // The back control finishes the screen with a slide in from the left and out to the right.
        assertEquals(R.anim.slide_in_from_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_to_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    private String errorShown() {
        // Errors must appear as an ErrorTipDialog, and the text comes from its tip_content view.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorTipDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_content)).getText().toString();
    }

    @Test
    public void startShowsHomeUnderMyApp() {
        assertTrue(app instanceof MyApp);
        // The application is MyApp, the same object that MyApp.getApp returns, and it has its
        // appOpenManager set up.
        assertSame(app, MyApp.getApp());
        assertNotNull(((MyApp) app).appOpenManager);
        assertEquals("Make", text(act, R.id.main_make));
        for (int id : new int[]{R.id.btn_more, R.id.settings, R.id.management}) {
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
        }
    }

    @Test
    public void moreOpensShareAndAboutAndEachBackSlidesOut() {
        act.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.share).performClick();
        // Choosing share closes the popup before the share screen opens.
        assertFalse(popup.isShowing());
        assertClosesWithSlide(next(Act_Share.class), R.id.title_back);

        act.findViewById(R.id.btn_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.about).performClick();
        Act_About about = next(Act_About.class);
        assertEquals("Version 1.0", text(about, R.id.about_version));
        assertClosesWithSlide(about, R.id.title_back);

        act.findViewById(R.id.settings).performClick();
        assertClosesWithSlide(next(Act_Setting.class), R.id.title_back);
    }

    @Test
    public void shareListsTextTargetsAndSendsToThePickedOne() throws Exception {
        PackageManager pm = app.getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Two fake activities accept plain-text ACTION_SEND, so the share list should show exactly
        // two targets.
        for (String pkg : new String[]{"com.example.mail", "com.example.chat"}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".SendActivity");
            shadowOf(pm).addActivityIfNotPresent(cn);
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
        Act_Share share = Robolectric.buildActivity(Act_Share.class).setup().get();
        ListView list = share.findViewById(R.id.act_share_list);
        // Idles the main looper up to 100 times until both rows are present, which gives a list
        // filled off the main thread time to post its result.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the second row sends plain-text ACTION_SEND with the share message straight to
        // that row's activity.
        shadowOf(list).performItemClick(1);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Line accounts"));
        assertTrue(sent.getComponent().getClassName().endsWith(".SendActivity"));
    }

    @Test
    public void settingsShowSavedStateAndSaveTouchesAndRunProtect() {
        UserModel saved = new UserModel();
        saved.isChangeName = true;
        UserSpUtils.saveUserSettings(app, saved);
        PackageInfo clone = new PackageInfo();
        clone.packageName = "com.Lines.multplugin01";
        // Installing a package under the clone's name gives the protect broadcast a target.
        shadowOf(app.getPackageManager()).installPackage(clone);

        act.findViewById(R.id.settings).performClick();
        Act_Setting settings = next(Act_Setting.class);
        ToggleButton rename = settings.findViewById(R.id.set_changename);
        ToggleButton protect = settings.findViewById(R.id.set_protect);
        assertTrue(rename.isChecked());
        assertFalse(protect.isChecked());

        // Protect is turned on and then off. Each click saves the new state and sends the clone's
        // protect receiver that state in EXTRA_PROTECT. The default !on makes a missing extra fail
        // the check.
        for (boolean on : new boolean[]{true, false}) {
            // The toggle is marked pressed before the click, as a real touch would leave it.
            protect.setPressed(true);
            protect.performClick();
            assertEquals(on, UserSpUtils.isProtect(app));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            assertEquals(new ComponentName("com.Lines.multplugin01", ProtectHelper.PROTECT_RECEIVER), last.getComponent());
            assertEquals(on, last.getBooleanExtra(ProtectHelper.EXTRA_PROTECT, !on));
        }
        rename.setPressed(true);
        rename.performClick();
        assertFalse(UserSpUtils.isChangeName(app));
    }

    @Test
    public void makeGatesPermissionThenNetworkThenLineThenPayment() throws Exception {
        // The first tap without permissions shows an alert, and its positive button requests them
        // with code 321.
        act.findViewById(R.id.main_make).performClick();
        AlertDialog goToSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(goToSettings.isShowing());
        goToSettings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(321, shadowOf(act).getLastRequestedPermission().requestCode);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(MainModel.permissions);
        // With permission granted but no active network, the network error is shown.
        act.onRequestPermissionsResult(321, MainModel.permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Please check your \nnetwork...", errorShown());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once connected, the next gate is the install-first error because the target app is
        // missing.
        act.findViewById(R.id.main_make).performClick();
        assertEquals("Please install the \nofficial Line First！", errorShown());

        // The device is prepared as MakeCloneTest does, and payment is forced to fail.
        MakeCloneTest.prepareDevice(app);
        PlayBillingService.setPaidForTest(false);
        act.findViewById(R.id.main_make).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed payment shows Pay fail, hides the progress bar and leaves the external cache
        // dir empty, so no build output remains.
        assertEquals("Pay fail", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.findViewById(R.id.make_progress).getVisibility());
        assertEquals(0, FileUtil.getExternalCacheDir(app).list().length);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back press only shows the exit hint, and the second one finishes the screen.
        act.onBackPressed();
        assertEquals(app.getString(R.string.click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
