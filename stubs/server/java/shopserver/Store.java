/*
 * Keeps the shop's state in memory: the constructor indexes the catalog JSON's contents, products,
 * people, tags, groups, nested subjects, seeded users, reviews and notifications into maps. Later
 * calls read and change those maps and the User and Order objects. The JSON builders derive fields
 * from the indexed catalog, such as minimum and maximum prices, OR-ed format and state bits and
 * rounded rating averages. Baskets are Order objects: openBasket finds or creates a user's open
 * one, the price methods apply product discounts, an optional discount code and transport cost,
 * and complete marks the order paid, grants ownership and records a negative transaction without
 * touching credit.
 */
package shopserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the shop server (see ShopServer): the state it keeps in memory, seeded
 * from stubs/server/data/catalog.json, and the JSON shapes the app's parsers read
 * (com.taldedor.player.data_access.structure).
 */
final class Store {
	final JSONObject catalog;
	final String base;
	final Map<Integer, JSONObject> contents = new LinkedHashMap<>();
	final Map<Long, JSONObject> products = new LinkedHashMap<>();
	final Map<Long, Integer> contentOfProduct = new HashMap<>();
	final Map<Integer, JSONObject> people = new LinkedHashMap<>();
	final Map<Integer, JSONObject> tags = new LinkedHashMap<>();
	final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
	final Map<Integer, JSONObject> subjects = new LinkedHashMap<>();
	final Map<Integer, Integer> subjectParent = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tickets = new HashMap<>();
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final List<JSONObject> reviews = new ArrayList<>();
	/** content id -> user id -> rate */
	final Map<Integer, Map<Integer, Integer>> rates = new HashMap<>();
	final List<JSONObject> notifications = new ArrayList<>();
	final List<JSONObject> messages = new ArrayList<>();
	final List<JSONObject> informs = new ArrayList<>();
	final List<JSONObject> cloudData = new ArrayList<>();
	/** user id (0 logged out) -> the notification ids the app marked read (PUT 2/notification) */
	final Map<Integer, Set<Integer>> readNotifications = new HashMap<>();
	final Set<String> usedSerials = new HashSet<>();
	final Set<String> usedVouchers = new HashSet<>();
	int nextUserId = 1000, nextReviewId = 1000, nextNotificationId = 1000;
	long nextOrderId = 5000;

	static final class User {
		int id;
		String username = "", mobile = "", email = "", password = "", firstName = "", lastName = "", iban = "", avatarUrl = "";
		String greeting;
		int gender;
		boolean mobileValidated, emailValidated;
		double credit, gift;
		final Set<Integer> favorites = new LinkedHashSet<>();
		final LinkedHashSet<Integer> visited = new LinkedHashSet<>();
		final Set<Long> owned = new LinkedHashSet<>();
		/** product id -> activated devices */
		final Map<Long, Set<String>> devices = new HashMap<>();
		final Map<String, String> attributes = new LinkedHashMap<>();
		final List<JSONObject> transactions = new ArrayList<>();
		/** installs through this user's links: day (yyyy-MM-dd) -> count, as the catalog seeds them */
		final Map<String, Integer> installs = new LinkedHashMap<>();
	}

	static final class Order {
		long id;
		int userId;
		/** 0 open basket, 20 paid, 30 sent (physical) */
		int state;
		final Map<Long, Integer> items = new LinkedHashMap<>();
		/** product id -> the referrer (the sharer's user id) it was put into the basket with */
		final Map<Long, String> referrers = new HashMap<>();
		String discountCode = "", description = "", createDate = "", paymentDate = "", trackingCode = "";
		int transportMethodId = -1;
		JSONObject address;
		double paid;
	}

