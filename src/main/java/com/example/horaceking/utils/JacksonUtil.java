package com.example.horaceking.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据转换
 */
public class JacksonUtil {

    /**
     * One mapper is shared by all calls. It is configured once, before any use.
     */
    private static ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        // Parsing is lenient: unknown fields are ignored, and null becomes the default for
        // primitives. An empty string maps to a null object, and a single value is wrapped as a
        // one-element array.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    }

    /**
     * Object2Json
     *
     * @param object
     * @return jsonString
     */
    public static String obj2Json(Object object) {
        // Returns null on any serialization error instead of throwing.
        String json = null;
        try {
            json = mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("tinglog", e.toString());
        }
        return json;
    }

    /**
     * get common collection Object
     *
     * @param collectionClass
     * @param elementClasses
     * @return JavaType Object
     */
    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    /**
     * Json to ArrayList
     *
     * @param json
     * @param clz
     * @param <T>
     * @return ArrayList<javaBean> bean;
     */
    public static <T> List<T> json2List(String json, Class<T> clz) {
        List<T> list = null;
        JavaType javaType = JacksonUtil.getCollectionType(ArrayList.class, clz);
        try {
            // Null or empty json gives null, not an empty list. Parse errors also yield null.
            list = TextUtils.isEmpty(json) ? null : (List<T>) mapper.readValue(json, javaType);
        } catch (IOException e) {
            Log.v("tinglog", e.toString());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Json to HashMap
     *
     * @param json
     * @return HashMap<String, Object> map
     */
    public static HashMap<String, Object> json2Map(String json) {
        MapObject mapObject = JacksonUtil.json2Obj(json, MapObject.class);
        // json2Obj returns null for empty or unparsable input, so null is returned then.
        return mapObject == null ? null : mapObject.get();
    }

    public static class MapObject {
        private HashMap<String, Object> map = new HashMap<String, Object>();

        /**
         * The map entries are written as top-level JSON fields.
         */
        @JsonAnyGetter
        public HashMap<String, Object> get() {
            return map;
        }

        /**
         * Collects every top-level JSON field into the map. A repeated key keeps the last value.
         */
        @JsonAnySetter
        public void set(String name, Object value) {
            map.put(name, value);
        }
    }

    /**
     * Json to javaBean
     *
     * @param json
     * @param clz
     * @param <T>
     * @return javaBean
     */
    public static <T> T json2Obj(String json, Class<T> clz) {
        T t = null;
        try {
            // Returns null on empty input or on any parse exception.
            t = TextUtils.isEmpty(json) ? null : mapper.readValue(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * For generic targets such as lists of beans, where a Class object cannot carry the type
     * argument.
     */
    public static <T> T json2Obj(String json, TypeReference<T> ref) {
        T t = null;
        try {
            t = TextUtils.isEmpty(json) ? null : mapper.readValue(json, ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

}
