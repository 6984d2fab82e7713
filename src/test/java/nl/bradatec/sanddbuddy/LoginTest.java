/*
 * Drives the login screen and the screens after it against the backend server from the shared test
 * support, by typing into fields, clicking, and following each started intent with next(). After
 * each flow the tests check the preferences the app wrote and how many requests the backend logged
 * per path, mostly "getprofile". The cases cover input errors, a wrong password, no network, a
 * profile missing a field, a remembered login, the demo and tester codes, registration, and the
 * terms screen followed by the tutorial. Some tests set up their own preconditions through earlier
 * steps, such as a tester login before the demo code is accepted, or edit the backend's stored
 * state before logging in.
 */
package nl.bradatec.sanddbuddy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.ProfielActivity;
import nl.bradatec.sanddbuddy.activities.flux.RegisterActivity;
import nl.bradatec.sanddbuddy.activities.flux.UitlegActivity;
import nl.bradatec.sanddbuddy.activities.flux.VoorwaardenActivity;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TimeUtils;
import standin.BackendServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set before every test; tests read its log of received requests and edit its stored users and
     * depots to shape the responses.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @Test
    public void registeredCodeAndPasswordLogIn() {
        // logIn types both fields and clicks; next() must find the terms screen started, so a
        // fresh successful login goes to the terms rather than the menu.
        LoginActivity login = logIn(CODE, PASSWORD);
        VoorwaardenActivity terms = next(login, VoorwaardenActivity.class);

        assertFalse(SctokenPrefs.getSctoken(app()).isEmpty());
        // The Authorization value is built around the token stored by the same login, so both must
        // have been written together.
        assertTrue(SctokenPrefs.getAuth(app()).startsWith("Token token=\"" + SctokenPrefs.getSctoken(app()) + "\""));
        assertEquals(CODE, ProfilePrefs.getUniqueBradatecNumber(app()));
        assertEquals("Sanne", ProfilePrefs.getUserProfile(app()).getFirstName());
        assertEquals("AMS-W", ProfilePrefs.getSubDepotCode(app()));
        assertEquals("+31201234567", ContactPrefs.getTelephoneNumber(app()));
        assertEquals("planning.amsterdamwest@depot.example", ContactPrefs.getEmailAddress(app()));
        // Exactly one profile request, so a successful login fetches the profile once.
        assertEquals(1, backend.received("getprofile").size());
        assertTrue(terms.findViewById(R.id.voorwaarden_checkbox) != null);
        // Not remembered, so the password itself is not kept.
        assertEquals("", ProfilePrefs.getPass2(app()));
    }

    @Test
    public void mistakesAreShownAndNothingIsStored() {
        // An empty code is rejected locally with a dialog before any request.
        logIn("", PASSWORD);
        assertEquals("Vul a.u.b. beide velden in", dialogText());
        // A code containing a letter gets the digits-only message.
        logIn("20451a", PASSWORD);
        assertEquals("De registratiecode bestaal enkel uit cijfers", dialogText());
        LoginActivity wrong = logIn(CODE, "Fietsbel43");
        // The wrong password does reach the server and the failure dialog appears only after the
        // reply, so the test waits for the logged request first.
        waitUntil(() -> backend.received("getprofile").size() == 1);
        assertEquals("Inloggen mislukt", dialogText());
        // The password field is enabled again after a failure, so the courier can retype it.
        assertTrue(((EditText) wrong.findViewById(R.id.editPassword)).isEnabled());

        // With no active network the app must stop before contacting the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(CODE, PASSWORD);
        assertEquals(app().getString(R.string.no_internet), dialogText());
        // The count is still 1 from the wrong-password attempt, so neither the invalid inputs nor
        // the offline attempt sent a request, and no token was stored.
        assertEquals(1, backend.received("getprofile").size());
        assertEquals("", SctokenPrefs.getSctoken(app()));
    }

    @Test
    public void aProfileTheAppCannotReadLetsTheCourierTryAgain() {
        // Removing the telephone field from the stored user makes the returned profile lack a
        // value the app reads.
        backend.user(CODE).remove("telephone");
        LoginActivity login = logIn(CODE, PASSWORD);
        waitUntil(() -> backend.received("getprofile").size() == 1);
        assertEquals("Er is iets misgegaan bij het inloggen, probeert u het later nog eens", dialogText());
        // Both fields end enabled, so the failed profile read leaves the screen ready for another
        // try.
        assertTrue(((EditText) login.findViewById(R.id.editUniqueNumber)).isEnabled());
        assertTrue(((EditText) login.findViewById(R.id.editPassword)).isEnabled());
    }

    @Test
    public void rememberedLoginComesBackWithThePlaceholder() {
        // Done step by step rather than with logIn because the remember checkbox must be ticked
        // before clicking.
        LoginActivity first = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(first, R.id.editUniqueNumber, CODE);
        type(first, R.id.editPassword, PASSWORD);
        ((CheckBox) first.findViewById(R.id.checkBox1)).setChecked(true);
        click(first, R.id.login_login);
        next(first, VoorwaardenActivity.class);

        LoginActivity again = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        assertEquals(CODE, ((EditText) again.findViewById(R.id.editUniqueNumber)).getText().toString());
        // The password field is refilled with this fixed text, not the real password, yet the
        // login below still succeeds, as the second profile request shows.
        assertEquals("THEPASSWD", ((EditText) again.findViewById(R.id.editPassword)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        click(again, R.id.login_login);
        next(again, VoorwaardenActivity.class);
        assertEquals(2, backend.received("getprofile").size());

        // Unticked on the way in: the stored password still logs in and stays the courier's own.
        LoginActivity unticked = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((CheckBox) unticked.findViewById(R.id.checkBox1)).setChecked(false);
        // The checkbox is cleared, but the field still holds the refilled text when login is
        // clicked.
        click(unticked, R.id.login_login);
        next(unticked, VoorwaardenActivity.class);
        // The stored credential is still the hash of the code and the real password, so logging in
        // from the refilled text never overwrote it.
        assertEquals(TimeUtils.hashPassword(CODE, PASSWORD), ProfilePrefs.getPass(app()));
    }

    @Test
    public void demoCodeLogsInWithoutTheServerOnlyAfterATesterLoggedIn() {
        // The demo code is refused while no tester has logged in, and no screen is started.
        LoginActivity refused = logIn("1212", "tester");
        assertEquals("Inloggen mislukt", dialogText());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // The tester code logs in normally and lands on the terms screen.
        next(logIn("202979", "Proefrit3"), VoorwaardenActivity.class);
        LoginActivity login = logIn("1212", "tester");
        // Once the tester code has logged in, the demo code goes straight to the menu and skips
        // the terms.
        next(login, MenuActivity.class);
        assertEquals("Demo", ProfilePrefs.getUserProfile(app()).getFirstName());
        // Three login attempts but only two profile requests, so one of the three never called the
        // server.
        assertEquals(2, backend.received("getprofile").size());
    }

    @Test
    public void testerCodeGetsTheServerSwitch() {
        LoginActivity login = logIn("202979", "Proefrit3");
        next(login, VoorwaardenActivity.class);
        // Logging in with the tester code sets the tester flag in preferences.
        assertTrue(BaseUrlPrefs.isTester(app()));

        LoginActivity again = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // With the flag set, the next launch of the login screen shows the server choice.
        assertEquals(View.VISIBLE, again.findViewById(R.id.baseRadioGroup).getVisibility());
        // Choosing production rewrites the stored base URL at once.
        click(again, R.id.prodButton);
        assertEquals("https://api.production.example/API_PATH_KEY/api/v1/sitecore/", BaseUrlPrefs.getBaseUrl(app()));
    }

    @Test
    public void registrationSetsThePasswordAndGoesOnToTheTerms() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // The register link starts the register screen; the request is kept so its result can be
        // handed back to the login screen later.
        click(login, R.id.registerPassword);
        Intent request = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = launch(RegisterActivity.class, request);

        type(register, R.id.registerBradatecNumber, "204512");
        type(register, R.id.registerPassword, "Nieuw123");
        // An invalid email keeps the register screen open and sends no register request.
        type(register, R.id.registerBradatecEmail, "geen-adres");
        click(register, R.id.register_regiser);
        assertFalse(register.isFinishing());
        assertEquals(0, backend.received("register").size());

        // Removing the depot's email makes the app fall back to the contact email asserted below.
        backend.state().getAsJsonObject("depots").getAsJsonObject("AMS-W").remove("email");
        type(register, R.id.registerBradatecEmail, "mehmet.yilmaz@mail.example");
        click(register, R.id.register_regiser);
        // The register screen finishes only after the server has accepted the registration.
        waitUntil(register::isFinishing);
        assertEquals("Yilmaz", ProfilePrefs.getUserProfile(app()).getLastName());
        assertEquals("204512", ProfilePrefs.getUniqueBradatecNumber(app()));
        assertEquals("+31201234567", ContactPrefs.getTelephoneNumber(app()));
        assertEquals("info@company.example", ContactPrefs.getEmailAddress(app()));

        // The profile screen renders the newly stored profile as HTML loaded with a base URL.
        WebView profile = launch(ProfielActivity.class, new Intent(app(), ProfielActivity.class)).findViewById(R.id.theWebView);
        // Loaded as a data: URL, the page would end at the first '#'.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(profile).getLastLoadDataWithBaseURL();
        // Each "label: value" row is turned into the page's cell markup; for example "Depot:
        // AMS-W" must appear as "Depot: </td><td align='right'>AMS-W</td>".
        for (String row : new String[]{"Registratiecode: 204512", "Voornaam: Mehmet", "Achternaam: Yilmaz", "Telefoonummer: 0623456789", "E-mail adres: mehmet.yilmaz@mail.example", "Depot: AMS-W"}) {
            assertTrue(row, page.data.contains(row.replace(": ", ": </td><td align='right'>") + "</td>"));
        }
        // The page must run to its closing tags, so no character in the data cut it short.
        assertTrue(page.data.endsWith("</table></body></html>"));

        // Hands the register result to the login screen as the system would, which then moves on
        // to the terms.
        shadowOf(login).receiveResult(request, android.app.Activity.RESULT_OK, shadowOf(register).getResultIntent());
        next(login, VoorwaardenActivity.class);
        // The password chosen at registration now logs in.
        LoginActivity withNewPassword = logIn("204512", "Nieuw123");
        next(withNewPassword, VoorwaardenActivity.class);
    }

    @Test
    public void termsMustBeTickedThenTheTutorialLeadsHome() throws IOException {
        // Finds the view showing the title text by searching the window's views, then checks its
        // custom font.
        TextView title = (TextView) find(launch(LoginActivity.class, new Intent(app(), LoginActivity.class)).getWindow().getDecorView(), "Inloggen");
        assertEquals("fonts/MetaBoldRoman.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());

        VoorwaardenActivity terms = launch(VoorwaardenActivity.class, new Intent(app(), VoorwaardenActivity.class));
        Map<String, String> pages = new HashMap<>();
        // Collects each loaded page keyed by URL, so pages read more than once count once.
        readPages(terms.getWindow().getDecorView(), pages);
        // Clicking on without the checkbox ticked shows the tip, stores no acceptance and starts
        // nothing.
        click(terms, R.id.login_login);
        assertEquals(app().getString(R.string.akkoord_tip), dialogText());
        assertFalse(ProfilePrefs.isAcceptedVoorwaarden(app()));
        assertNull(shadowOf(terms).getNextStartedActivity());

        // The tip dialog is closed before the checkbox is ticked and the button clicked again.
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) terms.findViewById(R.id.voorwaarden_checkbox)).setChecked(true);
        click(terms, R.id.login_login);
        assertTrue(ProfilePrefs.isAcceptedVoorwaarden(app()));
        UitlegActivity tutorial = next(terms, UitlegActivity.class);
        readPages(tutorial.getWindow().getDecorView(), pages);
        // Two clicks step through the tutorial's pages without leaving it.
        click(tutorial, R.id.login_login);
        click(tutorial, R.id.login_login);
        // Read again after stepping, so the pages now shown are added to the map.
        readPages(tutorial.getWindow().getDecorView(), pages);
        // Still on the tutorial after two clicks; only the third click leads to the menu.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        click(tutorial, R.id.login_login);
        next(tutorial, MenuActivity.class);

        // Four distinct URLs: the conditions page and three tutorial pages.
        assertEquals(4, pages.size());
        assertTrue(pages.get("file:///android_asset/conditions.html").contains("<li>Je inloggegevens zijn persoonlijk; deel ze met niemand.</li>"));
        assertTrue(pages.get("file:///android_asset/uitleg1.html").contains("<h2>Welkom</h2>"));
        assertTrue(pages.get("file:///android_asset/uitleg2.html").contains("<h2>Bezorgen</h2>"));
        assertTrue(pages.get("file:///android_asset/uitleg3.html").contains("<h2>Afmelden</h2>"));
    }

    /** Each page that the web views within this view loaded, read through the app's own assets. */
    private static void readPages(View view, Map<String, String> pages) throws IOException {
        // Only a WebView contributes a page: its last loaded URL, read back from the assets.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // Strips the asset URL prefix to get the asset path; the "\\A" delimiter makes next()
            // return the whole stream as one token.
            try (Scanner page = new Scanner(app().getAssets().open(url.replace("file:///android_asset/", "")), "UTF-8")) {
                pages.put(url, page.useDelimiter("\\A").next());
            }
        }
        // Recurses depth first into every child; for a view that is not a ViewGroup the loop does
        // not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            readPages(((ViewGroup) view).getChildAt(i), pages);
        }
    }
}
