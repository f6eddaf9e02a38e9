/*
 * Builds the rows of the image-list dialog that ImageListPreference opens: each row pairs one
 * drawable from resourceIds with the entry text at the same position, and only the row at index is
 * shown checked.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

    private final int[] resourceIds;
    /**
     * Position of the row to show checked. A value that matches no position, such as -1, leaves
     * every row unchecked.
     */
    private final int index;

    public ImageArrayAdapter(Context context, int id, CharSequence[] strings,
                             int[] resourceIds, int index) {
        super(context, id, strings);
        this.index = index;
        this.resourceIds = resourceIds;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call instead of reusing convertView. The context must be an
        // Activity, or this cast throws ClassCastException.
        View view = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.radiobtn_list_item, parent, false);

        ImageView imageView = view.findViewById(R.id.image);
        // resourceIds must have at least as many items as the entries, or this throws
        // ArrayIndexOutOfBoundsException.
        imageView.setImageResource(this.resourceIds[position]);

        CheckedTextView checkedText = view.findViewById(R.id.check);
        checkedText.setText(getItem(position));
        if(position==index) {
            checkedText.setChecked(true);
        }

        return view;
    }
}
