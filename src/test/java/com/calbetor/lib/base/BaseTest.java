/*
 * Robolectric tests for the base helpers: Log's debug switch, Log's splitting of long messages,
 * and NetWorkHelper's three request kinds against a local HttpServer. The server records each
 * request's method, its v header and its body. It answers {"code":0} with status 200, or 404 for
 * /missing. The listener turns each reply into a string in answers, and the tests wait on that
 * list through GameHost.await.
 */
package com.calbetor.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    /**
     * Copy-on-write lists, because the server thread and the request callbacks add to them while
     * the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final NetWorkListener listener = new NetWorkListener() {
        public void onRequestSuccess(String response) {
            answers.add("ok " + response);
        }

        public void onRequestFailed(int code, String message) {
            answers.add(code + " " + message);
        }
    };
    private HttpServer server;
    private String url;
    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back into url once the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records, for example, "POST v=3 {...}". getFirst returns null when there is no v
            // header, so plain requests show as v=null.
            requests.add(exchange.getRequestMethod() + " v=" + exchange.getRequestHeaders().getFirst("v") + " " + body);
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            // The body is the same for both statuses; only the status code differs.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String answer() {
        // Waits until answers has an entry and returns it. Tests clear answers between requests,
        // so each wait sees the newest reply.
        return GameHost.await(answers, 0, a -> true);
    }

    @Test
    public void logWritesOnlyInDebugAndLongMessagesInPieces() {
        Log.setDebug(false);
        // With debug off, both logd and d return -1.
        assertEquals(-1, Log.logd("tag", "hidden"));
        assertEquals(-1, Log.d("hidden"));
        Log.setDebug(true);
        // Even with debug on, an empty tag or a null message returns -2.
        assertEquals(-2, Log.logd("", "message"));
        assertEquals(-2, Log.logd("tag", null));

        ShadowLog.clear();
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 7000; i++) {
            message.append('a');
        }
        // 7000 characters are written in pieces of at most 3072 characters, and the call returns
        // 1.
        assertEquals(1, Log.logd("T", message.toString()));
        // Each piece is written as "T <piece> ".
        List<Integer> pieces = ShadowLog.getLogsForTag("DDplugin").stream().map(l -> l.msg.length() - 3).collect(Collectors.toList());
        // 3072 + 3072 + 856 = 7000.
        assertEquals(List.of(3072, 3072, 856), pieces);
        // Debug is switched off again so the static setting does not carry over into other tests.
        Log.setDebug(false);
    }

    @Test
    public void postSendsTheParamsWithTheAppFieldsAndHandsOnTheReply() throws Exception {
        NetWorkHelper.makeHttpPostRequest(context, url + "/config", new JSONObject().put("uId", "mine"), listener);
        assertEquals("ok {\"code\":0}", answer());
        String request = requests.get(0);
        // Encrypted posts carry the header v=3. After "POST v=3 ", which is 9 characters, the body
        // is JSON whose params field holds the parameters as a JSON string.
        assertTrue(request.startsWith("POST v=3 "));
        JSONObject params = new JSONObject(new JSONObject(request.substring(9)).getString("params"));
        // NetWorkHelper adds the app's fields (package name, platform, device id, advertising id,
        // version name) next to the caller's uId.
        assertEquals("com.example.game", params.getString("packageName"));
        assertEquals("android", params.getString("platform"));
        assertEquals("mine", params.getString("uId"));
        // optString with a null default lets this check hold even when the device id is null and
        // dId is therefore absent.
        assertEquals(Tools.getDeviceId(context), params.optString("dId", null));
        assertEquals(Tools.advertisingId, params.getString("idfa"));
        assertEquals("4.9.0", params.getString("versionName"));
    }

    @Test
    public void plainPostAndGetSendAsTheyAreAndReportFailureCodes() {
        NetWorkHelper.makeHttpPostRequestWithoutEncry(context, url + "/raw", "raw text", listener);
        assertEquals("ok {\"code\":0}", answer());
        // Plain requests send the text unchanged and set no v header.
        assertEquals("POST v=null raw text", requests.get(0));
        answers.clear();
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, url + "/get", listener);
        assertEquals("ok {\"code\":0}", answer());
        assertEquals("GET v=null ", requests.get(1));
        answers.clear();
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, url + "/missing", listener);
        // A 404 reaches onRequestFailed with the status code and the HTTP reason phrase.
        assertEquals("404 Not Found", answer());
    }

    @Test
    public void requestsWithoutParamsOrNetworkFailAtOnce() {
        NetWorkHelper.makeHttpPostRequest(null, url, null, listener);
        NetWorkHelper.makeHttpPostRequest(context, "", null, listener);
        NetWorkHelper.makeHttpPostRequestWithoutEncry(context, url, null, listener);
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, null, listener);
        // Clearing the active network makes isNetworkAvailable false from here on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetWorkHelper.makeHttpPostRequest(context, url, null, listener);
        NetWorkHelper.makeHttpPostRequestWithoutEncry(context, url, "", listener);
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, url, listener);
        // The last three lines show that with no network, null or empty params report no network,
        // not unavailable params.
        assertEquals(List.of("-1 unavailable params!", "-1 unavailable params!", "-1 unavailable params!", "-1 unavailable url!",
                "-1 no network!", "-1 no network!", "-1 no network!"), new ArrayList<>(answers));
        // Every failure is reported synchronously, and nothing reaches the server.
        assertTrue(requests.isEmpty());
    }
}
