/*
 * Shows the distance, speed and calories of a finished round and uploads everything about that
 * round to the server as one signout request. The request carries the trail, the route result,
 * performance figures, feedback, an optional challenge photo and several saved answers. onCreate
 * loads the stored route result, fills the labels and starts submit right away, or shows the
 * offline dialog. The done button, the progress label and the dialog's retry button all call
 * submit again, and the `sending` flag stops a second request while one is out. On success the
 * callback clears the local data that was sent, stores any returned token and award, and opens the
 * feedback or menu screen. On failure it resets the flag and shows the tap-to-retry state.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.data.AppState;
import nl.bradatec.sanddbuddy.data.RouteResult;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.network.HttpClients;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.NetworkUtils;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.RouteResultPrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TimeUtils;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity for the completed stage screen
 */
public class AfmeldenActivity extends BaseActivity implements View.OnClickListener {

    /* Variables */
    private TextView progressLabel;
    private ImageView warningImage;
    private ProgressBar stepProgress;
    private ProgressBar overallProgress;
    private ViewGroup successContainer;
    private ViewGroup progressContainer, notifContainer;
    private int counter = 0;
    /**
     * Read from the response's "wijkveilingfeedback" key. It decides whether the message dialog's
     * OK button opens the feedback screen or the menu.
     */
    boolean wijkVeilingFeedback = false;
    /**
     * Set to true on a successful response just before it is tested, so the clearing branch in
     * onResponse runs after each successful response that is handled without an exception before
     * that point.
     */
    private boolean reloadNeeded;
    private TextView notificationText;
    /**
     * Set only when the response names one of the four known awards and that award's flag was not
     * yet stored. Otherwise it stays null and is passed as null in the "awardnumber" extra.
     */
    private String awardName;
    /**
     * Loaded from RouteResultPrefs in onCreate to fill the labels, then replaced with the
     * TrackPrefs route result when submit builds the "specific" block.
     */
    private RouteResult routeResult;
    // Set while a signout request is out, and kept after a successful one, so a tap can't send it twice.
    private boolean sending;


    /**
     * Back only writes a debug log, so the system back key does not leave this screen. It is left
     * only through the finish calls after a response arrives.
     */
    @Override
    public void onBackPressed() {
        AppLog.logDebug("ResultActivity", "fix this");
    }

    /**
     * Changes Labels and progressbar / error icon based on state
     *
     * @param working Boolean, true while the upload is running
     */

    private void setUploadState(boolean working) {
        // The local is used only for the warning image in the working branch, where it hides that
        // image.
        int visibility = View.INVISIBLE;
        String text;

        // While working, the spinner shows and the warning is hidden. Otherwise the spinner is
        // hidden and the warning shows with a tap-to-retry text. Tapping the label reaches
        // onClick, which calls submit.
        if (working) {
            stepProgress.setVisibility(View.VISIBLE);
            warningImage.setVisibility(visibility);
            text = "Bezig met verzenden";
        } else {
            stepProgress.setVisibility(View.INVISIBLE);
            warningImage.setVisibility(View.VISIBLE);
            text = "Fout bij verzenden.\nTik hier om het opnieuw te proberen.";
        }
        progressLabel.setText(text);
    }

    /**
     * Gathers data and posts it to the server
     * On success it closes this activity
     */

    private void submit() {
        // Prevents a duplicate upload while a request is in flight, and after a successful one.
        if (sending) return;
        // When offline, no request is built and `sending` stays false, so the dialog's retry
        // button can call submit again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showOfflineDialog();
            return;
        }
        // The label shows the sending text before the payload is built, because the building reads
        // files and preferences on this thread.
        setUploadState(true);
        /* Grab user data from the ProfilePrefs */
        final String username = ProfilePrefs.getUniqueBradatecNumber(this);
        String pass = ProfilePrefs.getPass(this);

