/*
 * Tests the in-app browser. It covers login cookies on own pages, going back through page history,
 * sms, tel, share and intranet links, which pages get the payment bridges, and links without a
 * page. Each test logs in first, and the open helper starts the screen with a page URL and a
 * title.
 */
package com.jalsaria.cartier.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import backend.BackendServer;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.intranet.ApplyStatusActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerNetListActivity;
import com.jalsaria.cartier.utils.JsPay;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	private static final String OWN_PAGE = "http://m.jalsaria.cn/m/pay/balance";

	private BackendServer server;
	private Profile me;

	@Before
	public void startBackendAndLogIn() {
		server = TestBackend.start();
		me = TestBackend.login("13800000031");
	}

	@Test
	public void anOwnPageLoadsWithTheTokenAsCookiesAndBackGoesBackInItsHistory() {
		WebActivity web = open(OWN_PAGE);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The load is awaited before the cookie check, and the own page's cookies then include one
		// named cartier_web.
		TestBackend.waitUntil(() -> OWN_PAGE.equals(shadowOf(view).getLastLoadedUrl()));
		assertTrue(CookieManager.getInstance().getCookie(OWN_PAGE).contains("cartier_web="));

		// History entries are pushed through the shadow so that goBack has a page to return to.
		shadowOf(view).pushEntryToHistory(OWN_PAGE);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.jalsaria.cn/m/pay/products");
		shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back steps back once inside the view instead of closing the screen.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(OWN_PAGE, view.getUrl());
		assertFalse(web.isFinishing());
	}

	@Test
	public void anOwnPageStillLoadsWhenItsCookiesCannotBeHad() {
		// Without a token the cookies cannot be fetched, yet the page still loads.
		Store.removeSharedPreferenceValue("key_token");
		WebView view = (WebView) open(OWN_PAGE).findViewById(R.id.webview);
		TestBackend.waitUntil(() -> OWN_PAGE.equals(shadowOf(view).getLastLoadedUrl()));
	}

	@Test
	public void linksTextCallShareOrPassTheIntranetGateAndThePayBridgeAnswersUnpaid() {
		WebActivity web = open(server.url() + "m/pay/balance");
		WebView view = (WebView) web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// The content parameter of an sms link becomes the message body of a SENDTO intent.
		client.shouldOverrideUrlLoading(view, "sms:?content=来看看这辆车");
		Intent sms = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("来看看这辆车", sms.getStringExtra("sms_body"));
		client.shouldOverrideUrlLoading(view, "tel:4000000000");
		assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
		// Query values are decoded after the query is split. In the title, %20 and %26 become a
		// space and &. The encoded & inside url stays in its value, which decodes to
		// ...id=88&from=web and is shared to the timeline scene.
		client.shouldOverrideUrlLoading(view, "http://m.jalsaria.cn/weixinTimeLine?title=途观%20A%26B%20店"
				+ "&url=http%3A%2F%2Fm.jalsaria.cn%2Fcar%3Fid%3D88%26from%3Dweb&description=便宜");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastRequest.scene);
		assertEquals("途观 A&B 店", WXAPIFactory.lastRequest.message.title);
		assertEquals("http://m.jalsaria.cn/car?id=88&from=web",
				((WXWebpageObject) WXAPIFactory.lastRequest.message.mediaObject).webpageUrl);

		// Before approval, the intranet link shows a toast and a dialog whose button opens the
		// apply status screen.
		client.onPageStarted(view, "http://m.jalsaria.cn/gotoInnerNet", null);
		assertEquals("您尚未通过车商内网申请，正在跳转申请界面", ShadowToast.getTextOfLatestToast());
		TextView knowIt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive);
		assertEquals("我知道了", knowIt.getText().toString());
		knowIt.performClick();
		Screens.started(web, ApplyStatusActivity.class);
		server.approveIntranet(me.id);
		// Opening the main screen refreshes the stored apply status. Once it is 1, the same link
		// opens the intranet list.
		Robolectric.setupActivity(MainActivity.class);
		TestBackend.waitUntil(() -> Store.getApplyStatus(me.id) == 1);
		client.onPageStarted(view, "http://m.jalsaria.cn/gotoInnerNet", null);
		Screens.started(web, InnerNetListActivity.class);

		((JsPay) shadowOf(view).getJavascriptInterface("alipay")).pay("order1", "p");
		assertEquals("javascript:window.alipay.onFail(\"order1\",\"unpaid\",\"未支付\")", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void onlyTheOwnSitesPagesGetThePayBridges() {
		WebView view = (WebView) open(OWN_PAGE).findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Bridges follow the current host: a foreign page has none, and a page on the own site
		// gets them back.
		client.shouldOverrideUrlLoading(view, "http://m.example/weizhang");
		assertNull(shadowOf(view).getJavascriptInterface("alipay"));
		client.shouldOverrideUrlLoading(view, "http://m.jalsaria.cn/m/pay/products");
		assertNotNull(shadowOf(view).getJavascriptInterface("weixin"));

		WebView foreign = (WebView) open("http://m.example/weizhang").findViewById(R.id.webview);
		assertNull(shadowOf(foreign).getJavascriptInterface("alipay"));
	}

	@Test
	public void aLinkWithoutAPageOpensAnEmptyScreen() {
		// A link carrying only a title loads nothing, and an intent with no extras still leaves
		// the screen open.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cartier://com.jalsaria.cartier/WebActivity?title=活动"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
		assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertFalse(Robolectric.buildActivity(WebActivity.class, new Intent()).setup().get().isFinishing());
	}

	private static WebActivity open(String url) {
		Intent intent = new Intent().putExtra("web_url", url).putExtra("title", "余额");
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}
}
