/*
 * Hosts an in-app web page whose address and title come from intent extras or from query
 * parameters of the launching URI. Before the first load, onCreate records a tracking event,
 * attaches the payment bridges for the app's own domains and installs a WebViewClient. That client
 * turns special links into SMS, share, dial or native-screen actions, and logs visits to certain
 * pages. Pages on the app's own domains load only after a user-cookie request finishes, so
 * setCookie can copy the stored cookies into the WebView first. Payment results return to the page
 * by running JavaScript on the UI thread.
 */
package com.jalsaria.cartier.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.ApplyStatusActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerNetListActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.JsPay;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.WeiChatUtil;
import com.jalsaria.paysdk.BasePay;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {
	public static final int FUWUQUAN = 2; //服务券
	public static final int QIANCHENGGUOHU = 1; //前程过户
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String URL = "web_url";
	public static final String WEIXIN_SHARE_TEXT = "安装“百姓聚车商”即送置顶！确认邀请，我们都能再获得刷新券哦！";
	/**
	 * Share API handle, created and registered in onCreate; the share links in
	 * shouldOverrideUrlLoading pass it on.
	 */
	private IWXAPI api;
	private ProgressBar mProgressbar;
	private WebView mWebView;
	private String title;
	/**
	 * Read from the TYPE extra, defaulting to 0 when absent.
	 */
	private int type;
	private String url;

	/**
	 * Receives results from the JsPay bridges and calls back into the page. The type argument
	 * names the bridge, so a success on "alipay" runs window.alipay.onSuccess(...) in the page.
	 */
	BasePay.PayCallBack callback = new BasePay.PayCallBack() {
		@Override
		public void onPaySuccess(final String type, final String parameter) {
			// Loading a javascript: URL drives the WebView, which has to happen on the UI thread;
			// the callback is posted there.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// JSONObject.quote makes each value a JavaScript string literal, so a
					// parameter containing a quote, such as a"b, arrives as "a\"b" and cannot end
					// the call early.
					mWebView.loadUrl("javascript:window." + type
							+ ".onSuccess(" + JSONObject.quote(parameter) + ")");
				}
			});

		}

		@Override
		public void onPayFailed(final String type, final String code,
				final String parameter, final String msg) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:window." + type
							+ ".onFail(" + JSONObject.quote(parameter) + "," + JSONObject.quote(code) + ","
							+ JSONObject.quote(msg) + ")");
				}
			});
		}

		@Override
		public void onPayConfirming(String type, String parameter) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		url = getIntent().getStringExtra(URL);
		// The URL extra wins; a launching URI's web_url query parameter is used only when the
		// extra is empty. Null ends up as the empty string, so the contains checks further down
		// cannot throw.
		if (TextUtils.isEmpty(url) && getIntent().getData() != null)
			url = getIntent().getData().getQueryParameter(URL);
		if (url == null)
			url = "";

		String pushTime = getIntent().getStringExtra("key");
		// A non-empty "key" extra is treated as a push time; otherwise the visit is logged as a
		// "website" event carrying the URL.
		if (!TextUtils.isEmpty(pushTime)) {
			// 这种情况是从推送打开webview，保存点击行为
			EventInfo info = new EventInfo();
			info.initPushInfo("push_click", pushTime,NetworkUtil.getNetworkType(mContext));
			TrackInfo trackInfo = TrackInfo.getInstance();
			trackInfo.addEvent(info);
		} else {
			EventInfo info = new EventInfo();
			info.initPushInfo("website", url,NetworkUtil.getNetworkType(mContext));

			TrackInfo trackInfo = TrackInfo.getInstance();
			trackInfo.addEvent(info);
		}

		if (!TextUtils.isEmpty(url) && !url.contains("http"))
			url = "http://" + url;
		title = getIntent().getStringExtra(TITLE);
		if (TextUtils.isEmpty(title) && getIntent().getData() != null)
			title = getIntent().getData().getQueryParameter(TITLE);
		type = getIntent().getIntExtra(TYPE, 0);

		ActionbarUtil.init(this, ActionbarUtil.WEBVIEW);
		if (!TextUtils.isEmpty(title))
			ActionbarUtil.setTitle(this, title);
		api = WXAPIFactory.createWXAPI(this, "wx1284bf6ec7651efd", true);
		api.registerApp("wx1284bf6ec7651efd");
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Bridges must be in place before the first load, because a change takes effect only from
		// the next page.
		bindPay(mWebView, url);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("tinglog", "url:" + url);


				if (url.contains("m.qq.com")) {
						} else if (url.contains("sms")) {
					// With no '?', indexOf gives -1 and the whole URL is parsed as the query.
					int index = url.indexOf('?');
					String content = url.substring(index + 1, url.length());
					// Only the "content" parameter is used, as the SMS body; a missing one gives a
					// null body.
					Map<String, String> params = getUrlParams(content);
					Uri smsUri = Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
					sendIntent.putExtra("sms_body", params.get("content"));
					startActivity(sendIntent);
				} else if (url.contains("weixinSession")) {
					int index = url.indexOf('?');
					String content = url.substring(index + 1, url.length());
					Map<String, String> params = getUrlParams(content);

					// false shares to a session chat, true in the branch below to the timeline;
					// both use the same parsed query map.
					WeiChatUtil.shareWeixinByUrl(api,false,WebActivity.this,params);

				} else if (url.contains("weixinTimeLine")){
					int index = url.indexOf('?');
					String content = url.substring(index + 1, url.length());
					Map<String, String> params = getUrlParams(content);

					WeiChatUtil.shareWeixinByUrl(api,true,WebActivity.this,params);

				} else if (url.startsWith(WebView.SCHEME_TEL)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
				} else {
					bindPay(view, url);
					view.loadUrl(url);
				}
				return true;
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v("tinglog", "urlSTART:" + url);
				mProgressbar.setVisibility(View.VISIBLE);

				// Page starts whose URL matches one of these fragments log one tracking event
				// each; the checks run in order, so only the first match counts.
				if (url.contains("illegmb/result")){
					TrackInfo trackInfo=TrackInfo.getInstance();
					EventInfo info=new EventInfo();
					info.initInfo("WeiZhang", null,NetworkUtil.getNetworkType(WebActivity.this));
					trackInfo.addEvent(info);
				} else if (url.contains("merchmb/merchList")){
					TrackInfo trackInfo=TrackInfo.getInstance();
					EventInfo info=new EventInfo();
					info.initInfo("GuoHu", null,NetworkUtil.getNetworkType(WebActivity.this));
					trackInfo.addEvent(info);
				} else if (url.contains("partner/result")){
					TrackInfo trackInfo=TrackInfo.getInstance();
					EventInfo info=new EventInfo();
					info.initInfo("Gujia", null,NetworkUtil.getNetworkType(WebActivity.this));
					trackInfo.addEvent(info);
				} else if (url.contains("gotoInnerNet")) {
					// Opening the inner network depends on the stored apply status of the current
					// customer; debug mode skips the check.
					String idStr = CartierApplication.loadCurrentCustomer().getId();
					int status = Store.getApplyStatus(idStr);
					// 1 = application approved
					if (status != 1 && !CartierClient.isDebugMode()) {
						WinToast.toast(WebActivity.this, "您尚未通过车商内网申请，正在跳转申请界面");

						// When trackApplyStatus() returns false, a confirm dialog with the support
						// phone number comes first and only its positive button opens the
						// application screen; otherwise that screen opens at once.
						if (!Store.trackApplyStatus()) {
							final Dialog dialog = DialogUtil.getConfirmDialog(WebActivity.this,
									null, "申请遇到问题可以联系客服，联系方式:"+ getString(R.string.kefu_tel), "不,谢谢", "我知道了");

							DialogUtil.setNegativeButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							DialogUtil.setPositiveButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent applyIntent = new Intent(WebActivity.this, ApplyStatusActivity.class);
									startActivity(applyIntent);
									dialog.dismiss();
								}
							});

							dialog.show();
						} else {
							Intent applyIntent = new Intent(WebActivity.this, ApplyStatusActivity.class);
							startActivity(applyIntent);
						}

					} else {
						Intent intent = new Intent(WebActivity.this, InnerNetListActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressbar.setVisibility(View.GONE);
				Log.v("tinglog", "onPageFinished");

			}

		});

		/** set cookie */
		HashMap<String, Object> paramHeader = new HashMap<String, Object>();
		paramHeader.put("token", Store.getSharedPreferenceString("key_token"));
		paramHeader.put("apikey", "api_cartier");
		paramHeader.put("version",CartierApplication.getVersionInfo()[1]);
		paramHeader.put("channel","ershouche");
		paramHeader.put("udid",CartierConnectionManager.DEVICE_UDID);
		String cityEng = Store.getSharedPreferenceString("location_place_english_name");
		paramHeader.put("city", cityEng);

		// Any other address loads at once unless empty. For URLs containing the app's domains the
		// load is deferred: success loads through setCookie, failure loads without cookies.
		if (!url.contains("jalsaria.com") && !url.contains("jalsaria.cn")) {
			if (!TextUtils.isEmpty(url))
				mWebView.loadUrl(url);
		} else {
			ProfileConnectionManager.getUserCookie(paramHeader,new CartierConnectionManager.HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
					setCookie();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
					mWebView.loadUrl(url);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before destroy(); any exception here is printed
		// and ignored, so the activity still finishes tearing down.
		if (mWebView != null) {
			try {
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if (parent != null) {
					parent.removeView(mWebView);
				}
				mWebView.removeAllViews();
				mWebView.destroy();
			} catch (Exception e) {
				System.out.println("后台no kills");
			}
		}
	}

	/**
	 * A title passed in the intent always wins; this only fills the action bar when none was
	 * given.
	 */
	public void setTile(String title) {
		if (TextUtils.isEmpty(this.title))
			ActionbarUtil.setTitle(this, title);
	}

	/**
	 * The pay bridges are given only to pages of the app's own sites; they take effect from the
	 * next page loaded.
	 */
	private void bindPay(WebView view, String url) {
		// Matching is on the parsed host, so pay.jalsaria.cn matches by suffix while xjalsaria.com
		// does not, as it neither equals a domain nor ends with ".jalsaria.com". A URL without a
		// host gets a null host and has the bridges removed.
		String host = Uri.parse(url).getHost();
		if (host != null && (host.equals("jalsaria.com") || host.endsWith(".jalsaria.com")
				|| host.equals("jalsaria.cn") || host.endsWith(".jalsaria.cn"))) {
			view.addJavascriptInterface(new JsPay(mContext, "alipay", callback), "alipay");
			view.addJavascriptInterface(new JsPay(mContext, "weixin", callback), "weixin");
		} else {
			view.removeJavascriptInterface("alipay");
			view.removeJavascriptInterface("weixin");
		}
	}

	/**
	 * Splits a query string on '&' and '=' and URL-decodes each value. For "a=1&b=x%20y&c&d=1=2"
	 * the result is a→"1" and b→"x y"; c and d are dropped because they do not split into exactly
	 * two parts. A later duplicate key overwrites an earlier one.
	 */
	private Map<String, String> getUrlParams(String content) {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(content)) {
			String[] params = content.split("&");
			for (int i = 0; i < params.length; i++) {
				String[] p = params[i].split("=");
				if (p.length == 2) {
					try {
						map.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return map;
	}

	private void setCookie(){
		// Copies the cookies held in the persistent HTTP cookie store into the WebView's
		// CookieManager for the field url, then syncs and loads that page.
		CookieSyncManager.createInstance(CartierApplication.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared first, so only the stored cookies copied below are present
		// for the page.
		cookieManager.removeSessionCookie();
		PersistentCookieStore myCookieStore=new PersistentCookieStore(CartierApplication.getContext());
		List<Cookie> list=myCookieStore.getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Cookie cookie = list.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
					// The cookie domain follows the client setup: jalsaria.com when BASE_URL is
					// the default, jalsaria.cn otherwise. Cookies with an empty name or value are
					// skipped.
					if (CartierClient.BASE_URL.equals(CartierClient.DEFAULT_BASE_URL)) {
						cookieManager.setCookie(url,cookieName + "=" + cookieValue + "; domain=jalsaria.com; path=/;");
					} else {
						cookieManager.setCookie(url,cookieName + "=" + cookieValue + "; domain=jalsaria.cn; path=/;");
					}
			}
		}
		sb.append("domain=jalsaria.com");
		Log.e("cookieString", sb.toString());

		// sync() pushes the cookies to storage before loadUrl, so the first request of the page
		// carries them.
		CookieSyncManager.getInstance().sync();
		if (!TextUtils.isEmpty(url))
			mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back steps through the page history while there is any; only on the first page, or for
		// other keys, does the activity's normal handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
