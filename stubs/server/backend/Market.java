package backend;

import static backend.BackendServer.map;
import static backend.BackendServer.text;
import static backend.BackendServer.texts;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's market: cars for sale and want-ads (both "ads" in the category
 * ershouqiche), their lists and filters, favourites, the price estimate, the city list and the
 * home page, all kept in memory by the BackendServer that owns it.
 */
final class Market {
	/** id, name, englishName, the province's id ("" for a top-level entry). */
	private static final String[][] CITIES = {
		{"m11", "北京", "beijing", ""}, {"m21", "上海", "shanghai", ""}, {"m31", "天津", "tianjin", ""},
		{"m41", "重庆", "chongqing", ""},
		{"m100", "江苏", "jiangsu", ""}, {"m101", "南京", "nanjing", "m100"}, {"m102", "苏州", "suzhou", "m100"},
		{"m103", "常州", "changzhou", "m100"}, {"m104", "无锡", "wuxi", "m100"},
		{"m200", "浙江", "zhejiang", ""}, {"m201", "杭州", "hangzhou", "m200"}, {"m202", "宁波", "ningbo", "m200"},
		{"m203", "温州", "wenzhou", "m200"},
		{"m300", "广东", "guangdong", ""}, {"m301", "广州", "guangzhou", "m300"}, {"m302", "深圳", "shenzhen", "m300"},
		{"m303", "东莞", "dongguan", "m300"},
		{"m400", "福建", "fujian", ""}, {"m401", "福州", "fuzhou", "m400"}, {"m402", "厦门", "xiamen", "m400"},
		{"m500", "山东", "shandong", ""}, {"m501", "济南", "jinan", "m500"}, {"m502", "青岛", "qingdao", "m500"},
	};
	/** Form keys that are not shown as metaData. */
	private static final Set<String> NOT_META = new HashSet<String>(Arrays.asList("title", "content", "contact",
			"地区", "postMethod", "images", "wanted", "收车区域", "收车价格from", "收车价格to"));
	/** List parameters with a meaning of their own; any other key filters on the ad's field of that name. */
	private static final Set<String> CONTROL = new HashSet<String>(Arrays.asList("from", "size", "limit",
			"apiFormatter", "sort", "query", "koala", "area", "categoryEnglishName", "wanted", "id", "userId",
			"Ad-fields", "收车区域", "收车价格", "uuid", "cityEnglishName"));
	private static final String[] BRAND_KEYS = {"车型", "车系列", "车品牌"};

	private final BackendServer server;
	private final Map<String, Ad> ads = new LinkedHashMap<String, Ad>();
	private int nextAd = 1001;

	private static final class Ad {
		final String id;
		final User user;
		final boolean wanted;
		final long created = System.currentTimeMillis() / 1000;
		Map<String, Object> params;
		String cityEnglishName;
		int views;
		boolean deleted;
		/** Paid top placement until this time (seconds); bought outside this server. */
		long dingEnd;

		Ad(String id, User user, boolean wanted) {
			this.id = id;
			this.user = user;
			this.wanted = wanted;
		}
	}

	Market(BackendServer server) {
		this.server = server;
	}

