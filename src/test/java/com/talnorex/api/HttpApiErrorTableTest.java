/*
 * Checks how HttpApi handles post and get answers, using a JDK HttpServer on a free loopback port
 * whose answer is spelled out in the request path. The first path segment is the status code and
 * the rest, URL-decoded, is the body. post sends a small form with ConfigError.loginStatus as the
 * error table. The tests compare the result code and message with that table and check that failed
 * answers give ERROR_CODE.
 */
package com.talnorex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.talnorex.ConfigError;
import com.talnorex.entity.ApiJsonResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * How HttpApi turns a server answer into the result the screens show: a non-1 result gets the
 * endpoint's error table message, a bad status or body becomes ERROR_CODE (-888).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiErrorTableTest {
    /**
     * Gson needs this TypeToken to carry the Object type argument, which ApiJsonResult.class
     * cannot express.
     */
    private static final Type TYPE = new TypeToken<ApiJsonResult<Object>>() {
    }.getType();
    private HttpServer server;
    private String root;
    private final HttpApi api = new HttpApi("", "", "");

    /** Each path answers with its status and body: /200/{"result":1} and so on. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into root.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The limit of 3 splits "/500/x" into "", "500" and "x", and keeps any later slashes
            // inside the body.
            String[] parts = ex.getRequestURI().getRawPath().split("/", 3);
            byte[] body = java.net.URLDecoder.decode(parts[2], "UTF-8").getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the answer is sent, whatever the form held.
            ex.getRequestBody().readAllBytes();
            // An empty body is sent with length -1, meaning no body, which is how "200/" gets an
            // empty answer.
            ex.sendResponseHeaders(Integer.parseInt(parts[1]), body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ApiJsonResult<Object> post(String statusAndBody) throws Exception {
        // deviceno is null, so every post also sends a form with a null value.
        List<NameValuePair> form = List.of(new BasicNameValuePair("loginname", "driver1"),
                new BasicNameValuePair("deviceno", null));
        // Braces and quotes are percent-encoded so that they can travel in the path, and the
        // handler decodes them back.
        return api.httpPost(root + statusAndBody.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22"),
                form, TYPE, ConfigError.loginStatus);
    }

    @Test
    public void resultCodesMappedThroughTheTable() throws Exception {
        ApiJsonResult<Object> ok = post("200/{\"result\":1,\"message\":\"welcome\"}");
        assertEquals(1, ok.getResult());
        assertEquals("welcome", ok.getMessage());

        // A refusal shows the table's text, not the server's; an unlisted code shows none.
        ApiJsonResult<Object> refused = post("200/{\"result\":-2,\"message\":\"server text\"}");
        assertEquals(-2, refused.getResult());
        assertEquals(ConfigError.loginStatus.get("-2"), refused.getMessage());
        // -9 is not in loginStatus, so the message is the table's null rather than the server's
        // text.
        assertNull(post("200/{\"result\":-9,\"message\":\"server text\"}").getMessage());

        // Without a table the server's message stays.
        ApiJsonResult<Object> plain = api.httpGet(root + "200/%7B%22result%22:-2,%22message%22:%22server%20text%22%7D",
                TYPE, null);
        assertEquals("server text", plain.getMessage());
    }

    @Test
    public void badStatusOrBodyBecomesErrorCode() throws Exception {
        // A 500 or 404 status, a body that is not JSON and an empty body each give ERROR_CODE. The
        // answer string labels the failing case.
        for (String answer : new String[]{"500/{\"result\":1}", "404/x", "200/not json", "200/"}) {
            assertEquals(answer, api.ERROR_CODE, post(answer).getResult());
        }
        assertEquals(-888, api.ERROR_CODE);
        // With the server stopped, the connection itself fails, and that also gives ERROR_CODE.
        server.stop(0);
        assertEquals(api.ERROR_CODE, post("200/{\"result\":1}").getResult());
    }
}
