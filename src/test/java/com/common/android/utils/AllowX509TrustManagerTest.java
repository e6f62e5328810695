/*
 * Checks the two ways AllowX509TrustManager lets HTTPS connections reach a local server whose
 * self-signed certificate the default trust check rejects. setUp starts the server and saves the
 * process-wide default socket factory. Each test connects through open() and read(). tearDown
 * restores the saved factory, so a test that calls allowAllSSL cannot change how later tests
 * connect.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class AllowX509TrustManagerTest {
    private HttpsServer server;
    private SSLSocketFactory defaultFactory;

    /** An HTTPS server on localhost with a self-signed certificate. */
    @Before
    public void setUp() throws Exception {
        // This one array both loads the keystore and unlocks its private key in kmf.init.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/ssl/localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, since the server just presents its certificate; null trust
        // managers and random source take the provider defaults.
        context.init(kmf.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, which open() reads back through getAddress.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop(0);
    }

    private HttpsURLConnection open() throws IOException {
        return (HttpsURLConnection) new URL("https://localhost:" + server.getAddress().getPort() + "/").openConnection();
    }

    private static String read(HttpsURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void allowAllSSLAcceptsSelfSignedServer() throws Exception {
        // The handshake fails before allowAllSSL, which shows that the later success comes only
        // from that call.
        assertThrows(SSLHandshakeException.class, () -> read(open()));

        AllowX509TrustManager.allowAllSSL();
        assertEquals("ok", read(open()));
    }

    @Test
    public void socketFactoryAcceptsSelfSignedServer() throws Exception {
        HttpsURLConnection connection = open();
        // Sets the factory on this one connection, leaving the default factory unchanged.
        connection.setSSLSocketFactory(AllowX509TrustManager.getSSLSocketFactory());
        assertEquals("ok", read(connection));
    }
}
