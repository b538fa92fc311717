package com.jalsaria.cartier.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.EventInfo;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the pickers' choices into request parameters and labels. A brand choice is a map holding
 * CarTypes under "车品牌", "车系列" and "车型"; parameters carry their names under the same keys.
 * Areas go as their ids.
 */
public class CarInfoUtil {

	private static final String[] BRAND_KEYS = { "车品牌", "车系列", "车型" };

	public static ImageUrlModel generateImageModelFromName(String name) {
		return ImageUrlModel.buildImageModelFromName(name);
	}

	public static Object getAreaValue(List<CityModel> areas) {
		return getAreaValue(areas == null ? null : areas.toArray(new CityModel[areas.size()]));
	}

	public static Object getAreaValue(CityModel[] areas) {
		List<String> ids = getAreaValueList(areas);
		return ids.toArray(new String[ids.size()]);
	}

	public static List<String> getAreaValueList(CityModel[] areas) {
		ArrayList<String> ids = new ArrayList<String>();
		if (areas != null) {
			for (CityModel area : areas) {
				ids.add(area.getId());
			}
		}
		return ids;
	}

	/**
	 * The area names, or "不限" for none.
	 */
	public static String getAreaText(CityModel[] areas) {
		if (areas == null || areas.length == 0) {
			return "不限";
		}
		StringBuilder text = new StringBuilder();
		for (CityModel area : areas) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(area.getName());
		}
		return text.toString();
	}

	/**
	 * A price range in 万 as the price lists label it: "5-10万", "3万以下", "100万以上" or "不限".
	 */
	public static String convertPriceLabel(String from, String to) {
		boolean noFrom = TextUtils.isEmpty(from) || "0".equals(from);
		if (noFrom && TextUtils.isEmpty(to)) {
			return "不限";
		}
		if (noFrom) {
			return to + "万以下";
		}
		if (TextUtils.isEmpty(to)) {
			return from + "万以上";
		}
		return from + "-" + to + "万";
	}

	/**
	 * Writes the chosen brand, series and model names into params and returns the title: the
	 * series and the model, or the brand alone when neither is chosen.
	 */
	public static String setCarBrand(HashMap<String, Object> selection, HashMap<String, Object> params) {
		for (String key : BRAND_KEYS) {
			CarType car = (CarType) selection.get(key);
			if (car == null) {
				params.remove(key);
			} else {
				params.put(key, car.name);
			}
		}
		CarType brand = (CarType) selection.get(BRAND_KEYS[0]);
		CarType series = (CarType) selection.get(BRAND_KEYS[1]);
		CarType model = (CarType) selection.get(BRAND_KEYS[2]);
		String title = series == null ? "" : series.name;
		if (model != null) {
			title += " " + model.name;
		}
		if (TextUtils.isEmpty(title) && brand != null) {
			title = brand.name;
		}
		return title;
	}

	/**
	 * Filters a list by the picked brand, series or model (by its type); null lifts the filter.
	 */
	public static void setBrandParam(CarType car, HashMap<String, Object> params) {
		for (String key : BRAND_KEYS) {
			params.remove(key);
		}
		if (car != null && car.type >= 1 && car.type <= BRAND_KEYS.length) {
			params.put(BRAND_KEYS[car.type - 1], car.name);
		}
	}

	/**
	 * The tracking event of a brand pick: action "Filterbrand_N" for the deepest level N picked
	 * (0 for none), key its name.
	 */
	public static EventInfo createBrandTrackInfo(Context context, HashMap<String, Object> selection) {
		int level = 0;
		String name = null;
		for (int i = 0; i < BRAND_KEYS.length; i++) {
			CarType car = selection == null ? null : (CarType) selection.get(BRAND_KEYS[i]);
			if (car != null) {
				level = i + 1;
				name = car.name;
			}
		}
		EventInfo info = new EventInfo();
		info.initInfo("Filterbrand_" + level, name, NetworkUtil.getNetworkType(context));
		return info;
	}
}
