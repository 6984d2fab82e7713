/*
 * EditText whose typeface is taken from its fontFile XML attribute and loaded from assets through
 * FontLoader's cache. Both attribute-taking constructors apply it after the superclass has been
 * set up; the one-argument constructor keeps the platform typeface.
 */
package nl.bradatec.sanddbuddy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import nl.bradatec.sanddbuddy.R.styleable;

/**
 * EditText that supports custom fonts.
 */
public class FontableEditText extends EditText {

    public FontableEditText(Context context) {
        super(context);
    }

    public FontableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview isInEditMode is true, so no font is loaded there.
        if (isInEditMode()) {
            return;
        }



        FontLoader.applyFontAttributes(this, context, attrs, styleable.nl_bradatec_sanddbuddy_Fontable, styleable.nl_bradatec_sanddbuddy_Fontable_fontFile);
    }

    public FontableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }



        FontLoader.applyFontAttributes(this, context, attrs, styleable.nl_bradatec_sanddbuddy_Fontable, styleable.nl_bradatec_sanddbuddy_Fontable_fontFile);

    }
}
