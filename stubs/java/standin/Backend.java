/*
 * Stand-in backend for the machine health app. None of the real hosts can be had, so this one
 * program stands in for all three of them:
 *   - the company server (plain HTTP, port from args[0], default 8080):
 *       /{wsName}/{wsPath}/executeAppCMD.xhtml   the app's commands (login, getFactories, ...)
 *       /{wsName}/{wsPath}/newUploadFile.xhtml   multipart uploads (database backups)
 *   - config.example (HTTPS, port 443):  /mech/server-details.emc
 *   - portal.example (HTTPS, port 443):  /WebPortal/faces/reports/{Fault,Current,Production}Report.xhtml
 * The two names reach this machine through stubs/hosts (-Djdk.net.hosts.file) and are served with
 * the self-signed certificate in stubs/standin.p12 (password "standin").
 *
 * Every answer is worked out from the data file (system property backend.data, default
 * stubs/backend-data.json) and the request. An upload's file is entry "0" of the zip stream the app
 * wraps it in; it is kept under backend.uploads (default target/uploads) as module/fileName. Test use: Backend b = Backend.start(0); b.port(); b.stop().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds the parsed data file and the live login sessions, and answers on two servers that share
 * one thread pool. The plain HTTP server sends every path through companyServer, which hands
 * uploads to upload and everything else to command. The HTTPS server sends every path through
 * secureHosts, which serves the server listing or builds an HTML report. Every reply, including
 * failures, goes out through serve.
 */
public final class Backend {

    public static final int HTTPS_PORT = 443;
    /**
     * The order of rows in getMachineHealth and of names in an "Over limit:" status; each name
     * must have an entry in the data file's healthTypes and in every reading's values, since
     * type() throws when a name has no entry.
     */
    static final List<String> HEALTH_TYPES = List.of("CH4", "Traction", "Conveyor", "Cutter", "Pump", "Fan",
            "M-Volt", "Gather", "Water Pres", "Water Flow", "Dust");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Accepts one- or two-digit months and days, so both padded and unpadded atDate values parse.
     */
    static final DateTimeFormatter AT_DATE = DateTimeFormatter.ofPattern("uuuu-M-d");
    /**
     * Seconds are optional, so "7:05" parses as 07:05:00.
     */
    static final DateTimeFormatter AT_TIME = DateTimeFormatter.ofPattern("H:mm[:ss]");
    /**
     * A factory counts as Online when its latest reading is at most this long before the moment;
     * exactly 48 hours still counts (compareTo <= 0).
     */
    static final Duration ONLINE_WINDOW = Duration.ofHours(48);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- the data file -------------------------------------------------------------------

    static final class Data { List<HealthType> healthTypes; List<Company> companies; }
    /**
     * Gson fills these classes by field name from the data file.
     */
    static final class HealthType { String healthType, heading1, uom1, heading2, uom2, reportType; double limit; }
    static final class Company { String id, name, serverHost, serverPort; List<User> users; List<Factory> factories; }
    static final class User { String email, password, name; }
    static final class Factory { String factory, description; List<WorkCenter> workCenters; }
    static final class WorkCenter { String wc, description, machine; List<Reading> readings; }
    /**
     * The at field must follow STAMP (yyyy-MM-dd HH:mm:ss). It is parsed again on every call to
     * time(), so a bad value throws wherever a reading is compared or formatted. values maps a
     * health type name to its reading.
     */
    static final class Reading {
        String at, status; double meters, tonnes, cars, kpi; List<String> faults; Map<String, Double> values;
        LocalDateTime time() { return LocalDateTime.parse(at, STAMP); }
    }

