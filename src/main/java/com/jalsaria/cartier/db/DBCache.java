/*
 * Puts DBHelper persistence behind one lazily created shared instance, building a fresh DBHelper
 * on every call. Writes run as a batch on the DAO for the object's class and insert or update each
 * object. Failures are printed and swallowed, so callers get no error. Clearing and reading go
 * straight to DBHelper.
 */
package com.jalsaria.cartier.db;

import android.annotation.SuppressLint;

import com.jalsaria.cartier.model.Profile;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressLint("NewApi")
public class DBCache {

	private static DBCache mInstance;

	private DBCache() {
	}

	public static DBCache getInstance() {
		if (mInstance == null) {
			mInstance = new DBCache();
		}
		return mInstance;
	}

	public synchronized void deleteTable(Class clz) {
		DBHelper helper = new DBHelper<Object>();
		helper.removeAll(clz);
	}
	
	/**
	 * Null or empty lists are ignored. The batch is opened on the DAO for the first element's
	 * class, so the list is expected to hold one type.
	 */
	public synchronized void syncObjects(final List objects) {
		if (objects == null || objects.size() == 0) {
			return;
		}

		final DBHelper helper = new DBHelper<Object>();
		try {
			helper.getDao(objects.get(0).getClass()).callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					doBatchSyncObject(helper, objects);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void syncObject(final Object object) {
		final DBHelper helper = new DBHelper<Object>();
		try {
			helper.getDao(object.getClass()).callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					helper.createOrUpdate(object);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doBatchSyncObject(DBHelper helper, List objects) {
		for (Object object : objects) {
			helper.createOrUpdate(object);
		}
	}

	/**
	 * Does the same as deleteTable.
	 */
	public synchronized void removeAll(Class clz) {
		DBHelper helper = new DBHelper<Object>();
		helper.removeAll(clz);
	}
	
	/**
	 * This read and getUserImage are not synchronized, unlike the write and clear methods; it
	 * looks the profile up by its "id" column.
	 */
	public Profile getProfileById(String id) {
		DBHelper helper = new DBHelper<Object>();
		return (Profile)helper.query(Profile.class, "id", id);
		
	}

	public List<ImageUrlModel> getUserImage() {
		DBHelper helper = new DBHelper<Object>();
		return helper.queryForAll(ImageUrlModel.class);
	}
}
