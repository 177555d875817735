/*
 * Static file helpers: cache directory lookups, stream copies that close both ends, and recursive
 * delete.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The app's external cache, where built clones are left; the internal cache when there is no
     * external storage.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getExternalCacheDir(Context context, String name) {
        return new File(getExternalCacheDir(context), name);
    }

    public static File getUserCacheDir(Context context, String name) {
        // Always the internal cache, unlike getExternalCacheDir.
        return new File(context.getCacheDir(), name);
    }

    public static boolean copyFile(String oldPath, String newPath) {
        try {
            // Errors are printed and reported as false, and a partly written target is not
            // removed.
            copy(new FileInputStream(oldPath), new FileOutputStream(newPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies fromFile to toFile, replacing an existing toFile only when rewrite is true.
     */
    public static void copyfile(File fromFile, File toFile, boolean rewrite) {
        // Nothing is copied when the source is not a regular file, or when the target exists and
        // rewrite is false. The caller is not told either way.
        if (!fromFile.isFile() || (toFile.exists() && !rewrite)) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            // Creates missing parent folders first, so FileOutputStream can create the target.
            toFile.getParentFile().mkdirs();
        }
        try {
            copy(new FileInputStream(fromFile), new FileOutputStream(toFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed on success and on failure, so callers pass in freshly opened
            // streams and do not close them.
            in.close();
            out.close();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void DeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, which ends the recursion. Folders are emptied first
        // because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }
}
