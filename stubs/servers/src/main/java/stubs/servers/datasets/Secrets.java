// Part of the stand-in servers for the datasets service (stubs.servers.datasets): the gateway's secret
// store. A project's secrets come in named groups (a classification is one, of type CLASSIFICATION),
// each holding values by key; a group is created, read, its values read one by one, patched (a null
// value removes a key) and deleted.
package stubs.servers.datasets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.servers.datasets.Call.Reply;

final class Secrets {

    private record Group(String id, String name, String type, Map<String, String> values) {

        Map<String, Object> resource() {
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("id", id);
            resource.put("name", name);
            resource.put("type", type);
            return resource;
        }
    }

    /** project id + "/" + group id to the group */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();

    Reply handle(Call call, String project, List<String> rest) {
        if (rest.isEmpty() && call.method.equals("POST")) {
            Map<String, Object> body = call.json();
            Group group = new Group(UUID.randomUUID().toString(), (String) body.get("name"),
                    body.get("type") == null ? "GENERAL" : (String) body.get("type"), new ConcurrentHashMap<>());
            put(group.values, body.get("secrets"));
            groups.put(project + "/" + group.id, group);
            return Reply.json(201, group.resource());
        }
        if (rest.isEmpty() && call.method.equals("GET")) {
            List<Object> found = groups.entrySet().stream()
                    .filter(e -> e.getKey().startsWith(project + "/"))
                    .filter(e -> call.query("type") == null || e.getValue().type.equals(call.query("type")))
                    .map(e -> (Object) e.getValue().resource()).toList();
            return Reply.json(Map.of("content", found, "number", 0, "size", Math.max(1, found.size()), "totalElements", found.size()));
        }
        Group group = rest.isEmpty() ? null : groups.get(project + "/" + rest.get(0));
        if (group == null) {
            return Reply.problem(404, "no secrets " + (rest.isEmpty() ? "" : rest.get(0)) + " in project " + project);
        }
        if (rest.size() == 1) {
            switch (call.method) {
                case "GET":
                    return Reply.json(group.resource());
                case "PATCH":
                    put(group.values, call.json().get("secrets"));
                    return Reply.json(group.resource());
                case "DELETE":
                    groups.remove(project + "/" + group.id);
                    return Reply.json(group.resource());
                default:
                    break;
            }
        }
        if (rest.size() == 2 && rest.get(1).equals("value") && call.method.equals("GET")) {
            String key = call.query("key");
            String value = key == null ? null : group.values.get(key);
            if (value == null) {
                return Reply.problem(404, "no secret " + key + " in " + group.id);
            }
            return Reply.json(Map.of("key", key, "value", value));
        }
        return Reply.problem(404, "no such resource");
    }

    /** Puts {"key": {"value": "..."}} entries; a null entry or value removes the key. */
    private static void put(Map<String, String> values, Object secrets) {
        if (!(secrets instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object value = e.getValue() instanceof Map<?, ?> secret ? secret.get("value") : null;
            if (value == null) {
                values.remove(String.valueOf(e.getKey()));
            } else {
                values.put(String.valueOf(e.getKey()), value.toString());
            }
        }
    }
}
