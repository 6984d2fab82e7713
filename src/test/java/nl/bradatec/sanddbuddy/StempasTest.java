/*
 * Robolectric tests for the count screen reached through the "Berichten" menu item, where each
 * list row holds one district's count field. The tests type counts, press the done button and
 * check the row colours, the dialog, the request and the stored data on the backend, and the
 * counts kept in ProfilePrefs. count() and colour() work on visible list children, so a row number
 * there is a position on screen, not in the data.
 */
package nl.bradatec.sanddbuddy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.StempasActivity;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StempasTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    private static EditText count(StempasActivity screen, int row) {
        ListView list = screen.findViewById(R.id.stempasListView);
        return list.getChildAt(row).findViewById(R.id.stempas_row_aantal);
    }

    private static int colour(StempasActivity screen, int row) {
        // Fails with a ClassCastException unless the screen has given the field a plain colour
        // background.
        return ((ColorDrawable) count(screen, row).getBackground()).getColor();
    }

    @Test
    public void countsPerDistrictAreSentAndAMismatchOffersToCallTheDepot() {
        MenuActivity menu = home();
        clickText(menu, "Berichten");
        StempasActivity screen = next(menu, StempasActivity.class);

        // Row 0 gets 241 and row 1 gets 150; the first must turn green and the second red, and the
        // dialog must name the second row's district as the mismatch.
        count(screen, 0).setText("241");
        count(screen, 1).setText("150");
        click(screen, R.id.btnStempasGereed);

        assertEquals(screen.getColor(android.R.color.holo_green_light), colour(screen, 0));
        assertEquals(screen.getColor(android.R.color.holo_red_light), colour(screen, 1));
        assertTrue(dialogText().contains("afwijking gevonden, namelijk:\nAMS-W-08\n"));
        // The sent request carries the user code and the counts in a "stempas_rapportage" array,
        // and the backend keeps each count on the user's matching district.
        JsonObject sent = backend.received("stempassen").get(0);
        assertEquals(CODE, sent.get("user").getAsString());
        assertEquals(241, sent.getAsJsonArray("stempas_rapportage").get(0).getAsJsonObject().get("geteld").getAsInt());
        assertEquals(150, backend.user(CODE).getAsJsonArray("stempassen").get(1).getAsJsonObject().get("geteld").getAsInt());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesbutton).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+31201234567", dial.getDataString());
    }

    @Test
    public void aCountTypedAfterScrollingIsSavedForItsOwnDistrictOnly() {
        for (int i = 10; i < 30; i++) {
            // Adds twenty districts, each expecting 100, so the list is long enough to scroll.
            backend.user(CODE).getAsJsonArray("stempassen").add(new com.google.gson.JsonParser().parse("{\"wijk\": \"AMS-W-" + i + "\", \"verwacht\": 100}"));
        }
        MenuActivity menu = home();
        clickText(menu, "Berichten");
        StempasActivity screen = next(menu, StempasActivity.class);
        ListView list = screen.findViewById(R.id.stempasListView);
        // Scrolls one row height at a time and waits for layout after each step, so
        // getFirstVisiblePosition is current before it is tested again.
        while (list.getFirstVisiblePosition() < 15) {
            list.scrollListBy(list.getChildAt(0).getHeight());
            waitUntil(() -> !list.isLayoutRequested());
        }

        // The first visible child shows adapter position typed; if that is 15, only saved entry 15
        // may gain "geteld", which catches a recycled row view writing into the district it showed
        // before. Typing alone stores the count, without pressing done.
        int typed = list.getFirstVisiblePosition();
        count(screen, 0).setText("99");
        com.google.gson.JsonArray saved = ProfilePrefs.getStemPassen(app());
        for (int i = 0; i < saved.size(); i++) {
            assertEquals("row " + i, i == typed, saved.get(i).getAsJsonObject().has("geteld"));
        }
    }

    @Test
    public void gereedWithACountMissingSendsNothing() {
        MenuActivity menu = home();
        clickText(menu, "Berichten");
        StempasActivity screen = next(menu, StempasActivity.class);

        // Only row 1 is filled, so done must stop with a dialog, send nothing and leave row 0
        // without a stored count.
        count(screen, 1).setText("180");
        click(screen, R.id.btnStempasGereed);

        assertEquals("Vull alle tellingen in", dialogText());
        assertTrue(backend.received("stempassen").isEmpty());
        assertFalse(ProfilePrefs.getStemPassen(app()).get(0).getAsJsonObject().has("geteld"));
    }
}
