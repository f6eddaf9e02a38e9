package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My Creations and its viewer over a stand-in MediaStore, driven through their own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    private static final String P = "com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs";
    private final Application app = RuntimeEnvironment.getApplication();
    // Where the editors save.
    private final File folder = new File(app.getFilesDir(), "Tattoo Name On My Photo Editor Maker");
    private TestMediaStore store;

    /** A loaded interstitial that counts how often it is shown. */
    static class Ad extends InterstitialAd {
        int shown;

        @Override
        public void show(Activity activity) {
            shown++;
            super.show(activity);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshConsent();
        store = TestMediaStore.install();
        SplashScreenActivity.mCountDownTimer.cancel();
        SplashScreenActivity.interstitial = null;
        SplashScreenActivity.adCount = 0;
        SplashScreenActivity.timeCompleted = false;
    }

    @After
    public void tearDown() {
        SplashScreenActivity.mNativeAds = new ArrayList<>();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Saves n pictures in the app's folder and one elsewhere; returns their Uris in order. */
    private List<Uri> pictures(int n) throws Exception {
        List<Uri> uris = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i <= n; i++) {
            File file = i < n ? new File(folder, "Image-" + i + ".jpg") : new File(folder.getParentFile(), "Camera/other.jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            uris.add(store.add(file));
        }
        return uris.subList(0, n);
    }

    private static Creations open(Intent intent) throws Exception {
        Creations c = Robolectric.buildActivity(Creations.class, intent).setup().get();
        TestSupport.idleUntil(() -> grid(c).getAdapter() != null);
        idle();
        return c;
    }

    private Creations open() throws Exception {
        return open(new Intent(app, Creations.class));
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static View cell(Activity a, int position) {
        grid(a).scrollToPosition(position);
        idle();
        return grid(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<View> views(View v, List<View> all) {
        all.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), all);
        }
        return all;
    }

    private static String subtitle(Activity a) {
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof ActionBarContextView) {
                return String.valueOf(((ActionBarContextView) v).getSubtitle());
            }
        }
        return null;
    }

    /** Taps an item of the selection bar. */
    private static void action(Activity a, int id) {
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action item " + id);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Uri sharedUri(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gridOpensViewerWhichSharesAndDeletes() throws Exception {
        List<Uri> uris = pictures(3);
        Creations c = open();
        assertEquals(3, grid(c).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid(c).getLayoutManager()).getSpanCount());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.textempty).getVisibility());

        // Newest first: the first cell is the last picture saved.
        cell(c, 0).findViewById(R.id.imageView1).performClick();
        Intent open = next(c);
        assertEquals(ImageViewer.class.getName(), open.getComponent().getClassName());
        assertEquals("gallery", open.getStringExtra("from"));
        assertEquals(uris.get(2).toString(), ((Media) open.getParcelableExtra("media_object")).getUriString());

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, open).setup().get();
        ImageView picture = viewer.findViewById(R.id.viwe_image);
        assertTrue(TestSupport.idleUntil(() -> picture.getDrawable() != null));
        viewer.findViewById(R.id.share).performClick();
        Uri shared = sharedUri(next(viewer));
        assertEquals(P + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("Tattoo Name On My Photo Editor Maker/Image-2.jpg"));

        viewer.findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(store.paths().contains(new File(folder, "Image-2.jpg").getAbsolutePath()));
        assertFalse(new File(folder, "Image-2.jpg").exists());
        Intent back = next(viewer);
        assertEquals(Creations.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
        assertEquals(2, grid(open(back)).getAdapter().getItemCount());
    }

    @Test
    public void emptyFolderShowsEmptyViewAndBackLeavesWithoutAd() throws Exception {
        pictures(0);
        ConsentPreference.getInstance(app).setConsentGiven(true);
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
        assertTrue(c.isFinishing());
        assertEquals(0, ad.shown);
    }

    @Test
    public void longPressSelectsAndSharesOrDeletesTheSelection() throws Exception {
        List<Uri> uris = pictures(3);
        Creations c = open();
        cell(c, 0).findViewById(R.id.imageView1).performLongClick();
        idle();
        assertEquals("1 item selected", subtitle(c));
        cell(c, 1).findViewById(R.id.imageView1).performClick();
        assertEquals("2 items selected", subtitle(c));
        cell(c, 1).findViewById(R.id.imageView1).performClick();
        assertEquals("1 item selected", subtitle(c));
        assertTrue(cell(c, 0).findViewById(R.id.hello).getBackground() != null);
        // Unselecting the last one ends the mode: a tap opens the viewer again.
        cell(c, 0).findViewById(R.id.imageView1).performClick();
        assertNull(cell(c, 0).findViewById(R.id.hello).getBackground());
        assertNull(next(c));
        cell(c, 2).findViewById(R.id.imageView1).performClick();
        assertEquals(ImageViewer.class.getName(), next(c).getComponent().getClassName());

        cell(c, 0).findViewById(R.id.imageView1).performLongClick();
        cell(c, 1).findViewById(R.id.imageView1).performClick();
        action(c, R.id.share1);
        Intent send = next(c).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertEquals(P + ".provider", shared.get(0).getAuthority());

        // Only the picture now selected is deleted, once the user allows it.
        cell(c, 2).findViewById(R.id.imageView1).performLongClick();
        action(c, R.id.delete1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this image?",
                ((TextView) dialog.findViewById(R.id.dialouge_text)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(Collections.singletonList(uris.get(0)), store.deleteRequest);
        store.confirm();
        c.onActivityResult(shadowOf(c).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertEquals(Creations.class.getName(), next(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
        assertEquals(3, store.paths().size());
    }

    @Test
    public void nativeAdsFillRowsTwoFifteenAndTwentyEight() throws Exception {
        ConsentPreference.getInstance(app).setConsentGiven(true);
        NativeAd ad = new NativeAd() {
            public String getHeadline() { return "Ink studio"; }
            public String getBody() { return null; }
            public String getCallToAction() { return null; }
            public Image getIcon() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return null; }
            public Double getStarRating() { return null; }
        };
        SplashScreenActivity.mNativeAds = new ArrayList<>(Collections.singletonList(ad));
        pictures(30);
        Creations c = open();
        RecyclerView.Adapter<?> adapter = grid(c).getAdapter();
        assertEquals(33, adapter.getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid(c).getLayoutManager()).getSpanSizeLookup();
        for (int p = 0; p < 33; p++) {
            boolean adRow = p == 2 || p == 15 || p == 28;
            assertEquals(adRow ? 1 : 0, adapter.getItemViewType(p));
            assertEquals(adRow ? 2 : 1, spans.getSpanSize(p));
        }
        assertEquals("Ink studio", ((TextView) cell(c, 2).findViewById(R.id.ad_headline)).getText().toString());
        // The row after an ad is the third picture.
        cell(c, 3).findViewById(R.id.imageView1).performClick();
        assertEquals(2, next(c).getIntExtra("position", -1));
    }

    /** Presses back on a fresh Creations; returns whether the loaded ad was shown. */
    private boolean backShowsAd() throws Exception {
        Ad ad = new Ad();
        SplashScreenActivity.interstitial = ad;
        Creations c = open();
        c.onBackPressed();
        assertTrue(c.isFinishing());
        return ad.shown == 1;
    }

    @Test
    public void backShowsInterstitialOnlyByTheTimerRules() throws Exception {
        pictures(1);
        assertFalse(backShowsAd());
        ConsentPreference.getInstance(app).setConsentGiven(true);
        // The first ad shows at once; its close starts the cool-down.
        assertTrue(backShowsAd());
        assertEquals(1, SplashScreenActivity.adCount);
        idle();
        assertFalse(backShowsAd());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(SplashScreenActivity.timeCompleted);
        assertTrue(backShowsAd());
        assertEquals(2, SplashScreenActivity.adCount);
        // After the cool-down but with no ad counted yet: none.
        SplashScreenActivity.adCount = 0;
        SplashScreenActivity.timeCompleted = true;
        assertFalse(backShowsAd());
    }
}
