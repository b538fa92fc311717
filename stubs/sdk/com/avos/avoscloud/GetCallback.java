// Stand-in for the LeanCloud storage SDK: given on the main thread the object fetched by its id.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {

	public abstract void done(T object, AVException e);
}
