/*
 * Starts the app's launcher activity inside the Robolectric runtime and renders its window to a
 * PNG file, then prints the activity, the application class and the file path. The qualifiers fix
 * the screen at 360×640 dp at xhdpi (720×1280 px), and native graphics mode makes drawing produce
 * real pixels.
 */
package com.solvonex.dualparallel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity as a launcher would,
 * draws its screen with native graphics and prints the PNG's path. Not a test of its own: surefire
 * runs it only when named, `mvn -q test -Dtest=StartApp [-Dshot=out.png]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This is the intent a launcher would send. It is null if the manifest declares no
        // launcher activity, and the next line would then fail.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before drawing.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs anything the activity posted to the main looper during startup, so later UI changes
        // appear in the shot.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The decor view is measured and laid out by hand at the exact display size, because
        // nothing else performs a layout pass before draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // The output path comes from the shot system property, defaulting to target/screen.png,
        // and is made absolute so the printed path can be opened directly.
        File out = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        // Creates missing folders, for example when -Dshot points into a new directory.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println(cls.getName() + " (application " + ctx.getClass().getName() + ") -> " + out);
    }
}
