// Stand-in for the LeanCloud storage SDK: told on the main thread when a save has ended.
package com.avos.avoscloud;

public abstract class SaveCallback {

	public abstract void done(AVException e);
}
