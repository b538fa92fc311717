/*
 * A LinearLayout that inflates its detail layout into itself and keeps a reference to the inner
 * linear layout found by id.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalsaria.cartier.R;

import java.util.List;

public class PostCarDetailInforWidget extends LinearLayout{
    
    private LinearLayout mLinearLayout;
    
    public PostCarDetailInforWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout and returns this, so findViewById
        // searches the widget's own tree.
        mLinearLayout = (LinearLayout) inflater.inflate(R.layout.post_car_more_detail_infor_layout, this).findViewById(R.id.linearlayout);
    }
    public void setTitleList(List<String> list) {
        
    }
}
