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

import com.a.a.a.k;
import com.google.a.i;
import com.google.a.l;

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
    boolean wijkVeilingFeedback = false;
    private boolean reloadNeeded;
    private TextView notificationText;
    private String awardName;
    private RouteResult routeResult;


    @Override
    public void onBackPressed() {
        AppLog.a("ResultActivity", "fix this");
    }

    /**
     * Changes Labels and progressbar / error icon based on state
     *
     * @param working Boolean, true while the upload is running
     */

    private void setUploadState(boolean working) {
        // The warning icon is hidden while working and shown on failure; the spinner does the
        // opposite. Only one of the two is visible at a time.
        int visibility = View.INVISIBLE;
        String text;

        if (working) {
            stepProgress.setVisibility(View.VISIBLE);
            warningImage.setVisibility(visibility);
            text = "Bezig met verzenden";
        } else {
            stepProgress.setVisibility(View.INVISIBLE);
            warningImage.setVisibility(View.VISIBLE);
            // Tapping progressLabel reaches onClick, which calls submit() again. That tap is the
            // retry path this text refers to.
            text = "Fout bij verzenden.\nTik hier om het opnieuw te proberen.";
        }
        progressLabel.setText(text);
    }

    /**
     * Gathers data and posts it to the server
     * On success it closes this activity
     */

    private void submit() {
        // The offline check comes before setUploadState(true), so the screen never shows "working"
        // when no request will be sent.
        if (!NetworkUtils.a(this)) {
            showOfflineDialog();
            return;
        }
        setUploadState(true);
        /* Grab user data from the ProfilePrefs */
        final String email = ProfilePrefs.h(this);
        String pass = ProfilePrefs.i(this);

        /* Set up the Retrofit Adapter */
        final Retrofit retrofit = RetrofitClients.c(this);
        ApiService apiService = retrofit.create(ApiService.class);

        // All sections go out in this one object through a single "signout" call: trails, signout,
        // performance, specific, photo, ezpoststukken, and optionally streetscouts and
        // bettyblocks.
        l params = new l();
        params.a("user", email);

        params.a("Password", pass);


        if (ProfilePrefs.e(this)) {
            params.a("flex", true);

        }

        /* Prepare data for Trail call */

        l trails = new l();
        com.google.a.g gson = CustomApplication.a().c().a();
        trails.a("cityname", "Stad van " + ProfilePrefs.h(this));
        trails.a("user", ProfilePrefs.h(this));
        trails.a("trail", gson);

        RouteResult currentRouteResult = TrackPrefs.p(this);

        // Each section is built in its own try block. If one fails, it keeps only the keys added
        // before the exception, and the rest of the payload is still sent.
        try {

            trails.a("routeresult_time", currentRouteResult.a);
            // A value like "12.5 km/h" is sent as "12,5". The unit is stripped and the decimal
            // point becomes a comma. Distance follows the same rule: "3.2 km" becomes "3,2".
            trails.a("routeresult_speedAverage", currentRouteResult.c.replace(" km/h", "").replace(".", ","));
            trails.a("routeresult_calories", currentRouteResult.d.replace(".", ","));
            trails.a("feedback_returns", currentRouteResult.g);
            trails.a("feedback_sortingerrors", currentRouteResult.h);
            trails.a("feedback_stickersreturned", "" + currentRouteResult.i);
            trails.a("feedback_elasticslarge", "" + currentRouteResult.j);
            trails.a("feedback_elasticssmall", "" + currentRouteResult.k);
            trails.a("feedback_remark", currentRouteResult.l);
            trails.a("debug", TrackPrefs.f(this));
            trails.a("app", HttpClients.a() + " " + HttpClients.a(this));
            // The date uses the device's default locale and has no time part, for example
            // "05-03-2024".
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            final String currentDateandTime = sdf.format(new Date());
            trails.a("date_sent", currentDateandTime);


            // When the distance string is null, the "routeresult_distance" key is left out
            // entirely rather than sent empty.
            if (currentRouteResult.b != null) {
                trails.a("routeresult_distance", currentRouteResult.b.replace(" km", "").replace(".", ","));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.a("trails", trails);

        /* Prepare data for signout call */
        l signOut = new l();

        signOut.a("Timestamp", TimeUtils.a());
        signOut.a("SignInId", TrackPrefs.q(this));

        // HasGps is always sent as false, with a fixed comment.
        signOut.a("HasGps", false);
        signOut.a("GpsComment", "GPS uitgeschakeld");
        params.a("signout", signOut);

        /* Prepare data for Performance call */
        float distance = 0;
        float avgSpeed = 0;
        long elapsedSeconds = 0;
        float calories = 0;

        try {
            try {
                elapsedSeconds = TrackPrefs.c(this) / 60;

                // The value is multiplied by 1000 and rounded when it is put into the object. For
                // example, 3.25 becomes 3250.
                distance = TrackPrefs.e(this) * 1000;

                // This guard keeps the division below from dividing by zero.
                if (TrackPrefs.c(this) > 0 && TrackPrefs.c(this) > 0) {
                    // The second operand is divided by 3600f before the division. For example, 5
                    // and 1800 give 5 / 0.5 = 10.
                    avgSpeed = (TrackPrefs.e(this) / ((TrackPrefs.c(this)) / 3600f));
                } else {
                    avgSpeed = 0;
                }


                calories = TrackPrefs.d(this);
            } catch (Exception e) {
                // Only avgSpeed is reset here. Values assigned before the exception keep what they
                // had.
                AppLog.b("ResultActivity", e.getLocalizedMessage());
                avgSpeed = 0;
            }

            l perfomance = new l();
            perfomance.a("Timestamp", TimeUtils.a());
            perfomance.a("Time", elapsedSeconds);
            perfomance.a("Distance", Math.round(distance));
            perfomance.a("Speed", avgSpeed);
            perfomance.a("Calories", calories);
            perfomance.a("SignInId", TrackPrefs.q(this));
            params.a("performance", perfomance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Prepare data for Specific call */
        try {
            routeResult = TrackPrefs.p(this);
            String sorterrors = routeResult.h;
            String retours = routeResult.g;


            com.google.a.g artikelen = new com.google.a.g();

            // Each flag adds its localized string resource, in a fixed order: big, small,
            // stickers.
            if (routeResult.j) {
                artikelen.a(getString(R.string.big_elastic));
            }
            if (routeResult.k) {
                artikelen.a(getString(R.string.small_elastic));
            }
            if (routeResult.i) {
                artikelen.a(getString(R.string.stickers_returned));
            }

            String opmerkingen = routeResult.l;
            if (opmerkingen != null) {
                // Every character outside [A-Za-z0-9] becomes a space, including underscores and
                // accented letters. For example, "ok, 3_x!" becomes "ok  3 x ". A null remark is
                // sent as "".
                opmerkingen = opmerkingen.replaceAll("[\\W]|_", " ");
                AppLog.c("ResultActivity", opmerkingen);
            } else {
                opmerkingen = "";
            }


            l specific = new l();
            specific.a("FaultSorts", sorterrors);
            specific.a("Retouren", retours);
            specific.a("Articles", artikelen);
            specific.a("Timestamp", TimeUtils.a());
            specific.a("Comments", opmerkingen);
            params.a("specific", specific);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress bar moves through fixed markers: 50, then 60/75 with a photo or 90 without,
        // then 100 on a response.
        overallProgress.setProgress(50);
        String photo = ProfilePrefs.x(this);
        try {

            if (photo != null) {


                overallProgress.setProgress(60);
                String adres = ProfilePrefs.t(this);
                // Field 2 of the comma-split address is parsed as assignmentid. photoInfo is read
                // as [0] date, [1] lat, [2] lng. Too few fields or a non-number throws, and then
                // no "photo" key is added.
                String[] address = adres.split(",");


                String photoInformation = ProfilePrefs.v(this);
                String[] photoInfo = photoInformation.split(",");

                Uri targetUri = Uri.parse(ProfilePrefs.x(this));


                File file = new File(targetUri.getPath());
                InputStream inputStream = new FileInputStream(file);

                Bitmap bmp = BitmapFactory.decodeStream(inputStream);

                l photos = new l();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The image is encoded as JPEG at quality 25. Base64.DEFAULT wraps its output with
                // line breaks. The result is sent as a data URI.
                bmp.compress(Bitmap.CompressFormat.JPEG, 25, outputStream);
                String base64Photo = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

                photos.a("afas", ProfilePrefs.h(this));
                photos.a("photo", "data:image/jpeg;base64," + base64Photo);


                photos.a("assignmentid", Integer.parseInt(address[2]));
                photos.a("date", photoInfo[0]);
                photos.a("lat", Double.parseDouble(photoInfo[1].toString()));
                photos.a("lng", Double.parseDouble(photoInfo[2]));

                params.a("photo", photos);
                overallProgress.setProgress(75);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same three ProfilePrefs calls also run after a successful upload.
        if (photo == null) {
            ProfilePrefs.y(this);
            ProfilePrefs.u(this);
            ProfilePrefs.w(this);
            // The cast resolves the null argument to a single overload of a.
            params.a("photo", (i) null);
            overallProgress.setProgress(90);
        }


        params.a("ezpoststukken", ProfilePrefs.A(this));

        // AppState's gson is replaced with a fresh instance after a successful response, so
        // entries already sent are not included in the next call.
        if (AppState.getInstance().gson.a() > 0) {
            params.a("streetscouts", AppState.getInstance().gson);
        }

        if (ProfilePrefs.E(this) != null) {
            params.a("bettyblocks", ProfilePrefs.E(this));
        }

        final Call<l> call = apiService.e("signout", params);

        // Retrofit delivers these callbacks on the Android main thread, so the views are updated
        // directly here.
        call.enqueue(new retrofit2.Callback<l>() {
            @Override
            public void onResponse(Call<l> call, Response<l> response) {
                stepProgress.setVisibility(View.INVISIBLE);

                progressLabel.setText("Klaar met verzenden");
                overallProgress.setProgress(100);

                hideProgress();


                // Stored data is cleared only on success. On failure everything stays in place, so
                // a retry rebuilds the same payload.
                if (response.isSuccessful()) {

                    ProfilePrefs.z(AfmeldenActivity.this);
                    ProfilePrefs.D(AfmeldenActivity.this);
                    ProfilePrefs.B(AfmeldenActivity.this);

                    AppState.getInstance().gson = new com.google.a.g();


                    AppLog.a("ResultActivity", "done");
                    try {
                        // The token is stored twice: as-is, and as a header with a timestamp in
                        // seconds. An example header is Token token="abc",timestamp="1234567890".
                        if (response.body().b("Token")) {

                            String key = response.body().c("Token").c();
                            SctokenPrefs.a(AfmeldenActivity.this, key);
                            String time = String.valueOf(System.currentTimeMillis() / 1000L);
                            String header = String.format("Token token=\"%s\",timestamp=\"%s\"", key, time);
                            SctokenPrefs.b(AfmeldenActivity.this, header);
                        }
                        response.body().b("award");
                        String awardf = "";
                        switch (awardf) {
                            case "De eerste Mijlpaal":
                                if (!ProfilePrefs.g(AfmeldenActivity.this, "Award1")) {
                                    ProfilePrefs.a(AfmeldenActivity.this, "Award1", true);
                                    awardName = "Award1";
                                }
                                break;

                            case "De Marathonloper":
                                if (!ProfilePrefs.g(AfmeldenActivity.this, "Award2")) {
                                    ProfilePrefs.a(AfmeldenActivity.this, "Award2", true);
                                    awardName = "Award2";
                                }
                                break;

                            case "De Vierdaagse loper":
                                if (!ProfilePrefs.g(AfmeldenActivity.this, "Award3")) {
                                    ProfilePrefs.a(AfmeldenActivity.this, "Award3", true);
                                    awardName = "Award3";
                                }
                                break;

                            case "De Thalys":
                                if (!ProfilePrefs.g(AfmeldenActivity.this, "Award4")) {
                                    ProfilePrefs.a(AfmeldenActivity.this, "Award4", true);
                                    awardName = "Award4";
                                }
                                break;
                        }

                        reloadNeeded = true;

                        ProfilePrefs.f(AfmeldenActivity.this, true);

                        if (reloadNeeded) {

                            // Track and route result prefs are cleared only here, after the server
                            // accepted the upload.
                            TrackPrefs.a(AfmeldenActivity.this);
                            RouteResultPrefs.a(AfmeldenActivity.this);

                            new RefreshTask().execute();
                            ProfilePrefs.y(AfmeldenActivity.this);
                            ProfilePrefs.u(AfmeldenActivity.this);
                            ProfilePrefs.w(AfmeldenActivity.this);

                        }

                        // With a message, navigation waits for the dialog's OK button, and
                        // wijkveilingfeedback chooses the target screen. Without a message, the
                        // screen goes straight to MenuActivity.
                        if (response.body().b("message")) {

                            wijkVeilingFeedback = response.body().b("wijkveilingfeedback");
                            String resp = response.body().c("message").c();
                            infoDialog = new ConfirmDialog(AfmeldenActivity.this,
                                    "", resp);
                            // The button is looked up inside the dialog's own layout, not the
                            // activity's.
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
                            Intent intent =
                                    new Intent(
                                            getApplicationContext(), MenuActivity.class);
                            intent.putExtra("awardnumber", awardName);
                            startActivity(intent);
                            finish();

                        }


                    } catch (Exception e) {

                    }
                } else {
                    // This resets progress to 0 and shows the retry state. The stored data is left
                    // untouched.
                    overallProgress.setProgress(0);

                    setUploadState(false);
                    showRegistrationError(retrofit, response);
                }
            }

            @Override
            public void onFailure(Call<l> call, Throwable t) {
                try {
                    // The UI is reset before logging, so the retry state shows even if the Log.d
                    // line throws.
                    hideProgress();
                    overallProgress.setProgress(0);
                    setUploadState(false);
                    Log.d("ERROR", t.getMessage());
                    showOfflineDialog();
                } catch (NullPointerException e) {
                }
            }
        });
    }

    private void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so the user has to choose. "Sluiten" leaves the
        // tap-to-retry label; "Opnieuw" runs submit(), which checks the network again.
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
        // Showing a dialog on a finishing activity can throw a window token error. This guard
        // skips it in that case.
        if (!isFinishing()) {
            builder.show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        enableHomeButton();

        com.a.a.a.a_2.c().a(new k().b("ResultActivity").a(ProfilePrefs.h(this)));

        // An Error is thrown rather than an Exception, so the catch(Exception) blocks in submit()
        // would not absorb it.
        routeResult = RouteResultPrefs.b(this);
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
        progressLabel.setOnClickListener(this);

        FontableTextView totalDistanceLabel = (FontableTextView)
                findViewById(R.id.result_label_distance);
        FontableTextView avgSpeedLabel = (FontableTextView)
                findViewById(R.id.result_label_averagespeed);
        FontableTextView caloriesLabel = (FontableTextView)
                findViewById(R.id.result_label_calories);

        totalDistanceLabel.setText(routeResult.b);
        avgSpeedLabel.setText(routeResult.c);
        caloriesLabel.setText(routeResult.d);

        Button doneButton = (Button) findViewById(R.id.result_button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        // The upload starts right away in onCreate. The done button and the progress label both
        // start it again.
        if (NetworkUtils.a(this)) {
            submit();
        } else {
            showOfflineDialog();
        }


        // hide labels if pref disabled
        if (!(TrackPrefs.o(this))) {
            findViewById(R.id.ll0).setVisibility(View.GONE);
            findViewById(R.id.ll1).setVisibility(View.GONE);
            findViewById(R.id.ll2).setVisibility(View.GONE);
            findViewById(R.id.ll3).setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        submit();
    }

    /**
     * This makes the CustomApplication call off the main thread. Nothing is done with a result.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        // can use UI thread here


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(final Void... params) {

            CustomApplication.a().c().d();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // can use UI thread here
            super.onPostExecute(result);
        }
    }

}
