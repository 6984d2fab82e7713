/*
 * Drives a whole delivery round under Robolectric against BackendServer: opening the map from the
 * home screen, tracking fed with simulated GPS fixes, pause and resume, restoring an unfinished
 * route, Extra zeker registration and confirmation, StreetScout, the question dialogs, offline
 * cases and sign-off. setUp grants the location permissions and enables GPS before any screen
 * starts. Robolectric only records service starts and stops, so services() plays the system's
 * part: it builds LocationTimerService once, delivers each start command, and destroys the service
 * on a stop. The delivery and service fields keep the live controllers between helper calls.
 */
package nl.bradatec.sanddbuddy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.bradatec.sanddbuddy.activities.flux.AfmeldenActivity;
import nl.bradatec.sanddbuddy.activities.flux.BezorgenActivity;
import nl.bradatec.sanddbuddy.activities.flux.ExtraZekerActivity;
import nl.bradatec.sanddbuddy.activities.flux.FeedbackActivity;
import nl.bradatec.sanddbuddy.activities.flux.InformatieActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.StreetScoutActivity;
import nl.bradatec.sanddbuddy.activities.flux.WijkVeilingFeedBackActivity;
import nl.bradatec.sanddbuddy.application.CustomApplication;
import nl.bradatec.sanddbuddy.dialogs.QuartetDialog;
import nl.bradatec.sanddbuddy.services.LocationTimerService;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A delivery round from the home screen: the map, the recorded route, Extra zeker items, StreetScout and sign-off. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Further couriers the backend accepts; in the tests below their rounds differ from CODE's,
     * e.g. the courier with code 1212 gets StreetScout polygons and questions.
     */
    private static final String INGRID = "310877";
    private static final String INGRID_PASSWORD = "Brievenbus7";
    private static final String DAAN = "1212";
    private static final String DAAN_PASSWORD = "Posthoorn3";

    private BackendServer backend;
    /**
     * Controller of the delivery screen under test; delivery() sets it, and tests use it to pause,
     * stop, restart and destroy the screen.
     */
    private ActivityController<BezorgenActivity> delivery;
    /**
     * The one running tracking service, or null when none runs; services() and endService() keep
     * it in step with the running-service list that ActivityManager reports.
     */
    private ServiceController<LocationTimerService> service;
    private final ActivityManager activities = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    private final LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        backend = backend();
        // Granted before any screen starts, so location updates can be requested without a
        // permission prompt.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is on by default; the offline test switches it off for its second half.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theDeliverTileSignsInStartsTrackingAndShowsTheItemsOnTheMap() {
        BezorgenActivity map = openDelivery(home());
        LocationTimerService service = tracking();

        // The sign-in id stored on the device is the one the server recorded for this round.
        assertEquals(backend.user(CODE).getAsJsonArray("signins").get(0).getAsString(), TrackPrefs.getSignInId(app()));
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Traject gestart", ongoing.tickerText.toString());
        // The foreground notification must carry FLAG_ONGOING_EVENT, so it cannot be swiped away
        // while the round runs.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("PAUZE", ((Button) map.findViewById(R.id.main_btn_startpause)).getText().toString());
        GoogleMap google = map(map);
        assertEquals(2, google.getMarkers().size());
        // Markers are found by their tag; a hue of 240 is the library's blue marker.
        assertEquals(240f, marker(google, 501).getIcon().getHue(), 0f);
        assertEquals(52.3739, marker(google, 502).getPosition().latitude, 1e-9);
    }

    @Test
    public void acceptedFixesAddUpAndPoorOrJumpingFixesAreLeftOut() {
        BezorgenActivity map = openDelivery(home());
        tracking();

        // Moves the looper clock on by a minute, so the tracked time reads 60 seconds.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Fixes 0.0009 degrees of latitude apart are about 100 m apart. The expectations below
        // count 0.2 km and two stored points: the fix with 80 m accuracy and the jump of about 2
        // km to 52.3800 add nothing.
        fix(52.3600, 4.8500, 10);
        fix(52.3609, 4.8500, 10);
        fix(52.3618, 4.8500, 80);
        fix(52.3800, 4.8500, 10);
        fix(52.3618, 4.8500, 10);

        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 2);
        assertEquals(0.2f, TrackPrefs.getDistance(app()), 0.005f);
        assertEquals(60, TrackPrefs.getTrackedSeconds(app()));
        assertEquals("0.20", text(map, R.id.main_label_distance));
        // The 1.5 m/s that every fix reports, times 3.6, gives 5.40 km/h.
        assertEquals("5.40", text(map, R.id.main_label_speed));
        // MET 4.1 walking for 60 s at 70 kg, the weight for an unknown gender (the login stores none).
        assertEquals("4.78", text(map, R.id.main_label_calories));
        Polyline line = map(map).getPolylines().get(0);
        // 0xFF0000FF is opaque blue in ARGB.
        assertEquals(0xFF0000FF, line.getColor());
        assertEquals(2, line.getPoints().size());
    }

    @Test
    public void pausedTimeCountsApartAndTheLineGoesOnAfterResuming() {
        BezorgenActivity map = openDelivery(home());
        tracking();
        fix(52.3600, 4.8500, 10);
        fix(52.3609, 4.8500, 10);
        fix(52.3618, 4.8500, 10);

        // Pausing flips the button to VERDER; resuming later starts a second polyline.
        click(map, R.id.main_btn_startpause);
        assertEquals("VERDER", text(map, R.id.main_btn_startpause));
        // Four seconds on the looper clock while paused become the pause time.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fix(52.3650, 4.8500, 10);
        click(map, R.id.main_btn_startpause);
        fix(52.3659, 4.8500, 10);
        fix(52.3668, 4.8500, 10);
        click(map, R.id.infoButton);
        // The info button leaves the map: the screen is paused and stopped as the system would do
        // it, the info screen is closed, and the map is restarted.
        delivery.pause().stop();
        next(map, InformatieActivity.class).finish();
        delivery.restart().resume();

        assertEquals("PAUZE", text(map, R.id.main_btn_startpause));
        assertEquals(4, TrackPrefs.getPauseSeconds(app()));
        // Only the four paused seconds passed on the looper clock, so the tracked time stays 0.
        assertEquals(0, TrackPrefs.getTrackedSeconds(app()));
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 3);
        assertEquals("0.30", text(map, R.id.main_label_distance));
        List<Polyline> lines = map(map).getPolylines();
        // The line splits at the pause: two points before it, and a new line holding only the last
        // fix.
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        assertEquals(Collections.singletonList(new LatLng(52.3668, 4.8500)), lines.get(1).getPoints());
        waitUntil(() -> backend.received("userlog").size() == 3);
        // Each button press is logged to the backend's userlog, in the order it was pressed.
        assertEquals(Arrays.asList("pauze", "verder", "informatie"), actions());
    }

    @Test
    public void stoppingLeadsThroughTheDeliveryListAndFeedbackToSignOff() {
        BezorgenActivity map = openDelivery(home());
        tracking();
        // Four fixes about 100 m apart, heading north.
        for (int i = 0; i < 4; i++) fix(52.3700 + i * 0.0009, 4.8500, 10);
        // 0.30 km over 90 s is 12 km/h; the 12.02 shown below comes from the exact distance
        // between the fixes.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 3);

        click(map, R.id.main_btn_stop);
        // Confirms the stop; the tracking service must be gone afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        assertNull(services());
        ExtraZekerActivity list = next(map, ExtraZekerActivity.class);
        // A touch on the right half delivers the first item; a touch on the left half refuses the
        // second, which opens the reason dialog, answered with its second button.
        tapRow(list, "Jan Evertsenstraat 112 1056EK", true);
        tapRow(list, "Admiraal de Ruijterweg 45 1056GK", false);
        ((QuartetDialog) ShadowDialog.getLatestDialog()).secondButton.performClick();
        click(list, R.id.extrazeker_bntVerder);
        FeedbackActivity feedback = next(list, FeedbackActivity.class);
        ViewGroup returns = feedback.findViewById(R.id.returnsPicker);
        // Tapping the picker's third child twice counts 2 returns; tapping the sort-errors
        // picker's third child once counts 1.
        returns.getChildAt(2).performClick();
        returns.getChildAt(2).performClick();
        ((ViewGroup) feedback.findViewById(R.id.sortErrorsPicker)).getChildAt(2).performClick();
        click(feedback, R.id.stickerBtnSwitch);
        type(feedback, R.id.commentsEdit, "Brievenbus 12 kapot");
        click(feedback, R.id.btnNextStep);
        AfmeldenActivity signOff = next(feedback, AfmeldenActivity.class);
        // Sends the round; afterwards the server holds the trail with its feedback and the items
        // with their statuses.
        click(signOff, R.id.result_button_done);
        waitUntil(() -> backend.received("signout").size() == 1);

        assertEquals("0.30 km", text(signOff, R.id.result_label_distance));
        assertEquals("12.02 km/h", text(signOff, R.id.result_label_averagespeed));
        assertEquals("Bedankt Sanne, je ronde van 0,30 km is ontvangen.", dialogText());
        // The trail holds the three stored points, and the feedback fields arrive as strings.
        JsonObject trail = backend.state().getAsJsonArray("trails").get(0).getAsJsonObject();
        assertEquals(3, trail.getAsJsonArray("trail").size());
        assertEquals("2", trail.get("feedback_returns").getAsString());
        assertEquals("1", trail.get("feedback_sortingerrors").getAsString());
        assertEquals("true", trail.get("feedback_stickersreturned").getAsString());
        assertEquals("Brievenbus 12 kapot", trail.get("feedback_remark").getAsString());
        JsonArray items = backend.user(CODE).getAsJsonArray("ez");
        assertEquals("bezorgd", items.get(0).getAsJsonObject().get("bezorg_status").getAsString());
        assertEquals("Brievenbus vol/dicht of niet aanwezig", items.get(1).getAsJsonObject().get("redenretour").getAsString());
        // The stored token equals the token the server now holds for this courier.
        assertEquals(backend.user(CODE).get("token").getAsString(), SctokenPrefs.getSctoken(app()));
        assertEquals(0, TrackPrefs.getTrackedSeconds(app()));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        // The award number from the answer travels to the home screen as an extra and is also
        // stored as a flag.
        assertEquals("Award1", next(signOff, MenuActivity.class).getIntent().getStringExtra("awardnumber"));
        assertTrue(ProfilePrefs.isFlag(app(), "Award1"));
        // The stored points are cleared once the sign-off completes, and no second signout is
        // sent.
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 0);
        assertEquals(1, backend.received("signout").size());
    }

    @Test
    public void anUnfinishedRouteIsRestoredAndWalkedOnOrDiscarded() {
        MenuActivity menu = home();
        openDelivery(menu);
        tracking();
        fix(52.3600, 4.8500, 10);
        fix(52.3609, 4.8500, 10);
        fix(52.3618, 4.8500, 10);
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 2);
        // endService and destroy take away the service and the screen in the middle of the round,
        // while the stored points stay.
        endService();
        delivery.pause().stop().destroy();

        BezorgenActivity map = openDelivery(launch(MenuActivity.class, new Intent(app(), MenuActivity.class)));
        tracking();
        // Reopening the map finds the unfinished route; restoring it and walking on continues the
        // same line and distance.
        shownDialog("Wilt u deze route herstellen of weggooien?").findViewById(R.id.yesbutton).performClick();
        shownDialog("Gaat u nu verder met deze route lopen of wilt u de route verzenden?").findViewById(R.id.yesbutton).performClick();
        fix(52.3627, 4.8500, 10);
        fix(52.3636, 4.8500, 10);
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 3);
        assertEquals("0.30", text(map, R.id.main_label_distance));
        assertEquals(3, map(map).getPolylines().get(0).getPoints().size());
        endService();
        delivery.pause().stop().destroy();

        map = openDelivery(launch(MenuActivity.class, new Intent(app(), MenuActivity.class)));
        tracking();
        // Discarding the route starts a fresh one, announced by a toast, with one point and 0.1 km
        // after two fixes.
        shownDialog("Wilt u deze route herstellen of weggooien?").findViewById(R.id.nobutton).performClick();
        // services() replays whatever service stops and starts the discard caused.
        services();
        waitUntil(() -> "Nieuwe route gestart".equals(ShadowToast.getTextOfLatestToast()));
        fix(52.3700, 4.8500, 10);
        fix(52.3709, 4.8500, 10);
        waitUntil(() -> CustomApplication.getInstance().getDataStore().getTrackCount() == 1);
        assertEquals("0.10", text(map, R.id.main_label_distance));
        assertEquals(1, map(map).getPolylines().get(0).getPoints().size());
        // Tracking is still live after the discard, so pausing works.
        click(map, R.id.main_btn_startpause);
        assertEquals("VERDER", text(map, R.id.main_btn_startpause));
    }

    @Test
    public void extraZekerItemsAreRegisteredThenConfirmedNearbyOrFromTheList() {
        MenuActivity menu = home();
        clickText(menu, "Bezorgen");
        // With items awaiting registration, the tile shows a three-button choice, and the middle
        // button opens registration.
        Dialog choice = tappable(ShadowDialog.getLatestDialog());
        choice.findViewById(R.id.neutralButton).performClick();
        ExtraZekerActivity registration = next(menu, ExtraZekerActivity.class);
        // Waits until the group header has been loaded from the server.
        waitUntil(() -> find(registration.findViewById(R.id.bb_accept_list_items), "AMS-W-AMS-W-07") != null);
        ((SearchView) registration.findViewById(R.id.search)).setQuery("UTR", false);
        // A search for another district leaves no groups; the second search brings this district
        // back.
        assertEquals(0, ((ExpandableListView) registration.findViewById(R.id.bb_accept_list_items)).getExpandableListAdapter().getGroupCount());
        ((SearchView) registration.findViewById(R.id.search)).setQuery("AMS-W-07", false);
        tapRow(registration, "Jan Evertsenstraat 112 1056EK", true);
        tapRow(registration, "Admiraal de Ruijterweg 45 1056GK", false);
        // Each tap is sent at once as its own update, and the server stores Aanwezig or Afwezig.
        waitUntil(() -> backend.received("poststukken/update").size() == 2);
        assertEquals("Aanwezig", backend.user(CODE).getAsJsonArray("ez").get(0).getAsJsonObject().get("registratie_status").getAsString());
        assertEquals("Afwezig", backend.user(CODE).getAsJsonArray("ez").get(1).getAsJsonObject().get("registratie_status").getAsString());
        registration.onBackPressed();

        choice.findViewById(R.id.yesbutton).performClick();
        BezorgenActivity map = delivery(menu);
        tracking();
        // A fix at the first item's address marks it geofenced and opens its confirmation dialog.
        fix(52.3705, 4.8555, 10);
        assertEquals("geofenced", ProfilePrefs.getEzPostStukken(app()).get(0).getAsJsonObject().get("bezorg_status").getAsString());
        Dialog confirm = tappable(ShadowDialog.getLatestDialog());
        assertEquals("Bevestig: Jan Evertsenstraat 112 1056EK", ((TextView) confirm.findViewById(R.id.customTitle)).getText().toString());
        // The middle button and then the third reason refuse delivery with that reason, and the
        // item keeps the position of the fix.
        confirm.findViewById(R.id.neutralButton).performClick();
        ((QuartetDialog) ShadowDialog.getLatestDialog()).thirdButton.performClick();
        JsonObject first = ProfilePrefs.getEzPostStukken(app()).get(0).getAsJsonObject();
        assertEquals("niet bezorgd", first.get("bezorg_status").getAsString());
        assertEquals("Brievenbus te klein", first.get("redenretour").getAsString());
        assertEquals(52.3705, first.get("bezorg_lat").getAsDouble(), 1e-9);

        click(map, R.id.zekerButton);
        delivery.pause().stop();
        ExtraZekerActivity list = next(map, ExtraZekerActivity.class);
        tapRow(list, "Admiraal de Ruijterweg 45 1056GK", true);
        navigateUp(list);
        delivery.restart().resume();
        // Delivering the second item from the list and returning recolours the markers: hue 0
        // (red) for the refused item and hue 120 (green) for the delivered one.
        assertEquals(0f, marker(map(map), 501).getIcon().getHue(), 0f);
        assertEquals(120f, marker(map(map), 502).getIcon().getHue(), 0f);
    }

    @Test
    public void aTappedStreetIsScoutedAndTheMapKeepsWorkingAfterwards() throws Exception {
        BezorgenActivity map = openDelivery(home(DAAN, DAAN_PASSWORD));
        tracking();
        GoogleMap google = map(map);
        assertEquals(3, google.getPolygons().size());
        // Zooms in to level 20 before looking for the label marker, which is the one tagged with a
        // String.
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.2512, 6.1581), 20));
        ShadowLooper.idleMainLooper();
        Marker label = null;
        for (Marker marker : google.getMarkers()) if (marker.getTag() instanceof String) label = marker;
        google.clickMarker(label);
        delivery.pause().stop();
        StreetScoutActivity scout = next(map, StreetScoutActivity.class);
        assertEquals("Fam. Visser", text(scout, R.id.streetscout_title));
        assertEquals("Brink", text(scout, R.id.streetscout_straat));
        assertEquals("8", text(scout, R.id.streetscout_nummer));
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An older photo file left on external storage; cancelling the camera must not show it.
        Bitmap earlier = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "observatie.jpeg"))) {
            earlier.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers MediaProvider under the media authority, so the camera request can resolve its
        // output address.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(scout, R.id.btnFoto);
        // The camera returns cancelled, so the photo view stays hidden.
        shadowOf(scout).receiveResult(shadowOf(scout).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, scout.findViewById(R.id.photoView).getVisibility());
        type(scout, R.id.streetscout_gebruiker, "Fam. de Boer");
        click(scout, R.id.btnVerzenden);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        assertTrue(scout.isFinishing());
        delivery.restart().resume();
        // The name is stored on the device under the unit id.
        assertEquals("Fam. de Boer", ProfilePrefs.getStreetScout(app()).get("DEV-0001").getAsString());

        click(map, R.id.zekerButton);
        delivery.pause().stop();
        ExtraZekerActivity list = next(map, ExtraZekerActivity.class);
        tapRow(list, "Brink 8 7411BR", true);
        navigateUp(list);
        delivery.restart().resume();
        // After returning from the list, the map still has its three polygons, and the item's
        // marker shows green.
        assertEquals(3, google.getPolygons().size());
        assertEquals(120f, marker(google, 701).getIcon().getHue(), 0f);
        // Taps the polygon whose first point lies at latitude 52.2522, which opens a street screen
        // with the street name and house number.
        for (Polygon polygon : google.getPolygons()) if (polygon.getPoints().get(0).latitude == 52.2522) google.clickPolygon(polygon);
        Intent street = shadowOf(map).getNextStartedActivity();
        assertEquals("Keizerstraat", street.getStringExtra("straatnaam"));
        assertEquals("3 B", street.getStringExtra("huisnummer"));

        signOff(map);
        waitUntil(() -> backend.received("signout").size() == 1);
        JsonObject observation = backend.user(DAAN).getAsJsonArray("streetscouts").get(0).getAsJsonObject();
        assertEquals("DEV-0001", observation.get("unitid").getAsString());
        assertEquals("Fam. de Boer", observation.get("gebruiker").getAsString());
        // No photo is sent, because the camera was cancelled.
        assertFalse(observation.has("photo"));
    }

    @Test
    public void theQuestionsAreAskedOneAtATimeAndTheAnswersGoWithTheSignOff() {
        BezorgenActivity map = openDelivery(home(DAAN, DAAN_PASSWORD));
        tracking();
        assertEquals(View.VISIBLE, map.findViewById(R.id.bettyBlocksBtn).getVisibility());

        click(map, R.id.bettyBlocksBtn);
        android.support.v7.app.AlertDialog question = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Is de brievenbus op nummer 8 bereikbaar?", ((TextView) question.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Picking the second choice answers Nee and moves on to the next question, an open one.
        question.getListView().performItemClick(null, 1, 1);
        android.support.v7.app.AlertDialog open = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welke straat in je wijk heeft de meeste nieuwbouw?", ((TextView) open.findViewById(android.R.id.message)).getText().toString());
        ((EditText) ((ViewGroup) open.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Hanzeweg");
        // The typed street is confirmed with the positive button.
        open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Dank je wel voor je medewerking!", ShadowToast.getTextOfLatestToast());

        signOff(map);
        assertTrue(dialogText().startsWith("Bedankt Daan"));
        // Both answers reach the server with the sign-off: the choice as text, and the open answer
        // under its question id.
        JsonArray answers = backend.user(DAAN).getAsJsonArray("answers");
        assertEquals("Nee", answers.get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(8, answers.get(1).getAsJsonObject().get("questionid").getAsInt());
        assertEquals("Hanzeweg", answers.get(1).getAsJsonObject().get("answer").getAsString());
        MenuActivity menu = launch(MenuActivity.class, new Intent(app(), MenuActivity.class));
        // A second main request, from the relaunched home screen, must leave no questions stored.
        waitUntil(() -> backend.received("main").size() == 2 && !text(menu, R.id.weerData).isEmpty());
        assertNull(ProfilePrefs.getBettyBlocks(app()));
    }

    @Test
    public void offlineOrWithoutGpsTheRoundDoesNotStartTracking() {
        MenuActivity menu = home();
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the tile stops at the offline alert: no sign-in is sent and no
        // service starts.
        shadowOf(network).setActiveNetworkInfo(null);
        openDelivery(menu);
        assertEquals("U bent niet verbonden met internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend.received("signin").isEmpty());
        assertNull(shadowOf((Application) app()).peekNextStartedService());
        delivery.pause().stop().destroy();

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online but with GPS off, the GPS dialog's middle button goes on without tracking:
        // the round is signed in, stop is shown, pause is hidden, and no service runs.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BezorgenActivity map = openDelivery(menu);
        Dialog gps = shownDialog("Schakel GPS in om je route-informatie te verzamelen");
        assertEquals("Instellingen", ((Button) gps.findViewById(R.id.yesbutton)).getText().toString());
        assertEquals("Annuleren", ((Button) gps.findViewById(R.id.nobutton)).getText().toString());
        gps.findViewById(R.id.neutralButton).performClick();
        waitUntil(() -> !TrackPrefs.getSignInId(app()).isEmpty());
        assertEquals(View.GONE, map.findViewById(R.id.main_btn_startpause).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.main_btn_stop).getVisibility());
        assertNull(services());
    }

    @Test
    public void aShortRouteCountsNothingAndAnOfflineSignOffIsRetriedThenTheAuctionIsRated() {
        BezorgenActivity map = openDelivery(home(INGRID, INGRID_PASSWORD));
        tracking();
        // Three fixes about 100 m apart, yet the totals below read 0.00: a route this short counts
        // nothing.
        fix(52.1000, 5.1000, 10);
        fix(52.1009, 5.1000, 10);
        fix(52.1018, 5.1000, 10);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network drops before sign-off, so the first attempt shows a retry alert.
        shadowOf(network).setActiveNetworkInfo(null);

        AfmeldenActivity signOff = signOff(map);
        assertEquals("0.00 km", text(signOff, R.id.result_label_distance));
        assertEquals("0.00 km/h", text(signOff, R.id.result_label_averagespeed));
        assertEquals("0.00", text(signOff, R.id.result_label_calories));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("U bent mogelijk niet verbonden met internet.", shadowOf(retry).getMessage().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        // Retrying once back online sends the sign-off, and the distance goes out with a comma
        // decimal.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.received("signout").size() == 1);
        assertEquals("0,00", backend.state().getAsJsonArray("trails").get(0).getAsJsonObject().get("routeresult_distance").getAsString());
        assertEquals("Bedankt Ingrid, je ronde van 0,00 km is ontvangen.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        // This courier's sign-off leads on to the auction feedback screen.
        next(signOff, WijkVeilingFeedBackActivity.class);
    }

    // ---- the courier's steps ----

    /** Taps the Deliver tile (and "Start Bezorging" while Extra zeker items await registration). */
    private BezorgenActivity openDelivery(MenuActivity menu) {
        clickText(menu, "Bezorgen");
        // No started activity means the pending Extra zeker choice dialog appeared instead; its
        // Yes button starts the round.
        if (shadowOf(menu).peekNextStartedActivity() == null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        }
        return delivery(menu);
    }

    /** Opens the delivery screen the home screen started. */
    private BezorgenActivity delivery(MenuActivity menu) {
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BezorgenActivity.class.getName(), intent.getComponent().getClassName());
        delivery = Robolectric.buildActivity(BezorgenActivity.class, intent).setup();
        return delivery.get();
    }

    /** Waits for the sign-in to start the tracking service, and runs it. */
    private LocationTimerService tracking() {
        // The service start follows the sign-in answer from the network, so the test waits for it.
        waitUntil(() -> shadowOf((Application) app()).peekNextStartedService() != null);
        return services();
    }

    /** Does with the tracking service what the system does when the screens start and stop it. */
    private LocationTimerService services() {
        ShadowLooper.idleMainLooper();
        while (shadowOf((Application) app()).getNextStoppedService() != null) endService();
        Intent started;
        while ((started = shadowOf((Application) app()).getNextStartedService()) != null) {
            assertEquals(LocationTimerService.class.getName(), started.getComponent().getClassName());
            // Only the first start builds the service; later starts deliver another start command
            // to it, as the system does for a running service.
            if (service == null) {
                service = Robolectric.buildService(LocationTimerService.class, started).create();
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = started.getComponent();
                // Lists the service as running in ActivityManager, for any code that asks whether
                // it runs.
                shadowOf(activities).setServices(Collections.singletonList(running));
            }
            service.startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        // Returns null when no service runs, as after a stop.
        return service == null ? null : service.get();
    }

    /** The service ends: stopped by the app, or gone with it. */
    private void endService() {
        if (service != null) service.destroy();
        service = null;
        // Clearing the running list keeps ActivityManager consistent with the destroyed service.
        shadowOf(activities).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** A GPS fix through the framework's provider, walking at 1.5 m/s. */
    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setSpeed(1.5f);
        // The timestamp comes from the wall clock, not from the looper clock.
        location.setTime(System.currentTimeMillis());
        // The fix is delivered through the LocationManager shadow to the registered listeners,
        // then idling lets their callbacks run.
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Touches a row of the Extra zeker list on its left (niet) or right (wel) half, then taps it. */
    private static void tapRow(ExtraZekerActivity list, String label, boolean right) {
        ExpandableListView rows = list.findViewById(R.id.bb_accept_list_items);
        ShadowLooper.idleMainLooper();
        View row = find(rows, label);
        assertNotNull(label, row);
        while (row.getParent() != rows) row = (View) row.getParent();
        // The touch lands 5 pixels in from the chosen edge and 1 pixel below the row's top, so it
        // falls inside the row.
        float x = right ? rows.getWidth() - 5 : 5;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, row.getTop() + 1, 0));
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** The actions the app logged with the backend for this courier. */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        // Reads the action field of every userlog request, in arrival order.
        for (JsonObject body : backend.received("userlog")) actions.add(body.get("action").getAsString());
        return actions;
    }

    /** The showing dialog with this text. */
    private static Dialog shownDialog(String text) {
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView shown = dialog.findViewById(R.id.customText);
            // Matches on the end of the message, so any greeting or prefix before the question
            // doesn't matter.
            if (dialog.isShowing() && shown != null && shown.getText().toString().endsWith(text)) return dialog;
        }
        throw new AssertionError("no dialog: " + text);
    }

    /** Lays the dialog's window out as the screen does, and checks that its three buttons show. */
    private static Dialog tappable(Dialog dialog) {
        View window = dialog.getWindow().getDecorView();
        DisplayMetrics screen = app().getResources().getDisplayMetrics();
        // Measuring within the screen's size and laying out gives the buttons their real sizes; a
        // zero width or height means that button would not show.
        window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        for (int id : new int[] {R.id.nobutton, R.id.neutralButton, R.id.yesbutton}) {
            View button = dialog.findViewById(id);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
        return dialog;
    }

    /** Taps the toolbar's up arrow. */
    private static void navigateUp(Activity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.titlebar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The up arrow is the toolbar's ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    /** Stops the round and goes on to sign-off without remarks (past the delivery list when items are open). */
    private AfmeldenActivity signOff(BezorgenActivity map) {
        click(map, R.id.main_btn_stop);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        // Replays the service stop that stopping the round caused.
        services();
        Activity before = map;
        // With open Extra zeker items, the stop leads through the delivery list first, which is
        // passed without changes.
        if (shadowOf(map).peekNextStartedActivity().getComponent().getClassName().equals(ExtraZekerActivity.class.getName())) {
            before = next(map, ExtraZekerActivity.class);
            click(before, R.id.extrazeker_bntVerder);
        }
        FeedbackActivity feedback = next(before, FeedbackActivity.class);
        click(feedback, R.id.btnNextStep);
        return next(feedback, AfmeldenActivity.class);
    }

    /** The system's media provider, which files a camera's file:// output under a content address. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every call, whatever its method, returns the same content address in EXTRA_STREAM; all
         * the other operations do nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static Marker marker(GoogleMap map, Object tag) {
        // Tags are compared with equals, so an Integer tag matches the int passed in once it is
        // boxed.
        for (Marker marker : map.getMarkers()) if (tag.equals(marker.getTag())) return marker;
        throw new AssertionError("no marker " + tag);
    }

    private static GoogleMap map(BezorgenActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.main_map)).getMapAsync(m -> map[0] = m);
        // Idling lets the map callback fire before the array is read; the result is null if the
        // callback hasn't fired.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
