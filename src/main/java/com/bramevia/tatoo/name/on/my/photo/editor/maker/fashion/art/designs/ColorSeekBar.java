/*
 * Keeps two integer positions and derives every colour from them: colorAt interpolates the colour
 * bar, currentColor adds alpha from the alpha position, and report sends both positions and that
 * colour to the listener. Touches and setColor change the positions, then redraw and report, while
 * setMaxPosition and setShowAlphaBar only redraw or relayout. Drawing and touch handling share the
 * bar geometry from barLeft, barRight and rowHeight, so a touch at a thumb's x gives the position
 * that thumb was drawn for.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour slider: a bar running from black through the hues to white, split into positions 0 to
 * the max position, and, when shown, an alpha bar below it (position 0 opaque to 255 clear). A
 * touch on a bar moves its thumb and reports both positions and the ARGB colour they give.
 */
public class ColorSeekBar extends View {

    /**
     * Eight stops make seven equal segments; the drawn gradient spaces them evenly as well, so it
     * matches colorAt.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int maxPosition = 100;
    private int colorPosition;
    private int alphaPosition;
    private boolean showAlphaBar;
    /**
     * Set on each press and kept for the moves and lift of that same touch.
     */
    private boolean movingAlpha;
    private float thumbRadius;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
    }

    public void setMaxPosition(int max) {
        // At least 1, because colorAt, onDraw and the touch step divide by it; the colour thumb is
        // pulled back into the new range.
        maxPosition = Math.max(1, max);
        colorPosition = Math.min(colorPosition, maxPosition);
        invalidate();
    }

    public void setShowAlphaBar(boolean show) {
        showAlphaBar = show;
        requestLayout();
        invalidate();
    }

    /** The thumb's height in dp. */
    public void setThumbHeight(float height) {
        thumbRadius = height * density / 2;
        requestLayout();
        invalidate();
    }

    /** Moves the thumbs to the nearest position of the colour (black is 0) and reports it. */
    public void setColor(int color) {
        // Tries every position and keeps the one with the smallest squared RGB distance; the
        // strict comparison keeps the lowest position on a tie, so black picks 0. The colour's
        // alpha plays no part in this search.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int p = 0; p <= maxPosition; p++) {
            int c = colorAt(p);
            long dr = Color.red(c) - Color.red(color), dg = Color.green(c) - Color.green(color),
                    db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        colorPosition = best;
        // Alpha is stored inverted: an opaque colour (alpha 255) gives position 0.
        alphaPosition = 255 - Color.alpha(color);
        invalidate();
        report();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The opaque colour at a position of the colour bar. */
    private int colorAt(int position) {
        // Example: max 100 and position 50 give f = 3.5, i = 3, t = 0.5, halfway from green to
        // cyan, which is rgb(0, 255, 128).
        float f = (float) position / maxPosition * (COLORS.length - 1);
        // At the max position f is 7; the clamp keeps i at 6 with t = 1, so the result is white
        // and the array is never read past its end.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private int currentColor() {
        // Example: alpha position 0 puts 0xFF in the alpha byte, and 255 puts 0x00.
        return (colorAt(colorPosition) & 0x00FFFFFF) | ((255 - alphaPosition) << 24);
    }

    private void report() {
        if (listener != null) {
            listener.onColorChangeListener(colorPosition, alphaPosition, currentColor());
        }
    }

    private float barLeft() {
        // Both ends are inset by the thumb radius so a thumb at either end stays inside the
        // padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float rowHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (showAlphaBar ? 2f : 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = showAlphaBar ? 2 : 1;
        // Each row is 2.5 thumb radii high; with a 10 dp radius at density 2, one row is 50 px
        // plus padding.
        int height = (int) (rows * thumbRadius * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft(), right = barRight(), row = rowHeight();
        // The thumb shrinks to fit a short row; the bar's half thickness is a sixth of the row but
        // at most 4 dp.
        float radius = Math.min(thumbRadius, row / 2);
        float half = Math.min(row / 6, 4 * density);
        float y = getPaddingTop() + row / 2;
        // Null positions space the eight colours evenly, matching colorAt's segments.
        paint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, y - half, right, y + half, half, half, paint);
        drawThumb(canvas, left + (right - left) * colorPosition / maxPosition, y, radius, colorAt(colorPosition));
        if (showAlphaBar) {
            int opaque = colorAt(colorPosition);
            y += row;
            // Fades the current opaque colour to the same RGB with zero alpha, left to right,
            // because position 0 is opaque.
            paint.setShader(new LinearGradient(left, 0, right, 0, opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(left, y - half, right, y + half, half, half, paint);
            drawThumb(canvas, left + (right - left) * alphaPosition / 255, y, radius, currentColor());
        }
        // Cleared so the shared paint carries no gradient between draws.
        paint.setShader(null);
    }

    private void drawThumb(Canvas canvas, float x, float y, float radius, int color) {
        // The shared paint may still hold a bar gradient, which would override the solid colours.
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius * 0.75f, paint);
    }

    /** A touch stays on the bar it went down on until it is lifted. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch belongs to the alpha bar only when it starts below the first row.
                movingAlpha = showAlphaBar && event.getY() > getPaddingTop() + rowHeight();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: the press itself picks a colour
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: a bar from 20 to 220 px and x = 120 give f = 0.5, which is position 50
                // at max 100. The max(1, ...) guards a bar with no width, and the clamp stops
                // drags past either end at that end.
                float f = (event.getX() - barLeft()) / Math.max(1, barRight() - barLeft());
                f = Math.max(0, Math.min(1, f));
                if (movingAlpha) {
                    alphaPosition = Math.round(f * 255);
                } else {
                    colorPosition = Math.round(f * maxPosition);
                }
                invalidate();
                report();
                return true;
        }
        // Other actions, such as cancel, go to the default handling and move nothing.
        return super.onTouchEvent(event);
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }
}
