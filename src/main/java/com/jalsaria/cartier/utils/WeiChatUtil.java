package com.jalsaria.cartier.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.paysdk.weixinpay.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.Map;

public class WeiChatUtil {

	public final static String APP_ID="YOUR_WEIXIN_APP_ID";

	/**
	 * 微信分享
	 * @param api
	 * @param inFriend 是否分享到朋友圈,false为分享到对话
	 * @param context
	 */
	public static void shareWeixin(IWXAPI api,boolean inFriend,Context context, SecondCarModel mSecondCarModel){

		//初始化一个WXWebpageObject，设置获取WebPage的URL
		WXWebpageObject object=new WXWebpageObject();

		object.webpageUrl=carPageUrl(mSecondCarModel.id);
		//设置发送消息的标题，内容,以及缩略图
		WXMediaMessage message=new WXMediaMessage(object);
		message.title=mSecondCarModel.title;
		if(mSecondCarModel.content!=null){
			// Keeps at most 20 chars. Capping at the length avoids StringIndexOutOfBoundsException
			// on shorter text, and null content gets fixed text instead.
			message.description=mSecondCarModel.content.substring(0,mSecondCarModel.content.length()>20?20:mSecondCarModel.content.length());
		}else{
			message.description="优选车商";
		}
		Bitmap thumb=null;
		Bitmap bp=null;
		if(mSecondCarModel.images==null||mSecondCarModel.images.size()==0){
			bp=BitmapFactory.decodeResource(CartierApplication.getContext().getResources(), R.drawable.weixin_share_icon);
		}else if(mSecondCarModel.images!=null&&mSecondCarModel.images.size()>0){
			// The key is the first image's square_180 URL with "180x180" replaced by "bd".
			thumb=cachedThumb(mSecondCarModel.images.get(0).square_180.replace("180x180","bd"));
		}
		// The app icon is used when there are no images or nothing could be loaded from the cache.
		if (thumb == null) thumb= BitmapFactory.decodeResource(CartierApplication.getContext().getResources(), R.drawable.weixin_share_icon);
		message.thumbData = Util.bmpToByteArray(thumb, true);
		//构造一个Req
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		// Yields "webpage" followed by the current millis, e.g. "webpage1400000000000".
		req.transaction=buildTransaction("webpage");//transaction字段用于唯一标识一个请求
		req.message=message;
		// true sends to WXSceneTimeline, false to WXSceneSession.
		req.scene=inFriend? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		//调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * 微信分享
	 * @param api
	 * @param inFriend 是否分享到朋友圈,false为分享到对话
	 * @param context
	 */
	public static void shareWeixin(IWXAPI api,boolean inFriend,Context context, InnernetCarModel mInnernetCarModel){

		//初始化一个WXWebpageObject，设置获取WebPage的URL
		WXWebpageObject object=new WXWebpageObject();

		object.webpageUrl=carPageUrl(mInnernetCarModel.getId());
		//设置发送消息的标题，内容,以及缩略图
		WXMediaMessage message=new WXMediaMessage(object);
		message.title=mInnernetCarModel.getTitle();
		if(mInnernetCarModel.getDetail()!=null){
			message.description=mInnernetCarModel.getDetail().substring(0,mInnernetCarModel.getDetail().length()<=20?mInnernetCarModel.getDetail().length():20);
		}else{
			message.description="优选车商";
		}
		Bitmap thumb=null;
		Bitmap bp=null;
		if(mInnernetCarModel.getImagesUrlModel()==null||mInnernetCarModel.getImagesUrlModel().size()==0){
			bp=BitmapFactory.decodeResource(CartierApplication.getContext().getResources(), R.drawable.weixin_share_icon);
		}else if(mInnernetCarModel.getImagesUrlModel()!=null&&mInnernetCarModel.getImagesUrlModel().size()>0){
			// Unlike the SecondCarModel overload, the "big" URL is used unchanged as the cache
			// key. Elements are cast to ImageUrlModel, so a list holding another type throws
			// ClassCastException.
			thumb=cachedThumb(mInnernetCarModel.getImagesUrlModel().get(0).big);
		}
		if (thumb == null) thumb= BitmapFactory.decodeResource(CartierApplication.getContext().getResources(), R.drawable.weixin_share_icon);
		message.thumbData = Util.bmpToByteArray(thumb, true);
		//构造一个Req
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.transaction=buildTransaction("webpage");//transaction字段用于唯一标识一个请求
		req.message=message;
		req.scene=inFriend? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		//调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * 微信分享(直接url)
	 * @param api
	 * @param inFriend 是否分享到朋友圈,false为分享到对话
	 * @param context
	 */
	public static void shareWeixinByUrl(IWXAPI api,boolean inFriend,Context context, Map<String,String> mShareParams){

		//初始化一个WXWebpageObject，设置获取WebPage的URL
		WXWebpageObject object=new WXWebpageObject();

		// Reads the keys "url", "title" and "description". A missing key leaves that field null.
		// The thumbnail is always the app icon.
		object.webpageUrl=mShareParams.get("url");
		//设置发送消息的标题，内容,以及缩略图
		WXMediaMessage message=new WXMediaMessage(object);
		message.title=mShareParams.get("title");
		message.description=mShareParams.get("description");
		BitmapFactory.Options op=new BitmapFactory.Options();
		op.outHeight=100;
		op.outWidth=100;
		Bitmap thumb=BitmapFactory.decodeResource(CartierApplication.getContext().getResources(), R.drawable.weixin_share_icon);
		message.thumbData = Util.bmpToByteArray(thumb, true);
		//构造一个Req
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.transaction=buildTransaction("webpage");//transaction字段用于唯一标识一个请求
		req.message=message;
		req.scene=inFriend? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		//调用api接口发送数据到微信
		Log.e("share",String.valueOf(api.sendReq(req)));
	}

	/**
	 * The car's page on the city's site: the host prefix comes from the stored
	 * "location_place_english_name" preference, and the ad id is appended into the page path.
	 */
	private static String carPageUrl(String id) {
		return "http://"+Store.getSharedPreferenceString("location_place_english_name")+".usedcars.example/m/ershouqiche/a"
				+ id + ".html";
	}

	/**
	 * The top-left 100x75 of the picture the image loader's disc cache holds under that key (it
	 * reads the cache and downloads nothing); null when the picture isn't cached or isn't an image.
	 * The picture must be at least 100x75, or createBitmap throws.
	 */
	private static Bitmap cachedThumb(String key) {
		File file = ImageLoader.getInstance().getDiscCache().get(key);
		Bitmap bp = file == null ? null : BitmapUtils.loadBitmapFromLocal(file.getAbsolutePath());
		return bp == null ? null : Bitmap.createBitmap(bp,0,0,100,75);
	}

	private static String buildTransaction(final String type) {
		// A null type gives the bare timestamp. Two calls within the same millisecond with the
		// same type return the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
