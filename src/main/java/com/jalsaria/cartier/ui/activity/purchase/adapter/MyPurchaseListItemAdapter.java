/*
 * Adapts the user's own list of WantedCarModel entries to rows of mypurchase_list_item_layout,
 * reusing row views through a ViewHolder kept as the view tag. Each row shows the publish time,
 * title, optional description, price label, color, areas and number of notified users. The detail
 * button opens PurchaseDetailActivity with the model. The delete button asks for confirmation
 * through DialogUtil, then posts MSG_DELETE_PURCHASE with the ad id to the handler from
 * setDeleteItemHandler. The Context must be a BaseActivity for that dialog.
 */
package com.jalsaria.cartier.ui.activity.purchase.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CarMetaData;
import com.jalsaria.cartier.model.WantedCarModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.activity.purchase.PurchaseDetailActivity;
import com.jalsaria.cartier.ui.widget.DashedLine;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.RoundCornerView;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.PostCarListString;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "DefaultLocale"})

public class MyPurchaseListItemAdapter extends BaseAdapter {
	// Receives delete requests; while it is null, confirming a delete does nothing.
	private Handler deleteItemHandler;
	private Context mContext;
	private List<WantedCarModel> mListData;

	public void setDeleteItemHandler(Handler hl) {
		deleteItemHandler = hl;
	}

	public MyPurchaseListItemAdapter(Context ctx, List<WantedCarModel> list) {
		// DialogUtil is set up with this context here, before getView asks it for any confirm
		// dialog.
		DialogUtil.init(ctx);
		mContext = ctx;
		mListData = list;
	}

	// Keeps the given list reference itself, not a copy, and redraws every row.
	public void setDataList(List<WantedCarModel> list){
		this.mListData = list;
		this.notifyDataSetChanged();
	}

	public List<WantedCarModel> getDataList(){
		return mListData;
	}

	@Override
	public int getCount() {
		// mListData must not be null.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when items are inserted or removed.
		return position;
	}

