/*
 * Main menu screen of the delivery app: it builds the tile layout, then on every resume reloads
 * the home data from the server and shows weather, open post items, assignments, news and the
 * auction row. loadHomeData sends one request whose callback stores most sections in ProfilePrefs,
 * then updates the status box and rows. The click handlers later read those stored values, so what
 * they do depends on the last successful response. The status text is built by several queued
 * runnables that append lines to messagesText, which onResume clears before each reload.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.data.UserProfile;
import nl.bradatec.sanddbuddy.dialogs.DismissDialog;
import nl.bradatec.sanddbuddy.dialogs.QuestionDialog;
import nl.bradatec.sanddbuddy.dialogs.TripleDialog;
import nl.bradatec.sanddbuddy.firebase.MyFirebaseInstanceIDService;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends BaseActivity {

    /**
     * Shows the city and weather description from the "weather" section of the home response.
     */
    private TextView weatherText;

    /**
     * Status box text built by appending lines: the open post-item count, the StreetScout line and
     * the Stempassentelling line; onResume resets it to empty.
     */
    private TextView messagesText;
    private TextView profileNameText;
    /**
     * Shared by the first-EZ-item dialog and the logout dialog; their click listeners read this
     * field when clicked, so a later assignment replaces the instance they dismiss.
     */
    public DismissDialog dialog;

    /**
     * Kept INVISIBLE rather than GONE until a response gives something to report, so the
     * surrounding layout keeps its space.
     */
    private LinearLayout statusBox;
    private TextView messageStatusText;
    private TextView newsStatusText;

    /**
     * Badge on the auction row, visible only during the Sunday 12:00–22:00 window checked in
     * loadHomeData.
     */
    private TextView wijkveilingStatusText;
    /**
     * Package-private and hidden on create and again at the start of each response; shown only
     * when the response has a "wijkveiling" object.
     */
    View wijkveilingRow;

    private RelativeLayout newsRow;

    // Processes the latest trails data, extracting and formatting relevant statistics.
    private void processLatestTrails(JsonArray latesttrails) {
        // Reads only the first element; the caller calls this only when the array is non-empty, so
        // get(0) is defined.
        JsonObject object = latesttrails.get(0).getAsJsonObject();
        double dbl;
        try {
            // Each of the three fields is checked the same way: skipped when JSON null, empty or
            // the literal "NaN", so only numeric text reaches parsing.
            if (!object.get("routeresult_speedAverage").isJsonNull() && !object.get("routeresult_speedAverage").getAsString().isEmpty() && !object.get("routeresult_speedAverage").getAsString().equals("NaN")) {
                String dbltext = "";
                // Values with a decimal comma are turned into a dot before parsing, e.g. "12,5"
                // becomes 12.5 and formats as "12.50" with two decimals in a dot locale.
                if (object.get("routeresult_speedAverage").getAsString().indexOf(',') > -1) {
                    dbl = Double.parseDouble(object.get("routeresult_speedAverage").getAsString().replace(",", "."));
                    dbltext = String.format(Locale.getDefault(), "%.2f", dbl);
                } else {
                    // Without a comma Gson parses the string itself, e.g. "7.333" formats as
                    // "7.33".
                    dbltext = String.format(Locale.getDefault(), "%.2f", object.get("routeresult_speedAverage").getAsDouble());
                }
                // Dots are then turned back into commas, so "12.50" becomes "12,50".
                String keer = dbltext.replace(".", ",");
            }
            if (!object.get("routeresult_calories").isJsonNull() && !object.get("routeresult_calories").getAsString().isEmpty() && !object.get("routeresult_calories").getAsString().equals("NaN")) {
                String dbltext = "";
                if (object.get("routeresult_calories").getAsString().indexOf(',') > -1) {
                    dbl = Double.parseDouble(object.get("routeresult_calories").getAsString().replace(",", "."));
                    dbltext = String.format(Locale.getDefault(), "%.2f", dbl);
                } else {
                    dbltext = String.format(Locale.getDefault(), "%.2f", object.get("routeresult_calories").getAsDouble());
                }
                String keer = dbltext.replace(".", ",");
            }
            if (!object.get("routeresult_distance").isJsonNull() && !object.get("routeresult_distance").getAsString().isEmpty() && !object.get("routeresult_distance").getAsString().equals("NaN")) {
                String dbltext = "";
                if (object.get("routeresult_distance").getAsString().indexOf(',') > -1) {
                    dbl = Double.parseDouble(object.get("routeresult_distance").getAsString().replace(",", "."));
                    dbltext = String.format(Locale.getDefault(), "%.2f", dbl);
                } else {
                    dbltext = String.format(Locale.getDefault(), "%.2f", object.get("routeresult_distance").getAsDouble());
                }
                String keer = dbltext.replace(".", ",");
            }

        } catch (Exception e) {
            // values that cannot be read are skipped
        }
        // has() guards date_sent, so an entry without it throws nothing here.
        if (object.has("date_sent")) {
            String timestamp = object.get("date_sent").getAsString();
        }
    }

    //Adjusts the row heights based on the current display metrics to ensure uniform row sizes.
    private void adjustRowHeights() {
        // Uses the full display size, not the view size, so the result does not wait for a layout
        // pass.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each row gets a height of half the screen width, e.g. a 1080-pixel-wide display gives
        // rows of 540 pixels.
        int width = size.x / 2;
        int height = width;

        // Fetching LinearLayout rows
        LinearLayout rowone = (LinearLayout) findViewById(R.id.rowone);
        LinearLayout rowtwo = (LinearLayout) findViewById(R.id.rowtwo);
        LinearLayout rowthree = (LinearLayout) findViewById(R.id.rowthree);
        LinearLayout rowfour = (LinearLayout) findViewById(R.id.rowfour);

        // Getting LayoutParams from each row
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rowone.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rowtwo.getLayoutParams();
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rowthree.getLayoutParams();
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) rowfour.getLayoutParams();

        // Setting the height for all rows
        params1.height = height;
        params2.height = height;
        params3.height = height;
        params4.height = height;

    }

    // Loads home data by making a network request and processing the response.
    private void loadHomeData() {
        // showLoading here is matched by hideProgress in both onResponse and onFailure, so the
        // indicator closes on either outcome.
        showLoading();

        ApiService apiservice = RetrofitClients.newSecureClient(this).create(ApiService.class);

        JsonObject payload = new JsonObject();
        try {
            // The stored location query is expected in the form "x=..&y=..". For "x=4.9&y=52.3",
            // removing '&' gives "x=4.9y=52.3", splitting on 'y' gives "x=4.9" and "=52.3", and
            // the payload gets x 4.9 and y 52.3.
            if (TrackPrefs.getRawLocationQuery(this) != null && !TrackPrefs.getRawLocationQuery(this).isEmpty()) {
                String position = TrackPrefs.getRawLocationQuery(this).replace("&", "");
                String[] separated = position.split("y");
                payload.addProperty("x", Double.parseDouble(separated[0].replace("x=", "")));
                payload.addProperty("y", Double.parseDouble(separated[1].replace("=", "")));
            }
        } catch (Exception e) {
            // no error processing
        }
        // Added outside the try, so every request carries the user number even without a location.
        payload.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));

        // "main" selects the home-data service; the reply is one JSON object whose sections are
        // read below.
        Call<JsonObject> call = apiservice.callService("main", payload);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                // Non-successful HTTP codes are ignored without a message; the screen keeps the
                // state onResume reset it to.
                if (response.isSuccessful()) {
                    // The whole chain below sits in one NullPointerException catch, so a missing
                    // section such as "weather" or "ezpoststukken" skips every step after it,
                    // including the auction part.
                    try {
                        // Weather Response
                        final JsonObject weather = response.body().getAsJsonObject("weather");
                        String icon = weather.get("icon").getAsString();
                        final String cityVal = weather.get("city").getAsString();
                        // The literal "oC" in the description is replaced by the degree sign
                        // followed by C.
                        final String descrptionVal = weather.get("description").getAsString().replaceAll("oC", "\u00B0C");

                        MenuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both 'n' and 'd' are removed from the icon code, e.g. "04n" and
                                // "04d" both become "04"; the result is only logged here.
                                String iconCode = icon.replace("n", "");
                                iconCode = iconCode.replace("d", "");
                                AppLog.logInfo("UI thread", iconCode);
                                String msg = cityVal + "\n" + descrptionVal;
                                weatherText.setText(msg);
                            }
                        });


                        // Assignments
                        JsonArray assignments = response.body().getAsJsonArray("assignments");
                        if (assignments.size() > 0) {
                            // Only the first assignment is kept, joined as
                            // "message,description,assignmentid" in one comma-separated string, so
                            // a comma inside a value can't be told apart from the separators.
                            JsonObject object = assignments.get(0).getAsJsonObject();
                            JsonElement message = object.get("message");
                            JsonElement assignmentId = object.get("assignmentid");
                            JsonElement description = object.get("description");
                            System.out.println("Response status code: " + response.code());
                            String assignment = message.getAsString() + "," + description.getAsString() + "," + assignmentId.getAsString();
                            ProfilePrefs.setFotoChallenge(MenuActivity.this, assignment);
                        }

                        JsonArray response_latesttrails = response.body().getAsJsonArray("latesttrails");
                        if (response_latesttrails.size() > 0) {
                            processLatestTrails(response_latesttrails);
                            try {
                                // The first trail's date_sent and id are saved as the last
                                // delivery; if either member is missing, the null from get()
                                // throws and the catch leaves both stored values as they were.
                                ProfilePrefs.setLastDelivery(getApplicationContext(), response_latesttrails.get(0).getAsJsonObject().get("date_sent").getAsString());
                                ProfilePrefs.setLastDeliveryId(getApplicationContext(), response_latesttrails.get(0).getAsJsonObject().get("id").getAsString());
                            } catch (NullPointerException npe) {
                            }

                        }

                        // Stempassen
                        if (response.body().has("stempas_rapportage")) {
                            JsonArray response_stempassen = response.body().getAsJsonArray("stempas_rapportage");
                            ProfilePrefs.setStemPassen(MenuActivity.this, response_stempassen);
                        } else {
                            ProfilePrefs.setStemPassenDone(MenuActivity.this);
                        }

                        final JsonArray response_postStukken = response.body().getAsJsonArray("ezpoststukken");
                        // Both counters start at the number of items and go down by one for each
                        // item whose status is filled in. The first is for delivery and the second
                        // for registration.
                        int openPoststukken = response_postStukken.size();
                        int openRegistraties = response_postStukken.size();


                        // The instruction dialog appears once: the flag is cleared before it is
                        // shown, so it doesn't come back even if the user closes it without
                        // choosing.
                        if (openPoststukken > 0 && ProfilePrefs.isFirstEzStart(MenuActivity.this)) {
                            ProfilePrefs.setFirstEzStart(MenuActivity.this, false);
                            dialog = createMessageDialog("", "Je hebt je eerste ExtraZeker poststuk ontvangen. Wil je zien hoe dit werkt bekijk dan nu de instructiefilm?");
                            dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View clickedView) {
                                    dialog.dismiss();
                                    try {
                                        logUserAction("instructiefilm_ja");
                                        Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/8zdSpkB5YhE?autoplay=1"));
                                        startActivity(j);
                                    } catch (Exception e) {
                                        Toast.makeText(MenuActivity.this, "Kon pagina niet openen.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            Button b2 = (Button) dialog.findViewById(R.id.nobutton);
                            b2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View clickedView) {
                                    dialog.dismiss();
                                    logUserAction("instructiefilm_nee");

                                }
                            });
                            // Avoids showing a dialog on an activity that is already closing,
                            // since this callback can arrive after the user has left.
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }

                        for (int z = 0; z < response_postStukken.size(); z++) {
                            try {
                                JsonObject post = response_postStukken.get(z).getAsJsonObject();
                                // An empty bezorg_status means the item is still open; any other
                                // value lowers the count. For example, with 3 items of which 1 has
                                // a status, 2 remain open.
                                if (post.get("bezorg_status").getAsString().equalsIgnoreCase("")) {
                                } else {
                                    openPoststukken--;
                                }
                                if (post.get("registratie_status").getAsString().equals("")) {
                                } else {
                                    openRegistraties--;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Registration is complete only when every item has a non-empty
                        // registratie_status; startBezorgen reads this flag.
                        ProfilePrefs.setEzPostStukkenGereed(MenuActivity.this, openRegistraties == 0);

                        // Copied into a final local so the runnable can capture it, since
                        // openPoststukken is changed in the loop.
                        final int totalPostStukken = openPoststukken;
                        MenuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Items are stored and the box shown only when at least one is
                                // undelivered; with zero the previously stored list stays as it
                                // was.
                                if (totalPostStukken > 0) {
                                    ProfilePrefs.setEzPostStukken(MenuActivity.this, response_postStukken);
                                    // Singular label for exactly one item, plural for any other
                                    // count.
                                    if (totalPostStukken == 1) {
                                        messagesText.setText("" + totalPostStukken + " EZ Poststuk");
                                    } else {
                                        messagesText.setText("" + totalPostStukken + " EZ Poststukken");
                                    }
                                    // A BettyBlocks value stored by an earlier response adds the
                                    // StreetScout line next to the count.
                                    if (ProfilePrefs.getBettyBlocks(MenuActivity.this) != null) {
                                        String actualText = messagesText.getText().toString();
                                        messagesText.setText(actualText + "\nEr zijn StreetScout Opdrachten");
                                    }
                                    statusBox.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // BettyBlocks
                        if (response.body().has("bettyblocks") || ProfilePrefs.getBettyBlocks(MenuActivity.this) != null) {
                            if (response.body().has("bettyblocks")) {
                                JsonObject bettyBlocks = response.body().get("bettyblocks").getAsJsonObject();
                                ProfilePrefs.setBettyBlocks(MenuActivity.this, bettyBlocks);
                            }

                            MenuActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // The contains check stops a second StreetScout line when the
                                    // count runnable has already added it.
                                    if (!messagesText.getText().toString().contains("Er zijn StreetScout Opdrachten")) {
                                        String actualText = messagesText.getText().toString();
                                        messagesText.setText(actualText + "\nEr zijn StreetScout Opdrachten");
                                    }
                                    statusBox.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                        if (response.body().has("stempassen")) {
                            MenuActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The line appears only while the stempas count is not marked
                                    // done; if the response lacked "stempas_rapportage" above, it
                                    // was just marked done and nothing is appended.
                                    if (!ProfilePrefs.isStemPassenDone(MenuActivity.this)) {
                                        if (messagesText.getText() != null) {
                                            String actualText = messagesText.getText().toString();
                                            messagesText.setText(actualText + "\nStempassentelling");
                                            statusBox.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }

                        // Hidden before the check so a response without the section removes a row
                        // shown by an earlier response.
                        wijkveilingRow.setVisibility(View.GONE);

                        // Wijkveiling
                        if (response.body().has("wijkveiling")) {
                            // Show Wijkveiling menu
                            JsonObject wijkveiling_data = response.body().get("wijkveiling").getAsJsonObject();
                            if (wijkveiling_data != null) {
                                wijkveilingRow.setVisibility(View.VISIBLE);
                            }

                            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                            int week = calendar.get(Calendar.WEEK_OF_YEAR);
                            String weekStr = "" + week;
                            // The invitation shows once per week-of-year number: the week is
                            // stored before the dialog, so later resumes in the same week skip it.
                            boolean boarded = ProfilePrefs.isBoarded(MenuActivity.this, weekStr);
                            if (!boarded) {
                                ProfilePrefs.setBoarded(MenuActivity.this, weekStr);
                                showWijkveilingDialog();
                            }
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int day = calendar.get(Calendar.DAY_OF_WEEK);
                            // status is shown on Sundays between 12:00 and 22:00
                            if (day == Calendar.SUNDAY && hour >= 12 && hour < 22) {
                                wijkveilingStatusText.setVisibility(View.VISIBLE);
                            } else {
                                wijkveilingStatusText.setVisibility(View.GONE);
                            }
                        }

                    } catch (NullPointerException np) {
                        AppLog.logDebug("MenuActivity", np.getMessage());
                    }
                    // Hidden before the news check so only a news level newer than the stored one
                    // turns it on.
                    newsStatusText.setVisibility(View.GONE);
                    // News

                    try {
                        // Nieuws
                        if (response.body().has("lastnews")) {
                            newsRow.setVisibility(View.VISIBLE);

                            long level = response.body().get("lastnews").getAsLong();
                            // The badge appears when the server's news level is higher than the
                            // last one stored, e.g. 12 from the server against 11 stored.
                            if (level > ProfilePrefs.getLastNews(MenuActivity.this)) {
                                newsStatusText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            newsRow.setVisibility(View.GONE);
                        }

                        if (response.body().has("depot")) {
                            ProfilePrefs.setDepot(MenuActivity.this, response.body().get("depot").getAsString());
                        }
                    } catch (NullPointerException np) {
                        AppLog.logDebug("MenuActivity", np.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logDebug("MenuActivity", t.getMessage());
                // Log.d throws on a null message, and a throwable without one would otherwise
                // escape this callback.
                try {
                    Log.d("ERROR", t.getMessage());
                } catch (NullPointerException ne) {
                    AppLog.logDebug("MenuActivity", ne.getMessage());
                }
            }
        });
    }

    //  Builds the user interface of the menu screen and initializes relevant components and functionality.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, and adjustRowHeights at the end
        // relies on the rows existing.
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.titlebar);
        setSupportActionBar(toolbar);

        TextView customtitle = (TextView) findViewById(R.id.customtitletext);
        // The toolbar title is the word "Feedback" drawn with a bold font span and colored pink;
        // tapping it opens UserFeedBackActivity.
        SpannableString s = new SpannableString("Feedback");
        s.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        customtitle.setTextColor(ContextCompat.getColor(this, R.color.pink));
        customtitle.setText(s);
        customtitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserFeedBackActivity.class);
                startActivity(intent);
            }
        });


        statusBox = (LinearLayout) findViewById(R.id.statusBox);
        // Hidden until loadHomeData finds something to report.
        statusBox.setVisibility(View.INVISIBLE);

        messagesText = (TextView) findViewById(R.id.berichtenData);
        messageStatusText = (TextView) findViewById(R.id.berichtStatus);
        // The message badge always shows the fixed text "1".
        messageStatusText.setText("1");

        newsRow = (RelativeLayout) findViewById(R.id.rowwniews);
        // Hidden until a response contains "lastnews".
        newsRow.setVisibility(View.GONE);
        newsStatusText = (TextView) findViewById(R.id.nieuwsStatus);
        newsStatusText.setVisibility(View.GONE);


        weatherText = (TextView) findViewById(R.id.weerData);
        profileNameText = (TextView) findViewById(R.id.profielNaam);
        wijkveilingRow = findViewById(R.id.rowwijkveiling);
        wijkveilingRow.setVisibility(View.GONE);
        wijkveilingStatusText = (TextView) findViewById(R.id.wijkveilingStatus);

        findViewById(R.id.rowwniews).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i2 = new Intent(MenuActivity.this, NieuwsActivity.class);
                startActivity(i2);
            }
        });

        adjustRowHeights();
    }


    // Requests location permissions, refreshes the profile name and home data and registers for push messages.
    public void onResume() {
        super.onResume();
        // Asks for both location permissions when either is missing; the result doesn't hold up
        // the data load below, which uses whatever location query is stored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request the permission(s)
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    // Define a constant to identify the request
                    123);
        }


        // Refreshed on every resume so profile edits made elsewhere appear when the user comes
        // back.
        UserProfile profile = ProfilePrefs.getUserProfile(this);
        profileNameText.setText(profile.getFirstName() + " " + profile.getLastName());

        // Cleared before each reload because the response runnables append to this text; without
        // it lines would pile up on each resume.
        messagesText.setText("");
        statusBox.setVisibility(View.INVISIBLE);

        // Get data from rest api
        loadHomeData();

        // With a stored token it is sent to the server; with an empty one the app only subscribes
        // to the "news" topic. The value is assumed non-null.
        String t = ProfilePrefs.getFcmToken(this);
        if (!t.isEmpty()) {
            // Send the token to the server
            MyFirebaseInstanceIDService.sendRegistrationToServer(t);
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        }

    }


    // Click handlers
    public void startWijkveiling(View view) {
        if (ProfilePrefs.isAcceptedWijkveiling(MenuActivity.this)) {
            Intent i = new Intent(this, WijkVeilingActivity.class);
            startActivity(i);
        } else {
            showWijkveilingRules();
        }


    }

    // Starts relevant activity based on message status upon user interaction.
    public void startBerichten(View view) {
        // Works from the stored item list of the last response and counts only items with an empty
        // bezorg_status; registration status plays no part here.
        JsonArray postStukken = ProfilePrefs.getEzPostStukken(this);
        int totalPostStukken = 0;
        if (postStukken != null) {
            totalPostStukken = postStukken.size();
            for (int z = 0; z < postStukken.size(); z++) {
                try {
                    JsonObject post = postStukken.get(z).getAsJsonObject();
                    if (post.get("bezorg_status").getAsString().equalsIgnoreCase("")) {
                    } else {
                        totalPostStukken--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        // A pending stempas count takes priority over all other messages and ends the handler
        // here.
        if (!ProfilePrefs.isStemPassenDone(this) && ProfilePrefs.getStemPassen(this) != null) {
            Intent i2 = new Intent(this, StempasActivity.class);
            startActivity(i2);
            return;
        }

        // With StreetScout assignments the info dialog is always shown, and the item screen opens
        // on top of it only when items are still open.
        if (ProfilePrefs.getBettyBlocks(this) != null) {
            showInfoDialog("", "Voer de opdrachten uit tijdens het bezorgen.");
            if (totalPostStukken > 0) {
                Intent i2 = new Intent(this, ExtraZekerActivity.class);
                startActivity(i2);
            }
        } else {
            // Zero also covers a missing stored list, since the count stays at 0 when postStukken
            // is null.
            if (totalPostStukken == 0) {
                showInfoDialog("", "Er zijn geen berichten");
            } else {
                Intent i2 = new Intent(this, ExtraZekerActivity.class);
                startActivity(i2);
            }
        }
    }

    public void startBezorgen(View view) {
        // Until every item has a registration status, a three-button dialog offers back, show the
        // items or start delivering anyway.
        if (!ProfilePrefs.isEzPostStukkenGereed(this)) {
            final TripleDialog dialog = new TripleDialog(this, "", "Voor jouw wijk zijn er EZ stukken");
            dialog.setVertical(true);
            dialog.setNoText("Terug");
            dialog.setNeutralText("Toon EZ stukken");
            dialog.setYesText("Start Bezorging");

            // Only the back button dismisses the dialog; the other two start an activity.
            dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.neutralButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(MenuActivity.this, ExtraZekerActivity.class);
                    startActivity(i);
                }
            });

            dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(MenuActivity.this, BezorgenActivity.class);
                    startActivity(i);
                }
            });

            dialog.show();
        } else {

            // With all registrations done, delivering starts at once and the menu is finished,
            // unlike the dialog path, which leaves it on the back stack.
            Intent i2 = new Intent(this, BezorgenActivity.class);
            startActivity(i2);
            this.finish();
        }
    }

    public void startPrestaties(View view) {
        Intent i2 = new Intent(this, PrestatiesActivity.class);
        startActivity(i2);
    }

    public void startBestellingen(View view) {
        Intent i2 = new Intent(this, BestellingenActivity.class);
        startActivity(i2);
    }

    public void startWeer(View view) {
        Intent i2 = new Intent(this, WeerActivity.class);
        startActivity(i2);
    }

    public void startProfiel(View view) {
        Intent i2 = new Intent(this, ProfielActivity.class);
        startActivity(i2);
    }

    public void startInformatie(View view) {
        Intent i2 = new Intent(this, InformatieActivity.class);
        startActivity(i2);
    }

    /**
     * Asks for confirmation, then clears the session token and the cached assignments, post items,
     * stempas and auction data before going to login.
     */
    public void startUitloggen(View view) {
        dialog = createMessageDialog("Uitloggen", "Weet je zeker dat je wilt uitloggen?");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dialog.dismiss();

                // Clear session
                SctokenPrefs.setSctoken(MenuActivity.this, "");
                ProfilePrefs.clearBettyBlocks(MenuActivity.this);
                ProfilePrefs.clearEzPostStukken(MenuActivity.this);
                ProfilePrefs.clearStemPassen(MenuActivity.this);
                ProfilePrefs.clearWijkveiling(MenuActivity.this);

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // Finishing the menu keeps the back button from returning to it after logout.
                finish();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Weekly invitation called from loadHomeData; yes goes straight to the auction when the rules
     * are accepted, otherwise to the rules dialog.
     */
    public void showWijkveilingDialog() {
        final QuestionDialog dialog = new QuestionDialog(this, "Closing the deal", "Doe mee met de Wijkveiling en accepteer wijken tegen interessante verdiensten en een leuk speelelement ;-)");
        dialog.setNoText("Misschien later");
        dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        dialog.setYesText("Ja ik doe mee!");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dialog.dismiss();

                if (ProfilePrefs.isAcceptedWijkveiling(MenuActivity.this)) {
                    startWijkveiling(null);
                } else {
                    showWijkveilingRules();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    // Displays a dialog with the rules of a "wijkveiling" (neighborhood auction) and offers the user the option to participate.
    public void showWijkveilingRules() {
        final QuestionDialog dialog = new QuestionDialog(this, "Spelregels wijkveiling", "Alle bezorgers binnen de eigen omgeving van een open wijk ontvangen een bericht over de wijkveiling\nVan 12:00 tot 22:00 loopt de waarde van de wijk per uur op totdat er een maximum is bereikt\nWanneer een wijk je bevalt kun je deze accepteren \nJe bezorgt de wijk minimaal 2 of 4 achtereenvolgende dagen\nIn de app kun je je wijken terugvinden, met het geaccepteerde bedrag\n");
        dialog.setNoText("Misschien later");
        dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        dialog.setYesText("Ja ik doe mee!");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                dialog.dismiss();
                ProfilePrefs.setAcceptedWijkveiling(MenuActivity.this);
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                // Uses the same week-of-year string format as loadHomeData, so both read and write
                // the same boarded key.
                int week = calendar.get(Calendar.WEEK_OF_YEAR);
                String weekStr = "" + week;
                ProfilePrefs.setBoarded(MenuActivity.this, weekStr);
                Intent i2 = new Intent(MenuActivity.this, WijkVeilingActivity.class);
                startActivity(i2);
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
