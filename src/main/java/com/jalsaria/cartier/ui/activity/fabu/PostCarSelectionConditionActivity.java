/*
 * Shows one of three fixed option lists and returns the tapped entry to the caller as an activity
 * result. The list is chosen by the integer extra under LIST_TYPE. onCreate picks the matching
 * static list from PostCarListString and binds it to the ListView. The click listener puts the
 * chosen entry in the result intent, along with the same type code, so the caller can tell which
 * field the value belongs to.
 */
package com.jalsaria.cartier.ui.activity.fabu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.adapter.SelectionLayoutAdapter;
import com.jalsaria.cartier.utils.PostCarListString;

public class PostCarSelectionConditionActivity extends BaseActivity {
	/**
	 * Key used both for the incoming list choice and for echoing that choice back in the result.
	 */
	public final static String LIST_TYPE = "list_type";
	public final static String DATA_LIST = "data_list";
	/**
	 * 级别列表
	 */
	public final static int JIBIE = 1;
	/**
	 * 颜色列表
	 */
	public final static int YANSE = 2;
	/**
	 * 变速箱列表
	 */
	public final static int BIANSUXIANG = 3;

	private int type;
	
	private ListView mListView;
	
	private SelectionLayoutAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_car_selection_layout);

		type = getIntent().getIntExtra(LIST_TYPE, 0);
		
		mListView = (ListView) findViewById(R.id.content_list);
		
		// Each type code selects one static list. For example, a caller passing YANSE (2) gets the
		// adapter built on mYanSeListString.
		if (type == JIBIE) {
			mAdapter = new SelectionLayoutAdapter(this, PostCarListString.mJiBieListString);
		} else if (type == YANSE) {
			mAdapter = new SelectionLayoutAdapter(this, PostCarListString.mYanSeListString);
		} else if (type == BIANSUXIANG) {
			mAdapter = new SelectionLayoutAdapter(this, PostCarListString.mBianSuXiangListString);
		}
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PostCarSelectionConditionActivity.this,MainActivity.class);
				// The entry is read from the adapter's own data list by position, so it is the
				// same item that was displayed in the tapped row.
				intent.putExtra(DATA_LIST, mAdapter.getDataList().get(position));
				intent.putExtra(LIST_TYPE, type);
				// setResult hands this intent's extras to the activity that started this one, and
				// finish then closes the list.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	
}
