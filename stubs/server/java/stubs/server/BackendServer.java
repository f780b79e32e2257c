/*
 * Stands in for the app's backend server (ClientApplication's base URL https://backend.example/ and
 * LoginActivity's version check versions/ANDROID_CLIENT) and, under the path epay/, for the ePay
 * payment gateway (https://www.epay.bg/) that ApiRequests and SelectCardFragment call. Compiled for
 * the tests and the start only. State is in memory, seeded from stubs/server/seed.json (read from
 * the working directory, the project root).
 *
 *   BackendServer server = BackendServer.start();
 *   System.setProperty("backend.url", server.url());
 *   System.setProperty("epay.url", server.epayUrl());
 *   ...
 *   server.stop();
 *
 * versions/ANDROID_CLIENT answers {"minimumVersionCode":int,"latestVersionCode":int,"updateUrl":String}.
 * Errors answer a 4xx status with {"code":String,"type":String,"arguments":[String...]}.
 * clients/... paths need a session (header x-auth-token), except login, register and
 * forgotten-password; without one they answer 401. Dates are yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC.
 * The gateway answers as for a user who authorised nothing and has no cards, unless
 * authorizeEpayKey was called for the KEY the app sends.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves HTTP on a loopback port that the system picks, and handles every exchange in the
 * synchronized handle. That method sets per-request fields (method, path, language, last regex
 * match), which route, clients, is and the helpers then read. Routing is a chain of is(method,
 * regex) tests. A path that matches under another method marks the path known, so the final
 * fallback answers 405 rather than 404. Rule breaks are thrown as Failure and turned into a JSON
 * error body. State lives in the maps and in the mutable seed, and one counter numbers every
 * generated id.
 */
public class BackendServer implements HttpHandler {

    private final HttpServer http;
    private final ExecutorService executor;
    /**
     * Parsed seed.json, served through deep copies but also changed in place: setVersions edits
     * its version codes, and ratings update its specialists.
     */
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // user id -> user
    private final Map<String, String> sessions = new HashMap<>();              // token -> user id
    private final Map<String, JsonObject> requests = new LinkedHashMap<>();   // request id -> request
    private final Map<String, double[]> locations = new HashMap<>();           // location id -> lat, lon
    /**
     * Resource id to bytes: seeded icons under their seed keys, uploads under "res" ids;
     * resourceTypes holds each one's Content-Type.
     */
    private final Map<String, byte[]> resources = new HashMap<>();
    private final Map<String, String> resourceTypes = new HashMap<>();
    private final Map<String, JsonObject> epayKeys = new HashMap<>();          // KEY -> {realName, cards}
    private final Map<String, String> epayCodes = new HashMap<>();             // CODE -> KEY
    private final Map<String, String> epayTokens = new HashMap<>();            // TOKEN -> KEY
    /**
     * Each generated id (requests, locations, cards, codes, KINs, resources) takes the next value,
     * so the first is 1001. Kinds differ only by prefix; request ids have none.
     */
    private int counter = 1000;

    // the request being handled (handle is synchronized)
    private String method;
    /**
     * Valid only while handle runs; synchronized keeps them to one request at a time.
     */
    private String path;
    /**
     * Matcher of the last is() whose regex matched the path; its groups are read right after that
     * is() returns true.
     */
    private Matcher match;
    /**
     * Set by is() on any path match regardless of method, so the fallbacks can tell 405 from 404.
     */
    private boolean pathKnown;
    /**
     * "En" or "Bg", appended to seed field names such as name, header and content to pick the
     * language variant.
     */
    private String lang;

