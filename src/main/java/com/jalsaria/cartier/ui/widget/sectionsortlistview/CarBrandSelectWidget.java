/*
 * Shows a three-level picker for car brand, series and model. Clicking a row fills the list below
 * it from CarInforDatabase. The brand list is loaded at construction, either inline or on a worker
 * thread that reports back through dataLoadedHandler. It is then sorted with CarTypeComparator and
 * linked to a side bar that jumps to a letter. Clicks store the chosen CarType objects in
 * postCarMap, and goFinish sends that map to the handler given to setHandler. The list type adds
 * placeholder rows at the head or tail of the lists, which shifts how click positions map to list
 * indexes.
 */
package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.db.CarInforDatabase;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;
import com.jalsaria.cartier.ui.adapter.CarTypeListViewAdapter;
import com.jalsaria.cartier.ui.widget.CarTypeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CarBrandSelectWidget extends FrameLayout {
	
    /** 列表显示模块 */
    private ListView firstListView; 
    private View secondListLayout;
    private View thirdListLayout;
    private ListView secondListView;
    private ListView thirdListView;
    private Context mContext;
    
    /**
     * Picks which placeholder rows are added and how click positions map to indexes. The
     * constructor sets it to CAR_LIST_TYPE_PUBLISH, and setListType can change it.
     */
    private int type;
    public final static int CAR_LIST_TYPE_FILTER = 1;// 筛选
    public final static int CAR_LIST_TYPE_PUBLISH = 2;// 发布
    public final static int CAR_LIST_TYPE_PURCHASE = 3;// 求购
    
    /** 汉字转换成拼音的类 */
    private CharacterParser characterParser;
    /** 字母‘*’的View */
    private View headView;
    /** 侧边栏 */
    private SideBar sideBar;
    /** 显示某个字母的TextView */
    private TextView dialog;
    /** 按字母进行排序的类 */
    private CarTypeComparator pinyinComparator;
    /** 选车结果 */
    private HashMap<String, Object> postCarMap = new HashMap<String, Object>();
    
    
    private CarTypeListViewAdapter adapterFirst;
    private CarTypeListViewAdapter adapterSecond;
    private CarTypeListViewAdapter adapterThird;
    
    /**
     * secondList and thirdList are cleared and refilled each time a row in the list above is
     * clicked, and a new adapter is built for them each time.
     */
    private List<CarType> firstList = new ArrayList<CarType>();
    private List<CarType> secondList = new ArrayList<CarType>();
    private List<CarType> thirdList = new ArrayList<CarType>();
    
    private String from;
    
    private CarInforDatabase mDataBase;
    
    private Handler mHandler;
    
    /**
     * Created without a looper argument, so it runs on the thread that built the widget. It builds
     * the brand list and listeners only after the worker thread has filled firstList, then reports
     * MSG_LOAD_FINISHED if a handler has been set by then.
     */
    private Handler dataLoadedHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		initViews();
    		initListener();
    		if(mHandler != null) {
    			mHandler.sendEmptyMessage(FilterConsts.MSG_LOAD_FINISHED);
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * With isAsync false, the query runs on the calling thread and the lists are ready on return.
     * With isAsync true, the brand list and its click handling appear later, once
     * dataLoadedHandler runs.
     */
    public CarBrandSelectWidget(Context context, boolean isAsync) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.listview_selection, this);
        sideBar = (SideBar)view.findViewById(R.id.sidrbar);
        dialog = (TextView)view.findViewById(R.id.dialog);
        firstListView = (ListView)view.findViewById(R.id.first_list_view);
        secondListLayout = view.findViewById(R.id.second_list_view);
        thirdListLayout = view.findViewById(R.id.third_list_view);
        secondListView = (ListView)view.findViewById(R.id.list_second);
        thirdListView = (ListView)view.findViewById(R.id.list_third);
        
        type = CAR_LIST_TYPE_PUBLISH;
        if(isAsync) {
        	prepareData();
        } else {
        	mDataBase = new CarInforDatabase(mContext);
        	firstList = mDataBase.getLocations(1);
    		initViews();
    		initListener();
        }
    }

    /**
     * Receives what 0 with the selection map from goFinish. A handler set after the background
     * load has ended never gets MSG_LOAD_FINISHED.
     */
    public void setHandler(Handler handler) {
    	this.mHandler = handler;
	}
    
	/**
	 * Every type except publish builds a '*' header row, but only the filter type attaches it to
	 * the brand list. That is why the filter type offsets brand positions by one elsewhere.
	 */
	public void setListType(int type) {
    	this.type = type;
    	if(type != CAR_LIST_TYPE_PUBLISH) {
            headView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            TextView headTitle = (TextView)headView.findViewById(R.id.title);
            if(type == CAR_LIST_TYPE_FILTER) {
            	headTitle.setText("不限品牌");
            } else {
            	headTitle.setText("全部车型");
            }
            TextView headCatalog = (TextView)headView.findViewById(R.id.catalog);
    		headCatalog.setVisibility(View.VISIBLE);
    		headCatalog.setText("*");
            // Picking the header resets the whole selection, so the handler gets a map with no
            // brand, series or model.
            headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 每次点*，认为清空所有选择历史到品牌层
					postCarMap.remove("车品牌");
					postCarMap.remove("车系列");
					postCarMap.remove("车型");
					goFinish();
				}
			});
            // The adapter is detached first so the header can be added before an adapter is set.
            // adapterFirst is still null here if the async load has not finished, and initViews
            // sets it later.
            firstListView.setAdapter(null);
            if(type == CAR_LIST_TYPE_FILTER) {
            	firstListView.addHeaderView(headView);
            }
            firstListView.setAdapter(adapterFirst);
    	}
    }
	
	
	
	/**
	 * firstList is replaced on the worker thread and is read only after the message to
	 * dataLoadedHandler arrives.
	 */
	private void prepareData() {
		if(mHandler != null) {
			mHandler.sendEmptyMessage(FilterConsts.MSG_LOAD_START);
		}
		new Thread() {
			public void run() {
				mDataBase = new CarInforDatabase(mContext);
				firstList = mDataBase.getLocations(1);
				dataLoadedHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
    /**
     * Must run after firstList is loaded, because it sorts that list in place and creates
     * adapterFirst, which the listeners read.
     */
    private void initViews(){
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new CarTypeComparator();
        sideBar.setTextView(dialog);
        
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no brand starts with the touched letter, so the list does not move.
                int position = adapterFirst.getPositionByChar(s.toLowerCase().charAt(0));
                if(position != -1){
                    if(type==CAR_LIST_TYPE_FILTER) {// 若品牌存在“不限品牌”
                    	// The filter header takes list position 0, so adapter position 3 becomes
                    	// list selection 4.
                    	firstListView.setSelection(position+1);
                    } else {
                    	firstListView.setSelection(position);
                    }
                }
            }
        });
        
        Collections.sort(firstList, pinyinComparator);
        adapterFirst = new CarTypeListViewAdapter(mContext, firstList, true);
        firstListView.setAdapter(adapterFirst);
    }
    
    private void initListener() {
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	CarType car_data;
            	// In filter mode, position 0 is the header row and any other position p maps to
            	// firstList index p-1. For example, position 5 gives index 4.
            	if(type==CAR_LIST_TYPE_FILTER) {
            		if(position==0){// 点击“不限品牌”按钮，筛选的结果是所有品牌
    					postCarMap.remove("车系列");
    					postCarMap.remove("车型");
    					goFinish();
    					return;
    				} else {
    					adapterFirst.setSelectNum(position-1);
                        car_data = firstList.get(position-1);
    				}
            	} else {
            		adapterFirst.setSelectNum(position);
                    car_data = firstList.get(position);
            	}
            	postCarMap.put("车品牌", car_data);// 记录当前点击的品牌信息
            	secondList.clear();// 清除二级List原有数据
                // Only the filter type adds a leading row, which carries the brand's name and id,
                // so series index 0 then means any series.
                if (type != CAR_LIST_TYPE_PUBLISH) {// 非求购时显示“不限车系”
                	CarType data = new CarType();
                	data.setName(car_data.name);
                	data.setId(car_data.id);
                	if(type == CAR_LIST_TYPE_PURCHASE) {
                		data.tag = null;
                	} else {
                		data.tag = "不限车系";
                		secondList.add(data);
                	}
    			}
                secondList.addAll(mDataBase.getChildLocations(car_data.id, 2));// 加入该品牌下的车系
                // 若单据类型是post，则显示“其他”按钮
                if(type == CAR_LIST_TYPE_PUBLISH) {
                	CarType data = new CarType();
                	data.setName(car_data.name);
                	data.setId(car_data.id);
                	data.tag = "其他";
                	secondList.add(data);
        		}
                if (secondList != null) {
                	secondListLayout.setVisibility(View.VISIBLE);// 车系list可见
                	thirdListLayout.setVisibility(View.GONE);// 车型list不可见
                    
                    // The model list is hidden so that models of an earlier series do not show
                    // next to the new series list.
                    adapterSecond = new CarTypeListViewAdapter(mContext, secondList, false);
                    secondListView.setAdapter(adapterSecond);
                } else{
                	postCarMap.remove("车系列");
                	postCarMap.remove("车型");
                	goFinish();
                }
            }
        });
        
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSecond.setSelectNum(position);
				// The series is stored before the checks, and the branches that finish early
				// remove it again.
				postCarMap.put("车系列", secondList.get(position));
				CarType data = secondList.get(position);
				// 若当前车系条目是“不限车系”或者“其他”时，直接返回已选条件
				if((type == CAR_LIST_TYPE_FILTER && position==0)
						||(type == CAR_LIST_TYPE_PUBLISH && position==secondList.size()-1)){
					postCarMap.remove("车系列");
					postCarMap.remove("车型");
					goFinish();
				} else if(data.tag != null){
					// 车系是不限车系、其他的标记。此种情况下结束选车
					postCarMap.remove("车系列");
					postCarMap.remove("车型");
					goFinish();
				} else {
					// The model list is built as an optional head row (non-publish types), then
					// the series' level-3 children, then an optional trailing "其他" (publish).
					thirdList.clear();// 清除原有List数据
					if (type != CAR_LIST_TYPE_PUBLISH){// 非发布时添加“全部车型”或者“不限车型”
						CarType car_data = new CarType();
	                	car_data.setName(data.name);
	                	car_data.setId(data.id);
						if(type == CAR_LIST_TYPE_PURCHASE){
							car_data.tag = "全部车型";
						} else {
							car_data.tag = "不限车型";
						}
						thirdList.add(car_data);
					}
					thirdList.addAll(mDataBase.getChildLocations(data.id, 3));// 加入该车系下的车型
					if(type == CAR_LIST_TYPE_PUBLISH) {// 单据为post时添加“其他”
						CarType car = new CarType();
	                	car.setName(data.name);
	                	car.setId(data.id);
	                	car.tag = "其他";
	                	thirdList.add(car);
					}
					
					if (thirdList != null) {
	                	thirdListLayout.setVisibility(View.VISIBLE);// 车型list可见
	                    
	                    adapterThird = new CarTypeListViewAdapter(mContext, thirdList, false);
	                    thirdListView.setAdapter(adapterThird);
	                }else{
	                	postCarMap.remove("车型");
	                	goFinish();
	                }
				}
			}
		});
        
        thirdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 若当前车型条目是“全部车型”“不限车型”或者“其他”时，直接返回已选条件
				if((type != CAR_LIST_TYPE_PUBLISH && position==0)
						||(type == CAR_LIST_TYPE_PUBLISH && position==thirdList.size()-1)){
					postCarMap.remove("车型");
					goFinish();
				} else {
					CarType data = thirdList.get(position);
					adapterThird.setSelectNum(position);
					if(data.tag == null) {
						postCarMap.put("车型", data);// 记录当前点击的车型信息
					} else {
						postCarMap.remove("车型");
					}
					goFinish();
				}
			}
		});
        
    }
    
     
    // 完成车型选择时，由父类结束选车界面
    private void goFinish() {
		if(mHandler != null) {
			// The message carries the postCarMap field itself, so later clicks change the same map
			// the receiver holds.
			mHandler.sendMessage(mHandler.obtainMessage(0, postCarMap));
		}
    }
    
    /**
     * Only hides the series and model lists. postCarMap and the highlighted rows stay as they
     * were.
     */
    public void restartSelect() {
    	secondListLayout.setVisibility(View.GONE);
        thirdListLayout.setVisibility(View.GONE);
    }
}
