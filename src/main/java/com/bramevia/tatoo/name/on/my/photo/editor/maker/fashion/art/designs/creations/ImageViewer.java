/*
 * Shows one saved image and lets the user share it, delete it or set it as a live wallpaper. The
 * "from" extra picks the mode: "gallery" takes the path from Creations.imagePaths at the given
 * position, and any other value takes it from the "filepath" extra. onCreate sets filepath and
 * from, and the share, delete and wallpaper handlers all read them later. In gallery mode,
 * deleting goes through deleteMedia. On Android Q and later it may return an IntentSender for a
 * system confirmation, and onActivityResult then retries the delete before returning to Creations.
 * The wallpaper action saves the path in default shared preferences and opens the live wallpaper
 * picker for Wallpaper_Service.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Wallpaper_Service;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Launchpage;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageViewer extends AppCompatActivity {

    /**
     * Read while the activity is constructed, so it can be null; onCreate checks it before reading
     * the ad consent status.
     */
    MyApplication myApplication = MyApplication.getInstance();
    LinearLayout setWallLayout;
    /**
     * Position in Creations.imagePaths; set only in gallery mode.
     */
    int selectedIndex;
    DisplayMetrics displayMetrics;
    int screenWidth;
    /**
     * Set in onCreate to the screen size divided by 1.2 on each side.
     */
    Point screenSize;
    int screenHeight;
    /**
     * Path of the shown image, set once in onCreate; share, the delete dialog and SetWallpaperTask
     * all read it.
     */
    private String filepath;
    /**
     * Must be non-null before any handler runs: each use calls from.equals directly.
     */
    private String from;

    /**
     * Parcelable read from the "media_object" extra; deleteMedia uses its URI string and id to
     * find the row to delete.
     */
    private Media mediaObject;
    /**
     * The only request code onActivityResult acts on; it marks the return from the system delete
     * confirmation.
     */
    private static final int REQUEST_PERMISSION_DELETE = 101;
    ImageView imageView;
    LinearLayout deleteLayout;

    /**
     * Two passes over the same file. The first reads only the dimensions, with no pixel memory.
     * The second decodes at the power-of-two sample size found in between. Returns null if opening
     * or reading the file throws IOException.
     */
    private Bitmap decodeFile(File f) {
        try {

            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // Each decode gets its own stream because the first pass has already read through the
            // first one.
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, boundsOptions);
            }


            final int REQUIRED_SIZE = 300;


            // Halve the sample size until either side would drop below the required size
            int width = boundsOptions.outWidth, height = boundsOptions.outHeight;
            int scale = 1;
            while (true) {
                // Doubling stops once halving again would take either side under 300. For a
                // 1200x800 image, scale 1 gives 600x400, so scale becomes 2; then 300x200 has 200
                // under 300, so it stops at 2 and decodes about 600x400. An image under 600 on
                // either side keeps scale 1.
                if (width / scale / 2 < REQUIRED_SIZE || height / scale / 2 < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }


            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, decodeOptions);
            }
        } catch (IOException e) {


            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes MediaStore Files rows whose DATA column equals the file's path. It tries the
     * canonical path first and uses the absolute path when canonicalisation throws.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // delete returns the number of rows removed. Zero means the canonical path matched
        // nothing, so the absolute path is tried, but only if it is a different string.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Returns null when the delete runs without a SecurityException. It also returns null before
     * Android Q and when any other exception is caught. On Q and later a SecurityException yields
     * the IntentSender of the user action, which the caller must launch.
     */
    public static IntentSender deleteMedia(Context context, Media mediaToDelete) {
        try {
            context.getContentResolver().delete(Uri.parse(mediaToDelete.getUriString()),
                    MediaStore.MediaColumns._ID + "=?", new String[]{mediaToDelete.getId().toString()});
        } catch (SecurityException e) {
            PendingIntent pendingIntent = null;

            // Scoped storage: the user has to confirm deleting media not owned by the app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only RecoverableSecurityException carries a user action that can ask the user to
                // approve deleting media this app does not own.
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
                return pendingIntent.getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either returns to Creations straight away or starts the system confirmation; in that case
     * the flow carries on in onActivityResult.
     */
    private void deleteImage() {
        try {
            IntentSender intentSender = deleteMedia(getApplicationContext(), mediaObject);
            if (intentSender == null) {
                try {
                    sendDeletedList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startIntentSenderForResult(intentSender, REQUEST_PERMISSION_DELETE, null, 0, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP brings an existing Creations to the front and removes the activities above it;
     * finish also closes this screen if none existed.
     */
    private void sendDeletedList() {
        try {

            Intent intent = new Intent(ImageViewer.this, Creations.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because it looks up the toolbar in the inflated layout.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.img_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tattoo Photo Preview");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * Treats a connection that is still being set up as online, so the banner may be requested
     * before the network can carry traffic.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Adds a new AdView to the container, sizes it as an anchored adaptive banner, then loads it.
     */
    public void loadbanner() {
        FrameLayout adContainerView = findViewById(R.id.add_bannerlayout);
        AdView adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size. For example, 1080 px at
     * density 2.625 gives a width of 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs after the user approves the deletion. The repeated delete is now allowed, and it
     * returns to Creations only if that second attempt gives no further IntentSender. If the user
     * cancels, the screen stays as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_DELETE && resultCode == Activity.RESULT_OK) {
            try {
                IntentSender intentSender = deleteMedia(ImageViewer.this, mediaObject);
                if (intentSender == null) {
                    sendDeletedList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The toolbar's home arrow also comes here through onOptionsItemSelected, so both paths log
     * the same analytics event.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Backpress Click", "Image Preview in Creations" + " Backpress name click", "Backpress");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        mediaObject = getIntent().getParcelableExtra(("media_object"));
        setToolbar();

        RelativeLayout bannerLayout = findViewById(R.id.ad_lay);
        // The banner is loaded and shown only when the device is online and consent is recorded;
        // otherwise its container is hidden.
        if (isOnline()) {
            if (myApplication != null && myApplication.getConsentStatus()) {
                loadbanner();
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        final LinearLayout shareLayout = findViewById(R.id.share);
        deleteLayout = findViewById(R.id.delete_image);
        setWallLayout = findViewById(R.id.setwall);

        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        screenSize = new Point();
        // For a 1080x1920 display this gives 900x1600.
        screenSize.set((int) (screenWidth / 1.2), (int) (screenHeight / 1.2));

        Intent intent = getIntent();
        // getExtras() must be non-null and hold "from"; otherwise the equals calls below throw.
        from = intent.getExtras().getString("from");
        List<String> imagesList;
        imagesList = new ArrayList<>();
        Collections.reverse(imagesList);
        imageView = findViewById(R.id.viwe_image);
        // Gallery mode: the position must be a valid index into Creations.imagePaths, which must
        // already be filled.
        if (from.equals("gallery")) {
            selectedIndex = intent.getExtras().getInt("position");
            decodeFile(new File(Creations.imagePaths.get(selectedIndex)));
            filepath = Creations.imagePaths.get(selectedIndex);

            Glide.with(this)
                    .load(new File(filepath))
                    .into(imageView);

        } else {

            deleteLayout.setVisibility(View.GONE);

            filepath = intent.getExtras().getString("filepath");

            // With both caches off, Glide reads the file again each time, so a file rewritten at
            // the same path shows its current content.
            Glide.with(this)
                    .load(new File(filepath))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);

            // Decodes the whole file at full resolution on the main thread and shows it at once.
            imageView.setImageBitmap(BitmapFactory.decodeFile(filepath));

        }

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Share Image Button Click", "Image Preview in Creations" + " Share Image name click", "Button");
                share("image/*");
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Delete Image Button Click", "Image Preview in Creations" + " Delete Image Button name click", "Button");
                final Dialog dialog = new Dialog(ImageViewer.this);
                // requestFeature has to run before setContentView on the dialog, or the window
                // rejects the call.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.custom_dialog);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
                View yes = dialog.findViewById(R.id.positive_button);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Delete Image Yes Button Click", "Image Preview in Creations" + " Delete Image Yes Button name click", "Button");
                        // In gallery mode nothing is deleted if the file is already gone, but the
                        // dialog still closes.
                        if (from.equals("gallery")) {
                            File file = new File(filepath);
                            if (file.exists()) {
                                deleteImage();
                            }
                        } else {
                            // Path mode removes only the matching MediaStore row, then closes this
                            // screen with no transition animation.
                            deleteFileFromMediaStore(getContentResolver(), new File(filepath));
                            overridePendingTransition(0, 0);
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
                View no = dialog.findViewById(R.id.negative_button);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Delete Image No Button Click", "Image Preview in Creations" + " Delete Image No Button name click", "Button");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        setWallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Image Preview in Creations" + " Setwall Image No Button Click", "Image Preview in Creations" + " Setwall Image No Button name click", "Button");
                // A fresh task each time, since an AsyncTask instance can be executed only once.
                new SetWallpaperTask().execute();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * Builds an ACTION_SEND intent for the shown file. On API 23 and above it uses a FileProvider
     * content URI, with authority ".provider" in gallery mode and ".fileprovider" otherwise.
     * getUriForFile throws IllegalArgumentException if that provider's configured paths do not
     * cover the file. Older versions share a plain file URI.
     */
    public void share(String type) {
        Intent shareIntent = null;
        File imageFileToShare = new File(filepath);
        Uri uri = null;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);

        if (from.equals("gallery")) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFileToShare);

            } else {
                uri = Uri.fromFile(imageFileToShare);
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFileToShare);

            } else {
                uri = Uri.fromFile(imageFileToShare);
            }
        }

        // The chooser's final target is unknown in advance, so every activity that can handle the
        // intent is granted read and write access to the URI.
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(shareIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share to"));

    }

    /**
     * Saves the chosen image path, then opens the system live wallpaper picker.
     */
    private class SetWallpaperTask extends AsyncTask<String, Void, String> {

        /**
         * Captured when the task is constructed in the click handler, so it uses filepath as it is
         * at that moment.
         */
        private File file = new File(filepath);

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(ImageViewer.this)
                            .edit();
            // Written before the picker opens; apply commits the edit in memory at once and writes
            // it to disk in the background.
            editor.putString("wallimage", file.getPath());
            editor.apply();

            try {
                Intent pickerIntent = new Intent();

                // On API 16 and later the picker is opened with Wallpaper_Service preselected.
                // Older versions get the general chooser that lists every live wallpaper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pickerIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    String packageName = Wallpaper_Service.class.getPackage().getName();
                    String className = Wallpaper_Service.class.getCanonicalName();

                    // getCanonicalName returns null for local and anonymous classes; in that case
                    // no component is attached and the picker opens with none preselected.
                    if (className != null) {
                        pickerIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName(packageName, className));
                    }
                } else {

                    pickerIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    View layout = getLayoutInflater().inflate(R.layout.photo_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

                    Thread thread = new Thread() {
                        public void run() {
                            Toast toast_data = new Toast(getApplicationContext());
                            toast_data.setDuration(Toast.LENGTH_SHORT);
                            toast_data.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast_data.setView(layout);
                            toast_data.show();
                        }
                    };

                }
                // Request code 0 is not handled in onActivityResult, so whatever the picker
                // returns is ignored.
                startActivityForResult(pickerIntent, 0);
            } catch (ActivityNotFoundException e) {


                // Reached when no installed app handles the picker action; a custom error toast is
                // shown instead.
                View layout = getLayoutInflater().inflate(R.layout.errortoastwallpaper, (ViewGroup) findViewById(R.id.custom_toast_layout));
                // The Thread is used only as a Runnable for runOnUiThread and is never started
                // itself.
                Thread thread = new Thread() {
                    public void run() {
                        Toast toast_data = new Toast(getApplicationContext());
                        toast_data.setDuration(Toast.LENGTH_SHORT);
                        toast_data.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast_data.setView(layout);
                        toast_data.show();
                    }
                };
                // A toast needs the main thread.
                runOnUiThread(thread);

            }
            // Nothing is passed on, and onPostExecute does nothing with the result.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


}
