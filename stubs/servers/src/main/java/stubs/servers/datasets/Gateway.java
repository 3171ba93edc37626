// Part of the stand-in servers for the datasets service (stubs.servers.datasets): the gateway's own
// resources, for a caller signed in with a token of the sign-in (Auth): its about data, spaces and the
// permissions their members hold, projects with their members' roles and the readers of their secrets
// groups, users (the sign-in's clients), each user's settings and each project's, offline tokens
// (a token of the sign-in traded for a new one, until the user revokes it), add-ons and their status,
// notification channels and the events sent, and licensing, which has no licence to give: previews
// count 0 and every request for a licence is refused.
package stubs.servers.datasets;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubs.servers.datasets.Call.Reply;

final class Gateway {

    private static final String ROOT_SPACE = "00000000-0000-0000-0000-000000000000";

    private final Auth auth;
    private final Map<String, Map<String, Object>> spaces = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> projects = new ConcurrentHashMap<>();
    /** space id to user id to the permissions held there */
    private final Map<String, Map<String, Set<String>>> permissions = new ConcurrentHashMap<>();
    /** project id to user id to role */
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** project id + "/" + secrets group id to the users that may read the group */
    private final Map<String, List<Object>> readers = new ConcurrentHashMap<>();
    /** user id, or "project/" + project id, to its settings */
    private final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> addOns = new ConcurrentHashMap<>();
    private final Map<String, String> addOnStatus = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> channels = new ConcurrentHashMap<>();
    private final AtomicLong channelIds = new AtomicLong();
    private final List<Object> events = new CopyOnWriteArrayList<>();

    Gateway(Auth auth) {
        this.auth = auth;
    }

    /** Whether the path (after /rest) is one of the gateway's. */
    static boolean serves(List<String> p) {
        return List.of("about", "spaces", "currentuser", "users", "users-details", "settings", "tokens", "licensing", "add-on", "events")
                .contains(p.get(0)) || (p.get(0).equals("projects") && (p.size() <= 2 || p.get(2).equals("settings") || p.get(2).equals("members")
                || (p.size() == 3 && p.get(2).equals("roles")) || (p.size() == 5 && p.get(2).equals("secrets") && p.get(4).equals("acl"))));
    }

    Reply handle(Call call, List<String> p) {
        if (p.get(0).equals("tokens")) {
            return tokens(call);
        }
        String user = auth.verify(call.bearer());
        if (user == null) {
            return Reply.problem(401, "a bearer token of the sign-in is required");
        }
        return switch (p.get(0)) {
            case "about" -> Reply.json(Map.of("name", "gateway", "version", "1.0"));
            case "spaces" -> spaces(call, p);
            case "projects" -> projects(call, p);
            case "currentuser" -> Reply.json(user(user));
            case "users", "users-details" -> users(call, p);
            case "settings" -> settings(call, p, user);
            case "licensing" -> licensing(call, p);
            case "add-on" -> addOns(call, p);
            default -> events(call, p);
        };
    }

