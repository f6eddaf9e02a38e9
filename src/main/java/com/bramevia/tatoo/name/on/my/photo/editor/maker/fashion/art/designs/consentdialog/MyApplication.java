/*
 * On startup this Application class records itself as the static app instance, gets the shared
 * consent store and constructs Openads with itself. Afterwards, getConsentStatus and isOnline
 * answer callers.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.multidex.MultiDexApplication;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Openads;

public class MyApplication extends MultiDexApplication {
    public static MyApplication app;
    ConsentPreference consentPreference;

    public static MyApplication getInstance() {
        if (app == null)
            app = new MyApplication();
        return app;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true only when there is an active network and it is connected; having no active
        // network gives false.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean getConsentStatus() {

        // Reads the store that onCreate assigns, so it is meant to be called after application
        // startup.
        return consentPreference.isConsentGiven();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            app = this;

            consentPreference = ConsentPreference.getInstance(this);
            new Openads(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
