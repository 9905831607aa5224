/*
 * Replacement for the service's JSON API, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers every endpoint APINetworking calls, computing each answer from the data
 * file beside it (api_data.json) and the request: a password check and a session per login
 * (cookies ZING and ZINGH), per-user favourites, filtering and look-ups by id. Image URLs point
 * back at it, and it serves each as a solid PNG of the colour that ends the image's name.
 */
package org.zenmetro.live.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	public static final String DATA_FILE = "stubs/server/api_data.json";

	private final HttpServer server;
	private final JSONObject data;
	private final String baseUrl;
	/** Session token (the ZING cookie) to the user it was given to. */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	private ApiServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		// Requests are answered one at a time, off the thread that accepts connections.
		server.setExecutor(Executors.newSingleThreadExecutor());
	}

	/** Starts a server at the given port on 127.0.0.1; 0 takes a free one. */
	public static ApiServer start(int port) throws IOException, JSONException {
		ApiServer apiServer = new ApiServer(port);
		apiServer.server.start();
		return apiServer;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("images/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(path.substring(path.length() - 10, path.length() - 4)));
			} else if (path.startsWith("m/")) {
				Map<String, List<String>> params = parameters(exchange);
				JSONObject answer = answer(path, params, exchange);
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, List<String>> params, HttpExchange exchange) throws Exception {
		if (path.equals("m/account/login")) {
			return login(first(params, "username"), first(params, "password"), exchange);
		}
		JSONObject user = sessionUser(exchange);
		if (user == null) {
			return new JSONObject().put("success", false).put("errorType", 100)
					.put("errors", new JSONArray().put("Your session has expired").put("Please log in again"));
		}
		JSONObject ok = new JSONObject().put("success", true);
		switch (path) {
		case "m/account/overview":
			return putAccountLists(ok, user);
		case "m/account/logged-in-check":
			return ok;
		case "m/tags/available":
			return ok.put("channels", channels(all("channels"), user))
					.put("primary_groups", data.getJSONArray("primary_groups"))
					.put("advanced_groups", data.getJSONArray("advanced_groups"));
		case "m/videos/filter":
			return ok.put("videos", filterVideos(params.get("tag_ids[]"), params.get("channel_ids[]"), user));
		case "m/playlist/filter": {
			JSONObject playlist = find("playlists", "playlist_id", first(params, "playlist_id"));
			if (playlist == null || !contains(user.getJSONArray("playlists"), playlist.getInt("playlist_id")))
				return error("That playlist could not be found");
			return ok.put("videos", videos(playlist.getJSONArray("videos"), user));
		}
		case "m/videos/detail": {
			JSONObject video = find("videos", "video_id", first(params, "id"));
			if (video == null)
				return error("That video could not be found");
			return ok.put("video", videoDetail(video, user));
		}
		case "m/favourite/add": {
			JSONObject video = find("videos", "video_id", first(params, "video_id"));
			if (video == null)
				return error("That video could not be found");
			return ok.put("removed", toggle(user.getJSONArray("favourites"), video.getInt("video_id")));
		}
		case "m/channels/list":
			return ok.put("channels", channels(all("channels"), user));
		case "m/channels/detail": {
			JSONObject channel = find("channels", "channel_id", first(params, "id"));
			if (channel == null)
				return error("That channel could not be found");
			return ok.put("channel", channelDetail(channel, user));
		}
		default:
			return error("Unknown request " + path);
		}
	}

	private JSONObject login(String username, String password, HttpExchange exchange) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				sessions.put(token, user);
				exchange.getResponseHeaders().add("Set-Cookie", "ZING=" + token + "; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "ZINGH=" + hash(token) + "; Path=/");
				JSONObject answer = putAccountLists(new JSONObject().put("success", true), user);
				return answer.put("all_channels", channels(all("channels"), user));
			}
		}
		return error("The username or password you entered is incorrect");
	}

	private JSONObject sessionUser(HttpExchange exchange) throws Exception {
		Map<String, String> cookies = new HashMap<String, String>();
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2)
					cookies.put(pair[0], pair[1]);
			}
		}
		String token = cookies.get("ZING");
		if (token == null || !hash(token).equals(cookies.get("ZINGH")))
			return null;
		return sessions.get(token);
	}

	private JSONObject putAccountLists(JSONObject answer, JSONObject user) throws JSONException {
		return answer.put("my_videos", videos(user.getJSONArray("videos"), user))
				.put("my_channels", channels(user.getJSONArray("channels"), user))
				.put("my_favourites", videos(user.getJSONArray("favourites"), user))
				.put("my_history", videos(user.getJSONArray("history"), user))
				.put("my_playlists", playlists(user.getJSONArray("playlists")));
	}

	private JSONArray filterVideos(List<String> tagIds, List<String> channelIds, JSONObject user) throws JSONException {
		JSONArray ids = new JSONArray();
		JSONArray videos = data.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.getJSONObject(i);
			boolean filtered = tagIds != null || channelIds != null;
			boolean matches = channelIds != null && channelIds.contains(String.valueOf(video.getInt("channel_id")));
			JSONArray tags = video.getJSONArray("tag_ids");
			for (int t = 0; tagIds != null && t < tags.length(); t++)
				matches |= tagIds.contains(String.valueOf(tags.getInt(t)));
			if (!filtered || matches)
				ids.put(video.getInt("video_id"));
		}
		return videos(ids, user);
	}

	// ---- JSON objects in the shape the app's parsers read ----

	private JSONObject video(JSONObject video, JSONObject user) throws JSONException {
		JSONObject channel = find("channels", "channel_id", String.valueOf(video.getInt("channel_id")));
		return new JSONObject()
				.put("video_id", video.getInt("video_id"))
				.put("name", video.getString("name"))
				.put("thumb", image(video.getString("thumb")))
				.put("thumb_lrg", image(video.getString("thumb_lrg")))
				.put("video_type_id", video.getInt("video_type_id"))
				.put("channel_id", video.getInt("channel_id"))
				.put("channel_logo", image(channel.getString("channel_logo_sma")))
				.put("channel_logo_lrg", image(channel.getString("channel_logo_lrg")))
				.put("channel_name", channel.getString("name"))
				.put("user_can_view", true)
				.put("in_favourites", contains(user.getJSONArray("favourites"), video.getInt("video_id")))
				.put("video_url", video.getString("video_url"))
				.put("tag_ids", video.getJSONArray("tag_ids"));
	}

	private JSONObject videoDetail(JSONObject video, JSONObject user) throws JSONException {
		JSONObject detail = video(video, user).put("related_videos", videos(video.getJSONArray("related"), user));
		copy(video, detail, "notes", "share_title", "share_url");
		return detail;
	}

	private JSONArray videos(JSONArray ids, JSONObject user) throws JSONException {
		JSONArray videos = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
			videos.put(video(find("videos", "video_id", ids.getString(i)), user));
		return videos;
	}

	private JSONObject channel(JSONObject channel, JSONObject user) throws JSONException {
		return new JSONObject()
				.put("channel_id", channel.getInt("channel_id"))
				.put("name", channel.getString("name"))
				.put("channel_logo_icon", image(channel.getString("channel_logo_sma")))
				.put("channel_logo_sma", image(channel.getString("channel_logo_sma")))
				.put("channel_logo_lrg", image(channel.getString("channel_logo_lrg")))
				.put("caption", channel.getString("caption"))
				.put("user_is_subscribed", contains(user.getJSONArray("channels"), channel.getInt("channel_id")));
	}

	private JSONObject channelDetail(JSONObject channel, JSONObject user) throws JSONException {
		JSONObject detail = channel(channel, user);
		detail.put("videos", filterVideos(null, Collections.singletonList(String.valueOf(channel.getInt("channel_id"))), user));
		if (channel.has("featured_video"))
			detail.put("featured_video", video(find("videos", "video_id", channel.getString("featured_video")), user));
		copy(channel, detail, "description", "website", "share_title", "share_url");
		return detail;
	}

	private JSONArray channels(JSONArray ids, JSONObject user) throws JSONException {
		JSONArray channels = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
			channels.put(channel(find("channels", "channel_id", ids.getString(i)), user));
		return channels;
	}

	private JSONArray playlists(JSONArray ids) throws JSONException {
		JSONArray playlists = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject playlist = find("playlists", "playlist_id", ids.getString(i));
			playlists.put(new JSONObject().put("playlist_id", playlist.getInt("playlist_id"))
					.put("name", playlist.getString("name")).put("thumb", image(playlist.getString("thumb"))));
		}
		return playlists;
	}

	// ---- Helpers ----

	private String image(String name) {
		return baseUrl + "images/" + name + ".png";
	}

	private JSONArray all(String table) throws JSONException {
		JSONArray ids = new JSONArray();
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++)
			ids.put(rows.getJSONObject(i).getInt(table.substring(0, table.length() - 1) + "_id"));
		return ids;
	}

	private JSONObject find(String table, String key, String id) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++)
			if (String.valueOf(rows.getJSONObject(i).getInt(key)).equals(id))
				return rows.getJSONObject(i);
		return null;
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String key : keys)
			if (from.has(key))
				to.put(key, from.get(key));
	}

	private static boolean contains(JSONArray ids, int id) throws JSONException {
		for (int i = 0; i < ids.length(); i++)
			if (ids.getInt(i) == id)
				return true;
		return false;
	}

	/** Adds the id to the list, or removes it when it is there; true when it was removed. */
	private static boolean toggle(JSONArray ids, int id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				ids.remove(i);
				return true;
			}
		}
		ids.put(id);
		return false;
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("success", false).put("errors", new JSONArray().put(message));
	}

	private static String first(Map<String, List<String>> params, String key) {
		List<String> values = params.get(key);
		return values == null ? null : values.get(0);
	}

	private static Map<String, List<String>> parameters(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] pair = part.split("=", 2);
			if (pair.length == 2)
				params.computeIfAbsent(URLDecoder.decode(pair[0], "UTF-8"), k -> new ArrayList<String>())
						.add(URLDecoder.decode(pair[1], "UTF-8"));
		}
		return params;
	}

	private static String hash(String token) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static byte[] png(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, Integer.parseInt(rgb, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// One request a connection, so no client ever writes to a connection the server is closing.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