    public static BackendServer start() {
        try {
            // A missing seed file or a failed bind surfaces here as UncheckedIOException.
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer() throws IOException {
        // Relative path, so the process must run with the project root as working directory.
        try (InputStream in = new FileInputStream("stubs/server/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> icon : seed.getAsJsonObject("icons").entrySet()) {
            // The first character is dropped and the rest read as hex RGB; e.g. "#336699" gives
            // 0x336699, a one-colour 48x48 PNG.
            resources.put(icon.getKey(), png(Integer.parseInt(icon.getValue().getAsString().substring(1), 16)));
            resourceTypes.put(icon.getKey(), "image/png");
        }
        // Daemon threads do not keep the JVM alive, so a test run can end even if stop is never
        // called.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 takes the
        // system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
        http.start();
    }

    public String url() {
        // Ends with "/" so callers append paths such as "versions/ANDROID_CLIENT" directly.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String epayUrl() {
        // The "epay/" prefix is what handle uses to send a call to the gateway branch instead of
        // the backend routes.
        return url() + "epay/";
    }

    public void stop() {
        // Delay 0 closes at once, and shutdownNow interrupts any worker still running.
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- steering, for tests ----

    public synchronized void setVersions(int minimumVersionCode, int latestVersionCode) {
        // Changes the seed itself, so every later versions/ANDROID_CLIENT answer, being a copy of
        // it, carries the new codes.
        JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject("ANDROID_CLIENT");
        v.addProperty("minimumVersionCode", minimumVersionCode);
        v.addProperty("latestVersionCode", latestVersionCode);
    }

    /**
     * The gateway then authorises KEY (the UUID SelectCardFragment sends) for a user with this
     * name and these cards, given as pairs of card name and expiry "MM/YY".
     */
    public synchronized void authorizeEpayKey(String key, String realName, String... cardNameAndExpires) {
        JsonObject k = new JsonObject();
        k.addProperty("realName", realName);
        JsonArray cards = new JsonArray();
        // Reads the varargs two at a time; a trailing unpaired name is dropped. With three
        // arguments, i=0 makes one card and i=2 fails 3<3.
        for (int i = 0; i + 1 < cardNameAndExpires.length; i += 2) {
            JsonObject card = new JsonObject();
            card.addProperty("ID", "card" + (++counter));
            card.addProperty("VERIFIED", "1");
            card.addProperty("PIC", "");
            card.addProperty("BALANCE", "");
            card.addProperty("NAME", cardNameAndExpires[i]);
            card.addProperty("TYPE", 1);
            card.addProperty("EXPIRES", cardNameAndExpires[i + 1]);
            cards.add(card);
        }
        k.add("cards", cards);
        // A second call for the same KEY replaces the earlier name and cards.
        epayKeys.put(key, k);
    }

    /** Ends every session of the user; the next clients/... call answers 401. */
    public synchronized void expireSessions(String email) {
        JsonObject u = userByEmail(email);
        // Removes every token mapped to the user's id. An unknown email removes null, which no
        // session value holds.
        sessions.values().removeAll(Collections.singleton(u == null ? null : str(u, "id")));
    }

    /** Sets the status of a request, e.g. ACCEPTED, COMPLETED, DECLINED; a non-null provider id assigns that specialist. */
    public synchronized void setRequestStatus(String requestId, String status, String providerId) {
        JsonObject r = requests.get(requestId);
        // An unknown id is reported to the test as an exception, not as an HTTP error.
        if (r == null) throw new IllegalArgumentException("no request " + requestId);
        r.addProperty("status", status);
        // A null provider id leaves any specialist assigned earlier in place.
        if (providerId != null) r.addProperty("_providerId", providerId);
    }

    /** The stored user (with password, favorites and passwordResetRequested), or null. */
    public synchronized JsonObject user(String email) {
        JsonObject u = userByEmail(email);
        // Deep copy, so a test can inspect but not alter the stored user.
        return u == null ? null : u.deepCopy();
    }

    /** The user's requests as the app receives them. */
    public synchronized List<JsonObject> requests(String email) {
        JsonObject u = userByEmail(email);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : requests.values()) {
            // expire may rewrite the stored status to EXPIRED before visit builds the app's view.
            if (u != null && str(u, "id").equals(str(r, "_owner"))) out.add(visit(expire(r), u));
        }
        return out;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        // The leading "/" is dropped so route regexes are written without it; "/v1.0/pages/x"
        // becomes "v1.0/pages/x".
        path = ex.getRequestURI().getPath().substring(1);
        // Reset per request, since is() only ever sets it to true.
        pathKnown = false;
        String acceptLanguage = ex.getRequestHeaders().getFirst("Accept-Language");
        // Any Accept-Language starting with "en", such as "en-US,en;q=0.9", picks the En fields.
        // Anything else, or a missing header, picks Bg.
        lang = acceptLanguage != null && acceptLanguage.toLowerCase().startsWith("en") ? "En" : "Bg";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // The whole body is read before routing; upload needs the raw bytes and the JSON routes
        // need the text.
        byte[] body = readAll(ex.getRequestBody());
        try {
            // Gateway calls bypass is(), JSON parsing and the session check.
            if (path.startsWith("epay/")) {
                epay(ex, path.substring(5), q);
            } else if (is("GET", "v1\\.0/resources/([^/]+)")) {
                byte[] data = resources.get(match.group(1));
                if (data == null) throw fail(404, "RESOURCE_NOT_FOUND", match.group(1));
                send(ex, 200, resourceTypes.get(match.group(1)), data);
            } else if (is("POST", "v1\\.0/resources")) {
                send(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                // An empty body counts as {}. Malformed JSON or a non-object body throws a runtime
                // exception, which ends as 400 INVALID_REQUEST.
                JsonObject b = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                send(ex, route(ex.getRequestHeaders().getFirst("x-auth-token"), q, b));
            }
        } catch (Failure f) {
            JsonObject e = new JsonObject();
            e.addProperty("code", f.code);
            // Every status other than 401, 404 and 405 is typed BAD_REQUEST.
            e.addProperty("type", f.status == 401 ? "UNAUTHORIZED" : f.status == 404 ? "NOT_FOUND"
                    : f.status == 405 ? "METHOD_NOT_ALLOWED" : "BAD_REQUEST");
            JsonArray args = new JsonArray();
            for (String a : f.arguments) args.add(a);
            e.add("arguments", args);
            send(ex, f.status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("code", "INVALID_REQUEST");
            err.addProperty("type", "BAD_REQUEST");
            err.add("arguments", new JsonArray());
            send(ex, 400, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(String token, Map<String, String> q, JsonObject b) {
        // Matched by equality rather than is(), so any method gets the version codes, and no
        // session is needed.
        if (path.equals("versions/ANDROID_CLIENT")) {
            return seed.getAsJsonObject("versions").getAsJsonObject("ANDROID_CLIENT").deepCopy();
        }
        if (is("GET", "v1\\.0/reference-data")) {
            JsonObject o = new JsonObject();
            o.add("categories", categories());
            JsonArray languages = new JsonArray();
            for (JsonElement l : seed.getAsJsonArray("languages")) {
                JsonObject lo = new JsonObject();
                lo.addProperty("id", str(l.getAsJsonObject(), "id"));
                // "name" plus the language suffix, e.g. "nameEn".
                lo.addProperty("name", str(l.getAsJsonObject(), "name" + lang));
                languages.add(lo);
            }
            o.add("languages", languages);
            return o;
        }
        if (is("GET", "v1\\.0/pages/([^/]+)")) {
            JsonObject page = find("pages", match.group(1));
            if (page == null) throw fail(404, "PAGE_NOT_FOUND", match.group(1));
            JsonObject o = page.deepCopy();
            // The copy also keeps the page's per-language fields; only header and content are set
            // to the chosen language.
            o.addProperty("header", str(page, "header" + lang));
            o.addProperty("content", str(page, "content" + lang));
            return o;
        }
        if (is("POST", "clients/v1\\.0/sessions")) {
            JsonObject u = userByEmail(str(b, "username"));
            // An unknown email and a wrong password give the same error.
            if (u == null || !str(u, "password").equals(str(b, "password"))) throw fail(400, "INVALID_CREDENTIALS");
            return session(u);
        }
        if (is("POST", "clients/v1\\.0/users")) {
            // Each of these must be present and non-empty; the first missing one is named in the
            // error.
            for (String field : new String[]{"name", "email", "password", "phone"}) {
                if (str(b, field) == null || str(b, field).isEmpty()) throw fail(400, "MISSING_FIELD", field);
            }
            if (userByEmail(str(b, "email")) != null) throw fail(400, "EMAIL_NOT_AVAILABLE", str(b, "email"));
            JsonObject u = new JsonObject();
            // Users are never removed, so size+1 gives "1", "2", and so on, without repeats.
            u.addProperty("id", String.valueOf(users.size() + 1));
            // Only these fields are copied from the body; anything else it carries is dropped.
            for (String field : new String[]{"name", "email", "password", "gender", "phone", "profilePictureId", "dateOfBirth"}) {
                if (str(b, field) != null) u.addProperty(field, str(b, field));
            }
            JsonObject device = b.has("device") ? b.getAsJsonObject("device") : new JsonObject();
            // A missing device or deviceLanguage stores JSON null.
            u.addProperty("language", str(device, "deviceLanguage"));
            u.addProperty("type", "CLIENT");
            u.add("favorites", new JsonArray());
            users.put(str(u, "id"), u);
            // Registration returns a new session, so the user is logged in at once.
            return session(u);
        }
        if (is("POST", "clients/v1\\.0/users/forgotten-password")) {
            JsonObject u = userByEmail(str(b, "email"));
            if (u == null) throw fail(404, "USER_NOT_FOUND", str(b, "email"));
            // Only a flag is set; a test can read it through user().
            u.addProperty("passwordResetRequested", true);
            return new JsonObject();
        }
        // Reached by every path outside clients/ that no route above handled.
        if (!path.startsWith("clients/")) throw fail(pathKnown ? 405 : 404, pathKnown ? "METHOD_NOT_ALLOWED" : "NOT_FOUND", path);
        // Unknown or absent tokens give null, so every clients/ route below runs with a known
        // user.
        JsonObject u = token == null || !sessions.containsKey(token) ? null : users.get(sessions.get(token));
        if (u == null) throw fail(401, "INVALID_SESSION");
        return clients(token, q, b, u);
    }

    private JsonElement clients(String token, Map<String, String> q, JsonObject b, JsonObject u) {
        String uid = str(u, "id");
        if (is("POST", "clients/v1\\.0/sessions/logout")) {
            // Ends only this token; the user's other sessions stay valid.
            sessions.remove(token);
            return new JsonObject();
        }
        if (is("PUT", "clients/v1\\.0/users")) {
            for (String field : new String[]{"name", "email"}) {
                if (str(b, field) == null || str(b, field).isEmpty()) throw fail(400, "USER_UPDATE_FAILED", field);
            }
            JsonObject other = userByEmail(str(b, "email"));
            // Compared by identity, so a user may resend their own email unchanged.
            if (other != null && other != u) throw fail(400, "EMAIL_NOT_AVAILABLE", str(b, "email"));
            for (String field : new String[]{"name", "email", "gender", "phone", "profilePictureId", "dateOfBirth"}) {
                // A field the body leaves out is cleared to null, so the body replaces all six.
                // Omitting phone erases it.
                u.add(field, b.has(field) ? b.get(field) : JsonNull.INSTANCE);
            }
            return publicUser(u);
        }
        if (is("POST", "clients/v1\\.0/users/([^/]+)/change-password")) {
            // The path segment may be the caller's id or, in any case, their email; anyone else's
            // gives 404.
            if (!match.group(1).equals(uid) && !match.group(1).equalsIgnoreCase(str(u, "email"))) {
                throw fail(404, "USER_NOT_FOUND", match.group(1));
            }
            // A missing oldPassword is null, which never equals the stored password.
            if (!str(u, "password").equals(str(b, "oldPassword"))) throw fail(400, "FAILED_TO_MATCH_PASSWORD");
            if (str(b, "newPassword") == null || str(b, "newPassword").isEmpty()) throw fail(400, "MISSING_FIELD", "newPassword");
            u.addProperty("password", str(b, "newPassword"));
            return new JsonObject();
        }
        if (is("GET", "clients/v1\\.0/categories")) {
            return categories();
        }
        if (is("GET", "clients/v1\\.1/categories/promoted/services")) {
            JsonArray out = new JsonArray();
            for (JsonElement s : seed.getAsJsonArray("services")) {
                // A service counts as promoted when its discountPrice is above zero.
                if (s.getAsJsonObject().get("discountPrice").getAsDouble() > 0) out.add(s.deepCopy());
            }
            return out;
        }
        if (is("GET", "clients/v1\\.1/categories/([^/]+)/services")) {
            if (find("categories", match.group(1)) == null) throw fail(404, "CATEGORY_NOT_FOUND", match.group(1));
            JsonArray out = new JsonArray();
            for (JsonElement s : seed.getAsJsonArray("services")) {
                if (match.group(1).equals(str(s.getAsJsonObject(), "serviceCategoryId"))) out.add(s.deepCopy());
            }
            return out;
        }
        // Two routes share this code. groupCount is 0 for the general one and 1 when a provider id
        // is in the path.
        if (is("GET", "clients/v1\\.0/locations/supported") || is("GET", "clients/v1\\.0/locations/supported-by-provider/([^/]+)")) {
            JsonObject provider = match.groupCount() == 0 ? null : specialist(match.group(1));
            if (match.groupCount() > 0 && provider == null) throw fail(404, "SERVICE_PROVIDER_NOT_FOUND", match.group(1));
            // Both query parameters are required; a missing one makes parseDouble throw, and
            // handle answers 400 INVALID_REQUEST.
            double[] point = {Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))};
            if (!inArea(seed.getAsJsonObject("area"), point)) {
                throw fail(400, "LOCATION_NOT_SUPPORTED", q.get("latitude"), q.get("longitude"));
            }
            boolean byProvider = false;
            for (JsonElement s : seed.getAsJsonArray("specialists")) {
                // Identity comparison works because specialist() returns the very objects in the
                // seed array. Without a provider, any specialist covering the point sets the flag.
                if (provider == null || provider == s) byProvider |= inArea(s.getAsJsonObject().getAsJsonObject("area"), point);
            }
            // Each call stores a new location id, even for a point seen before.
            String id = "loc" + (++counter);
            locations.put(id, point);
            JsonObject o = new JsonObject();
            o.addProperty("locationId", id);
            o.addProperty("supportedByProvider", byProvider);
            return o;
        }
        if (is("POST", "clients/v1\\.1/eligible")) {
            // The services list may be empty here; offers then checks only the area.
            JsonArray services = services(strings(b, "services"), false);
            // An unknown or missing locationId gives a null point, and the area test is skipped.
            double[] point = locations.get(str(b, "locationId"));
            JsonArray out = new JsonArray();
            // Only the user's favourites are considered, never all specialists.
            for (JsonElement f : u.getAsJsonArray("favorites")) {
                JsonObject s = specialist(f.getAsString());
                // The specialist must speak every requested language, and a null gender accepts
                // either.
                if (offers(s, services, point) && strings(s, "languages").containsAll(strings(b, "languages"))
                        && (str(b, "gender") == null || str(b, "gender").equals(str(s, "gender")))) {
                    out.add(provider(s, u));
                }
            }
            // No match is an error rather than an empty list.
            if (out.size() == 0) throw fail(400, "USER_HAS_NO_FAVORITE_SPECIALISTS");
            return out;
        }
        if (is("POST", "clients/v1\\.1/requests") || is("POST", "clients/v1\\.1/requests/direct")) {
            return created(create(b, u, path.endsWith("direct")));
        }
        if (is("POST", "clients/v1\\.1/requests/duplicate") || is("POST", "clients/v1\\.1/requests/duplicate-direct")) {
            // the copy keeps the original's services, place and payment, at a new time
            JsonObject original = own(str(b, "originalRequestId"), u);
            if (!canDuplicateOrRefund(original)) throw fail(400, "DUPLICATION_NOT_ALLOWED", str(original, "id"));
            if (time(str(b, "newAppointment")) <= System.currentTimeMillis()) throw fail(400, "REQUEST_IN_THE_PAST");
            boolean direct = path.endsWith("direct");
            // The direct check uses the original's services and stored point.
            checkDirect(direct, str(b, "serviceProviderId"), original.getAsJsonArray("services"),
                    locations.get(str(original.getAsJsonObject("location"), "id")));
            JsonObject r = original.deepCopy();
            // Internal markers are dropped so the copy starts unrated, unused and unassigned;
            // store then gives it a new id, PENDING status and direct flag.
            for (String field : new String[]{"_used", "_feedback", "_cancelReason", "_providerId"}) r.remove(field);
            r.addProperty("appointment", str(b, "newAppointment"));
            r.addProperty("ratingFromClient", 0);
            r.addProperty("isRated", false);
            store(r, direct, str(b, "serviceProviderId"));
            // The original can then be neither duplicated nor refunded again.
            original.addProperty("_used", true);
            return created(r);
        }
        if (is("POST", "clients/v1\\.0/requests/([^/]+)/publish")) {
            JsonObject r = own(match.group(1), u);
            // Only a declined direct request that was never duplicated or refunded can be
            // published.
            if (!r.get("isDirect").getAsBoolean() || !"DECLINED".equals(str(r, "status")) || r.has("_used")) {
                throw fail(400, "DUPLICATION_NOT_ALLOWED", match.group(1));
            }
            if (time(str(r, "appointment")) <= System.currentTimeMillis()) throw fail(400, "REQUEST_IN_THE_PAST");
            // The request keeps its id, so created answers with the same requestId.
            r.addProperty("isDirect", false);
            r.addProperty("status", "PENDING");
            r.remove("_providerId");
            return created(r);
        }
        if (is("POST", "clients/v1\\.0/requests/([^/]+)/cancel-request")) {
            JsonObject r = own(match.group(1), u);
            String status = str(r, "status");
            // && binds tighter than ||: cancelling fails for any status other than PENDING or
            // ACCEPTED, or once the appointment time has come.
            if (!status.equals("PENDING") && !status.equals("ACCEPTED") || time(str(r, "appointment")) <= System.currentTimeMillis()) {
                throw fail(400, "CANCEL_FAILED", status);
            }
            r.addProperty("status", "CLIENT_CANCELED");
            r.addProperty("_cancelReason", str(b, "reason"));
            return new JsonObject();
        }
        if (is("POST", "clients/v1\\.0/requests/([^/]+)/refund")) {
            JsonObject r = own(match.group(1), u);
            if (!canDuplicateOrRefund(r)) throw fail(400, "REQUEST_NOT_REFUNDABLE", str(r, "status"));
            // the money goes back to the card the request was paid with
            if (!u.has("cardName")) throw fail(400, "REFUND_FAILED");
            // the gateway refuses to pay back to a card past its expiry month
            java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            // Compares month counts. A card expiring 03/25 gives 2025*12+3 = 24303. In March 2025,
            // now is 24303 (Calendar.MONTH is zero-based, hence +1), so the refund passes; in
            // April, 24304 makes it fail.
            if (u.get("expiryYear").getAsInt() * 12 + u.get("expiryMonth").getAsInt()
                    < now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1) {
                throw fail(400, "PAYMENT_REFUND_FAILED");
            }
            r.addProperty("status", "REFUNDED");
            // Marked used so it can be neither refunded twice nor duplicated.
            r.addProperty("_used", true);
            return new JsonObject();
        }
        if (is("POST", "clients/v1\\.0/requests/([^/]+)/rating")) {
            JsonObject r = own(match.group(1), u);
            // A missing rating counts as 0, which the range check rejects.
            int rating = b.has("rating") ? b.get("rating").getAsInt() : 0;
            if (!"COMPLETED".equals(str(r, "status")) || r.get("isRated").getAsBoolean() || rating < 1 || rating > 5) {
                throw fail(400, "RATE_FAILED", str(r, "status"));
            }
            r.addProperty("ratingFromClient", rating);
            r.addProperty("isRated", true);
            r.addProperty("_feedback", str(b, "feedback"));
            JsonObject s = r.has("_providerId") ? specialist(str(r, "_providerId")) : null;
            if (s != null) {
                int count = s.get("ratingCount").getAsInt();
                // Running mean. A specialist at 4.0 over 3 ratings who gets a 5 moves to (12+5)/4
                // = 4.25 over 4.
                s.addProperty("rating", (s.get("rating").getAsDouble() * count + rating) / (count + 1));
                s.addProperty("ratingCount", count + 1);
            }
            return new JsonObject();
        }
        if (is("GET", "clients/v1\\.2/requests/([^/]+)")) {
            return visit(expire(own(match.group(1), u)), u);
        }
        if (is("GET", "clients/v1\\.2/requests")) {
            // the app's only type, FUTURE, lists the user's requests of every status and time
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : requests.values()) {
                if (!uid.equals(str(r, "_owner"))) continue;
                // expire runs before the status filter, so overdue pending requests are listed and
                // filtered as EXPIRED.
                String status = str(expire(r), "status");
                if (q.get("status") != null && !q.get("status").equals(status)) continue;
                list.add(r);
            }
            // Any sortOrder other than "DESC", including none, sorts ascending.
            final boolean desc = "DESC".equals(q.get("sortOrder"));
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject c) {
                    // Compares the text. The fixed-width UTC format makes this chronological for
                    // four-digit years.
                    int order = str(a, "appointment").compareTo(str(c, "appointment"));
                    return desc ? -order : order;
                }
            });
            int pageSize = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 20;
            int pageNumber = q.containsKey("pageNumber") ? Integer.parseInt(q.get("pageNumber")) : 1;
            JsonArray items = new JsonArray();
            // Page 2 of size 20 covers indices 20 to 39, cut at the list size. A page number of 0
            // or less starts below 0, so it yields no items.
            for (int i = (pageNumber - 1) * pageSize; i >= 0 && i < Math.min(list.size(), pageNumber * pageSize); i++) {
                items.add(visit(list.get(i), u));
            }
            JsonObject page = new JsonObject();
            page.add("items", items);
            page.addProperty("pageNumber", pageNumber);
            page.addProperty("pageSize", pageSize);
            page.addProperty("totalItems", list.size());
            page.addProperty("sortOrder", desc ? "DESC" : "ASC");
            return page;
        }
        if (is("GET", "clients/v1\\.0/favorites")) {
            JsonArray out = new JsonArray();
            for (JsonElement f : u.getAsJsonArray("favorites")) out.add(provider(specialist(f.getAsString()), u));
            return out;
        }
        if (is("POST", "clients/v1\\.0/favorites/([^/]+)") || is("DELETE", "clients/v1\\.0/favorites/([^/]+)")) {
            JsonObject s = specialist(match.group(1));
            if (s == null) throw fail(404, "SERVICE_PROVIDER_NOT_FOUND", match.group(1));
            // Removing first keeps the list free of duplicates; a POST re-adds the id at the end,
            // and a DELETE of a non-favourite changes nothing.
            u.getAsJsonArray("favorites").remove(s.get("id"));
            if (method.equals("POST")) u.getAsJsonArray("favorites").add(s.get("id"));
            return new JsonObject();
        }
        if (is("POST", "clients/v1\\.0/payment-details")) {
            // the card must be one the gateway gave out with this token
            JsonObject epayToken = b.has("token") ? b.getAsJsonObject("token") : new JsonObject();
            // An unknown or missing TOKEN gives a null key and no cards, so the request fails with
            // PAYMENT_FAILED.
            String key = epayTokens.get(str(epayToken, "TOKEN"));
            JsonObject instrument = b.has("paymentInstrument") ? b.getAsJsonObject("paymentInstrument") : new JsonObject();
            JsonObject card = null;
            for (JsonElement c : key == null ? new JsonArray() : epayKeys.get(key).getAsJsonArray("cards")) {
                if (str(c.getAsJsonObject(), "ID").equals(str(instrument, "ID"))) card = c.getAsJsonObject();
            }
            if (card == null) throw fail(400, "PAYMENT_FAILED");
            // Last four digits of the card name. "Visa 4111 1111" gives digits "41111111" and then
            // "1111". Names with fewer digits keep them all.
            String digits = str(card, "NAME").replaceAll("\\D", "");
            String[] expires = str(card, "EXPIRES").split("/");
            u.addProperty("cardName", str(card, "NAME"));
            u.addProperty("cardHolderName", str(epayKeys.get(key), "realName"));
            u.addProperty("lastFourCardDigits", digits.substring(Math.max(0, digits.length() - 4)));
            // A malformed EXPIRES makes the split or parse throw, which ends as 400
            // INVALID_REQUEST.
            u.addProperty("expiryMonth", Integer.parseInt(expires[0]));
            // the gateway gives "MM/YY"; the app compares the year with the four-digit calendar year
            u.addProperty("expiryYear", 2000 + Integer.parseInt(expires[1]) % 100);
            return new JsonObject();
        }
        if (is("DELETE", "clients/v1\\.0/payment-details")) {
            // With the card gone, later new requests fail with PAYMENT_FAILED and refunds with
            // REFUND_FAILED.
            for (String field : new String[]{"cardName", "cardHolderName", "lastFourCardDigits", "expiryMonth", "expiryYear"}) {
                u.remove(field);
            }
            return new JsonObject();
        }
        throw fail(pathKnown ? 405 : 404, pathKnown ? "METHOD_NOT_ALLOWED" : "NOT_FOUND", path);
    }

    /** Checks and stores a new request; a direct one goes to the specialist serviceProviderId. */
    private JsonObject create(JsonObject b, JsonObject u, boolean direct) {
        // Checks run in this order: time, services, location, direct provider, card. The first
        // rule broken picks the error.
        if (time(str(b, "appointment")) <= System.currentTimeMillis()) throw fail(400, "REQUEST_IN_THE_PAST");
        JsonArray services = services(strings(b, "services"), true);
        JsonObject location = b.getAsJsonObject("location");
        if (location == null) throw fail(400, "MISSING_FIELD", "location");
        // A known location id reuses its stored point and ignores any coordinates in the body.
        double[] point = str(location, "id") == null ? null : locations.get(str(location, "id"));
        if (point == null) {
            // Without a known id, latitude and longitude are required. The new id is written back
            // into the body's location, which loc copies below.
            point = new double[]{location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble()};
            if (!inArea(seed.getAsJsonObject("area"), point)) throw fail(400, "LOCATION_NOT_SUPPORTED");
            locations.put("loc" + (++counter), point);
            location.addProperty("id", "loc" + counter);
        }
        checkDirect(direct, str(b, "serviceProviderId"), services, point);
        // the request is paid with the user's card
        if (!u.has("cardName")) throw fail(400, "PAYMENT_FAILED");
        JsonObject r = new JsonObject();
        r.addProperty("appointment", str(b, "appointment"));
        for (String field : new String[]{"timeZone", "phone", "genderPreference", "additionalInformation", "patient"}) {
            if (b.has(field)) r.add(field, b.get(field).deepCopy());
        }
        r.add("services", services);
        // services() has ensured that every service shares the first one's category.
        JsonObject category = find("categories", str(services.get(0).getAsJsonObject(), "serviceCategoryId")).deepCopy();
        category.addProperty("isDeleted", false);
        r.add("category", category);
        JsonObject loc = new JsonObject();
        loc.addProperty("id", str(location, "id"));
        loc.addProperty("address", str(location, "address"));
        loc.addProperty("directions", str(location, "directions"));
        loc.addProperty("latitude", point[0]);
        loc.addProperty("longitude", point[1]);
        r.add("location", loc);
        JsonArray languages = new JsonArray();
        for (String id : strings(b, "languages")) {
            JsonObject l = find("languages", id);
            // Unknown language ids are skipped silently.
            if (l == null) continue;
            JsonObject lo = new JsonObject();
            lo.addProperty("id", id);
            lo.addProperty("name", str(l, "name" + lang));
            languages.add(lo);
        }
        r.add("languages", languages);
        // attachedDocuments wins over attachedResources; either way it is stored as
        // attachedResources.
        JsonElement attached = b.has("attachedDocuments") ? b.get("attachedDocuments") : b.get("attachedResources");
        r.add("attachedResources", attached == null ? new JsonArray() : attached.deepCopy());
        double price = 0;
        // Sum of the list prices, e.g. services at 30 and 20 give 50.0; discountPrice plays no
        // part.
        for (JsonElement s : services) price += s.getAsJsonObject().get("price").getAsDouble();
        r.addProperty("price", price);
        r.addProperty("ratingFromClient", 0);
        r.addProperty("isRated", false);
        r.addProperty("paymentMethod", "CARD");
        JsonObject client = new JsonObject();
        client.addProperty("name", str(u, "name"));
        client.addProperty("profilePictureId", str(u, "profilePictureId"));
        r.add("client", client);
        // Underscore fields are internal markers that visit strips from every answer.
        r.addProperty("_owner", str(u, "id"));
        return store(r, direct, str(b, "serviceProviderId"));
    }

    private void checkDirect(boolean direct, String providerId, JsonArray services, double[] point) {
        // Non-direct requests always pass. A null providerId finds no specialist, so a direct
        // request fails with the argument "null".
        if (direct && (specialist(providerId) == null || !offers(specialist(providerId), services, point))) {
            throw fail(400, "PROVIDER_NOT_ELIGIBLE_FOR_DIRECT_REQUEST", String.valueOf(providerId));
        }
    }

    private JsonObject store(JsonObject r, boolean direct, String providerId) {
        // id is the counter as text and requestNumber is the same value as a number.
        r.addProperty("id", String.valueOf(++counter));
        r.addProperty("requestNumber", counter);
        r.addProperty("status", "PENDING");
        r.addProperty("isDirect", direct);
        if (direct) r.addProperty("_providerId", providerId);
        requests.put(str(r, "id"), r);
        return r;
    }

    private JsonObject created(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("requestId", str(r, "id"));
        return o;
    }

    /** A request as the app reads it (Visitation): no internal fields, the provider filled in. */
    private JsonObject visit(JsonObject r, JsonObject u) {
        JsonObject v = new JsonObject();
        // Underscore-prefixed keys are internal state and never reach the client.
        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        }
        // Computed afresh on each read from status and the _used marker.
        v.addProperty("canDuplicateOrRefund", canDuplicateOrRefund(r));
        JsonObject s = r.has("_providerId") ? specialist(str(r, "_providerId")) : null;
        v.add("provider", s == null ? JsonNull.INSTANCE : provider(s, u));
        return v;
    }

    /** A pending request nobody accepted before its time has expired. */
    private JsonObject expire(JsonObject r) {
        // Strictly before now, while creation rejects times at or before now.
        if ("PENDING".equals(str(r, "status")) && time(str(r, "appointment")) < System.currentTimeMillis()) {
            // Changes the stored request, so the status stays EXPIRED from then on.
            r.addProperty("status", "EXPIRED");
        }
        return r;
    }

    private boolean canDuplicateOrRefund(JsonObject r) {
        String status = str(r, "status");
        // Only DECLINED, SERVICE_PROVIDER_CANCEL or EXPIRED requests not yet duplicated or
        // refunded qualify.
        return !r.has("_used") && (status.equals("DECLINED") || status.equals("SERVICE_PROVIDER_CANCEL") || status.equals("EXPIRED"));
    }

    private JsonObject own(String requestId, JsonObject u) {
        JsonObject r = requests.get(requestId);
        if (r == null || !str(u, "id").equals(str(r, "_owner"))) throw fail(404, "REQUEST_NOT_FOUND", String.valueOf(requestId));
        return r;
    }

    /** The services with these ids, all of one category; a single-choice category takes one. */
    private JsonArray services(List<String> ids, boolean required) {
        JsonArray out = new JsonArray();
        String category = null;
        for (String id : ids) {
            JsonObject s = find("services", id);
            // Fails on an unknown id or a service from a different category than the ones before
            // it.
            if (s == null || category != null && !category.equals(str(s, "serviceCategoryId"))) {
                throw fail(400, "INVALID_SERVICES", ids.toArray(new String[0]));
            }
            category = str(s, "serviceCategoryId");
            out.add(s.deepCopy());
        }
        // Precedence: (required and empty) or (more than one service and the category is not
        // MULTIPLE_CHOICE). Two services in a category with any other strategy are rejected.
        if (required && out.size() == 0 || out.size() > 1
                && !"MULTIPLE_CHOICE".equals(str(find("categories", category), "priceCalculationStrategy"))) {
            throw fail(400, "INVALID_SERVICES", ids.toArray(new String[0]));
        }
        return out;
    }

    /** The specialist works in the categories of all the services and, when given, at the point. */
    private boolean offers(JsonObject s, JsonArray services, double[] point) {
        for (JsonElement service : services) {
            // Every service's category must be among the specialist's categories; an empty service
            // list passes.
            if (!strings(s, "categories").contains(str(service.getAsJsonObject(), "serviceCategoryId"))) return false;
        }
        return point == null || inArea(s.getAsJsonObject("area"), point);
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject().deepCopy();
            // Added to each copy; the seed entries are not changed.
            o.addProperty("isDeleted", false);
            out.add(o);
        }
        return out;
    }

