/*
 * Inflates a fixed layout into this LinearLayout, caches its fifteen value TextViews once in the
 * constructor, and then fills them from a car model's metaData map when setCarMoreInfor is called.
 * Each TextView is tied to one exact string key. A key missing from the map leaves that TextView's
 * current text unchanged, so values from an earlier call stay visible.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.SecondCarModel;

public class CarMoreInforWidget extends LinearLayout{

    private TextView mCarColorTextView;
    private TextView mPailiangTextView;
    private TextView mBiansuxiangTextView;
    private TextView mXingshizhengTextView;
    private TextView mDengjizhengTextView;
    private TextView mFapiaoTextView;
    private TextView mWeixiuTextView;
    private TextView mHeavyStoryTextView;
    private TextView mYongtuTextView;
    private TextView mGuohuTextView;
    private TextView mAnjieTextView;
    private TextView mJibieTextView;
    private TextView mRanyouTextView;
    private TextView mPaifangTextView;
    private TextView mGouzhiTextView;
    public CarMoreInforWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a non-null root, inflate attaches the layout's children to this widget and returns
        // this widget itself, so each findViewById below searches the widget's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.car_more_detail_infor_layout, this);
        mCarColorTextView = (TextView) view.findViewById(R.id.car_more_value_color);
        mPailiangTextView = (TextView) view.findViewById(R.id.car_more_shit_value);
        mBiansuxiangTextView = (TextView) view.findViewById(R.id.car_more_biansu_value);
        mXingshizhengTextView = (TextView) view.findViewById(R.id.car_more_xinshizheng_value);
        mDengjizhengTextView = (TextView) view.findViewById(R.id.car_more_dengjizheng_value);
        mFapiaoTextView = (TextView) view.findViewById(R.id.car_more_buy_ticket_value);
        mWeixiuTextView = (TextView) view.findViewById(R.id.car_more_fix_value);
        mHeavyStoryTextView = (TextView) view.findViewById(R.id.car_more_heavy_story_value);
        mYongtuTextView = (TextView) view.findViewById(R.id.car_more_yongtu_value);
        mGuohuTextView = (TextView) view.findViewById(R.id.car_more_canguohu_value);
        mAnjieTextView = (TextView) view.findViewById(R.id.car_more_anjie_value);
        mJibieTextView = (TextView) view.findViewById(R.id.car_more_jibie_value);
        mRanyouTextView = (TextView) view.findViewById(R.id.car_more_ranyou_leixin_value);
        mPaifangTextView = (TextView) view.findViewById(R.id.car_more_xiaolv_value);
        mGouzhiTextView = (TextView) view.findViewById(R.id.car_more_gouzhi_value);
    }
    
    /**
     * Null data is ignored. When data is not null, metaData must not be null. Each key present in
     * it must map to an entry whose label is set, because the code reads the label without
     * checking it.
     */
    public void setCarMoreInfor(SecondCarModel data){
        if(data != null){
            // Each key is tested with containsKey before get, so a car that lacks an attribute
            // leaves that row as it was rather than clearing it.
            if(data.metaData.containsKey("车辆颜色")){
                mCarColorTextView.setText(data.metaData.get("车辆颜色").label);
            }
            if(data.metaData.containsKey("排量")){
                mPailiangTextView.setText(data.metaData.get("排量").label);
            }
            if(data.metaData.containsKey("变速箱")){
                mBiansuxiangTextView.setText(data.metaData.get("变速箱").label);
            }
            if(data.metaData.containsKey("燃油类型")){
                mRanyouTextView.setText(data.metaData.get("燃油类型").label);
            }
            if(data.metaData.containsKey("排放标准")){
                mPaifangTextView.setText(data.metaData.get("排放标准").label);
            }
            if(data.metaData.containsKey("类型")){
                mJibieTextView.setText(data.metaData.get("类型").label);
            }
            if(data.metaData.containsKey("车辆用途")){
                mYongtuTextView.setText(data.metaData.get("车辆用途").label);
            }
            if(data.metaData.containsKey("能否过户")){
                mGuohuTextView.setText(data.metaData.get("能否过户").label);
            }
            if(data.metaData.containsKey("行驶证")){
                mXingshizhengTextView.setText(data.metaData.get("行驶证").label);
            }
            if(data.metaData.containsKey("登记证")){
                mDengjizhengTextView.setText(data.metaData.get("登记证").label);
            }
            if(data.metaData.containsKey("购车发票")){
                mFapiaoTextView.setText(data.metaData.get("购车发票").label);
            }
            if(data.metaData.containsKey("维修记录")){
                mWeixiuTextView.setText(data.metaData.get("维修记录").label);
            }
            if(data.metaData.containsKey("购置税")){
                mGouzhiTextView.setText(data.metaData.get("购置税").label);
            }
            if(data.metaData.containsKey("重大事故")){
                mHeavyStoryTextView.setText(data.metaData.get("重大事故").label);
            }
            if(data.metaData.containsKey("能否按揭")){
                mAnjieTextView.setText(data.metaData.get("能否按揭").label);
            }
        }
    }
}
