/*
 * Handles Getui push broadcasts by switching on the "action" int in the intent extras. Action
 * 10001 carries a message payload: the receiver sends a feedback receipt, parses the payload as
 * JSON into a PushMsg and, for a valid message, builds a launch intent, records a "push_show"
 * tracking event and shows a notification. Action 10002 carries the client id, which is uploaded
 * through ProfileConnectionManager.updateToken together with the app id, the device ANDROID_ID and
 * the version name. Other actions are ignored.
 */
package com.jalsaria.cartier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.PushMsg;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.example.horaceking.utils.JacksonUtil;
import com.igexin.sdk.PushManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Logs every extra; each value has toString called on it.
        for (String key : bundle.keySet()) {
            Log.v("tinglog", "onReceive: " + key + ":" + bundle.get(key).toString());
        }
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid,
                        messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    PushMsg pushMsg = JacksonUtil.json2Obj(data, PushMsg.class);
                    Log.v("tinglog", "push" + data);
                    if (pushMsg != null && pushMsg.isValide()) {

                        Intent handleScheme = null;
                        if(!TextUtils.isEmpty(pushMsg.s) && pushMsg.s.contains("cartier")){
                            String schemeReplace = pushMsg.s.replaceFirst("//", "//"+context.getPackageName()+"/");
                            schemeReplace = Uri.parse(schemeReplace).buildUpon().appendQueryParameter("title", pushMsg.t).build().toString();
                            handleScheme = new Intent(Intent.ACTION_VIEW,Uri.parse(schemeReplace));
                            // The same key k is also recorded in the tracking event below.
                            handleScheme.putExtra("key", pushMsg.k);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }else{
                            // Messages without such a scheme open LoginActivity instead.
                            handleScheme = new Intent(context, LoginActivity.class);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            handleScheme.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        // The event is tagged with the current network type and added to the
                        // shared TrackInfo before the notification is shown.
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.initPushInfo("push_show", pushMsg.k, NetworkUtil.getNetworkType(context));
                        TrackInfo trackInfo = TrackInfo.getInstance();
                        trackInfo.addEvent(eventInfo);
                        showNotification(context, pushMsg.t, pushMsg.c, handleScheme);

                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                // 将CID上传到服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送

                String cid = bundle.getString("clientid");
                // The bundle id is a fixed string, not read from the context.
                String appBundleId = "com.jalsaria.cartier";
                String UDId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // This needs CartierApplication.onCreate to have run, and it can be null if the
                // package lookup failed.
                String appVersion = CartierApplication.getVersionInfo()[1];

                // Both handlers are empty, so the upload result is neither checked nor retried.
                ProfileConnectionManager.updateToken(appBundleId, UDId, appVersion, cid,
                        new CartierConnectionManager.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                            {
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    Throwable throwable, JSONObject errorResponse)
                            {
                            }
                        });

                Log.v("tinglog", "cid:" + cid);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a legacy Notification with a custom layout, auto-cancel, lights and vibration. The
     * PendingIntent uses request code 0 with FLAG_CANCEL_CURRENT, and notify uses id 0, so each
     * new push replaces both the earlier pending intent and the earlier notification.
     */
    public void showNotification(Context context, String title, String content, Intent notificationIntent)
    {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // content is passed as the ticker text as well as the body.
        Notification notification = new Notification(R.drawable.icon_ba, content, System.currentTimeMillis());
        // 自动消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 显示指示灯
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // This assignment replaces any default flags set before it.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;


        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.getui_notification);
            rv.setViewVisibility(R.id.getui_notification_style1, View.VISIBLE);
            rv.setImageViewResource(R.id.getui_notification_icon, R.drawable.icon_ba);
            rv.setTextViewText(R.id.getui_notification_style1_title, title);
            rv.setTextViewText(R.id.getui_notification_style1_content, content);
            notification.contentView = rv;


        notification.contentIntent = contentItent;
        manager.notify(0, notification);
    }
}
