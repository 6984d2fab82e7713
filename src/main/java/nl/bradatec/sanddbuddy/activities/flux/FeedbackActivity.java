/*
 * Collects end-of-route feedback and saves it into the stored route result before moving on to the
 * sign-off screen. Two counter pickers (returns and sort errors) share one set of listeners, and
 * three toggle switches keep their state in boolean fields. There is also a free-text comment
 * field. The submit button loads the current RouteResult, overwrites its feedback fields, saves
 * it, starts AfmeldenActivity and finishes this screen. Each resume checks the present items and
 * warns while any still lack a delivery status. The back button is blocked, so submitting is the
 * only way forward.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.RouteResult;
import nl.bradatec.sanddbuddy.util.ItemHelper;
import nl.bradatec.sanddbuddy.util.RouteResultPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;

public class FeedbackActivity extends BaseActivity {
    private ImageButton stickerSwitch;
    private ImageButton bigRubberSwitch;
    private ImageButton smallRubberSwitch;
    private EditText commentsEdit;

    /**
     * Switch states, reset to false in onCreate, flipped by switchClickListener and copied into
     * the route result on submit; the button image follows them only through setSwitchState.
     */
    private boolean stickerOn;
    private boolean bigRubberOn;
    private boolean smallRubberOn;

    /**
     * Each picker layout must hold the EditText at child 0, the decrement button at child 1 and
     * the increment button at child 2, because the listeners find views by these indexes.
     */
    private RelativeLayout returnsPickerLayout;
    private RelativeLayout sortErrorsPickerLayout;

    /********************* private helpers *********************/
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            String replacement;
            // Gaining focus empties the field so a new number can be typed; losing focus with only
            // blanks left puts back "0", so an emptied counter reads 0 again.
            if (hasFocus) {
                // Clear field when hasFocus
                replacement = "";
                ((EditText) view).setText(replacement);
            } else {
                // Set 0 as default when !hasFocus
                if (((EditText) view).getText().toString().trim().length() == 0) {
                    replacement = "0";
                    ((EditText) view).setText(replacement);
                }
            }
        }

    };
    /**
     * Clicking the field also empties it, in addition to the clearing done when focus arrives.
     */
    private final View.OnClickListener clearTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((EditText) view).setText("");
        }
    };

    private final View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id so one listener serves all three switches; any other id is
            // ignored.
            int id = v.getId();

            switch (id) {
                case R.id.stickerBtnSwitch:
                    stickerOn = !stickerOn;
                    setSwitchState(stickerSwitch,stickerOn);
                    break;
                case R.id.bigRubberBtnSwitch:
                    bigRubberOn = !bigRubberOn;
                    setSwitchState(bigRubberSwitch,bigRubberOn);
                    break;
                case R.id.smallRubberBtnSwitch:
                    smallRubberOn = !smallRubberOn;
                    setSwitchState(smallRubberSwitch,smallRubberOn);
                    break;
            }
        }
    };
    private final View.OnClickListener nextStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled at once so a second tap cannot save twice or start the next screen twice.
            view.setEnabled(false);
            // Save answers
            String sortErrors = ((EditText) sortErrorsPickerLayout.getChildAt(0)).getText().toString();
            String returns = ((EditText) returnsPickerLayout.getChildAt(0)).getText().toString();

            // Only the feedback fields are overwritten; every other field of the loaded result is
            // saved back as it was loaded. Loading goes through RouteResultPrefs and saving goes
            // through TrackPrefs.
            RouteResult routeResult = RouteResultPrefs.loadRouteResult(FeedbackActivity.this);
            routeResult.feedbackReturns = returns;
            routeResult.feedbackSortingErrors = sortErrors;
            routeResult.feedbackStickersReturned = stickerOn;
            routeResult.feedbackElasticsLarge = bigRubberOn;
            routeResult.feedbackElasticsSmall = smallRubberOn;
            routeResult.feedbackRemark = commentsEdit.getText().toString();
            TrackPrefs.saveRouteResult(FeedbackActivity.this, routeResult);

            Intent intent = new Intent(FeedbackActivity.this, AfmeldenActivity.class);
            startActivity(intent);

            // Finishing removes this screen from the back stack, so going back from the sign-off
            // screen does not return here.
            finish();
        }
    };


    private final View.OnClickListener incrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The EditText is found through the clicked button's parent, so the same listener
            // works for both pickers.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            EditText editText = (EditText) viewGroup.getChildAt(0);

            int value = 0;
            String s = editText.getText().toString();
            // An empty field counts as 0, and the value is capped at 99: 98 becomes 99, and 99
            // stays 99.
            if (s.length() != 0) value = Integer.parseInt(editText.getText().toString());
            value = (value < 99) ? value + 1 : value;
            editText.setText(String.valueOf(value));
        }
    };

    private final View.OnClickListener decrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            EditText editText = (EditText) viewGroup.getChildAt(0);

            int value = 0;
            String s = editText.getText().toString();
            if (s.length() != 0) value = Integer.parseInt(editText.getText().toString());
            // The value cannot drop below 0: 1 becomes 0, and 0 stays 0.
            value = (value > 0) ? value - 1 : value;
            editText.setText(String.valueOf(value));
        }
    };

    private void setSwitchState(ImageButton switchBtn, boolean switchState) {
        switchBtn.setBackgroundResource((switchState) ? R.drawable.switch_btn_on : R.drawable.switch_btn_off);
    }


    /********************* overriding base functionality *********************/
    @Override
    public void onBackPressed() {
        // super is not called, so the back button only shows a hint and never closes the form.
        Toast.makeText(FeedbackActivity.this, "Tik op 'Verzenden' als u het formulier wilt verzenden", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Setup toolbar
        setupToolbarWithNav("Afmeld registratie", false);
        // Establish returns picker
        returnsPickerLayout = (RelativeLayout) findViewById(R.id.returnsPicker);
        // The focus and click listeners on the text field both clear it; the two buttons step the
        // value.
        returnsPickerLayout.getChildAt(0).setOnFocusChangeListener(focusChangeListener);   // text listeners
        returnsPickerLayout.getChildAt(0).setOnClickListener(clearTextListener);
        returnsPickerLayout.getChildAt(1).setOnClickListener(decrementListener);
        returnsPickerLayout.getChildAt(2).setOnClickListener(incrementListener);
        // Establish switches
        stickerSwitch = (ImageButton) findViewById(R.id.stickerBtnSwitch);
        stickerSwitch.setOnClickListener(switchClickListener);
        // Every switch starts off each time the activity is created, matching the off image set by
        // the layout or left unset until first toggle.
        stickerOn = false;

        bigRubberSwitch = (ImageButton) findViewById(R.id.bigRubberBtnSwitch);
        bigRubberSwitch.setOnClickListener(switchClickListener);
        bigRubberOn = false;

        smallRubberSwitch = (ImageButton) findViewById(R.id.smallRubberBtnSwitch);
        smallRubberSwitch.setOnClickListener(switchClickListener);
        smallRubberOn = false;
        // Establish mistakes counter
        sortErrorsPickerLayout = (RelativeLayout) findViewById(R.id.sortErrorsPicker);
        sortErrorsPickerLayout.getChildAt(0).setOnFocusChangeListener(focusChangeListener);  // text listeners
        sortErrorsPickerLayout.getChildAt(0).setOnClickListener(clearTextListener);
        sortErrorsPickerLayout.getChildAt(1).setOnClickListener(decrementListener);
        sortErrorsPickerLayout.getChildAt(2).setOnClickListener(incrementListener);
        // Get comments field
        commentsEdit = (EditText) findViewById(R.id.commentsEdit);
        // Establish buttons
        Button next = (Button) findViewById(R.id.btnNextStep);
        next.setOnClickListener(nextStepListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Count items that still need to be confirmed and warn the user if there are any.
        JsonArray origItems = ItemHelper.getPresentItems(this);
        // With no item list there is nothing to check and no warning.
        if (origItems == null) return;

        // Starts by counting every item as missing, then subtracts each item that has a delivery
        // status or a latitude of 0. For example, 5 items with 3 delivered and 1 at lat 0 leave 1
        // missing, so the dialog shows.
        int missingItems = origItems.size();

        for (int i = 0; i < origItems.size(); i++) {
            // An item that is not an object or has no usable lat throws here; the catch skips the
            // subtraction, so that item stays counted as missing.
            try {
                JsonObject currentItem = origItems.get(i).getAsJsonObject();

                double lat = currentItem.get("lat").getAsDouble();

                if (ItemHelper.hasDeliveryStatus(currentItem) || lat == 0) {
                    missingItems--;
                }
            } catch (Exception e) {
                // nothing
            }
        }

        // Shown on every resume for as long as any item is still counted as missing.
        if (missingItems > 0) {
            showInfoDialog("Extra zeker", "Er zijn nog poststuk(ken) die bevestigd moeten worden voor jouw wijk, neem contact op met jouw coördinator.");
        }

    }

}
