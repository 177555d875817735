/*
 * Renders a Drawable into an ARGB bitmap of its intrinsic size and writes it to a file as a PNG.
 */
package com.solvonex.dualparallel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentManager {

    /**
     * Draws the icon into a bitmap and saves it as a PNG.
     */
    public static void iconSave(Drawable icon, File file) throws IOException {
        // Drawables without an intrinsic size report -1, and clamping to 1 keeps createBitmap from
        // throwing.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 100 has no effect on lossless PNG. The stream is closed even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
    }
}
