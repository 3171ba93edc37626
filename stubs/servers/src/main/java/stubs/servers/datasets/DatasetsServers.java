// Stand-in for the outside servers the datasets service (003_hcl) calls, on 127.0.0.1, one port:
// - the gateway's sign-in: an OAuth2 token endpoint for client_credentials logins (/oauth/token) that
//   signs JWTs with its own RSA key, and that key as a JWK set (/oauth/jwks);
// - the gateway's secret store (/rest/projects/{id}/secrets/...): classifications with their secrets;
// - the gateway's other resources (/rest/about, spaces, projects, users, settings, tokens, licensing,
//   add-on, events): see Gateway; its licensing has no licence to give;
// - the asset-management server, TAM (/rest/projects/{id}/assets|branches|edits/...): assets on branches,
//   put there with its create calls, read back, and patched with GDIFF patches; repositories; branches
//   and the commits the changes made;
// - the data-fabrication server (/onetest-data/rest/v1/otd/...): a token login taking a JWT of the
//   sign-in above, projects, schemas, and CSV data generated from a schema's groups.
// It keeps everything in memory and answers from what it was given.
package stubs.servers.datasets;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.servers.datasets.Call.Reply;

public final class DatasetsServers {

    private final Auth auth;
    private final Secrets secrets = new Secrets();
    private final Tam tam = new Tam();
    private final Gateway gateway;
    private final Fabrication fabrication;
    private HttpServer server;

    /** @param clients the OAuth2 clients that may log in: client id to secret */
    public DatasetsServers(Map<String, String> clients) {
        this.auth = new Auth(clients);
        this.gateway = new Gateway(auth);
        this.fabrication = new Fabrication(auth);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    exchange.getRequestBody().readAllBytes());
            reply = route(call);
        } catch (IllegalArgumentException e) {
            reply = Reply.problem(400, e.getMessage());
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            reply = Reply.problem(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(Call call) {
        List<String> p = call.path;
        if (p.size() >= 2 && p.get(0).equals("oauth")) {
            return auth.handle(call);
        }
        if (p.size() >= 2 && p.get(0).equals("rest") && Gateway.serves(call.rest(1))) {
            return gateway.handle(call, call.rest(1));
        }
        if (p.size() >= 4 && p.get(0).equals("rest") && p.get(1).equals("projects")) {
            String project = p.get(2);
            if (p.get(3).equals("secrets")) {
                return secrets.handle(call, project, call.rest(4));
            }
            return tam.handle(call, project, call.rest(3));
        }
        if (p.size() >= 5 && String.join("/", p.subList(0, 4)).equals("onetest-data/rest/v1/otd")) {
            return fabrication.handle(call, call.rest(4));
        }
        return Reply.problem(404, "no such resource: " + String.join("/", p));
    }

    /**
     * Runs until stopped: {@code [--port N] [--client id:secret]...} (default port 8900, client
     * datasets:datasets).
     */
    public static void main(String[] args) throws IOException {
        int port = 8900;
        Map<String, String> clients = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--client" -> {
                    String[] idSecret = args[i + 1].split(":", 2);
                    clients.put(idSecret[0], idSecret[1]);
                }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (clients.isEmpty()) {
            clients.put("datasets", "datasets");
        }
        int bound = new DatasetsServers(clients).start(port);
        System.out.println("datasets stand-in servers (sign-in, gateway, secrets, TAM, data fabrication) on http://127.0.0.1:" + bound);
    }
}
