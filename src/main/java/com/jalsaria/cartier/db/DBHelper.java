/*
 * Each public method makes sure the table for the given class exists, through table() or directly
 * in removeAll, and only then works through ORMLite's DAO for that class. T fixes the type of
 * object one helper handles, and the class argument picks the table. onCreate and onUpgrade are
 * empty, so tables come only from this on-demand creation. A caller needs no setup beyond
 * constructing the helper, which opens cache.db with the application context.
 */
package com.jalsaria.cartier.db;

import android.database.sqlite.SQLiteDatabase;

import com.jalsaria.cartier.CartierApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's object cache database (cache.db) for ORMLite-annotated classes. A class's table is
 * made when it is first written or read; errors are printed and give null or nothing.
 */
public class DBHelper<T> extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "cache.db";
	/**
	 * Raising this number runs onUpgrade, which is empty, so tables that already exist keep their
	 * columns.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper() {
		super(CartierApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public void removeAll(Class<T> clz) {
		try {
			// Creating the table first means clearing a class that was never stored does not fail
			// on a missing table.
			TableUtils.createTableIfNotExists(getConnectionSource(), clz);
			TableUtils.clearTable(getConnectionSource(), clz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void createOrUpdate(T object) {
		try {
			// The object's runtime class picks the table. createOrUpdate updates the row that has
			// the same id, and inserts a new row otherwise.
			table((Class<T>) object.getClass()).createOrUpdate(object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first object whose column holds value, or null.
	 */
	public T query(Class<T> clz, String column, Object value) {
		try {
			List<T> list = table(clz).queryForEq(column, value);
			// When several rows match, only the first one the DAO returns is given back. The query
			// sets no order.
			return list.isEmpty() ? null : list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<T> queryForAll(Class<T> clz) {
		try {
			return table(clz).queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			// On error this returns null, not an empty list, so callers must check for null.
			return null;
		}
	}

	private Dao<T, ?> table(Class<T> clz) throws SQLException {
		// Every read and write passes through here, which is what creates each table on first use.
		TableUtils.createTableIfNotExists(getConnectionSource(), clz);
		return getDao(clz);
	}
}
