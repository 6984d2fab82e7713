/*
 * Tests the achievements screens: rounds are first posted straight to the backend's signin and
 * signout endpoints over HTTP, as the sign-off screen sends them. The month list then shows the
 * rounds with averages, and the selected round's route is drawn as the first polyline on a Google
 * map. The helpers build days relative to today, format them as dd-MM-yyyy, wait for the map to be
 * delivered and read screen text. Each round's route starts at a different latitude, so a drawn
 * route shows which round was loaded.
 */
package nl.bradatec.sanddbuddy;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.bradatec.sanddbuddy.activities.flux.MenuActivity;
import nl.bradatec.sanddbuddy.activities.flux.PrestatieRouteActivity;
import nl.bradatec.sanddbuddy.activities.flux.PrestatiesActivity;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrestatiesTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /** A round as the sign-off screen hands it in: signin, then signout with the route as [lat, lng] points. */
    private int signOff(Calendar day, String speed, String distance, String calories, double lat) throws Exception {
        // Signout must quote the SignInId returned by signin; the route is two points, the second
        // 0.01 further north and east.
        String signInId = post("signin", "{\"user\":\"" + CODE + "\",\"Password\":\"" + PASSWORD + "\"}").get("SignInId").getAsString();
        return post("signout", "{\"user\":\"" + CODE + "\",\"Password\":\"" + PASSWORD + "\",\"signout\":{\"SignInId\":\"" + signInId + "\"},"
                + "\"trails\":{\"date_sent\":\"" + date(day) + "\",\"routeresult_speedAverage\":\"" + speed + "\",\"routeresult_distance\":\"" + distance
                + "\",\"routeresult_calories\":\"" + calories + "\",\"trail\":[[" + lat + ",4.85],[" + (lat + 0.01) + ",4.86]]}}").get("trailid").getAsInt();
    }

    /**
     * setDoOutput turns the request into a POST carrying the JSON body; the reply is parsed as one
     * JSON object.
     */
    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.sitecoreUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String date(Calendar day) {
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    /**
     * Moves today by the given number of months; a day of 0 keeps today's day of the month.
     */
    private static Calendar day(int months, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        if (dayOfMonth > 0) {
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        return c;
    }

    private static GoogleMap map(android.app.Activity screen) {
        List<GoogleMap> map = new ArrayList<>();
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.achievements_route_map)).getMapAsync(map::add);
        waitUntil(() -> !map.isEmpty());
        return map.get(0);
    }

    private static List<LatLng> route(GoogleMap map) {
        // The route is the first polyline's points, or an empty list before any is drawn.
        return map.getPolylines().isEmpty() ? new ArrayList<>() : map.getPolylines().get(0).getPoints();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void thisMonthsRoundsWithAveragesAndTheirRoutes() throws Exception {
        // Three rounds on the first of this month and one today; the second and third have an
        // empty speed and an unreadable distance.
        int first = signOff(day(0, 1), "10,5", "2,80", "130,0", 52.30);
        signOff(day(0, 1), "", "4,00", "160,0", 52.32);
        signOff(day(0, 1), "11,0", "n.v.t.", "120,0", 52.34);
        // This speed uses a dot, yet the list shows it as "12,50".
        int last = signOff(day(0, 0), "12.5", "3,20", "150,0", 52.37);
        // Pull to refresh reloads the half of the shown month that today's day falls in.
        Calendar earlier = day(-1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 15 ? 20 : 10);
        signOff(earlier, "9,0", "2,00", "100,0", 52.20);
        MenuActivity menu = home();
        clickText(menu, "Prestaties");
        PrestatiesActivity screen = next(menu, PrestatiesActivity.class);
        GoogleMap map = map(screen);

        // The screen first draws the latest round, which starts at 52.37.
        waitUntil(() -> route(map).size() == 2);
        assertEquals(new LatLng(52.37, 4.85), route(map).get(0));
        clickText(screen, "Lijst");
        ListView list = screen.findViewById(R.id.cm_new_fragment_awards_listView);
        waitUntil(() -> list.getChildCount() == 2);
        // Only two rounds are listed, and the averages use just those two: (10,5 + 12,5) / 2 =
        // 11,50, (2,80 + 3,20) / 2 = 3,00, (130 + 150) / 2 = 140,00.
        assertEquals("11,50", text(screen, R.id.totalSpeed));
        assertEquals("3,00", text(screen, R.id.totalDistance));
        assertEquals("140,00", text(screen, R.id.totalCalories));
        // Today's round is labelled with text instead of its date.
        assertEquals("Laatste bezorgdag", row(list, 0, R.id.dateText));
        // The list request ends at 23:59 of its last day.
        assertTrue(backend.received("trail/list").get(0).get("to").getAsString().endsWith("T23:59Z"));
        assertEquals("12,50", row(list, 0, R.id.speedText));
        assertEquals(date(day(0, 1)), row(list, 1, R.id.dateText));
        // The first trail requested by id is the latest round.
        assertEquals(String.valueOf(last), backend.received("trail/id").get(0).get("id").getAsString());

        // Clicking the second row loads the round from the first of the month, recognised by its
        // start at 52.30.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil(() -> route(map).size() == 2 && route(map).get(0).latitude == 52.30);
        assertEquals(String.valueOf(first), backend.received("trail/id").get(1).get("id").getAsString());
        assertEquals("2,80", text(screen, R.id.main_label_distance));

        clickText(screen, "Lijst");
        // Going back a month lists only the earlier round, and the header shows that month's Dutch
        // name in capitals.
        screen.findViewById(R.id.prevMonth).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(new SimpleDateFormat("MMMM", new Locale("nl", "NL")).format(day(-1, 1).getTime()).toUpperCase(), text(screen, R.id.nowMonth));
        assertEquals(date(earlier), row(list, 0, R.id.dateText));

        // A pull ends in the layout calling the listener the screen set (its spinner animation does not run here).
        SwipeRefreshLayout pull = screen.findViewById(R.id.achievements_swipeRefreshLayout);
        pull.setRefreshing(true);
        // The private listener is read by reflection and called directly, as the layout itself
        // would at the end of a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitUntil(() -> !pull.isRefreshing() && list.getChildCount() == 1);
        // A third list request: this month, the previous month, then the pull.
        assertEquals(3, backend.received("trail/list").size());
        JsonObject pulled = backend.received("trail/list").get(2);
        // When today is past the 15th the pull asks for the 16th onwards, otherwise for the 1st
        // through the 15th.
        assertTrue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 15 ? pulled.get("from").getAsString().endsWith("-16T00:00Z") : pulled.get("to").getAsString().endsWith("-15T23:59Z"));
        assertEquals(date(earlier), row(list, 0, R.id.dateText));
    }

    @Test
    public void oneRoundsRouteByItsIntent() throws Exception {
        int id = signOff(day(0, 0), "12,5", "3,20", "150,0", 52.37);
        home();
        // The screen takes the round's id and its date from the intent extras.
        Intent intent = new Intent(app(), PrestatieRouteActivity.class).putExtra("trailId", id).putExtra("date", date(day(0, 0)));
        PrestatieRouteActivity screen = launch(PrestatieRouteActivity.class, intent);
        GoogleMap map = map(screen);

        waitUntil(() -> route(map).size() == 2);
        // The second point is 52.37 + 0.01.
        assertEquals(52.38, route(map).get(1).latitude, 1e-9);
        // The date from the intent becomes the screen's title.
        assertEquals(date(day(0, 0)), text(screen, R.id.customTitle));
    }
}
