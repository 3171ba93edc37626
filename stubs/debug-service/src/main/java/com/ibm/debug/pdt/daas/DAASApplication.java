// Stand-in for the mainframe debug service's application (com.ibm.debug.pdt.daas.DAASApplication), a host program: a
// Debug Adapter Protocol server on 127.0.0.1 (-port=N, else 8001) that plays one debugged program from the JSON script
// the system property daas.script names, then ends (closing its connections). The script holds the debug session
// ("session": sessionId, user), the "process" event's body, the program's "storage" (variables: name, type, value, or
// children) and its "steps": each an SQL statement ("sql", with "cursor" for its cursor's declaration), the names of its
// host variables ("vars"), what the program assigns before it ("set") and what DB2 answers when the call runs ("db2").
// A connection that attaches is the master: after configurationDone it gets a session event "new". A connection that
// launches is the session: after configurationDone it gets the process event and a presql stop for each step; it is
// answered stackTrace, scopes and variables (the WRAPPER_* variables, the step's host variables and the SQLCA, as
// stored), setVariables changes the storage, skip stops it postsql without the call, continue at presql runs the call
// (the step's "db2" values) and stops postsql, continue at postsql goes on; after the last step it exits. When the
// session's connection closes, the service ends. How the agent attaches and launches, and what it sets and skips, is
// kept in order (kept()).
package com.ibm.debug.pdt.daas;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DAASApplication {

    private static final DAASApplication INSTANCE = new DAASApplication();
    private static final int THREAD = 1;

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> kept = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;

    private DAASApplication() {
    }

    public static DAASApplication getInstance() {
        return INSTANCE;
    }

    /** The agent's attach and launch requests (with their arguments), what it set (setVariables NAME=VALUE ...) and skipped (skip SQL). */
    public List<String> kept() {
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }

    /** Serves until the connection of the program's session closes, or until stop(). */
    public void start(String[] args) throws IOException {
        int port = 8001;
        for (String arg : args) {
            if (arg.startsWith("-port=")) {
                port = Integer.parseInt(arg.substring(6));
            }
        }
        JsonNode script = mapper.readTree(new File(System.getProperty("daas.script", "daas-script.json")));
        kept.clear();
        synchronized (this) {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        try {
            while (true) {
                Socket socket = server.accept();
                sockets.add(socket);
                new Thread(() -> serve(socket, script), "debug service stand-in").start();
            }
        } catch (IOException e) {
            // stopped
        } finally {
            stop();
        }
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
            synchronized (sockets) {
                for (Socket socket : sockets) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket socket, JsonNode script) {
        Session session = new Session(socket, script);
        try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
            for (JsonNode request = read(in); request != null; request = read(in)) {
                session.answer(request);
            }
        } catch (IOException | RuntimeException e) {
            // closed, or a request the script can't answer
        }
        if (!"master".equals(session.reason)) {
            stop();
        }
    }

    /** One message: "Content-Length: N" and a blank line, then N bytes of JSON; null at the end of the stream. */
    private JsonNode read(InputStream in) throws IOException {
        StringBuilder header = new StringBuilder();
        int length = -1;
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c != '\n') {
                header.append((char) c);
            } else if (header.toString().trim().isEmpty()) {
                return mapper.readTree(in.readNBytes(length));
            } else {
                length = Integer.parseInt(header.toString().replace("Content-Length:", "").trim());
                header.setLength(0);
            }
        }
        return null;
    }

    private final class Session {
        private final Socket socket;
        private final JsonNode script;
        private final Map<Integer, JsonNode> references = new ConcurrentHashMap<>();
        private int seq;
        private int step = -1;
        private String reason;

        Session(Socket socket, JsonNode script) {
            this.socket = socket;
            this.script = script.deepCopy();
        }

        void answer(JsonNode request) throws IOException {
            String command = request.path("command").asText();
            JsonNode arguments = request.path("arguments");
            ObjectNode body = mapper.createObjectNode();
            switch (command) {
                case "initialize":
                    send(response(request, body.put("supportsConfigurationDoneRequest", true)));
                    send(event("initialized", mapper.createObjectNode()));
                    return;
                case "attach":
                    reason = "master";
                    kept.add("attach " + arguments);
                    break;
                case "launch":
                    kept.add("launch " + arguments);
                    break;
                case "configurationDone":
                    send(response(request, body));
                    if ("master".equals(reason)) {
                        ObjectNode sessions = event("session", mapper.createObjectNode().put("reason", "new"));
                        ((ObjectNode) sessions.get("body")).putArray("sessions").add(script.get("session"));
                        send(sessions);
                    } else {
                        send(event("process", script.get("process")));
                        next();
                    }
                    return;
                case "stackTrace":
                    body.putArray("stackFrames").addObject().put("id", 1).put("name", script.at("/process/name").asText());
                    break;
                case "scopes":
                    body.putArray("scopes").addObject().put("name", "Locals").put("variablesReference", 1);
                    break;
                case "variables":
                    body.set("variables", variables(arguments.path("variablesReference").asInt()));
                    break;
                case "setVariables":
                    StringBuilder set = new StringBuilder("setVariables");
                    for (JsonNode value : arguments.path("variables")) {
                        JsonNode variable = find(references.get(value.path("variablesReference").asInt()), value.path("name").asText());
                        ((ObjectNode) variable).put("value", value.path("value").asText());
                        set.append(' ').append(value.path("name").asText()).append('=').append(value.path("value").asText());
                    }
                    kept.add(set.toString().trim());
                    break;
                case "skip":
                    kept.add("skip " + statement().path("sql").asText());
                    send(response(request, body));
                    stop("postsql");
                    return;
                case "continue":
                    send(response(request, body));
                    if ("presql".equals(reason)) {
                        statement().path("db2").fields().forEachRemaining(value -> assign(value.getKey(), value.getValue()));
                        stop("postsql");
                    } else {
                        next();
                    }
                    return;
                case "terminate":
                    send(response(request, body));
                    send(event("terminated", mapper.createObjectNode()));
                    return;
                default:
                    break;
            }
            send(response(request, body));
        }

        private JsonNode statement() {
            return script.get("steps").get(step);
        }

        /** The program runs on to its next statement, or exits after the last. */
        private void next() throws IOException {
            if (++step == script.get("steps").size()) {
                send(event("exited", mapper.createObjectNode().put("exitCode", 0)));
                return;
            }
            statement().path("set").fields().forEachRemaining(value -> assign(value.getKey(), value.getValue()));
            stop("presql");
        }

        private void stop(String why) throws IOException {
            reason = why;
            send(event("stopped", mapper.createObjectNode().put("reason", why).put("threadId", THREAD)));
        }

        /** The frame's variables (reference 1): WRAPPER_STATEMENT and WRAPPER_CURSOR_DECLARATION, the rest of the stored WRAPPER_* variables, the step's host variables and the SQLCA; else a structure's parts. */
        private ArrayNode variables(int reference) {
            ArrayNode variables = mapper.createArrayNode();
            if (reference != 1) {
                references.get(reference).path("children").forEach(part -> variables.add(shown(part)));
                return variables;
            }
            references.clear();
            references.put(1, script.get("storage"));
            JsonNode statement = statement();
            variables.addObject().put("name", "WRAPPER_STATEMENT").put("value", statement.path("sql").asText()).put("variablesReference", 0);
            variables.addObject().put("name", "WRAPPER_CURSOR_DECLARATION").put("value", statement.path("cursor").textValue()).put("variablesReference", 0);
            List<String> names = new ArrayList<>();
            statement.path("vars").forEach(name -> names.add(name.asText()));
            for (JsonNode variable : script.get("storage")) {
                String name = variable.path("name").asText();
                if (name.startsWith("WRAPPER_") || name.equals("SQLCA") || names.contains(name)) {
                    variables.add(shown(variable));
                }
            }
            return variables;
        }

        private ObjectNode shown(JsonNode variable) {
            int reference = 0;
            if (variable.has("children")) {
                reference = references.size() + 1;
                references.put(reference, variable);
            }
            return mapper.createObjectNode().put("name", variable.path("name").asText()).put("type", variable.path("type").textValue())
                    .put("value", variable.path("value").textValue()).put("variablesReference", reference);
        }

        /** A stored variable's new value, found by name at any depth. */
        private void assign(String name, JsonNode value) {
            ((ObjectNode) find(script.get("storage"), name)).set("value", value);
        }

        private JsonNode find(JsonNode variables, String name) {
            for (JsonNode variable : variables.has("children") ? variables.get("children") : variables) {
                JsonNode found = variable.path("name").asText().equals(name) ? variable : find(variable.path("children"), name);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private ObjectNode response(JsonNode request, JsonNode body) {
            ObjectNode response = mapper.createObjectNode().put("seq", ++seq).put("type", "response")
                    .put("request_seq", request.path("seq").asInt()).put("success", true).put("command", request.path("command").asText());
            response.set("body", body);
            return response;
        }

        private ObjectNode event(String name, JsonNode body) {
            ObjectNode event = mapper.createObjectNode().put("seq", ++seq).put("type", "event").put("event", name);
            event.set("body", body);
            return event;
        }

        private synchronized void send(JsonNode message) throws IOException {
            byte[] content = mapper.writeValueAsBytes(message);
            OutputStream out = socket.getOutputStream();
            out.write(("Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(content);
            out.flush();
        }
    }
}
