/*
 * Drives the app's screens under Robolectric with native graphics to check how a background photo
 * reaches the two editors: from the gallery through Select_Image_Activity and the crop screen,
 * from the camera through CamActivity, and again on a later change of background. Each test starts
 * the activities itself and plays the system's part by answering their started intents with
 * receiveResult, in the order pick, then crop, then the result back to the opener. Screens hand
 * results on through static fields (Resource_Class.selectedsticker, Select_Image_Activity.sec_res,
 * CamActivity.tattoo_bitmap), which setUp resets, and through ShadowCamera's camera list. The
 * helpers at the end hold the shared steps: writing photos, answering picks, saving crops,
 * dragging and checking what an editor shows.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera.CamActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.TestSupport;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The photo under the tattoos: gallery, crop and camera, and each editor's change of background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSourceTest {

    /**
     * Resets the statics that screens hand photos through, so one test's photo cannot leak into
     * the next. It also gives a 60x60 green tattoo, which the camera test later finds in the
     * captured photo's centre.
     */
    @Before
    public void setUp() {
        Resource_Class.selectedsticker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Resource_Class.selectedsticker.eraseColor(Color.GREEN);
        Select_Image_Activity.sec_res = null;
        CamActivity.tattoo_bitmap = null;
        // Two cameras: id 0 faces back with orientation 90, and id 1 faces front with orientation
        // 270. Clearing first keeps the list at exactly these two on every run.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void tattooFirstGalleryOpensEditorWithPhotoAndTattoo() throws Exception {
        // In tattoo mode the screen offers the camera, and sticker index 2 must travel on to the
        // editor.
        Select_Image_Activity select = start(Select_Image_Activity.class, new Intent()
                .putExtra("resultfrom", "tattoo").putExtra("sticker", 2));
        assertEquals(View.VISIBLE, select.findViewById(R.id.camera_button).getVisibility());
        gallery(select, Uri.fromFile(photo("a.jpg", 300, 200)));

        // The editor intent is started after the crop result, with the mode renamed to
        // selecttattoo.
        Intent editor = shadowOf(select).getNextStartedActivity();
        assertEquals("selecttattoo", editor.getStringExtra("resultfrom"));
        assertEquals(2, editor.getIntExtra("sticker", -1));
        Main_Activity main = start(Main_Activity.class, editor);
        // 500 ms lets the editor load the photo and place the tattoo before the checks run.
        idle(500);
        assertShows(main, R.id.iv, R.id.image_layout, 300, 200);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.sticker_layout)).getChildCount());
    }

    @Test
    public void photoFirstThenBackgroundThroughSelectImage() throws Exception {
        // In secondpage mode the camera button is hidden, and here the photo arrives as a content
        // Uri rather than a file Uri.
        Select_Image_Activity select = start(Select_Image_Activity.class, new Intent().putExtra("resultfrom", "secondpage"));
        assertEquals(View.GONE, select.findViewById(R.id.camera_button).getVisibility());
        gallery(select, content(photo("b.jpg", 300, 200)));
        // The controller is kept so the editor can later be stopped and shown again with returnTo.
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        Main_Activity main = controller.get();
        idle(100);
        assertEquals("scndpagegallery", main.getIntent().getStringExtra("resultfrom"));
        // In this mode the editor itself goes straight on to start Tattoo_Activity.
        assertEquals(Tattoo_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertShows(main, R.id.iv, R.id.image_layout, 300, 200);

        // The bg button sends the editor back to Select_Image_Activity, this time in mainactivity
        // mode.
        click(main.findViewById(R.id.bg));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals("mainactivity", again.getStringExtra("resultfrom"));
        Select_Image_Activity second = start(Select_Image_Activity.class, again);
        gallery(second, Uri.fromFile(photo("c.jpg", 200, 300)));
        // In this mode the picker finishes and leaves the 200x300 photo in the static sec_res; the
        // editor shows it only after it is resumed.
        assertTrue(second.isFinishing());
        assertEquals(200, Select_Image_Activity.sec_res.getWidth());
        returnTo(controller);
        assertShows(main, R.id.iv, R.id.image_layout, 200, 300);
    }

    @Test
    public void nameFirstPhotoAndChangeOfBackground() throws Exception {
        // Maintext_Activity opens its name dialog first. After Done it asks Select_Image_Activity
        // for a photo in maintextoncreate mode.
        ActivityController<Maintext_Activity> controller = Robolectric.buildActivity(Maintext_Activity.class).setup();
        Maintext_Activity text = controller.get();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_dialog)).setText("Rose");
        ShadowDialog.getLatestDialog().findViewById(R.id.donetext_button).performClick();
        answerFromSelectImage(text, "maintextoncreate", photo("d.jpg", 300, 200));
        returnTo(controller);
        assertShows(text, R.id.image_view, R.id.mainimage_layout, 300, 200);

        // ib_bg asks again in maintextactivity mode, and the portrait 200x300 photo replaces the
        // landscape one.
        click(text.findViewById(R.id.ib_bg));
        answerFromSelectImage(text, "maintextactivity", photo("e.jpg", 200, 300));
        returnTo(controller);
        assertShows(text, R.id.image_view, R.id.mainimage_layout, 200, 300);
    }

    @Test
    public void cancelledPickOrCropChangesNothing() throws Exception {
        // Two cancels are checked in turn. A cancelled gallery starts no crop screen. A cancelled
        // crop returns RESULT_CANCELED, after which nothing starts and the picker stays open.
        Select_Image_Activity select = start(Select_Image_Activity.class, new Intent().putExtra("resultfrom", "maintextactivity"));
        select.findViewById(R.id.gallery_button).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(select).getNextStartedActivity());

        select.findViewById(R.id.gallery_button).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("f.jpg", 300, 200))));
        Intent crop = shadowOf(select).getNextStartedActivity();
        CropImage cropImage = start(CropImage.class, crop);
        cropImage.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
        shadowOf(select).receiveResult(crop, Activity.RESULT_CANCELED, shadowOf(cropImage).getResultIntent());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());
    }

    /** The frame in a 424x224 view over a 200x100 image: scale 2, image at (12, 12). */
    @Test
    public void cropFrameMovesResizesAndStaysInsideTheImage() throws Exception {
        // Aspect 0 leaves the frame free. Screen x = 12 + 2 * image x. The first drag moves the
        // top-left from image (0,0) to (100,25). The second shifts by -400 screen px but stops at
        // x 0, keeping width 100. The third pulls the bottom-right from screen (212,212) to image
        // (1,101): width is held at 24, the 48-px minimum, and the bottom is clamped to 100.
        CropImage free = cropScreen(photo("g.png", 200, 100), 0);
        View frame = free.findViewById(R.id.crop_view);
        drag(frame, 12, 12, 212, 62);       // top-left corner to the middle: (100, 25, 200, 100)
        drag(frame, 300, 150, -100, 150);   // move far left, stops at the edge: (0, 25, 100, 100)
        drag(frame, 212, 212, 14, 214);     // bottom-right corner: the minimum, 48 px on screen
        Bitmap out = saved(free, "g.png");
        // The result is 24 wide and 100 - 25 = 75 high; x 0 lies in the red left half.
        assertEquals(24, out.getWidth());
        assertEquals(75, out.getHeight());
        assertEquals(Color.RED, out.getPixel(0, 0));

        // Aspect 1 keeps a square. The top-left goes from screen (112,12) to (162,40), a pull of
        // 25 image px across and 14 down. That allows sides of 75 or 86, and 86 is kept, so the
        // frame becomes (64,14,150,100).
        CropImage square = cropScreen(photo("h.png", 200, 100), 1);   // starts at (50, 0, 150, 100)
        drag(square.findViewById(R.id.crop_view), 112, 12, 162, 40);  // the larger pull wins: 86
        out = saved(square, "h.png");
        assertEquals(86, out.getWidth());
        assertEquals(86, out.getHeight());
        // Pixel x 0 is image x 64, in the red half; pixel 85 is image x 149, in the blue half.
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(Color.BLUE, out.getPixel(85, 85));
    }

    @Test
    public void tattooCameraPreviewFlashSwitchAndCapture() throws Exception {
        // The camera button starts CamActivity in tattoocamera mode.
        Select_Image_Activity select = start(Select_Image_Activity.class, new Intent().putExtra("resultfrom", "tattoo"));
        select.findViewById(R.id.camera_button).performClick();
        Intent camIntent = shadowOf(select).getNextStartedActivity();
        assertEquals("tattoocamera", camIntent.getStringExtra("datafrom"));
        CamActivity cam = start(CamActivity.class, camIntent);

        // Each tap is checked against the next mode in this cycle, so the order of the array
        // matters.
        String[] modes = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF};
        for (String mode : modes) {
            cam.findViewById(R.id.img_flash).performClick();
            assertEquals(mode, cam.mCamera.getParameters().getFlashMode());
        }

        // The back camera is kept to check that it is released once the flip opens camera 1.
        Camera backCamera = cam.mCamera;
        click(cam.findViewById(R.id.flip_camera));
        assertTrue(shadowOf(backCamera).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera front = shadowOf(cam.mCamera);
        // Right after the flip the front camera is open, but it does not preview until its new
        // surface exists.
        assertFalse(front.isPreviewing());
        // The system creates the new preview's surface; the preview starts from its callbacks.
        SurfaceView preview = (SurfaceView) ((FrameLayout) cam.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, preview.getWidth(), preview.getHeight());
        assertTrue(front.isPreviewing());
        assertSame(holder, front.getPreviewDisplay());
        // setUp gave the front camera orientation 270; 90 is the display orientation expected for
        // it.
        assertEquals(90, front.getDisplayOrientation());

        // The shutter sound plays at full volume, then the user's volume comes back.
        AudioManager audio = (AudioManager) cam.getSystemService(Context.AUDIO_SERVICE);
        // The user's volume is 3 and the shutter clip lasts 300 ms. After 400 ms, past the clip's
        // end, the volume must be back to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The callback is a private field, so it is fetched by reflection and called as the camera
        // would call it.
        ReflectionHelpers.<Camera.ShutterCallback>getField(cam, "shutterCallback").onShutter();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle(400);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The crop is saved at once. The camera screen then starts the editor in camera mode and
        // finishes.
        cropAndSave(capture(cam));
        Intent editor = shadowOf(cam).getNextStartedActivity();
        assertEquals("camera", editor.getStringExtra("resultfrom"));
        assertTrue(cam.isFinishing());
        Bitmap photo = BitmapFactory.decodeFile(editor.getStringExtra("final_crop_image"));
        // The 640x480 shot comes back as 480x640, with its sides swapped. Its centre holds the
        // green tattoo, and a corner holds the grey of the shot.
        assertTrue(Color.green(photo.getPixel(240, 320)) > 240 && Color.red(photo.getPixel(240, 320)) < 20); // the tattoo
        assertEquals(0x88, Color.green(photo.getPixel(5, 5)), 8);                                          // the photo
        Main_Activity main = start(Main_Activity.class, editor);
        idle(100);
        assertShows(main, R.id.iv, R.id.image_layout, 480, 640);
    }

    /** A camera that another app holds: opening it fails, as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Set by a test to make every open throw. It is reset in a finally so later tests open
         * cameras normally.
         */
        static boolean busy;

        /**
         * While busy, throws the error the camera service gives; otherwise it defers to
         * ShadowCamera's open.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotOpenLeavesTheScreenToPauseAndResume() throws Exception {
        ActivityController<CamActivity> controller = Robolectric.buildActivity(CamActivity.class,
                new Intent().putExtra("datafrom", "tattoocamera")).setup();
        BusyCamera.busy = true;
        try {
            // The flip fails to open camera 1. Pausing and resuming with no camera open must not
            // throw.
            click(controller.get().findViewById(R.id.flip_camera));
            controller.pause().resume().pause();
        } finally {
            BusyCamera.busy = false;
        }
        // Once the camera is free, resume opens camera 1, the one the failed flip chose, and holds
        // it.
        controller.resume();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(controller.get().mCamera).isReleased());
    }

    @Test
    public void editorBackgroundsFromCameraAndSystemGallery() throws Exception {
        // An editor opened from the camera. Its bg button then goes back to the camera in
        // maincamera mode.
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class, new Intent()
                .putExtra("resultfrom", "camera").putExtra("final_crop_image", photo("i.jpg", 300, 200).getPath())).setup();
        Main_Activity main = controller.get();
        idle(100);
        click(main.findViewById(R.id.bg));
        Intent camIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("maincamera", camIntent.getStringExtra("datafrom"));
        CamActivity cam = start(CamActivity.class, camIntent);
        cropAndSave(capture(cam));
        assertTrue(cam.isFinishing());
        // The camera's crop result comes back through the static tattoo_bitmap, 640 high after the
        // shot's sides swap.
        assertEquals(640, CamActivity.tattoo_bitmap.getHeight());
        returnTo(controller);
        assertShows(main, R.id.iv, R.id.image_layout, 480, 640);

        main.onBackPressed();   // leaves the editor, which drops the camera's hand-off
        // An editor in selecttattoo mode. Its bg button starts the system gallery pick directly,
        // which gallery() answers without going through Select_Image_Activity.
        controller = Robolectric.buildActivity(Main_Activity.class, new Intent()
                .putExtra("resultfrom", "selecttattoo").putExtra("final_crop_image", photo("j.jpg", 300, 200).getPath())).setup();
        idle(100);
        click(controller.get().findViewById(R.id.bg));
        gallery(controller.get(), Uri.fromFile(photo("k.jpg", 200, 300)));
        returnTo(controller);
        assertShows(controller.get(), R.id.iv, R.id.image_layout, 200, 300);
    }

    // ---- the host's part and small steps ----

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds the activity and runs it through create, start and resume, then returns it
        // resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the posted and delayed tasks that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on an editor button: its click animation runs, then its action. */
    private static void click(View button) {
        button.performClick();
        idle(1000);
    }

    /** Back to an activity that other screens covered: it is stopped, then shown again. */
    private static void returnTo(ActivityController<?> controller) {
        // The activity runs the full stop-and-return sequence, as when a covering screen closes.
        controller.pause().stop().restart().start().resume();
        // A fresh layout pass lets the editor size its image area before assertShows reads the
        // layout params.
        controller.get().getWindow().getDecorView().requestLayout();
        idle(100);
    }

    /** A photo, left half red and right half blue, written where the gallery keeps it. */
    private static File photo(String name, int w, int h) throws Exception {
        // The whole bitmap is filled blue, then red is drawn clipped to the left half. For w 300,
        // x 0 to 149 is red and 150 to 299 is blue.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps colours exact for the crop test's pixel checks; every other name is saved
            // as JPEG at quality 95.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The same photo as a gallery provider's content Uri. */
    private static Uri content(File file) throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // The shadow resolver answers an open of this Uri with the file's bytes, as a media
        // provider would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** The system gallery answers activity's pick with uri; then the crop screen is saved as it opens. */
    private static void gallery(Activity activity, Uri uri) {
        // Editors have already started their pick from click(bg); only Select_Image_Activity needs
        // its gallery button pressed.
        if (activity instanceof Select_Image_Activity) {
            activity.findViewById(R.id.gallery_button).performClick();
        }
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The pick may come wrapped in a chooser. The inner intent is checked, but the result
        // answers the outer intent, the one the activity started.
        Intent inner = Intent.ACTION_CHOOSER.equals(pick.getAction()) ? pick.getParcelableExtra(Intent.EXTRA_INTENT) : pick;
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        assertEquals("image/*", inner.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        cropAndSave(activity);
    }

    /** The crop screen the activity opened: Save at once, and its result goes back. */
    private static void cropAndSave(Activity activity) {
        // Save is pressed with the frame as it opens. aspectX 0 confirms that a free crop was
        // asked for.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(0, crop.getIntExtra("aspectX", -1));
        CropImage cropImage = start(CropImage.class, crop);
        cropImage.findViewById(R.id.crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        assertNotNull(shadowOf(cropImage).getResultIntent());
        // The crop result is passed back by hand, together with the request intent the activity
        // started.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
    }

    /** Runs the Select_Image_Activity that host opened for its result, and returns that result. */
    private static void answerFromSelectImage(Activity host, String mode, File file) {
        // The mode is checked on the request. The picker's own result is then delivered to host as
        // though the picker had closed.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(mode, request.getStringExtra("resultfrom"));
        Select_Image_Activity select = start(Select_Image_Activity.class, request);
        gallery(select, Uri.fromFile(file));
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The camera delivers a 640x480 JPEG to the activity; returns once the crop screen is asked for. */
    private static CamActivity capture(CamActivity cam) throws Exception {
        // The shot is grey so the tattoo's green can be told apart from it later.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Camera.PictureCallback callback = ReflectionHelpers.getField(cam, "pictureCallback");
        callback.onPictureTaken(jpeg.toByteArray(), cam.mCamera);
        // Waits until an explicit intent, the crop screen's, has been started from the picture.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(cam).peekNextStartedActivity() != null
                && shadowOf(cam).peekNextStartedActivity().getComponent() != null));
        return cam;
    }

    private static CropImage cropScreen(File file, int aspect) {
        // Aspect 0 gives a free frame and 1 a square. The view is laid out at 424x224 by hand so
        // the crop test's screen geometry is fixed.
        CropImage crop = start(CropImage.class, new Intent().putExtra("image-path", file.getPath())
                .putExtra("aspectX", aspect).putExtra("aspectY", aspect));
        // 10 ms lets the crop screen load its image before the layout.
        idle(10);
        crop.findViewById(R.id.crop_view).layout(0, 0, 424, 224);
        return crop;
    }

    private static Bitmap saved(CropImage crop, String name) {
        crop.findViewById(R.id.crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop writes over the file it was given, so the same path is decoded to read the
        // result.
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getPath());
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, one move and up, at 0, 10 and 20 ms. The single move carries the whole
        // displacement in one step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The photo is shown at its size, in an image area of its own shape (the editors' fitting). */
    private static void assertShows(Activity activity, int imageId, int areaId, int w, int h) {
        // Example: a 300x200 photo in an area 600 wide needs a height of 400. A 200x300 photo in
        // an area 400 high needs a width of 400*200/300 = 266, by integer division.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
        assertEquals(w + "x" + h, shown.getWidth() + "x" + shown.getHeight());
        ViewGroup.LayoutParams area = activity.findViewById(areaId).getLayoutParams();
        assertTrue(area.width > 0);
        if (w > h) {
            assertEquals(area.width * h / w, area.height);
        } else {
            assertEquals(area.height * w / h, area.width);
        }
    }
}
