package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame on top. Dragging inside the frame moves
 * it; dragging a corner or an edge resizes it. The frame is kept in bitmap pixels, inside the
 * bitmap and at least MIN_FRAME_DP (on screen) wide and high. With a fixed aspect (aspectX and
 * aspectY both above 0) the frame keeps that shape and only its corners resize it.
 */
public class CropImageView extends View {
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    private static final float PADDING_DP = 12, TOUCH_DP = 24, MIN_FRAME_DP = 48;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    private Bitmap bitmap;
    private int aspectX, aspectY;
    /** The frame in bitmap pixels. */
    private final RectF crop = new RectF();
    /** The frame when the finger went down, and where it went down (view pixels). */
    private final RectF downCrop = new RectF();
    private float downX, downY;
    private int grab;
    /** Bitmap to view: view = bitmap * scale + offset. */
    private float scale = 1, offsetX, offsetY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * Shows bitmap with the starting frame: the whole bitmap for a free aspect, otherwise the
     * largest centred frame of aspectX:aspectY.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspect()) {
            float fw = Math.min(w, h * aspectX / aspectY);
            float fh = fw * aspectY / aspectX;
            crop.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        } else {
            crop.set(0, 0, w, h);
        }
        fit();
        invalidate();
    }

    /** The part of the bitmap inside the frame, rounded to whole pixels. */
    public Bitmap getCroppedBitmap() {
        int left = Math.round(crop.left), top = Math.round(crop.top);
        int width = Math.max(1, Math.min(Math.round(crop.right), bitmap.getWidth()) - left);
        int height = Math.max(1, Math.min(Math.round(crop.bottom), bitmap.getHeight()) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private boolean fixedAspect() {
        return aspectX > 0 && aspectY > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the bitmap inside the view, less a margin that leaves room to grab the corners. */
    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pad = PADDING_DP * density;
        scale = Math.min((getWidth() - 2 * pad) / bitmap.getWidth(), (getHeight() - 2 * pad) / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF frame = new RectF();
        matrix.mapRect(frame, crop);
        float right = offsetX + bitmap.getWidth() * scale, bottom = offsetY + bitmap.getHeight() * scale;
        // Dims the photo outside the frame: the bands above and below, then left and right.
        canvas.drawRect(offsetX, offsetY, right, frame.top, dimPaint);
        canvas.drawRect(offsetX, frame.bottom, right, bottom, dimPaint);
        canvas.drawRect(offsetX, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        float r = 6 * density;
        canvas.drawCircle(frame.left, frame.top, r, handlePaint);
        canvas.drawCircle(frame.right, frame.top, r, handlePaint);
        canvas.drawCircle(frame.left, frame.bottom, r, handlePaint);
        canvas.drawCircle(frame.right, frame.bottom, r, handlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downCrop.set(crop);
                grab = hit(downX, downY);
                return grab != 0;
            case MotionEvent.ACTION_MOVE:
                drag((event.getX() - downX) / scale, (event.getY() - downY) / scale);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grab = 0;
                return true;
            default:
                return true;
        }
    }

    /** Which edges a touch at (x, y) in view pixels grabs: a corner, an edge, the inside or none. */
    private int hit(float x, float y) {
        RectF frame = new RectF();
        matrix.mapRect(frame, crop);
        float slop = TOUCH_DP * density;
        boolean nearLeft = Math.abs(x - frame.left) <= slop, nearRight = Math.abs(x - frame.right) <= slop;
        boolean nearTop = Math.abs(y - frame.top) <= slop, nearBottom = Math.abs(y - frame.bottom) <= slop;
        boolean withinX = x >= frame.left - slop && x <= frame.right + slop;
        boolean withinY = y >= frame.top - slop && y <= frame.bottom + slop;
        int edges = 0;
        // On a small frame a touch can be near both opposite edges: the nearer one wins.
        if (withinY && (nearLeft || nearRight)) {
            edges |= Math.abs(x - frame.left) <= Math.abs(x - frame.right) ? LEFT : RIGHT;
        }
        if (withinX && (nearTop || nearBottom)) {
            edges |= Math.abs(y - frame.top) <= Math.abs(y - frame.bottom) ? TOP : BOTTOM;
        }
        boolean corner = Integer.bitCount(edges) == 2;
        if (corner || (edges != 0 && !fixedAspect())) {
            return edges;
        }
        return frame.contains(x, y) ? MOVE : 0;
    }

    /** Applies a drag of (dx, dy) bitmap pixels, counted from the touch down, to the frame. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(MIN_FRAME_DP * density / scale, Math.min(w, h));
        crop.set(downCrop);
        if (grab == MOVE) {
            dx = clamp(dx, -downCrop.left, w - downCrop.right);
            dy = clamp(dy, -downCrop.top, h - downCrop.bottom);
            crop.offset(dx, dy);
        } else if (fixedAspect()) {
            // The opposite corner stays put; the frame grows along the larger of the two drags
            // and is held between the minimum and the room left in the bitmap.
            float anchorX = (grab & LEFT) != 0 ? downCrop.right : downCrop.left;
            float anchorY = (grab & TOP) != 0 ? downCrop.bottom : downCrop.top;
            float fw = downCrop.width() + ((grab & LEFT) != 0 ? -dx : dx);
            float fh = downCrop.height() + ((grab & TOP) != 0 ? -dy : dy);
            float ratio = (float) aspectX / aspectY;
            float room = Math.min((grab & LEFT) != 0 ? anchorX : w - anchorX,
                    ((grab & TOP) != 0 ? anchorY : h - anchorY) * ratio);
            fw = Math.min(Math.max(Math.max(fw, fh * ratio), Math.max(min, min * ratio)), room);
            fh = fw / ratio;
            crop.left = (grab & LEFT) != 0 ? anchorX - fw : anchorX;
            crop.right = crop.left + fw;
            crop.top = (grab & TOP) != 0 ? anchorY - fh : anchorY;
            crop.bottom = crop.top + fh;
        } else {
            if ((grab & LEFT) != 0) crop.left = clamp(downCrop.left + dx, 0, downCrop.right - min);
            if ((grab & RIGHT) != 0) crop.right = clamp(downCrop.right + dx, downCrop.left + min, w);
            if ((grab & TOP) != 0) crop.top = clamp(downCrop.top + dy, 0, downCrop.bottom - min);
            if ((grab & BOTTOM) != 0) crop.bottom = clamp(downCrop.bottom + dy, downCrop.top + min, h);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
