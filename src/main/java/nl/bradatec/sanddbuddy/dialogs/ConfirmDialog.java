/*
 * Shows a dialog without a window title, holding a message and one OK button that dismisses it;
 * the title row is hidden when the given title is empty. The title must not be null, since isEmpty
 * is called on it.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

public class ConfirmDialog extends Dialog {
    public Context context;
    public Button okButton;

    public ConfirmDialog(final Context context, String title, String text) {
        super(context);
        this.context = context;

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);


        FontableTextView titleView = (FontableTextView) findViewById(R.id.customTitle);
        if(!title.isEmpty())
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        FontableTextView txtView = (FontableTextView) findViewById(R.id.customText);
        txtView.setText(text);

        // Public so callers can relabel it or set their own click listener, which replaces this
        // dismiss-only one.
        okButton = (Button) findViewById(R.id.okbutton);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
