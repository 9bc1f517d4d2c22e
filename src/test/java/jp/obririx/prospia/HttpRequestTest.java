package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import engine.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private StandInServer server;
    private BerettaJNI jni;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the slot's manager once busy is false, read under the manager's own lock; after 500
     * rounds of 10 ms, about 5 s, it fails with an AssertionError.
     */
    static HttpClientManager await(int slot) throws InterruptedException {
        HttpClientManager manager = HttpClientManager.getInstance(slot);
        for (int i = 0; i < 500; i++) {
            // Idles the main looper before each check so a completion posted there runs before
            // busy is read.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (manager) {
                if (!manager.busy) {
                    return manager;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("request did not finish");
    }

    @Test
    public void getAndPostReachTheServerWithCookieAndAgent() throws Exception {
        // Slot 0 with a null body sends a GET; the cookie string arrives at the server as the
        // Cookie header.
        jni.HttpRequest(0, server.baseUrl() + "/echo?a=1", null, "sid=abc");
        HttpClientManager get = await(0);
        assertEquals(200, get.responseCode);
        JSONObject answer = new JSONObject(get.responseBuffer.toString());
        assertEquals("GET", answer.getString("method"));
        assertEquals("a=1", answer.getString("query"));
        assertEquals("sid=abc", answer.getString("cookie"));

        // A non-null body makes the request a POST, as the echoed method shows.
        jni.HttpRequest(1, server.baseUrl() + "/echo?gzip=1", "x=1&y=2", "sid=abc");
        answer = new JSONObject(await(1).responseBuffer.toString());
        assertEquals("POST", answer.getString("method"));
        assertEquals("x=1&y=2", answer.getString("body"));
        assertEquals(HttpClientManager.getUserAgent(), answer.getString("user_agent"));
    }

    @Test
    public void staleRequestIsDropped() throws Exception {
        // Two requests in slot 2 back to back, the first held 300 ms by the server so its reply
        // would come after the second's.
        jni.HttpRequest(2, server.baseUrl() + "/echo?delay=300&n=first", null, null);
        jni.HttpRequest(2, server.baseUrl() + "/echo?n=second", null, null);
        HttpClientManager manager = await(2);
        // Waits past the first request's delay, so a late reply would have had time to overwrite
        // the buffer if it were not dropped.
        Thread.sleep(500);
        assertEquals(2, manager.currentRequestId);
        assertEquals("n=second", new JSONObject(manager.responseBuffer.toString()).getString("query"));
    }

    @Test
    public void errorsGiveTheirCodes() throws Exception {
        // A 500 status still yields the echoed body with code 500, while a 404 and an unparseable
        // URL give the codes 10030 and 10010 instead.
        jni.HttpRequest(3, server.baseUrl() + "/echo?status=500", "k=v", null);
        HttpClientManager post = await(3);
        assertEquals(500, post.responseCode);
        assertEquals("k=v", new JSONObject(post.responseBuffer.toString()).getString("body"));

        jni.HttpRequest(3, server.baseUrl() + "/echo?status=404", null, null);
        assertEquals(10030, await(3).responseCode);

        jni.HttpRequest(3, "nowhere", null, null);
        assertEquals(10010, await(3).responseCode);
    }

    @Test
    public void httpsStoresTheServerKeyCode() throws Exception {
        // The same PKCS12 file is used as the client's trust store below.
        String keystore = getClass().getResource("/server.p12").getPath();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back later with getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        https.start();
        // Trusting the server's own keystore lets the client complete the TLS handshake with the
        // default trust setup.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            // uniqueCode is the prefix hashed together with the server key below.
            HttpClientManager.uniqueCode = "engine";
            jni.HttpRequest(4, "https://127.0.0.1:" + https.getAddress().getPort() + "/", null, null);
            HttpClientManager manager = await(4);
            assertEquals("ok", manager.responseBuffer.toString());
            // Expected code: the first 6 hex characters of the MD5 of uniqueCode followed by the
            // Base64 of the server's encoded public key, with NO_WRAP so no line breaks enter the
            // hash.
            String key = android.util.Base64.encodeToString(
                    keys.getCertificate("server").getPublicKey().getEncoded(), android.util.Base64.NO_WRAP);
            assertEquals(manager.GetMd5HexString("engine" + key).substring(0, 6), HttpClientManager.serverKeyCode);
            assertEquals(3, HttpClientManager.keyType);
        } finally {
            // Done in finally so a failed assertion still clears the trust store property and
            // frees the port for later tests.
            System.clearProperty("javax.net.ssl.trustStore");
            https.stop(0);
        }
    }
}
