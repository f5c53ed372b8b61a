package com.fensalia.makeme.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files in the public Pictures folder of external storage.
 */
public class ExtStorage {

    /**
     * Creates a new, empty, uniquely named file in Pictures/folderName with the format's
     * extension. Returns null when external storage is not mounted.
     */
    public static File getOutputPictureFile(String folderName, Bitmap.CompressFormat format) throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", "." + format.name().toLowerCase(Locale.US), folder);
    }
}
