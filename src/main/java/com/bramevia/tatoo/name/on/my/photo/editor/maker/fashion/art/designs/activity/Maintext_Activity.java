/*
 * Runs a text-on-photo editor screen. On start it asks for a line of text, then opens an image
 * picker, fits the returned image into the canvas and places the text over it as a styled sticker.
 * The bottom buttons add more text, swap the background or add image tattoos; the pickers go out
 * through startActivityForResult and come back through onActivityResult by request code. While a
 * text sticker is selected, four tabs restyle it (font, colour, shadow, pattern fill), all acting
 * on the shared field textsticker and the shadow fields the seek bars last set. Extra fonts listed
 * in a JSON file can be downloaded in the background and join the 24 bundled ones; saving flattens
 * the canvas to a JPEG and hands its path to the share screen.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.ColorSeekBar;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.KprogressHUD.KProgressHUD;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.MyModel;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview.MyAdapter;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview.Temp_values;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View.StickerImageView;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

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
 * The activity is its own click listener for every tab and button wired in onCreate, and it is
 * also the shader list's callback through MyAdapter.onAdapterClicked, which arrives in
 * onShadersClicked.
 */
public class Maintext_Activity extends AppCompatActivity implements View.OnClickListener, MyAdapter.onAdapterClicked {

    /**
     * File names, cut at the first dot, and absolute paths of the downloaded fonts. The two lists
     * are kept in the same order, so index i of one belongs to index i of the other, and
     * getnamesandpaths always rebuilds both together.
     */
    private ArrayList<String> allfontnames;
    private ArrayList<String> allfontpaths;
    /**
     * The text sticker that the styling controls change. Most handlers first refresh it from
     * stickerview.getCurrentSticker(), and they keep the previous value when the current sticker
     * is not a TextSticker.
     */
    public TextSticker textsticker;
    /**
     * Last pattern shader built in onShadersClicked from a drawable in Resource_Class.shaders.
     */
    BitmapShader textShader;
    public ImageButton colors;
    public ImageButton shaders;
    public ImageButton shadow;
    public ImageButton fonts;
    public StickerView stickerview;
    /**
     * Holds the styling tabs and their panels. Its visibility decides whether back presses and
     * canvas taps step through the panels or leave text mode.
     */
    public RelativeLayout text_changes;
    public RelativeLayout shaders_recycler_layout;
    public LinearLayout text_shadow_layout;
    public LinearLayout text_color_layout;
    public RelativeLayout font_recycler_layout;
    RelativeLayout mainImageLayout;
    /**
     * Bundled font assets loaded from fonts/ by list positions 0..23 in the font adapter. The
     * adapter counts bundled items by fontValues.length but loads them from this array, so the two
     * arrays must keep the same length.
     */
    String[] fontFileNames = {"tattoofont1.ttf", "tattoofont2.ttf", "tattoofont3.ttf", "tattoofont4.ttf", "tattoofont5.ttf", "tattoofont6.ttf", "tattoofont7.ttf",
            "tattoofont8.ttf", "tattoofont9.ttf", "tattoofont10.ttf", "tattoofont11.ttf", "tattoofont12.ttf", "tattoofont13.ttf", "tattoofont14.ttf",
            "tattoofont15.ttf", "tattoofont16.ttf", "tattoofont17.ttf", "tattoofont18.ttf", "tattoofont19.ttf", "tattoofont20.ttf", "tattoofont21.ttf",
            "tattoofont22.ttf", "tattoofont23.ttf", "tattoofont24.ttf"};
    ImageView imageView;
    ImageView backImageView;
    RelativeLayout done;
    RelativeLayout applyButton;
    ImageButton ib_text;
    ImageButton ib_bg;
    ImageButton ib_sticker;
    /**
     * Text typed in the opening dialog. It is kept until the first image comes back, when
     * onActivityResult builds the first sticker from it.
     */
    String text;
    RelativeLayout bottom_layout;
    LinearLayout transparencyLayout;
    SeekBar shadowIntensitySeekBar;
    SeekBar transparencySeekBar;
    SeekBar shadowXSeekBar;
    SeekBar shadowYSeekBar;
    RelativeLayout sticker_layout;
    RecyclerView textFontRecycler;
    RecyclerView shadersRecycler;
    private ColorSeekBar shadow_color;
    ColorSeekBar preview_textcolor;
    EditText dialogEditText;
    Animation slideUpAnimation;
    /**
     * Folder that downloaded fonts are written to and listed from. onCreate sets it before
     * getnamesandpaths reads it.
     */
    String fontsDirectory;
    LinearLayout more_fonts;
    /**
     * Parsed content of the font list file; set by readFromFile.
     */
    private JSONObject json;
    private Typeface mFont;
    /**
     * The tattoo image sticker in edit mode. It is null until the first call to stickers(), which
     * always ends in setCurrentEdit, so callbacks coming from an image sticker find it set.
     */
    private StickerImageView mCurrentView;
    private Dialog text_dialog;
    /**
     * Only its length, 24, is read here: the number of bundled fonts the adapter shows before the
     * downloaded ones.
     */
    private final String[] fontValues = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
    private TextSticker sticker;
    /**
     * Shadow colour passed to every setShadowLayer call made from the shadow controls; only the
     * shadow colour bar changes it.
     */
    private int shadowcolorcode = Color.BLACK;

    /**
     * Shadow radius and X/Y offsets. They start at 8, 6, 6, the same layer each new text sticker
     * gets. Once the X or Y bar moves, the offset holds progress - 10, so offsets range from -10
     * to 10.
     */
    private int shadowintvalue = 8;
    private int shadowxvalue = 6;
    private int shadowyvalue = 6;
    /**
     * One colour per character from the last random colouring; cleared whenever a new colouring
     * starts, whether random or solid.
     */
    ArrayList<Integer> randomColors = new ArrayList<>();
    /**
     * Request codes: 10 for the first image picked after the opening dialog, 20 for a later
     * background change, 30 for the tattoo picker. onActivityResult branches on them.
     */
    private final int PICK_FROM_FILE = 10;
    private final int PICK_FROM_FILE2 = 20;
    private final int REQUEST_STICKER_ACTIVITY = 30;
    private String textfilepath;
    /**
     * Size of mainImageLayout measured once, when the first image arrives and before the layout is
     * shrunk to fit that image. Later background changes fit against these numbers, not against
     * the layout's size at that time.
     */
    private int ic_layout_width;
    private int ic_layout_height;
    /**
     * Id and URL pairs read from the font list file. It stays null until readFromFile parses the
     * file, and it is the list the download task works through.
     */
    private ArrayList<MyModel> myfontModels;
    MyApplication application;
    /**
     * Static reference to the running instance, set in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static Maintext_Activity maintextActivity;


    /**
     * Runs before onCreate, so the font lists start empty and the first font adapter shows only
     * the 24 bundled fonts. application may be null; onCreate checks that before asking it for
     * consent.
     */
    public Maintext_Activity() {
        allfontnames = new ArrayList<String>();
        allfontpaths = new ArrayList<String>();
        application=MyApplication.getInstance();
    }

