package com.syrira.syriraSDK.loyalty;

import android.graphics.Typeface;

import com.syrira.syriraSDK.Syrira;

import java.util.HashMap;

/**
 * The fonts the loyalty screens name (theme font names, text styles), read from the host app's
 * assets once each; a name the app has no font for stays null.
 */
public final class FontManager {
    private static FontManager instance;
    private final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public synchronized Typeface getFont(String name) {
        if (name == null) {
            return null;
        }
        // containsKey rather than a null check, so a name with no font is cached as null and not
        // looked up again.
        if (!fonts.containsKey(name)) {
            fonts.put(name, Syrira.getInstance().getTypeface(name));
        }
        return fonts.get(name);
    }
}
