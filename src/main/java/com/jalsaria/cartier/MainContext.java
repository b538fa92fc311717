/*
 * Holds one app-wide EventController, created on the first initial call from application startup,
 * along with the MainEvent names that code posts through it.
 */
package com.jalsaria.cartier;

import android.content.Context;

import com.jalsaria.cartier.utils.EventController;

public class MainContext {

    public static enum MainEvent {
        LOGIN, LOGOUT, PROFILE_REFRESH, PRODUCT_REFRESH, CITY_CHANGE, INIT_DATA_FINISH, EXIT, INIT_RONGYUN, PROFILE_PERSONAL_INFOR
    }

    public static EventController sController;


    public static void initial(Context context) {
        if (sController == null) {
            sController = new EventController("EventController(Main)");
        }

    }
}
