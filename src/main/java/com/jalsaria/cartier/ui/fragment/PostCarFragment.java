/*
 * Form screen for posting a new used-car listing or editing an existing one. It collects photos,
 * brand, mileage, color, first-registration and insurance dates, price, the transfer-fee choice
 * and a description, and it can dictate speech into the description. Picked values go into the
 * shared params map as the user makes them: brand through setCarBrand, dates through dateHandler,
 * color through the color popup, and the fee through onCheckedChanged. collectPostDataAndPost
 * copies the text fields into that map, builds a title and validates; adInsert then posts a new ad
 * or updates the car passed in the "car_edit" extra. Photos live in mLocalImageModelList, which is
 * shared with PublishCarAdapter, and uploads need the image-server config that initUpaiYun
 * fetches.
 */
package com.jalsaria.cartier.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CarInfoConnectionManager;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.connection.UploadFileConnectionManager;
import com.jalsaria.cartier.model.EventInfo;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.model.TrackInfo;
import com.jalsaria.cartier.task.UploadTaskManager;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.CommonActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.album.activity.AlbumChooseActivity;
import com.jalsaria.cartier.ui.activity.album.activity.ImageZoomActivity;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.adapter.PublishCarAdapter;
import com.jalsaria.cartier.ui.widget.BottomPopupWindow;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.DatePickerView;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.HorizontalListView;
import com.jalsaria.cartier.ui.widget.KeyboardDetectorRelativeLayout;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.RoundCornerView;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.DisplayUtil;
import com.jalsaria.cartier.utils.JsonParser;
import com.jalsaria.cartier.utils.NetworkUtil;
import com.jalsaria.cartier.utils.PostCarListString;
import com.jalsaria.cartier.utils.ViewUtils;
import com.example.horaceking.camera.simpleCamera.SampleCameraActivity;
import com.example.horaceking.datamodel.LocalImageModel;
import com.example.horaceking.utils.JacksonUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclasses (dateHandler, handler and the color
 * popup's selection handler), which are inner classes holding a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class PostCarFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Intent extra key sent to CarSelectActivity, always paired with the value POST_CAR.
	 */
	public static final String FROM = "from";

	private HorizontalListView mImageListView;
	/**
	 * Ordered photo list shared with the adapter. onActivityResult may replace it with the
	 * adapter's own list, so after a deletion both names refer to one list.
	 */
	private ArrayList<LocalImageModel> mLocalImageModelList = new ArrayList<LocalImageModel>();
	private PublishCarAdapter mAdapter;

	PopupWindow popupWindow;

	private TextView mCarBrandTextView, mFirstRegisterTextView,
			mNianjiandaoqiTextView, mJiaoqiangxianTextView,
			mShangyexianTextView, mSecondProposeTextView, mNewCarProposeTextView;

	private EditText mDistanceTextView, mCarDetailDescription, mPriceEditText;
	private TextView mPostCarTextViewBtn, mCarColorTextView;
	private RoundCornerView mColorPreviewView;

	private RelativeLayout mBrandLayout, mFisrtRegisterLayout,
			mNianjiandaoqiLayout, mJiaoqiangxianLayout, mShangyexianLayout,
			mCarColorLayout;
	private LinearLayout mInsuranceDetailLayout, mPriceProposeLayout;
	private RadioGroup mGuohufeeRadioGroup;
	/**
	 * Request fields keyed mostly by Chinese metadata names, plus "title", "content" and "images".
	 * adInsert sends the whole map under "params", and a successful new post swaps in a fresh map.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * Null until initUpaiYun succeeds. While it is null, each image change calls initUpaiYun again
	 * instead of handing the list to the adapter.
	 */
	private FileUploadCommand.ImageConfig config;
	/**
	 * Non-null only when the host intent carried "car_edit". That switches initData to prefill
	 * mode and adInsert to an update of mCar.id.
	 */
	private SecondCarModel mCar;
	private LoadingDialog mDialog;
	private PhotoSelectPopupWindows mSelectItemPop;
	private ColorSelectPopupWindows mSelectColorPop;
	private View blankView;
	private View mBrandNullWarn, mDistanceNullWarn, mColorNullWarn,
			mFirstRegisterNullWarn, mPriceNullWarn;

	private TextView mSetCoverTip;

	public static final String POST_CAR = "post_car";

	public static final String CAR_IMAGE_LIST = "car_image_list";
	public static final String DETAIL_CAR_MODEL = "detail_car_model";

	/**
	 * Request codes for the camera, album, brand-selection and image-zoom screens;
	 * onActivityResult switches on them.
	 */
	public static final int CAMERA_PHOTO_STELET = 17;
	public static final int ALBUM_PICTURE_SELECT = 10;

	public static final int car_brand_requestcode = 8;// 车型选择
	public static final int car_selection_requestcode = 9;// 大图删除.

	/**
	 * Built only by setLocalBitmapModelList, from each image's upload URL or, when that is empty,
	 * its host URL path.
	 */
	private List<String> mImagesPath;

	/**
	 * Notified only after a successful new post, not after an update.
	 */
	private OnFabuFinishListener mLiFabuListener;

	private KeyboardDetectorRelativeLayout rootView;

	/**
	 * setLocalBitmapModelList appends names here without clearing the list first, so repeated
	 * calls add up.
	 */
	private List<String> mFileList = new ArrayList<String>();

	private ScrollView scrollView;
	/**
	 * True after a price estimate has loaded and the estimate row is visible. The keyboard
	 * callbacks use it to scroll further.
	 */
	private boolean isProposeShown = false;
	/**
	 * Flipped on every keyboard callback with a nonzero height, so it follows show/hide only while
	 * those callbacks alternate.
	 */
	private boolean isKeuboardShown = false;
	private final int SCROLL_OFFSET = -70;

	/**
	 * Item click handler for the photo strip. Besides the photo picker, it opens a full-screen
	 * zoom view whose deletions return under car_selection_requestcode.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 opens the photo picker unless the 12-image cap from getAvailableSize is
			// reached. Below the cap every other position is shifted down by one for the zoom view,
			// so adapter position 3 opens image index 2; at the cap positions are indices.
			if (position == 0 && mLocalImageModelList.size() != 12) {
				// The popup uses the anchor view only for its window token; it always appears at
				// the bottom of the screen.
				mSelectItemPop.setShowPosition(mFirstRegisterTextView);
			} else {
				// Each image id is sent as a string so it can be compared with the "delete_img_id"
				// strings that come back in onActivityResult.
				ArrayList<ImageItem> list = new ArrayList<ImageItem>();
				for (LocalImageModel lim : mLocalImageModelList) {
					ImageItem ii = new ImageItem();
					ii.localImage = lim;
					ii.imageId = String.valueOf(lim.getId());
					list.add(ii);
				}
				Intent intent = new Intent(mContext, ImageZoomActivity.class);
				intent.putExtra("image_list", list);
				intent.putExtra("current_img_position",
						mLocalImageModelList.size() == 12 ? position : position - 1);
				startActivityForResult(intent, car_selection_requestcode);
			}
		}
	};

	/**
	 * Set by a move on the description field and cleared by the 300 ms runnable posted on the next
	 * press.
	 */
	boolean lockMotion = false;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container's context is used here for inflation only; it is replaced by the hosting
		// activity a few lines below.
		mContext = container.getContext();
		rootView = (KeyboardDetectorRelativeLayout) LayoutInflater.from(
				container.getContext()).inflate(R.layout.post_car_layout, null);
		scrollView = (ScrollView) rootView.findViewById(R.id.post_scroll);
		mImageListView = (HorizontalListView) rootView
				.findViewById(R.id.car_images_listview);
		// This must run before initView, because initData inside it picks edit or new mode from
		// mCar.
		mCar = (SecondCarModel) getActivity().getIntent().getSerializableExtra(
				"car_edit");
		mContext = getActivity();
		// One loading dialog is shown while a post or update is in flight and dismissed in each
		// response callback.
		mDialog = LoadingDialog.getInstance(getActivity());
		initView(rootView);
		// This runs after initView because its success callback calls mAdapter.setDataList, and
		// initData creates mAdapter.
		initUpaiYun();

		rootView.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.OnSoftKeyboardListener() {

			@Override
			public void onShown(int keyboardHeight) {
				// When the keyboard opens while the price estimate is visible, the form scrolls
				// 100 px further so the estimate row stays reachable.
				Log.i("log_ren", "keyboard show");
				if (isProposeShown) {
					scrollView.scrollBy(0, 100);
				}
			}

			@Override
			public void onMeasureFinished() {
			}

			@Override
			public void onKeyboardMayChanged(int keyboardHeight) {
				// A zero height leaves the flag alone; any other height flips it.
				if (keyboardHeight != 0)
					isKeuboardShown = !isKeuboardShown;
				// Focus on the description while the form is scrolled less than 100 px is dropped,
				// so the keyboard does not push the form.
				if (mCarDetailDescription.hasFocus()
						&& scrollView.getScrollY() < 100) {
					getView().clearFocus();
				}
				if (mPriceEditText.hasFocus() && isProposeShown) {
					// The field's grandparent is treated as its row, and the row top is the scroll
					// target. The 70 px offset keeps the row below the top edge: a top of 900
					// scrolls to 830.
					int y = ((View) mPriceEditText.getParent().getParent())
							.getTop();
					Log.i("log_ren", "scroll to:" + y);
					scrollView.smoothScrollTo(0, y - 70);
				} else if (mCarDetailDescription.hasFocus()) {
					int y = ((View) mCarDetailDescription.getParent()
							.getParent()).getTop();
					scrollView.smoothScrollTo(0, y);
				}
			}

			@Override
			public void onHidden() {

			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Binds every form view and attaches listeners. The popups are built first because click
	 * handlers refer to them, and initData runs last because it writes into almost every view
	 * bound here.
	 */
	private void initView(View view) {

		mSelectItemPop = new PhotoSelectPopupWindows(mContext);
		mSelectColorPop = new ColorSelectPopupWindows(mContext);
		blankView = view.findViewById(R.id.post_blank);
		mCarBrandTextView = (TextView) view.findViewById(R.id.car_brand_name);
		mBrandLayout = (RelativeLayout) view.findViewById(R.id.brand_layout);
		mDistanceTextView = (EditText) view.findViewById(R.id.distance_count);
		// The Next action or Enter on the mileage field opens the color popup instead of moving
		// focus, and returning true consumes the key.
		mDistanceTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					showColorSelect();
					return true;
				}
				return false;
			}
		});
		mFisrtRegisterLayout = (RelativeLayout) view
				.findViewById(R.id.first_register_layout);
		mInsuranceDetailLayout = (LinearLayout) view
				.findViewById(R.id.insurance_detail_layout);
		mNianjiandaoqiLayout = (RelativeLayout) view
				.findViewById(R.id.nianjian_layout);
		mJiaoqiangxianLayout = (RelativeLayout) view
				.findViewById(R.id.jiaoqiangxian_layout);
		mShangyexianLayout = (RelativeLayout) view
				.findViewById(R.id.shangyexian_layout);

		mFirstRegisterTextView = (TextView) view
				.findViewById(R.id.first_register_time);
		mNianjiandaoqiTextView = (TextView) view
				.findViewById(R.id.nianjian_time);
		mJiaoqiangxianTextView = (TextView) view
				.findViewById(R.id.jiaoqiangxian_time);
		mShangyexianTextView = (TextView) view
				.findViewById(R.id.shangyexian_time);

		mColorPreviewView = (RoundCornerView) view
				.findViewById(R.id.color_preview);
		mPriceEditText = (EditText) view.findViewById(R.id.car_price_count);

		mPriceProposeLayout = (LinearLayout) view
				.findViewById(R.id.car_price_prop_layout);
		mNewCarProposeTextView = (TextView) view
				.findViewById(R.id.price_prop_new);
		mSecondProposeTextView = (TextView) view
				.findViewById(R.id.price_prop_second);

		mGuohufeeRadioGroup = (RadioGroup) view
				.findViewById(R.id.carfee_radiogroup);
		mPostCarTextViewBtn = (TextView) view
				.findViewById(R.id.post_car_button);
		mPostCarTextViewBtn.setOnClickListener(this);
		mCarColorTextView = (TextView) view.findViewById(R.id.cehliangyanse_content);

		mCarColorLayout = (RelativeLayout) view
				.findViewById(R.id.cheliangyanse_layout);
		mCarDetailDescription = (EditText) view
				.findViewById(R.id.car_detail_description);

		// This must be bound before initVoiceListener attaches its touch handler below.
		voiceButton = (Button) view.findViewById(R.id.post_voice);

		mBrandNullWarn = view.findViewById(R.id.car_brand_warn);
		mDistanceNullWarn = view.findViewById(R.id.distance_warn);
		mColorNullWarn = view.findViewById(R.id.color_warn);
		mFirstRegisterNullWarn = view.findViewById(R.id.first_register_warn);
		mPriceNullWarn = view.findViewById(R.id.car_price_warn);

		mCarColorLayout.setOnClickListener(this);
		mBrandLayout.setOnClickListener(this);
		mGuohufeeRadioGroup.setOnCheckedChangeListener(this);
		mPriceEditText.setOnClickListener(this);
		mFisrtRegisterLayout.setOnClickListener(this);
		mNianjiandaoqiLayout.setOnClickListener(this);
		mJiaoqiangxianLayout.setOnClickListener(this);
		mShangyexianLayout.setOnClickListener(this);

		mDistanceTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mDistanceNullWarn.setVisibility(View.GONE);
				}
			}
		});
		// Leaving the mileage field asks for a price estimate; getPricePropose itself checks that
		// brand, mileage and registration date are filled.
		mDistanceTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					getPricePropose();
				}
			}
		});
		// Giving the description focus scrolls its row (the field's grandparent) to the top of the
		// scroll view.
		mCarDetailDescription
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						Log.i("log_ren", "focus changed:" + hasFocus
								+ "  isKeyboardShown:" + isKeuboardShown);
						if (hasFocus) {
							int y = ((View) mCarDetailDescription.getParent()
									.getParent()).getTop();
							scrollView.smoothScrollTo(0, y);
						}
					}
				});

		// Same scroll as the keyboard callback: the price row lands 70 px below the top edge.
		mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int y = ((View) mPriceEditText.getParent().getParent())
							.getTop();
					Log.i("log_ren", "focus changed, scroll to:" + y);
					scrollView.smoothScrollTo(0, y - 70);
				}
			}
		});

		mPriceEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					mPriceNullWarn.setVisibility(View.GONE);
				}
			}
		});

		// This must be bound before initData, because initGallery switches its visibility against
		// the photo strip.
		myUpLoadImageDefaultBtn = (ImageView) view
				.findViewById(R.id.upload_default_btn);
		myUpLoadImageDefaultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The keyboard is hidden before the bottom photo popup opens.
				hideKeyBoard(view);
				mSelectItemPop.setShowPosition(mFirstRegisterTextView);
			}
		});

		// This must be bound before initData, since initGallery shows it when two or more images
		// are present.
		mSetCoverTip = (TextView) view.findViewById(R.id.set_cover_tip);

		initVoiceListener();

		initEditListener();

		initData();

		mImageListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press makes the pressed adapter position the cover; returning
						// true stops the normal click from also firing.
						mAdapter.setCover(position);
						return true;
					}
				});
	}

	private ImageView myUpLoadImageDefaultBtn;

	/**
	 * Puts the form into one of two starting states. In edit mode it shows mCar's values but
	 * writes none of them into params, except the fee through the radio callback. Otherwise it
	 * clears every field and gives the adapter a fresh photo list.
	 */
	private void initData() {

		// The estimate row starts hidden in both modes; only a successful getPricePropose shows
		// it.
		mPriceProposeLayout.setVisibility(View.GONE);

		if (mCar != null) {

			mLocalImageModelList.clear();
			// Each remote image URL becomes a model with only a host URL and no local name.
			for (int i = 0; i < mCar.images.size(); i++) {
				LocalImageModel temp = new LocalImageModel();
				temp.setHostUrl(mCar.images.get(i));
				mLocalImageModelList.add(temp);
			}
			// At first creation mAdapter is still null here, so initGallery only toggles
			// visibility.
			initGallery(mLocalImageModelList.size());

			mAdapter = new PublishCarAdapter(mContext, mLocalImageModelList,
					config, mImageListView);
			// For an existing car, the adapter sets the cover on the first image. Only new posts
			// get the state-change handler.
			mImageListView.setAdapter(mAdapter);
			mImageListView.setOnItemClickListener(itemClickListener);
			if (mCar.images.size() == 0) {
				mImageListView.setVisibility(View.GONE);
				myUpLoadImageDefaultBtn.setVisibility(View.VISIBLE);
			}

			// Each metaData entry fills its view from its label. The insurance fields are read
			// only when a registration year exists, and only then is the insurance section shown.
			if (mCar.metaData.containsKey("车型")) {
				mCarBrandTextView.setText(mCar.metaData.get("车型").label);
			}
			if (mCar.metaData.containsKey("年份")) {
				mFirstRegisterTextView.setText(mCar.metaData.get("年份").label);
				mInsuranceDetailLayout.setVisibility(View.VISIBLE);

				if (mCar.metaData.containsKey("年检")) {
					mNianjiandaoqiTextView
							.setText(mCar.metaData.get("年检").label);
				}
				if (mCar.metaData.containsKey("交强险")) {
					mJiaoqiangxianTextView.setText(mCar.metaData.get("交强险").label);
				}
				if (mCar.metaData.containsKey("商业险")) {
					mShangyexianTextView.setText(mCar.metaData.get("商业险").label);
				}
			}
			if (mCar.metaData.containsKey("行驶里程")) {
				// The unit suffix is removed so the field holds the bare number: a label such as
				// "3.5万公里" becomes "3.5".
				mDistanceTextView.setText(mCar.metaData.get("行驶里程").label
						.replace("万公里", ""));
			}
			if (!TextUtils.isEmpty(mCar.content)) {
				mCarDetailDescription.setText(mCar.content);
			}
			if (mCar.metaData.containsKey("车辆颜色")) {
				mCarColorTextView.setText(mCar.metaData.get("车辆颜色").label);
				mColorPreviewView.setVisibility(View.VISIBLE);
				// The preview color is looked up by the color label in
				// PostCarListString.mPostCarColorHashMap.
				mColorPreviewView
						.setColor(PostCarListString.mPostCarColorHashMap
								.get(mCar.metaData.get("车辆颜色").label));
			}
			if (mCar.metaData.containsKey("价格")) {
				// As with mileage, the "万元" suffix is removed so only the number stays in the
				// price field.
				mPriceEditText.setText(mCar.metaData.get("价格").label.replace(
						"万元", ""));
			}
			if (mCar.metaData.containsKey("承担过户费")) {
				// A stored value of "包含" checks the includes-fee button; any other value checks
				// the excludes-fee button. The check goes through onCheckedChanged, which writes
				// "承担过户费" into params.
				if (mCar.metaData.get("承担过户费").value.equals("包含")) {
					((RadioButton) mGuohufeeRadioGroup
							.findViewById(R.id.baohanfee)).setChecked(true);
				} else {
					((RadioButton) mGuohufeeRadioGroup
							.findViewById(R.id.bubaohanfee)).setChecked(true);
				}
			}

		} else {

			mLocalImageModelList.clear();
			initGallery(0);

			// Each call in new mode builds a new adapter over the cleared list, using whatever
			// config has been fetched so far.
			mAdapter = new PublishCarAdapter(mContext, mLocalImageModelList,
					config, mImageListView);
			// Only new posts get the handler, so an adapter reporting an empty list brings back
			// the default upload button.
			mAdapter.setStateChangedHandler(handler);
			mImageListView.setAdapter(mAdapter);
			mImageListView.setOnItemClickListener(itemClickListener);
			mCarBrandTextView.setText("");
			mFirstRegisterTextView.setText("");
			mDistanceTextView.setText("");
			mCarDetailDescription.setText("");
			mCarColorTextView.setText("");
			mColorPreviewView.setVisibility(View.GONE);
			mInsuranceDetailLayout.setVisibility(View.GONE);
			mPriceEditText.setText("");
			Log.v("tinglog", "clearFocus");
			mCarBrandTextView.requestFocus();

			// Clearing first and then checking the includes-fee button always fires
			// onCheckedChanged, so params gets "承担过户费" = "包含" again after every reset.
			// isNoValueSet allows for that.
			mGuohufeeRadioGroup.clearCheck();
			((RadioButton) mGuohufeeRadioGroup.findViewById(R.id.baohanfee))
					.setChecked(true);
			((RadioButton) mGuohufeeRadioGroup.findViewById(R.id.bubaohanfee))
					.setChecked(false);
		}
	}

	private void initEditListener() {

		// The touch listener returns false, so the EditText still handles every touch normally.
		mCarDetailDescription.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					lockMotion = true;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					/*
					 * In order not to scroll when clicking button, use blank
					 * page to capture the touch on parent view.
					 */
					blankView.setVisibility(View.VISIBLE);

					Runnable runnable = new Runnable() {
						public void run() {
							if (lockMotion) {
								lockMotion = false;
								return;
							}
						}
					};

					// After 300 ms the runnable clears a lockMotion flag set by a move during that
					// press; it has no other effect.
					handler.postDelayed(runnable, 300);

				} else if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					blankView.setVisibility(View.GONE);
				}

				return false;
			}

		});

	}

	private ImageView volumnImageView;

	SpeechRecognizer mIat;

	private Button voiceButton;

	/**
	 * Callbacks from the speech recognizer. They drive the volume popup and append recognized text
	 * to the description.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// The popup is shown only while the activity is alive and the view exists. popupWindow
			// is null until initVoice has run and again after onDestroyView.
			if(!getActivity().isFinishing() && getView()!=null && popupWindow!=null){
				popupWindow.showAtLocation(getView(),
						Gravity.CENTER, 0, -200);
			}

		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			error.getPlainDescription(true);
			Log.e("volume:", "error: " + error.getErrorDescription());
			Log.e("volume:", "error: " + error.getErrorCode());

			// On an error the recognizer is stopped, the popup is closed and the error description
			// is shown as a toast.
			if (mIat.isListening()) {
				mIat.stopListening();
			}

			// 确保popupwindow一定要消失
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			WinToast.toast(mContext, error.getErrorDescription());
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results arrive in turn. Each is parsed by JsonParser.parseIatResult and
			// appended to the existing description, and the cursor moves to the end so typing
			// continues after the dictated text.
			String text = JsonParser.parseIatResult(results
					.getResultString());
			Log.e("Result:", text);

			mCarDetailDescription.setText(mCarDetailDescription.getText()
					.toString() + text);
			mCarDetailDescription.setSelection(mCarDetailDescription.getText()
					.toString().length());
			// Only the last result closes the popup.
			if (isLast) {

				// 确保popupwindow一定要消失
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			Log.e("volume:", "volume: " + volume);

			// The volume is mapped into five steps of 6: 0–5 shows volumn0, 6–11 volumn1, 12–17
			// volumn2, 18–23 volumn3, and 24 or more volumn4. For example, 14 shows volumn2.
			if (volume < 6) {
				volumnImageView.setImageResource(R.drawable.volumn0);
			} else if (volume < 12) {
				volumnImageView.setImageResource(R.drawable.volumn1);
			} else if (volume < 18) {
				volumnImageView.setImageResource(R.drawable.volumn2);
			} else if (volume < 24) {
				volumnImageView.setImageResource(R.drawable.volumn3);
			} else {
				volumnImageView.setImageResource(R.drawable.volumn4);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The speech utility is set up once per fragment creation, before initVoice creates any
		// recognizer. A failure is only logged.
		try {
			SpeechUtility.createUtility(getActivity(),
					"appid=YOUR_IFLYTEK_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup and recognizer are released and nulled, so the next press on the voice button
		// rebuilds them through initVoice.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mIat != null) {
			mIat.destroy();
			mIat = null;
		}
	}

	private void initVoiceListener() {
		// Press-and-hold dictation: a press creates the recognizer lazily and starts listening,
		// and a release stops it. Returning false lets the button keep its own touch handling.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						if (mIat == null) {
							initVoice();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This still runs when initVoice threw; startVoiceListener does nothing while
					// mIat is null.
					startVoiceListener();
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					stopListener();
				}
				return false;
			}
		});
	}

	private void startVoiceListener() {
		if (mIat != null) {
			// A nonzero return code is shown as a toast, but the activity-level touch hook is
			// still installed.
			int ret = mIat.startListening(mRecoListener);
			if (ret != 0) {

				Toast.makeText(mContext, "听写失败,错误码：" + ret, Toast.LENGTH_LONG)
						.show();

			}

			// The host must be MainActivity or a CommonActivity; any other class fails the cast.
			// The hook catches the finger lift anywhere in the activity while the volume popup is
			// up, so a release outside the voice button still stops listening.
			if (getActivity().getClass().equals(MainActivity.class)) {
				((MainActivity) getActivity())
						.setOnTouchListener(new MainActivity.MyTouchListener() {

							@Override
							public void onTouchEvent(MotionEvent event) {
								if (mIat.isListening()
										&& popupWindow != null
										&& popupWindow.isShowing()) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										stopListener();
									}
								}
							}
						});
			} else {
				((CommonActivity) getActivity())
						.setOnTouchListener(new CommonActivity.MyTouchListener() {

							@Override
							public void onTouchEvent(MotionEvent event) {
								if (mIat.isListening()
										&& popupWindow != null
										&& popupWindow.isShowing()) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										stopListener();
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Closes the popup, stops the recognizer if it is listening and removes the activity touch
	 * hook. It does nothing until initVoice has created mIat.
	 */
	private void stopListener() {
		if (mIat != null) {
			Log.e("volume:", "按了一下 stop");
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (mIat.isListening()) {
				mIat.stopListening();
			}

			if (getActivity().getClass().equals(MainActivity.class)) {
				((MainActivity) getActivity()).setOnTouchListener(null);
			} else {
				((CommonActivity) getActivity()).setOnTouchListener(null);
			}
		}
	}

	private void initVoice() {
		if (mContext != null) {
			// The recognizer is configured for dictation ("iat") in Mandarin Chinese. The volume
			// popup is 140 by 140, converted through ViewUtils.getPixels.
			mIat = SpeechRecognizer.createRecognizer(mContext, null);
			mIat.setParameter("domain", "iat");
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("accent", "mandarin ");
			View volumnView = LayoutInflater.from(mContext).inflate(
					R.layout.volumn_show, null);
			popupWindow = new PopupWindow(volumnView, ViewUtils.getPixels(140,
					getActivity()), ViewUtils.getPixels(140, getActivity()));
			volumnImageView = (ImageView) volumnView
					.findViewById(R.id.id_volumn);
		}
	}

	/**
	 * Replaces the photo list and builds the "images" param. Each non-null entry contributes its
	 * upload URL, or its host URL path when the upload URL is empty, and entries with neither are
	 * only logged. The parameter i is not read, and adInsert later overwrites "images" with the
	 * adapter's URLs.
	 */
	public void setLocalBitmapModelList(ArrayList<LocalImageModel> list, int i) {
		mLocalImageModelList.clear();
		mLocalImageModelList.addAll(list);
		mImagesPath = new ArrayList<String>();
		for (int j = 0; j < list.size(); j++) {
			LocalImageModel file = list.get(j);
			if (file != null) {
				mFileList.add(file.getName());
			}
			if (file == null) {
				continue;
			}
			if (TextUtils.isEmpty(file.getUpaiUrl())) {
				if(file.getHostUrl() != null) {
					mImagesPath.add(file.getHostUrl().path);
				} else {
					Log.i("log_ren", "PostCarFragment.setLocalBitmapModelList:image has no path:" + file.toString());
				}
			} else {
				mImagesPath.add(file.getUpaiUrl());
			}
		}

		params.put("images", mImagesPath);
		initGallery(mLocalImageModelList.size());
	}

	/**
	 * Refreshes the adapter if one exists, then shows either the photo strip (size above zero) or
	 * the default upload button (size zero).
	 */
	public void initGallery(int size) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (size > 0) {
			mImageListView.setVisibility(View.VISIBLE);
			myUpLoadImageDefaultBtn.setVisibility(View.GONE);
			// With two or more images the set-cover hint appears for 3000 ms.
			if (size > 1) {
				mSetCoverTip.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSetCoverTip.setVisibility(View.GONE);
					}
				}, 3000);
			}

		} else {
			mImageListView.setVisibility(View.GONE);
			myUpLoadImageDefaultBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setCarBrand(HashMap<String, Object> map) {

		// CarInfoUtil.setCarBrand gets both the selection map and params and returns the title
		// text. The result is shown, saved as "title" and clears the brand warning when non-empty.
		String title = CarInfoUtil.setCarBrand(map, params);

		params.put("title", title);

		if (!TextUtils.isEmpty(title)) {
			mBrandNullWarn.setVisibility(View.GONE);
		}

		mCarBrandTextView.setText(title);

		// A new brand may complete the three inputs the price estimate needs.
		getPricePropose();
	}

	public void setCarColor(String name) {
		mCarColorTextView.setText(name);
		mColorNullWarn.setVisibility(View.GONE);
		// params stores the value mapped from the color name through mPostCarHashMap.
		// collectPostDataAndPost later overwrites it with the display name whenever the color text
		// is non-empty.
		params.put("车辆颜色", PostCarListString.mPostCarHashMap.get(name));

		mColorPreviewView.setVisibility(View.VISIBLE);

		mColorPreviewView.setColor(PostCarListString.mPostCarColorHashMap
				.get(name));
		mColorPreviewView.invalidate();
	}

	/**
	 * Fills the insurance due dates from the first-registration date: inspection is two years
	 * later, and both insurance types one year later, in the same month. For 2016 and month 5 the
	 * stored values are "2018年5月", "2017年5月" and "2017年5月"; any year before 2014 gives "2015年5月"
	 * for all three. The month is not zero-padded here, while dateHandler pads manual picks.
	 */
	public void setInsuranceData(int year, int month) {
		String monthParam = month + "月";

		String yearNJ = "2015年";
		String yearJQ = "2015年";
		String yearSY = "2015年";

		if (year >= 2014) {
			yearNJ = (year + 2) + "年";
			yearJQ = (year + 1) + "年";
			yearSY = (year + 1) + "年";
		}

		mNianjiandaoqiTextView.setText(yearNJ + monthParam);
		mJiaoqiangxianTextView.setText(yearJQ + monthParam);
		mShangyexianTextView.setText(yearSY + monthParam);

		params.put("年检", yearNJ + monthParam);
		params.put("交强险", yearJQ + monthParam);
		params.put("商业险", yearSY + monthParam);
	}

	@Override
	public void onClick(View v) {
		// Clearing focus first fires the focus listeners, so leaving the mileage field through any
		// click also asks for an estimate.
		getView().clearFocus();
		if (mContext != null) {
			if (v == mBrandLayout) {
				Intent intent = new Intent(mContext, CarSelectActivity.class);
				intent.putExtra(FROM, POST_CAR);
				intent.putExtra("filter_type", 2);
				 ((BaseActivity)getActivity()).startActivityForResult(intent, car_brand_requestcode);
			} else if (v == mDistanceTextView) {

			} else if (v == mFisrtRegisterLayout || v == mNianjiandaoqiLayout
					|| v == mJiaoqiangxianLayout || v == mShangyexianLayout) {
				int vid = v.getId();
				// dateVid records which row opened the picker, so dateHandler knows which field
				// the picked date belongs to.
				dateVid = v.getId();
				// The picker view and its 200 dp bottom popup are built once and reused; only the
				// title changes per row.
				if (datePickerWindow == null) {
					datePickView = new DatePickerView(mContext);
					datePickView.setHandler(dateHandler);
					datePickerWindow = new DatePickerPopupWindows(datePickView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.dip2px(getActivity(), 200), true);
				}
				switch (vid) {
				case R.id.first_register_layout:
					datePickView.setTitle("请选择上牌年月:");
					break;

				case R.id.nianjian_layout:
					datePickView.setTitle("请选择年检到期时间:");
					break;
				case R.id.jiaoqiangxian_layout:
					datePickView.setTitle("请选择交强险到期时间:");
					break;
				case R.id.shangyexian_layout:
					datePickView.setTitle("请选择商业险到期时间:");
					break;
				default:
					break;
				}
				datePickerWindow.setShowPosition(getActivity().getWindow()
						.getDecorView());
			} else if (v == mPriceEditText) {
			} else if (v == mCarColorLayout) {
				showColorSelect();
			} else if (v == mPostCarTextViewBtn) {
				//判断图片是否在 上传中 如果在友情提示
				if (!mAdapter.isImageUploadFinished()) {
					final Dialog dialog = DialogUtil.getConfirmDialog(
							getActivity(), "提示", "图片正在上传中，是否继续发布", "不要图片了",
							"继续上传");

					DialogUtil
							.setNegativeButton(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									collectPostDataAndPost();
									dialog.dismiss();
								}
							});
					DialogUtil
							.setPositiveButton(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// 发布信息
					collectPostDataAndPost();
				}

			}
		}
	}

	/**
	 * The keyboard is hidden first, and the color popup opens 500 ms later, after the keyboard has
	 * had time to close.
	 */
	public void showColorSelect(){
		hideKeyBoard(mCarColorTextView);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSelectColorPop.setShowPosition(mCarColorLayout);
			}
		}, 500);
	}
	/**
	 * Copies each non-empty text field into params, then builds the title from the series (or the
	 * brand text when only a brand is stored), a space and the model, and the registration year
	 * followed by "上牌". For series "A", model "B" and year "2016年05月" the title is "A
	 * B2016年05月上牌". Only when every required field is filled are the loading dialog and adInsert
	 * run.
	 */
	private void collectPostDataAndPost() {
		if (!TextUtils.isEmpty(mDistanceTextView.getText()
				.toString())) {
			params.put("行驶里程", mDistanceTextView.getText()
					.toString());
		}

		if (!TextUtils.isEmpty(mCarColorTextView.getText()
				.toString())) {
			params.put("车辆颜色", mCarColorTextView.getText()
					.toString());
		}

		if (!TextUtils.isEmpty(mPriceEditText.getText().toString())) {
			params.put("价格", mPriceEditText.getText()
					.toString());
		}
		if (!TextUtils.isEmpty(mCarDetailDescription.getText().toString())) {
			params.put("content",
					mCarDetailDescription.getText().toString());
		}

		StringBuilder sb = new StringBuilder();
		if (params.containsKey("车系列")) {
			String chexilie = (String) params.get("车系列");
			sb.append(chexilie);
		} else if (params.containsKey("车品牌")) {
			sb.append(mCarBrandTextView.getText());
		}

		if (params.containsKey("车型")) {
			String chexing = (String) params.get("车型");
			sb.append(" " + chexing);
		}

		if (params.containsKey("年份")) {
			String nianfen = (String) params.get("年份");
			sb.append(nianfen + "上牌");
		}

		// With no series, brand, model or year in params the title falls back to mCar.title when
		// editing; otherwise any earlier "title" value stays.
		if (!TextUtils.isEmpty(sb.toString())) {
			params.put("title", sb.toString());
		} else if (mCar != null) {
			params.put("title", mCar.title);
		}

		// 检查参数
		if (allParamFilled()) {
			mDialog.show();
			// 发布
			Log.v(tag, JacksonUtil.obj2Json(params));
			adInsert();
		}
	}

	/**
	 * Asks the server for a price estimate once brand, mileage and registration date are all
	 * displayed. In edit mode params holds no brand, series, model or year until the user picks
	 * them again, so those entries go out as null.
	 */
	private void getPricePropose() {
		if (!TextUtils.isEmpty(mCarBrandTextView.getText())
				&& !TextUtils.isEmpty(mDistanceTextView.getText())
				&& !TextUtils.isEmpty(mFirstRegisterTextView.getText())) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			if (mDistanceTextView != null
					&& !TextUtils.isEmpty(mDistanceTextView.getText()
							.toString())) {
				map.put("行驶里程", mDistanceTextView.getText().toString());
			}
			map.put("车品牌", params.get("车品牌"));
			map.put("车系列", params.get("车系列"));
			map.put("车型", params.get("车型"));
			map.put("年份", params.get("年份"));
			// The city is the id of Store.getLocation().
			map.put("city", Store.getLocation().getId());
			Log.v("tinglog", JacksonUtil.obj2Json(map));
			CarInfoConnectionManager.getEvaluatePrice(map,
					new CartierConnectionManager.HttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							try {
								isProposeShown = true;
								mPriceProposeLayout.setVisibility(View.VISIBLE);

								// The response's result object must contain newCarPrice and
								// thisCarPrice. A missing key throws JSONException after the row
								// is already visible, and the exception is only logged.
								JSONObject json = obj.getJSONObject("result");
								String newCarPrice = json
										.getString("newCarPrice"); // 新车价格
								String thisCarPrice = json
										.getString("thisCarPrice");// 该车价格
								mNewCarProposeTextView.setText(newCarPrice);
								mSecondProposeTextView.setText(thisCarPrice);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject json) {
							Log.v("tinglog", "onFailure:" + json.toString());
							// A failure hides the estimate row and turns off the extra keyboard
							// scrolling.
							isProposeShown = false;
							mPriceProposeLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Checks the five displayed required fields: brand, mileage, color, registration date and
	 * price. Every empty one shows its own warning, and a single non-cancelable dialog follows if
	 * any is missing. Photos, description and insurance dates are not checked.
	 */
	private boolean allParamFilled() {
		boolean allFilled = true;
		if (TextUtils.isEmpty(mCarBrandTextView.getText())) {
			mBrandNullWarn.setVisibility(View.VISIBLE);
			allFilled = false;
		}
		if (TextUtils.isEmpty(mDistanceTextView.getText())) {
			mDistanceNullWarn.setVisibility(View.VISIBLE);
			allFilled = false;
		}
		if (TextUtils.isEmpty(mCarColorTextView.getText())) {
			mColorNullWarn.setVisibility(View.VISIBLE);
			allFilled = false;
		}
		if (TextUtils.isEmpty(mFirstRegisterTextView.getText())) {
			mFirstRegisterNullWarn.setVisibility(View.VISIBLE);
			allFilled = false;
		}
		if (TextUtils.isEmpty(mPriceEditText.getText())) {
			mPriceNullWarn.setVisibility(View.VISIBLE);
			allFilled = false;
		}
		if (!allFilled) {
			Dialog dialog = DialogUtil.getWarnDialog(getActivity(),
					getString(R.string.car_post_unfill));
			dialog.setCancelable(false);
			dialog.show();
		}

		return allFilled;
	}

	/**
	 * @Description 获取图片服务器 相关配置
	 */
	private void initUpaiYun() {

		UploadFileConnectionManager
				.getImagePathUrl(new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (obj != null) {
							// Reads result.imageConfig: "server" directly, and "policy" and
							// "signature" from its "params" object, then hands the config and the
							// current list to the adapter.
							JSONObject jobj = obj.optJSONObject("result")
									.optJSONObject("imageConfig");
							config = new FileUploadCommand.ImageConfig();
							config.policy = jobj.optJSONObject("params")
									.optString("policy");
							config.server = jobj.optString("server");
							config.signature = jobj.optJSONObject("params")
									.optString("signature");
							// 把config 设置进 adapter
							mAdapter.setDataList(mLocalImageModelList, config);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {

					}
				});
	}

	/**
	 * Reports whether the form is still untouched: the adapter has no upload URLs and params is
	 * empty.
	 */
	public boolean isNoValueSet() {
		boolean result = true;
		if (mAdapter != null) {
			result = mAdapter.getUpaiYunHostUrl().length == 0
					&& params.size() == 0;
			// The default radio selection in initData writes "承担过户费" through onCheckedChanged. So
			// a map holding only that key still counts as "nothing entered" while no image is
			// uploaded. With no adapter the result stays true.
			if( !result && params.size() == 1 && params.containsKey("承担过户费")
					&& mAdapter.getUpaiYunHostUrl().length == 0) {
				result = true;
			}
		}
		return result;
	}

	public void clearAllValue() {
		// params is cleared after initData, which also removes the fee default that initData's
		// radio reset just wrote.
		initData();
		params.clear();
	}

	/**
	 * Waits 500 ms on a java.util.Timer thread before asking the input method to show the keyboard
	 * for the given field.
	 */
	public void showKeyBoard(final EditText editText) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 500);
	}

	public void hideKeyBoard(View v) {
		Log.v("tinglog", "hideKeyBoard");
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void adInsert() {

		// The contact is the logged-in customer's mobile number, or an empty string when no
		// profile is loaded.
		Profile pro = CartierApplication.loadCurrentCustomer();
		params.put("contact", pro != null ? pro.mobile : "");
		params.put("地区", Store
				.getSharedPreferenceString("location_place_id"));
		params.put("postMethod", "api_cartier");

		// This replaces any "images" list from setLocalBitmapModelList with the adapter's uploaded
		// URLs.
		params.put("images", mAdapter.getUpaiYunHostUrl());
		Log.e("upai", "size is " + mAdapter.getUpaiYunHostUrl().length);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The form fields travel nested under "params"; routing keys such as uuid, city, category
		// or adId sit beside them.
		map.put("params", params);

		if (mCar == null) {
			mDialog.setText("正在发布");
			map.put("uuid",
					Store.getSharedPreferenceString("user_id"));
			map.put("cityEnglishName", Store
					.getSharedPreferenceString("location_place_english_name"));
			map.put("categoryEnglishName", "ershouqiche");
			PostCarConnectionManager.post(map,
					new CartierConnectionManager.HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							// A successful new post clears all upload tasks, resets the form
							// through a fresh params map and initData, and notifies the listener.
							// After that the new ad id from result.id is recorded as a
							// "Publishinfo" tracking event, and JSON errors there are ignored.
							UploadTaskManager.mapUploadTask.clear();

							if (mDialog != null) {
								mDialog.dismiss();
							}
							Toast.makeText(getActivity(), "发布成功",
									Toast.LENGTH_SHORT).show();

							// 清空所有结果
							mCar = null;
							params = new HashMap<String, Object>();
							initData();

							if (mLiFabuListener != null) {
								mLiFabuListener.onFabu();
							}
							try {
								String id = obj.getJSONObject("result")
										.getString("id");
								EventInfo eventInfo = new EventInfo();
								eventInfo
										.initInfo(
												"Publishinfo",
												id,
												NetworkUtil
														.getNetworkType(getActivity()));
								TrackInfo.getInstance().addEvent(eventInfo);
							} catch (JSONException e1) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject json) {
							Toast.makeText(getActivity(),
									"发布失败 " + json.optString("message"),
									Toast.LENGTH_SHORT).show();
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					});
		} else {
			mDialog.setText("正在更新");
			// An update targets mCar.id, and on success it closes the hosting activity instead of
			// resetting the form.
			map.put("adId", mCar.id);
			PostCarConnectionManager.update(map,
					new CartierConnectionManager.HttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject obj) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							Toast.makeText(getActivity(), "更新成功",
									Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject json) {
							Toast.makeText(getActivity(),
									"更新失败" + json.optString("message"),
									Toast.LENGTH_SHORT).show();
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					});
		}

	}

	/**
	 * Focuses the mileage field and shows its keyboard after the 500 ms delay in showKeyBoard.
	 */
	public void setDistanceFocus() {
		mDistanceTextView.requestFocus();
		showKeyBoard(mDistanceTextView);
	}

	public void setOnFabuFinishListener(OnFabuFinishListener listener) {
		mLiFabuListener = listener;
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Bottom popup that hosts the date picker view. The view comes in through the constructor, so
	 * the resource-id hooks return 0.
	 */
	public class DatePickerPopupWindows extends BottomPopupWindow {
		public DatePickerPopupWindows(View contentView, int width, int height,
				boolean focusable) {
			// The focusable argument is ignored; true is always passed and set.
			super(contentView, width, height, true);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			this.setTouchable(true);
		}

		@Override
		public void dismiss() {
			// Every dismissal restores the window alpha to 1, undoing the 0.5 dimming that
			// setShowPosition applies.
			super.dismiss();
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
					.getAttributes();
			lp.alpha = 1f;
			((Activity) mContext).getWindow().setAttributes(lp);
		}

		@Override
		public int getContentViewResId() {
			return 0;
		}

		@Override
		public int getAnimatedRootViewId() {
			return 0;
		}

		/**
		 * Dims the window to half alpha and shows the popup at the bottom; a null anchor shows
		 * nothing.
		 */
		public void setShowPosition(View parent) {
			if (parent != null) {
				WindowManager.LayoutParams lp = ((Activity) mContext)
						.getWindow().getAttributes();
				lp.alpha = 0.5f;
				((Activity) mContext).getWindow().setAttributes(lp);
				super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * The popup window for selecting photos from the camera or the album.
	 */
	public class PhotoSelectPopupWindows extends BottomPopupWindow {

		public PhotoSelectPopupWindows(final Context mContext) {
			super(mContext);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			this.setTouchable(true);
			View view = getContentView();
			// The null listener on the content panel stays on it; a click on the surrounding
			// background closes the popup.
			view.findViewById(R.id.ll_popup).setOnClickListener(null);
			view.findViewById(R.id.pop_background).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

			final ImageButton cameraBtn = (ImageButton) view
					.findViewById(R.id.item_popupwindows_camera);
			ImageButton photoBtn = (ImageButton) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SampleCameraActivity.class);
					// The camera may add at most the remaining room under the cap: with 5 images
					// it gets 12 − 5 = 7.
					intent.putExtra("max_image_count",
							getAvailableSize() - mLocalImageModelList.size());
					startActivityForResult(intent, CAMERA_PHOTO_STELET);
					dismiss();
				}
			});

			photoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AlbumChooseActivity.class);
					// The album gets the full cap plus the names of the images already chosen. Its
					// returned list is expected to include those, because onActivityResult appends
					// only entries past the current count.
					intent.putExtra("can_add_image_size", getAvailableSize());
					intent.putStringArrayListExtra(
							"SELECTED_IMAGE_PATHS",
							getSelectedImagePaths());
					startActivityForResult(intent, ALBUM_PICTURE_SELECT);
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		/**
		 * Collects each current image's local name; images loaded from a host URL contribute
		 * whatever getName returns for them.
		 */
		private ArrayList<String> getSelectedImagePaths() {
			ArrayList<String> list = new ArrayList<String>();
			for (LocalImageModel image : mLocalImageModelList) {
				list.add(image.getName());
			}
			return list;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
					.getAttributes();
			lp.alpha = 1f;
			((Activity) mContext).getWindow().setAttributes(lp);
		}

		@Override
		public int getContentViewResId() {
			return R.layout.item_popupwindow;
		}

		@Override
		public int getAnimatedRootViewId() {
			return R.id.ll_popup;
		}

		public void setShowPosition(View parent) {
			if (parent != null) {
				WindowManager.LayoutParams lp = ((Activity) mContext)
						.getWindow().getAttributes();
				lp.alpha = 0.5f;
				((Activity) mContext).getWindow().setAttributes(lp);
				super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	public class ColorSelectPopupWindows extends BottomPopupWindow {
		private ColorSelectView colorSelectView;

		public ColorSelectPopupWindows(Context mContext) {
			super(mContext);
			setFocusable(true);
			View view = this.getContentView();
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			this.setTouchable(true);
			colorSelectView = (ColorSelectView) view
					.findViewById(R.id.color_select_view);
			RelativeLayout back = (RelativeLayout) view
					.findViewById(R.id.pop_background);
			RelativeLayout ll_popup = (RelativeLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.setOnClickListener(null);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ColorSelectPopupWindows.this.dismiss();
				}
			});
			// A color pick writes the color into the form and closes the popup.
			colorSelectView.setSelectionChangeHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					setCarColor(colorSelectView.getSelectColor());
					ColorSelectPopupWindows.this.dismiss();
				}
			});
		}

		public void getSelectedColor() {

		}

		@Override
		public void dismiss() {
			super.dismiss();
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
					.getAttributes();
			lp.alpha = 1f;
			((Activity) mContext).getWindow().setAttributes(lp);
		}

		@Override
		public int getContentViewResId() {
			return R.layout.color_select_layout;
		}

		@Override
		public int getAnimatedRootViewId() {
			return R.id.ll_popup;
		}

		public void setShowPosition(View parent) {
			if (parent != null) {
				WindowManager.LayoutParams lp = ((Activity) mContext)
						.getWindow().getAttributes();
				lp.alpha = 0.5f;
				((Activity) mContext).getWindow().setAttributes(lp);
				super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	private DatePickerView datePickView;
	private DatePickerPopupWindows datePickerWindow;
	private int dateVid;

	public static final String tag = "PostCarFragment";
	/**
	 * Receives picked dates with the year in arg1 and the month in arg2. The display shows the
	 * month unpadded, while params stores it zero-padded: 2016 and 5 show "2016年5月" and store
	 * "2016年05月".
	 */
	Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.v("tinglog", "msg:" + msg.toString());
			mMonth = msg.arg2;
			mYear = msg.arg1;
			switch (dateVid) {
			case R.id.first_register_layout:
				mFirstRegisterTextView.setText(mYear + "年" + mMonth + "月");
				mFirstRegisterNullWarn.setVisibility(View.GONE);
				mInsuranceDetailLayout.setVisibility(View.VISIBLE);

				params.put("年份", mYear + "年"
						+ (mMonth > 9 ? mMonth : ("0" + mMonth)) + "月");
				// The year plus "上牌" is appended to whatever title is stored, or to an empty
				// string when there is none.
				params.put("title",
						(params.get("title") == null ? "" : params.get("title"))
								+ ((String) params.get("年份")) + "上牌");
				// A first-registration pick also fills all three insurance dates and may trigger
				// the price estimate.
				setInsuranceData(mYear, mMonth);

				getPricePropose();

				break;
			case R.id.nianjian_layout:
				mNianjiandaoqiTextView.setText(mYear + "年" + mMonth + "月");
				params.put("年检", String.valueOf(mYear) + "年"
						+ (mMonth > 9 ? mMonth : ("0" + mMonth)) + "月");
				break;
			case R.id.jiaoqiangxian_layout:
				mJiaoqiangxianTextView.setText(mYear + "年" + mMonth + "月");
				params.put("交强险", String.valueOf(mYear) + "年"
						+ (mMonth > 9 ? mMonth : ("0" + mMonth)) + "月");
				break;
			case R.id.shangyexian_layout:
				mShangyexianTextView.setText(mYear + "年" + mMonth + "月");
				params.put("商业险", String.valueOf(mYear) + "年"
						+ (mMonth > 9 ? mMonth : ("0" + mMonth)) + "月");
				break;

			default:
				break;
			}

			// Each handled pick closes the picker popup.
			if (datePickerWindow != null && datePickerWindow.isShowing()) {
				datePickerWindow.dismiss();
			}
		}
	};

	/**
	 * Adapter state messages. STATE_LIST_EMPTY switches back to the default upload button; message
	 * 0 changes nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int arg1 = msg.arg1;
				break;
			case PublishCarAdapter.STATE_LIST_EMPTY:
				initGallery(0);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Last picked year and month, overwritten by every date message.
	 */
	int mYear = 2014;
	int mMonth = 11;

	/**
	 * Photo cap of 12, shared by the click handler's picker check and the camera and album limits.
	 */
	private int getAvailableSize() {
		return 12;
	}

	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			// Build.VERSION.SDK is a string; a non-numeric value gives 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The clearCheck in initData calls this with -1, which matches neither case, so params is
		// left unchanged.
		switch (checkedId) {
		case R.id.baohanfee:
			params.put("承担过户费", "包含");
			break;
		case R.id.bubaohanfee:
			params.put("承担过户费", "不包含");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("tinglog", "post requestCode:" + requestCode);
		// Any result other than RESULT_OK is ignored. Each case updates mLocalImageModelList, then
		// passes it to the adapter if config is known or fetches config otherwise; finally
		// initGallery resizes the strip.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> listPhoto = null;
			switch (requestCode) {
			case car_selection_requestcode:
				ArrayList<String> imageIDS = (ArrayList<String>) data
						.getSerializableExtra("delete_img_id");
				// From here on this fragment and the adapter share one list object, and removals
				// act on the adapter's data directly.
				mLocalImageModelList = mAdapter.getDataList();
				for (String imageID : imageIDS) {
					for (int i = 0; i < mLocalImageModelList.size(); i++) {
						if (String.valueOf(mLocalImageModelList.get(i).getId())
								.equals(imageID)) {
							mLocalImageModelList.remove(mLocalImageModelList
									.get(i));
						}
					}
				}

				if (config != null) {
					mAdapter.setDataList(mLocalImageModelList, config);
				} else {
					initUpaiYun();
				}
				break;

			case ALBUM_PICTURE_SELECT:
				// 查找所有选中的图片
				ArrayList<String> albumPhotos = data
						.getStringArrayListExtra("EXTRA_IMAGE_LIST");

				// The album result is taken as the full selection in order, so only entries past
				// the current count are added. With 3 images and a returned list of 5, indices 3
				// and 4 are appended.
				for (int i = mLocalImageModelList.size(); i < albumPhotos.size(); i++) {
					String src = albumPhotos.get(i);
					LocalImageModel lim = new LocalImageModel();
					lim.setName(src);
					mLocalImageModelList.add(lim);
				}
				if (config != null) {
					mAdapter.setDataList(mLocalImageModelList, config);
				} else {
					initUpaiYun();
				}
				break;
			case CAMERA_PHOTO_STELET:
				// 拿出path
				listPhoto = data
						.getStringArrayListExtra("EXTRA_IMAGE_LIST");

				if (listPhoto != null) {
					for (String src : listPhoto) {
						LocalImageModel lim = new LocalImageModel();
						lim.setName(src);
						mLocalImageModelList.add(lim);
					}
					if (config != null) {
						mAdapter.setDataList(mLocalImageModelList, config);
					} else {
						initUpaiYun();
					}
				} else {
					// A camera result with no list returns before initGallery, so the strip is
					// left as it was.
					return;
				}
				break;

			}
			initGallery(mLocalImageModelList.size());
		}
	}

	/**
	 * Check whether SDcard exists
	 * 
	 * @return true if SDcard exists else false
	 */
	public static boolean existSDcard() {
		// True only when the external storage state is MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Callback fired after a new listing posts successfully.
	 */
	public interface OnFabuFinishListener {
		public void onFabu();
	}
}
