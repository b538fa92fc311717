/*
 * Collects a wanted-car request (brand, area, price, color and a free-text description) and posts
 * it to the server. Tapping the brand, area or price field opens a picker activity, and
 * onActivityResult fills in the label and stores the chosen values in the shared params map.
 * Holding the voice button creates a speech recognizer the first time it is needed, appends
 * recognized text to the description and shows a volume popup. Posting first checks that the three
 * picker labels are filled, then asks the server whether a new request may be inserted, and only
 * if it may does it send the full map.
 */
package com.jalsaria.cartier.ui.activity.purchase.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PurchaseConnectionManager;
import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.activity.purchase.MyPurchaseActivity;
import com.jalsaria.cartier.ui.activity.purchase.ProvinceMultiSelectActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchasePostActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchasePriceActivity;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.JsonParser;
import com.jalsaria.cartier.utils.ViewUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PurchaseCarFragment extends BaseFragment implements View.OnClickListener {

	public final static String return_key = "purchase_return";

	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	public final static int request_brand = 1, request_area = 2, request_price = 3;
	/**
	 * 车辆品牌
	 */
	private TextView carBrandTextView;


	/**
	 * 收车区域
	 */
	private TextView carAreaTextView;
	/**
	 * 收车价格
	 */
	private TextView carPriceTextView;
	/**
	 * 车的颜色
	 */
	private ColorSelectView colorSelectView;
	/**
	 * 车辆描述
	 */
	private EditText carDescEditText;

	/**
	 * Payload built up step by step by picker results, collectDataAndPost and insertAd; insertAd
	 * nests it under the "params" key of the outgoing map.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * 发布按钮
	 */
	private TextView postButton;
	private LoadingDialog mDialog;

	private ImageView carBrandWarn;
	private ImageView carAreaWarn;
	private ImageView carPriceWarn;
	/**
	 * Last price choice, passed back as intent_price so that reopening the price picker starts
	 * from it.
	 */
	private ArrayValueMetaData priceModel;
	private Button voiceButton;
	private ImageView volumnImageView;
	/**
	 * Created by initVoice on the first press of the voice button, so it stays null until then;
	 * destroyed in onDestroy.
	 */
	SpeechRecognizer mIat; // 语音听写对象
	PopupWindow popupWindow;
	/**
	 * Created on the UI thread; only used to schedule the delayed reset of lockMotion.
	 */
	private Handler mHandler = new Handler();
	private View blankView;

	public final static String tag = "PurchasePostFragment";
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.purchase_car_layout, null);
		mContext = getActivity();
		carBrandTextView = (TextView) view.findViewById(R.id.car_brand_name);
		carAreaTextView = (TextView) view.findViewById(R.id.car_area_name);
		carPriceTextView = (TextView) view.findViewById(R.id.car_price);
		carBrandWarn = (ImageView)view.findViewById(R.id.car_brand_warn);
		carAreaWarn = (ImageView)view.findViewById(R.id.area_warn);
		carPriceWarn = (ImageView)view.findViewById(R.id.price_warn);
		colorSelectView = (ColorSelectView) view.findViewById(R.id.color_select_view);
		blankView = view.findViewById(R.id.post_blank);
		colorSelectView.setToPurchaseMode();
		carDescEditText = (EditText) view.findViewById(R.id.car_detail_description);
		voiceButton = (Button)view.findViewById(R.id.post_voice);
		postButton = (TextView)view.findViewById(R.id.post_car_button);
		carAreaTextView.setOnClickListener(this);
		carPriceTextView.setOnClickListener(this);
		carBrandTextView.setOnClickListener(this);
		initListeners();
		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				collectDataAndPost();
			}
		});
		mDialog = LoadingDialog.getInstance(getActivity());
		initVoiceListener();	
		initEditListener();
		return view;
	}

	public void initListeners() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// The recognizer only exists if the voice button was pressed, so the null check skips
		// release otherwise.
		if (mIat != null) {
			mIat.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Registers the speech SDK before any recognizer can be created; a failure is only
			// logged, so the form still works without voice input.
			SpeechUtility.createUtility(getActivity(), "appid=" + "YOUR_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by a move gesture in the description field and cleared 300 ms after a later down event.
	 */
	boolean lockMotion = false;
	
	private void initEditListener(){
		carDescEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the EditText handle every touch normally; this
				// listener only tracks movement, shows the blank view on press, and hides the
				// keyboard and blank view on an outside touch.
				if(MotionEvent.ACTION_MOVE == event.getAction())
					lockMotion = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					blankView.setVisibility(View.VISIBLE);
					Runnable mPendingCheckForLongPress = new Runnable() {
				        public void run() {
				        	if (lockMotion){
				        		lockMotion = false;
				        	}
				        }
				    };
				    mHandler.postDelayed(mPendingCheckForLongPress,300);
				} else if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					InputMethodManager imm = (InputMethodManager) getActivity()
					            .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					blankView.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}
	private void initVoice(){
		if(mContext!=null){
			// The null argument means no init listener is registered for the recognizer.
			mIat = SpeechRecognizer.createRecognizer(mContext, null);
			// 设置语音识别参数
			mIat.setParameter("domain", "iat");
			mIat.setParameter("language", "zh_cn"); // 设置中文
			mIat.setParameter("accent", "mandarin ");
			View volumnView = LayoutInflater.from(mContext).inflate(R.layout.volumn_show, null);
			// The popup is a square 140 units on each side, converted to pixels by
			// ViewUtils.getPixels for the current screen.
			popupWindow = new PopupWindow(volumnView, ViewUtils.getPixels(140, getActivity()),
					ViewUtils.getPixels(140, getActivity()));
			volumnImageView = (ImageView)volumnView.findViewById(R.id.id_volumn);
		}
	}
	private void initVoiceListener(){
		//发布语音按钮
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press creates the recognizer if needed and starts listening; release stops it.
				// If initVoice throws, mIat stays null and startVoiceListener does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try{
						if(mIat == null){
							initVoice();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					startVoiceListener();
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					stopListener();
				}
				return false;
			}
		});
	}
	
	/**
	 * 开始语音听写监听
	 */
	private void startVoiceListener(){
		if(mIat!=null){
			// A non-zero return code means listening did not start; the code is shown in a toast,
			// but the activity touch listener below is still installed.
			int ret = mIat.startListening(mRecoListener);
			if (ret != 0) {
				Toast.makeText(mContext, "听写失败,错误码："	+ ret, Toast.LENGTH_LONG).show();
			}
			((PurchasePostActivity)getActivity()).setOnTouchListener(new PurchasePostActivity.MyTouchListener() {
				@Override
				public void onTouchEvent(MotionEvent event) {
					if (mIat.isListening() && popupWindow!=null && popupWindow.isShowing()){
						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							stopListener();
						}
					}
				}
			});
		}
	}

	/**
	 * 关闭语音听写监听
	 */
	private void stopListener() {
		if(mIat != null){
			Log.e("volume:","按了一下 stop");
			if (popupWindow!=null && popupWindow.isShowing())
				popupWindow.dismiss();
			// The popup is closed first so the volume display disappears even when recognition has
			// already ended; removing the activity listener ends the outside-release tracking.
			if (mIat.isListening()) {
				mIat.stopListening();
			}
			((PurchasePostActivity)getActivity()).setOnTouchListener(null);
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(tag, "requestCode:" + requestCode);
		// -1 is Activity.RESULT_OK; a cancelled picker leaves every field and params entry
		// unchanged.
		if (resultCode == -1) {
			switch (requestCode) {
			case request_brand:
				carBrandWarn.setVisibility(View.GONE);
				// The selected car map goes to setCarBrand, which fills both the label and the
				// brand keys in params.
				HashMap<String, Object> car = (HashMap<String, Object>) data.getSerializableExtra("filter_object");
				setCarBrand(car);
				break;
			case request_area:
				List<CityModel> list = (List<CityModel>) data.getSerializableExtra("intent_key");
				String strArea = "";
				// One id per area chosen; the picker allows at most three.
				String[] ids = new String[list.size()];
				// Names are joined with trailing commas and the last comma is trimmed, so cities A
				// and B give "A,B," and then show as "A,B". The loop stops at the first empty
				// name, which leaves the remaining id slots null.
				int i = 0;
				for (CityModel model : list) {
					if (TextUtils.isEmpty(model.getName()))
						break;
					strArea += model.getName();
					strArea += ",";
					ids[i] = model.getId();
					i++;
				}
				if (!TextUtils.isEmpty(strArea)) {
					carAreaTextView.setError(null);
					carAreaTextView.setText(strArea.substring(0, strArea.length() - 1));
				} else {
					carAreaTextView.setText("");
				}
				carAreaWarn.setVisibility(View.GONE);
				// The whole ids array is stored, sized to the returned list, even when no names
				// were added.
				params.put("收车区域", ids);
				break;
			case request_price:
				carPriceWarn.setVisibility(View.GONE);
				priceModel = (ArrayValueMetaData) data.getSerializableExtra("intent_key");
				carPriceTextView.setError(null);
				carPriceTextView.setText(priceModel.label);
				// An empty label means no price limit, so a fixed no-limit text is shown instead,
				// which also keeps the price field non-empty for validation.
				if (TextUtils.isEmpty(priceModel.label))
					carPriceTextView.setText("不限价格");
				// value must hold at least two entries; index 0 is stored as the lower bound and
				// index 1 as the upper bound.
				params.put("收车价格from", priceModel.value[0]);
				params.put("收车价格to", priceModel.value[1]);
				break;
			default:
				break;
			}
		}
	}

	public void setCarBrand(HashMap<String, Object> map) {
		// CarInfoUtil returns the display title and writes the brand fields into params; an empty
		// title clears the label, so validation will flag the brand again.
		String title = CarInfoUtil.setCarBrand(map, params);
		if (!TextUtils.isEmpty(title)) {
			carBrandTextView.setError(null);
			carBrandTextView.setText(title);
		} else {
			carBrandTextView.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.car_brand_name:
			intent = new Intent(getActivity(), CarSelectActivity.class);
			// Tells the car picker which screen opened it.
			intent.putExtra("from", "PurchasePostActivity");
			startActivityForResult(intent, request_brand);
			break;
		case R.id.car_price:
			intent = new Intent(getActivity(), PurchasePriceActivity.class);
			if (priceModel != null)
				intent.putExtra("intent_price", priceModel);
			startActivityForResult(intent, request_price);

			break;
		case R.id.car_area_name:
			intent = new Intent(getActivity(), ProvinceMultiSelectActivity.class);
			intent.putExtra("from", request_area);
			startActivityForResult(intent, request_area);
			break;
		default:
			break;
		}
	}

	private void clearData() {
		carBrandTextView.setText("");
		carAreaTextView.setText("");
		carPriceTextView.setText("");
		carDescEditText.setText("");
		colorSelectView.setToDefaultColor();
		params.clear();
	}

	private void collectDataAndPost() {
		boolean isFinished = true;
		// Only the three picker labels are required. Every empty one gets its warning icon in the
		// same pass before a single non-cancelable dialog is shown, and color and description are
		// optional.
		if (TextUtils.isEmpty(carBrandTextView.getText())) {
			carBrandWarn.setVisibility(View.VISIBLE);
			isFinished = false;
		}
		if (TextUtils.isEmpty(carAreaTextView.getText())) {
			carAreaWarn.setVisibility(View.VISIBLE);
			isFinished = false;
		}
		if (TextUtils.isEmpty(carPriceTextView.getText())) {
			carPriceWarn.setVisibility(View.VISIBLE);
			isFinished = false;
		}
		if (!isFinished) {
			Dialog dialog = DialogUtil.getWarnDialog(getActivity(), getString(R.string.car_post_unfill));
			dialog.setCancelable(false);
			dialog.show();
		}else{
			colorSelectView.getSelectColor();
			// With no color selected, the no-limit value is stored instead, so the key is always
			// present.
			if (!TextUtils.isEmpty(colorSelectView.getSelectColor()))
				params.put("车辆颜色", colorSelectView.getSelectColor());
			else
				params.put("车辆颜色", "不限");
			if(!TextUtils.isEmpty(carDescEditText.getText().toString()))
				params.put("content", carDescEditText.getText().toString());

			// Server-side check before posting; insertAd runs only on success, and a failure is
			// reported as the one-request-per-day limit.
			PurchaseConnectionManager.canInsert(new CartierConnectionManager.HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
					insertAd();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
					Toast.makeText(getActivity(), "每天只可以发布1条求购信息", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void insertAd() {
		// The contact is the logged-in user's mobile number, or an empty string when no profile is
		// loaded.
		Profile pro = CartierApplication.loadCurrentCustomer();
		params.put("contact", pro != null ? pro.mobile : "");
		params.put("地区", Store.getSharedPreferenceString("location_place_id"));
		params.put("title", carBrandTextView.getText());
		params.put("postMethod", "api_cartier");
		params.put("wanted", 1);

		mDialog.setText("正在发布");
		if (mDialog != null)
			mDialog.show();

		// Envelope sent to the server: user id, city and category, with the form fields nested
		// under "params".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", Store.getSharedPreferenceString("user_id"));
		map.put("cityEnglishName", Store.getSharedPreferenceString("location_place_english_name"));
		map.put("categoryEnglishName", "ershouqiche");
		map.put("params", params);

		PurchaseConnectionManager.post(map, new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				if (mDialog != null)
					mDialog.dismiss();
				Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
				// Closes the posting screen, then opens MyPurchaseActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the back stack is brought
				// forward with the activities above it removed.
				getActivity().finish();
				Intent intent = new Intent(mContext, MyPurchaseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
				// The toast appends the server's "message" field, and the dialog is dismissed so
				// the user can retry.
				Toast.makeText(getActivity(), "发布失败 " + json.optString("message"), Toast.LENGTH_SHORT).show();
				Log.i("log_ren", "post fail: Headers: " + headers.toString() + "\njson: " + json.toString());
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
	}
	
	
	
	/**
	 * Callbacks from the active recognition session; they drive the popup, the volume image and
	 * the description text.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			if(!getActivity().isFinishing()){
				// The volume popup is shown centered and 200 px above the middle, and only if the
				// activity is not finishing.
				popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, -200);
			}
			
		}

		@Override
		public void onVolumeChanged(int volume) {
			Log.e("volume:","volume: "+volume);
			// Volume is mapped in bands of six to five images: 0–5, 6–11, 12–17, 18–23 and 24 or
			// more; for example, 14 shows volumn2.
			if(volume <6){
				volumnImageView.setImageResource(R.drawable.volumn0);
			}else if(volume <12){
				volumnImageView.setImageResource(R.drawable.volumn1);
			}else if(volume <18){
				volumnImageView.setImageResource(R.drawable.volumn2);
			}else if(volume <24){
				volumnImageView.setImageResource(R.drawable.volumn3);
			}else{
				volumnImageView.setImageResource(R.drawable.volumn4);
			}
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onError(SpeechError error) {
			error.getPlainDescription(true);
			Log.e("volume:","error: "+error.getErrorDescription());
			Log.e("volume:","error: "+error.getErrorCode());
			// An error stops any ongoing listening and closes the popup before showing the SDK's
			// description in a toast.
			if(mIat.isListening()){
				mIat.stopListening();
			}
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			WinToast.toast(mContext, error.getErrorDescription());
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result chunk is parsed to plain text and appended to what is already in the
			// description, with the cursor moved to the end; the popup closes only on the last
			// chunk.
			String text = JsonParser.parseIatResult(results.getResultString());
			Log.e("Result:",text);
			carDescEditText.setText(carDescEditText.getText().toString() + text);
			carDescEditText.setSelection(carDescEditText
					.getText().toString().length());
			if(isLast){
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};
}
