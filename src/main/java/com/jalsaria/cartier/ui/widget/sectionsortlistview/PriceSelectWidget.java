/*
 * Lets the user choose a price range in 万元 in one of three ways: a grid of preset tags, a range
 * seek bar, or two edit boxes for minimum and maximum. The tag grid and the seek bar share
 * mSelectionChangeHandler, which clears one of the two when the other reports a change, so they
 * stay exclusive. The edit boxes parse their text into editPriceMin and editPriceMax and rebuild
 * the range label as the user types. The confirm button runs goFinish, which checks the bounds,
 * picks a value by the layouts' visibility, and sends it to the outside handler as what 3.
 */
package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.PriceMetaDataList;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.RangeSelectView;
import com.jalsaria.cartier.ui.widget.TagGridViewAdapter;
import com.jalsaria.cartier.ui.widget.WinToast;

public class PriceSelectWidget extends LinearLayout{
	private FlowGridView mTagGroupView;//标签选择
	private TagGridViewAdapter mTagGroupViewAdapter;
	private RangeSelectView mRangeSeekBar;//价格滚动条
	private EditText editMin;
	private EditText editMax;
	public static final int ONLY_EDIT = 1;
	public static final int ONLY_SEEKBAR = 2;
	
	private Context mContext;
	private Handler mHandler;
	private TextView mPriceRangeText;//选中范围显示
	private Double editPriceMin;
	private Double editPriceMax;
	private String label;
	private final TextView editPriceRange;
	private Button mFinishBtn;//完成按钮
	private LinearLayout layoutEdit;
	private LinearLayout layoutSeekBar;
	private LinearLayout layoutTag;
	
