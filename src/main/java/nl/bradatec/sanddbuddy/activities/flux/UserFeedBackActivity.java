/*
 * Collects a star rating and a free-text comment and posts them as one JSON object to the backend,
 * together with the user's stored number, the platform and device info. The toolbar's title text
 * doubles as the send button. sendFeedback hides the keyboard, shows a progress indicator and
 * sends the request asynchronously through Retrofit. The callback always hides the progress first.
 * It then either shows a confirmation dialog that closes the screen, or hands the failed response
 * or throwable to the BaseActivity error display.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserFeedBackActivity extends BaseActivity {

    /**
     * Kept so the response callback can build its dialog with this activity as the context.
     */
    Context context;
    EditText commentsInput;
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfeedback);
        context = this;
        Toolbar customtoolbar = (Toolbar) findViewById(R.id.custom_toolbarbuttons);
        setSupportActionBar(customtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon simply closes the screen; nothing typed is sent or saved.
        customtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commentsInput = (EditText) findViewById(R.id.comments_editText);
        ratingBar = (RatingBar) findViewById(R.id.comments_ratingBar);
        TextView mytexttitle = (TextView) findViewById(R.id.customtitletext);
        // This pink bold title is what the user taps to send, through the click listener set just
        // below.
        SpannableString s = new SpannableString("Verzenden");
        s.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mytexttitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this,R.color.pink));
        mytexttitle.setText(s);
        mytexttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    protected void sendFeedback() {
        //gegevens verzamelen
        View view = UserFeedBackActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        showProgress("comments wordt verzonden");
        final Retrofit retrofit = RetrofitClients.newSecureClient(this);
        ApiService service = retrofit.create(ApiService.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
        jsonObject.addProperty("os", "android");
        jsonObject.addProperty("device", getDeviceInfo());
        // A null text is sent as a single space, while an empty field still sends an empty string.
        jsonObject.addProperty("comments", commentsInput.getText() != null ? commentsInput.getText().toString() : " ");
        // The float rating is sent as is, for example 3.5 if the bar's step allows half stars.
        jsonObject.addProperty("rating", ratingBar.getRating());
        Call<JsonObject> call = service.postJson("testusercomments/add", jsonObject);
        // enqueue runs the request off the main thread and, on Android, delivers onResponse or
        // onFailure back on it, so the UI calls inside them are allowed.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UserFeedBackActivity.this.hideProgress();
                if (response.isSuccessful()) {
                    final ConfirmDialog alert = new ConfirmDialog(context, "", "Feedback ontvangen!");
                    // Finishing only from the OK button keeps the screen open until the user has
                    // seen the confirmation.
                    alert.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserFeedBackActivity.this.finish();
                        }
                    });
                    alert.show();
                } else {
                    // Non-2xx responses go to BaseActivity, which receives the Retrofit instance
                    // along with the response.
                    UserFeedBackActivity.this.showBaseError(retrofit, response);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UserFeedBackActivity.this.hideProgress();
                AppLog.logDebug("Baseactivity", t.getMessage());
                // A null message from t is logged as "null", and the throwable itself names the error.
                try {
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    UserFeedBackActivity.this.showError(t, t.getMessage());
                } catch (NullPointerException e) {
                    AppLog.logDebug("Baseactivity", e.getMessage());
                }

            }
        });
    }
}
