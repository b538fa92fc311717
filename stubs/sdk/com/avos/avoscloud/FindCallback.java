// Stand-in for the LeanCloud storage SDK: given on the main thread the objects a query found.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {

	public abstract void done(List<T> list, AVException e);

	@SuppressWarnings("unchecked")
	protected void internalDone0(Object result, AVException e) {
		done((List<T>) result, e);
	}
}
