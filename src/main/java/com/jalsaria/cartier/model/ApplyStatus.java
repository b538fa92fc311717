/*
 * Holds a message, status and result, and toString prints all three.
 */
package com.jalsaria.cartier.model;

public class ApplyStatus {

	public String message;
	public String status;
	public String result;
	
	public String toString() {
		return "message:" + message + "  status:" + status + "  result:" + result;
	}
}
