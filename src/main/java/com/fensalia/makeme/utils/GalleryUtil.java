package com.fensalia.makeme.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The gallery's side of the app's pictures: the media scanner and the media provider.
 */
public class GalleryUtil {

    /**
     * Asks the media scanner to index the file at path.
     */
    public static void addPic(Context context, String path) {
        addPic(context, new File(path), null);
    }

    /**
     * Asks the media scanner to index file; listener gets its content URI.
     */
    public static void addPic(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
    }

    /**
     * The file path of the picked image's content URI, or null when the provider has no row.
     */
    public static String getPathFromImageMedia(ContentResolver contentResolver, Intent data) {
        return getPath(contentResolver, data.getData());
    }

    /**
     * Whether uri still resolves to a file that exists; false for a null uri.
     */
    public static boolean isContentUriFileExists(ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = getPath(contentResolver, uri);
        return path != null && new File(path).exists();
    }

    private static String getPath(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
