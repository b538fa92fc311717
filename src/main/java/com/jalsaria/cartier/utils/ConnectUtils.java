/*
 * startPrivateChat sends the car card into the private conversation and then opens the chat
 * screen, without waiting for the send to finish. startCallWithoutTel fetches the user's profile
 * and opens the dialer with its mobile number filled in; the user still places the call.
 */
package com.jalsaria.cartier.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Contacting the other side of an intranet car: a private chat opened with a card of the car, or
 * a call to the user's mobile, which is asked from the server first.
 */
public class ConnectUtils {

	public static void startPrivateChat(Context context, String title, String content, String imageUrl,
			String carId, String targetUserId) {
		// Without a RongIM instance nothing is sent; the user only sees a toast.
		if (RongIM.getInstance() == null) {
			WinToast.toast(context, "正在初始化中，请稍后再试");
			return;
		}
		RichContentMessage message = new RichContentMessage(title, content, imageUrl);
		// The extra is the intranet car-detail prefix followed by the car id.
		message.setExtra(IntranetConstant.MSG_PREFIX_CAR_DETAIL + carId);
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetUserId,
				message, "您收到了一条新消息", targetUserId, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
					}
				});
		RongIM.getInstance().startPrivateChat(context, targetUserId, title);
	}

	public static void startCallWithoutTel(final Activity activity, String userId) {
		ProfileConnectionManager.getUserProfile(userId, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				JSONObject result = obj.optJSONObject("result");
				// A missing "result" object, or a missing "mobile" in it, leaves the number empty,
				// so the dialer opens with "tel:" alone.
				String mobile = result == null ? "" : result.optString("mobile");
				// ACTION_DIAL only fills in the dialer and needs no call permission.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				WinToast.toast(activity, "获取电话失败 " + json.optString("message"));
			}
		});
	}
}
