/*
 * Backs a ListView of CityModel rows and puts a check mark on each one that is also found in
 * selectList. Unless setLimitArea was called, two fixed-position headers are drawn, one above the
 * first row and one above the fifth. setHasAllItem moves both down by one, so the list must put
 * exactly four rows before the second header. getPositionForSection() fills map from the
 * lower-case first letter of each englishName for getPositionByChar.
 */
package com.jalsaria.cartier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CityModel;

import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ProvinceSortAdapter extends BaseAdapter implements SectionIndexer  {
	private List<CityModel> list = null;
	private Context mContext;
	private int selectNum = -1;
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private List<CityModel> selectList = null;
	
	private boolean isLimitArea = false;
	
	/**
	 * Either 0 or 1: the number of leading rows placed before the header positions, set to 1 by
	 * setHasAllItem.
	 */
	private int hasAllItem = 0;
	private Boolean isSecondList = false;
	
	public ProvinceSortAdapter(Context mContext, List<CityModel> list, List<CityModel> selectList){
		this.mContext = mContext;
		this.list = list;
		this.selectList = selectList;
		getPositionForSection();
	}
	
	public void setDataList(List<CityModel> list){
		this.list = list;
		this.notifyDataSetChanged();
		// Cleared here because getPositionForSection() does not clear map itself, so stale letters
		// would otherwise remain.
		map.clear();
		getPositionForSection();
	}
	
	public void setLimitArea(){
		isLimitArea = true;
	}
	
	public void setHasAllItem(){
		hasAllItem = 1;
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

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		
		if (view == null) 
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.ivSelect = (ImageView) view.findViewById(R.id.checkbox);
			view.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		// The check view is made visible on every row, then given the mark or an empty drawable,
		// so a recycled row drops an old mark.
		viewHolder.ivSelect.setVisibility(View.VISIBLE);
		
		final String provinceName = list.get(position).getName();
		
		// Membership is decided by CityModel.equals, as List.contains defines it.
		if(selectList.contains(list.get(position))){
			viewHolder.ivSelect.setImageResource(R.drawable.purchase_gou);
		}
		else{
			viewHolder.ivSelect.setImageDrawable(null);
		}
		viewHolder.tvLetter.setVisibility(View.GONE);
		if(!isLimitArea){
			// With hasAllItem 1 the headers sit on positions 1 and 5, which leaves position 0 for
			// the extra row.
			if(position == 0 + hasAllItem){
				viewHolder.tvLetter.setText("直辖市");
				viewHolder.tvLetter.setTextSize(16);
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
			}else if(position == 4 + hasAllItem){
				viewHolder.tvLetter.setText("省份");
				viewHolder.tvLetter.setTextSize(16);
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
			}
		}
		
		viewHolder.tvTitle.setText(provinceName);
		return view;
	}
	
	
	
	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView ivSelect;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Unlike the map keys, this first letter is not lower-cased; an empty englishName makes
		// charAt throw.
		return list.get(position).englishName.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public int getPositionByChar(char c) {
		if(map.containsKey(String.valueOf(c)))
			return map.get(String.valueOf(c));
		else 
			return -1;
	}

		
		public char getSectionByPosition(int position){
			return list.get(position).englishName.charAt(0);
		}
		
		
		/**
		 * Runs the same run-start scan as CarTypeListViewAdapter but keys it by englishName. The
		 * list must be grouped by first letter, because a letter seen again later overwrites its
		 * earlier index.
		 */
		public void getPositionForSection() 
		{
			char previewChar = 0x00;
			
			for (int i = 0; i < getCount(); i++) 
			{
				String sortStr = list.get(i).englishName;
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
	   


}
