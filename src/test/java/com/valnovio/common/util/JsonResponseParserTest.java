/*
 * Pins how JsonResponseParser sorts a response. Code 00 hands code, msg and data to buildResult.
 * Any other code becomes a plain ApiResult with null data. Text that is not JSON raises a
 * ResponseException with code 101.
 */
package com.valnovio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.valnovio.common.exception.ResponseException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseParserTest {
	static final ApiResult BUILT = new ApiResult("00", "built");

	/**
	 * The stub returns one shared instance, so assertSame proves that parse hands back
	 * buildResult's object unchanged. The stub's assert also checks that the data object arrives
	 * intact.
	 */
	final JsonResponseParser parser = new JsonResponseParser() {
		@Override
		public ApiResult buildResult(String code, String msg, JSONObject data) {
			assertEquals("v", data.optString("k"));
			return BUILT;
		}
	};

	@Test
	public void successGoesToBuildResult() {
		assertSame(BUILT, parser.parse("{\"code\":\"00\",\"msg\":\"ok\",\"data\":{\"k\":\"v\"}}"));
	}

	@Test
	public void failureCodeIsAPlainResult() {
		// On a failure code parseResponse returns the code and msg as a result with null data, and
		// buildResult is never reached.
		ApiResult result = parser.parseResponse("{\"code\":\"05\",\"msg\":\"密码错误\"}");
		assertEquals("05", result.getCode());
		assertEquals("密码错误", result.getMsg());
		assertNull(result.getData());
	}

	@Test
	public void malformedJsonThrowsResponseException101() {
		try {
			parser.parse("<html>");
			fail();
		} catch (Exception e) {
			// If some other exception type were thrown, the cast would throw ClassCastException,
			// which still fails the test.
			assertEquals("101", ((ResponseException) e).getCode());
		}
	}
}
