package xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Something drawn on a StickerView: it draws itself in its own box (0, 0, width, height), and its
 * matrix places that box in the view, with the moves, zooms, turns and flips the user made.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    /**
     * Mirrors the sticker about its own centre: 1 horizontally, 2 vertically, 3 both (the bits of
     * the direction code).
     */
    void flip(int direction) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if ((direction & 1) != 0) {
            matrix.preScale(-1, 1, cx, cy);
            flippedHorizontally = !flippedHorizontally;
        }
        if ((direction & 2) != 0) {
            matrix.preScale(1, -1, cx, cy);
            flippedVertically = !flippedVertically;
        }
    }

    /**
     * The corners in the view, in the order left-top, right-top, left-bottom, right-bottom as they
     * are seen, so a flipped sticker keeps its delete icon at the left top.
     */
    public float[] getMappedBoundPoints() {
        float w = getWidth(), h = getHeight();
        float l = flippedHorizontally ? w : 0, r = w - l;
        float t = flippedVertically ? h : 0, b = h - t;
        float[] points = {l, t, r, t, l, b, r, b};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    /** Whether the view point (x, y) falls on the sticker's box, however it is turned. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
