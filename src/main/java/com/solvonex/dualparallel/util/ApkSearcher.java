/*
 * Collects AppBean records for plugin packages whose names contain "multplugin", both from .apk
 * and .bin archives under a storage directory and from installed packages. Each public entry point
 * clears the shared myApps list and sets mSearchType, then calls findApkFile before
 * addInstalledApp. Both read mSearchType to pick their package filter, and addInstalledApp depends
 * on the archives already being in the list so it can mark those that are installed.
 * getManagerList keeps only entries with a fixed signature, and getMultNumer picks the lowest
 * plugin number still free.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.bean.CommonBean;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ApkSearcher {
    /**
     * Values stored in AppBean.isInstalled; nothing here assigns INSTALLED_UPDATE.
     */
    public static int INSTALLED = 0;
    public static int UNINSTALLED = 1;
    public static int INSTALLED_UPDATE = 2;
    /**
     * Values for mSearchType, which selects the package-name filter used while building myApps.
     */
    public static int SEARCH_MANAGER = 0;
    public static int SEARCH_NUMBER = 1;
    private int mSearchType;
    private final Context mContext;
    /**
     * Shared by every call on this instance and returned directly, so a later call empties and
     * refills a list the caller may still hold.
     */
    private List<AppBean> myApps = new ArrayList<>();

    public ApkSearcher(Context context) {
        mContext = context;
    }

    /**
     * Runs a full getManagerList scan and counts the entries found only as archives; an archive
     * whose package is also installed counts as installed.
     */
    public int getUninstallNumber() {
        List<AppBean> list = getManagerList();
        int number = 0;
        for (AppBean bean : list) {
            if (bean.isInstalled == UNINSTALLED) {
                number = number + 1;
            }
        }
        return number;
    }

    public List<AppBean> getManagerList() {
        myApps.clear();
        // Must be set before the scan, since findApkFile and addInstalledApp read it to choose
        // which package names to keep.
        mSearchType = SEARCH_MANAGER;
        File file =  FileUtil.getExternalCacheDir(mContext);
        findApkFile(file);
        addInstalledApp();

        Iterator<AppBean> iterator = myApps.iterator();
        while (iterator.hasNext()) {
            // The signature stays "" for any isInstalled value other than INSTALLED or
            // UNINSTALLED, so such an entry fails the match and is removed.
            String sign = "";
            AppBean bean = iterator.next();
            if (bean.isInstalled == UNINSTALLED) {
                sign = SignUtil.getUninstallSign(bean.filePath);
            }else if (bean.isInstalled == INSTALLED) {
                sign = SignUtil.getSign(mContext, bean.packageName);
            }
            // Compared case-insensitively against a fixed value, so only entries whose signature
            // equals it stay in the list.
            if (!sign.toLowerCase().equals("5A18139DC2CEC88480E14470C4FA6A7C".toLowerCase())) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking myApps.
                iterator.remove();
            }
        }
        return myApps;
    }

    /**
     * Returns the lowest number from 1 to 99 that no found plugin package uses, padded to two
     * digits below 10.
     */
    public String getMultNumer() {
        myApps.clear();
        mSearchType = SEARCH_NUMBER;
        // Scans from the external storage root, unlike getManagerList, and keeps any package
        // containing "multplugin".
        File file =  Environment.getExternalStorageDirectory();
        findApkFile(file);
        addInstalledApp();
        try {
            // Traced: plugins ending in "01" and "02" give i=1 and i=2 as taken, and i=3 is free,
            // so "03" is returned.
            for (int i = 1; i < 100; i++) {
                boolean hasNum = false;
                for (int j = 0; j < myApps.size(); j++) {
                    int markerIndex = myApps.get(j).packageName.indexOf("multplugin");
                    int num;
                    try {
                        // 10 is the length of "multplugin", so the text after the marker is
                        // parsed, e.g. "com.x.multplugin07" gives "07", which parses to 7.
                        num = Integer.parseInt(myApps.get(j).packageName.substring(markerIndex + 10));
                    } catch (NumberFormatException e) {
                        // A name with no number after the marker takes no number.
                        continue;
                    }
                    if (i == num) {
                        hasNum = true;
                        break;
                    }
                }
                if (!hasNum) {
                    if (i < 10) {
                        return "0" + i;
                    } else {
                        return i + "";
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when 1 to 99 are all taken or an exception was caught, and then the value is not
        // padded.
        return "1";
    }

    private FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return isNeedSearchPath(pathname);
        }
    };

    /**
     * Walks the tree from filePath and adds one UNINSTALLED bean per new package read from a
     * matching archive. The first archive found for a package wins, and any exception while
     * reading an archive skips just that file.
     */
    private void findApkFile(File filePath) {
        if (filePath.isFile()) {
            try {
                if (!isCorrectFile(filePath)) {
                    return;
                }
                AppBean appBean = new AppBean();
                String path = filePath.getAbsolutePath();
                PackageManager pm = mContext.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (packageInfo == null || applicationInfo == null) {
                    return;
                }
                String packageName = packageInfo.packageName;
                // The manager scan needs the full "com.Lines.multplugin" prefix, while the number
                // scan accepts "multplugin" anywhere in the name.
                if (mSearchType == SEARCH_MANAGER && !packageName.contains("com.Lines.multplugin")) {
                    return;
                }
                if (mSearchType == SEARCH_NUMBER && !packageName.contains("multplugin")) {
                    return;
                }
                // Skips a package already in myApps, so duplicate archives of one plugin give one
                // entry.
                boolean isAdd = true;
                Iterator<AppBean> iterator = myApps.iterator();
                while (iterator.hasNext()) {
                    AppBean bean = iterator.next();
                    if (bean.packageName.equals(packageName)) {
                        isAdd = false;
                        break;
                    }
                }
                if (!isAdd) {
                    return;
                }
                appBean.packageName = packageName;
                applicationInfo.sourceDir = path;
                applicationInfo.publicSourceDir = path;
                // A label that is a string resource is read from the archive set just above.
                appBean.appName = pm.getApplicationLabel(applicationInfo).toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                long time = new File(packageInfo.applicationInfo.publicSourceDir).lastModified();
                cal.setTimeInMillis(time);
                appBean.installed_time = sdf.format(cal.getTime());
                // Bytes become megabytes rounded to two places, e.g. 1,572,864 bytes gives 1.5 and
                // "1.5M".
                float appSize = new File(packageInfo.applicationInfo.publicSourceDir).length()/1024f/1024f;
                appSize = Math.round(appSize* 100)  / 100f;
                appBean.appSize = appSize+"M";
                applicationInfo.sourceDir = path;
                applicationInfo.publicSourceDir = path;
                appBean.filePath = filePath.getAbsolutePath();
                appBean.versionName = packageInfo.versionName;
                appBean.versionCode = packageInfo.versionCode;
                // Stays UNINSTALLED unless addInstalledApp later finds the package installed.
                appBean.isInstalled = UNINSTALLED;
                myApps.add(appBean);
            } catch (Exception e) {
            }
        } else {
            // The filter is applied to every child, files as well as directories, so an archive
            // whose path matches no search entry is never reached.
            File[] files = filePath.listFiles(dirFilter);
            if (files == null) {
                return;
            }
            for (File file : files) {
                findApkFile(file);
            }
        }
    }

    /**
     * For each installed package, marks an archive entry with the same name as INSTALLED, and adds
     * a new entry when the name passes the current filter. Because the marking runs first, an
     * installed package is marked even when it fails that filter.
     */
    private void addInstalledApp() {
        List<PackageInfo> packages = UtilTool.getPackageInfos(mContext);
        PackageManager pm = mContext.getPackageManager();
        for (PackageInfo info : packages) {
            boolean isAdd = false;
            Iterator<AppBean> iterator = myApps.iterator();
            while (iterator.hasNext()) {
                AppBean bean = iterator.next();
                if (info.packageName.equals(bean.packageName)) {
                    isAdd = true;
                    bean.isInstalled = INSTALLED;
                    break;
                }
            }
            // The manager scan here requires "multplugin" and "com.L" separately, which is looser
            // than the archive filter in findApkFile.
            boolean addManager = (mSearchType == SEARCH_NUMBER && info.packageName.contains("multplugin"))
                    || (mSearchType == SEARCH_MANAGER && info.packageName.contains("multplugin") && info.packageName.contains("com.L"));
            if (addManager) {
                if (!isAdd) {
                    if (info.packageName.contains("multplugin")) {
                        AppBean appBean = new AppBean();
                        appBean.packageName = info.packageName;
                        appBean.appName = pm.getApplicationLabel(info.applicationInfo).toString();
                        appBean.versionCode = info.versionCode;
                        appBean.versionName = info.versionName;
                        appBean.isInstalled = INSTALLED;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        // Date and size come from the installed package's publicSourceDir file,
                        // formatted the same way as for archives.
                        long time = new File(applicationInfo.publicSourceDir).lastModified();
                        cal.setTimeInMillis(time);
                        appBean.installed_time = sdf.format(cal.getTime());
                        float appSize = new File(applicationInfo.publicSourceDir).length() / 1024f / 1024f;
                        appSize = Math.round(appSize * 100) / 100f;
                        appBean.appSize = appSize + "M";
                        myApps.add(appBean);
                    }
                }
            }
        }
    }

    /**
     * Plain substring match on the absolute path against each entry of CommonBean.FileSearchPath;
     * with no entries, nothing below the start directory is searched.
     */
    private boolean isNeedSearchPath(File pathname) {
        String path = pathname.getAbsolutePath();
        for (String search : CommonBean.FileSearchPath) {
            if (path.contains(search)) {
                 return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive on the extension, so "Plugin.APK" and "data.bin" both pass.
     */
    private boolean isCorrectFile(File file) {
        boolean isTrue = false;
        if ((file.isFile() && (file.getName().toLowerCase().endsWith(".apk") ||
                file.getName().toLowerCase().endsWith(".bin")))) {
            isTrue = true;
        }
        return isTrue;
    }
}
