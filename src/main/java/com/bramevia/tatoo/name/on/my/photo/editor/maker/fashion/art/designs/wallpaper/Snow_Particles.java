package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.graphics.Bitmap;

// Class to define a snowflake: it falls 2 to 5 px a frame at half to full size, drifting up to
// 1.5 px sideways.
public class Snow_Particles extends Particle {
    public Snow_Particles(Bitmap bmp, int heightOfCanvas, int widthOfCanvas) {
        super(bmp, randomScale(0.5f), heightOfCanvas, widthOfCanvas, 2, 5, 1.5f, false);
    }
}
