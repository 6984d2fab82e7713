/*
 * Menu button that, besides the fontFile handling it inherits, swaps its typeface whenever it is
 * pressed or selected. The three-argument constructor, which both shorter ones reach with the
 * platform button style, fills the shared font table and takes two typefaces from it; setPressed
 * and setSelected then choose between them.
 */
package nl.bradatec.sanddbuddy.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import nl.bradatec.sanddbuddy.R.styleable;

public class BradatecMenuButton extends FontableButton {

    public BradatecMenuButton(Context context, AttributeSet attrs) {
        this(context,attrs,android.R.attr.buttonStyle);
    }

    public BradatecMenuButton(Context context) {
        this(context,null,android.R.attr.buttonStyle);
    }

    private Typeface normalFont = null;
    private Typeface selectedFont = null;

    public BradatecMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs even in edit mode, because only the parent constructor returns early there; the
        // static table is filled on the first call only.
        FontLoader.initFonts(context);

        TypedArray a = context.obtainStyledAttributes(attrs, styleable.nl_bradatec_sanddbuddy_Fontable);

        // Look up normal and selected fonts from the loaded font set
        normalFont = FontLoader.getFont("@font/opensans_regular");
        // Both lookups use the same name, which matches no key in getFont, so each resolves to the
        // fallback entry fonts[3] once the table is loaded.
        selectedFont = FontLoader.getFont("@font/opensans_regular");

        a.recycle();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Example: pressed with a loaded selectedFont applies it; on release normalFont is
        // applied, replacing any fontFile typeface set at construction.
        setTypeface( ( pressed && ( selectedFont != null ) ) ? selectedFont : normalFont);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        setTypeface( ( selected && ( selectedFont != null ) ) ? selectedFont : normalFont);
    }
}
