/*
 * Reads car catalogue data from a prebuilt SQLite database shipped as an asset. The "cartype"
 * table holds rows linked by parent and type, each with a JSON "attris" column, and the
 * "equipment" table maps ids to names. The list queries build CarType objects straight from
 * columns, while getCarAttris parses one row's JSON into CarAttriesModel and then resolves its
 * equipment ids through getEquipments. Each method opens the readable database and closes its
 * cursors and the database before returning.
 */
package com.jalsaria.cartier.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.jalsaria.cartier.model.CarAttriesModel;
import com.jalsaria.cartier.model.CarType;
import com.example.horaceking.utils.JacksonUtil;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class CarInforDatabase extends SQLiteAssetHelper {

    // 设置DB
    private static final String DATABASE_NAME = "local.db";
    private static final int DATABASE_VERSION = 3;

    public CarInforDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Forcing upgrade to the current version makes an older installed copy be overwritten by
        // the asset local.db instead of needing upgrade scripts.
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Returns the cartype rows of the given type whose attris is non-empty; rows with null or
     * empty attris are dropped, so the list may be empty.
     */
    public ArrayList<CarType> getLocations(int type) {
        ArrayList<CarType> array = new ArrayList<CarType>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cartype");
        Cursor c = qb.query(db, null, "type=?", new String[] {String.valueOf(type)}, null, null, null);
        while (c.moveToNext()) {
            CarType l = new CarType();
            l.name = c.getString(c.getColumnIndex("name"));
            l.parent = c.getInt(c.getColumnIndex("parent"));
            l.type = c.getInt(c.getColumnIndex("type"));
            l.id = c.getInt(c.getColumnIndex("id"));
            l.attris = c.getString(c.getColumnIndex("attris"));
            if(!TextUtils.isEmpty(l.attris)) {
            	array.add(l);	
            }
        }
        c.close();
        db.close();
        return array;
    }

    /**
     * Returns all cartype rows under parentId with the given type; unlike getLocations it keeps
     * rows whose attris is empty.
     */
    public ArrayList<CarType> getChildLocations(int parentId, int type) {
        ArrayList<CarType> array = new ArrayList<CarType>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cartype");
        Cursor c = qb.query(db, null, "parent=? and type=?", new String[] {String.valueOf(parentId), String.valueOf(type)}, null, null, null);
        while (c.moveToNext()) {
        	CarType l = new CarType();
            l.name = c.getString(c.getColumnIndex("name"));
            l.parent = c.getInt(c.getColumnIndex("parent"));
            l.type = c.getInt(c.getColumnIndex("type"));
            l.id = c.getInt(c.getColumnIndex("id"));
            l.attris = c.getString(c.getColumnIndex("attris"));
            array.add(l);
        }
        c.close();
        db.close();
        return array;
    }
    
    /**
     * Parses the attris JSON of the first row with this exact name; returns null for an empty or
     * null name, for no match, or when parsing yields null.
     */
    public CarAttriesModel getCarAttris(String name) {
    	CarAttriesModel car = null;
    	if(TextUtils.isEmpty(name)) {
    		return car;
    	}
    	SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cartype");
        Cursor c = qb.query(db, null, "name=?", new String[] {name}, null, null, null);
        if (c.moveToNext()) {
        	String attrs = c.getString(c.getColumnIndex("attris"));
        	car = JacksonUtil.json2Obj(attrs, CarAttriesModel.class);
        	if(car != null) {
        		// The emission standard arrives in the JSON field "standard" and is copied to its
        		// getter-backed field; equipment ids become names, at most 100 of them.
        		car.setEmmissionStandard(car.standard);
        		car.setEquipments(getEquipments(car.equipmentIds, 100));
        	}
        }
        c.close();
        db.close();
        return car;
    }
    
    /**
     * Resolves ids to names in the same order with one query per id; returns null for null ids and
     * an empty array for empty ids.
     */
    public String[] getEquipments(int[] ids, int count) {
    	String[] equipments = null;
    	
    	if(ids == null) {
    		return equipments;
    	}
    	
    	SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("equipment");
        
        // Example: ids {5, 9, 12} with count 2 gives length 2, so only 5 and 9 are looked up.
        int len = (ids.length > count) ? count : ids.length;
        equipments = new String[len];
        for (int index = 0; index < len; index++) {
        	Cursor c = qb.query(db, null, "id=?", new String[] {String.valueOf(ids[index])}, null, null, null);
        	// Only the first matching row is read; an id with no row leaves its slot null.
        	while (c.moveToNext()) {
        		equipments[index] = c.getString(c.getColumnIndex("name"));
        		break;
        	}
        	c.close();
		}
        db.close();
		return equipments;
    }
}
