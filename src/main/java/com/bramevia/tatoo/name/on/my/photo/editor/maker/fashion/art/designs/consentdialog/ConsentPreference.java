/*
 * Keeps one boolean consent flag in a private SharedPreferences file, reached through a single
 * lazily built, synchronized shared instance; setConsentGiven writes the flag and isConsentGiven
 * reads it back.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPreference {
    private static final String PREF_NAME = "ConsentPreferences";
    private static final String KEY_BOOLEAN_VALUE = "consentGiven";
    SharedPreferences preferences;
    private static ConsentPreference instance;

    private ConsentPreference(Context context) {

        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentPreference getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentPreference(context);
        }
        return instance;
    }


    public boolean isConsentGiven() {
        // A key that was never written reads as false, so consent counts as not given until true
        // is stored.
        return preferences.getBoolean(KEY_BOOLEAN_VALUE, false);
    }

    public void setConsentGiven(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_BOOLEAN_VALUE, value);
        editor.apply();
    }
}
