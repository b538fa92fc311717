// Stand-in for the LeanCloud storage SDK: given on the main thread the number of objects a query matches.
package com.avos.avoscloud;

public abstract class CountCallback {

	public abstract void done(int count, AVException e);
}
