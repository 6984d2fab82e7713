/*
 * CheckBox whose label typeface comes from the fontFile attribute in its layout XML, loaded from
 * assets and cached by FontLoader. Only the constructors that receive attributes apply it; the
 * one-argument constructor leaves the default typeface.
 */
package nl.bradatec.sanddbuddy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import nl.bradatec.sanddbuddy.R.styleable;

/**
 * CheckBox that supports custom fonts.
 */
public class FontableCheckBox extends CheckBox {

    public FontableCheckBox(Context context) {
        super(context);
    }

    public FontableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Returns before any asset access in the layout editor preview, where isInEditMode is
        // true.
        if (isInEditMode()) {
            return;
        }



        FontLoader.applyFontAttributes(this, context, attrs, styleable.nl_bradatec_sanddbuddy_Fontable, styleable.nl_bradatec_sanddbuddy_Fontable_fontFile);
    }

    public FontableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }



        FontLoader.applyFontAttributes(this, context, attrs, styleable.nl_bradatec_sanddbuddy_Fontable, styleable.nl_bradatec_sanddbuddy_Fontable_fontFile);
    }
}
