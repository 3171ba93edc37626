// Part of the stand-in servers for the datasets service (stubs.servers.datasets): the asset-management
// server (TAM). It keeps each project's assets on branches: created with the edits calls (a raw body
// with branch, path and repositoryId, or multipart files named by their paths), listed and read
// (metadata, content, the ".metadata" file a data set depends on), and changed by GDIFF patches named by
// asset id or path. Every change is a new commit of the branch (with the X-Commit-Message given), read
// back by its id and as the head of each repository on a branch. A ".metadata" file is a generic asset,
// any other file a data set, whose properties (columns, row count, ...) TAM reads from its ".metadata"
// file. Repositories are registered by their URI, listed and read.
package stubs.servers.datasets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.datasets.Call.Reply;

final class Tam {

    private static final class Asset {
        final String id = UUID.randomUUID().toString();
        final String project;
        final String branch;
        final String repositoryId;
        final String path;
        volatile byte[] content;
        volatile String commit;

        Asset(String project, String branch, String repositoryId, String path, byte[] content, String commit) {
            this.project = project;
            this.branch = branch;
            this.repositoryId = repositoryId;
            this.path = path;
            this.content = content;
            this.commit = commit;
        }

        String type() {
            return path.endsWith(".metadata") ? "generic" : "dataset";
        }
    }

    /** The properties TAM keeps for a data set, from the fields of its ".metadata" file. */
    private static final Map<String, String> PROPERTIES = Map.ofEntries(Map.entry("colHdrs", "columnNames"),
            Map.entry("encHdrs", "encryptedColumnNames"), Map.entry("totalRows", "rowCount"),
            Map.entry("columnHeaderRow", "columnNameRowNumber"), Map.entry("dataStartRow", "contentStartRowNumber"),
            Map.entry("currentRow", "currentRow"), Map.entry("separator", "separator"), Map.entry("uniqID", "uniqID"),
            Map.entry("nullStringReplacement", "treatTextAsNull"), Map.entry("emptyStringReplacement", "treatTextAsEmpty"),
            Map.entry("treatEmptyStringAsNull", "treatEmptyAsNull"));
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final Map<String, Asset> assets = new ConcurrentHashMap<>();
    private record Commit(String id, String project, String branch, String repositoryId, String message) {
    }

    /** project + "/" + commit id to the commit */
    private final Map<String, Commit> commits = new ConcurrentHashMap<>();
    /** project + "/" + branch to its last commit */
    private final Map<String, Commit> heads = new ConcurrentHashMap<>();
    /** project + "/" + repository id to the repository */
    private final Map<String, Map<String, Object>> repositories = new ConcurrentHashMap<>();

