package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

// Class to define a snowflake: it falls slowly and drifts sideways.
public class Snow_Particles {
    private final int heightOfCanvas;
    private final int widthOfCanvas;
    private float x, y;
    private float speedY;
    private float xOffset;
    private float bounceOffset;
    private boolean touched;
    private Bitmap bitmap;
    int minSpeed = 2;
    int maxSpeed = 5;

    // Height comes before width, as the service passes them.
    public Snow_Particles(Bitmap bmp, int heightOfCanvas, int widthOfCanvas) {
        this.heightOfCanvas = heightOfCanvas;
        this.widthOfCanvas = widthOfCanvas;
        Random rand = new Random();
        // 2 to 5 pixels per frame
        speedY = rand.nextInt(maxSpeed - minSpeed + 1) + minSpeed;
        // Flakes are drawn at half to full size, never below 1 px.
        float randomScale = 0.5f + rand.nextFloat() * 0.5f;
        int width = Math.max(1, (int) (bmp.getWidth() * randomScale));
        int height = Math.max(1, (int) (bmp.getHeight() * randomScale));
        bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        x = rand.nextFloat() * widthOfCanvas;
        // Starts just above the top edge.
        y = -bitmap.getHeight();
        bounceOffset = 8.0f;
        touched = false;
        // The sideways drift lies in [-1.5, 1.5) pixels per frame.
        xOffset = rand.nextFloat() * 3.0f - 1.5f;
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
     * true moves down by speedY and false moves up, drifting sideways either way. A flake that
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
     * Pushes the flake away from the touch on both axes. The offset shrinks by 0.9 per call, so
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
     * Called when "bubblenumber" changes. A flake keeps no count of its own: the engine reads
     * Wallpaper_Settings_Activity.bubblecount1 on every frame, so nothing here needs updating.
     */
    public void setCount() {
    }
}
