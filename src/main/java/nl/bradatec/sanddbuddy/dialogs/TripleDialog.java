/*
 * Builds a dialog with a message, an optional title hidden when empty, and yes, no and neutral
 * buttons from the triple layout. Callers attach all click handling to the public buttons and
 * relabel them through the setters; setVertical stacks the buttons or puts them in a row by
 * changing the orientation of the layout's container.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

public class TripleDialog extends Dialog {

    public Context context;
    public Button yesButton;
    public Button noButton;
    public Button neutralButton;

    public TripleDialog(final Context context, String title, String text) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_triple);


        FontableTextView titleView = (FontableTextView) findViewById(R.id.customTitle);
        // The title must not be null, since isEmpty is called on it; an empty string hides the
        // title row.
        if(!title.isEmpty())
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        FontableTextView txtView = (FontableTextView) findViewById(R.id.customText);
        txtView.setText(text);

        yesButton = (Button) findViewById(R.id.yesbutton);
        noButton = (Button) findViewById(R.id.nobutton);
        // No listeners are set, so none of the three buttons closes the dialog by itself.
        neutralButton = (Button) findViewById(R.id.neutralButton);

    }

    public void setNeutralText(String text) {
        neutralButton.setText(text);
    }

    public void setVertical(boolean vertical) {
        // The container is looked up again on each call rather than kept in a field.
        if(vertical)
            ((LinearLayout)findViewById(R.id.orientation)).setOrientation(LinearLayout.VERTICAL);
        else
            ((LinearLayout)findViewById(R.id.orientation)).setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setYesText(String text) {
        yesButton.setText(text);
    }
    public void setNoText(String text) {
        noButton.setText(text);
    }
}
