/*
 * Shows a fixed set of used-car detail fields (mileage, emission standard, city, transfer fee,
 * licence year, inspection expiry and two insurance expiries), inflated from a layout and filled
 * from either a SecondCarModel or an InnernetCarModel. Each setCarDetailInfor overload sends most
 * fields through its matching setTextView overload. That overload looks a key up in the model's
 * metadata map and falls back to NO_INFOR_STRING when the key is absent. The emission field is
 * filled only by setmEmissionTextView.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.SecondCarModel;

public class CarDetailCommenWidget extends RelativeLayout {

	/**
	 * Placeholder text shown in any field whose value is missing or empty.
	 */
	private static final String NO_INFOR_STRING = "无信息";

	private TextView mDistanceTextView;
	private TextView mEmissionTextView;
	private TextView mCityTextView;
	private TextView mTransferFeeTextView;
	private TextView mLicenceYearTextView;
	private TextView mNianjianExpiresView;
	private TextView mJiaoqiangExpiresView;
	private TextView mShangyeExpiresView;
	

	public CarDetailCommenWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = LayoutInflater.from(context);
		View layoutView = li.inflate(R.layout.car_commen_infor_layout, this);

		mDistanceTextView = (TextView)layoutView.findViewById(R.id.drivering_distance);
		mEmissionTextView = (TextView)layoutView.findViewById(R.id.emission_standard);
		mCityTextView = (TextView)layoutView.findViewById(R.id.car_city);
		mTransferFeeTextView = (TextView)layoutView.findViewById(R.id.transfer_fee);
		mLicenceYearTextView = (TextView)layoutView.findViewById(R.id.licence_year);
		mNianjianExpiresView = (TextView)layoutView.findViewById(R.id.inspection_expires);
		mJiaoqiangExpiresView = (TextView)layoutView.findViewById(R.id.jiaoqiang_insurance_expires);
		mShangyeExpiresView = (TextView)layoutView.findViewById(R.id.commercial_insurance_expires);

		// Neither setCarDetailInfor overload sets the emission field, so it shows the placeholder
		// until setmEmissionTextView is called.
		mEmissionTextView.setText(NO_INFOR_STRING);
	}

	/**
	 * Shows the metadata entry's label for the key, or the placeholder when the key is absent; the
	 * model and its metadata map must be non-null.
	 */
	public void setTextView(TextView textView, SecondCarModel mSecondCarModel, String keyString) {
		if (mSecondCarModel.metaData.containsKey(keyString)) {
			textView.setText(mSecondCarModel.metaData.get(keyString).label);
		} else {
			textView.setText(NO_INFOR_STRING);
		}
	}
	
	/**
	 * A null model leaves every field showing whatever it showed before.
	 */
	public void setCarDetailInfor(SecondCarModel mSecondCarModel) {
		if (mSecondCarModel != null) {
			setTextView(mDistanceTextView, mSecondCarModel, "行驶里程");
			setTextView(mTransferFeeTextView, mSecondCarModel, "承担过户费");
			setTextView(mLicenceYearTextView, mSecondCarModel, "年份");
			setTextView(mNianjianExpiresView, mSecondCarModel, "年检");
			setTextView(mJiaoqiangExpiresView, mSecondCarModel, "交强险");
			setTextView(mShangyeExpiresView, mSecondCarModel, "商业险");
			
			String area = mSecondCarModel.getCarProvince();
			if (!TextUtils.isEmpty(area)) {
				mCityTextView.setText(area);
			} else {
				mCityTextView.setText(NO_INFOR_STRING);
			}
		}
	}
	
	/**
	 * For the mileage key, a value not containing "公里" gets "万公里" appended, so "5.2" shows as
	 * "5.2万公里" while "52000公里" is shown unchanged; other keys show the entry's toString() as is.
	 */
	public void setTextView(TextView textView, InnernetCarModel mInnernetCar, String keyString) {
		if (mInnernetCar.getMeta().containsKey(keyString)) {
			String val = mInnernetCar.getMeta().get(keyString).toString();
			if (!TextUtils.isEmpty(keyString) && keyString.equals("行驶里程") && !val.contains("公里")) {
				textView.setText(val + "万公里");
			}
			else {
				textView.setText(val);
			}
		} else {
			textView.setText(NO_INFOR_STRING);
		}
	}
	
	public void setCarDetailInfor(InnernetCarModel mInnernetCar) {
		if (mInnernetCar != null) {
			setTextView(mDistanceTextView, mInnernetCar, "行驶里程");
			setTextView(mTransferFeeTextView, mInnernetCar, "承担过户费");
			// Licence year comes straight from the first registration time, not from the metadata,
			// so no placeholder is applied for it here.
			mLicenceYearTextView.setText(mInnernetCar.getFirstRegisterTime());
			setTextView(mNianjianExpiresView, mInnernetCar, "年检");
			setTextView(mJiaoqiangExpiresView, mInnernetCar, "交强险");
			setTextView(mShangyeExpiresView, mInnernetCar, "商业险");
			
			String area = mInnernetCar.getCity();
			if (!TextUtils.isEmpty(area)) {
				mCityTextView.setText(area);
			} else {
				mCityTextView.setText(NO_INFOR_STRING);
			}
		}
	}
	
	/**
	 * A null or empty value shows the placeholder instead.
	 */
	public void setmEmissionTextView(String paifang) {
		if (!TextUtils.isEmpty(paifang)) {
			mEmissionTextView.setText(paifang);
		} else {
			mEmissionTextView.setText(NO_INFOR_STRING);
		}
	}
}