	Store(JSONObject catalog, String base) throws JSONException {
		this.catalog = catalog;
		this.base = base;
		for (JSONObject c : list(catalog.getJSONArray("contents"))) {
			contents.put(c.getInt("id"), c);
			for (JSONObject p : list(c.getJSONArray("products"))) {
				products.put(p.getLong("id"), p);
				contentOfProduct.put(p.getLong("id"), c.getInt("id"));
			}
		}
		for (JSONObject p : list(catalog.getJSONArray("people")))
			people.put(p.getInt("id"), p);
		for (JSONObject t : list(catalog.getJSONArray("tags")))
			tags.put(t.getInt("id"), t);
		for (JSONObject g : list(catalog.getJSONArray("groups")))
			groups.put(g.getInt("id"), g);
		indexSubjects(catalog.getJSONArray("subjects"), 0);
		for (JSONObject u : list(catalog.getJSONArray("users"))) {
			User user = new User();
			user.id = u.getInt("id");
			user.username = u.getString("username");
			user.mobile = u.optString("mobile");
			user.email = u.optString("email");
			user.password = u.optString("password");
			user.firstName = u.optString("first_name");
			user.lastName = u.optString("last_name");
			user.gender = u.optInt("gender");
			user.greeting = u.optString("greeting", null);
			user.credit = u.optDouble("credit", 0);
			user.mobileValidated = !user.mobile.isEmpty();
			user.emailValidated = !user.email.isEmpty();
			user.avatarUrl = base + "/covers/u" + user.id + ".png";
			JSONArray owned = u.optJSONArray("owned");
			for (int i = 0; owned != null && i < owned.length(); i++)
				user.owned.add(owned.getLong(i));
			JSONObject installs = u.optJSONObject("installs");
			if (installs != null)
				for (java.util.Iterator<String> it = installs.keys(); it.hasNext();) {
					String day = it.next();
					user.installs.put(day, installs.getInt(day));
				}
			users.put(user.id, user);
		}
		for (JSONObject r : list(catalog.getJSONArray("reviews"))) {
			reviews.add(r);
			if (r.has("rate"))
				rates.computeIfAbsent(r.getInt("content_id"), k -> new HashMap<>()).put(-r.getInt("id"), r.getInt("rate"));
		}
		notifications.addAll(list(catalog.getJSONArray("notifications")));
	}

	private void indexSubjects(JSONArray array, int parent) throws JSONException {
		for (JSONObject s : list(array)) {
			subjects.put(s.getInt("id"), s);
			subjectParent.put(s.getInt("id"), parent);
			if (s.has("children"))
				indexSubjects(s.getJSONArray("children"), s.getInt("id"));
		}
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
			out.add(array.getJSONObject(i));
		return out;
	}

