/*
 * Robolectric tests of StickerView holding TextStickers in a 400x400 layout. A listener appends
 * each callback's name to log, so tests check callbacks and their order as one string. Touch
 * helpers dispatch MotionEvents with explicit times, which controls what counts as a click or a
 * double tap.
 */
package xiaopo.flying.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the editors' text stickers rest on: flips, delete, constraint, clicks, resizing. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final StringBuilder log = new StringBuilder();
    private StickerView view;

    @Before
    public void setUp() {
        view = new StickerView(RuntimeEnvironment.getApplication(), null);
        // Measure and layout give the view its 400x400 size before any sticker is added.
        size(400, 400);
        view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            public void onStickerAdded(Sticker s) { log.append("added "); }
            public void onStickerClicked(Sticker s) { log.append("clicked "); }
            public void onStickerDeleted(Sticker s) { log.append("deleted "); }
            public void onStickerDragFinished(Sticker s) { log.append("dragged "); }
            public void onStickerZoomFinished(Sticker s) { log.append("zoomed "); }
            public void onStickerFlipped(Sticker s) { log.append("flipped "); }
            public void onStickerDoubleTapped(Sticker s) { log.append("double "); }
        });
    }

    private void size(int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private TextSticker add(String text) {
        TextSticker s = new TextSticker(RuntimeEnvironment.getApplication()).setText(text);
        view.addSticker(s);
        return s;
    }

    private void touch(long time, int action, float x, float y) {
        // Down time and event time are the same for every event; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Down, move and up 10 ms apart; when start and end points are equal this is a tap.
     */
    private void drag(long time, float x0, float y0, float x1, float y1) {
        touch(time, MotionEvent.ACTION_DOWN, x0, y0);
        touch(time + 10, MotionEvent.ACTION_MOVE, x1, y1);
        touch(time + 20, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void flipCodesMirrorAboutTheCentre() {
        // Each row is {flip code, flipped horizontally, flipped vertically}: 1 flips horizontally,
        // 2 vertically, 3 both. A new sticker per row becomes current, so the flip acts on it; its
        // mapped origin crosses the centre (200) only on flipped axes, while the mapped bound
        // stays equal.
        int[][] expected = {{1, 1, 0}, {2, 0, 1}, {3, 1, 1}};
        for (int[] e : expected) {
            TextSticker s = add("Flip");
            RectF bound = s.getMappedBound();
            view.flipCurrentSticker(e[0]);
            assertEquals(e[1] == 1, s.isFlippedHorizontally());
            assertEquals(e[2] == 1, s.isFlippedVertically());
            float[] origin = {0, 0};
            s.getMatrix().mapPoints(origin);
            assertEquals(e[1] == 1, origin[0] > 200);
            assertEquals(e[2] == 1, origin[1] > 200);
            assertEquals(bound, s.getMappedBound());
        }
        assertEquals("added flipped added flipped added flipped ", log.toString());
    }

    @Test
    public void deleteRemovesOnlyTheCurrentSticker() {
        TextSticker first = add("One");
        TextSticker second = add("Two");
        // The newest sticker is current; after removing it none is, so a second remove returns
        // false.
        assertSame(second, view.getCurrentSticker());
        assertTrue(view.removeCurrentSticker());
        assertNull(view.getCurrentSticker());
        assertFalse(view.removeCurrentSticker());
        assertTrue(log.toString().endsWith("deleted "));
        PointF c = first.getMappedCenterPoint();
        // A tap on the remaining sticker's centre makes it current again.
        drag(1000, c.x, c.y, c.x, c.y);
        assertSame(first, view.getCurrentSticker());
    }

    @Test
    public void clicksDoubleTapsAndConstrainedDrags() {
        TextSticker s = add("Hello");
        PointF c = s.getMappedCenterPoint();
        // Clears "added " so only touch callbacks remain.
        log.setLength(0);
        drag(1000, c.x, c.y, c.x, c.y);
        drag(1100, c.x, c.y, c.x, c.y);
        drag(3000, c.x, c.y, c.x, c.y);
        // Taps 100 ms apart give a click then a double tap; the tap at 3000 is far enough apart to
        // be a plain click.
        assertEquals("clicked clicked double clicked ", log.toString());
        // A miss is not taken and leaves no sticker current.
        touch(4000, MotionEvent.ACTION_DOWN, 2, 2);
        assertNull(view.getCurrentSticker());

        drag(5000, c.x, c.y, c.x + 500, c.y);
        // Unconstrained, a 500 px drag moves the sticker entirely off the right edge.
        assertTrue(s.getMappedBound().left > 400);
        view.setConstrained(true);
        // Turning constraint on pulls it back so its right edge is at 400.
        assertEquals(400, s.getMappedBound().right, 0.5);
        c = s.getMappedCenterPoint();
        drag(6000, c.x, c.y, c.x - 900, c.y + 900);
        RectF b = s.getMappedBound();
        // A constrained drag far left and down stops at the view's left and bottom edges.
        assertTrue(b.left >= 0 && b.bottom <= 400.5);

        // A new size keeps the sticker at the same place relative to the view.
        c = s.getMappedCenterPoint();
        size(200, 200);
        // Going from 400 to 200 halves the centre's coordinates.
        assertEquals(c.x / 2, s.getMappedCenterPoint().x, 0.5);
        assertEquals(c.y / 2, s.getMappedCenterPoint().y, 0.5);
    }
}
