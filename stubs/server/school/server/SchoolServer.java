// Stand-in: the small working replacement of the school's server, which can't be had.
package school.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One HTTP server on loopback. POST api/<command> with a form (the app's NetWork tasks) answers
 * {"code": 1 or an error code, "error": text, "data": result}; GET files/<path> serves the
 * pictures and media of the seed; GET sms?phone=<phone> tells the last code "sent" to a phone;
 * GET pay (the web-pay link) says that nothing can be paid here.
 * It works over seed.json (loaded at start) and keeps what users create while it runs.
 * The commands are in AccountCommands, CourseCommands, OrderCommands and CommunityCommands.
 * Run alone: main([port]) prints its address.
 */
public class SchoolServer {

	/** One command of the api. */
	public interface Command {
		Object run(Call call) throws Exception;
	}

	/** A refused request: the code and text the app shows. */
	public static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Failure(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	/** The seed, then what users create. */
	public final JSONObject data;
	/** The last code "sent" by SMS to each phone. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	final Map<String, Command> commands = new HashMap<String, Command>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final HttpServer http;

	SchoolServer(int port) throws Exception {
		data = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
		AccountCommands.register(this);
		CourseCommands.register(this);
		OrderCommands.register(this);
		CommunityCommands.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on loopback; port 0 takes a free one. */
	public static SchoolServer start(int port) throws Exception {
		return new SchoolServer(port);
	}

	public static void main(String[] args) throws Exception {
		SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8600);
		System.out.println("school server: " + server.url());
	}

	/** The address the app's setting "school.server" takes. */
	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void add(String name, Command command) {
		commands.put(name, command);
	}

	/** A new session for the user: the cookie the app sends back. */
	public String login(String uid) {
		String cookie = "session=" + UUID.randomUUID();
		sessions.put(cookie, uid);
		return cookie;
	}

	/** The list of the data under that name, made when missing. */
	public JSONArray list(String name) {
		JSONArray list = data.optJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			try {
				data.put(name, list);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}

	/** Keeps an uploaded file and gives its address. */
	public String upload(String name, byte[] bytes) {
		uploads.put("upload/" + name, bytes);
		return url() + "files/upload/" + name;
	}

	static byte[] resource(String name) throws IOException {
		try (InputStream in = SchoolServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/api/")) {
				JSONObject answer = new JSONObject();
				synchronized (this) {
					Call call = new Call(this, ex, body);
					Command command = commands.get(path.substring(5));
					try {
						if (command == null)
							throw new Failure(402, "参数不对");
						answer.put("code", 1).put("error", "").put("data", command.run(call));
					} catch (Failure f) {
						answer.put("code", f.code).put("error", f.getMessage());
					}
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] file = uploads.containsKey(name) ? uploads.get(name) : name.contains("..") ? null : resource("files/" + name);
				if (file == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					send(ex, 200, type(name), file);
			} else if (path.equals("/pay")) {
				send(ex, 200, "text/html; charset=utf-8", "<p>此处不能付款，订单仍未支付。</p>".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/sms")) {
				String code = smsCodes.get(String.valueOf(query(ex.getRequestURI().getRawQuery()).get("phone")));
				send(ex, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static String type(String name) {
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".jpg"))
			return "image/jpeg";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		if (name.endsWith(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** One request: its form fields, its body and the user of its session. */
	public static class Call {
		public final SchoolServer server;
		public final Map<String, String> params;
		public final byte[] body;
		public final String contentType;
		final String cookie;
		final String uid;

		Call(SchoolServer server, HttpExchange ex, byte[] body) {
			this.server = server;
			this.body = body;
			contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			if (!contentType.startsWith("multipart/"))
				p.putAll(query(new String(body, StandardCharsets.UTF_8)));
			params = p;
			String c = ex.getRequestHeaders().getFirst("Cookie");
			cookie = c == null ? null : c.trim();
			uid = cookie == null ? null : server.sessions.get(cookie);
		}

		/** A field, "" when it was not sent. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The record of the session's user; refuses a call without a session. */
		public JSONObject user() throws Failure {
			if (uid != null) {
				JSONArray users = server.list("users");
				for (int i = 0; i < users.length(); i++) {
					if (uid.equals(users.optJSONObject(i).optString("uid")))
						return users.optJSONObject(i);
				}
			}
			throw new Failure(999, "用户没有登陆");
		}

		/** The user of the session, or null. */
		public JSONObject userOrNull() {
			try {
				return user();
			} catch (Failure f) {
				return null;
			}
		}

		/** The parts of a multipart form, by name. */
		public Map<String, byte[]> parts() {
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			int at = contentType.indexOf("boundary=");
			if (!contentType.startsWith("multipart/") || at < 0)
				return parts;
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + contentType.substring(at + 9)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n"))
					parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
			return parts;
		}

		/** The address of a file of the seed (files/...). */
		public String fileUrl(String path) {
			return server.url() + "files/" + path;
		}
	}
}
