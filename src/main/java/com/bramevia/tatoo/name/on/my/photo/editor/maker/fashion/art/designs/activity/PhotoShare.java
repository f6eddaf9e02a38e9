package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations.ImageViewer;

import java.io.File;

/**
 * The result screen after a save: shows the picture at "filepath" and offers sharing it, viewing
 * it in ImageViewer's file mode, or going home.
 */
public class PhotoShare extends AppCompatActivity {

    private String filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_share);

        filepath = getIntent().getStringExtra("filepath");
        ImageView imageView = findViewById(R.id.share_image);
        imageView.setImageBitmap(BitmapFactory.decodeFile(filepath));

        findViewById(R.id.share_button).setOnClickListener(v -> share());
        findViewById(R.id.view_button).setOnClickListener(v -> {
            Intent intent = new Intent(PhotoShare.this, ImageViewer.class);
            intent.putExtra("from", "photoshare");
            intent.putExtra("filepath", filepath);
            startActivity(intent);
        });
        // Back to the existing home screen; the editors above it are closed.
        findViewById(R.id.home_button).setOnClickListener(v -> {
            Intent intent = new Intent(PhotoShare.this, Launchpage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
    }

    /** Sends the picture through the chooser as a content Uri the receiver may read. */
    private void share() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser)));
    }
}
