/*
 * Copies one bundled asset into a directory once, leaving an existing target file untouched.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileFromAssets {

    public static void copyAssetsFile(Context context, String srcName, String dirName, String dstName) {
        String temp = dirName + "/" + dstName;
        File directory = new File(dirName);
        if (!directory.exists()) {
            // mkdir creates only the last level, so the parent of dirName must already exist or
            // the copy fails and is logged.
            directory.mkdir();
        }
        try {
            File dstFile = new File(temp);
            // An existing target is never overwritten, even if the asset has changed since it was
            // copied.
            if (!dstFile.exists()) {
                try (InputStream in = context.getResources().getAssets().open(srcName);
                     FileOutputStream fos = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[7 * 1024];
                    int count;
                    // Copies in 7 KiB blocks until read reports no more data; both streams are
                    // closed by try-with-resources.
                    while ((count = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy would pass the exists check on the next call.
            new File(temp).delete();
        }

    }
}
