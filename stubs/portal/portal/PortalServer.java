/*
 * Stand-in for the portal server (portal.example, www.portal.example and PushService's LAN push address),
 * which can't be had. A small JDK HTTP server on 127.0.0.1 (ephemeral port) that the device uses as its
 * HTTP proxy: it takes proxy-form requests for any host and serves site 11061428 from portal-data.json:
 * the left, bottom and right configurations, the version record, columns of items paged by
 * pageNo/pageSize, search with hot-word counts, device records and feedback, push messages newer than
 * timeStamp, generated PNG pictures, article pages and the update package (with Range).
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class PortalServer implements HttpHandler {
	public static final String HOST = "http://portal.example";
	private static final String LIST = HOST + "/eportal/ui?moduleId=1&struts.portlet.action=/app/app-data!getList.action&columnId=";

	private final long started = System.currentTimeMillis();
	private final JSONObject data;
	private final byte[] updatePackage;
	private final Map<String, Integer> hotWords = new LinkedHashMap<String, Integer>();
	private final List<Map<String, String>> devices = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private ExecutorService pool;

	public PortalServer() throws IOException {
		InputStream in = PortalServer.class.getResourceAsStream("/portal-data.json");
		if (in == null) {
			in = new FileInputStream("stubs/portal/portal-data.json");
		}
		try {
			data = (JSONObject) expand(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
		} finally {
			in.close();
		}
		JSONObject columns = data.getJSONObject("columns");
		for (String id : columns.keySet()) {
			JSONObject column = columns.getJSONObject(id);
			JSONObject template = new JSONObject();
			template.putAll(data.getJSONObject("item"));
			if (column.containsKey("item")) {
				template.putAll(column.getJSONObject("item"));
			}
			if (!column.containsKey("items")) {
				Integer count = column.getInteger("count");
				column.put("items", generate(template, count == null ? data.getIntValue("count") : count, id, column));
			}
			if (column.containsKey("big")) {
				column.put("bigImg", generate(data.getJSONObject("big"), column.getIntValue("big"), id, column));
			}
			if (column.get("extItems") instanceof String) {
				column.put("extItems", data.getJSONArray(column.getString("extItems")));
			}
		}
		JSONObject words = data.getJSONObject("hotWords");
		for (String word : words.keySet()) {
			hotWords.put(word, words.getInteger(word));
		}
		updatePackage = new byte[data.getIntValue("packageSize")];
		for (int i = 0; i < updatePackage.length; i++) {
			updatePackage[i] = (byte) (i * 31 + (i >> 8));
		}
	}

	public PortalServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The live data (configurations "left", "bottom", "right", "version", "push", "columns"): tests may change it. */
	public JSONObject data() {
		return data;
	}

	/** The url of a column of portal-data.json, e.g. "101". */
	public static String columnUrl(String id) {
		return LIST + id;
	}

	public synchronized void clearColumn(String id) {
		data.getJSONObject("columns").getJSONObject(id).getJSONArray("items").clear();
	}

	public synchronized void setVersion(String version, boolean force, String description) {
		JSONObject record = data.getJSONObject("version");
		record.put("androidVersion", version);
		record.put("androidForceUpdate", force);
		record.put("androidDesc", description);
	}

	/** Stores a push message stamped now and returns its timeStamp. */
	public synchronized long addPushMessage(String title, String brief, String url) {
		long now = Math.max(System.currentTimeMillis(), lastPush() + 1);
		JSONObject message = new JSONObject();
		message.put("title", title);
		message.put("brief", brief);
		message.put("url", url);
		message.put("timeStamp", now);
		data.getJSONArray("push").add(message);
		return now;
	}

	public byte[] updatePackage() {
		return updatePackage;
	}

	/** Posted device records (form fields, deviceInfo among them). */
	public List<Map<String, String>> devices() {
		return devices;
	}

	/** Posted feedback (form fields). */
	public List<Map<String, String>> feedback() {
		return feedback;
	}

	/** Searched words and their counts; the most counted are the hot words. */
	public Map<String, Integer> hotWords() {
		return hotWords;
	}

	/** Every request received, as "METHOD absolute-url". */
	public List<String> requests() {
		return requests;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String method = exchange.getRequestMethod();
			requests.add(method + " " + uri);
			Map<String, String> params = parse(uri.getRawQuery());
			if ("POST".equals(method)) {
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			if (path.endsWith(".apk")) {
				sendPackage(exchange);
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(exchange, 200, "image/png", picture(path));
			} else {
				Object body;
				synchronized (this) {
					body = answer(method, path, params);
				}
				if (body == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else if (body instanceof byte[]) {
					send(exchange, 200, "text/html; charset=utf-8", (byte[]) body);
				} else {
					send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			exchange.close();
		}
	}

	/** A JSON reply, a page (byte[]), "" for no content, or null for not found. */
	private Object answer(String method, String path, Map<String, String> params) {
		boolean post = "POST".equals(method);
		if (path.endsWith("/search.action")) {
			return search(params);
		}
		if (path.endsWith("/history.action")) {
			List<String> words = new ArrayList<String>(hotWords.keySet());
			words.sort((a, b) -> hotWords.get(b) - hotWords.get(a));
			JSONObject reply = new JSONObject();
			reply.put("search_keywords", words.subList(0, Math.min(12, words.size())));
			return reply;
		}
		if (path.equals("/ExampleService/push") && post) {
			JSONArray items = new JSONArray();
			for (Object message : data.getJSONArray("push")) {
				if (((JSONObject) message).getLongValue("timeStamp") > number(params, "timeStamp", 0)) {
					items.add(message);
				}
			}
			return items.isEmpty() ? "" : reply("items", items);
		}
		if (path.endsWith(".html")) {
			return article(path);
		}
		if (!path.equals("/eportal/ui")) {
			return null;
		}
		String action = String.valueOf(params.get("struts.portlet.action"));
		switch (action) {
		case "/app/app-data!getLeft.action":
			return data.getJSONObject("left");
		case "/app/app-data!getBottom.action":
			return data.getJSONObject("bottom");
		case "/app/app-data!getRight.action":
			return data.getJSONObject("right");
		case "/app/app-version!getVersionByAppos.action":
			JSONObject version = reply("version", data.getJSONObject("version"));
			version.put("type", "version");
			return version;
		case "/app/app-data!getList.action":
			return list(params);
		case "/app/app-client!save.action":
		case "/app/app-feedback!save.action":
			if (!post) {
				return null;
			}
			(action.contains("client") ? devices : feedback).add(params);
			return reply("result", "ok");
		default:
			return null;
		}
	}

	/** One page of a column. The screens' `type` (103, 106, 202, item108, MetroActivity3, 100) names the
	 * asking screen, and SimpleGridView asks a metro column as 106, so it selects nothing. */
	private JSONObject list(Map<String, String> params) {
		JSONObject column = data.getJSONObject("columns").getJSONObject(String.valueOf(params.get("columnId")));
		if (column == null) {
			return null;
		}
		JSONObject reply = reply("items", page(column.getJSONArray("items"), params));
		reply.put("headerShow", column.containsKey("headerShow") ? column.getString("headerShow") : "true");
		reply.put("headerName", column.getString("headerName"));
		if (number(params, "pageNo", 1) == 1) {
			for (String key : new String[] {"bigImg", "extItems"}) {
				if (column.containsKey(key)) {
					reply.put(key, column.get(key));
				}
			}
		}
		return reply;
	}

	/** Items of every column whose title holds the keyword; page 1 counts the keyword as searched. */
	private JSONObject search(Map<String, String> params) {
		String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim();
		Map<String, Object> found = new LinkedHashMap<String, Object>();
		if (!keyword.isEmpty()) {
			if (number(params, "pageNo", 1) == 1) {
				hotWords.merge(keyword, 1, Integer::sum);
			}
			for (Object column : data.getJSONObject("columns").values()) {
				for (Object item : ((JSONObject) column).getJSONArray("items")) {
					String title = ((JSONObject) item).getString("title");
					if (title != null && title.contains(keyword)) {
						found.putIfAbsent(((JSONObject) item).getString("url"), item);
					}
				}
			}
		}
		JSONObject reply = reply("items", page(new ArrayList<Object>(found.values()), params));
		reply.put("headerShow", "true");
		reply.put("headerName", "搜索结果");
		return reply;
	}

	/** The article page whose url is the item's: its title and brief. */
	private byte[] article(String path) {
		for (Object column : data.getJSONObject("columns").values()) {
			for (String key : new String[] {"items", "bigImg"}) {
				JSONArray items = ((JSONObject) column).getJSONArray(key);
				for (int i = 0; items != null && i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					String url = item.getString("url");
					if (url != null && url.startsWith("http") && path.equals(URI.create(url).getPath())) {
						String html = "<html><head><meta charset=\"utf-8\"><title>" + item.getString("title") + "</title></head><body><h1>"
								+ item.getString("title") + "</h1><p>" + item.getString("brief") + "</p></body></html>";
						return html.getBytes(StandardCharsets.UTF_8);
					}
				}
			}
		}
		return null;
	}

	private void sendPackage(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int length = updatePackage.length;
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(exchange, 200, "application/vnd.android.package-archive", updatePackage);
			return;
		}
		String[] bounds = (range.substring(6) + " ").split("-", 2);
		int from = -1, to = -1;
		try {
			from = bounds[0].isEmpty() ? length - Integer.parseInt(bounds[1].trim()) : Integer.parseInt(bounds[0]);
			to = bounds[0].isEmpty() || bounds[1].isBlank() ? length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), length - 1);
		} catch (RuntimeException unreadable) {
			from = -1;
		}
		if (from < 0 || from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(exchange, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(updatePackage, from, part, 0, part.length);
		send(exchange, 206, "application/vnd.android.package-archive", part);
	}

	/** A solid picture whose colour follows its path, so pictures tell apart. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0xff000000 | path.hashCode();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	private static JSONObject reply(String key, Object value) {
		JSONObject reply = new JSONObject(true);
		reply.put(key, value);
		return reply;
	}

	private static JSONArray page(List<Object> items, Map<String, String> params) {
		long size = Math.max(1, number(params, "pageSize", 20));
		long from = (Math.max(1, number(params, "pageNo", 1)) - 1) * size;
		return new JSONArray(new ArrayList<Object>(items.subList((int) Math.min(from, items.size()), (int) Math.min(from + size, items.size()))));
	}

	private static long number(Map<String, String> params, String key, long otherwise) {
		try {
			return Long.parseLong(params.get(key).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private long lastPush() {
		long last = 0;
		for (Object message : data.getJSONArray("push")) {
			last = Math.max(last, ((JSONObject) message).getLongValue("timeStamp"));
		}
		return last;
	}

	/** Items 1..count from a template: {n} the number, {c} the column, {h} its name, {s} a subject, {t} a time
	 * ({n}-1 times five hours before the start); a list of plain values gives its values in turn. */
	private JSONArray generate(JSONObject template, int count, String id, JSONObject column) {
		JSONArray items = new JSONArray();
		for (int n = 1; n <= count; n++) {
			items.add(fill(template, n, id, column.getString("headerName")));
		}
		return items;
	}

	private Object fill(Object value, int n, String id, String name) {
		if (value instanceof String) {
			JSONArray subjects = data.getJSONArray("subjects");
			return ((String) value).replace("{n}", String.valueOf(n)).replace("{c}", id).replace("{h}", name)
					.replace("{s}", subjects.getString((n - 1) % subjects.size()))
					.replace("{t}", String.valueOf(started - (n - 1) * 5 * 3600000L));
		}
		if (value instanceof JSONObject) {
			JSONObject filled = new JSONObject(true);
			for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
				filled.put(entry.getKey(), fill(entry.getValue(), n, id, name));
			}
			return filled;
		}
		if (value instanceof JSONArray) {
			JSONArray list = (JSONArray) value;
			if (!list.isEmpty() && !(list.get(0) instanceof JSONObject)) {
				return fill(list.get((n - 1) % list.size()), n, id, name);
			}
			JSONArray filled = new JSONArray();
			for (Object element : list) {
				filled.add(fill(element, n, id, name));
			}
			return filled;
		}
		return value;
	}

	/** "@id" is a column's url, "/path" a url on the portal host. */
	private static Object expand(Object value) {
		if (value instanceof String) {
			String text = (String) value;
			return text.startsWith("@") ? LIST + text.substring(1) : text.startsWith("/") ? HOST + text : text;
		}
		if (value instanceof JSONObject) {
			for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
				entry.setValue(expand(entry.getValue()));
			}
		} else if (value instanceof JSONArray) {
			List<Object> list = (JSONArray) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, expand(list.get(i)));
			}
		}
		return value;
	}
}
