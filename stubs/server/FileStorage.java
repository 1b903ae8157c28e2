// Stand-in server (stubs/server), not the real Google Cloud Storage: serves the three calls that
// the app's ServerParser.GOOGLE_CLOUD makes (upload, object metadata with mediaLink, download at the
// mediaLink) over HTTPS, keeping the objects as files in a folder. Dropbox and S3 are not served.
// It holds the item market's speech-bubble images, plain placeholders stored at start.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import net.sylania.memberplay.model.FileInfo;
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
    /** The images of the market's speech bubble (BUBBLE_MARKET): for the account's own messages and for the others'. */
    final FileInfo.Image bubbleMe;
    final FileInfo.Image bubbleOther;

    FileStorage(File folder) {
        this.folder = folder;
        bubbleMe = bubble(1, 0xFFFFE082);
        bubbleOther = bubble(2, 0xFF90CAF9);
    }

    /**
     * Stores a placeholder bubble image in category 0, which no upload uses: a square of one colour
     * as a compiled nine-patch, the PNG with the npTc chunk that aapt writes and that the app's
     * NinePatchDrawable needs. It stretches at its middle and keeps the text 8 pixels inside.
     */
    private FileInfo.Image bubble(long no, int argb) {
        int size = 24;
        FileInfo.Meta meta = new FileInfo.Meta(fileServer.no, 0, no);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, argb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        // 2 x-divs, 2 y-divs and 9 colours; as aapt writes it, the offsets of the divs and the
        // colours are in the device's byte order, the rest in network order
        ByteBuffer chunk = ByteBuffer.allocate(84);
        chunk.put(new byte[]{0, 2, 2, 9}).order(ByteOrder.LITTLE_ENDIAN).putInt(32).putInt(40);
        chunk.order(ByteOrder.BIG_ENDIAN).putInt(8).putInt(8).putInt(8).putInt(8);
        chunk.order(ByteOrder.LITTLE_ENDIAN).putInt(48).order(ByteOrder.BIG_ENDIAN);
        chunk.putInt(size / 2).putInt(size / 2 + 1).putInt(size / 2).putInt(size / 2 + 1);
        while (chunk.hasRemaining()) {
            chunk.putInt(argb);
        }
        CRC32 crc = new CRC32();
        crc.update("npTc".getBytes(StandardCharsets.US_ASCII));
        crc.update(chunk.array());
        try (ByteArrayOutputStream png = new ByteArrayOutputStream(); OutputStream out = Files.newOutputStream(file(meta.getName()).toPath())) {
            ImageIO.write(image, "png", png);
            byte[] bytes = png.toByteArray();
            // the chunk goes after the signature and the IHDR chunk
            out.write(bytes, 0, 33);
            out.write(ByteBuffer.allocate(8).putInt(84).put("npTc".getBytes(StandardCharsets.US_ASCII)).array());
            out.write(chunk.array());
            out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
            out.write(bytes, 33, bytes.length - 33);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new FileInfo.Image(FileInfo.Type.IMAGE, meta, size, size);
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
