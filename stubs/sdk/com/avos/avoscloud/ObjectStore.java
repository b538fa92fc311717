// Stand-in for the LeanCloud storage SDK: the in-process object store behind AVObject and AVQuery (memory only), with the service's server-side hooks the app relies on (notifications, order numbers, a car's state through its deal, deposits and withdrawals on the balance).
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ObjectStore {

	/** A stored object; a field that holds an object holds a Pointer to it. */
	private static class Record {
		String className;
		String objectId;
		Date createdAt;
		Date updatedAt;
		final Map<String, Object> data = new HashMap<>();
	}

	private static class Pointer {
		final String className;
		final String objectId;

		Pointer(String className, String objectId) {
			this.className = className;
			this.objectId = objectId;
		}
	}

	private static Map<String, Map<String, Record>> classes = new HashMap<>();
	private static long lastTime;

	static synchronized void reset() {
		classes = new HashMap<>();
		lastOrderNumber = 10000;
	}

	static void deliver(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static Map<String, Record> records(String className) {
		Map<String, Record> records = classes.get(className);
		if (records == null) {
			records = new LinkedHashMap<>();
			classes.put(className, records);
		}
		return records;
	}

	/** Times only grow, so that the order of saves shows in createdAt and updatedAt. */
	private static Date now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return new Date(lastTime);
	}

	static synchronized AVException save(AVObject object) {
		if (object.className == null) {
			return new AVException("The object has no class name");
		}
		if (object.objectId == null && "WithdrawRecord".equals(object.className)) {
			Record user = user((String) object.data.get("userId"));
			if (user == null || ((Number) object.data.get("amount")).doubleValue() > ((Number) user.data.get("balance")).doubleValue()) {
				return new AVException("The withdrawal is more than the balance");
			}
		}
		for (String key : object.changed) {
			Object value = object.data.get(key);
			if (value instanceof AVObject && ((AVObject) value).objectId == null) {
				AVException e = save((AVObject) value);
				if (e != null) {
					return e;
				}
			}
		}
		Record record;
		Object oldState = null;
		if (object.objectId == null) {
			record = new Record();
			record.className = object.className;
			record.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
			record.createdAt = now();
			for (Map.Entry<String, Object> field : object.data.entrySet()) {
				record.data.put(field.getKey(), stored(field.getValue()));
			}
			records(object.className).put(record.objectId, record);
		} else {
			record = records(object.className).get(object.objectId);
			if (record == null) {
				return new AVException("No " + object.className + " object with id " + object.objectId);
			}
			oldState = record.data.get("state");
			for (String key : object.changed) {
				if (object.data.containsKey(key)) {
					record.data.put(key, stored(object.data.get(key)));
				} else {
					record.data.remove(key);
				}
			}
		}
		record.updatedAt = now();
		afterSave(record, object.objectId == null, oldState);
		object.objectId = record.objectId;
		object.createdAt = record.createdAt;
		object.updatedAt = record.updatedAt;
		object.changed.clear();
		return null;
	}

	private static int lastOrderNumber = 10000;

	/**
	 * What the service's own server-side hooks do on a save, as the app reads it back: a car whose
	 * state becomes published (1001), failed (1002) or in a deal (1003) gets its owner a
	 * notification; a new order numbers itself, puts its car in a deal and notifies the seller; a
	 * changed order notifies the side that did not make the change (the seller asks to finish 2001
	 * and agrees to cancel 2004 or refuses back to 2000, the buyer asks to cancel 2002 and confirms
	 * 2005, either side asks customer service 2003); a finished deal pays its deposit to the seller
	 * and closes the car (1004), a cancelled one pays it back to the buyer and frees the car (1001).
	 * A new deposit record waits (3000) until then; a new withdrawal is in progress (4000) and takes
	 * its amount off the balance as a withdrawal record (3004); one above the balance is refused
	 * before the save.
	 */
	private static void afterSave(Record record, boolean created, Object oldState) {
		if (created && "Balance".equals(record.className) && !record.data.containsKey("result")) {
			record.data.put("result", 3000);
		} else if (created && "WithdrawRecord".equals(record.className)) {
			record.data.put("state", 4000);
			double amount = ((Number) record.data.get("amount")).doubleValue();
			Record withdrawal = create("Balance", "userId", record.data.get("userId"), "result", 3004);
			withdrawal.data.put("money", -amount);
			credit((String) record.data.get("userId"), -amount);
		}
		Object value = record.data.get("state");
		if (!(value instanceof Number) || !created && same(oldState, value)) {
			return;
		}
		int state = ((Number) value).intValue();
		if ("Ad".equals(record.className) && state >= 1001 && state <= 1003) {
			notify((String) record.data.get("userId"), false, state);
		} else if ("OrderInfo".equals(record.className)) {
			Object ad = record.data.get("adId");
			Record car = ad instanceof Pointer ? records("Ad").get(((Pointer) ad).objectId) : null;
			Object errorMsg = record.data.get("errorMsg");
			boolean byBuyer = state == 2000 && created || state == 2002 || state == 2005
					|| state == 2003 && errorMsg instanceof JSONObject && "buyer".equals(((JSONObject) errorMsg).optString("applicant"));
			if (created) {
				record.data.put("orderId", ++lastOrderNumber);
			}
			notify((String) record.data.get(byBuyer ? "sellerId" : "buyerId"), !byBuyer, state);
			int carState = created ? 1003 : state == 2005 ? 1004 : state == 2004 ? 1001 : 0;
			if (car != null && carState != 0) {
				Object carOldState = car.data.put("state", carState);
				car.updatedAt = now();
				afterSave(car, false, carOldState);
			}
			for (Record deposit : records("Balance").values()) {
				Object order = deposit.data.get("orderId");
				if ((state == 2005 || state == 2004) && order instanceof Pointer && record.objectId.equals(((Pointer) order).objectId)) {
					String payee = (String) record.data.get(state == 2005 ? "sellerId" : "buyerId");
					deposit.data.put("result", state == 2005 ? 3001 : 3002);
					deposit.data.put("userId", payee);
					deposit.updatedAt = now();
					credit(payee, ((Number) deposit.data.get("money")).doubleValue());
				}
			}
		}
	}

	private static void notify(String userId, boolean isBuyer, int state) {
		for (Record n : records("Notification").values()) {
			if (Objects.equals(n.data.get("userId"), userId) && Objects.equals(n.data.get("isBuyer"), isBuyer)
					&& Objects.equals(n.data.get("state"), state)) {
				n.data.put("notificationNumber", ((Number) n.data.get("notificationNumber")).intValue() + 1);
				n.updatedAt = now();
				return;
			}
		}
		Record n = create("Notification", "userId", userId, "isBuyer", isBuyer);
		n.data.put("state", state);
		n.data.put("notificationNumber", 1);
	}

	/** Adds the amount to the user's intranet balance, opening his balance at 0 if he has none. */
	private static void credit(String userId, double amount) {
		Record user = user(userId);
		if (user == null) {
			user = create("InnerUser", "userId", userId, "balance", 0.0);
		}
		user.data.put("balance", ((Number) user.data.get("balance")).doubleValue() + amount);
		user.updatedAt = now();
	}

	/** The user's intranet balance record, or null when he has none. */
	private static Record user(String userId) {
		Record user = null;
		for (Record u : records("InnerUser").values()) {
			user = Objects.equals(u.data.get("userId"), userId) ? u : user;
		}
		return user;
	}

	private static Record create(String className, String key1, Object value1, String key2, Object value2) {
		Record record = new Record();
		record.className = className;
		record.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		record.createdAt = record.updatedAt = now();
		record.data.put(key1, value1);
		record.data.put(key2, value2);
		records(className).put(record.objectId, record);
		return record;
	}

	private static Object stored(Object value) {
		try {
			if (value instanceof AVObject) {
				AVObject object = (AVObject) value;
				return new Pointer(object.className, object.objectId);
			}
			if (value instanceof JSONObject) {
				return new JSONObject(value.toString());
			}
			if (value instanceof JSONArray) {
				return new JSONArray(value.toString());
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return value;
	}

	private static Object read(Object value) {
		return value instanceof JSONObject || value instanceof JSONArray ? stored(value) : value;
	}

	private static AVObject object(Record record, Set<String> includes, Set<String> selectedKeys) {
		AVObject object = AVObject.create(record.className);
		object.objectId = record.objectId;
		object.createdAt = record.createdAt;
		object.updatedAt = record.updatedAt;
		for (Map.Entry<String, Object> field : record.data.entrySet()) {
			String key = field.getKey();
			if (selectedKeys != null && !selectedKeys.contains(key)) {
				continue;
			}
			Object value = field.getValue();
			if (value instanceof Pointer) {
				Pointer pointer = (Pointer) value;
				Record target = records(pointer.className).get(pointer.objectId);
				// Only a top-level key named in include() brings the pointed-to object's fields,
				// and pointers inside that object come back bare. A dotted include path matches no
				// key here, unlike LeanCloud, which follows dotted paths such as a.b.
				if (target != null && includes != null && includes.contains(key)) {
					value = object(target, null, null);
				} else {
					value = AVObject.createWithoutData(pointer.className, pointer.objectId);
				}
			}
			object.data.put(key, read(value));
		}
		return object;
	}

	private static Object field(Record record, String key) {
		if ("objectId".equals(key)) {
			return record.objectId;
		}
		if ("createdAt".equals(key)) {
			return record.createdAt;
		}
		if ("updatedAt".equals(key)) {
			return record.updatedAt;
		}
		return record.data.get(key);
	}

	private static boolean same(Object field, Object value) {
		if (field instanceof Pointer) {
			Object id = value instanceof AVObject ? ((AVObject) value).objectId : value;
			return Objects.equals(((Pointer) field).objectId, id);
		}
		if (field instanceof Number && value instanceof Number) {
			return ((Number) field).doubleValue() == ((Number) value).doubleValue();
		}
		return Objects.equals(field, value);
	}

	/** Numbers with numbers, and strings and dates among themselves; null when the two don't compare. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Integer compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof String && b instanceof String || a instanceof Date && b instanceof Date) {
			return ((Comparable) a).compareTo(b);
		}
		return null;
	}

	private static boolean matches(AVQuery<?> query, Record record) {
		if (query.alternatives != null) {
			boolean any = false;
			for (AVQuery<?> alternative : query.alternatives) {
				any |= matches(alternative, record);
			}
			if (!any) {
				return false;
			}
		}
		for (AVQuery.Condition condition : query.conditions) {
			Object field = field(record, condition.key);
			Integer order = compare(field, condition.value);
			boolean ok;
			switch (condition.op) {
			case AVQuery.EQUAL:
				ok = same(field, condition.value);
				break;
			case AVQuery.NOT_IN:
				ok = true;
				for (Object value : (Collection<?>) condition.value) {
					ok &= !same(field, value);
				}
				break;
			case AVQuery.GREATER:
				ok = order != null && order > 0;
				break;
			case AVQuery.GREATER_OR_EQUAL:
				ok = order != null && order >= 0;
				break;
			case AVQuery.LESS:
				ok = order != null && order < 0;
				break;
			case AVQuery.LESS_OR_EQUAL:
				ok = order != null && order <= 0;
				break;
			case AVQuery.CONTAINS:
				ok = field instanceof String && ((String) field).contains((String) condition.value);
				break;
			default:
				AVQuery<?> inner = (AVQuery<?>) condition.value;
				Record target = null;
				if (field instanceof Pointer && ((Pointer) field).className.equals(inner.className)) {
					target = records(inner.className).get(((Pointer) field).objectId);
				}
				ok = target != null && matches(inner, target);
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static List<Record> matching(AVQuery<?> query) {
		List<Record> found = new ArrayList<>();
		for (Record record : records(query.className).values()) {
			if (matches(query, record)) {
				found.add(record);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	static synchronized <T extends AVObject> List<T> find(final AVQuery<T> query) {
		List<Record> found = matching(query);
		if (query.descendingKey != null) {
			Collections.sort(found, new Comparator<Record>() {
				@Override
				public int compare(Record a, Record b) {
					Integer order = ObjectStore.compare(field(b, query.descendingKey), field(a, query.descendingKey));
					if (order != null) {
						return order;
					}
					// an object without the key comes last
					return (field(a, query.descendingKey) == null ? 1 : 0) - (field(b, query.descendingKey) == null ? 1 : 0);
				}
			});
		}
		List<T> objects = new ArrayList<>();
		for (int i = query.skip; i < found.size() && (query.limit < 0 || objects.size() < query.limit); i++) {
			objects.add((T) object(found.get(i), query.includes, query.selectedKeys));
		}
		return objects;
	}

	static synchronized int count(AVQuery<?> query) {
		return matching(query).size();
	}

	@SuppressWarnings("unchecked")
	static synchronized <T extends AVObject> T get(AVQuery<T> query, String objectId) {
		Record record = objectId == null ? null : records(query.className).get(objectId);
		return record == null ? null : (T) object(record, query.includes, query.selectedKeys);
	}
}
