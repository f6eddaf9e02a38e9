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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's MediaStore (authority "media"): image rows held in memory. A row's
 * delete removes its file too, and a delete request is held until the "user" confirms it.
 */
public class TestMediaStore extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;
    /** The Uris of the last delete request the app asked the user to confirm. */
    public final List<Uri> deleteRequest = new ArrayList<>();

    /**
     * Registers a fresh store. FileProvider keeps each authority's roots in a static cache, which
     * would hold an earlier test's folders: it is emptied too.
     */
    public static TestMediaStore install() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return Robolectric.buildContentProvider(TestMediaStore.class).create("media").get();
    }

    /** Indexes a file as the media scanner does; returns its content Uri. */
    public Uri add(File file) {
        ContentValues row = new ContentValues();
        row.put(Media._ID, nextId);
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        rows.add(row);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, nextId++);
    }

    public List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ContentValues row : rows) {
            paths.add(row.getAsString(Media.DATA));
        }
        return paths;
    }

    /** The user allows the requested delete. */
    public void confirm() {
        for (Uri uri : deleteRequest) {
            delete(uri, null, null);
        }
    }

    /** A row id in the Uri and one "column=?" selection are all the app uses. */
    private static boolean matches(ContentValues row, Uri uri, String selection, String[] args) {
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last) && !last.equals(row.getAsString(Media._ID))) {
            return false;
        }
        return selection == null || args[0].equals(row.getAsString(selection.substring(0, selection.indexOf('=')).trim()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (matches(row, uri, selection, args)) {
                new File(row.getAsString(Media.DATA)).delete();
                it.remove();
                count++;
            }
        }
        return count;
    }

    /** MediaStore.createDeleteRequest: hands back the confirmation screen as a PendingIntent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        ClipData clip = extras.getParcelable("clip_data");
        deleteRequest.clear();
        for (int i = 0; i < clip.getItemCount(); i++) {
            deleteRequest.add(clip.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
