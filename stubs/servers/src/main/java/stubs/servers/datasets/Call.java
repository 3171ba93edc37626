// Part of the stand-in servers for the datasets service (stubs.servers.datasets): one request (method,
// decoded path segments, query, headers, body) and the reply a handler makes for it.
package stubs.servers.datasets;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.Headers;

final class Call {

    final String method;
    final List<String> path;
    final Map<String, List<String>> query;
    final Headers headers;
    final byte[] body;

    Call(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                path.add(decode(segment));
            }
        }
        this.query = form(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    /** Parses "a=1&b=2&a=3" (a query or a form body) into names and their values. */
    static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                values.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String query(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    /** All values of a query parameter, a comma-separated value counting as several. */
    List<String> queryAll(String name) {
        List<String> all = new ArrayList<>();
        for (String value : query.getOrDefault(name, List.of())) {
            all.addAll(Arrays.asList(value.split(",")));
        }
        all.removeIf(String::isEmpty);
        return all;
    }

    /** The path segments from index {@code from} on, e.g. the part after /rest/projects/{id}. */
    List<String> rest(int from) {
        return path.size() <= from ? List.of() : path.subList(from, path.size());
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    Map<String, Object> json() {
        return Json.parseObject(text());
    }

    /** The token of an "Authorization: Bearer ..." header, or null. */
    String bearer() {
        String auth = headers.getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    boolean is(String method, int segments) {
        return this.method.equals(method) && path.size() == segments;
    }

    record Reply(int status, String contentType, byte[] body) {

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** An RFC 7807 problem. */
        static Reply problem(int status, String detail) {
            Map<String, Object> problem = new LinkedHashMap<>();
            problem.put("status", status);
            problem.put("title", status == 404 ? "Not Found" : status == 401 ? "Unauthorized" : "Bad Request");
            problem.put("detail", detail);
            return new Reply(status, "application/problem+json", Json.write(problem).getBytes(StandardCharsets.UTF_8));
        }
    }
}
