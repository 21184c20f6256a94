/*
 * Stand-in for the lecture server, which can't be had here: the API that VolleyResponse posts to
 * and the media files it points at, on the JDK's HTTP server. The app reaches the API through the
 * JVM's http.proxyHost/http.proxyPort set to this server, so its URL stays as written.
 */
package lectureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LectureServer {

    private final HttpServer mServer;
    private final File mMediaDir;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Serves the files of mediaDir under /media/: audio/, video/medium/ and video/high/.
     */
    public LectureServer(int port, File mediaDir) throws IOException {
        mMediaDir = mediaDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/kalidharma/apirequest.php", this::answerApi);
        mServer.createContext("/media/", this::serveMedia);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"1".equals(params.get("reqId")) || !"2".equals(params.get("type"))) {
            send(exchange, 400, "{\"status_code\":400}");
            return;
        }
        try {
            String key = Long.toHexString(mRandom.nextLong());
            String base = "http://localhost:" + getPort() + "/media/";
            String secret = key + "SECRET_KEY_SUFFIX";
            send(exchange, 200, "{\"status_code\":200,\"data\":\"" + key + "\",\"information\":{\"version\":\"1\""
                    + ",\"audio_url\":\"" + encrypt(base + "audio/", secret) + "\""
                    + ",\"video_medium_quality\":\"" + encrypt(base + "video/medium/", secret) + "\""
                    + ",\"video_high_quality\":\"" + encrypt(base + "video/high/", secret) + "\"}}");
        } catch (Exception e) {
            send(exchange, 500, "{\"status_code\":500}");
        }
    }

    /**
     * Base64 of a random IV and the AES/CBC cipher text, under the first 16 bytes of the secret's
     * SHA-256: the scheme that the app's DecryptString reads.
     */
    private String encrypt(String text, String secret) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + cipherText.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(cipherText, 0, out, 16, cipherText.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * A file from the media folder; "Range: bytes=N-" gets 206 and the rest of the file.
     */
    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(mMediaDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "Not Found");
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        long length = file.length() - start;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LectureServer server = new LectureServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Lecture server on port " + server.getPort() + ", media from " + args[1]);
    }
}
