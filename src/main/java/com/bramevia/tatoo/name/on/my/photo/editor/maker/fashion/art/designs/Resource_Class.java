package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shared data of the editor: the tattoo tabs with their bundled images, the text textures and the
 * hand-offs between screens.
 */
public class Resource_Class {

    // The sticker chosen in the picker, decoded before control goes back to the caller.
    public static Bitmap selectedsticker;

    // The last saved composition.
    public static String filepath;

    // Each title is a tab of the picker, a key of the catalogue JSON and a download folder name.
    public static String[] tab_titles = {"Tribal", "Flowers", "Animals"};

    // Index 0 is the "no texture" icon and is never used as a texture.
    public static int[] shaders = {R.drawable.shader_none, R.drawable.texture1, R.drawable.texture2,
            R.drawable.texture3, R.drawable.texture4, R.drawable.texture5};

    private static final int[] tribal = {R.drawable.tribal1, R.drawable.tribal2, R.drawable.tribal3, R.drawable.tribal4};
    private static final int[] flowers = {R.drawable.flowers1, R.drawable.flowers2, R.drawable.flowers3, R.drawable.flowers4};
    private static final int[] animals = {R.drawable.animals1, R.drawable.animals2, R.drawable.animals3, R.drawable.animals4};

    /** The bundled tattoos of a tab; an unknown title has none. */
    public static int[] getstaticimages(String title) {
        if (tab_titles[0].equals(title)) {
            return tribal;
        } else if (tab_titles[1].equals(title)) {
            return flowers;
        } else if (tab_titles[2].equals(title)) {
            return animals;
        }
        return new int[0];
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
