/*
 * Presents a toast-like dialog: an icon and a single text on a transparent window that dims what
 * is behind it and closes on an outside tap. setWarningStyle switches between a pink warning look
 * and the default blue look, and the setTitle overrides write into the content text.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.bradatec.sanddbuddy.R;

public class ToastDialog extends Dialog {

    private TextView contentText;
    private ImageView iconView;
    private LinearLayout answersLayout;

    public ToastDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_toast);

        contentText = (TextView) findViewById(R.id.toastContent);
        iconView = (ImageView) findViewById(R.id.toastIcon);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Must follow the two lookups above, since it styles contentText and iconView; the dialog
        // starts in the blue style.
        setWarningStyle(false);

        // Outside taps cancel the dialog, so it needs no button to close.
        setCanceledOnTouchOutside(true);

        answersLayout = (LinearLayout) findViewById(R.id.answersLayout);
    }

    public void setWarningStyle(boolean pinkIcon) {
        if(pinkIcon) {
            contentText.setTextColor(getContext().getResources().getColor(R.color.bradatec_pink));
            iconView.setImageResource(R.drawable.ic_warning);
        }
        else {
            contentText.setTextColor(getContext().getResources().getColor(R.color.bradatec_blue));
            iconView.setImageResource(R.drawable.ic_bradatec);
        }
    }

    @Override
    public void setTitle(int titleId) {
        contentText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        contentText.setText(title);
    }

}
