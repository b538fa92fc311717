/*
 * Base adapter that keeps its rows in a list and answers count, item and position-as-id from it,
 * leaving getView to subclasses.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the rows in datas; subclasses build the row views.
 */
public abstract class IntranetListBaseAdapter<T> extends BaseAdapter {

    protected List<T> datas = new ArrayList<T>();

    public void setDataList(List<T> data) {
        // A null list is replaced by an empty one, so getCount never meets null. No
        // notifyDataSetChanged is sent here, so callers must send it.
        datas = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
