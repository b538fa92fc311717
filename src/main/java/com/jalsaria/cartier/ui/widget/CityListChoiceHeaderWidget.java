/*
 * Builds the header shown above the city list: the located city's name, an optional country item
 * and a row of hot city items. A tap on the located-city text goes to an OnLocalCityClickListener.
 * Taps on the country and hot-city items go to the listener passed to setOnClickListener, and each
 * of those views carries its CityModel as a tag for that listener to read. That listener is
 * attached only while setCountryVisable or setHotCityList runs, so it must be set before either is
 * called.
 */
package com.jalsaria.cartier.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CityModel;

import java.util.List;

@SuppressLint("InflateParams")
public class CityListChoiceHeaderWidget extends LinearLayout{
    private Context mContext;
    private TextView mLocatedCity;
    private View mCountry;
    private LinearLayout mHotCitylistLayout;
    private OnLocalCityClickListener mListener;
    private View.OnClickListener onClickListener;
    
    public CityListChoiceHeaderWidget(Context context){
        super(context);
        this.mContext = context;
        initView();
    }
    public CityListChoiceHeaderWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initView();
    }
    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.city_choice_header, this);
        mCountry=view.findViewById(R.id.country_layout);
        mHotCitylistLayout=(LinearLayout)view.findViewById(R.id.hot_city_list_layout);
        mLocatedCity = (TextView)view.findViewById(R.id.city_located);
        mLocatedCity.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The local-city listener is optional, so a tap before one is registered does
                // nothing.
                if(mListener != null){
                    mListener.onLocalCityClick(v);
                }
            }
        });
    }
    
    public void setCountryVisable(){
    	mCountry.setVisibility(View.VISIBLE);
    	// The country entry is a CityModel built here with id "m0", and it is stored as the view's
    	// tag so the shared click listener can read it back.
    	CityModel city=new CityModel();
    	city.setId("m0");
    	city.setName("全国");
    	city.setEnglishName("quanguo");
    	mCountry.setTag(city);
    	// A listener set after this call is never attached to the country view.
    	if(onClickListener!=null)
    		mCountry.setOnClickListener(onClickListener);
    }
    
    public void setOnLocalCityClickListener(OnLocalCityClickListener listener){
        mListener = listener;
    }
    public interface OnLocalCityClickListener{
        public void onLocalCityClick(View v);
    }
    public void setLocationCity(String location){
        mLocatedCity.setText(location);
    }
    /** Stores the listener for the country and hot city items instead of registering it on this view. */
    @Override
    public void setOnClickListener(OnClickListener onclickListener) {
        this.onClickListener=onclickListener;

    }
    
    public void setHotCityList(List<CityModel> cityList){
        // A null or empty list adds nothing. Items are appended without clearing the layout, so a
        // second call adds a second set of rows.
        if(cityList != null && cityList.size()>0){
            for(CityModel city : cityList){
                // With a null parent, the layout params on the item's root are ignored, and
                // addView gives the item the LinearLayout's default params.
                View view = LayoutInflater.from(mContext).inflate(R.layout.hot_city_list_item_layout, null);
                TextView cityText = (TextView) view.findViewById(R.id.hot_city_name);
                cityText.setText(city.name);
                mHotCitylistLayout.addView(view);
                view.setTag(city);
                if(onClickListener!=null)
                	view.setOnClickListener(onClickListener);
            }
        }
    }
    
    
}
