/*
 * Lists the current customer's withdrawal records. onCreate reads the profile, asks AVOSUtils for
 * the records through a FindCallback, and binds a list to an adapter that shows each record's
 * state, amount and update time. The callback refills the same list object the adapter holds and
 * then notifies it, so rows appear once the query answers. An empty result shows a warning dialog
 * that closes the screen.
 */
package com.jalsaria.cartier.ui.activity.intranet.InnernetMoney;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.jalsaria.cartier.model.WithdrawRecordModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现详情
 *
 */

public class MyWithdrawRecordDetailActivity extends BaseActivity{
	private Profile mProfile;
	private ListView listview;
	private MyWithdrawDetailAdapter adapter;
	private final String title="提现记录";
	private TextView tv;
	/**
	 * Shared with MyWithdrawDetailAdapter, which keeps this same reference rather than a copy, so
	 * clearing and refilling it here changes what the list view shows.
	 */
	private List<WithdrawRecordModel>  list=new ArrayList<WithdrawRecordModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(MyWithdrawRecordDetailActivity.this, title);
		listview=(ListView) findViewById(R.id.list);
		// Must be loaded before initData, which reads its id for the query.
		mProfile=CartierApplication.loadCurrentCustomer();
		initData();
		adapter=new MyWithdrawDetailAdapter(list);
		listview.setAdapter(adapter);
	}

	public void initData(){
		
		AVOSUtils.getWithdrawRecordList(mProfile.getId(), new FindCallback<WithdrawRecordModel>() {
			
			@Override
			public void done(List<WithdrawRecordModel> listAV, AVException e) {
				// On an error or a null result the list stays as it was and the user is shown
				// nothing.
				if(e!=null||listAV==null){
					return;
				}
				// An empty result still falls through to clear the list and notify the adapter;
				// the dialog's positive button closes this activity.
				if(listAV.size()==0){
					Dialog warnDialog=DialogUtil.getWarnDialog(mContext, "暂无提现纪录");
					DialogUtil.setPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MyWithdrawRecordDetailActivity.this.finish();
							
						}
					});
					warnDialog.show();
				}
				list.clear();
				list.addAll(listAV);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	public class MyWithdrawDetailAdapter extends BaseAdapter{

		List<WithdrawRecordModel> list;
		/**
		 * Takes a raw List, so the element type is only checked when getView reads an item as a
		 * WithdrawRecordModel.
		 */
		public MyWithdrawDetailAdapter(List list){
			this.list=list;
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
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;
			// Only new rows inflate the layout and look up the five text views into a ViewHolder;
			// recycled rows reuse the holder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.withdraw_record_detail_item, null);
				mHolder = new ViewHolder();
				mHolder.errorMsgTv=(TextView)convertView.findViewById(R.id.errorMsg);
				mHolder.timeTv=(TextView)convertView.findViewById(R.id.updatedAt);
				mHolder.successTv=(TextView)convertView.findViewById(R.id.success_hint);
				mHolder.failTv=(TextView)convertView.findViewById(R.id.fail_hint);
				mHolder.moneyTv=(TextView)convertView.findViewById(R.id.amount);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			WithdrawRecordModel restMoney=list.get(position);
			// The three known states each set which of the success, fail and error views are
			// visible. Any other state changes none of them, so a recycled row keeps what its
			// previous record set.
			switch(restMoney.getState()){
			case IntranetConstant.WITHDRAW_STATUS_WAIT:
				mHolder.successTv.setVisibility(View.VISIBLE);
				mHolder.successTv.setText("进行中");
				mHolder.failTv.setVisibility(View.GONE);
				mHolder.errorMsgTv.setVisibility(View.GONE);
				break;
			case IntranetConstant.WITHDRAW_STATUS_FINISH:
				mHolder.successTv.setText("提现成功");
				mHolder.successTv.setVisibility(View.VISIBLE);
				mHolder.failTv.setVisibility(View.GONE);
				mHolder.errorMsgTv.setVisibility(View.GONE);
				break;
			case IntranetConstant.WITHDRAW_STATUS_FAIL:
				mHolder.successTv.setVisibility(View.GONE);
				mHolder.failTv.setVisibility(View.VISIBLE);
				// Only failed records show the error message text.
				mHolder.errorMsgTv.setText(restMoney.getErrorMsg());
				mHolder.errorMsgTv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The amount always gets a leading plus sign, for example an amount printing as 100
			// shows as +100.
			mHolder.moneyTv.setText("+"+restMoney.getAmount());
			mHolder.timeTv.setText(DateFormatUtil.formart(restMoney.getUpdatedAt(), "LLL"));
			return convertView;
		}
		class ViewHolder {
			TextView successTv;
			TextView errorMsgTv;
			TextView failTv;
			TextView moneyTv;
			TextView timeTv;
		}
	}

}
