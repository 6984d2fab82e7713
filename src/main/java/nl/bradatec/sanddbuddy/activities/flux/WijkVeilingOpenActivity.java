/*
 * Shows one open district auction, or with a nonzero "ronde" intent extra an already won one, and
 * lets the user claim it for four or two delivery days. onCreate wires the tab buttons and
 * requests the map, onMapReady starts loadGeoJson, and its successful response draws the district,
 * fills the street table, stores wijkJson and then calls loadDetails. loadDetails fills the day
 * rows, starts the countdown timer and binds the day radio group, while showBids redraws the
 * amounts whenever days changes or the timer ticks. The fields wijkJson, bod, days and wijkId are
 * shared by all of these, so wijkJson must be set before loadDetails or showBids run, and
 * claimWijk sends the final bid.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.data.geojson.GeoJsonLayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.dialogs.DismissDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.EarningsCalculator;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WijkVeilingOpenActivity extends BaseActivity implements OnMapReadyCallback {

    SupportMapFragment mapFragment;
    WebView webView;
    HorizontalScrollView scrollView;
    TextView infoTextView;
    /**
     * Auction object from the getgeojson response; loadDetails, showBids and the claim dialog all
     * read it, and the hidden feedback link's handler can replace it with a stored entry.
     */
    JsonObject wijkJson;
    private GoogleMap map;
    /**
     * Full bid for all days: either the calculator result or the server's winner_bod; the per-day
     * rows show a quarter of it, and claimWijk divides this field in place when days is 2.
     */
    double bod = 0;
    /**
     * Auction id taken from wijkJson in loadDetails and passed to claimWijk by the confirmation
     * dialog.
     */
    int wijkId = 0;
    /**
     * Chosen number of delivery days, 4 or 2, set by the radio group and forced to the server's
     * dagen in a later round; read by the accept button, claimWijk and each countdown tick.
     */
    int days = 4;
    /** The countdown of an open auction, cancelled in onDestroy. */
    Timer timer;


    /**
     * Rounds through BigDecimal with HALF_UP to the given decimal places, for example a length of
     * 12345 divided by 1000 gives 12.3; negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Turns a year-month-day string into day-month text, for example month 03 and day 07 give
     * "07-03"; if parsing fails the current date is formatted instead, so no exception reaches the
     * caller.
     */
    public static String formatDayMonth(String original) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date testDate = new Date();
        try{
            testDate = sdf.parse(original);
        }
        catch (ParseException e) {
        }

        SimpleDateFormat sdfOutPutToSend = new SimpleDateFormat("dd-MM");

        return sdfOutPutToSend.format(testDate);

    }

    /**
     * Fetches the auction's GeoJSON and details by the "wijkveilingid" intent extra, draws the
     * shape on the map, builds the street table and then hands over to loadDetails; it is started
     * from onMapReady so map is set when the layer is created.
     */
    private void loadGeoJson() {
        showProgress("Inladen veiling");
        Retrofit retrofit = RetrofitClients.newSecureClient(this);
        ApiService apiService = retrofit.create(ApiService.class);
        SctokenPrefs.getSctoken(WijkVeilingOpenActivity.this);

        final JsonObject body = new JsonObject();

        body.addProperty("id", getIntent().getStringExtra("wijkveilingid"));


        Call<JsonObject> call = apiService.fetchJson("wijkveiling/getgeojson", body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    try {
                        // geo_json is re-serialised with toString and parsed again, because
                        // GeoJsonLayer takes an org.json object rather than a Gson one.
                        String json = response.body().get("geo_json").toString();
                        JSONObject geoJson = new JSONObject(json);
                        try {
                            // Layer errors are swallowed so the street table and details still
                            // load when the shape cannot be drawn.
                            GeoJsonLayer geoJsonLayer = new GeoJsonLayer(map, geoJson);
                            geoJsonLayer.addLayerToMap();
                        } catch(Exception e) {}
                        wijkJson = response.body().get("wijkveiling").getAsJsonObject();

                        String afgiftepunten = response.body().get("afgiftepunten").getAsString();
                        String postcode = response.body().get("postcode").getAsString();
                        double lengte = response.body().get("lengte").getAsDouble();
                        String html = "<br><table width='100%'><tr ><td  width='70%'><h2>Afgiftepunten:</h2></td><td  width='30%'><h2><b>" + afgiftepunten + "</b></h2></td></tr>";
                        html = html + "<tr><td><h2>Postcode:</h2></td><td><b><h2>" + postcode + "</h2></b></td></tr>";
                        // lengte is divided by 1000 and shown as km with one decimal, for example
                        // 12345 becomes "12.3 km".
                        html = html + "<tr><td><h2>Lengte:</h2></td><td><b><h2>" + round(lengte / 1000, 1) + " km<br></h2></b></td></tr>";
                        html = html + "</table>";
                        html = html + "<table width='100%'>";
                        JsonArray straten = response.body().getAsJsonArray("straten");
                        // Adds one row per entry of straten holding the street name and its house
                        // number field; an empty array leaves an empty second table.
                        for (int i = 0; i < straten.size(); i++) {
                            JsonObject straat = straten.get(i).getAsJsonObject();
                            html = html + "<tr><td width='70%'>" + straat.get("straat").getAsString() + "</td><td width='30%'>" + straat.get("hnr").getAsString() + "</td></tr>";
                        }
                        html = html + "</table>";
                        webView.loadData(html, "text/html; charset=UTF-8", null);
                        // Called only after wijkJson is assigned, since loadDetails reads it at
                        // once.
                        loadDetails();

                    } catch (Exception e) {
                        AppLog.logDebug("Baseactivity", e.getMessage());
                        // Any parse error returns here, so the camera is not moved and loadDetails
                        // may not have run.
                        return;
                    }
                    try {
                        double lng = wijkJson.get("lng").getAsDouble();
                        double lat = wijkJson.get("lat").getAsDouble();
                        // Centers the map on the auction's lat/lng at zoom 13; skipped while map
                        // is still null.
                        if (map != null)
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
                    } catch(Exception e) {}
                } else {
                    try {
                        showBaseError(retrofit, response);
                    } catch(NullPointerException e) {}
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logDebug("Baseactivity", t.getMessage());
                try {
                    Log.d("ERROR", t.getMessage());
                    // When the throwable has no message the toString call throws, and the catch
                    // falls back to a fixed connection warning.
                    showError(t, t.getMessage().toString());
                } catch(NullPointerException e) {
                    AppLog.logDebug("Baseactivity", e.getMessage());
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }


    /**
     * Only called from onMapReady after map has been assigned.
     */
    private void configureMap() {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // The blue location dot is enabled only when fine location permission is already
            // granted, because setMyLocationEnabled needs it.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                //Location Permission already granted
                map.setMyLocationEnabled(true);
            }
            configureMap();
        } catch(Exception e) {
            AppLog.logDebug("Baseactivity", e.getLocalizedMessage());
        }

        // Runs outside the try so the auction still loads if map setup fails.
        loadGeoJson();
    }


    /**
     * Posts the claim with the user's contact number, auction id, bid and day count, then shows
     * the server's verdict; both outcomes close the activity when OK is pressed.
     */
    public void claimWijk(int wijkId) {
        showProgress("Wijk aannemen");

        Retrofit retrofit = RetrofitClients.newSecureClient(this);
        ApiService apiService = retrofit.create(ApiService.class);
        SctokenPrefs.getSctoken(WijkVeilingOpenActivity.this);

        final JsonObject body = new JsonObject();
        body.addProperty("contactid", ProfilePrefs.getUniqueBradatecNumber(WijkVeilingOpenActivity.this));
        body.addProperty("wijkid", wijkId);
        // The stored bid covers four days, so two days send half, for example 80 becomes 40; this
        // also halves the field itself.
        if (days == 2)
            bod = bod / 2;
        body.addProperty("bod", bod);
        body.addProperty("dagen", days);

        Call<JsonObject> call = apiService.submitJson("wijkveiling/aannemen", body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    ConfirmDialog dialog;
                    int status = response.body().get("status").getAsInt();
                    // status 0 means the auction was already awarded; any other value counts as a
                    // win.
                    if (status==0) {
                        dialog = new ConfirmDialog(WijkVeilingOpenActivity.this, "", "Helaas, deze veiling is al vergeven.");
                        dialog.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        });
                    } else {
                        dialog = new ConfirmDialog(WijkVeilingOpenActivity.this, "", "Proficiat, je hebt deze wijk gewonnen, ga naar mijn veilingen voor meer gegevens.");
                        dialog.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        });
                    }
                    dialog.show();
                } else {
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
                } catch(NullPointerException e) {
                    AppLog.logDebug("Baseactivity", e.getMessage());
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }

    /**
     * Redraws the total and per-day amounts for the given day count; each countdown tick and each
     * radio choice call it, so it must cope with running every 500 ms.
     */
    public void showBids(int nrOfDays) {
        try {

            // Recomputed from the calculator on each call so earlier halving or overrides do not
            // accumulate.
            bod = EarningsCalculator.calculateEarnings(wijkJson.get("structureel").getAsInt(), wijkJson.get("normuren").getAsDouble(), wijkJson.get("vergoeding").getAsDouble());
            // In a later round the winning bid and the server's day count replace the calculated
            // bid and the argument.
            if(getIntent().getIntExtra("ronde", 0) != 0) {
                bod = wijkJson.get("winner_bod").getAsDouble();
                nrOfDays = wijkJson.get("dagen").getAsInt();
            }
            String m = "\u20ac " + String.format("%.2f", bod).replace('.', ',');

            ((FontableTextView) findViewById(R.id.wijkTextView)).setText(wijkJson.get("wijknummer").getAsString());
            ((FontableTextView) findViewById(R.id.bodTextView)).setText(m);

            JsonArray bezorgdagen = null;

            bezorgdagen = wijkJson.getAsJsonArray("subveilingen");

            ((FontableTextView) findViewById(R.id.bodTextView0)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
            // These element reads throw when subveilingen is too short, and the catch at the end
            // then finishes the activity.
            bezorgdagen.get(0).getAsJsonObject();
            ((FontableTextView) findViewById(R.id.bodTextView1)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));


            if(nrOfDays > 2) {
                bezorgdagen.get(1).getAsJsonObject();

                ((FontableTextView) findViewById(R.id.bodTextView2)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));

                bezorgdagen.get(2).getAsJsonObject();

                ((FontableTextView) findViewById(R.id.bodTextView3)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
            }


            LinearLayout d1 = (LinearLayout) findViewById(R.id.day2);
            LinearLayout d2 = (LinearLayout) findViewById(R.id.day3);
            // Two days hide the third and fourth rows; in round 0 the total shows bid/2 while the
            // two rows keep bid/4, for example 80 gives 40 and 20 each, whereas a later round
            // shows bid/2 in each row.
            if(nrOfDays == 2) {
                d1.setVisibility(View.GONE);
                d2.setVisibility(View.GONE);
                if(getIntent().getIntExtra("ronde", 0) == 0) {
                    ((FontableTextView) findViewById(R.id.bodTextView)).setText("\u20ac " + String.format("%.2f", bod / 2).replace('.', ','));
                } else {
                    ((FontableTextView) findViewById(R.id.bodTextView0)).setText("\u20ac " + String.format("%.2f", bod / 2).replace('.', ','));
                    ((FontableTextView) findViewById(R.id.bodTextView1)).setText("\u20ac " + String.format("%.2f", bod / 2).replace('.', ','));

                }
            } else {
                d1.setVisibility(View.VISIBLE);
                d2.setVisibility(View.VISIBLE);
            }


        } catch(Exception e) {
            // Any missing field or short array ends the activity rather than showing partial
            // amounts.
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wijkveiling_open);
        Toolbar toolbar;


        // A nonzero "ronde" extra marks an auction the user already holds, shown under a different
        // title.
        if(getIntent().getIntExtra("ronde", 0) == 0) {
            toolbar = setupToolbar("Open Wijk");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            toolbar = setupToolbar("Mijn Wijk");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        final TextView feedbackTV = (TextView) findViewById(R.id.feedback);

        SpannableString str = new SpannableString("Feedback");
        str.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedbackTV.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.pink));
        feedbackTV.setText(str);

        // The feedback link is hidden below; if shown, its click replaces wijkJson with the stored
        // auction at the "position" extra and passes its number and delivery day on.
        feedbackTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WijkVeilingOpenActivity.this, WijkVeilingFeedBackActivity.class);
                try {
                    int position = getIntent().getIntExtra("position", 0);
                    JsonArray wijkVeilingen = ProfilePrefs.getWijkveiling(WijkVeilingOpenActivity.this);
                    wijkJson = wijkVeilingen.get(position).getAsJsonObject();
                    intent.putExtra("wijknummer", wijkJson.get("wijknummer").getAsString());
                    intent.putExtra("bezorgdag", wijkJson.get("bezorgdag").getAsString());
                } catch(Exception e) {}
                startActivity(intent);
            }
        });

        feedbackTV.setVisibility(View.GONE);

        // Only the map is visible at first; the three buttons below switch between map, street
        // table and expected-deliveries view.
        scrollView = (HorizontalScrollView) findViewById(R.id.theScrollview);
        scrollView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.straatWebView);
        webView.setVisibility(View.GONE);
        Button b = (Button) findViewById(R.id.kaartBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFragment.getView().setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });
        b = (Button) findViewById(R.id.straatBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFragment.getView().setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        b = (Button) findViewById(R.id.verwachtBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFragment.getView().setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.open_wijveiling_main_map);
        // The map arrives asynchronously in onMapReady, which starts all data loading.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its task no longer touches views after the activity is gone.
        if (timer != null) timer.cancel();
    }


    /**
     * Fills the header, countdown and four delivery rows from wijkJson and binds the accept button
     * and the day radio group; it requires wijkJson from loadGeoJson.
     */
    public void loadDetails() {
        try {

            wijkId = wijkJson.get("id").getAsInt();


            bod = EarningsCalculator.calculateEarnings(wijkJson.get("structureel").getAsInt(), wijkJson.get("normuren").getAsDouble(), wijkJson.get("vergoeding").getAsDouble());

            Button b = (Button) findViewById(R.id.aannementBtn);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The accept button is refused once the application's remainingSeconds reaches
                    // zero, before any dialog is built.
                    if(CustomApplication.getInstance().remainingSeconds == 0) {
                        showInfoDialog("Let op", "Wijk veiling gesloten");
                        return;
                    }

                    // Uses a copy so the displayed and stored bid stay unchanged until the claim
                    // is sent.
                    double theBod = bod;
                    if(days == 2)
                        theBod = theBod / 2;


                    final DismissDialog dialog = new DismissDialog(WijkVeilingOpenActivity.this, "", "Weet je zeker dat je "+ wijkJson.get("wijknummer").getAsString() + " wilt aannemen voor €" + String.format("%.2f", theBod).replace('.',',') + "?" +
                            "\n\n* je accepteert de wijk voor " + days + " bezorgdagen");
                    dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                claimWijk(wijkId);
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // In a later round the accept button and countdown texts are hidden and the winning
            // bid is displayed.
            if(getIntent().getIntExtra("ronde", 0) != 0) {
                b.setVisibility(View.GONE);
                bod = wijkJson.get("winner_bod").getAsDouble();

                ((FontableTextView) findViewById(R.id.sluitTextView)).setVisibility(View.GONE);
                ((FontableTextView) findViewById(R.id.acceptTextView)).setVisibility(View.GONE);
            }

            String m = "\u20ac " + String.format("%.2f", bod).replace('.', ',');

            ((FontableTextView) findViewById(R.id.wijkTextView)).setText(wijkJson.get("wijknummer").getAsString());
            ((FontableTextView) findViewById(R.id.bodTextView)).setText(m);
            getIntent().getIntExtra("ronde", 0);

            // Only open auctions get the countdown, ticking immediately and then every 500 ms.
            if(getIntent().getIntExtra("ronde", 0) == 0) {
                timer = new Timer();
                timer.schedule(new CountdownTask(), 0, 500);
            }

            JsonArray bezorgdagen = null;
            bezorgdagen = wijkJson.getAsJsonArray("subveilingen");


            ((FontableTextView) findViewById(R.id.dateTextView0)).setText("Vrijdag " + formatDayMonth(wijkJson.get("bezorgdag").getAsString()));

            ((FontableTextView) findViewById(R.id.bodTextView0)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
            ((FontableTextView) findViewById(R.id.mailTextView0)).setText(wijkJson.get("aantal").getAsInt() + " stuks");
            ((FontableTextView) findViewById(R.id.gewichtTextView0)).setText(String.format("%.2f", wijkJson.get("gewicht").getAsDouble() / 1000).replace('.', ',') + " kg");


            JsonObject dagl = bezorgdagen.get(0).getAsJsonObject();

            ((FontableTextView) findViewById(R.id.dateTextView1)).setText("Dinsdag " + formatDayMonth(dagl.get("bezorgdag").getAsString()));
            ((FontableTextView) findViewById(R.id.bodTextView1)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
            ((FontableTextView) findViewById(R.id.mailTextView1)).setText(dagl.get("aantal").getAsInt() + " stuks");
            FontableTextView myTextView = (FontableTextView) findViewById(R.id.gewichtTextView1);
            myTextView.setText(dagl.get("gewicht").getAsDouble() / 100 + " kg");
            // Overwrites the text set on the line above.
            myTextView.setText(String.format("%.2f", dagl.get("gewicht").getAsDouble() / 1000).replace('.', ',') + " kg");

            // This local shadows the field and only decides whether the third and fourth rows are
            // filled here.
            int days = 4;
            if (getIntent().getIntExtra("ronde", 0) != 0)
                days = wijkJson.get("dagen").getAsInt();

            if(days > 2) {
                dagl = bezorgdagen.get(1).getAsJsonObject();
                ((FontableTextView) findViewById(R.id.dateTextView2)).setText("Vrijdag " + formatDayMonth(dagl.get("bezorgdag").getAsString()));
                ((FontableTextView) findViewById(R.id.bodTextView2)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
                ((FontableTextView) findViewById(R.id.mailTextView2)).setText(dagl.get("aantal").getAsInt() + " stuks");
                myTextView = (FontableTextView) findViewById(R.id.gewichtTextView2);
                myTextView.setText(String.format("%.2f", dagl.get("gewicht").getAsDouble() / 1000).replace('.', ',') + " kg");

                dagl = bezorgdagen.get(2).getAsJsonObject();
                ((FontableTextView) findViewById(R.id.dateTextView3)).setText("Dinsdag " + formatDayMonth(dagl.get("bezorgdag").getAsString()));
                ((FontableTextView) findViewById(R.id.bodTextView3)).setText("\u20ac " + String.format("%.2f", bod / 4).replace('.', ','));
                ((FontableTextView) findViewById(R.id.mailTextView3)).setText(dagl.get("aantal").getAsInt() + " stuks");
                myTextView = (FontableTextView) findViewById(R.id.gewichtTextView3);
                myTextView.setText(String.format("%.2f", dagl.get("gewicht").getAsDouble() / 1000).replace('.', ',') + " kg");
            }
        } catch(Exception e) {
            // Errors are only logged, so the radio group below is still bound even when some rows
            // failed.
            AppLog.logDebug("tag", e.getLocalizedMessage());
        }

        infoTextView = (TextView) findViewById(R.id.acceptTextView);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.dayRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                                              {
                                                  public void onCheckedChanged(RadioGroup group, int checkedId)
                                                  {
                                                      // Each choice updates the shared days field, redraws
                                                      // amounts and rewrites the acceptance note.
                                                      switch (checkedId) {
                                                          case R.id.fourButton:
                                                              days = 4;
                                                              showBids(days);
                                                              infoTextView.setText("* je accepteert de wijk voor " + days + " bezorgdagen");
                                                              break;
                                                          case R.id.twoButton:
                                                              days = 2;
                                                              showBids(days);
                                                              infoTextView.setText("* je accepteert de wijk voor " + days + " bezorgdagen");
                                                              break;
                                                      }
                                                  }
                                              });
        // In a later round the choice is locked to the server's dagen, hiding the other option.
        if (getIntent().getIntExtra("ronde", 0) != 0) {
            if(wijkJson.get("dagen").getAsInt() == 2) {
                Button b = (Button) findViewById(R.id.fourButton);
                b.setVisibility(View.GONE);
                days = 2;

                LinearLayout d1 = (LinearLayout) findViewById(R.id.day2);
                LinearLayout d2 = (LinearLayout) findViewById(R.id.day3);
                d1.setVisibility(View.GONE);
                d2.setVisibility(View.GONE);
                // Checking the two-day button fires the listener above, which calls showBids(2).
                radioGroup.check(R.id.twoButton);
            } else {
                Button b = (Button) findViewById(R.id.twoButton);
                b.setVisibility(View.GONE);
                days = 4;
            }
        }
    }

    /**
     * Timer task that runs on the timer thread and posts its work to the UI thread, since views
     * may only be changed there.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // update the countdown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FontableTextView tv = (FontableTextView) findViewById(R.id.sluitTextView);
                    // Shows the remaining time while the application's remainingSeconds is
                    // positive, otherwise the closed text, and redraws the bids for the current
                    // day choice.
                    tv.setText(CustomApplication.getInstance().remainingSeconds > 0 ? " Sluit over " + CustomApplication.getInstance().getFormattedTime() : "  Gesloten");
                    showBids(days);
                }
            });
        }
    }
}
