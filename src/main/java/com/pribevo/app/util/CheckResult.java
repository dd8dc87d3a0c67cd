/*
 * Tells whether a server response's top-level "type" matches the expected kind, reading it through
 * JsonUtil; kind must not be null.
 */
package com.pribevo.app.util;

/**
 * 校验服务端响应类型
 */
public class CheckResult {
	private CheckResult(){}

	/**
	 * True when the response's top-level "type" equals kind; false for any other or malformed
	 * response.
	 */
	public static boolean check(String json, String kind) {
		return kind.equals(JsonUtil.getNodeValue(json, "type"));
	}
}
