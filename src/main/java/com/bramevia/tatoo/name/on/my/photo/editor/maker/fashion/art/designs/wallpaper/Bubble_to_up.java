package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;

// Class to define a bubble: it starts below the bottom edge and rises 2 to 6 px a frame at 40% to
// full size, drifting up to 1 px sideways.
public class Bubble_to_up extends Particle {
    public Bubble_to_up(Bitmap bmp, int heightOfCanvas, int widthOfCanvas) {
        super(bmp, randomScale(0.4f), heightOfCanvas, widthOfCanvas, 2, 6, 1.0f, true);
    }
}
