/*
 * Connects the signed-in user to the Rong IM SDK and wires the app's behaviour into its chat
 * screens. `init` stores the context and creates `mHandler` with this object as callback. It then
 * connects with the stored token, or fetches a fresh one from the server first. It also registers
 * the user-info provider, the image and camera input buttons, and a click listener that sends
 * message extras to the matching screens. Each successful connect posts an empty message to
 * `mHandler`. `handleMessage` then runs a one-time cleanup: it leaves and clears group chats,
 * guarded by the `CLEAR_GROUPS` counter in `Store`.
 */
package com.jalsaria.cartier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.car.BigImageActivity;
import com.jalsaria.cartier.ui.activity.car.CarDetailActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerCarDetailActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderDetailActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RongyunContext implements Handler.Callback{
	/**
	 * Created on the first `getInstance` call and reused by every later call.
	 */
	private static RongyunContext self;
	private ArrayList<Group> groups;
	private ArrayList<UserInfo> mUserInfos;
	public Context mContext;
	private Handler mHandler;
	private ThreadFactory mThreadFactory;
	private BlockingQueue<Runnable> mWorkQueue;
	private static ThreadPoolExecutor sExecutor;
	private SharedPreferences mPreferences;
	/**
	 * Preference key counting finished group cleanups; `getList` raises it and `handleMessage`
	 * only cleans while it is below 1.
	 */
	public static String CLEARGROUP="CLEAR_GROUPS";
	public static RongyunContext getInstance(){
		if (self == null){
			self = new RongyunContext();
		}
		return self;
	}
	
	public void init(Context context){
		// `mHandler` is assigned before `initRongyun` because the connect success callback posts
		// to it.
		mContext = context;
		// Bound to the calling thread's looper, with messages routed to this class's
		// `handleMessage`.
		mHandler = new Handler(this);
		getInstance().initRongyun();
		getInstance().setUserProvider();
		getInstance().resetInputExtentionProvider();
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			
			@Override
			public boolean onUserPortraitLongClick(Context context,
					Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}
			
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
					UserInfo userInfo) {
				Log.i("rong", conversationType.getName()+":"+userInfo.getUserId());
				// 不是单聊，并且id不为自己
				if (!conversationType.equals(Conversation.ConversationType.PRIVATE) && !CartierApplication.isMe(userInfo.getUserId())){
					RongIM.getInstance().startPrivateChat(context, userInfo.getUserId(), userInfo.getName());
				}
				return false;
			}
			
			@Override
			public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
		        return false;
			}
			
			@Override
			public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
				// Only text and rich-content messages carry a routing extra; other content types
				// leave it null, so no screen is opened.
				String extra = null;
				
				if (message.getContent() instanceof TextMessage){
					TextMessage tMessage = (TextMessage) message.getContent();
					extra = tMessage.getExtra();
				}
				else if (message.getContent() instanceof RichContentMessage){
					RichContentMessage imgTextMse = (RichContentMessage) message.getContent();
					extra = imgTextMse.getExtra();
				}
				else if(message.getContent() instanceof ImageMessage){
					ImageMessage mImage=(ImageMessage)message.getContent();
					// Opens the full-screen viewer with a one-element list holding the image's
					// remote URI, then returns early so the extra routing below is skipped.
					String url=mImage.getRemoteUri().toString();
					Intent intent=new Intent();
					intent.setClass(context, BigImageActivity.class);
					ArrayList<String> plist=new ArrayList<String>();
					plist.add(url);
					intent.putExtra("imageList", plist);
					context.startActivity(intent); 
					return false;
				}
				if (!TextUtils.isEmpty(extra)){
					Intent intent = null;
					if (extra.matches("[0-9]+")){
						intent = new Intent(context, CarDetailActivity.class);
						intent.putExtra("car_id", extra);
					}
					else if (extra.startsWith("innerCar")){
						intent = new Intent(context, InnerCarDetailActivity.class);
						intent.putExtra("car_id", extra.split("innerCar")[1]);
					}
					else if (extra.startsWith("innerOrder")){
						intent = new Intent(context, OrderDetailActivity.class);
						intent.putExtra("order_id", extra.split("innerOrder")[1]);
					}
					else if (extra.startsWith("scheme")){
						// A failure while splitting or parsing here leaves `intent` null, so the
						// check below skips starting anything.
						try{
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra.split("scheme")[1]));
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing the component lets the system pick the receiving activity
							// from the URI and browsable category.
							intent.setComponent(null);
						}
						catch(Exception e){
							
						}
					}
					if (intent != null){
						context.startActivity(intent);
					}
				}

				Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
				return false;
			}
			
			@Override
			public boolean onMessageLinkClick(String link) {
				return false;
			}
		});
		
	}
	
	public  void receviceMessage() {
	}
	
	public void setUserProvider() {
		// Answers come from `getDefaultUserInfo`: the current user is resolved at once, while
		// others come back null and reach the SDK later through `refreshUserInfoCache`.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				return getDefaultUserInfo(userId);
			}
		}, true);
	}
	
	//重写+ ，添加获取图片和照片的按钮
	public void resetInputExtentionProvider(){
		// The same two providers are installed for chatroom and private conversations only; other
		// conversation types are not changed here.
		InputProvider.ExtendProvider[] mProvider= new InputProvider.ExtendProvider[]{
				new ImageInputProvider(RongContext.getInstance()),
				new CameraInputProvider(RongContext.getInstance())
		};
		RongContext.getInstance().resetInputExtentionProvider(Conversation.ConversationType.CHATROOM, mProvider);
		RongContext.getInstance().resetInputExtentionProvider(Conversation.ConversationType.PRIVATE, mProvider);
	}

	
	public void initRongyun(){
		Log.v("tinglog", "Rm connect begin");
		String token = Store.getRongYun();
		// A stored token is tried first; a null or empty one falls back to `getNewToken`, which
		// connects once the server returns a token.
		if (token != null && !TextUtils.isEmpty(token)){
			rongyunConnect(token);
		}
		else{
			getNewToken();
		}
		
	}
	
	public void rongyunConnect(final String token){
		try {
			RongIM.connect(token,
					new RongIMClient.ConnectCallback() {

						@Override
						public void onTokenIncorrect() {
							Log.v("tinglog",
									"Rm connect fail, token incorrect");
							// Tokens are stored only after a successful connect. A rejected
							// server-issued token therefore differs from the stored one and does
							// not start another fetch, so the code does not loop between fetching
							// and connecting.
							if (TextUtils.equals(token, Store.getRongYun())){
								getNewToken();
							}
						}

						@Override
						public void onSuccess(String userId) {
							Log.v("tinglog", "Rm connect success");
							// Triggers the cleanup check in `handleMessage`; the token is saved
							// only now, after the SDK has accepted it.
							mHandler.obtainMessage().sendToTarget();
							Store.saveRonYun(token);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.v("tinglog",
									"Rm connect fail" + errorCode.toString());

						}
					});
		} catch (Exception e) {
			Log.v("tinglog", "Rm connect error" + e.toString());
		}
	}
	
	public void getNewToken(){
		ProfileConnectionManager.getRongYunToken(new CartierConnectionManager.HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				if (obj != null){
					try{
						// A missing `result` object makes `optJSONObject` return null; the
						// resulting exception is caught and only logged, so no connect happens.
						JSONObject result = obj.optJSONObject("result");
						String token = result.optString("token");
						if (!TextUtils.isEmpty(token)){
							rongyunConnect(token);
						}
					}
					catch(Exception e){
						Log.v("tinglog", "Rm get token error" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject json) {
				Log.v("tinglog", "Rm get token fail " + statusCode);
			}
		});
	}
	
	/**
	 * Created when the singleton is constructed; expects the queried user id in `msg.obj`, as
	 * posted by `getDefaultUserInfo`.
	 */
	private Handler rongIMGetUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	String queriedUserId = (String) msg.obj;
        	ProfileConnectionManager.getUserProfile(queriedUserId, new CartierConnectionManager.HttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
					Log.i("rong", "get User info of u123456789 success:"+obj.toString());
					try{
						// A missing `result` or an empty `image` array raises a
						// `NullPointerException`, which is caught, so the cache is simply not
						// refreshed.
						JSONObject result = obj.optJSONObject("result");
						JSONArray image = result.optJSONArray("image");
						Uri imageUri = null;
						if (image != null){
							// The avatar is the `square` URL of the first image entry only.
							imageUri = Uri.parse(image.optJSONObject(0).optString("square"));
						}
						UserInfo user = new UserInfo(result.optString("id"), result.optString("name"), imageUri);
						RongIM.getInstance().refreshUserInfoCache(user);
					}catch (NullPointerException e) {
						Log.e("rong", "getUserInfo null exception:" + e.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject json) {
					Log.i("rong", "get User info of u123456789 failed:"+json.toString());
				}
			});
            super.handleMessage(msg);
        }
    };

	
	/**
	 * Returns the current customer's info straight away. For any other id it returns null and
	 * posts message 100 carrying the id, and the profile request refreshes the SDK cache later.
	 * `userId` must be non-null whenever a profile is loaded.
	 */
	public UserInfo getDefaultUserInfo(String userId){
		Log.i("rong", "getDefaultUserInfo userId is "+userId);
		Profile pro = CartierApplication.loadCurrentCustomer();
		UserInfo user = null;
		if (pro != null && userId.equals(pro.id)){	
			String urlString = null;
			if (pro.image != null && pro.image.size() > 0){
				urlString = pro.image.get(0).square_180;
			}
			// Uses the first image's `square_180` URL when the profile has one, otherwise a fixed
			// default avatar.
			user = new UserInfo(pro.id, pro.name, Uri.parse((urlString == null ? "http://s.jalsaria.net/img/style/avatar_150.jpg" : urlString)));
		}
		else{
			rongIMGetUserInfoHandler.obtainMessage(100, userId).sendToTarget();
			Log.i("rong", "try to get user info");
		}
		return user;
	}
	
	/**
	 * Clears messages in, and leaves, group `"1"` and the group whose id is the stored
	 * `location_place_id`; the callbacks only log.
	 */
	public void quitGroup(){
		String localCityId=Store.getSharedPreferenceString("location_place_id");
		List<String> groupList= Arrays.asList("1",localCityId);
		for (Iterator iterator = groupList.iterator(); iterator.hasNext();) {
			String object =  iterator.next().toString();
			RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, object);
		    RongIM.getInstance().getRongIMClient().quitGroup(object, new RongIMClient.OperationCallback() {
				
				@Override
				public void onSuccess() {
					Log.e("quitGroup","=============quitGroup====onSuccess===========");
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e("quitGroup","=============quitGroup====onError==========="+errorCode);
				}
			});
		}
	
	}
	/**
	 * Collects the target id of every GROUP conversation first, then removes each conversation and
	 * clears its messages.
	 */
	public void getList(){
		List<Conversation> list=RongIM.getInstance().getRongIMClient().getConversationList();
		
		Log.e("quitGroup","=============quitGroup====onSuccess==========="+list.size());
		Iterator<Conversation> iterator=list.iterator();
		List<String> deleteList=new ArrayList<String>();
		while (iterator.hasNext()) {
			Conversation c=iterator.next();
			if (c.getConversationType().equals(Conversation.ConversationType.GROUP)){
				deleteList.add(c.getTargetId());
			}
		}
		try {
			if (deleteList.size()>0){
				for (String iterator1 : deleteList) {
					RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, iterator1);
					RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP,iterator1);
				}
			}
			// Raises the counter, for example from 0 to 1, so later connects skip cleanup; an
			// exception in the removal loop skips this line, so cleanup runs again on the next
			// connect.
			Store.saveSharedPreferenceInteger(CLEARGROUP, Store.getSharedPreferenceInteger(CLEARGROUP)+1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	// 连接成功后，只在尚未清理过时退出并清理群组会话
	@Override
	public boolean handleMessage(Message msg) {
		// If `quitGroup` throws, `getList` is skipped and the counter stays below 1, so both steps
		// are retried on the next successful connect.
		if (Store.getSharedPreferenceInteger(CLEARGROUP)<1) {
			try {
				quitGroup();
				this.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returning false hands the message on to the `Handler`'s own `handleMessage`; that
		// `Handler` is created with a callback and not subclassed.
		return false;
	}
	
	
}
