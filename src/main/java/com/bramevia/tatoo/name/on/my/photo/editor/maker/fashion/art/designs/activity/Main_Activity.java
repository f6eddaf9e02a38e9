package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera.CamActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.ColorSeekBar;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.KprogressHUD.KProgressHUD;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.MyModel;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview.MyAdapter;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview.Temp_values;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View.StickerImageView;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop.CropImage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xiaopo.flying.sticker.Sticker;
import xiaopo.flying.sticker.StickerView;
import xiaopo.flying.sticker.TextSticker;

/**
 * Handles the editor's buttons in one onClick switch keyed on view id, and receives taps from the
 * shader list through MyAdapter.onAdapterClicked, which lands in onShadersClicked. Two layers hold
 * stickers: stickerLayout gets one StickerImageView child per image sticker, while stickerview
 * holds the text stickers, and most handlers deselect one layer when the other is touched.
 */
public class Main_Activity extends AppCompatActivity implements View.OnClickListener, MyAdapter.onAdapterClicked {

    /**
     * Bottom tool bar. It is shown whenever the text styling panel text_changes is hidden and
     * hidden while that panel is open, and most handlers that close the panel replay
     * slideUpAnimation on it.
     */
    public RelativeLayout rb;
    ImageView imageView;
    ImageView backImage;
    /**
     * Two button rows; onCreate makes tattooLayout1 visible and tattooLayout2 gone in all three
     * start modes, while the "2" buttons still have click handlers of their own.
     */
    LinearLayout tattooLayout2, tattooLayout1;
    RelativeLayout imageLayout;
    /**
     * The buttons without a suffix sit with tattooLayout1 and those ending in 2 with
     * tattooLayout2; the pairs send different analytics labels and bg and bg2 differ in where they
     * fetch the new background.
     */
    ImageButton stickersButton, textButton, backgroundButton, stickers2Button, text2Button, background2Button;
    RelativeLayout displayTextLayout;
    ImageView closeImage;
    RelativeLayout stickerLayout;
    SeekBar shadowIntensitySeekBar, shadowXSeekBar, shadowYSeekBar;
    /**
     * Save control. It and apply_ib are kept in opposite states: opening the text panel shows
     * apply_ib and hides done_ib, and closing it does the reverse.
     */
    public RelativeLayout done_ib;
    public RelativeLayout apply_ib, shaders_recycler_layout, font_recycler_layout;
    /**
     * Holds only text stickers; image stickers are separate views in stickerLayout. Many handlers
     * call setLocked(false) and disable() here to drop text selection before another action.
     */
    public StickerView stickerview;
    BitmapShader bitmapShader;
    Shader linearShader;
    Animation slideUpAnimation;
    Animation buttonAnimation;
    SeekBar transparencySeekBar;
    public ImageButton fonts, colors, shadow, shaders;
    RecyclerView fontRecycler, shadersRecycler;
    /**
     * Request codes. REQUEST_GALLERY_PERMISSION goes with the permission request in onCreate; the
     * other three are matched in onActivityResult to a gallery pick, a finished crop and a
     * returned tattoo choice.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static final int PICK_FROM_FILE = 8;
    private final int RESULT_CROP = 10;
    private static final int MAIN_TATTOO = 20;
    //LinearLayout
    public LinearLayout text_color_layout, text_shadow_layout;
    /**
     * Bundled fonts loaded from assets under "fonts/". The font picker shows these 24 first, so
     * positions 0 to 23 map here and position 24 onward maps to allfontpaths, for example position
     * 26 is allfontpaths.get(2).
     */
    String[] fontFileNames = {"tattoofont1.ttf", "tattoofont2.ttf", "tattoofont3.ttf", "tattoofont4.ttf", "tattoofont5.ttf", "tattoofont6.ttf", "tattoofont7.ttf",
            "tattoofont8.ttf", "tattoofont9.ttf", "tattoofont10.ttf", "tattoofont11.ttf", "tattoofont12.ttf", "tattoofont13.ttf", "tattoofont14.ttf",
            "tattoofont15.ttf", "tattoofont16.ttf", "tattoofont17.ttf", "tattoofont18.ttf", "tattoofont19.ttf", "tattoofont20.ttf", "tattoofont21.ttf",
            "tattoofont22.ttf", "tattoofont23.ttf", "tattoofont24.ttf"};
    /**
     * Path of the downloaded font list, TattooMaker.txt in the private .Downloads folder. Whether
     * this file exists decides if the more-fonts button is shown and if it does anything.
     */
    private String textfilepath;
    private Dialog text_dialog;
    private JSONObject json;
    /**
     * Font entries (id and url) parsed from the "Fonts" array of the list file by readFromFile; it
     * stays null when the file is absent or cannot be parsed.
     */
    private ArrayList<MyModel> myfontModels;
    LinearLayout moreFontsLayout;
    private ColorSeekBar shadow_color;
    /**
     * Most recent TextSticker built from the text dialog; styling handlers work through
     * textsticker2 instead.
     */
    private TextSticker sticker;
    private String finalCropImagePath;
    /**
     * Background decoded from the "final_crop_image" path extra; onCreate decodes it and the first
     * layout pass decodes it again before fitting.
     */
    private Bitmap img_final_bitmap;
    /**
     * Image sticker currently in edit mode. The transparency bar writes into it, and each new
     * sticker made by stickers() becomes current through setCurrentEdit.
     */
    private StickerImageView mCurrentView;
    ColorSeekBar previewColorSeekBar;
    LinearLayout transparencyLayout;
    /**
     * Scratch image file whose target moves: onCreate points it at .temp.jpg in the files folder,
     * the gallery pick copies into that, and gettingCameraImageOrientation then repoints it at
     * temp_photo.jpg in the external cache, which the crop screen and the RESULT_CROP branch use.
     */
    File tempFile;
    public RelativeLayout text_changes;
    /**
     * Shadow state shared by the shadow color bar and the three shadow seekbars, so each bar
     * rebuilds the full shadow from all four values. The starting numbers 8, 6, 6 and black are
     * the same ones new text stickers get; once the X or Y bar moves, its field holds progress
     * minus 10.
     */
    private int shadowcolorcode = Color.BLACK;
    private int shadowintvalue = 8, shadowxvalue = 6, shadowyvalue = 6;
    /**
     * Start mode from the intent: "camera", "selecttattoo" or "scndpagegallery". The bg button
     * reads it again to choose where a new background comes from.
     */
    String resultFrom;
    /**
     * Size of imageLayout as laid out by the XML, stored on the first global layout pass before
     * the layout is shrunk to the photo's shape; every later background fit uses this box, not the
     * current size.
     */
    private int ic_layout_height;
    private int ic_layout_width;
    /**
     * Sticker number from the "sticker" extra in camera mode, handed back to CamActivity when the
     * background is retaken.
     */
    private int tattoo_sticker;
    /**
     * One random color per character, filled by random_color_change and cleared by both color
     * actions so its index k lines up with character k.
     */
    ArrayList<Integer> randomColors = new ArrayList<>();
    public TextView headingtextview;
    /**
     * Parallel lists rebuilt by getnamesandpaths: entry i of allfontnames is the file name before
     * its first dot and entry i of allfontpaths is the full path of the same file.
     */
    private ArrayList<String> allfontnames = new ArrayList<>();
    private ArrayList<String> allfontpaths = new ArrayList<>();
    /**
     * Current text sticker for all styling actions. Each handler replaces it with
     * stickerview.getCurrentSticker() when that is a TextSticker and otherwise keeps the previous
     * value, so it can refer to a sticker that is no longer selected.
     */
    private TextSticker textsticker2;
    String fontsDirectoryPath;
    /**
     * Index from the "sticker" extra in selecttattoo mode; -1, the default when the extra is
     * absent, means no tattoo is added at start.
     */
    int stickerIndex;
    EditText editText;
    /**
     * Application instance whose consent status decides, together with isOnline, whether the
     * banner is loaded.
     */
    MyApplication myApplication = MyApplication.getInstance();

    /**
     * Copies in 1024-byte chunks until read returns -1; for a 2500-byte source that is writes of
     * 1024, 1024 and 452 bytes. Neither stream is closed here, so the caller closes both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int size = 1024;
        byte[] buffer = new byte[size];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * The orientation step must run before the crop starts. It decodes tempFile and then points
     * tempFile at a new file in the external cache, and startCropImage passes that new path to
     * the crop screen.
     */
    private void galleryCropImage() {

        gettingCameraImageOrientation(tempFile.getAbsolutePath());
        startCropImage();
    }

