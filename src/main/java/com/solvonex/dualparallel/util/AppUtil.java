/*
 * Static helpers over PackageManager and intents: check whether a package is installed, hand an
 * APK to the system installer through a FileProvider URI, open the uninstall screen for a package,
 * launch an app, and delete a file.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtil {
    private static final String FILE_PROVIDER = "com.solvonex.dualparallel.fileprovider";

    public static boolean isAppExistWithPkg(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Hands a built clone (an APK named .bin) to the system installer.
     */
    public static void installBinFilePath(Context context, String filePath) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // in a path it shares; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start it, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean deleteApkFile(String filePath) {
        // False when nothing was deleted, including when the file is missing.
        return new File(filePath).delete();
    }

    public static void unInstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity; in that case nothing
        // happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
