// Stand-in for the app's content and account servers, which can't be had: one small HTTP server
// on 127.0.0.1 that answers the paths the Retrofit interfaces declare from the JSON documents in
// stubs/api/data, pages lists by limit and offset, stores what is POSTed and reads it back (over
// the path's served document), and
// keeps the users: it signs them in, sends and checks one-time codes, registers, saves profiles and
// changes and resets passwords;
// it prices coupons against its plans, creates orders and activates scratch cards.
package apistandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which logs it, rereads signin.json on every call and picks a
 * branch by matching the path against that document's named path lists and patterns (through
 * listed and access). A GET that matches none of them gets a non-JSON file as raw bytes, or else a
 * JSON document that find locates under the data folder, which within and page then filter. A
 * request with any other method is parsed by parseBody, gains any query fields the body lacks, and
 * goes first to account; only when account returns false is the body kept in stored, and later
 * GETs of that path read it back. Users and scratch cards are read from the data folder on first
 * use and then changed only in memory, as are codes, orders and games won, so a new server starts
 * again from the files. A RuntimeException in any branch is answered with status 500 and an error
 * body.
 */
public final class ApiStandIn {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final Path data;
    private final Map<String, JsonElement> stored = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private List<JsonObject> users;
    private JsonArray scratchCards;
    private final AtomicInteger orders = new AtomicInteger();
    /** The games that each player (a user's guid, else the id given) has won. */
    private final Map<String, List<String>> won = new ConcurrentHashMap<>();

