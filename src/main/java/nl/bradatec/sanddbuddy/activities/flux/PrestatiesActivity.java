/*
 * Shows one month of a user's recorded trails as a list with average speed, distance and calories,
 * plus a map that draws one trail's route. onCreate wires the views, then starts two Retrofit
 * requests: the route of the last stored trail id and the trail list for the current month. The
 * list path runs loadTrails, which clears the shown rows and totals, then updateTotals, which
 * parses the response into Waypoint rows and averages. The route path runs loadRoute and
 * drawRoute, which meet onMapReady through the shared map and routeData fields, so whichever of
 * map and data arrives last draws the line. Month buttons shift three month offsets and reload the
 * list.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.adapter.AchievementAdapter;
import nl.bradatec.sanddbuddy.data.Waypoint;
import nl.bradatec.sanddbuddy.dialogs.ToastDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.NetworkUtils;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TokenGenerator;
import nl.bradatec.sanddbuddy.util.TypefaceSpan;
import nl.bradatec.sanddbuddy.widgets.FontableTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrestatiesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, com.google.android.gms.maps.OnMapReadyCallback {
    /**
     * Null until onMapReady runs; loadRoute only draws when this is set.
     */
    private GoogleMap map;
    /**
     * Last route response, kept so onMapReady can draw it if the data arrived before the map.
     */
    private JsonArray routeData;
    private Polyline routeLine;
    /**
     * Created on the first draw and reused as the style template (geodesic, blue) for every new
     * route line.
     */
    private PolylineOptions lineOptions = null;
    private AchievementAdapter adapter;
    private TextView emptyLabel;
    private ProgressBar routeSpinner;
    private ProgressBar listSpinner;
    private RelativeLayout achievementsMap;
    private RelativeLayout achievementsTable;
    TextView customTitleText;
    TextView customTitle;
    private String blankLabel;
    private String trailId;
    private FontableTextView distanceLabel;
    private FontableTextView speedLabel;
    private FontableTextView caloriesLabel;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Months relative to the current month for the shown period; 0 is this month. The next and
     * previous offsets are the neighbours whose short names sit beside it.
     */
    private int monthOffset = 0;
    private int nextMonthOffset = 1;
    private int prevMonthOffset = -1;
    private TextView nextMonthView;
    private TextView prevMonthView;
    private TextView nowMonthView;
    private TextView totalCaloriesView;
    private TextView totalDistanceView;
    private TextView totalSpeedView;
    private double totalCalories = (double)0;
    private double totalDistance = (double)0;
    private double totalSpeed = (double)0;
    /**
     * Raw body of the last successful trail list response; updateTotals reads it into trails.
     */
    private JsonArray trailList = new JsonArray();

    /**
     * Returns the Dutch month name for the month monthOffset away from now, abbreviated when
     * shortFormat is set, upper-cased and with any period removed.
     */
    private String formatMonthName(int monthOffset, boolean shortFormat) {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        // Adding to the month rolls over into other years: offset -1 in
        // January gives December of the previous year.
        now.add(Calendar.MONTH, monthOffset);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("nl", "NL"));
        // Replaces the date pattern given to the constructor, so only the month name is formatted.
        sdf.applyPattern(shortFormat?"MMM":"MMMM");
        return sdf.format(now.getTime()).toUpperCase(Locale.getDefault()).replace(".", "");
    }

    /**
     * Replaces any drawn route with a new polyline through the given points and fits the camera to
     * them. It needs map to be set; both callers check that first.
     */
    private void drawRoute(JsonArray data) {
        if(data != null && data.size() != 0) {
            if(this.lineOptions == null) {
                this.lineOptions = new PolylineOptions();
                this.lineOptions.geodesic(true);
                this.lineOptions.color(Color.BLUE);
            }

            // Removing the old line first means only one route is on the map at a time.
            if(this.routeLine != null) {
                this.routeLine.remove();
                this.routeLine = null;
            }

            if(this.routeLine == null) {
                this.routeLine = this.map.addPolyline(this.lineOptions);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The point list is read from the fresh line, extended below, and written back with
            // setPoints so the line shows the points.
            List<LatLng> points = this.routeLine.getPoints();

            // each route point is a [longitude, latitude] pair
            for(int i = 0; i < data.size(); ++i) {
                JsonArray coordinate = data.get(i).getAsJsonArray();
                double lat = coordinate.get(1).getAsDouble();
                double lng = coordinate.get(0).getAsDouble();
                LatLng p = new LatLng(lat, lng);
                points.add(p);
                builder.include(p);
            }

            this.routeLine.setPoints(points);
            LatLngBounds routeBounds = builder.build();
            // Fits the camera to the route bounds, using the screen size as the map area and 50 px
            // padding. The variant that takes a size does not wait for the map view to be laid
            // out.
            this.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(routeBounds, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels, 50));
            this.routeSpinner.setVisibility(View.INVISIBLE);
        } else {
            this.routeSpinner.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Geen route gevonden", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a modal notice that may only be closed with OK. It is skipped while the activity is
     * finishing, because a dialog cannot be shown for a closing window.
     */
    private void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Je bent mogelijk niet verbonden met het internet");
        builder.setNegativeButton("OK", null);
        if(!this.isFinishing()) {
            builder.show();
        }

    }

    /**
     * End of the first half of the month: day 15 at 23:59, fixed by the pattern. The
     * trailing 'Z' is a literal, and the time is not converted to UTC.
     */
    private String formatMidMonth(int monthOffset) {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.add(Calendar.MONTH, monthOffset);
        now.set(Calendar.DAY_OF_MONTH, 15);
        Date today = now.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'23:59\'Z\'", new Locale("nl-NL"));
        return sdf.format(today);
    }

    /**
     * First day of the target month at 00:00, fixed by the pattern. Calendar.add clamps the day
     * (31 becomes 30 in a 30-day month), and day 1 is set after that, so the start day is always
     * 1.
     */
    private String formatMonthStart(int monthOffset) {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.add(Calendar.MONTH, monthOffset);
        now.set(Calendar.DAY_OF_MONTH, 1);
        Date today = now.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'00:00\'Z\'", new Locale("nl-NL"));
        return sdf.format(today);
    }

    /**
     * Start of the second half: day 16 at 00:00, fixed by the pattern, so the two halves
     * join at midnight between day 15 and 16.
     */
    private String formatSecondHalfStart(int monthOffset) {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.add(Calendar.MONTH, monthOffset);
        now.set(Calendar.DAY_OF_MONTH, 16);
        Date today = now.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'00:00\'Z\'", new Locale("nl-NL"));
        return sdf.format(today);
    }

    /**
     * Full-month end stamp; the same as formatMonthEnd without currentOnly.
     */
    private String formatMonthEndTimestamp(int monthOffset) {
        return this.formatMonthEnd(monthOffset, false);
    }

    /**
     * Fetches the trails between startDate and toDate (note the order: end date first) and fills
     * the list through updateTotals. With backgroundRefresh the list spinner stays hidden, as
     * during a swipe refresh that has its own indicator. Offline, it only shows the error label
     * and dialog and stops the refresh indicator.
     */
    private void loadTrails(final String toDate, String startDate, boolean backgroundRefresh) {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            this.emptyLabel.setText("Fout tijdens ophalen van gegevens");
            this.emptyLabel.setVisibility(View.VISIBLE);
            this.showOfflineDialog();
            this.hideRefreshing();
        } else {
            this.emptyLabel.setVisibility(View.GONE);
            if(!backgroundRefresh) {
                this.listSpinner.setVisibility(View.VISIBLE);
            }

            // Empties the rows and zeroes the running totals before the request, because
            // updateTotals adds to totalSpeed, totalDistance and totalCalories without resetting
            // them.
            this.trails.clear();
            this.adapter.notifyDataSetChanged();
            this.totalSpeedView.setText("0,0");
            this.totalDistanceView.setText("0,0");
            this.totalCaloriesView.setText("0,0");
            this.totalSpeed = (double)0;
            this.totalDistance = (double)0;
            this.totalCalories = (double)0;
            ApiService apiService = RetrofitClients.newTrailListClient(this).create(ApiService.class);
            // The user number goes in both the id parameter and the token, and the from/to strings
            // go in unencoded as built by the format methods.
            String apiUrl = "api.php?request=trail/list&id=" + ProfilePrefs.getUniqueBradatecNumber(this) + "&from=" + startDate + "&to=" + toDate + "&token=" + TokenGenerator.generateToken(ProfilePrefs.getUniqueBradatecNumber(this));
            Call<JsonArray> callAsJsonArray = apiService.getArray(apiUrl);
            // Retrofit on Android runs these callbacks on the main thread, so they can change
            // views directly.
            callAsJsonArray.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    boolean success = response.isSuccessful();

                    try {
                        if(success) {
                            AppLog.logInfo("PrestatiesActivity", response.toString());
                            PrestatiesActivity.this.listSpinner.setVisibility(View.INVISIBLE);
                            // Stores the body before updateTotals reads it from the field.
                            PrestatiesActivity.this.trailList = response.body();
                            PrestatiesActivity.this.updateTotals();
                        } else {
                            PrestatiesActivity.this.listSpinner.setVisibility(View.INVISIBLE);
                            PrestatiesActivity.this.emptyLabel.setText("Fout tijdens ophalen van gegevens");
                            PrestatiesActivity.this.emptyLabel.setVisibility(View.VISIBLE);
                        }

                        PrestatiesActivity.this.hideRefreshing();
                    } catch (NullPointerException ignored) {
                        ;
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    Log.d("ERROR", String.valueOf(t.getMessage()));

                    // Whatever the failure, the spinner is hidden, the error label shown and the
                    // refresh indicator stopped.
                    try {
                        PrestatiesActivity.this.listSpinner.setVisibility(View.INVISIBLE);
                        PrestatiesActivity.this.emptyLabel.setText("Fout tijdens ophalen van gegevens");
                        PrestatiesActivity.this.emptyLabel.setVisibility(View.VISIBLE);
                        PrestatiesActivity.this.hideRefreshing();
                    } catch (NullPointerException ignored) {
                        ;
                    }

                }
            });
        }
    }

    /**
     * getActualMaximum(Calendar.DAY_OF_MONTH) is the last day of the target month (28 to 31). The month is added
     * before the day is set, so a short target month still ends on its own last day. With
     * currentOnly, only the two-digit day is returned.
     */
    private String formatMonthEnd(int monthOffset, boolean currentOnly) {
        // Example: with offset 1 on the 31st of a month that is followed by a 28-day month, add
        // clamps to the 28th, getActualMaximum gives 28, and the result ends in "-28T23:59Z".
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.add(Calendar.MONTH, monthOffset);
        now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date today = now.getTime();
        SimpleDateFormat sdf = null;
        if(!currentOnly) {
            sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'23:59\'Z\'", new Locale("nl-NL"));
        } else {
            sdf = new SimpleDateFormat("dd", new Locale("nl-NL"));
        }

        return sdf.format(today);
    }

    /**
     * Calls loadTrails with backgroundRefresh false, so the list spinner is shown during the load.
     */
    private void loadTrailsQuietly(String toDate, String startDate) {
        this.loadTrails(toDate, startDate, false);
    }

    /**
     * Fetches the point list of one trail and draws it once the map is ready. trailId must be
     * numeric text, because Integer.parseInt of it is used for the token and throws on anything
     * else.
     */
    private void loadRoute(String trailId) {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            this.showOfflineDialog();
        } else {
            ApiService apiService = RetrofitClients.newTrailListClient(this).create(ApiService.class);
            String apiUrl = "api.php?request=trail/id&id=" + trailId + "&token=" + TokenGenerator.generateToken(Integer.parseInt(trailId));
            Call<JsonArray> callAsJson = apiService.getArray(apiUrl);
            callAsJson.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    if(response.isSuccessful()) {
                        try {
                            AppLog.logInfo("PrestatiesActivity", response.toString());
                            // Kept even when the map is not ready yet; onMapReady then draws it.
                            PrestatiesActivity.this.routeData = response.body();
                            if(PrestatiesActivity.this.map != null) {
                                PrestatiesActivity.this.drawRoute(PrestatiesActivity.this.routeData);
                            }
                        } catch (NullPointerException ignored) {
                            return;
                        }
                    } else {
                        PrestatiesActivity.this.routeSpinner.setVisibility(View.INVISIBLE);
                        try {
                            PrestatiesActivity.this.showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                        } catch (NullPointerException ignored) {
                            PrestatiesActivity.this.showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    try {
                        Log.d("ERROR", String.valueOf(t.getMessage()));
                        PrestatiesActivity.this.routeSpinner.setVisibility(View.INVISIBLE);
                        PrestatiesActivity.this.showError(t, t.getMessage().toString());
                    } catch (NullPointerException ignored) {
                        PrestatiesActivity.this.showInfoDialog("Attentie!", "Er is iets misgegaan, bekijk uw internetverbinding.");
                    }

                }
            });
        }
    }

    /**
     * Today's day of the month as two digits, e.g. "07"; onCreate turns it into a number to choose
     * the half of the month.
     */
    private String currentDayOfMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd", new Locale("nl-NL"));
        String reportDate = sdf.format(new Date());
        return reportDate;
    }

    /**
     * The same list instance is handed to the adapter in onCreate, so it is changed in place and
     * each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<Waypoint> trails = new ArrayList<>();
    // 0 = first half of the month, 1 = second half
    private int periodMode = 0;

    /**
     * Turns trailList into rows and averages. A trail is listed only if speed, distance and
     * calories are present, not JSON null, not empty and not "NaN", and date_sent, id and a
     * non-empty date are present. Comma decimals are accepted by swapping the comma for a dot
     * before parsing.
     */
    private void updateTotals() {
        this.trails.clear();
        int total = 0;
        String dateSent = "";
        int id = 0;
        // These hold the values of the trail being read; they are declared outside the loop, so a
        // skipped trail may leave old values here, but a skipped trail is never added.
        double rSpeed = (double)0;
        double rDistance = (double)0;
        double rCalories = (double)0;

        for(int i = 0; i < this.trailList.size(); ++i) {
            JsonObject trail = this.trailList.get(i).getAsJsonObject();
            boolean shouldAdd = true;

            try {
                // A missing key makes trail.get return null, so isJsonNull throws; the catch below
                // then turns the trail off.
                if(!trail.get("routeresult_speedAverage").isJsonNull() && !trail.get("routeresult_speedAverage").getAsString().isEmpty() && !trail.get("routeresult_speedAverage").getAsString().equals("NaN")) {
                    rSpeed = Double.parseDouble(trail.get("routeresult_speedAverage").getAsString().replace(",", "."));
                    shouldAdd = shouldAdd && true;
                } else {
                    shouldAdd = false;
                }

                if(!trail.get("routeresult_distance").isJsonNull() && !trail.get("routeresult_distance").getAsString().isEmpty() && !trail.get("routeresult_distance").getAsString().equals("NaN")) {
                    rDistance = Double.parseDouble(trail.get("routeresult_distance").getAsString().replace(",", "."));
                    shouldAdd = shouldAdd && true;
                } else {
                    shouldAdd = false;
                }

                if(!trail.get("routeresult_calories").isJsonNull() && !trail.get("routeresult_calories").getAsString().isEmpty() && !trail.get("routeresult_calories").getAsString().equals("NaN")) {
                    rCalories = Double.parseDouble(trail.get("routeresult_calories").getAsString().replace(",", "."));
                    shouldAdd = shouldAdd && true;
                } else {
                    shouldAdd = false;
                }

                if(trail.has("date_sent")) {
                    dateSent = trail.get("date_sent").getAsString();
                    shouldAdd = shouldAdd && true;
                } else {
                    shouldAdd = false;
                }

                if(trail.has("id")) {
                    id = trail.get("id").getAsInt();
                    shouldAdd = shouldAdd && true;
                } else {
                    shouldAdd = false;
                }
            } catch (Exception ignored) {
                ;
                shouldAdd = false;
            }

            // dateSent is re-parsed and re-formatted with the same pattern, which normalises the
            // text; if parsing fails the text is kept as it is and the trail is still listed.
            if(dateSent.length() > 0) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("nl-NL"));
                    Date date = sdf.parse(dateSent);
                    sdf.applyPattern("dd-MM-yyyy");
                    dateSent = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                shouldAdd = false;
            }

            // Totals accumulate across the loop and are divided by the row count afterwards.
            if(shouldAdd) {
                this.totalSpeed += rSpeed;
                this.totalDistance += rDistance;
                this.totalCalories += rCalories;
                Waypoint newTrail = new Waypoint(rSpeed, rDistance, rCalories, dateSent, id);
                this.trails.add(newTrail);
                ++total;
            }
        }

        this.adapter.notifyDataSetChanged();
        if(total > 0) {
            // Shown values are averages over the listed trails, not sums. Example: speeds 10 and
            // 14 give 24 / 2 = 12, shown as "12,00" after the dot is swapped for a comma.
            this.totalSpeedView.setText(String.format("%.2f", new Object[]{Double.valueOf(this.totalSpeed / (double)total)}).replace(".", ","));
            this.totalDistanceView.setText(String.format("%.2f", new Object[]{Double.valueOf(this.totalDistance / (double)total)}).replace(".", ","));
            this.totalCaloriesView.setText(String.format("%.2f", new Object[]{Double.valueOf(this.totalCalories / (double)total)}).replace(".", ","));
        } else {
            this.totalSpeedView.setText("0,0");
            this.totalDistanceView.setText("0,0");
            this.totalCaloriesView.setText("0,0");
            // Nothing listed: the totals read "0,0" and the empty-list label is shown.
            this.emptyLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Swipe-refresh reload for the shown month, limited to one half by periodMode. Mode 0 covers
     * day 1 at 00:00 to day 15 at 23:59, mode 1 covers day 16 at 00:00 to the last day at 23:59,
     * and any other value keeps the full month set first.
     */
    private void reloadTrails() {
        String startDate = this.formatMonthStart(this.monthOffset);
        String endDate = this.formatMonthEndTimestamp(this.monthOffset);
        if(this.periodMode == 0) {
            startDate = this.formatMonthStart(this.monthOffset);
            endDate = this.formatMidMonth(this.monthOffset);
        }

        if(this.periodMode == 1) {
            startDate = this.formatSecondHalfStart(this.monthOffset);
            endDate = this.formatMonthEndTimestamp(this.monthOffset);
        }

        // Runs as a background refresh, so only the swipe indicator shows progress.
        this.loadTrails(endDate, startDate, true);
    }

    private void hideRefreshing() {
        this.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if(this.routeLine == null) {
            if(this.routeData != null) {
                this.drawRoute(this.routeData);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case nl.bradatec.sanddbuddy.R.id.nextMonth:
                this.prevMonthOffset = this.monthOffset;
                this.monthOffset = this.nextMonthOffset;
                ++this.nextMonthOffset;
                break;
            case nl.bradatec.sanddbuddy.R.id.nowMonth:
            default:
                break;
            case nl.bradatec.sanddbuddy.R.id.prevMonth:
                this.nextMonthOffset = this.monthOffset;
                this.monthOffset = this.prevMonthOffset;
                --this.prevMonthOffset;
        }

        // The null checks allow for a click before the views were found; onCreate finds them
        // before registering this listener.
        if(this.nowMonthView != null) {
            this.nowMonthView.setText(this.formatMonthName(this.monthOffset, false));
        }

        if(this.nextMonthView != null) {
            this.nextMonthView.setText(this.formatMonthName(this.nextMonthOffset, true));
        }

        if(this.prevMonthView != null) {
            this.prevMonthView.setText(this.formatMonthName(this.prevMonthOffset, true));
        }

        String startDate = this.formatMonthStart(this.monthOffset);
        String endDate = this.formatMonthEndTimestamp(this.monthOffset);
        this.loadTrailsQuietly(endDate, startDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(nl.bradatec.sanddbuddy.R.layout.activity_prestaties);
        this.logUserAction("prestaties");
        ToastDialog td = new ToastDialog(this);
        td.setWarningStyle(true);
        this.achievementsTable = (RelativeLayout)this.findViewById(nl.bradatec.sanddbuddy.R.id.achievements_table);
        // The table starts hidden and is toggled by the title button below.
        this.achievementsTable.setVisibility(View.GONE);
        this.achievementsMap = (RelativeLayout)this.findViewById(nl.bradatec.sanddbuddy.R.id.achievements_map);
        this.distanceLabel = (FontableTextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.main_label_distance);
        this.speedLabel = (FontableTextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.main_label_speed);
        this.caloriesLabel = (FontableTextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.main_label_calories);
        this.setupToolbar("Prestaties").setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrestatiesActivity.this.finish();
            }
        });
        this.customTitle = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.customTitle);
        this.customTitleText = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.customtitletext);
        SpannableString spannableString = new SpannableString("Lijst");
        spannableString.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.customTitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, nl.bradatec.sanddbuddy.R.color.pink));
        this.customTitleText.setText(spannableString);
        this.customTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PrestatiesActivity.this.achievementsTable.getVisibility() == View.GONE) {
                    PrestatiesActivity.this.achievementsTable.setVisibility(View.VISIBLE);
                } else {
                    PrestatiesActivity.this.achievementsTable.setVisibility(View.GONE);
                }

            }
        });
        this.routeSpinner = (ProgressBar)this.findViewById(nl.bradatec.sanddbuddy.R.id.achievements_route_spinner);
        this.blankLabel = "";
        this.trailId = ProfilePrefs.getLastDeliveryId(this.getApplicationContext());
        // "0" stands for no stored trail: the list table is shown at once and the button reads
        // "Kaart"; otherwise the last trail's route is fetched for the map.
        if(this.trailId.equalsIgnoreCase("0")) {
            this.achievementsTable.setVisibility(View.VISIBLE);
            this.customTitleText.setText("Kaart");
        } else {
            this.loadRoute(this.trailId);
        }

        MapFragment mapFragment = (MapFragment)this.getFragmentManager().findFragmentById(nl.bradatec.sanddbuddy.R.id.achievements_route_map);
        mapFragment.getMapAsync(this);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("trail").putContentId(ProfilePrefs.getUniqueBradatecNumber(this)));
        this.adapter = new AchievementAdapter(this, this.trails);
        this.emptyLabel = (FontableTextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.achievements_label_emptylistview);
        ListView achievementsListView = (ListView)this.findViewById(nl.bradatec.sanddbuddy.R.id.cm_new_fragment_awards_listView);
        achievementsListView.setAdapter(this.adapter);
        achievementsListView.setOnItemClickListener(this);
        this.listSpinner = (ProgressBar)this.findViewById(nl.bradatec.sanddbuddy.R.id.cm_new_fragment_awards_spinner);
        this.prevMonthView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.prevMonth);
        this.prevMonthView.setOnClickListener(this);
        this.nextMonthView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.nextMonth);
        this.nextMonthView.setOnClickListener(this);
        this.nowMonthView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.nowMonth);
        this.nowMonthView.setOnClickListener(this);
        this.totalCaloriesView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.totalCalories);
        this.totalDistanceView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.totalDistance);
        this.totalSpeedView = (TextView)this.findViewById(nl.bradatec.sanddbuddy.R.id.totalSpeed);
        this.nowMonthView.setText(this.formatMonthName(this.monthOffset, false));
        this.nextMonthView.setText(this.formatMonthName(this.nextMonthOffset, true));
        this.prevMonthView.setText(this.formatMonthName(this.prevMonthOffset, true));
        // After the 15th, swipe refreshes use the second half of the month.
        int dayOfMonth = Integer.parseInt(this.currentDayOfMonth());
        if(dayOfMonth > 15) {
            this.periodMode = 1;
        }

        String startDate = this.formatMonthStart(this.monthOffset);
        String endDate = this.formatMonthEndTimestamp(this.monthOffset);
        this.refreshLayout = (SwipeRefreshLayout)this.findViewById(nl.bradatec.sanddbuddy.R.id.achievements_swipeRefreshLayout);
        this.refreshLayout.setColorSchemeResources(new int[]{nl.bradatec.sanddbuddy.R.color.bradatec_blue_navy, nl.bradatec.sanddbuddy.R.color.bradatec_pink, nl.bradatec.sanddbuddy.R.color.bradatec_blue_navy, nl.bradatec.sanddbuddy.R.color.bradatec_pink});
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PrestatiesActivity.this.reloadTrails();
            }
        });
        // The first load covers the full current month; only swipe refreshes use a half.
        this.loadTrailsQuietly(endDate, startDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.resetDetailView();
        // The Waypoint index is the trail id from the response, used as the route request id.
        String index = "" + this.trails.get(position).getIndex();
        String trailName = ((Waypoint)this.trails.get(position)).getName();
        this.loadRoute(index);
        this.customTitle.setText(trailName);
        String speedAverage = String.format("%.02f", this.trails.get(position).getSpeed()).replace(".", ",");
        String distance = String.format("%.02f", this.trails.get(position).getDistance()).replace(".", ",");
        String calories = String.format("%.02f", this.trails.get(position).getCalories()).replace(".", ",");
        this.caloriesLabel.setText(calories);
        this.distanceLabel.setText(distance);
        this.speedLabel.setText(speedAverage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the list table and sets the title button back to the pink bold "Lijst" label, as in
     * onCreate.
     */
    public void resetDetailView() {
        this.achievementsTable.setVisibility(View.GONE);
        SpannableString spannableString = new SpannableString("Lijst");
        spannableString.setSpan(new TypefaceSpan(this, "OpenSans-Bold.ttf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.customTitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, nl.bradatec.sanddbuddy.R.color.pink));
        this.customTitleText.setText(spannableString);
    }
}
