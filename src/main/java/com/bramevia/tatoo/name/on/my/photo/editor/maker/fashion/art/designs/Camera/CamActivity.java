/*
 * Shows a live camera preview with a tattoo sticker overlay, captures a photo, merges the overlay
 * into it and sends the result through a crop screen. onResume opens the camera and attaches a
 * CamPreview, and onPause stops and releases it. The capture button calls takePicture with
 * shutterCallback and pictureCallback. pictureCallback rotates the photo and overlay, combines
 * them in getMaskedBitmap and writes captureFile, then CameraImage runs galleryCropImage, crop1
 * and startCropImage in that order. onActivityResult routes the cropped file by the "datafrom"
 * extra. mCamera, cameraFacing, mCurrentView, captureFile and mFileTemp are shared across these
 * steps.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Sticker_View.StickerImageView;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Main_Activity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CamActivity extends Activity {
    /**
     * Recomputed after every camera open; it decides whether flashButton is visible.
     */
    boolean hasFlash;
    /**
     * Camera id passed to Camera.open. Only 0 and 1 are used, and pictureCallback picks its
     * rotation angles from this value.
     */
    int cameraFacing;
    /**
     * Flash cycle state: 1 is the starting state (flash off), 2 means ON was just set, and 3 means
     * AUTO was just set.
     */
    private int cam_flash;
    /**
     * Holds the last upright composite, which is the bitmap written to captureFile.
     */
    public static Bitmap result_bitmap;
    FrameLayout previewLayout;
    CamPreview cameraPreview;
    FrameLayout frameContainer;
    ImageView captureButton;
    ImageView flipCameraButton;

    /**
     * Opened in onResume and switchCamera, released in onPause.
     */
    public Camera mCamera;
    int imageWidth;
    int imageHeight;
    RelativeLayout stickerLayout;
    int stickerId;
    MediaPlayer shutterPlayer;
    /**
     * Set once a flip has run, so onResume reopens cameraFacing instead of resetting to camera 0.
     */
    boolean switchPending = false;
    ImageView flashButton;
    ImageView soundButton;
    boolean soundEnabled;
    /**
     * Sticker currently in edit. The seek bar's transparency applies to it, and pictureCallback
     * does nothing unless it is non-null.
     */
    private StickerImageView mCurrentView;
    /**
     * Filled with the cropped image when the screen was opened with "maincamera".
     */
    public static Bitmap tattoo_bitmap = null;
    SeekBar tattooSeekBar;
    /**
     * Request code for the crop screen, matched again in onActivityResult.
     */
    private final int RESULT_CROP = 30;
    /**
     * Input file for the crop screen in the external cache dir; its path is read back after
     * cropping.
     */
    private File mFileTemp;
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * The "datafrom" extra. After a crop, only "tattoocamera" and "maincamera" lead anywhere; any
     * other value leaves the screen open.
     */
    String dataSource;
    /**
     * Written in pictureCallback and deleted once a crop result has been routed.
     */
    private File captureFile;
    /**
     * Toggles between camera ids 0 and 1, but only when findFrontCameraId returns exactly 1. For
     * example, a front camera at index 1 toggles, while one at index 0 or none at all (-1) shows
     * the toast. In each branch the old preview is stopped and detached before the other id is
     * opened, then a new CamPreview is attached.
     */
    public void switchCamera() {
        int frontCameraId = findFrontCameraId();
            if (frontCameraId == 1) {
                if (cameraFacing == 0) {
                    cameraFacing = 1;
                    cameraPreview.stop();
                    previewLayout.removeView(cameraPreview);
                    cameraPreview = null;
                    mCamera = Camera.open(cameraFacing);
                    cameraPreview = new CamPreview(CamActivity.this, mCamera, CamPreview.LayoutMode.FitToParent);
                    previewLayout.addView(cameraPreview);
                    // The icon shows the facing just opened, and flash support is queried again
                    // for the new camera.
                    flipCameraButton.setImageResource(R.drawable.front_camera);
                    hasFlash = hasFlash();
                    if (hasFlash) {
                        flashButton.setVisibility(View.VISIBLE);
                    } else if (!hasFlash) {
                        flashButton.setVisibility(View.GONE);
                    }
                } else if (cameraFacing == 1) {
                    cameraFacing = 0;
                    cameraPreview.stop();
                    previewLayout.removeView(cameraPreview);
                    cameraPreview = null;
                    mCamera = Camera.open(cameraFacing);
                    cameraPreview = new CamPreview(CamActivity.this, mCamera, CamPreview.LayoutMode.FitToParent);
                    previewLayout.addView(cameraPreview);
                    flipCameraButton.setImageResource(R.drawable.back_camera);
                    hasFlash = hasFlash();
                    if (hasFlash) {
                        flashButton.setVisibility(View.VISIBLE);
                    } else if (!hasFlash) {
                        flashButton.setVisibility(View.GONE);
                    }
                }
        }
        else {
            Toast.makeText(CamActivity.this, "oops your device has no front camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the JPEG bytes from takePicture. It then composites the overlay only when a sticker
     * is selected, saves the result and starts the crop.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // getMaskedBitmap reads these to scale the composite back to the captured size.
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (mCurrentView != null) {
                // The sticker leaves edit mode before stickerLayout is drawn into a bitmap, so the
                // overlay is captured in its non-edit state.
                mCurrentView.setInEdit(false);
                Matrix overlayRotation = new Matrix();
                // Turns the screen-shaped overlay by 90 (facing 1) or 270 (facing 0);
                // uprightRotation below turns the composite by the opposite angle, so the two
                // always sum to 360.
                if (cameraFacing == 1) {
                    overlayRotation.postRotate(90);
                } else if (cameraFacing == 0) {
                    overlayRotation.postRotate(270);
                }
                Bitmap stickerBitmap = captureScreen(stickerLayout);
                stickerBitmap = Bitmap.createBitmap(stickerBitmap, 0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight(), overlayRotation, true);
                // For facing 1 the rotation is replaced by a mirror then preRotate(180). Traced on
                // a point, (x,y) is rotated to (-x,-y) then mirrored to (x,-y), a top-to-bottom
                // flip. For facing 0 the photo goes on as decoded.
                Matrix photoTransform = new Matrix();
                if (cameraFacing == 1) {
                    photoTransform.postRotate(90);
                    if (cameraFacing == 1) {
                        photoTransform = new Matrix();
                        Matrix matrixMirrorY = new Matrix();
                        float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                        matrixMirrorY.setValues(mirrorY);
                        photoTransform.postConcat(matrixMirrorY);
                        photoTransform.preRotate(180);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), photoTransform, true);
                } else if (cameraFacing == 0) {
                    photoTransform.postRotate(270);
                }
                // The result has the captured photo's size, with the overlay drawn on top.
                Bitmap overBitmap = getMaskedBitmap(bitmap, stickerBitmap);
                mCamera.stopPreview();
                Matrix uprightRotation = new Matrix();
                // Example: a 4000x3000 back-camera composite rotated by 90 becomes 3000x4000
                // portrait, matching the screen orientation the overlay was taken in.
                if (cameraFacing == 0) {
                    uprightRotation.postRotate(90);
                    result_bitmap = Bitmap.createBitmap(overBitmap, 0, 0, overBitmap.getWidth(), overBitmap.getHeight(), uprightRotation, false);
                } else if(cameraFacing == 1) {
                    uprightRotation.postRotate(270);
                    result_bitmap = Bitmap.createBitmap(overBitmap, 0, 0, overBitmap.getWidth(), overBitmap.getHeight(), uprightRotation, false);
                }

                // The file holds JPEG data despite its .png name. BitmapFactory decodes by
                // content, so galleryCropImage still reads it.
                captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/test/.temp.png");
                // Creates Pictures/test when it is missing; the returned flag is ignored, and a
                // failure surfaces in the write below.
                captureFile.getParentFile().mkdirs();
                // A photo that cannot be saved is reported, and no crop starts on a missing file.
                try (FileOutputStream stream = new FileOutputStream(captureFile)) {
                    // Quality 90 of 100; the bitmap is written straight to the file stream.
                    result_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(CamActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                String imagePath = captureFile.getAbsolutePath();
                // Crop preparation runs in an AsyncTask while a progress dialog blocks input.
                new CameraImage(CamActivity.this,imagePath).execute();
            }
        }
    };

    /**
     * Runs at the moment of capture, before pictureCallback receives the data.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // The music stream is raised to its maximum without any UI (flag 0), since
            // MediaPlayer.create plays on that stream. The user's volume comes back once the
            // sound has played, and the player is then released.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            if (soundEnabled) {
                shutterPlayer = MediaPlayer.create(CamActivity.this, R.raw.camera_sound);
                shutterPlayer.setOnCompletionListener(player -> {
                    player.release();
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                });
                shutterPlayer.start();
            } else if (!soundEnabled) {
                shutterPlayer = MediaPlayer.create(CamActivity.this, R.raw.camera_sound);
                shutterPlayer.stop();
                shutterPlayer.release();
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_layout);
        previewLayout = findViewById(R.id.preview);
        frameContainer = findViewById(R.id.frame_layout);
        stickerLayout = findViewById(R.id.sticker_layout);
        flipCameraButton = findViewById(R.id.flip_camera);
        captureButton = findViewById(R.id.captureimage);
        flashButton = findViewById(R.id.img_flash);
        soundButton = findViewById(R.id.img_sound);
        tattooSeekBar = findViewById(R.id.tattoo_seekbar);
        // 255 is fully opaque and matches the value setCurrentEdit gives each new sticker.
        tattooSeekBar.setProgress(255);

        getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT);

        cam_flash = 1;
        soundEnabled = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dataSource = getIntent().getStringExtra("datafrom");
        // Adds the selected tattoo and makes it current, so mCurrentView is set before any
        // capture.
        stickers(Resource_Class.selectedsticker);

        flipCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation rotation = AnimationUtils.loadAnimation(CamActivity.this, R.anim.button_anim);
                flipCameraButton.startAnimation(rotation);
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The switch runs only after the button animation ends. The flag makes
                        // later onResume calls reopen the chosen facing.
                        switchPending = true;
                        try {
                            switchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Animation bounce = AnimationUtils.loadAnimation(CamActivity.this, R.anim.bounce);
                    captureButton.startAnimation(bounce);
                    // The raw callback is null, so only the shutter and JPEG callbacks fire. A
                    // RuntimeException from takePicture, including a null mCamera, is caught here.
                    mCamera.takePicture(shutterCallback, null, pictureCallback);
                }
                catch (RuntimeException e){
                    e.printStackTrace();
                }
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click applies the next mode: state 1 sets ON, 2 sets AUTO and 3 sets OFF.
                // Parameters are read, changed and written back each time.
                if (cam_flash == 1) {
                    flashButton.setImageResource(R.drawable.flash_on);
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(p);
                    cam_flash = 2;
                } else if (cam_flash == 2) {
                    flashButton.setImageResource(R.drawable.flash_auto);
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    mCamera.setParameters(p);
                    cam_flash = 3;
                } else if (cam_flash == 3) {
                    flashButton.setImageResource(R.drawable.flash_off);
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                    cam_flash = 1;
                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundEnabled) {
                    soundButton.setImageResource(R.drawable.sound_off);
                    soundEnabled = false;
                } else if (!soundEnabled) {
                    soundButton.setImageResource(R.drawable.sound_on);
                    soundEnabled = true;
                }
            }
        });

        tattooSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        // Progress 0 to 255 becomes the current sticker's transparency, and
                        // invalidate redraws it.
                        mCurrentView.setTransparent(progress);
                        mCurrentView.invalidate();
                    }
                });
    }

    /**
     * Computes the clockwise preview rotation from the sensor orientation and the display
     * rotation. Front cameras get the angle negated to cancel their mirroring. Example: front
     * sensor 270 at ROTATION_90 gives (270+90)%360=0, then (360-0)%360=0. Back sensor 90 at
     * ROTATION_0 gives (90-0+360)%360=90.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped and detached before release, and the camera is opened again in
        // onResume. There is no preview when the camera failed to open.
        if (mCamera != null) {
            if (cameraPreview != null) {
                cameraPreview.stop();
                previewLayout.removeView(cameraPreview);
            }
            cameraPreview = null;
            // mCamera still refers to the released camera until onResume assigns a newly opened
            // one.
            mCamera.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (switchPending) {
            try {
                mCamera = Camera.open(cameraFacing);
                setCameraDisplayOrientation(CamActivity.this, cameraFacing, mCamera);
                cameraPreview = new CamPreview(CamActivity.this, mCamera, CamPreview.LayoutMode.FitToParent);
                mCamera.startPreview();
                mCamera.setPreviewDisplay(cameraPreview.getHolder());
                previewLayout.addView(cameraPreview);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            try{
                cameraFacing = 0;
                mCamera = Camera.open(0);
                setCameraDisplayOrientation(CamActivity.this, cameraFacing, mCamera);
                cameraPreview = new CamPreview(CamActivity.this, mCamera, CamPreview.LayoutMode.FitToParent);
                mCamera.startPreview();
                mCamera.setPreviewDisplay(cameraPreview.getHolder());
                previewLayout.addView(cameraPreview);
                mCamera.startPreview();

            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        // hasFlash returns false when mCamera is null, which hides the flash button.
        hasFlash = hasFlash();
        if (hasFlash) {
            flashButton.setVisibility(View.VISIBLE);
        } else if (!hasFlash) {
            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the bitmap in a StickerImageView that fills and centres in stickerLayout, wires its
     * delete, edit, top and flip events, and makes it the current sticker.
     */
    public void stickers(Bitmap currentTattoo){
            final StickerImageView sticker = new StickerImageView(this);
            sticker.setImageBitmap(currentTattoo);
            sticker.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onDeleteClick() {
                    stickerLayout.removeView(sticker);
                }

                @Override
                public void onEdit(StickerImageView view) {
                    // Moves edit mode from the previous sticker to this one, and the seek bar
                    // shows this sticker's transparency.
                    mCurrentView.setInEdit(false);
                    mCurrentView = sticker;
                    mCurrentView.setInEdit(true);
                    tattooSeekBar.setProgress(mCurrentView.getTransparent());
                }

                @Override
                public void onTop(StickerImageView sticker) {
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);
                    }
                }

                @Override
                public void OnFlipClick(Bitmap flip) {
                    // The sticker gets a horizontally mirrored copy made by flipImage.
                    Bitmap flipped = flipImage(flip);
                    sticker.setFlipBitmap(flipped);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            sticker.setLayoutParams(lp);
            stickerLayout.addView(sticker);
            stickerLayout.invalidate();
            sticker.invalidate();
            setCurrentEdit(sticker);
    }

    /**
     * mCurrentView is assigned before setProgress, so the seek bar listener, which writes to
     * mCurrentView, updates the new sticker. Each new sticker starts at 255.
     */
    private void setCurrentEdit(StickerImageView sticker) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = sticker;
        mCurrentView.setInEdit(true);
        tattooSeekBar.setProgress(255);
        mCurrentView.setTransparent(tattooSeekBar.getProgress());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. It returns null when v is null
     * or when an Exception is thrown, for example by a zero width or height.
     */
    public Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            System.gc();
        }
        return screenshot;
    }

    public Bitmap flipImage(Bitmap source){
        // Matrix for flipping
        Matrix matrixFlip = new Matrix();
        // A scale of -1 on x mirrors left to right; the new bitmap is filtered.
        matrixFlip.preScale(-1.0f, 1.0f);

        // Flip image
        Bitmap resultBitmap = Bitmap.createBitmap(source, 0, 0, source .getWidth(), source .getHeight(), matrixFlip, true);
        return resultBitmap;

    }

    /**
     * Example: a 1920x1080 rotated overlay and a 4000x3000 photo. The photo is scaled to
     * 1920x1080, the overlay is drawn over it, and the result is scaled to 4000x3000, so a photo
     * with a different aspect ratio is stretched to the overlay's shape.
     */
    public Bitmap getMaskedBitmap(Bitmap imgBitmap, Bitmap frameBitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // scale the photo to the overlay's size
        Bitmap scaledPhoto = Bitmap.createScaledBitmap(imgBitmap, frameBitmap.getWidth(), frameBitmap.getHeight(), true);
        Bitmap output = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // prepare canvas for transfer
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(scaledPhoto, 0, 0, paint);
        // draw the overlay on top of the photo
        canvas.drawBitmap(frameBitmap, 0, 0,paint);
        Bitmap result = Bitmap.createScaledBitmap(output, imageWidth, imageHeight, true);
        return result;
    }

    @SuppressLint("StaticFieldLeak")
    public class CameraImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        Context context;
        String imagePath;
        CameraImage(Context context, String imagePath){
            this.context = context;
            this.imagePath = imagePath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            galleryCropImage(imagePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }

    /**
     * Decodes the saved photo in two passes, first only its bounds and then a subsampled bitmap
     * whose longer side stays near 1000 px. Example: 4000x3000 gives 4000/1000=4, and 4000/4=1000
     * is not above 1000, so the sample size is 4 and the result is 1000x750. BitmapFactory rounds
     * other values down to a power of two.
     */
    private void galleryCropImage(String image_path) {
        try {
            mFileTemp = new File(getExternalCacheDir(),TEMP_PHOTO_FILE_NAME);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this flag, decodeFile only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image_path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            options.inJustDecodeBounds = false;
            if (Math.max(width, height) > 1000) {
                options.inSampleSize = Math.max(width, height) / 1000;
                if (Math.max(width, height) / options.inSampleSize > 1000) {
                    options.inSampleSize++;
                }
            } else {
                options.inSampleSize = 1;
            }

            Bitmap photo = BitmapFactory.decodeFile(image_path, options);
            // When decoding fails, no crop starts and nothing is reported.
            if (null != photo) {
                crop1(photo);
            }


        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, "your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-encodes the bitmap as PNG, which ignores the quality value, writes it to mFileTemp
     * through copyStream and then launches the crop. Any exception is printed and no crop starts.
     */
    private void crop1(Bitmap photo) {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 0, ba);
            byte[] byte_arr = ba.toByteArray();

            ByteArrayInputStream bs = new ByteArrayInputStream(byte_arr);
            FileOutputStream fs;

            fs = new FileOutputStream(mFileTemp);
            copyStream(bs, fs);

            // Both streams are closed before the crop screen reads the file.
            fs.close();
            bs.close();
            startCropImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the temp file path and crop extras to CropImage; its answer returns under
     * RESULT_CROP.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);

        startActivityForResult(intent, RESULT_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CROP) {
                if (data != null) {
                    if (dataSource.equals("tattoocamera")) {
                        try {
                            Intent i = new Intent(CamActivity.this, Main_Activity.class);
                            i.putExtra("resultfrom", "camera");
                            i.putExtra("sticker",stickerId);
                            i.putExtra("final_crop_image", mFileTemp.getAbsolutePath());
                            startActivity(i);
                            captureFile.delete();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dataSource.equals("maincamera")) {
                        try {
                            tattoo_bitmap = BitmapFactory.decodeFile(mFileTemp
                                    .getAbsolutePath());
                            captureFile.delete();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when there is no camera, no current flash mode, or no supported-mode list, and
     * when that list is empty or only "off". Example: ["off"] gives false, while ["off","on"]
     * gives true. An exception from getParameters leaves the list null, so the result is false.
     */
    public boolean hasFlash() {
        List<String> flashModes=null;
        try {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }

            flashModes = parameters.getSupportedFlashModes();
        } catch (Exception e){
            e.printStackTrace();
        }

        if (flashModes == null || flashModes.isEmpty() || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the first camera index whose facing is front, or -1 when none is. switchCamera
     * toggles only when the result is exactly 1.
     */
    int findFrontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                return camIdx;
            }
        }
        return -1;
    }
}
