/*
 * Tracking event-name constants, plus an upload helper and a gzip helper. uploadData first deletes
 * the locally stored track_info preference, then hands the payload to
 * TrackConnectionManager.trackGzip. Both of that request's callbacks only log the HTTP status code
 * under the tag tracklog. compress stands alone: it gzips a string and returns the bytes as an
 * ISO-8859-1 string, one byte per char.
 */
package com.jalsaria.cartier.utils;

import android.util.Log;

import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.TrackConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class TrackUtil {

    public final static String KEY = "key";
    public final static String WEBSITE = "website";

    //常量值可根据类型增加添加
    public final static String PUSH_SHOW = "push_show";
    public final static String PUSH_CLICK = "push_click";
    public final static String FROM_ALL = "All";
    public final static String FROM_WANTED = "Wanted";
    public final static String FROM_FAVOURATE = "Favourate";
    public final static String FROM_REGION = "Region";
    public final static String FROM_PERSON = "Person";
    public final static String PUBLISH_INFO = "Publishinfo";
    public final static String SEARCH = "Search";
    public final static String FILTER_ARRANGEMENT_2 = "Filterarrangement_2";
    public final static String FILTER_BRAND_1 = "Filterbrand_1";
    public final static String FILTER_PRICE = "Filterprice";
    public final static String FILTER_BRAND_3 = "Filterbrand_3";
    public final static String FILTER_ARRANGEMENT_1 = "Filterarrangement_1";
    public final static String FILTER_ARRANGEMENT_3 = "Filterarrangement_3";
    public final static String FILTER_ACCURATE = "Filteraccurate";
    public final static String FILTER_ARRANGEMENT_4 = "Filterarrangement_4";
    public final static String FILTER_BRAND_2 = "Filterbrand_2";
    public final static String GUJIA = "Gujia";
    public final static String WEIZHANG = "WeiZhang";
    public final static String SIXIN = "Sixin";
    public final static String GUOHU = "GuoHu";
    public final static String VIEW_AD = "Vad";
    public final static String VIEW_AD_SHARE = "Vadshare";
    /**
     * The stored value is removed before the request is sent, and neither callback writes it back,
     * so after this call only the caller's string still holds that data.
     */
    public static void uploadData(String trackInfo) {
        //先清除本地保存的track_info
        Store.removeSharedPreferenceValue("track_info");

        TrackConnectionManager.trackGzip(trackInfo, new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                Log.v("tracklog", "trackData:" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                Log.v("tracklog","trackData_f:"+statusCode);
            }
        });
    }

    /**
     * Null or empty input comes back unchanged, so "" is never gzipped. On IOException it prints
     * the trace and returns null. The text is encoded with the platform default charset.
     */
    public static String compress(String str) {  
        if (str == null || str.length() <= 0) {  
            return str;  
        }  
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();  
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(byteOut);
            gzip.write(str.getBytes());  
            // Closing finishes the gzip stream and writes its trailer into byteOut; reading
            // byteOut before this would give a truncated stream.
            gzip.close();  
            // ISO-8859-1 maps each byte value 0-255 to exactly one char, so getBytes("ISO-8859-1")
            // on the result restores the exact gzip bytes.
            return byteOut.toString("ISO-8859-1"); 
        } catch (IOException e) {

            e.printStackTrace();
            return null;
        }  

    }
}