        /* Set up the Retrofit Adapter */
        final Retrofit retrofit = RetrofitClients.newSecureClient(this);
        ApiService apiService = retrofit.create(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("user", username);

        params.addProperty("Password", pass);


        // "flex" is added only when true. For other users the key is absent rather than false.
        if (ProfilePrefs.isFlex(this)) {
            params.addProperty("flex", true);

        }

        /* Prepare data for Trail call */

        JsonObject trails = new JsonObject();
        // The tracks come from the shared data store. After a successful upload, RefreshTask
        // clears them so they are not sent again.
        com.google.gson.JsonArray tracks = CustomApplication.getInstance().getDataStore().loadTracks();
        trails.addProperty("cityname", "Stad van " + ProfilePrefs.getUniqueBradatecNumber(this));
        trails.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
        trails.add("trail", tracks);

        // If no route result is stored, the first field access below throws. The trails block then
        // still goes out with only cityname, user and trail.
        RouteResult currentRouteResult = TrackPrefs.getRouteResult(this);

        // One exception stops the rest of this block. Fields added before it stay in the payload.
        try {

            trails.addProperty("routeresult_time", currentRouteResult.time);
            // Strips the unit and switches to a decimal comma, e.g. "12.5 km/h" becomes "12,5".
            trails.addProperty("routeresult_speedAverage", currentRouteResult.speedAverage.replace(" km/h", "").replace(".", ","));
            trails.addProperty("routeresult_calories", currentRouteResult.calories.replace(".", ","));
            trails.addProperty("feedback_returns", currentRouteResult.feedbackReturns);
            trails.addProperty("feedback_sortingerrors", currentRouteResult.feedbackSortingErrors);
            // Concatenating the boolean with "" sends it as the string "true" or "false" rather
            // than a JSON boolean.
            trails.addProperty("feedback_stickersreturned", "" + currentRouteResult.feedbackStickersReturned);
            trails.addProperty("feedback_elasticslarge", "" + currentRouteResult.feedbackElasticsLarge);
            trails.addProperty("feedback_elasticssmall", "" + currentRouteResult.feedbackElasticsSmall);
            trails.addProperty("feedback_remark", currentRouteResult.feedbackRemark);
            trails.addProperty("debug", TrackPrefs.getGPSDebug(this));
            trails.addProperty("app", HttpClients.getDeviceInfo() + " " + HttpClients.getAppVersion(this));
            // The send date is formatted as day-month-year with dashes, using the device's default
            // locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            final String currentDateandTime = sdf.format(new Date());
            trails.addProperty("date_sent", currentDateandTime);


            // Distance is optional. When present, "3.2 km" is sent as "3,2".
            if (currentRouteResult.distance != null) {
                trails.addProperty("routeresult_distance", currentRouteResult.distance.replace(" km", "").replace(".", ","));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add("trails", trails);

        /* Prepare data for signout call */
        JsonObject signOut = new JsonObject();

        signOut.addProperty("Timestamp", TimeUtils.getTimestamp());
        signOut.addProperty("SignInId", TrackPrefs.getSignInId(this));

        // The signout block always reports no GPS with a fixed comment, whatever TrackPrefs says
        // about GPS.
        signOut.addProperty("HasGps", false);
        signOut.addProperty("GpsComment", "GPS uitgeschakeld");
        params.add("signout", signOut);

        /* Prepare data for Performance call */
        float distance = 0;
        float avgSpeed = 0;
        long elapsedMinutes = 0;
        float calories = 0;

        try {
            try {
                // Integer division drops partial minutes, e.g. 150 seconds gives 2.
                elapsedMinutes = TrackPrefs.getTrackedSeconds(this) / 60;

                // The stored distance is multiplied by 1000 and rounded when sent, e.g. 2.345
                // gives 2345.
                distance = TrackPrefs.getDistance(this) * 1000;

                // Guarding on zero seconds avoids dividing by zero hours, which would give an
                // infinite or NaN speed.
                if (TrackPrefs.getTrackedSeconds(this) > 0) {
                    // Distance per hour. The 3600f forces float division, e.g. distance 3 over
                    // 5400 seconds is 1.5 hours, giving 2.
                    avgSpeed = (TrackPrefs.getDistance(this) / ((TrackPrefs.getTrackedSeconds(this)) / 3600f));
                } else {
                    avgSpeed = 0;
                }


                calories = TrackPrefs.getCalories(this);
            } catch (Exception e) {
                AppLog.logVerbose("ResultActivity", e.getLocalizedMessage());
                avgSpeed = 0;
            }

            JsonObject performance = new JsonObject();
            performance.addProperty("Timestamp", TimeUtils.getTimestamp());
            performance.addProperty("Time", elapsedMinutes);
            performance.addProperty("Distance", Math.round(distance));
            performance.addProperty("Speed", avgSpeed);
            performance.addProperty("Calories", calories);
            performance.addProperty("SignInId", TrackPrefs.getSignInId(this));
            params.add("performance", performance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Prepare data for Specific call */
        try {
            routeResult = TrackPrefs.getRouteResult(this);
            String sorterrors = routeResult.feedbackSortingErrors;
            String retours = routeResult.feedbackReturns;


            // Articles are built from the three feedback flags as localized strings. With no flag
            // set, an empty array is sent.
            com.google.gson.JsonArray artikelen = new com.google.gson.JsonArray();

            if (routeResult.feedbackElasticsLarge) {
                artikelen.add(getString(R.string.big_elastic));
            }
            if (routeResult.feedbackElasticsSmall) {
                artikelen.add(getString(R.string.small_elastic));
            }
            if (routeResult.feedbackStickersReturned) {
                artikelen.add(getString(R.string.stickers_returned));
            }

            String opmerkingen = routeResult.feedbackRemark;
            if (opmerkingen != null) {
                // Every non-word character and underscore becomes a space, e.g. "ok, 2x!" becomes
                // "ok  2x ". A null remark is sent as an empty string.
                opmerkingen = opmerkingen.replaceAll("[\\W]|_", " ");
                AppLog.logInfo("ResultActivity", opmerkingen);
            } else {
                opmerkingen = "";
            }


            JsonObject specific = new JsonObject();
            specific.addProperty("FaultSorts", sorterrors);
            specific.addProperty("Retouren", retours);
            specific.add("Articles", artikelen);
            specific.addProperty("Timestamp", TimeUtils.getTimestamp());
            specific.addProperty("Comments", opmerkingen);
            params.add("specific", specific);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Overall progress goes to 50 once the data is gathered. It reaches 60 and 75 with a
        // photo, 90 without one, and 100 when a response arrives.
        overallProgress.setProgress(50);
        // A photo is sent only when a challenge URL is stored.
        String photo = ProfilePrefs.getFotoChallengeUrl(this);
        try {

            if (photo != null) {


                overallProgress.setProgress(60);
                String adres = ProfilePrefs.getFotoChallenge(this);
                // The third comma-separated part of the stored challenge is parsed as the
                // assignment id. The photo data gives the date, latitude and longitude in that
                // order.
                String[] address = adres.split(",");


                String photoInformation = ProfilePrefs.getFotoData(this);
                String[] photoInfo = photoInformation.split(",");

                Uri targetUri = Uri.parse(ProfilePrefs.getFotoChallengeUrl(this));


                // The URI path is read as a local file, decoded to a bitmap, and the stream is
                // closed before re-encoding.
                File file = new File(targetUri.getPath());
                InputStream inputStream = new FileInputStream(file);

                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                JsonObject photos = new JsonObject();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The photo is re-encoded as JPEG at quality 25 to shrink the payload, then Base64
                // encoded with DEFAULT flags, which insert line breaks. It is sent as a data URI.
                bmp.compress(Bitmap.CompressFormat.JPEG, 25, outputStream);
                String base64Photo = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

                photos.addProperty("afas", ProfilePrefs.getUniqueBradatecNumber(this));
                photos.addProperty("photo", "data:image/jpeg;base64," + base64Photo);


                photos.addProperty("assignmentid", Integer.parseInt(address[2]));
                photos.addProperty("date", photoInfo[0]);
                photos.addProperty("lat", Double.parseDouble(photoInfo[1].toString()));
                photos.addProperty("lng", Double.parseDouble(photoInfo[2]));

                params.add("photo", photos);
                overallProgress.setProgress(75);
            }
        } catch (Exception e) {
            // A failure anywhere in the photo block leaves the "photo" key out. Because the URL is
            // not null, the clearing block below does not run, so the challenge data is kept.
            e.printStackTrace();
        }

        // With no photo, the three challenge preferences are cleared and "photo" is sent
        // explicitly as JSON null.
        if (photo == null) {
            ProfilePrefs.clearFotoChallengeUrl(this);
            ProfilePrefs.clearFotoChallenge(this);
            ProfilePrefs.clearFotoData(this);
            params.add("photo", null);
            overallProgress.setProgress(90);
        }


        // ezpoststukken is always added. The stored answer is cleared only after a successful
        // response.
        params.add("ezpoststukken", ProfilePrefs.getEzPostStukken(this));

        // AppState's streetScouts is replaced with a fresh instance after a successful response, so
        // entries already sent are not included in the next call.
        if (AppState.getInstance().streetScouts.size() > 0) {
            params.add("streetscouts", AppState.getInstance().streetScouts);
        }

        // The answer is added only when one is stored, and it is cleared after success.
        if (ProfilePrefs.getBettyBlocksAnswer(this) != null) {
            params.add("bettyblocks", ProfilePrefs.getBettyBlocksAnswer(this));
        }

        final Call<JsonObject> call = apiService.signOut("signout", params);
        // The flag is set only once the call is built. Returns earlier in submit leave it false.
        sending = true;

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // For any HTTP status, the spinner stops, progress jumps to 100 and the blocking
                // progress is hidden. The status then decides the rest.
                stepProgress.setVisibility(View.INVISIBLE);

                progressLabel.setText("Klaar met verzenden");
                overallProgress.setProgress(100);

                hideProgress();


                // The saved answers are cleared only after the server accepted the request, so a
                // failed upload sends them again on retry.
                if (response.isSuccessful()) {

                    ProfilePrefs.clearEzPostStukken(AfmeldenActivity.this);
                    ProfilePrefs.clearBettyBlocksAnswer(AfmeldenActivity.this);
                    ProfilePrefs.clearBettyBlocks(AfmeldenActivity.this);

                    AppState.getInstance().streetScouts = new com.google.gson.JsonArray();


                    AppLog.logDebug("ResultActivity", "done");
                    try {
                        // A returned token is stored as is, and also as an auth header with the
                        // current Unix time in seconds, in the form Token token="…",timestamp="…".
                        if (response.body().has("Token")) {

                            String key = response.body().get("Token").getAsString();
                            SctokenPrefs.setSctoken(AfmeldenActivity.this, key);
                            String time = String.valueOf(System.currentTimeMillis() / 1000L);
                            String header = String.format("Token token=\"%s\",timestamp=\"%s\"", key, time);
                            SctokenPrefs.setAuth(AfmeldenActivity.this, header);
                        }
                        // A missing award becomes "", which matches no case. Each known name sets
                        // its own flag once, so awardName is set only the first time that award
                        // arrives.
                        String award = response.body().has("award") ? response.body().get("award").getAsString() : "";
                        switch (award) {
                            case "De eerste Mijlpaal":
                                if (!ProfilePrefs.isFlag(AfmeldenActivity.this, "Award1")) {
                                    ProfilePrefs.setFlag(AfmeldenActivity.this, "Award1", true);
                                    awardName = "Award1";
                                }
                                break;

                            case "De Marathonloper":
                                if (!ProfilePrefs.isFlag(AfmeldenActivity.this, "Award2")) {
                                    ProfilePrefs.setFlag(AfmeldenActivity.this, "Award2", true);
                                    awardName = "Award2";
                                }
                                break;

                            case "De Vierdaagse loper":
                                if (!ProfilePrefs.isFlag(AfmeldenActivity.this, "Award3")) {
                                    ProfilePrefs.setFlag(AfmeldenActivity.this, "Award3", true);
                                    awardName = "Award3";
                                }
                                break;

                            case "De Thalys":
                                if (!ProfilePrefs.isFlag(AfmeldenActivity.this, "Award4")) {
                                    ProfilePrefs.setFlag(AfmeldenActivity.this, "Award4", true);
                                    awardName = "Award4";
                                }
                                break;
                        }

                        reloadNeeded = true;

                        ProfilePrefs.setRecentPerformanceNeedsUpdate(AfmeldenActivity.this, true);

                        // This branch clears the track data, the route results and the challenge
                        // preferences, and starts RefreshTask, which empties the data store's
                        // tracks off the UI thread.
                        if (reloadNeeded) {

                            TrackPrefs.clearTrackData(AfmeldenActivity.this);
                            RouteResultPrefs.clearRouteResults(AfmeldenActivity.this);

                            new RefreshTask().execute();
                            ProfilePrefs.clearFotoChallengeUrl(AfmeldenActivity.this);
                            ProfilePrefs.clearFotoChallenge(AfmeldenActivity.this);
                            ProfilePrefs.clearFotoData(AfmeldenActivity.this);

                        }

                        if (response.body().has("message")) {

                            // The key defaults to false when it is absent.
                            wijkVeilingFeedback = response.body().has("wijkveilingfeedback") && response.body().get("wijkveilingfeedback").getAsBoolean();
                            String resp = response.body().get("message").getAsString();
                            // The dialog's OK button decides the next screen. awardName goes only
                            // to the menu screen, not to the feedback screen.
                            infoDialog = new ConfirmDialog(AfmeldenActivity.this,
                                    "", resp);
                            Button okButton = (Button) infoDialog.findViewById(R.id.okbutton);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent;
                                    if (wijkVeilingFeedback) {
                                        intent =
                                                new Intent(
                                                        getApplicationContext(),

                                                        WijkVeilingFeedBackActivity.class);

                                    } else {
                                        intent =
                                                new Intent(
                                                        getApplicationContext(),
                                                        MenuActivity.class);
                                        intent.putExtra("awardnumber", awardName);

                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            infoDialog.show();
                        } else {
                            // With no message, the menu opens directly with the award extra.
                            Intent intent =
                                    new Intent(
                                            getApplicationContext(), MenuActivity.class);
                            intent.putExtra("awardnumber", awardName);
                            startActivity(intent);
                            finish();

                        }


                    } catch (Exception e) {

                        // The server took the round, so a fault in handling its answer still leads on to the menu.
                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                        finish();
                    }
                } else {
                    // A failed status resets progress and the flag, so the label, the done button
                    // or the dialog can start a new attempt. The server's error is then shown.
                    overallProgress.setProgress(0);
                    sending = false;

                    setUploadState(false);
                    showRegistrationError(retrofit, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    // A network failure shows the retry state and then the offline dialog, whose
                    // retry button calls submit again.
                    hideProgress();
                    overallProgress.setProgress(0);
                    setUploadState(false);
                    sending = false;
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    showOfflineDialog();
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Sluiten" shows the tap-to-retry
     * label, and "Opnieuw" calls submit, which checks the network again and may reopen this
     * dialog.
     */
    private void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("U bent mogelijk niet verbonden met internet.");
        builder.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setUploadState(false);
            }
        });
        builder.setPositiveButton("Opnieuw", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        // The dialog is not shown once the activity is finishing, since showing it then could fail
        // on a closing window.
        if (!isFinishing()) {
            builder.show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        enableHomeButton();

        // Logs a content view event tagged with the user number.
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("ResultActivity").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));

        // Without a stored route result the activity throws an Error and cannot start.
        routeResult = RouteResultPrefs.loadRouteResult(this);
        if (routeResult == null) {
            throw new Error("currentRouteResult not set");
        }

        notificationText = (TextView) findViewById(R.id.windkansNotification2);
        notifContainer = (ViewGroup) findViewById(R.id.notifView2);

        /* Grab the views and set up listeners / default values */

        overallProgress = (ProgressBar) findViewById(R.id.result_progress_overall);
        stepProgress = (ProgressBar) findViewById(R.id.result_progress_step);
        progressLabel = (TextView) findViewById(R.id.result_label_progress);
        warningImage = (ImageView) findViewById(R.id.result_image_warning_step);
        successContainer = (ViewGroup) findViewById(R.id.result_container_success);
        progressContainer = (ViewGroup) findViewById(R.id.result_container_progress);
        // A tap on the progress label goes to onClick, which retries the upload.
        progressLabel.setOnClickListener(this);

        FontableTextView totalDistanceLabel = (FontableTextView)
                findViewById(R.id.result_label_distance);
        FontableTextView avgSpeedLabel = (FontableTextView)
                findViewById(R.id.result_label_averagespeed);
        FontableTextView caloriesLabel = (FontableTextView)
                findViewById(R.id.result_label_calories);

        // The labels show the stored strings unchanged, units included.
        totalDistanceLabel.setText(routeResult.distance);
        avgSpeedLabel.setText(routeResult.speedAverage);
        caloriesLabel.setText(routeResult.calories);

        Button doneButton = (Button) findViewById(R.id.result_button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        // The upload starts right away in onCreate. The done button and the progress label both
        // start it again once it has failed.
        if (NetworkUtils.isNetworkAvailable(this)) {
            submit();
        } else {
            showOfflineDialog();
        }


        // hide labels if pref disabled
        if (!(TrackPrefs.isGPSActive(this))) {
            // These rows are hidden after the upload has already been started, when GPS tracking
            // was not active.
            findViewById(R.id.ll0).setVisibility(View.GONE);
            findViewById(R.id.ll1).setVisibility(View.GONE);
            findViewById(R.id.ll2).setVisibility(View.GONE);
            findViewById(R.id.ll3).setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so every selection goes to the base class.
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Only the progress label registers this listener, so a tap on it retries submit.
        submit();
    }

    /**
     * Empties the shared data store's tracks on a background thread after a successful upload. The
     * pre- and post-execute steps only call the base class.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        // can use UI thread here


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(final Void... params) {

            CustomApplication.getInstance().getDataStore().clearTracks();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // can use UI thread here
            super.onPostExecute(result);
        }
    }

}
