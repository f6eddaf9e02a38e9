package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The crop screen. Started with "image-path" (the image, also where the crop is written), and
 * "aspectX" / "aspectY" (0 and 0 for a free frame). The callers' "scale" asks for scaling to an
 * output size, and none is given, so the crop keeps its pixels. Save writes the part inside the frame back to
 * "image-path" and returns RESULT_OK with an Intent holding "image-path"; Cancel and Back return
 * RESULT_CANCELED and leave the file as it was.
 */
public class CropImage extends Activity {
    /** Larger images are decoded at a power-of-two fraction so the long side stays at most this. */
    private static final int MAX_SIDE = 2048;

    private String imagePath;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        imagePath = getIntent().getStringExtra("image-path");
        cropView = findViewById(R.id.crop_view);

        Bitmap bitmap = imagePath == null ? null : loadUpright(imagePath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.photo_unreadable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));

        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        Bitmap.CompressFormat format = imagePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(imagePath)) {
            cropped.compress(format, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.photo_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("image-path", imagePath);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decodes path, sampled down while the long side is above MAX_SIDE, and turns it upright by
     * its EXIF orientation (a camera JPEG from the gallery is often stored sideways). Returns null
     * when the file is not an image.
     */
    private static Bitmap loadUpright(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // No readable EXIF block: the image is shown as stored.
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
