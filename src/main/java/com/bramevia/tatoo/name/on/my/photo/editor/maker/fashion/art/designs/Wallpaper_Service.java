/*
 * Runs a live wallpaper that draws a centred background image and, on top of it, one animated
 * particle effect: snow, hearts, bubbles or rain. Each engine builds four particle lists and, on
 * every fifth frame, adds one particle to each list until it reaches the cap from
 * Wallpaper_Settings_Activity.bubblecount1; only the list picked by the "Heart_direction"
 * preference is drawn. Drawing runs as a loop through a Handler: onSurfaceCreated reads the canvas
 * size and sends the first DRAW_MSG, and each posted frame sends the next one. Touches go through
 * a GestureDetector, which marks nearby particles as touched and can open Launchpage on a double
 * tap. Preference changes are applied to the running engine through a registered listener.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity.Launchpage;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Bubble_to_up;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Heart_ToUp;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.PhotoRain;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Snow_Particles;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper.Wallpaper_Settings_Activity;

import java.util.ArrayList;

/**
 * bgBitmap is static, so every engine from this service draws the same background; a custom image
 * decoded by one engine replaces it for all of them.
 */
public class Wallpaper_Service extends WallpaperService {
    public static Bitmap bgBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {

        return new WallpaperEngine();
    }

