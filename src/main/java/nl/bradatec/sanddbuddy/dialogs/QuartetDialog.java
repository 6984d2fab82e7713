/*
 * Lays out a message, an optional title hidden when empty, and four buttons from the quartet
 * layout. No listeners are attached here, so callers set text and click handling on the public
 * button fields, including any dismiss call.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

public class QuartetDialog extends Dialog {
    public Context context;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;


    public QuartetDialog(Context context, String title, String text) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quartet);

        FontableTextView titleView = (FontableTextView) findViewById(R.id.customTitle);
        // A null title throws here; pass an empty string to hide the title row.
        if(!title.isEmpty())
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        FontableTextView txtView = (FontableTextView) findViewById(R.id.customText);
        txtView.setText(text);

        firstButton = (Button) findViewById(R.id.oneButton);
        secondButton = (Button) findViewById(R.id.twoButton);
        thirdButton = (Button) findViewById(R.id.threeButton);
        fourthButton = (Button) findViewById(R.id.fourButton);
    }
}
