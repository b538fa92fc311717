/*
 * Serializable base for JSON-mapped models whose toString renders the object as JSON through
 * JacksonUtil.obj2Json.
 */
package com.example.horaceking.datamodel;

import com.example.horaceking.utils.JacksonUtil;

import java.io.Serializable;

/**
 * Json2Object的基类
 */
public class BaseModel implements Serializable {
    @Override
    public String toString() {
        return JacksonUtil.obj2Json(this);
    }

    private static final long serialVersionUID = -6508412703828569982L;
}