	void routes() {
		server.route("cartier.cities/", c -> cityList());
		server.route("cartier.config_v2/", this::homeConfig);
		server.route("cartier.evaluatePrice/", this::estimate);
		server.route("ad.insert/", c -> insert(c, false));
		server.route("ad.update/", this::update);
		server.route("ad.delete/", c -> delete(c, false));
		server.route("ad.get/", c -> json(ad(c.need("id"), false, true)));
		server.route("ad.getAds/", c -> page(c, filter(c, live(false, null))));
		server.route("ad.getAdsByUser/", this::byUser);
		server.route("user.importantAds/", this::important);
		server.route("favorite.add/", this::addFavourite);
		server.route("favorite.delete/", this::deleteFavourite);
		server.route("favorite.get/", this::favourites);
		server.route("CartierWantAd.insert/", c -> insert(c, true));
		server.route("CartierWantAd.canInsert/", c -> canInsert(c.me()));
		server.route("CartierWantAd.delete/", c -> delete(c, true));
		server.route("CartierWantAd.get/", c -> json(ad(c.need("id"), true, false)));
		server.route("CartierWantAd.getMyAds/", c -> page(c, live(true, c.me())));
		server.route("CartierWantAd.getAds/", c -> page(c, filter(c, live(true, null))));
		server.route("CartierWantAd.getRelatedAds/", c -> page(c, filter(c, related(ad(c.need("id"), true, false), nonEmpty(texts(c.params.get("area")))))));
	}

	// ---- cities ----

	private static String[] city(String id) {
		for (String[] city : CITIES)
			if (city[0].equals(id))
				return city;
		return null;
	}

	private static Map<String, Object> cityRef(String[] city) {
		return city == null ? null : map("id", city[0], "name", city[1], "englishName", city[2]);
	}

	private Object cityList() {
		List<Object> list = new ArrayList<Object>();
		for (String[] top : CITIES) {
			if (!top[3].isEmpty())
				continue;
			Map<String, Object> entry = cityRef(top);
			List<Object> children = new ArrayList<Object>();
			for (String[] city : CITIES)
				if (city[3].equals(top[0]))
					children.add(cityRef(city));
			if (!children.isEmpty())
				entry.put("cities", children);
			list.add(entry);
		}
		return list;
	}

	/** True when the city is one of ids, or lies in a province among them, or is a province holding one. */
	private static boolean inArea(String cityId, List<String> ids) {
		String[] city = city(cityId);
		for (String id : ids) {
			String[] other = city(id);
			if (id.equals(cityId) || city != null && id.equals(city[3]) || other != null && other[3].equals(cityId))
				return true;
		}
		return false;
	}

	// ---- posting ----

	private Object insert(Call c, boolean wanted) throws ApiError {
		User me = c.me();
		String uuid = c.str("uuid");
		if (uuid != null && !uuid.isEmpty() && !uuid.equals(me.id))
			throw new ApiError(1003, "用户信息不一致");
		if (wanted)
			canInsert(me);
		Ad ad = new Ad(String.valueOf(nextAd++), me, wanted);
		ad.params = form(c, wanted, new LinkedHashMap<String, Object>());
		ad.cityEnglishName = c.str("cityEnglishName");
		ads.put(ad.id, ad);
		if (wanted)
			me.wantDay = today();
		return map("id", ad.id);
	}

	private Object update(Call c) throws ApiError {
		Ad ad = own(c, c.need("adId"), false);
		ad.params = form(c, false, ad.params);
		return map("id", ad.id);
	}

	private Object delete(Call c, boolean wanted) throws ApiError {
		own(c, c.need("id"), wanted).deleted = true;
		return map("id", c.str("id"));
	}

	private Object canInsert(User me) throws ApiError {
		if (today().equals(me.wantDay))
			throw new ApiError(2013, "每天只可以发布1条求购信息");
		return true;
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** The form under "params", merged over the ad's old one and checked. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> form(Call c, boolean wanted, Map<String, Object> old) throws ApiError {
		if (!(c.params.get("params") instanceof Map))
			throw new ApiError(1002, "缺少参数: params");
		Map<String, Object> p = new LinkedHashMap<String, Object>(old);
		for (Map.Entry<String, Object> e : ((Map<String, Object>) c.params.get("params")).entrySet())
			p.put(e.getKey(), e.getValue() instanceof List ? texts(e.getValue()) : text(e.getValue()));
		if (isEmpty(text(p.get("title"))))
			throw new ApiError(1002, "请选择车辆品牌");
		if (city(text(p.get("地区"))) == null)
			throw new ApiError(1002, "地区不正确");
		if (wanted) {
			for (String id : texts(p.get("收车区域")))
				if (city(id) == null)
					throw new ApiError(1002, "收车区域不正确");
			if (!isEmpty(text(p.get("收车价格from"))) && num(text(p.get("收车价格from"))) == null
					|| !isEmpty(text(p.get("收车价格to"))) && num(text(p.get("收车价格to"))) == null)
				throw new ApiError(1002, "收车价格不正确");
		} else {
			Double price = num(text(p.get("价格")));
			if (price == null || price <= 0)
				throw new ApiError(1002, "请填写正确的价格");
			if (num(text(p.get("行驶里程"))) == null)
				throw new ApiError(1002, "请填写正确的行驶里程");
			List<String> images = new ArrayList<String>();
			for (String image : texts(p.get("images")))
				images.add(server.uploaded(image, "图片"));
			p.put("images", images);
		}
		return p;
	}

