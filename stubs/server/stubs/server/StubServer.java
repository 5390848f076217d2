// Stand-in for the app's back end, which is not part of this code: a small HTTP server for the
// addresses the upload managers and the picker use. Uploads are stored and answered with their
// id and MD5; the JSON requests are checked against the stored files. Run alone:
//   mvn -B -ntp test-compile exec:java -Dexec.args=8080
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final String OK = "000000";

    /** A stored upload, and the address it came to. */
    public static class StoredFile {
        public final String address;
        public final String name;
        public final byte[] content;
        public final String md5;

        StoredFile(String address, String name, byte[] content, String md5) {
            this.address = address;
            this.name = name;
            this.content = content;
            this.md5 = md5;
        }
    }

    private final HttpServer server;
    private final Path dir;
    private final Map<Long, StoredFile> files = new ConcurrentHashMap<>();
    /** The JSON requests each address accepted, by path. */
    private final Map<String, List<JSONObject>> accepted = new ConcurrentHashMap<>();
    private long nextId = 1000;

    public StubServer(int port) throws IOException {
        dir = Files.createTempDirectory("stub-server");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : new String[]{"/upload/baiduCloud", "/upload/netdiskBaiduCloud", "/upload/cms", "/upload/feedbackImg"}) {
            server.createContext(path, this::upload);
        }
        for (String path : new String[]{"/homework/commitBlend", "/homework/guidance/addAnswer", "/resources/upload", "/netdisk/createResources"}) {
            server.createContext(path, this::json);
        }
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Map<Long, StoredFile> files() {
        return files;
    }

    public List<JSONObject> accepted(String path) {
        List<JSONObject> list = accepted.get(path);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
            answer(exchange, 400, "multipart POST expected");
            return;
        }
        byte[] boundary = ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] content = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int f = head.indexOf("filename=\"");
            if (f >= 0) {
                name = head.substring(f + 10, head.indexOf('"', f + 10));
                content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            }
            start = next;
        }
        if (name == null || content.length == 0) {
            answer(exchange, 400, "no file");
            return;
        }
        long id;
        synchronized (this) {
            id = nextId++;
        }
        Files.write(dir.resolve(id + "-" + name), content);
        String address = exchange.getHttpContext().getPath();
        StoredFile stored = new StoredFile(address, name, content, md5(content));
        files.put(id, stored);
        try {
            JSONObject result = new JSONObject();
            if (address.equals("/upload/feedbackImg")) {
                result.put("status", "200");
                result.put("url", baseUrl() + "/files/" + id);
            } else {
                int dot = name.lastIndexOf('.');
                result.put("resourceId", "res" + id);
                result.put("resourceName", name);
                result.put("resourceExt", dot < 0 ? "" : name.substring(dot + 1));
                result.put("resourceSize", String.valueOf(content.length));
                result.put("resourceUrl", String.valueOf(id));
                result.put("md5", stored.md5);
            }
            answer(exchange, 200, result.toString());
        } catch (JSONException e) {
            answer(exchange, 500, e.toString());
        }
    }

    private void json(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath();
        JSONObject request;
        try {
            request = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 400, "JSON expected");
            return;
        }
        String error;
        JSONObject result = new JSONObject();
        try {
            switch (path) {
                case "/homework/commitBlend":
                    error = request.optString("hwId").isEmpty() ? "缺少作业" : checkFiles(request.optJSONArray("fileResource"));
                    break;
                case "/homework/guidance/addAnswer":
                    error = request.optString("pid").isEmpty() ? "缺少指导" : checkFiles(request.optJSONArray("resources"));
                    if (error == null) {
                        result.put("data", "answer" + accepted(path).size());
                    }
                    break;
                case "/resources/upload":
                    error = checkFile(request.optString("fId"), request.optString("md5"));
                    break;
                default:
                    StoredFile file = files.get(request.optLong("fid", -1));
                    error = file == null ? "文件不存在" : null;
                    if (error == null) {
                        result.put("data", new JSONObject().put("contentId", String.valueOf(request.optLong("fid") + 5000)));
                    }
                    break;
            }
            if (error == null) {
                accepted.computeIfAbsent(path, k -> new ArrayList<JSONObject>()).add(request);
                result.put("result", OK);
            } else {
                result.put("result", "300001");
                result.put("desc", error);
            }
        } catch (JSONException e) {
            answer(exchange, 500, e.toString());
            return;
        }
        answer(exchange, 200, result.toString());
    }

    /** Null when every entry names a stored file by fid with its MD5 (and there is one at least). */
    private String checkFiles(JSONArray entries) {
        if (entries == null || entries.length() == 0) {
            return "没有文件";
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            String error = entry == null ? "文件无效" : checkFile(entry.optString("fid"), entry.optString("md5"));
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    private String checkFile(String fid, String md5) {
        StoredFile file;
        try {
            file = files.get(Long.valueOf(fid));
        } catch (NumberFormatException e) {
            file = null;
        }
        if (file == null) {
            return "文件不存在";
        }
        return file.md5.equals(md5) ? null : "文件校验失败";
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.baseUrl());
    }
}
