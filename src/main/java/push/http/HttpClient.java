/*
 * Sends one form-encoded POST per call over HttpURLConnection and returns the reply as a UTF-8
 * string. post and postSsl share one path: encodeParams builds the parameters, they are written
 * with a fixed length, and readText reads the whole response or error body. The timeout field is
 * read on each call, so setTimeout affects only later requests.
 */
package push.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts the push library's requests to the receiver server. The parameters go out as an
 * application/x-www-form-urlencoded UTF-8 body (a null value is sent as an empty field) and the
 * response body is returned as text.
 */
public class HttpClient {

    /** Connect and read timeout in milliseconds. */
    public int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String post(String url, Map params, Context context) throws IOException {
        return postSsl(url, params, context, null);
    }

    /**
     * Same as post, with the given socket factory used when the URL is https. A null factory keeps
     * the platform default.
     */
    public String postSsl(String url, Map params, Context context, SSLSocketFactory sslSocketFactory) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The factory is applied only to https connections. For plain http it is ignored even
            // when given.
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // Encoding to bytes first gives the exact length that fixed-length streaming needs.
            // The body is then sent with a Content-Length instead of chunked.
            byte[] body = encodeParams(params).getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream. A server error body is
            // therefore returned as text instead of throwing, and the caller never sees the status
            // code.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when there is no error body. The status then becomes the
            // IOException message, e.g. "HTTP 500".
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            return readText(in);
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Trust store for the sent ack, from the raw resource with the given id.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context, int rawResId) throws IOException {
        return SslFactory.create(context.getResources().openRawResource(rawResId));
    }

    /**
     * Joins entries with '&' in the map's iteration order and URL-encodes key and value
     * separately. For example, {id=a b, x=null} gives "id=a+b&x=". A null map gives an empty body.
     */
    public static String encodeParams(Map params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (builder.length() > 0) {
                builder.append('&');
            }
            Object value = entry.getValue();
            builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            builder.append('=');
            builder.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Reads to end of stream in 4 KB chunks and decodes once at the end, so a multibyte UTF-8
     * character split across two chunks still decodes correctly. The stream is always closed, even
     * on failure.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
