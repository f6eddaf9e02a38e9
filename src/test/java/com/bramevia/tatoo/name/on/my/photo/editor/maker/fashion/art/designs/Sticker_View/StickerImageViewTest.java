/*
 * Drives StickerImageView through the activities that host it, using touches sent to each window's
 * decor view so they go through normal hit-testing. tattoo() puts a 400 x 200 bitmap in
 * Resource_Class.selectedsticker before each test. startMain() opens Main_Activity with a black
 * photo and that tattoo, and pickTattoo() adds it in other hosts through a faked picker result.
 * The tests read a sticker's geometry from corners() as x,y pairs, with TL, TR and BR at p[0..5]
 * and the fourth corner at p[6], p[7]. They read its pixels by drawing the view into a bitmap.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera.CamActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Main_Activity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Maintext_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerImageViewTest {
    /**
     * Corner indexes for assertPoint and inHandle; corner k sits at corners()[2k] and [2k+1].
     */
    private static final int TL = StickerImageView.TOP_LEFT, TR = StickerImageView.TOP_RIGHT, BR = StickerImageView.BOTTOM_RIGHT;

    @Before
    public void tattoo() {
        // 400 x 200: red left half, blue right half, so a flip shows.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Paints columns 0 to 199 red over the blue fill; the stride of 200 matches the row width
        // of the source array.
        int[] red = new int[200 * 200];
        Arrays.fill(red, Color.RED);
        b.setPixels(red, 0, 200, 0, 0, 200, 200);
        // A static field, so it is set before any activity is built and replaced in every test.
        Resource_Class.selectedsticker = b;
    }

    private Main_Activity startMain() throws Exception {
        // The photo is a 300 x 300 black PNG in the cache dir, passed by path as final_crop_image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap black = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class)
                .putExtra("resultfrom", "selecttattoo").putExtra("final_crop_image", photo.getPath()).putExtra("sticker", 0);
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class, intent).setup().get();
        // Runs 300 ms of posted main-looper work so the sticker is fitted before the tests read
        // its corners.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static StickerImageView sticker(Activity a, int index) {
        // Children of sticker_layout in the order added: 0 is the first sticker, 1 the next picked
        // one.
        return (StickerImageView) ((ViewGroup) a.findViewById(R.id.sticker_layout)).getChildAt(index);
    }

    /** Presses at (x0, y0) in the sticker's coordinates, moves to (x1, y1) and lifts, through the window. */
    private static void drag(Activity a, View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Window coordinates of the sticker are added to its local points because the events go to
        // the decor view, which routes them by hit-testing as a real touch would; a point outside
        // the sticker can land on the photo below.
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        // One move straight to the end point, 10 ms after the press; all three events share
        // downTime t.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + x1, at[1] + y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
        // Runs what the touch posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Activity a, View v, float x, float y) {
        drag(a, v, x, y, x, y);
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The pixel just outside the bitmap inside the delete handle is the handle's grey. */
    private static boolean framed(Bitmap drawn, StickerImageView s) {
        float[] p = s.corners();
        // Reads 6 px left of and 3 px above the TL corner, truncated to ints; it passes when alpha
        // is over 200 and red and blue each lie strictly between 0x2C and 0x5C, and green is not
        // checked.
        int c = drawn.getPixel((int) p[0] - 6, (int) p[1] - 3);
        return Color.alpha(c) > 200 && Math.abs(Color.red(c) - 0x44) < 0x18 && Math.abs(Color.blue(c) - 0x44) < 0x18;
    }

    private static void assertPoint(float x, float y, float[] p, int corner) {
        // Half a pixel of tolerance on each axis.
        assertEquals(x, p[2 * corner], 0.5f);
        assertEquals(y, p[2 * corner + 1], 0.5f);
    }

    /** Adds the tattoo the picker chose, as the ib button and the picker's result do. */
    private static void pickTattoo(Activity a, int button) {
        a.findViewById(button).performClick();
        // Two seconds of looper time lets any delayed launch of the picker happen before its
        // intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent picker = shadowOf(a).getNextStartedActivity();
        // The empty result carries no bitmap, so the 400 x 200 sticker checked afterwards is the
        // one tattoo() stored.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    private static void assertFitted(StickerImageView s) {
        float w = s.getWidth(), h = s.getHeight(), r = s.mHandleRadius;
        // The sticker is never enlarged, and is shrunk to leave one handle radius at each side.
        // For a 420 x 300 view with radius 20, scale = min(1, 380/400, 260/200) = 0.95, so TL is
        // expected at (20, 55) and BR at (400, 245).
        float scale = Math.min(1f, Math.min((w - 2 * r) / 400, (h - 2 * r) / 200));
        assertTrue(w > 0 && h > 0);
        assertPoint((w - 400 * scale) / 2, (h - 200 * scale) / 2, s.corners(), TL);
        assertPoint((w + 400 * scale) / 2, (h + 200 * scale) / 2, s.corners(), BR);
        // The grey handle pixel shows the new sticker starts in edit mode.
        assertTrue(framed(draw(s), s));
    }

    @Test
    public void chosenTattooIsAddedCentredFittedAndInEditInEveryHost() throws Exception {
        Main_Activity main = startMain();
        StickerImageView s = sticker(main, 0);
        assertFitted(s);
        // A new sticker starts fully opaque, and the host shows the transparency slider for it.
        assertEquals(255, ((SeekBar) main.findViewById(R.id.transparency_seekbar)).getProgress());
        assertEquals(View.VISIBLE, main.findViewById(R.id.transparency_layout).getVisibility());

        Maintext_Activity text = Robolectric.buildActivity(Maintext_Activity.class).setup().get();
        // The second host gets its tattoo through the button and the picker result.
        pickTattoo(text, R.id.ib_sticker);
        assertFitted(sticker(text, 0));
        assertEquals(View.VISIBLE, text.findViewById(R.id.transparency_layout).getVisibility());

        // Registers camera 0 so CamActivity finds a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CamActivity cam = Robolectric.buildActivity(CamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CamActivity.class).putExtra("datafrom", "main")).setup().get();
        ShadowLooper.idleMainLooper();
        assertFitted(sticker(cam, 0));
        assertEquals(255, ((SeekBar) cam.findViewById(R.id.tattoo_seekbar)).getProgress());
    }

    @Test
    public void handlesMoveScaleRotateFlipAndDelete() throws Exception {
        Main_Activity main = startMain();
        StickerImageView s = sticker(main, 0);
        float[] p = s.corners();
        // (cx, cy) is the centre, the midpoint of TL and BR, and (vx, vy) runs from it to BR.
        float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2, vx = p[4] - cx, vy = p[5] - cy;

        // Drag the scale/rotate handle a quarter turn round the centre at half the distance: the
        // corner follows the finger, and the opposite corner mirrors it.
        drag(main, s, p[4], p[5], cx - vy / 2, cy + vx / 2);
        // (-vy, vx) is (vx, vy) turned a quarter, then halved: with BR at (cx + 200, cy + 100) the
        // finger stops at (cx - 50, cy + 100), and TL is expected at (cx + 50, cy - 100).
        assertPoint(cx - vy / 2, cy + vx / 2, s.corners(), BR);
        assertPoint(cx + vy / 2, cy - vx / 2, s.corners(), TL);

        // Drag the body: the sticker moves with the finger.
        p = s.corners();
        // The press at the centre lands on the body, since scaling and turning kept the centre
        // where it was.
        drag(main, s, cx, cy, cx + 20, cy + 10);
        assertPoint(p[0] + 20, p[1] + 10, s.corners(), TL);

        // Flip: the host mirrors the bitmap in place; the red half is now where blue was.
        p = s.corners();
        // A point 1/8 along the TL-TR edge and 1/2 along the other edge from TL, built from edge
        // vectors so it still falls in the red left half after the turn.
        float[] nearTl = {p[0] + (p[2] - p[0]) / 8 + (p[6] - p[0]) / 2, p[1] + (p[3] - p[1]) / 8 + (p[7] - p[1]) / 2};
        assertEquals(Color.RED, draw(s).getPixel((int) nearTl[0], (int) nearTl[1]));
        // A tap on the TR handle flips the sticker.
        tap(main, s, p[2], p[3]);
        assertEquals(Color.BLUE, draw(s).getPixel((int) nearTl[0], (int) nearTl[1]));
        // Flipping leaves the corners where they were.
        assertPoint(p[0], p[1], s.corners(), TL);

        // Delete: the host removes the only sticker and hides the slider.
        tap(main, s, p[0], p[1]);
        // The tap on the TL handle just above is the delete.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.sticker_layout)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.transparency_layout).getVisibility());
    }

    @Test
    public void handleHitAreasAndScaleLimit() throws Exception {
        Main_Activity main = startMain();
        StickerImageView s = sticker(main, 0);
        float[] p = s.corners();
        // The touch radius of a handle, kept apart from the drawn mHandleRadius.
        float t = s.mHandleTouchRadius;
        // The touch area reaches t from the corner: t - 1 to the right of BR counts, t + 1 does
        // not.
        assertTrue(s.inHandle(p[4] + t - 1, p[5], BR));
        assertFalse(s.inHandle(p[4] + t + 1, p[5], BR));
        // A diagonal point 0.7 t off on each axis, about 0.99 t from TR, still counts.
        assertTrue(s.inHandle(p[2] - 0.7f * t, p[3] - 0.7f * t, TR));
        // TL's own point lies outside TR's area.
        assertFalse(s.inHandle(p[0], p[1], TR));

        // The handle dragged onto the centre stops at the smallest size: the handle's diameter.
        drag(main, s, p[4], p[5], (p[0] + p[4]) / 2, (p[1] + p[5]) / 2);
        // Dragging BR onto the centre asks for zero size.
        p = s.corners();
        // TL to the fourth corner is the short 200 px side of the 2:1 bitmap, so at the limit the
        // height equals the handle diameter and the width is twice that.
        assertEquals(2 * s.mHandleRadius, Math.hypot(p[6] - p[0], p[7] - p[1]), 0.5);

        // A touch outside the sticker and its handles reaches the photo, whose listener ends edit
        // mode; out of edit, the delete handle no longer answers.
        tap(main, s, 2, s.getHeight() - 2);
        // (2, height - 2) is near the view's bottom-left, clear of the shrunken sticker and its
        // handles.
        assertFalse(framed(draw(s), s));
        tap(main, s, p[0] - 5, p[1] - 5);
        // The tap at the delete handle left the sticker in place.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.sticker_layout)).getChildCount());
    }

    @Test
    public void touchSelectsAnotherStickerWithItsTransparencyAndSavedPictureHasNoFrame() throws Exception {
        Main_Activity main = startMain();
        SeekBar slider = main.findViewById(R.id.transparency_seekbar);
        StickerImageView a = sticker(main, 0);
        // The slider sets the selected sticker's alpha: 100 shows as alpha 100 at the sticker's
        // centre, within 2.
        slider.setProgress(100);
        assertEquals(100, Color.alpha(draw(a).getPixel(a.getWidth() / 2, a.getHeight() / 2)), 2);

        // A second sticker, index 1, is added selected and opaque, and the slider goes back to
        // 255.
        pickTattoo(main, R.id.ib_stickers);
        StickerImageView b = sticker(main, 1);
        assertEquals(255, slider.getProgress());
        assertEquals(255, b.getTransparent());
        float[] p = a.corners();
        // Move b down, then touch the part of a it no longer covers.
        drag(main, b, b.getWidth() / 2f, b.getHeight() / 2f, b.getWidth() / 2f, b.getHeight() / 2f + 60);
        // The middle of a's top edge, 20 px in, is left uncovered once b sits 60 px lower;
        // touching it selects a, the slider shows a's 100 again and the frame moves from b to a.
        tap(main, a, (p[0] + p[2]) / 2, p[1] + 20);
        assertEquals(100, slider.getProgress());
        assertTrue(framed(draw(a), a));
        assertFalse(framed(draw(b), b));

        // Progress 0 makes a fully transparent at that point while b keeps 255, so the slider acts
        // only on the selected sticker.
        slider.setProgress(0);
        assertEquals(0, Color.alpha(draw(a).getPixel((int) (p[0] + p[2]) / 2, (int) p[1] + 20)));
        assertEquals(255, b.getTransparent());

        // Saving takes the sticker out of edit mode: the saved picture shows no handle.
        main.findViewById(R.id.save_layout).performClick();
        // The save stores the picture's path in Resource_Class.filepath.
        Bitmap saved = BitmapFactory.decodeFile(Resource_Class.filepath);
        assertNotNull(saved);
        // The same spot framed() checks, 6 px left of and 3 px above a's TL corner; red and blue
        // below 0x20 rule out the 0x44 grey of a handle, and the hex colour is the failure
        // message.
        int c = saved.getPixel((int) p[0] - 6, (int) p[1] - 3);
        assertTrue(Integer.toHexString(c), Color.red(c) < 0x20 && Color.blue(c) < 0x20);
    }
}
