package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * What the wallpaper's snowflakes, hearts and bubbles share: a sprite that falls or rises with a
 * sideways drift, wraps at the canvas edges and bounces away from a touch.
 */
public abstract class Particle {
    private final int heightOfCanvas;
    private final int widthOfCanvas;
    private float x, y;
    private float speedY;
    private float xOffset;
    private float bounceOffset;
    private boolean touched;
    private Bitmap bitmap;

    /**
     * Height comes before width, as the service passes them. The speed is minSpeed to maxSpeed
     * pixels per frame and the sideways drift lies in [-drift, drift). The sprite starts just
     * above the top edge, or just below the bottom one when it rises.
     */
    Particle(Bitmap bmp, float scale, int heightOfCanvas, int widthOfCanvas, int minSpeed, int maxSpeed,
             float drift, boolean rises) {
        this.heightOfCanvas = heightOfCanvas;
        this.widthOfCanvas = widthOfCanvas;
        Random rand = new Random();
        speedY = rand.nextInt(maxSpeed - minSpeed + 1) + minSpeed;
        // Never below 1 px.
        int width = Math.max(1, (int) (bmp.getWidth() * scale));
        int height = Math.max(1, (int) (bmp.getHeight() * scale));
        bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        x = rand.nextFloat() * widthOfCanvas;
        y = rises ? heightOfCanvas : -bitmap.getHeight();
        bounceOffset = 8.0f;
        touched = false;
        xOffset = rand.nextFloat() * 2 * drift - drift;
    }

    /** A random scale in [min, 1). */
    static float randomScale(float min) {
        return min + new Random().nextFloat() * (1 - min);
    }

    public void drawLeaf(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * true moves down by speedY and false moves up, drifting sideways either way. A sprite that
     * has fully left the canvas comes back at the opposite edge.
     */
    public void handleFalling(boolean isFalling) {
        y += isFalling ? speedY : -speedY;
        x += xOffset;
        if (y > heightOfCanvas) {
            y = -bitmap.getHeight();
        } else if (y < -bitmap.getHeight()) {
            y = heightOfCanvas;
        }
        if (x > widthOfCanvas) {
            x = -bitmap.getWidth();
        } else if (x < -bitmap.getWidth()) {
            x = widthOfCanvas;
        }
    }

    /**
     * Pushes the sprite away from the touch on both axes. The offset shrinks by 0.9 per call, so
     * from 8 it drops below 1 after 20 calls, then resets to 8 and clears touched.
     */
    public void handleTouched(float touchX, float touchY) {
        float centerX = x + bitmap.getWidth() / 2.0f;
        float centerY = y + bitmap.getHeight() / 2.0f;
        x += centerX <= touchX ? -bounceOffset : bounceOffset;
        y += centerY <= touchY ? -bounceOffset : bounceOffset;
        bounceOffset = bounceOffset * 0.9f;
        if (bounceOffset < 1.0f) {
            bounceOffset = 8.0f;
            touched = false;
        }
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Called when "bubblenumber" changes. A particle keeps no count of its own: the engine reads
     * Wallpaper_Settings_Activity.bubblecount1 on every frame, so nothing here needs updating.
     */
    public void setCount() {
    }
}
