// Stands in for the app's backend: the "sitecore" API at the base-URL setting and the trail API at R.string.url_list_trails.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP server on loopback: /sitecore/ (POST JSON, plus GET nieuws/&lt;key&gt;) and /trails/api.php (GET).
 * State lives in memory as the seed's JSON tree (system property "standin.seed", default
 * stubs/standin/backend-seed.json, relative to the working directory) and changes with each request.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8089;
    /**
     * One server per port per JVM: start on a busy port returns the existing server and its state
     * rather than binding again.
     */
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    /** util/TokenGenerator: 42 random characters followed by (number + 42) * 42. */
    private static final int PREFIX_LENGTH = 42;

    private final HttpServer http;
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private JsonObject state;
    /**
     * Shared counter for order, sign-in and trail ids; reset sets it to 7000, so the first id
     * handed out afterwards is 7001.
     */
    private int serial;

    /** Starts the server on this port, or returns the one already running there in this JVM. */
    public static synchronized BackendServer start(int port) {
        BackendServer s = RUNNING.get(port);
        if (s == null) {
            s = new BackendServer(port);
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("sitecore: " + s.sitecoreUrl() + "  trails: " + s.trailsUrl());
    }

    private BackendServer(int port) {
        reset();
        try {
            // Loopback only; a port held by another process makes the constructor throw
            // UncheckedIOException.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/sitecore/", this::handle);
        http.createContext("/trails/", this::handle);
        http.start();
    }

    public void stop() {
        // Locks the class, as the static synchronized start does, so RUNNING is not changed under
        // it.
        synchronized (BackendServer.class) {
            RUNNING.remove(http.getAddress().getPort());
        }
        http.stop(0);
    }

    public String sitecoreUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/sitecore/";
    }

    public String trailsUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/trails/";
    }

    /** Request bodies in arrival order, by sitecore path ("signout", "wijkveiling/aannemen"); GETs by
     *  "nieuws" ({key}) and the trail request ("trail/list", "trail/id", holding the query). */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> l = received.get(path);
        return l == null ? new ArrayList<JsonObject>() : new ArrayList<>(l);
    }

    /** The live stored user (seed fields plus what requests added), or null. */
    public synchronized JsonObject user(String code) {
        return users().getAsJsonObject(code);
    }

    /** The whole live state: depots, weather, users, news, assignments, auctions, trails. */
    public synchronized JsonObject state() {
        return state;
    }

    /** Reloads the seed and forgets what arrived. */
    public synchronized void reset() {
        try {
            String file = System.getProperty("standin.seed", "stubs/standin/backend-seed.json");
            // The seed path resolves against the working directory; a missing file throws
            // UncheckedIOException.
            state = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        received.clear();
        serial = 7000;
        if (!state.has("trails")) state.add("trails", new JsonArray());
        for (String code : users().keySet()) {
            JsonObject u = users().getAsJsonObject(code);
            u.addProperty("code", code);
            if (!u.has("ez")) u.add("ez", new JsonArray());
            for (JsonElement e : u.getAsJsonArray("ez")) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("subdepot", str(u, "subdepot"));
                if (!item.has("registratie_status")) item.addProperty("registratie_status", "");
                if (!item.has("bezorg_status")) item.addProperty("bezorg_status", "");
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            JsonObject a = e.getAsJsonObject();
            // Closing times are set relative to load time: closesInHours 1.5 gives now plus
            // 5,400,000 ms, so each reset reopens the auctions.
            long closes = now + (long) (a.get("closesInHours").getAsDouble() * 3600000L);
            a.addProperty("closes", closes);
            // Four delivery days after closing: Friday, Tuesday, Friday, Tuesday (the labels the app shows).
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(closes);
            // Always moves at least one day, so a Friday closing lands on the next Friday, not the
            // same day.
            do c.add(Calendar.DATE, 1); while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
            JsonArray days = new JsonArray();
            for (int step : new int[] {0, 4, 3, 4}) {
                c.add(Calendar.DATE, step);
                days.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            }
            a.add("bezorgdagen", days);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String context = ex.getHttpContext().getPath();
        String path = ex.getRequestURI().getPath().substring(context.length());
        int code = 200;
        String type = "application/json";
        String text;
        try {
            if (context.equals("/trails/")) {
                text = trailApi(path, query(ex.getRequestURI().getRawQuery())).toString();
            } else if (path.startsWith("nieuws/")) {
                record("nieuws", obj("key", path.substring(7)));
                text = newsPage(path.substring(7));
                type = "text/html";
            } else {
                JsonObject body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                record(path, body);
                text = sitecore(path, body, ex.getRequestHeaders().getFirst("user")).toString();
            }
        } catch (Fail f) {
            code = f.code;
            text = error(f.getMessage(), f.code, f.reason).toString();
        } catch (RuntimeException e) {
            code = 400;
            // Any other runtime failure, such as malformed JSON or a missing field, becomes a 400
            // error body.
            text = error("Ongeldig verzoek", 400, e.toString()).toString();
        }
        System.out.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void record(String path, JsonObject body) {
        List<JsonObject> l = received.get(path);
        if (l == null) received.put(path, l = new ArrayList<>());
        l.add(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                // Pairs without '=' or with an empty name are dropped; only values are
                // URL-decoded.
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return q;
    }

    /** An error as the app parses it (response/ErrorResponse, ErrorItem). */
    private static JsonObject error(String message, int errorCode, String reason) {
        JsonArray errors = new JsonArray();
        errors.add(obj("ErrorCode", errorCode, "Reason", reason));
        return obj("Message", message, "Errors", errors);
    }

    private static class Fail extends RuntimeException {
        final int code;
        final String reason;

        Fail(int code, String message, String reason) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    // ---- sitecore API ----

    private JsonElement sitecore(String path, JsonObject body, String userHeader) {
        switch (path) {
            case "getprofile": return getProfile(body);
            case "register": return register(body);
            case "main": return dashboard(user(body, userHeader, "user"));
            case "registertoken": return registerToken(user(body, userHeader, "afas"), body);
            case "userlog": return append(user(body, userHeader, "user"), "log", body.get("action"));
            case "testusercomments/add": return append(user(body, userHeader, "user"), "comments", obj("comments", body.get("comments"), "rating", body.get("rating")));
            case "order": return order(user(body, userHeader, "user"), body);
            case "signin": return signIn(user(body, userHeader, "user"), body);
            case "signout": return signOut(user(body, userHeader, "user"), body);
            case "poststukken/update": return updateItem(user(body, userHeader, "user"), body);
            case "stempassen": return stempassen(user(body, userHeader, "user"), body);
            case "wijkveiling/openveilingen": return openAuctions(user(body, userHeader, "contactid"));
            case "wijkveiling/mijnveilingen": return myAuctions(user(body, userHeader, "contactid"));
            case "wijkveiling/getgeojson": return auctionDetail(auction(body.get("id")));
            case "wijkveiling/aannemen": return claim(user(body, userHeader, "contactid"), body);
            case "wijkveiling/addfeedback": return auctionFeedback(user(body, userHeader, "contactid"), body);
            case "wijkveiling/voorwaarden":
                user(body, userHeader, "contactid").addProperty("voorwaarden", true);
                return obj("status", 1);
            default: throw new Fail(404, "Onbekend pad", path);
        }
    }

    private JsonObject getProfile(JsonObject body) {
        JsonObject u = users().getAsJsonObject(String.valueOf(str(body, "user")));
        if (u == null) throw new Fail(401, "Inloggen mislukt", "Onbekende registratiecode");
        if (!u.has("password")) throw new Fail(401, "Inloggen mislukt", "Nog geen wachtwoord ingesteld, registreer eerst");
        String hash = str(body, "Password");
        // Either the base64 plain password in Password2 or a matching Password hash passes.
        if (!str(u, "password").equals(decode(str(body, "Password2"))) && !passwordOk(u, hash)) {
            throw new Fail(401, "Inloggen mislukt", "Onjuist wachtwoord");
        }
        // The hash sent here is what passwordOk later accepts on signin and signout.
        if (hash != null && !hash.isEmpty()) u.addProperty("passhash", hash);
        JsonObject d = depot(u);
        return obj("Token", newToken(u),
                "Contact", obj("EmailAddress", d.get("email"), "TelephoneNumber", d.get("telephone")),
                "Profile", obj("EmailAddress", u.get("email"), "UniqueBradatecNumber", u.get("code"), "FirstName", u.get("firstname"),
                        "LastName", u.get("lastname"), "TelephoneNumber", u.get("telephone"), "SubDepotCode", u.get("subdepot"), "Gender", u.get("gender")));
    }

    /** Sets the password of a known code whose e-mail matches; the old password stops working. */
    private JsonObject register(JsonObject body) {
        JsonObject u = users().getAsJsonObject(String.valueOf(str(body, "contactid")));
        if (u == null) throw new Fail(404, "Registratie mislukt", "Onbekende registratiecode");
        if (!str(u, "email").equalsIgnoreCase(String.valueOf(str(body, "email")).trim())) {
            throw new Fail(400, "Registratie mislukt", "Dit e-mailadres hoort niet bij deze registratiecode");
        }
        String password = decode(str(body, "password"));
        if (password == null || password.isEmpty()) throw new Fail(400, "Registratie mislukt", "Geen wachtwoord");
        u.addProperty("password", password);
        u.remove("passhash");
        JsonObject d = depot(u);
        return obj("sandddemail", d.get("email"), "sanddtelephonumber", d.get("telephone"), "email", u.get("email"),
                "sanddnumber", u.get("code"), "firstname", u.get("firstname"), "lastname", u.get("lastname"),
                "telephonumber", u.get("telephone"), "subdepot", u.get("subdepot"), "gender", u.get("gender"));
    }

    private JsonObject dashboard(JsonObject u) {
        JsonObject d = depot(u);
        String city = str(d, "city");
        JsonObject w = state.getAsJsonObject("weather").getAsJsonObject(city);
        JsonObject out = obj("weather", obj("icon", w == null ? "" : w.get("icon"), "city", city,
                "description", w == null ? "Geen weerbericht" : w.get("description")), "depot", d.get("name"));
        JsonArray assignments = new JsonArray();
        for (JsonElement a : state.getAsJsonArray("assignments")) {
            if (!u.has("assignmentsdone") || !u.getAsJsonArray("assignmentsdone").contains(a.getAsJsonObject().get("assignmentid"))) assignments.add(a);
        }
        out.add("assignments", assignments);
        JsonArray latest = new JsonArray();
        for (JsonObject t : trailsOf(str(u, "code"), null, null)) {
            // trailsOf sorts newest first, so these are the five latest rounds.
            if (latest.size() < 5) latest.add(trailSummary(t));
        }
        out.add("latesttrails", latest);
        if (u.has("stempassen") && openStempassen(u) > 0) {
            out.add("stempas_rapportage", u.get("stempassen").deepCopy());
            out.addProperty("stempassen", true);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("ez")) {
            if (!e.getAsJsonObject().has("afgemeld")) items.add(e.deepCopy());
        }
        out.add("ezpoststukken", items);
        JsonArray questions = openQuestions(u);
        if (questions.size() > 0) out.add("bettyblocks", obj("assignments", questions));
        int open = 0;
        for (JsonElement e : state.getAsJsonArray("auctions")) if (isOpen(e.getAsJsonObject())) open++;
        if (open > 0) out.add("wijkveiling", obj("open", open));
        long lastNews = 0;
        for (JsonElement n : state.getAsJsonArray("news")) lastNews = Math.max(lastNews, n.getAsJsonObject().get("time").getAsLong());
        if (lastNews > 0) out.addProperty("lastnews", lastNews);
        return out;
    }

    private JsonObject registerToken(JsonObject u, JsonObject body) {
        u.add("pushtoken", body.get("token"));
        u.add("appversion", body.get("version"));
        return obj("status", 1);
    }

    private static JsonObject append(JsonObject u, String list, JsonElement entry) {
        if (!u.has(list)) u.add(list, new JsonArray());
        u.getAsJsonArray(list).add(entry);
        return obj("status", 1, "count", u.getAsJsonArray(list).size());
    }

    private JsonObject order(JsonObject u, JsonObject body) {
        if (body.get("sticker").getAsInt() + body.get("smallrubber").getAsInt() + body.get("bigrubber").getAsInt() == 0) {
            throw new Fail(400, "Bestelling mislukt", "Geen artikelen gekozen");
        }
        int id = ++serial;
        append(u, "orders", obj("orderid", id, "sticker", body.get("sticker"), "smallrubber", body.get("smallrubber"), "bigrubber", body.get("bigrubber")));
        return obj("status", 1, "orderid", id);
    }

    private JsonObject signIn(JsonObject u, JsonObject body) {
        if (!passwordOk(u, str(body, "Password"))) throw new Fail(401, "Aanmelden mislukt", "Onjuist wachtwoord");
        String id = "SI" + str(u, "code") + "-" + (++serial);
        append(u, "signins", new JsonPrimitive(id));
        return obj("SignInId", id);
    }

    /** Closes the round opened by signin, stores its trail and feedback, takes over the EZ statuses, and keeps the StreetScout observations and question answers. */
    private JsonObject signOut(JsonObject u, JsonObject body) {
        if (!passwordOk(u, str(body, "Password"))) throw new Fail(401, "Afmelden mislukt", "Onjuist wachtwoord");
        JsonObject so = body.has("signout") ? body.getAsJsonObject("signout") : new JsonObject();
        JsonElement signInId = so.get("SignInId");
        // Removing the id makes each sign-in closable once; a second signout with the same id
        // fails with 400.
        if (signInId == null || !u.has("signins") || !u.getAsJsonArray("signins").remove(signInId)) {
            throw new Fail(400, "Afmelden mislukt", "Geen open ronde met SignInId " + signInId);
        }
        JsonObject t = body.has("trails") ? body.getAsJsonObject("trails") : new JsonObject();
        JsonObject p = body.has("performance") && body.get("performance").isJsonObject() ? body.getAsJsonObject("performance") : new JsonObject();
        String sent = str(t, "date_sent");
        if (sent == null || !sent.matches("\\d\\d-\\d\\d-\\d{4}")) sent = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Without a sent distance, Distance 3250 from performance becomes "3,25".
        String distance = str(t, "routeresult_distance") != null ? str(t, "routeresult_distance") : decimal(p, "Distance", 1000);
        JsonObject trail = obj("id", ++serial, "user", u.get("code"), "SignInId", signInId, "date_sent", sent,
                "day", sent.substring(6) + "-" + sent.substring(3, 5) + "-" + sent.substring(0, 2),
                "routeresult_speedAverage", str(t, "routeresult_speedAverage") != null ? str(t, "routeresult_speedAverage") : decimal(p, "Speed", 1),
                "routeresult_distance", distance,
                "routeresult_calories", str(t, "routeresult_calories") != null ? str(t, "routeresult_calories") : decimal(p, "Calories", 1),
                "routeresult_time", t.get("routeresult_time"),
                "trail", t.has("trail") && t.get("trail").isJsonArray() ? t.get("trail") : new JsonArray());
        state.getAsJsonArray("trails").add(trail);
        if (body.has("ezpoststukken") && body.get("ezpoststukken").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("ezpoststukken")) {
                JsonObject sentItem = e.getAsJsonObject();
                JsonObject item = ezItem(u, sentItem.get("id").getAsInt());
                if (item == null) continue;
                for (String f : new String[] {"registratie_status", "bezorg_status", "bezorg_lat", "bezorg_lng", "bezorg_changed", "redenretour"}) {
                    if (sentItem.has(f)) item.add(f, sentItem.get(f));
                }
                // An item with a non-empty bezorg_status is marked afgemeld and drops out of the
                // dashboard's ezpoststukken.
                if (str(item, "bezorg_status") != null && !str(item, "bezorg_status").isEmpty()) item.addProperty("afgemeld", true);
            }
        }
        for (String f : new String[] {"feedback_returns", "feedback_sortingerrors", "feedback_stickersreturned", "feedback_elasticslarge", "feedback_elasticssmall", "feedback_remark"}) {
            if (t.has(f)) trail.add(f, t.get(f));
        }
        if (body.has("streetscouts") && body.get("streetscouts").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("streetscouts")) append(u, "streetscouts", e);
        }
        if (body.has("bettyblocks") && body.get("bettyblocks").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("bettyblocks")) append(u, "answers", e);
        }
        if (body.has("photo") && body.get("photo").isJsonObject()) append(u, "assignmentsdone", body.getAsJsonObject("photo").get("assignmentid"));
        JsonObject out = obj("Token", newToken(u), "trailid", trail.get("id"),
                "message", "Bedankt " + str(u, "firstname") + ", je ronde van " + distance + " km is ontvangen.");
        out.addProperty("wijkveilingfeedback", feedbackDue(u) != null);
        // A courier's first signed-off round earns the first milestone award.
        int rounds = 0;
        // Counts this courier's trails including the one just stored, so the award comes only on
        // the first.
        for (JsonElement e : state.getAsJsonArray("trails")) if (u.get("code").equals(e.getAsJsonObject().get("user"))) rounds++;
        if (rounds == 1) out.addProperty("award", "De eerste Mijlpaal");
        return out;
    }

    /** The app sends the item's "id" under "poststukid" (ExtraZekerActivity); either number finds the item. */
    private JsonObject updateItem(JsonObject u, JsonObject body) {
        JsonObject item = ezItem(u, body.get("poststukid").getAsInt());
        if (item == null) throw new Fail(404, "Bijwerken mislukt", "Onbekend poststuk " + body.get("poststukid"));
        String field = str(body, "statusfield");
        if (!"registratie_status".equals(field) && !"bezorg_status".equals(field)) throw new Fail(400, "Bijwerken mislukt", "Onbekend statusveld " + field);
        item.add(field, body.get("statusvalue"));
        return obj("status", 1, "id", item.get("id"), field, item.get(field));
    }

    private JsonObject stempassen(JsonObject u, JsonObject body) {
        if (!body.has("stempas_rapportage") || !body.get("stempas_rapportage").isJsonArray()) {
            throw new Fail(400, "Telling mislukt", "Geen telling ontvangen");
        }
        if (!u.has("stempassen")) throw new Fail(404, "Telling mislukt", "Geen stempassen voor deze bezorger");
        for (JsonElement e : body.getAsJsonArray("stempas_rapportage")) {
            JsonObject entry = e.getAsJsonObject();
            for (JsonElement s : u.getAsJsonArray("stempassen")) {
                JsonObject mine = s.getAsJsonObject();
                if (str(mine, "wijk").equals(str(entry, "wijk")) && entry.has("geteld") && !entry.get("geteld").isJsonNull()) {
                    mine.addProperty("geteld", entry.get("geteld").getAsInt());
                }
            }
        }
        return obj("status", 1, "open", openStempassen(u));
    }

    private JsonObject openAuctions(JsonObject u) {
        JsonObject d = depot(u);
        JsonArray list = new JsonArray();
        long firstClose = Long.MAX_VALUE;
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            JsonObject a = e.getAsJsonObject();
            if (isOpen(a)) {
                list.add(auctionRecord(a));
                firstClose = Math.min(firstClose, a.get("closes").getAsLong());
            }
        }
        // Whole seconds until the earliest open auction closes; 0 when none is open.
        int diff = list.size() == 0 ? 0 : (int) ((firstClose - System.currentTimeMillis()) / 1000);
        return obj("lat", d.get("lat"), "lng", d.get("lng"), "diff", diff, "wijkveiling", list);
    }

    private JsonObject myAuctions(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            if (u.get("code").equals(e.getAsJsonObject().get("winner"))) list.add(auctionRecord(e.getAsJsonObject()));
        }
        return obj("wijkveiling", list);
    }

    private JsonObject auctionDetail(JsonObject a) {
        return obj("geo_json", a.get("geo_json"), "wijkveiling", auctionRecord(a), "afgiftepunten", a.get("afgiftepunten"),
                "postcode", a.get("postcode"), "lengte", a.get("lengte"), "straten", a.get("straten"));
    }

    /** status 1: the district is now this courier's; status 0: already given or closed. */
    private JsonObject claim(JsonObject u, JsonObject body) {
        JsonObject a = auction(body.get("wijkid"));
        if (!isOpen(a)) return obj("status", 0, "wijknummer", a.get("wijknummer"));
        a.add("winner", u.get("code"));
        a.add("winner_bod", body.get("bod"));
        a.add("dagen", body.get("dagen"));
        return obj("status", 1, "wijknummer", a.get("wijknummer"));
    }

    /** Files the feedback under the courier's won district named by "wijknummer", or without one under the won district that has none yet. */
    private JsonObject auctionFeedback(JsonObject u, JsonObject body) {
        JsonObject a = body.has("wijknummer") ? null : feedbackDue(u);
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            JsonObject won = e.getAsJsonObject();
            if (body.has("wijknummer") && u.get("code").equals(won.get("winner")) && body.get("wijknummer").equals(won.get("wijknummer"))) a = won;
        }
        if (a == null) throw new Fail(404, "Feedback mislukt", "Geen gewonnen wijk zonder feedback");
        a.add("feedback", obj("comments", body.get("comments"), "werkwijze", body.get("werkwijze"), "wijk", body.get("wijk")));
        return obj("status", 1, "wijknummer", a.get("wijknummer"));
    }

    private String newsPage(String key) {
        JsonObject u = users().getAsJsonObject(key);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement n : state.getAsJsonArray("news")) items.add(n.getAsJsonObject());
        items.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Nieuws</title></head><body>");
        if (u != null) h.append("<p>Hallo ").append(esc(str(u, "firstname"))).append(",</p>");
        for (JsonObject n : items) {
            h.append("<h2>").append(esc(str(n, "title"))).append("</h2><p><i>")
                    .append(new SimpleDateFormat("dd-MM-yyyy").format(new Date(n.get("time").getAsLong() * 1000))).append("</i></p><p>")
                    .append(esc(str(n, "body"))).append("</p>");
        }
        if (items.isEmpty()) h.append("<p>Geen nieuws.</p>");
        return h.append("</body></html>").toString();
    }

    // ---- trail API ----

    private JsonElement trailApi(String path, Map<String, String> q) {
        String request = String.valueOf(q.get("request"));
        JsonObject asked = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) asked.addProperty(e.getKey(), e.getValue());
        record(request, asked);
        if (!path.equals("api.php")) throw new Fail(404, "Onbekend pad", path);
        String id = q.get("id");
        if (!tokenOk(q.get("token"), id)) throw new Fail(401, "Geen toegang", "Ongeldig token");
        if (request.equals("trail/list")) {
            JsonArray list = new JsonArray();
            for (JsonObject t : trailsOf(id, q.get("from"), q.get("to"))) list.add(trailSummary(t));
            return list;
        }
        if (request.equals("trail/id")) {
            for (JsonElement e : state.getAsJsonArray("trails")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("id").getAsString().equals(id)) {
                    JsonArray route = new JsonArray();
                    for (JsonElement point : t.getAsJsonArray("trail")) {
                        // The app sends [lat, lng] and reads the route back as [lng, lat].
                        JsonArray lngLat = new JsonArray();
                        lngLat.add(point.getAsJsonArray().get(1));
                        lngLat.add(point.getAsJsonArray().get(0));
                        route.add(lngLat);
                    }
                    return route;
                }
            }
            throw new Fail(404, "Niet gevonden", "Geen route met id " + id);
        }
        throw new Fail(400, "Ongeldig verzoek", "request=" + request);
    }

    private static boolean tokenOk(String token, String id) {
        try {
            // Any text of more than 42 characters passes if what follows the first 42 equals (id +
            // 42) * 42: id 7 needs suffix 2058; a non-numeric or missing id fails.
            return token != null && token.length() > PREFIX_LENGTH && token.substring(PREFIX_LENGTH).equals(String.valueOf((Integer.parseInt(id) + PREFIX_LENGTH) * PREFIX_LENGTH));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A courier's rounds, newest first; from/to ("yyyy-MM-dd'T'HH:mm'Z'", either order) bound the day. */
    private List<JsonObject> trailsOf(String code, String from, String to) {
        // Only the yyyy-MM-dd part is kept, and since trail days use that form, plain string
        // comparison orders them.
        String lo = from == null ? null : from.substring(0, 10), hi = to == null ? null : to.substring(0, 10);
        if (lo != null && hi != null && lo.compareTo(hi) > 0) {
            String x = lo;
            lo = hi;
            hi = x;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("trails")) {
            JsonObject t = e.getAsJsonObject();
            String day = str(t, "day");
            if (str(t, "user").equals(code) && (lo == null || day.compareTo(lo) >= 0) && (hi == null || day.compareTo(hi) <= 0)) out.add(t);
        }
        out.sort((a, b) -> {
            int c = str(b, "day").compareTo(str(a, "day"));
            // Same day: higher id, the later stored round, first.
            return c != 0 ? c : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        return out;
    }

    private static JsonObject trailSummary(JsonObject t) {
        return obj("id", t.get("id"), "date_sent", t.get("date_sent"), "routeresult_speedAverage", t.get("routeresult_speedAverage"),
                "routeresult_distance", t.get("routeresult_distance"), "routeresult_calories", t.get("routeresult_calories"));
    }

    // ---- state helpers ----

    private JsonObject users() {
        return state.getAsJsonObject("users");
    }

    /** The user named by the body field, else by the `user` header (the main client sends no token). */
    private JsonObject user(JsonObject body, String header, String field) {
        String code = str(body, field);
        if (code != null && users().has(code)) return users().getAsJsonObject(code);
        if (header != null && users().has(header)) return users().getAsJsonObject(header);
        throw new Fail(404, "Onbekende gebruiker", field + "=" + code);
    }

    private JsonObject depot(JsonObject u) {
        return state.getAsJsonObject("depots").getAsJsonObject(str(u, "subdepot"));
    }

    /** Accepts the hash that the last login sent under "Password", or the plain password. */
    private static boolean passwordOk(JsonObject u, String password) {
        // A null password always fails; a user without a stored password also fails.
        return password != null && u.has("password") && (password.equals(str(u, "passhash")) || password.equals(str(u, "password")));
    }

    private static String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("token", token);
        return token;
    }

    private static JsonObject ezItem(JsonObject u, int number) {
        for (JsonElement e : u.getAsJsonArray("ez")) {
            JsonObject item = e.getAsJsonObject();
            // Each item needs both id and poststukid fields, since both are read.
            if (item.get("id").getAsInt() == number || item.get("poststukid").getAsInt() == number) return item;
        }
        return null;
    }

    /** The user's question assignments ("bettyblocks" in the seed), each with the questions no sign-off has answered yet. */
    private static JsonArray openQuestions(JsonObject u) {
        JsonArray open = new JsonArray();
        if (!u.has("bettyblocks")) return open;
        List<String> answered = new ArrayList<>();
        if (u.has("answers")) {
            for (JsonElement a : u.getAsJsonArray("answers")) answered.add(str(a.getAsJsonObject(), "assignmentid") + "/" + str(a.getAsJsonObject(), "questionid"));
        }
        for (JsonElement e : u.getAsJsonObject("bettyblocks").getAsJsonArray("assignments")) {
            JsonObject assignment = e.getAsJsonObject().deepCopy();
            JsonArray left = new JsonArray();
            for (JsonElement q : assignment.getAsJsonArray("questions")) {
                if (!answered.contains(str(assignment, "assignmentid") + "/" + str(q.getAsJsonObject(), "id"))) left.add(q);
            }
            assignment.add("questions", left);
            if (left.size() > 0) open.add(assignment);
        }
        return open;
    }

    private static int openStempassen(JsonObject u) {
        int open = 0;
        for (JsonElement s : u.getAsJsonArray("stempassen")) if (!s.getAsJsonObject().has("geteld")) open++;
        return open;
    }

    private JsonObject auction(JsonElement id) {
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            if (id != null && e.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) return e.getAsJsonObject();
        }
        throw new Fail(404, "Wijk niet gevonden", "Geen veiling met id " + id);
    }

    private static boolean isOpen(JsonObject a) {
        return !a.has("winner") && a.get("closes").getAsLong() > System.currentTimeMillis();
    }

    private JsonObject feedbackDue(JsonObject u) {
        for (JsonElement e : state.getAsJsonArray("auctions")) {
            JsonObject a = e.getAsJsonObject();
            if (u.get("code").equals(a.get("winner")) && !a.has("feedback")) return a;
        }
        return null;
    }

    private static JsonObject auctionRecord(JsonObject a) {
        JsonArray days = a.getAsJsonArray("bezorgdagen"), count = a.getAsJsonArray("aantal"), weight = a.getAsJsonArray("gewicht");
        JsonArray sub = new JsonArray();
        // Index 0 is the main day, 1 to 3 the sub-auctions, so aantal and gewicht need at least
        // four entries.
        for (int i = 1; i < 4; i++) sub.add(obj("bezorgdag", days.get(i), "aantal", count.get(i), "gewicht", weight.get(i)));
        JsonObject r = obj("id", a.get("id"), "wijknummer", a.get("wijknummer"), "structureel", a.get("structureel"),
                "normuren", a.get("normuren"), "vergoeding", a.get("vergoeding"), "lat", a.get("lat"), "lng", a.get("lng"),
                "bezorgdag", days.get(0), "aantal", count.get(0), "gewicht", weight.get(0), "subveilingen", sub);
        if (a.has("winner")) {
            r.add("winner_bod", a.get("winner_bod"));
            r.add("dagen", a.get("dagen"));
        }
        return r;
    }

    // ---- JSON helpers ----

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String k = (String) keyValues[i];
            Object v = keyValues[i + 1];
            // Arguments alternate name and value; a null value is stored as JSON null.
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** A number from the body divided by `by`, written the way the app writes its results ("3,25"). */
    private static String decimal(JsonObject o, String key, double by) {
        // Locale.ROOT fixes the decimal point before it is swapped for a comma.
        return o.has(key) ? String.format(Locale.ROOT, "%.2f", o.get(key).getAsDouble() / by).replace('.', ',') : "0,00";
    }

    private static String decode(String base64) {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
        return base64 == null ? null : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
