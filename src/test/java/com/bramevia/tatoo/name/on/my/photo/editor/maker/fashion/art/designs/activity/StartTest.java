/*
 * Robolectric tests for the first screens. The launcher activity must be the splash, which shows a
 * consent dialog and opens the home screen whichever button is pressed, and each home button must
 * start its own screen. Other tests serve files from a local content server. They check that the
 * catalogue and the fonts it lists land under the app's files folder, and that the editor and name
 * screens then grow their font lists and hide the "more fonts" button. They also check that the ad
 * banner is added only with consent. Consent is reset before each test, and any server started is
 * stopped after it.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.TestSupport;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.ConsentPreference;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.Creations;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.ImageViewer;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The start: consent, the home screen, the catalogue and the "more fonts" download. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder under the app's files dir where the tests expect the catalogue and the downloaded
     * fonts, and where some tests write the catalogue themselves.
     */
    private final File downloads = new File(app.getFilesDir(), "Tattoo Name On My Photo Editor Maker/.Downloads");
    /**
     * Set only by tests that start the content server; tearDown stops it so the next test can
     * serve on the same port.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Called before every test. The decline test and the banner test both assert that consent
        // is not given at first, so they depend on the consent state this call leaves.
        TestSupport.freshConsent();
    }

    @After
    public void tearDown() {
        // Tests that never serve content leave the field null.
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private SplashScreenActivity launch() {
        // The launcher activity is looked up through the package manager rather than named
        // directly, so the manifest's MAIN/LAUNCHER entry is what gets checked; the first match is
        // taken.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        assertEquals(SplashScreenActivity.class.getName(), name);
        // setup() runs create, start and resume, so answerConsent can find the consent dialog
        // right after this returns.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.setClassName(app, name)).setup().get();
    }

    private void answerConsent(SplashScreenActivity splash, int button) {
        // The consent dialog is taken to be the most recent dialog Robolectric recorded. The
        // splash must still be open here, since nothing may start before an answer.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse("nothing opens before the answer", splash.isFinishing());
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the started activity and the
        // finishing flag are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Both answers lead to the home screen; only the stored consent differs, as the two tests
        // below check.
        assertEquals(Launchpage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeStoresConsentAndOpensHome() {
        SplashScreenActivity splash = launch();
        assertNotNull(splash.findViewById(R.id.splash_title));
        answerConsent(splash, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ConsentPreference.getInstance(app).isConsentGiven());
        // Once given, the next start asks no more.
        ShadowDialog.reset();
        // The second splash is built without the launcher intent. With the dialog record reset, a
        // null latest dialog means no consent question was shown, and the home screen starts at
        // once.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(Launchpage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineOpensHomeWithoutConsent() {
        answerConsent(launch(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ConsentPreference.getInstance(app).isConsentGiven());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Launchpage home = Robolectric.buildActivity(Launchpage.class).setup().get();
        // Each row holds a button id, the activity it must start, the extra to check (null to
        // skip) and that extra's expected value. For example, the tattoo button must start
        // Tattoo_Activity with requestfrom set to secondpage.
        Object[][] buttons = {
                {R.id.btn_tattoo, Tattoo_Activity.class, "requestfrom", "secondpage"},
                {R.id.btn_photo, Select_Image_Activity.class, "resultfrom", "secondpage"},
                {R.id.btn_name, Maintext_Activity.class, null, null},
                {R.id.btn_creations, Creations.class, null, null}};
        for (Object[] b : buttons) {
            // Started intents are taken one at a time from the shadow's queue, so each click's
            // intent is read before the next click.
            home.findViewById((Integer) b[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            if (b[2] != null) {
                assertEquals(b[3], started.getStringExtra((String) b[2]));
            }
        }
    }

    @Test
    public void catalogueLandsInTheFilesFolder() throws Exception {
        server = TestSupport.serveContent();
        // Declining still starts the home screen, and the test then waits for the catalogue file,
        // so the download does not hang on consent.
        answerConsent(launch(), AlertDialog.BUTTON_NEGATIVE);
        File catalogue = new File(downloads, "TattooMaker.txt");
        // The result of idleUntil is asserted, so a catalogue that never arrives fails here rather
        // than in the comparison below.
        assertTrue(TestSupport.idleUntil(catalogue::exists));
        // The saved file must match the stub in stubs/content, compared as text in the default
        // charset.
        assertEquals(new String(Files.readAllBytes(new File("stubs/content/TattooMaker.txt").toPath())),
                new String(Files.readAllBytes(catalogue.toPath())));
    }

    private Main_Activity editor() throws Exception {
        // Writes a 40 by 30 PNG to the cache and passes its path as final_crop_image, with
        // resultfrom set to selecttattoo, so each call builds a fresh editor on that picture.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, Main_Activity.class).putExtra("resultfrom", "selecttattoo")
                .putExtra("final_crop_image", photo.getPath());
        return Robolectric.buildActivity(Main_Activity.class, intent).setup().get();
    }

    @Test
    public void moreFontsDownloadsTheListedFonts() throws Exception {
        server = TestSupport.serveContent();
        // The catalogue is fetched by calling the splash's download directly, before the editor is
        // built, so the editor starts with the catalogue already in the downloads folder.
        SplashScreenActivity.downloadCatalogue("http://127.0.0.1:" + TestSupport.CONTENT_PORT + "/TattooMaker.txt", downloads);
        Main_Activity editor = editor();
        View moreFonts = editor.findViewById(R.id.more_fonts);
        RecyclerView fonts = editor.findViewById(R.id.text_font_recycler);
        assertEquals(View.VISIBLE, moreFonts.getVisibility());
        // 24 fonts before the click and 27 after, so the stub catalogue adds three fonts to the
        // list.
        assertEquals(24, fonts.getAdapter().getItemCount());
        moreFonts.performClick();
        // The button going away marks the end of the download.
        assertTrue(TestSupport.idleUntil(() -> moreFonts.getVisibility() == View.GONE));
        assertEquals(27, fonts.getAdapter().getItemCount());
        // Each font is saved under its id, with no extension.
        assertTrue(new File(downloads, "Fonts/Ink").length() > 0);
        // With every listed font on disk, the next editors list them and hide the button.
        assertEquals(View.GONE, editor().findViewById(R.id.more_fonts).getVisibility());
        // The name screen uses the same downloads folder, so it too lists 27 fonts and hides the
        // button.
        Maintext_Activity names = Robolectric.buildActivity(Maintext_Activity.class).setup().get();
        assertEquals(View.GONE, names.findViewById(R.id.more_fonts).getVisibility());
        assertEquals(27, ((RecyclerView) names.findViewById(R.id.text_font_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aFontThatFailsToDownloadKeepsTheButtonForAnotherTry() throws Exception {
        server = TestSupport.serveContent();
        // The catalogue here is written by hand with two fonts, Ink and Gone, both under /fonts/
        // on the content server; the test expects Gone to fail.
        downloads.mkdirs();
        String url = "http://127.0.0.1:" + TestSupport.CONTENT_PORT + "/fonts/";
        Files.write(new File(downloads, "TattooMaker.txt").toPath(), ("{\"Fonts\":[{\"id\":\"Ink\",\"url\":\"" + url
                + "Ink.ttf\"},{\"id\":\"Gone\",\"url\":\"" + url + "Gone.ttf\"}]}").getBytes("UTF-8"));
        Maintext_Activity names = Robolectric.buildActivity(Maintext_Activity.class).setup().get();
        View moreFonts = names.findViewById(R.id.more_fonts);
        moreFonts.performClick();
        // Waits for the network toast, which the failed font brings up.
        assertTrue(TestSupport.idleUntil(() -> "Please Check Network Connection".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, moreFonts.getVisibility());
        // 25 is the 24 built-in fonts plus Ink, the only one that downloaded. The button stays
        // visible so the missing font can be fetched on a later tap.
        assertEquals(25, ((RecyclerView) names.findViewById(R.id.text_font_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void moreFontsOfflineAsksForTheNetwork() throws Exception {
        // The stub catalogue is copied in directly, so no server runs in this test.
        downloads.mkdirs();
        Files.copy(new File("stubs/content/TattooMaker.txt").toPath(), new File(downloads, "TattooMaker.txt").toPath());
        Main_Activity editor = editor();
        // The network is dropped after the editor is built, so only the click sees it offline. The
        // toast is read without idling, so it must appear during the click itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor.findViewById(R.id.more_fonts).performClick();
        assertEquals("Please Check Network Connection", ShadowToast.getTextOfLatestToast());
    }

    /** The empty banner takes no room: the picture and the bottom bar keep theirs. */
    private void assertBannerLeavesRoom(android.app.Activity screen, int picture, int bar) {
        // Idling lets layout run, so the heights below are measured values. The ad view is the
        // banner frame's first child and carries the unit id from resources and a size at least 50
        // tall. The frame's parent stays visible while the frame itself is 0 high, and the picture
        // and the bar keep more than 200 and 40 pixels.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout banner = screen.findViewById(R.id.add_bannerlayout);
        AdView ad = (AdView) banner.getChildAt(0);
        assertEquals(app.getString(R.string.admob_banner_id), ad.getAdUnitId());
        assertTrue(ad.getAdSize().getHeight() >= 50);
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());
        assertEquals(0, banner.getHeight());
        assertTrue(screen.findViewById(picture).getHeight() > 200);
        assertTrue(screen.findViewById(bar).getHeight() > 40);
    }

    @Test
    public void bannerShowsOnlyWithConsentAndLeavesTheScreensTheirRoom() throws Exception {
        // Consent is off at the start, so the first editor adds no ad view to its banner frame.
        FrameLayout banner = editor().findViewById(R.id.add_bannerlayout);
        assertEquals(0, banner.getChildCount());
        // Consent is turned on before the later screens are built. The same check then runs on the
        // editor, the name screen, the creations list and the image viewer, each with its own
        // picture and bottom bar ids.
        ConsentPreference.getInstance(app).setConsentGiven(true);
        assertBannerLeavesRoom(editor(), R.id.photo_area, R.id.bottom_area);
        assertBannerLeavesRoom(Robolectric.buildActivity(Maintext_Activity.class).setup().get(),
                R.id.photo_area, R.id.bottom_area);
        assertBannerLeavesRoom(Robolectric.buildActivity(Creations.class).setup().get(), R.id.recyclerView, R.id.toolbar);
        Intent view = new Intent(app, ImageViewer.class).putExtra("from", "photoshare").putExtra("filepath", "none.jpg");
        assertBannerLeavesRoom(Robolectric.buildActivity(ImageViewer.class, view).setup().get(),
                R.id.viwe_image, R.id.viewer_bottom);
    }
}
