/*
 * Sends one HTTPS GET request. execute appends the URL-encoded parameters to the base URL, opens a
 * connection with ten-second connect and read timeouts, and applies the headers gathered through
 * addHeader or addHeaderEntry. It then reads the whole body as UTF-8 text and returns it with the
 * status code in an HttpResponse. The stream and connection are closed in a finally block whether
 * reading succeeds or throws.
 */
package app.network;

import app.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private static final String GET_METHOD = "GET";
    private static final String UTF_8_ENCODING = "UTF-8";
    private final String url;
    /**
     * Kept as the caller passed it and read only when execute builds the URL.
     */
    private final Map<String, String> params;
    private final Map<String, String> headers;

    private static final int TIMEOUT_MS = 10_000;
    private static final int BUFFER_SIZE = 8_192;

    public HttpRequest(final String baseUrl, final Map<String, String> params) {
        this.url = baseUrl;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Keys are appended unencoded and values are encoded with URLEncoder, in the map's iteration
     * order. A null value gives an empty value, for example {q="a b", n=null} gives "q=a+b&n=". An
     * empty map gives "".
     */
    private String buildQuery(final Map<String, String> params) throws UnsupportedEncodingException {

        final StringBuilder result = new StringBuilder();
        final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        if (!iterator.hasNext()) {
            return "";
        }

        Map.Entry<String, String> param = iterator.next();
        result
                .append(param.getKey())
                .append("=")
                .append(param.getValue() == null ?
                        "" :
                        URLEncoder.encode(param.getValue(), UTF_8_ENCODING))
        ;

        while (iterator.hasNext()) {
            param = iterator.next();
            result
                    .append("&")
                    .append(param.getKey())
                    .append("=")
                    .append(param.getValue() == null ?
                            "" :
                            URLEncoder.encode(param.getValue(), UTF_8_ENCODING))
            ;
        }

        return result.toString();
    }

    private String appendQuery(final String url, final Map<String, String> params) throws UnsupportedEncodingException {
        final String query = buildQuery(params);
        return query.isEmpty() ?
                url :
                (url.contains("?") ?
                        url + (!url.endsWith("&") ? "&" + query : query) :
                        url + "?" + query)
        ;
    }

    private String readStream(final InputStream inputStream) throws IOException {
        final Reader reader = new BufferedReader(new InputStreamReader(inputStream, UTF_8_ENCODING));
        final StringBuilder result = new StringBuilder();

        final char[] buffer = new char[BUFFER_SIZE];
        int charsRead;

        // read returns -1 only at end of stream, so the whole body is collected in chunks of up to
        // 8192 chars.
        while ((charsRead = reader.read(buffer)) != -1) {
            result.append(buffer, 0, charsRead);
        }

        return result.toString();
    }

    public HttpResponse execute() throws IOException {

        InputStream inputStream = null;
        HttpsURLConnection connection = null;

        try {
            final String url = appendQuery(this.url, this.params);

            Logger.getLogger().debug("GET Request URL: " + url);

            // The URL must use https, because the opened connection is cast to HttpsURLConnection.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setRequestMethod(GET_METHOD);

            // Headers are applied before connect(), because request properties cannot be set once
            // the connection is open.
            for (final Map.Entry<String, String> pair : this.headers.entrySet()) {
                connection.addRequestProperty(pair.getKey(), pair.getValue());
            }

            connection.connect();

            final int responseCode = connection.getResponseCode();

            String responseBody = null;
            // For error status codes HttpURLConnection's getInputStream throws, so those responses
            // end as an IOException rather than as an HttpResponse.
            inputStream = connection.getInputStream();

            if (inputStream != null) {
                responseBody = readStream(inputStream);
            }

            // The body has already been read fully into a String, so the finally block can close
            // the stream after this return value is built.
            return new HttpResponse(responseCode, responseBody);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns this, so calls can be chained. Adding the same name again replaces the earlier value
     * in the map.
     */
    public HttpRequest addHeader(final String name, final String value) {
        this.headers.put(name, value);
        return this;
    }

    public HttpRequest addHeaderEntry(final Map.Entry<String, String> entry) {
        return addHeader(entry.getKey(), entry.getValue());
    }
}
