// Stand-in (part of the replacement of the school's server): the community, spoken-English and
// word commands.
package school.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.server.SchoolServer.Call;
import school.server.SchoolServer.Failure;

/**
 * Posts ("weibos") with their comments, each user's votes and favourites (one of
 * each per post); spoken courses with their flowers and eggs; word categories of a type with a
 * version, their courses and words, and each device's progress (by "uuid"). Paging: the page after
 * the item maxID (from the first without one) of count items; favourites by page number. The
 * seed's files are paths under files/, answered as addresses.
 */
class CommunityCommands {
	/** The keys whose values are files of the seed. */
	static final Set<String> FILES = new HashSet<String>(Arrays.asList("Avatar", "thumburl", "thumbmiddleurl", "picurl",
			"teacher_face", "bgurl", "videourl", "test_audio", "audio"));
	static final Comparator<JSONObject> RECENT = Comparator.comparingLong((JSONObject w) -> w.optLong("weibo_id")).reversed();
	static final Comparator<JSONObject> HOT = Comparator.comparingLong((JSONObject w) -> w.optLong("dcount") + w.optLong("comment"))
			.reversed().thenComparing(RECENT);
	static final Random random = new Random();

	static void register(SchoolServer s) {
		s.add("GetRecentWeibo", c -> page(c, weibos(c, RECENT), "weibo_id"));
		s.add("GetHotWeibo", c -> page(c, weibos(c, HOT), "weibo_id"));
		s.add("GetUserFavoriteWeibo", c -> {
			String uid = c.user().getString("uid");
			JSONArray favourites = c.server.list("weiboFavorites");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = favourites.length() - 1; i >= 0; i--)
				if (is(favourites.getJSONObject(i), "uid", uid))
					list.add(weibo(c, find(c, "weibos", "weibo_id", favourites.getJSONObject(i).get("weibo_id"))));
			int count = c.getInt("count", 4), from = Math.max(0, (c.getInt("page", 1) - 1) * count);
			return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())));
		});
		s.add("UpDownWeibo", c -> {
			JSONObject weibo = once(c, "weiboVotes", 2, "已经投过票了");
			String key = c.getInt("type", 0) == 0 ? "dcount" : "ccount";
			return weibo(c, weibo.put(key, weibo.getLong(key) + 1));
		});
		s.add("FavoriteWeibo", c -> {
			JSONObject weibo = once(c, "weiboFavorites", 3, "收藏已经存在");
			return weibo(c, weibo.put("favorited", weibo.optLong("favorited") + 1));
		});
		s.add("PublishWeibo", c -> {
			JSONObject user = c.user();
			Map<String, byte[]> parts = c.parts();
			String content = parts.containsKey("content") ? new String(parts.get("content"), StandardCharsets.UTF_8) : c.get("content");
			if (content.trim().isEmpty())
				throw new Failure(402, "内容不能为空");
			JSONArray weibos = c.server.list("weibos");
			long id = next(weibos, "weibo_id");
			JSONObject weibo = by(user, "weibo_id", id).put("content", content).put("dcount", 0).put("ccount", 0).put("fxcount", 0)
					.put("favorited", 0).put("type_data", JSONObject.NULL);
			if (parts.containsKey("pic")) {
				String url = c.server.upload("weibo" + id + ".jpg", parts.get("pic"));
				weibo.put("type_data", new JSONObject().put("thumburl", url).put("thumbmiddleurl", url).put("picurl", url));
			}
			weibos.put(weibo);
			return weibo(c, weibo);
		});
		s.add("CommentWeibo", c -> {
			JSONObject user = c.user();
			JSONObject weibo = find(c, "weibos", "weibo_id", c.get("weiboID"));
			if (c.get("content").trim().isEmpty())
				throw new Failure(402, "评论内容不能为空");
			JSONArray comments = c.server.list("comments");
			JSONObject comment = by(user, "comment_id", next(comments, "comment_id")).put("weibo_id", weibo.get("weibo_id"))
					.put("content", c.get("content"));
			comments.put(comment);
			return files(c, comment);
		});
		s.add("GetWeiboComments", c -> {
			List<JSONObject> list = where(c, "comments", "weibo_id", find(c, "weibos", "weibo_id", c.get("weiboID")).get("weibo_id"));
			list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("comment_id")).reversed());
			return page(c, list, "comment_id");
		});
		s.add("GetSpokenCourse", c -> {
			List<JSONObject> list = where(c, "spokenCourses", null, null);
			list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("id")));
			return page(c, list, "id");
		});
		s.add("GetSpokenCourseDetail", c -> files(c, find(c, "spokenCourses", "id", c.get("id"))));
		s.add("GetSpokenCourseDetailByShake", c -> {
			JSONArray courses = c.server.list("spokenCourses");
			return files(c, courses.getJSONObject(random.nextInt(courses.length())));
		});
		s.add("OperateCourse", c -> {
			c.user();
			JSONObject course = find(c, "spokenCourses", "id", c.get("id"));
			String key = c.getInt("type", 0) == 0 ? "flowers" : "egg";
			return files(c, course.put(key, course.optLong(key) + 1));
		});
		s.add("GetWordsCategory", c -> {
			List<JSONObject> list = where(c, "wordCategories", "type", c.getInt("type", 1));
			int version = 0;
			for (JSONObject category : list)
				version = Math.max(version, category.getInt("version"));
			return new JSONObject().put("version", version)
					.put("list", new JSONArray(c.getInt("version", -1) < version ? list : new ArrayList<JSONObject>()));
		});
		s.add("GetWordsCourse", c -> new JSONArray(where(c, "wordCourses", "category_id", c.get("categoryID"))));
		s.add("WordsPos", c -> {
			String uuid = c.get("uuid");
			if (uuid.isEmpty())
				throw new Failure(402, "参数不对");
			JSONArray saved = c.server.list("wordProgress");
			JSONArray data = c.getInt("type", 1) == 0 ? new JSONArray(c.get("data")) : new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				JSONObject pos = data.getJSONObject(i).put("uuid", uuid);
				int j = 0;
				while (j < saved.length() && !(is(saved.getJSONObject(j), "uuid", uuid)
						&& is(saved.getJSONObject(j), "category_id", pos.get("category_id"))))
					j++;
				saved.put(j, pos);
			}
			return new JSONArray(where(c, "wordProgress", "uuid", uuid));
		});
	}

	/** The page after the item whose key is the request's maxID (from the first without one). */
	static JSONArray page(Call c, List<JSONObject> list, String key) {
		int maxID = c.getInt("maxID", -1), from = maxID == -1 ? 0 : list.size();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).optLong(key) == maxID)
				from = i + 1;
		return new JSONArray(list.subList(from, Math.min(list.size(), from + c.getInt("count", 10))));
	}

	/** A post as answered: its files as addresses and the number of its comments. */
	static JSONObject weibo(Call c, JSONObject weibo) throws JSONException {
		return ((JSONObject) files(c, weibo)).put("comment", where(c, "comments", "weibo_id", weibo.get("weibo_id")).size());
	}

	static List<JSONObject> weibos(Call c, Comparator<JSONObject> order) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray weibos = c.server.list("weibos");
		for (int i = 0; i < weibos.length(); i++)
			list.add(weibo(c, weibos.getJSONObject(i)));
		list.sort(order);
		return list;
	}

	/** The post weiboID after noting that the session's user did this to it; refused when done before. */
	static JSONObject once(Call c, String name, int code, String text) throws Exception {
		String uid = c.user().getString("uid");
		JSONObject weibo = find(c, "weibos", "weibo_id", c.get("weiboID"));
		JSONArray done = c.server.list(name);
		for (int i = 0; i < done.length(); i++)
			if (is(done.getJSONObject(i), "uid", uid) && is(done.getJSONObject(i), "weibo_id", weibo.get("weibo_id")))
				throw new Failure(code, text);
		done.put(new JSONObject().put("uid", uid).put("weibo_id", weibo.get("weibo_id")));
		return weibo;
	}

	/** A new record written now by the user, with its id. */
	static JSONObject by(JSONObject user, String key, long id) throws JSONException {
		return new JSONObject().put(key, id).put("uid", user.getString("uid")).put("uname", user.optString("nickName"))
				.put("Avatar", user.optString("face")).put("timestamp", System.currentTimeMillis() / 1000);
	}

	static boolean is(JSONObject o, String key, Object value) {
		return String.valueOf(o.opt(key)).equals(String.valueOf(value));
	}

	static long next(JSONArray list, String key) throws JSONException {
		long max = 0;
		for (int i = 0; i < list.length(); i++)
			max = Math.max(max, list.getJSONObject(i).getLong(key));
		return max + 1;
	}

	/** The record of the list whose key is value; an unknown one is refused. */
	static JSONObject find(Call c, String name, String key, Object value) throws Failure, JSONException {
		JSONArray list = c.server.list(name);
		for (int i = 0; i < list.length(); i++)
			if (is(list.getJSONObject(i), key, value))
				return list.getJSONObject(i);
		throw new Failure(402, "参数不对");
	}

	/** Copies of the records of the list whose key is value (all of them when key is null). */
	static List<JSONObject> where(Call c, String name, String key, Object value) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray list = c.server.list(name);
		for (int i = 0; i < list.length(); i++)
			if (key == null || is(list.getJSONObject(i), key, value))
				found.add((JSONObject) files(c, list.getJSONObject(i)));
		return found;
	}

	/** A copy of the JSON value in which the paths of FILES keys are addresses. */
	static Object files(Call c, Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray copy = new JSONArray();
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				copy.put(files(c, ((JSONArray) value).get(i)));
			return copy;
		}
		if (!(value instanceof JSONObject))
			return value;
		JSONObject o = (JSONObject) value, copy = new JSONObject();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			Object v = o.get(key);
			boolean file = FILES.contains(key) && v instanceof String && !((String) v).isEmpty() && !((String) v).startsWith("http");
			copy.put(key, file ? c.fileUrl((String) v) : files(c, v));
		}
		return copy;
	}
}
