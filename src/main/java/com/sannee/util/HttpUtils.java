/*
 * Sends blocking form-encoded POST requests through HttpURLConnection and returns the response
 * body as a string. Exceptions and non-2xx statuses both come back as an empty string.
 */
package com.sannee.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求
 */
public class HttpUtils {
    /**
     * This is the connect timeout and also the read timeout, in milliseconds (15 s each).
     */
    private static final int TIMEOUT = 15000;

    /**
     * Posts params as application/x-www-form-urlencoded UTF-8 (a null value is sent empty) and
     * returns the response body, or "" when the request fails or the status is not 2xx.
     * Blocks, so call it off the UI thread.
     */
    public static String post(String url, TreeMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A TreeMap iterates its keys in sorted order, so the body always lists parameters
            // alphabetically: {b=2, a=1} becomes a=1&b=2.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte count is known in advance, so the body is streamed with a fixed
            // Content-Length rather than buffered. Writing any other number of bytes than
            // data.length would fail.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            // getResponseCode sends the request and waits for the status. A 404 or 500 returns ""
            // without reading the body.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8, whatever charset the server
            // declares.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // conn is still null if encoding or URL parsing threw before the connection opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
