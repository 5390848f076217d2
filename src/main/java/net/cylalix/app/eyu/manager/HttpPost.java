/*
 * Builds and finishes the POST connections the managers share. open only configures the request,
 * so the caller writes the body to getOutputStream; answer then waits for the status, reads the
 * whole body as UTF-8 and disconnects on every path.
 */
package net.cylalix.app.eyu.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The POST request the managers share: open it, then read the answer.
 */
final class HttpPost {

    private HttpPost() {
    }

    static HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Up to 15 seconds to connect and 30 seconds between reads; going past either surfaces as
        // an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /**
     * The body of a successful answer; any other HTTP status throws with the status in its text.
     */
    static String answer(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Integer division keeps only the hundreds digit: 200 and 204 pass, while 302, 404 and 500
        // throw.
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("网络请求失败(" + code + ")");
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the answer's headers name.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
