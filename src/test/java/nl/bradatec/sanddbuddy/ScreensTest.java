/*
 * Robolectric tests that drive the app's screens end to end against a BackendServer. Each test
 * opens the menu through home(), reaches a screen by clicking its menu text and calling next(),
 * acts on it, then checks toasts, dialogs, started intents, web view contents and what the backend
 * stored or received. The backend made in setUp is shared between the test and the app it serves,
 * and logged() turns its received "userlog" requests into action names. Checks on logs and on
 * finished orders go through waitUntil, so they still pass when the request lands after the click
 * returns.
 */
package nl.bradatec.sanddbuddy;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.bradatec.sanddbuddy.activities.flux.BestellingenActivity;
import nl.bradatec.sanddbuddy.activities.flux.InformatieActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.ProfielActivity;
import nl.bradatec.sanddbuddy.activities.flux.UserFeedBackActivity;
import nl.bradatec.sanddbuddy.activities.flux.WebActivity;
import nl.bradatec.sanddbuddy.activities.flux.WeerActivity;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.widgets.BradatecMenuButton;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Made anew before each test; tests read both the user records it stores (user, state) and the
     * raw requests it received (received).
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /**
     * Collects the "action" value of every userlog request, in arrival order; an entry without
     * "action" makes get return null and the getAsString call fail with a NullPointerException.
     */
    private List<String> logged() {
        List<String> actions = new ArrayList<>();
        for (JsonObject entry : backend.received("userlog")) {
            actions.add(entry.get("action").getAsString());
        }
        return actions;
    }

    /** What the screen's web view shows: a page loaded as a data: URL ends at its first '#', where the fragment starts. */
    private static String page(android.app.Activity screen) {
        org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.theWebView));
        // Content given to loadDataWithBaseURL wins and is returned whole; only content given to
        // plain loadData is cut at the '#'.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data.split("#")[0];
    }

    @Test
    public void chosenSuppliesAreOrdered() {
        MenuActivity menu = home();
        clickText(menu, "Bestellingen");
        BestellingenActivity screen = next(menu, BestellingenActivity.class);

        // Each switch toggles: sticker and small rubber go on once, and big rubber goes on and
        // then off again, so the order expected below holds 1, 1 and 0.
        click(screen, R.id.stickerBtnSwitch);
        click(screen, R.id.smallRubberBtnSwitch);
        click(screen, R.id.bigRubberBtnSwitch);
        click(screen, R.id.bigRubberBtnSwitch);
        click(screen, R.id.bntBestellen);

        // Waiting for isFinishing lets the send complete before the toast and the stored order are
        // read.
        waitUntil(screen::isFinishing);
        assertEquals("Bestelling verzonden", ShadowToast.getTextOfLatestToast());
        // Reads the first order the backend stored under the test user CODE.
        JsonObject order = backend.user(CODE).getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(1, order.get("sticker").getAsInt());
        assertEquals(1, order.get("smallrubber").getAsInt());
        assertEquals(0, order.get("bigrubber").getAsInt());
    }

    @Test
    public void anOrderWithoutArticlesIsNotSent() {
        MenuActivity menu = home();
        clickText(menu, "Bestellingen");
        BestellingenActivity screen = next(menu, BestellingenActivity.class);

        // Sticker on and then off leaves every count at zero, so pressing order must stop in the
        // app: a toast and no "order" request at all.
        click(screen, R.id.stickerBtnSwitch);
        click(screen, R.id.stickerBtnSwitch);
        click(screen, R.id.bntBestellen);

        assertEquals("Bestel minimaal een artikel", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received("order").isEmpty());
    }

    @Test
    public void appFeedbackIsReceived() {
        MenuActivity menu = home();
        // On the menu the title text opens the feedback screen; on that screen a view with the
        // same id sends the feedback.
        click(menu, R.id.customtitletext);
        UserFeedBackActivity screen = next(menu, UserFeedBackActivity.class);

        type(screen, R.id.comments_editText, "Handige app");
        ((RatingBar) screen.findViewById(R.id.comments_ratingBar)).setRating(4);
        // The rating was set on the RatingBar directly, not through a touch; this title click
        // sends comment and rating together.
        click(screen, R.id.customtitletext);

        assertEquals("Feedback ontvangen!", dialogText());
        JsonObject comment = backend.user(CODE).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Handige app", comment.get("comments").getAsString());
        assertEquals(4, comment.get("rating").getAsInt());
        // Pressing OK on the confirmation dialog must finish the feedback screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedFeedbackShowsTheServersReason() {
        MenuActivity menu = home();
        click(menu, R.id.customtitletext);
        UserFeedBackActivity screen = next(menu, UserFeedBackActivity.class);
        // Deleting the user from the backend's state after the screen opened makes the send fail;
        // the dialog is expected to show the backend's refusal text unchanged, here "user="
        // followed by the code.
        backend.state().getAsJsonObject("users").remove(CODE);
        click(screen, R.id.customtitletext);
        assertEquals("user=" + CODE, dialogText());
    }

    @Test
    public void menuButtonKeepsTheThemesButtonLook() {
        MenuActivity menu = home();
        // Built from an empty attribute set, like the plain Button it is compared with, so the
        // check covers only the view's own styling: it must have a background and the same left
        // padding as a Button under the menu's theme.
        BradatecMenuButton button = new BradatecMenuButton(menu, Robolectric.buildAttributeSet().build());
        assertNotNull(button.getBackground());
        assertEquals(new Button(menu, Robolectric.buildAttributeSet().build()).getPaddingLeft(), button.getPaddingLeft());
    }

    @Test
    public void profileShowsTheStoredProfile() {
        MenuActivity menu = home();
        clickText(menu, "Profiel");
        ProfielActivity screen = next(menu, ProfielActivity.class);

        String table = page(screen);
        // Each check ends with '<', so the value must fill the whole table cell; a longer value
        // that starts with the expected one fails.
        assertTrue(table.contains("Registratiecode: </td><td align='right'>204511<"));
        assertTrue(table.contains("Voornaam: </td><td align='right'>Sanne<"));
        assertTrue(table.contains("Achternaam: </td><td align='right'>de Vries<"));
        assertTrue(table.contains("Telefoonummer: </td><td align='right'>0612345678<"));
        assertTrue(table.contains("E-mail adres: </td><td align='right'>sanne.devries@mail.example<"));
        assertTrue(table.contains("Depot: </td><td align='right'>AMS-W<"));
        // Opening the profile reports the action "profiel"; waitUntil lets it arrive after the
        // screen is shown.
        waitUntil(() -> logged().contains("profiel"));
    }

    @Test
    public void informationGivesTheSubDepotsContactAndPages() {
        MenuActivity menu = home();
        clickText(menu, "Informatie");
        InformatieActivity screen = next(menu, InformatieActivity.class);

        assertEquals("App versie: 1.0", ((TextView) screen.findViewById(R.id.textView_info)).getText().toString());
        // The depot phone number is already stored in ContactPrefs once the information screen is
        // up, before any button is pressed.
        assertEquals("0201234500", ContactPrefs.getTelephoneNumber(app()));
        clickText(screen, "Bel ons");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0201234500", dial.getDataString());
        clickText(screen, "E-mail ons");
        // E-mail goes out through a chooser, so the mail intent itself sits in the EXTRA_INTENT
        // extra of the intent that was started.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"amsterdamwest@postal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("AMS-W Informatie", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        clickText(screen, "Vraag en antwoord");
        // The Q&A page opens as an outside link through the intent's data, while the explanation
        // and terms pages below go to the in-app web screen through a "url" extra.
        assertEquals("http://www2.postal.example/content/vragen-app", shadowOf(screen).getNextStartedActivity().getDataString());
        clickText(screen, "Uitleg");
        assertEquals("file:///android_asset/uitleg.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        clickText(screen, "Voorwaarden");
        assertEquals("file:///android_asset/conditions.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        // The contact clicks log the number and the address themselves as actions, next to the
        // screen and page names.
        waitUntil(() -> logged().containsAll(Arrays.asList("informatie", "0201234500", "amsterdamwest@postal.example", "Uitleg", "Gebruikervoorwaarden")));
    }

    @Test
    public void weatherAndWebPagesLoadAndOutsideLinksOpenTheBrowser() {
        MenuActivity menu = home();
        clickText(menu, "Weer");
        WeerActivity weather = next(menu, WeerActivity.class);
        assertTrue(page(weather).contains("src='http://cdn.knmi.nl/knmi/map/current/weather/forecast/kaart_verwachtingen_Vandaag_dag.gif'"));

        // The menu activity still exists after starting the weather screen, so the next screen is
        // opened from it again.
        clickText(menu, "Informatie");
        InformatieActivity information = next(menu, InformatieActivity.class);
        clickText(information, "Instructievideo's");
        WebActivity screen = next(information, WebActivity.class);
        WebView view = screen.findViewById(R.id.theWebView);
        assertEquals("file:///android_asset/videos.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("Video's", ((TextView) screen.findViewById(R.id.customTitle)).getText().toString());
        // The web screen's client must claim outside links (return true) and hand them to an
        // ACTION_VIEW intent instead of loading them in the view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.postal.example/contact"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.postal.example/contact", browser.getDataString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the whatsapp link cannot start anything and the screen must
        // show its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "whatsapp://send?text=Hallo"));
        assertEquals("Kon pagina niet openen.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> logged().containsAll(Arrays.asList("weer", "instructies", "https://www.postal.example/contact")));
    }
}
