package com.jalsaria.cartier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.example.horaceking.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings and caches, kept in the default SharedPreferences. Lists are stored as
 * JSON, so every getter hands out a fresh copy. init must run first; it also restores the server
 * chosen with CartierClient.changeBaseUrl.
 */
public class Store {

	private static final String KEY_PLACE_ID = "location_place_id";
	private static final String KEY_PLACE_NAME = "location_place_name";
	private static final String KEY_PLACE_ENGLISH_NAME = "location_place_english_name";
	private static final int APPLY_FAIL_HELP_COUNT = 3;

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		CartierClient.BASE_URL = mPreferences.getString(CartierClient.KEY_BASE_URL, CartierClient.DEFAULT_BASE_URL);
	}

	/**
	 * Returns null when the key was never saved.
	 */
	public static String getSharedPreferenceString(String key) {
		return mPreferences.getString(key, null);
	}

	public static void saveSharedPreferenceString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * Returns 0 when the key was never saved.
	 */
	public static int getSharedPreferenceInteger(String key) {
		return mPreferences.getInt(key, 0);
	}

	public static void saveSharedPreferenceInteger(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public static void removeSharedPreferenceValue(String key) {
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * The chosen city. Until one is saved it is 上海, the city the screens fall back to.
	 */
	public static CityModel getLocation() {
		CityModel city = new CityModel();
		city.id = mPreferences.getString(KEY_PLACE_ID, "m21");
		city.name = mPreferences.getString(KEY_PLACE_NAME, "上海");
		city.englishName = mPreferences.getString(KEY_PLACE_ENGLISH_NAME, "shanghai");
		return city;
	}

	public static void saveLocation(CityModel city) {
		mPreferences.edit().putString(KEY_PLACE_ID, city.id).putString(KEY_PLACE_NAME, city.name)
				.putString(KEY_PLACE_ENGLISH_NAME, city.englishName).commit();
	}

	public static String getLocationPlaceName() {
		return getLocation().name;
	}

	public static List<CityModel> getAllCity() {
		return getList("all_city", CityModel.class);
	}

	public static void saveAllCity(List<CityModel> list) {
		saveList("all_city", list);
	}

	public static List<CityModel> getMapCity() {
		return getList("map_city", CityModel.class);
	}

	public static void saveMapCity(List<CityModel> list) {
		saveList("map_city", list);
	}

	public static List<CityModel> getPopCity() {
		return getList("pop_city", CityModel.class);
	}

	public static void savePopCity(List<CityModel> list) {
		saveList("pop_city", list);
	}

	/**
	 * True when the data cached under key is of this version; otherwise records the version and
	 * returns false, so the caller fetches the data again.
	 */
	public static boolean isUpdate(String key, int version) {
		String versionKey = "version_" + key;
		if (mPreferences.getInt(versionKey, -1) == version) {
			return true;
		}
		mPreferences.edit().putInt(versionKey, version).commit();
		return false;
	}

	public static String getRongYun() {
		return getSharedPreferenceString("rongyun_token");
	}

	public static void saveRonYun(String token) {
		saveSharedPreferenceString("rongyun_token", token);
	}

	/**
	 * 1 once the user's intranet application was approved, else 0.
	 */
	public static int getApplyStatus(String userId) {
		return mPreferences.getInt("apply_status_" + userId, 0);
	}

	public static void ApplySuccess(String userId) {
		mPreferences.edit().putInt("apply_status_" + userId, 1).commit();
	}

	/**
	 * Whether the customer-service hint was already shown since the apply screen was last
	 * opened; the first call after a reset returns false and marks it shown.
	 */
	public static boolean trackApplyStatus() {
		boolean shown = mPreferences.getBoolean("track_apply_status", false);
		if (!shown) {
			mPreferences.edit().putBoolean("track_apply_status", true).commit();
		}
		return shown;
	}

	public static void resetTrackApplyStatus() {
		mPreferences.edit().remove("track_apply_status").commit();
	}

	/**
	 * Counts a tap on the application's submit button.
	 */
	public static void trackApplyFail() {
		saveSharedPreferenceInteger("track_apply_fail", getSharedPreferenceInteger("track_apply_fail") + 1);
	}

	/**
	 * True after three submit taps that did not get the application through.
	 */
	public static boolean needHelpApplyFail() {
		return getSharedPreferenceInteger("track_apply_fail") >= APPLY_FAIL_HELP_COUNT;
	}

	public static void resetTrackApplyFail() {
		removeSharedPreferenceValue("track_apply_fail");
	}

	/**
	 * Newest first; null when there is none.
	 */
	public static List<String> getSearchRecord() {
		return getList("search_record", String.class);
	}

	public static void addSearchRecord(String keyWord) {
		saveList("search_record", addFirst(getSearchRecord(), keyWord));
	}

	public static void clearSearchRecord() {
		removeSharedPreferenceValue("search_record");
	}

	/**
	 * The phone numbers logged in with, newest first; null when there is none.
	 */
	public static List<String> getPhoneNumHint() {
		return getList("phone_hint", String.class);
	}

	public static void addPhoneHint(String phone) {
		saveList("phone_hint", addFirst(getPhoneNumHint(), phone));
	}

	/**
	 * The intranet balance in yuan as last shown; 0 until then.
	 */
	public static Double getInnerBalance() {
		return Double.valueOf(mPreferences.getString("inner_balance", "0"));
	}

	public static void saveInnerBalacne(Double balance) {
		saveSharedPreferenceString("inner_balance", String.valueOf(balance));
	}

	/**
	 * The gid of the bank card last used for a withdrawal; null when none.
	 */
	public static String getLastUsedGid() {
		return getSharedPreferenceString("last_used_gid");
	}

	public static void saveLastUsedGid(String gid) {
		saveSharedPreferenceString("last_used_gid", gid);
	}

	/**
	 * The tracking events not uploaded yet; TrackUtil removes "track_info" when it uploads them.
	 */
	public static List<EventInfo> getTrackInfo() {
		return getList("track_info", EventInfo.class);
	}

	public static void saveTrackInfo(List<EventInfo> events) {
		saveList("track_info", events);
	}

	private static <T> List<T> getList(String key, Class<T> clz) {
		return JacksonUtil.json2List(getSharedPreferenceString(key), clz);
	}

	private static void saveList(String key, List<?> list) {
		saveSharedPreferenceString(key, JacksonUtil.obj2Json(list));
	}

	private static List<String> addFirst(List<String> list, String value) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.remove(value);
		list.add(0, value);
		return list;
	}
}
