/*
 * StandInServer: a small working stand-in for the app's test-delivery server, written from the
 * client's calls (the requests the app's code builds and the response fields it reads).
 *
 * It listens on 127.0.0.1, HTTPS on port 443 and HTTP on port 80, and answers for every host name:
 * stubs/hosts maps each fixed host the app names to 127.0.0.1 (test JVMs get
 * -Djdk.net.hosts.file=stubs/hosts) and the certificate covers all of them (clients trust
 * target/standin/trust.jks, password changeit). Requests are routed by URL path alone, through the
 * table in addRoutes(). State (accounts, sessions, captchas, stored rows, received requests) lives
 * in memory, loaded from stubs/data/*.json at start.
 *
 * Paths are relative to the working directory (the project root under Maven). Overrides, as system
 * properties: standin.data (stubs/data), standin.hosts (stubs/hosts), standin.certDir
 * (target/standin), standin.httpsPort (443), standin.httpPort (80; 0 or less = no HTTP).
 *
 * In tests: StandInServer.start() (once per JVM). Alone: java -cp <classes>:<gson> standin.StandInServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** A route: answers one request. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Received request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    private static StandInServer instance;

    private final State state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Path certDir;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    private StandInServer() {
        this.state = new State(Paths.get(System.getProperty("standin.data", "stubs/data")));
        this.certDir = Paths.get(System.getProperty("standin.certDir", "target/standin"));
        addRoutes();
    }

    /** The route table: path (host and query ignored) -> method and handler. */
    private void addRoutes() {
        StartupRoutes startup = new StartupRoutes(state);
        AuthRoutes auth = new AuthRoutes(state);

        // App start
        route("GET", "/backend_api_url.json", startup::backendConfig);
        route("GET", "/api/v1/content/get-mobile-force-update-config", startup::forceUpdate);
        route("GET", "/api/v1/content/getAvailableI18nLocales", startup::supportedLocales);
        route("GET", "/api/v1/content/getI18nMessages", startup::localeStrings);
        route("POST", "/api/v1/debugging/temporaryAutologinLog", startup::autologinLog);

        // Login
        route("POST", "/api/v1/auth/login", auth::login);
        route("POST", "/api/v1/auth/get-captcha", auth::captcha);
        route("POST", "/api/v1/auth/svar-login", auth::svarLogin);

        // Before the test: resumable tests, ID card, registration, modules, language
        new PreTestRoutes(state).addTo(this);

        // Taking a test: modules, questions, answers
        TestRoutes test = new TestRoutes(state);
        test.addTo(this);
        // Finishing it: preloaded questions, test end with scores, feedback
        new FinishRoutes(state, test).addTo(this);
        // Writing, coding and content moderation questions: auto-save, compile and run, answer checks
        new WritingRoutes(state, test).addTo(this);
        new AutomataRoutes(state, test).addTo(this);
        ContentModeration.addTo(test);
        // Spoken questions of a computer-based module: recordings and chosen options (types 155-159)
        new CbtRoutes(state).addTo(test);
        // Answer-proof photos and biometric video captures
        AnswerCaptures.addTo(test);

        // Spoken test: package download, answer upload, test-complete extras
        new SpokenRoutes(state).addTo(this);

        // Content review of the demo screens
        route("POST", "/api/v1/debugging/get-next-module-question", new DemoRoutes(state)::demoQuestion);

        // Background calls of a session
        route("POST", "/api/v1/debugging/log-events", new SessionRoutes(state)::logEvents);

        // Simulation lookups and files: MIS, chat database, call audio, SJT animation
        new SimulationRoutes(state).addTo(this);

        // Video interview checks and proctoring uploads
        new VideoInterviewRoutes(state).addTo(this);
        new ProctoringRoutes(state).addTo(this);
    }

    /** Adds or replaces a route. method "GET"/"POST", or null for any method. */
    public synchronized void route(String method, String path, Handler handler) {
        routes.put(path, new Route(method, handler));
    }

    // ---- start / stop -------------------------------------------------------------------------

    /** Starts the server once per JVM and returns it; later calls return the same instance. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.listen();
            instance = s;
        }
        return instance;
    }

    /** Stops the running instance, if any; a later start() makes a fresh one (state reloaded). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("stand-in server listening on 127.0.0.1: https " + s.httpsPort()
                + (s.http != null ? ", http " + s.httpPort() : "")
                + "; certificate " + s.certDir.resolve("standin.crt").toAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        Thread.currentThread().join();
    }

    private void listen() {
        int httpsPort = Integer.getInteger("standin.httpsPort", 443);
        int httpPort = Integer.getInteger("standin.httpPort", 80);
        SSLContext ssl = Certs.ensure(Paths.get(System.getProperty("standin.hosts", "stubs/hosts")), certDir);
        // Settles the JDK's TLS tables now: Robolectric later puts Conscrypt first among the JVM's security
        // providers, and the JDK's server side cannot initialise them through it.
        ssl.createSSLEngine();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            return t;
        });
        try {
            InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", ex -> serve(ex, true));
            https.setExecutor(executor);
            if (httpPort > 0) {
                http = HttpServer.create(new InetSocketAddress(lo, httpPort), 64);
                http.createContext("/", ex -> serve(ex, false));
                http.setExecutor(executor);
            }
        } catch (IOException e) {
            close();
            throw new UncheckedIOException("stand-in server cannot listen on 127.0.0.1:" + httpsPort
                    + "/" + httpPort + " (port in use, e.g. by another stand-in, or not root?)", e);
        }
        https.start();
        if (http != null) {
            http.start();
        }
    }

    private void close() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---- serving ------------------------------------------------------------------------------

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Received req = new Received(ex.getRequestMethod().toUpperCase(Locale.ROOT), secure, host,
                    ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), headers, body);
            state.record(req);
            Route route;
            synchronized (this) {
                route = routes.get(req.path);
            }
            if (route == null) {
                reply = Reply.httpError(404, "The stand-in server has no route for " + req.path);
            } else if (route.method != null && !route.method.equals(req.method)) {
                reply = Reply.httpError(405, req.method + " not allowed on " + req.path + "; use " + route.method);
            } else {
                reply = route.handler.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.httpError(500, "stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.httpStatus, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    // ---- accessors for tests ------------------------------------------------------------------

    public State state() {
        return state;
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** target/standin/trust.jks (or standin.certDir): the store clients should trust. */
    public Path trustStore() {
        return certDir.resolve("trust.jks");
    }

    /** Every request received so far, oldest first. */
    public List<Received> requests() {
        return state.received();
    }

    /** The requests received for a path, oldest first. */
    public List<Received> requests(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : state.received()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The last request received for a path, or null. */
    public Received lastRequest(String path) {
        List<Received> all = requests(path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public void clearRequests() {
        state.clearReceived();
    }

    /** Rows stored by routes, e.g. rows("autologinLog"). */
    public List<com.google.gson.JsonObject> rows(String table) {
        return state.rows(table);
    }

    /** The text of the captcha issued last (what a user would read off the image), or null. */
    public String lastCaptchaText() {
        Captcha.Issued c = state.lastCaptcha;
        return c == null ? null : c.text;
    }

    /** The text of the captcha issued with this token, if it is still unused; else null. */
    public String captchaText(String token) {
        Captcha.Issued c = state.captchas.get(token);
        return c == null ? null : c.text;
    }

    /** The live session for an apiToken this server issued, or null. */
    public State.Session session(String apiToken) {
        State.Session s = apiToken == null ? null : state.sessions.get(apiToken);
        return s != null && s.expiresAtMillis > System.currentTimeMillis() ? s : null;
    }
}
