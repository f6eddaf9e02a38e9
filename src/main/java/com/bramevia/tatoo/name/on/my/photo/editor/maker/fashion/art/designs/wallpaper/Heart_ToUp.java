package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;

// Class to define a heart: it floats 3 to 7 px a frame, drifting up to 1 px sideways.
public class Heart_ToUp extends Particle {
    /** A size above 0 makes the heart that many pixels wide; 0 picks half to full size. */
    public Heart_ToUp(Bitmap bmp, int heightOfCanvas, int widthOfCanvas, int size) {
        super(bmp, size > 0 ? (float) size / bmp.getWidth() : randomScale(0.5f), heightOfCanvas, widthOfCanvas,
                3, 7, 1.0f, false);
    }
}
