/*
 * Tests the two HTTP helpers against the local platform server, started before each test. It
 * covers HttpConnectionUtil's blocking post and get, its syncPost and syncGet callbacks and its
 * network check, and LibHttpUtils's body, response and byte-array calls in blocking and listener
 * forms. Each is tried on a JSON endpoint, an HTML page, an error status and a port with nothing
 * listening, which shows what each returns on failure: null, a wrapped body or a record with a
 * message.
 */
package com.velritec.fgsdk.module.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibHttpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /**
     * Base address built from the server's fixed port.
     */
    private static final String API = "http://127.0.0.1:" + PlatformServer.PORT;
    private static final String PAGE = API + "/game/index_5wxv2.html";
    /** Nothing listens there. */
    private static final String CLOSED = "http://127.0.0.1:1/api";

    @Before
    public void setUp() throws IOException {
        PlatformServer.start(0);
    }

    /**
     * Body for /api/sdklogin; the server answers an unknown token with an error status and a
     * message.
     */
    private static JSONObject tokenRequest(String token) throws Exception {
        return new JSONObject().put("code", token);
    }

    @Test
    public void blockingRequestsReturnTheBodyWhateverTheStatus() throws Exception {
        // quickLogin with empty params answers errno 1001 in its body.
        String ok = new HttpConnectionUtil().setHost(API + "/api/appsdk/quickLogin").setParams(new JSONObject()).post();
        assertEquals(1001, new JSONObject(ok).getInt("errno"));
        // 400: the error stream is read
        String refused = new HttpConnectionUtil().setHost(API + "/api/sdklogin").setParams(tokenRequest("unknown")).post();
        assertEquals("token 无效", new JSONObject(refused).getString("message"));
        // get returns the raw HTML body.
        assertTrue(new HttpConnectionUtil().setHost(PAGE).get().contains("<title>game</title>"));
        // no server: no body
        assertNull(new HttpConnectionUtil().setHost(CLOSED).setParams(new JSONObject()).post());
    }

    @Test
    public void backgroundRequestsHandNonJsonBodiesOnByMethod() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        // The callback runs later, so the test polls the list size instead of reading at once.
        new HttpConnectionUtil().setHost(API + "/api/appsdk/quickLogin").setParams(new JSONObject()).syncPost(answers::add);
        Host.until(() -> answers.size() == 1);
        assertEquals(1001, ((JSONObject) answers.get(0)).getInt("errno"));

        // a body that is not JSON: syncPost wraps it, syncGet answers null
        new HttpConnectionUtil().setHost(PAGE).setParams(new JSONObject()).syncPost(answers::add);
        Host.until(() -> answers.size() == 2);
        // The wrapper keeps the raw text under "data".
        assertTrue(((JSONObject) answers.get(1)).getString("data").contains("<title>game</title>"));
        // String.valueOf turns a null answer into "null", so every answer adds one entry and the
        // size keeps rising.
        new HttpConnectionUtil().setHost(PAGE).syncGet(body -> answers.add(String.valueOf(body)));
        Host.until(() -> answers.size() == 3);
        assertEquals("null", answers.get(2));

        // no host
        new HttpConnectionUtil().syncGet(body -> answers.add(String.valueOf(body)));
        Host.until(() -> answers.size() == 4);
        assertEquals("null", answers.get(3));
        // no server: a failure, not a wrapped body
        new HttpConnectionUtil().setHost(CLOSED).setParams(new JSONObject()).syncPost(body -> answers.add(String.valueOf(body)));
        Host.until(() -> answers.size() == 5);
        assertEquals("null", answers.get(4));
    }

    @Test
    public void networkIsConnectedOnlyWithAContextAndAnActiveNetwork() {
        // The test application reports an active network under Robolectric; a null context gives
        // false.
        assertTrue(new HttpConnectionUtil().isNetworkConnected(RuntimeEnvironment.getApplication()));
        assertFalse(new HttpConnectionUtil().isNetworkConnected(null));
    }

    @Test
    public void libHttpCallsReturnBodiesAndResponses() throws Exception {
        // post returns a JSON record with success and the raw body, even for an error status.
        JSONObject posted = new JSONObject(LibHttpUtils.post(API + "/api/sdklogin", tokenRequest("unknown").toString()));
        assertFalse(posted.getBoolean("success"));
        assertEquals("token 无效", new JSONObject(posted.getString("body")).getString("message"));
        // get takes the query string as a separate argument.
        JSONObject got = new JSONObject(LibHttpUtils.get(PAGE, "a=1"));
        assertTrue(got.getBoolean("success"));
        assertTrue(got.getString("body").contains("<title>game</title>"));

        // try-with-resources closes each Response, which releases its connection.
        try (Response response = LibHttpUtils.httpPostResponse(API + "/api/appsdk/quickLogin", "{}")) {
            assertEquals(1001, new JSONObject(response.body().string()).getInt("errno"));
        }
        // null is sent as an empty body, which the server refuses
        try (Response response = LibHttpUtils.httpPostResponse(API + "/api/appsdk/quickLogin", null)) {
            assertEquals(400, response.code());
        }
        try (Response response = LibHttpUtils.httpGetResponse(PAGE)) {
            // The page is served with this exact Content-Type header.
            assertEquals("text/html; charset=utf-8", response.header("Content-Type"));
        }
        byte[] page = LibHttpUtils.getResponseBodyByteArray(PAGE);
        assertTrue(new String(page, StandardCharsets.UTF_8).contains("<title>game</title>"));
        // The stream gives the same bytes as the byte array; readAll closes the stream.
        assertArrayEquals(page, readAll(LibHttpUtils.getResponseBodyInputStream(PAGE)));
        // only 200 is read
        assertNull(LibHttpUtils.getResponseBodyByteArray(API + "/api/unknown"));

        // Both calls are expected to reach afterRequestSuccess, since the failure list is null
        // here.
        List<Response> responses = new CopyOnWriteArrayList<>();
        LibHttpUtils.post(API + "/api/appsdk/quickLogin", "{}", listener(responses, null));
        LibHttpUtils.httpPostResponse(API + "/api/sdklogin", "{}", listener(responses, null));
        Host.until(() -> responses.size() == 2);
    }

    @Test
    public void libHttpFailuresBecomeRecords() throws Exception {
        // An empty URL is answered without a request, and the record echoes the params.
        JSONObject noUrl = new JSONObject(LibHttpUtils.post("", "{\"a\":1}"));
        assertEquals("无http请求地址", noUrl.getString("message"));
        assertEquals("{\"a\":1}", noUrl.getString("params"));
        assertEquals("网络连接异常", new JSONObject(LibHttpUtils.post(CLOSED, "{}")).getString("message"));
        assertEquals("网络连接异常", new JSONObject(LibHttpUtils.get(CLOSED, "a=1")).getString("message"));
        // The response helpers return null rather than a record when no connection is made.
        assertNull(LibHttpUtils.httpPostResponse(CLOSED, "{}"));
        assertNull(LibHttpUtils.httpGetResponse(null));
        assertNull(LibHttpUtils.getResponseBodyByteArray(null));

        List<RetRecord> failures = new CopyOnWriteArrayList<>();
        LibHttpUtils.post(CLOSED, "{}", listener(null, failures));
        LibHttpUtils.httpPostResponse(CLOSED, "{}", listener(null, failures));
        Host.until(() -> failures.size() == 2);
        // Each failure reaches afterRequestFailed as a RetRecord with a status code and a message.
        assertEquals(600, failures.get(0).getStatusCode());
        assertEquals("网络连接超时", failures.get(1).getMessage());
    }

    /**
     * Either list may be null when a test expects only the other kind of answer; beforeRequest
     * does nothing.
     */
    private static LibHttpUtils.OnRequestListener listener(List<Response> responses, List<RetRecord> failures) {
        return new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object data) {
            }

            @Override
            public void afterRequestSuccess(Response response) {
                // Closed on arrival so no connection stays open; the stored Response is only
                // counted.
                response.close();
                responses.add(response);
            }

            @Override
            public void afterRequestFailed(RetRecord record) {
                failures.add(record);
            }
        };
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        // try-with-resources on an existing variable closes the stream after readAllBytes reads it
        // to the end.
        try (in) {
            return in.readAllBytes();
        }
    }
}
