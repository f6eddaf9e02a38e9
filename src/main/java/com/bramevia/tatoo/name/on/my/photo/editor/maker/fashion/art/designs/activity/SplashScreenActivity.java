/*
 * Shows the ads consent dialog first, then start() launches two background jobs and opens
 * Launchpage without waiting for either. One job is a catalogue download on a plain thread; the
 * other, only with consent, is an interstitial load. The public static fields hold ad state that
 * other screens read and write after this activity has finished. The download writes to a .part
 * file and renames it only after a full copy, so TattooMaker.txt is only replaced by a complete
 * download.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.ConsentPreference;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It asks for the ads consent until it is given, starts the ad state and the
 * catalogue download, then opens the home screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    // Native ads preloaded for the grids; empty until an ad loads.
    public static List<NativeAd> mNativeAds = new ArrayList<>();
    public static boolean isNativeInstall;
    public static NativeAd adviewNative;

    // The next interstitial, shared by the screens that show one.
    public static InterstitialAd interstitial;
    /**
     * Set in start() only when consent was given.
     */
    public static AdRequest adRequest;
    public static int adCount;
    public static boolean timeCompleted;

    // The cool-down after each interstitial: timeCompleted is false while it runs.
    public static CountDownTimer mCountDownTimer = new CountDownTimer(30000, 1000) {
        // Each tick sets the flag false again, so while a restarted run lasts the flag reads
        // false.
        @Override
        public void onTick(long millisUntilFinished) {
            timeCompleted = false;
        }

        // Runs once, 30 seconds after the timer starts, unless the timer is cancelled first.
        @Override
        public void onFinish() {
            timeCompleted = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        ConsentPreference consentPreference = ConsentPreference.getInstance(this);
        // With consent already stored the dialog is skipped. The dialog cannot be dismissed, so
        // one of its two buttons is the only way on.
        if (consentPreference.isConsentGiven()) {
            start();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.consent_title)
                    .setMessage(R.string.consent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.consent_agree, (dialog, which) -> {
                        // Storing consent here lets later launches skip the dialog. Declining
                        // stores nothing, so the dialog comes back on the next launch and start()
                        // runs without loading ads.
                        consentPreference.setConsentGiven(true);
                        start();
                    })
                    .setNegativeButton(R.string.consent_decline, (dialog, which) -> start())
                    .show();
        }
    }

    private void start() {
        // When offline, both the download and the ad load are skipped, but the home screen still
        // opens with whatever catalogue was downloaded before.
        if (MyApplication.isOnline(this)) {
            File downloads = new File(getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker"
                    + File.separator + ".Downloads");
            String catalogueUrl = getString(R.string.catalogue_url);
            // The lambda captures only the URL and the folder and calls a static method, so the
            // thread holds no reference to this activity after finish(). Doing the network read
            // off the main thread also avoids Android's main-thread network exception.
            new Thread(() -> downloadCatalogue(catalogueUrl, downloads)).start();
            // Consent is read again because both dialog buttons lead here, and declining must not
            // load ads.
            if (ConsentPreference.getInstance(this).isConsentGiven()) {
                adRequest = new AdRequest.Builder().build();
                // The load is asynchronous and may complete after this activity has finished, so
                // the ad is kept in the static field for the screens that show it. A failed load
                // leaves null there.
                InterstitialAd.load(this, getString(R.string.intertitial_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
            }
        }
        startActivity(new Intent(this, Launchpage.class));
        finish();
    }

    /** Fetches the catalogue into the downloads folder; a failed fetch keeps the old copy. */
    static void downloadCatalogue(String catalogueUrl, File downloads) {
        // Creates the folder on the first run; if it already exists this does nothing.
        downloads.mkdirs();
        File part = new File(downloads, "TattooMaker.txt.part");
        try (InputStream input = new URL(catalogueUrl).openStream();
             OutputStream output = new FileOutputStream(part)) {
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad URL or a dropped connection, removes the partial file and
            // returns before the rename.
            part.delete();
            return;
        }
        // Only a fully copied file reaches this point, because the try block has already closed
        // both streams.
        part.renameTo(new File(downloads, "TattooMaker.txt"));
    }
}
