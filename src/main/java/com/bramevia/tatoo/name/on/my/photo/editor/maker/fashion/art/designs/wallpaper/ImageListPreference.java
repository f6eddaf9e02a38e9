/*
 * A list preference whose dialog shows an image beside each entry. The constructor turns a string
 * array of image paths into drawable resource ids once. onPrepareDialogBuilder then passes those
 * ids, the entry labels and the position of the stored value to ImageArrayAdapter.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

public class ImageListPreference extends ListPreference {

    private final int[] resourceIds;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // The string array's resource id is read from the styleable attribute at index
        // getIndexCount() - 1.
        String[] images = context.getResources().getStringArray(array.getResourceId(array.getIndexCount() - 1, -1));
        this.resourceIds = new int[images.length];

        for (int i = 0; i < images.length; i++) {
            // Keeps the text between the first '/' and the last '.', so "res/drawable/leaf.png"
            // becomes "drawable/leaf". getIdentifier accepts that "type/name" form when the type
            // argument is null. A path with no '.' makes lastIndexOf return -1 and substring
            // throw, and a name that matches no resource gives id 0.
            String image = images[i].substring(
                    images[i].indexOf('/') + 1,
                    images[i].lastIndexOf('.'));
            resourceIds[i] = context.getResources().getIdentifier(image, null, context.getPackageName());
        }

        array.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        SharedPreferences prefs = getSharedPreferences();
        // When no value is saved, "1" is looked up. If no entry value matches, findIndexOfValue
        // returns -1 and no row is checked.
        int index = findIndexOfValue(prefs.getString(getKey(), "1"));
        // The preference itself is the click listener, so taps go to ListPreference's handling of
        // the chosen entry.
        builder.setAdapter(new ImageArrayAdapter(getContext(),
                R.layout.single_list_item, getEntries(), this.resourceIds, index), this);
        super.onPrepareDialogBuilder(builder);
    }


}
