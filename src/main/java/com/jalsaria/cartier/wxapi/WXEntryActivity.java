package com.jalsaria.cartier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.TrackUtil;
import com.jalsaria.cartier.utils.WeiChatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen: WeChat starts it with the answer to a share. A completed share of a car
 * is tracked with the car id that the sharing screen put in shareId.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String shareId;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeiChatUtil.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && shareId != null) {
			EventInfo eventInfo = new EventInfo();
			eventInfo.initInfo(TrackUtil.VIEW_AD_SHARE, shareId, NetworkUtil.getNetworkType(this));
			TrackInfo.getInstance().addEvent(eventInfo);
			shareId = null;
		}
		finish();
	}
}
