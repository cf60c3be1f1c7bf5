/*
 * Wraps a parsed JSON value, whether object, array or scalar, and resolves dotted paths against it
 * with get. Every typed getter calls get first, then converts or type-checks the result. Bad
 * indexes, wrong types and unparsable input all end in null or the default, so callers can chain
 * lookups without catching exceptions.
 */
package com.velrivex.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 按路径读取 JSON：路径用点分隔，如 "data.result.list"；数组可用数字下标，如 "data.list.0.id"。
 * 路径不存在时 getString 返回 null，getInt/getLong 返回 0（或给定的默认值），
 * getJSONQueryArray/getJSONQuery/getJSONArray/getJSONObject 返回 null。
 */
public class JSONQuery {
	/**
	 * Root of any JSON type, or null when the input was null or failed to parse.
	 */
	private Object mRoot;
	/** 根为 JSON 对象时的根，否则为 null */
	public JSONObject mJson;

	public JSONQuery(String json) {
		if (json != null) {
			try {
				mRoot = new JSONTokener(json).nextValue();
			} catch (Exception e) {
				mRoot = null;
			}
		}
		mJson = mRoot instanceof JSONObject ? (JSONObject) mRoot : null;
	}

	public JSONQuery(JSONObject json) {
		mRoot = json;
		mJson = json;
	}

	public JSONQuery(JSONArray json) {
		mRoot = json;
	}

	/**
	 * The boolean only separates this overload from the public ones; it accepts any value,
	 * including scalars.
	 */
	private JSONQuery(Object root, boolean raw) {
		mRoot = root;
		mJson = root instanceof JSONObject ? (JSONObject) root : null;
	}

	/**
	 * 按路径取值，不存在返回 null（JSON 的 null 也当作不存在）
	 */
	public Object get(String path) {
		Object cur = mRoot;
		if (path == null || path.length() == 0) {
			return cur;
		}
		// Keys that contain dots cannot be reached. For {"a":[{"b":7}]} the path "a.0.b" gives 7,
		// while "a.x.b" gives null because x is not an index.
		for (String key : path.split("\\.")) {
			if (cur instanceof JSONObject) {
				cur = ((JSONObject) cur).opt(key);
			} else if (cur instanceof JSONArray) {
				try {
					cur = ((JSONArray) cur).opt(Integer.parseInt(key));
				} catch (NumberFormatException e) {
					return null;
				}
			} else {
				return null;
			}
			if (cur == null || cur == JSONObject.NULL) {
				return null;
			}
		}
		return cur;
	}

	public boolean has(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object v = get(path);
		return v != null ? v.toString() : null;
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object v = get(path);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v != null) {
			try {
				// Numeric strings are accepted and truncated, so "3.9" gives 3; booleans and other
				// text fall back to def.
				return (int) Double.parseDouble(v.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public long getLong(String path) {
		return getLong(path, 0);
	}

	public long getLong(String path, long def) {
		Object v = get(path);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v != null) {
			try {
				// Trying Long.parseLong first keeps digits beyond double precision; the double
				// fallback handles forms like "1.5e3", giving 1500.
				return Long.parseLong(v.toString().trim());
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(v.toString().trim());
				} catch (NumberFormatException e2) {
				}
			}
		}
		return def;
	}

	public JSONArray getJSONArray(String path) {
		Object v = get(path);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	public JSONObject getJSONObject(String path) {
		Object v = get(path);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public JSONQuery getJSONQuery(String path) {
		Object v = get(path);
		return v instanceof JSONObject || v instanceof JSONArray ? new JSONQuery(v, true) : null;
	}

	/**
	 * 路径上的数组，每个元素一个 JSONQuery；不是数组时返回 null
	 */
	public JSONQuery[] getJSONQueryArray(String path) {
		JSONArray arr = getJSONArray(path);
		if (arr == null) {
			return null;
		}
		JSONQuery[] out = new JSONQuery[arr.length()];
		for (int i = 0; i < out.length; i++) {
			Object v = arr.opt(i);
			// JSON null elements become a JSONQuery with a null root, so the result keeps the
			// array's length.
			out[i] = new JSONQuery(v == JSONObject.NULL ? null : v, true);
		}
		return out;
	}

	@Override
	public String toString() {
		return mRoot != null ? mRoot.toString() : null;
	}
}
