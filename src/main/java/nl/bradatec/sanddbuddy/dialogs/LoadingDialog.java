/*
 * Shows the loading layout on a transparent background as a modal that the back key cannot close;
 * callers must dismiss it themselves.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import nl.bradatec.sanddbuddy.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setCancelable(false);
    }
}
