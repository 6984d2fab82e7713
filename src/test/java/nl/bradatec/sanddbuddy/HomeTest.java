/*
 * Robolectric tests for the home menu and the screens it opens, run against a BackendServer that
 * records each request the app sends and holds per-user state. Each test opens the menu through
 * home() and then checks three things: what the app sent to the backend, what the views show, and
 * which activity was started next. The first test covers the dashboard data, the second covers
 * navigation and logout, and the third checks that a news visit is logged and clears the news
 * badge on the next menu load.
 */
package nl.bradatec.sanddbuddy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import nl.bradatec.sanddbuddy.activities.flux.BestellingenActivity;
import nl.bradatec.sanddbuddy.activities.flux.InformatieActivity;
import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.NieuwsActivity;
import nl.bradatec.sanddbuddy.activities.flux.PrestatiesActivity;
import nl.bradatec.sanddbuddy.activities.flux.ProfielActivity;
import nl.bradatec.sanddbuddy.activities.flux.StempasActivity;
import nl.bradatec.sanddbuddy.activities.flux.UserFeedBackActivity;
import nl.bradatec.sanddbuddy.activities.flux.WeerActivity;
import nl.bradatec.sanddbuddy.activities.flux.BezorgenActivity;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A fresh backend is assigned before every test, so received requests and user logs never leak
     * between tests.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @Test
    public void dashboardShowsTheDaysState() {
        Location here = new Location("gps");
        here.setLatitude(52.37);
        here.setLongitude(4.85);
        TrackPrefs.saveRawLocation(app(), here);
        // The test polls until the stored location query is non-empty, so the menu opened next has
        // coordinates to put in its main request.
        waitUntil(() -> !TrackPrefs.getRawLocationQuery(app()).isEmpty());

        MenuActivity menu = home();
        // This is the first recorded main request. The asserts show x carries the longitude (4.85)
        // and y the latitude (52.37), compared within 1e-9.
        JsonObject sent = backend.received("main").get(0);
        assertEquals(CODE, sent.get("user").getAsString());
        assertEquals(4.85, sent.get("x").getAsDouble(), 1e-9);
        assertEquals(52.37, sent.get("y").getAsDouble(), 1e-9);

        assertEquals("Amsterdam\nLichte regen 12\u00B0C", text(menu, R.id.weerData));
        assertEquals("2 EZ Poststukken\nStempassentelling", text(menu, R.id.berichtenData));
        assertEquals("Sanne de Vries", text(menu, R.id.profielNaam));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.nieuwsStatus).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rowwijkveiling).getVisibility());
        // The latest dialog is the one shown while the menu opened, identified by its custom title
        // text.
        assertEquals("Closing the deal", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customTitle)).getText().toString());
        assertEquals(2, ProfilePrefs.getEzPostStukken(app()).size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // The topic set is read straight from the firebase_messaging preferences and must hold
        // exactly the single entry news.
        assertEquals(Collections.singleton("news"), app().getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null));
    }

    @Test
    public void tilesOpenTheirScreensAndLogOutEndsTheSession() {
        MenuActivity menu = home();
        // Each row holds a tile label and the activity it should start. A null entry means the
        // click opens a dialog rather than an activity, so that launch is checked after the
        // dialog.
        Object[][] tiles = {
                {"Prestaties", PrestatiesActivity.class}, {"Bestellingen", BestellingenActivity.class},
                {"Informatie", InformatieActivity.class}, {"Bezorgen", null},
        };
        // getNextStartedActivity consumes one queued intent per call, so each click is checked
        // immediately and the order of clicks must match the order of asserts.
        for (Object[] tile : tiles) {
            clickText(menu, (String) tile[0]);
            if (tile[1] != null) {
                assertEquals(((Class<?>) tile[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // EZ registrations are open, so Bezorgen asks first; "Start Bezorging" goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        assertEquals(BezorgenActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        ((View) menu.findViewById(R.id.weerData).getParent()).performClick();
        assertEquals(WeerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        ((View) menu.findViewById(R.id.profielNaam).getParent()).performClick();
        assertEquals(ProfielActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        ((View) menu.findViewById(R.id.statusBox).getParent()).performClick();
        assertEquals(StempasActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.customtitletext).performClick();
        assertEquals(UserFeedBackActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.rowwniews).performClick();
        assertEquals(NieuwsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Confirming logout empties the token to an empty string and drops both pass lists to
        // null. It then starts LoginActivity and finishes the menu.
        clickText(menu, "Uitloggen");
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        assertEquals("", SctokenPrefs.getSctoken(app()));
        assertNull(ProfilePrefs.getEzPostStukken(app()));
        assertNull(ProfilePrefs.getStemPassen(app()));
        next(menu, LoginActivity.class);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newsLoadsTheUsersPageLogsTheVisitAndClearsTheBadge() {
        // The menu is opened once before the visit, so that the second home() call can show the
        // badge change caused by the visit.
        home();
        NieuwsActivity news = launch(NieuwsActivity.class, new Intent(app(), NieuwsActivity.class));
        WebView page = news.findViewById(R.id.theWebView);
        assertEquals(backend.sitecoreUrl() + "nieuws/" + CODE, shadowOf(page).getLastLoadedUrl());
        // The visit log is written in the background, so the test polls the user record before
        // reading its first entry.
        waitUntil(() -> backend.user(CODE).has("log"));
        assertEquals("nieuws", backend.user(CODE).getAsJsonArray("log").get(0).getAsString());

        MenuActivity menu = home();
        // The first test saw nieuwsStatus VISIBLE, so GONE here shows the visit cleared it.
        assertEquals(View.GONE, menu.findViewById(R.id.nieuwsStatus).getVisibility());
    }

    /**
     * This helper reads a view's text. It throws if the id is missing from the screen or is not a
     * TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
