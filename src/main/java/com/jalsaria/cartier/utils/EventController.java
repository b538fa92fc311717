package com.jalsaria.cartier.utils;

/**
 * A named event channel; MainContext keeps the app's main one.
 */
public class EventController {

	private final String mName;

	public EventController(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
