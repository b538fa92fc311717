/*
 * Binds a list of BaseModel items to rows. Each item is either an InnernetCarModel or an
 * OrderModel that carries a car, and every row shows that car in a detail widget. Outside
 * saved-car mode, the car's status picks a section. A failed ad shows its error with edit and
 * delete buttons. An in-sell, released or finished ad shows the order state, the order date, and
 * chat and call buttons aimed at the buyer. Any other status shows neither section. Edit reopens
 * InnerNetPostActivity with the "car_edit" and "from" extras that activity reads, and delete
 * removes the ad on the server before the row goes away.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.Innernet.InnerCarDetailWidget;
import com.jalsaria.cartier.utils.ConnectUtils;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.example.horaceking.datamodel.BaseModel;

import java.io.Serializable;
import java.util.List;

public class InnernetListItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<BaseModel> mListData;
    /**
     * Fixed at construction. When true, getView leaves both status sections as they are.
     */
    private boolean isFav = false;

    /**
     * Holds each row's child views so a recycled row is not searched again with findViewById.
     */
    public static class ViewHolder {
        InnerCarDetailWidget carWidget;
        /*发布状态*/
        TextView errorMsg;
        /*发布失败widget*/
        View errorLayout;
        /*内网成交*/
        View orderLayout;
        TextView orderState;
        TextView orderCreateTime;
    }

    public InnernetListItemAdapter(Context context, List<BaseModel> focusList, boolean isFav) {
        mContext = context;
        mListData = focusList;
        this.isFav = isFav;
    }

    public void setDataList(List<BaseModel> data) {
        this.mListData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it show up in the rows.
     */
    public List<BaseModel> getDataList() {
        return this.mListData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Unlike setDataList, this does not call notifyDataSetChanged, so the caller must do it.
     */
    public void removeItem(int pos) {
        mListData.remove(pos);
    }

    /**
     * Returns a title that fits within 15 minus lettersLabel characters per pass.
     */
    private String cutOutTitle(String titleFull, int lettersLabel) {
        //Also cut out at other parts of Title
        String Title;
        int labelWithTitle = lettersLabel;

        // This check only fails when the title is longer than 15 minus lettersLabel. The next
        // branch then applies only to lengths under 15. Example: lettersLabel 3 and a 14-character
        // title keeps 10 characters plus " ...".
        if (titleFull.length() <= 15 - labelWithTitle)
            return titleFull;
        else if ((15 - labelWithTitle) > titleFull.length() || titleFull.length() < 15)
            Title = titleFull.substring(0, 15 - labelWithTitle - 2) + " ...";
        else {
            // Titles of 15 or more characters are cut to 30. The first 15 characters are kept, and
            // the rest goes through the same rules. Example: lettersLabel 3 and 40 characters
            // gives 15 + cut(15 chars), then 15 + cut(""), so 30 characters in total.
            if (titleFull.length() > 30)
                titleFull = titleFull.substring(0, 30);

            Title = titleFull.substring(0, 15) + cutOutTitle(titleFull.substring(15), labelWithTitle);
        }

        return Title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        InnernetCarModel car;
        final OrderModel order;
        // For an order row the car comes from the order. For a car row order stays null.
        if (mListData.get(position) instanceof InnernetCarModel) {
            car = (InnernetCarModel) mListData.get(position);
            order = null;
        } else {
            order = (OrderModel) mListData.get(position);
            car = order.getCar();
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.innernet_list_item_layout, null);

            holder.carWidget = (InnerCarDetailWidget) convertView.findViewById(R.id.car_detail_widget);
            holder.errorLayout = convertView.findViewById(R.id.failed_layout);
            holder.errorMsg = (TextView) convertView.findViewById(R.id.failed_msg);
            holder.orderLayout = convertView.findViewById(R.id.insell_layout);
            holder.orderCreateTime = (TextView) holder.orderLayout.findViewById(R.id.order_time);
            holder.orderState = (TextView) holder.orderLayout.findViewById(R.id.order_state);
            // Set once when the row is inflated, since it does not depend on the row's item. It
            // only shows a notice dialog.
            holder.orderState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.init(mContext);
                    Dialog dialog = DialogUtil.getWarnDialogWithTitle((Activity) mContext, "如果要操作订单请到“我是卖家：订单详情”中去操作", "温馨提示");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.carWidget.initView(car);

        if (isFav) {

        } else {
            if (IntranetConstant.AD_STATUS_FAILED == car.getStat()) {
                holder.errorLayout.setVisibility(View.VISIBLE);
                holder.orderLayout.setVisibility(View.GONE);

                holder.errorMsg.setText(car.getErrorMsg());

                // Click listeners that use row data are set again on every bind, so a recycled
                // view acts on its current item.
                holder.errorLayout.findViewById(R.id.edit_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reuses the hosting activity's intent, which carries along any
                                // extras it already has.
                                Intent intent = ((BaseActivity) mContext).getIntent();
                                intent.setClass(mContext, InnerNetPostActivity.class);
                                intent.putExtra("car_edit", (Serializable) mListData.get(position));
                                intent.putExtra("from", InnerNetListActivity.class);
                                mContext.startActivity(intent);
                            }
                        });

                final InnernetCarModel model = car;
                final BaseModel item = mListData.get(position);
                holder.errorLayout.findViewById(R.id.delete_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The item is captured at bind time. The row is removed only after
                                // a successful delete.
                                AVOSUtils.deleteAdById((model).getId(), new SaveCallback() {
                                    @Override
                                    public void done(AVException exception) {
                                        if (null == exception) {
                                            mListData.remove(item);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });

            } else if ((IntranetConstant.AD_STATUS_INSELL == car.getStat() || IntranetConstant.AD_STATUS_RELEASEED == car.getStat() || IntranetConstant.AD_STATUS_FINISHED == car.getStat())) {
                holder.errorLayout.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.VISIBLE);

                holder.orderState.setText(order.getOrderDesc());
                holder.orderCreateTime.setText(DateFormatUtil.formart(order.getOrderCreatedAt(), "yyyy年MM月dd日"));
                final OrderModel finalOrder = order;
                final InnernetCarModel model = car;
                holder.orderLayout.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String detail = model.getDetail();
                        // An empty detail or title falls back to the fixed label "车商内网".
                        if (TextUtils.isEmpty(detail)) {
                            detail = "车商内网";
                        }
                        String title = model.getTitle();
                        if (TextUtils.isEmpty(title)) {
                            title = "车商内网";
                        }
                        String imageUrl = "http://file.cdn.example/placeholder.png";
                        // When the car has images, the first image's square_180 URL is used, with
                        // "180x180" replaced by "bd". Otherwise the fixed URL above is used.
                        if (model.getImagesUrlModel().size() > 0) {
                            imageUrl = model.getImagesUrlModel().get(0).square_180.replace("180x180", "bd");
                        }

                        ConnectUtils.startPrivateChat(mContext, title, detail, imageUrl, model.getId(), finalOrder.getBuyerId());
                    }
                });

                holder.orderLayout.findViewById(R.id.tel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes only the buyer id, with no phone number.
                        ConnectUtils.startCallWithoutTel((Activity) mContext, finalOrder.getBuyerId());
                    }
                });
            } else {
                holder.errorLayout.setVisibility(View.GONE);
                holder.orderLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
