// Part of the stand-in servers for the datasets service (stubs.servers.datasets): the data-fabrication
// server. Its token login takes a JWT of the sign-in (Auth) and hands out a token that its other calls
// need. It keeps projects (their names), schemas given to it (a dictionary and structures; a
// "group_sequence" structure's components are the columns), and generates CSV data for a
// "dictionary:group" type path: a component with min_range/max_range gets numbers in that range, any
// other one its relative path and a number, drawn from a Random of the request's seed.
package stubs.servers.datasets;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.servers.datasets.Call.Reply;

final class Fabrication {

    private final Auth auth;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** project id to its name */
    private final Map<String, String> projects = new ConcurrentHashMap<>();
    /** project id to its schemas by id */
    private final Map<String, Map<String, Map<String, Object>>> schemas = new ConcurrentHashMap<>();
    /** data location to the generated file */
    private final Map<String, String> data = new ConcurrentHashMap<>();

    Fabrication(Auth auth) {
        this.auth = auth;
    }

    Reply handle(Call call, List<String> rest) {
        if (rest.size() == 1 && rest.get(0).equals("accessTokenLogin") && call.method.equals("POST")) {
            if (auth.verify(call.bearer()) == null) {
                return Reply.problem(401, "a token of the sign-in is needed");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return Reply.json(Map.of("token", token));
        }
        if (!tokens.contains(String.valueOf(call.bearer()))) {
            return Reply.problem(401, "log in with accessTokenLogin first");
        }
        if (rest.get(0).equals("projects") && rest.size() >= 2) {
            return project(call, rest.get(1), rest.subList(2, rest.size()));
        }
        if (rest.size() == 1 && rest.get(0).equals("data") && call.method.equals("POST")) {
            return generate(call);
        }
        if (rest.size() == 1 && rest.get(0).equals("download") && call.method.equals("GET")) {
            String file = data.get(String.valueOf(call.query("data_location")));
            return file == null ? Reply.problem(404, "no data at " + call.query("data_location")) : Reply.text(200, file);
        }
        return Reply.problem(404, "no such resource");
    }

    private Reply project(Call call, String project, List<String> rest) {
        Map<String, Map<String, Object>> own = schemas.computeIfAbsent(project, p -> new ConcurrentHashMap<>());
        if (rest.isEmpty() && call.method.equals("PUT")) {
            projects.put(project, (String) call.json().get("name"));
            return Reply.json(Map.of("name", projects.get(project)));
        }
        if (rest.isEmpty() && call.method.equals("GET")) {
            String name = projects.get(project);
            return name == null ? Reply.problem(404, "no project " + project) : Reply.json(Map.of("name", name));
        }
        if (rest.size() == 1 && rest.get(0).equals("schemas") && call.method.equals("POST")) {
            Map<String, Object> schema = call.json();
            String id = UUID.randomUUID().toString();
            schema.put("id", id);
            schema.put("href", "/onetest-data/rest/v1/otd/projects/" + project + "/schemas/" + id + "/");
            own.put(id, schema);
            return Reply.json(201, schema);
        }
        if (rest.size() == 1 && rest.get(0).equals("schemas") && call.method.equals("GET")) {
            return Reply.json(Map.of("resources", own.keySet().stream().map(id -> (Object) Map.of("id", id)).toList()));
        }
        if (rest.size() == 2 && rest.get(0).equals("schemas") && call.method.equals("GET")) {
            Map<String, Object> schema = own.get(rest.get(1));
            return schema == null ? Reply.problem(404, "no schema " + rest.get(1)) : Reply.json(schema);
        }
        return Reply.problem(404, "no such resource");
    }

    @SuppressWarnings("unchecked")
    private Reply generate(Call call) {
        String project = projects.entrySet().stream().filter(e -> e.getValue().equals(call.query("project_name")))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        Map<String, Object> schema = project == null ? null : schemas.getOrDefault(project, Map.of()).values().stream()
                .filter(s -> String.valueOf(s.get("name")).equals(call.query("schema_name"))).findFirst().orElse(null);
        if (schema == null) {
            return Reply.problem(404, "no schema " + call.query("schema_name") + " in project " + call.query("project_name"));
        }
        Map<String, Object> request = call.json();
        String[] typePath = String.valueOf(request.get("type_path")).split(":", 2);
        Map<String, Object> group = ((List<Map<String, Object>>) schema.getOrDefault("structures", List.of())).stream()
                .filter(s -> typePath.length == 2 && typePath[1].equals(s.get("type_name"))).findFirst().orElse(null);
        if (group == null) {
            return Reply.problem(404, "no group " + request.get("type_path") + " in schema " + schema.get("name"));
        }
        List<Map<String, Object>> columns = (List<Map<String, Object>>) group.getOrDefault("components", List.of());
        Random random = request.get("seed") == null ? new Random() : new Random(((Number) request.get("seed")).longValue());
        StringBuilder csv = new StringBuilder();
        if (!Boolean.FALSE.equals(request.get("include_header"))) {
            List<String> names = new ArrayList<>();
            columns.forEach(c -> names.add(String.valueOf(c.get("relative_path"))));
            csv.append(String.join(",", names)).append('\n');
        }
        long records = request.get("records") == null ? 10 : ((Number) request.get("records")).longValue();
        for (long r = 0; r < records; r++) {
            List<String> row = new ArrayList<>();
            for (Map<String, Object> column : columns) {
                if (column.get("min_range") instanceof Number min && column.get("max_range") instanceof Number max) {
                    row.add(String.valueOf(min.longValue() + random.nextInt((int) (max.longValue() - min.longValue() + 1))));
                } else {
                    row.add(column.get("relative_path") + "-" + random.nextInt(10000));
                }
            }
            csv.append(String.join(",", row)).append('\n');
        }
        String location = UUID.randomUUID() + ".csv";
        data.put(location, csv.toString());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data_location", location);
        reply.put("size", csv.toString().getBytes(StandardCharsets.UTF_8).length);
        return Reply.json(reply);
    }
}
