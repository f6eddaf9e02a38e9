package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

// Class to define a heart: it floats along the canvas with a sideways drift.
public class Heart_ToUp {
    private final int heightOfCanvas;
    private final int widthOfCanvas;
    private float x, y;
    private float speedY;
    private float xOffset;
    private float bounceOffset;
    private boolean touched;
    private Bitmap bitmap;
    int minSpeed = 3;
    int maxSpeed = 7;

    /**
     * Height comes before width, as the service passes them. A size above 0 makes the heart that
     * many pixels wide; 0 picks a random scale of half to full size.
     */
    public Heart_ToUp(Bitmap bmp, int heightOfCanvas, int widthOfCanvas, int size) {
        this.heightOfCanvas = heightOfCanvas;
        this.widthOfCanvas = widthOfCanvas;
        Random rand = new Random();
        // 3 to 7 pixels per frame
        speedY = rand.nextInt(maxSpeed - minSpeed + 1) + minSpeed;
        float scale = size > 0 ? (float) size / bmp.getWidth() : 0.5f + rand.nextFloat() * 0.5f;
        int width = Math.max(1, (int) (bmp.getWidth() * scale));
        int height = Math.max(1, (int) (bmp.getHeight() * scale));
        bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        x = rand.nextFloat() * widthOfCanvas;
        // Starts just above the top edge.
        y = -bitmap.getHeight();
        bounceOffset = 8.0f;
        touched = false;
        // The sideways drift lies in [-1, 1) pixels per frame.
        xOffset = rand.nextFloat() * 2.0f - 1.0f;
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
     * true moves down by speedY and false moves up, drifting sideways either way. A heart that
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
     * Pushes the heart away from the touch on both axes. The offset shrinks by 0.9 per call, so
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
     * Called when "bubblenumber" changes. A heart keeps no count of its own: the engine reads
     * Wallpaper_Settings_Activity.bubblecount1 on every frame, so nothing here needs updating.
     */
    public void setCount() {
    }
}