	/**
	 * Message 0 clears the seek bar and shows "不限". Message 1 clears the tag grid and shows the
	 * seek bar's current label.
	 */
	private Handler mSelectionChangeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mRangeSeekBar.clearSelection();
				mPriceRangeText.setText("不限");
				break;
			case 1:
				mTagGroupViewAdapter.clearSelection();
				mPriceRangeText.setText(mRangeSeekBar.getSelection().label);
				break;
			}
		}
	};
	
	public PriceSelectWidget(Context context){
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View priceSelectView = inflater.inflate(R.layout.price_filter_layout, this);
		mFinishBtn = (Button)priceSelectView.findViewById(R.id.confirm_btn);
		mFinishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goFinish();
			}
		});
		mTagGroupView = (FlowGridView)priceSelectView.findViewById(R.id.price_group);
		layoutTag = (LinearLayout)priceSelectView.findViewById(R.id.price_tag_layout);
		layoutSeekBar = (LinearLayout)priceSelectView.findViewById(R.id.price_seekbar_layout);
		layoutEdit = (LinearLayout)priceSelectView.findViewById(R.id.price_edit_layout);
		editMin = (EditText)priceSelectView.findViewById(R.id.price_edit_min);
		editMin.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// When temp reports more than five characters, the character just before the
				// cursor is deleted, the text is set again, and the cursor is restored.
				selectionStart = editMin.getSelectionStart();
				selectionEnd = editMin.getSelectionEnd();
				if (temp.length() > 5) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					editMin.setText(s);
					editMin.setSelection(tempSelection);
				}
				// Empty or non-numeric text throws, and the bound is set to null, which means that
				// side is unbounded.
				try{
					editPriceMin = Double.valueOf(s.toString());
				}catch(NumberFormatException e){
					editPriceMin = null;
				}
				setEditPriceRange();
			}
		});
		editMax = (EditText)priceSelectView.findViewById(R.id.price_edit_max);
		editMax.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = editMax.getSelectionStart();
				selectionEnd = editMax.getSelectionEnd();
				if (temp.length() > 5) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					editMax.setText(s);
					editMax.setSelection(tempSelection);
				}
				
				try{
					editPriceMax = Double.valueOf(s.toString());
				}catch(NumberFormatException e){
					editPriceMax = null;
				}
				setEditPriceRange();
			}
		});
		editPriceRange = (TextView)priceSelectView.findViewById(R.id.price_edit_range);
		layoutEdit = (LinearLayout)priceSelectView.findViewById(R.id.price_edit_layout);
		
		mTagGroupView.setNumColumns(4);
		mTagGroupView.setIsGridView(true);
		// Preset ranges come from the shared PriceMetaDataList.mDataList and are laid out four per
		// row.
		mTagGroupViewAdapter = new TagGridViewAdapter(context, PriceMetaDataList.mDataList);
		mTagGroupViewAdapter.setSelectionChangeHandler(mSelectionChangeHandler);
		mTagGroupView.setAdapter(mTagGroupViewAdapter);
		
		mRangeSeekBar = new RangeSelectView(context, 0);
		mRangeSeekBar.setSelectionChangeHandler(mSelectionChangeHandler);
		LinearLayout layoutContainer = (LinearLayout)priceSelectView.findViewById(R.id.range_seekbar_container);
		layoutContainer.addView(mRangeSeekBar);
		
		mPriceRangeText = (TextView)PriceSelectWidget.this.findViewById(R.id.price_range);
	}
	
	/**
	 * Null bounds pick the wording. For example, min 5 and max null gives "5.0万元以上", and min 3 and
	 * max 8 gives "3.0万元~8.0万元", since Double prints with a decimal.
	 */
	public void setEditPriceRange(){
		if(editPriceMin == null && editPriceMax == null){
			label = "不限";
		}else if(editPriceMax == null){
			label = editPriceMin+"万元以上";
		}else if(editPriceMin == null){
			label = editPriceMax+"万元以下";
		}else {
			label = editPriceMin+"万元~"+editPriceMax+"万元";
		}
		editPriceRange.setText(label);
	}
	
	/**
	 * Returns whatever TagGridViewAdapter reports as the selected tag, which may be null when no
	 * tag is chosen.
	 */
	public ArrayValueMetaData getSelectedPriceRange(){
		return mTagGroupViewAdapter.getSelectedTag();
	}
	
	/**
	 * Any other value leaves all three layouts visible as inflated.
	 */
	public void setType(int type) {
		switch(type) {
		case ONLY_EDIT:
			layoutEdit.setVisibility(View.VISIBLE);
			layoutSeekBar.setVisibility(View.GONE);
			layoutTag.setVisibility(View.GONE);
			break;
		case ONLY_SEEKBAR:
			layoutEdit.setVisibility(View.GONE);
			layoutSeekBar.setVisibility(View.VISIBLE);
			layoutTag.setVisibility(View.GONE);
			break;
		}
	}
	public void setHandler(Handler handler) {
    	this.mHandler = handler;
	}
	
	/**
	 * A null bound is sent as "0". For example, min null and max 10 gives {"0", "10.0"}. label is
	 * whatever setEditPriceRange last computed, and stays null if neither box was ever edited.
	 */
	public ArrayValueMetaData getEditValue() {
		ArrayValueMetaData vMeta = new
		ArrayValueMetaData(new String[] {
				editPriceMin == null ? "0" : String.valueOf(editPriceMin),
				editPriceMax == null ? "0" : String.valueOf(editPriceMax)},
				label);
		return vMeta;
	}
	
	private void goFinish() {
		// For example, min 10 with max 5 shows "输入数字要大于10.0" and sends nothing.
		if(editPriceMin != null && editPriceMax != null && editPriceMax < editPriceMin) {// 最大值小于最小值时提示 
			WinToast.toast(mContext, "输入数字要大于" + editPriceMin);
		} else {
			if(mHandler != null) {
				// The tag selection is used first. If it is null and the seek bar is visible, the
				// seek bar's selection is used instead. Otherwise, when the edit layout is
				// visible, the edit values replace any tag choice. The result, possibly null, goes
				// out as what 3.
				ArrayValueMetaData data = getSelectedPriceRange();// 标签选择
				if(data == null && layoutSeekBar.getVisibility() == View.VISIBLE) {// 前面没取到值，再尝试从范围选择中取值
					data = mRangeSeekBar.getSelection(); 
				} else if(layoutEdit.getVisibility() == View.VISIBLE) {// 编辑界面可见时，从编辑界面取值
					data = getEditValue();
				}
				mHandler.sendMessage(mHandler.obtainMessage(3, data));
			}
		}
	}

}