	private String cutOutTitle(String title, int layerTag) {

		String result = "";
		int offset = title.length();
		int length = 15 - layerTag;
		if (offset <= length) {
			result = title;
		} else if (offset < 15) {
			result = (title.substring(0, length - 2)) + " ...";
		} else {
			if (offset > 30) {
				title = title.substring(0, 30);
			}
			result = (title.substring(0, 15)) + cutOutTitle(title.substring(15), layerTag);
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its views are looked up once; a reused row takes the cached
		// holder. Every field below must therefore be set on each call, or a reused row would show
		// a previous item's data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mypurchase_list_item_layout, null);
			holder.carDetailView = (TextView) convertView.findViewById(R.id.view_detail);
			holder.carDel = (TextView) convertView.findViewById(R.id.purchase_del);
			holder.carPrice = (TextView) convertView.findViewById(R.id.price);
			holder.carDesc = (TextView) convertView.findViewById(R.id.car_desc);
			holder.carColor = (RoundCornerView) convertView.findViewById(R.id.color_preview);
			holder.carColorText = (TextView) convertView.findViewById(R.id.color_text);
			holder.carArea = (TextView) convertView.findViewById(R.id.area_title);
			holder.carTime = (TextView) convertView.findViewById(R.id.car_time);
			holder.carTitle = (TextView) convertView.findViewById(R.id.title);
			holder.dashedLine = (DashedLine)convertView.findViewById(R.id.dashedLine);
			holder.carInfoClient = (TextView) convertView.findViewById(R.id.info_client);
			// carDel and purchaseDeleteBtn both refer to the same purchase_del view.
			holder.purchaseDeleteBtn = (TextView)convertView.findViewById(R.id.purchase_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WantedCarModel car = mListData.get(position);
		if (car != null) {
			// The model travels on the button's tag, so the shared viewDetailListener knows which
			// ad to open.
			holder.carDetailView.setTag(car);
			holder.carDetailView.setOnClickListener(viewDetailListener);
			// createdTime is in seconds; multiplying by 1000L gives milliseconds for Date, which
			// is formatted with "LLL" and followed by " 发布".
			holder.carTime.setText(DateFormatUtil.formart(new Date(car.createdTime * 1000L), "LLL") + " 发布");
			holder.carTitle.setText(car.getTitle());

			HashMap<String, CarMetaData> carMetaData = car.getMetaData();
			String Content = car.getContent();
			// The description and the dashed separator appear together only for non-empty content.
			// Otherwise both are GONE, and the text is cleared so a reused row keeps none.
			if (!TextUtils.isEmpty(Content)) {
				holder.carDesc.setVisibility(View.VISIBLE);
				holder.dashedLine.setVisibility(View.VISIBLE);
				holder.carDesc.setText(Content);
			} else {
				holder.carDesc.setVisibility(View.GONE);
				holder.dashedLine.setVisibility(View.GONE);
				holder.carDesc.setText("");
			}

            holder.carPrice.setText(CarInfoUtil.convertPriceLabel(car.wantedPriceFrom, car.wantedPriceTo));

			// A label found in mPostCarColorHashMap sets its mapped color. An unknown label sets
			// color -1 but still shows the label. An empty or missing label sets -1 and shows
			// "不限".
			String carColor = "";
			if (carMetaData.containsKey("车辆颜色")) {
				carColor = carMetaData.get("车辆颜色").getLabel();
				if (!TextUtils.isEmpty(carColor)) {
					if (PostCarListString.mPostCarColorHashMap.containsKey(carColor)) {
						holder.carColor.setColor(PostCarListString.mPostCarColorHashMap.get(carColor));
					} else {
						holder.carColor.setColor(-1);
					}

					holder.carColorText.setText(carColor);
				} else {
					holder.carColor.setColor(-1);
					holder.carColorText.setText("不限");
				}
			} else {
				holder.carColor.setColor(-1);
				holder.carColorText.setText("不限");
			}

           holder.carArea.setText(CarInfoUtil.getAreaText(car.wantedArea));
			// TextUtils.isEmpty also treats null as empty: "12" shows as 已经通知了12位用户, and an empty
			// or null count shows 0.
			if (!TextUtils.isEmpty(car.cartierNotifiedUserCount)) {
				holder.carInfoClient.setText(String.format("已经通知了%s位用户", car.cartierNotifiedUserCount));
			} else {
				holder.carInfoClient.setText("已经通知了0位用户");
			}

		} else {
			holder.carDetailView.setOnClickListener(null);
		}

		// Captures the id at bind time, so the dialog deletes the ad this row showed when it was
		// bound; for a null entry the id is null.
		final String id = car != null ? car.getId() : null;
		holder.purchaseDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Dialog dialog = DialogUtil.getConfirmDialog((BaseActivity)mContext,
						"提示", "确认要删除这条求购信息吗？",
						"取消", "确认");
				DialogUtil.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (deleteItemHandler != null) {
							// The id travels as msg.obj, and the handler's owner does the actual
							// delete.
							deleteItemHandler.obtainMessage(FilterConsts.MSG_DELETE_PURCHASE, id).sendToTarget();
						}
					}
				});

				DialogUtil.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});

				// With cancelable false, the back key and outside taps do not dismiss the dialog.
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		return convertView;

	}

	View.OnClickListener viewDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PurchaseDetailActivity.class);
			WantedCarModel car = (WantedCarModel) v.getTag();
			intent.putExtra("intent_key",car);
			mContext.startActivity(intent);
		}
	};

	// Holds the looked-up child views of one row, stored as that row's tag.
	static class ViewHolder {
		TextView carTitle;
		TextView carColorText;
		TextView carTime;
		TextView carDesc;
		TextView carPrice;
		RoundCornerView carColor;
		TextView carArea;
		TextView carInfoClient;
		DashedLine dashedLine;

		TextView carDel;
		TextView carDetailView;
		TextView purchaseDeleteBtn;
	}
}