    private JsonObject provider(JsonObject s, JsonObject u) {
        JsonObject p = new JsonObject();
        for (String field : new String[]{"id", "name", "gender", "rating", "ratingCount", "professionalProducts",
                "biography", "createdAt", "profilePictureId"}) {
            // A field missing from the seed is added as JSON null.
            p.add(field, s.get(field));
        }
        JsonArray categories = new JsonArray();
        for (String id : strings(s, "categories")) categories.add(find("categories", id).deepCopy());
        p.add("categories", categories);
        // Depends on the asking user's favourites.
        p.addProperty("isFavorite", u.getAsJsonArray("favorites").contains(s.get("id")));
        return p;
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(u, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", token);
        // Sent as a number; this parse holds because ids are decimal strings.
        o.addProperty("userId", Integer.parseInt(str(u, "id")));
        o.add("user", publicUser(u));
        return o;
    }

    private JsonObject publicUser(JsonObject u) {
        // Card fields stay, so the client sees cardName, lastFourCardDigits and expiry.
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("favorites");
        o.remove("passwordResetRequested");
        return o;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            // Case-insensitive, first match wins; a null email matches nobody.
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) return u;
        }
        return null;
    }

    private JsonObject specialist(String id) {
        return find("specialists", id);
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            // Linear scan; every element of the list must have an id or this throws.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- ePay stand-in ----

    private void epay(HttpExchange ex, String p, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        // Unknown keys, codes or tokens leave status ERR in a 200 answer rather than an HTTP
        // error.
        o.addProperty("status", "ERR");
        if (p.equals("v3/mob/api/start")) {
            // The redirect target depends only on whether authorizeEpayKey was called for this
            // KEY.
            ex.getResponseHeaders().set("Location", epayKeys.containsKey(q.get("KEY"))
                    ? "com.alnovo.go_beauty://authok" : "com.alnovo.go_beauty://authagain");
            // -1 means the redirect has no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        } else if (p.equals("v3/api/api/code/get")) {
            if (epayKeys.containsKey(q.get("KEY"))) {
                // Each code records which KEY it was issued for.
                String code = "code" + (++counter);
                epayCodes.put(code, q.get("KEY"));
                o.addProperty("status", "OK");
                o.addProperty("code", code);
            }
        } else if (p.equals("v3/api/api/token/get")) {
            // remove makes a code single-use. A missing CODE becomes the text "null", which no
            // code has.
            String key = epayCodes.remove(String.valueOf(q.get("CODE")));
            if (key != null) {
                String token = UUID.randomUUID().toString();
                epayTokens.put(token, key);
                o.addProperty("status", "OK");
                o.addProperty("TOKEN", token);
                // EXPIRES is 24 hours from now in the UTC date format, but tokens are never
                // checked against it.
                o.addProperty("EXPIRES", date(System.currentTimeMillis() + 24L * 3600 * 1000));
                // KIN and USERNAME share one counter value, e.g. kin1005 and user1005.
                o.addProperty("KIN", "kin" + (++counter));
                o.addProperty("USERNAME", "user" + counter);
                o.addProperty("REALNAME", str(epayKeys.get(key), "realName"));
            }
        } else if (p.equals("v3/api/user/info/pins")) {
            String key = epayTokens.get(String.valueOf(q.get("TOKEN")));
            if (key != null) {
                o.addProperty("status", "OK");
                o.add("payment_instruments", epayKeys.get(key).getAsJsonArray("cards").deepCopy());
            }
        } else {
            // An unknown gateway path ends as a JSON 404 through handle's Failure branch.
            throw fail(404, "NOT_FOUND", p);
        }
        send(ex, o);
    }

    // ---- helpers ----

    private boolean is(String m, String regex) {
        // matches() needs the whole path to fit, so "v1\\.0/resources" does not match
        // "v1.0/resources/x".
        Matcher x = Pattern.compile(regex).matcher(path);
        if (!x.matches()) return false;
        // Set before the method test, so a right path with a wrong method still counts as known.
        pathKnown = true;
        match = x;
        return m.equals(method);
    }

    private JsonObject upload(String contentType, byte[] body) {
        // Without a boundary parameter there is no multipart body to read, which counts as a
        // missing file.
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw fail(400, "MISSING_FIELD", "file");
        // 9 is the length of "boundary=". Quotes and later parameters are dropped, so
        // `boundary="abc"; x=y` gives abc.
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char and back, so the file bytes survive the split
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            // A part's headers end at its first blank line.
            int end = part.indexOf("\r\n\r\n");
            // Only parts carrying a filename are taken; the first such part is stored and any
            // later ones are ignored.
            if (end < 0 || !part.substring(0, end).contains("filename=")) continue;
            String headers = part.substring(0, end);
            // Drops the CRLF that precedes the next boundary line.
            String data = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            String id = "res" + (++counter);
            resources.put(id, data.getBytes(StandardCharsets.ISO_8859_1));
            resourceTypes.put(id, type.find() ? type.group(1).trim() : "application/octet-stream");
            JsonObject out = new JsonObject();
            out.addProperty("resourceId", id);
            return out;
        }
        // No part had a filename.
        throw fail(400, "MISSING_FIELD", "file");
    }

    private void send(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer there is no body; otherwise the exact length is sent.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
            // value, and '+' decodes to a space.
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // A null object, a missing key and JSON null all give null; a number gives its text, e.g.
        // 5 becomes "5".
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        // A missing or non-array field gives an empty list.
        if (o.get(key) != null && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }

    private static SimpleDateFormat format() {
        // The Z is a literal, so text must end in Z; the zone is then forced to UTC.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects impossible dates such as "2025-02-30T10:00:00.000Z" with
        // INVALID_DATE.
        f.setLenient(false);
        return f;
    }

    private static String date(long millis) {
        return format().format(new java.util.Date(millis));
    }

    private static long time(String date) {
        // Also used for newAppointment, yet a missing value is always reported as "appointment".
        if (date == null) throw fail(400, "MISSING_FIELD", "appointment");
        try {
            return format().parse(date).getTime();
        } catch (ParseException e) {
            throw fail(400, "INVALID_DATE", date);
        }
    }

    /** Great-circle distance of the point from the area's centre, against its radius in km. */
    private static boolean inArea(JsonObject area, double[] point) {
        double lat1 = Math.toRadians(area.get("latitude").getAsDouble()), lat2 = Math.toRadians(point[0]);
        double dLon = Math.toRadians(point[1] - area.get("longitude").getAsDouble());
        // Haversine term; 6371 is the mean Earth radius in km. One degree of latitude apart gives
        // about 111.2 km.
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h)) <= area.get("radiusKm").getAsDouble();
    }

    /** A 48x48 PNG of one colour, the placeholder for a seeded icon or avatar. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Failure fail(int status, String code, String... arguments) {
        // Returned rather than thrown, so callers write "throw fail(...)" and the compiler sees
        // the branch end.
        return new Failure(status, code, arguments);
    }

    /**
     * Unchecked so it passes through the routing methods without throws clauses; handle catches it
     * ahead of other runtime exceptions.
     */
    private static class Failure extends RuntimeException {
        final int status;
        final String code;
        final String[] arguments;

        Failure(int status, String code, String[] arguments) {
            super(code);
            this.status = status;
            this.code = code;
            this.arguments = arguments;
        }
    }
}
