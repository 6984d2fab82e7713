/*
 * Draws a stored trail as a blue geodesic polyline on a Google map. onCreate reads the trail id
 * and date extras and closes when the id is absent or zero. It then starts the trail request and
 * asks for the map asynchronously. Those two can finish in either order, so the response is kept
 * in route and drawn at once only if the map is already set, while onMapReady draws a kept route
 * that has not been drawn yet. showRoute turns each coordinate pair into a point, extends the
 * polyline and fits the camera to all points before hiding the spinner.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.JsonArray;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.NetworkUtils;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TokenGenerator;

public class PrestatieRouteActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap map;
    /**
     * Created on the first draw; onMapReady treats a non-null value as "route already drawn".
     */
    private Polyline polyline;
    private PolylineOptions polylineOptions = null;
    /**
     * Set from a successful response and held until the map exists; null until then.
     */
    private JsonArray route = null;
    private int trailId;
    private ProgressBar spinner;
    private String date;

    /**
     * Needs map to be non-null, which both callers check first. A null or empty array only hides
     * the spinner and shows a toast.
     */
    private void showRoute(JsonArray r) {
        if (r == null || r.size() == 0) {
            spinner.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Geen route gevonden", Toast.LENGTH_SHORT).show();
            return;
        }
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions().geodesic(true).color(Color.BLUE);
        }
        if (polyline == null) {
            polyline = map.addPolyline(polylineOptions);
        }
        LatLngBounds.Builder lb = new LatLngBounds.Builder();
        // New points are appended to the polyline's current points, so a second call with the same
        // data would extend the line rather than replace it.
        List<LatLng> points = polyline.getPoints();
        LatLng latLng;
        double lat, lng;
        for (int i = 0; i < r.size(); i++) {
            // Each point is stored as [longitude, latitude]
            JsonArray item = r.get(i).getAsJsonArray();
            // For a pair [4.9, 52.3], lat becomes 52.3 and lng becomes 4.9.
            lat = item.get(1).getAsDouble();
            lng = item.get(0).getAsDouble();

            latLng = new LatLng(lat, lng);
            points.add(latLng);
            lb.include(latLng);

        }
        polyline.setPoints(points);

        LatLngBounds bounds = lb.build();
        // The display's width and height are passed explicitly with 50 pixels of padding, so the
        // camera can be fitted without depending on the map view's measured size.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50));
        spinner.setVisibility(View.INVISIBLE);

    }

    private void loadTrail(int tid) {
        // Without a connection a dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        ApiService apiService = nl.bradatec.sanddbuddy.network.RetrofitClients.newTrailListClient(this).create(ApiService.class);

        // The token is produced by TokenGenerator from the same trail id that is sent in the
        // query.
        String requestString = "api.php?request=trail/id&id=" + tid + "&token=" + nl.bradatec.sanddbuddy.util.TokenGenerator.generateToken(tid);
        retrofit2.Call<JsonArray> retrofitCall = apiService.getArray(requestString);

        retrofitCall.enqueue(new retrofit2.Callback<JsonArray>() {

            @Override
            public void onResponse(retrofit2.Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    try {
                        AppLog.logInfo("AchievementsRouteAct", response.toString());
                        // Kept even when the map is not ready, so onMapReady can draw it later.
                        route = response.body();
                        if (map != null)
                            showRoute(route);
                    } catch (NullPointerException e) {
                    }
                } else {
                    // A non-successful HTTP status hides the spinner and shows a generic
                    // connection message.
                    spinner.setVisibility(View.INVISIBLE);
                    try {
                        showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");

                    } catch (NullPointerException e) {
                        showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonArray> call, Throwable t) {

                try {
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    spinner.setVisibility(View.INVISIBLE);
                    // If the throwable has no message, calling toString on it throws, and the
                    // catch below shows the generic dialog instead.
                    showError(t, t.getMessage().toString());

                } catch (NullPointerException e) {
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Draws only when the response arrived first; when the map comes first, onResponse does
        // the drawing.
        if (polyline == null && route != null)
            showRoute(route);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements_route);
        spinner = (ProgressBar) findViewById(R.id.achievements_route_spinner);
        date = "";
        if (getIntent().hasExtra("trailId")) {
            trailId = getIntent().getIntExtra("trailId", 0);
            date = getIntent().getStringExtra("date");
            // A trailId of 0 is also the default when the extra holds no int, so such intents
            // close the activity.
            if (trailId == 0)
                finish();
        } else {
            finish();
        }
        // finish() does not stop onCreate, so this return keeps the request and map setup from
        // running for an activity already being closed.
        if (isFinishing()) return;
        setupToolbar(date).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadTrail(trailId);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.achievements_route_map);
        mapFragment.getMapAsync(this);
        // Records a content view for the trail screen, using the user's unique number as the
        // content id.
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("trail").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * A dialog that cannot be cancelled and has one button that only dismisses it; it is not shown
     * while the activity is finishing.
     */
    void showNetworkError() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(false);
        ab.setTitle("Netwerkfout");
        ab.setMessage("Kan geen verbinding maken met internet. Controleer uw instellingen.");
        ab.setNegativeButton("OK", null);
        if (!isFinishing())
            ab.show();
    }
}
