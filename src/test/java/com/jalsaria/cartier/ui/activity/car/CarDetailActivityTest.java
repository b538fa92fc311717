/*
 * Drives the car detail screen end to end against a started test backend. Each test posts cars for
 * a seller, then opens a car through the home screen's national list, either as another user or as
 * the seller, and exercises one area: the shown fields and the link to the store, favourites,
 * sharing, chat, and the owner's edit, refresh, promote and delete controls. The openDetail and
 * openRow helpers share the list field, so openRow works only after openDetail has opened the list
 * in the same test. Asynchronous results are awaited by TestBackend.waitUntil, which polls a
 * condition.
 */
package com.jalsaria.cartier.ui.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.ui.activity.CommonActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.profile.MyCollectedCarListActivity;
import com.jalsaria.cartier.ui.activity.profile.OtherStoreActivity;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.BackendServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarDetailActivityTest {

    private static final String MODEL = "2015款 35TFSI 自动标准型";

    private BackendServer server;
    /**
     * Set by openDetail and reused by openRow, which clicks rows of this same list.
     */
    private CarListActivity list;

    @Test
    public void showsTheCarItsPhotosReferencePriceAndEquipmentCallsAndOpensTheSellersStore() throws Exception {
        server = TestBackend.start();
        // Two uploaded photos joined by a comma form the images value, so the gallery and the zoom
        // screen below receive a list of two.
        String photos = Screens.upload(server, "front") + "," + Screens.upload(server, "back");
        // postCars takes the seller's phone, a code, then one array per car: a title followed by
        // key/value pairs. The first car carries full metadata and the second only a price, so the
        // seller has two cars on sale, which the in-sale counts below expect.
        Screens.postCars("13900000051", "m21", new String[] {"奥迪A4L 二手", "价格", "25", "车品牌", "奥迪",
                "车系列", "奥迪A4L", "车型", MODEL, "content", "一手车", "postMethod", "api_cartier", "images", photos},
                new String[] {"宝马3系", "价格", "20"});
        // Opened with a phone other than the seller's, so the buyer's view is shown. The title
        // check confirms that row 1 holds the first posted car.
        final CarDetailActivity detail = openDetail("13900000052", 1);
        assertEquals("奥迪A4L 二手", Screens.text(detail, R.id.car_detail_title));
        // The posted price value 25 is shown with the 万元 unit appended.
        assertEquals("25万元", Screens.text(detail, R.id.car_detail_title_price));
        assertEquals("一手车", Screens.text(detail, R.id.car_owner_state));
        // Only the ending is compared, because the text also carries a posting time in front.
        assertTrue(Screens.text(detail, R.id.car_detail_title_time).endsWith(" 上海"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.car_jucheshang).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.car_renzheng).getVisibility());
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The reference price and the in-sale count arrive from separate requests after
                // the screen opens, so both are polled together instead of being read once.
                return "30.28万".equals(Screens.text(detail, R.id.reference_price))
                        && "在售车辆：2辆".equals(Screens.text(detail, R.id.in_sale_count));
            }
        });
        assertEquals(5, ((FlowGridView) detail.findViewById(R.id.car_standout)).getChildCount());

        // Tapping a gallery image should start the zoom screen with the car's whole photo list.
        // Its first entry must be a URL under the test backend's img/ path.
        Screens.find(detail.findViewById(R.id.gallay_image), R.id.image).performClick();
        Intent big = Screens.started(detail, BigImageActivity.class);
        ArrayList<String> images = big.getStringArrayListExtra("imageList");
        assertEquals(2, images.size());
        assertTrue(images.get(0).startsWith(server.url() + "img/"));

        detail.findViewById(R.id.tele).performClick();
        // getNextStartedActivity takes the queued intent off the queue, so each click's intent is
        // read right after that click.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000051", dial.getDataString());

        // car_base_infor opens the seller's store. The store lists both of the seller's cars, and
        // its in-sale label reads "2辆".
        detail.findViewById(R.id.car_base_infor).performClick();
        OtherStoreActivity store = Screens.next(detail, OtherStoreActivity.class);
        final ListView cars = (ListView) store.findViewById(R.id.user_store_data_list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rows(cars) == 2;
            }
        });
        assertEquals("2辆", Screens.text(store, R.id.in_sale_count));
        // Position 2 with id 2 follows openRow's 1 + row offset for the second car row. The title
        // check shows that this row reopens the first posted car.
        cars.performItemClick(null, 2, 2);
        assertEquals("奥迪A4L 二手", Screens.text(Screens.next(store, CarDetailActivity.class), R.id.car_detail_title));
    }

    @Test
    public void favouritesAreAddedRemovedAndListedAndOneAlreadyThereCountsAsAdded() {
        TestBackend.start();
        // The waits below pair the car opened at row 0 with ids.get(1) and the car at row 1 with
        // ids.get(0), so the list shows the cars in the reverse of their posting order.
        final List<String> ids = Screens.postCars("13900000061", "m21", new String[] {"奥迪A4L", "价格", "25"},
                new String[] {"宝马3系", "价格", "20"});
        CarDetailActivity detail = openDetail("13900000062", 0);
        ImageView heart = (ImageView) detail.findViewById(R.id.collected_image);
        heart.performClick();
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return CartierApplication.isCollected(ids.get(1));
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // After a successful add, the heart switches to the pressed drawable.
        assertEquals(R.drawable.vad_favor_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());

        Screens.keep(ids.get(0)); // kept on another phone meanwhile: the server says it is there already
        // openRow reuses the list that openDetail opened, so no new login or list load happens
        // here.
        detail = openRow(1);
        heart = (ImageView) detail.findViewById(R.id.collected_image);
        heart.performClick();
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return CartierApplication.isCollected(ids.get(0));
            }
        });
        assertEquals(R.drawable.vad_favor_pressed, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A second click on a car already collected removes it, and the toast then reads "取消成功".
        heart.performClick();
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !CartierApplication.isCollected(ids.get(0));
            }
        });
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

        // Only the car at row 0 is still collected after the removal. The collected list is
        // therefore awaited at one row, and that row must open 宝马3系.
        MyCollectedCarListActivity collected = Robolectric.setupActivity(MyCollectedCarListActivity.class);
        final ListView rows = (ListView) collected.findViewById(R.id.collected_car_list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rows(rows) == 1;
            }
        });
        // Like openRow, the click passes position 1 for the first car.
        rows.performItemClick(null, 1, 1);
        assertEquals("宝马3系", Screens.text(Screens.next(collected, CarDetailActivity.class), R.id.car_detail_title));
    }

    @Test
    public void sharesTheCarToTheWeChatTimelineAndAChatAndCreditsTheShareWhenWeChatAnswers() throws Exception {
        BackendServer server = TestBackend.start();
        // This long content is what gets cut into the share description checked below.
        String id = Screens.postCars("13900000071", "m21", new String[] {"宝马3系", "价格", "20",
                "content", "车况很好，一手车，无事故，保养记录齐全，欢迎来看车", "images", Screens.upload(server, "front")}).get(0);
        CarDetailActivity detail = openDetail("13900000072", 0);
        ImageLoader.getInstance().clearDiskCache(); // the photo is not cached: the thumbnail is the app icon
        // Screens.share picks a share target by index. As the assertions show, 0 sends to the
        // timeline scene and 1 to a chat session.
        Screens.share(detail, 0);
        SendMessageToWX.Req req = WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://shanghai.usedcars.example/m/ershouqiche/a" + id + ".html", req.message.mediaObject.webpageUrl);
        assertEquals("宝马3系", req.message.title);
        // The asserted description is the first twenty characters of the twenty-five-character
        // content, including its full-width commas, so the text is cut at that length.
        assertEquals("车况很好，一手车，无事故，保养记录齐全，", req.message.description);
        // A thumbnail must still be attached when the photo is not cached.
        assertTrue(req.message.thumbData.length > 0);
        Screens.share(detail, 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastRequest.scene);

        // Opening WXEntryActivity with the ERR_OK code acts as a successful answer. The latest
        // tracked event must then be Vadshare, keyed by the car id.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)).setup();
        List<EventInfo> events = TrackInfo.getInstance().events;
        assertEquals("Vadshare", events.get(events.size() - 1).action);
        assertEquals(id, events.get(events.size() - 1).key);
    }

    @Test
    public void messagesTheSellerAboutTheCarWhoSeesTheBuyerAndOpensTheCarFromTheMessage() {
        TestBackend.start();
        // login returns the seller's profile, whose id and name the chat checks compare against.
        final Profile seller = TestBackend.login("13900000081");
        String id = Screens.postCars("13900000081", "m21", new String[] {"宝马3系", "价格", "20"}).get(0);
        CarDetailActivity detail = openDetail("13900000082", 0);
        // The IM client must exist before the message button is tapped.
        assertNotNull(RongIMClient.getInstance());
        detail.findViewById(R.id.privatemsg).performClick();
        // Runs the work posted to the main looper, so the chat has opened and the message has been
        // sent before openedChats is read.
        ShadowLooper.idleMainLooper();
        // Takes the most recently opened chat URI. Its path ends in "private", and its query names
        // the seller as targetId and as title.
        Uri chat = RongIM.openedChats.get(RongIM.openedChats.size() - 1);
        assertEquals("private", chat.getLastPathSegment());
        assertEquals(seller.id, chat.getQueryParameter("targetId"));
        assertEquals(seller.name, chat.getQueryParameter("title"));
        Message sent = null;
        // Finds the conversation with the seller and takes its first message. The car id sits in
        // the rich content's extra, and clicking the message later reopens the car from it.
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            if (seller.id.equals(c.getTargetId())) {
                sent = c.messages.get(0);
            }
        }
        assertEquals(id, ((RichContentMessage) sent.getContent()).getExtra());

        // the chat screens name the seller from the server, and the car opens from its message
        RongIM.getInstance().getUserInfo(seller.id);
        // The poll repeats getUserInfo until the seller's name from the server has been filled in.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                UserInfo user = RongIM.getInstance().getUserInfo(seller.id);
                return user != null && seller.name.equals(user.getName());
            }
        });
        // Clicking the car message should start a new detail screen, whose title loads
        // asynchronously and is therefore polled.
        RongIM.getInstance().clickMessage(detail, sent);
        final CarDetailActivity again = Screens.next(detail, CarDetailActivity.class);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "宝马3系".equals(Screens.text(again, R.id.car_detail_title));
            }
        });
    }

    @Test
    public void theOwnerEditsRefreshesPromotesAndDeletesHisCar() {
        TestBackend.start();
        String id = Screens.postCars("13900000091", "m21", new String[] {"宝马3系", "价格", "20",
                "车型", "2014款 320Li 时尚型"}).get(0);
        // The car is opened with the seller's own phone, so the owner's controls show and the
        // favourite heart is hidden.
        CarDetailActivity detail = openDetail("13900000091", 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mine_Layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.collected_image).getVisibility());

        // Edit opens CommonActivity prefilled with the car's model in the brand field.
        detail.findViewById(R.id.fix).performClick();
        CommonActivity edit = Screens.next(detail, CommonActivity.class);
        assertEquals("2014款 320Li 时尚型", ((TextView) edit.findViewById(R.id.car_brand_name)).getText().toString());
        detail.findViewById(R.id.refresh).performClick();
        // Refresh and promotion each start a web screen. The web_url extra carries the car's id as
        // adId, along with the category.
        assertEquals("http://shanghai.classifieds.example/m/pay/refresh?adId=" + id + "&categoryId=ershouqiche",
                shadowOf(detail).getNextStartedActivity().getStringExtra("web_url"));
        detail.findViewById(R.id.pay_for_promotion).performClick();
        assertEquals("http://shanghai.classifieds.example/m/pay/products?adId=" + id + "&categoryId=ershouqiche",
                shadowOf(detail).getNextStartedActivity().getStringExtra("web_url"));

        detail.findViewById(R.id.mine_delete).performClick();
        // Delete asks for confirmation first. Pressing the positive button sends the deletion,
        // after which the screen finishes and shows the "删除成功" toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final CarDetailActivity deleted = detail;
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return deleted.isFinishing();
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** The dealer opens the app, the national list and its row. */
    private CarDetailActivity openDetail(String phone, int row) {
        // Home entry 2 opens the list. The wait for at least one row keeps the later click from
        // landing on an empty list.
        MainActivity main = Screens.openMain(phone);
        Screens.homeEntry(main, 2).performClick();
        // Stored in the field so that later openRow calls in the same test click this same list.
        list = Screens.next(main, CarListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.personal_car_list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rows(rows) > 0;
            }
        });
        return openRow(row);
    }

    /**
     * Clicks position 1 + row, because the car rows start at position 1, and passes the row index
     * as the id. Returns the detail screen that the click starts.
     */
    private CarDetailActivity openRow(int row) {
        ((ListView) list.findViewById(R.id.personal_car_list)).performItemClick(null, 1 + row, row);
        return Screens.next(list, CarDetailActivity.class);
    }
}
