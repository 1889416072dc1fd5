package com.draverio.textstyle;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces: fonts from assets, each loaded once and shared.
 *
 */
public class Typefaces {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * assetPath is relative to the assets folder; null when the font cannot be loaded.
     */
    public static synchronized Typeface get(Context context, String assetPath) {
        try {
            if (!cache.containsKey(assetPath)) {
                cache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
            }
            return cache.get(assetPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
