// Stand-in for the LeanCloud storage SDK: a query over one class of the in-process object store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AVQuery<T extends AVObject> {

	static final int EQUAL = 0, NOT_IN = 1, GREATER = 2, GREATER_OR_EQUAL = 3, LESS = 4, LESS_OR_EQUAL = 5, CONTAINS = 6,
			MATCHES = 7;

	static class Condition {
		final String key;
		final int op;
		final Object value;

		Condition(String key, int op, Object value) {
			this.key = key;
			this.op = op;
			this.value = value;
		}
	}

	final String className;
	final List<Condition> conditions = new ArrayList<>();
	/** Set by or(): an object matches when one of these matches it. */
	List<AVQuery<T>> alternatives;
	final Set<String> includes = new HashSet<>();
	Set<String> selectedKeys;
	String descendingKey;
	int skip;
	/**
	 * Here -1 returns every match, unlike the LeanCloud service, which returns at most 100 objects
	 * when no limit is set.
	 */
	int limit = -1;

	public AVQuery(String className) {
		this.className = className;
	}

	public static <T extends AVObject> AVQuery<T> getQuery(String className) {
		return new AVQuery<T>(className);
	}

	public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
		AVQuery<T> query = new AVQuery<T>(queries.get(0).className);
		query.alternatives = new ArrayList<>(queries);
		return query;
	}

	private AVQuery<T> where(String key, int op, Object value) {
		conditions.add(new Condition(key, op, value));
		return this;
	}

	public AVQuery<T> whereEqualTo(String key, Object value) {
		return where(key, EQUAL, value);
	}

	public AVQuery<T> whereNotContainedIn(String key, Collection<? extends Object> values) {
		return where(key, NOT_IN, values);
	}

	public AVQuery<T> whereGreaterThan(String key, Object value) {
		return where(key, GREATER, value);
	}

	public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
		return where(key, GREATER_OR_EQUAL, value);
	}

	public AVQuery<T> whereLessThan(String key, Object value) {
		return where(key, LESS, value);
	}

	public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
		return where(key, LESS_OR_EQUAL, value);
	}

	public AVQuery<T> whereContains(String key, String substring) {
		return where(key, CONTAINS, substring);
	}

	public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
		return where(key, MATCHES, query);
	}

	public AVQuery<T> selectKeys(Collection<String> keys) {
		selectedKeys = new HashSet<>(keys);
		return this;
	}

	public AVQuery<T> include(String key) {
		includes.add(key);
		return this;
	}

	public AVQuery<T> orderByDescending(String key) {
		descendingKey = key;
		return this;
	}

	public AVQuery<T> setSkip(int skip) {
		this.skip = skip;
		return this;
	}

	public AVQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * In this stub the query runs at once on the calling thread and only the callback is posted to
	 * the main looper. The SDK runs the query in the background.
	 */
	public void findInBackground(final FindCallback<T> callback) {
		final List<T> found = ObjectStore.find(this);
		ObjectStore.deliver(new Runnable() {
			@Override
			public void run() {
				callback.internalDone0(found, null);
			}
		});
	}

	public void countInBackground(final CountCallback callback) {
		final int count = ObjectStore.count(this);
		ObjectStore.deliver(new Runnable() {
			@Override
			public void run() {
				callback.done(count, null);
			}
		});
	}

	public void getInBackground(final String objectId, final GetCallback<T> callback) {
		final T object = ObjectStore.get(this, objectId);
		ObjectStore.deliver(new Runnable() {
			@Override
			public void run() {
				callback.done(object, object == null ? new AVException("No " + className + " object with id " + objectId) : null);
			}
		});
	}
}
