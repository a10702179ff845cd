/*
 * Posts forms on one lazily created Volley queue, tagging each request with the caller's context
 * so cancelRequests can drop it. Plain requests send params url-encoded by Volley. Requests with
 * files build a multipart body by hand. Raw answers are decoded to text on the network thread,
 * then on delivery parsed by the caller's ResponseParser and routed to onSuccess or onError by
 * their code.
 */
package com.valnovio.common.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Form posts on one Volley queue. Each request is tagged with its context, so cancelRequests(context)
 * drops what a screen left running; answers are parsed with the caller's parser and reach the
 * callback on the main thread.
 */
public class VolleyUtils {
	private static RequestQueue queue;

	public static synchronized void init(Context context) {
		if (queue == null) {
			// The application context is used so that the queue, which lives for the process,
			// keeps no activity alive.
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void sendRequest(Object context, int reqCode, String url, Map params,
			ResponseParser parser, RequestCallback callback) {
		add(context, new FormRequest(url, params, null, null, reqCode, parser, callback));
	}

	/**
	 * The params and the files at paths (each under the field fileName) as multipart form data.
	 */
	public static void sendRequestWithFile(Object context, int reqCode, String url, Map params,
			ResponseParser parser, RequestCallback callback, String fileName, String[] paths) {
		add(context, new FormRequest(url, params, fileName, paths, reqCode, parser, callback));
	}

	public static void cancelRequests(Object tag) {
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}

	private static void add(Object context, FormRequest request) {
		// Only a Context can create the queue. With any other tag, init must already have been
		// called, or queue is still null.
		if (context instanceof Context) {
			init((Context) context);
		}
		request.setTag(context);
		queue.add(request);
	}

	private static class FormRequest extends Request<String> {
		private static final String BOUNDARY = "----ValnovioFormBoundary7MA4YWxkTrZu0gW";
		private final Map params;
		private final String fileName;
		private final String[] paths;
		private final int reqCode;
		private final ResponseParser parser;
		private final RequestCallback callback;

		FormRequest(String url, Map params, String fileName, String[] paths, int reqCode,
				ResponseParser parser, RequestCallback callback) {
			// No error listener is passed, because deliverError is overridden instead.
			super(Method.POST, url, null);
			this.params = params;
			this.fileName = fileName;
			this.paths = paths;
			this.reqCode = reqCode;
			this.parser = parser;
			this.callback = callback;
			setShouldCache(false);
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		public String getBodyContentType() {
			// Multipart is used only when file paths were given. Otherwise Volley's url-encoded
			// form type applies.
			return paths == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (paths == null) {
				return super.getBody();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				if (params != null) {
					for (Object o : params.entrySet()) {
						Map.Entry entry = (Map.Entry) o;
						// Each param becomes its own part, before the files.
						write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
					}
				}
				for (String path : paths) {
					File file = new File(path);
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileName
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					// Each file is read whole into memory and sent under the field name fileName.
					out.write(Files.readAllBytes(file.toPath()));
					write(out, "\r\n");
				}
				// The closing boundary ends with two dashes.
				write(out, "--" + BOUNDARY + "--\r\n");
			} catch (IOException e) {
				// A file that cannot be read fails the request through Volley's error path, which
				// reaches deliverError.
				throw new AuthFailureError("cannot read " + fileName, e);
			}
			return out.toByteArray();
		}

		private static void write(ByteArrayOutputStream out, String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String body;
			try {
				// Uses the charset named in the response headers, or UTF-8 when none is given.
				body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				body = new String(response.data, StandardCharsets.UTF_8);
			}
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String body) {
			ApiResult result;
			try {
				// Any parser failure becomes onError with a RequestException wrapping it.
				result = (ApiResult) parser.parse(body);
			} catch (Exception e) {
				callback.onError(reqCode, new RequestException(e));
				return;
			}
			// Only the success code counts as success. Any other code goes to onError with the
			// parsed result attached.
			if (ApiResult.SUCCESS_CODE.equals(result.getCode())) {
				callback.onSuccess(reqCode, result);
			} else {
				callback.onError(reqCode, new RequestException(result));
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			// Timeouts become RequestTimeoutException, and every other Volley error becomes a
			// plain RequestException.
			callback.onError(reqCode, error instanceof TimeoutError
					? new RequestTimeoutException(error) : new RequestException(error));
		}
	}
}
