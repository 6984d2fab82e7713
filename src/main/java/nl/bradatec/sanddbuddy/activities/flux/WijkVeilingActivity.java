/*
 * Shows neighbourhood auctions in three tabs: the open auctions as a list, the same open auctions
 * as markers on a map, and the user's own auctions. Tab changes and every onResume go through
 * selectTab, which hides both views, sets ronde and starts a network load. The load callbacks
 * replace the shared veilingen list, build a VeilingAdapter over it, add map markers tagged with
 * list indices, and start a half-second Timer that redraws the rows so the countdown text stays
 * current. A row or marker click opens WijkVeilingOpenActivity with the item's id, position and
 * ronde, unless remainingSeconds is 0. The map arrives later in onMapReady, so code that uses map
 * checks it for null first.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.EarningsCalculator;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * onCameraChange and onCameraIdle are registered in setupMap but have empty bodies, so camera
 * moves trigger nothing.
 */
public class WijkVeilingActivity extends BaseActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    ListView listView;
    /**
     * Each successful load replaces this with a new list, and a new adapter is built over it. Row
     * positions and marker tags are indices into whichever list is current.
     */
    ArrayList<JsonObject> veilingen;
    SupportMapFragment mapFragment;
    TabHost tabHost;
    private GoogleMap map;
    /**
     * This must equal one of the tab ids (case ignored), or selectTab() hides map and list and
     * loads nothing.
     */
    String selectedTab = "Nu in de veiling";
    /**
     * 0 for both open-auction tabs and 2 for "Mijn veilingen". The adapter reads it to choose
     * between computed earnings and the winning bid, and clicks pass it on to the detail screen.
     */
    int ronde = 0;
    /**
     * Kept so that loadOpenVeilingen can remove the previous markers before it adds new ones;
     * without this list, repeated loads would stack duplicate markers.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Set at each row click and restored after the next open-auctions load, but only when
     * savedFirstVisible > 0. It is then reset to -1, so the restore happens once.
     */
    int savedFirstVisible = -1, savedTopOffset = -1;
    /**
     * Filled from the open-auctions response. "In de buurt" centres on these values right after
     * starting a new load, so it uses the values from the last response that has already arrived.
     */
    double centerLat, centerLng;
    /**
     * Set to true before the map null check, so centring is attempted only on the first visit to
     * the "In de buurt" tab.
     */
    boolean mapCentered = false;
    boolean loaded = false;
    /** The rows' refresh timer; each load replaces it, and onDestroy cancels it. */
    Timer timer;

    /**
     * Stays non-null after the first drawRadius call, which makes later calls return early; at
     * most one circle is drawn.
     */
    com.google.android.gms.maps.model.CircleOptions radiusCircle = null;

    /**
     * Inflates tabs_bg and puts the title in its tabsText view; the returned view becomes the
     * tab's clickable indicator.
     */
    private static View createTabIndicator(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);

        tv.setText(text);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wijkveiling);

        // The toolbar's navigation button only finishes this activity.
        setupToolbar("Wijkveiling").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView spelregels = (TextView) findViewById(R.id.spelregels);

        SpannableString spelregelsText = new SpannableString("Spelregels");
        // The span covers the whole string, from 0 to its length, so the entire link is bold.
        spelregelsText.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, spelregelsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spelregels.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.pink));
        spelregels.setText(spelregelsText);
        spelregels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRules();
            }
        });

        // initialise the tabhost
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // A TabHost found by id, rather than one owned by a TabActivity, needs setup() before
        // addTab can be called.
        tabHost.setup();

        // Each tab's content is an empty TextView. The visible content is the shared map and list,
        // which selectTab shows or hides.
        addTab(new TextView(this), "Nu in de veiling", "Nu in de veiling");
        addTab(new TextView(this), "In de buurt", "In de buurt");
        addTab(new TextView(this), "Mijn veilingen", "Mijn veilingen");
        // The listener is attached after the tabs are added, so adding them triggers no load. The
        // first load comes from onResume through selectTab(selectedTab).
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                selectTab(tabId);
            }
        });

        listView = (ListView) findViewById(R.id.wijkveilingListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The scroll position is saved before the closed-auction check, so a click that is
                // ignored still overwrites it. For example, a first child whose top is 30 px above
                // the top padding gives savedTopOffset -30.
                savedFirstVisible = listView.getFirstVisiblePosition();
                // This is the offset in pixels from the top of the ListView to the top
                // of the view at the specified position.
                View v2 = listView.getChildAt(0);
                savedTopOffset = (v2 == null) ? 0 : (v2.getTop() - listView.getPaddingTop());

                // ignore click if wijkveiling is closed
                if (CustomApplication.getInstance().remainingSeconds == 0) {
                    return;
                }

                // The list position is used directly as an index into veilingen, because the
                // adapter renders that list in the same order.
                JsonObject veiling = veilingen.get(position).getAsJsonObject();

                Intent myIntent = new Intent(WijkVeilingActivity.this, WijkVeilingOpenActivity.class);
                myIntent.putExtra("position", position);
                myIntent.putExtra("wijkveilingid", veiling.get("id").getAsString());
                myIntent.putExtra("ronde", ronde);

                WijkVeilingActivity.this.startActivity(myIntent);
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.wijveiling_main_map);
        // onMapReady is called later, once the map exists; until then map stays null.
        mapFragment.getMapAsync(this);

        // The first-visit flag is only cleared here; nothing else happens on a first visit.
        if (ProfilePrefs.isWijkveilingFirst(this)) {
            ProfilePrefs.setWijkveilingFirst(this, false);
        }

        // The flag is cleared before the dialog is shown, so this notice appears on only one
        // visit.
        if (ProfilePrefs.is2daysWijkveilingStart(this)) {
            ProfilePrefs.set2daysWijkveilingStart(this, false);
            showInfoDialog("", "Vanaf nu kun je kiezen om via de veiling een wijk voor 2 of 4 dagen te accepteren. \n\nClosing the deal");
        }
    }

    /**
     * The title is both the tab id checked in selectTab() and the indicator text.
     */
    private void addTab(final View view, final String title, String indicator) {
        // The title is the tab's tag, and onTabChanged passes the tag back to selectTab.
        final TabHost.TabSpec spec = tabHost.newTabSpec(title);

        spec.setIndicator(createTabIndicator(tabHost.getContext(), title));
        spec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return view;
            }
        });
        tabHost.addTab(spec);
    }

    public void selectTab(String tabname) {
        selectedTab = tabname;
        // Both views start hidden, and each branch turns on only what it needs. The list itself is
        // made visible by a load callback once items arrive, so a tab with no data keeps it
        // hidden.
        mapFragment.getView().setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        if (tabname.equalsIgnoreCase("Nu in de veiling")) {

            // ronde is reset before the load so the adapter shows computed earnings rather than
            // winning bids.
            ronde = 0;
            listView.setVisibility(View.GONE);
            loadOpenVeilingen();
        }

        if (tabname.equalsIgnoreCase("In de buurt")) {

            ronde = 0;
            // On success, the load callback also makes the list visible, so this tab can end up
            // showing both the map and the list.
            mapFragment.getView().setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);
            loadOpenVeilingen();

            // center map only once
            if (!mapCentered) {
                mapCentered = true;
                if (map!=null) {
                    // Zoom 11 around the response centre, with the 10 km circle from drawRadius.
                    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 11));
                    drawRadius(new LatLng(centerLat, centerLng));
                }
            }
        }

        if (tabname.equalsIgnoreCase("Mijn veilingen")) {

            // ronde 2 makes each row show winner_bod and the number of days, and hides the closing
            // time.
            ronde = 2;
            listView.setVisibility(View.GONE);
            loadMijnVeilingen();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.map = googleMap;

            // setMyLocationEnabled throws a SecurityException without the fine-location
            // permission, so it is enabled only when the permission is granted.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // default to center of Netherlands
            double lat = 52.100556;
            double lng = 5.645833;
            int zoom = 7;

            if (TrackPrefs.getLastLocation(this) != null) {
                lat = TrackPrefs.getLastLocation(this).getLatitude();
                lng = TrackPrefs.getLastLocation(this).getLongitude();
                zoom = 14;
            }

            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
            setupMap();
        } catch (Exception e) {
            AppLog.logDebug("Baseactivity", e.getLocalizedMessage());
        }
    }

    /**
     * Registers this activity as the marker-click and camera listener. Marker clicks open
     * auctions, and the camera callbacks do nothing.
     */
    private void setupMap() {
        map.setOnMarkerClickListener(this);
        // normal map type
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnCameraChangeListener(this);
        map.setOnCameraIdleListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only markers tagged with an Integer index act on a click; untagged map objects are
        // ignored.
        if (marker != null && marker.getTag() != null) {
            Object position = marker.getTag();
            if (position instanceof Integer) {
                try {
                    // ignore click if wijkveiling is closed
                    if (CustomApplication.getInstance().remainingSeconds == 0) {
                        return false;
                    }

                    int p = (Integer) position;
                    // The tag is the marker's index in veilingen at the time it was added. Any
                    // failure here, such as an index outside the current list or a missing "id",
                    // is logged and the click does nothing.
                    JsonObject veiling = veilingen.get(p).getAsJsonObject();

                    Intent myIntent = new Intent(WijkVeilingActivity.this, WijkVeilingOpenActivity.class);
                    myIntent.putExtra("position", p);
                    myIntent.putExtra("ronde", ronde);
                    myIntent.putExtra("wijkveilingid", veiling.get("id").getAsString());
                    WijkVeilingActivity.this.startActivity(myIntent);
                } catch (Exception ex) {

                    Log.e("ERROR", String.valueOf(ex.getMessage()), ex);
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the first load for the tab stored in selectedTab, and reloads it each time the
        // activity returns, for example from WijkVeilingOpenActivity. That reload also restores
        // the scroll position saved at the click.
        selectTab(this.selectedTab);

        if (map != null) {
            // The check runs again on every resume, so the location layer is turned on once the
            // permission has been granted meanwhile.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        }

    }

    /**
     * Draws a single circle around point; because of the early return, later calls with other
     * centres change nothing.
     */
    private void drawRadius(LatLng point) {

        if (radiusCircle != null) return;

        radiusCircle = new com.google.android.gms.maps.model.CircleOptions();
        radiusCircle.center(point);
        // CircleOptions takes its radius in metres, so this is a 10 km circle.
        radiusCircle.radius(10000.0);

        // Border color of the circle
        radiusCircle.strokeColor(Color.BLACK);

        // Fill color of the circle
        radiusCircle.fillColor(0x30FF0000);

        // Border width of the circle
        radiusCircle.strokeWidth(2.0F);

        map.addCircle(radiusCircle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CustomApplication.getInstance().stopTimer();
        if (timer != null) timer.cancel();
    }

    public void showRules() {
        showInfoDialog("", "Iedere week is er een nieuwe veiling met minimaal 20 wijken\n\n" +
                "Bezorgers ontvangen binnen de eigen omgeving een bericht over openstaande wijken\n\n" +
                "Van 12:00 tot 22:00 loopt de waarde van de wijk per uur op totdat er een maximum is bereikt\n\n" +
                "Wanneer een wijk je bevalt kun je deze accepteren \n\n" +
                "Je bezorgt de wijk minimaal 2 of 4 achtereenvolgende dagen\n\n" +
                "Je coördinator plant je in op de geaccepteerde wijk \n\n" +
                "In de app kun je je wijken terugvinden, met het geaccepteerde bedrag\n\n" +
                "Minder open wijken, hogere vergoeding bezorgers \n\n" +
                "Closing the deal");
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Runs on the Timer's own thread. View work has to happen on the UI thread, so the redraw is
     * posted there. invalidateViews makes each row call getView again, which rereads the remaining
     * time.
     */
    class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {
                    listView.invalidateViews();
                }
            });
        }
    }

    /**
     * The superclass gets an empty list, and getCount and getView read only the veilingen field,
     * so the rows come from the field alone.
     */
    public class VeilingAdapter extends ArrayAdapter {
        private final Context context;
        /**
         * This field shadows the activity's list. It holds the list passed in, and the activity
         * builds a new adapter for each new list, so the two stay the same.
         */
        private ArrayList<JsonObject> veilingen;
        private final LayoutInflater inflater;

        public VeilingAdapter(final Context context, ArrayList<JsonObject> veilingen) {
            super(context, R.layout.list_row_veiling, new ArrayList<JsonObject>());

            this.context = context;
            this.veilingen = veilingen;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return veilingen.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            JsonObject item = veilingen.get(position).getAsJsonObject();

            // Recycles a row view when the ListView offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_veiling, parent, false);
            }

            FontableTextView wijknummer = (FontableTextView) convertView.findViewById(R.id.wijknummerTextView);
            FontableTextView bedrag = (FontableTextView) convertView.findViewById(R.id.bedragTextView);
            FontableTextView sluiting = (FontableTextView) convertView.findViewById(R.id.sluitingTextView);

            wijknummer.setText(item.get("wijknummer").getAsString());

            // The computed amount is the default display value; it uses structureel, normuren and
            // vergoeding from the item, so any of them missing throws while rendering.
            double bedr = EarningsCalculator.calculateEarnings(item.get("structureel").getAsInt(), item.get("normuren").getAsDouble(), item.get("vergoeding").getAsDouble());

            // show the winning bid instead of bedr if in round 2
            if (ronde == 2 && item.has("winner_bod")) {

                bedr = item.get("winner_bod").getAsDouble();
                int dagen = item.get("dagen").getAsInt();
                sluiting.setVisibility(View.GONE);

                // show days
                wijknummer.setText(item.get("wijknummer").getAsString() + " (" + dagen + ")");
            }

            // For example, 12.5 formats as "12.50" under a locale with a dot decimal and becomes
            // "€ 12,50". Under a comma locale the text is already "12,50".
            bedrag.setText("€ " + String.format("%.2f", bedr).replace('.', ','));

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.set(Calendar.HOUR_OF_DAY, 21); // 21:00:00

            // The countdown while time remains, "Gesloten" once it is at 0 and clicks are ignored.
            sluiting.setText(CustomApplication.getInstance().remainingSeconds > 0 ? " Sluit over " +
                    CustomApplication.getInstance().getFormattedTime() : "  Gesloten");

            return convertView;
        }
    }

    private void loadOpenVeilingen() {

        // Markers from the previous load are removed first, so a reload or a tab switch does not
        // leave duplicates on the map.
        for (Marker m : this.markers) {
            m.remove();
        }
        markers.clear();

        showProgress("Inladen open veilingen");

        final Retrofit retrofit = RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);

        SctokenPrefs.getSctoken(this);

        JsonObject json = new JsonObject();
        // The only request field is the user's contact number; the server returns the auctions,
        // the map centre and the countdown value.
        json.addProperty("contactid", ProfilePrefs.getUniqueBradatecNumber(this));

        Call<JsonObject> call = apiService.postWijkveiling("wijkveiling/openveilingen", json);

        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // change views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();

                // check response code
                if (response.isSuccessful()) {

                    try {
                        centerLat = response.body().get("lat").getAsDouble();
                        centerLng = response.body().get("lng").getAsDouble();

                        // The server's diff value restarts the app-wide countdown. The rows and
                        // the click checks read its remaining time through CustomApplication.
                        int remainingMs = response.body().get("diff").getAsInt();
                        CustomApplication.getInstance().startTimer(remainingMs);

                        com.google.gson.JsonArray wijkveiling = response.body().getAsJsonArray("wijkveiling");
                        // Stored in preferences even when the array is null or empty.
                        ProfilePrefs.setWijkveiling(WijkVeilingActivity.this, wijkveiling);

                        veilingen = new ArrayList<>();

                        // An empty or missing array leaves the map with no markers, because they
                        // were removed above, and shows the list as hidden with a notice.
                        if (wijkveiling != null && wijkveiling.size() > 0) {

                            for (int i = 0; i < wijkveiling.size(); i++) {
                                veilingen.add(wijkveiling.get(i).getAsJsonObject());

                                // render markers
                                if (map != null) {
                                    JsonObject veiling = wijkveiling.get(i).getAsJsonObject();
                                    double lng = veiling.get("lng").getAsDouble();
                                    double lat = veiling.get("lat").getAsDouble();
                                    // Each marker's tag is its index i in veilingen. onMarkerClick
                                    // reads the tag back to find the auction, so tags and list
                                    // order must stay in step.
                                    Marker m = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
                                    m.setTag(Integer.valueOf(i));
                                    markers.add(m);
                                }
                            }

                            listView.setVisibility(View.VISIBLE);
                            VeilingAdapter adapter = new VeilingAdapter(WijkVeilingActivity.this, veilingen);
                            listView.setAdapter(adapter);

                            listView.invalidateViews();

                            if (savedFirstVisible > 0) {

                                // listView has not been rendered yet
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restore previous position
                                        listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);
                                        savedFirstVisible = -1;
                                    }
                                });
                            }

                            // The previous timer is cancelled first so only one refresh timer
                            // runs. The new one fires immediately and then every 500 ms.
                            if (timer != null) timer.cancel();
                            timer = new Timer();
                            timer.schedule(new WijkVeilingActivity.RefreshTimerTask(), 0, 500);

                        } else {

                            showInfoDialog("", "Er zijn geen open veilingen");

                            listView.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException ex) {
                        AppLog.logDebug("Baseactivity", ex.getMessage());
                    }
                } else {

                    try {
                        // A NullPointerException raised while building the error message is
                        // swallowed, so a failed response can end with no message at all.
                        showBaseError(retrofit, response);

                    } catch (NullPointerException ex) {

                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logDebug("Baseactivity", t.getMessage());
                try {

                    Log.d("ERROR", t.getMessage());
                    // If t.getMessage() is null, toString() throws, and the catch below shows a general error.
                    showError(t, t.getMessage().toString());

                } catch (NullPointerException ex) {
                    AppLog.logDebug("Baseactivity", ex.getMessage());
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }

    /**
     * Leaves the map markers in place. ronde is already 2, set by selectTab() before this call.
     */
    private void loadMijnVeilingen() {

        showProgress("Inladen mijn veilingen");

        final Retrofit retrofit = RetrofitClients.newSecureClient(this);

        ApiService apiService = retrofit.create(ApiService.class);

        SctokenPrefs.getSctoken(this);

        JsonObject json = new JsonObject();
        json.addProperty("contactid", ProfilePrefs.getUniqueBradatecNumber(this));

        Call<JsonObject> call = apiService.postWijkveiling("wijkveiling/mijnveilingen", json);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();

                // check response code
                if (response.isSuccessful()) {

                    try {
                        com.google.gson.JsonArray wijkveiling = response.body().getAsJsonArray("wijkveiling");
                        // Saved under a separate preference from the open auctions, even when the
                        // array is null or empty.
                        ProfilePrefs.setMijnWijkveiling(WijkVeilingActivity.this, wijkveiling);

                        veilingen = new ArrayList<>();

                        if (wijkveiling != null && wijkveiling.size() > 0) {

                            for (int i = 0; i < wijkveiling.size(); i++) {
                                veilingen.add(wijkveiling.get(i).getAsJsonObject());
                            }

                            listView.setVisibility(View.VISIBLE);
                            VeilingAdapter adapter = new VeilingAdapter(WijkVeilingActivity.this, veilingen);
                            listView.setAdapter(adapter);

                            listView.invalidateViews();

                            // Same single-timer rule as the open load, with an immediate first run
                            // and then every 500 ms.
                            if (timer != null) timer.cancel();
                            timer = new Timer();
                            timer.schedule(new WijkVeilingActivity.RefreshTimerTask(), 0, 500);

                        } else {

                            showInfoDialog("", "Er zijn geen toegekende veilingen");

                            listView.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException ex) {
                        AppLog.logDebug("Baseactivity", ex.getMessage());
                    }
                } else {

                    try {
                        showBaseError(retrofit, response);

                    } catch (NullPointerException ex) {

                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                AppLog.logDebug("Baseactivity", t.getMessage());
                try {

                    Log.d("ERROR", t.getMessage());
                    // If the throwable has no message, the NullPointerException falls through to
                    // the general connection notice.
                    showError(t, t.getMessage().toString());

                } catch (NullPointerException ex) {
                    AppLog.logDebug("Baseactivity", ex.getMessage());
                    showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                }
            }
        });
    }
}
