/*
 * Sends a broadcast carrying a boolean protect flag to one fixed receiver class inside each listed
 * package whose name contains "multplugin". StartProtect turns the flag on for a list the caller
 * supplies, and StopProtect turns it off for the list UtilTool.getPackageInfos returns.
 */
package com.solvonex.dualparallel.Protect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.solvonex.dualparallel.util.UtilTool;

import java.util.List;

/**
 * Turns the clones' background protection on or off through their protect receiver.
 */
public class ProtectHelper {
    public static final String PROTECT_RECEIVER = "com.huihu.multplugin.testrec";
    public static final String PROTECT_ACTION = "com.huihu.multplugin.protect";
    public static final String EXTRA_PROTECT = "protect";

    public static void StartProtect(Context context, List<PackageInfo> packages) {
        send(context, packages, true);
    }

    public static void StopProtect(Context context) {
        send(context, UtilTool.getPackageInfos(context), false);
    }

    private static void send(Context context, List<PackageInfo> packages, boolean protect) {
        for (PackageInfo info : packages) {
            // Other packages get no broadcast, so a list mixing clones and unrelated packages can
            // be passed in.
            if (!info.packageName.contains("multplugin")) {
                continue;
            }
            Intent intent = new Intent(PROTECT_ACTION);
            // The explicit component addresses only that receiver class in that one package.
            intent.setComponent(new ComponentName(info.packageName, PROTECT_RECEIVER));
            intent.putExtra(EXTRA_PROTECT, protect);
            context.sendBroadcast(intent);
        }
    }
}
