/*
 * Each of four buttons starts one screen. The tattoo and photo screens get an extra marking this
 * page as the sender, under the differing keys "requestfrom" and "resultfrom". The static
 * analytics helper can be called from any screen with a context.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.Creations;
import com.google.firebase.analytics.FirebaseAnalytics;

/** The home screen: a tattoo first, a photo first, a name first, or the saved pictures. */
public class Launchpage extends AppCompatActivity {

    /** Logs a select-content event with the item's id, name and content type. */
    public static void pushtofirebaseanalytics(Context context, String id, String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        // Looks up the analytics instance on every call, so no state is kept here.
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launchpage);

        // The value "secondpage" tells the tattoo screen it was opened from here.
        findViewById(R.id.btn_tattoo).setOnClickListener(v ->
                startActivity(new Intent(this, Tattoo_Activity.class).putExtra("requestfrom", "secondpage")));
        findViewById(R.id.btn_photo).setOnClickListener(v ->
                startActivity(new Intent(this, Select_Image_Activity.class).putExtra("resultfrom", "secondpage")));
        findViewById(R.id.btn_name).setOnClickListener(v ->
                startActivity(new Intent(this, Maintext_Activity.class)));
        findViewById(R.id.btn_creations).setOnClickListener(v ->
                startActivity(new Intent(this, Creations.class)));
    }
}
