/*
 * Each test starts an HTTPS server on a free local port whose only handler, /echo, replies 201
 * with the raw query and the X-Token header. It also points HttpsURLConnection's default socket
 * factory at a context that trusts the server's key store. stopServer puts the old factory back
 * and stops the server.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** HttpRequest against a local HTTPS server whose self-signed certificate the client trusts. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpsServer server;
    private SSLSocketFactory defaultFactory;
    private String base;

    @Before
    public void startServer() throws Exception {
        // One password opens both the PKCS12 store and its private key.
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("localhost.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server side gets only key managers, and the client side only trust managers from the
        // same store, so the client accepts the server's own certificate.
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, read back for base; backlog 0 means the system
        // default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/echo", exchange -> {
            // getRawQuery keeps the percent-encoding as it arrived, so the body shows what the
            // client sent; a missing header appears as "null".
            byte[] body = (exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("X-Token")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();

        // Saved before the swap so stopServer can restore it. Until then, every HttpsURLConnection
        // in the process without a factory of its own uses the test context.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop(0);
    }

    @Test
    public void getSendsEncodedParamsAndHeadersAndReturnsCodeAndBody() throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps q ahead of empty, which the expected string relies on.
        params.put("q", "a b&é");
        params.put("empty", null);

        HttpResponse response = new HttpRequest(base + "/echo?v=1", params).addHeader("X-Token", "t1").execute();

        assertEquals(201, response.code);
        // Trace: v=1 is kept from the URL, the space becomes +, & becomes %26, é becomes its UTF-8
        // bytes %C3%A9, and the null value yields empty=. The echoed header t1 follows the bar.
        assertEquals("v=1&q=a+b%26%C3%A9&empty=|t1", response.body);
    }

    @Test
    public void errorStatusIsThrown() {
        try {
            // No context is registered for /missing, so the server answers 404.
            new HttpRequest(base + "/missing", new LinkedHashMap<>()).execute();
            fail();
        } catch (IOException expected) {
            // a 404 reaches the caller as an exception, not as a response
        }
    }
}
