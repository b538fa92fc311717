// Stand-in for the WeChat SDK: a request WeChat hands to the app's callback screen.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
