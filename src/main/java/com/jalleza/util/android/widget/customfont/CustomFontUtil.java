/*
 * Loads every .ttf and .otf file in the assets folder fonts when the class is first used, and
 * caches each Typeface under its file name behind a SoftReference. getFontTypeface takes a name
 * without extension and looks it up in that cache. If memory pressure has cleared the reference,
 * it rebuilds the Typeface from the asset. BaseApplication.getInstance() must be ready before
 * first use.
 */
package com.jalleza.util.android.widget.customfont;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CustomFontUtil {

    private CustomFontUtil() {
        // do nothing
    }

    private static final String TAG = CustomFontUtil.class.getName();
    /**
     * Keys are full file names such as title.ttf. Only the static block adds keys; getFontTypeface
     * only replaces their values.
     */
    private static HashMap<String, SoftReference<Typeface>> FONTS = new HashMap<String, SoftReference<Typeface>>();

    static {
        try {
            final AssetManager am = BaseApplication.getInstance().getAssets();
            String[] names = am.list("fonts");
            if (null != names) {
                for (String name : names) {
                    if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                        SoftReference<Typeface> font = new SoftReference<Typeface>(Typeface.createFromAsset(am, "fonts/" + name));
                        FONTS.put(name, font);
                    }
                }

            }
        } catch (IOException e) {
            // If listing the folder fails, the cache stays empty and every lookup returns null.
            LogUtil.e(TAG, e.toString(), e);
        }
    }

    public static Typeface getFontTypeface(String name) {
        Typeface font = null;
        if (!StringUtil.isEmpty(name)) {
            if (FONTS.containsKey(name + ".ttf") || FONTS.containsKey(name + ".otf")) {
                // When both files exist, .ttf wins: for the name title, title.ttf is used even if
                // title.otf is present.
                String realName = FONTS.containsKey(name + ".ttf") ? name + ".ttf" : name + ".otf";
                font = FONTS.get(realName).get();
                if (null == font) {
                    AssetManager am = BaseApplication.getInstance().getAssets();
                    font = Typeface.createFromAsset(am, "fonts/" + realName);
                    if (null != font) {
                        FONTS.put(realName, new SoftReference<Typeface>(font));
                    }
                }
            }
        }
        return font;
    }
}
