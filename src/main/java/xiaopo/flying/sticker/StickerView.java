/*
 * Keeps an ordered list of stickers, each placed by its own matrix, draws them over the child
 * views, and turns touch events into changes of the current sticker's matrix. onTouchEvent
 * dispatches on the action: onTouchDown picks an icon or a sticker and copies its matrix into
 * downMatrix, each later move rebuilds the matrix from that copy plus the gesture so far, and
 * onTouchUp reports clicks, double taps and finished drags to the listener. midPoint, oldDistance
 * and oldRotation are shared by the two-finger zoom and the corner handle; they are set when such
 * a gesture starts and read by transform. Stickers added before the view has a size wait in
 * unplaced until onSizeChanged sees a non-zero size.
 */
package xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over its children and lets the user move them. A touch on a sticker makes it
 * current; it is dragged with one finger and zoomed and turned with two. The current sticker shows
 * a frame with three corner icons: delete (left top), flip (right top) and a zoom/rotate handle
 * (right bottom). A touch that hits no sticker and no icon is not taken, so it reaches the views
 * below.
 */
public class StickerView extends FrameLayout {

    /**
     * currentMode holds one of these; ICON means a corner icon owns the gesture, so a second
     * finger does not start a two-finger zoom.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;

    /**
     * Drawn in list order, so the last sticker is on top; findHandlingSticker searches from the
     * end for the same reason.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    // Added before this view had a size; placed when it gets one.
    private final List<Sticker> unplaced = new ArrayList<>();
    /**
     * Each icon holds a corner index into getMappedBoundPoints: 0 left top, 1 right top, 3 right
     * bottom.
     */
    private final List<Icon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current sticker's matrix when the gesture began; each move builds from it afresh, so a
     * frame's result depends only on where the fingers are now.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Pivot for zoom and rotation: the midpoint of two fingers, or the sticker centre when the
     * handle icon is used.
     */
    private final PointF midPoint = new PointF();
    private final int touchSlop;
    private final float iconRadius;
    private Sticker handlingSticker;
    private Icon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private int currentMode = NONE;
    /**
     * Finger position at the down, and the distance and angle in degrees between the gesture's two
     * points when it began.
     */
    private float downX, downY, oldDistance, oldRotation;
    /**
     * For double taps: the sticker last clicked and the event time of that click.
     */
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 12 dp in pixels; at a density of 2 that is 24 px.
        iconRadius = 12 * density;
        borderPaint.setColor(0xFF9E9E9E);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Corner 0 is the visual left top, which getMappedBoundPoints keeps there even after a
        // flip.
        icons.add(new Icon(0, 0xFFE53935, new DeleteIconEvent()));
        icons.add(new Icon(1, 0xFF1E88E5, new FlipHorizontallyEvent()));
        // Corner 3 holds the zoom/rotate handle; its down needs nothing because onTouchDown
        // already stored the centre, distance and angle.
        icons.add(new Icon(3, 0xFF1E88E5, new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
                stickerView.zoomAndRotateCurrentSticker(event);
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                // Lifting the handle is reported as a finished zoom, as with a two-finger zoom.
                if (stickerView.listener != null && stickerView.handlingSticker != null) {
                    stickerView.listener.onStickerZoomFinished(stickerView.handlingSticker);
                }
            }
        }));
    }

    /** A locked view draws no frame and takes no touch. */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /** Leaves no sticker current, so nothing draws a frame or icons (as before a capture). */
    public void disable() {
        handlingSticker = null;
        currentMode = NONE;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** While on, a sticker is kept inside the view: moved back in, or centred when wider. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        // Without a size there is nothing to fit into; stickers still in unplaced are skipped
        // because their matrix is not set yet.
        if (constrained && getWidth() > 0) {
            for (Sticker sticker : stickers) {
                if (!unplaced.contains(sticker)) {
                    constrain(sticker);
                }
            }
        }
        invalidate();
        return this;
    }

    /** Puts the sticker in the middle at half the view's size and makes it current. */
    public StickerView addSticker(Sticker sticker) {
        stickers.add(sticker);
        // Before layout the sticker cannot be sized against the view, so it waits in unplaced and
        // onSizeChanged places it.
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        // The new sticker becomes current, so its frame and icons show at once.
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    /** 1 flips the current sticker horizontally, 2 vertically, 3 in both directions. */
    public void flipCurrentSticker(int direction) {
        if (handlingSticker == null) {
            return;
        }
        handlingSticker.flip(direction);
        if (listener != null) {
            listener.onStickerFlipped(handlingSticker);
        }
        invalidate();
    }

    public boolean removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // With no current sticker nothing is removed and the listener is not called.
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        // Keeps unplaced a subset of stickers, so onSizeChanged never places a removed sticker.
        unplaced.remove(sticker);
        handlingSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    /**
     * Example: a 200x100 sticker in a 1000x800 view gets scale min(5, 8) / 2 = 2.5, so it is drawn
     * 500x250 with its centre at (500, 400); reset drops any earlier transform.
     */
    private void place(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h) / 2;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((getWidth() - w) / 2, (getHeight() - h) / 2);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Moves the sticker's axis-aligned bounding box back inside the view, each axis worked out
     * alone.
     */
    private void constrain(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        sticker.getMatrix().postTranslate(shift(bound.left, bound.right, getWidth()),
                shift(bound.top, bound.bottom, getHeight()));
    }

    /**
     * A box longer than size is centred: start 0, end 400 in 200 gives (200 - 0 - 400) / 2 = -100.
     * Otherwise an overhang is moved back: start -30 gives 30, end 230 gives -30, and a box inside
     * gets 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start > size) {
            return (size - start - end) / 2;
        }
        return start < 0 ? -start : end > size ? size - end : 0;
    }

    /** A new size keeps each sticker at the same place relative to the view. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves waiting stickers in unplaced, since the clear below is never reached.
        if (w == 0 || h == 0) {
            return;
        }
        for (Sticker sticker : stickers) {
            if (unplaced.contains(sticker)) {
                place(sticker);
            } else if (oldw > 0 && oldh > 0) {
                PointF c = sticker.getMappedCenterPoint();
                // The smaller ratio keeps the sticker's aspect; the centre then moves by the
                // per-axis ratios. Example: 1000x800 to 500x800 gives scale 0.5, and a centre at
                // (600, 400) moves to (300, 400).
                float scale = Math.min((float) w / oldw, (float) h / oldh);
                sticker.getMatrix().postScale(scale, scale, c.x, c.y);
                sticker.getMatrix().postTranslate(c.x * w / oldw - c.x, c.y * h / oldh - c.y);
            }
        }
        unplaced.clear();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers cover them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            // Each sticker draws in its own box; its matrix maps that box into the view and
            // restore undoes it for the next sticker.
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (handlingSticker != null && !locked) {
            // Four corners as x, y pairs in the order left top, right top, left bottom, right
            // bottom; the lines join them into a frame with no diagonal.
            float[] p = handlingSticker.getMappedBoundPoints();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            for (Icon icon : icons) {
                // An icon's x sits at index 2 * corner and its y right after it.
                icon.draw(canvas, p[icon.corner * 2], p[icon.corner * 2 + 1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // Locked, the view handles touches as a plain FrameLayout.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down declines the whole gesture, so its later events go
                // to other views.
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a two-finger zoom from the first two pointers unless a
                // corner icon owns the gesture.
                if (handlingSticker != null && currentMode != ICON) {
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Copied again so the zoom starts from wherever the drag left the sticker.
                    downMatrix.set(handlingSticker.getMatrix());
                    currentMode = ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == ZOOM_WITH_TWO_FINGER && handlingSticker != null && listener != null) {
                    listener.onStickerZoomFinished(handlingSticker);
                }
                // Lifting any extra finger ends the gesture: in NONE the remaining finger neither
                // drags nor reports anything until a new down.
                currentMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                currentMode = NONE;
                break;
        }
        return true;
    }

    /** Takes the touch only when it lands on an icon of the current sticker or on a sticker. */
    private boolean onTouchDown(MotionEvent event) {
        // DRAG is the default; an icon hit turns it into ICON and no hit ends in NONE.
        currentMode = DRAG;
        downX = event.getX();
        downY = event.getY();
        // Icons are checked first, so a corner icon wins over a sticker under it.
        currentIcon = findIcon();
        if (currentIcon != null) {
            currentMode = ICON;
            // For the handle the pivot is the sticker centre, and the start distance and angle run
            // from the centre to the finger.
            midPoint.set(handlingSticker.getMappedCenterPoint());
            oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
            oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
            currentIcon.event.onActionDown(this, event);
        } else {
            // A touch on empty space clears the current sticker, which removes its frame before
            // the touch is given up.
            handlingSticker = findHandlingSticker();
        }
        invalidate();
        if (handlingSticker == null) {
            currentMode = NONE;
            return false;
        }
        downMatrix.set(handlingSticker.getMatrix());
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (currentMode == DRAG && handlingSticker != null) {
            // The down copy plus the whole finger movement since the down.
            Matrix matrix = new Matrix(downMatrix);
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(matrix);
            if (constrained) {
                constrain(handlingSticker);
            }
        } else if (currentMode == ZOOM_WITH_TWO_FINGER && handlingSticker != null && event.getPointerCount() > 1) {
            transform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        } else if (currentMode == ICON && currentIcon != null) {
            currentIcon.event.onActionMove(this, event);
        }
    }

    /** A short touch is a click; a second click on the same sticker in time is a double tap. */
    private void onTouchUp(MotionEvent event) {
        if (currentMode == ICON && currentIcon != null && handlingSticker != null) {
            currentIcon.event.onActionUp(this, event);
        } else if (currentMode == DRAG && handlingSticker != null && listener != null) {
            Sticker sticker = handlingSticker;
            // Movement under touchSlop on both axes makes a click; more is a finished drag.
            // Without a listener neither is tracked.
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                listener.onStickerClicked(sticker);
                // Both times are in milliseconds: clicks at 1000 and 1200 with a 300 timeout make
                // a double tap.
                if (sticker == lastClicked && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    // Clearing lastClicked makes a third quick click start a new pair instead of a
                    // second double tap.
                    lastClicked = null;
                    listener.onStickerDoubleTapped(sticker);
                } else {
                    lastClicked = sticker;
                    lastClickTime = event.getEventTime();
                }
            } else {
                listener.onStickerDragFinished(sticker);
            }
        }
        currentMode = NONE;
        invalidate();
    }

    /** The zoom/rotate handle: scales and turns about the centre as the finger moves around it. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker != null) {
            transform(distance(midPoint.x, midPoint.y, event.getX(), event.getY()),
                    rotation(midPoint.x, midPoint.y, event.getX(), event.getY()));
        }
    }

    private void transform(float newDistance, float newRotation) {
        // A start distance of zero would divide by zero, so such a gesture changes nothing.
        if (oldDistance == 0) {
            return;
        }
        Matrix matrix = new Matrix(downMatrix);
        // Example: points 100 px apart at the start and 150 now, their line turned from 0 to 30
        // degrees, give the down copy scaled 1.5 and turned 30 degrees about midPoint.
        float scale = newDistance / oldDistance;
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        matrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(matrix);
        if (constrained) {
            constrain(handlingSticker);
        }
    }

    private Icon findIcon() {
        // Only the current sticker shows icons, so only it can be hit.
        if (handlingSticker == null) {
            return null;
        }
        float[] p = handlingSticker.getMappedBoundPoints();
        for (Icon icon : icons) {
            // The hit radius is 1.5 times the drawn one: with a 24 px radius, anything within 36
            // px counts.
            if (distance(p[icon.corner * 2], p[icon.corner * 2 + 1], downX, downY) <= iconRadius * 1.5f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findHandlingSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(downX, downY)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle of the line from the first point to the second, -180 to 180 degrees; only
        // differences of two such angles are used.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** A corner icon: a filled circle with a white glyph, drawn in code. */
    private final class Icon {
        final int corner;
        final StickerIconEvent event;
        final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint glyph = new Paint(Paint.ANTI_ALIAS_FLAG);

        Icon(int corner, int color, StickerIconEvent event) {
            this.corner = corner;
            this.event = event;
            fill.setColor(color);
            glyph.setColor(Color.WHITE);
            // One sixth of the radius, so the glyph stroke grows with density.
            glyph.setStrokeWidth(iconRadius / 6);
            glyph.setStrokeCap(Paint.Cap.ROUND);
        }

        void draw(Canvas canvas, float x, float y) {
            float g = iconRadius * 0.45f;
            canvas.drawCircle(x, y, iconRadius, fill);
            // The glyph is chosen by the event's type: a cross for delete, a double arrow for
            // flips.
            if (event instanceof DeleteIconEvent) {
                canvas.drawLine(x - g, y - g, x + g, y + g, glyph);
                canvas.drawLine(x - g, y + g, x + g, y - g, glyph);
            } else if (event instanceof AbstractFlipEvent) {
                canvas.drawLine(x, y - g * 1.3f, x, y + g * 1.3f, glyph);
                Path arrows = new Path();
                arrows.moveTo(x - g * 0.3f, y - g);
                arrows.lineTo(x - g * 1.4f, y);
                arrows.lineTo(x - g * 0.3f, y + g);
                arrows.moveTo(x + g * 0.3f, y - g);
                arrows.lineTo(x + g * 1.4f, y);
                arrows.lineTo(x + g * 0.3f, y + g);
                canvas.drawPath(arrows, glyph);
            } else {
                // Any other event gets the handle glyph: a diagonal with a two-stroke arrow head
                // at each end.
                canvas.drawLine(x - g, y + g, x + g, y - g, glyph);
                canvas.drawLine(x + g, y - g, x + g * 0.2f, y - g, glyph);
                canvas.drawLine(x + g, y - g, x + g, y - g * 0.2f, glyph);
                canvas.drawLine(x - g, y + g, x - g * 0.2f, y + g, glyph);
                canvas.drawLine(x - g, y + g, x - g, y + g * 0.2f, glyph);
            }
        }
    }

    /**
     * One listener at a time, and null silences every callback; added, deleted and flipped are
     * called after the list or the matrix has changed.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
