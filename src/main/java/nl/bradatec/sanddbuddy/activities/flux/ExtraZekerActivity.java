/*
 * Shows the stored items as an expandable checklist grouped by "subdepot-wijkcode", and records a
 * status for an item depending on which half of the screen was tapped. In mode 1 (the default) the
 * list is fetched from the server on each resume, and a tap sends a presence status ("Afwezig" on
 * the left, "Aanwezig" on the right) to the server and writes it to the store. In mode 2 a tap
 * stores a delivery status locally, and a left tap can ask for a return reason. ProfilePrefs holds
 * the shared item array: each setter reads it, changes the entry whose "id" matches, and writes it
 * back, after which populateList rebuilds the groups from it. The touch listener must record
 * touchX before the click handlers read it.
 */
package nl.bradatec.sanddbuddy.activities.flux;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.R;
import nl.bradatec.sanddbuddy.adapter.ChecklistExpandableAdapter;
import nl.bradatec.sanddbuddy.data.TrackItem;
import nl.bradatec.sanddbuddy.dialogs.QuartetDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.AppLog;
import nl.bradatec.sanddbuddy.util.ItemHelper;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExtraZekerActivity extends BaseActivity implements AdapterView.OnItemClickListener  {




    /**
     * Every parsed item, including those the search filters out, sorted by category after each
     * rebuild.
     */
    private final ArrayList<TrackItem> allItems = new ArrayList<>();
    /**
     * Items per category in insertion order, rebuilt from scratch by each populateList call and
     * handed to the adapter.
     */
    HashMap<String, List<TrackItem>> itemsByGroup;
    /**
     * Category names that passed the search filter, sorted alphabetically before the adapter is
     * built.
     */
    List<String> groupNames;
    private ExpandableListView listView;
    /**
     * X coordinate, relative to the list, of the most recent touch. The list's touch listener
     * writes it before the click callbacks compare it with halfScreenWidth.
     */
    private int touchX;


    TextView notDeliveredView, deliveredView;
    /**
     * Last array populateList read from ProfilePrefs; onItemClick uses the row id as an index into
     * it.
     */
    private JsonArray poststukken = new JsonArray();
    ChecklistExpandableAdapter adapter;
    SearchView searchView;
    boolean hasPendingUpdate = false;
    boolean hasLoaded = false;
    /**
     * 1 for presence registration (the default when the intent has no "MODE") and 2 for delivery
     * registration. It chooses the tap behaviour, the back-key behaviour and whether onResume goes
     * to the server.
     */
    int mode;
    /**
     * "DIALOGMODE" extra: 0 hides the Verder button and keeps toolbar navigation, while 1 and 2
     * show a button leading to the delivery or the feedback screen.
     */
    int dialogMode;

    /**
     * poststukId holds the item a left tap in mode 2 marked as not delivered, so that
     * setRetourReden can later attach the reason chosen in the dialog to it.
     */
    int poststukId, halfScreenWidth;


    /**
     * Posts the user number to "main". When update is true and the reply carries a non-empty
     * "ezpoststukken" array, it replaces the stored array with it and rebuilds the list. An empty
     * array leaves the stored items and the list as they were. A null body or a missing field
     * throws a NullPointerException, which is caught and logged.
     */
    private void loadFromServer(final boolean update) {

        showProgress("Inladen poststukken");

        Retrofit restAdapter = RetrofitClients.newSecureClient(this);
        ApiService service = restAdapter.create(ApiService.class);

        SctokenPrefs.getSctoken(this);
        JsonObject json = new JsonObject();
        json.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));

        // enqueue runs asynchronously, and both callbacks hide the progress dialog shown above.
        Call<JsonObject> call = service.post("main", json);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();

                AppLog.logDebug("BBAcceptAct.", t.getMessage());
                // A throwable without a message is shown by its own name.
                try {
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    showError(t, t.getMessage());
                } catch (NullPointerException e) {
                    AppLog.logDebug("BBAcceptAct.", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    try {
                        JsonArray oldPostStukken = body.getAsJsonArray("ezpoststukken");
                        AppLog.logDebug("BBAcceptAct.", "ezpoststukken.size()" + oldPostStukken.size());


                        if (update && oldPostStukken.size() > 0) {
                            ProfilePrefs.setEzPostStukken(ExtraZekerActivity.this, oldPostStukken);
                            populateList(true);
                        }
                    } catch (NullPointerException e) {
                        AppLog.logDebug("BBAcceptAct.", e.getMessage());
                    }

                } else {
                    try {

                        // A non-2xx reply is passed, together with the client, to the base class
                        // to report.
                        showBaseError(restAdapter, response);
                    } catch (NullPointerException e) {

                    }
                }


            }
        });
    }


    /**
     * Asks the adapter to rebind the row at a flat list position into that row's current view.
     * When the row is scrolled off screen, getChildAt returns null and the adapter builds a new
     * view that is not attached, so nothing on screen changes.
     */
    private void refreshRow(int position) {
        /* This row is visible */
        int first = listView.getFirstVisiblePosition();

        /* Get the view of this row */
        View current = listView.getChildAt(position - first);

        listView.getAdapter().getView(position, current, listView);


    }

    /**
     * Rebuilds allItems, itemsByGroup and groupNames from the stored array. With first true it
     * also creates a new adapter, expands every group and installs the tap handler. With first
     * false it only refreshes the data, and the caller pushes itemsByGroup into the existing
     * adapter. An item with missing or malformed fields throws inside its own try and is left out,
     * while the rest still load.
     */
    private void populateList(boolean first) {

        poststukken = ProfilePrefs.getEzPostStukken(this);

        // count how many items share the same address
        HashMap<String, Integer> uniqueMap = new HashMap<String, Integer>();
        // Marks each pc6+huisnum key as 1 when seen once and 2 when seen again. For example, two
        // items at pc6 "1234AB", huisnum "5" both map to key "1234AB5" with value 2.
        int i = 0;
        while (i < poststukken.size()) {
            try {
                JsonObject item = poststukken.get(i).getAsJsonObject();
                String AddressString = item.get("pc6").getAsString();
                String NumberString = item.get("huisnum").getAsString();

                if (uniqueMap.containsKey(AddressString + NumberString)) {

                    uniqueMap.put(AddressString + NumberString, new Integer(2));
                } else uniqueMap.put(AddressString + NumberString, new Integer(1));

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.toString());
            }
            i++;

        }

