// Stand-in (part of the replacement of the school's server): the course commands.
package school.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Over the seed's "cities", "schools" (campuses; a campus's business district is its district), "categories"
 * (the flat category tree of each city), "properties" (course properties: facets and their
 * values), "courses" (same-name groups, each in one category of one city), "classes" (each of a
 * course, at a campus), "newMain" (the home topics of each city) and "mainPage" (the class groups
 * of each city's course home).
 */
class CourseCommands {
	static final String[] CAPACITY = { "小班(15人及以下)", "中班(16-30人)", "大班(30人以上)" };
	static final int[] PRICES = { 0, 1000, 3000, 10000 };
	/** The class filters: the request's field and the option type it holds. */
	static final String[][] FILTERS = { { "aCode", "CFT_COURSE_AREA" }, { "seasonCode", "CFT_COURSE_SEASON" },
			{ "capacityCode", "CFT_COURSE_CAPACITY" }, { "classTimeCode", "CFT_COURSE_TIME" } };
	static final String[] DETAIL = { "CourseIntro", "StudentLevel", "TeachingObjective", "TeachingArrangement",
			"CourseFeature", "ClassDiscipline", "Remark" };

	static void register(SchoolServer s) {
		s.add("GetCategory", c -> new JSONArray(where(list(s, "categories"), "CityId", c.get("cityID")).stream()
				.sorted(Comparator.comparingInt(o -> o.optInt("SortIndex"))).collect(Collectors.toList())));
		s.add("GetCourseByType", CourseCommands::courses);
		s.add("GetCourseFilterByType", c -> {
			Map<String, JSONObject> options = new LinkedHashMap<String, JSONObject>();
			for (JSONObject k : classes(s, c.get("content"))) {
				JSONObject option = option(s, c.get("type"), k);
				options.put(option.toString(), option);
			}
			return new JSONArray(options.values());
		});
		s.add("GetClassByCourse", CourseCommands::classPage);
		s.add("GetClassByCode", c -> found(first(list(s, "classes"), "Code", c.get("classCode"))));
		s.add("GetClassDetail", c -> {
			JSONObject k = new JSONObject(found(first(list(s, "classes"), "Code", c.get("classCode"))).toString());
			JSONObject course = first(list(s, "courses"), "Code", k.getString("CourseCode"));
			for (String key : DETAIL)
				k.put(key, course.get(key));
			return k;
		});
		s.add("GetCourseInfo", c -> course(c, found(first(list(s, "courses"), "Code", c.get("courseCode")))));
		s.add("GetMainPageClassByCode", c -> {
			JSONArray codes = new JSONArray(c.get("codes")), courses = new JSONArray();
			for (int i = 0; i < codes.length(); i++) {
				JSONObject course = first(list(s, "courses"), "Code", codes.getString(i));
				if (course != null)
					courses.put(course(c, course));
			}
			return courses;
		});
		s.add("GetNewMain", CourseCommands::topics);
		s.add("GetMainPage", c -> {
			JSONArray groups = new JSONArray();
			for (JSONObject group : all(s.data.getJSONObject("mainPage").optJSONArray(c.get("cityID")))) {
				JSONArray codes = group.getJSONArray("Classes"), classes = new JSONArray();
				for (int i = 0; i < codes.length(); i++)
					classes.put(first(list(s, "classes"), "Code", codes.getString(i)));
				groups.put(new JSONObject(group.toString()).put("Classes", classes));
			}
			return new JSONObject().put("categories", topics(c)).put("groups", groups);
		});
		s.add("GetSchoolCategory", c -> {
			boolean cities = c.get("cityID").isEmpty();
			Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
			for (JSONObject school : cities ? list(s, "schools") : where(list(s, "schools"), "CityId", c.get("cityID"))) {
				String code = school.getString(cities ? "CityId" : "BusinessDistrictCode");
				if (!groups.containsKey(code))
					groups.put(code, new JSONObject().put("Code", code).put("AreaCount", 0).put("Name",
							cities ? first(list(s, "cities"), "Code", code).getString("Name") : school.getString("BusinessDistrictName")));
				groups.get(code).put("AreaCount", groups.get(code).getInt("AreaCount") + 1);
			}
			return new JSONArray(groups.values());
		});
		s.add("GetSchoolByArea", c -> new JSONArray(where(list(s, "schools"), "CityId", c.get("cityID")).stream()
				.filter(o -> c.get("areaCode").isEmpty() || o.optString("BusinessDistrictCode").equals(c.get("areaCode")))
				.collect(Collectors.toList())));
		s.add("GetSchoolByCode", c -> found(first(list(s, "schools"), "Code", c.get("areaCode"))));
		s.add("GetCategoryClassBySameName", c -> {
			JSONObject course = found(first(list(s, "courses"), "Code", c.get("courseCode")));
			boolean in = first(chain(s, course), "CategoryCode", c.get("categoryCode")) != null;
			return new JSONArray(in ? classes(s, c.get("courseCode")) : new ArrayList<JSONObject>());
		});
		s.add("SearchClassBySameName", c -> new JSONArray(classes(s, c.get("courseCode")).stream()
				.filter(k -> k.optString("FullName").contains(c.get("keyword"))).collect(Collectors.toList())));
	}

	/**
	 * Courses of a city, a page at a time in the order asked (sortOrder 1/2 lowest price up/down,
	 * 3/4 first start up/down), with the filters they offer: CFT_CATEGORY, those of a category
	 * ("content") having every chosen property value, with the property facets; CFT_SEARCH, those
	 * whose name holds "content" with a class at campus "aCode" when given, under category
	 * "categoryCode" when given, with their categories as facets.
	 */
	static Object courses(SchoolServer.Call c) throws JSONException {
		boolean search = c.get("type").equals("CFT_SEARCH");
		JSONArray chosen = new JSONArray(c.get("properties").isEmpty() ? "[]" : c.get("properties"));
		List<JSONObject> found = new ArrayList<JSONObject>(), shown = new ArrayList<JSONObject>();
		for (JSONObject course : where(list(c.server, "courses"), "CityId", c.get("cityID"))) {
			if (search ? course.getString("Name").contains(c.get("content")) && (c.get("aCode").isEmpty()
					|| first(classes(c.server, course.getString("Code")), "AreaCode", c.get("aCode")) != null)
					: course.getString("CategoryCode").equals(c.get("content")))
				found.add(course);
		}
		JSONArray filters = new JSONArray();
		Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
		for (JSONObject course : found) {
			boolean in = true;
			if (search) {
				List<JSONObject> chain = chain(c.server, course);
				JSONObject top = chain.get(chain.size() - 1), leaf = chain.get(0);
				if (!categories.containsKey(leaf.getString("CategoryCode")))
					categories.put(leaf.getString("CategoryCode"), new JSONObject().put("FirstCode", top.get("CategoryCode"))
							.put("FirstName", top.get("Name")).put("SecondCode", leaf.get("CategoryCode"))
							.put("SecondName", leaf.get("Name")).put("CourseCount", 0));
				JSONObject category = categories.get(leaf.getString("CategoryCode"));
				category.put("CourseCount", category.getInt("CourseCount") + 1);
				in = c.get("categoryCode").isEmpty() || first(chain, "CategoryCode", c.get("categoryCode")) != null;
			} else {
				for (int i = 0; i < chosen.length(); i++)
					in &= chosen.getString(i).isEmpty() || has(course.getJSONArray("Properties"), chosen.getString(i));
			}
			if (in)
				shown.add(course(c, course));
		}
		if (search) {
			filters = new JSONArray(categories.values());
		} else {
			for (JSONObject facet : where(list(c.server, "properties"), "ParentCode", "")) {
				List<JSONObject> values = new ArrayList<JSONObject>();
				for (JSONObject value : where(list(c.server, "properties"), "ParentCode", facet.getString("Code")))
					if (found.stream().anyMatch(o -> has(o.optJSONArray("Properties"), value.optString("CategoryCode"))))
						values.add(value);
				if (!values.isEmpty())
					filters.put(facet);
				values.forEach(filters::put);
			}
		}
		Comparator<JSONObject> order = c.getInt("sortOrder", 4) <= 2 ? Comparator.comparingDouble(o -> o.optDouble("MinPrice"))
				: Comparator.comparing(o -> o.optString("StartDate"));
		shown.sort(c.getInt("sortOrder", 4) % 2 == 0 ? order.reversed() : order);
		return new JSONObject().put("courses", page(shown, c)).put("filters", filters);
	}

	/**
	 * A course's classes, a page at a time, narrowed by the options chosen (FILTERS), a price
	 * range (pMin up to pMax, 0 for no top) and a range of start days (bdate, edate: y-M-d).
	 */
	static Object classPage(SchoolServer.Call c) throws JSONException {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		DateTimeFormatter day = DateTimeFormatter.ofPattern("u-M-d");
		for (JSONObject k : classes(c.server, c.get("courseCode"))) {
			double price = k.getDouble("Price");
			boolean in = price >= c.getInt("pMin", 0) && (c.getInt("pMax", 0) == 0 || price < c.getInt("pMax", 0));
			for (String[] filter : FILTERS)
				in &= c.get(filter[0]).isEmpty() || option(c.server, filter[1], k).getString("Code").equals(c.get(filter[0]));
			LocalDate start = LocalDate.parse(k.getString("StartDate").substring(0, 10));
			in &= c.get("bdate").isEmpty() || !start.isBefore(LocalDate.parse(c.get("bdate"), day));
			in &= c.get("edate").isEmpty() || !start.isAfter(LocalDate.parse(c.get("edate"), day));
			if (in)
				shown.add(k);
		}
		return page(shown, c);
	}

	/** A class's option for a filter type: {Code, Name}, or for the price its range {MinPrice, MaxPrice}. */
	static JSONObject option(SchoolServer s, String type, JSONObject k) throws JSONException {
		switch (type) {
		case "CFT_COURSE_AREA":
			JSONObject school = first(list(s, "schools"), "Code", k.getString("AreaCode"));
			return new JSONObject().put("Code", school.get("BusinessDistrictCode")).put("Name", school.get("BusinessDistrictName"));
		case "CFT_COURSE_SEASON":
		case "CFT_COURSE_TIME":
			String name = k.getString(type.equals("CFT_COURSE_SEASON") ? "Season" : "ClassTime");
			return new JSONObject().put("Code", name).put("Name", name);
		case "CFT_COURSE_CAPACITY":
			int size = k.getInt("MaxNum") <= 15 ? 0 : k.getInt("MaxNum") <= 30 ? 1 : 2;
			return new JSONObject().put("Code", "" + size).put("Name", CAPACITY[size]);
		default:
			int range = k.getDouble("Price") < PRICES[1] ? 0 : k.getDouble("Price") < PRICES[2] ? 1 : 2;
			return new JSONObject().put("MinPrice", PRICES[range]).put("MaxPrice", PRICES[range + 1]);
		}
	}

	/** A course as lists show it: its classes' count, lowest price and first start, its picture's address. */
	static JSONObject course(SchoolServer.Call c, JSONObject course) throws JSONException {
		List<JSONObject> classes = classes(c.server, course.getString("Code"));
		double min = classes.isEmpty() ? 0 : classes.stream().mapToDouble(k -> k.optDouble("Price")).min().getAsDouble();
		return new JSONObject(course.toString()).put("ClassCount", classes.size()).put("MinPrice", min)
				.put("StartDate", classes.isEmpty() ? "" : classes.get(0).getString("StartDate"))
				.put("ImageUrl", c.fileUrl(course.getString("ImageUrl")));
	}

	/** The classes of a course, the first to start first. */
	static List<JSONObject> classes(SchoolServer s, String course) {
		List<JSONObject> classes = where(list(s, "classes"), "CourseCode", course);
		classes.sort(Comparator.comparing(k -> k.optString("StartDate")));
		return classes;
	}

	/** The category of a course, then those above it up to its top one. */
	static List<JSONObject> chain(SchoolServer s, JSONObject course) {
		List<JSONObject> city = where(list(s, "categories"), "CityId", course.optString("CityId")), chain = new ArrayList<JSONObject>();
		for (JSONObject node = first(city, "CategoryCode", course.optString("CategoryCode")); node != null; node = first(city, "Code", node.optString("ParentCode")))
			chain.add(node);
		return chain;
	}

	/** The home topics of the city, with their pictures' addresses. */
	static JSONArray topics(SchoolServer.Call c) throws JSONException {
		JSONArray topics = new JSONArray();
		for (JSONObject topic : all(c.server.data.getJSONObject("newMain").optJSONArray(c.get("cityID"))))
			topics.put(new JSONObject(topic.toString()).put("image1", c.fileUrl(topic.getString("image1")))
					.put("image3", c.fileUrl(topic.getString("image3"))));
		return topics;
	}

	static JSONArray page(List<JSONObject> items, SchoolServer.Call c) {
		int size = c.getInt("pageSize", 10), from = Math.min(Math.max(c.getInt("pageIndex", 1) - 1, 0) * size, items.size());
		return new JSONArray(items.subList(from, Math.min(from + size, items.size())));
	}

	static boolean has(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++)
			if (values.optString(i).equals(value))
				return true;
		return false;
	}

	static JSONObject found(JSONObject o) throws SchoolServer.Failure {
		if (o == null)
			throw new SchoolServer.Failure(405, "商品过期或下架");
		return o;
	}

	static List<JSONObject> list(SchoolServer s, String name) {
		return all(s.list(name));
	}

	static List<JSONObject> all(JSONArray array) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			all.add(array.optJSONObject(i));
		return all;
	}

	static List<JSONObject> where(List<JSONObject> list, String key, String value) {
		return list.stream().filter(o -> o.optString(key).equals(value)).collect(Collectors.toList());
	}

	static JSONObject first(List<JSONObject> list, String key, String value) {
		List<JSONObject> found = where(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}
}
