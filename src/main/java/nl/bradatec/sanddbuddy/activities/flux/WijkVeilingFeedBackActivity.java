/*
 * Collects feedback on an auctioned neighbourhood, a free-text comment and two star ratings, and
 * posts it with the user's contact number and the "wijknummer" intent extra to
 * wijkveiling/addfeedback. Back is blocked, so the screen can only be left through the OK button
 * of the confirmation dialog shown after a successful post, which opens MenuActivity and finishes
 * this screen.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WijkVeilingFeedBackActivity extends BaseActivity {

    EditText commentsField;
    RatingBar workRatingBar, wijkRatingBar;
    /**
     * The activity itself, kept so the response callback, where "this" is the Callback, can build
     * its ConfirmDialog.
     */
    Context context;

    @Override
    public void onBackPressed() {
        // To prevent going back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wijkveiling_feedback);

        context = this;

        commentsField = (EditText) findViewById(R.id.comments_editText);

        workRatingBar = (RatingBar) findViewById(R.id.werkwijze_ratingBar);
        wijkRatingBar = (RatingBar) findViewById(R.id.wijk_ratingBar);

        TextView zenden = (TextView) findViewById(R.id.verzendenBtn);
        zenden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * Hides the keyboard, shows progress, then posts the form. Progress is hidden in both
     * callbacks before any dialog is shown.
     */
    protected void sendFeedback() {

        // hide keybard
        View view = this.getCurrentFocus();
        // Only a focused view has a window token to close the keyboard with; with nothing focused
        // this step is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        showProgress("feedback wordt verzonden");

        final Retrofit retrofit =  RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);

        JsonObject json = new JsonObject();
        json.addProperty("contactid", ProfilePrefs.getUniqueBradatecNumber(this));
        json.addProperty("wijknummer", getIntent().getStringExtra("wijknummer"));
        // Falls back to a single space when the field has no text object.
        json.addProperty("comments", this.commentsField.getText() != null ? this.commentsField.getText().toString() : " ");
        // Ratings are sent as the floats the RatingBars report.
        json.addProperty("werkwijze", this.workRatingBar.getRating());
        json.addProperty("wijk", this.wijkRatingBar.getRating());

        Call<JsonObject> call = apiService.postWijkveilingFeedback("wijkveiling/addfeedback", json);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();

                // check response code
                if (response.isSuccessful()) {

                    // show a confirmation dialog
                    ConfirmDialog dialog = new ConfirmDialog(WijkVeilingFeedBackActivity.this.context, "", "Feedback ontvangen!");
                    // The OK button's click is replaced, so dismissing the dialog also navigates
                    // to the main menu.
                    dialog.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // go to mainmenu
                            Intent myIntent = new Intent(getApplicationContext(), MenuActivity.class);
                            WijkVeilingFeedBackActivity.this.startActivity(myIntent);
                            // Finishing removes the feedback screen, so going back from the menu
                            // does not return here.
                            finish();
                        }
                    });
                    dialog.show();

                } else {
                    // A non-success response shows the server error and leaves the user on the
                    // form so they can send again.
                    showBaseError(retrofit, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logDebug("Baseactivity", t.getMessage());
                try {

                    Log.d("ERROR", t.getMessage());
                    showError(t, t.getMessage().toString());

                } catch (NullPointerException ex) {
                    AppLog.logDebug("Baseactivity", ex.getMessage());
                    // Reached when the failure has no message; the user gets a general connection
                    // notice instead.
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }
}
