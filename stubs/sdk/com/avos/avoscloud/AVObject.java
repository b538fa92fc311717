// Stand-in for the LeanCloud storage SDK: an object of a named class, kept in the in-process object store.
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVObject {

	private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();

	String className;
	String objectId;
	Date createdAt;
	Date updatedAt;
	final Map<String, Object> data = new HashMap<>();
	/** Keys put or removed since the object was last saved or fetched; a save of a stored object writes only these. */
	final Set<String> changed = new HashSet<>();

	public AVObject() {
		AVClassName name = getClass().getAnnotation(AVClassName.class);
		className = name == null ? null : name.value();
	}

	public AVObject(String className) {
		this.className = className;
	}

	public static <T extends AVObject> void registerSubclass(Class<T> subclass) {
		SUBCLASSES.put(subclass.getAnnotation(AVClassName.class).value(), subclass);
	}

	public static <T extends AVObject> AVQuery<T> getQuery(Class<T> subclass) {
		return new AVQuery<T>(subclass.getAnnotation(AVClassName.class).value());
	}

	public static AVObject createWithoutData(String className, String objectId) {
		AVObject object = create(className);
		object.objectId = objectId;
		return object;
	}

	/** A new object of the class, of its registered subclass if it has one. */
	static AVObject create(String className) {
		Class<? extends AVObject> subclass = SUBCLASSES.get(className);
		if (subclass == null) {
			return new AVObject(className);
		}
		try {
			AVObject object = subclass.newInstance();
			object.className = className;
			return object;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void put(String key, Object value) {
		data.put(key, value);
		changed.add(key);
	}

	public void remove(String key) {
		data.remove(key);
		changed.add(key);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String key) {
		Object value = data.get(key);
		return value instanceof Boolean && (Boolean) value;
	}

	public AVObject getAVObject(String key) {
		Object value = data.get(key);
		return value instanceof AVObject ? (AVObject) value : null;
	}

	public JSONObject getJSONObject(String key) {
		Object value = data.get(key);
		try {
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
			if (value instanceof Map) {
				return new JSONObject((Map<?, ?>) value);
			}
			if (value instanceof String) {
				return new JSONObject((String) value);
			}
		} catch (JSONException e) {
			// not a JSON object
		}
		return null;
	}

	public JSONArray getJSONArray(String key) {
		Object value = data.get(key);
		try {
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			}
			if (value instanceof List) {
				return new JSONArray((List<?>) value);
			}
			if (value instanceof String) {
				return new JSONArray((String) value);
			}
		} catch (JSONException e) {
			// not a JSON array
		}
		return null;
	}

	/**
	 * In this stub the save runs on the calling thread before this method returns, and only the
	 * callback waits for the main looper. The LeanCloud SDK instead sends the save in the
	 * background.
	 */
	public void saveInBackground(final SaveCallback callback) {
		final AVException e = ObjectStore.save(this);
		if (callback != null) {
			ObjectStore.deliver(new Runnable() {
				@Override
				public void run() {
					callback.done(e);
				}
			});
		}
	}
}
