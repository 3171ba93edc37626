// Stand-in for the Kubernetes API server that 016_k8s (client-java 18) talks to: GET /version/, the
// services and pods it was given (GET /api/v1/namespaces/{ns}/services|pods, with the fieldSelector
// metadata.name=NAME and a labelSelector KEY=VALUE,...), and the port forward of a pod (GET
// .../pods/{name}/portforward?ports=N upgraded to a WebSocket of protocol v4.channel.k8s.io: binary
// messages whose first byte is the channel, 2i the data and 2i+1 the errors of the i-th port, each
// channel opened with the port in two little-endian bytes), which it forwards to a TCP echo server it
// runs itself. Given credentials (a bearer token, or a user and password for Basic authentication),
// every request must carry them in its Authorization header. Plain HTTP on
// 127.0.0.1 over raw sockets, since com.sun.net.httpserver cannot hand a connection to a WebSocket.
package stubs.servers.k8s;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class K8sApiServer {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final String VERSION = "{\"major\":\"1\",\"minor\":\"27\",\"gitVersion\":\"v1.27.0-stand-in\",\"gitCommit\":\"\","
            + "\"gitTreeState\":\"clean\",\"buildDate\":\"\",\"goVersion\":\"\",\"compiler\":\"gc\",\"platform\":\"linux/amd64\"}";

    private record Service(String namespace, String name, Map<Integer, String> ports, Map<String, String> selector) {
    }

    /** ports: each container port with its name (null for none). */
    private record Pod(String namespace, String name, Map<String, String> labels, Map<Integer, String> ports) {
    }

    private record Frame(int opcode, byte[] payload) {
    }

    private final String authorization;
    private final List<Service> services = new CopyOnWriteArrayList<>();
    private final List<Pod> pods = new CopyOnWriteArrayList<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private ServerSocket echo;

    /** @param authorization the Authorization header every request must carry; null for none */
    public K8sApiServer(String authorization) {
        this.authorization = authorization;
    }

    public static String bearer(String token) {
        return "Bearer " + token;
    }

    public static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a service: [NAMESPACE/]NAME@PORT:TARGET[,...]@KEY=VALUE[,...]; TARGET is a number or a port name. */
    public void addService(String spec) {
        String[] parts = spec.split("@", -1);
        String[] ref = ref(parts[0]);
        Map<Integer, String> ports = new LinkedHashMap<>();
        for (String port : list(parts[1])) {
            ports.put(Integer.valueOf(port.substring(0, port.indexOf(':'))), port.substring(port.indexOf(':') + 1));
        }
        services.add(new Service(ref[0], ref[1], ports, pairs(parts[2])));
    }

    /** Adds a pod: [NAMESPACE/]NAME@KEY=VALUE[,...]@[PORTNAME:]PORT[,...]. */
    public void addPod(String spec) {
        String[] parts = spec.split("@", -1);
        String[] ref = ref(parts[0]);
        Map<Integer, String> ports = new LinkedHashMap<>();
        for (String port : list(parts[2])) {
            int colon = port.indexOf(':');
            ports.put(Integer.valueOf(port.substring(colon + 1)), colon < 0 ? null : port.substring(0, colon));
        }
        pods.add(new Pod(ref[0], ref[1], pairs(parts[1]), ports));
    }

    /** Starts the server and its echo server on 127.0.0.1 (port 0: any free port); returns the port. */
    public int start(int port) throws IOException {
        echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        accept(echo, false, socket -> socket.getInputStream().transferTo(socket.getOutputStream()));
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        accept(server, true, this::serve);
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        echo.close();
        for (Socket socket : open) {
            socket.close();
        }
    }

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private void accept(ServerSocket serverSocket, boolean keepsJvm, Handler handler) {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    open.add(socket);
                    Thread connection = new Thread(() -> {
                        try (socket) {
                            handler.handle(socket);
                        } catch (IOException e) {
                            // the peer went away
                        } finally {
                            open.remove(socket);
                        }
                    });
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(!keepsJvm);
        acceptor.start();
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String requestLine = line(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        URI uri = URI.create(requestLine.split(" ")[1]);
        Map<String, List<String>> params = query(uri.getRawQuery());
        String[] path = uri.getPath().split("/");
        if (authorization != null && !authorization.equals(headers.get("authorization"))) {
            respond(out, 401, status(401, "Unauthorized", "Unauthorized"));
        } else if (uri.getPath().matches("/version/?")) {
            respond(out, 200, VERSION);
        } else if (path.length < 6 || !"/api/v1/namespaces".equals(String.join("/", List.of(path).subList(0, 4)))) {
            respond(out, 404, status(404, "NotFound", "the server could not find the requested resource"));
        } else if (path.length == 6 && (path[5].equals("services") || path[5].equals("pods"))) {
            list(out, path[4], path[5], params);
        } else if (path.length == 8 && path[5].equals("pods") && path[7].equals("portforward")
                && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            Pod pod = pods.stream().filter(p -> p.namespace().equals(path[4]) && p.name().equals(path[6])).findFirst().orElse(null);
            if (pod == null) {
                respond(out, 404, status(404, "NotFound", "pods \"" + path[6] + "\" not found"));
            } else {
                portForward(in, out, headers.get("sec-websocket-key"), params.getOrDefault("ports", List.of()));
            }
        } else {
            respond(out, 404, status(404, "NotFound", "the server could not find the requested resource"));
        }
    }

    private void list(OutputStream out, String namespace, String kind, Map<String, List<String>> params) throws IOException {
        Map<String, String> fields = pairs(param(params, "fieldSelector"));
        Map<String, String> labels = pairs(param(params, "labelSelector"));
        for (String field : fields.keySet()) {
            if (!field.equals("metadata.name")) {
                respond(out, 400, status(400, "BadRequest", "field label not supported: " + field));
                return;
            }
        }
        String name = fields.get("metadata.name");
        List<String> items;
        if (kind.equals("services")) {
            items = services.stream().filter(s -> s.namespace().equals(namespace) && (name == null || s.name().equals(name))
                    && labels.isEmpty()).map(K8sApiServer::json).collect(Collectors.toList());
        } else {
            items = pods.stream().filter(p -> p.namespace().equals(namespace) && (name == null || p.name().equals(name))
                    && p.labels().entrySet().containsAll(labels.entrySet())).map(K8sApiServer::json).collect(Collectors.toList());
        }
        String listKind = kind.equals("services") ? "ServiceList" : "PodList";
        respond(out, 200, "{\"kind\":\"" + listKind + "\",\"apiVersion\":\"v1\",\"metadata\":{},\"items\":[" + String.join(",", items) + "]}");
    }

    /** Upgrades to the WebSocket, opens each port's channels and a connection to the echo server for each. */
    private void portForward(InputStream in, OutputStream out, String key, List<String> ports) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
                + "\r\nSec-WebSocket-Protocol: v4.channel.k8s.io\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        List<Socket> targets = new ArrayList<>();
        try {
            for (int i = 0; i < ports.size(); i++) {
                int port = Integer.parseInt(ports.get(i));
                int channel = 2 * i;
                send(out, 2, new byte[] { (byte) channel, (byte) port, (byte) (port >> 8) });
                send(out, 2, new byte[] { (byte) (channel + 1), (byte) port, (byte) (port >> 8) });
                Socket target = new Socket(InetAddress.getLoopbackAddress(), echo.getLocalPort());
                targets.add(target);
                Thread reader = new Thread(() -> {
                    byte[] buffer = new byte[8192];
                    try {
                        for (int n = target.getInputStream().read(buffer, 1, buffer.length - 1); n > 0;
                                n = target.getInputStream().read(buffer, 1, buffer.length - 1)) {
                            buffer[0] = (byte) channel;
                            send(out, 2, Arrays.copyOf(buffer, n + 1));
                        }
                    } catch (IOException e) {
                        // the WebSocket or the target was closed
                    }
                });
                reader.setDaemon(true);
                reader.start();
            }
            for (Frame frame = frame(in); frame != null; frame = frame(in)) {
                if (frame.opcode() == 8) {
                    send(out, 8, frame.payload());
                    return;
                } else if (frame.opcode() == 9) {
                    send(out, 10, frame.payload());
                } else if (frame.payload().length > 0 && frame.payload()[0] % 2 == 0 && frame.payload()[0] / 2 < targets.size()) {
                    OutputStream target = targets.get(frame.payload()[0] / 2).getOutputStream();
                    target.write(frame.payload(), 1, frame.payload().length - 1);
                    target.flush();
                }
            }
        } finally {
            for (Socket target : targets) {
                target.close();
            }
        }
    }

    /** The next frame from the client (masked), or null at the end of the stream. */
    private static Frame frame(InputStream in) throws IOException {
        int first = in.read();
        int second = in.read();
        if (first < 0 || second < 0) {
            return null;
        }
        long length = second & 0x7F;
        int lengthBytes = length == 126 ? 2 : length == 127 ? 8 : 0;
        if (lengthBytes > 0) {
            length = 0;
            for (byte b : in.readNBytes(lengthBytes)) {
                length = (length << 8) | (b & 0xFF);
            }
        }
        byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
        byte[] payload = in.readNBytes((int) length);
        for (int i = 0; mask != null && i < payload.length; i++) {
            payload[i] ^= mask[i % 4];
        }
        return new Frame(first & 0x0F, payload);
    }

    /** Sends one unmasked, final frame. */
    private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        synchronized (out) {
            frame.writeTo(out);
            out.flush();
        }
    }

    private static void respond(OutputStream out, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String status(int code, String reason, String message) {
        return "{\"kind\":\"Status\",\"apiVersion\":\"v1\",\"metadata\":{},\"status\":\"Failure\",\"message\":" + q(message)
                + ",\"reason\":\"" + reason + "\",\"code\":" + code + "}";
    }

    private static String json(Service service) {
        String ports = service.ports().entrySet().stream().map(p -> "{\"port\":" + p.getKey() + ",\"targetPort\":"
                + (p.getValue().matches("\\d+") ? p.getValue() : q(p.getValue())) + "}").collect(Collectors.joining(","));
        return "{\"metadata\":{\"name\":" + q(service.name()) + ",\"namespace\":" + q(service.namespace()) + "},\"spec\":{\"selector\":"
                + json(service.selector()) + ",\"ports\":[" + ports + "]}}";
    }

    private static String json(Pod pod) {
        String ports = pod.ports().entrySet().stream().map(p -> "{" + (p.getValue() == null ? "" : "\"name\":" + q(p.getValue()) + ",")
                + "\"containerPort\":" + p.getKey() + "}").collect(Collectors.joining(","));
        return "{\"metadata\":{\"name\":" + q(pod.name()) + ",\"namespace\":" + q(pod.namespace()) + ",\"labels\":" + json(pod.labels())
                + "},\"spec\":{\"containers\":[{\"name\":\"main\",\"ports\":[" + ports + "]}]}}";
    }

    private static String json(Map<String, String> map) {
        return map.entrySet().stream().map(e -> q(e.getKey()) + ":" + q(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A line of the request head, without its CRLF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq < 0 ? pair.length() : eq), StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String param(Map<String, List<String>> params, String name) {
        return params.getOrDefault(name, List.of("")).get(0);
    }

    private static String[] ref(String ref) {
        int slash = ref.indexOf('/');
        return new String[] { slash < 0 ? "default" : ref.substring(0, slash), ref.substring(slash + 1) };
    }

    private static List<String> list(String s) {
        return s.isEmpty() ? List.of() : List.of(s.split(","));
    }

    private static Map<String, String> pairs(String s) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : list(s)) {
            pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return pairs;
    }

    /** --port N (0: any free port), --token TOKEN or --user NAME:PASSWORD, and any number of --service SPEC and --pod SPEC. */
    public static void main(String[] args) throws IOException {
        String authorization = null;
        int port = 0;
        List<String[]> specs = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            switch (args[i]) {
            case "--port" -> port = Integer.parseInt(args[i + 1]);
            case "--token" -> authorization = bearer(args[i + 1]);
            case "--user" -> authorization = basic(args[i + 1].substring(0, args[i + 1].indexOf(':')), args[i + 1].substring(args[i + 1].indexOf(':') + 1));
            case "--service", "--pod" -> specs.add(new String[] { args[i], args[i + 1] });
            default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        K8sApiServer server = new K8sApiServer(authorization);
        for (String[] spec : specs) {
            if (spec[0].equals("--service")) {
                server.addService(spec[1]);
            } else {
                server.addPod(spec[1]);
            }
        }
        System.out.println("Kubernetes API server stand-in on http://127.0.0.1:" + server.start(port));
    }
}
