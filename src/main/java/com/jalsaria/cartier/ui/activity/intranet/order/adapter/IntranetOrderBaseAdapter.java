/*
 * Base adapter for order lists that holds the hosting activity, the viewer role (userType) and the
 * status the list shows (dataType), and turns order saves into notifications. Subclasses pass a
 * MySaveCallback to each save. On success the callback sends the adapter's dataType and the saved
 * state to the one registered OnOrderStateChangedListener; on failure it shows a toast on mContext
 * and logs the error.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.adapter;

import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;

public abstract class IntranetOrderBaseAdapter extends IntranetListBaseAdapter<OrderModel> {
    public interface OnOrderStateChangedListener {
        void onOrderStateChanged(int dataType, int newState);
    }

    protected BaseActivity mContext;
    /**
     * The constructor always overwrites both defaults, so they never survive construction.
     */
    protected int userType = OrderListActivity.SELLER;
    protected int dataType = IntranetConstant.ORDER_STATUS_WAIT;

    public IntranetOrderBaseAdapter(BaseActivity context, int userType, int dataType){
        super();

        this.userType = userType;
        this.dataType = dataType;
        this.mContext = context;
    }

    //当订单状态发生改变时，调用此方法
    private void notifyStateChanged(int newState) {
        //通知监听者

        if (stateChangedListener != null)
            stateChangedListener.onOrderStateChanged(dataType, newState);

    }

    //维持一个listener
    private OnOrderStateChangedListener stateChangedListener;
    /**
     * Only one listener is kept: a later call replaces it, and null turns notifications off.
     */
    public void setOrderStateChangedListener(OnOrderStateChangedListener l) {
        stateChangedListener = l;
    }

    public void release() {
        this.mContext = null;
    }

    protected class MySaveCallback extends SaveCallback {

        private int newState;

        public MySaveCallback(int state) {
            newState = state;

        }

        /**
         * Runs when the save finishes; a null exception means it succeeded.
         */
        public void done(AVException e) {
            //通知状态改变

            if (e == null) {
                notifyStateChanged(newState);

            } else {
                Toast.makeText(mContext, "操作失败，请稍后重试！", Toast.LENGTH_SHORT)
                        .show();
                Log.i("log_ren", "AVOS SAVECALLBACK: FAILED " + e.getMessage());

            }
        }

    }
}