    Reply handle(Call call, String project, List<String> rest) {
        String kind = rest.get(0);
        if (kind.equals("branches") && rest.size() == 1 && call.method.equals("GET")) {
            List<Object> branches = heads.keySet().stream().filter(k -> k.startsWith(project + "/"))
                    .map(k -> (Object) branch(project, k.substring(project.length() + 1))).toList();
            return page(branches);
        }
        if (kind.equals("branches") && rest.size() == 2 && call.method.equals("GET")) {
            return heads.containsKey(project + "/" + rest.get(1)) ? Reply.json(branch(project, rest.get(1)))
                    : Reply.problem(404, "no branch " + rest.get(1) + " in project " + project);
        }
        if (kind.equals("commits") && rest.size() == 2 && call.method.equals("GET")) {
            Commit commit = commits.get(project + "/" + rest.get(1));
            return commit == null ? Reply.problem(404, "no commit " + rest.get(1) + " in project " + project) : Reply.json(resource(commit));
        }
        if (kind.equals("repositories")) {
            return repositories(call, project, rest);
        }
        if (kind.equals("assets") && call.method.equals("GET")) {
            if (rest.size() == 1) {
                String branch = call.query("revision");
                List<String> types = call.queryAll("assetTypes");
                return page(assets.values().stream()
                        .filter(a -> a.project.equals(project) && a.branch.equals(branch))
                        .filter(a -> types.isEmpty() || types.stream().anyMatch(a.type()::equalsIgnoreCase))
                        .map(a -> (Object) resource(a)).toList());
            }
            Asset asset = assets.get(rest.get(1));
            if (rest.size() < 3 || asset == null || !asset.project.equals(project) || !asset.branch.equals(rest.get(2))) {
                return Reply.problem(404, "no asset " + (rest.size() > 1 ? rest.get(1) : "") + " in project " + project);
            }
            if (rest.size() == 3) {
                return Reply.json(resource(asset));
            }
            if (rest.size() == 4 && rest.get(3).equals("content")) {
                return new Reply(200, "application/octet-stream", asset.content);
            }
            if (rest.size() == 4 && rest.get(3).equals("dependencies")) {
                Asset metadata = find(project, asset.branch, asset.path + ".metadata");
                return page(metadata == null ? List.of() : List.of(resource(metadata)));
            }
        }
        if (kind.equals("edits") && rest.size() == 1 && call.method.equals("POST")) {
            String branch = required(call, "branch");
            String repository = required(call, "repositoryId");
            Commit commit = commit(project, branch, repository, call);
            if (call.query("path") != null) {
                return Reply.json(201, resource(put(commit, call.query("path"), call.body)));
            }
            List<Object> created = new ArrayList<>();
            for (Part file : Part.parse(call.headers.getFirst("Content-Type"), call.body)) {
                created.add(resource(put(commit, file.filename(), file.bytes())));
            }
            return Reply.json(201, created);
        }
        if (kind.equals("edits") && rest.size() == 3 && rest.get(2).equals("content") && call.method.equals("PATCH")) {
            String branch = required(call, "branch");
            Asset root = assets.get(rest.get(1));
            if (root == null || !root.project.equals(project) || !root.branch.equals(branch)) {
                return Reply.problem(404, "no asset " + rest.get(1) + " on branch " + branch);
            }
            // every patch is applied before any is kept, so a bad one changes nothing
            Map<String, byte[]> patched = new LinkedHashMap<>();
            for (Part patch : Part.parse(call.headers.getFirst("Content-Type"), call.body)) {
                Asset target = assets.get(patch.filename());
                if (target == null || !target.project.equals(project) || !target.branch.equals(branch)) {
                    target = find(project, branch, patch.filename());
                }
                byte[] source = target == null ? new byte[0] : target.content;
                patched.put(target == null ? patch.filename() : target.path, gdiff(source, patch.bytes()));
            }
            Commit commit = commit(project, branch, root.repositoryId, call);
            patched.forEach((path, content) -> put(commit, path, content));
            return Reply.text(200, commit.id());
        }
        return Reply.problem(404, "no such resource");
    }

    private Map<String, Object> resource(Asset asset) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("id", asset.id);
        resource.put("name", asset.path.substring(asset.path.lastIndexOf('/') + 1));
        resource.put("path", asset.path);
        resource.put("type", asset.type());
        resource.put("repository_id", asset.repositoryId);
        resource.put("commit_id", asset.commit);
        resource.put("has_parts", false);
        Map<String, String> properties = new LinkedHashMap<>();
        Asset metadata = find(asset.project, asset.branch, asset.path + ".metadata");
        if (metadata != null) {
            Matcher field = FIELD.matcher(new String(metadata.content, StandardCharsets.UTF_8));
            while (field.find()) {
                if (PROPERTIES.containsKey(field.group(1))) {
                    properties.put(PROPERTIES.get(field.group(1)), field.group(2).replace("&lt;", "<").replace("&gt;", ">")
                            .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
                }
            }
        }
        resource.put("properties", properties);
        return resource;
    }

    private static String required(Call call, String name) {
        String value = call.query(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("parameter " + name + " is required");
        }
        return value;
    }

    private Asset find(String project, String branch, String path) {
        return assets.values().stream()
                .filter(a -> a.project.equals(project) && a.branch.equals(branch) && a.path.equals(path))
                .findFirst().orElse(null);
    }

    /** A new commit of the branch, with the call's X-Commit-Message. */
    private synchronized Commit commit(String project, String branch, String repository, Call call) {
        long count = commits.keySet().stream().filter(k -> k.startsWith(project + "/")).count();
        Commit commit = new Commit("c" + (count + 1), project, branch, repository, call.headers.getFirst("X-Commit-Message"));
        commits.put(project + "/" + commit.id(), commit);
        heads.put(project + "/" + branch, commit);
        return commit;
    }

