/*
 * A preference row that shows an image and a text and stores no value. Callers set the public
 * fields mImage and title before the row is bound. onBindView copies them into the views with ids
 * recommend_image and recommend_text, so the layout used must contain both.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

public class MyImagePreference extends Preference {
    private PreferenceActivity parent;
    private TextView textView;
    private ImageView imageView;

    public String title;
    /**
     * Drawable resource id shown in the row; 0 until a caller sets it.
     */
    public int mImage;

    // Public constructor
    public MyImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The views are looked up again on each bind because the bound row view can differ between
        // calls.
        imageView = view.findViewById(R.id.recommend_image);
        textView = view.findViewById(R.id.recommend_text);

        // If the layout lacks either id, findViewById returns null and the next two calls throw
        // NullPointerException.
        imageView.setImageResource(mImage);
        textView.setText(title);
    }

    public MyImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public MyImagePreference(Context context) {
        super(context);
    }

    // The preference value is never stored
    @Override
    public boolean isPersistent() {
        return false;
    }
}
