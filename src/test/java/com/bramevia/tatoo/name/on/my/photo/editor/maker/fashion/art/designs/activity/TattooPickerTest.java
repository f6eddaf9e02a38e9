/*
 * Robolectric tests of the tattoo picker. Each tab's grid lists its bundled tattoos, then the
 * online ones from a catalogue file the tests write, three to a row. Native ad rows are mixed in
 * only when consent is given and an ad is at hand. A tap either returns RESULT_OK with a position
 * and leaves the bitmap in Resource_Class.selectedsticker, or starts the photo chooser, or first
 * downloads an online tattoo. Static state in SplashScreenActivity and Resource_Class carries
 * across tests, so tearDown resets it.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View.StickerImageView;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.TestSupport;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.UnifiedNativeAdViewHolder;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.ConsentPreference;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics give bitmaps real pixels and sizes, so sameAs and getWidth below compare actual
 * images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooPickerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The picker reads the catalogue and downloaded tattoos from this folder; catalogue() and
     * saveOnDisk() write into it.
     */
    private final File downloads = new File(ctx.getFilesDir(), "Tattoo Name On My Photo Editor Maker/.Downloads");

    /** A loaded native ad, as the ad network would hand one in. */
    private static class TestAd extends NativeAd {
        /**
         * Fixed texts for the ad row's views; the headline is checked in the ad test.
         */
        public String getHeadline() { return "Test headline"; }
        public String getBody() { return "Test body"; }
        public String getCallToAction() { return "Install"; }
        /**
         * Icon and price are null; with price null, the ad row's price view is expected to be
         * INVISIBLE.
         */
        public Image getIcon() { return null; }
        public String getPrice() { return null; }
        public String getStore() { return "Store"; }
        public Double getStarRating() { return 4.0; }
    }

    @After
    public void tearDown() {
        // Consent, the ad list, the ad flags and the chosen sticker are static, so they would
        // outlive this test and change the next one's grid.
        ConsentPreference.getInstance(ctx).setConsentGiven(false);
        SplashScreenActivity.mNativeAds.clear();
        SplashScreenActivity.isNativeInstall = false;
        SplashScreenActivity.adviewNative = null;
        Resource_Class.selectedsticker = null;
    }

    /** Writes the catalogue with `count` online tattoos for Tribal (ids t0..) and 1 for Animals. */
    private void catalogue(int count, String url) throws Exception {
        // Builds the Tribal array by hand. For count 2 it reads
        // [{"id":"t0","url":...},{"id":"t1","url":...}], with every entry using the same url.
        StringBuilder tribal = new StringBuilder();
        for (int i = 0; i < count; i++) {
            tribal.append(i == 0 ? "" : ",").append("{\"id\":\"t").append(i).append("\",\"url\":\"").append(url).append("\"}");
        }
        downloads.mkdirs();
        // Flowers is written empty and Animals gets one entry, a0, so the Animals tab shows its
        // bundled tattoos plus one.
        Files.write(new File(downloads, "TattooMaker.txt").toPath(), ("{\"Tribal\":[" + tribal
                + "],\"Flowers\":[],\"Animals\":[{\"id\":\"a0\",\"url\":\"" + url + "\"}]}").getBytes("UTF-8"));
    }

    private void saveOnDisk(String id, int w, int h) throws Exception {
        // A PNG named after the id under Tattoos/Tribal is what the picker uses without the
        // network. Its size lets a test recognise it later, e.g. width 7 or 8.
        File dir = new File(downloads, "Tattoos/Tribal");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".png"))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Tattoo_Activity open(Intent intent) throws Exception {
        Tattoo_Activity picker = Robolectric.buildActivity(Tattoo_Activity.class, intent).setup().get();
        // Waits until the grid exists and has a child laid out. The wait's result is not asserted,
        // so tests check the grid themselves.
        TestSupport.idleUntil(() -> grid(picker) != null && grid(picker).getChildCount() > 0);
        return picker;
    }

    private Tattoo_Activity open(String requestfrom) throws Exception {
        return open(new Intent(ctx, Tattoo_Activity.class).putExtra("requestfrom", requestfrom));
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.recyclerview_stickers);
    }

    /** Taps the tattoo in grid row `position`, scrolling to it first. */
    private static void tap(Activity picker, int position) throws Exception {
        RecyclerView grid = grid(picker);
        // Rows off screen have no view holder, so the grid is scrolled and idled until the
        // position has one. The click goes to the row's image view, not to the row itself.
        grid.scrollToPosition(position);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview).performClick();
    }

    /** The editor's latest request for the picker, once its layout pass or button animation ran. */
    private static Intent pickerRequest(Activity editor) {
        // Two seconds of looper time let a request posted after layout, or after the button's
        // animation, go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent request = null;
        // Drains every started-for-result intent and keeps the last one aimed at Tattoo_Activity.
        // A second call therefore sees only requests made since the first, and returns null if
        // there were none.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(editor).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(Tattoo_Activity.class.getName())) {
                request = r.intent;
            }
        }
        return request;
    }

    private static List<Integer> adRows(Activity picker) {
        RecyclerView.Adapter<?> adapter = grid(picker).getAdapter();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 1 marks an ad row; the ad test confirms that row 3 of that type holds a
            // native ad view holder.
            if (adapter.getItemViewType(i) == 1) rows.add(i);
        }
        return rows;
    }

    private Bitmap bundled(int index) {
        // Decodes the bundled Tribal tattoo at index so a selection can be compared pixel by
        // pixel.
        return BitmapFactory.decodeResource(ctx.getResources(), Resource_Class.getstaticimages("Tribal")[index]);
    }

    @Test
    public void eachTabShowsItsBundledThenOnlineTattoosInThreeColumns() throws Exception {
        catalogue(2, "http://127.0.0.1:8765/none.png");
        Tattoo_Activity picker = open("mainactivity");
        ViewGroup tabs = picker.findViewById(R.id.tattoo_tabs);
        // One tab per title. The grid has 3 columns and 4 + 2 items: Tribal's 4 bundled tattoos
        // and the 2 online ones the catalogue lists.
        assertEquals(Resource_Class.tab_titles.length, tabs.getChildCount());
        assertEquals(3, ((GridLayoutManager) grid(picker).getLayoutManager()).getSpanCount());
        assertEquals(4 + 2, grid(picker).getAdapter().getItemCount());

        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            assertEquals(Resource_Class.tab_titles[tab], ((TextView) tabs.getChildAt(tab)).getText().toString());
        }
        // Tab 2 is Animals. After the click the grid holds its 4 bundled tattoos plus the one
        // online entry a0, and the fragment in the container carries tabposition 2.
        tabs.getChildAt(2).performClick();
        TestSupport.idleUntil(() -> grid(picker).getAdapter().getItemCount() == 4 + 1);
        assertEquals(4 + 1, grid(picker).getAdapter().getItemCount());
        assertEquals(2, picker.getSupportFragmentManager().findFragmentById(R.id.tattoo_container).getArguments().getInt("tabposition"));
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(3, ((GridLayoutManager) grid(picker).getLayoutManager()).getSpanCount());
        // The first row of the new tab is its first bundled tattoo.
        tap(picker, 0);
        assertTrue(Resource_Class.selectedsticker.sameAs(BitmapFactory.decodeResource(ctx.getResources(), Resource_Class.getstaticimages("Animals")[0])));
    }

    @Test
    public void bundledTattooReturnsToTheEditorWithItsPosition() throws Exception {
        // All three editor-side callers get the same answer: the picker finishes with RESULT_OK,
        // position 1 for row 1, and the bitmap of bundled tattoo 1. selectedsticker is cleared
        // each round so a stale bitmap cannot pass.
        for (String from : new String[]{"mainactivity", "mainoncreate", "maintextactivity"}) {
            Resource_Class.selectedsticker = null;
            Tattoo_Activity picker = open(from);
            tap(picker, 1);
            ShadowActivity shadow = shadowOf(picker);
            assertTrue(from, picker.isFinishing());
            assertEquals(from, Activity.RESULT_OK, shadow.getResultCode());
            assertEquals(from, 1, shadow.getResultIntent().getIntExtra("position", -1));
            assertTrue(from, Resource_Class.selectedsticker.sameAs(bundled(1)));
        }
    }

    @Test
    public void secondPageTattooGoesOnToChooseThePhoto() throws Exception {
        // From the second page the picker stays open and hands on to Select_Image_Activity, with
        // resultfrom set to tattoo and sticker set to 2, the index of the tapped row.
        Tattoo_Activity picker = open("secondpage");
        tap(picker, 2);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(Select_Image_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("tattoo", next.getStringExtra("resultfrom"));
        assertEquals(2, next.getIntExtra("sticker", -1));
        assertFalse(picker.isFinishing());
        assertTrue(Resource_Class.selectedsticker.sameAs(bundled(2)));
    }

    @Test
    public void onlineTattooIsDownloadedSavedAndSelected() throws Exception {
        downloads.mkdirs();
        // Uses the stub catalogue, served by the local content server.
        Files.copy(new File("stubs/content/TattooMaker.txt").toPath(), new File(downloads, "TattooMaker.txt").toPath());
        HttpServer server = TestSupport.serveContent();
        try {
            Tattoo_Activity picker = open("mainactivity");
            // Row 5 is past Tribal's 4 bundled tattoos, so it is online tattoo 1. The result's
            // position 1 is that index within the online list, not the row number.
            tap(picker, 4 + 1);
            // A progress dialog shows during the download and is dismissed once the picker
            // finishes.
            Dialog hud = ShadowDialog.getLatestDialog();
            assertTrue(hud.isShowing());
            assertTrue(TestSupport.idleUntil(picker::isFinishing));
            assertFalse(hud.isShowing());
            // The downloaded tattoo is saved under Tattoos/Tribal by its id, and the selected
            // bitmap equals the stub image.
            File saved = new File(downloads, "Tattoos/Tribal/tribal_online2.png");
            assertTrue(saved.isFile());
            assertTrue(Resource_Class.selectedsticker.sameAs(BitmapFactory.decodeFile("stubs/content/tattoos/tribal_online2.png")));
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadSelectsNothingAndKeepsThePickerOpen() throws Exception {
        Resource_Class.selectedsticker = null;
        HttpServer server = TestSupport.serveContent();
        try {
            // Every catalogue entry points at none.png on port 8765, and this test expects that
            // download to fail; row 4 is t0, the first online tattoo.
            catalogue(2, "http://127.0.0.1:8765/none.png");
            Tattoo_Activity picker = open("mainactivity");
            tap(picker, 4);
            assertTrue(TestSupport.idleUntil(() -> "Please Check Network Connection".equals(ShadowToast.getTextOfLatestToast())));
            // On failure the picker stays open, selects nothing and writes no file for t0.
            assertFalse(picker.isFinishing());
            assertNull(Resource_Class.selectedsticker);
            assertFalse(new File(downloads, "Tattoos/Tribal/t0.png").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineAMissingTattooAsksForNetworkWhileOneOnDiskIsUsed() throws Exception {
        catalogue(2, "http://127.0.0.1:8765/none.png");
        saveOnDisk("t1", 7, 5);
        Tattoo_Activity picker = open("mainactivity");
        // The network is dropped after the grid is built, so only the taps run offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Row 4 is t0, which is not on disk, so the network toast shows and nothing is picked.
        tap(picker, 4);
        assertEquals("Please Check Network Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertNull(Resource_Class.selectedsticker);

        // Row 5 is t1, saved earlier as a 7 by 5 PNG. It is used without the network, and the
        // position is its online index, 1.
        tap(picker, 5);
        assertTrue(picker.isFinishing());
        assertEquals(7, Resource_Class.selectedsticker.getWidth());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void loadedAdsFillWholeRowsAt3_25_47AndOnlyWithConsent() throws Exception {
        catalogue(42, "http://127.0.0.1:8765/none.png");
        // With an ad in the list but no consent yet, the grid has no ad rows.
        NativeAd ad = new TestAd();
        SplashScreenActivity.mNativeAds.add(ad);
        assertEquals(new ArrayList<Integer>(), adRows(open("mainactivity")));

        ConsentPreference.getInstance(ctx).setConsentGiven(true);
        Tattoo_Activity picker = open("mainactivity");
        // With consent, ad rows sit at 3, 25 and 47, 22 rows apart. With 46 tattoos the grid holds
        // 4 + 42 + 3 = 49 items.
        assertEquals(Arrays.asList(3, 25, 47), adRows(picker));
        assertEquals(4 + 42 + 3, grid(picker).getAdapter().getItemCount());
        // An ad row spans all 3 columns; a tattoo row spans one.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid(picker).getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, spans.getSpanSize(3));
        assertEquals(1, spans.getSpanSize(4));
        UnifiedNativeAdViewHolder row = (UnifiedNativeAdViewHolder) grid(picker).findViewHolderForAdapterPosition(3);
        // The holder at row 3 is bound to the very ad in the list, and its price view is
        // INVISIBLE.
        assertSame(ad, row.getAdView().getNativeAd());
        assertEquals("Test headline", ((TextView) row.getAdView().getHeadlineView()).getText().toString());
        assertEquals(View.INVISIBLE, row.getAdView().getPriceView().getVisibility());

        // The same rows appear when the ad comes from adviewNative, with isNativeInstall set,
        // instead of from the ad list.
        SplashScreenActivity.mNativeAds.clear();
        SplashScreenActivity.isNativeInstall = true;
        SplashScreenActivity.adviewNative = ad;
        assertEquals(Arrays.asList(3, 25, 47), adRows(open("mainactivity")));
    }

    @Test
    public void gridRowMapsToStickerIndexPastTheAdRows() throws Exception {
        catalogue(42, "http://127.0.0.1:8765/none.png");
        // t20 is saved as an 8 by 3 PNG, so picking it needs no network and its width identifies
        // it.
        saveOnDisk("t20", 8, 3);
        SplashScreenActivity.mNativeAds.add(new TestAd());
        ConsentPreference.getInstance(ctx).setConsentGiven(true);

        Tattoo_Activity picker = open("mainactivity");
        tap(picker, 4);     // after the ad at 3: bundled tattoo 3
        // For a bundled tattoo the position is the sticker index itself, 3.
        assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
        assertTrue(Resource_Class.selectedsticker.sameAs(bundled(3)));

        picker = open("mainactivity");
        tap(picker, 26);    // after ads at 3 and 25: sticker 24 = online tattoo 20
        // The position is the online index 20, and the selected bitmap is the 8 pixel wide file
        // saved above.
        assertEquals(20, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
        assertEquals(8, Resource_Class.selectedsticker.getWidth());
    }

    @Test
    public void editorAddsThePickedTattooAndNothingWhenBackIsPressed() throws Exception {
        // A 300 by 200 photo. With resultfrom set to scndpagegallery, the editor requests the
        // picker by itself once it opens.
        File photo = new File(ctx.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity editor = Robolectric.buildActivity(Main_Activity.class, new Intent(ctx, Main_Activity.class)
                .putExtra("resultfrom", "scndpagegallery").putExtra("final_crop_image", photo.getPath())).setup().get();
        ViewGroup stickers = editor.findViewById(R.id.sticker_layout);

        // Opened by itself: back returns nothing and adds nothing.
        Intent request = pickerRequest(editor);
        assertEquals("mainoncreate", request.getStringExtra("requestfrom"));
        // open(Intent) builds the picker from the editor's own request, so requestfrom is whatever
        // the editor sent.
        Tattoo_Activity picker = open(request);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The picker's result code and intent are handed back to the editor by hand, through
        // receiveResult with the original request.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A cancelled result adds no sticker.
        assertEquals(0, stickers.getChildCount());

        // Opened from the tattoo button: the picked tattoo becomes a sticker.
        editor.findViewById(R.id.ib_stickers).performClick();
        request = pickerRequest(editor);
        assertEquals("mainactivity", request.getStringExtra("requestfrom"));
        picker = open(request);
        // Row 0 is bundled tattoo 0; its RESULT_OK result with the position makes the editor add
        // one StickerImageView.
        tap(picker, 0);
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerImageView);
    }
}