    /** Writes the file at the path (a new asset, or new content of the one there) in the commit. */
    private synchronized Asset put(Commit commit, String path, byte[] content) {
        Asset asset = find(commit.project(), commit.branch(), path);
        if (asset == null) {
            asset = new Asset(commit.project(), commit.branch(), commit.repositoryId(), path, content, commit.id());
            assets.put(asset.id, asset);
        } else {
            asset.content = content;
            asset.commit = commit.id();
        }
        return asset;
    }

    private static Map<String, Object> resource(Commit commit) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("commit_id", commit.id());
        resource.put("project_id", commit.project());
        resource.put("repository_id", commit.repositoryId());
        resource.put("state", "indexed");
        resource.put("message", commit.message());
        return resource;
    }

    /** A branch with the last commit of each repository on it. */
    private Map<String, Object> branch(String project, String name) {
        Map<String, Object> last = new LinkedHashMap<>();
        commits.values().stream().filter(c -> c.project().equals(project) && c.branch().equals(name))
                .sorted(Comparator.comparingInt(c -> Integer.parseInt(c.id().substring(1))))
                .forEach(c -> last.put(c.repositoryId(), resource(c)));
        return Map.of("name", name, "repositories", last);
    }

    private Reply repositories(Call call, String project, List<String> rest) {
        if (rest.size() == 1 && call.method.equals("POST")) {
            Map<String, Object> repository = new LinkedHashMap<>();
            repository.put("id", UUID.randomUUID().toString());
            repository.put("uri", call.json().get("uri"));
            repository.put("basepaths", call.json().getOrDefault("basepaths", List.of()));
            repository.put("state", "cloned");
            repository.put("created_at", Instant.now().toString());
            repositories.put(project + "/" + repository.get("id"), repository);
            return Reply.json(201, repository);
        }
        if (rest.size() == 1 && call.method.equals("GET")) {
            return page(repositories.entrySet().stream().filter(e -> e.getKey().startsWith(project + "/"))
                    .map(e -> (Object) e.getValue()).toList());
        }
        Map<String, Object> repository = repositories.get(project + "/" + rest.get(1));
        if (repository == null) {
            return Reply.problem(404, "no repository " + rest.get(1) + " in project " + project);
        }
        if (call.method.equals("DELETE")) {
            repositories.remove(project + "/" + rest.get(1));
        }
        return Reply.json(repository);
    }

    private static Reply page(List<Object> content) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("number", 0);
        page.put("size", Math.max(1, content.size()));
        page.put("totalElements", content.size());
        page.put("content", content);
        return Reply.json(page);
    }

    /** Applies a GDIFF patch (W3C NOTE-gdiff-19970901) to the source. */
    static byte[] gdiff(byte[] source, byte[] patch) {
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(patch))) {
            if (in.readInt() != 0xd1ffd1ff || in.readUnsignedByte() != 4) {
                throw new IllegalArgumentException("not a GDIFF patch");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int command = in.readUnsignedByte(); command != 0; command = in.readUnsignedByte()) {
                if (command <= 248) {
                    int length = command <= 246 ? command : command == 247 ? in.readUnsignedShort() : in.readInt();
                    out.write(in.readNBytes(length));
                    continue;
                }
                long offset = switch (command) {
                    case 249, 250, 251 -> in.readUnsignedShort();
                    case 252, 253, 254 -> in.readInt();
                    default -> in.readLong();
                };
                int length = switch (command) {
                    case 249, 252 -> in.readUnsignedByte();
                    case 250, 253 -> in.readUnsignedShort();
                    default -> in.readInt();
                };
                if (offset < 0 || offset + length > source.length) {
                    throw new IllegalArgumentException("GDIFF patch copies bytes " + offset + "+" + length + " of a " + source.length + "-byte file");
                }
                out.write(source, (int) offset, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("truncated GDIFF patch", e);
        }
    }

    /** One part of a multipart/form-data body. */
    record Part(String filename, byte[] bytes) {

        static List<Part> parse(String contentType, byte[] body) {
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                throw new IllegalArgumentException("a multipart/form-data body is expected");
            }
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0 || headersStart > body.length) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                parts.add(new Part(attribute(headers, "filename"), bytes));
                start = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
