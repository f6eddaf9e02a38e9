package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview;

public class Temp_values {
    /**
     * Decides click handling in MyAdapter: only SHADERS clicks reach the listener.
     */
    public enum FrameType {
        /**
         * The background that appears behind the picture.
         */
        BACKGROUNDS, /**
         * The effect that adds to the picture.
         */
        SHADERS, /**
         * The text sticker on the picture.
         */
        TEXTS
    }
}
