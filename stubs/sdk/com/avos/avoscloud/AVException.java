// Stand-in for the LeanCloud storage SDK: the error a storage call reports to its callback.
package com.avos.avoscloud;

public class AVException extends Exception {

	public static final int OTHER_CAUSE = -1;

	public AVException(String message) {
		super(message);
	}

	public AVException(int code, String message) {
		super(message);
	}
}