    static Data load(Path file) throws IOException {
        Data d;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            d = GSON.fromJson(r, Data.class);
        }
        // Only faults gets a default, so later code can call isEmpty and size without null checks.
        // The companies, factories, workCenters and readings lists must all be present, or this
        // loop throws.
        for (Company c : d.companies) for (Factory f : c.factories) for (WorkCenter w : f.workCenters) for (Reading r : w.readings) {
            if (r.faults == null) r.faults = List.of();
        }
        return d;
    }

    // ---- state ---------------------------------------------------------------------------

    record Session(String company, String user) { }

    private final Data data;
    private final Path uploads;
    /**
     * Concurrent because exchanges run on pool threads. Sessions exist only in memory, so a
     * restart ends them all.
     */
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Written by handler threads and read by tests through List.copyOf snapshots.
     */
    private final List<Long> endedSessions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> passwordNotes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because a handler thread writes it and a test thread reads it.
     */
    private volatile Path lastUpload;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private Backend(Data data, Path uploads) {
        this.data = data;
        this.uploads = uploads;
    }

    // ---- public API ----------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // The hook stops both servers and the pool when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("[backend] company server on http://127.0.0.1:" + b.port()
                + ", config.example and portal.example on https port " + HTTPS_PORT + ", uploads in " + b.uploadsDir());
    }

    /** Starts HTTP on httpPort (0 picks a free port) and HTTPS on 443. */
    public static Backend start(int httpPort) throws Exception {
        // The system properties are read anew on each start, so tests can point each backend at
        // its own data, uploads folder or keystore.
        Data d = load(Path.of(System.getProperty("backend.data", "stubs/backend-data.json")));
        Backend b = new Backend(d, Path.of(System.getProperty("backend.uploads", "target/uploads")).toAbsolutePath());
        b.listen(httpPort, Path.of(System.getProperty("backend.keystore", "stubs/standin.p12")));
        return b;
    }

    /**
     * The TLS context is built first, so a bad keystore fails before any port is bound. Neither
     * server starts until both are bound, so a backend that fails to start never serves half its
     * hosts.
     */
    private void listen(int httpPort, Path keystore) throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // A cached pool gives each concurrent exchange its own thread. The threads are daemons, so
        // they do not keep the JVM alive.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        // A backlog of 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", ex -> serve(ex, this::companyServer));
        http.setExecutor(pool);
        // Binding 443 can fail, for example when the port is taken or needs privileges. The HTTP
        // server created above is then stopped and the pool shut down before the error is
        // rethrown.
        try {
            https = HttpsServer.create(new InetSocketAddress(HTTPS_PORT), 0);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw new IOException("cannot listen on https port " + HTTPS_PORT + ": " + e.getMessage(), e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, this::secureHosts));
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges, and shutdownNow interrupts
        // the handlers still running. The null checks let stop run even if listen never created a
        // server.
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** The HTTP port the company server listens on. */
    public int port() { return http.getAddress().getPort(); }

    /** The folder uploads land in, as module/fileName. */
    public Path uploadsDir() { return uploads; }

    /** The file the last successful upload was kept in, or null. */
    public Path lastUpload() { return lastUpload; }

    /** Session ids ended by APP_LOGOUT, in order. */
    public List<Long> endedSessions() { return List.copyOf(endedSessions); }

    /** One note per FOTGOT_PASSWORD for a known user: the e-mail address the details were sent to. */
    public List<String> passwordNotes() { return List.copyOf(passwordNotes); }

    // ---- HTTP plumbing -------------------------------------------------------------------

    record Reply(int code, String type, String body) {
        static Reply text(int code, String body) { return new Reply(code, "text/plain", body); }
        static Reply html(int code, String body) { return new Reply(code, "text/html", body); }
    }

    interface Handler { Reply handle(HttpExchange ex) throws Exception; }

    /**
     * Any handler exception becomes a 500 text reply carrying the exception's toString. An empty
     * body is announced with length -1, which tells HttpExchange there is no body (0 would mean
     * chunked). The exchange is closed in finally even when writing fails.
     */
    private static void serve(HttpExchange ex, Handler h) throws IOException {
        try {
            Reply r;
            try {
                r = h.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                r = Reply.text(500, "Server error: " + e);
            }
            byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=UTF-8");
            ex.sendResponseHeaders(r.code(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Query fields, then k=v&k=v body fields (whatever the content type), URL-decoded. */
    static Map<String, String> fields(String query, byte[] body) {
        // Insertion order is kept. A body field with the same name as a query field overwrites it,
        // so the body wins.
        Map<String, String> m = new LinkedHashMap<>();
        addFields(m, query);
        if (body != null && body.length > 0) addFields(m, new String(body, StandardCharsets.UTF_8).trim());
        return m;
    }

    private static void addFields(Map<String, String> m, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // The split is at the first '=' only. So "a=1&b&c=x=y" gives a→"1", b→"" and c→"x=y".
            // URLDecoder also turns '+' into a space.
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- the company server --------------------------------------------------------------

    private static final Pattern APP_PATH = Pattern.compile("/[^/]+/[^/]+/([^/]+)\\.xhtml");

    private Reply companyServer(HttpExchange ex) throws Exception {
        Matcher m = APP_PATH.matcher(ex.getRequestURI().getPath());
        // The path must have exactly three segments ending in .xhtml; the first two may be
        // anything. For example, /ws/app/executeAppCMD.xhtml gives the page executeAppCMD.
        if (!m.matches()) return Reply.text(404, "Not found: " + ex.getRequestURI().getPath());
        String page = m.group(1);
        if (page.equals("newUploadFile")) return upload(ex);
        // Uploads take the raw body above, so only here is the body parsed as k=v fields.
        Map<String, String> p = fields(ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
        // Debug mode puts the command in the path instead of CMD.
        String cmd = page.equals("executeAppCMD") ? p.getOrDefault("CMD", "") : page;
        System.out.println("[backend] " + ex.getRequestMethod() + " CMD=" + cmd + " compId=" + p.get("compId") + " sessionId=" + p.get("sessionId"));
        List<String> messages = new ArrayList<>();
        JsonElement inner;
        // A Refusal becomes an {"error": text} object that still goes out with HTTP 200, so the
        // app reads failures from the payload, not the status code.
        try {
            inner = command(cmd, p, messages);
        } catch (Refusal r) {
            inner = error(r.getMessage());
        }
        JsonObject envelope = new JsonObject();
        // The inner JSON is stored as a string, so the client parses twice, e.g.
        // {"response":"{\"sessionId\":123456.0}"}. A messages array is added only when the
        // factories command reported missing work centers.
        envelope.addProperty("response", GSON.toJson(inner));
        if (!messages.isEmpty()) {
            JsonArray a = new JsonArray();
            messages.forEach(a::add);
            envelope.add("messages", a);
        }
        return new Reply(200, "application/json", GSON.toJson(envelope));
    }

    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        Refusal(String message) { super(message); }
    }

    static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    /** A row from key, value pairs: numbers become JSON numbers, everything else a JSON string. */
    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number n) o.addProperty((String) kv[i], Math.round(n.doubleValue() * 100) / 100.0);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    /**
     * The only commands that need no session are login, APP_LOGOUT, FOTGOT_PASSWORD,
     * FETCH_RECEIPTS and the empty and unknown cases. Each Refusal thrown here is turned into an
     * error object by companyServer.
     */
    private JsonElement command(String cmd, Map<String, String> p, List<String> messages) throws Refusal {
        switch (cmd) {
            case "login": {
                Company c = company(p.get("compId"));
                User u = user(c, p.get("username"))
                        .filter(x -> x.password.equals(p.get("password")))
                        .orElseThrow(() -> new Refusal("Invalid email address or password."));
                long id; // random, so an id kept by the app from an earlier run is not reused
                // The id is drawn from 100000 inclusive to 10000000 exclusive. putIfAbsent retries
                // on a collision, so two live sessions never share an id.
                do id = ThreadLocalRandom.current().nextLong(100_000, 10_000_000);
                while (sessions.putIfAbsent(id, new Session(c.id, u.email)) != null);
                System.out.println("[backend] session " + id + " for " + u.email + " (" + c.id + ")");
                return row("sessionId", id);
            }
            case "APP_LOGOUT": {
                // An unknown, already ended or non-numeric id still gets an empty object. Only a
                // real removal is recorded, so logging out twice records the id once.
                Long id = sessionNumber(p.get("sessionId"));
                if (id != null && sessions.remove(id) != null) {
                    endedSessions.add(id);
                    System.out.println("[backend] session " + id + " ended");
                }
                return new JsonObject();
            }
            case "FOTGOT_PASSWORD": {
                String who = p.getOrDefault("user", "").trim();
                String compId = p.getOrDefault("compId", "").trim();
                // An empty compId searches every company, and the first match in data-file order
                // wins. No session is needed. The reply is s "1" when a user was found, else "0".
                Optional<User> found = data.companies.stream()
                        .filter(c -> compId.isEmpty() || c.id.equalsIgnoreCase(compId))
                        .flatMap(c -> user(c, who).stream()).findFirst();
                found.ifPresent(u -> {
                    passwordNotes.add(u.email);
                    System.out.println("[backend] login details sent to " + u.email);
                });
                return row("s", found.isPresent() ? "1" : "0");
            }
            case "registerDevice": {
                // This only checks the session and logs the entry; nothing is stored.
                Session s = session(p);
                String entry = s.company() + "/" + s.user() + " " + p.getOrDefault("deviceId", "") + " " + p.getOrDefault("appRef", "");
                System.out.println("[backend] device registered: " + entry);
                return new JsonObject();
            }
            case "FETCH_RECEIPTS":
                return new JsonArray(); // the app store's side: nobody has paid
            case "getFactories":
                // The company comes from the session, not from compId. session() has already
                // refused a compId that names another company.
                return factories(company(session(p).company()), moment(p.get("useCurrent"), p), messages);
            case "getWorkCenterDetails":
                return workCenters(factory(company(session(p).company()), p.get("factory")), moment(p.get("useCurrent"), p));
            case "getMachineHealth": {
                Factory f = factory(company(session(p).company()), p.get("factory"));
                return health(f, workCenter(f, p.get("wc")), moment(p.get("useCurrent"), p));
            }
            case "":
                throw new Refusal("No command given.");
            default:
                throw new Refusal("Unknown command: " + cmd);
        }
    }

    private Company company(String id) throws Refusal {
        // null is treated as an empty id. The match is trimmed and case-insensitive.
        String key = id == null ? "" : id.trim();
        for (Company c : data.companies) if (c.id.equalsIgnoreCase(key)) return c;
        throw new Refusal("Unknown company ID: " + key);
    }

    private static Optional<User> user(Company c, String email) {
        String key = email == null ? "" : email.trim();
        // First case-insensitive match, after trimming; an empty Optional when there is none.
        return c.users.stream().filter(u -> u.email.equalsIgnoreCase(key)).findFirst();
    }

    private static Long sessionNumber(String s) {
        try {
            // " 42 " gives 42; null, "" or "abc" give null. Callers treat null as no session.
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The live session named by sessionId, which must belong to compId when that is given. */
    private Session session(Map<String, String> p) throws Refusal {
        Long id = sessionNumber(p.get("sessionId"));
        Session s = id == null ? null : sessions.get(id);
        if (s == null) throw new Refusal("Your session has ended. Please log in again.");
        String compId = p.getOrDefault("compId", "").trim();
        if (!compId.isEmpty() && !compId.equalsIgnoreCase(s.company())) throw new Refusal("This session does not belong to company " + compId + ".");
        return s;
    }

    private static Factory factory(Company c, String code) throws Refusal {
        // Trimmed and case-insensitive, like company().
        for (Factory f : c.factories) if (f.factory.equalsIgnoreCase(code == null ? "" : code.trim())) return f;
        throw new Refusal("Unknown factory: " + code);
    }

    private static WorkCenter workCenter(Factory f, String wc) throws Refusal {
        for (WorkCenter w : f.workCenters) if (w.wc.equalsIgnoreCase(wc == null ? "" : wc.trim())) return w;
        throw new Refusal("Unknown work center " + wc + " in " + f.factory);
    }

    // ---- the moment, shifts and colours --------------------------------------------------

    /** useCurrent Yes/true (or absent) is now; No/false is atDate (yyyy-MM-dd) atTime (HH:mm:ss). */
    static LocalDateTime moment(String useCurrent, Map<String, String> p) throws Refusal {
        String u = useCurrent == null ? "" : useCurrent.trim();
        // Anything but No or false (case-insensitive) means now, so an absent, empty or
        // unrecognised value means now. Nanoseconds are dropped, so the moment is in whole
        // seconds.
        if (!u.equalsIgnoreCase("No") && !u.equalsIgnoreCase("false")) return LocalDateTime.now().withNano(0);
        String d = p.getOrDefault("atDate", "").trim(), t = p.getOrDefault("atTime", "").trim();
        try {
            return LocalDate.parse(d, AT_DATE).atTime(LocalTime.parse(t, AT_TIME));
        } catch (DateTimeParseException e) {
            throw new Refusal("Bad date or time: '" + d + "' '" + t + "' (expected yyyy-MM-dd and HH:mm:ss).");
        }
    }

    static String shift(LocalDateTime t) {
        int h = t.getHour();
        // 06:00–13:59 is Day, 14:00–21:59 is Afternoon, and the rest is Night: 05:59 → Night,
        // 14:00 → Afternoon, 22:00 → Night.
        return h >= 6 && h < 14 ? "Day" : h >= 14 && h < 22 ? "Afternoon" : "Night";
    }

    /** Readings at or before the moment, latest first. */
    static List<Reading> upTo(WorkCenter w, LocalDateTime at) {
        // A reading exactly at the moment is included. The sort is stable, so readings with the
        // same time stay in data-file order.
        return w.readings.stream().filter(r -> !r.time().isAfter(at)).sorted(Comparator.comparing(Reading::time).reversed()).toList();
    }

    /** The latest reading at or before the moment. */
    static Optional<Reading> latest(WorkCenter w, LocalDateTime at) { return upTo(w, at).stream().findFirst(); }

    private HealthType type(String name) {
        // The name match is exact and case-sensitive; orElseThrow throws NoSuchElementException
        // when the type is missing.
        return data.healthTypes.stream().filter(h -> h.healthType.equals(name)).findFirst().orElseThrow();
    }

    /**
     * Strictly greater, so a value equal to the limit is not over.
     */
    static boolean over(HealthType h, Reading r) { return r.values.get(h.healthType) > h.limit; }

    private List<String> overLimit(Reading r) {
        // Only the names in HEALTH_TYPES are checked, in that order; extra types in the data file
        // are ignored.
        return HEALTH_TYPES.stream().map(this::type).filter(h -> over(h, r)).map(h -> h.healthType).toList();
    }

    /** Red: faults or a reading over its limit. Yellow: not running. Green: otherwise. */
    private String colour(Reading r) {
        // Faults and limits outrank status. A Running reading with one fault is Red; a Stopped
        // reading with no fault and nothing over is Yellow. The status check ignores case.
        if (!r.faults.isEmpty() || !overLimit(r).isEmpty()) return "Red";
        return "Running".equalsIgnoreCase(r.status) ? "Green" : "Yellow";
    }

    /** A factory is as bad as its worst work center. */
    static String worst(List<String> colours) {
        return colours.contains("Red") ? "Red" : colours.contains("Yellow") ? "Yellow" : "Green";
    }

    private String machineStatus(Reading r) {
        // The same precedence as colour. Any fault gives "Fault". Otherwise a list such as "Over
        // limit: CH4, Fan". Otherwise the status as stored.
        if (!r.faults.isEmpty()) return "Fault";
        List<String> over = overLimit(r);
        return over.isEmpty() ? r.status : "Over limit: " + String.join(", ", over);
    }

    static String faultText(Reading r) { return r.faults.isEmpty() ? "No faults" : String.join("; ", r.faults); }

    /**
     * Math.round rounds halves up: 87.5 → "88%", 87.4 → "87%".
     */
    static String percent(double d) { return Math.round(d) + "%"; }

    private static String noReading(String what, LocalDateTime at) {
        return "No readings for " + what + " at or before " + at.format(STAMP) + ".";
    }

    // ---- the three data commands -------------------------------------------------------------

    private JsonArray factories(Company c, LocalDateTime at, List<String> messages) {
        JsonArray rows = new JsonArray();
        for (Factory f : c.factories) {
            List<Reading> rs = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            // Each work center contributes its latest reading at or before the moment, or a
            // message when it has none.
            for (WorkCenter w : f.workCenters) {
                Optional<Reading> r = latest(w, at);
                if (r.isPresent()) rs.add(r.get());
                else missing.add(noReading(f.factory + " " + w.wc, at));
            }
            // When no work center has a reading, the factory's entry in the array is an error
            // object, so the array mixes rows and errors.
            if (rs.isEmpty()) {
                rows.add(error(noReading(f.factory, at)));
                continue;
            }
            // These messages go into the envelope's messages array, not into the rows.
            messages.addAll(missing); // a factory with some work centers not reporting yet
            // The newest of the work centers' latest readings. It drives the lastRead fields,
            // lastTLM and the Online check.
            LocalDateTime last = rs.stream().map(Reading::time).max(Comparator.naturalOrder()).orElseThrow();
            long running = rs.stream().filter(r -> "Running".equalsIgnoreCase(r.status)).count();
            int faults = rs.stream().mapToInt(r -> r.faults.size()).sum();
            long overs = rs.stream().filter(r -> !overLimit(r).isEmpty()).count();
            // numMachines and "of N" count every work center, while sums, counts and the KPI
            // average use only those with a reading. With 3 work centers, 2 reporting, 1 running
            // and 1 fault, this gives "1 of 3 running, 1 fault".
            String status = running + " of " + f.workCenters.size() + " running"
                    + (faults > 0 ? ", " + faults + (faults == 1 ? " fault" : " faults") : "")
                    + (overs > 0 ? ", " + overs + " over limit" : "");
            rows.add(row("factory", f.factory, "description", f.description,
                    "meters", rs.stream().mapToDouble(r -> r.meters).sum(),
                    "tonnes", rs.stream().mapToDouble(r -> r.tonnes).sum(),
                    "styleColor", worst(rs.stream().map(this::colour).toList()),
                    "faultCount", faults, "currentShift", shift(at),
                    "lastReadDate", last.format(DATE), "lastReadTime", last.format(TIME),
                    "numMachines", f.workCenters.size(), "factoryStatus", status,
                    "portalStatus", Duration.between(last, at).compareTo(ONLINE_WINDOW) <= 0 ? "Online" : "Offline",
                    "lastKPI", percent(rs.stream().mapToDouble(r -> r.kpi).average().orElse(0)),
                    "lastTLM", last.format(HOUR_MINUTE)));
        }
        return rows;
    }

    private JsonArray workCenters(Factory f, LocalDateTime at) {
        JsonArray rows = new JsonArray();
        // One entry per work center: a row, or an error object when it has no reading at or before
        // the moment.
        for (WorkCenter w : f.workCenters) {
            Optional<Reading> o = latest(w, at);
            if (o.isEmpty()) {
                rows.add(error(noReading(f.factory + " " + w.wc, at)));
                continue;
            }
            Reading r = o.get();
            rows.add(row("factory", f.factory, "wc", w.wc, "description", w.description,
                    "meters", r.meters, "tonnes", r.tonnes, "styleColor", colour(r), "cars", r.cars,
                    "faultCount", r.faults.size(), "machine", w.machine, "shift", shift(at),
                    "lastDate", r.time().format(DATE), "lastTime", r.time().format(TIME),
                    "fault", faultText(r), "machineStatus", machineStatus(r),
                    "lastKPI", percent(r.kpi), "lastTLM", r.time().format(HOUR_MINUTE)));
        }
        return rows;
    }

    private JsonElement health(Factory f, WorkCenter w, LocalDateTime at) {
        Optional<Reading> o = latest(w, at);
        if (o.isEmpty()) return error(noReading(f.factory + " " + w.wc, at));
        Reading r = o.get();
        JsonArray rows = new JsonArray();
        // One row per HEALTH_TYPES entry. active1 is "Y" only for a value above 0, and value2
        // carries the limit. Each row's colour compares that one value to its limit and ignores
        // faults.
        for (String t : HEALTH_TYPES) {
            HealthType h = type(t);
            double v = r.values.get(t);
            rows.add(row("factory", f.factory, "wc", w.wc,
                    "active1", v > 0 ? "Y" : "N", "heading1", h.heading1, "value1", v, "uom1", h.uom1,
                    "active2", "Y", "heading2", h.heading2, "uom2", h.uom2, "value2", h.limit,
                    "styleColor", over(h, r) ? "Red" : "Green", "reportType", h.reportType == null ? "" : h.reportType,
                    "healthType", t, "shift", shift(at),
                    "lastDate", r.time().format(DATE), "lastTime", r.time().format(TIME),
                    "lastTLM", r.time().format(HOUR_MINUTE), "lastFault", faultText(r)));
        }
        return rows;
    }

    // ---- uploads -------------------------------------------------------------------------

    private Reply upload(HttpExchange ex) {
        // Failures reply with plain text: 400 for an unreadable multipart body, a missing
        // fileUpload part, bad names or no entry "0", and 500 when reading the zip or writing
        // fails.
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts;
        try {
            parts = multipart(ex.getRequestBody().readAllBytes(), type);
        } catch (IOException | RuntimeException e) {
            return Reply.text(400, "Upload refused: not a readable multipart/form-data request (" + e.getMessage() + ")");
        }
        byte[] file = parts.get("fileUpload");
        // Missing module or fileName parts become empty strings, which safeName refuses.
        String module = new String(parts.getOrDefault("module", new byte[0]), StandardCharsets.UTF_8).trim();
        String name = new String(parts.getOrDefault("fileName", new byte[0]), StandardCharsets.UTF_8).trim();
        if (file == null) return Reply.text(400, "Upload refused: no fileUpload part");
        // The names are checked before the zip is read, so a refused name costs no unzipping.
        if (!safeName(module) || !safeName(name)) return Reply.text(400, "Upload refused: bad module or fileName '" + module + "' '" + name + "'");
        try {
            byte[] content = entryZero(file);
            if (content == null) return Reply.text(400, "Upload refused: fileUpload holds no zip entry \"0\"");
            Path target = uploads.resolve(module).resolve(name);
            Files.createDirectories(target.getParent());
            // Files.write replaces an existing file of the same module and name. lastUpload is set
            // only after the write succeeds.
            Files.write(target, content);
            lastUpload = target;
            System.out.println("[backend] upload kept: " + target + " (" + content.length + " bytes)");
            return Reply.text(200, "Success: kept " + module + "/" + name + " (" + content.length + " bytes)");
        } catch (IOException e) {
            return Reply.text(500, "Upload failed: " + e.getMessage());
        }
    }

    /** The app sends each file as entry "0" of a zip stream; its bytes, or null when there is no such entry. */
    static byte[] entryZero(byte[] stream) throws IOException {
        // Only the first entry named "0" is read. readAllBytes on a ZipInputStream stops at that
        // entry's end. A zip error here is an IOException, which upload answers with 500.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stream))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("0")) return zip.readAllBytes();
            }
        }
        return null;
    }

    static boolean safeName(String s) {
        // Allows only a single path segment, so resolve stays inside the uploads folder: "..",
        // "a/b" and "a\\b" are refused, while "a..b" is allowed.
        return !s.isEmpty() && !s.equals(".") && !s.equals("..") && !s.contains("/") && !s.contains("\\") && !s.contains("\0");
    }

    /** Parts by name; the boundary comes from the Content-Type. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) throws IOException {
        // The boundary may be quoted or not and ends at a quote or ';'. For "multipart/form-data;
        // boundary=XyZ", the first delimiter is "--XyZ" and each later one is "\r\nXyZ" preceded
        // by "--".
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new IOException("no boundary in Content-Type " + contentType);
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // Any preamble before the first delimiter is skipped.
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new IOException("no boundary in body");
        pos += delimiter.length;
        // "--" right after a delimiter marks the closing boundary. A body that ends right after a
        // delimiter also ends the loop.
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = skipLineEnd(body, pos);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw new IOException("part without a header end");
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            // A part's content runs from after the blank line to just before the CRLF that starts
            // the next delimiter, so that CRLF is not part of the content.
            int start = headEnd + 4, end = indexOf(body, next, start);
            if (end < 0) throw new IOException("part without a closing boundary");
            // The lazy match with \b picks name="..." and skips filename="...": form-data;
            // name="fileUpload"; filename="db" gives fileUpload. Parts with no name are dropped,
            // and a repeated name keeps its last part.
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, start, end));
            pos = end + next.length;
        }
        return parts;
    }

    private static int skipLineEnd(byte[] b, int pos) {
        // Accepts CRLF, a bare LF or no line end.
        if (pos < b.length && b[pos] == '\r') pos++;
        if (pos < b.length && b[pos] == '\n') pos++;
        return pos;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- config.example and portal.example (HTTPS) ---------------------------------------

    private static final Pattern REPORT_PATH = Pattern.compile("/WebPortal/faces/reports/(Fault|Current|Production)Report\\.xhtml");

    private Reply secureHosts(HttpExchange ex) {
        // Both HTTPS host names share this handler. Only the path decides the page; the Host
        // header is just logged.
        String path = ex.getRequestURI().getPath();
        System.out.println("[backend] https " + ex.getRequestHeaders().getFirst("Host") + path);
        if (path.equals("/mech/server-details.emc")) {
            StringBuilder sb = new StringBuilder();
            for (Company c : data.companies) {
                // A serverPort of "http" is replaced by this backend's bound HTTP port. Each line
                // reads id:host:port, so the listing points at this company server even when port
                // 0 picked a free port.
                String port = "http".equals(c.serverPort) ? String.valueOf(port()) : c.serverPort;
                sb.append(c.id).append(':').append(c.serverHost).append(':').append(port).append('\n');
            }
            return Reply.text(200, sb.toString());
        }
        Matcher m = REPORT_PATH.matcher(path);
        if (!m.matches()) return Reply.html(404, page("Not found", "<p>No page at " + esc(path) + ".</p>"));
        // Reports read only the query; a request body is ignored.
        Map<String, String> p = fields(ex.getRequestURI().getRawQuery(), null);
        try {
            return Reply.html(200, report(m.group(1), p));
        } catch (Refusal r) {
            return Reply.html(404, page("Report not available", "<p>" + esc(r.getMessage()) + "</p>"));
        }
    }

    private String report(String kind, Map<String, String> p) throws Refusal {
        String code = p.getOrDefault("factory", "").trim();
        Factory f = null;
        // Searches every company and needs no session. When several factories share a code, the
        // last one in data order wins.
        for (Company c : data.companies) for (Factory x : c.factories) if (x.factory.equalsIgnoreCase(code)) f = x;
        if (f == null) throw new Refusal("Unknown factory: " + code);
        WorkCenter w = workCenter(f, p.get("workCenter"));
        LocalDateTime at = moment(p.get("useCurrent"), p);
        HealthType h = null;
        if (kind.equals("Current")) {
            String t = p.getOrDefault("type", "").trim();
            // A Current report needs a type that matches some health type's reportType, ignoring
            // case; the last match wins.
            for (HealthType x : data.healthTypes) if (!x.reportType.isEmpty() && x.reportType.equalsIgnoreCase(t)) h = x;
            if (h == null) throw new Refusal("No current report for type '" + t + "'.");
        }
        String title = kind + " report" + (h != null ? " - " + h.healthType : "") + ": " + f.factory + " " + w.wc + " (" + w.description + ")";
        StringBuilder b = new StringBuilder();
        b.append("<p>Moment: ").append(at.format(STAMP)).append(" (").append(shift(at)).append(" shift)")
                .append(p.getOrDefault("useCurrent", "").equalsIgnoreCase("false") ? ", as chosen" : ", now").append("</p>\n");
        List<Reading> rs = upTo(w, at);
        // With no readings, the page shows the moment and a message but no table.
        if (rs.isEmpty()) return page(title, b + "<p>" + esc(noReading(f.factory + " " + w.wc, at)) + "</p>");
        Reading latest = rs.get(0);
        b.append("<p>Latest reading: ").append(latest.at).append(", ").append(esc(machineStatus(latest))).append("</p>\n<table border=\"1\">\n");
        switch (kind) {
            case "Fault" -> {
                b.append("<tr><th>Date</th><th>Time</th><th>Fault</th><th>State</th></tr>\n");
                int n = 0;
                // Lists every fault of every reading up to the moment, newest first. Faults of the
                // latest reading (compared by identity) are Active; older ones are Cleared.
                for (Reading r : rs) for (String fault : r.faults) {
                    n++;
                    tr(b, r.time().format(DATE), r.time().format(TIME), fault, r == latest ? "Active" : "Cleared");
                }
                if (n == 0) b.append("<tr><td colspan=\"4\">No faults recorded</td></tr>\n");
            }
            case "Current" -> {
                b.append("<tr><th>Date</th><th>Time</th><th>").append(esc(h.heading1 + " (" + h.uom1 + ")"))
                        .append("</th><th>").append(esc(h.heading2 + " (" + h.uom2 + ")")).append("</th><th>State</th></tr>\n");
                for (Reading r : rs) {
                    // One row per reading, with the type's value, its limit and whether it is
                    // over.
                    tr(b, r.time().format(DATE), r.time().format(TIME), num(r.values.get(h.healthType)), num(h.limit), over(h, r) ? "Over limit" : "OK");
                }
            }
            // REPORT_PATH allows only three kinds, so this branch is the Production report.
            default -> {
                b.append("<tr><th>Date</th><th>Time</th><th>Shift</th><th>Meters</th><th>Tonnes</th><th>Cars</th><th>KPI</th><th>Status</th></tr>\n");
                for (Reading r : rs) {
                    tr(b, r.time().format(DATE), r.time().format(TIME), shift(r.time()), num(r.meters), num(r.tonnes), num(r.cars), percent(r.kpi), r.status);
                }
            }
        }
        return page(title, b.append("</table>\n").toString());
    }

    private static void tr(StringBuilder b, String... cells) {
        b.append("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        b.append("</tr>\n");
    }

    /**
     * Whole values print without a fraction: 12.0 → "12", 12.5 → "12.5".
     */
    static String num(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    /**
     * Only the title is escaped here; body is inserted raw, so callers escape their own text.
     */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    static String esc(String s) {
        // & is replaced first, so the entities added by the later replacements are not escaped
        // twice: "a<b & c" → "a&lt;b &amp; c". Single quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
