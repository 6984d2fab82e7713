/*
 * Runs the delivery map screen. It signs the courier in with the server, starts
 * LocationTimerService and draws the track that the service broadcasts. It shows the delivery
 * stops from ProfilePrefs as colored markers, lets each stop be marked delivered or not delivered,
 * and can overlay GeoJSON address polygons that get text labels when zoomed in. Track state is
 * shared with the service through TrackPrefs and the DataStore of CustomApplication, and location
 * and geofence events arrive through a local broadcast receiver that is registered in onCreate and
 * removed in onDestroy. onCreate calls restoreTrackingState, which either reattaches to a running
 * service or offers to restore a stored route and then signs in; onMapReady configures the map
 * once it arrives; stopTracking saves a RouteResult, clears the map and stops the service.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.JsonObject;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.data.RouteResult;
import nl.bradatec.sanddbuddy.dialogs.DismissDialog;
import nl.bradatec.sanddbuddy.dialogs.QuartetDialog;
import nl.bradatec.sanddbuddy.dialogs.QuestionDialog;
import nl.bradatec.sanddbuddy.dialogs.TripleDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.services.LocationTimerService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ItemHelper;
import nl.bradatec.sanddbuddy.util.NetworkUtils;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.RouteResultPrefs;
import nl.bradatec.sanddbuddy.util.TimeUtils;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click listener for the start/pause and stop buttons, its own camera and marker
 * listener, and its own map-ready callback, so the map only becomes usable after onMapReady stores
 * googleMap.
 */
