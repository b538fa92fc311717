/*
 * Order list adapter whose rows carry action buttons and a countdown, for the ORDER_STATUS_WAIT
 * and ORDER_STATUS_CONFIRM lists. getView fills the row through MyViewHolder, rebinds the button
 * listeners for that row's order, and sets the countdown text and colors. Each button either opens
 * KeFuApplyActivity for a result on the hosting activity, or shows a confirm dialog. The dialog's
 * confirming action sets a new order state on the model and saves it with a MySaveCallback, so the
 * base adapter's listener learns of the change. Which buttons get listeners depends on the fixed
 * dataType and userType pair.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.KeFuApplyActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.activity.intranet.order.viewholder.OrderViewHolder;
import com.jalsaria.cartier.ui.activity.intranet.order.viewholder.OrderViewHolderBtn;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.utils.DateFormatUtil;

import java.util.HashMap;
import java.util.List;

public class WithBtnItemAdapter extends IntranetOrderBaseAdapter {

    public WithBtnItemAdapter(BaseActivity mContext,int userType, int dataType) {
        super(mContext, userType, dataType);
    }

    public WithBtnItemAdapter(BaseActivity mContext, List<OrderModel> data, int userType, int dataType) {
        super(mContext, userType, dataType);
        super.setDataList(data);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder built from it is kept in the tag so recycled
            // rows can reuse it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item_btn, null);
            holder = new MyViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final OrderModel orderModel = datas.get(pos);
        holder.fill(orderModel);
        // Listeners are rebound on every call because a recycled row still holds listeners that
        // captured the previous order.
        setUpButtonClickListener(holder.btnHolder, orderModel);
        TextView tv=(TextView)convertView.findViewById(R.id.order_state_text);
        // The label names a hold time for the WAIT list and a confirm time for every other list.
        if(IntranetConstant.ORDER_STATUS_WAIT==dataType){
            tv.setText("留车时间:");
        }else{
            tv.setText("确认时间:");
        }

        Spanned countDownTxt = null;
        int ddlDay = 0;
        HashMap<String, Object> hm = orderModel.getCar().getMeta();
        // The hold period in days comes from the car's meta map as a string. A missing or
        // non-numeric entry throws NumberFormatException, which is caught and leaves ddlDay at 0.
        // For example, "3" gives 3 days counted from the order's creation.
        try {
            ddlDay = Integer.valueOf((String)hm.get("留车时间"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // CONFIRM lists count 7 days from the order's last update, the same seven days the
        // seller's dialog text states; other lists count ddlDay days from order creation.
        if (dataType == IntranetConstant.ORDER_STATUS_CONFIRM) {
            countDownTxt = DateFormatUtil.computeCountDown(orderModel.getUpdatedAt(), 7);
        } else {
            countDownTxt = DateFormatUtil.computeCountDown(orderModel.getOrderCreatedAt(), ddlDay);
        }
        // A null result from computeCountDown is taken as time used up, so the row switches to the
        // expired colors and text.
        if (countDownTxt != null) {
            holder.adHolder.orderState.setStrokeColor(0xFFFFFFFF);
            holder.adHolder.orderState.setTextColor(0xFFFF7700);
            holder.adHolder.orderState.setText(countDownTxt);
        } else {
            holder.adHolder.orderState.setStrokeColor(0xFFF04A66);
            holder.adHolder.orderState.setTextColor(0xFFF04A66);
            holder.adHolder.orderState.setText("时间已到");
        }

        // While time remains, the seller's first button is hidden.
        if (countDownTxt != null && userType == OrderListActivity.SELLER)
            holder.btnHolder.button1.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Binds clicks for one row. In the WAIT list, button1 opens KeFuApplyActivity for either role,
     * and button2 opens a cancel request for a buyer or a deal confirmation for a seller. In the
     * CONFIRM list only a buyer gets listeners: button2 finishes the trade and button1 opens
     * KeFuApplyActivity. Any other dataType and userType pair sets no listeners here.
     */
    private void setUpButtonClickListener(OrderViewHolderBtn holder, final OrderModel orderModel) {
        final OrderErrorMsgModel errorMsg = orderModel.getErrorOrderMsg();
        final String orderId = orderModel.getOrderId();

        if(IntranetConstant.ORDER_STATUS_WAIT == dataType) {
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("tinglog","onclick");
                    Intent intent = new Intent();
                    intent.setClass(mContext, KeFuApplyActivity.class);
                    intent.putExtra("orderModelId", orderId);
                    // The error message is attached only when the order id is non-null, whether or
                    // not errorMsg itself is null.
                    if(orderId!=null){
                        intent.putExtra("orderModelErrorMsg",errorMsg);
                    }
                    intent.putExtra("applicant", userType == OrderListActivity.SELLER ? "seller" : "buyer");
                    intent.putExtra("userType", userType);
                    // The result returns to the hosting activity under this request code, which
                    // the buyer cancel button and the CONFIRM-list button1 also use.
                    mContext.startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
                }
            });
            if (userType == OrderListActivity.BUYER) {
                holder.button2.setOnClickListener(new View.OnClickListener() {  //申请取消
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, KeFuApplyActivity.class);
                        intent.putExtra("orderModelId", orderId);
                        if(orderModel.getErrorOrderMsg()!=null){
                            intent.putExtra("orderModelErrorMsg", errorMsg);
                        }
                        intent.putExtra("userType", userType);
                        // This launch sends no applicant extra and marks itself with isKefuApply
                        // false.
                        intent.putExtra("isKefuApply", false);
                        mContext.startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
                    }
                });
            } else {
                holder.button2.setOnClickListener(new View.OnClickListener() {  //成交
                    @Override
                    public void onClick(View v) {
                        final Dialog confirmDialog = DialogUtil.getConfirmDialog(
                                mContext,
                                "温馨提示",
                                "申请完成交易后将会进入'待确认状态'，买家有7天时间进行确认或申请客服介入，如果7天内买家无操作将会自动完成交易!",
                                "取消", "确认成交");
                        // The button actions are handed to DialogUtil's setters after the dialog
                        // is built and before it is shown; each click object holds the dialog so
                        // it can dismiss it.
                        DialogUtil.setPositiveButton(new showPositiveClick(confirmDialog));
                        DialogUtil.setNegativeButton(new showNegativeClick(confirmDialog));
                        confirmDialog.show();
                    }

                    class showPositiveClick implements View.OnClickListener {
                        private Dialog dialog;
                        public showPositiveClick( Dialog dialog_) {
                            this.dialog=dialog_;
                        }

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The new state is set on the model first so that changeOrderState
                            // saves it; the callback then reports CONFIRM to the listener.
                            orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CONFIRM);
                            AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_CONFIRM));
                        }

                    }

                    class showNegativeClick implements View.OnClickListener {
                        private Dialog dialog;
                        public showNegativeClick(Dialog dialog_) {
                            this.dialog=dialog_;
                        }
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    }
                });
            }
        } else if (dataType == IntranetConstant.ORDER_STATUS_CONFIRM &&(userType==OrderListActivity.BUYER)) {
            holder.button2.setOnClickListener(new View.OnClickListener() {  //确认交易完成
                @Override
                public void onClick(View v) {
                    final Dialog confirmDialog = DialogUtil.getConfirmDialog(
                            mContext,
                            "温馨提示",
                            "您如果确认交易完成，原先支付的订单将直接支付给卖家",
                            "取消", "确认交易");
                    DialogUtil.setPositiveButton(new showPositiveClick(confirmDialog));
                    DialogUtil.setNegativeButton(new showNegativeClick(confirmDialog));
                    confirmDialog.show();
                }
                class showPositiveClick implements View.OnClickListener {
                    private Dialog dialog;
                    public showPositiveClick( Dialog dialog_) {
                        this.dialog=dialog_;
                    }
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Setting FINISHED before the save is what stores the completion; on
                        // success the listener receives dataType CONFIRM and newState FINISHED.
                        orderModel.setOrderState(IntranetConstant.ORDER_STATUS_FINISHED);
                        AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_FINISHED));
                    }
                }
                class showNegativeClick implements View.OnClickListener {
                    private Dialog dialog;
                    public showNegativeClick(Dialog dialog_) {
                        this.dialog=dialog_;
                    }
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
            });
            holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("tinglog","onclick");
                Intent intent = new Intent();
                intent.setClass(mContext, KeFuApplyActivity.class);
                // Reads the id and error message from the model at click time, rather than from
                // values captured at bind time.
                intent.putExtra("orderModelId", orderModel.getOrderId());
                if( orderModel.getOrderId()!=null){
                    intent.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
                }
                intent.putExtra("applicant", userType == OrderListActivity.SELLER ? "seller" : "buyer");
                intent.putExtra("userType", userType);
                mContext.startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
            }
        });
        }
    }

    /**
     * Pairs the shared order row holder with the button holder, both built from the same row view;
     * the button holder also gets the adapter's userType and dataType.
     */
    private class MyViewHolder {
        public OrderViewHolder adHolder = new OrderViewHolder();
        public OrderViewHolderBtn btnHolder = new OrderViewHolderBtn();

        public void init(View wholeView) {
            adHolder.init(wholeView);
            btnHolder.init(wholeView, userType, dataType);
        }

        public void fill(OrderModel orderModel) {
            adHolder.fill(orderModel, dataType, mContext);
            btnHolder.fill(orderModel,dataType, userType);
        }
    }
}
