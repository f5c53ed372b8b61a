/*
 * Lists the asset folder's file names once, when the adapter is built, and serves each position as
 * the asset path "folder/name". getView decodes that path into a square ImageView, reusing a
 * recycled cell when the grid passes one in. If listing fails, the grid shows no cells.
 */
package com.fensalia.makeme.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One grid cell for each file of an asset folder, showing its image. Items are the asset paths.
 */
public class ImageAdapter extends BaseAdapter {
    private static final String TAG = ImageAdapter.class.getSimpleName();

    private final Context context;
    private final String packFolder;
    /**
     * Starts as an empty array, so getCount returns 0 rather than failing when the listing in the
     * constructor throws.
     */
    private String[] fileNames = new String[0];

    public ImageAdapter(Context context, String packFolder) {
        this.context = context;
        this.packFolder = packFolder;
        try {
            fileNames = context.getAssets().list(packFolder);
        } catch (IOException e) {
            Log.e(TAG, "cannot list " + packFolder, e);
        }
    }

    @Override
    public int getCount() {
        return fileNames.length;
    }

    @Override
    public Object getItem(int position) {
        // getView opens this same string. For example, folder "imagePacks/heads" and file
        // "square_head.png" give "imagePacks/heads/square_head.png".
        return packFolder + "/" + fileNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell gets its size and scale type set; a recycled cell keeps the settings it
        // was created with.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 96 dp in pixels, so a density of 1.5 gives a 144 x 144 pixel cell.
            int side = (int) (96 * context.getResources().getDisplayMetrics().density);
            // A grid is an AbsListView, so the cell's layout params must be of that type.
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        try {
            InputStream in = context.getAssets().open((String) getItem(position));
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + getItem(position), e);
            // Clears the image so that a recycled cell does not keep showing another position's
            // picture.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
