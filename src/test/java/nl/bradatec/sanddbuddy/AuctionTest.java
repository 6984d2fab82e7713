/*
 * Drives the neighbourhood auction screens end to end against BackendServer: joining from the home
 * screen, browsing the open, map and won tabs, claiming a district, refusals, empty lists,
 * feedback, the terms screen and the lifetimes of the countdown timers. Each test starts from the
 * reset seed via setUp, logs in through the login screen, and then checks both the views and what
 * the backend received or stored. The dialog helpers pick the newest showing dialog that carries a
 * message, because progress dialogs open and close in between.
 */
package nl.bradatec.sanddbuddy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import nl.bradatec.sanddbuddy.activities.flux.AfmeldenActivity;
import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.WijkVeilingActivity;
import nl.bradatec.sanddbuddy.activities.flux.WijkVeilingFeedBackActivity;
import nl.bradatec.sanddbuddy.activities.flux.WijkVeilingOpenActivity;
import nl.bradatec.sanddbuddy.activities.flux.WijkVeilingVoorwaardenActivity;
import nl.bradatec.sanddbuddy.util.EarningsCalculator;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.TrackPrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The neighbourhood auction, from the home screen's auction row, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

    /**
     * Set fresh for each test by setUp; auction(index) reads the server's live state through it.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /** Logs in through the login screen and forgets the screen it opens next. */
    private static void loggedIn(String code, String password) {
        LoginActivity login = logIn(code, password);
        // The screen that login starts next is cleared rather than opened, so each test can launch
        // the screen it needs directly.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).clearNextStartedActivities();
    }

    /** Logs in and opens the home screen; returns it once the dashboard shows the auction row. */
    private static MenuActivity home(String code, String password) {
        // This class's own home(String, String) takes precedence over the statically imported one.
        // So these tests neither set the terms flag nor run the token service, and they launch
        // MenuActivity directly.
        loggedIn(code, password);
        MenuActivity menu = launch(MenuActivity.class, new Intent(app(), MenuActivity.class));
        // Waiting for the auction row to be visible makes sure the click in join lands on a row
        // that is shown.
        waitUntil(() -> menu.findViewById(R.id.rowwijkveiling).getVisibility() == View.VISIBLE);
        return menu;
    }

    /** The auction row the first time: the rules, accepted. */
    private static WijkVeilingActivity join(MenuActivity menu) {
        click(menu, R.id.rowwijkveiling);
        // The first click shows the rules dialog; accepting the rules is what starts
        // WijkVeilingActivity.
        press(R.id.yesbutton);
        return next(menu, WijkVeilingActivity.class);
    }

    /** The newest showing dialog with a message (progress dialogs come and go in between). */
    private static Dialog dialog() {
        Dialog found = null;
        // Keeps the last match in the shown list, which this class treats as the newest, and
        // returns null when no dialog qualifies.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.customText) != null) found = d;
        }
        return found;
    }

    private static String message() {
        Dialog d = dialog();
        // Returns an empty string instead of null, so that waitUntil conditions can call
        // startsWith or equals on the result without a null check.
        return d == null ? "" : text(d.findViewById(R.id.customText));
    }

    private static void press(int button) {
        // Requires a message dialog to be showing, so callers wait for one first.
        dialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getChildAt(position).findViewById(id));
    }

    private static GoogleMap map(FragmentActivity screen, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    private static String euro(double amount) {
        // Formats amounts the way the app shows them, with two decimals and a comma; e.g. 84.5
        // gives "€ 84,50".
        return "€ " + String.format("%.2f", amount).replace('.', ',');
    }

    /** Live java.util.Timer threads that were not among the given ones. */
    private static long timersSince(Set<Thread> before) {
        // java.util.Timer names its threads "Timer-" followed by a number, so counting the new
        // ones shows how many countdown timers are still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    private JsonObject auction(int index) {
        // The backend's live auction list: edits made here change what the app is served next, and
        // reads show what the app's requests have changed.
        return backend.state().getAsJsonArray("auctions").get(index).getAsJsonObject();
    }

    @Test
    public void joiningTheFirstTimeShowsTheRulesAndOpensTheAuction() {
        MenuActivity menu = home(CODE, PASSWORD);
        click(menu, R.id.rowwijkveiling);
        // The first tap shows the rules dialog instead of opening the auction.
        assertEquals("Spelregels wijkveiling", text(dialog().findViewById(R.id.customTitle)));
        press(R.id.yesbutton);
        next(menu, WijkVeilingActivity.class);
        assertTrue(ProfilePrefs.isAcceptedWijkveiling(app()));
        // Accepting the rules also marks the current week of the year, in the default time zone,
        // as boarded.
        assertTrue(ProfilePrefs.isBoarded(app(), "" + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.WEEK_OF_YEAR)));

        Dialog shown = dialog();
        // A second tap goes straight to the auction: the newest message dialog is still the one
        // shown before, so no rules dialog appeared.
        click(menu, R.id.rowwijkveiling);
        assertEquals(WijkVeilingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(shown, dialog());
    }

    @Test
    public void browsesTheOpenListTheNearbyMapAndTheWonAuctions() {
        // The assertions below expect this courier to see two open auctions and one won district.
        WijkVeilingActivity screen = join(home("310877", "Brievenbus7"));
        ListView list = screen.findViewById(R.id.wijkveilingListView);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("AMS-W-12", row(list, 0, R.id.wijknummerTextView));
        // Row amounts are compared with EarningsCalculator's result for the same inputs rather
        // than with fixed numbers, so a change in the formula keeps this check in step.
        assertEquals(euro(EarningsCalculator.calculateEarnings(0, 3.5, 2.1)), row(list, 0, R.id.bedragTextView));
        assertEquals(euro(EarningsCalculator.calculateEarnings(1, 4.0, 2.4)), row(list, 1, R.id.bedragTextView));
        // The countdown reads 29:5x:xx, so the first auction must close about thirty minutes after
        // the seed is reset.
        assertTrue(row(list, 0, R.id.sluitingTextView), row(list, 0, R.id.sluitingTextView).matches(" Sluit over 29:5\\d:\\d\\d"));

        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(1);
        GoogleMap map = map(screen, R.id.wijveiling_main_map);
        // The map tab requests the open auctions a second time, and both markers must be drawn
        // before their positions are read.
        waitUntil(() -> backend.received("wijkveiling/openveilingen").size() == 2 && map.getMarkers().size() == 2);
        assertEquals(new LatLng(52.3668, 4.842), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(52.378, 4.828), map.getMarkers().get(1).getPosition());
        // The 10 km circle and the camera share one centre, which is not the position of either
        // marker.
        assertEquals(new LatLng(52.1107, 5.1108), map.getCircles().get(0).getCenter());
        assertEquals(10000.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(52.1107, 5.1108), map.getCameraPosition().target);
        map.clickMarker(map.getMarkers().get(1));
        // A marker tap opens the detail screen with the auction id passed as a string and round 0.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("32", detail.getStringExtra("wijkveilingid"));
        assertEquals(0, detail.getIntExtra("ronde", -1));

        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(2);
        // The won tab reuses the same list, so the test waits for its content to change instead of
        // reading the old open rows.
        waitUntil(() -> list.getChildCount() == 1 && row(list, 0, R.id.wijknummerTextView).equals("UTR-N-03 (4)"));
        assertEquals("€ 84,50", row(list, 0, R.id.bedragTextView));
        // The won list is requested for the logged-in courier's code.
        assertEquals("310877", backend.received("wijkveiling/mijnveilingen").get(0).get("contactid").getAsString());

        click(screen, R.id.spelregels);
        assertTrue(message().startsWith("Iedere week is er een nieuwe veiling"));
    }

    @Test
    public void detailShowsTheDistrictAndClaimsItForTwoDays() {
        WijkVeilingActivity screen = join(home(CODE, PASSWORD));
        ListView list = screen.findViewById(R.id.wijkveilingListView);
        waitUntil(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        WijkVeilingOpenActivity open = next(screen, WijkVeilingOpenActivity.class);
        waitUntil(() -> text(open, R.id.wijkTextView).equals("AMS-W-12"));
        double amount = EarningsCalculator.calculateEarnings(0, 3.5, 2.1);
        assertEquals(euro(amount), text(open, R.id.bodTextView));
        // The countdown text is filled in by a timer, so the test waits for it separately from the
        // district name.
        waitUntil(() -> text(open, R.id.sluitTextView).startsWith(" Sluit over"));
        assertTrue(text(open, R.id.sluitTextView).startsWith(" Sluit over 29:5"));
        GoogleMap map = map(open, R.id.open_wijveiling_main_map);
        assertEquals(1, map.getPolygons().size());
        assertEquals(new LatLng(52.3668, 4.842), map.getCameraPosition().target);
        // The street list is rendered into the WebView as an HTML table; the check matches the
        // app's table markup for one row.
        String streets = shadowOf((WebView) open.findViewById(R.id.straatWebView)).getLastLoadData().data;
        assertTrue(streets.contains("Overtoom</td><td width='30%'>301-579"));
        String day = auction(0).getAsJsonArray("bezorgdagen").get(0).getAsString();
        // The date label is built from the first delivery day in yyyy-MM-dd form: the weekday
        // name, then the day digits (from index 8), a dash and the month digits (indices 5 to 7).
        assertEquals("Vrijdag " + day.substring(8) + "-" + day.substring(5, 7), text(open, R.id.dateTextView0));
        assertEquals("380 stuks", text(open, R.id.mailTextView0));
        assertEquals("52,00 kg", text(open, R.id.gewichtTextView0));
        assertTrue(text(open, R.id.dateTextView3).startsWith("Dinsdag "));

        // Choosing two days hides the later days and halves the bid; e.g. a full amount of 40,00
        // would show as 20,00.
        open.findViewById(R.id.twoButton).performClick();
        assertEquals(View.GONE, open.findViewById(R.id.day2).getVisibility());
        assertEquals(euro(amount / 2), text(open, R.id.bodTextView));
        click(open, R.id.aannementBtn);
        assertTrue(message().endsWith("* je accepteert de wijk voor 2 bezorgdagen"));
        press(R.id.yesbutton);
        // After Yes the claim goes to the server, and the congratulation appears only once the
        // server has answered.
        waitUntil(() -> message().startsWith("Proficiat"));
        press(R.id.okbutton);
        assertTrue(open.isFinishing());
        // The request carries district id 31, the two days and the halved bid, and the server
        // records this courier as the winner.
        JsonObject claim = backend.received("wijkveiling/aannemen").get(0);
        assertEquals("204511", claim.get("contactid").getAsString());
        assertEquals(31, claim.get("wijkid").getAsInt());
        assertEquals(2, claim.get("dagen").getAsInt());
        assertEquals(amount / 2, claim.get("bod").getAsDouble(), 0.01);
        assertEquals("204511", auction(0).get("winner").getAsString());
    }

    @Test
    public void aClaimIsRefusedWhenTheDistrictIsGivenOrTheAuctionClosed() {
        // Both auctions close two minutes from now, so the second one can later be run past its
        // closing time on the looper clock.
        long closes = System.currentTimeMillis() + 120000;
        auction(0).addProperty("closes", closes);
        auction(1).addProperty("closes", closes);
        WijkVeilingActivity screen = join(home(CODE, PASSWORD));
        ListView list = screen.findViewById(R.id.wijkveilingListView);
        waitUntil(() -> list.getChildCount() == 2);

        list.performItemClick(list.getChildAt(0), 0, 0);
        WijkVeilingOpenActivity given = next(screen, WijkVeilingOpenActivity.class);
        waitUntil(() -> text(given, R.id.wijkTextView).equals("AMS-W-12"));
        // Another courier wins the district on the server while the detail screen is open, so the
        // claim is answered with a refusal.
        auction(0).addProperty("winner", "204512");
        click(given, R.id.aannementBtn);
        press(R.id.yesbutton);
        waitUntil(() -> message().equals("Helaas, deze veiling is al vergeven."));
        assertEquals("204512", auction(0).get("winner").getAsString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        WijkVeilingOpenActivity closed = next(screen, WijkVeilingOpenActivity.class);
        waitUntil(() -> text(closed, R.id.wijkTextView).equals("AMS-W-15"));
        // Advancing the main looper by 121 seconds passes the two-minute close without waiting in
        // real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        waitUntil(() -> text(closed, R.id.sluitTextView).equals("  Gesloten"));
        click(closed, R.id.aannementBtn);
        // A closed auction is refused on the device itself: the server still holds only the first
        // claim.
        assertEquals("Wijk veiling gesloten", message());
        assertEquals(1, backend.received("wijkveiling/aannemen").size());

        // The list's own countdown also reaches the closed state, and a closed row no longer opens
        // its detail screen.
        waitUntil(() -> row(list, 1, R.id.sluitingTextView).equals("  Gesloten"));
        shadowOf(screen).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyListsShowTheirMessages() {
        MenuActivity menu = home(CODE, PASSWORD);
        // A close time of 0 puts both auctions in the past before joining, so the open list is
        // empty.
        auction(0).addProperty("closes", 0);
        auction(1).addProperty("closes", 0);
        WijkVeilingActivity screen = join(menu);
        waitUntil(() -> message().equals("Er zijn geen open veilingen"));
        // The empty-list notice is dismissed so that the won tab's notice becomes the newest
        // message.
        press(R.id.okbutton);
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTab(2);
        waitUntil(() -> message().equals("Er zijn geen toegekende veilingen"));
        assertEquals(View.GONE, screen.findViewById(R.id.wijkveilingListView).getVisibility());
    }

    @Test
    public void feedbackAfterSignOffWhenTheServerAsks() {
        loggedIn("310877", "Brievenbus7");
        // Registers a sign-in id with the server and stores the same id locally, so the sign-off
        // screen sends a round the server recognises.
        JsonArray round = new JsonArray();
        round.add("SI310877-1");
        backend.user("310877").add("signins", round);
        TrackPrefs.saveSignInId(app(), "SI310877-1");
        AfmeldenActivity signOff = launch(AfmeldenActivity.class, new Intent(app(), AfmeldenActivity.class));
        waitUntil(() -> message().startsWith("Bedankt Ingrid"));
        press(R.id.okbutton);

        // For this courier, the sign-off answer leads to the auction feedback screen instead of
        // the home screen.
        WijkVeilingFeedBackActivity feedback = next(signOff, WijkVeilingFeedBackActivity.class);
        type(feedback, R.id.comments_editText, "Rustige wijk");
        ((RatingBar) feedback.findViewById(R.id.werkwijze_ratingBar)).setRating(4);
        ((RatingBar) feedback.findViewById(R.id.wijk_ratingBar)).setRating(5);
        click(feedback, R.id.verzendenBtn);
        waitUntil(() -> message().equals("Feedback ontvangen!"));
        press(R.id.okbutton);
        assertEquals(MenuActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        JsonObject sent = backend.received("wijkveiling/addfeedback").get(0);
        assertEquals("310877", sent.get("contactid").getAsString());
        assertEquals("Rustige wijk", sent.get("comments").getAsString());
        assertEquals(4.0, sent.get("werkwijze").getAsDouble(), 0);
        assertEquals(5.0, sent.get("wijk").getAsDouble(), 0);
        // The feedback is stored on the third auction in the backend's list, the one this courier
        // won.
        assertEquals("Rustige wijk", auction(2).getAsJsonObject("feedback").get("comments").getAsString());
    }

    @Test
    public void listAndDetailEachKeepOneCountdownTimerUntilTheyClose() {
        // Threads alive before the test starts, so that timers from earlier tests or from the
        // framework aren't counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MenuActivity menu = home("310877", "Brievenbus7");
        click(menu, R.id.rowwijkveiling);
        press(R.id.yesbutton);
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // The screen is built through a controller rather than through next, so that the test can
        // run its pause, stop and destroy itself.
        ActivityController<WijkVeilingActivity> auction = Robolectric.buildActivity(WijkVeilingActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        ListView list = auction.get().findViewById(R.id.wijkveilingListView);
        TabHost tabs = auction.get().findViewById(R.id.tabHost);
        waitUntil(() -> list.getChildCount() == 2);
        tabs.setCurrentTab(2);
        waitUntil(() -> list.getChildCount() == 1);
        tabs.setCurrentTab(0);
        waitUntil(() -> list.getChildCount() == 2);
        // Switching tabs away and back must reuse one countdown timer instead of adding one per
        // tab load.
        assertEquals(1, timersSince(before));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<WijkVeilingOpenActivity> open = Robolectric.buildActivity(WijkVeilingOpenActivity.class, shadowOf(auction.get()).getNextStartedActivity()).setup();
        waitUntil(() -> text(open.get(), R.id.sluitTextView).startsWith(" Sluit over"));
        // The detail screen adds exactly one timer of its own.
        assertEquals(2, timersSince(before));
        open.pause().stop().destroy();
        auction.pause().stop().destroy();
        // Destroying both screens must end both timers; their threads exit asynchronously, so the
        // test waits for the count to reach zero.
        waitUntil(() -> timersSince(before) == 0);
    }

    @Test
    public void feedbackOnAWonDistrictIsFiledUnderThatDistrict() {
        loggedIn("310877", "Brievenbus7");
        // The extras give the district number and a delivery day directly, with no sign-off before
        // the feedback screen.
        Intent fromDetail = new Intent(app(), WijkVeilingFeedBackActivity.class).putExtra("wijknummer", "UTR-N-03").putExtra("bezorgdag", "2026-12-18");
        WijkVeilingFeedBackActivity feedback = launch(WijkVeilingFeedBackActivity.class, fromDetail);
        type(feedback, R.id.comments_editText, "Veel trappen");
        click(feedback, R.id.verzendenBtn);
        waitUntil(() -> message().equals("Feedback ontvangen!"));
        // The request is filed under that district, and the server attaches the feedback to the
        // matching auction.
        assertEquals("UTR-N-03", backend.received("wijkveiling/addfeedback").get(0).get("wijknummer").getAsString());
        assertEquals("Veel trappen", auction(2).getAsJsonObject("feedback").get("comments").getAsString());
    }

    /** No courier has logged in on this install, so the server knows no contact and answers 404. */
    @Test
    public void termsTheServerRefusesLeaveTheScreenOpen() {
        WijkVeilingVoorwaardenActivity terms = launch(WijkVeilingVoorwaardenActivity.class, new Intent(app(), WijkVeilingVoorwaardenActivity.class));
        terms.findViewById(R.id.voorwaarden_checkbox).performClick();
        // Ticking the box sends the acceptance at once; the wait ends when the server's answer has
        // produced a message.
        waitUntil(() -> backend.received("wijkveiling/voorwaarden").size() == 1 && !message().isEmpty());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());
    }

    @Test
    public void tickingTheTermsStoresAcceptanceAndOpensTheAuction() {
        loggedIn(CODE, PASSWORD);
        WijkVeilingVoorwaardenActivity terms = launch(WijkVeilingVoorwaardenActivity.class, new Intent(app(), WijkVeilingVoorwaardenActivity.class));
        assertFalse(ProfilePrefs.isAcceptedWijkveiling(app()));
        // Touches a point 5 pixels inside the terms text, as a finger would, so that its link is
        // followed.
        View text = terms.findViewById(R.id.voorwaarden);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            terms.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        // The link starts one external ACTION_VIEW intent, and the touch sequence starts nothing
        // else.
        assertEquals(Intent.ACTION_VIEW, shadowOf(terms).getNextStartedActivity().getAction());
        assertNull(shadowOf(terms).getNextStartedActivity());
        terms.findViewById(R.id.voorwaarden_checkbox).performClick();
        // Ticking the box opens the auction after storing the acceptance both locally and on the
        // server.
        next(terms, WijkVeilingActivity.class);
        assertTrue(ProfilePrefs.isAcceptedWijkveiling(app()));
        assertTrue(ProfilePrefs.isBoarded(app(), "" + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.WEEK_OF_YEAR)));
        assertEquals(CODE, backend.received("wijkveiling/voorwaarden").get(0).get("contactid").getAsString());
        assertTrue(backend.user(CODE).get("voorwaarden").getAsBoolean());
    }
}