	// ---- reading ----

	private Ad ad(String id, boolean wanted, boolean view) throws ApiError {
		Ad ad = ads.get(id);
		if (ad == null || ad.wanted != wanted)
			throw new ApiError(1004, "信息不存在");
		if (ad.deleted)
			throw new ApiError(1004, "信息已删除");
		if (view)
			ad.views++;
		return ad;
	}

	private Ad own(Call c, String id, boolean wanted) throws ApiError {
		User me = c.me();
		Ad ad = ad(id, wanted, false);
		if (ad.user != me)
			throw new ApiError(1003, "只能操作自己发布的信息");
		return ad;
	}

	/** Live ads of one kind (and user), newest first. */
	private List<Ad> live(boolean wanted, User user) {
		List<Ad> list = new ArrayList<Ad>();
		for (Ad ad : ads.values())
			if (!ad.deleted && ad.wanted == wanted && (user == null || ad.user == user))
				list.add(0, ad);
		return list;
	}

	private Map<String, Object> json(Ad a) {
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : a.params.entrySet()) {
			String value = text(e.getValue());
			if (!NOT_META.contains(e.getKey()) && value != null && !(e.getValue() instanceof List))
				meta.put(e.getKey(), map("label", label(e.getKey(), value), "value", value));
		}
		String[] city = city(text(a.params.get("地区")));
		List<String> areaNames = new ArrayList<String>();
		if (city != null)
			areaNames.add(city[1]);
		if (city != null && city(city[3]) != null)
			areaNames.add(city(city[3])[1]);
		List<Object> images = new ArrayList<Object>();
		for (String name : texts(a.params.get("images")))
			images.add(server.image(name));
		Map<String, Object> m = map("id", a.id, "categoryId", "ershouqiche", "title", text(a.params.get("title")),
				"content", text(a.params.get("content")), "contact", text(a.params.get("contact")),
				"mobile", a.user.mobile, "createdTime", a.created, "count", a.views, "area", cityRef(city),
				"areaNames", areaNames, "images", images, "metaData", meta,
				"价格", meta.containsKey("价格") ? ((Map<?, ?>) meta.get("价格")).get("label") : null,
				"cityEnglishName", a.cityEnglishName, "postMethod", text(a.params.get("postMethod")),
				"allowChat", true, "dingEnd", String.valueOf(a.dingEnd), "user", server.profile(a.user));
		if (a.wanted) {
			List<Object> areas = new ArrayList<Object>();
			for (String id : texts(a.params.get("收车区域")))
				areas.add(cityRef(city(id)));
			m.put("收车区域", areas);
			m.put("收车价格from", text(a.params.get("收车价格from")));
			m.put("收车价格to", text(a.params.get("收车价格to")));
			m.put("cartierNotifiedUserCount", String.valueOf(notified(a)));
		}
		return m;
	}

	private static String label(String key, String value) {
		if ("价格".equals(key))
			return value + "万元";
		if ("行驶里程".equals(key))
			return value + "万公里";
		return value;
	}

	/** One page (from, size or limit) of the list; apiFormatter=TotalCount adds the total. */
	private Object page(Call c, List<Ad> list) {
		int from = Math.max(0, c.integer("from", 0));
		int size = Math.max(0, c.integer("size", c.integer("limit", 20)));
		List<String> fields = texts(c.params.get("Ad-fields"));
		List<Object> page = new ArrayList<Object>();
		for (Ad ad : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
			Map<String, Object> m = json(ad);
			if (!fields.isEmpty())
				m.keySet().retainAll(fields);
			page.add(m);
		}
		if ("TotalCount".equals(c.str("apiFormatter")))
			return map("list", page, "totalCount", list.size());
		return page;
	}

	/** Keeps the ads that every filter of the request lets through, in the order asked for. */
	private List<Ad> filter(Call c, List<Ad> list) {
		List<Ad> out = new ArrayList<Ad>();
		List<String> area = nonEmpty(texts(c.params.get("area")));
		List<String> wantedArea = nonEmpty(texts(c.params.get("收车区域")));
		List<String> wantedPrice = texts(c.params.get("收车价格"));
		String query = c.str("query");
		next:
		for (Ad ad : list) {
			for (Map.Entry<String, Object> e : c.params.entrySet())
				if (!CONTROL.contains(e.getKey()) && !fits(ad, e.getKey(), texts(e.getValue())))
					continue next;
			if (!area.isEmpty() && !inArea(text(ad.params.get("地区")), area)
					|| !wantedArea.isEmpty() && !coversArea(ad, wantedArea)
					|| wantedPrice.size() > 1 && !overlaps(ad, num(wantedPrice.get(0)), num(wantedPrice.get(1)))
					|| "1".equals(c.str("koala")) && ad.user.business()
					|| !isEmpty(query) && !mentions(ad, query))
				continue;
			out.add(ad);
		}
		sort(out, c.params.get("sort"));
		return out;
	}

	/** One value asks for that value; two ask for the range between them ("" or 不限 is open). */
	private static boolean fits(Ad ad, String key, List<String> want) {
		if (want.isEmpty() || want.size() == 1 && isEmpty(want.get(0)))
			return true;
		String have = text(ad.params.get(key));
		if (want.size() == 1)
			return want.get(0).equalsIgnoreCase(have);
		Double v = num(have);
		Double lo = num(want.get(0));
		Double hi = num(want.get(1));
		return v != null && (lo == null || v >= lo) && (hi == null || v <= hi);
	}

	/** A want-ad with no area takes cars from anywhere. */
	private static boolean coversArea(Ad wanted, List<String> ids) {
		List<String> areas = texts(wanted.params.get("收车区域"));
		if (areas.isEmpty())
			return true;
		for (String id : areas)
			if (inArea(id, ids))
				return true;
		return false;
	}

	/** Whether a want-ad's price range meets [lo, hi]. */
	private static boolean overlaps(Ad wanted, Double lo, Double hi) {
		Double from = num(text(wanted.params.get("收车价格from")));
		Double to = num(text(wanted.params.get("收车价格to")));
		return (hi == null || from == null || from <= hi) && (lo == null || to == null || to >= lo);
	}

	private static boolean mentions(Ad ad, String query) {
		StringBuilder text = new StringBuilder();
		for (Object v : ad.params.values())
			text.append(' ').append(v);
		for (String word : query.trim().toLowerCase().split("\\s+"))
			if (!text.toString().toLowerCase().contains(word))
				return false;
		return true;
	}

	/** sort = {field: ASC|DESC}; without it the newest come first. Ads without the field go last. */
	private static void sort(List<Ad> list, Object sort) {
		if (!(sort instanceof Map) || ((Map<?, ?>) sort).isEmpty())
			return;
		Map.Entry<?, ?> e = ((Map<?, ?>) sort).entrySet().iterator().next();
		final String field = String.valueOf(e.getKey());
		final int sign = "DESC".equalsIgnoreCase(text(e.getValue())) ? -1 : 1;
		Collections.sort(list, new Comparator<Ad>() {
			@Override
			public int compare(Ad a, Ad b) {
				Double x = sortValue(a, field);
				Double y = sortValue(b, field);
				if (x == null || y == null)
					return x == y ? 0 : x == null ? 1 : -1;
				return sign * Double.compare(x, y);
			}
		});
	}

	private static Double sortValue(Ad ad, String field) {
		if ("createdTime".equals(field))
			return (double) ad.created;
		if (ad.wanted && "价格".equals(field))
			field = "收车价格from";
		String value = text(ad.params.get(field));
		// a date such as "2016年05月" sorts by year and month
		return num(value != null && value.contains("年") ? value.replaceAll("\\D", "") : value);
	}

	private Object byUser(Call c) throws ApiError {
		String id = c.str("userId");
		User user = isEmpty(id) ? c.me() : server.users.get("u" + id.replace("u", ""));
		if (user == null)
			throw new ApiError(1004, "用户不存在");
		return page(c, live("1".equals(c.str("wanted")), user));
	}

	/** The user's cars with a paid top placement running, by id. */
	private Object important(Call c) throws ApiError {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Ad ad : live(false, c.me()))
			if (ad.dingEnd > System.currentTimeMillis() / 1000)
				out.put(ad.id, json(ad));
		return out;
	}

	void promote(String adId, long dingEnd) {
		Ad ad = ads.get(adId);
		if (ad == null)
			throw new IllegalArgumentException("no car " + adId);
		ad.dingEnd = dingEnd;
	}

	// ---- favourites ----

	private Object addFavourite(Call c) throws ApiError {
		User me = c.me();
		Ad ad = ad(c.need("adId"), false, false);
		if (me.favourites.containsKey(ad.id))
			throw new ApiError(2011, "已经收藏过了");
		me.favourites.put(ad.id, System.currentTimeMillis());
		return map("adId", ad.id);
	}

	private Object deleteFavourite(Call c) throws ApiError {
		if (c.me().favourites.remove(c.need("adId")) == null)
			throw new ApiError(1004, "没有收藏过");
		return map("adId", c.str("adId"));
	}

	/** The user's favourites still for sale, the latest first. */
	private Object favourites(Call c) throws ApiError {
		List<Ad> list = new ArrayList<Ad>();
		for (String id : c.me().favourites.keySet()) {
			Ad ad = ads.get(id);
			if (ad != null && !ad.deleted)
				list.add(0, ad);
		}
		return page(c, list);
	}

	// ---- want-ads against cars ----

	/** The cars for sale that a want-ad asks for: its brand keys, colour, price range and areas. */
	private List<Ad> related(Ad wanted, List<String> area) {
		List<Ad> out = new ArrayList<Ad>();
		for (Ad car : live(false, null)) {
			boolean fits = true;
			for (String key : new String[] {"车品牌", "车系列", "车型", "车辆颜色"}) {
				String want = text(wanted.params.get(key));
				fits &= isEmpty(want) || "不限".equals(want) || want.equals(text(car.params.get(key)));
			}
			fits &= fits(car, "价格", Arrays.asList(text(wanted.params.get("收车价格from")),
					text(wanted.params.get("收车价格to"))));
			String where = text(car.params.get("地区"));
			fits &= area.isEmpty() ? coversArea(wanted, Collections.singletonList(where)) : inArea(where, area);
			if (fits)
				out.add(car);
		}
		return out;
	}

	/** Dealers other than the poster who have a car the want-ad asks for. */
	private int notified(Ad wanted) {
		Set<User> users = new HashSet<User>();
		for (Ad car : related(wanted, Collections.<String>emptyList()))
			if (car.user != wanted.user)
				users.add(car.user);
		return users.size();
	}

	// ---- price estimate ----

	/**
	 * From the cars for sale of the same model (or series, or brand): each price is brought back to
	 * a new car's with the same depreciation by age and mileage, and the mean is depreciated to the
	 * year and mileage sent.
	 */
	private Object estimate(Call c) throws ApiError {
		Double km = num(c.need("行驶里程"));
		if (km == null)
			throw new ApiError(1002, "行驶里程不正确");
		double keep = keep(c.need("年份"), km);
		for (String key : BRAND_KEYS) {
			String value = c.str(key);
			if (isEmpty(value))
				continue;
			double sum = 0;
			int n = 0;
			for (Ad car : live(false, null)) {
				if (!value.equals(text(car.params.get(key))))
					continue;
				Double carKm = num(text(car.params.get("行驶里程")));
				sum += num(text(car.params.get("价格"))) / keep(text(car.params.get("年份")), carKm == null ? 0 : carKm);
				n++;
			}
			if (n > 0)
				return map("newCarPrice", String.format("%.2f万", sum / n), "thisCarPrice", String.format("%.2f万", sum / n * keep));
		}
		throw new ApiError(2014, "暂无该车型的估价数据");
	}

	/** The share of a new car's price kept after the years since first registration and the mileage (万公里). */
	private static double keep(String registered, double km) {
		double years = 0;
		Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})?").matcher(registered == null ? "" : registered);
		if (m.find()) {
			java.util.Calendar now = java.util.Calendar.getInstance();
			int month = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
			years = Math.max(0, now.get(java.util.Calendar.YEAR) - Integer.parseInt(m.group(1))
					+ (now.get(java.util.Calendar.MONTH) + 1 - month) / 12.0);
		}
		return Math.max(0.05, Math.pow(0.85, years) * Math.max(0.5, 1 - 0.02 * km));
	}

	// ---- home page ----

	/** The home sections, each entry's subtitle counting what is on offer now. */
	private Object homeConfig(Call c) {
		String cityId = null;
		for (String[] city : CITIES)
			if (city[2].equals(c.ex.getRequestHeaders().getFirst("city")))
				cityId = city[0];
		int personal = 0, local = 0;
		List<Ad> cars = live(false, null);
		for (Ad car : cars) {
			boolean here = cityId != null && inArea(text(car.params.get("地区")), Collections.singletonList(cityId));
			local += here ? 1 : 0;
			personal += here && !car.user.business() ? 1 : 0;
		}
		return map("data", Arrays.asList(
				map("type", "gridview_big", "hide", false, "children", Arrays.asList(
						item("个人车源", "personnal_list_car", "personnal_list", personal + "辆在售"),
						item("%cityName%车源", "local_list_car", "city_car_list", local + "辆在售"),
						item("全国车源", "national_list_car", "car_list", cars.size() + "辆在售"))),
				map("type", "gridview_small", "hide", false, "children", Arrays.asList(
						item("求购信息", "home_purchase", "wantedList", live(true, null).size() + "条求购"),
						item("车商内网", "inner_net", "apply", ""),
						item("本地聊天室", "home_chat", "chat_local", ""),
						item("全国聊天室", "home_chat", "chat_nation", "")))));
	}

	private static Map<String, Object> item(String title, String image, String action, String subTitle) {
		return map("title", title, "image", image, "action", action, "target", "", "sub_title", subTitle);
	}

	// ---- helpers ----

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static List<String> nonEmpty(List<String> list) {
		List<String> out = new ArrayList<String>();
		for (String s : list)
			if (!isEmpty(s))
				out.add(s);
		return out;
	}

	/** The number a text starts with ("2016年05月" gives 2016), or null. */
	static Double num(String s) {
		Matcher m = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)").matcher(s == null ? "" : s);
		return m.find() ? Double.valueOf(m.group(1)) : null;
	}
}
