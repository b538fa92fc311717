/*
 * Binds a list of car orders to list rows and wires each row's actions for the side viewing it,
 * seller or buyer. The adapter shows one order status at a time: setType maps that status to one
 * of three row kinds, and getView inflates a row of that kind, fills the shared fields, then lets
 * setUpViewWithDataType pick labels, colours and buttons. Buttons either open OrderDetailActivity
 * or KeFuApplyActivity for a result, or confirm in a dialog, change the order's state and save it
 * through AVOSUtils. A successful save reports the adapter's status and the new one to the
 * registered OnOrderStateChangedListener.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.StyleableRCTextView;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.example.horaceking.datamodel.BaseModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Rows read from this adapter-owned list; the constructor and setDataList clear it and refill
     * it with the caller's OrderModel references.
     */
    private List<OrderModel> orderModelList = new ArrayList<OrderModel>();
    private Context mContext;
    /**
     * The three row kinds; generateHolderWithType switches on these values, and getViewTypeCount
     * must stay equal to their count.
     */
    private final int viewTypeNormal    = 0;
    private final int viewTypeWithBtn   = 1;
    private final int viewTypeWithText  = 2;
    /**
     * One row kind for every position, derived from dataType by setType; it is never set per item.
     */
    private int viewType = 0;
    /**
     * Decides which buttons a row offers and which role name goes to KeFuApplyActivity; compared
     * against OrderListActivity.BUYER and SELLER.
     */
    private int userType = OrderListActivity.SELLER; //SELLER or BUYER
    /**
     * The order status the whole list is showing; it drives setType, setUpViewWithDataType and the
     * oldState reported to the listener.
     */
    private int dataType = IntranetConstant.ORDER_STATUS_WAIT;  //选择不同内容

    /**
     * Single listener, replaced by each setOrderStateChangedListener call; null means save results
     * are only toasted on failure.
     */
    private OnOrderStateChangedListener  stateChangedListener;

    public OrderListAdapter(Context context,
                            List<BaseModel> list, int userType, int type){
        mContext = context;
        orderModelList.clear();
        // Copies only when the first element is an OrderModel, so a null, empty or differently
        // typed list leaves the adapter empty instead of failing on a cast.
        if (list != null && list.size() > 0 && list.get(0) instanceof OrderModel) {
            for (BaseModel model : list) {
                orderModelList.add((OrderModel)model);
            }
        }
        this.userType = userType;
        this.dataType = type;
        // Computes viewType from the status; without this call every row would use the default
        // kind 0 whatever the status.
        setType(type, userType);
    }

    /**
     * Expects a non-null list whose elements are all OrderModel, since each is cast without the
     * check the constructor makes; the caller still has to notify the list view to redraw.
     */
    public void setDataList(List<BaseModel> list){
        orderModelList.clear();
        for(BaseModel model: list){
            orderModelList.add((OrderModel)model);
        }

    }

    /**
     * Maps a status to a row kind: WAIT or CONFIRM get buttons and a countdown, CANCELED or
     * FINISHED get the plain row, and any other status, such as CANCEL or FAILED, gets the extra
     * text block.
     */
    public void setType(int type, int userType){
        this.dataType = type;
        this.userType = userType;
        if(type == IntranetConstant.ORDER_STATUS_WAIT
            || type == IntranetConstant.ORDER_STATUS_CONFIRM){ //可跳转到客服
            viewType = viewTypeWithBtn;
        } else if(type == IntranetConstant.ORDER_STATUS_CANCELED
                    || type == IntranetConstant.ORDER_STATUS_FINISHED){
            viewType = viewTypeNormal;
        }  else {
            viewType = viewTypeWithText;
        }
    }

    @Override
    public int getCount() {
        return orderModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same kind, so the list recycles only rows built for the
        // current kind, which the ButtonViewHolder and TextViewHolder casts in getView depend on.
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three row kinds so each keeps its own recycle pool.
        return 3;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        // Fills one row in a fixed order: holder and status-specific setup first, then shared
        // texts, image, prices and countdown or status text, then the extra text block; later
        // steps overwrite texts set earlier.
        final OrderModel orderModel = orderModelList.get(pos);
        ViewHolder viewHolder;
        View wholeView;
        // A fresh row gets a holder of the current kind, which also reveals that kind's sub-layout
        // once; a recycled row reuses the holder stored in its tag.
        if(v == null){
            wholeView = LayoutInflater.from(mContext).inflate(R.layout.order_item_layout, null);
            viewHolder = generateHolderWithType(getItemViewType(pos), wholeView);
            // Set here rather than in generateHolderWithType, but still once per inflated row, so
            // every holder kind has it.
            viewHolder.orderDetailLayout = (RelativeLayout)wholeView.findViewById(R.id.order_detail_layout);
            wholeView.setTag(viewHolder);
        } else {
            wholeView = v;
            viewHolder =(ViewHolder)v.getTag();
        }

        // Keeps the holder's recorded status in line with the adapter's; nothing else in this
        // adapter reads it.
        if(viewHolder.dataType != dataType) viewHolder.dataType = dataType;
        // Must run before the texts below, because it writes placeholder text into apply_time that
        // the CANCEL branch further down replaces.
        setUpViewWithDataType(viewHolder, wholeView, orderModel);
        viewHolder.orderTime.setText("下单时间："+ DateFormatUtil.formart(orderModel.getOrderCreatedAt(), "Ls"));
        viewHolder.orderNum.setText("订单编号："+orderModel.getOrderIdLabel());

        // Uses the small version of the first car image; a car with no images gets the default
        // drawable directly.
        if(orderModel.getCar().getImagesUrlModel() != null
                && orderModel.getCar().getImagesUrlModel().size() > 0){
            String url = orderModel.getCar().getImagesUrlModel().get(0).small;
            // The listener swaps in the default drawable while loading and on failure, so a
            // recycled row never shows the previous order's picture.
            ImageLoader.getInstance().displayImage(url, viewHolder.orderImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    ((ImageView) view).setImageResource(R.drawable.default_image);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.default_image);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ((ImageView) view).setImageBitmap(bitmap);
                    // Once the bitmap is in place the view's background is cleared so it does not
                    // show around the image.
                    view.setBackgroundResource(android.R.color.transparent);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            viewHolder.orderImage.setImageResource(R.drawable.default_image);
        }

        // The whole detail area opens OrderDetailActivity for this order; mContext must be a
        // BaseActivity, and the result returns to it under the cancel-or-kefu request code.
        viewHolder.orderDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("intent_key", orderModel);
                ((BaseActivity)mContext).startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
            }
        });

        viewHolder.orderTitle.setText(orderModel.getCar().getTitle());
        viewHolder.orderPrice.setText(orderModel.getCar().getPrice());
        //判断是否带“过户费”
        HashMap<String, Object> functionMap = orderModel.getCar().getMeta();
        // The transfer-fee label shows only when the meta entry equals that exact literal; a
        // missing entry or any other value hides it.
        if(!"不包含".equals(functionMap.get("承担过户费"))){
            viewHolder.guohuFee.setVisibility(View.GONE);
        } else {
            viewHolder.guohuFee.setVisibility(View.VISIBLE);
        }

        // Stays 0 when the meta value is missing or not a whole number, since Integer.valueOf
        // throws NumberFormatException for both, which is caught.
        int keepcarTime = 0;
        try{
            keepcarTime = Integer.valueOf((String)functionMap.get("留车时间"));
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        // Rows with buttons show a countdown instead of a status; other kinds fall to the status
        // text lookup.
        if(viewType == viewTypeWithBtn){
            Spanned countDownTime;
            // CONFIRM counts 7 from the last update, WAIT counts the parsed hold time from order
            // creation; a null result means the period has run out and the row shows a red time-up
            // message.
            if(dataType == IntranetConstant.ORDER_STATUS_CONFIRM){
                // 若是已完成订单申请，则倒计时间是7天
                countDownTime = DateFormatUtil.computeCountDown(orderModel.getUpdatedAt(), 7);
            } else {
                countDownTime = DateFormatUtil.computeCountDown(orderModel.getOrderCreatedAt(), keepcarTime);
            }
            if(countDownTime != null) {
                viewHolder.orderState.setStrokeColor(0xffffffff);
                viewHolder.orderState.setTextColor(0xffff7700);
                viewHolder.orderState.setText(countDownTime);
            } else {
                viewHolder.orderState.setStrokeColor(0xfff04a66);
                viewHolder.orderState.setTextColor(0xfff04a66);
                viewHolder.orderState.setText("时间已到");
            }
            ButtonViewHolder buttonViewHolder = (ButtonViewHolder)viewHolder;
            // Puts the deposit from the car's meta in a larger font, followed by the currency
            // unit.
            buttonViewHolder.dingjin.setText(Html.fromHtml("<big>"+functionMap.get("定金")+"</big>元"));

            //".kefu_btn"的layout显示调整
            RelativeLayout.LayoutParams kefuRLparams = (RelativeLayout.LayoutParams)wholeView.findViewById(R.id.kefu_btn).getLayoutParams();
            // In WAIT rows the kefu button moves to the right edge when the finish button is
            // hidden, and the rule is set back to 0 otherwise, because a recycled row keeps the
            // layout params from its previous order.
            if(dataType == IntranetConstant.ORDER_STATUS_WAIT){ //若为已下单状态
                // The hidden-finish layout applies only when the buyer is viewing an order whose
                // error message says a cancel was requested.
                if(orderModel.getErrorOrderMsg()!= null
                        && orderModel.getErrorOrderMsg().isAskCancel() //请求取消
                        && userType == OrderListActivity.BUYER){ //买家己经申请取消
                    wholeView.findViewById(R.id.finish_btn).setVisibility(View.GONE);
                    kefuRLparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    wholeView.findViewById(R.id.kefu_btn).setLayoutParams(kefuRLparams);
                    wholeView.findViewById(R.id.already_canceled_text).setVisibility(View.VISIBLE);
                } else {
                    wholeView.findViewById(R.id.finish_btn).setVisibility(View.VISIBLE);
                    kefuRLparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    wholeView.findViewById(R.id.kefu_btn).setLayoutParams(kefuRLparams);
                    wholeView.findViewById(R.id.kefu_btn).setVisibility(View.VISIBLE);
                    wholeView.findViewById(R.id.already_canceled_text).setVisibility(View.GONE);
                }

                // Runs after the visibility reset above, so while the hold time is still counting
                // down a seller never sees the kefu button.
                if(countDownTime != null && userType == OrderListActivity.SELLER){ //留车时间未到时，卖家端不允许申请客服介入
                    wholeView.findViewById(R.id.kefu_btn).setVisibility(View.GONE);
                }
            }
        } else {
            // Status text comes from the order's own state through STATUS_MAP; a state missing
            // from the map gives null text.
            viewHolder.orderState.setText(IntranetConstant.STATUS_MAP.get(orderModel.getOrderState()));
        };

        // Only text rows hold the extra fields, so the cast is safe only in this branch.
        if(viewType == viewTypeWithText){
            TextViewHolder textViewHolder = (TextViewHolder)viewHolder;
            TextView reasonText = textViewHolder.applyTime;
            final OrderErrorMsgModel errorMsg = orderModel.getErrorOrderMsg();
            // CANCEL rows reuse the apply-time field for the request time, taken from the order's
            // last update, and force the state to a pending label.
            if(dataType == IntranetConstant.ORDER_STATUS_CANCEL) {
                reasonText.setText("申请时间：  "+ DateFormatUtil.formart(orderModel.getUpdatedAt(),"yyyy-MM-dd HH:mm:ss"));
                viewHolder.orderState.setText("待处理");
                if (errorMsg != null) {
                    textViewHolder.applyReason.setText("申请原因：  "+errorMsg.getCancelReason());
                }
            } else if(dataType == IntranetConstant.ORDER_STATUS_FAILED) {
                TextViewHolder textViewH = (TextViewHolder) viewHolder;
                if (errorMsg != null) {
                    // myRole is the value an applicant field holds, while identity is the label
                    // shown; both come from userType.
                    String myRole = null;
                    if (userType == OrderListActivity.BUYER) {
                        myRole = "buyer";
                    } else {
                        myRole = "seller";
                    }
                    String identity = null;
                    if (userType == OrderListActivity.BUYER) {
                        identity = "买家";
                    } else {
                        identity = "卖家";
                    }

                    // The applicant is the role that applied ("buyer" or "seller"), compared with
                    // the side viewing the list.
                    if(myRole.equals(errorMsg.getApplicant())){ //确认完成订单申请人是自己，则显示为“我（买家/卖家）”
                        textViewH.applyTime.setText("申请人：  " + "我（" + identity + "）");
                    } else{
                        // When the viewer is not the applicant, any applicant value other than
                        // "buyer", including null, is shown as the seller.
                        textViewH.applyTime.setText("申请人：  " + ("buyer".equals(errorMsg.getApplicant()) ? "买家" : "卖家"));
                    }

                    textViewH.kefuResult.setText("客服介入调查结果：  " + errorMsg.getResult());
                    textViewH.applyReason.setText("申请原因：   " + errorMsg.getReason());
                    textViewH.applyDesc.setText("申请描述：   " + errorMsg.getDesc());
                }
            }
        }
        return wholeView;
    }

    /**
     * Sets the row's state label, colours, button visibility and click handlers for dataType and
     * userType; every branch resets what it shows because rows are recycled with their previous
     * order's settings.
     */
    private void setUpViewWithDataType(ViewHolder viewHolder, View view, final OrderModel orderModel){
        // Texts set here are placeholders that getView may overwrite afterwards.
        TextView stateTextView = (TextView) view.findViewById(R.id.order_state_text);
        final StyleableRCTextView mRoundTextBtn = (StyleableRCTextView) view.findViewById(R.id.finish_btn);
        // WAIT: both sides get the kefu button; the buyer's second button asks to cancel, the
        // seller's asks to finish.
        if(IntranetConstant.ORDER_STATUS_WAIT == dataType){
            stateTextView.setText("留车时间:");
            viewHolder.orderState.setTextColor(0xffff7700);
            mRoundTextBtn.setVisibility(View.VISIBLE);
            view.findViewById(R.id.kefu_btn).setVisibility(View.VISIBLE);

            // Opens KeFuApplyActivity with the order id, the role name of the viewing side as
            // applicant, and userType, for a result in the host activity.
            view.findViewById(R.id.kefu_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("tinglog", "onclick");
                    Intent intent = new Intent();
                    intent.setClass(mContext, KeFuApplyActivity.class);
                    intent.putExtra("orderModelId", orderModel.getOrderId());
                    if(orderModel.getOrderId() != null) {
                        intent.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
                    }
                    intent.putExtra("applicant",
                            (userType == OrderListActivity.SELLER) ? "seller" : "buyer"); //申请人
                    intent.putExtra("userType", userType);
                    ((Activity)mContext).startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
                }
            });

            // Buyer's cancel request opens the same activity without an applicant extra and with
            // isKefuApply false, so that activity can tell the two requests apart.
            if(userType == OrderListActivity.BUYER){ //买家端，申请取消交易
                mRoundTextBtn.setStrokeColor(0xff666666);
                mRoundTextBtn.setBackgroundColor(0xffd9dfe5);
                mRoundTextBtn.setTextColor(0xff333333);
                mRoundTextBtn.setText("申请取消交易");

                // Listeners are set on every bind, replacing whatever a recycled row had, so each
                // click acts on this row's order.
                mRoundTextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, KeFuApplyActivity.class);
                        intent.putExtra("orderModelId", orderModel.getOrderId());
                        if (orderModel.getErrorOrderMsg() != null) {
                            intent.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
                        }
                        intent.putExtra("userType", userType);
                        intent.putExtra("isKefuApply", false); //非客服申请
                        ((Activity)mContext).startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
                    }
                });

            } else { //卖家端，申请完成交易
                mRoundTextBtn.setStrokeColor(0xffff7700);
                mRoundTextBtn.setBackgroundColor(0xffff7700);
                mRoundTextBtn.setTextColor(0xffffffff);
                mRoundTextBtn.setText("申请完成交易");

                // The seller confirms in a dialog before the order moves to CONFIRM; the static
                // DialogUtil setters follow getConfirmDialog, as for every dialog here.
                mRoundTextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog confirmDialog = DialogUtil.getConfirmDialog(mContext, "温馨提示",
                                "申请完成交易后将会进入'待确认状态'，买家有7天时间进行确认或申请客服介入，如果7天内买家无操作将会自动完成交易!",
                                "取消", "确认成交");
                        DialogUtil.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                // The in-memory order takes the new state before saving, and the
                                // callback alone decides whether the listener hears of it.
                                orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CONFIRM);
                                AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_CONFIRM));
                            }
                        });
                        DialogUtil.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();

                    }
                });
            }
        }else if(IntranetConstant.ORDER_STATUS_CONFIRM == dataType){
            // CONFIRM: the cancelled notice is hidden and the kefu button's right-edge rule is
            // cleared, since this row may come from a WAIT row where both were set.
            stateTextView.setText("确认时间:");
            view.findViewById(R.id.already_canceled_text).setVisibility(View.GONE);
            RelativeLayout.LayoutParams kefuParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.kefu_btn).getLayoutParams();
            kefuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            view.findViewById(R.id.kefu_btn).setLayoutParams(kefuParams);
            viewHolder.orderState.setTextColor(0xffff7700);
            // Only the buyer can act on a confirm request: confirm the finish, moving the order to
            // FINISHED, or ask kefu to step in; the seller sees neither button.
            if(userType == OrderListActivity.BUYER) { //买家端

                view.findViewById(R.id.finish_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.kefu_btn).setVisibility(View.VISIBLE);

                mRoundTextBtn.setStrokeColor(0xffff7700);
                mRoundTextBtn.setBackgroundColor(0xffff7700);
                mRoundTextBtn.setTextColor(0xffffffff);
                mRoundTextBtn.setText("确认完成交易");
                mRoundTextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog confirmDialog = DialogUtil.getConfirmDialog(mContext, "温馨提示",
                                "您如果确认交易完成，原先支付的订单将直接支付给卖家",
                                "取消", "确认交易");
                        DialogUtil.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                orderModel.setOrderState(IntranetConstant.ORDER_STATUS_FINISHED);
                                AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_FINISHED));
                            }
                        });
                        DialogUtil.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                });

                //客服申请按钮
                view.findViewById(R.id.kefu_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("tinglog", "onclick");
                        Intent intent = new Intent();
                        intent.setClass(mContext, KeFuApplyActivity.class);
                        intent.putExtra("orderModelId", orderModel.getOrderId());
                        if(orderModel.getOrderId() != null) {
                            intent.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
                        }
                        intent.putExtra("applicant",
                                (userType == OrderListActivity.SELLER) ? "seller" : "buyer"); //申请人
                        intent.putExtra("userType", userType);
                        ((Activity)mContext).startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
                    }
                });
            } else { //卖家端
                view.findViewById(R.id.finish_btn).setVisibility(View.GONE);
                view.findViewById(R.id.kefu_btn).setVisibility(View.GONE);
            }

        }else if(IntranetConstant.ORDER_STATUS_CANCEL == dataType){
            ((TextViewHolder) viewHolder).kefuResult.setVisibility(View.GONE);
            ((TextViewHolder) viewHolder).applyDesc.setVisibility(View.GONE);
            // CANCEL: a buyer gets no buttons; a seller can refuse or accept the buyer's request.
            if(userType == OrderListActivity.BUYER){ //买家，无显示
                view.findViewById(R.id.button_layout).setVisibility(View.GONE);
            } else { //卖家
                view.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
                // The kefu button is relabelled as the refuse button for this status.
                StyleableRCTextView midCornerButton = (StyleableRCTextView) view.findViewById(R.id.kefu_btn);
                midCornerButton.setText("无情拒绝");
                midCornerButton.setVisibility(View.VISIBLE);
                midCornerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Here the refuse label fills the slot the other dialogs use for cancel,
                        // so the refuse action sits on setNegativeButton and the positive button
                        // only dismisses.
                        final Dialog dialogRefuse = DialogUtil.getConfirmDialog(mContext, "温馨提示",
                                "买卖不成人情在，广结善缘是生意红火的坚实基础，请谨慎选择!(如拒绝，订单将回到待成交状态)",
                                "无情拒绝","取消");
                        DialogUtil.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Refusing marks the request not cancelled, creating an error
                                // message if the order has none, and sends the order back to WAIT.
                                OrderErrorMsgModel errorMsg = orderModel.getErrorOrderMsg();
                                if (errorMsg == null) {
                                    errorMsg = new OrderErrorMsgModel();
                                }
                                errorMsg.setCanceled(false);
                                orderModel.setErrorOrderMsg(errorMsg);
                                orderModel.setOrderState(IntranetConstant.ORDER_STATUS_WAIT);
                                AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_WAIT));
                                dialogRefuse.dismiss();
                            }
                        });
                        DialogUtil.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogRefuse.dismiss();
                            }
                        });
                        dialogRefuse.show();
                    }
                });
                // The finish button becomes the accept button; accepting marks the request
                // cancelled and moves the order to CANCELED.
                StyleableRCTextView leftCornerButton = (StyleableRCTextView) view.findViewById(R.id.finish_btn);
                leftCornerButton.setText("同意申请");
                leftCornerButton.setVisibility(View.VISIBLE);
                leftCornerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = DialogUtil.getConfirmDialog(
                                mContext,
                                "温馨提示",
                                "您如果同意了买家的取消订单请求，原先支付的定金将退还给买家！信息释放会内网",
                                "取消",
                                "同意申请");
                        DialogUtil.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        DialogUtil.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                OrderErrorMsgModel errorMsg = orderModel.getErrorOrderMsg();
                                if (errorMsg == null) {
                                    errorMsg = new OrderErrorMsgModel();
                                }
                                errorMsg.setCanceled(true);
                                orderModel.setErrorOrderMsg(errorMsg);
                                orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CANCELED);
                                AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_CANCELED));
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });
            }
            // Placeholder text only; getView writes the real request time into this field after
            // this method returns.
            TextView hideFinishTime = (TextView) view.findViewById(R.id.apply_time);
            hideFinishTime.setText("申请时间：   ");
            stateTextView.setText("订单状态:");
            viewHolder.orderState.setTextColor(0xfff04a66);
        }else if(IntranetConstant.ORDER_STATUS_FAILED == dataType){
            ((TextViewHolder) viewHolder).kefuResult.setVisibility(View.VISIBLE);
            ((TextViewHolder) viewHolder).applyDesc.setVisibility(View.VISIBLE);
            // FAILED rows have no actions on either side; kefuResult and applyDesc are shown again
            // because CANCEL rows, which share this row kind, hide them.
            view.findViewById(R.id.button_layout).setVisibility(View.GONE);  //无判断条件，买家卖家都一样
            stateTextView.setText("订单状态:");
            viewHolder.orderState.setTextColor(0xffff7700);
        }else if(IntranetConstant.ORDER_STATUS_CANCELED == dataType){
            // Cancelled orders show their status in a dark grey and add no buttons.
            stateTextView.setText("订单状态:");
            viewHolder.orderState.setTextColor(0xff333333);
        }else{
            // Any remaining status, such as finished, shows its status in green.
            stateTextView.setText("订单状态:");
            viewHolder.orderState.setTextColor(0xff83d253);
        }
    }

    /**
     * Fills the fields of a holder for the given kind; type always comes from getItemViewType, one
     * of the three constants, and a value outside them would leave the holder null.
     */
    public ViewHolder generateHolderWithType(int type, View view){
        ViewHolder viewHolder = null;
        switch (type){
            case viewTypeNormal:
                viewHolder = new ViewHolder();
                break;
            case viewTypeWithText:
                // Reveals the text block only in rows inflated as text rows; rows of other kinds
                // keep it in the layout's default state.
                view.findViewById(R.id.with_text_layout).setVisibility(View.VISIBLE);
                TextViewHolder textViewHolder = new TextViewHolder();
                textViewHolder.applyDesc = (TextView)view.findViewById(R.id.apply_desc);
                textViewHolder.applyReason = (TextView)view.findViewById(R.id.apply_reason);
                textViewHolder.kefuResult = (TextView)view.findViewById(R.id.kefu_result);
                textViewHolder.applyTime = (TextView)view.findViewById(R.id.apply_time);
                viewHolder = textViewHolder;
                break;
            case viewTypeWithBtn:
                view.findViewById(R.id.with_btn_layout).setVisibility(View.VISIBLE);
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder();
                buttonViewHolder.dingjin = (TextView)view.findViewById(R.id.dingjin);
                viewHolder = buttonViewHolder;
                break;
        }
        // Fields shared by all kinds are looked up after the switch, so each subclass gets them
        // too.
        viewHolder.orderNum = (TextView)view.findViewById(R.id.order_id);
        viewHolder.orderTime = (TextView)view.findViewById(R.id.order_date);
        viewHolder.orderImage = (ImageView)view.findViewById(R.id.car_image);
        viewHolder.orderTitle = (TextView)view.findViewById(R.id.car_title);
        viewHolder.orderPrice = (TextView)view.findViewById(R.id.car_price);
        viewHolder.guohuFee = (TextView)view.findViewById(R.id.guohu);
        viewHolder.orderState = (StyleableRCTextView) view.findViewById(R.id.order_state);
        viewHolder.dataType = dataType;
        return viewHolder;
    }

    /**
     * Caches a row's view lookups in its tag so recycled rows skip findViewById for these fields.
     */
    private class ViewHolder{
        public int dataType;
        public TextView orderNum;
        public TextView orderTime;
        public ImageView orderImage;
        public TextView orderTitle;
        public TextView orderPrice;
        public TextView guohuFee;
        public StyleableRCTextView orderState;
        public RelativeLayout orderDetailLayout;
    }

    /**
     * Button rows add the deposit field.
     */
    private class ButtonViewHolder extends ViewHolder{
        public TextView dingjin;
    }

    /**
     * Text rows add the kefu result, reason, description and apply time fields, which CANCEL and
     * FAILED fill differently.
     */
    private class TextViewHolder  extends ViewHolder{
        public TextView kefuResult;
        public TextView applyReason;
        public TextView applyDesc;
        public TextView applyTime;
    }

    /**
     * Remembers the state being saved so a successful save can report it; a failed save only shows
     * a toast and logs the error message.
     */
    private class MySaveCallback extends SaveCallback {
        private int newState;

        public MySaveCallback(int newState) {
            this.newState = newState;
        }

        @Override
        public void done(AVException e) {
            if (e == null) {
                notifyStateChanged(newState);
            } else {
                Toast.makeText(mContext, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                Log.i("log_ren", "AVOS SAVECALLBACK: FAILED " + e.getMessage());
            }
        }
    }

    /**
     * Receives the adapter's status as oldState and the saved state as newState after each
     * successful save from a row button.
     */
    public interface OnOrderStateChangedListener {
        public void onOrderStateChanged(int oldState, int newState);
    }

    /**
     * oldState is read from dataType when the save completes, so a setType call made meanwhile
     * changes what the listener receives.
     */
    private void notifyStateChanged(int newState) {
        if (stateChangedListener != null) {
            stateChangedListener.onOrderStateChanged(dataType, newState);
        }
    }

    public void setOrderStateChangedListener(OnOrderStateChangedListener listener) {
        stateChangedListener = listener;
    }
}
