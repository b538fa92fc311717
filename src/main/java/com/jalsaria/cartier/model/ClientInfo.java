/*
 * Captures the OS release, the device model and the second element of
 * CartierApplication.getVersionInfo() when an instance is created.
 */
package com.jalsaria.cartier.model;

import android.os.Build;

import com.jalsaria.cartier.CartierApplication;
import com.example.horaceking.datamodel.BaseModel;

public class ClientInfo extends BaseModel {
    public String os = "Android " + Build.VERSION.RELEASE;
    public String device = Build.MODEL;
    public String version = CartierApplication.getVersionInfo()[1];
}
