// Stand-in server (stubs/server), not the real Google Cloud Storage: serves the three calls that
// the app's ServerParser.GOOGLE_CLOUD makes (upload, object metadata with mediaLink, download at the
// mediaLink) over HTTPS, keeping the objects as files in a folder. Dropbox and S3 are not served.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.sylania.memberplay.model.fileserver.GoogleCloudFileServer;

class FileStorage implements HttpHandler {

    static final String HOST = "https://www.googleapis.com";
    private static final String UPLOAD = "/upload/storage/v1/b/";
    private static final String METADATA = "/storage/v1/b/";
    private static final String DOWNLOAD = "/download/storage/v1/b/";

    /** The one file server handed out by FILE_UPLOAD and FILE_SERVER. */
    final GoogleCloudFileServer fileServer =
            new GoogleCloudFileServer(1, "Bearer " + UUID.randomUUID(), "stand-in-bucket");
    private final File folder;

    FileStorage(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!fileServer.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if (method.equals("POST") && path.equals(UPLOAD + fileServer.bucketName + "/o")) {
                String name = query(exchange, "name");
                File file = file(name);
                if (file == null || !"media".equals(query(exchange, "uploadType"))) {
                    reply(exchange, 400, "{\"error\":\"bad upload\"}");
                    return;
                }
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                reply(exchange, 200, metadata(name, file));
            } else if (method.equals("GET") && path.startsWith(METADATA + fileServer.bucketName + "/o/")) {
                String name = path.substring((METADATA + fileServer.bucketName + "/o/").length());
                File file = file(name);
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, "{\"error\":\"not found\"}");
                } else {
                    reply(exchange, 200, metadata(name, file));
                }
            } else if (method.equals("GET") && path.startsWith(DOWNLOAD + fileServer.bucketName + "/o/")) {
                File file = file(path.substring((DOWNLOAD + fileServer.bucketName + "/o/").length()));
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, "{\"error\":\"not found\"}");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    /** The object's file, or null for a name that is not a plain file name. */
    private File file(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File bucket = new File(folder, fileServer.bucketName);
        bucket.mkdirs();
        return new File(bucket, name);
    }

    private String metadata(String name, File file) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("kind", "storage#object");
        json.put("name", name);
        json.put("bucket", fileServer.bucketName);
        json.put("size", String.valueOf(file.length()));
        json.put("mediaLink", HOST + DOWNLOAD + fileServer.bucketName + "/o/" + name + "?alt=media");
        return new GsonBuilder().disableHtmlEscaping().create().toJson(json);
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
