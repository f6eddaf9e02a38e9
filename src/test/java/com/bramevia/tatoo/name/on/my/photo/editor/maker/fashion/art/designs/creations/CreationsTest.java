/*
 * Robolectric tests that drive the Creations grid and ImageViewer through their own views, over
 * the in-memory media provider that setUp installs afresh for each test. Helpers write JPEGs into
 * the app folder, open Creations and wait for its adapter, scroll to a cell, walk the decor view
 * to read or tap the selection bar, and take the next started intent. The ad fields on
 * SplashScreenActivity are static and outlive a test, so resetAds runs before and after each one.
 * The tests cover opening, sharing and deleting from the viewer, multi-select, native ad rows and
 * the back-press interstitial rules.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.TestSupport;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.SplashScreenActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.ConsentPreference;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My Creations and its viewer over a stand-in MediaStore, driven through their own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    /**
     * The app's picture folder under the files dir; tests check here that deletes really removed
     * the files.
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tattoo Name On My Photo Editor Maker");
    private TestMediaStore store;

    /** A loaded interstitial that counts its showings. */
    static class Ad extends InterstitialAd {
        /**
         * Each call to show adds one; backShowsAd treats exactly one as "shown".
         */
        int shown;

        @Override
        public void show(Activity activity) {
            shown++;
            super.show(activity);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new store per test, so rows and ids never carry over between tests.
        TestSupport.freshConsent();
        store = TestMediaStore.install();
    }

    /** The shared ad state starts and ends as a fresh start leaves it. */
    @Before
    @After
    public void resetAds() {
        // The timer is cancelled first, so a countdown started by an earlier test cannot fire
        // later and change timeCompleted.
        SplashScreenActivity.mCountDownTimer.cancel();
        SplashScreenActivity.mNativeAds = new ArrayList<>();
        SplashScreenActivity.interstitial = null;
        SplashScreenActivity.adCount = 0;
        SplashScreenActivity.timeCompleted = false;
    }

    /**
     * Runs the main-looper tasks that fall due within 500 ms of simulated time.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void consent(boolean given) {
        ConsentPreference.getInstance(RuntimeEnvironment.getApplication()).setConsentGiven(given);
    }

    /** Saves n pictures in the app's folder and one elsewhere; returns the n Uris. */
    private List<Uri> pictures(int n) throws Exception {
        List<Uri> uris = new ArrayList<>();
        // Runs n + 1 times: the last pass writes Camera/a.jpg beside the folder, so the store
        // always holds one picture in another bucket. With n = 3, Image-0..2 get ids 1..3 and the
        // camera file gets id 4.
        for (int i = 0; i <= n; i++) {
            File file = i < n ? new File(folder, "Image-" + i + ".jpg") : new File(folder.getParentFile(), "Camera/a.jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8x8 bitmap gives every file real, decodable JPEG content.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            uris.add(store.add(file));
        }
        // Drops the camera file's Uri, leaving only the n pictures in the folder, oldest first.
        return uris.subList(0, n);
    }

    private static Creations open(Intent intent) throws Exception {
        Creations c = Robolectric.buildActivity(Creations.class, intent).setup().get();
        // The grid's adapter is set only once loading finishes, so the wait is on the adapter; the
        // idle after it lets layout settle.
        TestSupport.idleUntil(() -> grid(c).getAdapter() != null);
        idle();
        return c;
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static View cell(Activity a, int position, int id) {
        // Scrolling comes first because findViewHolderForAdapterPosition has no holder for a
        // position that is not laid out.
        grid(a).scrollToPosition(position);
        idle();
        return grid(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tap(Activity a, int position) {
        cell(a, position, R.id.imageView1).performClick();
    }

    /**
     * Depth-first: adds v, then each descendant in child order.
     */
    private static List<View> views(View v, List<View> all) {
        all.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), all);
        }
        return all;
    }

    /** The selection bar's subtitle, or taps its item id when id != 0. */
    private static String bar(Activity a, int id) {
        idle();
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
            // With id 0 the first contextual bar found gives the subtitle; with any other id every
            // menu item view carrying that id is clicked and null is returned.
            if (id == 0 && v instanceof ActionBarContextView) {
                return String.valueOf(((ActionBarContextView) v).getSubtitle());
            } else if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) {
                v.performClick();
            }
        }
        return null;
    }

    private static Intent next(Activity a) {
        // Each call consumes the intent it returns, so the next call gives the one after it, or
        // null if none.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gridOpensViewerWhichSharesAndDeletes() throws Exception {
        List<Uri> uris = pictures(3);
        // A file the grid does not list, newest of all, leaves each cell paired with its picture.
        File other = new File(folder, "Other.JPG");
        // Other.JPG is added after the three pictures, so it has the highest id (5), yet the grid
        // must not list it.
        Files.copy(new File(folder, "Image-0.jpg").toPath(), other.toPath());
        store.add(other);
        Creations c = open(new Intent());
        assertEquals(3, grid(c).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid(c).getLayoutManager()).getSpanCount());

        // Newest first.
        tap(c, 0);
        Intent open = next(c);
        assertEquals("gallery", open.getStringExtra("from"));
        // Cell 0 is Image-2, uris.get(2), the newest of the listed pictures.
        assertEquals(uris.get(2).toString(), ((Media) open.getParcelableExtra("media_object")).getUriString());
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, open).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ((ImageView) viewer.findViewById(R.id.viwe_image)).getDrawable() != null));
        viewer.findViewById(R.id.share).performClick();
        // Share starts a chooser; the send intent sits in its EXTRA_INTENT, and its stream is a
        // FileProvider Uri under the package name + ".provider".
        Uri shared = next(viewer).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(c.getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/Image-2.jpg"));

        viewer.findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Five rows before (three pictures, the camera file, Other.JPG); the delete leaves four
        // and removes the file as well.
        assertEquals(4, store.rows.size());
        assertFalse(new File(folder, "Image-2.jpg").exists());
        Intent back = next(viewer);
        assertEquals(Creations.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && viewer.isFinishing());
        // Reopening Creations with the intent the viewer sent back lists only the two pictures
        // that remain.
        assertEquals(2, grid(open(back)).getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsAndSharesOrDeletesTheSelection() throws Exception {
        List<Uri> uris = pictures(3);
        Creations c = open(new Intent());
        // A long press starts selection with one item; later taps toggle items instead of opening
        // the viewer.
        cell(c, 0, R.id.imageView1).performLongClick();
        assertEquals("1 item selected", bar(c, 0));
        tap(c, 1);
        assertEquals("2 items selected", bar(c, 0));
        // A selected cell shows a background on its hello view; an unselected one has none.
        assertTrue(cell(c, 1, R.id.hello).getBackground() != null);
        tap(c, 1);
        assertEquals("1 item selected", bar(c, 0));
        // Unselecting the last one ends the mode: a tap opens the viewer again.
        tap(c, 0);
        assertNull(cell(c, 0, R.id.hello).getBackground());
        // The tap that unselected the last item started no activity.
        assertNull(next(c));
        tap(c, 2);
        assertEquals(ImageViewer.class.getName(), next(c).getComponent().getClassName());

        cell(c, 0, R.id.imageView1).performLongClick();
        tap(c, 1);
        bar(c, R.id.share1);
        Intent send = next(c).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // With two items selected, share sends ACTION_SEND_MULTIPLE with both streams.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Only the picture now selected is deleted, once the user allows it.
        cell(c, 2, R.id.imageView1).performLongClick();
        bar(c, R.id.delete1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(Collections.singletonList(uris.get(0)), store.deleteRequest);
        // The test performs the removal the system would perform once the user allows it, then
        // returns RESULT_OK with the code of the last IntentSender launch; Creations then restarts
        // itself and finishes.
        c.getContentResolver().delete(uris.get(0), null, null);
        c.onActivityResult(shadowOf(c).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertEquals(Creations.class.getName(), next(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void nativeAdsFillRowsTwoFifteenAndTwentyEight() throws Exception {
        consent(true);
        SplashScreenActivity.mNativeAds.add(new NativeAd() {
            public String getHeadline() { return "Ink studio"; }
            public String getBody() { return null; }
            public String getCallToAction() { return null; }
            public Image getIcon() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return null; }
            public Double getStarRating() { return null; }
        });
        // 30 pictures and one loaded ad give 33 items: ads at 2, 15 and 28, each 13 after the one
        // before. Ad rows have view type 1 and span both columns; picture rows have type 0 and
        // span one.
        pictures(30);
        Creations c = open(new Intent());
        RecyclerView.Adapter<?> adapter = grid(c).getAdapter();
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid(c).getLayoutManager()).getSpanSizeLookup();
        assertEquals(33, adapter.getItemCount());
        for (int p = 0; p < 33; p++) {
            boolean ad = p == 2 || p == 15 || p == 28;
            assertEquals(ad ? 1 : 0, adapter.getItemViewType(p));
            assertEquals(ad ? 2 : 1, spans.getSpanSize(p));
        }
        assertEquals("Ink studio", ((TextView) cell(c, 2, R.id.ad_headline)).getText().toString());
        // The row after the first ad is the third picture.
        tap(c, 3);
        // Adapter position 3 sits after one ad, so the viewer gets picture position 3 - 1 = 2.
        assertEquals(2, next(c).getIntExtra("position", -1));
    }

    /** Presses back on a fresh Creations; returns whether the loaded ad was shown. */
    private boolean backShowsAd() throws Exception {
        // A fresh Ad for every call, so shown counts only this back press.
        Ad ad = new Ad();
        SplashScreenActivity.interstitial = ad;
        Creations c = open(new Intent());
        c.onBackPressed();
        assertTrue(c.isFinishing());
        return ad.shown == 1;
    }

    @Test
    public void backFinishesShowingAnInterstitialOnlyByTheTimerRules() throws Exception {
        // No pictures: the empty view, and back leaves without the loaded ad.
        consent(true);
        // Only the camera file exists, so the folder is empty. The loop sleeps real time and idles
        // 20 times so loading can finish, and the adapter stays unset.
        pictures(0);
        Ad ad = new Ad();
        SplashScreenActivity.interstitial = ad;
        Creations c = Robolectric.buildActivity(Creations.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(grid(c).getAdapter());
        assertEquals(View.VISIBLE, c.findViewById(R.id.textempty).getVisibility());
        c.onBackPressed();
        assertTrue(c.isFinishing() && ad.shown == 0);

        pictures(1);
        consent(false);
        // Without consent the loaded ad is not shown.
        assertFalse(backShowsAd());
        consent(true);
        // The first ad shows at once; its close starts the cool-down.
        assertTrue(backShowsAd());
        assertEquals(1, SplashScreenActivity.adCount);
        // While the cool-down runs, back does not show the ad.
        assertFalse(backShowsAd());
        // Running 31 s of simulated time lets the cool-down timer finish.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(backShowsAd());
        assertEquals(2, SplashScreenActivity.adCount);
        // Cool-down over but no ad counted yet: none.
        SplashScreenActivity.mCountDownTimer.cancel();
        SplashScreenActivity.timeCompleted = true;
        SplashScreenActivity.adCount = 0;
        assertFalse(backShowsAd());
    }
}
