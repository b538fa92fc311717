/*
 * Lists the current user's balance records from AVOSUtils, with a running balance shown on each
 * row. onCreate starts the query and then binds the adapter to the list field. The callback fills
 * in restMoney, shows a warning that closes the screen when there are no records, and replaces the
 * list contents in place. Because the adapter holds that same list object, notifyDataSetChanged is
 * enough to refresh it. Rows are laid out differently for withdrawals and order settlements, and
 * the result code picks the status text.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.RestMoneyModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyInnernetMoneyDetailActivity extends BaseActivity {

	private final String title = "待提余额";
	private TextView tv;
	private ListView listview;
	private MyInnernetMoneyDetailAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so it must be changed in place rather than
	 * reassigned for the adapter to see new data.
	 */
	private List<RestMoneyModel> list = new ArrayList<RestMoneyModel>();
	private Profile mProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, title);
		mProfile = CartierApplication.loadCurrentCustomer();
		// The callback uses adapter, which is assigned a few lines below, so it has to run after
		// onCreate finishes.
		AVOSUtils.getBalanceRecordList(mProfile.getId(),
				new FindCallback<RestMoneyModel>() {
					@Override
					public void done(List<RestMoneyModel> list, AVException e) {
						if (e != null || list == null) {
							return;
						}
						// running balance, accumulated from the oldest record
						double restMoney = 0d;
						// Walks from the last index to the first. For example, amounts 30, -50,
						// 100 at indices 0..2 give rest values 80, 50, 100.
						for (int i = list.size() - 1; i >= 0; i--) {
							restMoney += list.get(i).getMoney();
							list.get(i).setRestMoney(restMoney);
						}
						// An empty result still reaches the clear and refresh below. The dialog's
						// positive button closes the screen.
						if (list.size() == 0) {
							Dialog dialog = DialogUtil.getWarnDialog(
									mContext, "暂无待提余额纪录");
							DialogUtil
									.setPositiveListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											finish();
										}
									});
							dialog.show();
						}
						// The field is qualified explicitly because the callback parameter named
						// list shadows it.
						MyInnernetMoneyDetailActivity.this.list.clear();
						MyInnernetMoneyDetailActivity.this.list.addAll(list);
						adapter.notifyDataSetChanged();
					}
				});
		listview = (ListView) findViewById(R.id.list);
		adapter = new MyInnernetMoneyDetailAdapter(list);
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class MyInnernetMoneyDetailAdapter extends BaseAdapter {
		List<RestMoneyModel> list;
		private ViewHolder mHolder;

		/**
		 * Stores the given list itself, so later changes to the activity's list show up after
		 * notifyDataSetChanged.
		 */
		public MyInnernetMoneyDetailAdapter(List list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView orderIdTv;
			TextView moneyTv;
			TextView restMoneyTv;
			TextView timeTv;
			TextView identityTv;
			TextView orderTitleTv;
			TextView successTv;
			TextView failTv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A row is inflated and given a holder only when convertView is
			// null; otherwise the cached holder is reused, so every view below must be set again
			// for each position.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.innermoney_detail_item_layout, null);
				mHolder = new ViewHolder();
				mHolder.identityTv = (TextView) convertView
						.findViewById(R.id.identity);
				mHolder.restMoneyTv = (TextView) convertView
						.findViewById(R.id.rest_money);
				mHolder.timeTv = (TextView) convertView
						.findViewById(R.id.updatedAt);
				mHolder.orderIdTv = (TextView) convertView
						.findViewById(R.id.order_id);
				mHolder.orderTitleTv = (TextView) convertView
						.findViewById(R.id.order_id_left);
				mHolder.successTv = (TextView) convertView
						.findViewById(R.id.success_hint);
				mHolder.failTv = (TextView) convertView
						.findViewById(R.id.fail_hint);
				mHolder.moneyTv = (TextView) convertView
						.findViewById(R.id.amount);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			RestMoneyModel model = list.get(position);
			// Withdrawal rows have no order, so only other rows read getOrder and show the order
			// id. Seller-fault rows are labelled as the buyer side, and all other settlement rows
			// as the seller side.
			if (model.getResult() != IntranetConstant.BALANCE_STATUS_WITHDRAW) {
				mHolder.orderTitleTv.setVisibility(View.VISIBLE);
				mHolder.orderIdTv.setVisibility(View.VISIBLE);
				mHolder.orderIdTv.setText(model.getOrder().getOrderIdLabel());
				if (model.getResult() == IntranetConstant.BALANCE_STATUS_SELLER_FAULT) {
					mHolder.identityTv.setText("我是买家");
				} else {
					mHolder.identityTv.setText("我是卖家");
				}
				// Settlement amounts get a "+" prefix, while withdrawal amounts print as stored.
				mHolder.moneyTv.setText("+" + model.getMoney());
			} else {
				mHolder.moneyTv.setText("" + model.getMoney());
				mHolder.identityTv.setText("提款纪录");
				// 8 is the value of View.GONE.
				mHolder.orderTitleTv.setVisibility(8);
				mHolder.orderIdTv.setVisibility(8);
			}
			mHolder.restMoneyTv.setText(model.getRestMoney() + "元");
			mHolder.timeTv.setText(model.getOrderUpdateTime());
			// The result code picks which hint is visible and its text. Finished and withdrawal
			// rows use the success hint, and the two fault codes use the failure hint.
			switch (model.getResult()) {
			case IntranetConstant.BALANCE_STATUS_FINISH:
				mHolder.successTv.setText("交易成功");
				mHolder.successTv.setVisibility(View.VISIBLE);
				mHolder.failTv.setVisibility(View.GONE);
				break;
			// 卖家责任
			case IntranetConstant.BALANCE_STATUS_SELLER_FAULT:
				mHolder.successTv.setVisibility(View.GONE);
				mHolder.failTv.setText("交易失败: 退回定金");
				mHolder.failTv.setVisibility(View.VISIBLE);
				break;
			case IntranetConstant.BALANCE_STATUS_BUYER_FAULT:
				mHolder.failTv.setText("交易失败: 买家责任，收取定金");
				mHolder.successTv.setVisibility(8);
				mHolder.failTv.setVisibility(View.VISIBLE);
				break;
			case IntranetConstant.BALANCE_STATUS_WITHDRAW:
				mHolder.successTv.setVisibility(View.VISIBLE);
				mHolder.successTv.setText("提现成功");
				mHolder.failTv.setVisibility(8);
				break;
			}
			return convertView;
		}
	}
}
