/*
 * Stand-in for the app's backend (the real service can't be had), for local runs and tests.
 * One small HTTPS server (JDK only) answers every https://*.example endpoint the app calls;
 * the build's hosts file points those names at 127.0.0.1 and its self-signed certificate (the keystore
 * this server loads) is the tests' trust store. Every reply is computed from the request and the
 * in-memory state (users, sessions, devices, posts, realplexor events, chart results), which a run or a
 * test gives through the methods below. Pages that only a WebView loads are not served.
 * Run: java backend.Backend [port [keystore.p12 [seed.json]]]   (defaults: 443, target/backend/keystore.p12)
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    /** Every host the app names; the build's certificate (SAN) and hosts file list the same. */
    public static final String[] HOSTS = {"betting-service.example", "sportsapp.example", "service.example",
            "app.example", "api.example", "vendor.example", "betfeed.example"};
    /** The feed, realplexor-poll and chart endpoints (all on betting-service.example), as PicksFragment and ChartFragment call them. */
    public static final String FEED = "/vipclub/ajax/livebets_posts.php", REALPLEXOR = "/vipclub/ajax/realplexor.php",
            CHART = "/vipclub/ajax/livebets_chart.php";
    static final long DAY = 86_400_000L;

    // Settings the server holds (system properties backend.price, backend.priceSpecial, backend.directPay).
    public volatile String price = System.getProperty("backend.price", "6.99");
    public volatile String specialPrice = System.getProperty("backend.priceSpecial", "2.99");
    public volatile boolean directPay = Boolean.parseBoolean(System.getProperty("backend.directPay", "true"));
    public volatile int periodDays = 7;
    public volatile String directLink = "https://service.example/vipclub/livebets_app/subscription.php?uid=";
    public final List<String> products = new ArrayList<>(List.of("livebets_week", "livebets_week_special"));

    public static final class User {
        public final int id;
        public final String email;
        public String password, firstName, lastName, subType = "", purchaseToken = "", productId = "", price = "";
        /** Subscription end (ms); renewing = it runs on (false once cancelled). A direct one past its end that
         *  still renews is one whose card payment failed (login error 3, which offers to unsubscribe). */
        public long until;
        public boolean renewing, banned;

        User(int id, String email, String password, String firstName, String lastName) {
            this.id = id; this.email = email; this.password = password; this.firstName = firstName; this.lastName = lastName;
        }

        public boolean active() { return until > System.currentTimeMillis(); }

        /** type "google" or "direct"; days may be negative for a subscription that has run out. */
        public User subscribe(String type, int days) {
            subType = type; until = System.currentTimeMillis() + days * DAY; renewing = true;
            return this;
        }

        String name() { return (firstName + " " + lastName).trim(); }
    }

    public static final class Device {
        public final String token;
        public String app = "", lang = "", referrer = "";
        public User user;
        public int registrations;

        Device(String token) { this.token = token; }
    }

    /** One request as received: host, path (no trailing slash), Cookie header and form/JSON/query params. */
    public static final class Req {
        public final String host, path, cookie;
        public final Map<String, String> params;

        Req(String host, String path, String cookie, Map<String, String> params) {
            this.host = host; this.path = path; this.cookie = cookie; this.params = params;
        }
    }

    private interface Route { Object answer(Call c) throws Exception; }

    private final int port;
    private final String keystore;
    private SSLServerSocket server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private final List<String[]> results = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, Req> last = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Object[]> overrides = new HashMap<>();
    private long postSeq;

    /** Port from backend.port (443); keystore from backend.keystore, else the tests' javax.net.ssl.trustStore. */
    public Backend() {
        this(Integer.getInteger("backend.port", 443), defaultKeystore());
    }

    public Backend(int port, String keystore) {
        this.port = port;
        this.keystore = keystore;
        routes.put("betting-service.example/vipclub/livebets_android_app.php", this::registerDevice);
        routes.put("api.example/ajax/firebase_token_changed.php", this::tokenChanged);
        routes.put("service.example/vipclub/do_login.php", this::login);
        routes.put("service.example/vipclub/ajax/forgot_password_app.php", this::forgotPassword);
        routes.put("app.example/ajax/stripe_reg_ajax.php", c -> register(c, "direct"));
        routes.put("app.example/ajax/google_reg_ajax.php", c -> register(c, "google"));
        routes.put("service.example/ajax/livebets_google_reg_ajax.php", this::googleReg);
        routes.put("service.example/ajax/app_unsubscribe.php", this::unsubscribe);
        routes.put("service.example/ajax/subscription_ajax.php", this::subscription);
        routes.put("sportsapp.example/ajax/livebets_google_actions.php", this::googleAction);
        routes.put("betting-service.example" + FEED, this::feed);
        routes.put("betting-service.example" + REALPLEXOR, this::realplexor);
        routes.put("betting-service.example" + CHART, this::chart);
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 443),
                args.length > 1 ? args[1] : defaultKeystore());
        if (args.length > 2) b.load(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        b.start();
        System.out.println("Backend stand-in on https://127.0.0.1:" + b.port + " for " + String.join(", ", HOSTS));
        Thread.currentThread().join(); // serves until the process ends; in-process users call start()/stop()
    }

    // ---- lifecycle --------------------------------------------------------------------------------------

    static String defaultKeystore() {
        String tests = System.getProperty("javax.net.ssl.trustStore", "target/backend/keystore.p12");
        return System.getProperty("backend.keystore", tests);
    }

    public synchronized Backend start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        SSLServerSocket listening = server;
        threads.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    threads.execute(() -> serve(s));
                } catch (IOException | RuntimeException closed) {
                    // stop() closed the socket
                }
            }
        });
        executor = threads;
        return this;
    }

    public synchronized void stop() throws IOException {
        if (server != null) { server.close(); executor.shutdownNow(); server = null; }
    }

    // ---- input and state for runs and tests ---------------------------------------------------------------

    public synchronized User addUser(String email, String password, String firstName, String lastName) {
        User u = new User(users.size() + 1, email, password, firstName, lastName);
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    public synchronized User user(String email) { return users.get(email.toLowerCase(Locale.ROOT)); }

    /** The user whose session the given Cookie header (or "PHPSESSID=...; path=/" as the app stores it) names. */
    public synchronized User sessionUser(String cookie) { return sessions.get(sid(cookie)); }

    public synchronized Device device(String token) { return devices.get(token); }

    /** Adds a feed post (post_type, sport, ... as the app reads them); an "id" is given when it has none. */
    public synchronized long addPost(JSONObject post) throws JSONException {
        if (!post.has("id")) post.put("id", ++postSeq); else postSeq = Math.max(postSeq, post.optLong("id"));
        posts.add(post);
        return post.getLong("id");
    }

    /** Adds a realplexor event; data = {"sport": ..., "poss_bets": [...]}. Returns its id. */
    public synchronized int addRealplexorEvent(JSONObject data) throws JSONException {
        events.add(new JSONObject().put("id", events.size() + 1).put("data", data));
        return events.size();
    }

    /** One settled bet for chart `chart` (a measure as "profit", or a whole key as "profit_week"): league, date
     *  yyyy-MM-dd, bet name (as "Over__2_5"), won or lost. */
    public synchronized void addChartResult(String chart, String league, String date, String bet, boolean won) {
        results.add(new String[] {chart, league, LocalDate.parse(date).toString(), bet, won ? "1" : "0"});
    }

    /** Emails a password reset went to. */
    public synchronized List<String> mails() { return new ArrayList<>(mails); }

    public synchronized Req lastRequest(String path) { return last.get(trim(path)); }

    public synchronized Map<String, String> lastParams(String path) {
        Req r = last.get(trim(path));
        return r == null ? null : r.params;
    }

    public synchronized int requestCount(String path) { return counts.getOrDefault(trim(path), 0); }

    /** Until cleared, the path answers this status and raw body (e.g. 500, or 200 with a non-JSON page). */
    public synchronized void override(String path, int status, String body) {
        overrides.put(trim(path), new Object[] {status, body});
    }

    public synchronized void clearOverride(String path) { overrides.remove(trim(path)); }

    /** Seed document: {"users":[{email,password,first_name,last_name,sub,days,purchaseToken,productId}],
     *  "posts":[...], "realplexor":[...], "chart":[{chart,league,date,bet,won}]}. */
    public synchronized void load(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        for (JSONObject u : items(o, "users")) {
            User user = addUser(u.getString("email"), u.getString("password"), u.optString("first_name"), u.optString("last_name"));
            if (!u.optString("sub").isEmpty()) user.subscribe(u.getString("sub"), u.optInt("days", periodDays));
            user.purchaseToken = u.optString("purchaseToken");
            user.productId = u.optString("productId");
        }
        for (JSONObject post : items(o, "posts")) addPost(post);
        for (JSONObject event : items(o, "realplexor")) addRealplexorEvent(event);
        for (JSONObject r : items(o, "chart")) {
            addChartResult(r.getString("chart"), r.getString("league"), r.getString("date"), r.getString("bet"), r.getBoolean("won"));
        }
    }

    private static List<JSONObject> items(JSONObject o, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---- HTTP -----------------------------------------------------------------------------------------------

    /** One call being answered: its request, the language asked for, and a cookie to set. */
    private final class Call {
        final Req req;
        final boolean es;
        String setCookie;

        Call(Req req) { this.req = req; this.es = "es".equals(req.params.get("lang")); }

        String p(String key) { return req.params.getOrDefault(key, "").trim(); }

        User user() { return sessions.get(sid(req.cookie)); }

        String t(String key, Object... args) { return String.format(Locale.ROOT, TEXT.get(key)[es ? 1 : 0], args); }
    }

    /**
     * One request per connection (the reply says Connection: close). Written on a plain socket rather than
     * com.sun.net.httpserver, which rewrites header names ("Set-cookie"); the app looks for "Set-Cookie".
     */
    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            Call call = null;
            Object reply;
            int status = 200;
            try {
                URI uri = new URI(line[1]);
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(uri.getRawQuery(), params);
                if (body.trim().startsWith("{")) { // JsonObjectRequest bodies; StringRequest sends a form
                    JSONObject o = new JSONObject(body);
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        params.put(k, String.valueOf(o.get(k)));
                    }
                } else {
                    parseForm(body, params);
                }
                String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                Req req = new Req(host, trim(uri.getPath()), headers.get("cookie"), params);
                call = new Call(req);
                Route route = routes.get(host + req.path);
                synchronized (this) {
                    last.put(req.path, req);
                    counts.merge(req.path, 1, Integer::sum);
                    Object[] o = overrides.get(req.path);
                    if (o != null) { status = (Integer) o[0]; reply = o[1]; }
                    else if (route == null) { status = 404; reply = "Not found: " + host + req.path; }
                    else reply = route.answer(call);
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = e;
            }
            byte[] text = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            boolean json = reply instanceof JSONObject || reply instanceof JSONArray;
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: " + (json ? "application/json" : "text/html") + "; charset=utf-8"
                    + "\r\nContent-Length: " + text.length
                    + (call != null && call.setCookie != null ? "\r\nSet-Cookie: " + call.setCookie : "")
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(text);
            out.flush();
        } catch (Exception e) {
            System.err.println("backend: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String sid(String cookie) {
        Matcher m = Pattern.compile("(?:^|;)\\s*PHPSESSID=([^;\\s]+)").matcher(String.valueOf(cookie));
        return m.find() ? m.group(1) : "";
    }

    private static JSONObject j(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static int bit(boolean b) { return b ? 1 : 0; }

    /** The app reads these dates as yyyy-MM-dd HH:mm:ss in the EST zone. */
    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("EST"));
        return f.format(new Date(ms));
    }

    // ---- endpoints ------------------------------------------------------------------------------------------

    private User auth(String email, String password) {
        User u = users.get(email.toLowerCase(Locale.ROOT));
        return u != null && u.password.equals(password) ? u : null;
    }

    private User byToken(String token) {
        for (User u : users.values()) if (!token.isEmpty() && u.purchaseToken.equals(token)) return u;
        return null;
    }

    /** The subscription flags MainActivity and the login reply store. */
    private JSONObject flags(JSONObject o, User u) throws JSONException {
        boolean direct = u != null && u.subType.equals("direct") && u.renewing;
        return o.put("sub_google", bit(u != null && u.subType.equals("google"))).put("sub_direct", bit(direct))
                .put("sub_direct_link", direct ? directLink + u.id : "");
    }

    /** MainActivity.sendRegistrationToServer: device_token, device_app, oper=3, lang, [referrerUrl]; Cookie. */
    private Object registerDevice(Call c) throws Exception {
        if (c.p("device_token").isEmpty()) return j("error", 1, "msg", c.t("no_token"));
        Device d = devices.computeIfAbsent(c.p("device_token"), Device::new);
        d.app = c.p("device_app");
        d.lang = c.p("lang");
        d.registrations++;
        if (!c.p("referrerUrl").isEmpty()) d.referrer = c.p("referrerUrl");
        User u = c.user();
        if (u != null) d.user = u;
        boolean in = u != null && u.active() && !u.banned;
        return flags(j("contract_price", price, "contract_price_special", specialPrice, "direct_pay", bit(directPay),
                "lb_access", bit(in), "is_logged_in", bit(in)), u);
    }

    /** FirebaseListener.TokenChangedRequest: old_token, new_token, device_app, lang. */
    private Object tokenChanged(Call c) throws Exception {
        if (c.p("new_token").isEmpty()) return j("error", 1, "msg", c.t("no_token"));
        Device old = devices.remove(c.p("old_token")), d = new Device(c.p("new_token"));
        if (old != null) { d.user = old.user; d.referrer = old.referrer; d.registrations = old.registrations; }
        d.app = c.p("device_app");
        d.lang = c.p("lang");
        devices.put(d.token, d);
        return j("error", 0, "known", bit(old != null));
    }

    /** LoginRequest: emailaddress, password, device_app, json_result, lang. Success sets PHPSESSID. */
    private Object login(Call c) throws Exception {
        User u = auth(c.p("emailaddress"), c.p("password"));
        if (u == null) return j("success", 0, "error", 1, "msg", c.t("bad_login"));
        if (u.banned) return j("success", 0, "error", 5, "msg", c.t("banned"));
        if (!u.active()) {
            boolean unpaid = u.subType.equals("direct") && u.renewing;
            return j("success", 0, "error", unpaid ? 3 : 2, "sub_google", bit(u.subType.equals("google")),
                    "sub_stripe", bit(unpaid),
                    "msg", c.t(unpaid ? "unpaid" : u.subType.isEmpty() ? "no_sub" : "expired"));
        }
        byte[] b = new byte[13];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), u);
        c.setCookie = "PHPSESSID=" + sid + "; path=/";
        return flags(j("success", 1, "error", 0, "userName", u.name()), u);
    }

    /** ForgotPasswordRequest: email, lang. */
    private Object forgotPassword(Call c) throws Exception {
        User u = users.get(c.p("email").toLowerCase(Locale.ROOT));
        if (u == null) return j("error", 1, "msg", c.t("unknown_email", c.p("email")));
        mails.add(u.email);
        return j("error", 0, "msg", c.t("reset_sent", u.email));
    }

    private List<String> checkForm(Call c) {
        List<String> e = new ArrayList<>();
        if (c.p("first_name").isEmpty()) e.add(c.t("need_first"));
        if (c.p("last_name").isEmpty()) e.add(c.t("need_last"));
        if (!c.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) e.add(c.t("bad_email"));
        if (c.p("p1").length() < 6) e.add(c.t("short_password"));
        else if (c.req.params.containsKey("p2") && !c.p("p1").equals(c.p("p2"))) e.add(c.t("password_mismatch"));
        return e;
    }

    private List<String> checkCard(Call c) {
        if (!directPay) return List.of(c.t("no_card_pay"));
        List<String> e = new ArrayList<>();
        String n = c.p("number").replaceAll("[\\s-]", "");
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (!n.matches("\\d{13,19}") || sum % 10 != 0) e.add(c.t("bad_card"));
        Matcher m = Pattern.compile("(\\d{2})/?(\\d{2})").matcher(c.p("date"));
        int month = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        if (month < 1 || month > 12) e.add(c.t("bad_date"));
        else if (YearMonth.of(2000 + Integer.parseInt(m.group(2)), month).isBefore(YearMonth.now())) {
            e.add(c.t("card_expired"));
        }
        if (!c.p("code").matches("\\d{3,4}")) e.add(c.t("bad_code"));
        return e;
    }

    private List<String> checkPurchase(Call c) {
        if (c.p("purchaseToken").isEmpty() || !products.contains(c.p("subscriptionId"))) return List.of(c.t("bad_purchase"));
        User owner = byToken(c.p("purchaseToken"));
        return owner == null || owner.email.equalsIgnoreCase(c.p("email")) ? List.of() : List.of(c.t("token_used"));
    }

    private void subscribe(User u, String type, Call c) {
        u.subscribe(type, periodDays);
        u.price = c.p("special").matches("1|true") ? specialPrice : price;
        if (type.equals("google")) { u.purchaseToken = c.p("purchaseToken"); u.productId = c.p("subscriptionId"); }
        Device d = devices.get(c.p("device_token"));
        if (d != null) d.user = u;
    }

    /**
     * Register stage 1 and 2 (JSON): first_name, last_name, email, p1, p2, device_token, lang, special, stage;
     * stage 2 by card (stripe URL) adds number, date (MM/YY), code; by Google adds packageName, subscriptionId,
     * purchaseToken.
     */
    private Object register(Call c, String type) throws Exception {
        List<String> err = checkForm(c);
        User u = users.get(c.p("email").toLowerCase(Locale.ROOT));
        boolean stage2 = c.p("stage").equals("2"), exists = u != null, banned = exists && u.banned;
        if (err.isEmpty() && exists && u.active() && !banned) {
            boolean google = u.subType.equals("google");
            return j("error", google ? 4 : 5, "error_msg", new JSONArray().put(c.t(google ? "has_google" : "has_direct")),
                    "user_exists", 1, "user_banned", 0);
        }
        if (err.isEmpty() && stage2) {
            if (exists) err.add(c.t(banned ? "banned" : "user_exists"));
            else err.addAll(type.equals("direct") ? checkCard(c) : checkPurchase(c));
        }
        if (!err.isEmpty() || !stage2) {
            return j("error", bit(!err.isEmpty()), "error_msg", new JSONArray(err),
                    "user_exists", bit(exists), "user_banned", bit(banned));
        }
        u = addUser(c.p("email"), c.p("p1"), c.p("first_name"), c.p("last_name"));
        subscribe(u, type, c);
        if (type.equals("google")) return j("error", 0, "msg", c.t("registered_google"));
        return j("error", 0, "msg", c.t("registered_direct", u.price), "sub_direct_link", directLink + u.id);
    }

    /** PurchaseRegisterRequest (JSON): email, p1, device_token, packageName, subscriptionId, purchaseToken, stage, lang. */
    private Object googleReg(Call c) throws Exception {
        User u = auth(c.p("email"), c.p("p1"));
        List<String> err = u == null ? List.of(c.t("bad_login")) : u.banned ? List.of(c.t("banned")) : checkPurchase(c);
        if (!err.isEmpty()) return j("error", 1, "success", 0, "msg", err.get(0), "error_msg", new JSONArray(err));
        subscribe(u, "google", c);
        return flags(j("error", 0, "success", 1, "msg", c.t("resubscribed"), "userName", u.name()), u);
    }

    /** UnsubscribeRequest (login screen): email, pswd, device_app, lang. Ends a running card subscription. */
    private Object unsubscribe(Call c) throws Exception {
        User u = auth(c.p("email"), c.p("pswd"));
        if (u == null) return j("error", 1, "msg", c.t("bad_login"));
        if (!u.subType.equals("direct") || !u.renewing) return j("error", 1, "msg", c.t("no_direct"));
        u.renewing = false;
        return j("error", 0, "msg", c.t("unsubscribed"));
    }

    /** SubscriptionRequest (settings page): oper=1, lang; Cookie names the user. */
    private Object subscription(Call c) throws Exception {
        User u = c.user();
        if (u == null) return j("error", 1, "error_msg", c.t("not_logged"));
        if (!c.p("oper").equals("1")) return j("error", 1, "error_msg", c.t("unknown_oper"));
        if (!u.subType.equals("direct") || !u.renewing) return j("error", 1, "error_msg", c.t("no_direct"));
        u.renewing = false;
        return j("error", 0, "msg", c.t("cancelled"), "date", date(u.until));
    }

    /** InfoFragment.sendPurchaseRequest (JSON): packageName, subscriptionId, purchaseToken, oper cancel|revoke, lang. */
    private Object googleAction(Call c) throws Exception {
        User u = byToken(c.p("purchaseToken"));
        if (u == null || !u.subType.equals("google")) return j("error", 1, "error_msg", c.t("no_google"));
        if (c.p("oper").equals("cancel")) {
            if (!u.renewing) return j("error", 1, "error_msg", c.t("already_cancelled"));
            u.renewing = false;
            return j("error", 0, "msg", c.t("cancelled"), "date", date(u.until));
        }
        if (!c.p("oper").equals("revoke")) return j("error", 1, "error_msg", c.t("unknown_oper"));
        u.renewing = false;
        u.until = System.currentTimeMillis();
        return j("error", 0, "msg", c.t("revoked"), "date", date(u.until));
    }

    /** Feed: sport (ALL or a sport; posts of sport ALL always pass), optional since (post id) -> {"posts":[...]}. */
    private Object feed(Call c) throws Exception {
        String sport = c.p("sport").isEmpty() ? "ALL" : c.p("sport");
        long since = c.p("since").matches("\\d+") ? Long.parseLong(c.p("since")) : -1;
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) {
            String s = p.optString("sport", "ALL");
            if ((sport.equals("ALL") || s.equals("ALL") || s.equals(sport)) && p.optLong("id") > since) out.put(p);
        }
        return j("posts", out);
    }

    /** Realplexor: events after `since` (an event id) or else after the last one this `client` was sent. */
    private Object realplexor(Call c) throws Exception {
        String client = c.p("client");
        int from = c.p("since").matches("\\d+") ? Integer.parseInt(c.p("since")) : cursors.getOrDefault(client, 0);
        JSONArray out = new JSONArray();
        for (int i = from; i < events.size(); i++) out.put(events.get(i));
        cursors.put(client, events.size());
        return out;
    }

    /**
     * Chart: chart, the key the app sends, "<measure>_<period>" (profit_week, winrate_year): the results of that
     * measure (or given for that very key) from one week, month or year back to today. Per league with a result
     * in the period: every date on which any league has one -> its running win share (0..1) up to that date, 0
     * before its first; when no league has one, each league is [] (the app draws nothing);
     * stats: league -> [{name, win_cnt, loss_cnt}] per bet name.
     */
    private Object chart(Call c) throws Exception {
        String key = c.p("chart");
        LocalDate now = LocalDate.now();
        String from = key.endsWith("_week") ? now.minusWeeks(1).toString() : key.endsWith("_month")
                ? now.minusMonths(1).toString() : key.endsWith("_year") ? now.minusYears(1).toString() : "";
        Map<String, TreeMap<String, int[]>> byDate = new LinkedHashMap<>();
        Map<String, TreeMap<String, int[]>> byBet = new LinkedHashMap<>();
        for (String[] r : results) {
            if (!r[0].equals(key) && !key.startsWith(r[0] + "_")) continue;
            TreeMap<String, int[]> dates = byDate.computeIfAbsent(r[1], k -> new TreeMap<>());
            if (r[2].compareTo(from) < 0) continue;
            int column = r[4].equals("1") ? 0 : 1;
            dates.computeIfAbsent(r[2], k -> new int[2])[column]++;
            byBet.computeIfAbsent(r[1], k -> new TreeMap<>()).computeIfAbsent(r[3], k -> new int[2])[column]++;
        }
        TreeSet<String> days = new TreeSet<>();
        byDate.values().forEach(dates -> days.addAll(dates.keySet()));
        JSONObject chart = new JSONObject(), stats = new JSONObject();
        for (Map.Entry<String, TreeMap<String, int[]>> league : byDate.entrySet()) {
            if (league.getValue().isEmpty()) {
                if (days.isEmpty()) chart.put(league.getKey(), new JSONArray());
                continue;
            }
            JSONObject points = new JSONObject();
            int wins = 0, all = 0;
            for (String day : days) {
                int[] d = league.getValue().getOrDefault(day, new int[2]);
                wins += d[0];
                all += d[0] + d[1];
                points.put(day, all == 0 ? 0 : Math.round(10000.0 * wins / all) / 10000.0);
            }
            chart.put(league.getKey(), points);
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, int[]> b : byBet.get(league.getKey()).entrySet()) {
                rows.put(j("name", b.getKey(), "win_cnt", b.getValue()[0], "loss_cnt", b.getValue()[1]));
            }
            stats.put(league.getKey(), rows);
        }
        return j("chart", chart, "stats", stats);
    }

    // ---- reply texts (en, es) ------------------------------------------------------------------------------

    private static final Map<String, String[]> TEXT = new HashMap<>();

    private static void text(String key, String en, String es) { TEXT.put(key, new String[] {en, es}); }

    static {
        text("no_token", "No device token.", "Falta el token del dispositivo.");
        text("bad_login", "Wrong email or password.", "Correo electrónico o contraseña incorrectos.");
        text("banned", "This account is blocked.", "Esta cuenta está bloqueada.");
        text("no_sub", "You have no subscription.", "No tienes ninguna suscripción.");
        text("expired", "Your subscription has expired.", "Tu suscripción ha caducado.");
        text("unpaid", "The last payment of your card subscription failed.", "El último pago de tu suscripción con tarjeta ha fallado.");
        text("unknown_email", "No account uses the email %s.", "Ninguna cuenta usa el correo %s.");
        text("reset_sent", "We have sent password reset instructions to %s.", "Hemos enviado a %s las instrucciones para restablecer la contraseña.");
        text("need_first", "Enter your first name", "Introduce tu nombre");
        text("need_last", "Enter your last name", "Introduce tus apellidos");
        text("bad_email", "Enter a valid email", "Introduce un correo electrónico válido");
        text("short_password", "The password needs at least 6 characters", "La contraseña necesita al menos 6 caracteres");
        text("password_mismatch", "The passwords do not match", "Las contraseñas no coinciden");
        text("has_google", "You already have a Google Play subscription. Please log in.", "Ya tienes una suscripción de Google Play. Inicia sesión.");
        text("has_direct", "You already have a card subscription. Please log in.", "Ya tienes una suscripción con tarjeta. Inicia sesión.");
        text("user_exists", "An account with this email already exists", "Ya existe una cuenta con este correo");
        text("no_card_pay", "Card payments are not available", "Los pagos con tarjeta no están disponibles");
        text("bad_card", "The card number is not valid", "El número de tarjeta no es válido");
        text("bad_date", "The expiry date is not valid", "La fecha de caducidad no es válida");
        text("card_expired", "The card has expired", "La tarjeta ha caducado");
        text("bad_code", "The security code is not valid", "El código de seguridad no es válido");
        text("bad_purchase", "The Google Play purchase could not be verified", "No se pudo verificar la compra de Google Play");
        text("token_used", "This purchase belongs to another account", "Esta compra pertenece a otra cuenta");
        text("registered_direct", "Registration complete. Your card will be charged %s per week. Please log in.",
                "Registro completado. Se cargarán %s por semana a tu tarjeta. Inicia sesión.");
        text("registered_google", "Registration complete. Your Google Play subscription is active. Please log in.",
                "Registro completado. Tu suscripción de Google Play está activa. Inicia sesión.");
        text("resubscribed", "Your subscription is active again.", "Tu suscripción vuelve a estar activa.");
        text("unsubscribed", "Your card subscription was cancelled.", "Tu suscripción con tarjeta ha sido cancelada.");
        text("not_logged", "Please log in first.", "Primero inicia sesión.");
        text("unknown_oper", "Unknown operation.", "Operación desconocida.");
        text("no_direct", "You have no running card subscription.", "No tienes ninguna suscripción con tarjeta activa.");
        text("no_google", "No Google Play subscription matches this purchase.", "Ninguna suscripción de Google Play corresponde a esta compra.");
        text("already_cancelled", "This subscription is already cancelled.", "Esta suscripción ya está cancelada.");
        text("cancelled", "Your subscription was cancelled. It stays active until ", "Tu suscripción ha sido cancelada. Sigue activa hasta el ");
        text("revoked", "Your subscription was revoked on ", "Tu suscripción fue revocada el ");
    }
}
