/*
 * Builds a single-button dialog from the question layout: a message, an optional title hidden when
 * empty, and the layout's no button wired to dismiss. The title must be non-null because isEmpty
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

public class DismissDialog extends Dialog {
    public Context context;
    public Button button;

    public DismissDialog(final Context context, String title, String text) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);


        FontableTextView titleView = (FontableTextView) findViewById(R.id.customTitle);
        if(!title.isEmpty())
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        FontableTextView txtView = (FontableTextView) findViewById(R.id.customText);
        txtView.setText(text);

        // Public so callers can relabel the button or replace its dismiss listener.
        button = (Button) findViewById(R.id.nobutton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
