/*
 * Tests single components directly, each with the application context and no screens: the confirm
 * dialog, a KML placemark, the track database, the stored route result, the HTTP client's headers,
 * the earnings calculator and the token generator. The header test runs a local HttpServer on a
 * free port and points the stored base URL at it, so the real client sends to it. The earnings
 * test moves the default time zone so the local hour is fixed whatever the real clock says, and
 * restores the zone afterwards.
 */
package nl.bradatec.sanddbuddy;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.kml.model.KmlPlacemark;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import nl.bradatec.sanddbuddy.data.RouteResult;
import nl.bradatec.sanddbuddy.data.TracksDatabaseHelper;
import nl.bradatec.sanddbuddy.dialogs.ConfirmDialog;
import nl.bradatec.sanddbuddy.network.RetrofitClients;
import nl.bradatec.sanddbuddy.services.ApiService;
import nl.bradatec.sanddbuddy.util.BaseUrlPrefs;
import nl.bradatec.sanddbuddy.util.EarningsCalculator;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.RouteResultPrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import nl.bradatec.sanddbuddy.util.TokenGenerator;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LowerLayersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dialogShowsTitleAndTextFromItsLayout() {
        // The dialog takes its title and text as arguments and places them in its layout's views.
        ConfirmDialog dialog = new ConfirmDialog(context, "Let op", "Geen verbinding");
        dialog.show();
        assertEquals("Let op", ((TextView) dialog.findViewById(R.id.customTitle)).getText().toString());
        assertEquals("Geen verbinding", ((TextView) dialog.findViewById(R.id.customText)).getText().toString());
        // Clicking its OK button dismisses it.
        dialog.okButton.performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void placemarkWithoutInlineStyleHasNoOptions() {
        // An empty anonymous subclass has no inline style, so every options getter returns null.
        KmlPlacemark placemark = new KmlPlacemark() { };
        assertNull(placemark.getPolygonOptions());
        assertNull(placemark.getMarkerOptions());
        assertNull(placemark.getPolylineOptions());
    }

    @Test
    public void trackStoreKeepsPointsInOrderAndClears() throws Exception {
        TracksDatabaseHelper store = new TracksDatabaseHelper(context);
        // The first point is saved with brackets and the second without, and both load back as
        // [lat, lng] pairs.
        store.saveTrack("[52.21, 5.96]");
        Thread.sleep(200);
        store.saveTrack("52.22,5.97");
        // Polls up to 100 × 50 ms = 5 s until both rows are counted, rather than reading straight
        // after the saves.
        for (int i = 0; i < 100 && store.getTrackCount() < 2; i++) {
            Thread.sleep(50);
        }
        JsonArray points = store.loadTracks();
        assertEquals(2, points.size());
        // The points load in the order they were saved.
        assertEquals(52.21, points.get(0).getAsJsonArray().get(0).getAsDouble(), 1e-9);
        assertEquals(5.97, points.get(1).getAsJsonArray().get(1).getAsDouble(), 1e-9);
        store.clearTracks();
        assertEquals(0, store.getTrackCount());
    }

    @Test
    public void routeResultIsKept() {
        RouteResult result = new RouteResult();
        result.time = "01:02:05";
        result.distance = "12,3 km";
        // 3725 s is 1 h 2 min 5 s, matching the "01:02:05" text.
        result.timeSeconds = 3725;
        result.distanceFloat = 12300f;
        result.feedbackStickersReturned = true;
        RouteResultPrefs.saveRouteResult(context, result);

        RouteResult loaded = RouteResultPrefs.loadRouteResult(context);
        assertEquals("01:02:05", loaded.time);
        assertEquals("12,3 km", loaded.distance);
        assertEquals(3725, loaded.timeSeconds);
        assertEquals(12300f, loaded.distanceFloat, 0f);
        assertTrue(loaded.feedbackStickersReturned);
        // A field that was never set loads back as an empty string, not null.
        assertEquals("", loaded.speedAverage);
    }

    @Test
    public void clientSendsItsHeadersToTheServer() throws Exception {
        AtomicReference<Headers> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the request headers and answers with a fixed JSON body.
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestHeaders());
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // These preferences are what the client turns into the headers checked below.
            BaseUrlPrefs.setBaseUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/sitecore/");
            ProfilePrefs.setUniqueBradatecNumber(context, "1234567");
            SctokenPrefs.setSctoken(context, "tok");
            SctokenPrefs.setAuth(context, "Token token=\"tok\"");

            // The client is built after the preferences are set, so its headers carry these
            // values.
            ApiService service = RetrofitClients.newClient(context).create(ApiService.class);
            Response<JsonObject> response = service.registerToken("registertoken", new JsonObject()).execute();

            assertTrue(response.body().get("ok").getAsBoolean());
            assertEquals("1234567", seen.get().getFirst("user"));
            assertEquals("1.0", seen.get().getFirst("appversion"));
            assertEquals("tok", seen.get().getFirst("token"));
            assertEquals("Token token=\"tok\"", seen.get().getFirst("Authorization"));
            assertTrue(seen.get().getFirst("os").startsWith("Android "));
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void earningsGrowAfterNoonAndTokensEncodeTheNumber() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // The current UTC hour is needed to pick a zone whose local hour is the one wanted.
            int utcHour = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(zoneAtHour(utcHour, 15));
            // At 15:00 both categories get their base amount times a factor cubed, the factor
            // differing by category.
            assertEquals(4 * Math.pow(1.04608, 3), EarningsCalculator.calculateEarnings(0, 20, 1), 1e-9);
            assertEquals(6.4 * Math.pow(1.05083, 3), EarningsCalculator.calculateEarnings(1, 20, 1), 1e-9);
            TimeZone.setDefault(zoneAtHour(utcHour, 9));
            // At 09:00 the same call with 2.5 gives exactly 10, with no growth factor.
            assertEquals(10, EarningsCalculator.calculateEarnings(0, 20, 2.5), 1e-9);
        } finally {
            TimeZone.setDefault(saved);
        }

        String token = TokenGenerator.generateToken("100");
        // The token has a fixed length of 46, and for "100" its last four characters are "5964".
        assertEquals(46, token.length());
        assertEquals("5964", token.substring(42));
    }

    /** A zone whose local hour is the given one while UTC is at utcHour. */
    private static TimeZone zoneAtHour(int utcHour, int hour) {
        // Wraps the offset into the -12..+14 range of real zones; for example UTC 22 and wanted 9
        // gives -13, which becomes +11, so "GMT+11:00" shows 09:00 on the next day.
        int offset = hour - utcHour;
        if (offset > 14) offset -= 24;
        if (offset < -12) offset += 24;
        // "%+03d" always prints a sign and two digits, such as "+11" or "-05".
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
    }
}
