/*
 * Models one falling bitmap for a wallpaper animation: a randomly scaled copy of the source image
 * with its own position, speed and fade. Each frame, callers move it with handleFalling and draw
 * it with drawLeaf. handleFalling moves it down or up by speedY and wraps it past the screen edge.
 * handleTouched pushes it away from a touch point with a shrinking offset and clears touched once
 * the offset falls below 1. updateAlpha sets the fade from y and the direction last passed to
 * handleFalling.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

// Class to define a leaf
public class PhotoRain {
	/**
	 * Screen height plus the scaled bitmap height, so the leaf fully leaves the screen before it
	 * wraps.
	 */
	private int heightBound;
    private float rawX;
    private float x, y;
    private float speedY;
    private boolean isFalling;
    private float bounceOffset;
    private float xOffset;
    private boolean touched;
    private Bitmap bitmap;
    private int width;
	private int height;
    int minSpeed = 60;
	int maxSpeed = 150;
    
    /**
     * Each leaf has its own Paint, so its fade is its own. The constructor starts it at 255.
     */
    Paint alphaPaint = new Paint();
    // Constructor
    public PhotoRain(Bitmap bmp, int screenW, int screenH) {
        Random rand = new Random();
        // nextInt(91) gives 0..90, then +1+60, so the speed is 61..151 pixels per step.
        speedY = rand.nextInt(maxSpeed - minSpeed + 1) + 1 + minSpeed;
        // Scale lies in [0.1, 0.5), since values at or below 0.1 are raised to 0.1.
        float randomScale = rand.nextFloat() * 0.5f;
        if (randomScale <= .1) {
            randomScale = 0.1f;
        }
        width = (int) (bmp.getWidth() * randomScale);
        height = (int) (bmp.getHeight() * randomScale);
        // Fallback for tiny sources: an 8x8 image at scale 0.1 gives 0x0, so it uses 8/4 = 2
        // pixels per side.
        if (width == 0 || height == 0) {
            width = bmp.getWidth() / 4;
            height = bmp.getHeight() / 4;
        }
        bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        // The x position lies in [1, screenW + 1).
        rawX = rand.nextFloat() * screenW + 1;
        x = rawX;
        // Starts one bitmap height above the top, so it slides in rather than appearing.
        y = -bitmap.getHeight();
        heightBound = screenH + bitmap.getHeight();
        bounceOffset = 8.0f;
        touched = false;
        float randomXOffset = rand.nextFloat() * 3.0f;
        xOffset = randomXOffset;
        // Moves the [0, 3) draw to [-1.5, 1.5).
        if (xOffset >= 1.5) {
            xOffset = xOffset - 3.0f;
        } 
      alphaPaint.setAlpha(255);
    }

    public void drawLeaf(Canvas canvas, Paint paint) {
        // The paint argument is not used; this leaf's alphaPaint carries its own fade.
        canvas.drawBitmap(bitmap, x, y, alphaPaint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getSpeedY() {
        return speedY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void handleFalling(boolean isFalling) {
        // movement of the leaf
        this.isFalling = isFalling;
        // isFalling is stored before updateAlpha runs, because updateAlpha picks its fade table
        // from it.
        if (this.isFalling) {
            y += speedY;
            updateAlpha();
            // With screenH 1000 and bitmap height 50, heightBound is 1050; once y reaches 1050 it
            // jumps to -50.
            if (y >= heightBound) {
                y = -bitmap.getHeight();
            }
        } else {
            // Rising mode mirrors falling: once fully above the top, the leaf reappears at
            // heightBound.
            y -= speedY;
            updateAlpha();
            if (y <= -bitmap.getHeight()) {
                y = heightBound;
            }
        }
    }

    public void handleTouched(float touchX, float touchY) {
        // Compares the touch with the bitmap's center and steps the leaf away from it on both
        // axes.
        float leafCenterX = x + bitmap.getWidth()/2.0f;
        float leafCenterY = y + bitmap.getHeight()/2.0f;
        if (leafCenterX <= touchX) {
            x -= bounceOffset;
            if (leafCenterY <= touchY) {
                y -= bounceOffset;
            	updateAlpha();
            } else {
                y += bounceOffset;
            	updateAlpha();
            }
        } else {
            x += bounceOffset;
            if (leafCenterY <= touchY) {
                y -= bounceOffset;
            	updateAlpha();
            } else {
                y += bounceOffset;
            	updateAlpha();
            }
        }
        // Decays 8, 7.2, 6.48 and so on. On the 20th step it drops to about 0.97, so it resets to
        // 8 and the touch ends.
        bounceOffset = (float) (bounceOffset * 0.9);
        if (bounceOffset < 1.0) {
            bounceOffset = 8.0f;
            touched = false;
        }
    }

    public boolean isTouched() {
        return touched;
    }
    /**
     * With heightBound 1050 (integer division), a falling leaf keeps alpha 255 down to y 525. It
     * then steps down, for example to 190 up to 700, and reaches 0 past 933.
     */
    public void updateAlpha()
    {
    
    if (isFalling)
    {
    	if (y<= heightBound/2)			
        	alphaPaint.setAlpha(255);
    	else if (y> heightBound/2 && y<= heightBound*2/3)
			alphaPaint.setAlpha(190);
	  	 else if (y> heightBound*2/3 && y<= heightBound*3/4)
			alphaPaint.setAlpha(150);
		else if (y> heightBound*3/4 && y<= heightBound*4/5)
			alphaPaint.setAlpha(125);
		else if (y> heightBound*4/5 && y<= heightBound*5/6)
			alphaPaint.setAlpha(100);
		else if (y> heightBound*5/6 && y<= heightBound*6/7)
			alphaPaint.setAlpha(75);
		else if (y> heightBound*6/7 && y<= heightBound*7/8)
			alphaPaint.setAlpha(50);
	 	else if (y> heightBound*7/8 && y<= heightBound*8/9)
	    	 alphaPaint.setAlpha(25);
		else
			alphaPaint.setAlpha(0);
    }
	 else
	{
		// A rising leaf is opaque in the lower half and fades as y shrinks, reaching 0 below
		// heightBound/10 (105 for 1050).
		if (y>= heightBound/2)			
        	alphaPaint.setAlpha(255);
    	else if (y< heightBound/2 && y>= heightBound/3)
			alphaPaint.setAlpha(190);
	  	 else if (y< heightBound/3 && y>= heightBound/4)
			alphaPaint.setAlpha(170);
		else if (y< heightBound/4 && y>= heightBound/5)
			alphaPaint.setAlpha(150);
		else if (y< heightBound/5 && y>= heightBound/6)
			alphaPaint.setAlpha(125);
		else if (y< heightBound/6 && y>= heightBound/7)
			alphaPaint.setAlpha(100);
		else if (y< heightBound/7 && y>= heightBound/8)
			alphaPaint.setAlpha(75);
		else if (y< heightBound/8 && y>= heightBound/9)
			alphaPaint.setAlpha(50);
	 	else if (y< heightBound/9 && y>= heightBound/10)
	    	 alphaPaint.setAlpha(25);
		else
			alphaPaint.setAlpha(0);
	}
    
   }
    /**
     * heightBound is not recomputed, but the wrap and touch code read the new bitmap's size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCount() {
        int bubblecount1 = Wallpaper_Settings_Activity.bubblecount1;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
