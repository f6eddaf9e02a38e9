/*
 * Robolectric tests that drive text stickers in Main_Activity and Maintext_Activity as a user
 * would: button clicks, the text dialog, the style panels and touch events sent through the
 * window. Results are read from the sticker's own state (text, colour, typeface, shader, shadow,
 * mapped corners). They are also read from pixel counts of the drawn sticker view or the saved
 * picture. Each helper step idles the main looper for 500 ms afterwards. The clock field gives
 * each synthetic touch a later time, so gesture handling sees the events in order.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import xiaopo.flying.sticker.StickerView;
import xiaopo.flying.sticker.TextSticker;

/** Text stickers in both editors, driven through their own buttons, dialogs and touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    /**
     * Event time in milliseconds for synthetic touches. Each event adds 20, and a test adds 1000
     * to keep a single tap from pairing with the next one into a double tap.
     */
    private long clock = 1000;

    private static void idle() {
        // Half a second of looper time runs delayed posts, such as panel animations, after each
        // step.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A white 300 by 300 photo, so black letters and the red icon stand out in the pixel
        // counts.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static Main_Activity main() throws Exception {
        // With resultfrom set to selecttattoo and the photo path, the editor opens directly on the
        // picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class)
                .putExtra("resultfrom", "selecttattoo").putExtra("final_crop_image", photo());
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Types into the open text dialog and presses Done. */
    private static Dialog type(String text) {
        // The text dialog is the latest one shown. It is returned so a test can see it stay open
        // after empty input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_dialog)).setText(text);
        dialog.findViewById(R.id.donetext_button).performClick();
        idle();
        return dialog;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static TextSticker addText(Main_Activity a, String text) {
        // Opens the dialog with the text button, types and presses Done, then presses img_close;
        // the new sticker is the current one.
        click(a, R.id.text);
        type(text);
        click(a, R.id.img_close);
        return (TextSticker) a.stickerview.getCurrentSticker();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Bitmap picture(View v) {
        // Draws the view at its current size into a fresh bitmap, so the pixels include the frame
        // and icons the sticker view draws.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of v's picture within 40 of the colour on each channel. */
    private static int count(View v, int color) {
        return count(picture(v), color);
    }

    /**
     * Shifts of 0, 8 and 16 take blue, green and red. A pixel counts when its alpha is above 200
     * and every channel differs by less than 40. For example, 0xFF202020 against black differs by
     * 32 on each channel and counts, while 0x80000000 fails the alpha test.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y), d = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    d = Math.max(d, Math.abs((p >> shift & 255) - (color >> shift & 255)));
                }
                n += Color.alpha(p) > 200 && d < 40 ? 1 : 0;
            }
        }
        return n;
    }

    /** Taps a colour bar at a fraction of its width. */
    private void tapBar(View bar, float fraction) {
        // Down and up at the same point, 5 pixels below the bar's top.
        send(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, 5);
        send(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, 5);
    }

    /** One touch event through the window; xy are pointer positions in v's coordinates. */
    private void send(View v, int action, float... xy) {
        int[] at = new int[2];
        // Events go to the root view, so the view's own coordinates are offset by its place in the
        // window.
        v.getLocationInWindow(at);
        // Each x,y pair is one pointer, and pointer ids follow their order, 0 for the first pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        // The same clock value serves as both down time and event time.
        clock += 20;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(clock, clock, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle();
    }

    private void drag(View v, float x0, float y0, float x1, float y1) {
        send(v, MotionEvent.ACTION_DOWN, x0, y0);
        send(v, MotionEvent.ACTION_MOVE, x1, y1);
        send(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private void tap(View v, float x, float y) {
        send(v, MotionEvent.ACTION_DOWN, x, y);
        send(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * One string holds all four values, so a mismatch shows every one of them.
     */
    private static void assertShadow(TextSticker s, float radius, float dx, float dy, int color) {
        assertEquals(radius + "," + dx + "," + dy + "," + color,
                s.getShadowradius() + "," + s.getShadowdx() + "," + s.getShadowdy() + "," + s.getShadowColor());
    }

    private static float scale(TextSticker s) {
        // Mapped length of the top edge (corners 0 and 1) over the unscaled width. Rotation keeps
        // the length, so only zoom changes it; e.g. width 100 drawn 125 long gives 1.25.
        float[] p = s.getMappedBoundPoints();
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]) / s.getWidth();
    }

    private static void clickRow(Activity a, int recycler, int position, int id) {
        RecyclerView list = a.findViewById(recycler);
        // Scrolls to the row and idles so its holder is bound before the click reaches the child
        // view id.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void textButtonAddsStyledStickerAndOpensThePanels() throws Exception {
        Main_Activity a = main();
        click(a, R.id.text);
        // Done with empty text shows a toast, keeps the dialog open and adds no sticker.
        Dialog dialog = type("");
        assertEquals("Fields are empty..", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(a.stickerview.getCurrentSticker());

        type("Hello");
        TextSticker s = (TextSticker) a.stickerview.getCurrentSticker();
        assertEquals("Hello", s.getText().toString());
        // A new sticker starts black, with a typeface, no texture, and a black shadow of radius 8
        // offset 6,6.
        assertEquals(Color.BLACK, s.getTextColor());
        assertNotNull(s.getTextTypeface());
        assertNull(s.getTextShader());
        assertShadow(s, 8, 6, 6, Color.BLACK);
        assertTrue(shown(a, R.id.text_changes) && shown(a, R.id.font_recycler_layout) && shown(a, R.id.apply_layout));
        // Centred, with black letters and the red delete icon drawn.
        assertEquals(a.stickerview.getWidth() / 2f, s.getMappedCenterPoint().x, 1);
        assertTrue(count(a.stickerview, Color.BLACK) > 100);
        assertTrue(count(a.stickerview, 0xFFE53935) > 50);

        // Save leaves the sticker without frame or icons in the picture.
        click(a, R.id.save_layout);
        // Save clears the current sticker first. The picture the next activity gets through its
        // filepath extra therefore has the letters but none of the red icon.
        assertNull(a.stickerview.getCurrentSticker());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("filepath"));
        assertTrue(count(saved, Color.BLACK) > 100);
        assertEquals(0, count(saved, 0xFFE53935));
    }

    @Test
    public void maintextMakesStickersFromBothDialogs() throws Exception {
        Maintext_Activity a = Robolectric.buildActivity(Maintext_Activity.class).setup().get();
        // The name screen shows the text dialog on start. After Done it asks for a photo, and the
        // sticker appears once the photo comes back as final_crop_image.
        type("Name");
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("final_crop_image", photo()));
        idle();
        TextSticker first = (TextSticker) a.stickerview.getCurrentSticker();
        assertEquals("Name", first.getText().toString());
        assertNotNull(first.getTextTypeface());
        assertShadow(first, 8, 6, 6, Color.BLACK);
        assertTrue(count(a.stickerview, Color.BLACK) > 100);

        // Apply, then the text button, opens the dialog again. The second text becomes a new
        // sticker with the same default shadow, and the colour panel is shown.
        click(a, R.id.apply_button);
        click(a, R.id.ib_text);
        type("Second");
        TextSticker second = (TextSticker) a.stickerview.getCurrentSticker();
        assertNotSame(first, second);
        assertEquals("Second", second.getText().toString());
        assertShadow(second, 8, 6, 6, Color.BLACK);
        assertTrue(shown(a, R.id.text_color_layout));
        // The shadow tab reads the offset bars as progress - 10.
        click(a, R.id.shadow);
        ((SeekBar) a.findViewById(R.id.shadow_intencity)).setProgress(4);
        // With intensity 4, the radius is 4 and both offsets become -4.
        assertShadow(second, 4, -4, -4, Color.BLACK);
    }

    @Test
    public void touchesDragPinchZoomFlipAndDelete() throws Exception {
        Main_Activity a = main();
        TextSticker s = addText(a, "Hello");
        StickerView v = a.stickerview;
        // Back closes the font panel over the photo's bottom and leaves no sticker current.
        a.onBackPressed();
        assertNull(v.getCurrentSticker());
        PointF c = s.getMappedCenterPoint();
        // A tap on the centre makes the sticker current again.
        tap(v, c.x, c.y);
        assertSame(s, v.getCurrentSticker());
        drag(v, c.x, c.y, c.x + 30, c.y + 20);
        // A drag of 30 right and 20 down moves the centre by the same amount, within 1 pixel.
        assertEquals(0, Math.hypot(s.getMappedCenterPoint().x - c.x - 30, s.getMappedCenterPoint().y - c.y - 20), 1);

        float[] p = s.getMappedBoundPoints();
        // Corner 1 (top right) holds the flip icon, and a tap there flips horizontally only.
        tap(v, p[2], p[3]);
        assertTrue(s.isFlippedHorizontally());
        assertFalse(s.isFlippedVertically());

        // Two fingers 40 apart spread to 50 and turn a quarter.
        c = s.getMappedCenterPoint();
        float before = scale(s);
        // The first finger goes down, then the second as pointer index 1, shifted into the action.
        // Both move from 40 apart horizontally to 50 apart vertically, so the scale grows by 50 /
        // 40 = 1.25.
        send(v, MotionEvent.ACTION_DOWN, c.x - 20, c.y);
        send(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x - 20, c.y, c.x + 20, c.y);
        send(v, MotionEvent.ACTION_MOVE, c.x, c.y - 25, c.x, c.y + 25);
        send(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x, c.y - 25, c.x, c.y + 25);
        send(v, MotionEvent.ACTION_UP, c.x, c.y - 25);
        assertEquals(before * 1.25f, scale(s), 0.01);
        p = s.getMappedBoundPoints();
        // After the quarter turn, the top edge's two corners share an x within 1 pixel.
        assertEquals(p[0], p[2], 1);

        // The zoom handle (right bottom) pulled out to 1.2 times its distance from the centre.
        c = s.getMappedCenterPoint();
        before = scale(s);
        // Corner 3 (bottom right) is the zoom handle. Pulling it along the line from the centre to
        // 1.2 times its distance scales the sticker by 1.2.
        drag(v, p[6], p[7], c.x + 1.2f * (p[6] - c.x), c.y + 1.2f * (p[7] - c.y));
        assertEquals(before * 1.2f, scale(s), 0.01);

        p = s.getMappedBoundPoints();
        // Corner 0 (top left) is the delete icon. After the tap the sticker is gone, the text
        // toolbar hides, rb shows and no black letters are left.
        tap(v, p[0], p[1]);
        assertNull(v.getCurrentSticker());
        assertFalse(shown(a, R.id.text_changes));
        assertTrue(shown(a, R.id.rb));
        assertEquals(0, count(v, Color.BLACK));
    }

    @Test
    public void doubleTapEditsTheTextAndKeepsItsStyle() throws Exception {
        Main_Activity a = main();
        TextSticker s = addText(a, "Hello");
        click(a, R.id.shaders);
        // Texture row 2 goes on the first sticker; the shader object is kept so the test can check
        // that it survives the edit.
        clickRow(a, R.id.shaders_recycler, 2, R.id.effect);
        BitmapShader texture = (BitmapShader) s.getTextShader();
        Object font = s.getTextTypeface();
        // A second text, moved below the first, gets another texture.
        TextSticker other = addText(a, "Other");
        PointF c = other.getMappedCenterPoint();
        // Moved 100 pixels down so later taps at the first sticker's centre do not land on the
        // second.
        drag(a.stickerview, c.x, c.y, c.x, c.y + 100);
        click(a, R.id.shaders);
        clickRow(a, R.id.shaders_recycler, 4, R.id.effect);
        assertNotSame(texture, other.getTextShader());

        // A tap opens the first text's toolbar; a double tap then edits its words.
        c = s.getMappedCenterPoint();
        tap(a.stickerview, c.x, c.y);
        // The gap keeps the next two taps from pairing with this one; those two form the double
        // tap that opens the edit dialog.
        clock += 1000;
        assertSame(s, a.stickerview.getCurrentSticker());
        assertTrue(shown(a, R.id.text_changes));
        tap(a.stickerview, c.x, c.y);
        tap(a.stickerview, c.x, c.y);
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edittext_dialog);
        assertEquals("Hello", edit.getText().toString());
        type("World");
        // Editing changes only the words. The same shader object, typeface and colour remain, and
        // the shadow stays cleared because a texture is on. The font panel shows.
        assertEquals("World", s.getText().toString());
        assertSame(texture, s.getTextShader());
        assertShadow(s, 0, 0, 0, 0);
        assertEquals(Color.BLACK, s.getTextColor());
        assertSame(font, s.getTextTypeface());
        assertTrue(shown(a, R.id.font_recycler_layout));

        // Without a texture the shadow of the sliders comes back after the edit.
        click(a, R.id.shaders);
        // Texture 0 removes the texture, and shadow_x at 15 gives offset 5.
        clickRow(a, R.id.shaders_recycler, 0, R.id.effect);
        ((SeekBar) a.findViewById(R.id.shadow_x)).setProgress(15);
        c = s.getMappedCenterPoint();
        tap(a.stickerview, c.x, c.y);
        tap(a.stickerview, c.x, c.y);
        type("Again");
        assertEquals("Again", s.getText().toString());
        assertNull(s.getTextShader());
        // With no texture the edit brings back the shadow from the sliders: radius 8, x offset 5
        // from the slider and y offset 6.
        assertShadow(s, 8, 5, 6, Color.BLACK);
    }

    @Test
    public void stylePanelsChangeTheSticker() throws Exception {
        Main_Activity a = main();
        TextSticker s = addText(a, "Hello");
        RecyclerView fonts = a.findViewById(R.id.text_font_recycler);
        // 24 fonts with nothing downloaded. Row 0 gives a typeface other than the one the sticker
        // had.
        assertEquals(24, fonts.getAdapter().getItemCount());
        Object font4 = s.getTextTypeface();
        clickRow(a, R.id.text_font_recycler, 0, R.id.effect_text);
        assertNotSame(font4, s.getTextTypeface());

        // Colour bar: every letter in the picked colour, and that colour drawn.
        click(a, R.id.color);
        // Tapping 30 percent along the bar colours every letter. The spans are read from the
        // sticker's private multicolor field, 5 for the 5 letters of Hello.
        tapBar(a.findViewById(R.id.preview_textcolor), 0.3f);
        ForegroundColorSpan[] spans = ((Spannable) ReflectionHelpers.getField(s, "multicolor")).getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(5, spans.length);
        int picked = spans[0].getForegroundColor();
        assertTrue(picked != Color.BLACK);
        for (ForegroundColorSpan span : spans) {
            assertEquals(picked, span.getForegroundColor());
        }
        assertTrue(count(a.stickerview, picked) > 50);

        // Multi colour gives the letters their own colours, so the first or last one differs from
        // the single colour.
        click(a, R.id.text_multi_col);
        spans = ((Spannable) ReflectionHelpers.getField(s, "multicolor")).getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(5, spans.length);
        assertTrue(spans[0].getForegroundColor() != picked || spans[4].getForegroundColor() != picked);

        // Shadow: offsets are progress - 10, the colour bar sets the shadow colour.
        click(a, R.id.shadow);
        ((SeekBar) a.findViewById(R.id.shadow_intencity)).setProgress(4);
        assertShadow(s, 4, -4, -4, Color.BLACK);
        ((SeekBar) a.findViewById(R.id.shadow_x)).setProgress(15);
        ((SeekBar) a.findViewById(R.id.shadow_y)).setProgress(3);
        // shadow_x 15 gives 15 - 10 = 5, shadow_y 3 gives 3 - 10 = -7, and shadow_x 10 then gives
        // 0.
        assertShadow(s, 4, 5, -7, Color.BLACK);
        ((SeekBar) a.findViewById(R.id.shadow_x)).setProgress(10);
        assertShadow(s, 4, 0, -7, Color.BLACK);
        tapBar(a.findViewById(R.id.text_color_shadow), 0.6f);
        // Tapping 60 percent along the shadow bar gives an opaque shadow colour other than black.
        assertTrue(s.getShadowColor() != Color.BLACK && Color.alpha(s.getShadowColor()) == 255);

        // Textures: any but 0 removes the shadow; 0 removes the texture and restores 8/6/6.
        click(a, R.id.shaders);
        clickRow(a, R.id.shaders_recycler, 3, R.id.effect);
        assertTrue(s.getTextShader() instanceof BitmapShader);
        assertShadow(s, 0, 0, 0, 0);
        clickRow(a, R.id.shaders_recycler, 0, R.id.effect);
        assertNull(s.getTextShader());
        assertShadow(s, 8, 6, 6, Color.BLACK);
    }

    @Test
    public void backAndPhotoTapCloseOnePanelAtATimeAndApplyClosesAll() throws Exception {
        Main_Activity a = main();
        TextSticker s = addText(a, "Hello");
        // Back closes only the font panel; the text toolbar stays.
        a.onBackPressed();
        assertFalse(shown(a, R.id.font_recycler_layout));
        assertTrue(shown(a, R.id.text_changes));

        click(a, R.id.color);
        View photo = a.findViewById(R.id.iv);
        // A tap at 5,5 on the photo closes the open colour panel. A second tap closes the toolbar,
        // shows rb and leaves no sticker current.
        tap(photo, 5, 5);
        assertFalse(shown(a, R.id.text_color_layout));
        assertTrue(shown(a, R.id.text_changes));
        tap(photo, 5, 5);
        assertFalse(shown(a, R.id.text_changes));
        assertTrue(shown(a, R.id.rb));
        assertNull(a.stickerview.getCurrentSticker());

        // A tap on the sticker opens the toolbar again; Apply closes it and the frame.
        PointF c = s.getMappedCenterPoint();
        tap(a.stickerview, c.x, c.y);
        assertSame(s, a.stickerview.getCurrentSticker());
        assertTrue(shown(a, R.id.text_changes) && shown(a, R.id.font_recycler_layout));
        click(a, R.id.shadow);
        // Apply closes the shadow panel and the toolbar together, brings back the save button and
        // clears the current sticker. The red icon is then gone while the letters stay.
        click(a, R.id.apply_layout);
        assertFalse(shown(a, R.id.text_changes) || shown(a, R.id.text_shadow_layout));
        assertTrue(shown(a, R.id.save_layout));
        assertNull(a.stickerview.getCurrentSticker());
        assertEquals(0, count(a.stickerview, 0xFFE53935));
        assertTrue(count(a.stickerview, Color.BLACK) > 100);
    }
}
