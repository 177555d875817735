/*
 * Drives the clone build end to end on a Robolectric device. setUp prepares storage, permissions,
 * a connected network and an installed LINE package whose APK is a copied asset, then switches
 * purchases to paid before building Act_Main. Each test clicks main_make and pumps the main looper
 * through runUntilStarted, which records the highest make_progress value and returns the first
 * activity Act_Main starts. The tests then check the built .bin in the external cache dir, the
 * order table, and what a stop or a failing step leaves behind. tearDown switches paid purchases
 * back off.
 */
package com.solvonex.dualparallel.ui.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.apksig.ApkVerifier;
import com.android.vending.billing.PlayBillingService;
import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.db.OrderDataDbHelper;
import com.solvonex.dualparallel.db.UserSpUtils;
import com.solvonex.dualparallel.bean.UserModel;
import com.solvonex.dualparallel.util.ChangeImgTool;
import com.solvonex.dualparallel.util.FileUtil;
import com.solvonex.dualparallel.util.SignUtil;
import com.solvonex.dualparallel.widget.ErrorTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Make, end to end, from Act_Main's button: the device around the app has Line installed (its APK
 * a real file), storage permission granted, a network, and a purchase that the billing stand-in
 * is set to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeCloneTest {
    /**
     * Package of the app being cloned: prepareDevice installs it, and the order checks look orders
     * up by it.
     */
    static final String LINE = "jp.naver.line.android";
    private Application app;
    private Act_Main act;
    /**
     * Highest make_progress value seen by runUntilStarted. It stays 0 if the bar never moved,
     * which the first test rejects; JUnit makes a new instance for each test, so it starts at 0
     * every time.
     */
    private int maxProgress;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Device state is set before buildActivity, so the activity's lifecycle callbacks already
        // see the permissions, network and installed package.
        prepareDevice(app);
        // With this set, launchPurchaseFlow answers RESULT_OK with a fresh "GPA." order id instead
        // of RESULT_ERROR, so Make can get past the purchase.
        PlayBillingService.setPaidForTest(true);
        act = Robolectric.buildActivity(Act_Main.class).setup().get();
    }

    @After
    public void tearDown() {
        // paidForTest is a static field, so it is cleared here rather than left set after this
        // class's tests.
        PlayBillingService.setPaidForTest(false);
    }

    /**
     * Storage laid out as on a phone (…/Android/data/<pkg>-cache), permission, network, Line. The
     * storage path stays the same between tests, as FileProvider keeps the roots it first saw.
     */
    static void prepareDevice(Application app) throws Exception {
        phoneStorage();
        shadowOf(app).grantPermissions(MainModel.permissions);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File lineApk = new File(app.getFilesDir(), "line.apk");
        // The asset is copied to a real file so the package's source dir below names something the
        // build can read as the APK.
        copy(app.getAssets().open("plugin_64.pro"), lineApk);
        PackageInfo line = new PackageInfo();
        line.packageName = LINE;
        line.applicationInfo = new android.content.pm.ApplicationInfo();
        line.applicationInfo.packageName = LINE;
        // Both source paths point at the copy.
        line.applicationInfo.sourceDir = line.applicationInfo.publicSourceDir = lineApk.getPath();
        shadowOf(app.getPackageManager()).installPackage(line);
    }

    public static void phoneStorage() {
        // The path is fixed under java.io.tmpdir; deleting and recreating it clears whatever
        // earlier tests built while keeping the path the same.
        File storage = new File(System.getProperty("java.io.tmpdir"), "sdcard/Android/data");
        FileUtil.DeleteFile(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    public static void copy(InputStream in, File to) throws Exception {
        try (FileOutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            // read into a non-empty buffer returns -1 at end of stream and otherwise at least one
            // byte, so "> 0" stops exactly at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        in.close();
    }

    /** Runs the main looper until the activity starts something, or until the timeout. */
    private Intent runUntilStarted(long millis) throws Exception {
        ProgressBar bar = act.findViewById(R.id.make_progress);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Each pass moves the main looper's clock on by 100 ms so posted and delayed UI work
            // runs, then samples the bar. The 20 ms real sleep below gives work off the main
            // thread time to advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            maxProgress = Math.max(maxProgress, bar.getProgress());
            // getNextStartedActivity consumes the intent, so a later call will not see the same
            // start again.
            Intent started = shadowOf(act).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        // null means nothing was started before the deadline; the stop test relies on this.
        return null;
    }

    private File built(String name) {
        // Built clones are looked for in FileUtil's external cache dir, which lies under the
        // storage set by phoneStorage.
        return new File(FileUtil.getExternalCacheDir(app), name);
    }

    @Test
    public void makeBuildsSignedCloneAndOpensInstaller() throws Exception {
        act.findViewById(R.id.main_make).performClick();
        Intent installer = runUntilStarted(30000);
        assertNotNull("installer not started", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file name is the label followed by the clone number: "Line01" + "01" gives
        // Line0101.bin for the first clone.
        assertTrue(installer.getData().getPath().endsWith("Line0101.bin"));
        assertTrue("progress never shown", maxProgress > 0);

        File clone = built("Line0101.bin");
        // GET_PROVIDERS fills info.providers, which the authority checks below iterate.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(clone.getPath(), PackageManager.GET_PROVIDERS);
        assertEquals("com.Lines.multplugin01", info.packageName);
        assertEquals("Line01", info.applicationInfo.nonLocalizedLabel.toString());
        List<String> authorities = new ArrayList<>();
        for (ProviderInfo p : info.providers) {
            authorities.add(p.authority);
        }
        // Provider authorities must be unique on a device, so each one is carried under the
        // clone's package name.
        assertTrue(authorities.toString(), authorities.contains("com.Lines.multplugin01.virtual.service.BinderProvider"));
        assertTrue(authorities.contains("com.Lines.multplugin01.fileProvider"));
        assertTrue(authorities.contains("com.Lines.multplugin01.virtual_stub_0"));

        // apksig checks the archive's signature; only the V1 (JAR) scheme is asserted.
        assertTrue(new ApkVerifier.Builder(clone).build().verify().isVerifiedUsingV1Scheme());
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(app.getAssets().open("docX00JYS.pro"), "KEYSTORE_PASSWORD".toCharArray());
        // The expected certificate is alias multopen in the JKS keystore asset; its encoded bytes'
        // MD5 must equal what SignUtil reads from the clone, tying the clone to that key.
        assertEquals(ChangeImgTool.md5(ks.getCertificate("multopen").getEncoded()), SignUtil.getUninstallSign(clone.getPath()));

        OrderDataDbHelper orders = new OrderDataDbHelper(app);
        assertNull(orders.getUnCompleteOrder(LINE));
        // A successful build leaves no pending order for LINE, and the first stored order has
        // status 1.
        assertEquals(1, orders.findAllOrders().get(0).orderStatus);
        orders.closeDB();

    }

    /** With rename on, Make asks for a name: a typed one labels the clone, an empty one keeps the default. */
    @Test
    public void renameOnUsesTheTypedNameAndNumbersTheNextBuild() throws Exception {
        UserModel settings = new UserModel();
        settings.isChangeName = true;
        // Settings are saved before the click so that Make sees isChangeName and opens the name
        // prompt.
        UserSpUtils.saveUserSettings(app, settings);
        // The first pass types "Work", the second leaves the field empty; both must reach the
        // installer.
        for (String typed : new String[]{"Work", ""}) {
            act.findViewById(R.id.main_make).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.prompt_name)).setText(typed);
            // right_rl confirms the prompt and lets the build go on.
            prompt.findViewById(R.id.right_rl).performClick();
            assertNotNull(runUntilStarted(30000));
        }
        // A typed name becomes both label and file prefix: "Work" + "01" gives Work01.bin.
        PackageInfo work = app.getPackageManager().getPackageArchiveInfo(built("Work01.bin").getPath(), 0);
        assertEquals("Work", work.applicationInfo.nonLocalizedLabel.toString());
        // An empty name falls back to the default: the second clone gets number 02, label Line02,
        // package multplugin02 and file Line0202.bin.
        PackageInfo second = app.getPackageManager().getPackageArchiveInfo(built("Line0202.bin").getPath(), 0);
        assertEquals("com.Lines.multplugin02", second.packageName);
        assertEquals("Line02", second.applicationInfo.nonLocalizedLabel.toString());
    }

    @Test
    public void stopDuringBuildStartsNoInstallerAndCallsNothingBack() throws Exception {
        act.findViewById(R.id.main_make).performClick();
        // title_back is pressed right after Make, while the build is underway.
        act.findViewById(R.id.title_back).performClick();
        File cache = FileUtil.getExternalCacheDir(app);
        OrderDataDbHelper orders = new OrderDataDbHelper(app);
        // The stopped build still runs to its end, completes the order and then drops its output.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && (orders.getUnCompleteOrder(LINE) != null || cache.list().length > 0); ) {
            // Only real time passes here, with no looper idling, until the order is no longer
            // pending and the cache dir is empty, or until 30 s have passed.
            Thread.sleep(50);
        }
        orders.closeDB();
        // An empty cache dir shows the stopped build's output was dropped.
        assertEquals(0, cache.list().length);
        // A further second of looper time must still start nothing.
        assertNull(runUntilStarted(1000));
        // A stop is not reported as an error.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorTipDialog);
    }

    @Test
    public void failingStepShowsItsMessageAndRemovesWorkingFolder() throws Exception {
        act.findViewById(R.id.main_make).performClick();
        // The pending order vanishes while the build runs: its last step fails.
        OrderDataDbHelper.completeOneOrder(app, LINE);
        Dialog dialog = null;
        // Unlike the stop test, this loop idles the main looper each pass, so that UI work posted
        // by the failing build can show its dialog.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !(dialog instanceof ErrorTipDialog); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertTrue(dialog instanceof ErrorTipDialog);
        // The dialog shows the failing step's own message, full-width comma included.
        assertEquals("Order is not exist，Please try again",
                ((TextView) dialog.findViewById(R.id.tip_content)).getText().toString());
        // The working folder is gone, and no installer was started.
        assertEquals(0, FileUtil.getExternalCacheDir(app).list().length);
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