    @SuppressLint({"NewApi", "WrongCall"})
    private class WallpaperEngine extends Engine implements GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener,
            SharedPreferences.OnSharedPreferenceChangeListener {
        // The only message code the handler acts on; each one draws one frame.
        private static final int DRAW_MSG = 0;
        private final int mDisplayWidth;
        private final int mDisplayHeight;
        private GestureDetector detector;
        boolean doubleTapEnabled;
        private Paint paint;
        boolean symbolHeartEnabled;
        // Read once in onSurfaceCreated and passed to each new particle; they stay 0 until the
        // surface exists, which is why the draw loop only starts there.
        private int heightOfCanvas, widthOfCanvas;
        // Frame counter that paces particle spawning; it starts at -1 so the first frame sees 0
        // and spawns at once.
        private int count;
        private Heart_ToUp heart;
        private ArrayList<Heart_ToUp> heartList;
        private ArrayList<Bubble_to_up> bubbleList;
        private Bitmap bubbleBitmap;
        private Bubble_to_up bubble;
        private PhotoRain m_photo_rain;
        private ArrayList<PhotoRain> rainList;
        private Snow_Particles m_snow_particle;
        private ArrayList<Snow_Particles> snowList;
        // Position of the latest down event, -1 before the first touch; touched particles are
        // moved with these coordinates on each frame.
        private float touchX, touchY;
        // Parsed from "Heart_direction": 0 draws snow, 1 hearts, 2 bubbles, 3 rain, and any other
        // number draws only the background.
        private int effectType;
        private String effectTypeValue;
        private int m_size;
        private Bitmap heartBitmap;
        private int bubble_size;

        WallpaperEngine() {
            // The display size is captured once, and drawBackground uses it to centre the
            // background image.
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            mDisplayWidth = metrics.widthPixels;
            mDisplayHeight = metrics.heightPixels;
        }

        Bubble_to_up lastBubble = null;

        // Calls setCount on every particle in all four lists when the "bubblenumber" preference
        // changes; the bubble list is walked twice.
        private void bubbleCount() {
            for (Heart_ToUp l_temp : heartList) {
                l_temp.setCount();
            }
            for (Bubble_to_up l_temp : bubbleList) {
                l_temp.setCount();
            }
            for (PhotoRain l_temp : rainList) {
                l_temp.setCount();
            }
            for (Snow_Particles l_temp : snowList) {
                l_temp.setCount();
            }
            for (Bubble_to_up l_temp : bubbleList) {
                l_temp.setCount();
            }
        }

        // Paints the canvas white, then draws the background centred on the display, so any area
        // the image does not cover stays white.
        private void drawBackground(Canvas canvas) {
            int w = bgBitmap.getWidth();
            int h = bgBitmap.getHeight();

            canvas.drawColor(Color.parseColor("#ffffff"));

             // Integer division happens before the float conversion; for a 1080-wide display and a
             // 1000-wide image, left is (1080 - 1000) / 2 = 40. An image larger than the display
             // gets a negative offset and is cropped equally on both sides.
             float left = (mDisplayWidth - w) / 2;
             float top = (mDisplayHeight - h) / 2;
            canvas.drawBitmap(bgBitmap, left, top, null);
        }

        // Draws one frame: it may spawn particles, locks the canvas, draws the background and the
        // chosen effect, then posts the frame and schedules the next one.
        private void drawPaper() {

            // The wrap at 10000 keeps the spawn spacing even, because 10000 is a multiple of 5:
            // after a spawn at 9995, count goes 9999 → 10000 → 0, and 0 % 5 == 0 spawns again five
            // frames later.
            count++;
            if (count >= 10000)
                count = 0;

            if (symbolHeartEnabled) {
                if (count % 5 == 0) {
                    // All four lists fill on the same schedule whatever effectType is, so changing
                    // the effect shows a list that is already full.
                    if (bubbleList.size() < Wallpaper_Settings_Activity.bubblecount1) {
                        Bubble_to_up l_temp = new Bubble_to_up(bubbleBitmap,
                                heightOfCanvas, widthOfCanvas);
                        lastBubble = l_temp;
                        bubbleList.add(l_temp);
                    }
                }

                if (count % 5 == 0 && heartList.size() < Wallpaper_Settings_Activity.bubblecount1) {
                    Heart_ToUp l_temp = new Heart_ToUp(heartBitmap,
                            heightOfCanvas, widthOfCanvas, bubble_size);
                    heartList.add(l_temp);
                }
                if (count % 5 == 0 && snowList.size() < Wallpaper_Settings_Activity.bubblecount1) {
                    // Snow and rain decode a new bitmap from resources for each particle, while
                    // hearts and bubbles share the bitmaps decoded in onCreate.
                    Snow_Particles l_temp = new Snow_Particles(BitmapFactory.decodeResource(getResources(), R.drawable.snowflake0),
                            heightOfCanvas, widthOfCanvas);
                    snowList.add(l_temp);
                }
                if (count % 5 == 0 && rainList.size() < Wallpaper_Settings_Activity.bubblecount1) {
                    PhotoRain l_temp = new PhotoRain(BitmapFactory.decodeResource(getResources(), R.drawable.rainbig),
                            widthOfCanvas, heightOfCanvas);
                    rainList.add(l_temp);
                }
            }

            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                holder = getSurfaceHolder();
                // If lockCanvas returns null, the next call throws and is caught, and the finally
                // block then skips the repost, so no new frame is scheduled until onSurfaceCreated
                // sends DRAW_MSG again.
                canvas = holder.lockCanvas();
                canvas.drawRGB(0, 0, 0);

                drawBackground(canvas);


                // effectType selects which particle effect is drawn
                if (symbolHeartEnabled)
                    switch (effectType) {
                        case 0:
                            // The loop bound is the smaller of the cap and the list size, so
                            // lowering the cap hides extra particles without removing them; with a
                            // cap of 20 and 30 snowflakes, only the first 20 are moved and drawn.
                            m_size = Math.min(Wallpaper_Settings_Activity.bubblecount1,
                                    snowList.size());
                            for (int i = 0; i < m_size; i++) {
                                m_snow_particle = snowList.get(i);
                                if (m_snow_particle.isTouched()) {
                                    m_snow_particle.handleTouched(touchX, touchY);
                                } else {
                                    m_snow_particle.handleFalling(true);
                                }
                                m_snow_particle.drawLeaf(canvas, paint);
                            }
                            break;
                        case 1:
                            m_size = Math.min(Wallpaper_Settings_Activity.bubblecount1, heartList.size());
                            for (int i = 0; i < m_size; i++) {
                                heart = heartList.get(i);
                                if (heart.isTouched()) {
                                    heart.handleTouched(touchX, touchY);
                                } else {
                                    heart.handleFalling(true);
                                }
                                heart.drawLeaf(canvas, paint);
                            }
                            break;
                        case 2:
                            m_size = Math.min(Wallpaper_Settings_Activity.bubblecount1, bubbleList.size());
                            for (int i = 0; i < m_size; i++) {
                                bubble = bubbleList.get(i);
                                if (bubble.isTouched()) {
                                    bubble.handleTouched(touchX, touchY);
                                } else {
                                    bubble.handleFalling(false);
                                }
                                bubble.drawLeaf(canvas, paint);
                            }
                            break;
                        case 3:
                            m_size = Math.min(Wallpaper_Settings_Activity.bubblecount1, rainList.size());
                            for (int i = 0; i < m_size; i++) {
                                m_photo_rain = rainList.get(i);
                                if (m_photo_rain.isTouched()) {
                                    m_photo_rain.handleTouched(touchX, touchY);
                                } else {
                                    m_photo_rain.handleFalling(true);
                                }
                                m_photo_rain.drawLeaf(canvas, paint);
                            }
                            break;
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // A canvas that was locked is always posted, even after an exception while
                // drawing, so the surface is released and the loop goes on.
                try {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                        // Each posted frame queues the next one 1 ms later; this chain is the
                        // animation loop, and removeMessages in onDestroy breaks it.
                        mHandler.sendEmptyMessageDelayed(DRAW_MSG, 1);
                    }
                } catch (Exception  e) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The lists must exist before the first DRAW_MSG or touch event, because drawPaper and
            // onDown read them without null checks.
            bubbleList = new ArrayList<Bubble_to_up>();
            snowList = new ArrayList<Snow_Particles>();
            rainList = new ArrayList<PhotoRain>();
            heartList = new ArrayList<Heart_ToUp>();
            heartBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.loveup);
            // The default background is decoded only when no engine has set bgBitmap yet, so it is
            // loaded at most once per process.
            if (bgBitmap == null)
                bgBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.main_background2);


