/*
 * install registers this provider under MediaStore.AUTHORITY, so content resolver queries on media
 * URIs reach query here. The @Implements shadow sends scanFile calls here as well. Both sides
 * share the static paths list, in which a row's id is its index. Clearing the list in install
 * starts each test with no rows.
 */
package com.fensalia.makeme.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's media provider (rows with a _data column) and, as a shadow, the media scanner,
 * which adds a row for each scanned file and calls back with its content URI.
 */
@Implements(MediaScannerConnection.class)
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, because scanFile runs without a provider instance. The tests read the list directly.
     */
    static final List<String> paths = new ArrayList<>();

    static void install() {
        paths.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    static Uri add(String path) {
        paths.add(path);
        // Ids follow insertion order: the first path gets .../media/0, the second .../media/1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1);
    }

    @Implementation
    protected static void scanFile(Context context, String[] scanned, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : scanned) {
            Uri uri = add(path);
            // The callback is null when GalleryUtil.addPic is called with only a path.
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // An id outside the list returns an empty cursor. moveToFirst then fails, so
        // GalleryUtil.getPath returns null, and a URI whose row is gone counts as missing.
        int id = (int) ContentUris.parseId(uri);
        if (id >= 0 && id < paths.size()) {
            cursor.addRow(new Object[]{paths.get(id)});
        }
        return cursor;
    }

    /**
     * The remaining provider operations return fixed values: no type, no inserted row, nothing
     * deleted or updated.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
