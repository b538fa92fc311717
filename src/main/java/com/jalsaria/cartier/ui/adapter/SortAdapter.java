/*
 * Lists cities and puts a letter header over the first row of each run of cities whose englishName
 * starts with the same letter; one row can also be highlighted as selected.
 * getPositionForSection() scans the list once and fills map from each lower-case first letter to
 * the row where its run starts. getView uses that map to decide which rows show a header, and
 * getPositionByChar uses it to jump to a letter. getView unboxes the map lookup, so the map has to
 * be rebuilt from the current list whenever the list changes.
 */
package com.jalsaria.cartier.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CityModel;

import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale") public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<CityModel> list = null;
	private Context mContext;
	/**
	 * -1 means no row is selected.
	 */
	private int selectNum=-1;
	/**
	 * Keys are single lower-case characters and values are row positions.
	 */
	private HashMap<String,Integer> map = new HashMap<String,Integer>();
	/**
	 * When true, getView never shows letter headers.
	 */
	private Boolean isSecondList = false;

	public SortAdapter(Context mContext, List<CityModel> list) {
		this.mContext = mContext;
		this.list = list;
		getPositionForSection();
	}
	public SortAdapter(Context mContext, List<CityModel> list,Boolean isSecondList) {
		this.mContext = mContext;
		this.list = list;
		getPositionForSection();
		this.isSecondList=isSecondList;
	}
	
	public void setDataList(List<CityModel> list) {
		this.list = list;
		notifyDataSetChanged();
		getPositionForSection();
	}
	
	/**
	 * The selected row is drawn blue with a "·" prefix; only one row is selected at a time.
	 */
	public void setSelectNum(int position) {
		selectNum = position;
		notifyDataSetChanged();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<CityModel> list) {
		this.list = list;
		getPositionForSection();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		final CityModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();
		
		viewHolder.tvLetter.setVisibility(View.GONE);
			
		 // 改变tvTitle内容颜色
		if(position == selectNum) {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.main_tab_blue));
			viewHolder.tvTitle.setText("·"+mContent.name);
		}
		else {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.middle_gray));
			viewHolder.tvTitle.setText(mContent.name);
		}
		// 有tag时显示tag
		if(mContent.tag!=null)
			viewHolder.tvTitle.setText(mContent.tag);
		
		char catalog = getSectionByPosition(position);		//根据position获取分类的首字母的Char ascii值
		if(!isSecondList){
         	// The key is lower-cased to match how getPositionForSection stores it. The header
         	// shows only on the row recorded as the start of its letter, and shows that letter in
         	// upper case.
         	int inttag = map.get(String.valueOf(catalog).toLowerCase());	//拿到首字母在ListView中的位置
         	
         	if(position==inttag){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText( String.valueOf(mContent.englishName.charAt(0)).toUpperCase());
         	} else {
         		viewHolder.tvLetter.setVisibility(View.GONE);
         	}
		}
		
		return view;

	}

	/**
	 * 返回首字母所在的ListView的位置
	 * 
	 * @param mContent 首字母
	 * @return int position
	 */
	public int getPositionByChar(char mContent) {

		// Keys are stored lower-case, so an upper-case letter returns -1 even when cities with
		// that letter exist.
		if (map.containsKey(String.valueOf(mContent)))
			return map.get(String.valueOf(mContent));
		return -1;
	}

	/**
	 * The section is the first character's code, so an englishName starting with 'b' gives section
	 * 98.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).englishName.charAt(0);
	}
	
	public char getSectionByPosition(int position) {
		return list.get(position).englishName.charAt(0);
	}
	
	/**
	 * 记录每个首字母在ListView中开始的位置
	 */
	public void getPositionForSection() {
		// Expects rows sorted so each first letter forms one run; a letter that appears again
		// after another letter is recorded at its later start. Example: beijing, baoding,
		// changsha, anshan gives b→0, c→2, a→3. An empty list leaves the map empty.
		char preChar = '\0';
		map.clear();
		for (int i = 0; i < this.getCount(); i++) {
			String mContent = list.get(i).englishName;
			char mContentChar = mContent.toLowerCase().charAt(0);
			if(i==0){					//第一个Item
				preChar = mContentChar;
				map.put(String.valueOf(mContentChar), 0);
			}
			if(preChar!=mContentChar){	//不是相同的首字母
				map.put(String.valueOf(mContentChar),i);
				preChar = mContentChar;
			}
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	/**
	 * 提取首字母
	 */
	private String getAlpha(String str) {
		// Upper-cases the first character after trimming, so " xian" gives "X" and "1st" gives
		// "#"; the string needs at least one non-blank character or substring throws.
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母
			return sortStr;
		} else {
			return "#";
		}
	}

	static class ViewHolder {
		TextView tvLetter;				//首字母显示
		TextView tvTitle;				//内容显示
	}

}
