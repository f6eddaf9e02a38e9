package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A tattoo image sticker. The view fills its parent and draws its bitmap through a matrix at the
 * alpha set by setTransparent. In edit mode a frame is drawn round the bitmap with three corner
 * handles: delete (top left), flip (top right) and scale/rotate (bottom right). Dragging the body
 * moves the bitmap. Touches outside the bitmap and, in edit mode, its handles are not taken, so
 * they reach the views underneath.
 */
public class StickerImageView extends AppCompatImageView {

    // Corner indexes into the array returned by corners(): x at 2 * i, y at 2 * i + 1.
    static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_RIGHT = 2, BOTTOM_LEFT = 3;
    static final int DELETE = TOP_LEFT, FLIP = TOP_RIGHT, SCALE_ROTATE = BOTTOM_RIGHT;

    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_SCALE_ROTATE = 2;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTransparent = 255;
    private boolean mInEdit;
    private OperationListener mListener;

    // The box the first bitmap is fitted into; 0 means the view's own size once it is laid out.
    private final int mFitWidth, mFitHeight;
    private boolean mFitted;

    // Drawn radius of a handle, and the radius around a corner that counts as a touch on it.
    final float mHandleRadius;
    final float mHandleTouchRadius;

    private int mMode = MODE_NONE;
    private float mLastX, mLastY;
    // Scale/rotate gesture: the matrix, centre and finger vector when the handle was taken.
    private final Matrix mStartMatrix = new Matrix();
    private float mCenterX, mCenterY, mStartDx, mStartDy;

    public StickerImageView(Context context) {
        this(context, 0, 0);
    }

    /** The first bitmap is fitted and centred inside a width x height box at the view's origin. */
    public StickerImageView(Context context, int width, int height) {
        super(context);
        mFitWidth = width;
        mFitHeight = height;
        float density = context.getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mHandleTouchRadius = 20 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setShadowLayer(density, 0, 0, Color.BLACK);
        mHandlePaint.setColor(Color.DKGRAY);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mIconPaint.setColor(Color.WHITE);
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        fit();
        invalidate();
    }

    /** Replaces the bitmap (the host's mirrored copy) and keeps position, size and angle. */
    public void setFlipBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    /** 0 is fully transparent, 255 fully opaque. */
    public void setTransparent(int alpha) {
        mTransparent = alpha;
        invalidate();
    }

    public int getTransparent() {
        return mTransparent;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Scales the first bitmap down (never up) so that it and its handles fit the box, and centres
     * it there. Waits for the view's size when no box was given.
     */
    private void fit() {
        int width = mFitWidth > 0 ? mFitWidth : getWidth();
        int height = mFitHeight > 0 ? mFitHeight : getHeight();
        if (mFitted || mBitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(1f, Math.min((width - 2 * mHandleRadius) / mBitmap.getWidth(),
                (height - 2 * mHandleRadius) / mBitmap.getHeight()));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2f,
                (height - mBitmap.getHeight() * scale) / 2f);
        mFitted = true;
    }

    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    float[] corners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(points);
        return points;
    }

    /** True when (x, y) lies within the touch radius of the given corner's handle. */
    boolean inHandle(float x, float y, int corner) {
        float[] points = corners();
        return Math.hypot(x - points[2 * corner], y - points[2 * corner + 1]) <= mHandleTouchRadius;
    }

    /** True when (x, y) lies on the bitmap, whatever its position, size and angle. */
    boolean inBody(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth() && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        mBitmapPaint.setAlpha(mTransparent);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mInEdit) {
            return;
        }
        float[] p = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], mFramePaint);
        }
        float r = mHandleRadius, g = r / 2;
        for (int corner : new int[]{DELETE, FLIP, SCALE_ROTATE}) {
            float x = p[2 * corner], y = p[2 * corner + 1];
            canvas.drawCircle(x, y, r, mHandlePaint);
            if (corner == DELETE) {
                // A cross.
                canvas.drawLine(x - g, y - g, x + g, y + g, mIconPaint);
                canvas.drawLine(x - g, y + g, x + g, y - g, mIconPaint);
            } else if (corner == FLIP) {
                // A mirror line between two arrow heads pointing outwards.
                canvas.drawLine(x, y - g, x, y + g, mIconPaint);
                canvas.drawLine(x - g, y, x - g / 2, y - g / 2, mIconPaint);
                canvas.drawLine(x - g, y, x - g / 2, y + g / 2, mIconPaint);
                canvas.drawLine(x + g, y, x + g / 2, y - g / 2, mIconPaint);
                canvas.drawLine(x + g, y, x + g / 2, y + g / 2, mIconPaint);
            } else {
                // A diagonal double arrow.
                canvas.drawLine(x - g, y - g, x + g, y + g, mIconPaint);
                canvas.drawLine(x + g, y + g, x + g / 4, y + g, mIconPaint);
                canvas.drawLine(x + g, y + g, x + g, y + g / 4, mIconPaint);
                canvas.drawLine(x - g, y - g, x - g / 4, y - g, mIconPaint);
                canvas.drawLine(x - g, y - g, x - g, y - g / 4, mIconPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                if (mInEdit && inHandle(x, y, DELETE)) {
                    if (mListener != null) {
                        mListener.onDeleteClick();
                    }
                    return true;
                }
                if (mInEdit && inHandle(x, y, FLIP)) {
                    if (mListener != null) {
                        mListener.OnFlipClick(mBitmap);
                    }
                    return true;
                }
                if (mInEdit && inHandle(x, y, SCALE_ROTATE)) {
                    float[] p = corners();
                    mCenterX = (p[0] + p[4]) / 2f;
                    mCenterY = (p[1] + p[5]) / 2f;
                    mStartDx = x - mCenterX;
                    mStartDy = y - mCenterY;
                    mStartMatrix.set(mMatrix);
                    mMode = MODE_SCALE_ROTATE;
                    return true;
                }
                if (!inBody(x, y)) {
                    return false;
                }
                // onTop lets the host end edit mode on its current sticker, which may be this one;
                // onEdit then makes this sticker the one in edit.
                if (mListener != null) {
                    mListener.onTop(this);
                    if (!mInEdit) {
                        mListener.onEdit(this);
                    }
                }
                mLastX = x;
                mLastY = y;
                mMode = MODE_MOVE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                } else if (mMode == MODE_SCALE_ROTATE) {
                    scaleRotate(x, y);
                    invalidate();
                }
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mMode != MODE_NONE;
                mMode = MODE_NONE;
                return handled;
            default:
                return mMode != MODE_NONE;
        }
    }

    /**
     * Turns and scales the bitmap about its centre so that the point first taken on the handle
     * follows the finger to (x, y). The bitmap's shorter side does not shrink below the handle
     * size.
     */
    private void scaleRotate(float x, float y) {
        float dx = x - mCenterX, dy = y - mCenterY;
        float startLength = (float) Math.hypot(mStartDx, mStartDy);
        if (startLength == 0) {
            return;
        }
        float scale = (float) Math.hypot(dx, dy) / startLength;
        float[] values = new float[9];
        mStartMatrix.getValues(values);
        float startScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        float minScale = 2 * mHandleRadius / (startScale * Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
        scale = Math.max(scale, minScale);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(mStartDy, mStartDx));
        mMatrix.set(mStartMatrix);
        mMatrix.postScale(scale, scale, mCenterX, mCenterY);
        mMatrix.postRotate(degrees, mCenterX, mCenterY);
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerImageView stickerImageView);

        void onTop(StickerImageView stickerImageView);

        void OnFlipClick(Bitmap bitmap);
    }
}
