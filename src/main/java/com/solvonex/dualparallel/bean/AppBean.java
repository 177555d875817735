/*
 * Holds one app's metadata, either for an installed package or for an APK archive on disk;
 * isInstalled decides which. getAppIcon loads the icon once and keeps it in appDrawable.
 */
package com.solvonex.dualparallel.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.solvonex.dualparallel.util.ApkSearcher;

public class AppBean {
    public String appName;// 应用名称
    public String packageName;
    public String filePath;

    /**
     * Only ApkSearcher.UNINSTALLED (1) takes the archive path in getAppIcon. Any other value is
     * looked up by package name.
     */
    public int isInstalled;//=1表示apk包，=0表示普通app

    public Drawable appDrawable;
    public String makepackage;


    public String appSize;
    public int versionCode;
    public String versionName;
    public String origenal_pkName;
    public String installed_time;
    public int  isInHome;
    public int  isUpgrade;
    public String MD5;
    /**
     * Starts as an empty string rather than null.
     */
    public String appLauncherClassName="";
    public int jyvercode;


    /**
     * Returns the cached icon if one is set. Otherwise it loads it from the archive at filePath or
     * from the installed packageName. It returns null when the archive can't be parsed or the
     * package isn't found, and a later call tries again.
     */
    public Drawable getAppIcon(Context context) {
        if (appDrawable != null) {
            return appDrawable;
        }
        PackageManager pm = context.getPackageManager();
        if (isInstalled == ApkSearcher.UNINSTALLED) {
            PackageInfo pi = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (pi == null) {
                return null;
            }
            ApplicationInfo appInfo = null;
            {
                appInfo = pi.applicationInfo;
                // Pointing both source paths at the archive lets PackageManager read the icon from
                // an APK that was never installed.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
            }
            appDrawable = pm.getApplicationIcon(appInfo);
        } else {
            try {
                appDrawable = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appDrawable;
    }
}
