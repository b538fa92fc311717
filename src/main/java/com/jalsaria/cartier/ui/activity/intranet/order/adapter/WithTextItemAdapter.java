/*
 * Order list adapter whose rows carry a text area and two buttons, and in the ORDER_STATUS_CANCEL
 * list lets a seller refuse or agree to a pending cancel. getView fills every row through
 * MyViewHolder, but it sets the pending label, the apply time label and the button listeners only
 * in that list. Each seller button opens a confirm dialog. The confirming action sets the canceled
 * flag on the order's error message, moves the order to a new state and saves it with the base
 * adapter's MySaveCallback, so the listener learns of the change.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.activity.intranet.order.viewholder.OrderViewHolder;
import com.jalsaria.cartier.ui.activity.intranet.order.viewholder.OrderViewHolderText;
import com.jalsaria.cartier.ui.widget.DialogUtil;

import java.util.List;

public class WithTextItemAdapter extends IntranetOrderBaseAdapter {

    public WithTextItemAdapter(BaseActivity mContext,int userType, int dataType) {
        super(mContext, userType, dataType);
    }

    public WithTextItemAdapter(BaseActivity mContext, List<OrderModel> data, int userType, int dataType) {
        super(mContext, userType, dataType);
        super.setDataList(data);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        if (convertView == null) {
            // The holder is made once per inflated row and kept in its tag; recycled rows reuse
            // it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item_text, null);
            holder = new MyViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final OrderModel orderModel = datas.get(pos);
        holder.fill(orderModel);
        //设置订单状态
        if(dataType==IntranetConstant.ORDER_STATUS_CANCEL){
            holder.adHolder.orderState.setText("待处理");
            holder.textHolder.applyTime.setText("申请时间：   "); ;
            // Listeners are rebound for each row so that a recycled view acts on the order it now
            // shows.
            setUpButtonClickListener(holder.textHolder, orderModel);
        }

        return convertView;
    }

    /**
     * Only a seller gets buttons: button1 refuses and button2 agrees. For a buyer nothing is
     * changed here, so the buttons keep whatever textHolder.fill gave them.
     */
    public void setUpButtonClickListener(final OrderViewHolderText holder, final OrderModel orderModel){
        if(userType==OrderListActivity.SELLER){
            holder.button1.setText("无情拒绝");
            holder.button1.setVisibility(View.VISIBLE);
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialogRefuse = DialogUtil.getConfirmDialog(mContext,
                                                            "温馨提示",
                            "买卖不成人情在，广结善缘是生意红火的坚实基础，请谨慎选择!(如拒绝，订单将回到待成交状态)",
                                                            "无情拒绝", "取消");
                    // The refuse action goes to the negative setter and the plain dismiss to the
                    // positive one, and the refuse label is passed before the cancel label; the
                    // agree dialog reverses both orders.
                    DialogUtil.setNegativeButton(new showNegativeClick(dialogRefuse,orderModel));
                    DialogUtil.setPositiveButton(new showPositiveClick(dialogRefuse));
                    dialogRefuse.show();
                }

                class showNegativeClick implements View.OnClickListener {
                    private Dialog dialog;
                    private OrderModel orderModel;
                    public showNegativeClick( Dialog dialog_,OrderModel orderModel) {
                        this.dialog=dialog_;
                        this.orderModel=orderModel;
                    }
                    @Override
                    public void onClick(View view) {
                        //取消为true 不取消为false
                        OrderErrorMsgModel err = orderModel.getErrorOrderMsg();
                        // An order with no error message gets a new one so the canceled flag has
                        // somewhere to be stored.
                        if(err==null){
                            err = new OrderErrorMsgModel();
                        }
                        err.setCanceled(false);
                        orderModel.setErrorOrderMsg(err );
                        // Refusing puts the order back in WAIT and saves it; on success the
                        // listener receives dataType CANCEL and newState WAIT.
                        orderModel.setOrderState(IntranetConstant.ORDER_STATUS_WAIT);
                        AVOSUtils.changeOrderState(orderModel, new MySaveCallback(IntranetConstant.ORDER_STATUS_WAIT));
                        dialog.dismiss();
                    }

                }

                class showPositiveClick implements View.OnClickListener {
                    private Dialog dialog;

                    public showPositiveClick(Dialog dialog_) {
                        this.dialog=dialog_;
                    }
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                }
            });
            holder.button2.setText("同意申请");
            holder.button2.setVisibility(View.VISIBLE);
            // Both dialogs build their click objects on each click, each holding the dialog it
            // dismisses and, for the state-changing one, this row's order.
            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = DialogUtil.getConfirmDialog(mContext,
                            "温馨提示",
                            "您如果同意了买家的取消订单请求，原先支付的定金将退还给买家！信息释放会内网",
                                                "取消", "同意申请");
                    DialogUtil.setNegativeButton(new showNegativeClick(dialog));
                    DialogUtil.setPositiveButton(new showPositiveClick(dialog,orderModel));
                    dialog.show();
                }

                class showNegativeClick implements View.OnClickListener {
                    private Dialog dialog;

                    public showNegativeClick(Dialog dialog_) {
                        this.dialog=dialog_;
                    }

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                }

                class showPositiveClick implements View.OnClickListener {
                    private Dialog dialog;
                    private OrderModel orderModel;

                    public showPositiveClick(Dialog dialog_,OrderModel orderModel) {
                        this.dialog=dialog_;
                        this.orderModel=orderModel;
                    }

                    @Override
                    public void onClick(View view) {
                        //取消为true 不取消为false
                        OrderErrorMsgModel err = orderModel.getErrorOrderMsg();
                        if(err==null){
                            err = new OrderErrorMsgModel();
                        }
                        // Agreeing marks the error message canceled and moves the order to
                        // CANCELED. For example, a row in the CANCEL list saved here reports
                        // dataType CANCEL and newState CANCELED to the listener.
                        err.setCanceled(true);
                        orderModel.setErrorOrderMsg(err);
                        orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CANCELED);
                        AVOSUtils.changeOrderState(orderModel,new MySaveCallback(IntranetConstant.ORDER_STATUS_CANCELED));
                        dialog.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Pairs the shared order row holder with the text holder over the same row view; the text
     * holder also gets userType and dataType at init and at fill.
     */
    private class MyViewHolder {
        public OrderViewHolder adHolder = new OrderViewHolder();
        public OrderViewHolderText  textHolder = new OrderViewHolderText();

        public void init(View wholeView) {
            adHolder.init(wholeView);
            textHolder.init(wholeView,userType, dataType);
        }

        public void fill(OrderModel orderModel) {
            adHolder.fill(orderModel,dataType, mContext);
            textHolder.fill(orderModel,dataType, userType);
        }
    }
}
