/*
 * Sends real HTTP requests through VolleyUtils to a local JDK HttpServer and checks how each kind
 * of answer reaches RequestCallback. Code 00 reaches onSuccess with the built ApiResult, other
 * codes reach onError with the result attached, and no answer in time gives a
 * RequestTimeoutException. The server picks its reply from the path and the form body. send posts
 * PACKET and pumps the main looper until the callback fills answer.
 */
package com.valnovio.common.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilsTest {
	HttpServer server;
	String base;
	Object answer;

	final RequestCallback callback = new RequestCallback() {
		@Override
		public void onSuccess(int requestCode, ApiResult result, String... messages) {
			answer = result;
		}

		@Override
		public void onError(int requestCode, RequestException error, String... messages) {
			answer = error;
		}
	};

	final JsonResponseParser parser = new JsonResponseParser() {
		@Override
		public ApiResult buildResult(String code, String msg, JSONObject data) {
			return new ApiResult(code, msg, data);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool runs each exchange on its own thread, so a sleeping /slow exchange never
		// holds up another request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// The whole body is URL-decoded before matching. The trailing & in the prefix only
			// matches if VolleyUtils puts at least one more field after PACKET.
			String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			String body;
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					// Twelve seconds outlasts the timeout the test expects VolleyUtils to hit. If
					// the handler is interrupted, it returns without replying.
					Thread.sleep(12000);
				} catch (InterruptedException e) {
					return;
				}
				body = "{}";
			} else if (form.startsWith("PACKET=hello&")) {
				body = "{\"code\":\"00\",\"msg\":\"成功\",\"data\":{\"echo\":\"hello\"}}";
			} else {
				body = "{\"code\":\"05\",\"msg\":\"密码错误\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			// The declared length is the UTF-8 byte count, because each Chinese character takes
			// three bytes and a character count would cut the body short.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// init runs after the server is up and before any send.
		VolleyUtils.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	Object send(String path, String packet) throws InterruptedException {
		VolleyUtils.sendRequest(RuntimeEnvironment.getApplication(), 7, base + path,
				Collections.singletonMap("PACKET", packet), parser, callback);
		// The wait is capped at 20 seconds, above the 12-second sleep on /slow. The main looper is
		// idled every 20 ms so Volley's delivery, posted there, reaches the callback.
		long deadline = System.currentTimeMillis() + 20000;
		while (answer == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer", answer);
		return answer;
	}

	@Test
	public void successCodeReachesOnSuccess() throws Exception {
		ApiResult result = (ApiResult) send("verify/verify.do", "hello");
		assertEquals("成功", result.getMsg());
		assertEquals("hello", result.getData().getString("echo"));
	}

	@Test
	public void failureCodeReachesOnErrorWithTheResult() throws Exception {
		RequestException error = (RequestException) send("pos/pay.do", "other");
		assertEquals("05", error.getResult().getCode());
		assertEquals("密码错误", error.getResult().getMsg());
	}

	@Test
	public void noAnswerInTimeIsATimeout() throws Exception {
		assertTrue(send("slow", "hello") instanceof RequestTimeoutException);
	}
}
