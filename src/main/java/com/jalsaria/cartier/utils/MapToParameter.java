package com.jalsaria.cartier.utils;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * The map as request parameters; toString gives the query "k=v&k=v".
 */
public class MapToParameter {

	public static RequestParams mapToRequestParams(Map<String, Object> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		return params;
	}
}
