/*
 * Serializable event record. Both init methods stamp the current time in milliseconds and the id
 * of Store's current location, then set action and network. initPushInfo fills pushKey and
 * initInfo fills key, and each leaves the other field as it was.
 */
package com.jalsaria.cartier.model;

import com.jalsaria.cartier.Store;

import java.io.Serializable;

public class EventInfo implements Serializable {

    public String area;
    public String action;
    public String key;
    public String pushKey;
    public String network;
    public Long time;
    public String from;

    public void initPushInfo(String action, String pushKey,
            String netWork) {
        this.time = System.currentTimeMillis();
        this.area = Store.getLocation().getId();
        this.action = action;
        this.pushKey = pushKey;
        this.network = netWork;
    }

    public void initInfo(String action, String key, String netWork) {
        this.time = System.currentTimeMillis();
        this.area = Store.getLocation().getId();
        this.action = action;
        this.key = key;
        this.network = netWork;
    }

}
