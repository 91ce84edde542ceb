/*
 * Replacement server for the app's back ends, which cannot be had here: one process serving
 * every host name the app uses (stubs/hosts maps them to this machine), https on 443 and http on
 * 80. It stores what the app posts and computes each reply from its stored data and the request;
 * its seed data are the files in stubs/server/data.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request: its host, path and form fields (multipart or query). */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> form;

        Request(String host, String path, Map<String, String> form) {
            this.host = host;
            this.path = path;
            this.form = form;
        }

        public String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String body) {
            return new Reply(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply file(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final String RUNNING = "stub.server.running";
    private static StubServer instance;

    public final File dataDir;
    /** Routes by exact path, and by path prefix (keys ending in "/"). */
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Device registrations (key 50101) and reading-log rows (postOpenBook), as received. */
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<Map<String, String>> openBooks = new ArrayList<>();

    private final List<HttpServer> servers = new ArrayList<>();
    public final Accounts accounts;
    public final Catalog catalog;
    public final Quiz quiz;
    public final Rankings rankings;
    public final Exams exams;

    StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        accounts = new Accounts(this);
        catalog = new Catalog(this);
        quiz = new Quiz(this);
        rankings = new Rankings(accounts, quiz);
        exams = new Exams(this);
        resetRoutes();
    }

    /** (Re)installs every endpoint; what is stored stays. */
    public void resetRoutes() throws Exception {
        routes.clear();
        accounts.routes(this);
        catalog.routes();
        quiz.routes(this);
        rankings.routes(this);
        exams.routes();
        route("/50101", r -> {
            synchronized (devices) {
                devices.add(r.form);
            }
            return Reply.text("OK");
        });
        route("/Apiquiz/postOpenBook", r -> {
            List<Map<String, String>> rows = Json.objects(r.get("data"));
            if (rows == null) {
                return Reply.text("error");
            }
            synchronized (openBooks) {
                openBooks.addAll(rows);
            }
            return Reply.text("ok");
        });
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    Reply dispatch(Request request) throws Exception {
        Route route = routes.get(request.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (e.getKey().endsWith("/") && request.path.startsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
        }
        return route == null ? Reply.notFound() : route.handle(request);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer ensureStarted() throws Exception {
        if (instance == null) {
            if (System.getProperty(RUNNING) != null) {
                throw new IllegalStateException("the stub server runs in another class loader");
            }
            File stubs = new File(System.getProperty("stub.dir", "stubs"));
            StubServer server = new StubServer(new File(stubs, "server/data"));
            server.listen(new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks")));
            System.setProperty(RUNNING, "true");
            instance = server;
        }
        return instance;
    }

    void listen(File keyStoreFile) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", new Handler());
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            servers.add(s);
        }
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
                Map<String, String> form = new HashMap<>();
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    form.putAll(Multipart.query(query));
                }
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    form.putAll(Multipart.parse(type, body));
                }
                reply = dispatch(new Request(host, exchange.getRequestURI().getPath(), form));
            } catch (Exception e) {
                reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public byte[] dataFile(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub server on 127.0.0.1:443 (https) and :80 (http)");
        Thread.currentThread().join();
    }
}