    /**
     * Alpha is fixed at 255, so every color is fully opaque; nextInt(256) gives 0 to 255 for each
     * of red, green and blue.
     */
    private int getRandomColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Rebuilds both font lists from scratch by scanning fontsDirectoryPath, so calling it again
     * does not add duplicates. If the path is not a folder both lists end up empty. The font
     * picker reads allfontpaths by index, so this has to run before a new adapter is set.
     */
    private void getnamesandpaths() {
        allfontnames = new ArrayList<>();
        allfontpaths = new ArrayList<>();

        String path = fontsDirectoryPath;
        File directory = new File(path);

        // Only a real folder is listed; a missing folder leaves the lists empty and the picker
        // shows just the bundled fonts.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                String filename = files[i].getName();
                // The name is cut at the first dot, so "a.b.ttf" becomes "a". A downloaded font is
                // saved under its id with no extension and keeps its whole name.
                String nameWithoutExtension = filename.contains(".") ? filename.substring(0, filename.indexOf(".")) : filename;
                allfontnames.add(nameWithoutExtension);

                String absolutepath = files[i].getAbsolutePath();
                allfontpaths.add(absolutepath);
            }
        }
        // Logs how many font files were found.
        System.out.println("FLengthhhh=" + allfontpaths.size());
    }

    /**
     * Makes an upright copy of the picked photo at about 1000 pixels on the long side and writes
     * it to a new tempFile in the external cache. It decodes twice: first only the bounds, to
     * choose a sample size, then the pixels. The crop that follows reads the file this writes.
     */
    private void gettingCameraImageOrientation(String imagePath) {
        int rotate = ExifInterface.ORIENTATION_UNDEFINED;
        // Target for the long side in pixels; larger photos are sub-sampled toward it.
        int maxRes = 1000;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile fills outWidth and outHeight without allocating pixels,
        // so the size can be read cheaply.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;
        // Cleared so the second decodeFile returns real pixels.
        options.inJustDecodeBounds = false;

        // Sample size is the long side divided by 1000, raised by one if the result would still be
        // over 1000. For 3000x2000, 3000/1000 = 3 and 3000/3 = 1000, so it stays 3; for 2500x1000,
        // 2500/1000 = 2 gives 1250, which is over 1000, so it becomes 3 and the long side is about
        // 833.
        if (Math.max(photoW, photoH) > maxRes) {
            options.inSampleSize = Math.max(photoW, photoH) / maxRes;
            int sampledLongSide = Math.max(photoW, photoH) / options.inSampleSize;
            if (sampledLongSide > maxRes) {
                options.inSampleSize++;
            }
        } else {
            // Photos up to 1000 pixels on the long side are decoded at full size.
            options.inSampleSize = 1;
        }
        Bitmap bmp = android.graphics.BitmapFactory.decodeFile(imagePath, options);

        Bitmap convertedBitmap = null;

        try {

            ExifInterface exif = new ExifInterface(imagePath);
            // Reads the EXIF orientation tag, defaulting to NORMAL when the tag is absent. Only
            // the three rotation values change the matrix; NORMAL and the mirrored values leave it
            // as identity, so the copy keeps the original orientation.
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();

            switch (rotate) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            // Applies the rotation while copying, with filtering on; a 90 or 270 turn swaps width
            // and height, so a 1000x750 decode becomes 750x1000.
            convertedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;

        // Repoints the shared tempFile at the cache copy; startCropImage, which runs next, sends
        // this path to the crop screen.
        tempFile = new File(getApplicationContext().getExternalCacheDir(), "temp_photo.jpg");

        try {
            // Opening the stream creates or truncates the file, so when convertedBitmap is null
            // the result is an empty file.
            fos = new FileOutputStream(tempFile);

            if (convertedBitmap != null) {
                // Writes PNG data into the .jpg-named file; PNG is lossless, so the quality value
                // 90 has no effect.
                convertedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a new file, named by the save time, in the app's private files folder. The path is
     * returned even if compressing or writing failed.
     */
    private String saveImageToExternalStorage(Bitmap bmp) {
        // Folder inside the app's private files area; mkdirs creates any missing parent folders
        // and its result is not checked.
        File myDir = new File(getFilesDir().getAbsolutePath() + "/Tattoo Name On My Photo Editor Maker/");

        myDir.mkdirs();

        // The millisecond timestamp gives each save a fresh name, for example
        // Image-1700000000000.jpg.
        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);

        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream even when compress throws; JPEG at quality 90 drops
        // any transparency in the captured layout.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file; the completion callback is empty.
        MediaScannerConnection.scanFile(Main_Activity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return file.getAbsolutePath();
    }

    /**
     * Moves edit mode to the given image sticker: the previous one loses its handles and the new
     * one gets them. The transparency bar is set to 255 and copied into the sticker, so each new
     * sticker starts fully opaque.
     */
    private void setCurrentEdit(StickerImageView stickerImageView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerImageView;
        stickerImageView.setInEdit(true);
        // setProgress fires the transparency listener only when the value changes, so the next
        // line sets the value on the sticker directly either way.
        transparencySeekBar.setProgress(255);
        mCurrentView.setTransparent(transparencySeekBar.getProgress());
    }

    /**
     * Starts the crop screen on tempFile, which at this point is the cache copy written by
     * gettingCameraImageOrientation. Aspect values of 0 are passed for both axes, and the result
     * comes back under RESULT_CROP.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, RESULT_CROP);
    }

    /**
     * Captures imageLayout with its background photo and both sticker layers as one bitmap for
     * saving. The drawing cache is enabled on imageLayout while layout's cache is read, so the two
     * have to be the same view; the only caller passes imageLayout.
     */
    public Bitmap ConvertLayoutToBitmap(RelativeLayout layout) {
        imageLayout.setDrawingCacheEnabled(true);
        imageLayout.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());
        imageLayout.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Builds the screen in a fixed order: the font picker and font list state first, then views
     * and listeners, then the start mode from the intent, then a one-time layout listener that
     * sizes imageLayout to the photo, and finally the styling bar listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        moreFontsLayout = findViewById(R.id.more_fonts);
        fontRecycler = findViewById(R.id.text_font_recycler);
        // Horizontal font picker. Its adapter reads the activity's allfontpaths field on each call
        // rather than keeping a copy, so the list loaded by getnamesandpaths below is what it
        // shows once layout runs.
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(Main_Activity.this, RecyclerView.HORIZONTAL, false);
        fontRecycler.setLayoutManager(fontLayoutManager);
        fontRecycler.setAdapter(new Font_Recycler_Adapter(0, Main_Activity.this, "ABC"));

        textfilepath = getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator +
                ".Downloads" + File.separator + "TattooMaker.txt";
        File file = new File(textfilepath);
        // The more-fonts button does nothing unless the font list file exists, and it shows a
        // toast instead of downloading when Resource_Class.isNetworkAvailable reports no network.
        moreFontsLayout.setOnClickListener(v -> {
            if (file.exists()) {
                if (Resource_Class.isNetworkAvailable(Main_Activity.this)) {
                    new DonloadFont(myfontModels).execute();
                } else {
                    Toast.makeText(Main_Activity.this, "Please Check Network Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Folder for downloaded fonts, a sibling of TattooMaker.txt inside .Downloads.
        fontsDirectoryPath = getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator +
                ".Downloads" + File.separator + "Fonts";
        getnamesandpaths();

        // mkdir creates only the last folder level, so it succeeds only when .Downloads already
        // exists; its result is ignored.
        new File(fontsDirectoryPath).mkdir();
        // Without the list file there is nothing to download, so the button is hidden; otherwise
        // readFromFile compares the list with the files on disk and sets the button's visibility.
        if (file.exists()) {
            readFromFile("Fonts");
        } else {
            moreFontsLayout.setVisibility(View.GONE);
        }

        stickerview = findViewById(R.id.sticker_view);
        imageView = findViewById(R.id.iv);
        AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        AnimationUtils.loadAnimation(this, R.anim.fadeout);
        AnimationUtils.loadAnimation(this, R.anim.fadein);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        displayTextLayout = findViewById(R.id.display_text);
        TextView tv_display = findViewById(R.id.tv_display);
        closeImage = findViewById(R.id.img_close);
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        tattooLayout1 = findViewById(R.id.tattoo_layout1);
        tattooLayout2 = findViewById(R.id.tattoo_layout2);
        imageLayout = findViewById(R.id.image_layout);
        imageLayout.setOnClickListener(this);
        stickersButton = findViewById(R.id.ib_stickers);
        stickersButton.setOnClickListener(this);
        textButton = findViewById(R.id.text);
        textButton.setOnClickListener(this);
        TextView bg = findViewById(R.id.tv_bg);
        backgroundButton = findViewById(R.id.bg);
        backgroundButton.setOnClickListener(this);
        stickers2Button = findViewById(R.id.ib_stickers2);
        stickers2Button.setOnClickListener(this);
        text2Button = findViewById(R.id.text2);
        text2Button.setOnClickListener(this);
        background2Button = findViewById(R.id.bg2);
        background2Button.setOnClickListener(this);
        rb = findViewById(R.id.rb);
        headingtextview = findViewById(R.id.headingtextview);
        done_ib = findViewById(R.id.save_layout);
        done_ib.setOnClickListener(this);
        apply_ib = findViewById(R.id.apply_layout);
        apply_ib.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        stickerLayout = findViewById(R.id.sticker_layout);

        RelativeLayout adLayout = findViewById(R.id.ad_lay);
        // The banner is requested only when a network is active and consent is granted; otherwise
        // the ad container is removed from the layout.
        if (isOnline()&&myApplication!=null && myApplication.getConsentStatus()) {
            loadbanner();
            adLayout.setVisibility(View.VISIBLE);
        }
        else {
            adLayout.setVisibility(View.GONE);
        }
        text_changes = findViewById(R.id.text_changes);
        shaders_recycler_layout = findViewById(R.id.shaders_recycler_layout);
        text_color_layout = findViewById(R.id.text_color_layout);
        font_recycler_layout = findViewById(R.id.font_recycler_layout);
        text_shadow_layout = findViewById(R.id.text_shadow_layout);
        // An empty click listener makes the shadow panel clickable, so taps on its empty areas
        // stop at the panel and do not reach the background image underneath.
        text_shadow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        fonts = findViewById(R.id.fonts);
        colors = findViewById(R.id.color);
        shadow = findViewById(R.id.shadow);
        shaders = findViewById(R.id.shaders);

        fonts.setOnClickListener(this);
        colors.setOnClickListener(this);
        shadow.setOnClickListener(this);
        shaders.setOnClickListener(this);

        shadersRecycler = findViewById(R.id.shaders_recycler);
        LinearLayoutManager shadersLayoutManager = new LinearLayoutManager(Main_Activity.this, RecyclerView.HORIZONTAL, false);
        shadersRecycler.setLayoutManager(shadersLayoutManager);
        // Shader thumbnails from Resource_Class.shaders; a tap calls onShadersClicked with the
        // item's position, where position 0 means no shader.
        MyAdapter myAdapter = new MyAdapter(Main_Activity.this, Resource_Class.shaders, Temp_values.FrameType.SHADERS, 0);
        shadersRecycler.setAdapter(myAdapter);

        shadow_color = findViewById(R.id.text_color_shadow);
        shadowIntensitySeekBar = findViewById(R.id.shadow_intencity);
        shadowXSeekBar = findViewById(R.id.shadow_x);
        shadowYSeekBar = findViewById(R.id.shadow_y);
        ImageButton text_multi_col = findViewById(R.id.text_multi_col);
        text_multi_col.setOnClickListener(this);

        // Single-color bar for text: 100 positions with an alpha bar shown, so the chosen color
        // can carry transparency.
        previewColorSeekBar = findViewById(R.id.preview_textcolor);
        previewColorSeekBar.setMaxPosition(100);
        previewColorSeekBar.setShowAlphaBar(true);
        previewColorSeekBar.setThumbHeight(30);

        transparencyLayout = findViewById(R.id.transparency_layout);
        transparencySeekBar = findViewById(R.id.transparency_seekbar);

        // getString returns null for a missing "resultfrom" extra, and switching on a null string
        // throws NullPointerException; any value other than the three cases reaches the default
        // branch and throws IllegalStateException.
        String result = getIntent().getExtras().getString("resultfrom");
        resultFrom = result;
        switch (result) {

            // Camera mode: the background button shows the camera icon. transparencyLayout is made
            // visible and then hidden again, so it ends up hidden.
            case "camera":
                tattooLayout1.setVisibility(View.VISIBLE);
                tattooLayout2.setVisibility(View.GONE);
                tattoo_sticker = getIntent().getIntExtra("sticker", -1);
                finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                transparencyLayout.setVisibility(View.VISIBLE);
                // Clearing the background first and then setting the icon replaces whatever
                // drawable the layout gave the button.
                backgroundButton.setBackgroundResource(0);
                backgroundButton.setBackgroundResource(R.drawable.camera1);
                transparencyLayout.setVisibility(View.GONE);
                break;

            // Tattoo-first mode: the background button shows the gallery icon and, when a sticker
            // index came with the intent, the chosen tattoo is added.
            case "selecttattoo":
                tattooLayout1.setVisibility(View.VISIBLE);
                tattooLayout2.setVisibility(View.GONE);
                finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                stickerIndex = getIntent().getExtras().getInt("sticker", -1);
                img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                transparencyLayout.setVisibility(View.VISIBLE);
                backgroundButton.setBackgroundResource(0);
                backgroundButton.setBackgroundResource(R.drawable.gallery1);
                if(stickerIndex!=-1){
                    // The 200 ms delay lets the first layout pass run, since stickers() sizes the
                    // new sticker from imageLayout's width and height, which are 0 during
                    // onCreate.
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stickers(Resource_Class.selectedsticker);
						}
					}, 200);
                }
                break;

            // Gallery-first mode: only the photo is loaded here; the layout listener below opens
            // the tattoo chooser.
            case "scndpagegallery":
                tattooLayout1.setVisibility(View.VISIBLE);
                tattooLayout2.setVisibility(View.GONE);
                finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + resultFrom);
        }

        // Any touch on the background photo takes edit mode off the current image sticker,
        // deselects text and hides the transparency bar. It returns true, so the photo consumes
        // every touch sequence that starts on it.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (stickerview != null) {
                    stickerview.setLocked(false);
                    stickerview.disable();
                }

                if (transparencyLayout.getVisibility() == View.VISIBLE) {
                    transparencyLayout.setVisibility(View.GONE);
                }

                // Only the press steps the panels, so one tap closes one level.
                if (text_changes.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (font_recycler_layout.getVisibility() == View.VISIBLE) {
                        font_recycler_layout.setVisibility(View.GONE);
                        fonts.setScaleX(1.0f);
                        fonts.setScaleY(1.0f);

                        shadow.setScaleX(1.0f);
                        shadow.setScaleY(1.0f);

                        colors.setScaleX(1.0f);
                        colors.setScaleY(1.0f);

                        shaders.setScaleX(1.0f);
                        shaders.setScaleY(1.0f);

                        fonts.setBackgroundResource(R.drawable.shape5);
                        colors.setBackgroundResource(R.drawable.shape4);
                        shadow.setBackgroundResource(R.drawable.shape7);
                        shaders.setBackgroundResource(R.drawable.shape1);
                    } else if (text_color_layout.getVisibility() == View.VISIBLE) {
                        text_color_layout.setVisibility(View.GONE);
                        fonts.setScaleX(1.0f);
                        fonts.setScaleY(1.0f);

                        shadow.setScaleX(1.0f);
                        shadow.setScaleY(1.0f);

                        colors.setScaleX(1.0f);
                        colors.setScaleY(1.0f);

                        shaders.setScaleX(1.0f);
                        shaders.setScaleY(1.0f);

                        fonts.setBackgroundResource(R.drawable.shape5);
                        colors.setBackgroundResource(R.drawable.shape4);
                        shadow.setBackgroundResource(R.drawable.shape7);
                        shaders.setBackgroundResource(R.drawable.shape1);
                    } else if (text_shadow_layout.getVisibility() == View.VISIBLE) {
                        text_shadow_layout.setVisibility(View.GONE);
                        fonts.setScaleX(1.0f);
                        fonts.setScaleY(1.0f);

                        shadow.setScaleX(1.0f);
                        shadow.setScaleY(1.0f);

                        colors.setScaleX(1.0f);
                        colors.setScaleY(1.0f);

                        shaders.setScaleX(1.0f);
                        shaders.setScaleY(1.0f);

                        fonts.setBackgroundResource(R.drawable.shape5);
                        colors.setBackgroundResource(R.drawable.shape4);
                        shadow.setBackgroundResource(R.drawable.shape7);
                        shaders.setBackgroundResource(R.drawable.shape1);
                    } else if (shaders_recycler_layout.getVisibility() == View.VISIBLE) {
                        shaders_recycler_layout.setVisibility(View.GONE);
                        fonts.setScaleX(1.0f);
                        fonts.setScaleY(1.0f);

                        shadow.setScaleX(1.0f);
                        shadow.setScaleY(1.0f);

                        colors.setScaleX(1.0f);
                        colors.setScaleY(1.0f);

                        shaders.setScaleX(1.0f);
                        shaders.setScaleY(1.0f);

                        fonts.setBackgroundResource(R.drawable.shape5);
                        colors.setBackgroundResource(R.drawable.shape4);
                        shadow.setBackgroundResource(R.drawable.shape7);
                        shaders.setBackgroundResource(R.drawable.shape1);
                    } else {
                        // No sub-panel was open, so the tap closes the text panel itself and
                        // brings back the bottom bar with Save.
                        stickerview.setLocked(false);
                        stickerview.disable();
                        text_changes.setVisibility(View.GONE);
                        rb.startAnimation(slideUpAnimation);
                        rb.setVisibility(View.VISIBLE);
                        apply_ib.setVisibility(View.GONE);
                        done_ib.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // Initial scratch file for gallery picks; onActivityResult copies the picked image here
        // before it is rotated and moved to the cache.
        tempFile = new File(getFilesDir(), ".temp.jpg");

        // On Android 6.0 (API 23) and later the read permission has to be requested at run time;
        // older versions grant it at install.
        if (Build.VERSION.SDK_INT >= 23
                && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY_PERMISSION);

        // Runs on the first layout pass, when imageLayout has its real size. It reloads the photo,
        // saves the box size, then shrinks imageLayout to the photo's aspect ratio and centers it.
        // The listener removes itself, so this happens once.
        imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // resultFrom was set from the same extra in onCreate, so this check passes
                // whenever onCreate finished its switch.
                if (resultFrom != null) {
                    resultFrom = getIntent().getExtras().getString("resultfrom");
                    System.out.println("result from " + resultFrom);

                    switch (resultFrom) {
                        case "selecttattoo":
                            finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                            img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                            break;

                        case "camera":
                            finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                            img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                            break;

                        // In gallery-first mode the tattoo chooser opens as soon as the photo is
                        // laid out; its result arrives under MAIN_TATTOO and is added as a
                        // sticker.
                        case "scndpagegallery":
                            finalCropImagePath = getIntent().getExtras().getString("final_crop_image");
                            img_final_bitmap = BitmapFactory.decodeFile(finalCropImagePath);
                            Intent intent = new Intent(Main_Activity.this, Tattoo_Activity.class);
                            intent.putExtra("requestfrom", "mainoncreate");
                            startActivityForResult(intent, MAIN_TATTOO);
                            transparencyLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // The box size is taken before setLayoutParams shrinks the view, which is why
                // later fits use these saved numbers rather than the current size.
                try {
                    imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ic_layout_width = imageLayout.getWidth();
                    ic_layout_height = imageLayout.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the photo failed to decode, the exception is caught and width and height stay
                // 0, so the equal-sides branch runs and the view becomes a square the size of the
                // shorter box side.
                int width = 0, height = 0;
                try {
                    imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    width = img_final_bitmap.getWidth();
                    height = img_final_bitmap.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RelativeLayout.LayoutParams lp;
                int layout_width, layout_height;
                // The long side of the photo fills the box and the other side keeps the ratio. In
                // a 1080x1500 box, a 2000x1000 photo gives 1080x540 (1080*1000/2000) and a
                // 1000x2000 photo gives 750x1500; a square photo gives 1080x1080.
                if (width > height) {
                    layout_width = ic_layout_width;
                    layout_height = layout_width * height / width;
                } else if (width < height) {
                    layout_height = ic_layout_height;
                    layout_width = layout_height * width / height;
                } else {
                    layout_width = Math.min(ic_layout_width, ic_layout_height);
                    layout_height = layout_width;
                }

                lp = new RelativeLayout.LayoutParams(layout_width, layout_height);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                imageLayout.setLayoutParams(lp);

                imageView.setImageBitmap(img_final_bitmap);

                imageLayout.invalidate();
            }
        });

        // Shadow bars run 0 to 20. Intensity 8 is the blur radius itself, while X and Y at 6 map
        // to an offset of -4 under the progress minus 10 rule used below.
        shadowIntensitySeekBar.setMax(20);
        shadowIntensitySeekBar.setProgress(8);

        shadowXSeekBar.setMax(20);
        shadowXSeekBar.setProgress(6);

        shadowYSeekBar.setMax(20);
        shadowYSeekBar.setProgress(6);

        // Position 0 of the shadow color bar is ignored, so only a real color choice changes the
        // shadow. Choosing a color removes any bitmap shader, since shader and shadow are not
        // combined.
        shadow_color.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int position, int value, int color) {
                if (position != 0) {
                    stickerview.setLocked(false);

                    Sticker sticker = stickerview.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }
                    textsticker2.setTextShader(null);
                    shadowcolorcode = color;

                    // A zero radius or zero offset would give no visible shadow, so all three are
                    // reset to offsets 2, 2 and radius 1 before the new color is applied; for
                    // example X set to progress 10 (offset 0) triggers the reset.
                    if (shadowxvalue == 0 || shadowyvalue == 0 || shadowintvalue == 0) {
                        shadowxvalue = 2;
                        shadowyvalue = 2;

                        shadowintvalue = 1;

                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else {
                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    }
                }
            }
        });

        // The progress value is used directly as the blur radius, 0 to 20; the shadow is rebuilt
        // from all four shared values so the offsets and color are kept.
        shadowIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    stickerview.setLocked(false);

                    shadowintvalue = progress;

                    Sticker sticker = stickerview.getCurrentSticker();

                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }
                    if (textsticker2 != null) {
                        textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Horizontal shadow offset; it updates the current text sticker and keeps the stored
        // intensity, Y offset and color.
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    stickerview.setLocked(false);
                    Sticker sticker = stickerview.getCurrentSticker();

                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }
                    // Progress runs from 0 to 20 and is stored as an offset from -10 to +10. For
                    // example, 0 becomes -10, 6 becomes -4, 10 becomes 0 and 20 becomes +10. All
                    // three branches compute progress - 10.
                    if (progress < 10) {
                        shadowxvalue = (progress + 10) - 20;
                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else if (progress > 10) {
                        shadowxvalue = (progress + 10) - 20;

                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else {
                        shadowxvalue = 0;

                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    stickerview.setLocked(false);

                    Sticker sticker = stickerview.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }

                    // Same mapping as the X bar: progress 3 gives -7, progress 10 gives 0 and
                    // progress 16 gives +6.
                    if (progress < 10) {
                        shadowyvalue = (progress + 10) - 20;
                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else if (progress > 10) {
                        shadowyvalue = (progress + 10) - 20;

                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else {
                        shadowyvalue = 0;

                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Colors the current text sticker in one color by giving each character its own span of
        // the chosen color, for example three spans for "INK". Any shader is removed first, and
        // randomColors is cleared because the random colors no longer apply.
        previewColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int position, int value, int color) {
                randomColors.clear();
                stickerview.setLocked(false);
                textsticker2.setTextShader(null);

                Sticker sticker = stickerview.getCurrentSticker();

                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }

                Spannable spannableString = new SpannableString(textsticker2.getText().toString());

                for (int j = 0; j < textsticker2.getText().length(); j++) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
                    spannableString.setSpan(foregroundSpan, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // After setmulticolor the text is resized so the sticker bounds fit the restyled
                // text.
                textsticker2.setmulticolor(spannableString);
                textsticker2.resizeText();
            }
        });

        // The progress value is passed straight to the image sticker in edit mode and the view is
        // redrawn; with no sticker in edit mode the bar has no effect.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (mCurrentView != null) {
                        mCurrentView.setTransparent(progress);
                        mCurrentView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Keeps textsticker2 pointed at the text sticker the user last flipped, zoomed, dragged,
        // clicked or double-tapped, and keeps the image and text layers from being in edit mode
        // together.
        stickerview.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }
            }

            // A drag of a text sticker takes edit mode off the image sticker and hides the image
            // transparency bar.
            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                transparencyLayout.setVisibility(View.GONE);
                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            // Deleting any text sticker closes all four text sub-panels and the text panel and
            // restores the bottom bar with Save.
            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                font_recycler_layout.setVisibility(View.GONE);
                text_color_layout.setVisibility(View.GONE);
                text_shadow_layout.setVisibility(View.GONE);
                shaders_recycler_layout.setVisibility(View.GONE);

                text_changes.setVisibility(View.GONE);

                rb.setVisibility(View.VISIBLE);
                apply_ib.setVisibility(View.GONE);
                done_ib.setVisibility(View.VISIBLE);
            }

            // Tapping a text sticker opens the text panel on the fonts tab, but only if the panel
            // is closed; when it is already open only textsticker2 changes and the selected tab
            // stays.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                transparencyLayout.setVisibility(View.GONE);

                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                if (text_changes.getVisibility() == View.GONE) {
                    text_changes.setVisibility(View.VISIBLE);
                    rb.setVisibility(View.GONE);

                    font_recycler_layout.setVisibility(View.VISIBLE);
                    fonts.setScaleX(1.1f);
                    fonts.setScaleY(1.1f);

                    shadow.setScaleX(1.0f);
                    shadow.setScaleY(1.0f);

                    colors.setScaleX(1.0f);
                    colors.setScaleY(1.0f);

                    shaders.setScaleX(1.0f);
                    shaders.setScaleY(1.0f);

                    fonts.setBackgroundResource(R.drawable.shape5_1);
                    colors.setBackgroundResource(R.drawable.shape4);
                    shadow.setBackgroundResource(R.drawable.shape7);
                    shaders.setBackgroundResource(R.drawable.shape1);

                    apply_ib.setVisibility(View.VISIBLE);
                    done_ib.setVisibility(View.GONE);
                }
            }

            // A double tap opens the text dialog for the tapped sticker through StickerEdit.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                StickerEdit();
            }
        });
    }

    /**
     * Clears both static background bitmaps, deselects both sticker layers, then steps the text
     * panel back one level: an open sub-panel closes first, then the panel itself, and only with
     * the panel closed does the activity finish.
     */
    @Override
    public void onBackPressed() {
        Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Image in Maineditactivity Backpress Click",
                "Start with Image in Maineditactivity Backpress name click","Backpress");
        // Cleared on every back press, including ones that only close a panel, so a later onResume
        // does not reapply an old background.
        Select_Image_Activity.sec_res = null;
        CamActivity.tattoo_bitmap = null;

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (stickerview != null) {
            stickerview.setLocked(false);
            stickerview.disable();
        }

        if (text_changes.getVisibility() == View.VISIBLE) {
            if (font_recycler_layout.getVisibility() == View.VISIBLE) {
                font_recycler_layout.setVisibility(View.GONE);
                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);
            } else if (text_color_layout.getVisibility() == View.VISIBLE) {
                text_color_layout.setVisibility(View.GONE);
                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);
            } else if (text_shadow_layout.getVisibility() == View.VISIBLE) {
                text_shadow_layout.setVisibility(View.GONE);
                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);
            } else if (shaders_recycler_layout.getVisibility() == View.VISIBLE) {
                shaders_recycler_layout.setVisibility(View.GONE);
                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);
            } else {
                text_changes.setVisibility(View.GONE);
                rb.startAnimation(slideUpAnimation);
                rb.setVisibility(View.VISIBLE);
                apply_ib.setVisibility(View.GONE);
                done_ib.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * Applies a background returned by CamActivity or Select_Image_Activity through their static
     * bitmaps; the camera bitmap wins when both are set. Each case fits the bitmap into the box
     * saved on the first layout pass, using the same rule as onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CamActivity.tattoo_bitmap != null) {

            // The fit waits for the next layout pass and the listener removes itself, so it runs
            // once per resume that finds a bitmap.
            imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = CamActivity.tattoo_bitmap.getWidth();
                    int height = CamActivity.tattoo_bitmap.getHeight();
                    RelativeLayout.LayoutParams lp;
                    int layoutWidth, layoutHeight;
                    if (width > height) {
                        layoutWidth = ic_layout_width;
                        layoutHeight = layoutWidth * height / width;
                    } else if (width < height) {
                        layoutHeight = ic_layout_height;
                        layoutWidth = layoutHeight * width / height;
                    } else {
                        layoutWidth = Math.min(ic_layout_width, ic_layout_height);
                        layoutHeight = layoutWidth;
                    }

                    lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    imageLayout.setLayoutParams(lp);
                    imageView.setImageBitmap(CamActivity.tattoo_bitmap);
                    imageLayout.invalidate();
                }
            });

        } else if (Select_Image_Activity.sec_res != null) {
            imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = Select_Image_Activity.sec_res.getWidth();
                    int height = Select_Image_Activity.sec_res.getHeight();
                    RelativeLayout.LayoutParams lp;
                    int layoutWidth, layoutHeight;
                    if (width > height) {
                        layoutWidth = ic_layout_width;
                        layoutHeight = layoutWidth * height / width;
                    } else if (width < height) {
                        layoutHeight = ic_layout_height;
                        layoutWidth = layoutHeight * width / height;
                    } else {
                        layoutWidth = Math.min(ic_layout_width, ic_layout_height);
                        layoutHeight = layoutWidth;
                    }

                    lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    imageLayout.setLayoutParams(lp);
                    imageView.setImageBitmap(Select_Image_Activity.sec_res);
                    imageLayout.invalidate();
                }
            });
        }

        // Restores the title, which the background buttons change to "Background" while the other
        // screen is open.
        headingtextview.setText("Tattoo Photo Maker");
    }

    /**
     * The toolbar home button finishes the activity and plays a fade-in and zoom-out transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.zoomout);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any result other than RESULT_OK, including a cancel, is ignored. A gallery pick is copied to
     * tempFile, rotated and cropped; the crop result replaces the background; a tattoo choice
     * becomes a new image sticker.
     */
    @Override
    @TargetApi(23)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            // Copies the picked content into tempFile (.temp.jpg in the files folder), then
            // galleryCropImage rotates it into the cache file and opens the crop screen. Any
            // failure is caught and logged and no crop starts.
            case PICK_FROM_FILE:
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    if (inputStream != null) {
                        copyStream(inputStream, fileOutputStream);
                    }

                    // Both streams are closed before the rotation step decodes the file, so the
                    // copy is fully written by then.
                    fileOutputStream.close();

                    if (inputStream != null) {
                        inputStream.close();
                    }

                    galleryCropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case RESULT_CROP:
                // Decodes the cache file the crop screen was given; it is declared final so the
                // layout listener below can use it.
                final Bitmap croppedBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());

                // Same one-time fit as in onResume, using the saved box size, for example a
                // 1200x900 crop in a 1080x1500 box becomes 1080x810.
                imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = croppedBitmap.getWidth();
                        int height = croppedBitmap.getHeight();
                        RelativeLayout.LayoutParams lp;
                        int layoutWidth, layoutHeight;
                        if (width > height) {
                            layoutWidth = ic_layout_width;
                            layoutHeight = layoutWidth * height / width;
                        } else if (width < height) {
                            layoutHeight = ic_layout_height;
                            layoutWidth = layoutHeight * width / height;
                        } else {
                            layoutWidth = Math.min(ic_layout_width, ic_layout_height);
                            layoutHeight = layoutWidth;
                        }

                        lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                        imageLayout.setLayoutParams(lp);
                        imageView.setImageBitmap(croppedBitmap);
                        imageLayout.invalidate();
                    }
                });
                break;

            // The tattoo chooser leaves its choice in Resource_Class.selectedsticker; it is added
            // as a new image sticker.
            case MAIN_TATTOO:
                stickers(Resource_Class.selectedsticker);
                break;
        }
    }

    /**
     * Dispatches every button registered with this activity. The bottom bar buttons act only when
     * their press animation ends; the tab buttons of the text panel act at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Replaces the background the way the screen was started: a system image picker in
            // tattoo-first mode, the camera in camera mode, or the image chooser in gallery-first
            // mode.
            case R.id.bg:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Tattoo in Maineditactivity Change Image Button Click",
                        "Start with Tattoo in Maineditactivity Change Image Button name click","Button");
                headingtextview.setText("Background");
                HideAllLayouts();
                final Animation bgAnim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                backgroundButton.startAnimation(bgAnim);
                bgAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Both static bitmaps are cleared before the next screen opens, so
                        // onResume applies only a bitmap that the next screen sets.
                        Select_Image_Activity.sec_res = null;
                        CamActivity.tattoo_bitmap = null;

                        if (resultFrom.equals("selecttattoo")) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_FROM_FILE);
                        } else if (resultFrom.equals("camera")) {
                            Intent intent = new Intent(Main_Activity.this, CamActivity.class);
                            intent.putExtra("sticker", tattoo_sticker);
                            intent.putExtra("datafrom", "maincamera");
                            startActivity(intent);
                        } else if (resultFrom.equals("scndpagegallery")) {
                            Intent intent = new Intent(Main_Activity.this, Select_Image_Activity.class);
                            intent.putExtra("resultfrom", "mainactivity");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // The second background button always opens the image chooser, whatever the start
            // mode.
            case R.id.bg2:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Image in Maineditactivity Change Image Button Click",
                        "Start with Image in Maineditactivity Change Image Button name click","Button");
                headingtextview.setText("Background");
                HideAllLayouts();
                final Animation bg2Anim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                background2Button.startAnimation(bg2Anim);
                bg2Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Select_Image_Activity.sec_res = null;
                        CamActivity.tattoo_bitmap = null;

                        Intent intent = new Intent(Main_Activity.this, Select_Image_Activity.class);
                        intent.putExtra("resultfrom", "mainactivity");
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // Opens the tattoo chooser; its pick comes back under MAIN_TATTOO and is added by
            // stickers().
            case R.id.ib_stickers:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Tattoo in Maineditactivity Tattoo Button Click",
                        "Start with Tattoo in Maineditactivity Tattoo Button name click","Button");
                HideAllLayouts();
                final Animation stickersAnim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                stickersButton.startAnimation(stickersAnim);
                stickersAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(Main_Activity.this, Tattoo_Activity.class);
                        intent.putExtra("requestfrom", "mainactivity");
                        startActivityForResult(intent, MAIN_TATTOO);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case R.id.ib_stickers2:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Image in Maineditactivity Tattoo Button Click",
                        "Start with Image in Maineditactivity Tattoo Button name click","Button");
                HideAllLayouts();
                final Animation stickers2Anim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                stickers2Button.startAnimation(stickers2Anim);
                stickers2Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent intent = new Intent(Main_Activity.this, Tattoo_Activity.class);
                        intent.putExtra("requestfrom", "mainactivity");
                        startActivityForResult(intent, MAIN_TATTOO);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // Opens the text dialog for a new text sticker. The shadow bars and shadow color are
            // returned to their defaults first, the values a new sticker starts with.
            case R.id.text:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Tattoo in Maineditactivity Name Button Click",
                        "Start with Tattoo in Maineditactivity Name Button name click","Button");
                HideAllLayouts();
                final Animation textAnim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                textButton.startAnimation(textAnim);
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shadowIntensitySeekBar.setProgress(8);
                        shadowXSeekBar.setProgress(6);
                        shadowYSeekBar.setProgress(6);
                        shadow_color.setColor(Color.BLACK);

                        // Shared dialog setup: no title, full-screen window flags, transparent
                        // background, centered, and not cancelable by an outside touch.
                        text_dialog = new Dialog(Main_Activity.this);
                        text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        text_dialog.setContentView(R.layout.custom_dialog_text);

                        text_dialog.setCancelable(false);
                        text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        text_dialog.getWindow().setGravity(Gravity.CENTER);

                        RelativeLayout rl = text_dialog.findViewById(R.id.dialog_layout);
                        editText = text_dialog.findViewById(R.id.edittext_dialog);
                        // Bundled font 4 is used in the dialog, and the new sticker below gets the
                        // same font.
                        Typeface dialogTypeface = Typeface.createFromAsset(getAssets(), "fonts/tattoofont4.ttf");
                        editText.setTypeface(dialogTypeface);
                        editText.requestFocus();
                        showKeyboard();

                        text_dialog.findViewById(R.id.donetext_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only an exactly empty string is rejected; text made of spaces is
                                // accepted.
                                if (editText.getText().toString().equals("")) {
                                    Toast.makeText(Main_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                                } else {

                                	 transparencyLayout.setVisibility(View.GONE);
                                    dismissKeyboard();
                                    shadowIntensitySeekBar.setProgress(8);
                                    shadowXSeekBar.setProgress(6);
                                    shadowYSeekBar.setProgress(6);
                                    shadow_color.setColor(Color.BLACK);

                                    text_dialog.dismiss();

                                    String text = editText.getText().toString();
                                    // The new sticker starts black, centered, with no shader and a
                                    // black shadow of radius 8 and offset 6, 6; resizeText sizes
                                    // it for its text before it is added.
                                    sticker = new TextSticker(Main_Activity.this);

                                    sticker.setText(text);
                                    sticker.setTextColor(Color.BLACK);
                                    sticker.setTextShader(null);
                                    sticker.setShadowLayer(8, 6, 6, Color.BLACK);
                                    sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                                    sticker.resizeText();

                                    // Constrained mode is turned on before the sticker is added.
                                    stickerview.setConstrained(true);
                                    stickerview.addSticker(sticker);

                                    // textsticker2 is taken from getCurrentSticker, and the font
                                    // is set on it rather than on the sticker variable.
                                    Sticker currentSticker = stickerview.getCurrentSticker();

                                    if (currentSticker instanceof TextSticker) {
                                        textsticker2 = (TextSticker) currentSticker;
                                    }

                                    Typeface stickerTypeface = Typeface.createFromAsset(getAssets(), "fonts/tattoofont4.ttf");
                                    textsticker2.setTypeface(stickerTypeface);

                                    // The text panel opens on the fonts tab, and Apply takes the
                                    // place of Save until the panel is closed.
                                    rb.setVisibility(View.GONE);
                                    text_changes.setVisibility(View.VISIBLE);

                                    font_recycler_layout.setVisibility(View.VISIBLE);
                                    apply_ib.setVisibility(View.VISIBLE);
                                    done_ib.setVisibility(View.GONE);

                                    fonts.setScaleX(1.1f);
                                    fonts.setScaleY(1.1f);

                                    shadow.setScaleX(1.0f);
                                    shadow.setScaleY(1.0f);

                                    colors.setScaleX(1.0f);
                                    colors.setScaleY(1.0f);

                                    shaders.setScaleX(1.0f);
                                    shaders.setScaleY(1.0f);

                                    fonts.setBackgroundResource(R.drawable.shape5_1);
                                    colors.setBackgroundResource(R.drawable.shape4);
                                    shadow.setBackgroundResource(R.drawable.shape7);
                                    shaders.setBackgroundResource(R.drawable.shape1);
                                    stickerview.setLocked(false);

                                    // A hint layer stays up for 20 seconds (20000 ms) unless the
                                    // user taps it or its close button, which both cancel the
                                    // timer and hide it; the 1-second ticks do nothing.
                                    displayTextLayout.setVisibility(View.VISIBLE);
                                    CountDownTimer hintTimer = new CountDownTimer(20000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            displayTextLayout.setVisibility(View.GONE);
                                        }
                                    }.start();

                                    displayTextLayout.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            hintTimer.cancel();
                                            displayTextLayout.setVisibility(View.GONE);
                                            return true;
                                        }
                                    });

                                    closeImage.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            hintTimer.cancel();
                                            displayTextLayout.setVisibility(View.GONE);
                                        }
                                    });


                                }
                            }
                        });
                        text_dialog.show();

                        // The key listener returns true for each key it sees; Back on release
                        // calls cancel() directly, which closes the dialog even though
                        // setCancelable(false) is set.
                        text_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP) && (!keyEvent.isCanceled())) {
                                    dialogInterface.cancel();
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // Same dialog as the text button, with two differences: the shadow bars are reset only
            // after the text is accepted, and the font is set on the new sticker itself before it
            // is added.
            case R.id.text2:
                Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Image in Maineditactivity Name Button Click",
                        "Start with Image in Maineditactivity Name Button name click","Button");
                HideAllLayouts();
                final Animation text2Anim = AnimationUtils.loadAnimation(Main_Activity.this, R.anim.button_anim);
                text2Button.startAnimation(text2Anim);
                text2Anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        text_dialog = new Dialog(Main_Activity.this);
                        text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        text_dialog.setContentView(R.layout.custom_dialog_text);

                        text_dialog.setCancelable(false);
                        text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        text_dialog.getWindow().setGravity(Gravity.CENTER);

                        RelativeLayout rl = text_dialog.findViewById(R.id.dialog_layout);
                        editText = text_dialog.findViewById(R.id.edittext_dialog);
                        Typeface dialogTypeface = Typeface.createFromAsset(getAssets(), "fonts/tattoofont4.ttf");
                        editText.setTypeface(dialogTypeface);
                        editText.requestFocus();
                        showKeyboard();

                        text_dialog.findViewById(R.id.donetext_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (editText.getText().toString().equals("")) {
                                    Toast.makeText(Main_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                                } else {

                                	 transparencyLayout.setVisibility(View.GONE);
                                    dismissKeyboard();
                                    shadowIntensitySeekBar.setProgress(8);
                                    shadowXSeekBar.setProgress(6);
                                    shadowYSeekBar.setProgress(6);
                                    shadow_color.setColor(Color.BLACK);

                                    text_dialog.dismiss();

                                    String text = editText.getText().toString();
                                    sticker = new TextSticker(Main_Activity.this);

                                    sticker.setText(text);
                                    sticker.setTextColor(Color.BLACK);
                                    sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                                    Typeface stickerTypeface = Typeface.createFromAsset(getAssets(), "fonts/tattoofont4.ttf");
                                    sticker.setTypeface(stickerTypeface);
                                    sticker.setTextShader(null);
                                    sticker.setShadowLayer(8, 6, 6, Color.BLACK);
                                    sticker.resizeText();

                                    stickerview.setConstrained(true);
                                    stickerview.addSticker(sticker);

                                    rb.setVisibility(View.GONE);
                                    text_changes.setVisibility(View.VISIBLE);

                                    font_recycler_layout.setVisibility(View.VISIBLE);
                                    apply_ib.setVisibility(View.VISIBLE);
                                    done_ib.setVisibility(View.GONE);

                                    fonts.setScaleX(1.1f);
                                    fonts.setScaleY(1.1f);

                                    shadow.setScaleX(1.0f);
                                    shadow.setScaleY(1.0f);

                                    colors.setScaleX(1.0f);
                                    colors.setScaleY(1.0f);

                                    shaders.setScaleX(1.0f);
                                    shaders.setScaleY(1.0f);

                                    fonts.setBackgroundResource(R.drawable.shape5_1);
                                    colors.setBackgroundResource(R.drawable.shape4);
                                    shadow.setBackgroundResource(R.drawable.shape7);
                                    shaders.setBackgroundResource(R.drawable.shape1);
                                    stickerview.setLocked(false);

                                    displayTextLayout.setVisibility(View.VISIBLE);
                                    CountDownTimer hintTimer = new CountDownTimer(20000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            displayTextLayout.setVisibility(View.GONE);
                                        }
                                    }.start();

                                    displayTextLayout.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            hintTimer.cancel();
                                            displayTextLayout.setVisibility(View.GONE);
                                            return true;
                                        }
                                    });

                                    closeImage.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            hintTimer.cancel();
                                            displayTextLayout.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            }
                        });
                        text_dialog.show();

                        text_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP) && (!keyEvent.isCanceled())) {
                                    dialogInterface.cancel();
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            // Saves the composition: both sticker layers are deselected first so handles and
            // selection marks are not drawn into the capture, then imageLayout is saved and its
            // path is passed to PhotoShare.
            case R.id.save_layout:
                if (resultFrom.equals("selecttattoo")) {
                    Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Tattoo in Maineditactivity Save Button Click",
                            "Start with Tattoo in Maineditactivity Save Button name click","Button");
                } else {
                    Launchpage.pushtofirebaseanalytics(getApplicationContext(),"Start with Image in Maineditactivity Save Button Click",
                            "Start with Image in Maineditactivity Save Button name click","Button");
                }
            headingtextview.setText("");
            displayTextLayout.setVisibility(View.GONE);

            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            if (stickerview != null) {
                stickerview.setLocked(false);
                stickerview.disable();
            }

                // The saved path is kept in Resource_Class.filepath as well as in the intent
                // extra.
                Resource_Class.filepath = saveImageToExternalStorage(ConvertLayoutToBitmap(imageLayout));
                Intent intent = new Intent(Main_Activity.this, PhotoShare.class);
                intent.putExtra("filepath", Resource_Class.filepath);
                startActivity(intent);
            
            break;

            // The shared buttonAnimation is replayed and its listener replaced on each tap; when
            // it ends, the same stepping as the system Back key runs.
            case R.id.img_back:

                backImage.startAnimation(buttonAnimation);
                buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onBackPressed();
                    }
                });
                break;

            // Copies the bars into the shared shadow fields first, with X and Y shifted by 10
            // (progress 6 becomes -4), then selects the shadow tab and toggles its panel while the
            // other three panels close.
            case R.id.shadow:
                shadowintvalue = shadowIntensitySeekBar.getProgress();
                shadowxvalue = shadowXSeekBar.getProgress() - 10;
                shadowyvalue = shadowYSeekBar.getProgress() - 10;

                shadow.setScaleX(1.1f);
                shadow.setScaleY(1.1f);

                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7_1);
                shaders.setBackgroundResource(R.drawable.shape1);

                shaders_recycler_layout.setVisibility(View.GONE);
                text_color_layout.setVisibility(View.GONE);
                font_recycler_layout.setVisibility(View.GONE);
                if (text_shadow_layout.getVisibility() == View.VISIBLE) {
                    text_shadow_layout.setVisibility(View.GONE);
                } else {
                    text_shadow_layout.setVisibility(View.VISIBLE);
                }
                break;

            // Closes the text panel and its sub-panels, resets the tab sizes, deselects text and
            // brings back the bottom bar with Save; with the panel already closed it only unlocks
            // stickerview.
            case R.id.apply_layout:
                if (stickerview != null) {
                    stickerview.setLocked(false);
                }
                if (text_changes.getVisibility() == View.VISIBLE) {
                    font_recycler_layout.setVisibility(View.GONE);
                    text_color_layout.setVisibility(View.GONE);
                    text_shadow_layout.setVisibility(View.GONE);
                    shaders_recycler_layout.setVisibility(View.GONE);

                    fonts.setScaleX(1.0f);
                    fonts.setScaleY(1.0f);

                    shadow.setScaleX(1.0f);
                    shadow.setScaleY(1.0f);

                    colors.setScaleX(1.0f);
                    colors.setScaleY(1.0f);

                    shaders.setScaleX(1.0f);
                    shaders.setScaleY(1.0f);

                    stickerview.setLocked(false);
                    stickerview.disable();

                    text_changes.setVisibility(View.GONE);

                    rb.startAnimation(slideUpAnimation);
                    rb.setVisibility(View.VISIBLE);
                    apply_ib.setVisibility(View.GONE);
                    done_ib.setVisibility(View.VISIBLE);
                }
                break;

            // Selects the shader tab (scaled to 1.1 with its _1 background) and toggles the shader
            // list; tapping the tab again hides the list.
            case R.id.shaders:
                shaders.setScaleX(1.1f);
                shaders.setScaleY(1.1f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1_1);

                text_color_layout.setVisibility(View.GONE);
                font_recycler_layout.setVisibility(View.GONE);
                text_shadow_layout.setVisibility(View.GONE);
                if (shaders_recycler_layout.getVisibility() == View.VISIBLE) {
                    shaders_recycler_layout.setVisibility(View.GONE);
                } else {
                    shaders_recycler_layout.setVisibility(View.VISIBLE);
                }
                break;

            // Selects the color tab and toggles the color panel, hiding the other three panels.
            case R.id.color:
                colors.setScaleX(1.1f);
                colors.setScaleY(1.1f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                fonts.setScaleX(1.0f);
                fonts.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5);
                colors.setBackgroundResource(R.drawable.shape4_1);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);

                font_recycler_layout.setVisibility(View.GONE);
                shaders_recycler_layout.setVisibility(View.GONE);
                text_shadow_layout.setVisibility(View.GONE);
                if (text_color_layout.getVisibility() == View.VISIBLE) {
                    text_color_layout.setVisibility(View.GONE);
                } else {
                    text_color_layout.setVisibility(View.VISIBLE);
                }
                break;

            // Selects the fonts tab and toggles the font picker, hiding the other three panels.
            case R.id.fonts:
                fonts.setScaleX(1.1f);
                fonts.setScaleY(1.1f);

                shadow.setScaleX(1.0f);
                shadow.setScaleY(1.0f);

                colors.setScaleX(1.0f);
                colors.setScaleY(1.0f);

                shaders.setScaleX(1.0f);
                shaders.setScaleY(1.0f);

                fonts.setBackgroundResource(R.drawable.shape5_1);
                colors.setBackgroundResource(R.drawable.shape4);
                shadow.setBackgroundResource(R.drawable.shape7);
                shaders.setBackgroundResource(R.drawable.shape1);

                shaders_recycler_layout.setVisibility(View.GONE);
                text_color_layout.setVisibility(View.GONE);
                text_shadow_layout.setVisibility(View.GONE);

                if (font_recycler_layout.getVisibility() == View.VISIBLE) {
                    font_recycler_layout.setVisibility(View.GONE);
                } else {
                    font_recycler_layout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.text_multi_col:
                random_color_change();
                break;
        }
    }

    /**
     * Position 0 removes the shader and restores the default black shadow (radius 8, offset 6, 6).
     * Any other position removes the shadow and fills the letters with the shader image at that
     * position, repeated in both directions.
     */
    @Override
    public void onShadersClicked(int position) {
        stickerview.setLocked(false);

        Sticker sticker = stickerview.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            textsticker2 = (TextSticker) sticker;
        }

        if (position == 0) {
            textsticker2.setTextShader(null);

            if (textsticker2 != null) {
                textsticker2.setShadowLayer(8, 6, 6, Color.BLACK);
            }
        } else {
            if (textsticker2 != null) {
                textsticker2.setShadowLayer(0, 0, 0, 0);
            }

            // The thumbnail array and the shader list share indexes, so list position n uses
            // Resource_Class.shaders[n].
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Resource_Class.shaders[position]);

            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textsticker2.setTextShader(bitmapShader);

        }
    }

    /**
     * Gives each character its own random opaque color: one color is drawn per character first,
     * then character k gets a span of color k, so "INK" gets three colors. Any shader is removed
     * first and the text is resized afterwards.
     */
    public void random_color_change() {
        randomColors.clear();
        stickerview.setLocked(false);

        Sticker sticker = stickerview.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            textsticker2 = (TextSticker) sticker;
        }
        textsticker2.setTextShader(null);

        for (int j = 0; j < textsticker2.getText().length(); j++) {
            int color = getRandomColor();
            randomColors.add(color);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Spannable spannableString = new SpannableString(textsticker2.getText().toString());
        for (int k = 0; k < textsticker2.getText().length(); k++) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(randomColors.get(k));
            spannableString.setSpan(foregroundSpan, k, k + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textsticker2.setmulticolor(spannableString);
        textsticker2.resizeText();
    }

    /**
     * Deselects both sticker layers and hides the image transparency bar before a bottom bar
     * button opens another screen; the text panel is not changed.
     */
    public void HideAllLayouts() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (stickerview != null) {
            stickerview.setLocked(false);
            stickerview.disable();
        }

        if (transparencyLayout.getVisibility() == View.VISIBLE) {
            transparencyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reopens the text dialog for the current text sticker and replaces its text while keeping its
     * style. Font, color, bitmap shader, line shader and shadow are read before the dialog opens
     * and put back after the new text is set. Both branches do the same work; one runs with the
     * text panel closed and the other with it open.
     */
    public void StickerEdit() {
        if (text_changes.getVisibility() == View.GONE) {
            font_recycler_layout.setVisibility(View.GONE);
            text_color_layout.setVisibility(View.GONE);
            text_shadow_layout.setVisibility(View.GONE);
            shaders_recycler_layout.setVisibility(View.GONE);

            fonts.setScaleX(1.0f);
            fonts.setScaleY(1.0f);

            shadow.setScaleX(1.0f);
            shadow.setScaleY(1.0f);

            colors.setScaleX(1.0f);
            colors.setScaleY(1.0f);

            shaders.setScaleX(1.0f);
            shaders.setScaleY(1.0f);

            fonts.setBackgroundResource(R.drawable.shape5);
            colors.setBackgroundResource(R.drawable.shape4);
            shadow.setBackgroundResource(R.drawable.shape7);
            shaders.setBackgroundResource(R.drawable.shape1);

            text_changes.setVisibility(View.GONE);

            text_dialog = new Dialog(Main_Activity.this);
            text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            text_dialog.setContentView(R.layout.custom_dialog_text);

            text_dialog.setCancelable(false);
            text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            text_dialog.getWindow().setGravity(Gravity.CENTER);

            RelativeLayout rl = text_dialog.findViewById(R.id.dialog_layout);
            editText = text_dialog.findViewById(R.id.edittext_dialog);
            editText.requestFocus();
            showKeyboard();

            // The style values are read now, while the sticker is still current, and used by the
            // done handler later.
            Shader textShader = textsticker2.getTextShader();
            Typeface typeface = textsticker2.getTextTypeface();
            int color = textsticker2.getTextColor();
            float radius = textsticker2.getShadowradius();
            float dx = textsticker2.getShadowdx();
            float dy = textsticker2.getShadowdy();
            int shadowcolor = textsticker2.getShadowColor();
            Shader lineShader = textsticker2.getLineShader();

            // The field starts with the current text and the cursor at its end.
            editText.setText(textsticker2.getText());
            editText.setSelection(editText.getText().length());

            text_dialog.findViewById(R.id.donetext_button).setOnClickListener(view -> {
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(Main_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                } else {
                    dismissKeyboard();
                    text_dialog.dismiss();

                    Sticker sticker = stickerview.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }
                    textsticker2.setText(editText.getText());
                    textsticker2.setTypeface(typeface);
                    textsticker2.setTextColor(color);

                    // Style is restored in priority order: a bitmap shader wins and the shadow is
                    // removed; otherwise a line shader is reapplied; otherwise the saved shadow is
                    // set again. For example a sticker filled with a shader image keeps that fill
                    // and gets no shadow.
                    if (textShader != null) {
                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(0, 0, 0, 0);
                        }
                        textsticker2.setTextShader(textShader);
                    } else {
                        if (lineShader != null) {
                            textsticker2.setTextShader(null);
                            textsticker2.setLinearShader(lineShader);
                        } else {
                            textsticker2.setTextShader(null);
                            if (textsticker2 != null) {
                                textsticker2.setShadowLayer(radius, dx, dy, shadowcolor);
                            }
                        }
                    }

                    // Resizing after the new text and style lets the sticker bounds follow a
                    // longer or shorter string.
                    if (textsticker2 != null) {
                        textsticker2.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        textsticker2.resizeText();
                    }

                    stickerview.setConstrained(true);
                    rb.setVisibility(View.GONE);
                    text_changes.setVisibility(View.VISIBLE);

                    font_recycler_layout.setVisibility(View.VISIBLE);
                    apply_ib.setVisibility(View.VISIBLE);
                    done_ib.setVisibility(View.GONE);

                    fonts.setScaleX(1.1f);
                    fonts.setScaleY(1.1f);

                    shadow.setScaleX(1.0f);
                    shadow.setScaleY(1.0f);

                    colors.setScaleX(1.0f);
                    colors.setScaleY(1.0f);

                    shaders.setScaleX(1.0f);
                    shaders.setScaleY(1.0f);

                    fonts.setBackgroundResource(R.drawable.shape5_1);
                    colors.setBackgroundResource(R.drawable.shape4);
                    shadow.setBackgroundResource(R.drawable.shape7);
                    shaders.setBackgroundResource(R.drawable.shape1);
                }
            });


            text_dialog.show();

        } else if (text_changes.getVisibility() == View.VISIBLE) {
            font_recycler_layout.setVisibility(View.GONE);
            text_color_layout.setVisibility(View.GONE);
            text_shadow_layout.setVisibility(View.GONE);
            shaders_recycler_layout.setVisibility(View.GONE);

            fonts.setScaleX(1.0f);
            fonts.setScaleY(1.0f);

            shadow.setScaleX(1.0f);
            shadow.setScaleY(1.0f);

            colors.setScaleX(1.0f);
            colors.setScaleY(1.0f);

            shaders.setScaleX(1.0f);
            shaders.setScaleY(1.0f);

            fonts.setBackgroundResource(R.drawable.shape5);
            colors.setBackgroundResource(R.drawable.shape4);
            shadow.setBackgroundResource(R.drawable.shape7);
            shaders.setBackgroundResource(R.drawable.shape1);

            text_changes.setVisibility(View.GONE);

            text_dialog = new Dialog(Main_Activity.this);
            text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            text_dialog.setContentView(R.layout.custom_dialog_text);

            text_dialog.setCancelable(false);
            text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            text_dialog.getWindow().setGravity(Gravity.CENTER);

            RelativeLayout rl = text_dialog.findViewById(R.id.dialog_layout);
            editText = text_dialog.findViewById(R.id.edittext_dialog);
            editText.requestFocus();
            showKeyboard();

            Shader lineShader = textsticker2.getLineShader();
            Shader textShader = textsticker2.getTextShader();
            Typeface typeface = textsticker2.getTextTypeface();
            int color = textsticker2.getTextColor();
            float radius = textsticker2.getShadowradius();
            float dx = textsticker2.getShadowdx();
            float dy = textsticker2.getShadowdy();
            int shadowcolor = textsticker2.getShadowColor();

            editText.setText(textsticker2.getText());
            editText.setSelection(editText.getText().length());

            text_dialog.findViewById(R.id.donetext_button).setOnClickListener(view -> {
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(Main_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                } else {
                    dismissKeyboard();
                    text_dialog.dismiss();

                    Sticker sticker = stickerview.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        textsticker2 = (TextSticker) sticker;
                    }
                    textsticker2.setText(editText.getText());
                    textsticker2.setTypeface(typeface);
                    textsticker2.setTextColor(color);

                    if (textShader != null) {
                        if (textsticker2 != null) {
                            textsticker2.setShadowLayer(0, 0, 0, 0);
                        }
                        textsticker2.setTextShader(textShader);
                    } else {
                        if (lineShader != null) {
                            textsticker2.setTextShader(null);
                            textsticker2.setLinearShader(lineShader);
                        } else {
                            textsticker2.setTextShader(null);
                            if (textsticker2 != null) {
                                textsticker2.setShadowLayer(radius, dx, dy, shadowcolor);
                            }
                        }
                    }

                    textsticker2.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    textsticker2.resizeText();

                    stickerview.setConstrained(true);
                    rb.setVisibility(View.GONE);
                    text_changes.setVisibility(View.VISIBLE);

                    font_recycler_layout.setVisibility(View.VISIBLE);
                    apply_ib.setVisibility(View.VISIBLE);
                    done_ib.setVisibility(View.GONE);

                    fonts.setScaleX(1.1f);
                    fonts.setScaleY(1.1f);

                    shadow.setScaleX(1.0f);
                    shadow.setScaleY(1.0f);

                    colors.setScaleX(1.0f);
                    colors.setScaleY(1.0f);

                    shaders.setScaleX(1.0f);
                    shaders.setScaleY(1.0f);

                    fonts.setBackgroundResource(R.drawable.shape5_1);
                    colors.setBackgroundResource(R.drawable.shape4);
                    shadow.setBackgroundResource(R.drawable.shape7);
                    shaders.setBackgroundResource(R.drawable.shape1);
                }
            });


            text_dialog.show();
        }
    }

    /**
     * Builds a banner in the ad container with the unit id from resources and loads it at the full
     * screen width in density-independent pixels.
     */
    public void loadbanner() {
    	FrameLayout adContainerView = findViewById(R.id.add_bannerlayout);
    	BaseAdView adView=new AdView(Main_Activity.this);
    	adView.setAdUnitId(getString(R.string.admob_banner_id));
    	adContainerView.addView(adView);
        
    	AdRequest adRequest = new AdRequest.Builder().build();

        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in pixels is divided by screen density to get dp, for example 1080 pixels at
        // density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Returns true when there is an active network that is connected or connecting; no active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a mirrored copy by scaling x by -1; the result has the same width and height as the
     * source. It serves the flip button of image stickers.
     */
    public Bitmap flipImage(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup matrix properties
        matrix.preScale(-1.0f, 1.0f);
        // create new bitmap object and draw flipped bitmap

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Scales to exactly 50x50 without filtering, so a non-square bitmap is stretched.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {

        return Bitmap.createScaledBitmap(bitmap, 50, 50, false);

    }

    /**
     * Toggles the soft keyboard with the forced flag so it appears as the text dialog opens.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the keyboard using the edit field's window token; callers run it before dismissing the
     * dialog, while the field is still attached.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Adds a bitmap as a new image sticker the size of imageLayout and makes it current. The size
     * is read from the laid-out view, which is why the start-up call is delayed until after
     * layout.
     */
    public void stickers(Bitmap bitmap) {
        final int width = imageLayout.getWidth(), height = imageLayout.getHeight();
        final StickerImageView stickerImageView = new StickerImageView(this, width, height);
        stickerImageView.setImageBitmap(bitmap);

        // The transparency bar appears whenever an image sticker is added.
        if (transparencyLayout.getVisibility() == View.GONE) {
            transparencyLayout.setVisibility(View.VISIBLE);
        }
        stickerImageView.setOperationListener(new StickerImageView.OperationListener() {

            // Removing the last image sticker also hides the transparency bar.
            @Override
            public void onDeleteClick() {
                stickerLayout.removeView(stickerImageView);
                if (stickerLayout.getChildCount() == 0)
                    transparencyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTop(StickerImageView stickerImageView) {
                System.out.println("ontop");
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            @Override
            public void OnFlipClick(Bitmap bitmap) {
                Bitmap flippedBitmap = flipImage(bitmap);
                stickerImageView.setFlipBitmap(flippedBitmap);
            }

            // Moves edit mode to the touched sticker and sets the bar to that sticker's saved
            // transparency. It closes the text panel if open, since text and image editing are not
            // shown together.
            @Override
            public void onEdit(StickerImageView view) {

                // mCurrentView is set here without a null check; setCurrentEdit at the end of
                // stickers() sets it before any sticker can report an edit.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerImageView;
                mCurrentView.setInEdit(true);
                transparencySeekBar.setProgress(mCurrentView.getTransparent());

                if (stickerLayout.getChildCount() == 0)
                    transparencyLayout.setVisibility(View.GONE);
                else if (transparencyLayout.getVisibility() == View.GONE) {
                    transparencyLayout.setVisibility(View.VISIBLE);
                }

                if (text_changes.getVisibility() == View.VISIBLE) {

                    stickerview.setLocked(false);
                    stickerview.disable();

                    font_recycler_layout.setVisibility(View.GONE);
                    text_color_layout.setVisibility(View.GONE);
                    text_shadow_layout.setVisibility(View.GONE);
                    shaders_recycler_layout.setVisibility(View.GONE);

                    fonts.setScaleX(1.0f);
                    fonts.setScaleY(1.0f);

                    shadow.setScaleX(1.0f);
                    shadow.setScaleY(1.0f);

                    colors.setScaleX(1.0f);
                    colors.setScaleY(1.0f);

                    shaders.setScaleX(1.0f);
                    shaders.setScaleY(1.0f);

                    stickerview.setLocked(false);
                    stickerview.disable();

                    text_changes.setVisibility(View.GONE);

                    rb.startAnimation(AnimationUtils.loadAnimation(Main_Activity.this, R.anim.slide_up));
                    rb.setVisibility(View.VISIBLE);
                    apply_ib.setVisibility(View.GONE);
                    done_ib.setVisibility(View.VISIBLE);
                }
                if (stickerview != null) {
                    stickerview.setLocked(false);
                    stickerview.disable();
                }

            }
        });
        // Each sticker view fills stickerLayout and is centered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        stickerImageView.setLayoutParams(layoutParams);
        stickerLayout.addView(stickerImageView);

        stickerLayout.invalidate();
        stickerImageView.invalidate();
        setCurrentEdit(stickerImageView);
    }

    /**
     * Loads the font list file and fills myfontModels from the JSON array under the given key,
     * each entry holding an id and a url. It then compares the list with the downloaded files to
     * decide if the more-fonts button is needed.
     */
    public void readFromFile(String name) {

        File file = new File(textfilepath);
        StringBuilder text = new StringBuilder();
        String fileContent = null;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            // Lines are joined with newlines so the JSON text keeps its line breaks.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        fileContent = text.toString();

        // If the text is not valid JSON the error is logged and json keeps its earlier value, null
        // on the first call; the next block then fails inside its try and the button visibility
        // stays as it was.
        try {
            json = new JSONObject(fileContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = json.getJSONArray(name);

            myfontModels = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("id");
                String url = jsonObject.getString("url");

                MyModel model = new MyModel();
                model.setId(id);
                model.setUrl(url);
                myfontModels.add(model);

            }

            // Only counts are compared: a list of 10 fonts with 10 files on disk hides the button
            // and rebuilds the picker; with 7 files the button stays visible for a download.
            if (allfontpaths.size() == myfontModels.size()) {

                getnamesandpaths();

                fontRecycler.setAdapter(new Font_Recycler_Adapter(0, Main_Activity.this, "ABC"));

                moreFontsLayout.setVisibility(View.GONE);
            } else {
                moreFontsLayout.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font picker: positions 0 to 23 are the bundled asset fonts and later positions are
     * downloaded font files. Tapping an item sets that font on the current text sticker and
     * highlights the item.
     */
    class Font_Recycler_Adapter extends RecyclerView.Adapter<Font_Recycler_Adapter.MyViewHolder> {

        private final Context context;
        private final LayoutInflater inflater;
        private int lastclicked;

        /**
         * lastclicked is the highlighted position; each caller passes 0, so the first bundled font
         * starts highlighted.
         */
        Font_Recycler_Adapter(int lastclicked, Context context, String sampleText) {
            this.lastclicked = lastclicked;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The count is read live from the activity's lists, for example 24 bundled fonts plus
            // 3 downloads give 27 items.
            return fontFileNames.length + allfontpaths.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Each row previews its own font by drawing its text in it.
            if (position < fontFileNames.length) {

                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]);
                holder.fontText.setTypeface(type);

            } else {

                int index = position - fontFileNames.length;

                Typeface typeface = Typeface.createFromFile(allfontpaths.get(index));
                holder.fontText.setTypeface(typeface);

            }

            holder.fontText.setOnClickListener(view -> {

                // Redrawing every row moves the highlight to the tapped item.
                lastclicked = position;
                notifyDataSetChanged();

                stickerview.setLocked(false);

                Sticker sticker = stickerview.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    textsticker2 = (TextSticker) sticker;
                }

                if (position < fontFileNames.length) {

                    Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]);
                    textsticker2.setTypeface(type);

                } else {
                    int index = position - fontFileNames.length;
                    Typeface typeface = Typeface.createFromFile(allfontpaths.get(index));

                    textsticker2.setTypeface(typeface);

                }

            });

            // Only the background differs; the text is white in both cases.
            if (lastclicked == position) {
                holder.fontText.setBackgroundResource(R.drawable.custombg_text);
                holder.fontText.setTextColor(Color.WHITE);

            } else {
                holder.fontText.setBackgroundResource(R.drawable.custombg_text2);
                holder.fontText.setTextColor(Color.WHITE);

            }

        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycle_layout_text, null);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView fontText;

            MyViewHolder(View itemView) {
                super(itemView);
                fontText = itemView.findViewById(R.id.effect_text);
            }
        }
    }

    /**
     * Downloads in the background each listed font that is not yet in the Fonts folder, behind a
     * progress overlay the user cannot cancel, then rescans the folder and rebuilds the picker.
     */
    public class DonloadFont extends AsyncTask {

        KProgressHUD progressHud;

        ArrayList<MyModel> models;

        DonloadFont(ArrayList<MyModel> myfontModels) {
            this.models = myfontModels;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is shown on the main thread before work starts and dismissed in
            // onPostExecute.
            progressHud = KProgressHUD.create(Main_Activity.this)
                    .setStyle(KProgressHUD.Style.SPIN_DETERMINATE)
                    .setLabel("Downloading Fonts...")
                    .setCancellable(false)
                    .setDimAmount(0.5f);
            progressHud.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            for (int i = 0; i < models.size(); i++) {

                MyModel model = myfontModels.get(i);

                // Fonts are saved under their id with no extension, so a file named by the id
                // means that font is already present; for example id "f12" goes to Fonts/f12 and
                // is skipped next time.
                if (!allfontnames.contains(model.getId())) {
                    File fontFile = new File(fontsDirectoryPath + File.separator + model.getId());
                    try {
                        URL url = new URL(model.getUrl());

                        URLConnection connection = url.openConnection();
                        connection.connect();

                        // download the file; both streams are closed however it ends
                        try (InputStream input = new BufferedInputStream(url.openStream());
                             OutputStream output = new FileOutputStream(fontFile)) {

                            // Copies in 1024-byte chunks until the stream ends.
                            byte data[] = new byte[1024];

                            int count;
                            while ((count = input.read(data)) != -1) {
                                // writing data to file
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial file would count as a downloaded font.
                        fontFile.delete();
                    }
                }
            }
            // No value is returned; onPostExecute learns the outcome by rescanning the folder.
            return null;
        }

        /**
         * The folder is rescanned and the picker rebuilt even if some downloads failed. The button
         * is hidden, as in readFromFile, only when every listed font is on disk; otherwise it stays
         * for another try.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressHud.dismiss();
            getnamesandpaths();
            if (allfontpaths.size() == myfontModels.size()) {
                moreFontsLayout.setVisibility(View.GONE);
            } else {
                Toast.makeText(Main_Activity.this, "Please Check Network Connection", Toast.LENGTH_SHORT).show();
            }
            fontRecycler.setAdapter(new Font_Recycler_Adapter(0, Main_Activity.this, "ABC"));

        }

    }

    /**
     * Removes the "textsizee" entry from the "textsize" preferences and clears both static
     * background bitmaps, so a later editor starts without a leftover background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("mainactivity", "destroy");

        SharedPreferences preferences = getSharedPreferences("textsize", Context.MODE_PRIVATE);
        preferences.edit().remove("textsizee").apply();
        CamActivity.tattoo_bitmap = null;
        Select_Image_Activity.sec_res = null;
    }

    /**
     * Passes the result to the superclass, then checks the state of the first requested
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ContextCompat.checkSelfPermission(Main_Activity.this, permissions[0]);
    }
}
