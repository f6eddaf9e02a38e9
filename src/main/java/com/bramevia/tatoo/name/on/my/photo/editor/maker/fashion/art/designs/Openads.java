package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import android.app.Application;

/**
 * The app-open ad manager, created once by the application. isShowingAd marks that a full-screen
 * ad or an outside screen is up, so no app-open ad may cover it.
 */
public class Openads {
    public static boolean isShowingAd = false;

    private final Application application;

    public Openads(Application application) {
        this.application = application;
    }
}
