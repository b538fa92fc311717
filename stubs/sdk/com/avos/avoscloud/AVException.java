// Stand-in for the LeanCloud storage SDK: the error a storage call reports to its callback.
package com.avos.avoscloud;

public class AVException extends Exception {

	public AVException(String message) {
		super(message);
	}
}