//maak de item list
        itemsByGroup = new LinkedHashMap<String, List<TrackItem>>();
        groupNames = new ArrayList<>();
        Log.d("BBAcceptAct.", poststukken.toString());
        allItems.clear();
        // Counts items without a registration status: it starts at the total and drops by one for
        // each item that has one.
        int notdone = poststukken.size();

        for (int j = 0; j < poststukken.size(); j++) {
            try {
                JsonObject poststukkenObject = poststukken.get(j).getAsJsonObject();
                String omschrijving = ItemHelper.describeItem(poststukkenObject);
                // At a shared address the first 14 characters of poststukid are appended so the
                // rows can be told apart. A poststukid shorter than 14 characters throws here, and
                // the catch below leaves that item out.
                if (uniqueMap.get(poststukkenObject.get("pc6").getAsString() + poststukkenObject.get("huisnum").getAsString()) > 1) {
                    omschrijving = omschrijving + " " + poststukkenObject.get("poststukid").getAsString().substring(0, 14);
                }

                Boolean isPresent = ItemHelper.isPresent(poststukkenObject);
                Boolean isAbsent = ItemHelper.isAbsent(poststukkenObject);
                Boolean isSent = ItemHelper.isAbsent(poststukkenObject);

                TrackItem t = new TrackItem(omschrijving, isPresent, isAbsent, ItemHelper.getItemId(poststukkenObject));

                t.setStatus(poststukkenObject.get("straat").getAsString() + poststukkenObject.get("huisnum").getAsString());
                t.setNotes(poststukkenObject.get("pc6").getAsString() + "" +"");

                t.setCategory(poststukkenObject.get("subdepot").getAsString() + "-" + poststukkenObject.get("wijkcode").getAsString());
                t.setOwner(poststukkenObject.get("subdepot").getAsString());
                t.setLocation(poststukkenObject.get("poststukid").getAsString());
                t.setShown(isSent);

                String summary = "   " + ItemHelper.getRegistrationStatus(poststukkenObject) + " | " + ItemHelper.getDeliveryStatus(poststukkenObject);

                t.setSummary(poststukkenObject.get("poststukid").getAsString());
                if (ItemHelper.hasRegistrationStatus(poststukkenObject)) {
                    notdone--;
                }
                t.setFavorite(ItemHelper.isDelivered(poststukkenObject));
                t.setStarred(ItemHelper.isNotDelivered(poststukkenObject));


                allItems.add(t);
                // An empty query keeps every item. Otherwise only items whose "subdepot-wijkcode"
                // category contains the query text are grouped; the match is a case-sensitive
                // substring match.
                if (searchView.getQuery().length() == 0 ? true : t.getCategory().contains(searchView.getQuery())) {
                    // Add to list of groups
                    if (itemsByGroup.containsKey(t.getCategory())) {
                        // Already added - simply add the child
                        List<TrackItem> trackList = itemsByGroup.get(t.getCategory());
                        trackList.add(t);
                        itemsByGroup.put(t.getCategory(), trackList);
                    } else {
                        // Not yet in the map - add it to the list, the map, and the children array
                        List<TrackItem> trackList = new ArrayList<TrackItem>();
                        trackList.add(t);
                        itemsByGroup.put(t.getCategory(), trackList);
                        groupNames.add(t.getCategory());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.toString());
            }
        }
        Collections.sort(groupNames);

        // The flag is true only when notdone reaches zero. For example, 3 items that all have a
        // registration status give notdone 0 and true, and an empty array also gives true. An item
        // that throws before the check keeps notdone above zero.
        ProfilePrefs.setEzPostStukkenGereed(this, (notdone == 0));

        // Raw Comparator whose compare casts both objects to TrackItem and orders them by
        // category, ignoring case.
        Collections.sort(allItems, new Comparator() {
            public int compareCategories(TrackItem o1, TrackItem o2) {
                return o1.getCategory().compareToIgnoreCase(o2.getCategory());
            }

            public int compare(Object o1, Object o2) {
                return compareCategories((TrackItem) o1, (TrackItem) o2);
            }
        });


        // Refresh calls stop here so that the adapter, its expanded groups and the click listener
        // are not recreated.
        if (!first) return;
        adapter = new ChecklistExpandableAdapter(this, groupNames, itemsByGroup, mode);
        listView.setAdapter(adapter);


        // Every group starts expanded, so each item is visible without opening its category.
        for (int i2 = 0; i2 < adapter.getGroupCount(); i2++)
            listView.expandGroup(i2);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TrackItem trackItem = (TrackItem) adapter.getChild(groupPosition, childPosition);
                // This value is what the setters match against each stored entry's "id".
                Integer poststukId = trackItem.getCount();
                // In mode 1 the status goes both to the server and into the stored array, so the
                // rebuild below already shows it without waiting for the reply.
                if (mode == 1) {
                    // left half of the screen means absent, right half present
                    if (touchX < halfScreenWidth) {
                        sendStatusToServer(poststukId, "Afwezig");
                        setRegistratieStatus(poststukId, "Afwezig");
                    } else {
                        sendStatusToServer(poststukId, "Aanwezig");
                        setRegistratieStatus(poststukId, "Aanwezig");
                    }
                } else {
                    if (touchX < halfScreenWidth) {
                        setBezorgStatus(poststukId, "niet bezorgd");
                        ExtraZekerActivity.this.poststukId = poststukId;
                        // The reason dialog opens only when isVisible() of the tapped item is
                        // false. The poststukId field is set first because the dialog's buttons
                        // pass the reason to setRetourReden, which reads that field.
                        if (!trackItem.isVisible()) showNietBezorgdDialog();
                    } else {
                        setBezorgStatus(poststukId, "bezorgd");
                    }
                }

                // Rebuilds the groups from the just-updated store, then swaps them into the
                // adapter on the UI thread and redraws.
                populateList(false);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        adapter.childrenByGroup = itemsByGroup;
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                };
                runOnUiThread(r);
                return false;
            }
        });
    }

    /**
     * Finds the stored entry with the given id and sets its "bezorg_status", the last known
     * coordinates and a "bezorg_changed" timestamp in "yyyy-MM-dd HH:mm:ss" local time. Without a
     * known location, coordinates from an earlier change stay in place. Entries that throw are
     * skipped, and if no id matches nothing is saved.
     */
    public void setBezorgStatus(int onpoststukid, String status) {
        AppLog.logInfo("BBAcceptAct.", "updatePoststukBezorgStatus" + onpoststukid + "=" + status);

        JsonArray oldPostStukken = ProfilePrefs.getEzPostStukken(this);
        if (oldPostStukken == null) return;
        for (int i = 0; i < oldPostStukken.size(); i++) {
            try {
                JsonObject oldPostStuk = oldPostStukken.get(i).getAsJsonObject();
                if (oldPostStuk.get("id").getAsInt() == onpoststukid) {
                    oldPostStuk.remove("bezorg_status");
                    oldPostStuk.addProperty("bezorg_status", status);
                    Location loc = TrackPrefs.getLastLocation(this);
                    if (loc != null) {
                        oldPostStuk.remove("bezorg_lat");
                        oldPostStuk.addProperty("bezorg_lat", loc.getLatitude());
                        oldPostStuk.remove("bezorg_lng");
                        oldPostStuk.addProperty("bezorg_lng", loc.getLongitude());
                    }
                    Calendar c = Calendar.getInstance(TimeZone.getDefault());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("nl-NL"));
                    String storedate = sdf.format(c.getTime());
                    oldPostStuk.addProperty("bezorg_changed", storedate);

                    oldPostStukken.set(i, oldPostStuk);

                    // Saving inside the loop and then returning means only the first entry with a
                    // matching id changes.
                    ProfilePrefs.setEzPostStukken(this, oldPostStukken);

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one "registratie_status" change for the item to "poststukken/update". The reply body
     * is not read; only a failure or a non-2xx status is reported. The stored array is left to
     * setRegistratieStatus.
     */
    protected void sendStatusToServer(Integer poststukId, String status) {
        showProgress("Acceptatie wordt verzonden");

        Retrofit restAdapter = RetrofitClients.newSecureClient(this);
        ApiService service = restAdapter.create(ApiService.class);

        SctokenPrefs.getSctoken(this);
        JsonObject json = new JsonObject();
        json.addProperty("user", ProfilePrefs.getUniqueBradatecNumber(this));
        json.addProperty("poststukid", poststukId);
        json.addProperty("statusfield", "registratie_status");
        json.addProperty("statusvalue", status);

        Call<JsonObject> call = service.postUpdate("poststukken/update", json);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();

                AppLog.logDebug("BBAcceptAct.", t.getMessage());
                try {
                    Log.d("ERROR", String.valueOf(t.getMessage()));
                    showError(t, t.getMessage());
                } catch (NullPointerException e) {
                    AppLog.logDebug("BBAcceptAct.", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();

                if (!response.isSuccessful()) {
                    showBaseError(restAdapter, response);
                }

            }
        });
    }

    /**
     * Same lookup and save as setBezorgStatus, but only "registratie_status" is replaced; no
     * location or timestamp is written.
     */
    public void setRegistratieStatus(int onpoststukid, String status) {

        AppLog.logInfo("BBAcceptAct.", "updatePoststukRegistratieStatus" + onpoststukid + "=" + status);

        JsonArray oldPostStukken = ProfilePrefs.getEzPostStukken(this);
        if (oldPostStukken == null) return;
        for (int i = 0; i < oldPostStukken.size(); i++) {
            try {
                JsonObject oldPostStuk = oldPostStukken.get(i).getAsJsonObject();
                if (oldPostStuk.get("id").getAsInt() == onpoststukid) {
                    oldPostStuk.remove("registratie_status");
                    oldPostStuk.addProperty("registratie_status", status);
                    oldPostStukken.set(i, oldPostStuk);
                    ProfilePrefs.setEzPostStukken(this, oldPostStukken);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on the UI thread so the network callbacks can call it. A dialog that is already showing
     * only gets its message changed. Otherwise the inherited progressDialog is created if needed,
     * made indeterminate and non-cancelable, and shown unless the activity is finishing. A null or
     * empty message becomes "Laden".
     */
    @Override
    public void showProgress(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.logInfo("UI thread", "I am the UI thread");
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(ExtraZekerActivity.this);
                else if (progressDialog.isShowing()) {
                    progressDialog.setMessage((message == null || message.length() == 0) ? "Laden" : message);
                    return;
                }

                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                if (message == null || message.length() == 0) progressDialog.setMessage("Laden");
                else progressDialog.setMessage(message);

                if (!isFinishing()) progressDialog.show();
            }
        });


    }

    /**
     * Writes the reason into "redenretour" of the entry whose id equals the poststukId field, not
     * a parameter. It therefore relies on the tap handler having set that field before the dialog
     * opened.
     */
    public void setRetourReden(String retourreden) {
        AppLog.logInfo("BBAcceptAct.", "updatePoststukRetourReden" + poststukId + "=" + retourreden);

        JsonArray oldPostStukken = ProfilePrefs.getEzPostStukken(this);
        if (oldPostStukken == null) return;
        for (int i = 0; i < oldPostStukken.size(); i++) {
            try {
                JsonObject oldPostStuk = oldPostStukken.get(i).getAsJsonObject();
                if (oldPostStuk.get("id").getAsInt() == poststukId) {
                    oldPostStuk.remove("redenretour");
                    oldPostStuk.addProperty("redenretour", retourreden);
                    oldPostStukken.set(i, oldPostStuk);
                    ProfilePrefs.setEzPostStukken(this, oldPostStukken);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In mode 2 the back key only shows a toast asking for "verder". The screen is then left
     * through the Verder button or, when dialogMode is 0, through the toolbar navigation.
     */
    @Override
    public void onBackPressed() {

        if (mode == 1) {
            finish();
        } else {
            Toast.makeText(this, "Klik op verder", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Reads both modes from the intent, relabels the column headers for delivery mode, wires the
     * Verder button and the toolbar, records touches and the screen midpoint, and lets search text
     * changes rebuild the list. The list itself is filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(nl.bradatec.sanddbuddy.R.layout.activity_ez_accept);
        Intent i = getIntent();
        mode = i.getIntExtra("MODE", 1);
        if (mode == 2) {
            notDeliveredView = (TextView) findViewById(nl.bradatec.sanddbuddy.R.id.ez_textViewNiet);
            deliveredView = (TextView) findViewById(nl.bradatec.sanddbuddy.R.id.ez_textViewWel);

            notDeliveredView.setText("Niet bezorgd");
            deliveredView.setText(" Wel bezorgd");
        }
        dialogMode = getIntent().getIntExtra("DIALOGMODE", 0);
        Button bnt = (Button) findViewById(nl.bradatec.sanddbuddy.R.id.extrazeker_bntVerder);
        bnt.setVisibility(View.GONE);

        // Verder starts the delivery screen for dialogMode 1 or the feedback screen for 2 and
        // closes this one. Any other positive value shows a button that does nothing.
        if (dialogMode > 0) {
            bnt.setVisibility(View.VISIBLE);
            bnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogMode == 1) {
                        Intent i = new Intent(ExtraZekerActivity.this, BezorgenActivity.class);
                        startActivity(i);
                        finish();
                    }
                    if (dialogMode == 2) {
                        Intent i = new Intent(ExtraZekerActivity.this, FeedbackActivity.class);
                        startActivity(i);
                        finish();
                    }

                }
            });
        }

        Toolbar toolbar = setupToolbarWithNav("Extra zeker", dialogMode == 0 ? true : false);

        if (dialogMode == 0) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });
        }

        listView = (ExpandableListView) findViewById(R.id.bb_accept_list_items);
        //remember the x position of the last touch
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touchX = (int) event.getX();
                // Returning false lets the touch continue to the list, so the click callbacks
                // still fire and read the x stored here.
                return false;
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display midpoint that splits taps. For example, a 1080-pixel-wide display gives 540, so
        // a tap at x 300 counts as left (absent or not delivered) and one at x 700 as right
        // (present or delivered).
        halfScreenWidth = size.x / 2;

        this.searchView = (SearchView) findViewById(R.id.search);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change of the query rebuilds the list with a fresh adapter, which also
                // re-expands every group.
                populateList(true);

                return true;
            }

        });


    }

    /**
     * Handles a plain row click by using the row id as an index into poststukken. A mis-sorted
     * item only shows an alert. Otherwise mode 1 sends presence to the server without storing it
     * locally, and mode 2 stores the delivery status; the row is then rebound. Any exception is
     * swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        try {
            JsonObject poststukkenObject = poststukken.get((int) id).getAsJsonObject();

            if (ItemHelper.isMisSorted(poststukkenObject)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("Dit is een foutsortering");

                builder.setNegativeButton("OK", null);

                if (!isFinishing()) builder.show();
                return;
            }

            Log.d("BBAcceptAct.", poststukkenObject.toString());
            Integer poststukId = poststukkenObject.get("id").getAsInt();
            ItemHelper.describeItem(poststukkenObject);

            if (mode == 1) {
                if (touchX < halfScreenWidth) {
                    sendStatusToServer(poststukId, "Afwezig");
                } else {
                    sendStatusToServer(poststukId, "Aanwezig");
                }
            } else {
                if (touchX < halfScreenWidth) {
                    setBezorgStatus(poststukId, "niet bezorgd");
                } else {
                    setBezorgStatus(poststukId, "bezorgd");

                }
            }
            refreshRow(position);

        } catch (Exception e) {
        }

    }

    /**
     * Home closes the screen. True is returned for every item, so no menu selection reaches the
     * base implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return true;
    }

    /**
     * Mode 1 refreshes from the server on every resume and builds the list only when the reply has
     * items. Mode 2 rebuilds directly from the store.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mode == 1) loadFromServer(true);
        else {
            populateList(true);
        }

    }

    /**
     * Four-choice dialog: each button stores its own label as the return reason for the item in
     * poststukId and then closes the dialog. The dialog is shown only while the activity is not
     * finishing.
     */
    public void showNietBezorgdDialog() {

        final QuartetDialog dialog = new QuartetDialog(this, "", "Geef reden van niet bezorging:");
        dialog.firstButton.setText("Adres niet kunnen vinden/lezen");
        dialog.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetourReden(dialog.firstButton.getText().toString());
                dialog.dismiss();

            }
        });
        dialog.secondButton.setText("Brievenbus vol/dicht of niet aanwezig");
        dialog.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetourReden(dialog.secondButton.getText().toString());
                dialog.dismiss();

            }
        });
        dialog.thirdButton.setText("Brievenbus te klein");
        dialog.thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetourReden(dialog.thirdButton.getText().toString());
                dialog.dismiss();

            }
        });
        dialog.fourthButton.setText("Overig");
        dialog.fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetourReden(dialog.fourthButton.getText().toString());
                dialog.dismiss();

            }
        });
        if (!isFinishing()) dialog.show();

    }

}
