/*
 * Checks saving from both editors, and the screens that follow it, under Robolectric with native
 * graphics. save() presses an editor's save button and compares the written file with renders of
 * the picture view taken before and after, using differ() to count pixels by colour distance.
 * PhotoShare then shares the file through the app's file provider, opens ImageViewer and goes
 * home. The tests build their own inputs: a flat photo file, a tattoo bitmap placed in
 * Resource_Class.selectedsticker, and text typed into the editors' name dialog. TestMediaStore
 * supplies the MediaStore rows that Creations lists and the viewer deletes.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.TestSupport;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Wallpaper_Service;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.Creations;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.ImageViewer;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Save in both editors, then PhotoShare and the viewer's file mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    /**
     * The colours the photo and the tattoo are filled with, so save() can find each one in the
     * output.
     */
    private static final int PHOTO = 0xFF2060C0;
    private static final int TATTOO = 0xFF20C040;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The editors' folder for this app. Each saved file's parent is compared with this one's, and
     * the PhotoShare test writes its picture to this path.
     */
    private final File saved = new File(app.getFilesDir(), "Tattoo Name On My Photo Editor Maker/Image-1.jpg");

    private static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String write(File file, Bitmap bitmap) throws Exception {
        // The folder may not exist yet on the first write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        return write(new File(app.getCacheDir(), "photo.png"), bitmap);
    }

    /** Plays the tattoo picker: a green square on a clear ground. */
    private static void pickTattoo() {
        // 40x40 = 1600 pixels of tattoo colour are copied into a 100x100 bitmap at (30,30) with
        // stride 40. The 30-px border stays transparent.
        int[] square = new int[1600];
        Arrays.fill(square, TATTOO);
        Resource_Class.selectedsticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Resource_Class.selectedsticker.setPixels(square, 0, 40, 30, 30, 40, 40);
    }

    private static void type(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_dialog)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.donetext_button).performClick();
        idle();
    }

    private static Bitmap render(View v) {
        // Draws v at its laid-out size, exactly as it now looks, edit marks included.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of a that are not within d of b's (or of colour c where b is null) on each channel. */
    private static int differ(Bitmap a, Bitmap b, int c, int d) {
        // Counts strictly: a channel difference equal to d counts as differing. When b is null
        // each pixel is compared with c, so area minus the count gives the pixels near c.
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b == null ? c : b.getPixel(x, y);
                n += Math.abs(Color.red(p) - Color.red(q)) < d && Math.abs(Color.green(p) - Color.green(q)) < d
                        && Math.abs(Color.blue(p) - Color.blue(q)) < d ? 0 : 1;
            }
        }
        return n;
    }

    /**
     * Presses the editor's save: a new file in the app's folder holds the picture as shown,
     * without the edit marks (frames, handles) it had before, and PhotoShare opens on it.
     */
    private File save(Activity editor, int picture, int button) {
        // Rendered before the click, while the selection frame and handles are still drawn.
        Bitmap before = render(editor.findViewById(picture));
        editor.findViewById(button).performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShare.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("filepath"));
        assertEquals(this.saved.getParentFile(), saved.getParentFile());
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        Bitmap shown = render(editor.findViewById(picture));
        // The file must match the view after saving (under 1% differs) but not the view before it
        // (over 500 pixels differ), which shows the marks were cleared before writing. It must
        // also hold over a quarter of photo colour, over 400 tattoo pixels and over 50 near-black
        // pixels.
        int area = file.getWidth() * file.getHeight();
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), file.getWidth() + "x" + file.getHeight());
        assertTrue(differ(file, shown, 0, 60) < area / 100);
        assertTrue(differ(file, before, 0, 60) > 500);
        assertTrue(area - differ(file, null, PHOTO, 40) > area / 4);
        assertTrue(area - differ(file, null, TATTOO, 40) > 400);
        assertTrue(area - differ(file, null, Color.BLACK, 40) > 50);
        return saved;
    }

    private File saveFromMainEditor() throws Exception {
        pickTattoo();
        // Main_Activity in selecttattoo mode with the flat photo and sticker 0. Text then adds
        // "Ink" through the name dialog, and img_close is pressed before saving.
        Intent intent = new Intent(app, Main_Activity.class).putExtra("resultfrom", "selecttattoo")
                .putExtra("final_crop_image", photo()).putExtra("sticker", 0);
        Main_Activity a = Robolectric.buildActivity(Main_Activity.class, intent).setup().get();
        idle();
        a.findViewById(R.id.text).performClick();
        idle();
        type("Ink");
        a.findViewById(R.id.img_close).performClick();
        idle();
        return save(a, R.id.image_layout, R.id.save_layout);
    }

    /** Each save keeps its own file, and My Creations lists every picture the editors saved. */
    @Test
    public void bothEditorsSaveEachPictureToItsOwnFile() throws Exception {
        TestSupport.freshConsent();
        File first = saveFromMainEditor();
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        // A second save from a fresh editor must get a new name rather than overwrite the first
        // file.
        File second = saveFromMainEditor();

        // Maintext_Activity asks for the name first, then for its photo. The photo request is
        // answered directly with a path instead of running Select_Image_Activity.
        Maintext_Activity a = Robolectric.buildActivity(Maintext_Activity.class).setup().get();
        type("Ink");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("final_crop_image", photo()));
        idle();
        a.findViewById(R.id.ib_sticker).performClick();
        idle();
        // The tattoo is set in the static before the sticker screen's empty result comes back, as
        // the picker would set it.
        pickTattoo();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        File third = save(a, R.id.mainimage_layout, R.id.done_button);

        assertEquals(3, new HashSet<>(Arrays.asList(first, second, third)).size());
        // The first file is left untouched by the later saves.
        assertArrayEquals(firstBytes, Files.readAllBytes(first.toPath()));
        assertFalse(Arrays.equals(firstBytes, Files.readAllBytes(third.toPath())));
        // Exactly three files: no extra or temporary file stays in the folder.
        assertEquals(3, first.getParentFile().list().length);
        // The device's media scanner indexes what the editors asked it to scan.
        TestMediaStore store = TestMediaStore.install();
        // Only paths handed to the media scanner reach the store, so a grid of three also shows
        // that each save asked for a scan.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            store.add(new File(path));
        }
        Creations creations = Robolectric.buildActivity(Creations.class).setup().get();
        RecyclerView grid = creations.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null));
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void photoShareSharesViewsAndGoesHome() throws Exception {
        // A blank 200x100 picture at the saved path, with a MediaStore row for it.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        String path = write(saved, picture);
        TestMediaStore store = TestMediaStore.install();
        store.add(saved);
        PhotoShare share = Robolectric.buildActivity(PhotoShare.class,
                new Intent(app, PhotoShare.class).putExtra("filepath", path)).setup().get();
        ImageView shown = share.findViewById(R.id.share_image);
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content Uri of the app's file provider, and reading the Uri
        // back shows that the provider serves the file.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }

        share.findViewById(R.id.view_button).performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
        assertEquals("photoshare", view.getStringExtra("from"));
        assertEquals(path, view.getStringExtra("filepath"));
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, view).setup().get();
        assertTrue(((ImageView) viewer.findViewById(R.id.viwe_image)).getDrawable() != null);
        viewer.findViewById(R.id.share).performClick();
        assertEquals(uri, shadowOf(viewer).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM));

        // Setting the wallpaper stores the path under wallimage and sends the system picker to the
        // app's live wallpaper service.
        viewer.findViewById(R.id.setwall).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null));
        Intent picker = shadowOf(viewer).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(app.getPackageName(), Wallpaper_Service.class.getName()),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("wallimage", null));

        // File mode hides Delete; its confirmed delete drops the MediaStore row and closes.
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_image).getVisibility());
        // A hidden view still runs its listener on performClick, so the confirm dialog opens.
        viewer.findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(store.rows.isEmpty() && viewer.isFinishing());

        share.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(Launchpage.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing Launchpage, and PhotoShare closes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && share.isFinishing());
    }
}
