package com.fensalia.makeme.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the typeface of the text layers, loaded once from the app's assets.
 */
public class TypefaceTools {
    private static final String TEXT_FONT_ASSET = "fonts/text_layer.ttf";

    private static Typeface typeface;

    public static void initialize(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TEXT_FONT_ASSET);
        }
    }

    public static Typeface getTypeface() {
        return typeface;
    }
}
