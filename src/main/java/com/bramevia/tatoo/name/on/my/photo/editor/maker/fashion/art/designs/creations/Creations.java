/*
 * Shows the images the app has saved to its own gallery folder as a two-column grid, with
 * multi-select for sharing and deleting and ads placed around it. onCreate first builds
 * framesMediaList of content URIs through create(), then loadImagePaths fills the static
 * imagePaths with file paths on an IO thread. Back on the main thread, creationsdata picks an
 * adapter: one whose item list mixes image indices with native ad slots when online, consent is
 * given and ads are ready, or a plain one otherwise. A long press opens an action mode whose
 * callback reads the selected indices from whichever adapter adapterMode names and uses them to
 * index both lists, so the two lists must stay in the same order. Leaving through back or the up
 * arrow may show a shared interstitial before the activity finishes, and deleting can restart the
 * activity so both lists are rebuilt.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Openads;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Launchpage;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.SplashScreenActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Creations extends AppCompatActivity {
    /**
     * Spacing of native ad slots in the online item list: insertUnifiedAds and insertUnifiedAds2
     * put an ad wherever index % 13 == 2, that is at 2, 15, 28 and so on.
     */
    public static final int ITEMS_PER_AD = 13;
    /**
     * Request code that ties the system delete confirmation started in the delete dialog to its
     * result in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_DELETE = 101;
    /**
     * Static, so it outlives this instance, and each load clears it before refilling. After
     * creationsdata reverses it, index i here and index i in framesMediaList are meant to name the
     * same image, which the selection and delete code depend on.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Filled only by getFromSdcard, with the folder's files sorted newest first.
     */
    static File[] sdcardFiles;
    /**
     * Reused across shares; each share clears it before building its URI list.
     */
    ArrayList<Uri> shareUris = new ArrayList<>();

    TextView emptyTextView;
    Point thumbnailSize;
    ImageView noImagesView;
    private RecyclerView mRecyclerView;
    private CreationsAdapterOffline creationsAdapterOffline;
    private CreationsAdapterOnline creationsAdapterOnline;
    /**
     * Snapshot of the connection taken once in onCreate; creationsdata reads it to pick the
     * ad-bearing or plain adapter, and it is not refreshed if the connection changes later.
     */
    private NetworkInfo activeNetwork;
    /**
     * Non-null while multi-select is active, and item clicks then toggle selection instead of
     * opening ImageViewer; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    private int selectCount;
    public final String PREFERENCE_NAME_RATE_DAILOG = "rate_dailog_";
    /**
     * Item list for the online adapter: Integer indices into the image lists with native ad
     * objects inserted between them. Each insert pass replaces it with a new list instead of
     * clearing it.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Runs parallel to mRecyclerViewItems, holding an image's own index at image slots and 0 at ad
     * slots.
     */
    private List<Integer> mRecyclerViewItems_positions = new ArrayList<>();
    /**
     * One Media per saved image, holding its content URI, display name and MediaStore ID; filled
     * by create() and reversed in onCreate.
     */
    private final ArrayList<Media> framesMediaList = new ArrayList<>();
    MyApplication application;
    // Number of preloaded native ads available for the list.
    public int NUMBER_OF_ADS = 0;
    /**
     * "online" or "offline", set by creationsdata next to the adapter it installs. The action mode
     * callback uses it to pick which adapter's selection to read and clear. It stays null when no
     * images were found.
     */
    String adapterMode;
    private NativeAd nativeAd;
    /**
     * Media entries of the current selection, kept in a field so onActivityResult can reach them
     * after the system delete prompt returns.
     */
    private final ArrayList<Media> selectedListForDeletion = new ArrayList<>();
    public Creations() {
        // The application instance is read at construction; every use below checks it for null
        // before asking for the consent status.
        application = MyApplication.getInstance();
    }

    /**
     * Refills imagePaths with the file path of every MediaStore image that sits in the app's
     * folder, running the query on an IO thread and then handing off to creationsdata on the main
     * thread. Nothing is ever emitted; only completion matters, so onNext does nothing.
     */
    private void loadImagePaths() {
        Observable.create(emitter -> {
            // Cleared first because the static list still holds the paths of any earlier instance.
            imagePaths.removeAll(imagePaths);
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try {
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // With a null or empty cursor the first getString throws. The catch below prints
                // it, imagePaths stays empty, and completion still follows.
                do {
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // A path is kept by the same rule as create() keeps a row: the file lies in the
                    // app's folder and ends in .jpg, .jpeg or .png. So both lists stay index for
                    // index.
                    if (new File(imagePath).getParentFile().getName().equals("Tattoo Name On My Photo Editor Maker")
                            && (imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".png"))) {
                        imagePaths.add(imagePath);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached after the cursor loop whether or not it threw, so creationsdata still runs
            // and can show the empty state.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull Object s) {

                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {

                    }

                    // Runs on the main thread after onCreate has returned. This is why
                    // activeNetwork, mRecyclerView and the empty-state views, which onCreate
                    // assigns after calling loadImagePaths, are already set when creationsdata uses
                    // them.
                    @Override
                    public void onComplete() {
                        try {
                            creationsdata();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Chooses and installs the grid adapter from the loaded paths. With images, online and
     * consented: if native ads were preloaded, each ad slot gets a random one; if none were but
     * isNativeInstall is set, each slot gets the single adviewNative object; otherwise the offline
     * adapter is used with no ads. Without a connection or consent the offline adapter is used.
     * With no images it shows the empty views only when offline.
     */
    private void creationsdata() {
        if (imagePaths.size() != 0) {
            // Reversed to match framesMediaList, which onCreate reversed as well, so the two lists
            // keep the same order.
            Collections.reverse(imagePaths);
            emptyTextView.setVisibility(View.INVISIBLE);
            noImagesView.setVisibility(View.GONE);
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && (application != null && application.getConsentStatus())) {
                // The assignment inside the test records how many native ads were preloaded, which
                // insertUnifiedAds then uses as its random bound. The branch is entered only when
                // there is at least one.
                if ((NUMBER_OF_ADS = SplashScreenActivity.mNativeAds.size()) > 0) {
                    insertUnifiedAds();
                    // In both online listeners a tap goes through toggleSelectiononline while an
                    // action mode is active; otherwise it opens ImageViewer with the Media at the
                    // reported position.
                    creationsAdapterOnline = new CreationsAdapterOnline(new CreationsAdapterOnline.MenuItemViewHolder.ClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Click", "My Creations Image Name Click", "Button");
                            if (actionMode != null) {
                                toggleSelectiononline(position);

                            } else {
                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                Bundle bundle = new Bundle();
                                // The clicked Media is passed as a Parcelable together with its
                                // position, and "from" marks the gallery as the source.
                                bundle.putParcelable("media_object", framesMediaList.get(position));
                                intent.putExtras(bundle);
                                intent.putExtra("position", position);
                                intent.putExtra("from", "gallery");
                                startActivity(intent);
                            }
                        }

                        @Override
                        public boolean onItemLongClicked(int position) {
                            if (actionMode == null) {
                                // Starting the mode before toggling means actionMode is already
                                // set when toggleSelectiononline writes its subtitle.
                                actionMode = startSupportActionMode(actionModeCallback);
                            }
                            toggleSelectiononline(position);
                            return true;
                        }


                    }, Creations.this, mRecyclerViewItems, mRecyclerViewItems_positions);

                    // Two columns: images take one cell each, and ad rows take the full width
                    // through the lookup below.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // View type 1 spans the whole row, view type 0 takes one column
                            switch (creationsAdapterOnline.getItemViewType(position)) {
                                case 1:
                                    return 2;
                                case 0:
                                    return 1;
                                default:
                                    return -1;
                            }
                        }

                    });
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(creationsAdapterOnline);
                    adapterMode = "online";

                } else if (SplashScreenActivity.isNativeInstall) {
                    // No preloaded ads exist here, so every ad slot holds the same
                    // SplashScreenActivity.adviewNative object.
                    insertUnifiedAds2();
                    creationsAdapterOnline = new CreationsAdapterOnline(new CreationsAdapterOnline.MenuItemViewHolder.ClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Click", "My Creations Image Name Click", "Button");
                            if (actionMode != null) {
                                toggleSelectiononline(position);

                            } else {
                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("media_object", framesMediaList.get(position));
                                intent.putExtras(bundle);
                                intent.putExtra("position", position);
                                intent.putExtra("from", "gallery");
                                startActivity(intent);
                            }
                        }

                        @Override
                        public boolean onItemLongClicked(int position) {
                            if (actionMode == null) {
                                actionMode = startSupportActionMode(actionModeCallback);
                            }
                            toggleSelectiononline(position);
                            return true;
                        }

                    }, Creations.this, mRecyclerViewItems, mRecyclerViewItems_positions);

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            switch (creationsAdapterOnline.getItemViewType(position)) {
                                case 1:
                                    return 2;
                                case 0:
                                    return 1;
                                default:
                                    return -1;
                            }
                        }
                    });
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(creationsAdapterOnline);
                    adapterMode = "online";
                } else {
                    // Online but with no native ad at all: the offline adapter is used with no ad
                    // slots, so selection toggles go through toggleSelectionoffline.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    creationsAdapterOffline = new CreationsAdapterOffline(new CreationsAdapterOffline.MenuItemViewHolder.ClickListener() {

                        @Override
                        public void onItemClicked(int position) {
                            if (actionMode != null) {
                                toggleSelectionoffline(position);

                            } else {
                                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("media_object", framesMediaList.get(position));
                                intent.putExtras(bundle);
                                intent.putExtra("position", position);
                                intent.putExtra("from", "gallery");
                                startActivity(intent);
                            }

                        }

                        @Override
                        public boolean onItemLongClicked(int position) {
                            if (actionMode == null) {
                                actionMode = startSupportActionMode(actionModeCallback);
                            }
                            toggleSelectionoffline(position);
                            return true;
                        }

                    }, Creations.this);

                    mRecyclerView.setAdapter(creationsAdapterOffline);
                    adapterMode = "offline";
                }
            } else {
                // No connection at onCreate or no consent: a plain two-column grid with no ads.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                mRecyclerView.setLayoutManager(gridLayoutManager);
                creationsAdapterOffline = new CreationsAdapterOffline(new CreationsAdapterOffline.MenuItemViewHolder.ClickListener() {

                    @Override
                    public void onItemClicked(int position) {
                        if (actionMode != null) {
                            toggleSelectionoffline(position);

                        } else {
                            Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("media_object", framesMediaList.get(position));
                            intent.putExtras(bundle);
                            intent.putExtra("position", position);
                            intent.putExtra("from", "gallery");
                            startActivity(intent);
                        }

                    }

                    @Override
                    public boolean onItemLongClicked(int position) {
                        if (actionMode == null) {
                            actionMode = startSupportActionMode(actionModeCallback);
                        }
                        toggleSelectionoffline(position);

                        return true;
                    }

                }, Creations.this);
                mRecyclerView.setAdapter(creationsAdapterOffline);
                adapterMode = "offline";
            }

        } else {
            // No images: the connection is checked again here instead of using the activeNetwork
            // snapshot.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // When online, only Openads.isShowingAd is set and the empty views are left as they
            // are; when offline, the empty text and the placeholder image are shown.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                Openads.isShowingAd = true;
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
                noImagesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs when leaving with images present, and without consent it just finishes. With consent it
     * attaches a callback to the shared interstitial. Dismissing the ad, or failing to show it,
     * counts the ad, restarts the shared countdown, loads the next ad and finishes this activity.
     */
    private void displayInterstitial() {
        if (application != null && application.getConsentStatus()) {
            InterstitialAd interstitial = SplashScreenActivity.interstitial;
            if (interstitial != null)

            {
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Openads.isShowingAd = false;
                        SplashScreenActivity.adCount++;
                        SplashScreenActivity.mCountDownTimer.start();
                        loadInterstitial();
                        passActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                        Openads.isShowingAd = false;
                        SplashScreenActivity.adCount++;
                        SplashScreenActivity.mCountDownTimer.start();
                        loadInterstitial();
                        passActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the shared reference once the ad is shown, so the same ad object
                        // is not shown twice; loadInterstitial fills it again later.
                        SplashScreenActivity.interstitial = null;
                    }
                });
            }

            // Show rule: before the timer has completed, show only if no ad has been counted yet;
            // after it completes, show only if at least one has. Trace: adCount 0 with
            // timeCompleted false shows an ad; adCount 0 with timeCompleted true goes straight to
            // finishing; adCount 2 with timeCompleted true shows an ad.
            if ((!SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount == 0) || (SplashScreenActivity.timeCompleted && SplashScreenActivity.adCount > 0)) {
                InterstitialAd interstitialToShow = SplashScreenActivity.interstitial;
                if (interstitialToShow != null) {
                    // Finishing waits for the callback above, and both its dismiss and fail paths
                    // clear the flag set on the next line.
                    interstitialToShow.show(this);
                    Openads.isShowingAd = true;
                } else {
                    // Nothing is loaded yet, so one is requested for later and the activity closes
                    // without an ad.
                    loadInterstitial();
                    passActivity();
                }
            } else {
                passActivity();
            }
        } else {
            passActivity();
        }
    }

    /**
     * True only when there is an active network that is connected or still connecting; no active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        }
        return false;

    }

    /**
     * Adds an anchored adaptive banner to the ad container, sized to the screen width in
     * density-independent pixels.
     */
    public void loadbanner() {
        FrameLayout bannerContainer = findViewById(R.id.add_bannerlayout);
        AdView adview = new AdView(this);
        adview.setAdUnitId(getString(R.string.admob_banner_id));
        bannerContainer.addView(adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp for the adaptive size: 1080 px at density 2.75 gives 392.7, which is
        // truncated to 392.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adview.setAdSize(adSize);
        adview.loadAd(adRequest);
    }

    /**
     * Builds the online item list: first the image indices 0..n-1 in both lists, then an ad at
     * every index where i % ITEMS_PER_AD == 2. The list grows as ads go in, so the loop's bound
     * grows too. Trace with n = 20: the ad at index 2 makes the size 21, the next at 15 makes it
     * 22, and 28 is past the end, giving two ads. With n = 2 the loop stops before index 2 and no
     * ad is added.
     */
    private void insertUnifiedAds() {
        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems_positions = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i, i);

        }
        Random rand = new Random();

        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            if (i % ITEMS_PER_AD == 2) {
                // Each slot gets one of the NUMBER_OF_ADS preloaded ads at random, so the same ad
                // can fill more than one slot. NUMBER_OF_ADS must be above zero here, which the
                // caller's test ensures.
                final NativeAd ad = SplashScreenActivity.mNativeAds.get(rand.nextInt(NUMBER_OF_ADS));
                mRecyclerViewItems.add(i, ad);
                // 0 marks an ad slot in the parallel positions list and keeps both lists the same
                // length.
                mRecyclerViewItems_positions.add(i, 0);
            }
        }
    }

    /**
     * Same slot layout as insertUnifiedAds, but with the shared adviewNative object in every ad
     * slot instead of a random preloaded ad.
     */
    private void insertUnifiedAds2() {
        mRecyclerViewItems = new ArrayList<>();
        mRecyclerViewItems_positions = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            mRecyclerViewItems.add(i);
            mRecyclerViewItems_positions.add(i, i);
        }
        Random rand = new Random();
        for (int i = 0; i < mRecyclerViewItems.size(); i++) {
            if (i % ITEMS_PER_AD == 2) {
                mRecyclerViewItems.add(i, SplashScreenActivity.adviewNative);
                mRecyclerViewItems_positions.add(i, 0);
            }
        }
    }

    /**
     * Replaces the shared request and starts an asynchronous load that the caller does not wait
     * for. When it ends it stores the new ad in SplashScreenActivity.interstitial, or null on
     * failure, so displayInterstitial sees whatever loaded last.
     */
    private void loadInterstitial() {
        SplashScreenActivity.adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(Creations.this, getString(R.string.intertitial_id), SplashScreenActivity.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialad) {
                SplashScreenActivity.interstitial = interstitialad;
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                SplashScreenActivity.interstitial = null;
            }
        });
    }

    /**
     * Every exit path, with or without an ad, ends here.
     */
    private void passActivity() {
        Creations.this.finish();
    }

    /**
     * Toggles one item in the offline adapter and updates the action mode from the new count. Zero
     * ends the mode, which through onDestroyActionMode clears the selection and resets actionMode.
     * One or more updates the subtitle with singular or plural wording. Every branch redraws all
     * rows so the selection marks refresh.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void toggleSelectionoffline(int position) {
        creationsAdapterOffline.toggleSelection(position);
        int count = creationsAdapterOffline.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
            creationsAdapterOffline.notifyDataSetChanged();
        } else if (count == 1) {
            actionMode.setSubtitle(count + " item selected");
            creationsAdapterOffline.notifyDataSetChanged();
        } else {
            actionMode.setSubtitle(count + " items selected");
            actionMode.invalidate();
            creationsAdapterOffline.notifyDataSetChanged();
        }

    }

    /**
     * Same count rules as toggleSelectionoffline, applied to the online adapter.
     */
    private void toggleSelectiononline(int position) {
        creationsAdapterOnline.toggleSelection(position);
        int count = creationsAdapterOnline.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
            creationsAdapterOnline.notifyDataSetChanged();
        } else if (count == 1) {
            actionMode.setSubtitle(count + " item selected");
            creationsAdapterOnline.notifyDataSetChanged();
        } else {
            actionMode.setSubtitle(count + " items selected");
            actionMode.invalidate();
            creationsAdapterOnline.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Backpress Click", "My Creations Backpress Button click", "Backpress");
        if (imagePaths.size() > 0) {
            displayInterstitial();
        } else {
            passActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is printed and swallowed, leaving the activity open with
        // whatever was set up before it.
        try {
            setContentView(R.layout.activity_gallery);
            // Builds framesMediaList synchronously before loadImagePaths starts the background
            // load. The list is reversed here just as imagePaths is reversed in creationsdata.
            create();
            Collections.reverse(framesMediaList);
            loadImagePaths();
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            noImagesView = findViewById(R.id.no_images);
            // The placeholder is square and a third of the screen width: a 1080 px wide screen
            // gives 360 by 360.
            noImagesView.getLayoutParams().width = outMetrics.widthPixels / 3;
            noImagesView.getLayoutParams().height = outMetrics.widthPixels / 3;

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Read once here; creationsdata uses this snapshot after the load completes.
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle("My Creations");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
            mToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            emptyTextView = findViewById(R.id.textempty);
            thumbnailSize = new Point();
            thumbnailSize.set(200, 200);


            getSharedPreferences(PREFERENCE_NAME_RATE_DAILOG, MODE_PRIVATE);
            mRecyclerView = findViewById(R.id.recyclerView);
            RelativeLayout bannerLayout = findViewById(R.id.ad_lay);
            // The banner is loaded only when online now and consent is given; otherwise its
            // container is hidden.
            if (isOnline() && application != null && application.getConsentStatus()) {
                loadbanner();
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same analytics,
        // interstitial and finish as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the system delete prompt started by startIntentSenderForResult in the delete
        // dialog. On approval deleteMediaBulk is called again for selectedListForDeletion, and
        // sendDeletedList reloads the screen only when that call returns null.
        if (requestCode == REQUEST_PERMISSION_DELETE) {
            if (resultCode == RESULT_OK) {
                try {
                    IntentSender deleteRequest = deleteMediaBulk(selectedListForDeletion);
                    if (deleteRequest == null) {
                        sendDeletedList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives the multi-select bar. Creation shows the title and the subtitle for the single item
     * the opening long press selected. Item clicks share or delete the selection, and destruction
     * clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            mode.setSubtitle("1 item selected");
            mode.getMenuInflater().inflate(R.menu.gallery_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu inflated in onCreateActionMode unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int id = item.getItemId();
            // Collects file paths for sharing and Media entries for deletion from the same
            // selected indices, so index i must mean the same image in imagePaths and
            // framesMediaList.
            ArrayList<String> selectedImageList = new ArrayList<>();
            // A Share or a cancelled Delete leaves its items here; only this selection is deleted.
            selectedListForDeletion.clear();

            // The selection lives in whichever adapter creationsdata installed.
            if (adapterMode.equals("online")) {

                for (int i = 0; i < creationsAdapterOnline.getSelectedItems().size(); i++) {
                    selectedImageList.add(imagePaths.get(creationsAdapterOnline.getSelectedItems().get(i)));
                    selectedListForDeletion.add(framesMediaList.get(creationsAdapterOnline.getSelectedItems().get(i)));
                }
            } else {
                for (int i = 0; i < creationsAdapterOffline.getSelectedItems().size(); i++) {
                    selectedImageList.add(imagePaths.get(creationsAdapterOffline.getSelectedItems().get(i)));
                    selectedListForDeletion.add(framesMediaList.get(creationsAdapterOffline.getSelectedItems().get(i)));
                }
            }

            // Number of selected images, used for the dialog wording.
            selectCount = selectedImageList.size();
            if (id == R.id.delete1) {
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Longpress Delete Button Click", "My Creations Image Longpress Delete Button Click", "Button");
                final Dialog dialog = new Dialog(Creations.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_completed);
                // Not cancelable by back or an outside touch; only the two buttons close it.
                dialog.setCancelable(false);
                TextView dialogText = dialog.findViewById(R.id.dialouge_text);
                // Any count other than one, for example 3, gets the plural text with the number in
                // it; exactly one gets the singular text.
                if (selectCount != 1) {
                    dialogText.setText(Html.fromHtml("<font color='#ffffff'> Are you sure you want to delete this </font></font><font color='#000000'>" + selectCount + "<font color='#000000'> images? </font>"));
                } else {
                    dialogText.setText(Html.fromHtml("<font color='#ffffff'>Are you sure you want to delete this image?</font>"));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.positive_button).setOnClickListener(view ->
                {
                    Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Longpress Delete Yes Button Click", "My Creations Image Longpress Delete Yes Button Click", "Button");
                    dialog.cancel();
                    // On Android 11 and later this yields a system prompt, and the flow continues
                    // in onActivityResult. Earlier versions get null, and the files are deleted
                    // directly in the branch below.
                    IntentSender deleteRequest = deleteMediaBulk(selectedListForDeletion);
                    if (deleteRequest != null) {
                        try {
                            startIntentSenderForResult(deleteRequest, REQUEST_PERMISSION_DELETE, null, 0, 0, 0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int i = 0; i < selectedImageList.size(); i++) {
                            // Each file is removed from disk, and a media scan broadcast is sent
                            // for its path so the media store can update its entry.
                            new File(selectedImageList.get(i)).delete();
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedImageList.get(i)))));
                        }
                        // Restarts this activity with CLEAR_TOP and finishes the current one, so
                        // create and loadImagePaths run again on the smaller folder.
                        Intent intent = new Intent(getApplicationContext(), Creations.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        mode.finish();
                        Creations.this.finish();
                    }
                    selectedListForDeletion.clear();
                });
                dialog.findViewById(R.id.negative_button).setOnClickListener(view ->
                {
                    Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Longpress Delete No Button Click", "My Creations Image Longpress Delete No Button Click", "Button");
                    // Cancelling leaves the action mode and the selection as they were.
                    dialog.dismiss();
                });
                dialog.show();
            } else if (id == R.id.share1) {
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "My Creations Image Longpress Share Button Click", "My Creations Image Longpress Share Button Click", "Button");
                // From Android 6.0 the paths are shared as content URIs through the FileProvider
                // whose authority is the package name plus ".provider"; older versions share plain
                // file URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedImageList.size(); i++) {
                        shareUris.add(FileProvider.getUriForFile(Creations.this, getPackageName() + ".provider", new File(selectedImageList.get(i))));
                    }
                } else {
                    shareUris.removeAll(shareUris);
                    for (int i = 0; i < selectedImageList.size(); i++) {
                        shareUris.add(Uri.fromFile(new File(selectedImageList.get(i))));
                    }
                }
                Intent sharingIntent = new Intent();
                // All selected images go in one ACTION_SEND_MULTIPLE intent through a chooser, and
                // the mode then ends, which clears the selection.
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                sharingIntent.setType("image/*");
                startActivity(Intent.createChooser(sharingIntent, "Share images to.."));
                mode.finish();

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clears the selection on whichever adapter is active and resets actionMode, so the
            // next tap opens the viewer again.
            if (adapterMode.equals("online")) {
                creationsAdapterOnline.clearSelection();
            } else {
                creationsAdapterOffline.clearSelection();
            }

            actionMode = null;
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Reloads the screen after a delete by starting a fresh instance with CLEAR_TOP and finishing
     * this one.
     */
    private void sendDeletedList() {
        try {
            Intent intent = new Intent(getApplicationContext(), Creations.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Creations.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills framesMediaList with one Media per MediaStore image whose bucket display name equals
     * the app's folder name and whose display name ends in .jpg, .jpeg or .png. Each URI is built
     * from the row ID; for example, ID 42 gives the images collection URI followed by /42. It
     * appends without clearing, and onCreate calls it once on a fresh instance. A failure is
     * printed and keeps the entries added before it.
     */
    public void create() {

        try {
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
            String[] selectionArgs = {"Tattoo Name On My Photo Editor Maker"};
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        Media media = new Media();
                        media.setUriString(contentUri.toString());
                        media.setName(name);
                        media.setId(id);
                        framesMediaList.add(media);

                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Another way to fill imagePaths: it lists the app's folder under the public Pictures
     * directory directly instead of querying MediaStore.
     */
    public void getFromSdcard() {
        imagePaths.removeAll(imagePaths);
        File file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES), "/Tattoo Name On My Photo Editor Maker/");

        if (file.isDirectory()) {
            sdcardFiles = file.listFiles();
            // Newest files first
            Arrays.sort(sdcardFiles, (o1, o2) -> {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    // Arrays.sort on objects is stable, so files with equal timestamps keep the
                    // order listFiles gave.
                    return 0;
                }
            });

            for (File sdcardFile : sdcardFiles) {
                // Uses contains rather than endsWith: a name with .jpg anywhere in it passes,
                // while .jpeg and .png files do not.
                if (sdcardFile.getName().contains(".jpg")) {
                    imagePaths.add(sdcardFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Turns each Media's stored URI string back into a Uri. On Android 11 (API 30) and later it
     * asks MediaStore for a delete request whose IntentSender shows the system confirmation. Below
     * API 30, or if building the request throws, it returns null, which the delete dialog takes as
     * the cue to delete the files itself.
     */
    public IntentSender deleteMediaBulk(List<Media> images) {
        try {
            List<Uri> uriList = new ArrayList<>();
            for (Media media : images) {
                uriList.add(Uri.parse(media.getUriString()));
            }
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
                return pendingIntent.getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
