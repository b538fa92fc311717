/*
 * List adapter that draws each order with the plain order row layout and no action buttons,
 * reusing recycled rows through an OrderViewHolder kept in the view's tag.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.order.viewholder.OrderViewHolder;

import java.util.List;

/**
 * this adapter is for orders which should not contain any button / text
 */
public class NormalItemAdapter extends IntranetOrderBaseAdapter {

    public NormalItemAdapter(BaseActivity context, int userType, int dataType) {
        super(context,userType,dataType);
    }

    /**
     * Same as the three-argument form, then hands the list to the base adapter's setDataList.
     */
    public NormalItemAdapter(BaseActivity context, List<OrderModel> data, int userType, int dataType) {
        super(context,userType,dataType);
        super.setDataList(data);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder attached only when no recycled view is given;
        // otherwise the holder stored in the tag is reused.
        OrderViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.order_list_item_ad, null);
            holder = new OrderViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        OrderModel order = datas.get(pos);
        holder.fill(order, this.dataType, mContext);
        return convertView;
    }

}
