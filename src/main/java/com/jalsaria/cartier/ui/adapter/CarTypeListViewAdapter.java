/*
 * Backs a ListView of CarType rows sorted by the pinyin first letter of their names, and can show
 * a letter header above the first row of each letter group. getPositionForSection() scans the list
 * once and fills map with each lower-case letter and the index where its run starts. getView
 * compares a row's position with that index to decide on the header, and getPositionByChar reads
 * it to jump to a letter. The map must be rebuilt whenever list changes, which the constructor,
 * setDataList and updateListView do.
 */
package com.jalsaria.cartier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.utils.PinYinUtil;

import java.util.HashMap;
import java.util.List;

public class CarTypeListViewAdapter extends BaseAdapter implements SectionIndexer 
{
	
	private List<CarType> list = null;
	private Context mContext;
	/**
	 * Maps the lower-case first letter of a name's pinyin to the row where that letter's group
	 * starts.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private boolean isShowLetter = false;
	/**
	 * The position drawn as selected, in blue with a leading dot; -1 selects none.
	 */
	private int selectNum = - 1;
	
	public CarTypeListViewAdapter(Context mContext, List<CarType> list, boolean isShowLetter) 
	{
		this.mContext = mContext;
		this.list = list;
		getPositionForSection();
		this.isShowLetter = isShowLetter;
	}
	
	
	public void setDataList(List<CarType> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
		getPositionForSection();
	}
	
	
	public void setSelectNum(int num)
	{
		selectNum = num;
		this.notifyDataSetChanged();
	}
	/**
	 * Like setDataList, this rebuilds map, so letter headers and getPositionByChar follow the
	 * new list.
	 */
	public void updateListView(List<CarType> list)
	{
		this.list = list;
		getPositionForSection();
		notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		return this.list.size();
	}

	public Object getItem(int position) 
	{
		return list.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) 
	{
		final CarType mContent = list.get(position);
		ViewHolder viewHolder = null;
		
		if (view == null) 
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.tvLetter.setVisibility(View.GONE);
		
		char zimu = getSectionByPosition(position);
		Log.e("crash", "zimu is " + zimu);
		if(position == selectNum){
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.main_tab_blue));
			viewHolder.tvTitle.setText("·"+mContent.name);
		}
		else{
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.middle_gray));
			viewHolder.tvTitle.setText(mContent.name);
		}
		
		
		// When tag contains any of these three words, the tag replaces the name, dropping any
		// selection dot.
		if(mContent.tag != null && (mContent.tag.contains("全部") || mContent.tag.contains("不限") || mContent.tag.contains("其他")))
		{	
			viewHolder.tvTitle.setText(mContent.tag);
			
			
		}
		
		
			
		
		
		// Unboxing throws NullPointerException if this row's first letter has no map entry.
		int section = map.get(String.valueOf(zimu));
		
		// Only the first row of a letter group matches its map index, so only that row can show
		// the header.
		if (position == section) {
			
			if(isShowLetter)
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
			else
				viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvLetter.setText(String.valueOf(PinYinUtil.hanziToPinyin(mContent.name).charAt(0)).toUpperCase());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		return view;

	}
	
	
	
	
	
	/**
	 * Holds a row's letter header and title views, kept in the row's tag.
	 */
	static class ViewHolder 
	{
		TextView tvLetter;
		TextView tvTitle;
	}

	public int getPositionByChar(char c) 
	{
		// Keys are lower-case, so an upper-case letter returns -1.
		if(map.containsKey(String.valueOf(c)))
			return map.get(String.valueOf(c));
		else 
			return -1;
	}

	@Override
	public int getSectionForPosition(int position) 
	{
		// Returns the character code of the lower-case first letter, such as 97 for a name whose
		// pinyin starts with a.
		return (int) PinYinUtil.hanziToPinyin(list.get(position).name).toLowerCase().charAt(0);
	}
	
	

	
	
	public char getSectionByPosition(int position){
		return PinYinUtil.hanziToPinyin(list.get(position).name).toLowerCase().charAt(0);
	}
	
	
	/**
	 * Records an entry each time the first letter differs from the previous row's, so the list
	 * must be grouped by letter. Letters a, a, b, a give a->0 and b->2, and then a is overwritten
	 * with 3.
	 */
	public void getPositionForSection() 
	{
		// Cleared first so that letters absent from a new list leave no stale index behind.
		map.clear();
		char previewChar = 0x00;
		
		for (int i = 0; i < getCount(); i++) 
		{
			String sortStr = PinYinUtil.hanziToPinyin(list.get(i).name);
			char tempChar = sortStr.toLowerCase().charAt(0);
			
			if(i == 0)
			{
				previewChar = tempChar;
				map.put(String.valueOf(tempChar), 0);
			}
			
			if(previewChar == tempChar)
				continue;
			else
			{
				map.put(String.valueOf(tempChar), i);
				previewChar = tempChar;
			}
		}
	}
	
	
	private String getAlpha(String str) 
	{
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		
		if (sortStr.matches("[A-Z]")) 
		{
			return sortStr;
		} 
		else 
		{
			return "#";
		}
	}

	@Override
	public Object[] getSections() 
	{
		return null;
	}

	@Override
	public int getPositionForSection(int section) 
	{
		return 0;
	}
}