public class BezorgenActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private static final LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    public ProgressBar gpsProgressBar;
    public DismissDialog currentDialog;
    ImageButton extraZekerButton;
    ImageButton bettyBlocksButton;
    GeoJsonLayer geoJsonLayer;
    /**
     * True while the zoomed-in feature labels are on the map; onCameraChange uses it to remove
     * them exactly once when the zoom drops back to 19 or below.
     */
    boolean labelsShown = false;
    /**
     * Set just before StreetScoutActivity is opened from a feature, so the next onResume returns
     * early and skips reloading the pause state, redrawing the route and refreshing stops.
     */
    boolean featureTapped = false;
    /**
     * Filled in layer order by the load*Routes methods; onMarkerClick reads it with the index
     * carried in a label marker's tag minus 1000.
     */
    ArrayList<com.google.maps.android.data.geojson.GeoJsonFeature> features;
    /**
     * Number of stops that are neither delivered nor not delivered, as counted by refreshStops;
     * confirmStop chooses which stop flow to offer by whether it is zero.
     */
    int remainingStops = 0;
    /**
     * Id of the stop last marked "niet bezorgd"; updateReturnReason writes the chosen reason onto
     * this stop.
     */
    int lastStopId = 0;
    HashMap<String, com.google.maps.android.data.geojson.GeoJsonFeature> featureIndex;
    boolean busy;
    SupportMapFragment mapFragment;
    boolean routeLoaded;
    private Button startPauseButton;
    private Button stopButton;
    private FontableTextView distanceLabel;
    private FontableTextView speedLabel;
    private FontableTextView caloriesLabel;
    /**
     * Set when stored route points must be drawn but the map may not be ready yet; onMapReady
     * draws them (without fitting the camera) and clears the flag.
     */
    private boolean fitRouteNeeded;
    private Toast gpsToast;
    private GoogleMap googleMap;
    /**
     * The track segment that new points are appended to. pauseDelivery nulls it, so the first
     * point after a resume starts a new segment and no line is drawn across the paused gap.
     */
    private Polyline activePolyline;
    /**
     * In-memory copy of the pause state; onResume reloads it from TrackPrefs, and the start/pause
     * button decides between pause and resume by it.
     */
    private boolean paused = false;
    private boolean trackingStarted;
    /**
     * True between onPause and onResume. While it is set, updateLocation draws nothing; onResume
     * then calls restoreRoute to draw the points stored in the meantime.
     */
    private boolean activityPaused;
    /**
     * Options template (geodesic, blue) that is reused to create every new track segment.
     */
    private PolylineOptions pendingPolyline;
    private LinearLayout routeDetailsContainer;
    /**
     * Segments ended by earlier pauses. loadRouteHistory counts their points as already drawn, and
     * stopTracking removes them from the map.
     */
    private final ArrayList<Polyline> pausedPolylines;
    /**
     * Together with userPanned, this tells camera moves made by the code from moves made by the
     * user. Code that moves the camera first clears cameraFollowing, so the resulting
     * onCameraChange only sets it again; a further camera change while it is set counts as a user
     * pan.
     */
    private boolean cameraFollowing;
    private boolean userPanned;
    /**
     * Set once the user chooses to continue without GPS; from then on showGpsDialog returns
     * without showing anything.
     */
    private boolean gpsSkipped;
    private boolean mapReady;
    /**
     * Markers for delivery stops, tagged with the stop's Integer id; refreshStops and stopTracking
     * remove and clear them.
     */
    private final ArrayList<Marker> deliveryMarkers;
    /**
     * Text label markers for GeoJSON features, tagged with a String index offset by 1000.
     */
    private final ArrayList<Marker> featureMarkers;
    private final ArrayList<Circle> overlays;
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener mapListener;

    public BezorgenActivity() {
        busy = false;

        activityPaused = false;
        routeLoaded = false;
        pendingPolyline = null;
        pausedPolylines = new ArrayList<>();
        cameraFollowing = false;
        userPanned = false;
        gpsSkipped = false;
        mapReady = false;
        deliveryMarkers = new ArrayList<>();
        featureMarkers = new ArrayList<>();
        overlays = new ArrayList<>();
        mapListener = null;
        features = new ArrayList<>();
        remainingStops = 0;
        lastStopId = 0;
        featureIndex = new HashMap<>();
    }

    private void restoreTrackingState() {
        // A running service means a round is already in progress. The method marks it active,
        // shows the tracking buttons and asks onMapReady to draw the stored points, then returns
        // before any sign-in or dialog.
        if (isServiceRunning(this, LocationTimerService.class)) {
            TrackPrefs.setActive(this, true);
            showTrackingState();
            fitRouteNeeded = true;
            return;
        }
        // With no service running, any stored points are left over from an interrupted or unsent
        // round, so the user is asked whether to restore or discard them.
        TrackPrefs.setActive(this, false);
        if (CustomApplication.getInstance().getDataStore().getTrackCount() > 0) {
            offerRouteRestore();
        }
        if (ProfilePrefs.getFotoChallenge(this) != null) {
            joinChallenge();
        } else {
            cannotJoinChallenge();
        }
        // isGpsEnabled also writes the passive flag. With GPS on, sign-in starts tracking straight
        // away; otherwise the GPS dialog offers the settings screen or continuing without GPS.
        if (isGpsEnabled()) {
            TrackPrefs.setGpsActive(this, true);
            startDelivery();
            return;
        }
        showGpsDialog();
    }

    /**
     * Signs in with tracking requested, so a successful sign-in continues into
     * startLocationTracking.
     */
    private void startDelivery() {
        signIn(true);
    }

    /**
     * Needs fine location permission; without it only a warning is shown. It records the sign-in,
     * start time and unpaused state in TrackPrefs before (re)starting LocationTimerService, so the
     * service starts from the new state.
     */
    private void startLocationTracking() {
        userPanned = false;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showGpsSearching();
            showTrackingState();
            paused = false;
            TrackPrefs.setSignedIn(this, true);
            TrackPrefs.setStartTime(this, System.currentTimeMillis());
            TrackPrefs.setPaused(this, false);
            userPanned = false;
            cameraFollowing = false;
            // A service left running is stopped first, so startService below always starts a new
            // run rather than reaching an existing one.
            if (isServiceRunning(this, LocationTimerService.class)) {
                stopService(new Intent(this, LocationTimerService.class));
            }
            startService(new Intent(this, LocationTimerService.class));
            com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("startTracking").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
        } else {
            showPermissionWarning();
        }
    }

    /**
     * Only flags and the button text change here. The next location update creates a new segment,
     * because pauseDelivery left activePolyline null.
     */
    private void resumeDelivery() {
        logUserAction("verder");
        startPauseButton.setText("PAUZE");
        paused = false;
        TrackPrefs.setPaused(this, false);
        TrackPrefs.setActive(this, true);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("resumeTracking").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
        Toast.makeText(this, "Verder met bezorgen.", Toast.LENGTH_SHORT).show();
        userPanned = false;
        cameraFollowing = false;
    }

    /**
     * Parks the current segment in pausedPolylines and sets TrackPrefs active to false;
     * onBackPressed therefore lets a paused round leave without the stop confirmation.
     */
    private void pauseDelivery() {
        logUserAction("pauze");
        startPauseButton.setText("VERDER");
        paused = true;
        if (activePolyline != null) {
            pausedPolylines.add(activePolyline);
        }
        activePolyline = null;
        TrackPrefs.setPaused(this, true);
        TrackPrefs.setActive(this, false);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("pauseTracking").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
        Toast.makeText(this, "Bezorgen gepauzeerd.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both branches ask the same question. With no open stops, yes ends the round and opens the
     * feedback screen. With open stops, yes ends the round without feedback, clears the sign-in
     * and opens ExtraZekerActivity with MODE and DIALOGMODE 2 before finishing this screen.
     */
    private void confirmStop() {
        if (isFinishing()) {
            return;
        }
        if (remainingStops == 0) {
            currentDialog = createMessageDialog("", "Weet je zeker dat je wilt stoppen met lopen?");
            currentDialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stopTracking(true);
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                }
            });
            if (isFinishing()) {
                return;
            }
        } else {
            currentDialog = createMessageDialog("", "Weet je zeker dat je wilt stoppen met lopen?");
            currentDialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stopTracking(false);
                    TrackPrefs.setSignedIn(BezorgenActivity.this, false);
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    final Intent intent = new Intent(BezorgenActivity.this, ExtraZekerActivity.class);
                    intent.putExtra("MODE", 2);
                    intent.putExtra("DIALOGMODE", 2);
                    startActivity(intent);
                    finish();
                }
            });
            if (isFinishing()) {
                return;
            }
        }
        currentDialog.show();
    }

    /**
     * Apart from reporting whether the GPS provider is on, this stores the opposite value as the
     * passive flag, so each call keeps that flag in line with the current GPS state.
     */
    private boolean isGpsEnabled() {
        final boolean enabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        AppLog.logVerbose("BezorgenActivity", "canStartTracking" + enabled);
        TrackPrefs.setPassiveActive(this, !enabled);
        return enabled;
    }

    private void showPermissionWarning() {
        hideProgress();
        showInfoDialog("Attentie!", "Om je route-informatie te verzamelen moet u eerst locatie toestemming geven in de instellingen.");
    }

    /**
     * Offers three ways on: cancel, open the location settings screen (result code 1001, handled
     * in onActivityResult), or continue without GPS.
     */
    private void showGpsDialog() {
        hideProgress();
        if (gpsSkipped) {
            return;
        }
        final TripleDialog dialog = new TripleDialog(this, "", "Schakel GPS in om je route-informatie te verzamelen");
        dialog.setNoText("Annuleren");
        dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setYesText("Instellingen");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1001);
                dialog.dismiss();
            }
        });
        dialog.setNeutralText("Doorgaan zonder GPS");
        dialog.findViewById(R.id.neutralButton).setOnClickListener(new View.OnClickListener() {
            // Continuing without GPS signs in without tracking, hides the start/pause button,
            // disables the my-location layer and stops LocationTimerService, while the stop button
            // stays usable through showTrackingState.
            public void onClick(View v) {
                TrackPrefs.setGpsActive(BezorgenActivity.this, false);
                TrackPrefs.setPassiveActive(BezorgenActivity.this, true);
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(false);
                }
                startPauseButton.setVisibility(View.GONE);
                signIn(false);
                gpsSkipped = true;
                showTrackingState();
                final Intent serviceIntent = new Intent(BezorgenActivity.this, LocationTimerService.class);
                stopService(serviceIntent);
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Only onMapReady calls this, after the permission check, so the listeners below exist only
     * when fine location was granted at that time.
     */
    private void configureMap() {
        userPanned = false;
        cameraFollowing = false;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(this);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                userPanned = false;
                cameraFollowing = false;
                if (TrackPrefs.isActive(BezorgenActivity.this)) {
                    userPanned = false;
                    return true;
                }
                return false;
            }
        });
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                LatLng latLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                if ((!userPanned) && (!TrackPrefs.isPaused(BezorgenActivity.this))) {
                    cameraFollowing = false;
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
                    userPanned = false;
                    cameraFollowing = false;
                }
            }
        });
        // This is the listener in effect. Returning true consumes the click, so with GPS off the
        // map does not move and a settings dialog appears; returning false lets the map center on
        // the current location as usual.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                userPanned = false;
                cameraFollowing = false;
                if (!(isGpsEnabled())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BezorgenActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Schakel GPS in om je route-informatie te verzamelen");
                    builder.setNegativeButton("Annuleren", null);
                    builder.setPositiveButton("Instellingen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BezorgenActivity.this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1001);
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * True exactly when the in-memory pause flag is off; it does not check whether a round was
     * started.
     */
    private boolean isTracking() {
        return !paused;
    }

    /**
     * Sets the camera flags so that the next camera change counts as a user pan, and shows
     * "VERDER" instead of "PAUZE" when TrackPrefs says the round is paused.
     */
    private void showTrackingState() {
        startPauseButton.setText("PAUZE");
        stopButton.setVisibility(View.VISIBLE);
        if (TrackPrefs.isPaused(this)) {
            showPausedState();
        }
        cameraFollowing = true;
        userPanned = false;
    }

    private void showPausedState() {
        startPauseButton.setText("VERDER");
    }

    /**
     * Clears the pause flag before asking, so a restored route continues unpaused.
     */
    private void offerRouteRestore() {
        TrackPrefs.setPaused(this, false);
        final QuestionDialog dialog = new QuestionDialog(this, "Route herstellen", "U was bezig met uw route lopen of u heeft uw laatste route niet verzonden.\n\nWilt u deze route herstellen of weggooien?");
        dialog.setNoText("Weggooien");
        dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding stops any running service, resets the track data in TrackPrefs and
                // then starts the service again, so a new route starts while the old points are
                // cleared.
                if (isServiceRunning(BezorgenActivity.this, LocationTimerService.class)) {
                    final Intent serviceIntent = new Intent(BezorgenActivity.this, LocationTimerService.class);
                    stopService(serviceIntent);
                }
                paused = false;
                userPanned = false;
                // The round's sign-in and GPS choice outlive the discarded route.
                final boolean signedIn = TrackPrefs.isSignedIn(BezorgenActivity.this);
                final boolean gpsActive = TrackPrefs.isGPSActive(BezorgenActivity.this);
                TrackPrefs.clearTrackData(BezorgenActivity.this);
                TrackPrefs.setSignedIn(BezorgenActivity.this, signedIn);
                TrackPrefs.setGpsActive(BezorgenActivity.this, gpsActive);
                TrackPrefs.setPaused(BezorgenActivity.this, false);
                TrackPrefs.setActive(BezorgenActivity.this, true);
                // Clears the stored track points on a background thread; the task shows a progress
                // dialog until they are gone and then resets the pause state again.
                final ClearRouteTask clearRouteTask = new ClearRouteTask();
                clearRouteTask.execute(new Void[0]);
                final Intent serviceIntent2 = new Intent(BezorgenActivity.this, LocationTimerService.class);
                startService(serviceIntent2);
                dialog.dismiss();
            }
        });
        dialog.setYesText("Herstellen");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            // Restoring draws the stored points and then asks whether to keep walking or send the
            // route.
            public void onClick(View v) {
                restoreRoute();
                offerRouteSend();
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * "Verzenden" ends the round and opens the feedback screen; "Lopen" signs in without starting
     * location tracking.
     */
    private void offerRouteSend() {
        final QuestionDialog dialog = new QuestionDialog(this, "", "Gaat u nu verder met deze route lopen of wilt u de route verzenden?");
        dialog.setNoText("Verzenden");
        dialog.findViewById(R.id.nobutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopTracking(true);
                dialog.dismiss();
            }
        });
        dialog.setYesText("Lopen");
        dialog.findViewById(R.id.yesbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signInOnly();
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("U bent niet verbonden met internet");
        builder.setNegativeButton("OK", null);
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * If the map is already there, the stored points are drawn now and the camera is fitted to
     * them; otherwise onMapReady draws them later through fitRouteNeeded, without fitting the
     * camera.
     */
    private void restoreRoute() {
        if (googleMap != null) {
            loadRouteHistory(true);
            fitRouteNeeded = false;
        } else {
            fitRouteNeeded = true;
        }
        userPanned = false;
        paused = false;
        TrackPrefs.setPaused(this, false);
        TrackPrefs.setActive(this, true);
    }

    private void signInOnly() {
        signIn(false);
    }

    /**
     * Rebuilds every stop marker from the stop array in ProfilePrefs and recounts the open stops.
     * Nothing happens before the map is ready or when no array is stored.
     */
    private void refreshStops() {
        if (googleMap == null) {
            return;
        }
        final com.google.gson.JsonArray stukken = ProfilePrefs.getEzPostStukken(this);
        if (stukken == null) {
            return;
        }
        for (final Marker poststukMarker : deliveryMarkers) {
            poststukMarker.remove();
        }
        deliveryMarkers.clear();
        googleMap.setOnMarkerClickListener(this);
        // Counts down from the total for every stop that already has a final status. For example,
        // 5 stops with 2 delivered and 1 not delivered leave remainingStops at 3. The ExtraZeker
        // button is shown only when there is at least one stop.
        if (stukken.size() > 0) {
            remainingStops = stukken.size();
            extraZekerButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < stukken.size(); ++i) {
                try {
                    final JsonObject stuk = stukken.get(i).getAsJsonObject();
                    if (ItemHelper.isDelivered(stuk) || ItemHelper.isNotDelivered(stuk)) {
                        --remainingStops;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            extraZekerButton.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < stukken.size(); ++i) {
            try {
                final JsonObject stuk = stukken.get(i).getAsJsonObject();
                final LatLng latLng = ItemHelper.getLatLng(stuk);
                final String bezorgStatus = ItemHelper.getDeliveryStatus(stuk).replaceAll("geofenced", "aangeboden");
                // A stop whose latitude equals its longitude, such as 0,0, gets no marker and
                // cannot open the confirm dialog from here.
                if (latLng.latitude != latLng.longitude) {
                    final MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                    final Marker poststukMarker = googleMap.addMarker(markerOptions);
                    // The Integer tag is how onMarkerClick tells stop markers apart from feature
                    // labels, which carry String tags.
                    poststukMarker.setTag(stuk.get("id").getAsInt());
                    final Location currentLocation = TrackPrefs.getLastLocation(this);
                    // Measures against the last location stored in TrackPrefs, not the map's own
                    // location; with no stored location every stop counts as out of range.
                    final boolean withinRange = isWithinRange(currentLocation, stuk);
                    boolean awaitingDelivery = false;
                    // Marker hues: 120 (green) for delivered, 0 (red) for not delivered, 60
                    // (yellow) for an open stop already geofenced and 240 (blue) for any other
                    // open stop.
                    if (ItemHelper.isDelivered(stuk)) {
                        poststukMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
                    } else if (ItemHelper.isNotDelivered(stuk)) {
                        poststukMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0.0f));
                    } else {
                        poststukMarker.setIcon(ItemHelper.isGeofenced(stuk) ? com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(60.0f) : com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(240.0f));
                        awaitingDelivery = true;
                    }
                    deliveryMarkers.add(poststukMarker);
                    // An open stop within 100 m opens its confirm dialog automatically.
                    // showDeliveryConfirm marks it geofenced with skipRefresh set, so this method
                    // is not re-entered while it is still looping over the stops.
                    if (awaitingDelivery && withinRange) {
                        showDeliveryConfirm(stuk.get("id").getAsInt(), false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks run in this order: a paused round draws nothing, and the first fix hides the GPS
     * progress bar with a toast even when the screen is in the background. After that, the point
     * is dropped if the activity is paused, the map is missing or GPS tracking is off.
     */
    private void updateLocation(final Location location, final float distance) {
        if (TrackPrefs.isPaused(this)) {
            return;
        }
        if (this.gpsProgressBar.getVisibility() == View.VISIBLE) {
            this.gpsProgressBar.setVisibility(View.GONE);
            if (!this.isFinishing()) {
                Toast.makeText((Context) this, (CharSequence) "GPS gevonden", Toast.LENGTH_SHORT).show();
            }
        }
        if (this.activityPaused) {
            return;
        }
        if (this.googleMap == null) {
            return;
        }
        if (!TrackPrefs.isGPSActive(this)) {
            return;
        }
        AppLog.logInfo("BezorgenActivity", "updateLocation = " + location.toString());
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        List<LatLng> points;
        if (this.pendingPolyline == null) {
            (this.pendingPolyline = new PolylineOptions()).geodesic(true);
            this.pendingPolyline.color(Color.BLUE);
        }
        // Creates the segment on demand, which is how a new segment starts after a pause or after
        // stopTracking.
        if (this.activePolyline == null) {
            this.activePolyline = this.googleMap.addPolyline(this.pendingPolyline);
        }
        if (this.isTracking()) {
            TrackPrefs.isPaused(this);
        }
        // A point is appended only once TrackPrefs holds a last location; labels are updated
        // either way.
        if (TrackPrefs.getLastLocation(this) != null) {
            points = this.activePolyline.getPoints();
            points.add(latLng);
            this.activePolyline.setPoints(points);
        }
        // The speed arrives in metres per second and is shown in km/h: 1.5 m/s × 3.6 gives "5.40".
        // Distance and calories are shown as provided, with two decimals.
        this.speedLabel.setText((CharSequence) String.format("%.2f", location.getSpeed() * 3.6));
        this.distanceLabel.setText((CharSequence) String.format("%.2f", distance));
        this.caloriesLabel.setText((CharSequence) String.format("%.2f", TrackPrefs.getCalories((Context) this)));
    }

    /**
     * Places a text label rendered by the IconGenerator and tags it with the feature index plus
     * 1000 as a String. Index 3 becomes "1003", which onMarkerClick maps back to features.get(3).
     */
    private void addFeatureMarker(final com.google.maps.android.ui.IconGenerator iconGenerator, final CharSequence charSequence, final LatLng latLng, final int index) {
        final MarkerOptions markerOptions = new MarkerOptions().icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(charSequence))).position(latLng).anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV());
        final Marker marker = this.googleMap.addMarker(markerOptions);
        marker.setTag("" + (index + 1000));
        this.featureMarkers.add(marker);
    }

    /**
     * Cancels the notification numbered itemId plus 9000, then looks the stop up to get its
     * address and registration status. If the id is not found, the dialog still opens, with the
     * title "task: " followed by the id.
     */
    private void showDeliveryConfirm(final Integer itemId, final boolean force) {
        if (isFinishing()) {
            return;
        }
        CustomApplication.getInstance().cancelNotification(itemId + 9000);
        String registrationStatus = "";
        String address = "task: " + itemId;
        final com.google.gson.JsonArray stukken = ProfilePrefs.getEzPostStukken(this);
        for (int ii = 0; stukken != null && ii < stukken.size(); ++ii) {
            try {
                JsonObject stuk = stukken.get(ii).getAsJsonObject();
                if (stuk.get("id").getAsInt() != itemId) {
                    continue;
                }
                address = ItemHelper.formatAddress(stuk);
                registrationStatus = ItemHelper.getRegistrationStatus(stuk);
                final String bezorgStatus = ItemHelper.getDeliveryStatus(stuk);
                // Without force, a stop that already has a status other than empty or "geofenced"
                // opens no dialog. Marker taps pass force, so a finished stop can still be
                // changed.
                if (!force && !bezorgStatus.equalsIgnoreCase("") && !bezorgStatus.equalsIgnoreCase("geofenced")) {
                    return;
                }
                // Marks the stop geofenced without redrawing markers; the geofenced status never
                // overwrites a non-empty status in updateStopStatus.
                this.updateStopStatus(itemId, "geofenced", true);
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final TripleDialog dialog = new TripleDialog(this, "Bevestig: " + address, "");
        dialog.setVertical(true);
        dialog.setNoText("Annuleren");
        dialog.setNeutralText("Niet bezorgd");
        dialog.setYesText("Bezorgd");
        dialog.findViewById(R.id.nobutton).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                dialog.dismiss();
            }

        });
        // Captured for the listener below: the reason dialog is skipped when the registration
        // status is "Afwezig".
        String registration = registrationStatus;
        dialog.findViewById(R.id.neutralButton).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                dialog.dismiss();
                updateStopStatus(itemId, "niet bezorgd", false);
                lastStopId = itemId;
                if (!registration.equalsIgnoreCase("Afwezig")) {
                    showReasonDialog();
                }
            }
        });
        dialog.findViewById(R.id.yesbutton).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                dialog.dismiss();
                updateStopStatus(itemId, "bezorgd", false);
                Toast.makeText((Context) BezorgenActivity.this, (CharSequence) "bezorgd", Toast.LENGTH_SHORT).show();
            }

        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Handles both actions registered in onCreate. A geofence event with a positive itemid opens
     * that stop's confirm dialog. A location update passes the point and the optional distance,
     * which is 0 if absent, to updateLocation.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            if (intent.hasExtra("nl.bradatec.sanddbuddy.GEOFENCED_ITEMID")) {
                if (intent.hasExtra("itemid")) {
                    int tmpid = intent.getIntExtra("itemid", 0);
                    if (tmpid > 0) {
                        showDeliveryConfirm(tmpid, false);
                    }
                }
                return;
            }
            if (!intent.hasExtra("nl.bradatec.sanddbuddy.UPDATED_LOCATION")) {
                return;
            }
            final Location location = (Location) intent.getParcelableExtra("nl.bradatec.sanddbuddy.UPDATED_LOCATION");
            float distance = 0.0f;
            if (intent.hasExtra("distance")) {
                distance = intent.getFloatExtra("distance", 0.0f);
            }
            updateLocation(location, distance);
        }
    };

    /**
     * Compares the class name with every running service on the device; a match anywhere sets the
     * result, so the order of the list does not matter.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        boolean running = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                running = true;
            }
        }
        return running;
    }


    /**
     * distanceBetween writes the distance in metres into array[0]. A stop 80 m away is in range,
     * one 120 m away is not, and a null location is always out of range.
     */
    private boolean isWithinRange(final Location location, final JsonObject stuk) {
        boolean inRange = false;
        if (location == null) {
            return false;
        }
        final float[] array = new float[2];
        final LatLng latLng = ItemHelper.getLatLng(stuk);
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude, array);
        if (array[0] <= 100.0) {
            inRange = true;
        }
        return inRange;
    }

    /**
     * Without a network only a dialog is shown. Otherwise the call sends the "signin" request with
     * a timestamp, the user number, the password and, for flex profiles, a flex flag. The SignInId
     * it returns is saved to TrackPrefs, and tracking starts only when bTracking is set.
     */
    private void signIn(boolean bTracking) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoInternetDialog();
            return;
        }
        showProgress("Starten met bezorgen...");
        Retrofit retrofit = RetrofitClients.newSecureClient(this);
        final String username = ProfilePrefs.getUniqueBradatecNumber(this);
        final String pass = ProfilePrefs.getPass(this);
        final ApiService service = retrofit.create(ApiService.class);
        JsonObject loginData = new JsonObject();
        loginData.addProperty("Timestamp", TimeUtils.getTimestamp());
        loginData.addProperty("user", username);
        loginData.addProperty("Password", pass);
        if (ProfilePrefs.isFlex(this)) {
            loginData.addProperty("flex", true);
        }

        final Call<JsonObject> result = service.signIn("signin", loginData);
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(final Call<JsonObject> call, final Throwable t) {
                if (!isFinishing()) {
                    hideProgress();
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    showError(t, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    String _signInId = response.body().get("SignInId").getAsString();
                    // An empty SignInId counts as a failed login: the error is shown and neither
                    // the id is saved nor tracking started.
                    if ("".equals(_signInId) && !isFinishing()) {
                        showNetworkError("Inloggen niet gelukt, probeer het opnieuw.", (Throwable) null);
                        return;
                    }
                    AppLog.logInfo("BezorgenActivity", "_signInId: " + _signInId);
                    TrackPrefs.saveSignInId(BezorgenActivity.this, _signInId);
                    if (!isFinishing())
                        Toast.makeText(BezorgenActivity.this, "Bezorgen gestart.", Toast.LENGTH_SHORT).show();
                    if (bTracking) {
                        startLocationTracking();
                    }
                } else {
                    // Error not 200 - 299
                   showRegistrationError(retrofit, response);
                }
            }
        });
    }

    /*
        Ends tracking: saves the route result, clears the route and stop markers from the map,
        stops the location service and optionally opens the feedback screen.
     */
    private void stopTracking(boolean openDialog) {
        // Notifications are cancelled first, so stop prompts raised during the round are cleared
        // once it ends.
        CustomApplication.getInstance().cancelAllNotifications();
        // End tracking

        com.crashlytics.android.answers.Answers.getInstance().logContentView(new ContentViewEvent().putContentName("stopTracking").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));

        // View changes
        RouteResult result = new RouteResult();
        result.timeSeconds = TrackPrefs.getTrackedSeconds(this);
        result.time = TrackPrefs.getElapsedTimeText(this);
        String calories = "0.00";
        // Rounds of 60 seconds or less, or with at most 2 stored points, are reported as 0 km, 0
        // km/h and 0 calories. Otherwise the average speed is km divided by hours: 2.4 km over
        // 1800 s gives 2.4 / 0.5 = "4.80 km/h".
        if (result.timeSeconds <= 60 || CustomApplication.getInstance().getDataStore().getTrackCount() <= 2) {
            result.distance = "0.00 km";
            result.distanceFloat = 0;
            result.speedAverage = "0.00 km/h";
        } else {
            result.distance = String.format("%.2f", TrackPrefs.getDistance(this)) + " km";
            result.distanceFloat = TrackPrefs.getDistance(this);
            result.speedAverage = String.format("%.2f", TrackPrefs.getDistance(this) / (TrackPrefs.getTrackedSeconds(this) / 3600.0f)) + " km/h";
            calories = String.format("%.2f", TrackPrefs.getCalories(this));
        }
        result.calories = calories;
        // The result is saved before the map and service are torn down, so FeedbackActivity,
        // opened below, can read it from RouteResultPrefs.
        RouteResultPrefs.saveRouteResult(this, result);

        stopButton.setVisibility(View.GONE);

        startPauseButton.setVisibility(View.GONE);

        final View mainContainer = findViewById(R.id.main_container_routedetails);
        mainContainer.setVisibility(View.GONE);

        // Clear current map-data
        paused = false;

        if (activePolyline != null) {
            // The last drawn polyline is handed to TrackPrefs.lastPolyline before it is removed from
            // the map.
            TrackPrefs.lastPolyline = activePolyline;
            activePolyline.remove();
            activePolyline = null;
        }
        for (Polyline polyline : pausedPolylines) {
            polyline.remove();
        }
        pausedPolylines.clear();
        for (Marker poststukMarker : deliveryMarkers) {
            poststukMarker.remove();
        }
        deliveryMarkers.clear();

        // Shared preferences
        TrackPrefs.setPaused(this, false);
        TrackPrefs.setActive(this, false);

        final Intent serviceIntent = new Intent(this, LocationTimerService.class);
        stopService(serviceIntent);

        // Feedback
        if (openDialog == true) {
            startActivity(new Intent(BezorgenActivity.this, FeedbackActivity.class));
            finish();
        }
    }

    private void loadRouteHistory(boolean moveCamera) {
        try {
            int sizeDrawnPoint = 0;
            // Only points beyond those already on the polylines are read: with 40 drawn and 55
            // stored it reads from 40 to 55. When nothing is new the method returns before
            // touching the map.
            if (activePolyline != null) {
                sizeDrawnPoint = activePolyline.getPoints().size();
            }
            // The segments parked at each pause hold the earlier points.
            for (Polyline parked : pausedPolylines) {
                sizeDrawnPoint += parked.getPoints().size();
            }
            int sizeAllPoints = CustomApplication.getInstance().getDataStore().getTrackCount();
            AppLog.logVerbose("BezorgenActivity", "sizeDrawnPoint = " + sizeDrawnPoint + " | sizeAllPoints = " + sizeAllPoints);
            if (sizeDrawnPoint >= sizeAllPoints) {
                return;
            }
            // Each stored entry is a JSON array string whose first two values are latitude and
            // longitude; entries that fail to parse are skipped and the rest are still drawn.
            List<String> list = CustomApplication.getInstance().getDataStore().loadTracksPage(sizeDrawnPoint, sizeAllPoints);
            List<LatLng> points;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (pendingPolyline == null) {
                pendingPolyline = new PolylineOptions();
                pendingPolyline.geodesic(true);
                pendingPolyline.color(Color.BLUE);
            }
            if (activePolyline == null) {
                activePolyline = googleMap.addPolyline(pendingPolyline);
            }
            // All restored points join the active segment, so a route restored after pauses is
            // drawn as one line from its last drawn point on.
            points = activePolyline.getPoints();
            for (int i = 0; i < list.size(); i++) {
                AppLog.logWarning("BezorgenActivity", list.get(i));
                try {
                    JSONArray jsonArray = new JSONArray(list.get(i));
                    LatLng latLng = new LatLng(jsonArray.getDouble(0), jsonArray.getDouble(1));
                    builder.include(latLng);
                    points.add(latLng);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            activePolyline.setPoints(points);
            // Fits the new points with 50 px of padding. If no entry parsed, build throws and the
            // outer catch swallows it after the points were already set.
            if (moveCamera) {
                LatLngBounds finishBounds = builder.build();
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(finishBounds, 50));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Melding");
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton("Sluiten", null);
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * The progress bar stays visible until the first fix reaches updateLocation; onPause also
     * hides it.
     */
    private void showGpsSearching() {
        gpsProgressBar.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            Toast.makeText(this, "GPS zoeken", Toast.LENGTH_SHORT).show();
        }
    }

    /* Search all stops and compare the id, when match: update its status
        - if status == geofenced: stop changing the status if it has already a status
    */
    public void updateStopStatus(int id, String status, boolean skipRefresh) {
        AppLog.logInfo("BezorgenActivity", "updatePoststukBezorgStatus" + id + "=" + status);
        final com.google.gson.JsonArray stukken = ProfilePrefs.getEzPostStukken(this);
        if (stukken == null) return;
        for (int i = 0; i < stukken.size(); ++i) {
            try {
                final JsonObject stuk = stukken.get(i).getAsJsonObject();
                if (stuk.get("id").getAsInt() != id) {
                    continue;
                }
                // Reading bezorg_status assumes the field exists; a missing field throws and is
                // caught below, and the loop then checks the remaining stops.
                if (status.equalsIgnoreCase("geofenced") && stuk.get("bezorg_status").getAsString().length() > 0) {
                    // geofenced should not overwrite bezorgd/nietbezorgd
                    return;
                }

                // Update status
                stuk.remove("bezorg_status");
                stuk.addProperty("bezorg_status", status);

                // Update location
                final Location currentLocation = TrackPrefs.getLastLocation(this);
                // The delivery position is the last location stored by the tracking flow, and it
                // is written only when one exists.
                if (currentLocation != null) {
                    stuk.remove("bezorg_lat");
                    stuk.addProperty("bezorg_lat", currentLocation.getLatitude());
                    stuk.remove("bezorg_lng");
                    stuk.addProperty("bezorg_lng", currentLocation.getLongitude());
                }

                // Update timestamp
                final Calendar currentCalendar = Calendar.getInstance(TimeZone.getDefault());
                // The change time uses the pattern yyyy-MM-dd HH:mm:ss in the device's default
                // time zone.
                final SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("nl-NL"));

                stuk.addProperty("bezorg_changed", currentDateFormat.format(currentCalendar.getTime()));

                stukken.set(i, stuk);

                // Update profile.
                ProfilePrefs.setEzPostStukken(this, stukken);
                // The geofenced path skips the refresh because refreshStops is already iterating
                // when it triggers this; status changes from the dialog buttons refresh the
                // markers so colors and counts update.
                if (skipRefresh) {
                    return;
                }
                refreshStops();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            refreshStops();
            if (shouldLoadDeventerRoutes()) {
                loadDeventerRoutes();
            }
            if (shouldLoadDoetinchemRoutes()) {
                loadDoetinchemRoutes();
            }
            if (shouldLoadApeldoornRoutes()) {
                loadApeldoornRoutes();
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);

                double startLatitude = 52.100556;
                double startLongitude = 5.645833;
                int startZoom = 7;

                if (TrackPrefs.getLastLocation(this) != null) {
                    startLatitude = TrackPrefs.getLastLocation(this).getLatitude();
                    startLongitude = TrackPrefs.getLastLocation(this).getLongitude();
                    startZoom = 18;
                }
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(startLatitude, startLongitude), startZoom));
                configureMap();
                if (fitRouteNeeded) {
                    loadRouteHistory(false);
                    fitRouteNeeded = false;
                }
            }
        } catch (Exception ex) {
            AppLog.logDebug("BezorgenActivity", ex.getLocalizedMessage());
        }

    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        if (cameraFollowing) {
            userPanned = true;
        } else {
            cameraFollowing = true;
            userPanned = false;
        }

        float currentZoomLevel = googleMap.getCameraPosition().zoom;
        AppLog.logVerbose("BezorgenActivity", currentZoomLevel + "");
        // Above zoom 19 the labels are rebuilt on every camera change. A feature is labelled when
        // any of its vertices is on screen, at the center of the bounds of all its vertices. i
        // counts every feature, so the third feature gets tag "1002" even when features before it
        // are off screen.
        if ((googleMap.getCameraPosition().zoom > 19) && (geoJsonLayer != null)) {

            // Remove all markers first.
            for (Marker poststukMarker : featureMarkers) {
                poststukMarker.remove();
            }
            featureMarkers.clear();
            final JsonObject streetScout = ProfilePrefs.getStreetScout(this);
            int i = 0;
            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                GeoJsonPolygon geometry = (GeoJsonPolygon) feature.getGeometry();
                LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
                List<LatLng> locations = new ArrayList<>();

                LatLngBounds.Builder builder = LatLngBounds.builder();
                List<? extends List<LatLng>> polyList = geometry.getCoordinates();
                for (List<LatLng> pol : polyList) {
                    locations.addAll(pol);
                }

                boolean isOnScreen = false;
                for (LatLng latLng : locations) {
                    builder.include(latLng);
                    if (curScreen.contains(latLng)) {
                        isOnScreen = true;
                    }
                }

                if (isOnScreen == true) {
                    final com.google.maps.android.ui.IconGenerator iconGenerator = new com.google.maps.android.ui.IconGenerator(this);
                    iconGenerator.setRotation(-90);

                    LatLngBounds bounds = builder.build();

                    String gebruiker = feature.getProperty("NAAM");
                    String unitid = feature.getProperty("UNITID");
                    // A StreetScout entry under the feature's UNITID replaces the NAAM text with
                    // its own text, and the generator gets the red style instead of the default.
                    if (streetScout != null && streetScout.has(unitid)) {
                        iconGenerator.setStyle(com.google.maps.android.ui.IconGenerator.STYLE_RED);
                        gebruiker = streetScout.get(unitid).getAsString();
                    } else {
                        iconGenerator.setStyle(com.google.maps.android.ui.IconGenerator.STYLE_DEFAULT);
                    }
                    addFeatureMarker(iconGenerator, gebruiker, bounds.getCenter(), i);
                }

                i++;
            }
            hideProgress();
            labelsShown = true;
        } else if ((geoJsonLayer != null) && (labelsShown == true)) {
            labelsShown = false;
            for (Marker poststukMarker : featureMarkers) {
                poststukMarker.remove();
            }
            featureMarkers.clear();
            refreshStops();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker == null || marker.getTag() == null) {
            return true;
        }

        if ((marker.getTag() instanceof String) && (features != null)) {
            try {
                final String sid = (String) marker.getTag();
                int id = Integer.parseInt(sid);
                if (id >= 1000) {
                    id -= 1000;
                    final com.google.maps.android.data.geojson.GeoJsonFeature feature = features.get(id);
                    featureTapped = true;
                    AppLog.logVerbose("GeoJsonClick", "Feature clicked: " + feature.getProperty("NAAM"));

                    Intent intent = new Intent(BezorgenActivity.this, StreetScoutActivity.class);
                    intent.putExtra("gebruiker", feature.getProperty("NAAM"));
                    intent.putExtra("straatnaam", feature.getProperty("STRAAT"));
                    String nummer = feature.getProperty("HUISNR");
                    if (feature.getProperty("HUISNRTOEV") != null) {
                        nummer += " " + feature.getProperty("HUISNRTOEV");
                    }
                    intent.putExtra("huisnummer", nummer);
                    intent.putExtra("UNITID", feature.getProperty("UNITID"));
                    startActivity(intent);
                    labelsShown = false;
                } else {
                    showDeliveryConfirm((Integer) marker.getTag(), true);
                }
            } catch (Exception ex) {
                AppLog.logDebug("BezorgenActivity", ex.getLocalizedMessage());
            }
        } else {
            showDeliveryConfirm((Integer) marker.getTag(), true);
        }


        return false;
    }

    /**
     * Writes the reason onto the stop remembered in lastStopId, which showDeliveryConfirm sets
     * just before it opens the reason dialog.
     */
    public void updateReturnReason(String reden) {
        AppLog.logInfo("BezorgenActivity", "updatePoststukRetourReden" + lastStopId + "=" + reden);
        final com.google.gson.JsonArray stukken = ProfilePrefs.getEzPostStukken(this);
        if (stukken == null) return;
        for (int i = 0; i < stukken.size(); ++i) {
            try {
                final JsonObject stuk = stukken.get(i).getAsJsonObject();
                if (stuk.get("id").getAsInt() != lastStopId) {
                    continue;
                }
                // Update reden.
                stuk.remove("redenretour");
                stuk.addProperty("redenretour", reden);
                stukken.set(i, stuk);

                // Update profile.
                ProfilePrefs.setEzPostStukken(this, stukken);
                Toast.makeText(BezorgenActivity.this, "Niet bezorgd: " + reden, Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1001) {
            if (isGpsEnabled()) {
                TrackPrefs.setGpsActive(this, true);
                if (googleMap != null) {
                    if (TrackPrefs.isGPSActive(this)) {
                        googleMap.setMyLocationEnabled(true);
                    } else {
                        googleMap.setMyLocationEnabled(false);
                    }
                }
                startDelivery();
            } else {
                hideProgress();
                if (!isFinishing()) {
                    Toast.makeText((Context) this, (CharSequence) "GPS niet ingeschakeld", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!TrackPrefs.isActive(this)) {
            super.onBackPressed();
            return;
        }
        confirmStop();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.main_btn_ez_poststukken:
            case R.id.main_btn_foto_challenge:
                final Intent intent = new Intent(this, ExtraZekerActivity.class);
                intent.putExtra("SHOWNEXTBTN", false);
                startActivity(intent);
                break;
            case R.id.main_btn_startpause:
                // Signed in with permission toggles pause or resume, and a resume requires GPS.
                // Not signed in but with permission starts a delivery when GPS is on. Without
                // permission only a warning appears.
                if (TrackPrefs.isSignedIn(this) && android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (paused) {
                        if (isGpsEnabled()) {
                            resumeDelivery();
                        } else {
                            showGpsDialog();
                        }
                    } else {
                        pauseDelivery();
                    }
                } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (isGpsEnabled()) {
                        TrackPrefs.setGpsActive(this, true);
                        startDelivery();
                    } else {
                        showGpsDialog();
                    }
                } else {
                    showPermissionWarning();
                }
                break;
            case R.id.main_btn_stop: {
                confirmStop();
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map);
        setupTitleBarIcon("Bezorgen");

        final ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = new Intent(getApplicationContext(), InformatieActivity.class);
                startActivity(intent);
            }
        });
        extraZekerButton = (ImageButton) findViewById(R.id.zekerButton);
        extraZekerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Intent intent = new Intent(getApplicationContext(), ExtraZekerActivity.class);
                intent.putExtra("MODE", 2);
                startActivity(intent);
            }
        });
        extraZekerButton.setVisibility(View.INVISIBLE);

        bettyBlocksButton = (ImageButton) findViewById(R.id.bettyBlocksBtn);
        bettyBlocksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                showNextQuestion();
            }
        });
        bettyBlocksButton.setVisibility(View.INVISIBLE);

        gpsToast = Toast.makeText((Context) this, (CharSequence) "GPS zoeken", Toast.LENGTH_LONG);

        startPauseButton = (Button) findViewById(R.id.main_btn_startpause);
        startPauseButton.setText("Aanmelden");
        stopButton = (Button) findViewById(R.id.main_btn_stop);
        distanceLabel = (FontableTextView) findViewById(R.id.main_label_distance);
        speedLabel = (FontableTextView) findViewById(R.id.main_label_speed);
        caloriesLabel = (FontableTextView) findViewById(R.id.main_label_calories);
        routeDetailsContainer = (LinearLayout) findViewById(R.id.main_container_routedetails);
        startPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map);
        mapFragment.getMapAsync(this);
        gpsProgressBar = (ProgressBar) findViewById(R.id.map_progressBar);


        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                    new IntentFilter("nl.bradatec.sanddbuddy.UPDATE_LOCATION_FROM_SERVICE"));
            android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                    new IntentFilter("nl.bradatec.sanddbuddy.GEOFENCED"));
            restoreTrackingState();
        }

        onNewIntent(getIntent());
        if (ProfilePrefs.getFotoChallenge(this) != null) {
            joinChallenge();
        } else {
            cannotJoinChallenge();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        mapFragment = null;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if ((intent != null) && (intent.getExtras() != null)) {
            if (ProfilePrefs.getFotoChallenge(this) != null) {
                joinChallenge();
            } else {
                cannotJoinChallenge();
            }
            if (intent.hasExtra("type") && intent.getStringExtra("type").equals("message") && intent.hasExtra("message")) {
                showMessage(intent.getStringExtra("message"));
            }
            if (intent.hasExtra("type") && intent.getStringExtra("type").equals("geofence") && intent.hasExtra("bbid")) {
                showDeliveryConfirm(intent.getIntExtra("bbid", 0), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityPaused = true;
        gpsProgressBar.setVisibility(View.GONE);
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ProfilePrefs.getBettyBlocks(this) != null) {
            bettyBlocksButton.setVisibility(View.VISIBLE);
        }
        activityPaused = false;
        if (googleMap != null && android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        if (featureTapped) {
            featureTapped = false;
            return;
        }
        paused = TrackPrefs.isPaused(this);
        if (paused) {
            Toast.makeText(this, "Let op: Bezorgen is nog gepauzeerd.", Toast.LENGTH_SHORT).show();
        }

        if (TrackPrefs.isActive(this) && !TrackPrefs.isPaused(this)) {
            restoreRoute();

            double startLatitude = 52.100556;
            double startLongitude = 5.645833;
            int startZoom = 7;

            if (TrackPrefs.getLastLocation(this) != null) {
                startLatitude = TrackPrefs.getLastLocation(this).getLatitude();
                startLongitude = TrackPrefs.getLastLocation(this).getLongitude();
                startZoom = 18;
            }
            if (googleMap != null) {
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(startLatitude, startLongitude), startZoom));
            }

        }
        userPanned = false;
        refreshStops();
        if (shouldLoadDeventerRoutes() && geoJsonLayer == null) {
            loadDeventerRoutes();
        }
        if (shouldLoadApeldoornRoutes() && geoJsonLayer == null) {
            loadApeldoornRoutes();
        }
    }

    /**
     * Builds the layer from the raw apeldoorn resource. A polygon tap opens StreetScoutActivity
     * with the feature's fields. Every feature is appended to features and gets the translucent
     * fill color.
     */
    public void loadApeldoornRoutes() {
        try {

            geoJsonLayer = new GeoJsonLayer(googleMap, R.raw.apeldoorn, this.getApplicationContext());
            geoJsonLayer.setOnFeatureClickListener(new com.google.maps.android.data.Layer.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(com.google.maps.android.data.Feature feature) {
                    featureTapped = true;
                    AppLog.logVerbose("GeoJsonClick", "Feature clicked: " + feature.getProperty("Gebruiker"));

                    Intent intent = new Intent(BezorgenActivity.this, StreetScoutActivity.class);
                    intent.putExtra("gebruiker", feature.getProperty("NAAM"));
                    intent.putExtra("straatnaam", feature.getProperty("STRAAT"));
                    String nummer = feature.getProperty("HUISNR");
                    if (feature.getProperty("HUISNRTOEV") != null) {
                        nummer += " " + feature.getProperty("HUISNRTOEV");
                    }
                    // Removes every ".0" in the number: "12.0" becomes "12" and "12.0 A" becomes
                    // "12 A".
                    nummer = nummer.replace(".0", "");
                    intent.putExtra("huisnummer", nummer);
                    intent.putExtra("UNITID", feature.getProperty("UNITID"));
                    labelsShown = false;
                    startActivity(intent);
                }
            });

            geoJsonLayer.addLayerToMap();

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                features.add(feature); // Add it to the featurelist.
            }

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setFillColor(getResources().getColor(R.color.bradatec_blue_trans));
                feature.setPolygonStyle(style);
            }
        } catch (Exception ex) {
            AppLog.logDebug("BezorgenActivity", ex.getLocalizedMessage());
        }

    }

    /**
     * Same steps as loadApeldoornRoutes with the raw deventer resource; its features are appended
     * after any already in the list.
     */
    public void loadDeventerRoutes() {
        try {

            geoJsonLayer = new GeoJsonLayer(googleMap, R.raw.deventer, this.getApplicationContext());
            geoJsonLayer.setOnFeatureClickListener(new com.google.maps.android.data.Layer.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(com.google.maps.android.data.Feature feature) {
                    featureTapped = true;
                    AppLog.logVerbose("GeoJsonClick", "Feature clicked: " + feature.getProperty("Gebruiker"));

                    Intent intent = new Intent(BezorgenActivity.this, StreetScoutActivity.class);
                    intent.putExtra("gebruiker", feature.getProperty("NAAM"));
                    intent.putExtra("straatnaam", feature.getProperty("STRAAT"));
                    String nummer = feature.getProperty("HUISNR");
                    if (feature.getProperty("HUISNRTOEV") != null) {
                        nummer += " " + feature.getProperty("HUISNRTOEV");
                    }
                    nummer = nummer.replace(".0", "");
                    intent.putExtra("huisnummer", nummer);
                    intent.putExtra("UNITID", feature.getProperty("UNITID"));
                    labelsShown = false;
                    startActivity(intent);
                }
            });

            geoJsonLayer.addLayerToMap();

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                features.add(feature); // Add it to the featurelist.
            }

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setFillColor(getResources().getColor(R.color.bradatec_blue_trans));
                feature.setPolygonStyle(style);
            }
        } catch (Exception ex) {
            AppLog.logDebug("BezorgenActivity", ex.getLocalizedMessage());
        }

    }

    /**
     * Same steps as loadApeldoornRoutes with the raw doetinchem resource; onMapReady is the only
     * shown caller.
     */
    public void loadDoetinchemRoutes() {
        try {

            geoJsonLayer = new GeoJsonLayer(googleMap, R.raw.doetinchem, this.getApplicationContext());
            geoJsonLayer.setOnFeatureClickListener(new com.google.maps.android.data.Layer.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(com.google.maps.android.data.Feature feature) {
                    featureTapped = true;
                    AppLog.logVerbose("GeoJsonClick", "Feature clicked: " + feature.getProperty("Gebruiker"));

                    Intent intent = new Intent(BezorgenActivity.this, StreetScoutActivity.class);
                    intent.putExtra("gebruiker", feature.getProperty("NAAM"));
                    intent.putExtra("straatnaam", feature.getProperty("STRAAT"));
                    String nummer = feature.getProperty("HUISNR");
                    if (feature.getProperty("HUISNRTOEV") != null) {
                        nummer += " " + feature.getProperty("HUISNRTOEV");
                    }
                    nummer = nummer.replace(".0", "");
                    intent.putExtra("huisnummer", nummer);
                    intent.putExtra("UNITID", feature.getProperty("UNITID"));
                    labelsShown = false;
                    startActivity(intent);
                }
            });

            geoJsonLayer.addLayerToMap();

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                features.add(feature); // Add it to the featurelist.
            }

            for (com.google.maps.android.data.geojson.GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
                style.setFillColor(getResources().getColor(R.color.bradatec_blue_trans));
                feature.setPolygonStyle(style);
            }
        } catch (Exception ex) {
            AppLog.logDebug("BezorgenActivity", ex.getLocalizedMessage());
        }

    }

    /**
     * Clears the stored track points on a background thread, with a progress dialog shown from
     * onPreExecute until onPostExecute resets the pause state on the main thread.
     */
    private class ClearRouteTask extends AsyncTask<Void, Void, Void> {
        public Void doInBackground(Void... voids) {
            CustomApplication.getInstance().getDataStore().clearTracks();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            BezorgenActivity.this.showProgress("Route weggooien...");
        }

        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BezorgenActivity.this.hideProgress();
            userPanned = false;
            paused = false;
            TrackPrefs.setPaused(BezorgenActivity.this, false);
            if (!BezorgenActivity.this.isFinishing()) {
                Toast.makeText(BezorgenActivity.this, "Nieuwe route gestart", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each of the four buttons passes its own label text as the reason, so changing a label
     * changes the reason that is stored.
     */
    public void showReasonDialog() {
        final QuartetDialog dialog = new QuartetDialog(this, "", "Geef reden van niet bezorging:");

        dialog.firstButton.setText("Adres niet kunnen vinden/lezen");

        dialog.firstButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updateReturnReason(dialog.firstButton.getText().toString());
                        dialog.dismiss();
                    }
                });

        dialog.secondButton.setText("Brievenbus vol/dicht of niet aanwezig");

        dialog.secondButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updateReturnReason(dialog.secondButton.getText().toString());
                        dialog.dismiss();
                    }
                });

        dialog.thirdButton.setText("Brievenbus te klein");

        dialog.thirdButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updateReturnReason(dialog.thirdButton.getText().toString());
                        dialog.dismiss();
                    }
                });

        dialog.fourthButton.setText("Overig");

        dialog.fourthButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updateReturnReason(dialog.fourthButton.getText().toString());
                        dialog.dismiss();
                    }
                });


        if (!isFinishing()) {
            dialog.show();
        }
    }
}