	static String now() {
		return date(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	static String date(Date d, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Iran"));
		return f.format(d);
	}

	// ---- users ----

	User userByName(String name) {
		for (User u : users.values())
			if (name.equalsIgnoreCase(u.username) || name.equals(u.mobile) || name.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	/** A new account for a first log-in by code; the gift of the catalog goes to its wallet. */
	User createUser(String name) {
		User u = new User();
		u.id = nextUserId++;
		u.username = name;
		if (name.contains("@")) {
			u.email = name;
			u.emailValidated = true;
		} else {
			u.mobile = name;
			u.mobileValidated = true;
		}
		u.avatarUrl = base + "/covers/u" + u.id + ".png";
		JSONObject gift = catalog.optJSONObject("gift");
		if (gift != null) {
			u.gift = gift.optDouble("price", 0);
			u.credit += u.gift;
			transaction(u, "هدیه‌ی عضویت", u.gift, "هدیه");
		}
		users.put(u.id, u);
		return u;
	}

	String newTicket(User u) {
		String ticket = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(u.id) + Long.toHexString(System.nanoTime());
		tickets.put(ticket, u.id);
		return ticket;
	}

	void transaction(User u, String content, double price, String gate) {
		JSONObject t = new JSONObject();
		try {
			t.put("date", date(new Date(), "yyyy-MM-dd"));
			t.put("content", content);
			t.put("price", price);
			t.put("gate", gate);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		u.transactions.add(0, t);
	}

	JSONObject userJson(User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put("username", u.username);
		o.put("first_name", u.firstName);
		o.put("last_name", u.lastName);
		o.put("email", u.email);
		o.put("mobile", u.mobile);
		o.put("email_validated", u.emailValidated);
		o.put("mobile_validated", u.mobileValidated);
		o.put("gender", u.gender);
		o.put("logo_url", u.avatarUrl);
		o.put("iban_number", u.iban);
		o.put("sheba", u.iban);
		JSONArray attrs = new JSONArray();
		for (JSONObject a : list(catalog.optJSONArray("profile_attributes"))) {
			JSONObject f = new JSONObject(a.toString());
			String value = u.attributes.get(String.valueOf(a.getInt("id")));
			if (value != null)
				f.put("value", value);
			attrs.put(f);
		}
		o.put("attributes", attrs);
		return o;
	}

	JSONArray creditJson(User u) throws JSONException {
		JSONObject c = new JSONObject();
		// the wallet of the shop's currency (the payment dialog takes the credit of that id)
		c.put("id", catalog.getJSONObject("shop").getJSONObject("currency").getInt("id"));
		c.put("title", catalog.getJSONObject("shop").getJSONObject("currency").getString("name"));
		c.put("credit", u.credit - u.gift);
		c.put("gift", String.valueOf(u.gift));
		c.put("final_credit", u.credit);
		return new JSONArray().put(c);
	}

	// ---- products and contents ----

	static String ext(int format) {
		switch (format) {
			case 6:
				return "pdf";
			case 10:
				return "epub";
			case 100:
				return "mp3";
			case 101:
				return "mp4";
			case 8:
				return "";
			default:
				return "ava";
		}
	}

	static int binaryFormat(int format) {
		switch (format) {
			case 2:
			case 12:
			case 100:
				return 2;
			case 6:
			case 5:
				return 8;
			case 8:
				return 16;
			case 10:
			case 9:
				return 32;
			default:
				return 1;
		}
	}

	String formatName(int format) throws JSONException {
		for (JSONObject f : list(catalog.getJSONArray("formats")))
			if (f.getInt("id") == format)
				return f.getString("name");
		return String.valueOf(format);
	}

	String fileName(long productId) {
		int format = products.get(productId).optInt("format_id");
		return format == 8 ? null : "p" + productId + "." + ext(format);
	}

	/** The 16-byte key of a product's .ava file, the same at every start. */
	static byte[] contentKey(long productId) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(("taldedor-content-key:" + productId).getBytes(StandardCharsets.UTF_8));
			return java.util.Arrays.copyOf(d, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	double price(JSONObject p) {
		return p.optDouble("price", 0);
	}

	double finalPrice(JSONObject p) {
		return Math.round(price(p) * (1 - p.optDouble("discount_percent", 0) / 100));
	}

	/** state bits: 1 ready, 2 unavailable, 4 stopped, 8 coming soon */
	int productState(JSONObject p) {
		return p.optInt("state", 1);
	}

	String cover(int contentId, String size) {
		return base + "/covers/c" + contentId + size + ".png";
	}

	JSONObject rate(int contentId) throws JSONException {
		Map<Integer, Integer> r = rates.get(contentId);
		double sum = 0;
		int n = r == null ? 0 : r.size();
		if (r != null)
			for (int v : r.values())
				sum += v;
		return new JSONObject().put("count", n).put("avg", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0).put("max", 5);
	}

	JSONObject personJson(int id, int role) throws JSONException {
		JSONObject p = people.get(id);
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("role", role);
		o.put("name", p.getString("name"));
		o.putOpt("description", p.optString("description", null));
		o.put("logo_link", base + "/covers/p" + id + ".png");
		return o;
	}

	String peopleText(JSONObject c) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (JSONObject r : list(c.optJSONArray("people"))) {
			if (sb.length() > 0)
				sb.append("، ");
			sb.append(people.get(r.getInt("id")).getString("name"));
		}
		return sb.toString();
	}

	JSONObject productJson(JSONObject p) throws JSONException {
		long id = p.getLong("id");
		int contentId = contentOfProduct.get(id);
		JSONObject c = contents.get(contentId);
		int format = p.getInt("format_id");
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("format_id", format);
		o.put("name", p.optString("name", c.getString("name") + " (" + formatName(format) + ")"));
		o.put("price", price(p));
		o.put("discount_percent", p.optDouble("discount_percent", 0));
		o.put("product_formats", binaryFormat(format));
		o.put("state", productState(p));
		o.put("is_salable", p.optBoolean("is_salable", productState(p) == 1));
		o.put("rate", rate(contentId));
		String file = fileName(id);
		int size = file == null ? 0 : ShopServer.fileSize(file);
		o.put("download_link", file == null ? "" : base + "/files/" + file);
		o.put("file_size", size);
		o.put("size", size == 0 ? "" : size < 1048576 ? (size + 1023) / 1024 + " KB" : String.format(Locale.US, "%.1f MB", size / 1048576.0));
		o.put("content_id", contentId);
		return o;
	}

	/** ShopContent: the content page. */
	JSONObject contentJson(int contentId) throws JSONException {
		JSONObject c = contents.get(contentId);
		JSONObject o = new JSONObject();
		o.put("id", contentId);
		o.put("name", c.getString("name"));
		o.put("subtitle", c.optString("subtitle"));
		o.put("description", c.optString("description"));
		o.put("type_id", c.optInt("type_id", 1));
		o.put("toc", c.optString("toc"));
		o.put("visit_count", c.optInt("visit_count"));
		o.put("rate", rate(contentId));
		JSONArray ps = new JSONArray();
		int formats = 0, states = 0, maxDiscount = 0;
		double minPrice = Double.MAX_VALUE, minFinal = Double.MAX_VALUE, printed = 0;
		for (JSONObject p : list(c.getJSONArray("products"))) {
			ps.put(productJson(p));
			formats |= binaryFormat(p.getInt("format_id"));
			states |= productState(p);
			maxDiscount = Math.max(maxDiscount, p.optInt("discount_percent"));
			minPrice = Math.min(minPrice, price(p));
			minFinal = Math.min(minFinal, finalPrice(p));
			if (p.getInt("format_id") == 8)
				printed = price(p);
		}
		o.put("products", ps);
		o.put("format_binary_id", formats);
		o.put("product_states", states);
		o.put("discount_max_percent", maxDiscount);
		o.put("min_price", minPrice == Double.MAX_VALUE ? 0 : minPrice);
		o.put("min_discounted_price", minFinal == Double.MAX_VALUE ? 0 : minFinal);
		if (printed > 0)
			o.put("price", printed);
		JSONArray pp = new JSONArray();
		for (JSONObject r : list(c.optJSONArray("people")))
			pp.put(personJson(r.getInt("id"), r.getInt("role")));
		o.put("people", pp);
		o.put("attributes", c.optJSONArray("attributes") == null ? new JSONArray() : c.getJSONArray("attributes"));
		JSONArray ts = new JSONArray();
		for (int i = 0; c.has("tag_ids") && i < c.getJSONArray("tag_ids").length(); i++) {
			JSONObject t = tags.get(c.getJSONArray("tag_ids").getInt(i));
			ts.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")));
		}
		o.put("tags", ts);
		JSONArray paths = new JSONArray();
		for (int i = 0; c.has("subject_ids") && i < c.getJSONArray("subject_ids").length(); i++) {
			List<JSONObject> path = new ArrayList<>();
			for (int s = c.getJSONArray("subject_ids").getInt(i); s != 0 && subjects.containsKey(s); s = subjectParent.get(s))
				path.add(0, new JSONObject().put("id", s).put("name", subjects.get(s).getString("name")));
			paths.put(new JSONArray(path));
		}
		o.put("subjects", paths);
		if (c.has("group_id")) {
			o.put("group_id", String.valueOf(c.getInt("group_id")));
			o.put("group_name", groups.get(c.getInt("group_id")).getString("name"));
		} else {
			// no group: "0", as the content page reads it
			o.put("group_id", "0");
			o.put("group_name", "");
		}
		o.put("cover_link", cover(contentId, ""));
		o.put("large_cover_link", cover(contentId, "_l"));
		o.put("xlarge_cover_link", cover(contentId, "_xl"));
		o.put("back_cover_link", cover(contentId, "_b"));
		o.put("large_back_cover_link", cover(contentId, "_b_l"));
		o.put("xlarge_back_cover_link", cover(contentId, "_b_xl"));
		JSONArray shots = new JSONArray();
		for (int i = 1; i <= c.optInt("screenshots"); i++)
			shots.put(new JSONObject().put("row", i).put("536870912", base + "/covers/s" + contentId + "_" + i + ".png")
					.put("134217728", base + "/covers/s" + contentId + "_" + i + "_l.png"));
		o.put("more_links", shots);
		if (c.has("sample_product_id"))
			o.put("content_demo_link", base + "/files/" + fileName(c.getLong("sample_product_id")));
		return o;
	}

	/** A content list entry (ShopContentItem). */
	JSONObject itemJson(int contentId) throws JSONException {
		JSONObject c = contents.get(contentId);
		JSONObject o = new JSONObject();
		o.put("content_id", contentId);
		o.put("id", contentId);
		o.put("name", c.getString("name"));
		o.put("type_id", c.optInt("type_id", 1));
		JSONArray display = new JSONArray();
		for (JSONObject r : list(c.optJSONArray("people")))
			display.put(new JSONObject().put("title", roleTitle(r.getInt("role"))).put("name", people.get(r.getInt("id")).getString("name")));
		o.put("display", display);
		double min = Double.MAX_VALUE, max = 0, minF = Double.MAX_VALUE, maxF = 0;
		int formats = 0, states = 0, dMin = 100, dMax = 0;
		JSONArray ps = c.getJSONArray("products");
		for (JSONObject p : list(ps)) {
			min = Math.min(min, price(p));
			max = Math.max(max, price(p));
			minF = Math.min(minF, finalPrice(p));
			maxF = Math.max(maxF, finalPrice(p));
			formats |= binaryFormat(p.getInt("format_id"));
			states |= productState(p);
			dMin = Math.min(dMin, p.optInt("discount_percent"));
			dMax = Math.max(dMax, p.optInt("discount_percent"));
		}
		o.put("min_price", min == Double.MAX_VALUE ? 0 : min);
		o.put("max_price", max);
		o.put("min_discounted_price", minF == Double.MAX_VALUE ? 0 : minF);
		o.put("max_discounted_price", maxF);
		o.put("discount_min_percent", ps.length() == 0 ? 0 : dMin);
		o.put("discount_max_percent", dMax);
		o.put("currency", catalog.getJSONObject("shop").getJSONObject("currency").getString("name"));
		o.put("product_formats", formats);
		o.put("product_states", states);
		o.put("product_count", ps.length());
		o.put("visit_count", c.optInt("visit_count"));
		o.put("rate", rate(contentId));
		o.put("cover_link", cover(contentId, ""));
		return o;
	}

	/** A group list entry (ShopContentGroupItem). */
	JSONObject groupItemJson(int groupId) throws JSONException {
		JSONObject g = groups.get(groupId);
		int count = 0;
		double min = Double.MAX_VALUE, max = 0;
		for (JSONObject c : contents.values())
			if (c.optInt("group_id") == groupId) {
				count++;
				for (JSONObject p : list(c.getJSONArray("products"))) {
					min = Math.min(min, price(p));
					max = Math.max(max, price(p));
				}
			}
		JSONObject o = new JSONObject();
		o.put("group_id", groupId);
		o.put("group_name", g.getString("name"));
		o.put("content_count", count);
		o.put("small_group_cover_link", base + "/covers/g" + groupId + ".png");
		o.put("type_id", 1);
		o.put("display", new JSONArray().put(new JSONObject().put("title", "مجموعه").put("name", count + " عنوان")));
		o.put("min_price", min == Double.MAX_VALUE ? 0 : min);
		o.put("max_price", max);
		return o;
	}

	static String roleTitle(int role) {
		if ((role & 2) != 0)
			return "نویسنده";
		if ((role & 4) != 0)
			return "مترجم";
		if ((role & 64) != 0)
			return "گوینده";
		if ((role & 1) != 0)
			return "ناشر";
		if ((role & 0x800000) != 0)
			return "خواننده";
		return "پدیدآورنده";
	}

	/** The subject and every subject below it. */
	Set<Integer> subtree(int subject) {
		Set<Integer> out = new HashSet<>();
		out.add(subject);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (Map.Entry<Integer, Integer> e : subjectParent.entrySet())
				if (out.contains(e.getValue()) && out.add(e.getKey()))
					grown = true;
		}
		return out;
	}

	/** Free of charge for this user: the final price is 0. */
	boolean free(JSONObject p) {
		return finalPrice(p) == 0;
	}

	// ---- baskets and orders ----

	Order openBasket(User u, long id) {
		if (id > 0) {
			Order o = orders.get(id);
			return o != null && o.userId == u.id ? o : null;
		}
		for (Order o : orders.values())
			if (o.userId == u.id && o.state == 0)
				return o;
		Order o = new Order();
		o.id = nextOrderId++;
		o.userId = u.id;
		o.createDate = now();
		orders.put(o.id, o);
		return o;
	}

	JSONObject discount(String code) throws JSONException {
		for (JSONObject d : list(catalog.getJSONArray("discount_codes")))
			if (d.getString("code").equalsIgnoreCase(code))
				return d;
		return null;
	}

	/** Whether the discount code applies to the product (no format list: every product). */
	static boolean applies(JSONObject discount, JSONObject product) throws JSONException {
		JSONArray formats = discount.optJSONArray("format_ids");
		if (formats == null)
			return true;
		for (int i = 0; i < formats.length(); i++)
			if (formats.getInt(i) == product.getInt("format_id"))
				return true;
		return false;
	}

	boolean physical(Order o) {
		for (long id : o.items.keySet())
			if (products.get(id).optInt("format_id") == 8)
				return true;
		return false;
	}

	double itemsPrice(Order o) {
		double sum = 0;
		for (Map.Entry<Long, Integer> e : o.items.entrySet())
			sum += finalPrice(products.get(e.getKey())) * e.getValue();
		return sum;
	}

	double discountedPrice(Order o) throws JSONException {
		JSONObject d = o.discountCode.isEmpty() ? null : discount(o.discountCode);
		double sum = 0;
		for (long id : o.items.keySet())
			sum += linePrice(o, id, d);
		return sum;
	}

	/** What the order's line of a product costs, with the order's discount d (null: none). */
	double linePrice(Order o, long productId, JSONObject d) throws JSONException {
		JSONObject p = products.get(productId);
		double price = finalPrice(p) * o.items.get(productId);
		return d != null && applies(d, p) ? Math.round(price * (1 - d.getDouble("percent") / 100)) : price;
	}

	/** The name of a content type (type_id), as the shop's content type filter names it. */
	String typeName(int typeId) throws JSONException {
		for (JSONObject f : list(catalog.getJSONArray("filters")))
			if (f.getString("name").equals("content_type"))
				for (JSONObject t : list(f.getJSONArray("options")))
					if (t.getString("id").equals(String.valueOf(typeId)))
						return t.getString("name");
		return String.valueOf(typeId);
	}

	double transportCost(Order o) throws JSONException {
		if (!physical(o) || o.transportMethodId < 0)
			return 0;
		for (JSONObject t : list(catalog.getJSONArray("transport_methods")))
			if (t.getInt("id") == o.transportMethodId)
				return t.getDouble("price");
		return 0;
	}

	double total(Order o) throws JSONException {
		return discountedPrice(o) + transportCost(o);
	}

	JSONObject basketProductJson(long productId, int count) throws JSONException {
		JSONObject p = products.get(productId);
		JSONObject pj = productJson(p);
		int contentId = contentOfProduct.get(productId);
		JSONObject o = new JSONObject();
		o.put("product_id", productId);
		o.put("name", pj.getString("name"));
		o.put("price", price(p));
		o.put("discounted_price", finalPrice(p));
		o.put("cover_link", new JSONObject().put("cover_link", cover(contentId, "")));
		o.put("content_id", contentId);
		o.put("format_id", p.getInt("format_id"));
		o.put("binary_format_id", binaryFormat(p.getInt("format_id")));
		o.put("download_link", pj.getString("download_link"));
		o.put("count", count);
		o.put("file_size", pj.getInt("file_size"));
		o.put("product_attributes", new JSONArray());
		return o;
	}

	JSONObject addressJson(Order o) throws JSONException {
		JSONObject a = new JSONObject(o.address.toString());
		for (JSONObject p : list(catalog.getJSONArray("provinces")))
			if (p.getInt("id") == a.optInt("province_id")) {
				a.put("province_name", p.getString("name"));
				for (JSONObject c : list(p.getJSONArray("cities")))
					if (c.getInt("id") == a.optInt("city_id"))
						a.put("city_name", c.getString("name"));
			}
		for (String k : new String[] { "recipient", "phone", "province_name", "city_name", "postal_code", "address" })
			if (!a.has(k))
				a.put(k, "");
		if (!a.has("province_id"))
			a.put("province_id", 0);
		if (!a.has("city_id"))
			a.put("city_id", 0);
		return a;
	}

	/** The basket (BasketRequestCallback2) or, with orders=true, an Order of 2/sell_group. */
	JSONObject basketJson(Order o) throws JSONException {
		JSONObject b = new JSONObject();
		JSONArray ps = new JSONArray();
		JSONArray errors = new JSONArray();
		JSONObject d = o.discountCode.isEmpty() ? null : discount(o.discountCode);
		for (Map.Entry<Long, Integer> e : o.items.entrySet()) {
			JSONObject bp = basketProductJson(e.getKey(), e.getValue());
			JSONObject p = products.get(e.getKey());
			if (productState(p) != 1) {
				JSONObject err = new JSONObject().put("type", "existing").put("message", "این محصول در حال حاضر موجود نیست.");
				bp.put("errors", new JSONArray().put(err));
			}
			ps.put(bp);
		}
		b.put("id", o.id);
		b.put("products", ps);
		b.put("state", o.state);
		b.put("basket_message", "");
		b.put("discount_code", o.discountCode);
		b.put("price", itemsPrice(o));
		b.put("discounted_price", discountedPrice(o));
		b.put("transport_cost", transportCost(o));
		b.put("description", o.description);
		JSONArray tms = new JSONArray();
		if (physical(o)) {
			for (JSONObject t : list(catalog.getJSONArray("transport_methods")))
				tms.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
						.put("icon_url", base + "/covers/t" + t.getInt("id") + ".png").put("price", t.getDouble("price")));
			b.put("is_transport_method_selectable", true);
			if (o.transportMethodId >= 0)
				b.put("transport_method_id", o.transportMethodId);
			else if (o.state == 0)
				errors.put(new JSONObject().put("type", "transport_method").put("message", "روش ارسال را انتخاب کنید."));
		}
		b.put("transport_methods", tms);
		if (o.address != null)
			b.put("address", addressJson(o));
		if (d != null && o.state == 0) {
			boolean any = false;
			for (long id : o.items.keySet())
				any |= applies(d, products.get(id));
			if (!any && !o.items.isEmpty())
				errors.put(new JSONObject().put("type", "discount").put("message", "کد تخفیف برای محصولات سبد خرید نیست."));
		}
		b.put("errors", errors);
		b.put("create_date", o.createDate);
		if (!o.paymentDate.isEmpty())
			b.put("payment_date", o.paymentDate);
		b.put("state_title", o.state == 0 ? "پرداخت نشده" : o.state == 20 ? "پرداخت شده" : "ارسال شده");
		b.put("factor_number", String.valueOf(o.id));
		b.put("tracking_code", o.trackingCode);
		b.put("admin_description", "");
		return b;
	}

	/** Pays the order: ownership, the order's state and a transaction; credit is not touched. */
	void complete(Order o, User u, String gate) throws JSONException {
		o.paid = total(o);
		o.state = 20;
		o.paymentDate = now();
		if (physical(o))
			o.trackingCode = "TRK" + o.id;
		for (long id : o.items.keySet())
			u.owned.add(id);
		transaction(u, "خرید سفارش " + o.id, -o.paid, gate);
	}
}
