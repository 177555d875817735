/*
 * Static helpers for screens and for the clone build: starting activities, debouncing taps,
 * converting dp to px, showing toasts, and checking network and heap headroom. It also reads an
 * installed package's APK path and the native-library ABIs inside an APK. The ABI string from
 * getABIsFromApk is the input isVM64 expects. Only isFastClick keeps state, in a static field
 * shared by every caller on any screen.
 */
package com.solvonex.dualparallel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UtilTool {
    /**
     * A build needs at least this much free heap.
     */
    private static final long MIN_FREE_MEMORY = 16 * 1024 * 1024;
    /**
     * Starts at 0, so the first isFastClick call always measures a gap far above one second and
     * returns false.
     */
    private static long lastClickTime = 0;

    public static void startAct(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * True when the previous call was less than a second ago.
     */
    public static boolean isFastClick() {
        // Wall-clock time, so a change to the system clock can shift the one-second window.
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 1000;
        // Updated even when the call is judged fast. Taps arriving every 900 ms therefore all
        // count as fast, because each one restarts the window.
        lastClickTime = time;
        return fast;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example,
        // 10.25 dp at density 2.0 gives 20.5, then 21.0 after the 0.5, which casts to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both end up as "not available".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否有足够的内存制作分身
     */
    public static boolean hasEnoughMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Heap still obtainable is the room up to maxMemory plus the free part of what is already
        // allocated. Example: max 256 MB, total 100 MB, free 20 MB gives 256 − 100 + 20 = 176 MB,
        // which passes the 16 MB floor.
        long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        return free >= MIN_FREE_MEMORY;
    }

    /**
     * The APK path of an installed package, or null when it is not installed.
     */
    public static String getInstalledAppPath(Context context, String packageName) {
        try {
            // sourceDir is the base APK. Split APKs of the package are not included.
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The ABIs that an APK holds native libraries for (lib/&lt;abi&gt;/), comma separated; empty
     * when it has none or cannot be read.
     */
    public static String getABIsFromApk(String apkPath) {
        // A TreeSet both removes duplicates and sorts. Entries lib/x86/a.so, lib/arm64-v8a/a.so
        // and lib/arm64-v8a/b.so give "arm64-v8a,x86".
        TreeSet<String> abis = new TreeSet<String>();
        if (apkPath == null) {
            return "";
        }
        try {
            ZipFile zip = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String[] parts = entries.nextElement().getName().split("/");
                // More than two parts means a file inside lib/<abi>/. A bare "lib/" or "lib/x"
                // entry is not counted.
                if (parts.length > 2 && parts[0].equals("lib")) {
                    abis.add(parts[1]);
                }
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return TextUtils.join(",", abis);
    }

    /**
     * True when the ABI list names a 64-bit ABI (arm64-v8a, x86_64).
     */
    public static boolean isVM64(String abis) {
        // Any ABI name containing "64", such as arm64-v8a or x86_64, makes the list count as
        // 64-bit. Null counts as not 64-bit.
        return abis != null && abis.contains("64");
    }

    public static List<PackageInfo> getPackageInfos(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }
}