    private Reply spaces(Call call, List<String> p) {
        if (p.size() == 1 && call.method.equals("POST")) {
            Map<String, Object> body = call.json();
            Map<String, Object> space = new LinkedHashMap<>();
            space.put("id", UUID.randomUUID().toString());
            space.put("displayName", body.getOrDefault("displayName", body.get("name")));
            space.put("slug", body.get("slug"));
            space.put("description", body.get("description"));
            space.put("creationTime", Instant.now().toString());
            space.put("parent", body.get("parent") instanceof Map<?, ?> parent ? parent : Map.of("id", ROOT_SPACE));
            space.put("restricted", Boolean.TRUE.equals(body.get("restricted")));
            space.put("public", Boolean.TRUE.equals(body.get("public")));
            spaces.put((String) space.get("id"), space);
            return Reply.json(201, space);
        }
        if (p.size() == 1) {
            return Reply.json(new ArrayList<>(spaces.values()));
        }
        Map<String, Object> space = spaces.values().stream()
                .filter(s -> s.get("id").equals(p.get(1)) || p.get(1).equals(s.get("slug"))).findFirst().orElse(null);
        if (space == null) {
            return Reply.problem(404, "no space " + p.get(1));
        }
        Map<String, Set<String>> members = permissions.computeIfAbsent((String) space.get("id"), k -> new ConcurrentHashMap<>());
        if (p.size() == 3 && p.get(2).equals("permissions") && call.method.equals("POST")) {
            if (!auth.clients.containsKey(call.query("userId"))) {
                return Reply.problem(404, "no user " + call.query("userId"));
            }
            Set<String> held = members.computeIfAbsent(call.query("userId"), k -> ConcurrentHashMap.newKeySet());
            if (Boolean.parseBoolean(call.query("grant"))) {
                held.add(call.query("permission"));
            } else {
                held.remove(call.query("permission"));
            }
            return new Reply(200, "text/plain", new byte[0]);
        }
        if (p.size() == 3 && p.get(2).equals("members")) {
            List<Object> found = members.entrySet().stream().filter(e -> call.query("permission") == null
                    ? !e.getValue().isEmpty() : e.getValue().contains(call.query("permission")))
                    .map(e -> (Object) Map.of("userId", e.getKey(), "permissions", e.getValue())).toList();
            return Reply.json(Map.of("content", found, "totalElements", found.size()));
        }
        switch (call.method) {
            case "PATCH" -> call.json().forEach((k, v) -> space.put(k.equals("name") ? "displayName" : k, v));
            case "DELETE" -> spaces.remove(space.get("id"));
            default -> { }
        }
        return Reply.json(space);
    }

    private Reply projects(Call call, List<String> p) {
        if (p.size() >= 3) {
            return switch (p.get(2)) {
                case "members", "roles" -> projects.containsKey(p.get(1)) ? members(call, p.get(1)) : Reply.problem(404, "no project " + p.get(1));
                case "secrets" -> readers(call, p.get(1) + "/" + p.get(3));
                default -> settings(call, p.subList(2, p.size()), "project/" + p.get(1));
            };
        }
        if (p.size() == 1 && call.method.equals("POST")) {
            Map<String, Object> project = new LinkedHashMap<>();
            project.put("id", UUID.randomUUID().toString());
            project.put("name", call.json().get("name"));
            project.put("archived", false);
            project.put("spaceId", call.headers.getFirst("spaceId") == null ? ROOT_SPACE : call.headers.getFirst("spaceId"));
            projects.put((String) project.get("id"), project);
            return Reply.json(201, project);
        }
        if (p.size() == 1) {
            String space = call.headers.getFirst("spaceId");
            List<Object> found = projects.values().stream()
                    .filter(x -> space == null || space.equals(x.get("spaceId")))
                    .filter(x -> call.query("name") == null || call.query("name").equals(x.get("name")))
                    .filter(x -> call.query("archived") == null || call.query("archived").equals(String.valueOf(x.get("archived"))))
                    .map(x -> (Object) x).toList();
            return Reply.json(Map.of("content", found, "totalElements", found.size()));
        }
        Map<String, Object> project = projects.get(p.get(1));
        if (project == null) {
            return Reply.problem(404, "no project " + p.get(1));
        }
        switch (call.method) {
            case "PATCH" -> project.putAll(call.json());
            case "DELETE" -> projects.remove(p.get(1));
            default -> { }
        }
        return Reply.json(project);
    }

