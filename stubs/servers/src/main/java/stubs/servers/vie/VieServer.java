// Stand-in for the virtualisation server that the JDBC driver (001_com: ServerPoller, RemoteServerLogger, Recorder,
// HttpLoggingClient) and the DB2 agent register with, on 127.0.0.1. Protocol buffer bodies (stubs/virtualisation-comms):
// POST rest[/spaces/S]/virtualization/register (legacy rest/proxy/register) answers the Registration with an id;
// rest[/spaces/S]/virtualization/config/ID (legacy rest/proxy/config/ID) answers the Configuration written in text
// format in the configuration file (read on each request; none: no rules), its recording activities without a URL
// sent to this server's recording/ACTIVITY, and keeps the metrics posted to it; .../observation/ID keeps what is
// posted; rest[/spaces/S]/virtualization/container/log (legacy rest/container/log/) keeps a LogEvent, or the events of a
// length-delimited set (HttpLoggingClient); recording/ACTIVITY keeps a RecordedEvent. With a token, rest/ requests
// without "Authorization: Bearer TOKEN" are refused (401) and kept as refused; a body must be application/x-protobuf
// (else 415). GET stand-in/KIND reads back what was kept, one line each: registrations, metrics, observations, logs,
// events, refused.
package stubs.servers.vie;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.proxy.Proxy;

public class VieServer {

    private static final Pattern REST = Pattern.compile(
            "(?:/.*)?/rest(?:/spaces/[^/]+)?(?:/virtualization|/proxy)?/(register|config/([^/]+)|observation/([^/]+)|container/log/?)");

    private final Path configuration;
    private final String token;
    private final Map<String, List<String>> kept = new ConcurrentHashMap<>();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextId = new AtomicLong();
    private HttpServer server;
    private String base;

    /**
     * @param configuration the file holding the Configuration in protocol buffer text format
     * @param token the security token the rest/ requests must carry, or null for none
     */
    public VieServer(Path configuration, String token) {
        this.configuration = configuration;
        this.token = token;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException | IOException e) {
                reply(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            } finally {
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What was kept of one kind (registrations, metrics, observations, logs, events, refused), in order. */
    public List<String> kept(String kind) {
        List<String> lines = kept.get(kind);
        if (lines == null) {
            return List.of();
        }
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/stand-in/")) {
            reply(ex, 200, String.join("\n", kept(path.substring(10))).getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        if (path.startsWith("/recording/")) {
            keep("events", path.substring(11) + " " + TextFormat.shortDebugString(Proxy.RecordedEvent.parseFrom(body)));
            reply(ex, 204, null, null);
            return;
        }
        Matcher rest = REST.matcher(path);
        if (!rest.matches()) {
            reply(ex, 404, null, null);
            return;
        }
        if (token != null && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            keep("refused", ex.getRequestMethod() + " " + path);
            reply(ex, 401, null, null);
            return;
        }
        if (body.length > 0 && !"application/x-protobuf".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
            reply(ex, 415, null, null);
            return;
        }
        String what = rest.group(1);
        if (what.equals("register")) {
            Proxy.Registration registration = Proxy.Registration.parseFrom(body);
            keep("registrations", TextFormat.shortDebugString(registration));
            String id = registration.hasId() ? registration.getId() : "proxy-" + nextId.incrementAndGet();
            ids.add(id);
            reply(ex, 200, registration.toBuilder().setId(id).build().toByteArray(), "application/x-protobuf");
        } else if (rest.group(2) != null) {
            if (!ids.contains(rest.group(2))) {
                reply(ex, 404, null, null);
                return;
            }
            Proxy.Configuration posted = Proxy.Configuration.parseFrom(body);
            if (posted.getMetricsCount() > 0) {
                keep("metrics", rest.group(2) + " " + TextFormat.shortDebugString(posted));
            }
            reply(ex, 200, configuration().toByteArray(), "application/x-protobuf");
        } else if (rest.group(3) != null) {
            keep("observations", rest.group(3) + " " + TextFormat.shortDebugString(UnknownFieldSet.parseFrom(body)));
            reply(ex, 204, null, null);
        } else {
            keepLog(body);
            reply(ex, 200, null, null);
        }
    }

    /** The file's configuration; a recording activity without a URL records here. */
    private Proxy.Configuration configuration() throws IOException {
        Proxy.Configuration.Builder builder = Proxy.Configuration.newBuilder();
        if (Files.exists(configuration)) {
            TextFormat.merge(Files.readString(configuration), builder);
        }
        for (Proxy.Rule.Builder rule : builder.getRecordersBuilderList()) {
            for (Proxy.Activity.Builder activity : rule.getActivitiesBuilderList()) {
                if (activity.hasRecording() && activity.getRecording().getUrl().isEmpty()) {
                    activity.getRecordingBuilder().setUrl(base + "recording/" + activity.getRecording().getId());
                }
            }
        }
        return builder.build();
    }

    /** A body that is one length-delimited message is a set of events (field 1), kept one by one; else a LogEvent. */
    private void keepLog(byte[] body) throws IOException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(body);
            int length = in.readRawVarint32();
            if (length == body.length - in.getTotalBytesRead()) {
                UnknownFieldSet set = UnknownFieldSet.parseFrom(in.readRawBytes(length));
                if (set.hasField(1)) {
                    set.getField(1).getLengthDelimitedList()
                            .forEach(event -> keep("logs", TextFormat.printer().shortDebugString(parse(event.toByteArray()))));
                }
                return;
            }
        } catch (IOException e) {
            // not a length-delimited message
        }
        keep("logs", TextFormat.shortDebugString(LogEvent.parseFrom(body)));
    }

    private static UnknownFieldSet parse(byte[] bytes) {
        try {
            return UnknownFieldSet.parseFrom(bytes);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void keep(String kind, String line) {
        kept.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(line);
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Path configuration = Path.of("vie-configuration.txt");
        String token = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http" -> port = Integer.parseInt(args[++i]);
                case "--config" -> configuration = Path.of(args[++i]);
                case "--token" -> token = args[++i];
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        VieServer server = new VieServer(configuration, token);
        System.out.println("virtualisation server stand-in: http://127.0.0.1:" + server.start(port) + "/ (configuration "
                + configuration.toAbsolutePath() + ")");
    }
}
