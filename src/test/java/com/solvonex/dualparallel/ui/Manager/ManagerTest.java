/*
 * Checks Act_Manager, which lists clone files and installed clones with open, install and remove
 * buttons. setUp copies an asset to Line0101.bin in the external cache dir and installs CLONE with
 * that file as source, a made-up signature and a launcher activity. The test waits for the opening
 * scan's dialog to close and sees the empty state. It then feeds initComplete two rows by hand to
 * try each button, and finally sends package broadcasts to check that every rescan closes its own
 * dialog.
 */
package com.solvonex.dualparallel.ui.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.ui.Home.MakeCloneTest;
import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.util.ApkSearcher;
import com.solvonex.dualparallel.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * Package of the installed clone, also used for its launcher component and for the package:
     * URIs the broadcasts carry.
     */
    private static final String CLONE = "com.Lines.multplugin03";
    private Application app;
    private File cloneFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets external storage so that the cache dir holds only the file copied below.
        MakeCloneTest.phoneStorage();
        // A clone file, and an installed clone with a launcher, both signed by another key.
        cloneFile = new File(FileUtil.getExternalCacheDir(app), "Line0101.bin");
        MakeCloneTest.copy(app.getAssets().open("plugin_32.pro"), cloneFile);
        PackageInfo installed = new PackageInfo();
        installed.packageName = CLONE;
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = CLONE;
        installed.applicationInfo.sourceDir = installed.applicationInfo.publicSourceDir = cloneFile.getPath();
        // A three-byte signature that matches no real certificate.
        installed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName(CLONE, CLONE + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a launch intent resolve to CLONE's Main activity, which
        // the open button on the installed row starts.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /** Waits for every scan to close its own wait dialog. */
    private void awaitScan() throws InterruptedException {
        // Every dialog shown so far is checked, not only the latest, so an earlier scan left open
        // also fails. Each dialog gets up to 500 rounds of a 10 ms sleep plus a looper idle, about
        // 5 s, to close.
        for (Dialog wait : ShadowDialog.getShownDialogs()) {
            for (int i = 0; i < 500 && wait.isShowing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(wait.isShowing());
        }
    }

    private View row(RecyclerView list, int position, int id) {
        // Measuring and laying out at 720×1200 makes the RecyclerView create its row views;
        // position is a child index, which matches the adapter position here because both rows fit
        // on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void managerKeepsOnlyClonesOfTheNamedCertificateAndActsOnRows() throws Exception {
        Act_Manager manager = Robolectric.buildActivity(Act_Manager.class).setup().get();
        // The scan shows a ProgressDialog as soon as the activity is set up.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitScan();
        // Neither clone is signed with the certificate that ApkSearcher names.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rl_no_app).getVisibility());
        RecyclerView list = manager.findViewById(R.id.rcyclerview);
        assertEquals(View.GONE, list.getVisibility());

        AppBean file = new AppBean();
        file.appName = "Line01";
        file.filePath = cloneFile.getPath();
        file.isInstalled = ApkSearcher.UNINSTALLED;
        AppBean installed = new AppBean();
        installed.appName = "Line03";
        installed.packageName = CLONE;
        installed.isInstalled = ApkSearcher.INSTALLED;
        // Rows are given straight to initComplete, as if a scan had returned them: the file at
        // position 0 and the installed clone at position 1.
        manager.initComplete(Arrays.asList(file, installed));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.rl_no_app).getVisibility());

        // On a row that is not installed, manage_ok starts the package installer for its filePath.
        row(list, 0, R.id.manage_ok).performClick();
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("Line0101.bin"));

        // On the installed row, manage_ok opens the launcher activity registered in setUp, and
        // manage_no asks for uninstall through ACTION_DELETE with a package: URI.
        row(list, 1, R.id.manage_ok).performClick();
        assertEquals(new ComponentName(CLONE, CLONE + ".Main"), shadowOf(manager).getNextStartedActivity().getComponent());
        row(list, 1, R.id.manage_no).performClick();
        Intent uninstall = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + CLONE), uninstall.getData());

        // manage_no on the file row deletes the file, and a new scan is awaited afterwards.
        row(list, 0, R.id.manage_no).performClick();
        assertFalse(cloneFile.exists());
        awaitScan();

        // a replace sends removed, added and replaced at once: each rescan closes its own dialog
        Dialog before = ShadowDialog.getLatestDialog();
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:" + CLONE)));
        }
        // A single idle delivers all three broadcasts; a new latest dialog shows that a rescan
        // began.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != before);
        awaitScan();
    }
}