    /**
     * A project's members (a PATCH gives each user named the role asked, answering per user: 200, or 404
     * for no such user), read by role and user id; no request stays pending.
     */
    @SuppressWarnings("unchecked")
    private Reply members(Call call, String project) {
        Map<String, String> byUser = roles.computeIfAbsent(project, k -> new ConcurrentHashMap<>());
        if (call.method.equals("PATCH")) {
            return Reply.json(((List<?>) Json.parse(call.text())).stream().map(asked -> {
                Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) asked);
                boolean known = answer.get("role") instanceof String && answer.get("userId") instanceof String id
                        && auth.clients.containsKey(id);
                if (known) {
                    byUser.put((String) answer.get("userId"), (String) answer.get("role"));
                }
                answer.put("status", known ? 200 : 404);
                return (Object) answer;
            }).toList());
        }
        List<Object> found = byUser.entrySet().stream().filter(e -> !"true".equals(call.query("pending")))
                .filter(e -> call.query("role") == null || call.query("role").equals(e.getValue()))
                .filter(e -> call.query("searchString") == null || e.getKey().contains(call.query("searchString")))
                .map(e -> (Object) user(e.getKey())).toList();
        return Reply.json(Map.of("content", found, "totalElements", found.size()));
    }

    /** The users that may read a secrets group; a PATCH names them all by id. */
    private Reply readers(Call call, String group) {
        if (call.method.equals("PATCH")) {
            readers.put(group, ((List<?>) call.json().getOrDefault("userIds", List.of())).stream()
                    .filter(auth.clients::containsKey).map(id -> (Object) user((String) id)).toList());
            return new Reply(204, "text/plain", new byte[0]);
        }
        List<Object> found = readers.getOrDefault(group, List.of());
        return Reply.json(Map.of("content", found, "totalElements", found.size()));
    }

    private Map<String, Object> user(String id) {
        return Map.of("id", id, "username", id);
    }

    /** The users are the sign-in's clients. */
    private Reply users(Call call, List<String> p) {
        if (p.get(0).equals("users-details")) {
            return Reply.json(((List<?>) Json.parse(call.text())).stream().filter(auth.clients::containsKey)
                    .map(id -> (Object) user((String) id)).toList());
        }
        if (p.size() == 2) {
            return auth.clients.containsKey(p.get(1)) ? Reply.json(user(p.get(1))) : Reply.problem(404, "no user " + p.get(1));
        }
        List<Object> found = auth.clients.keySet().stream().filter(id -> id.contains(call.query("searchString")))
                .map(id -> (Object) user(id)).toList();
        return Reply.json(Map.of("content", found, "totalElements", found.size()));
    }

    /** Settings (of a user or of a project): text values by key. */
    private Reply settings(Call call, List<String> p, String owner) {
        Map<String, String> values = settings.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
        if (p.size() == 1) {
            List<String> keys = new ArrayList<>(values.keySet());
            if (call.method.equals("DELETE")) {
                values.clear();
            }
            return Reply.json(keys);
        }
        String key = p.get(1);
        switch (call.method) {
            case "POST", "PUT" -> values.put(key, call.text());
            case "DELETE" -> values.remove(key);
            default -> {
                return values.containsKey(key) ? Reply.text(200, values.get(key)) : Reply.problem(404, "no setting " + key);
            }
        }
        return new Reply(204, "text/plain", new byte[0]);
    }

    /** Offline access: a token of the sign-in is traded for a new one; DELETE revokes the caller's. */
    private Reply tokens(Call call) {
        if (call.method.equals("DELETE")) {
            String user = auth.verify(call.bearer());
            if (user == null) {
                return Reply.problem(401, "a bearer token of the sign-in is required");
            }
            revoked.add(user);
            return new Reply(204, "text/plain", new byte[0]);
        }
        List<String> refresh = Call.form(new String(call.body, StandardCharsets.UTF_8)).get("refresh_token");
        String user = refresh == null ? null : auth.verify(refresh.get(0));
        if (user == null || revoked.contains(user)) {
            return Reply.json(401, Map.of("error", "invalid_grant"));
        }
        String token = auth.sign(user);
        return Reply.json(Map.of("access_token", token, "refresh_token", token, "token_type", "bearer", "expires_in", Auth.LIFETIME_SECONDS));
    }

    /** No licence server is reachable: nothing is available, and no licence is ever granted. */
    private Reply licensing(Call call, List<String> p) {
        String what = p.size() > 1 ? p.get(1) : "";
        return switch (what) {
            case "preview" -> Reply.json(0);
            case "status" -> Reply.json(Map.of("configuration", Map.of("server", "", "bvtMode", false),
                    "licenseServerStatus", "disconnected", "availableFeatures", Map.of(), "mappedFeatures", Map.of(),
                    "namedUsers", List.of(), "activeUsers", Map.of()));
            case "configuration" -> call.method.equals("PUT") ? Reply.problem(503, "no licence server is reachable")
                    : Reply.json(Map.of("server", "", "bvtMode", false));
            case "license" -> call.method.equals("GET") ? Reply.problem(404, "no licence is held by " + call.query("userId"))
                    : Reply.json(402, Map.of("type", "about:license", "title", "Insufficient Licenses", "status", 402,
                            "detail", "There are not enough licenses available to satisfy the request"));
            default -> Reply.problem(404, "no such resource");
        };
    }

    /** Add-ons by name; registering and removing one takes a registration key. */
    private Reply addOns(Call call, List<String> p) {
        boolean write = (call.method.equals("POST") && p.size() == 1) || (p.size() == 2 && !call.method.equals("GET"));
        String key = call.headers.getFirst("AddOn-Registration-APIKey");
        if (write && (key == null || key.isBlank())) {
            return Reply.problem(401, "an add-on registration key is required");
        }
        if (p.size() == 1) {
            if (call.method.equals("POST")) {
                Map<String, Object> description = call.json();
                addOns.put((String) description.get("name"), description);
                addOnStatus.put((String) description.get("name"), "ENABLED");
                return new Reply(201, "text/plain", new byte[0]);
            }
            return Reply.json(new ArrayList<>(addOns.values()));
        }
        if (p.get(1).equals("status")) {
            String status = (String) Json.parse(call.text());
            addOnStatus.replaceAll((name, old) -> status);
            return new Reply(204, "text/plain", new byte[0]);
        }
        if (!addOns.containsKey(p.get(1))) {
            return Reply.problem(404, "no add-on " + p.get(1));
        }
        if (p.size() == 3) {
            if (call.method.equals("PUT")) {
                addOnStatus.put(p.get(1), (String) Json.parse(call.text()));
                return new Reply(204, "text/plain", new byte[0]);
            }
            return Reply.json(addOnStatus.get(p.get(1)));
        }
        switch (call.method) {
            case "PUT" -> addOns.put(p.get(1), call.json());
            case "DELETE" -> {
                addOns.remove(p.get(1));
                addOnStatus.remove(p.get(1));
            }
            default -> {
                return Reply.json(addOns.get(p.get(1)));
            }
        }
        return new Reply(204, "text/plain", new byte[0]);
    }

    /** Notification channels (an SMTP one names a host, a webhook a URL) and the events sent. */
    private Reply events(Call call, List<String> p) {
        if (p.size() == 1 && call.method.equals("POST")) {
            events.add(Json.parse(call.text()));
            return new Reply(202, "text/plain", new byte[0]);
        }
        if (p.size() == 2 && call.method.equals("POST")) {
            Map<String, Object> channel = new LinkedHashMap<>(call.json());
            long id = channelIds.incrementAndGet();
            channel.put("id", id);
            channel.put("type", channel.containsKey("host") ? "smtp" : "webhook");
            channels.put(id, channel);
            return new Reply(201, "text/plain", new byte[0]);
        }
        if (p.size() == 2) {
            return Reply.json(new ArrayList<>(channels.values()));
        }
        Map<String, Object> channel = channels.get(Long.valueOf(p.get(2)));
        if (channel == null) {
            return Reply.problem(404, "no channel " + p.get(2));
        }
        if (call.method.equals("DELETE")) {
            channels.remove(Long.valueOf(p.get(2)));
        }
        return Reply.json(channel);
    }
}
