/*
 * Adapter for a grid of text tags that allows one selected tag at a time. Entries come from a
 * list, or from a string array where each string is wrapped in an ArrayValueMetaData. Selection is
 * held as the last clicked TextView plus its position. getView re-applies that state whenever a
 * view is rebound. A click moves the highlight and posts an empty message with what = 0 to the
 * optional handler. The style setters use -1 to mean "unset". textSize and padding only take
 * effect on views inflated after they are set.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ArrayValueMetaData;

import java.util.ArrayList;
import java.util.List;

public class TagGridViewAdapter extends BaseAdapter {
	
	private List<ArrayValueMetaData> mTitles = null;
	/**
	 * Together with mLastSelectedPos this is the single selection; -1 and null mean nothing is
	 * selected.
	 */
	private TextView mLastSelectedView = null;
	private int mLastSelectedPos = -1;
	private LayoutInflater mInflater = null;
	private int tagBgImg = -1;
	private int textSize = -1;
	private int padding = -1;
	private Handler selectionChangeHandler;
	
	/**
	 * textView default color
	 */
	public static final int DEFAULT_TEXT_COLOR=Color.argb(0xff, 0x66, 0x66, 0x66);
	/**
	 * textView selected color
	 */
	public static final int SELECTED_TEXT_COLOR=Color.argb(0xff, 0xff, 0xff, 0xff);
	
	public TagGridViewAdapter(Context context, List<ArrayValueMetaData> titles) {
		mInflater = LayoutInflater.from(context);
		mTitles = titles;
	}
	
	public TagGridViewAdapter(Context context, String[] titles) {
		// Each string becomes an entry built with a null first argument; getItem later returns its
		// label.
		mTitles=new ArrayList<ArrayValueMetaData>();
		for (int i=0;i<titles.length;i++){
			mTitles.add(new ArrayValueMetaData(null, titles[i]));
		}
		mInflater = LayoutInflater.from(context);
	}

	public void setTagBgImg(int tagBgImg) {
		this.tagBgImg = tagBgImg;
	}

	public void setTextSize(int textSize) {
		this.textSize=textSize;
	}

	public void setPadding(int padding) {
		this.padding=padding;
	}

	public int getCount() {
		if (mTitles == null) {
			return 0;
		}
		Log.i("log_ren","TagGroupAdapter:getCount:" + mTitles.size());
		return mTitles.size();
	}
	
	public Object getItem(int position) {
		// Out-of-range positions return null rather than throwing; the label is returned, not the
		// whole entry.
		if (0 <= position && position < mTitles.size()) {
			return mTitles.get(position).label;
		}
		return null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayValueMetaData getSelectedTag() {
		// Both the view and the position must be set, so after clearSelection this returns null.
		if (mLastSelectedView!=null && mLastSelectedPos!=-1) {
			return mTitles.get(mLastSelectedPos);
		}
		return null;
	}
	
	public void clearSelection() {
		if (mLastSelectedView != null) {
			// Resets to tag_bg_normal even when a custom tagBgImg is set.
			mLastSelectedView.setBackgroundResource(R.drawable.tag_bg_normal);
			mLastSelectedView.setTextColor(DEFAULT_TEXT_COLOR);
		}
		mLastSelectedView = null;
		mLastSelectedPos = -1;
	}
	
	/**
	 * Un-highlights the previous view, then highlights tv. With a custom tagBgImg the new view
	 * gets that same background and its text color is left unchanged.
	 */
	private void setSelectedView(TextView tv, int pos) {
		if (mLastSelectedView != null) {
			if (tagBgImg != -1) {
				mLastSelectedView.setBackgroundResource(tagBgImg);
			} else {
				mLastSelectedView.setBackgroundResource(R.drawable.tag_bg_normal);
			}
			mLastSelectedView.setTextColor(DEFAULT_TEXT_COLOR);
		}
		
		if (tagBgImg != -1) {
			tv.setBackgroundResource(tagBgImg);
		} else {
			tv.setBackgroundResource(R.drawable.tag_bg_selected);
			tv.setTextColor(SELECTED_TEXT_COLOR);
		}
		mLastSelectedView = tv;
		mLastSelectedPos = pos;
	}
	
	public View getView(final int pos, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			
			// Inflated with no parent, so size and padding come only from the setters applied just
			// below.
			convertview = mInflater.inflate(R.layout.tag_gridview_item_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertview.findViewById(R.id.title);
			if (tagBgImg != -1) {
				holder.title.setBackgroundResource(tagBgImg);
			}
			if (textSize != -1) {
				holder.title.setTextSize(textSize);
			}
			if (padding != -1) {
				convertview.setPadding(padding, padding, padding, padding);
			}
				
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder)convertview.getTag();
		}
		
		final TextView tv = holder.title;
		tv.setText(mTitles.get(pos).label);
		// Views are recycled, so every bind restores either the selected or the normal look.
		// Rebinding the selected position also re-points mLastSelectedView at this view.
		if (pos == mLastSelectedPos) {
			setSelectedView(tv,pos);
		} else {
			if (tagBgImg != -1) {
				tv.setBackgroundResource(tagBgImg);
			} else {
				tv.setBackgroundResource(R.drawable.tag_bg_normal);
			}
			tv.setTextColor(DEFAULT_TEXT_COLOR);
		}
	
		// A fresh listener is set on each bind so it captures the current pos, not the one the
		// recycled view first had.
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setSelectedView(tv,pos);
				
				if (selectionChangeHandler != null) {
					selectionChangeHandler.sendEmptyMessage(0);
				}
			}
		});
		
		return convertview;
	}
	
	public void setSelectionChangeHandler(Handler handler) {
		this.selectionChangeHandler = handler;
	}

	private class ViewHolder {
		public TextView title;
	}
}
