package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An answer of the stand-in backend, plus the small JSON builders its handlers share. */
final class Out {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	final int code;
	final String type;
	final byte[] body;
	final List<String> cookies = new ArrayList<>();
	String disposition;

	Out(int code, String type, byte[] body) {
		this.code = code;
		this.type = type;
		this.body = body;
	}

	static Out json(JsonElement e) {
		return new Out(200, "application/json;charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	/** JSON wrapped in the callback the request named with jsonp=, as the browser-facing endpoints answer. */
	static Out jsonp(Req r, JsonElement e) {
		String cb = r.get("jsonp");
		if (cb.isEmpty()) {
			return json(e);
		}
		return new Out(200, "application/javascript;charset=UTF-8", (cb + "(" + GSON.toJson(e) + ")").getBytes(StandardCharsets.UTF_8));
	}

	static Out html(String s) {
		return new Out(200, "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Out xml(String s) {
		return new Out(200, "text/xml;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Out status(int code, String text) {
		return new Out(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** {"success":false,"message":msg} */
	static Out fail(String msg) {
		return json(o("success", false, "message", msg));
	}

	static Out ok() {
		return json(o("success", true, "message", "success"));
	}

	/** Builds an object from key/value pairs; null values become "" unless given as JsonNull. */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(j, (String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static void put(JsonObject j, String k, Object v) {
		if (v instanceof JsonElement) {
			j.add(k, (JsonElement) v);
		} else if (v == null) {
			j.addProperty(k, "");
		} else if (v instanceof Boolean) {
			j.addProperty(k, (Boolean) v);
		} else if (v instanceof Number) {
			j.add(k, num((Number) v));
		} else {
			j.addProperty(k, String.valueOf(v));
		}
	}

	/** Whole doubles are written without ".0" (a price of 0 reads as "0" in a String field). */
	static JsonPrimitive num(Number n) {
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return new JsonPrimitive((long) d);
			}
		}
		return new JsonPrimitive(n);
	}

	/** {"list":[...]} — the wrapper every list of this backend comes in. */
	static JsonObject list(JsonArray a) {
		return o("list", a);
	}

	static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	static final JsonNull NULL = JsonNull.INSTANCE;

	/** A number as the text the app compares ("0", "199", "79.5"). */
	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