    /**
     * nextInt(256) gives 0..255 for each of red, green and blue, and alpha is fixed at 255, so
     * every colour is fully opaque, e.g. argb(255, 12, 200, 7).
     */
    private int getRandomColor() {
        Random rand = new Random();
        return Color.argb(255,
                rand.nextInt(256),
                rand.nextInt(256),
                rand.nextInt(256));
    }

    /**
     * Rebuilds both font lists from the files in fontsDirectory. If the folder is missing, both
     * lists end up empty; that is the case on a first run, because onCreate calls this before it
     * creates the folder. listFiles gives no set order, so downloaded fonts appear in the order
     * the file system returns.
     */
    private void getnamesandpaths() {

        // New lists instead of clear(), so a rebuild never adds to the old entries.
        allfontnames = new ArrayList<>();
        allfontpaths = new ArrayList<>();

        File directory = new File(fontsDirectory);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                String filename = file.getName();
                // The name is cut at the first dot. A file saved as an id with no extension keeps
                // its whole name.
                String nameWithoutExtension = filename.contains(".") ? filename.substring(0, filename.indexOf(".")) : filename;
                allfontnames.add(nameWithoutExtension);
                allfontpaths.add(file.getAbsolutePath());
            }
        }
        // Debug print of how many downloaded fonts were found.
        System.out.println("FLengthhhh=" + allfontpaths.size());
    }

    /**
     * Each save gets a new file, named by the save time. The folder is under the app's internal
     * files directory. A write failure is only logged, and the path is still returned.
     */
    private String saveImageToExternalStorage(Bitmap image) {
        String imageName = "Image" + "-" + System.currentTimeMillis();
        String stickerDir = getFilesDir().getAbsolutePath() + "/" + "Tattoo Name On My Photo Editor Maker" + "/";

        // Creates the folder and any missing parents on the first save.
        File file = new File(stickerDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File fullpath = new File(stickerDir, imageName + ".jpg");

        // A leftover file with the same name is deleted before writing.
        if (fullpath.exists()) {
            fullpath.delete();
        }
        try (FileOutputStream out = new FileOutputStream(fullpath)) {
            // JPEG at quality 90; JPEG stores no alpha, so any transparent pixels of the capture
            // are flattened in the saved file.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the media scanner to index the new file; its completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{fullpath.toString()}, null, (path, uri) -> {

        });
        return fullpath.getAbsolutePath();
    }

    /**
     * Moves edit mode to the given image sticker. The old one leaves edit mode first, so only one
     * image sticker is in edit mode at a time. Then the transparency bar is set to 255 and that
     * value is pushed to the new sticker.
     */
    private void setCurrentEdit(StickerImageView stickerImageView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerImageView;
        mCurrentView.setInEdit(true);
        transparencySeekBar.setProgress(255);
        mCurrentView.setTransparent(transparencySeekBar.getProgress());
    }

    /**
     * Captures the canvas from its drawing cache. The cache is enabled and built on
     * mainImageLayout but read from the argument, so the argument should be that same layout, as
     * the save button passes. The cache is turned off again once the bitmap exists.
     */
    public Bitmap ConvertLayoutToBitmap(RelativeLayout relativeLayout) {
        mainImageLayout.setDrawingCacheEnabled(true);
        mainImageLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        mainImageLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Needs dialogEditText to point at the open dialog's field, because its window token picks the
     * window whose keyboard is hidden.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialogEditText.getWindowToken(), 0);
    }

    /**
     * preScale(-1, 1) mirrors around the vertical axis. createBitmap applies the matrix and moves
     * the result back to the origin, so the output keeps the source's width and height; filtering
     * is on.
     */
    public Bitmap flipImage(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Clears every selection on the canvas: the image sticker leaves edit mode, the text sticker
     * view is unlocked and disabled, and the transparency bar is hidden. The text, background and
     * tattoo buttons call it before their press animation starts.
     */
    public void hideview() {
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
     * False when there is no active network; a network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds a banner ad in code and adds it to the ad frame before sizing and loading it.
     */
    public void loadbanner() {
        FrameLayout adFrameLayout = findViewById(R.id.add_bannerlayout);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adFrameLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Adaptive banner sized to the screen width in dp
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // E.g. a screen 1080 pixels wide at density 2.625 gives 411 dp after the int cast drops
        // the fraction.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (outMetrics.widthPixels / outMetrics.density));
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_FILE2) {
                final Bitmap bitmap = BitmapFactory.decodeFile(data.getExtras().getString("final_crop_image"));
                // The fit runs in a pre-draw listener so the new size is set just before the next
                // frame. The listener removes itself on its first call, so the fit runs once per
                // result.
                mainImageLayout.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                mainImageLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                System.out.println("width2 " + ic_layout_width);
                                System.out.println("height2 " + ic_layout_height);
                                int imageWidth = bitmap.getWidth();
                                int imageHeight = bitmap.getHeight();
                                RelativeLayout.LayoutParams layoutParams = null;
                                int newWidth = 0;
                                int newHeight = 0;

                                // Fits inside the area measured for the first image, keeping the
                                // image's aspect ratio. E.g. area 1080x1500 with a 1200x800 image:
                                // wider than tall, so width 1080 and height 1080*800/1200 = 720.
                                // An 800x1200 image takes the full height 1500 and width
                                // 1500*800/1200 = 1000. Multiplying before dividing keeps the
                                // integer result to within one pixel.
                                if (imageWidth > imageHeight) {
                                    newWidth = ic_layout_width;
                                    newHeight = ic_layout_width * imageHeight / imageWidth;
                                } else if (imageWidth < imageHeight) {
                                    newWidth = ic_layout_height * imageWidth / imageHeight;
                                    newHeight = ic_layout_height;
                                } else if (imageWidth == imageHeight) {
                                    // A square image takes the shorter side of the area, e.g.
                                    // 1080x1500 gives a 1080x1080 canvas.
                                    newWidth = Math.min(ic_layout_width, ic_layout_height);
                                    newHeight = newWidth;
                                }
                                // CENTER_IN_PARENT keeps the resized canvas centred in its parent.
                                layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mainImageLayout.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(bitmap);
                                mainImageLayout.invalidate();
                                // Returning true lets the pending frame draw.
                                return true;
                            }
                        }
                );

            } else if (requestCode == REQUEST_STICKER_ACTIVITY) {
                // The tattoo picker leaves its choice in the shared Resource_Class.selectedsticker
                // rather than in the intent, and stickers() puts it on the canvas.
                if (resultCode == RESULT_OK) {
                    stickers(Resource_Class.selectedsticker);
                }
            }
        }

        // Checked outside the RESULT_OK block so that a cancelled first pick still reaches the
        // finish() below.
        if (requestCode == PICK_FROM_FILE) {
            if (resultCode == RESULT_OK) {
                final Bitmap bitmap = BitmapFactory.decodeFile(data.getExtras().getString("final_crop_image"));
                // A global layout listener reads the layout's size after a layout pass, so
                // ic_layout_width and ic_layout_height hold the full canvas area before this code
                // shrinks the layout to the image.
                mainImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                int imageWidth = 0;
                                int imageHeight = 0;
                                // If the decode failed, bitmap is null and getWidth throws. The
                                // catch leaves both image sizes at 0, so the equal-sides branch
                                // below makes a square canvas of the shorter side and the image
                                // view gets no bitmap.
                                try {
                                    mainImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    ic_layout_width = mainImageLayout.getWidth();
                                    ic_layout_height = mainImageLayout.getHeight();
                                    System.out.println("width " + ic_layout_width);
                                    System.out.println("height " + ic_layout_height);
                                    imageWidth = bitmap.getWidth();
                                    imageHeight = bitmap.getHeight();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                RelativeLayout.LayoutParams layoutParams = null;
                                int newWidth = 0;
                                int newHeight = 0;

                                if (imageWidth > imageHeight) {
                                    newWidth = ic_layout_width;
                                    newHeight = ic_layout_width * imageHeight / imageWidth;
                                } else if (imageWidth < imageHeight) {
                                    newWidth = ic_layout_height * imageWidth / imageHeight;
                                    newHeight = ic_layout_height;
                                } else if (imageWidth == imageHeight) {
                                    newWidth = Math.min(ic_layout_width, ic_layout_height);
                                    newHeight = newWidth;
                                }
                                layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mainImageLayout.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(bitmap);
                                mainImageLayout.invalidate();

                            }
                        }
                );
                // The first text sticker is built right away from the dialog text, added to the
                // sticker view and read back as textsticker. It starts black and centred, gets the
                // fourth bundled font and opens text mode on the fonts tab with the apply button
                // showing.
                applyButton.setVisibility(View.VISIBLE);
                sticker = new TextSticker(Maintext_Activity.this);
                sticker.setText(text);
                sticker.setTextColor(Color.BLACK);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                stickerview.setConstrained(true);
                stickerview.addSticker(sticker);
                // Read back through getCurrentSticker rather than taking sticker directly. If that
                // is not a TextSticker, textsticker keeps its earlier value, and the null checks
                // below skip the styling when there is none.
                Sticker currentSticker = stickerview.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    textsticker = (TextSticker) currentSticker;
                }
                Typeface stickerTypeface = Typeface.createFromAsset(Maintext_Activity.this.getAssets(), "fonts/tattoofont4.ttf");
                if (textsticker != null) {
                    textsticker.setTypeface(stickerTypeface);
                }
                text_changes.setVisibility(View.VISIBLE);
                font_recycler_layout.setVisibility(View.VISIBLE);
                // The selected tab is drawn at 1.1x scale with its _1 background, and the others
                // go back to 1.0x and their plain backgrounds. Every handler that switches tabs
                // repeats this pattern.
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
                // A zero in any of the three shadow values swaps all three for 1, 2, 2 and stores
                // them, so no zero radius or offset is passed from here. With the field defaults
                // 8, 6, 6 the else branch runs and applies them as they are.
                if (shadowxvalue == 0 || shadowyvalue == 0 || shadowintvalue == 0) {
                    shadowintvalue = 1;
                    shadowxvalue = 2;
                    shadowyvalue = 2;
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }
                } else {
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }
                }

            } else {
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Launchpage.pushtofirebaseanalytics is called on every back press, including ones that
        // only close a panel.
        Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Start with Name in MainTextactivity Backpress Click", "Start with Name in MainTextactivity Backpress name click", "Backpress");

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
                // Leaving text mode swaps the apply button for the done button and slides the
                // bottom bar back in.
                text_changes.setVisibility(View.GONE);
                bottom_layout.startAnimation(slideUpAnimation);
                bottom_layout.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

                // Toggle: the fonts panel closes if it was open and opens otherwise.
                if (font_recycler_layout.getVisibility() == View.VISIBLE) {
                    font_recycler_layout.setVisibility(View.GONE);
                } else {
                    font_recycler_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shadow:
                // The offsets are stored as progress - 10, as the X and Y bar listeners do.
                shadowintvalue = shadowIntensitySeekBar.getProgress();
                shadowxvalue = shadowXSeekBar.getProgress() - 10;
                shadowyvalue = shadowYSeekBar.getProgress() - 10;
                // With the bars at their start positions 8, 6, 6 this stores radius 8 and offsets
                // -4, -4. This case only stores the values; the sticker changes when a shadow bar
                // or the shadow colour changes.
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
            // Gives each character of the current text sticker its own random colour.
            case R.id.text_multi_col:
                random_color_change();
                break;
            case R.id.done_button:
                // Logs the save button click before the canvas is captured.
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Start with Name in MainTextactivity Save Button Click", "Start with Name in MainTextactivity Save Button name click", "Button");

                // Editing is switched off on the tattoo and text stickers before the capture so
                // the saved image is taken from the unselected view, as hideview() does.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (stickerview != null) {
                    stickerview.setLocked(false);
                    stickerview.disable();
                }

                // The captured canvas is saved and its path kept in the shared
                // Resource_Class.filepath; the same path also goes to the share screen as the
                // filepath extra.
                Resource_Class.filepath = saveImageToExternalStorage(ConvertLayoutToBitmap(mainImageLayout));

                Intent intent = new Intent(Maintext_Activity.this, PhotoShare.class);
                intent.putExtra("filepath", Resource_Class.filepath);
                // No finish() follows, so this screen stays in the back stack under the share
                // screen.
                startActivity(intent);

                break;
            case R.id.apply_button:

                // Apply only acts in text mode. It closes every panel, resets the tab scales,
                // deselects the text sticker and returns to the bottom bar and done button. Tab
                // backgrounds are left as they are.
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
                    bottom_layout.startAnimation(slideUpAnimation);
                    bottom_layout.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_text:
                // Logs the text button click.
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Start with Name in MainTextactivity Name Button Click", "Start with Name in MainTextactivity Name Button name click", "Button");

                hideview();
                // The dialog is built only when the press animation ends. Each tap creates a new
                // Dialog, replacing the one from onCreate in text_dialog, and points
                // dialogEditText at the new dialog's field, which is the field dismissKeyboard
                // uses.
                Animation textAnim = AnimationUtils.loadAnimation(Maintext_Activity.this, R.anim.button_anim);
                ib_text.startAnimation(textAnim);
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        text_dialog = new Dialog(Maintext_Activity.this);
                        text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        text_dialog.setContentView(R.layout.custom_dialog_text);
                        text_dialog.setCancelable(false);
                        text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        text_dialog.getWindow().setGravity(Gravity.CENTER);
                        RelativeLayout relativeLayout = text_dialog.findViewById(R.id.dialog_layout);
                        dialogEditText = text_dialog.findViewById(R.id.edittext_dialog);
                        dialogEditText.requestFocus();
                        showKeyboard();
                        View doneTextButton = text_dialog.findViewById(R.id.donetext_button);
                        doneTextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty text only shows a toast and keeps the dialog open.
                                if (dialogEditText.getText().toString().equals("")) {
                                    Toast.makeText(Maintext_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                                } else {
                                    transparencyLayout.setVisibility(View.GONE);
                                    dismissKeyboard();
                                    text_dialog.dismiss();
                                    // The shadow bars and colour are reset before the new sticker
                                    // exists. A bar's listener fires only if its value actually
                                    // changes, and it then updates the shadow fields and restyles
                                    // whatever sticker stickerview reports as current before the
                                    // new one is added.
                                    shadowIntensitySeekBar.setProgress(8);
                                    shadowXSeekBar.setProgress(6);
                                    shadowYSeekBar.setProgress(6);
                                    shadow_color.setColor(Color.BLACK);
                                    String newText = dialogEditText.getText().toString();
                                    // Each added text sticker starts black with no pattern, a
                                    // black shadow of radius 8 at offsets 6, 6, centred, in the
                                    // fourth bundled font. resizeText runs after the text,
                                    // typeface and alignment are set.
                                    sticker = new TextSticker(Maintext_Activity.this);
                                    sticker.setText(newText);
                                    sticker.setTextColor(Color.BLACK);
                                    sticker.setTextShader(null);
                                    sticker.setShadowLayer(8, 6, 6, Color.BLACK);
                                    sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                                    sticker.setTypeface(Typeface.createFromAsset(Maintext_Activity.this.getAssets(), "fonts/tattoofont4.ttf"));
                                    sticker.resizeText();
                                    stickerview.setConstrained(true);
                                    // Constrained mode is set on the sticker view before the
                                    // sticker is added.
                                    stickerview.addSticker(sticker);
                                    Sticker currentSticker = stickerview.getCurrentSticker();
                                    if (currentSticker instanceof TextSticker) {
                                        textsticker = (TextSticker) currentSticker;
                                    }
                                    // This sticker opens text mode on the colour tab, unlike the
                                    // first sticker, which opens on fonts.
                                    bottom_layout.setVisibility(View.GONE);
                                    text_changes.setVisibility(View.VISIBLE);
                                    text_color_layout.setVisibility(View.VISIBLE);
                                    fonts.setScaleX(1.0f);
                                    fonts.setScaleY(1.0f);
                                    shadow.setScaleX(1.0f);
                                    shadow.setScaleY(1.0f);
                                    colors.setScaleX(1.1f);
                                    colors.setScaleY(1.1f);
                                    shaders.setScaleX(1.0f);
                                    shaders.setScaleY(1.0f);
                                    fonts.setBackgroundResource(R.drawable.shape5);
                                    colors.setBackgroundResource(R.drawable.shape4_1);
                                    shadow.setBackgroundResource(R.drawable.shape7);
                                    shaders.setBackgroundResource(R.drawable.shape1);
                                }
                            }
                        });
                        // The key listener is attached after show() and takes over back handling,
                        // since the dialog is not cancelable.
                        text_dialog.show();

                        // Back, on its release and only if not cancelled, closes just this dialog
                        // and the screen stays. Returning true marks every key event reaching this
                        // listener as handled.
                        text_dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                    dialogInterface.cancel();
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.ib_bg:
                // Logs the background button click.
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Start with Name in MainTextactivity Change Image Button Click", "Start with Name in MainTextactivity Change Image Button name click", "Button");

                hideview();
                Animation bgAnim = AnimationUtils.loadAnimation(Maintext_Activity.this, R.anim.button_anim);
                ib_bg.startAnimation(bgAnim);
                bgAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Opens the image picker with a resultfrom extra naming this caller; the
                        // picked image comes back as request 20 and is fitted to the area measured
                        // for the first image.
                        Intent intent = new Intent(Maintext_Activity.this, Select_Image_Activity.class);
                        intent.putExtra("resultfrom","maintextactivity");
                        startActivityForResult(intent, PICK_FROM_FILE2);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.ib_sticker:

                // Logs the tattoo button click.
                Launchpage.pushtofirebaseanalytics(getApplicationContext(), "Start with Name in MainTextactivity Tattoo Button Click", "Start with Name in MainTextactivity Tattoo Button name click", "Button");


                hideview();
                Animation stickerAnim = AnimationUtils.loadAnimation(Maintext_Activity.this, R.anim.button_anim);
                ib_sticker.startAnimation(stickerAnim);
                stickerAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Opens the tattoo picker with a requestfrom extra naming this caller; its
                        // choice comes back as request 30, read from
                        // Resource_Class.selectedsticker.
                        Intent intent = new Intent(Maintext_Activity.this, Tattoo_Activity.class);
                        intent.putExtra("requestfrom","maintextactivity");
                        startActivityForResult(intent, REQUEST_STICKER_ACTIVITY);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.img_back:
                // The back icon runs the same one-level-at-a-time back logic once its press
                // animation ends.
                Animation backAnim = AnimationUtils.loadAnimation(Maintext_Activity.this, R.anim.button_anim);
                backImageView.startAnimation(backAnim);
                backAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onBackPressed();
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintext);
        RelativeLayout adLayout = findViewById(R.id.ad_lay);
        // The banner loads only when a network is up and the application reports consent;
        // otherwise the ad area is hidden.
        if (isOnline() && application != null && application.getConsentStatus()) {
            loadbanner();
            adLayout.setVisibility(View.VISIBLE);
        }else{
            adLayout.setVisibility(View.GONE);
        }
        // Downloaded fonts live in a Fonts folder under .Downloads in the app's folder inside
        // internal files; the font list file sits in .Downloads as TattooMaker.txt.
        fontsDirectory = getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator + ".Downloads" + File.separator + "Fonts";
        more_fonts=findViewById(R.id.more_fonts);
        textFontRecycler = findViewById(R.id.text_font_recycler);
        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        textFontRecycler.setLayoutManager(fontLayoutManager);
        // The adapter reads the activity's font lists directly; a new adapter is set whenever
        // those lists are rebuilt, so the recycler picks up the new count.
        Font_Recycler_Adapter font_recycler_adapter = new Font_Recycler_Adapter(0, this, "ABC");
        textFontRecycler.setAdapter(font_recycler_adapter);

        textfilepath = getFilesDir() + File.separator + "Tattoo Name On My Photo Editor Maker" + File.separator + ".Downloads" + File.separator + "TattooMaker.txt";
        File textfile = new File(textfilepath);
        // More fonts does nothing when the list file is missing, and with no network it only shows
        // a toast. The download task gets myfontModels, which readFromFile fills below.
        more_fonts.setOnClickListener(v -> {
            if(textfile.exists()) {
                if (Resource_Class.isNetworkAvailable(Maintext_Activity.this)) {
                    new DonloadFont(myfontModels).execute();
                } else {
                    Toast.makeText(Maintext_Activity.this, "Please Check Network Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Downloaded fonts are listed before the folder is made; on a first run the folder is
        // missing, so both lists stay empty.
        getnamesandpaths();
        new File(fontsDirectory).mkdir();

        // Without the list file the more fonts button is hidden; with it, readFromFile decides
        // from the counts. readFromFile uses more_fonts and textFontRecycler, so they must be
        // found before this call.
        if(textfile.exists()){
            readFromFile("Fonts");
        }else{
            more_fonts.setVisibility(View.GONE);
        }
        maintextActivity = Maintext_Activity.this;
        stickerview = findViewById(R.id.sticker_view);
        text_changes = findViewById(R.id.text_changes);
        shaders_recycler_layout = findViewById(R.id.shaders_recycler_layout);
        text_color_layout = findViewById(R.id.text_color_layout);
        font_recycler_layout = findViewById(R.id.font_recycler_layout);
        text_shadow_layout = findViewById(R.id.text_shadow_layout);
        // An empty click listener makes the shadow panel clickable, so it takes taps itself
        // instead of letting them reach the views under it.
        text_shadow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fonts = findViewById(R.id.fonts);
        colors = findViewById(R.id.color);
        shadow = findViewById(R.id.shadow);
        shaders = findViewById(R.id.shaders);
        mainImageLayout = findViewById(R.id.mainimage_layout);
        imageView = findViewById(R.id.image_view);
        backImageView = findViewById(R.id.img_back);
        done = findViewById(R.id.done_button);
        applyButton = findViewById(R.id.apply_button);
        ib_text = findViewById(R.id.ib_text);
        ib_bg = findViewById(R.id.ib_bg);
        ib_sticker = findViewById(R.id.ib_sticker);
        bottom_layout = findViewById(R.id.bottom_layout);
        transparencyLayout = findViewById(R.id.transparency_layout);
        transparencySeekBar = findViewById(R.id.transparency_seekbar);
        sticker_layout = findViewById(R.id.sticker_layout);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        // All these buttons go to onClick above, which tells them apart by view id.
        fonts.setOnClickListener(Maintext_Activity.this);
        colors.setOnClickListener(Maintext_Activity.this);
        shadow.setOnClickListener(Maintext_Activity.this);
        shaders.setOnClickListener(Maintext_Activity.this);
        done.setOnClickListener(Maintext_Activity.this);
        applyButton.setOnClickListener(Maintext_Activity.this);
        backImageView.setOnClickListener(Maintext_Activity.this);
        ib_text.setOnClickListener(Maintext_Activity.this);
        ib_bg.setOnClickListener(Maintext_Activity.this);
        ib_sticker.setOnClickListener(Maintext_Activity.this);

        shadersRecycler = findViewById(R.id.shaders_recycler);
        LinearLayoutManager shadersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shadersRecycler.setLayoutManager(shadersLayoutManager);
        // Shader list built from the drawables in Resource_Class.shaders, with this activity as
        // its callback, so a tap arrives in onShadersClicked.
        MyAdapter adapter = new MyAdapter(this, Resource_Class.shaders, Temp_values.FrameType.SHADERS, 0);
        shadersRecycler.setAdapter(adapter);

        shadow_color = findViewById(R.id.text_color_shadow);
        shadowIntensitySeekBar = findViewById(R.id.shadow_intencity);
        shadowXSeekBar = findViewById(R.id.shadow_x);
        shadowYSeekBar = findViewById(R.id.shadow_y);

        ImageButton text_multi_col = findViewById(R.id.text_multi_col);
        text_multi_col.setOnClickListener(this);

        preview_textcolor = findViewById(R.id.preview_textcolor);
        // Colour bar for solid text colour, with 100 positions and an alpha bar.
        preview_textcolor.setMaxPosition(100);
        preview_textcolor.setShowAlphaBar(true);
        preview_textcolor.setThumbHeight(30);

        // The opening dialog asks for the first text before any image exists. Being not
        // cancelable, it closes only through its done button or through back, which the key
        // listener below turns into closing the whole screen.
        text_dialog = new Dialog(Maintext_Activity.this);
        text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        text_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        text_dialog.setContentView(R.layout.custom_dialog_text);
        text_dialog.setCancelable(false);
        text_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        text_dialog.getWindow().setGravity(Gravity.CENTER);
        RelativeLayout relativeLayout = text_dialog.findViewById(R.id.dialog_layout);
        dialogEditText = text_dialog.findViewById(R.id.edittext_dialog);
        // The text field is drawn in the same bundled font the first sticker will get.
        Typeface dialogTypeface = Typeface.createFromAsset(Maintext_Activity.this.getAssets(), "fonts/tattoofont4.ttf");
        dialogEditText.setTypeface(dialogTypeface);
        dialogEditText.requestFocus();
        showKeyboard();
        View doneTextButton = text_dialog.findViewById(R.id.donetext_button);
        doneTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast and keeps the dialog open.
                if (dialogEditText.getText().toString().equals("")) {
                    Toast.makeText(Maintext_Activity.this, "Fields are empty..", Toast.LENGTH_LONG).show();
                } else {
                    dismissKeyboard();
                    text_dialog.dismiss();
                    // The text is kept for onActivityResult, the image picker opens as request 10
                    // with a resultfrom extra naming this caller, and the ad area is made visible.
                    text = dialogEditText.getText().toString();
                    Intent intent = new Intent(Maintext_Activity.this, Select_Image_Activity.class);
                    intent.putExtra("resultfrom","maintextoncreate");
                    startActivityForResult(intent, PICK_FROM_FILE);
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        text_dialog.show();

        // Back released in the opening dialog cancels it and also finishes the screen, since there
        // is no text yet to place.
        text_dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dialogInterface.cancel();
                Maintext_Activity.this.finish();
            }
            return true;
        });

        // All three shadow bars run 0..20. Intensity 8 is used as the radius directly; the X and Y
        // position 6 becomes offset -4 through progress - 10. These setProgress calls come before
        // the listeners are attached, so they change no field.
        shadowIntensitySeekBar.setMax(20);
        shadowIntensitySeekBar.setProgress(8);
        shadowXSeekBar.setMax(20);
        shadowXSeekBar.setProgress(6);
        shadowYSeekBar.setMax(20);
        shadowYSeekBar.setProgress(6);
        shadow_color.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int position, int value, int color) {
                // Position 0 of the colour bar is ignored. Picking a shadow colour removes any
                // pattern fill from the sticker and then reapplies the shadow with the zero
                // fallback; e.g. the X bar at 10 gives offset 0, so the layer becomes radius 1,
                // offsets 2, 2 in the new colour, and the fields keep those values.
                if (position != 0) {
                    stickerview.setLocked(false);
                    Sticker currentSticker = stickerview.getCurrentSticker();
                    if (currentSticker instanceof TextSticker) {
                        textsticker = (TextSticker) currentSticker;
                    }
                    textsticker.setTextShader(null);
                    shadowcolorcode = color;
                    if (shadowxvalue == 0 || shadowyvalue == 0 || shadowintvalue == 0) {
                        shadowintvalue = 1;
                        shadowxvalue = 2;
                        shadowyvalue = 2;
                        if (textsticker != null) {
                            textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else {
                        if (textsticker != null) {
                            textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    }
                }
            }
        });

        shadowIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Intensity is the raw progress, 0..20, applied with the stored offsets and
                // colour. Unlike the colour bar, no zero fallback runs here. Exceptions are caught
                // and printed.
                try {
                    stickerview.setLocked(false);
                    shadowintvalue = progress;

                    Sticker currentSticker = stickerview.getCurrentSticker();
                    if (currentSticker instanceof TextSticker) {
                        textsticker = (TextSticker) currentSticker;
                    }
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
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
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                stickerview.setLocked(false);
                Sticker currentSticker = stickerview.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    textsticker = (TextSticker) currentSticker;
                }
                // progress + 10 - 20 is progress - 10, and the middle branch sets 0, the same
                // value at progress 10, so the offset is always progress - 10: 0 gives -10, 10
                // gives 0, 20 gives 10.
                if (progress < 10) {
                    shadowxvalue = progress + 10 - 20;
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }
                } else if (progress > 10) {
                    shadowxvalue = progress + 10 - 20;
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }
                } else {
                    shadowxvalue = 0;
                    if (textsticker != null) {
                        textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                    }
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
                    Sticker currentSticker = stickerview.getCurrentSticker();
                    if (currentSticker instanceof TextSticker) {
                        textsticker = (TextSticker) currentSticker;
                    }
                    // Same mapping as the X bar: progress 4 gives -6, 16 gives 6. Exceptions are
                    // caught and printed.
                    if (progress < 10) {
                        shadowyvalue = progress + 10 - 20;
                        if (textsticker != null) {
                            textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else if (progress > 10) {
                        shadowyvalue = progress + 10 - 20;
                        if (textsticker != null) {
                            textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
                        }
                    } else {
                        shadowyvalue = 0;
                        if (textsticker != null) {
                            textsticker.setShadowLayer(shadowintvalue, shadowxvalue, shadowyvalue, shadowcolorcode);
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

        // Solid colour: clears the random colours, drops any pattern fill and gives every
        // character a span of the picked colour, replacing an earlier multi-colour text. Empty
        // text gives a string with no spans; a null text passes null to setmulticolor.
        preview_textcolor.setOnColorChangeListener((position, value, color) -> {
            randomColors.clear();
            stickerview.setLocked(false);
            textsticker.setTextShader(null);
            Sticker currentSticker = stickerview.getCurrentSticker();
            if (currentSticker instanceof TextSticker) {
                textsticker = (TextSticker) currentSticker;
            }
            Spannable spannable = null;
            if (textsticker.getText() != null) {
                spannable = new SpannableString(textsticker.getText().toString());
                for (int i = 0; i < textsticker.getText().length(); i++) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
                    // Each span covers one character, [i, i+1), and EXCLUSIVE_EXCLUSIVE keeps it
                    // from growing over text inserted at its edges.
                    spannable.setSpan(foregroundSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // resizeText runs after the colouring, so the sticker is resized for the new text.
            textsticker.setmulticolor(spannable);
            textsticker.resizeText();
        });
        // Applies the bar to the image sticker in edit mode. If no image sticker has been added
        // yet, mCurrentView is null and the exception is caught and printed.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    mCurrentView.setTransparent(progress);
                    mCurrentView.invalidate();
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

        // A touch on the background image deselects both kinds of sticker and hides the
        // transparency bar on every event of the gesture. Returning true claims the whole gesture,
        // so its move and up events also arrive here.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                        stickerview.setLocked(false);
                        stickerview.disable();
                        text_changes.setVisibility(View.GONE);
                        bottom_layout.startAnimation(slideUpAnimation);
                        bottom_layout.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // The sticker view's callbacks keep textsticker pointed at the text sticker last zoomed,
        // flipped, dragged or clicked.
        stickerview.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textsticker = (TextSticker) sticker;
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    textsticker = (TextSticker) sticker;
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                // Dragging a sticker hides the transparency bar and takes the image sticker out of
                // edit mode, so the two kinds of sticker are not active at once.
                transparencyLayout.setVisibility(View.GONE);
                if (sticker instanceof TextSticker) {
                    textsticker = (TextSticker) sticker;
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Same deselection as a drag, before text mode is checked.
                transparencyLayout.setVisibility(View.GONE);
                if (sticker instanceof TextSticker) {
                    textsticker = (TextSticker) sticker;
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                // A click opens text mode on the fonts tab only when it is closed; a click while
                // it is open only updates textsticker.
                if (text_changes.getVisibility() == View.GONE) {
                    text_changes.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.GONE);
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
                    applyButton.setVisibility(View.VISIBLE);
                    done.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // After any delete, every panel closes and the screen returns to the bottom bar
                // and done button.
                font_recycler_layout.setVisibility(View.GONE);
                text_color_layout.setVisibility(View.GONE);
                text_shadow_layout.setVisibility(View.GONE);
                shaders_recycler_layout.setVisibility(View.GONE);
                text_changes.setVisibility(View.GONE);
                bottom_layout.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onShadersClicked(int position) {
        stickerview.setLocked(false);
        Sticker currentSticker = stickerview.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            textsticker = (TextSticker) currentSticker;
        }
        if (position == 0) {
            textsticker.setTextShader(null);
            if (textsticker != null) {
                textsticker.setShadowLayer(8, 6, 6, Color.BLACK);
            }
        } else {
            if (textsticker != null) {
                textsticker.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), Resource_Class.shaders[position]);
            textShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textsticker.setTextShader(textShader);
        }
    }

    /**
     * Gives each character its own random opaque colour, new on every tap. The colours are drawn
     * into randomColors first, one per character, then applied as one-character spans so that
     * entry i colours character i; e.g. ABC gets three colours on [0,1), [1,2) and [2,3). Any
     * pattern fill is removed first.
     */
    public void random_color_change() {
        randomColors.clear();
        stickerview.setLocked(false);
        Sticker currentSticker = stickerview.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            textsticker = (TextSticker) currentSticker;
        }
        textsticker.setTextShader(null);
        if (textsticker.getText() != null) {
            for (int i = 0; i < textsticker.getText().length(); i++) {
                int color = getRandomColor();
                randomColors.add(color);
            }
        }
        Spannable spannable = null;
        if (textsticker.getText() != null) {
            spannable = new SpannableString(textsticker.getText().toString());
            for (int i = 0; i < textsticker.getText().length(); i++) {
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(randomColors.get(i));
                spannable.setSpan(foregroundSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textsticker.setmulticolor(spannable);
        textsticker.resizeText();
    }

    /**
     * Reads the whole list file into one string, parses it as a JSON object and builds
     * myfontModels from the array under keyString, taking id and url from each entry. A failed
     * read leaves the string empty or partial; a failed parse leaves json as it was, and any
     * exception after that is caught by the last block, leaving the button state unchanged.
     */
    public void readFromFile(String keyString) {
        File myFile = new File(textfilepath);
        StringBuilder returnString = new StringBuilder();
        try (BufferedReader fReader = new BufferedReader(new FileReader(myFile))) {
            String line = null;
            while ((line = fReader.readLine()) != null) {
                returnString.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileContent = returnString.toString();
        try {
            json = new JSONObject(fileContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray = json.getJSONArray(keyString);
            myfontModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = object.getString("id");
                String url = object.getString("url");
                MyModel myModel = new MyModel();
                myModel.setId(id);
                myModel.setUrl(url);
                myfontModels.add(myModel);
            }
            // Only the counts are compared, not the names: e.g. 5 listed fonts with 3 files on
            // disk shows more fonts, while 5 with 5 reloads the lists, sets a new adapter and
            // hides the button.
            if(allfontpaths.size()==myfontModels.size()){
                getnamesandpaths();
                textFontRecycler.setAdapter(new Font_Recycler_Adapter(0, Maintext_Activity.this, "ABC"));
                more_fonts.setVisibility(View.GONE);
            }else{
                more_fonts.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state rather than forcing it open, with SHOW_IMPLICIT
     * as the show flag.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Adds a tattoo image over the canvas as a StickerImageView given mainImageLayout's current
     * width and height, filling sticker_layout, and makes it the one in edit mode through
     * setCurrentEdit. The transparency bar is shown when one is added and hidden when the last one
     * is deleted.
     */
    public void stickers(final Bitmap bitmap) {
        final StickerImageView stickerImage = new StickerImageView(this, mainImageLayout.getWidth(), mainImageLayout.getHeight());
        stickerImage.setImageBitmap(bitmap);
        if (transparencyLayout.getVisibility() == View.GONE) {
            transparencyLayout.setVisibility(View.VISIBLE);
        }
        stickerImage.setOperationListener(new StickerImageView.OperationListener() {
            @Override
            public void OnFlipClick(Bitmap bitmap) {
                // Flip mirrors the bitmap the sticker passes in and gives the mirrored copy back
                // to the same sticker.
                Bitmap flippedBitmap = flipImage(bitmap);
                stickerImage.setFlipBitmap(flippedBitmap);
            }

            @Override
            public void onDeleteClick() {
                sticker_layout.removeView(stickerImage);
                if (sticker_layout.getChildCount() == 0) {
                    transparencyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEdit(StickerImageView view) {
                // mCurrentView is set here, since stickers() ended in setCurrentEdit before any
                // callback could run. The bar then shows this sticker's own transparency instead
                // of being reset to 255 as in setCurrentEdit.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerImage;
                mCurrentView.setInEdit(true);
                transparencySeekBar.setProgress(mCurrentView.getTransparent());
                if (sticker_layout.getChildCount() == 0) {
                    transparencyLayout.setVisibility(View.GONE);
                } else if (transparencyLayout.getVisibility() == View.GONE) {
                    transparencyLayout.setVisibility(View.VISIBLE);
                }

                // Selecting an image sticker while text mode is open closes every text panel and
                // returns to the bottom bar, as apply does.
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
                    bottom_layout.startAnimation(AnimationUtils.loadAnimation(Maintext_Activity.this, R.anim.slide_up));
                    bottom_layout.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                }

                if (stickerview != null) {
                    stickerview.setLocked(false);
                    stickerview.disable();
                }
            }

            @Override
            public void onTop(StickerImageView view) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }
        });

        stickerImage.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The layout is redrawn with the new child before it takes edit mode.
        sticker_layout.addView(stickerImage);
        sticker_layout.invalidate();
        stickerImage.invalidate();
        setCurrentEdit(stickerImage);

    }

    /**
     * Lists the 24 bundled fonts first and the downloaded ones after, each label drawn in its own
     * font. Positions 0..23 load fonts/ plus fontFileNames[position] from assets; a position p
     * from 24 up loads the file allfontpaths[p - 24], e.g. 26 reads the third downloaded file.
     * lastclicked is the highlighted item, set to 0 each time an adapter is made.
     */
    class Font_Recycler_Adapter extends RecyclerView.Adapter<Font_Recycler_Adapter.MyViewHolder> {
        private final Context context;
        private int lastclicked;
        private final LayoutInflater inflater;

        public Font_Recycler_Adapter(int lastclicked, Context context, String sampleText) {
            this.lastclicked = lastclicked;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Reads allfontpaths on each call, so the count follows the activity's current list.
            return fontValues.length + allfontpaths.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int position) {
            Typeface typeface;
            if (position < fontValues.length) {
                Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]);
                myViewHolder.textView.setTypeface(tp);
            } else {
                int index = position - fontValues.length;
                typeface = Typeface.createFromFile(allfontpaths.get(index));
                myViewHolder.textView.setTypeface(typeface);
            }
            // A click highlights the item and sets the same font on the current text sticker.
            // notifyDataSetChanged rebinds every item, which clears the old highlight.
            myViewHolder.textView.setOnClickListener(view -> {
                lastclicked = position;
                notifyDataSetChanged();
                stickerview.setLocked(false);
                Sticker currentSticker = stickerview.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    textsticker = (TextSticker) currentSticker;
                }
                textsticker.setTypeface(mFont);
                if (position < fontValues.length) {
                    Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]);
                    textsticker.setTypeface(tp);
                } else {
                    int index = position - fontValues.length;
                    Typeface typeface1 = Typeface.createFromFile(allfontpaths.get(index));
                    textsticker.setTypeface(typeface1);
                }
            });
            // The selected item gets custombg_text and the others custombg_text2; the text stays
            // white in both.
            if (lastclicked == position) {
                myViewHolder.textView.setBackgroundResource(R.drawable.custombg_text);
                myViewHolder.textView.setTextColor(Color.WHITE);
            } else {
                myViewHolder.textView.setBackgroundResource(R.drawable.custombg_text2);
                myViewHolder.textView.setTextColor(Color.WHITE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycle_layout_text, null);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;

            MyViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.effect_text);
            }
        }
    }

    /**
     * Downloads the listed fonts that are not on disk yet, one after another on a background
     * thread, while a progress overlay covers the screen. Each file is saved under fontsDirectory
     * with its id as its name, which getnamesandpaths later lists. The lists, the button and the
     * adapter are updated only in onPostExecute, on the main thread.
     */
    public class DonloadFont extends AsyncTask<Object,Object,Object>{
        ArrayList<MyModel> models;
        KProgressHUD progressHud;

        DonloadFont(ArrayList<MyModel> models){
            this.models=models;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            for(int i=0;i<models.size();i++){
                MyModel model=myfontModels.get(i);
                // A font whose id is already among the listed file names is skipped, so a retry
                // fetches only the ones still missing.
                if(!allfontnames.contains(model.getId())){
                    File fontFile = new File(fontsDirectory+File.separator+model.getId());
                    try {
                        URL url = new URL(model.getUrl());
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        try (InputStream input = new BufferedInputStream(url.openStream());
                             OutputStream output = new FileOutputStream(fontFile)) {
                            // Copies the response in 1 KB chunks until read returns -1;
                            // try-with-resources closes both streams even when a read or write
                            // fails.
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                        }
                    } catch (Exception e) {
                        // A partial file would count as a downloaded font.
                        fontFile.delete();
                    }
                }}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressHud.dismiss();
            // The names and paths are reloaded and the adapter rebuilt so the new files show up
            // after the 24 bundled fonts. more_fonts is hidden, as in readFromFile, only when
            // every listed font is on disk.
            getnamesandpaths();
            if(allfontpaths.size()==myfontModels.size()){
                more_fonts.setVisibility(View.GONE);
            }else{
                // Fewer files than listed fonts after the downloads shows the network toast and
                // leaves more fonts visible for another try.
                Toast.makeText(Maintext_Activity.this, "Please Check Network Connection", Toast.LENGTH_SHORT).show();
            }
            textFontRecycler.setAdapter(new Font_Recycler_Adapter(0, Maintext_Activity.this, "ABC"));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is shown before the background work starts, with a half-dimmed backdrop,
            // and onPostExecute dismisses it.
            progressHud=KProgressHUD.create(Maintext_Activity.this)
                    .setStyle(KProgressHUD.Style.SPIN_DETERMINATE)
                    .setLabel("Downloading Fonts...")
                    .setCancellable(false)
                    .setDimAmount(0.5f);
            progressHud.show();

        }
    }

}
