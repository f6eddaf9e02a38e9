/*
 * An in-memory ContentProvider registered under the "media" authority, holding each indexed image
 * as a ContentValues row. add() gives each file the next id and returns its content Uri. query and
 * delete pick rows through matches, and delete also removes the file. call records the Uris of a
 * delete request and returns a PendingIntent; tests read rows and deleteRequest directly.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stands in for the device's MediaStore (authority "media"): image rows held in memory. */
public class TestMediaStore extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    /**
     * Starts at 1 and only grows, so a later file always gets a larger id and ids are never
     * reused.
     */
    private long nextId = 1;
    /** The Uris of the last delete the app asked the user to allow. */
    final List<Uri> deleteRequest = new ArrayList<>();

    /** A fresh store; FileProvider's static cache of roots (an earlier test's folders) is emptied. */
    public static TestMediaStore install() throws Exception {
        // FileProvider keeps its resolved roots in a static map; clearing it by reflection stops
        // roots built from an earlier test's directories from being reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Creating it under "media" sends the app's MediaStore queries, deletes and calls here.
        return Robolectric.buildContentProvider(TestMediaStore.class).create("media").get();
    }

    /** Indexes a file as the media scanner does. */
    public Uri add(File file) {
        ContentValues row = new ContentValues();
        row.put(Media._ID, nextId);
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, file.getName());
        // The bucket is the parent folder's name, e.g. "Camera" for the file written outside the
        // app folder.
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        rows.add(row);
        // The id goes into the Uri before nextId increments, so the Uri and the row share one id.
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, nextId++);
    }

    /** A row id in the Uri and one "column=?" selection are all the app uses. */
    private static boolean matches(ContentValues row, Uri uri, String selection, String[] args) {
        // An all-digit last segment must equal the row's id; a collection Uri ends in a word, so
        // every row passes that test. A selection such as "_display_name = ?" is split at '=' to
        // get the column, compared with args[0]; a null selection matches every row.
        String last = uri.getLastPathSegment();
        return !(TextUtils.isDigitsOnly(last) && !last.equals(row.getAsString(Media._ID)))
                && (selection == null || args[0].equals(row.getAsString(selection.split("=")[0].trim())));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns come in projection order; a value missing from the row is null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (matches(row, uri, selection, args)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** Like MediaStore, removes the file with its row. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        // Iterates over a copy, so removing from rows cannot break the loop.
        for (ContentValues row : new ArrayList<>(rows)) {
            if (matches(row, uri, selection, args)) {
                new File(row.getAsString(Media.DATA)).delete();
                rows.remove(row);
            }
        }
        // The count of rows removed; 0 when nothing matched.
        return before - rows.size();
    }

    /** MediaStore.createDeleteRequest: the user's confirmation screen as a PendingIntent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ClipData clip = extras.getParcelable("clip_data");
        // Only the latest request is kept, in the order of the clip's items.
        deleteRequest.clear();
        for (int i = 0; i < clip.getItemCount(); i++) {
            deleteRequest.add(clip.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        // The PendingIntent carries an action only this code uses.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("test.media.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
