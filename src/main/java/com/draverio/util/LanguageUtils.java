package com.draverio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * LanguageUtils: app language
 *
 */
public class LanguageUtils {

    /**
     * Sets the default locale and the resources' configuration, so strings loaded afterwards are
     * in lang ("en", "vi").
     */
    public static void configLanguageApp(Context context, String lang) {
        try {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
