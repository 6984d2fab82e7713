/*
 * Loads typefaces from the app assets under fonts/, caches them by name, and applies a font named
 * in a view's XML attributes. View constructors call applyFontAttributes, which reads the
 * attribute, loads the font through the cache and sets it on the view. A separate static array is
 * filled once by initFonts and read by getFont through fixed name keys, and it shares the same
 * cache through loadFont.
 */
package nl.bradatec.sanddbuddy.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Simple class for loading and caching several fonts
 */
public class FontLoader {

    /**
     * The TypedArray is recycled after the string is read; when the attribute is absent the name
     * is null, and applyFont ignores it.
     */
    public static void applyFontAttributes(View control, Context context, AttributeSet attrs, int[] resids, int rid) {
        TypedArray a = context.obtainStyledAttributes(attrs, resids);
        String name = a.getString(rid);
        applyFont(control, context, name);
        a.recycle();
    }


    /**
     * Returns false and leaves the view untouched for a null or empty name or when loading throws;
     * otherwise it returns true.
     */
    private static boolean applyFont(View control, Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            Typeface tf = loadFont(context, name);

            if(control instanceof TextView) {
                ((TextView) control).setTypeface(tf);
            } else if (control instanceof Button) {
                ((Button) control).setTypeface(tf);
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Soft references let the garbage collector drop typefaces under memory pressure; loadFont
     * reloads a cleared entry and replaces it.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<>();

    public static Typeface loadFont(Context context, String name) {

        // Holding the lock across lookup and load means concurrent requests for one name load it
        // only once while its entry stays reachable.
        synchronized (fontCache) {

            if(fontCache.get(name) != null)
            {
                SoftReference<Typeface> ref = fontCache.get(name);
                if(ref.get() != null) return ref.get();
            }

            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(),  "fonts/" + name);
            }
            catch (Exception e)
            {
                // A failed load returns null and is not cached, so a later call tries the asset
                // again.
                return null;
            }
            fontCache.put(name, new SoftReference<>(typeface));
            return typeface;
        }
    }

    /**
     * Static, so shared by every caller; null until initFonts runs.
     */
    private static Typeface[] fonts;

    public static Typeface getFont(String n)
    {
        // Before initFonts every name yields null; once it has run, any unmatched name falls back
        // to fonts[3], the typeface loaded for "@font/mtmelfro".
        if (fonts != null)
        {
            if (n.equals("@font/metanormalroman"))
                return fonts[0];
            else

            if (n.equals("MetaBoldRoman.ttf"))
                return fonts[1];
            else

            if (n.equals("MetaBlackRoman.ttf"))
                return  fonts[2];
            else

            if (n.equals("metaifroman.ttf"))
                return fonts[3];
            else

            if (n.equals("@font/mtmelfro"))
                return fonts[4];
            else

            if (n.equals("MtMeLFIt.ttf"))
                return fonts[5];
            else
                return fonts[3];
        }
        return null;
    }

    public static void initFonts(Context context) {
        // Only the first call fills the array; later calls keep it, even when they pass a
        // different context.
        if (fonts == null) {
            fonts = new Typeface[7];
            fonts[0] = loadFont(context, "@font/metanormalroman");
            fonts[1] = loadFont(context, "MetaBoldRoman.ttf");
            fonts[2] = loadFont(context, "MetaBlackRoman.ttf");
            fonts[3] = loadFont(context, "@font/mtmelfro");
            fonts[4] = loadFont(context, "@font/mtmelfro");
            fonts[5] = loadFont(context, "MtMeLFIt.ttf");
        }
    }

}
