/*
 * Builds a yes/no dialog with a message and an optional title hidden when empty; callers wire both
 * public buttons and can relabel them through setYesText and setNoText. No click listener is set
 * here, so a button press does not close the dialog unless the caller's handler dismisses it.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

public class QuestionDialog extends Dialog {
    public Context context;
    public Button yesButton;
    public Button noButton;

    public QuestionDialog(final Context context, String title, String text) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);


        FontableTextView titleView = (FontableTextView) findViewById(R.id.customTitle);
        // The title must not be null; an empty string hides the row.
        if(!title.isEmpty())
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        FontableTextView txtView = (FontableTextView) findViewById(R.id.customText);
        txtView.setText(text);

        yesButton = (Button) findViewById(R.id.yesbutton);
        noButton = (Button) findViewById(R.id.nobutton);

    }

    public void setYesText(String text) {
        yesButton.setText(text);
    }
    public void setNoText(String text) {
        noButton.setText(text);
    }
}
