/*
 * Tests the live wallpaper and its settings under Robolectric. The engine test sets preferences
 * and creates Wallpaper_Service's engine, then swaps in a BitmapHolder so each frame lands in a
 * screen-sized Bitmap. It steps frames by advancing the main looper clock one millisecond at a
 * time and reads the particle lists through reflection. The settings test taps preference rows
 * through the activity's ListView and inspects the dialogs they open, while the particle test
 * calls handleFalling and handleTouched on each particle class directly. setUp and tearDown reset
 * two static fields, so no test sees another's values.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.BaseSurfaceHolder;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Launchpage;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Bubble_to_up;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Heart_ToUp;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Snow_Particles;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Wallpaper_Settings_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * The app's default preferences, the store the engine and the settings screen are checked
     * against.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /** The system's surface: every frame is drawn into one Bitmap. */
    private static class BitmapHolder extends BaseSurfaceHolder {
        final Bitmap screen;

        BitmapHolder(Bitmap screen) {
            this.screen = screen;
        }

        /**
         * Each lock wraps the same screen bitmap in a new Canvas, so after a frame the bitmap
         * holds what was drawn, and posting needs no work.
         */
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    @Before
    public void setUp() {
        // Both fields are static and outlive a test in the shared runtime, so each test starts
        // from null and a count of 25.
        Wallpaper_Service.bgBitmap = null;
        Wallpaper_Settings_Activity.bubblecount1 = 25;
    }

    @After
    public void tearDown() {
        // Restores the same values afterwards.
        setUp();
    }

    @Test
    public void engineDrawsPictureAndEffectParticlesFollowTouchAndDoubleTapOpensHome() throws Exception {
        File picture = new File(ctx.getFilesDir(), "wall.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Heart_direction "2" is the third choice, Bubbles, in the settings list checked in the
        // next test.
        prefs.edit().putString("wallimage", picture.getPath()).putString("Heart_direction", "2")
                .putBoolean("double_tap", true).commit();
        // Caps each particle list at 3.
        Wallpaper_Settings_Activity.bubblecount1 = 3;

        WallpaperService.Engine engine = Robolectric.setupService(Wallpaper_Service.class).onCreateEngine();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        BitmapHolder holder = new BitmapHolder(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        // The engine keeps its holder in a private field; putting the BitmapHolder there routes
        // the engine's canvas locks to the test bitmap.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
        // The order is onCreate, then onSurfaceCreated, then an idle that runs the first frame.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();

        List<Bubble_to_up> bubbles = ReflectionHelpers.getField(engine, "bubbleList");
        List<Snow_Particles> snow = ReflectionHelpers.getField(engine, "snowList");
        assertEquals(1, bubbles.size());
        Bubble_to_up first = bubbles.get(0);
        assertTrue("a bubble rises from the bottom", first.getY() < h);
        frames(19);
        // One particle per 5th frame: frames 0, 5 and 10 reach the cap of 3.
        assertEquals(3, bubbles.size());
        assertEquals(3, snow.size());
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(engine, "heartList")).size());
        // At least 2 px per frame, the smallest step the particle test allows, over 19 frames.
        assertTrue(first.getY() < h - 19 * 2);
        // The picture is centred on white, and the bubbles are drawn over it.
        assertEquals(Color.RED, holder.screen.getPixel(w / 2, h / 2));
        assertEquals(Color.WHITE, holder.screen.getPixel(0, 0));
        assertTrue(otherPixels(holder.screen) > 0);

        // A touch beside a bubble marks it; the next frame pushes it away from the touch.
        float x = first.getX(), y = first.getY();
        // 10 px right of and below the bubble's centre, since getX and getY give the top-left of
        // its bitmap.
        float touchX = x + first.getBitmap().getWidth() / 2f + 10, touchY = y + first.getBitmap().getHeight() / 2f + 10;
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, touchX, touchY, 0));
        assertTrue(first.isTouched());
        frames(1);
        // The first push is 8 px on each axis, up and left because the touch is below and to the
        // right.
        assertEquals(x - 8, first.getX(), 0.001);
        assertEquals(y - 8, first.getY(), 0.001);

        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, touchX, touchY, 0));
        // A second press 150 ms after the first counts as a double tap and starts Launchpage.
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, touchX, touchY, 0));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Launchpage.class.getName(), home.getComponent().getClassName());
        // NEW_TASK is needed because a service is not an activity context.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Preference changes apply to the next frame: snow falls instead.
        prefs.edit().putString("Heart_direction", "0").commit();
        // Direction 0 is Snow, so the first flake should now move down.
        float snowY = snow.get(0).getY();
        frames(1);
        assertTrue(snow.get(0).getY() > snowY);
        assertTrue("the flakes show on the white fill", otherPixels(holder.screen) > 0);
        // Turning symbolheart off empties the lists within 10 frames and leaves only white and red
        // on screen.
        prefs.edit().putBoolean("symbolheart", false).commit();
        frames(10);
        assertEquals(0, bubbles.size());
        assertEquals(0, otherPixels(holder.screen));
        engine.onDestroy();
    }

    @Test
    public void settingsScreenHidesEffectOptionsShowsImagesStoresCountAndOpensPicker() {
        Wallpaper_Settings_Activity activity = Robolectric.buildActivity(Wallpaper_Settings_Activity.class).setup().get();
        PreferenceCategory category = (PreferenceCategory) activity.findPreference("love_key");
        // With the effect on, the love_key category holds two preferences.
        assertEquals(2, category.getPreferenceCount());
        click(activity, "symbolheart");
        assertFalse(prefs.getBoolean("symbolheart", true));
        // Switched off, the direction and count rows are removed, so findPreference returns null;
        // the second click brings both back.
        assertNull(activity.findPreference("Heart_direction"));
        assertNull(activity.findPreference("bubblenumber"));
        click(activity, "symbolheart");
        assertEquals(2, category.getPreferenceCount());

        click(activity, "Heart_direction");
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = list.getListView();
        ListAdapter adapter = choices.getAdapter();
        String[] names = {"Snow", "Hearts", "Bubbles", "Rain"};
        for (int i = 0; i < names.length; i++) {
            android.view.View row = adapter.getView(i, null, choices);
            // Each row shows the choice's name in R.id.check and a picture in R.id.image.
            assertEquals(names[i], ((CheckedTextView) row.findViewById(R.id.check)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        }
        // Picking row 2 stores "2", the value the engine test uses for Bubbles.
        choices.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("Heart_direction", null));

        click(activity, "bubblenumber");
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) count.findViewById(R.id.count_seekbar)).setProgress(9);
        // The label shows progress + 1, so progress 9 reads 10.
        assertEquals("10", ((TextView) count.findViewById(R.id.seekbar_value)).getText().toString());
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores 10 both in the preference and in the static count.
        assertEquals(10, prefs.getInt("bubblenumber", 0));
        assertEquals(10, Wallpaper_Settings_Activity.bubblecount1);

        click(activity, "sharing");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The chooser intent names Wallpaper_Service as the wallpaper to preview.
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(ctx, Wallpaper_Service.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void particlesFallOrRiseWrapAroundAndBounceAwayFromATouch() {
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A fourth argument of 10 gives a 10 px wide bitmap from the 20 px source.
        assertEquals(10, new Heart_ToUp(bmp, 100, 50, 10).getBitmap().getWidth());
        // The checks below treat 100 as the area's height and 50 as its width.
        Object[] particles = {new Snow_Particles(bmp, 100, 50), new Heart_ToUp(bmp, 100, 50, 0),
                new Bubble_to_up(bmp, 100, 50)};
        for (Object p : particles) {
            boolean falls = !(p instanceof Bubble_to_up);
            Bitmap b = ReflectionHelpers.callInstanceMethod(p, "getBitmap");
            // Falling particles start just above the top, at minus their height; rising ones start
            // at the bottom, y = 100.
            float start = falls ? -b.getHeight() : 100;
            assertEquals(start, y(p), 0);
            boolean wrapped = false;
            // 300 steps of at least 2 px cover 600 px, several times the 100 px area, so every
            // particle must wrap at least once.
            for (int i = 0; i < 300; i++) {
                float before = y(p);
                ReflectionHelpers.callInstanceMethod(p, "handleFalling",
                        ReflectionHelpers.ClassParameter.from(boolean.class, falls));
                float step = y(p) - before;
                // A step against the direction can only be the wrap back to the start.
                if (falls ? step < 0 : step > 0) {
                    // Fully past the far edge: back at the start edge.
                    assertEquals(start, y(p), 0);
                    wrapped = true;
                } else {
                    assertTrue(Math.abs(step) >= 2 && Math.abs(step) <= 7);
                }
                assertTrue(x(p) >= -b.getWidth() && x(p) <= 50);
            }
            assertTrue(wrapped);

            // Once touched, each handleTouched call pushes away from the point; isTouched stays
            // true for 19 calls and turns false on the 20th.
            ReflectionHelpers.callInstanceMethod(p, "setTouched",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            float x0 = x(p), y0 = y(p);
            for (int i = 1; i <= 20; i++) {
                // The touch is right of and below the centre, so the particle moves up and left.
                ReflectionHelpers.callInstanceMethod(p, "handleTouched",
                        ReflectionHelpers.ClassParameter.from(float.class, x0 + 100),
                        ReflectionHelpers.ClassParameter.from(float.class, y0 + 100));
                assertEquals(i < 20, (boolean) ReflectionHelpers.callInstanceMethod(p, "isTouched"));
            }
            // Pushes start at 8 px and shrink by a factor of 0.9 each call: 8 + 7.2 + 6.48 + ...
            // over 20 calls is 80 × (1 − 0.9^20) ≈ 70.27 px on each axis.
            double pushed = 8 * (1 - Math.pow(0.9, 20)) / 0.1;
            assertEquals(x0 - pushed, x(p), 0.01);
            assertEquals(y0 - pushed, y(p), 0.01);
        }
    }

    /**
     * Called through reflection because the three particle classes are handled here as Object.
     */
    private static float x(Object p) {
        return ReflectionHelpers.callInstanceMethod(p, "getX");
    }

    private static float y(Object p) {
        return ReflectionHelpers.callInstanceMethod(p, "getY");
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Advances the looper clock 1 ms and runs what became due; the engine test counts each
            // call as one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    /** Pixels that are neither the white fill nor the red picture, i.e. particles. */
    private static int otherPixels(Bitmap screen) {
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int c = screen.getPixel(x, y);
                if (c != Color.WHITE && c != Color.RED) n++;
            }
        }
        return n;
    }

    /** Taps the row of the preference with this key in the settings list. */
    private static void click(Wallpaper_Settings_Activity activity, String key) {
        // Idles first so the list has rows for the current preferences.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity: the row's item must be the very Preference object.
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the key has no row, for instance after its preference was removed.
        throw new AssertionError("no row for " + key);
    }
}
