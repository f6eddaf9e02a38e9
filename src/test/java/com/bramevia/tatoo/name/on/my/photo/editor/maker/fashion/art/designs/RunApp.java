/*
 * Each pass builds the activity named by the current intent through a Robolectric controller and
 * lets the main looper run for about half a second. It then saves a picture of the window, with
 * the most recently shown dialog on top if that dialog is still up. The intent that screen started
 * becomes the next pass's intent, for at most ten screens; that intent is the only state carried
 * from one pass to the next.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app headless, as the launcher would: resolves the MAIN/LAUNCHER activity from the
 * manifest, starts it, follows each screen it opens and writes a PNG of every screen to
 * target/screens/. Run with: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the package manager matches; with no launcher entry the list is
        // empty and get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Sets the component explicitly, so getComponent() below has a class name to load on the
        // first pass.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        for (int screen = 1; launch != null && screen <= 10; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
            Activity activity = controller.get();
            // Fifty rounds of a 10 ms sleep plus a main-looper idle give background threads about
            // 500 ms of real time to post results, which each idle then runs.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            write(activity, screen);
            // Null when the screen started nothing, which ends the loop.
            launch = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void write(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog on the window: a 480 px wide window and a 400 px wide dialog
            // shift the canvas 40 px right, and height is handled the same way.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File out = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first write.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + out.getPath());
    }
}
