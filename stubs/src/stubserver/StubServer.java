/*
 * Stand-in for the app's server (the real backend can't be had). Listens on 127.0.0.1 and serves
 * GET /version.xml (version, name, url, api), POST /api (the JSON tags the app sends), GET /images/NAME
 * (files of stubs/images/) and GET /files/app.apk. Records come from a seed file: a JSON object
 * tag -> array of rows (newest first, all values strings); "{base}" in it becomes http://127.0.0.1:PORT.
 * Run: java stubserver.StubServer [seedFile] [port]   (defaults stubs/data/seed.json 18080, from the project dir)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** add tag -> the list tag whose rows it adds to */
	private static final Map<String, String> ADDS = Map.of("addMessage", "getMessageList",
			"addThank", "getThankList", "addFlea", "getFlea", "addFeedback", "getFeedbackList");
	/** submitted key -> key the app reads back (areaid/buildid values become the area/building name) */
	private static final Map<String, String> RENAME = Map.of("username", "name", "fdtitle", "title",
			"areaid", "area", "buildid", "build");

	private final HttpServer server;
	private final String base;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final File imageDir = new File("stubs/images");
	private final byte[] apk;
	private volatile String version = "1";
	private volatile long delayMillis;
	private ExecutorService pool;

	public StubServer(int port, String seedFile) {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			String text = new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8);
			JSONObject seed = new JSONObject(text.replace("{base}", base));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String tag = it.next();
				JSONArray rows = seed.optJSONArray(tag);
				if (rows == null) {
					continue; // e.g. a "_comment"
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = new JSONObject();
					JSONObject src = rows.getJSONObject(i);
					for (Iterator<String> k = src.keys(); k.hasNext();) {
						String key = k.next();
						row.put(key, src.isNull(key) ? "" : src.get(key).toString());
					}
					list.add(row);
				}
				tables.put(tag, list);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad seed file " + seedFile, e);
		}
		apk = new byte[2048];
		Arrays.fill(apk, (byte) 'A');
		System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, apk, 0, 4);

		server.createContext("/version.xml", ex -> send(ex, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>" + version
						+ "</version><name>社区服务</name><url>" + base + "/files/app.apk</url><api>" + base
						+ "/api</api></update>").getBytes(StandardCharsets.UTF_8)));
		server.createContext("/files/app.apk", ex -> send(ex, 200, "application/vnd.android.package-archive", apk));
		server.createContext("/images/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/images/".length());
			File f = new File(imageDir, name);
			if (name.contains("/") || name.startsWith(".") || !f.isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
			}
		});
		server.createContext("/api", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				Thread.sleep(delayMillis);
				send(ex, 200, "application/json; charset=utf-8", api(body).getBytes(StandardCharsets.UTF_8));
			} catch (InterruptedException e) {
				send(ex, 503, "text/plain", new byte[0]);
			} catch (JSONException e) {
				send(ex, 400, "text/plain; charset=utf-8", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	public void start() {
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	/** The version that version.xml offers (the app's versionCode is 1: a higher one offers an update). */
	public void setVersion(String version) {
		this.version = version;
	}

	/** Makes each API answer wait this long (a slow network). */
	public void setDelay(long millis) {
		this.delayMillis = millis;
	}

	/** Answers one request {"tag":T,"data":{...}}: adds store a row, every other tag is a (possibly empty) list. */
	private synchronized String api(String body) throws JSONException {
		JSONObject req = new JSONObject(body);
		String tag = req.optString("tag");
		JSONObject data = req.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		JSONObject out = new JSONObject();
		if (ADDS.containsKey(tag)) {
			add(ADDS.get(tag), data);
			out.put("result", "0");
		} else {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			JSONObject where = data.optJSONObject("where");
			for (JSONObject row : tables.getOrDefault(tag, new ArrayList<JSONObject>())) {
				if (matches(row, where)) {
					hits.add(row);
				}
			}
			int size = Math.max(0, data.optInt("pageSize", 0));
			int page = Math.max(1, data.optInt("page", 1));
			int from = size == 0 ? 0 : (int) Math.min((long) (page - 1) * size, hits.size());
			int to = size == 0 ? hits.size() : Math.min(from + size, hits.size());
			out.put("value", new JSONArray(hits.subList(from, to)));
			out.put("countAll", String.valueOf(hits.size()));
			out.put("page", String.valueOf(page));
		}
		JSONObject reply = new JSONObject();
		reply.put("tag", tag);
		reply.put("data", out);
		return reply.toString();
	}

	/** where filters; an empty value is no filter. keytitle: title contains; position: place contains; others: equal. */
	private static boolean matches(JSONObject row, JSONObject where) {
		if (where == null) {
			return true;
		}
		for (Iterator<String> it = where.keys(); it.hasNext();) {
			String key = it.next();
			String value = where.optString(key);
			if (value.isEmpty()) {
				continue;
			}
			boolean ok;
			if (key.equals("keytitle")) {
				ok = row.optString("title").contains(value);
			} else if (key.equals("position")) {
				ok = row.optString("place").contains(value);
			} else {
				ok = value.equals(row.optString(key));
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** Stores the submitted fields under the keys the app reads back, with a fresh id and addtime, newest first. */
	private void add(String table, JSONObject data) throws JSONException {
		List<JSONObject> rows = tables.computeIfAbsent(table, t -> new ArrayList<JSONObject>());
		int max = 0;
		for (JSONObject row : rows) {
			try {
				max = Math.max(max, Integer.parseInt(row.optString("id")));
			} catch (NumberFormatException e) {
				// a non-numeric id does not count
			}
		}
		JSONObject row = new JSONObject();
		row.put("id", String.valueOf(max + 1));
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String key = it.next();
			String value = data.isNull(key) ? "" : data.get(key).toString();
			if (key.equals("areaid")) {
				value = nameOf("getAreaList", value);
			} else if (key.equals("buildid")) {
				value = nameOf("getBuildingList", value);
			}
			row.put(RENAME.getOrDefault(key, key), value);
		}
		row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (table.equals("getFeedbackList")) {
			row.put("sta", "0");
		}
		if (table.equals("getFeedbackList") || table.equals("getMessageList")) {
			row.put("useinfo", ""); // the reply, empty until answered
		}
		rows.add(0, row);
	}

	/** The info (name) of the row with this id in an area/building table, or the id itself when unknown. */
	private String nameOf(String table, String id) {
		for (JSONObject row : tables.getOrDefault(table, new ArrayList<JSONObject>())) {
			if (id.equals(row.optString("id"))) {
				return row.optString("info");
			}
		}
		return id;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) {
		StubServer stub = new StubServer(args.length > 1 ? Integer.parseInt(args[1]) : 18080,
				args.length > 0 ? args[0] : "stubs/data/seed.json");
		stub.start();
		System.out.println("stand-in server at " + stub.base + " (version.xml, /api, /images/, /files/app.apk)");
	}
}