    private ApiStandIn(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port, serving the documents under data. */
    public static ApiStandIn start(int port, Path data) throws IOException {
        ApiStandIn apiStandIn = new ApiStandIn(port, data);
        apiStandIn.server.start();
        return apiStandIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** Method and path of each request so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("/$", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        synchronized (this) {
            log.add(method + " " + exchange.getRequestURI());
        }
        try {
            JsonElement signIn = read(data.resolve("signin.json"));
            JsonObject account = signIn != null ? signIn.getAsJsonObject() : new JsonObject();
            if (method.equals("GET") && listed(account, "search", path)) {
                JsonObject user = user(query);
                send(exchange, user != null ? 200 : 404, user != null ? new JsonPrimitive(query.values().iterator().next()) : error("no such user"));
            } else if (method.equals("GET") && listed(account, "profile", path)) {
                JsonObject user = userWith("guid", query.get("user_id"));
                send(exchange, user != null ? 200 : 404, user != null ? profile(user) : error("no such user"));
            } else if (method.equals("GET") && listed(account, "jwt", path)) {
                JsonObject user = userWith("legacy_referral_code", query.get("vuid"));
                JsonObject answer = loginAnswer(user != null ? "1" : "0", null, user != null ? "JWT issued" : "no such user", null);
                if (user != null) {
                    JsonObject token = new JsonObject();
                    token.addProperty("metype_jwt", Base64.getEncoder().encodeToString(user.get("guid").getAsString().getBytes(StandardCharsets.UTF_8)));
                    answer.add("user", token);
                }
                send(exchange, 200, answer);
            } else if (method.equals("GET") && access(account, "access", path) != null) {
                JsonObject user = user(Map.of("auth", String.valueOf(exchange.getRequestHeaders().getFirst("x-vikatan-auth"))));
                JsonObject answer = new JsonObject();
                answer.addProperty("granted", user != null && user.has("access") && contains(user.getAsJsonArray("access"), access(account, "access", path)));
                send(exchange, 200, answer);
            } else if (method.equals("GET") && access(account, "scratchCard", path) != null) {
                JsonObject card = scratchCard(access(account, "scratchCard", path));
                JsonObject answer = loginAnswer(card != null ? "1" : "0", null, card != null ? "Valid coupon code" : "Invalid or used coupon code", null);
                if (card != null) answer.add("subs_list", card.get("subs_list"));
                send(exchange, 200, answer);
            } else if (method.equals("GET") && listed(account, "tournament", path)) {
                JsonElement board = find(path, query);
                List<String> games = won.getOrDefault(player(query.get("usrid")), List.of());
                for (JsonElement game : board.getAsJsonObject().getAsJsonArray("game_list")) {
                    game.getAsJsonObject().addProperty("game_completed", games.contains(game.getAsJsonObject().get("game_id").getAsString()) ? "Y" : "N");
                }
                send(exchange, 200, board);
            } else if (method.equals("GET") && Files.isRegularFile(data.resolve(path.substring(1))) && !path.endsWith(".json")) {
                send(exchange, 200, Files.readAllBytes(data.resolve(path.substring(1))), "application/octet-stream");
            } else if (method.equals("GET")) {
                JsonElement document = stored.containsKey(path) ? readBack(stored.get(path), find(path, query)) : find(path, query);
                if (document == null) {
                    send(exchange, 404, error("not found: " + path));
                } else {
                    send(exchange, 200, page(document, query));
                }
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement posted = parseBody(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                if (posted.isJsonObject()) {
                    query.forEach((key, value) -> {
                        if (!posted.getAsJsonObject().has(key)) posted.getAsJsonObject().addProperty(key, value);
                    });
                }
                if (posted.isJsonObject() && account(exchange, account, path, posted.getAsJsonObject())) return;
                stored.put(path, posted);
                JsonElement answer = find(path, query);
                send(exchange, 200, answer != null ? answer : success(posted));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }

    /**
     * What was POSTed to a path, read back as the path's document answers: the served document's
     * fields (its status among them) with the POSTed ones over them.
     */
    private static JsonElement readBack(JsonElement posted, JsonElement served) {
        if (served == null || !served.isJsonObject() || !posted.isJsonObject()) return posted;
        JsonObject answer = served.getAsJsonObject().deepCopy();
        posted.getAsJsonObject().entrySet().forEach(field -> answer.add(field.getKey(), field.getValue()));
        return answer;
    }

    /** Whether [user] is known and its password is [password]. */
    private static boolean hasPassword(JsonObject user, String password) {
        return user != null && user.has("password") && user.get("password").getAsString().equals(password);
    }

    /** The one-time code last sent to [identifier] (an email address or a mobile number), or null. */
    public String codeSentTo(String identifier) {
        return codes.get(plain(identifier));
    }

    /**
     * Answers the account paths that signin.json lists: signing in (by session or by an email's
     * password), sending and checking one-time codes (a right code or a verified number for an
     * unknown identifier registers it), whether a number is registered, saving a profile and
     * changing or resetting a password. Returns false for any other request.
     */
    private boolean account(HttpExchange exchange, JsonObject account, String path, JsonObject posted) throws IOException {
        Map<String, String> given = fields(posted);
        if (listed(account, "session", path)) {
            JsonObject user = user(given);
            boolean right = hasPassword(user, given.get("password"));
            send(exchange, right ? 200 : 401, right ? session(user) : error("invalid credentials"));
        } else if (listed(account, "otpRequest", path)) {
            JsonObject user = user(given);
            if (user == null) {
                send(exchange, 404, error("no such user"));
                return true;
            }
            for (String value : given.values()) if (names(user, value)) sendCode(value);
            JsonObject answer = new JsonObject();
            answer.addProperty("oneTimePasswordRequestId", "otp-" + codes.size());
            send(exchange, 200, answer);
        } else if (listed(account, "otp", path) && given.containsKey("action")) {
            String action = given.get("action");
            String to = given.containsKey("username") ? given.get("username") : given.get("email_id");
            if (action.equals("generate_otp") || action.equals("whatsapp")) {
                sendCode(to);
                send(exchange, 200, loginAnswer("1", action, "OTP sent to " + to, null));
            } else if (action.equals("verify_otp") || action.equals("verified_account_login")) {
                // A verified account's number was checked by the app's phone verification, not by a code of this server.
                String code = codes.get(plain(to));
                if (action.equals("verify_otp") && (code == null || !code.equals(given.get("verify_code")))) {
                    send(exchange, 200, loginAnswer("0", action, "Invalid OTP", null));
                    return true;
                }
                codes.remove(plain(to));
                JsonObject user = user(Map.of("username", to));
                if (user == null) user = register(to);
                send(exchange, 200, loginAnswer("1", action, "OTP verified", session(user).toString()));
            } else if (action.equals("login")) {
                JsonObject user = user(Map.of("username", to));
                boolean right = hasPassword(user, given.get("password"));
                send(exchange, 200, loginAnswer(right ? "1" : "0", action, right ? "Signed in" : "Invalid email or password", right ? session(user).toString() : null));
            } else {
                return false;
            }
        } else if (listed(account, "login", path) || listed(account, "userProfile", path)) {
            // login checks an email or number (email_id) and its Base64 password; user/profile saves a
            // verified number's name and password, registering the number when it is new.
            JsonObject user = user(Map.of("email_id", given.get("email_id")));
            boolean profile = listed(account, "userProfile", path);
            if (profile && user == null) user = register(given.get("email_id"));
            if (profile) {
                user.addProperty("first_name", given.get("first_name"));
                user.addProperty("password", decode(given.get("password")));
            }
            boolean right = hasPassword(user, decode(given.get("password")));
            JsonObject answer = loginAnswer(right ? "1" : "0", null, right ? "Signed in" : "invalid credentials", null);
            if (right) answer.add("udetail", userDetail(user));
            send(exchange, 200, answer);
        } else if (listed(account, "mobileVerify", path)) {
            boolean known = user(Map.of("mobile", given.get("mobile"))) != null;
            send(exchange, 200, loginAnswer(known ? "1" : "0", null, known ? "This number is already registered" : "This number is not registered", null));
        } else if (listed(account, "forgotPassword", path)) {
            // password/forgot (no password) answers where the reset link goes; password/reset sets the password.
            String to = given.get("email_id");
            JsonObject user = user(Map.of("email_id", to));
            if (user != null && given.containsKey("password")) user.addProperty("password", decode(given.get("password")));
            String message = user == null ? "No account is registered with " + to : given.containsKey("password") ? "Your password has been changed" : "Password reset link sent to " + to;
            send(exchange, 200, loginAnswer(user != null ? "1" : "0", null, message, null));
        } else if (listed(account, "coupon", path)) {
            send(exchange, 200, coupon(account, given.get("coupon"), given.get("sub_id")));
        } else if (listed(account, "order", path)) {
            JsonObject plan = plan(account, given.get("order_items"));
            JsonObject answer = loginAnswer(plan != null ? "1" : "2", null, plan != null ? "Order created" : "Please select any pack", null);
            if (plan != null) {
                int number = orders.incrementAndGet();
                answer.addProperty("order_id", "order-" + number);
                answer.addProperty("razorpay_order_id", "payment-order-" + number);
                answer.addProperty("customer_id", decode(given.get("user_id")));
                answer.addProperty("auth_id", Base64.getEncoder().encodeToString("stand-in-payment-key".getBytes(StandardCharsets.UTF_8)));
            }
            send(exchange, 200, answer);
        } else if (listed(account, "scratchCardActivate", path)) {
            JsonObject card = scratchCard(given.get("code"));
            String plan = decode(given.get("subscription_id"));
            boolean listed = card != null && card.getAsJsonArray("subs_list").toString().contains("\"" + plan + "\"");
            if (listed) card.addProperty("used_by", given.get("userid"));
            send(exchange, 200, loginAnswer(listed ? "1" : "0", null, listed ? "Your subscription is active" : "This coupon code can't be used for that pack", null));
        } else if (listed(account, "gameResult", path)) {
            boolean success = "success".equals(given.get("game_status"));
            if (success) won.computeIfAbsent(player(given.get("usrid")), key -> new ArrayList<>()).add(given.get("game_id"));
            send(exchange, 200, loginAnswer(success ? "1" : "0", given.get("view"), success ? "Result saved" : "Game not finished", null));
        } else if (listed(account, "password", path)) {
            JsonObject user = userWith("legacy_uid", given.get("userid"));
            String current = decode(given.get("current_password"));
            if (!hasPassword(user, current)) {
                send(exchange, 200, loginAnswer("0", null, "Your current password is wrong", null));
            } else {
                user.addProperty("password", decode(given.get("new_password")));
                send(exchange, 200, loginAnswer("1", null, "Your password has been changed", null));
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks a coupon of coupons.json against the plan [subId] of the plans document: status 1 with
     * the plan's price after the coupon's percentage, or status 2 with why not.
     */
    private JsonObject coupon(JsonObject account, String code, String subId) throws IOException {
        JsonElement coupons = read(data.resolve("coupons.json"));
        JsonObject plan = plan(account, subId);
        if (coupons != null && code != null) {
            for (JsonElement coupon : coupons.getAsJsonArray()) {
                JsonObject known = coupon.getAsJsonObject();
                if (!known.get("coupon_code").getAsString().equalsIgnoreCase(code.trim())) continue;
                if (plan == null) return loginAnswer("2", null, "This coupon does not apply to the selected pack", null);
                int percentage = known.get("offer_percentage").getAsInt();
                JsonObject answer = loginAnswer("1", null, "Coupon applied", null);
                answer.add("coupon_code", known.get("coupon_code"));
                answer.addProperty("offer_percentage", String.valueOf(percentage));
                answer.addProperty("offer_amount", Math.round(plan.get("offer_price").getAsInt() * (100 - percentage) / 100.0));
                return answer;
            }
        }
        return loginAnswer("2", null, "Invalid coupon code", null);
    }

    /** The plan or single issue of the plans document (a paywall answer whose content holds them) that [id] selects, or null. */
    private JsonObject plan(JsonObject account, String id) throws IOException {
        JsonElement paywall = account.has("plans") ? read(data.resolve(account.getAsJsonArray("plans").get(0).getAsString())) : null;
        if (paywall == null || id == null) return null;
        JsonObject content = JsonParser.parseString(paywall.getAsJsonObject().get("content").getAsString()).getAsJsonObject();
        for (String list : new String[] {"all_mag_subscription", "single_issue"}) {
            for (JsonElement plan : content.getAsJsonArray(list)) {
                for (String key : new String[] {"selected_item", "issue_id"}) {
                    JsonObject item = plan.getAsJsonObject();
                    if (item.has(key) && item.get(key).getAsString().equals(id)) return item;
                }
            }
        }
        return null;
    }

    /** The unused scratch card of scratch-cards.json with [code], or null; activations are kept in memory. */
    private synchronized JsonObject scratchCard(String code) throws IOException {
        if (scratchCards == null) {
            JsonElement cards = read(data.resolve("scratch-cards.json"));
            scratchCards = cards != null ? cards.getAsJsonArray() : new JsonArray();
        }
        for (JsonElement card : scratchCards) {
            JsonObject known = card.getAsJsonObject();
            if (known.get("code").getAsString().equals(code) && !known.has("used_by")) return known;
        }
        return null;
    }

    /** The posted fields, with lists of {name, value} pairs (identifiers, validators) as fields of those names. */
    private static Map<String, String> fields(JsonObject posted) {
        Map<String, String> given = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
            if (field.getValue().isJsonPrimitive()) given.put(field.getKey(), field.getValue().getAsString());
            if (field.getValue().isJsonArray()) {
                for (JsonElement pair : field.getValue().getAsJsonArray()) {
                    JsonObject named = pair.getAsJsonObject();
                    if (named.has("name") && named.has("value")) given.put(named.get("name").getAsString(), named.get("value").getAsString());
                }
            }
        }
        return given;
    }

    /** Makes a six-digit code for [to] and keeps it as sent (there is no mail or SMS gateway here). */
    private void sendCode(String to) {
        codes.put(plain(to), String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
    }

    /** Registers a reader under [identifier], an email address or a mobile number, without a password. */
    private synchronized JsonObject register(String identifier) throws IOException {
        List<JsonObject> all = users();
        JsonObject user = new JsonObject();
        if (identifier.contains("@")) user.addProperty("email_address", identifier);
        else user.addProperty("mobile_number", "+" + plain(identifier));
        user.addProperty("guid", "guid-" + (all.size() + 1));
        user.addProperty("legacy_uid", String.valueOf(7001 + all.size()));
        user.addProperty("legacy_referral_code", "GF" + (7001 + all.size()));
        user.addProperty("created", System.currentTimeMillis());
        all.add(user);
        return user;
    }

    private static JsonObject session(JsonObject user) {
        String guid = user.get("guid").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("guid", guid);
        for (String name : new String[] {"mainSession", "secureSession"}) {
            JsonObject session = new JsonObject();
            session.addProperty("sessionId", name + "-" + guid);
            answer.add(name, session);
        }
        return answer;
    }

    /** The user's profile: when it was created and its attributes as {name, value} pairs. */
    private static JsonObject profile(JsonObject user) {
        JsonArray attributes = new JsonArray();
        for (String name : new String[] {"email_address", "first_name", "mobile_number", "legacy_uid", "legacy_referral_code"}) {
            if (!user.has(name)) continue;
            JsonObject attribute = new JsonObject();
            attribute.addProperty("name", name);
            attribute.add("value", user.get(name));
            attributes.add(attribute);
        }
        JsonObject profile = new JsonObject();
        profile.add("created", user.get("created"));
        profile.add("attributes", attributes);
        JsonObject answer = new JsonObject();
        answer.add("userProfile", profile);
        return answer;
    }

    /** The user as the app's login answers carry it (udetail); the vuid is the referral code. */
    private static JsonObject userDetail(JsonObject user) {
        JsonObject detail = new JsonObject();
        String[][] names = {{"legacy_uid", "user_id"}, {"first_name", "user_name"}, {"legacy_referral_code", "vuid"}, {"email_address", "email_id"}, {"mobile_number", "mobile_number"}};
        for (String[] name : names) if (user.has(name[0])) detail.addProperty(name[1], user.get(name[0]).getAsString().replaceFirst("^\\+", ""));
        return detail;
    }

    private static JsonObject loginAnswer(String status, String action, String message, String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (action != null) answer.addProperty("action", action);
        answer.addProperty("msg", message);
        if (data != null) answer.addProperty("data", data);
        return answer;
    }

    /** The users of users.json, read once; registrations and password changes are kept here. */
    private synchronized List<JsonObject> users() throws IOException {
        if (users == null) {
            users = new ArrayList<>();
            JsonElement stored = read(data.resolve("users.json"));
            if (stored != null) stored.getAsJsonArray().forEach(user -> users.add(user.getAsJsonObject()));
        }
        return users;
    }

    /** The stored user that one of [given]'s values (its password aside) names, or null. */
    private JsonObject user(Map<String, String> given) throws IOException {
        for (JsonObject user : users()) {
            for (Map.Entry<String, String> value : given.entrySet()) {
                if (!value.getKey().equals("password") && names(user, value.getValue())) return user;
            }
        }
        return null;
    }

    private JsonObject userWith(String key, String value) throws IOException {
        for (JsonObject user : users()) if (value != null && user.has(key) && user.get(key).getAsString().equals(value)) return user;
        return null;
    }

    /** Whether [value] is one of the user's identifiers; a mobile number matches with or without its "+". */
    private static boolean names(JsonObject user, String value) {
        for (String key : new String[] {"email", "email_address", "mobile", "mobile_number", "username", "user_name", "phone", "legacy_referral_code"}) {
            if (user.has(key) && plain(user.get(key).getAsString()).equals(plain(value))) return true;
        }
        return false;
    }

    /** The player that [usrid] (Base64 of a user's id or vuid, or a device id) names: the user's guid, else the id itself. */
    private String player(String usrid) throws IOException {
        String id = decode(usrid);
        JsonObject user = user(Map.of("id", id));
        if (user == null) user = userWith("legacy_uid", id);
        return user != null ? user.get("guid").getAsString() : id;
    }

    private static String plain(String identifier) {
        return identifier == null ? "" : identifier.trim().replaceFirst("^\\+", "").toLowerCase(Locale.ROOT);
    }

    private static String decode(String base64) {
        return base64 == null ? null : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** What a path of [kind] in signin.json (a pattern whose group names it: a collection, a scratch card) asks about, or null. */
    private static String access(JsonObject account, String kind, String path) {
        if (!account.has(kind)) return null;
        for (JsonElement pattern : account.getAsJsonArray(kind)) {
            Matcher matcher = Pattern.compile(pattern.getAsString()).matcher(path);
            if (matcher.matches()) return matcher.group(1);
        }
        return null;
    }

    private static boolean listed(JsonObject account, String kind, String path) {
        return account.has(kind) && contains(account.getAsJsonArray(kind), path);
    }

    /**
     * data/PATH when it is a file, else data/PATH/VALUE.json for the first query value that has one
     * (slug, id, ...), else data/PATH.json, else data/PATH/index.json.
     */
    private JsonElement find(String path, Map<String, String> query) throws IOException {
        Path base = data.resolve(path.startsWith("/") ? path.substring(1) : path);
        JsonElement exact = read(base);
        if (exact != null) return exact;
        for (String value : query.values()) {
            // A slug may name a page below a section ("horoscope/rasipalan"): a file in a folder.
            if (value.matches("[\\w.,-]+(/[\\w.,-]+)*") && !value.contains("..")) {
                JsonElement found = read(base.resolve(value + ".json"));
                if (found != null) return found;
            }
        }
        JsonElement found = read(Paths.get(base + ".json"));
        return found != null ? found : read(base.resolve("index.json"));
    }

    /**
     * Applies a search word (q: the items whose text holds it, in any case), then offset and limit,
     * to the document's list: the document itself or its first array field.
     */
    private static JsonElement page(JsonElement document, Map<String, String> query) {
        document = within(document, query);
        if (!query.containsKey("limit") && !query.containsKey("offset") && !query.containsKey("q")) return document;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        String word = query.containsKey("q") ? query.get("q").toLowerCase(Locale.ROOT) : null;
        JsonElement copy = document.deepCopy();
        if (copy.isJsonArray()) return slice(matching(copy.getAsJsonArray(), word), offset, limit);
        if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : copy.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    entry.setValue(slice(matching(entry.getValue().getAsJsonArray(), word), offset, limit));
                    break;
                }
            }
        }
        return copy;
    }

    /**
     * Drops the items, at any depth, whose FIELD falls outside a FIELD-after / FIELD-before window
     * of the query (e.g. collection-date-after=...&collection-date-before=...).
     */
    private static JsonElement within(JsonElement document, Map<String, String> query) {
        if (query.keySet().stream().noneMatch(key -> key.endsWith("-after") || key.endsWith("-before"))) return document;
        JsonElement copy = document.deepCopy();
        query.forEach((key, value) -> {
            if (!key.endsWith("-after") && !key.endsWith("-before")) return;
            String field = key.substring(0, key.lastIndexOf('-'));
            long bound = Long.parseLong(value);
            removeOutside(copy, field, bound, key.endsWith("-after"));
        });
        return copy;
    }

    private static void removeOutside(JsonElement element, String field, long bound, boolean after) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = array.size() - 1; i >= 0; i--) {
                JsonElement item = array.get(i);
                if (item.isJsonObject() && item.getAsJsonObject().has(field)) {
                    long at = item.getAsJsonObject().get(field).getAsLong();
                    if (after ? at < bound : at > bound) array.remove(i);
                }
            }
            array.forEach(item -> removeOutside(item, field, bound, after));
        } else if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(entry -> removeOutside(entry.getValue(), field, bound, after));
        }
    }

    private static JsonArray matching(JsonArray array, String word) {
        if (word == null) return array;
        JsonArray result = new JsonArray();
        for (JsonElement item : array) if (item.toString().toLowerCase(Locale.ROOT).contains(word)) result.add(item);
        return result;
    }

    private static JsonArray slice(JsonArray array, int offset, int limit) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(offset, 0); i < array.size() && result.size() < limit; i++) result.add(array.get(i));
        return result;
    }

    private static JsonElement read(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static JsonElement parseBody(String body, String contentType) {
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            JsonObject form = new JsonObject();
            parseQuery(body).forEach(form::addProperty);
            return form;
        }
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            String key = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8);
            query.put(key, at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) if (element.getAsString().equals(value)) return true;
        return false;
    }

    private static JsonElement success(JsonElement posted) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", posted);
        return answer;
    }

    private static JsonElement error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/api/data");
        start(port, data);
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath());
    }
}
