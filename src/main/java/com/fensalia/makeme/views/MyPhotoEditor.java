package com.fensalia.makeme.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fensalia.makeme.utils.TypefaceTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo whole, scaled to fit, with text and image layers over it. Layers keep their
 * bounds in the photo's own pixels, so a saved image matches the screen. A new or moved layer
 * stays pending, and follows a drag, until confirm() keeps it or cancel() drops it.
 */
public class MyPhotoEditor extends View {
    private static final String TAG = MyPhotoEditor.class.getSimpleName();

    /**
     * On-screen size of a new text layer's letters; the stroke keeps them readable on any photo.
     */
    private static final float TEXT_SIZE_DP = 36;
    private static final float TEXT_STROKE_DP = 3;
    private static final int SAVE_QUALITY = 90;

    private static class Layer {
        final Bitmap bitmap;
        final RectF bounds;

        Layer(Bitmap bitmap, RectF bounds) {
            this.bitmap = bitmap;
            this.bounds = bounds;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap photo;
    /** Confirmed layers, bottom first. */
    private final List<Layer> layers = new ArrayList<Layer>();
    private Layer pending;
    /** Bounds of the pending layer before its move; null for a new layer. */
    private RectF pendingOrigin;
    private boolean changed;
    private float lastTouchX;
    private float lastTouchY;

    public MyPhotoEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagePath(String imagePath) {
        photo = BitmapFactory.decodeFile(imagePath);
        invalidate();
    }

    public void addTextLayer(String text) {
        float photoPxPerDp = getPhotoPxPerDp();
        float stroke = TEXT_STROKE_DP * photoPxPerDp;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(TypefaceTools.getTypeface());
        textPaint.setTextSize(TEXT_SIZE_DP * photoPxPerDp);
        textPaint.setStrokeWidth(stroke);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        Bitmap bitmap = Bitmap.createBitmap(
                (int) Math.ceil(textPaint.measureText(text) + 2 * stroke),
                (int) Math.ceil(metrics.descent - metrics.ascent + 2 * stroke),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(text, stroke, stroke - metrics.ascent, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, stroke, stroke - metrics.ascent, textPaint);
        addPendingLayer(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * @param assetPath a path from the assets root, such as imagePacks/pack/file.png
     */
    public void addLayerFromAsset(String assetPath) {
        Bitmap bitmap;
        try {
            InputStream in = getContext().getAssets().open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + assetPath, e);
            return;
        }
        float photoPxPerDp = getPhotoPxPerDp();
        addPendingLayer(bitmap, bitmap.getWidth() * photoPxPerDp, bitmap.getHeight() * photoPxPerDp);
    }

    private void addPendingLayer(Bitmap bitmap, float width, float height) {
        float centreX = photo.getWidth() / 2f;
        float centreY = photo.getHeight() / 2f;
        pending = new Layer(bitmap, new RectF(centreX - width / 2, centreY - height / 2,
                centreX + width / 2, centreY + height / 2));
        pendingOrigin = null;
        invalidate();
    }

    /**
     * Makes the top layer pending again, to be dragged. With no layer there is nothing to move.
     */
    public void move() {
        if (!layers.isEmpty()) {
            pending = layers.remove(layers.size() - 1);
            pendingOrigin = new RectF(pending.bounds);
        }
    }

    public void confirm() {
        if (pending != null) {
            changed |= pendingOrigin == null || !pendingOrigin.equals(pending.bounds);
            layers.add(pending);
            pending = null;
            invalidate();
        }
    }

    /**
     * Drops a pending new layer, or puts a moved one back where it was.
     */
    public void cancel() {
        if (pending != null && pendingOrigin != null) {
            pending.bounds.set(pendingOrigin);
            layers.add(pending);
        }
        pending = null;
        invalidate();
    }

    /**
     * Whether a change was confirmed since the photo was opened or last saved.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Writes the photo with its confirmed layers, at the photo's own resolution, into file.
     */
    public boolean saveImage(File file, Bitmap.CompressFormat format) {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        drawPhoto(new Canvas(result), false);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!result.compress(format, SAVE_QUALITY, out)) {
                    return false;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return false;
        }
        changed = false;
        return true;
    }

    /**
     * View pixels per photo pixel; 1 until both are known.
     */
    private float getScale() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
    }

    /**
     * Photo pixels that one dp on the screen covers, so that a new layer is readable there.
     */
    private float getPhotoPxPerDp() {
        return getResources().getDisplayMetrics().density / getScale();
    }

    private void drawPhoto(Canvas canvas, boolean withPending) {
        canvas.drawBitmap(photo, 0, 0, bitmapPaint);
        for (Layer layer : layers) {
            canvas.drawBitmap(layer.bitmap, null, layer.bounds, bitmapPaint);
        }
        if (withPending && pending != null) {
            canvas.drawBitmap(pending.bitmap, null, pending.bounds, bitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null) {
            return;
        }
        float scale = getScale();
        canvas.save();
        canvas.translate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        drawPhoto(canvas, true);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pending == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = getScale();
            pending.bounds.offset((event.getX() - lastTouchX) / scale, (event.getY() - lastTouchY) / scale);
            invalidate();
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }
}
