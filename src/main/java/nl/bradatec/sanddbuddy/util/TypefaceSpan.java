/*
 * Applies one font to a range of text by setting it on the paint both when text is measured and
 * when it is drawn, so line widths match what appears on screen.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import nl.bradatec.sanddbuddy.widgets.FontLoader;

/**
 * A span that draws its text in a font from the assets "fonts/" folder.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        // The font is loaded once, here, and reused for every measure and draw call.
        typeface = FontLoader.loadFont(context, fontName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