            paint = new Paint();
            paint.setAntiAlias(true);
            count = -1;
            // Because this engine also implements OnDoubleTapListener, the GestureDetector uses it
            // for double-tap callbacks as well as for onDown.
            detector = new GestureDetector(this);
            touchX = touchY = -1;
            bubbleBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.waterbubble_2);


            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            prefs.registerOnSharedPreferenceChangeListener(this);
            prefs.getBoolean(
                    "sparkle", true);
            doubleTapEnabled = prefs.getBoolean("double_tap", false);
            prefs.getString("wq", "0");
            // The effect number is stored as a string and read with Integer.parseInt, so a value
            // that is not a decimal number throws NumberFormatException here.
            effectTypeValue = prefs.getString("Heart_direction", "0");
            if (effectTypeValue != null) {
                effectType = Integer.parseInt(effectTypeValue);
            }
            symbolHeartEnabled = prefs.getBoolean("symbolheart", true);
            // keep the default background when no custom image can be decoded
            Bitmap wallImage = BitmapFactory.decodeFile(prefs.getString("wallimage", null));
            if (wallImage != null)
                bgBitmap = wallImage;

            // Without this call the engine receives no onTouchEvent, so taps and double taps would
            // never reach the detector.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            // Clears any queued frame so that drawPaper does not run after the engine is gone;
            // unregistering stops preference callbacks into this engine.
            mHandler.removeMessages(DRAW_MSG);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        public boolean onDoubleTap(MotionEvent e) {

            if (doubleTapEnabled) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context rather than from an activity.
                Intent i = new Intent(getApplicationContext(),
                        Launchpage.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            // Returning false leaves the event unconsumed; the launch above still happens whenever
            // double tap is enabled.
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {

            return false;
        }

        // Stores the touch point and marks every heart, bubble and snow particle whose centre lies
        // near it as touched; rain particles are not tested here.
        public boolean onDown(MotionEvent e) {
            touchX = e.getX();
            touchY = e.getY();
            Heart_ToUp bird;
            float birdD_Width, birdD_Height;
            float birdx, birdy;
            int size = Math.min(Wallpaper_Settings_Activity.bubblecount1, heartList.size());
            for (int i = 0; i < size; i++) {
                bird = heartList.get(i);
                // A particle's centre is its x/y plus half its bitmap size; a heart at x = 200
                // with a 60 px bitmap has centre x 230, so a touch at x = 320 is 90 px away.
                birdD_Width = bird.getBitmap().getWidth() / 2f;
                birdD_Height = bird.getBitmap().getHeight() / 2f;
                birdx = bird.getX() + birdD_Width;
                birdy = bird.getY() + birdD_Height;

                // Hearts use a 100 px square window around the touch, and bubbles and snow use 80
                // px; the example above (90 px) hits a heart but would miss a bubble. Particles
                // that are already touched are skipped.
                if (!bird.isTouched() && Math.abs(birdx - touchX) <= 100
                        && Math.abs(birdy - touchY) <= 100) {
                    if (birdx != touchX)
                        bird.setTouched(true);
                }

            }
            Bubble_to_up bird1;
            size = Math.min(Wallpaper_Settings_Activity.bubblecount1, bubbleList.size());
            for (int i = 0; i < size; i++) {
                bird1 = bubbleList.get(i);
                birdD_Width = bird1.getBitmap().getWidth() / 2f;
                birdD_Height = bird1.getBitmap().getHeight() / 2f;
                birdx = bird1.getX() + birdD_Width;
                birdy = bird1.getY() + birdD_Height;

                if (!bird1.isTouched() && Math.abs(birdx - touchX) <= 80
                        && Math.abs(birdy - touchY) <= 80) {
                    if (birdx != touchX)
                        bird1.setTouched(true);
                }

            }
            Snow_Particles bird2;
            size = Math.min(Wallpaper_Settings_Activity.bubblecount1, snowList.size());
            for (int i = 0; i < size; i++) {
                bird2 = snowList.get(i);
                birdD_Width = bird2.getBitmap().getWidth() / 2f;
                birdD_Height = bird2.getBitmap().getHeight() / 2f;
                birdx = bird2.getX() + birdD_Width;
                birdy = bird2.getY() + birdD_Height;

                if (!bird2.isTouched() && Math.abs(birdx - touchX) <= 80
                        && Math.abs(birdy - touchY) <= 80) {
                    if (birdx != touchX)
                        bird2.setTouched(true);
                }

            }
            // Returning true reports the down event as handled.
            return true;
        }

        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        // Applies a changed preference to the running engine without restarting it; keys not
        // listed here are ignored.
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            switch (key) {
                case "sparkle":
                    prefs.getBoolean(key, true);
                    break;
                case "symbolheart":
                    symbolHeartEnabled = prefs.getBoolean(
                            key, true);
                    // Turning the effect off stops both spawning and drawing in drawPaper and
                    // empties the bubble, rain and snow lists.
                    if (!symbolHeartEnabled) {

                        bubbleList.removeAll(bubbleList);

                        rainList.removeAll(rainList);
                        snowList.removeAll(snowList);
                    }
                    break;
                case "wq":
                    prefs.getString(key, "0");
                    break;
                case "Heart_direction":
                    effectTypeValue = prefs.getString(key, "0");
                    if (effectTypeValue != null) {
                        effectType = Integer.parseInt(effectTypeValue);
                    }
                    break;
                // Only the per-particle setCount calls run here; the cap itself is read from
                // Wallpaper_Settings_Activity.bubblecount1 on every frame and touch.
                case "bubblenumber":
                    bubbleCount();
                    break;
                case "double_tap":
                    doubleTapEnabled = prefs.getBoolean(key, false);
                    break;
            }
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {

            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(SurfaceHolder holder) {

            super.onSurfaceCreated(holder);
            try {
                // The canvas is locked once only to learn its size, and it must be posted back
                // before the draw loop locks it again.
                Canvas c = holder.lockCanvas();
                heightOfCanvas = c.getHeight();
                widthOfCanvas = c.getWidth();
                holder.unlockCanvasAndPost(c);
                // Starts the draw loop; from here on, each frame schedules the next one.
                mHandler.sendEmptyMessage(DRAW_MSG);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {

            super.onSurfaceDestroyed(holder);
        }

        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Passes the event to the GestureDetector, which in turn calls onDown and onDoubleTap
            // on this engine.
            detector.onTouchEvent(event);

        }

        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }

        // Handles DRAW_MSG by drawing one frame; an exception is printed rather than rethrown, so
        // it does not crash the wallpaper process.
        private Handler mHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {

                    switch (msg.what) {
                        case DRAW_MSG:
                            drawPaper();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                               float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {


        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
}
