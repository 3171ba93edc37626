// Stand-in for the test-management server that 028_clientlib (RQMConnectionHelper / JFSHttpsClient)
// talks to: form login (/auth/authrequired, /authenticated/identity, POST j_security_check with
// j_username/j_password, JSESSIONID cookie), Basic login, client-certificate login, logout, and a
// store of what is PUT/POSTed (a multipart file included) that GET returns and DELETE removes.
// Plain HTTP and HTTPS on 127.0.0.1; the HTTPS key store is generated with keytool when missing.
package stubs.servers.rqm;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class RqmServer {

    static final String AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";
    static final String COOKIE = "JSESSIONID";

    private record Resource(String contentType, byte[] body) {
    }

    private final Map<String, String> users;
    private final boolean basic;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Resource> store = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final List<HttpServer> servers = new ArrayList<>();

    /**
     * @param users user name to password; a client certificate logs in the user its CN names
     * @param basic true: Basic authentication: /authenticated/identity, initializationData and the store
     *        refuse requests without a user with a Basic challenge (401)
     */
    public RqmServer(Map<String, String> users, boolean basic) {
        this.users = users;
        this.basic = basic;
    }

    /** Starts plain HTTP on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int startHttp(int port) throws IOException {
        return start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /**
     * Starts HTTPS on 127.0.0.1 with the key store (PKCS#12, generated when missing) and returns the
     * port. Client certificates are asked for, not required; any is accepted, for its CN.
     */
    public int startHttps(int port, Path keyStore, String password) throws Exception {
        if (!Files.exists(keyStore)) {
            generateKeyStore(keyStore, "CN=127.0.0.1", password);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        X509TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), new TrustManager[] {anyClient}, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setWantClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        return start(https);
    }

    private int start(HttpServer server) {
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
        servers.clear();
    }

    /** Writes a PKCS#12 key store with one RSA key pair "key" (for 127.0.0.1/localhost) using keytool. */
    public static void generateKeyStore(Path file, String dname, String password) throws IOException, InterruptedException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process p = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "key", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", dname, "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // Only the path is read, so the query string plays no part in routing or in the store key:
        // a GET with query parameters gets the same stored bytes as one without, while the real
        // server's REST queries use those parameters to select or shape the result.
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String user = user(ex);
        if (path.endsWith("/auth/authrequired") || path.endsWith("/auth/authfailed")) {
            ex.getResponseHeaders().set(AUTH_MSG, path.substring(path.lastIndexOf('/') + 1));
            send(ex, 200, "text/html", "<html><form method=\"POST\" action=\"j_security_check\"></form></html>");
        } else if (path.endsWith("/authenticated/identity")) {
            if (user != null) {
                send(ex, 200, "text/plain", user);
            } else if (basic) {
                challenge(ex);
            } else {
                redirect(ex, context(path, "/authenticated/identity") + "/auth/authrequired");
            }
        } else if (path.endsWith("/j_security_check") && method.equals("POST")) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String name = form.get("j_username");
            String context = context(path, "/j_security_check");
            if (name != null && form.get("j_password") != null && form.get("j_password").equals(users.get(name))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, name);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
                redirect(ex, context + "/authenticated/identity");
            } else {
                ex.getResponseHeaders().set(AUTH_MSG, "authfailed");
                redirect(ex, context + "/auth/authfailed");
            }
        } else if (path.endsWith(".IWebUIInitializerRestService/initializationData")) {
            if (user == null && basic) {
                challenge(ex);
                return;
            }
            if (user == null) {
                ex.getResponseHeaders().set(AUTH_MSG, "authrequired");
            }
            // The initialization data here is just an object with one user field (null before
            // login), far smaller than the document the real service returns; a client that reads
            // more than the user from it finds nothing here.
            send(ex, 200, "application/json", "{\"user\":" + (user == null ? "null" : "\"" + user + "\"") + "}");
        } else if (path.endsWith(".ILogoutRestService")) {
            String session = session(ex);
            if (session != null) {
                sessions.remove(session);
            }
            send(ex, 200, "text/plain", "logged out");
        } else if (user == null && basic) {
            challenge(ex);
        } else if (user == null) {
            ex.getResponseHeaders().set(AUTH_MSG, "authrequired");
            send(ex, 200, "text/plain", "authentication required");
        } else {
            resource(ex, method, path);
        }
    }

    private void resource(HttpExchange ex, String method, String path) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        switch (method) {
            case "GET" -> {
                Resource r = store.get(path);
                if (r == null) {
                    send(ex, 404, "text/plain", "No resource at " + ex.getRequestURI());
                } else {
                    ex.getResponseHeaders().set("Content-Type", r.contentType());
                    ex.sendResponseHeaders(200, r.body().length);
                    ex.getResponseBody().write(r.body());
                }
            }
            case "PUT" -> {
                Resource old = store.put(path, new Resource(type, ex.getRequestBody().readAllBytes()));
                send(ex, old == null ? 201 : 200, "text/plain", path);
            }
            case "POST" -> {
                byte[] body = ex.getRequestBody().readAllBytes();
                // New resources are named by a counter shared by every path, so the first POST
                // anywhere yields path/1, the next path/2 and so on. A multipart body keeps only
                // its first part, and every other body is stored as sent with no check on its
                // content.
                String created = path + "/" + ids.incrementAndGet();
                if (type != null && type.startsWith("multipart/form-data")) {
                    String boundary = type.substring(type.indexOf("boundary=") + 9);
                    store.put(created, filePart(body, boundary));
                } else {
                    store.put(created, new Resource(type, body));
                }
                String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
                ex.getResponseHeaders().set("Location", scheme + ex.getRequestHeaders().getFirst("Host") + created);
                send(ex, 201, "text/plain", created);
            }
            case "DELETE" -> {
                boolean removed = store.remove(path) != null;
                send(ex, removed ? 200 : 404, "text/plain", (removed ? "Deleted " : "No resource at ") + path);
            }
            default -> send(ex, 405, "text/plain", method + " not allowed");
        }
    }

    /** The first part of a multipart/form-data body: its Content-Type and bytes. */
    private static Resource filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0) + delimiter.length + 2;
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        String contentType = null;
        for (String header : new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1).split("\r\n")) {
            if (header.toLowerCase().startsWith("content-type:")) {
                contentType = header.substring(13).trim();
            }
        }
        byte[] content = new byte[end - headersEnd - 4];
        System.arraycopy(body, headersEnd + 4, content, 0, content.length);
        return new Resource(contentType, content);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("Malformed multipart body");
    }

    /** The user of the request: by client certificate, Basic credentials or session cookie; null if none. */
    private String user(HttpExchange ex) {
        if (ex instanceof HttpsExchange https) {
            try {
                X509Certificate cert = (X509Certificate) https.getSSLSession().getPeerCertificates()[0];
                for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN") && users.containsKey(rdn.getValue().toString())) {
                        return rdn.getValue().toString();
                    }
                }
            } catch (Exception noCertificate) {
                // not a certificate login
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (pair.length == 2 && pair[1].equals(users.get(pair[0]))) {
                return pair[0];
            }
        }
        String session = session(ex);
        return session == null ? null : sessions.get(session);
    }

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static String context(String path, String suffix) {
        return path.substring(0, path.length() - suffix.length());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void challenge(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
        send(ex, 401, "text/plain", "Basic authentication required");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", location);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * Arguments: [--http PORT] [--https PORT] [--keystore FILE] [--basic]
     * --user NAME:PASSWORD ... Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> users = new ConcurrentHashMap<>();
        Integer http = null;
        Integer https = null;
        Path keyStore = Path.of("target", "rqm-stand-in.p12");
        boolean basic = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http" -> http = Integer.valueOf(args[++i]);
                case "--https" -> https = Integer.valueOf(args[++i]);
                case "--keystore" -> keyStore = Path.of(args[++i]);
                case "--basic" -> basic = true;
                case "--user" -> {
                    String[] pair = args[++i].split(":", 2);
                    users.put(pair[0], pair[1]);
                }
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        RqmServer server = new RqmServer(users, basic);
        if (http != null) {
            System.out.println("test-management stand-in: http://127.0.0.1:" + server.startHttp(http) + "/qm");
        }
        if (https != null) {
            System.out.println("test-management stand-in: https://127.0.0.1:" + server.startHttps(https, keyStore, "changeit") + "/qm");
        }
    }
}
