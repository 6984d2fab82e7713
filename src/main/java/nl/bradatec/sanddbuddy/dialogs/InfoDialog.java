/*
 * Shows a full-width, undimmed hint bubble on a transparent window whose only text is set through
 * the setTitle overrides. pointTo places the window with top-left gravity just below a given
 * screen y position, and any touch-down dismisses it.
 */
package nl.bradatec.sanddbuddy.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nl.bradatec.sanddbuddy.R;

public class InfoDialog extends Dialog {

    private TextView infoText;
    /**
     * Ten dp converted to pixels once in the constructor.
     */
    private float arrowOffset;

    public InfoDialog(Context context) {
        super(context);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);

        infoText = (TextView) findViewById(R.id.dialogInfoText);

        // At a display density of 2.0 this is 20 px.
        arrowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    @SuppressLint("RtlHardcoded")
    public void pointTo(int[] location) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Only location[1] is read, such as the y from getLocationOnScreen; with y 300 and a 20 px
        // offset the window top goes to 320.
        lp.y = (int) (location[1] + arrowOffset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any press, inside or outside, closes the dialog, and returning true consumes every
        // event, so views inside never receive touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }

    @Override
    public void setTitle(int titleId) {
        // There is no title bar, so both setTitle overloads fill the body text instead.
        infoText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        infoText.setText(title);
    }

}
