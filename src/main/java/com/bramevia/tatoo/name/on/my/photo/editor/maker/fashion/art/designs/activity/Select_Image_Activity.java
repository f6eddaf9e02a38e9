package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Camera.CamActivity;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chooses the photo under the tattoos: the system gallery (and, for "resultfrom" = "tattoo", the
 * camera screen). A gallery image is copied to a cache file and cropped; the crop is then handed on
 * by "resultfrom":
 * "tattoo" -> Main_Activity "selecttattoo" (with "sticker"), "secondpage" -> Main_Activity
 * "scndpagegallery", "mainactivity" -> sec_res and finish, "maintextoncreate" / "maintextactivity"
 * -> RESULT_OK with "final_crop_image" and finish. A cancelled pick or crop changes nothing.
 */
public class Select_Image_Activity extends AppCompatActivity {
    /** The cropped photo for Main_Activity's onResume ("mainactivity" mode). */
    public static Bitmap sec_res;

    private static final int PICK_FROM_GALLERY = 1;
    private static final int RESULT_CROP = 2;

    private String resultFrom;
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_activity);
        resultFrom = getIntent().getStringExtra("resultfrom");
        cropFile = new File(getCacheDir(), "selected_photo.jpg");

        findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, PICK_FROM_GALLERY);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Select_Image_Activity.this, R.string.photo_no_gallery, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only the tattoo-first path offers the camera: its overlay is the tattoo already chosen
        // in the picker (Resource_Class.selectedsticker).
        View cameraButton = findViewById(R.id.camera_button);
        cameraButton.setVisibility("tattoo".equals(resultFrom) ? View.VISIBLE : View.GONE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Select_Image_Activity.this, CamActivity.class);
                intent.putExtra("datafrom", "tattoocamera");
                intent.putExtra("sticker", getIntent().getIntExtra("sticker", -1));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_FROM_GALLERY) {
            // The picked image may be a content Uri that is only readable now, so it is copied
            // into the cache before the crop screen opens on that copy.
            try {
                copyToCropFile(data == null ? null : data.getData());
            } catch (IOException | SecurityException e) {
                Toast.makeText(this, R.string.photo_unreadable, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("image-path", cropFile.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);
            startActivityForResult(intent, RESULT_CROP);
        } else if (requestCode == RESULT_CROP) {
            deliver(cropFile.getAbsolutePath());
        }
    }

    private void copyToCropFile(Uri uri) throws IOException {
        InputStream input = uri == null ? null : getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("no image in the answer");
        }
        try (InputStream in = input; OutputStream out = new FileOutputStream(cropFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Hands the cropped photo at path to the screen this one was opened for. */
    private void deliver(String path) {
        switch (String.valueOf(resultFrom)) {
            case "tattoo": {
                Intent intent = new Intent(this, Main_Activity.class);
                intent.putExtra("resultfrom", "selecttattoo");
                intent.putExtra("final_crop_image", path);
                intent.putExtra("sticker", getIntent().getIntExtra("sticker", -1));
                startActivity(intent);
                break;
            }
            case "secondpage": {
                Intent intent = new Intent(this, Main_Activity.class);
                intent.putExtra("resultfrom", "scndpagegallery");
                intent.putExtra("final_crop_image", path);
                startActivity(intent);
                break;
            }
            case "mainactivity":
                sec_res = BitmapFactory.decodeFile(path);
                finish();
                break;
            case "maintextoncreate":
            case "maintextactivity": {
                Intent result = new Intent();
                result.putExtra("final_crop_image", path);
                setResult(RESULT_OK, result);
                finish();
                break;
            }
        }
    }
}
