/*
 * Static helpers that read and write records in AVOS cloud storage: dictionary words, car ads,
 * favourites, orders, withdrawals, balance records, bank cards and notifications. Most methods
 * build an AVQuery or AVObject and pass the caller's callback to a background find, get, count or
 * save, so results only ever arrive through those callbacks. The converter methods turn app models
 * into AVObjects before a save and turn fetched AVObjects back into models afterwards. `initAVOS`
 * must run before any other call, because the SDK needs its keys and the typed queries need the
 * registered subclasses. Removing an ad or a favourite does not delete the record; it rewrites a
 * state or flag field.
 */
package com.jalsaria.cartier.db;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.model.InnerUserModel;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.RestMoneyModel;
import com.jalsaria.cartier.model.WithdrawRecordModel;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.example.horaceking.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVOSUtils {


    private static final String MY_APP_ID = "YOUR_APP_ID";
    private static final String MY_APP_KEY = "YOUR_APP_KEY";

    private static final String MY_DEBUG_APP_ID = "YOUR_DEBUG_APP_ID";
    private static final String MY_DEBUG_APP_KEY = "YOUR_DEBUG_APP_KEY";


    /**
     * Initializes the SDK and registers the three model subclasses. The registration lets the
     * typed queries in `getWithdrawRecordList`, `getBalanceRecordList` and `getInnerUser` hand
     * back those model types instead of plain AVObjects.
     */
    static public void initAVOS(Context ctx) {
        AVOSCloud.initialize(ctx, MY_APP_ID, MY_APP_KEY);

        AVObject.registerSubclass(WithdrawRecordModel.class);
        AVObject.registerSubclass(InnerUserModel.class);
        AVObject.registerSubclass(RestMoneyModel.class);
    }

    static private SaveCallback myDebugSaveCallback = new SaveCallback() {
        @Override
        public void done(AVException e) {
            if (e != null) {
                Log.i("log_ren", "AVOSUtils error, Debug Savecallback: " + e.toString());
            }
        }
    };


    /**
     * Builds three "contains" queries on the Words class and joins them with OR. A record is
     * returned if the substring occurs in any one of the three fields, and a record that matches
     * several fields still comes back once.
     */
    public static void findWord(String subString, FindCallback callback) {
        AVQuery<AVObject> jquery = new AVQuery<>("Words");
        jquery.whereContains("Janpanese", subString);

        AVQuery<AVObject> cquery = AVQuery.getQuery("Words");
        cquery.whereContains("Chinese", subString);

        AVQuery<AVObject> pquery = AVQuery.getQuery("Words");
        pquery.whereContains("Pinyin", subString);

        ArrayList<AVQuery<AVObject>> queries = new ArrayList<>();
        queries.add(jquery);
        queries.add(cquery);
        queries.add(pquery);

        AVQuery<AVObject> mainQuery = AVQuery.or(queries);
        mainQuery.findInBackground(callback);
    }

    public static void getWordById(String objectId, GetCallback callback) {
        AVQuery wordQuery = new AVQuery<>("Words");
        wordQuery.getInBackground(objectId, callback);
    }



    /*********      Ad       *************/


    public static void getAdList(int skipNum, int maxNum, FindCallback findCallback) {
        AVQuery avQuery = new AVQuery("Ad");
        avQuery.setSkip(skipNum);
        avQuery.setLimit(maxNum);
        avQuery.orderByDescending("updatedAt");
        avQuery.findInBackground(findCallback);
    }

    /**
     * Maps filter keys to server field names: `user_id` to `userId`, `stat` and `non_stat_list` to
     * `state`, and the price keys to `priceNum`. Keys that are not recognized are ignored. A null
     * or empty filter falls back to the unfiltered overload.
     */
    public static void getAdList(int skipNum, int maxNum, HashMap<String, Object> filter, FindCallback findCallback) {
        if (filter == null || filter.size() == 0) {
            getAdList(skipNum, maxNum, findCallback);
            return;
        }
        AVQuery avQuery = new AVQuery("Ad");
        avQuery.setSkip(skipNum);
        avQuery.setLimit(maxNum);
        if (filter.containsKey("user_id")) {
            avQuery.whereEqualTo("userId", filter.get("user_id"));
        }
        if (filter.containsKey("stat")) {
            avQuery.whereEqualTo("state", filter.get("stat"));
        }
        if (filter.containsKey("non_stat_list")) {
            avQuery.whereNotContainedIn("state", (ArrayList) filter.get("non_stat_list"));
        }
        // When both price bounds are given the range is inclusive, but a single bound is strict.
        // With min 10 and max 20, a price of 10 matches; with min 10 alone, a price of 10 does
        // not.
        if (filter.containsKey("price_min")){
            if (filter.containsKey("price_max")){
                avQuery.whereGreaterThanOrEqualTo("priceNum", filter.get("price_min"));
                avQuery.whereLessThanOrEqualTo("priceNum", filter.get("price_max"));
            } else {
                avQuery.whereGreaterThan("priceNum", filter.get("price_min"));
            }
        } else {
            if (filter.containsKey("price_max")){
                avQuery.whereLessThan("priceNum", filter.get("price_max"));
            }
        }
        if (filter.containsKey("city")){
            avQuery.whereEqualTo("city",filter.get("city"));
        }
        avQuery.orderByDescending("updatedAt");
        avQuery.findInBackground(findCallback);
    }

    /**
     * Fetches only the `city` field of ads in the success state. The result holds one row per
     * matching ad, so the same city appears once for each ad that carries it.
     */
    public static void getUniqueCities(FindCallback<AVObject> callback){
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Ad");
        avQuery.whereEqualTo("state", IntranetConstant.AD_STATUS_SUCCESS);
        ArrayList<String> keys = new ArrayList<>();
        keys.add("city");
        avQuery.selectKeys(keys);
        avQuery.findInBackground(callback);
    }

    /**
     * A null filter counts every ad. An empty map does the same, because none of its branches add
     * a condition. Unlike `getAdList`, this count ignores the price and city keys, so its number
     * can differ from the number of rows that a price- or city-filtered list returns.
     */
    public static void getAdNum(HashMap<String, Object> filter, CountCallback countCallback) {
        AVQuery avQuery = new AVQuery("Ad");
        if (filter == null) {
            avQuery.countInBackground(countCallback);
        } else {
            if (filter.containsKey("user_id")) {
                avQuery.whereEqualTo("userId", filter.get("user_id"));
            }
            if (filter.containsKey("stat")) {
                avQuery.whereEqualTo("state", filter.get("stat"));
            }
            if (filter.containsKey("non_stat_list")) {
                avQuery.whereNotContainedIn("state", (ArrayList) filter.get("non_stat_list"));
            }
            avQuery.countInBackground(countCallback);
        }
    }

    /**
     * Builds an object that carries only the id and the new state, so the save updates the
     * existing ad's `state` to deleted. The record itself stays on the server.
     */
    public static void deleteAdById(String id, SaveCallback callback) {
        AVObject o = new AVObject("Ad");
        o.setObjectId(id);
        o.put("state", IntranetConstant.AD_STATUS_DELETED);
        o.saveInBackground(callback);
    }

    /**
     * A null model returns at once without calling `cb`, so the caller's callback never fires in
     * that case.
     */
    public static void postInnernetAd(InnernetCarModel model, SaveCallback cb) {
        if (model == null) {
            return;
        }
        AVObject adObject = converToAVAd(model);
        adObject.saveInBackground(cb);
    }


    /**
     * Copies every ad field into a new "Ad" object. Setting the model's id makes the save target
     * that existing record.
     */
    public static AVObject converToAVAd(InnernetCarModel model) {
        AVObject adObject = new AVObject("Ad");
        adObject.setObjectId(model.getId());
        adObject.put("userId", model.getUserId());

        adObject.put("city", model.getCity());

        adObject.put("firstRegistDate", model.getFirstRegisterTime());

        adObject.put("carBrand", model.getCarBrand());
        adObject.put("carSerie", model.getCarSerie());
        adObject.put("carType", model.getCarType());

        adObject.put("price", model.getPrice());
        // `priceNum` is the numeric copy of the string price that the range filters in `getAdList`
        // compare against. The price must parse as a number: "12.5" becomes 12.5. A parse failure
        // is not caught in this method.
        adObject.put("priceNum", Double.valueOf(model.getPrice()));
        if (model.getMeta() != null) {
            // `meta` and `images` go through a Jackson JSON string and are rebuilt as org.json
            // values. If that conversion fails, the error is logged and the field is left out
            // while the rest of the ad is still returned.
            try {
                adObject.put("meta", new JSONObject(JacksonUtil.obj2Json(model.getMeta())));
            } catch (JSONException ex) {
                Log.i("log_ren", "AVOSUtils error, converToAVAd meta: " + ex.toString());
            }
        }
        try {
            adObject.put("images", new JSONArray(JacksonUtil.obj2Json(model.getImages())));
        } catch (JSONException ex) {
            Log.i("log_ren", "AVOSUtils error, converToAVAd images: " + ex.toString());
        }
        adObject.put("detail", model.getDetail());

        adObject.put("title", model.getTitle());
        // A model in the failed state is written with the check state instead. Every other state
        // is stored unchanged.
        if (model.getStat() == IntranetConstant.AD_STATUS_FAILED) {
            adObject.put("state", IntranetConstant.AD_STATUS_CHECK);
        } else {
            adObject.put("state", model.getStat());
        }
        return adObject;
    }

    public static void fetchAdById(String adId, GetCallback<AVObject> carCallback) {
        AVQuery avQuery = new AVQuery("Ad");
        avQuery.getInBackground(adId, carCallback);
    }

    /************** Withdraw / Balance ******************/

    public static void getWithdrawRecordList(String userId, FindCallback<WithdrawRecordModel> findCallback){
        // Requires `initAVOS` to have registered `WithdrawRecordModel`. Records come back newest
        // first.
        AVQuery<WithdrawRecordModel> avQuery = AVObject.getQuery(WithdrawRecordModel.class);
        avQuery.whereEqualTo("userId", userId);
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(findCallback);
    }
    /**
     * Creates a new withdrawal record for each call. Nothing here checks the balance or looks for
     * an earlier request that matches this one.
     */
    public static void withdraw(String userId, Double money, String cardId, SaveCallback saveCallback){
        WithdrawRecordModel withdrawRecordModel = new WithdrawRecordModel();
        withdrawRecordModel.setAmount(money);
        withdrawRecordModel.setUserId(userId);
        withdrawRecordModel.setCardId(cardId);
        withdrawRecordModel.saveInBackground(saveCallback);
    }
    /**
     * Credits the seller, taken as the ad owner, with the amount stored in the car's meta map
     * under the deposit key. The order is attached to the record.
     */
    public static void addBalanceRecord(OrderModel orderModel, SaveCallback saveCallback){
        RestMoneyModel restMoneyModel = new RestMoneyModel();
        restMoneyModel.setUserId(orderModel.getCar().getUserId());
        restMoneyModel.setOrder(orderModel);
        Log.v("tinglog", "state:" + orderModel.getCar().getStat());
        // If the deposit text does not parse, the callback gets an `OTHER_CAUSE` exception and
        // nothing is saved. The callback therefore fires exactly once whether the parse works or
        // fails.
        try {
            restMoneyModel.setMoney(Double.parseDouble(orderModel.getCar().getMeta().get("定金").toString()));
        } catch (NumberFormatException e){
            e.printStackTrace();
            if (saveCallback != null) {
                saveCallback.done(new AVException(AVException.OTHER_CAUSE, "invalid deposit: " + e.getMessage()));
            }
            return;
        }
        restMoneyModel.saveInBackground(saveCallback);
    }

    public static void getBalanceRecordList(String userId, FindCallback<RestMoneyModel> findCallback){
        AVQuery<RestMoneyModel> avQuery = AVObject.getQuery(RestMoneyModel.class);
        avQuery.whereEqualTo("userId", userId);
        avQuery.orderByDescending("createdAt");
        // Leaves out records in the waiting status. `include` makes the server return the
        // referenced order inside each record rather than just its id.
        avQuery.whereNotContainedIn("result", Arrays.asList(IntranetConstant.BALANCE_STATUS_WAIT));
        avQuery.include("orderId");
        avQuery.findInBackground(findCallback);
    }

    /**
     * Looks up the user's InnerUser record. An empty result means the user has none yet, so one is
     * created with balance 0.0 and the profile's mobile number, and the caller is answered only
     * after that save finishes.
     */
    public static void getInnerUser(final Profile profile, final FindCallback<InnerUserModel> callback) {
        final AVQuery<InnerUserModel> avQuery = new AVQuery<>("InnerUser");
        avQuery.whereEqualTo("userId", profile.getId());
        avQuery.findInBackground(new FindCallback<InnerUserModel>() {
            @Override
            public void done(List<InnerUserModel> list, AVException e) {
                // No record yet: create one with a zero balance
                if (list != null && list.size() == 0) {
                    // The one-element array lets the save callback reach the model that
                    // `saveInnerUser` returns. By the time that callback reads it, `saveInnerUser`
                    // has already returned and the model has been stored in the array.
                    final InnerUserModel[] holder = new InnerUserModel[1];
                    holder[0] = saveInnerUser(profile.getId(), 0.0, profile.getMobile(), new SaveCallback() {
                        @Override
                        public void done(AVException saveError) {
                            if (saveError != null) {
                                callback.done(null, saveError);
                                return;
                            }
                            // The new model is appended to the empty list the query returned, so
                            // the caller sees a list of one, just as if the record had already
                            // existed. A failed save instead reports a null list with the save
                            // error.
                            list.add(holder[0]);
                            callback.done(list, null);
                        }
                    });
                    return;
                }
                // A query error normally arrives with a null list, which skips the creation
                // branch, so the error goes to the caller unchanged.
                callback.done(list, e);
            }
        });
    }

    /**
     * Returns the model right away while its save is still running. Its object id is only filled
     * in once `saveCallback` reports success.
     */
    public static InnerUserModel saveInnerUser(String userId, Double balance, String mobile, SaveCallback saveCallback) {
        InnerUserModel innerUserModel = new InnerUserModel();
        innerUserModel.setBalance(balance);
        innerUserModel.setUserId(userId);
        innerUserModel.setMobile(mobile);
        innerUserModel.saveInBackground(saveCallback);
        return innerUserModel;
    }

    /*********      Cards       *************/
    public static void getCardCountByUser(String userId, CountCallback callback) {
        AVQuery<AVObject> avQuery = new AVQuery<>("BankCard");
        avQuery.whereEqualTo("userId", userId);
        avQuery.countInBackground(callback);
    }

    public static void getCardsByUser(String userId, FindCallback callback) {
        AVQuery<AVObject> avQuery = new AVQuery<>("BankCard");
        avQuery.whereEqualTo("userId", userId);
        avQuery.findInBackground(callback);
    }

    /*********      Favor       *************/
    public static void addFav(final String uerId, final String adId, final SaveCallback callback) {
        findFav(uerId, adId, new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        AVObject favAVObject = (AVObject) list.get(0);
                        favAVObject.put("isFavor", true);
                        favAVObject.saveInBackground(callback);
                    } else {
                        createFav(uerId, adId, callback);
                    }
                } else {
                    callback.done(e);
                }
            }
        });
    }

    /**
     * `adId` is stored as a pointer built from the id alone. That lets `findFav` match it through
     * a subquery and lets `getFavList` expand it with `include`.
     */
    private static void createFav(String userId, String adId, SaveCallback callback) {
        AVObject favAVObject = new AVObject("FavorAd");
        favAVObject.put("userId", userId);
        AVObject ad = AVObject.createWithoutData("Ad", adId);
        favAVObject.put("adId", ad);
        favAVObject.put("isFavor", true);
        favAVObject.saveInBackground(callback);
    }

    /**
     * Because `adId` is a pointer rather than a string, the match runs through a subquery on the
     * Ad class's `objectId`. Records are returned whatever their `isFavor` value.
     */
    public static void findFav(String uerId, String adId, FindCallback callback) {
        AVQuery<AVObject> favQuery = new AVQuery<>("FavorAd");
        favQuery.whereEqualTo("userId", uerId);
        AVQuery<AVObject> adQuery = AVQuery.getQuery("Ad");
        adQuery.whereEqualTo("objectId", adId);
        favQuery.whereMatchesQuery("adId", adQuery);
        favQuery.findInBackground(callback);
    }

    /**
     * Clears the flag on an existing favourite record and keeps the record, so a later `addFav`
     * for the same ad flips it back to true.
     */
    public static void deleteFav(String favId, SaveCallback callback) {
        AVObject favor = new AVObject("FavorAd");
        favor.setObjectId(favId);
        favor.put("isFavor", false);
        favor.saveInBackground(callback);
    }

    /**
     * Pages through the user's active favourites, most recently changed first. It hands the caller
     * the included Ad objects, not the favourite records.
     */
    public static void getFavList(int skipNum, int maxNum, String uid, final FindCallback callback) {
        AVQuery<AVObject> favQuery = new AVQuery<>("FavorAd");
        favQuery.whereEqualTo("userId", uid);
        favQuery.whereEqualTo("isFavor", true);
        favQuery.setLimit(maxNum);
        favQuery.setSkip(skipNum);
        favQuery.orderByDescending("updatedAt");
        favQuery.include("adId");
        favQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // An empty page is passed through as is. An error gives the caller a null
                    // list.
                    if (list.size() <= 0) {
                        callback.done(list, e);
                        return;
                    }
                    List<AVObject> adList = new ArrayList<>();
                    // Each favourite becomes the Ad object it points to, in the same order.
                    // `include("adId")` is what fills these with ad fields instead of bare ids.
                    for (AVObject favAd : list) {
                        AVObject adAVObject = (AVObject) favAd.get("adId");
                        adList.add(adAVObject);
                    }
                    callback.done(adList, e);
                } else {
                    callback.done(null, e);
                }
            }

        });
    }

    /*********      Order     *************/

    public static void getOrderList(int skipNum, int maxNum, HashMap<String,Object> filter, FindCallback<AVObject> callback) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("OrderInfo");
        avQuery.setSkip(skipNum).setLimit(maxNum);
        if (filter.containsKey("seller_id")) {
            avQuery.whereEqualTo("sellerId", filter.get("seller_id"));
        }
        if (filter.containsKey("buyer_id")) {
            avQuery.whereEqualTo("buyerId", filter.get("buyer_id"));
        }
        if (filter.containsKey("order_stat")) {
            avQuery.whereEqualTo("state", filter.get("order_stat"));
        }
        if (filter.containsKey("non_stat_list")) {
            avQuery.whereNotContainedIn("state", (List)filter.get("non_stat_list"));
        }
        if (filter.containsKey("insale_ad_only")) {
            AVQuery adQuery = new AVQuery("Ad");
            adQuery.whereEqualTo("state", IntranetConstant.AD_STATUS_INSELL);
            avQuery.whereMatchesQuery("adId", adQuery);
        }
        avQuery.include("adId");
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(callback);
    }

    /**
     * Applies the same filters as `getOrderList` except `insale_ad_only`, so a count taken with
     * that key present can be larger than the list. The include and ordering have no effect on a
     * count.
     */
    public static void getOrderNum(HashMap<String,Object> filter, CountCallback callback){
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("OrderInfo");
        if (filter.containsKey("seller_id")) {
            avQuery.whereEqualTo("sellerId", filter.get("seller_id"));
        }
        if (filter.containsKey("buyer_id")) {
            avQuery.whereEqualTo("buyerId", filter.get("buyer_id"));
        }
        if (filter.containsKey("order_stat")) {
            avQuery.whereEqualTo("state", filter.get("order_stat"));
        }
        if (filter.containsKey("non_stat_list")) {
            avQuery.whereNotContainedIn("state", (List)filter.get("non_stat_list"));
        }
        avQuery.include("adId");
        avQuery.orderByDescending("createdAt");
        avQuery.countInBackground(callback);
    }

    /**
     * A null order returns without calling `saveCallback`.
     */
    public static void postOrder(OrderModel orderModel, SaveCallback saveCallback) {
        if (orderModel == null) {
            return;
        }
        AVObject orderObject = converToAVOrder(orderModel);
        orderObject.saveInBackground(saveCallback);
    }

    /**
     * Saves through the same partial conversion as `postOrder`. Only the fields that are set on
     * the model are written to the order with that id, so sending just an id and a new state
     * changes only the state.
     */
    public static void changeOrderState(OrderModel orderModel, SaveCallback saveCallback) {
        postOrder(orderModel, saveCallback);
    }

    public static void getOrder(String orderId, GetCallback<AVObject> getCallback) {
        AVQuery<AVObject> avQuery = new AVQuery<>("OrderInfo");
        avQuery.include("adId");
        avQuery.getInBackground(orderId, getCallback);
    }

    /**
     * Writes each field only when it is present. That way a partial model updates just those
     * fields and leaves the rest of the stored order as it was.
     */
    public static AVObject converToAVOrder(OrderModel orderModel) {
        AVObject orderObject = new AVObject("OrderInfo");
        orderObject.setObjectId(orderModel.getOrderId());

        if (orderModel.getCar() != null) {
            AVObject ad = AVObject.createWithoutData("Ad", orderModel.getCar().getId());
            orderObject.put("adId", ad);
        }
        // A state of 0 counts as "not set" and is left out. A model with state 0 therefore keeps
        // whatever state the stored order already has.
        if(orderModel.getOrderState()!=0){
            orderObject.put("state", orderModel.getOrderState());
        }

        if (orderModel.getBuyerId() != null) {
            orderObject.put("buyerId", orderModel.getBuyerId());
        }
        if (orderModel.getSellerId() != null) {
            orderObject.put("sellerId", orderModel.getSellerId());
        }
        if (orderModel.getErrorOrderMsg() != null) {
            orderObject.put("errorMsg", orderModel.getErrorOrderMsg().toJson());
        }

        return orderObject;
    }

    /*********      Notification     *************/

    public static void getNotification(String userId, FindCallback<AVObject> callback) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Notification");
        avQuery.whereEqualTo("userId", userId);
        avQuery.whereGreaterThan("notificationNumber", 0);
        avQuery.findInBackground(callback);
    }

    /**
     * Keeps order notifications for one side of the deal whose state is at least the waiting state
     * and that still have a nonzero count.
     */
    public static void getOrderNotification(String userId, boolean isBuyer, FindCallback<AVObject> callback) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Notification");
        avQuery.whereEqualTo("userId", userId);
        avQuery.whereEqualTo("isBuyer", isBuyer);
        avQuery.whereGreaterThanOrEqualTo("state", IntranetConstant.ORDER_STATUS_WAIT);
        avQuery.whereGreaterThan("notificationNumber", 0);
        avQuery.findInBackground(callback);
    }

    /**
     * Keeps the user's notifications whose state is below 2000 and whose count is above 0. The
     * `isBuyer` flag plays no part in this query.
     */
    public static void getAdNotification(String userId, FindCallback<AVObject> callback) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Notification");
        avQuery.whereEqualTo("userId", userId);
        avQuery.whereLessThan("state", 2000);
        avQuery.whereGreaterThan("notificationNumber", 0);
        avQuery.findInBackground(callback);
    }

    /**
     * Uses `isBuyer` false.
     */
    public static void clearNotification(String userId, Integer state) {
        clearNotification(userId, state, false);
    }

    /**
     * Resets the counter only on the first matching record. Both the query error and the save
     * result are ignored, so the caller never learns whether the reset worked.
     */
    public static void clearNotification(String userId, Integer state, boolean isBuyer) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Notification");
        avQuery.whereEqualTo("userId", userId);
        avQuery.whereEqualTo("isBuyer", isBuyer);
        avQuery.whereEqualTo("state", state);
        avQuery.whereGreaterThan("notificationNumber", 0);

        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    Log.v("tinglog", "notification size:" + list.size());
                    AVObject notification = list.get(0);
                    notification.put("notificationNumber", 0);
                    notification.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {

                        }
                    });
                }
            }
        });
    }

    /*********      Common     *************/

    public static List<InnernetCarModel> converInnernetCarModelList(List<AVObject> objectList) {
        List<InnernetCarModel> modelList = new ArrayList<>();
        for (AVObject object : objectList) {
            modelList.add(converInnernetCarModel(object));
        }
        return modelList;
    }

    public static List<OrderModel> converOrderModelList(List<AVObject> objectList) {
        List<OrderModel> modelList = new ArrayList<>();
        for (AVObject object : objectList) {
            modelList.add(converOrderModel(object));
        }
        return modelList;
    }

    /**
     * A null order turns into an empty `OrderModel` instead of null, so callers can always read
     * its fields.
     */
    public static OrderModel converOrderModel(AVObject orderObject) {
        if (orderObject == null) {
            return new OrderModel();
        }
        OrderModel orderModel = new OrderModel();
        InnernetCarModel car = new InnernetCarModel();
        AVObject carAvObject = orderObject.getAVObject("adId");
        // The car is attached only when the ad pointer carries fields. That happens when the query
        // used `include("adId")`; a pointer fetched without it holds only an id, `userId` is null,
        // and the car stays unset.
        if (carAvObject != null && carAvObject.get("userId") != null) {
            converInnernetCarModel(carAvObject, car);
            orderModel.setCar(car);
        }
        orderModel.setOrderCreatedAt(orderObject.getCreatedAt());
        orderModel.setOrderId(orderObject.getObjectId());
        orderModel.setSellerId(orderObject.getString("sellerId"));
        orderModel.setBuyerId(orderObject.getString("buyerId"));
        orderModel.setOrderState(orderObject.getInt("state"));
        // `orderId` here is the stored number read as an int label. It is a different value from
        // the record's object id set just above.
        orderModel.setOrderIdLabel(orderObject.getInt("orderId"));

        if (orderObject.get("errorMsg") != null) {
            JSONObject errorMsgObject = orderObject.getJSONObject("errorMsg");
            orderModel.setErrorOrderMsg(new OrderErrorMsgModel(errorMsgObject));
        }
        orderModel.setUpdatedAt(orderObject.getUpdatedAt());
        return orderModel;
    }

    public static InnernetCarModel converInnernetCarModel(AVObject adObject) {
        return converInnernetCarModel(adObject, null);
    }

    /**
     * Fills `model` in place when one is given, which `converOrderModel` relies on. Otherwise it
     * fills and returns a new model.
     */
    public static InnernetCarModel converInnernetCarModel(AVObject adObject, InnernetCarModel model) {
        if (model == null) {
            model = new InnernetCarModel();
        }
        model.setId(adObject.getObjectId());
        model.setUserId((String) adObject.get("userId"));
        model.setCity((String) adObject.get("city"));

        model.setFirstRegisterTime((String) adObject.get("firstRegistDate"));

        model.setCarBrand((String) adObject.get("carBrand"));
        model.setCarSerie((String) adObject.get("carSerie"));
        model.setCarType((String) adObject.get("carType"));
        model.setPrice((String) adObject.get("price"));
        if (adObject.getJSONObject("meta") != null) {
            model.setMeta(JacksonUtil.json2Map(adObject.getJSONObject("meta").toString()));
        } else {
            // An ad stored without meta gets an empty one, so its list item and detail show none.
            model.setMeta(new HashMap<String, Object>());
        }
        model.setDetail((String) adObject.get("detail"));

        model.setTitle((String) adObject.get("title"));
        // `state` is cast to `Integer`, so the stored value must be an integer. A missing state
        // gives null.
        model.setStat((Integer) adObject.get("state"));
        model.setErrorMsg((String) adObject.get("errorMsg"));

        // Images are set only when the array exists. With no array, the model keeps whatever
        // images it had before.
        if (adObject.getJSONArray("images") != null) {
            List<String> imgList = JacksonUtil.json2List(adObject.getJSONArray("images").toString(), String.class);
            String[] imgs = imgList.toArray(new String[0]);
            model.setImages(imgs);
        }
        model.setCreatedAt(adObject.getCreatedAt());
        return model;
    }

    /**
     * Returns the `state` of each notification in list order. For example, three notifications
     * with states 1000, 2001 and 2002 give [1000, 2001, 2002]. A null list gives null and an empty
     * list gives an empty array.
     */
    public static int[] convertNotification(List<AVObject> avObjects) {
        if (avObjects == null) {
            return null;
        }
        int[] statArray = new int[avObjects.size()];
        int idx = 0;
        for (AVObject obj : avObjects) {
            statArray[idx++] = obj.getInt("state");
        }
        return statArray;
    }

}
