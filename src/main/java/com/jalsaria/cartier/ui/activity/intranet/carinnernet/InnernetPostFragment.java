/*
 * Drives a form for posting a used car to the dealer intranet, or for editing one, and sends it as
 * an ad that waits for review. onCreateView inflates the form, and initView wires its fields and
 * calls initData, which fills them from an edited car passed in the intent or resets them for a
 * new post. Pickers, popups, the car-select screen and image activities report back through
 * setters, handlers and onActivityResult. Each of them writes to the shared mCar model, the params
 * meta map, the gallery image list or the two credential-photo slots. Image uploads need the
 * signed config that initUpaiYun fetches; until it arrives, images wait. The post button runs
 * allParamFilled, collectPostDataAndPost and adInsert in that order, then resets the form when the
 * save succeeds.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.UploadFileConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.task.FileUploadTask;
import com.jalsaria.cartier.task.UploadTaskManager;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.ImageShowActivity;
import com.jalsaria.cartier.ui.activity.album.activity.ImageChooseActivity;
import com.jalsaria.cartier.ui.activity.album.activity.ImageZoomActivity;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.adapter.PublishCarAdapter;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.BottomPopupWindow;
import com.jalsaria.cartier.ui.widget.ColorSelectView;
import com.jalsaria.cartier.ui.widget.DatePickerView;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.HorizontalListView;
import com.jalsaria.cartier.ui.widget.KeyboardDetectorRelativeLayout;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.RoundCornerView;
import com.jalsaria.cartier.ui.widget.SimpleUpLoadImageView;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.jalsaria.cartier.utils.DisplayUtil;
import com.jalsaria.cartier.utils.FD;
import com.jalsaria.cartier.utils.JsonParser;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the whole post form; it listens to its own clicks and to the transfer-fee radio
 * group, and keeps all form state in instance fields shared by the listeners, handlers and result
 * callbacks below.
 */
@SuppressLint("HandlerLeak")
public class InnernetPostFragment extends BaseFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Extra keys and values for intents; POST_CAR is sent under FROM when opening the car-select
     * screen.
     */
    public static final String DETAIL_CAR_MODEL = "detail_car_model";
    public static final String FROM = "from";
    public static final String POST_CAR = "post_car";
    /**
     * Request code for the car-select screen. That screen is started on the hosting activity
     * rather than on this fragment, so its result goes to the activity, and onActivityResult here
     * has no case for it.
     */
    public static final int car_brand_requestcode = 8;
    /**
     * Also the request code of the image preview opened from the gallery strip. Preview results
     * therefore arrive in this case of onActivityResult, which removes the deleted images.
     */
    public static final int car_selection_requestcode = 9;
    public static final String CAR_IMAGE_LIST = "car_image_list";
    public static final String tag = "InnerPostFragment";
    /**
     * Request codes handled in onActivityResult: ALBUM_PICTURE_SELECT and CAMERA_PHOTO_STELET add
     * gallery images, PHOTO_TAKE_SINGLE and ALBUM_PICTURE_SELECT_SINGLE fill one credential slot,
     * and PHOTO_DELETE_SINGLE clears one.
     */
    public static final int ALBUM_PICTURE_SELECT = 10;// 一次性选多张
    public static final int PHOTO_TAKE_SINGLE = 11;// 拍照
    public static final int ALBUM_PICTURE_SELECT_SINGLE = 12;// 单张选取
    public static final int PHOTO_DELETE_SINGLE = 13;// 删除单张照
    public static final int CAMERA_PHOTO_STELET = 17; // 连拍模式
    private TextView mCarBrandTextView;// 品牌车型
    private RelativeLayout mBrandLayout;
    private EditText mDistanceTextView;// 行驶里程
    private TextView mFirstRegisterTextView;// 首次上牌
    private TextView mCarColorTextView;// 车辆颜色
    private RoundCornerView mColorPreviewView;
    private EditText mCarDetailDescription;// 车辆描述
    private ImageView mCarDetailWarn;
    private KeyboardDetectorRelativeLayout rootView;// 根视图
    private TextView mPostCarTextViewBtn;// 发布按钮
    private EditText mPriceEditText;// 价格
    private LinearLayout mPriceProposeLayout;// 价格提示框
    private TextView mSecondProposeTextView;
    private TextView mNewCarProposeTextView;// 新车
    private RadioGroup mGuohufeeRadioGroup;

    private RelativeLayout mCarColorLayout;// 车辆颜色层
    private PhotoSelectPopupWindows mSelectItemPop;

    private LinearLayout mInsuranceDetailLayout;// 保险信息
    private RelativeLayout mFisrtRegisterLayout;
    private RelativeLayout mNianjiandaoqiLayout;
    private RelativeLayout mJiaoqiangxianLayout;
    private RelativeLayout mShangyexianLayout;
    private TextView mNianjiandaoqiTextView;
    private TextView mJiaoqiangxianTextView;
    private TextView mShangyexianTextView;

    private LinearLayout mKeepCarLayout;
    private EditText mKeepCarFee;
    private EditText mKeepCarTime;
    private ImageView mKeepCarFeeWarn;
    private ImageView mKeepCarTimeWarn;
    private CheckBox mIfKeepCarCheckbox;

    private ColorSelectPopupWindows mSelectColorPop;

    private LoadingDialog mDialog;
    private OnFabuFinishListener mLiFabuListener;

    SpeechRecognizer mIat;
    private ImageView volumnImageView;
    private Button voiceButton;
    private ScrollView scrollView;
    PopupWindow popupWindow;

    /**
     * Images shown in the horizontal gallery strip; it is capped at getAvailableSize() entries and
     * handed to the adapter whenever the upload config is known.
     */
    private ArrayList<LocalImageModel> mLocalImageModelList = new ArrayList<LocalImageModel>();// 已选图片列表
    private HorizontalListView mImageListView;

    private DisplayImageOptions options;
    private ImageView myUpLoadImageDefaultBtn;// 添加图片按钮
    private View mBrandNullWarn;
    private View mDistanceNullWarn;
    private View mColorNullWarn;
    private View mFirstRegisterNullWarn;
    private View mPriceNullWarn;

    /**
     * Model being posted; it comes from the intent when editing, and initData creates a fresh one
     * for a new post, so it is non-null from then until a successful save.
     */
    private InnernetCarModel mCar;// 发布的车辆

    private PublishCarAdapter mAdapter;// 车辆图片适配器
    private DatePickerView datePickView;
    private DatePickerPopupWindows datePickerWindow;
    /**
     * Two credential-photo slots: index 0 is the driving licence view and index 1 the frame-number
     * view; every array below indexed by slot uses the same order.
     */
    private SimpleUpLoadImageView[] imageViews = new SimpleUpLoadImageView[2];// 证件图片
    private View blankView;
    /**
     * Uploaded URL for each credential slot, written by mHandler when an upload finishes and set
     * to "" when the photo is deleted; allParamFilled rejects the post while either slot is empty.
     */
    private String[] imageUrls = new String[2];// 证件，又传到互联网上地址
    /**
     * Credential slot that the photo popup is currently filling; setSinglePhotoSelectListener sets
     * it and the single-photo results read it.
     */
    private int position = 0;// 证件图片下标
    /**
     * Credential slot whose preview was opened last, set by setImageZoomListener and read by the
     * PHOTO_DELETE_SINGLE result.
     */
    private int deletePosition = 0;

    /**
     * File path the camera was told to write to for a credential photo; PHOTO_TAKE_SINGLE reads it
     * back, since the camera result itself carries no path.
     */
    private String fileName;

    /**
     * Meta map sent with the car under setMeta. Pickers, the color popup and the fee radio group
     * write into it as the user edits, and collectPostDataAndPost adds the remaining fields before
     * posting.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * Stays null until initUpaiYun succeeds. While it is null, credential photos wait in
     * waitingPaths and image results call initUpaiYun again instead of refreshing the adapter.
     */
    private FileUploadCommand.ImageConfig config;// 图片配置
    /**
     * Credential photo paths per slot that were chosen before config existed; initUpaiYun uploads
     * each non-null entry and sets it back to null.
     */
    private String[] waitingPaths = new String[2];
    private List<String> mFileList = new ArrayList<String>();// 图片路径集合

    /**
     * Paths built by setLocalBitmapModelList, preferring the uploaded URL of an image and
     * otherwise the path of its host URL; stored under "images" in params.
     */
    private List<String> mImagesPath;// 图片路径集合Url
    private boolean isProposeShown = false;
    /**
     * Flipped on every keyboard-change report with a non-zero height, so it only tracks the
     * keyboard state while reports alternate between showing and hiding.
     */
    private boolean isKeuboardShown = false;

    /**
     * Added to the target scroll position when the price field gains focus. For example, a field
     * block whose top is at 900 scrolls to 830, leaving 70 pixels of form above it.
     */
    private final int SCROLL_OFFSET = -70;

    /**
     * Receives state messages from the gallery adapter. STATE_LIST_EMPTY resets the strip to the
     * add button through initGallery(0); the adapter is given this handler only for a new post, in
     * initData.
     */
    private Handler handler = new Handler() {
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
     * Builds the form. The car to edit, if any, is read from the hosting activity's intent under
     * "car_edit"; its presence sets isEditCar and drives the edit branch of initData.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = container.getContext();

        rootView = (KeyboardDetectorRelativeLayout) LayoutInflater.from(
                container.getContext()).inflate(
                R.layout.innernet_post_car_layout, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.post_scroll);

        mCar = (InnernetCarModel) getActivity().getIntent()
                .getSerializableExtra("car_edit");
        if (mCar != null) {
            isEditCar = true;
        }
        mImageListView = (HorizontalListView) rootView
                .findViewById(R.id.car_images_listview);
        mContext = getActivity();
        mDialog = LoadingDialog.getInstance(getActivity());
        // initView runs before initUpaiYun, so the adapter is built with a null config; the config
        // is handed to it later in the success callback of initUpaiYun.
        initView(rootView);
        initUpaiYun();
        // Keeps the focused field visible when the soft keyboard opens or resizes, by scrolling
        // the form to the field's enclosing block.
        rootView.setOnSoftKeyboardListener(new KeyboardDetectorRelativeLayout.OnSoftKeyboardListener() {

            @Override
            public void onShown(int keyboardHeight) {
                Log.i("log_ren", "keyboard show");
                if (isProposeShown) {
                    scrollView.scrollBy(0, 100);
                }
            }

            @Override
            public void onHidden() {

            }

            @Override
            public void onMeasureFinished() {

            }

            @Override
            public void onKeyboardMayChanged(int keyboardHeight) {
                // A zero height is ignored, so only non-zero reports toggle the flag.
                if (keyboardHeight != 0) {
                    isKeuboardShown = !isKeuboardShown;
                }
                // When the description has focus while the form is scrolled less than 100 pixels
                // from the top, focus is cleared from the whole view before the scroll below is
                // decided.
                if (mCarDetailDescription.hasFocus()) {
                    if (scrollView.getScrollY() < 100) {
                        getView().clearFocus();
                    }
                }
                // The price field takes priority over the description; for the price, the target
                // is offset by SCROLL_OFFSET, while the description scrolls exactly to the top of
                // its enclosing block.
                if (mPriceEditText.hasFocus() && isProposeShown) {
                    int y = ((View) mPriceEditText.getParent().getParent())
                            .getTop();
                    Log.i("log_ren", "scroll to:" + y);
                    scrollView.smoothScrollTo(0, y + SCROLL_OFFSET);
                } else if (mCarDetailDescription.hasFocus()) {
                    int y = ((View) mCarDetailDescription.getParent()
                            .getParent()).getTop();
                    scrollView.smoothScrollTo(0, y);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finds and wires every form view, creates the photo and color popups, builds the display
     * options and finally calls initData; the keep-car checkbox listener is attached only after
     * initData.
     */
    private void initView(View view) {
        mCarDetailWarn = (ImageView) view.findViewById(R.id.car_detail_warn);

        mSelectItemPop = new PhotoSelectPopupWindows(mContext);
        mSelectColorPop = new ColorSelectPopupWindows(mContext);

        blankView = view.findViewById(R.id.post_blank);
        mCarBrandTextView = (TextView) view.findViewById(R.id.car_brand_name);
        mBrandLayout = (RelativeLayout) view.findViewById(R.id.brand_layout);
        mDistanceTextView = (EditText) view.findViewById(R.id.distance_count);
        // Pressing Next or Enter in the mileage field opens the color popup instead of moving
        // focus, which chains entry from mileage straight to color.
        mDistanceTextView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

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
        mCarColorTextView = (TextView) view
                .findViewById(R.id.cehliangyanse_content);
        mCarColorLayout = (RelativeLayout) view
                .findViewById(R.id.cheliangyanse_layout);
        mCarDetailDescription = (EditText) view
                .findViewById(R.id.car_detail_description);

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
        // Typing any mileage hides the empty-field warning that allParamFilled showed; clearing
        // the text does not bring the warning back until the next post attempt.
        mDistanceTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mDistanceNullWarn.setVisibility(View.GONE);
                }
            }
        });

        // Leaving the mileage field calls getPricePropose, the same call made after a brand or
        // registration date is chosen.
        mDistanceTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPricePropose();
                }
            }
        });

        // Gaining focus in the description scrolls its enclosing block to the top of the form so
        // the field stays above the keyboard.
        mCarDetailDescription
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Log.i("log_ren", "focus changed:" + hasFocus
                                + "  isKeyboardShown:" + isKeuboardShown);
                        if (hasFocus) {
                            int y = ((View) mCarDetailDescription.getParent()
                                    .getParent()).getTop();
                            scrollView.smoothScrollTo(0, y);
                        }
                    }
                });

        // Gaining focus in the price scrolls to the price block plus SCROLL_OFFSET; the keyboard
        // listener repeats this scroll when the keyboard size changes.
        mPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int y = ((View) mPriceEditText.getParent().getParent())
                            .getTop();
                    Log.i("log_ren", "focus changed, scroll to:" + y);
                    scrollView.smoothScrollTo(0, y + SCROLL_OFFSET);
                }
            }
        });
        // Like the mileage watcher, non-empty price text hides the price warning.
        mPriceEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mPriceNullWarn.setVisibility(View.GONE);
                }
            }
        });

        // The add button is shown only while the gallery is empty; it hides the keyboard, switches
        // the shared photo popup to multi-image mode and shows it at the bottom of the screen.
        myUpLoadImageDefaultBtn = (ImageView) view
                .findViewById(R.id.upload_default_btn);
        myUpLoadImageDefaultBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                mSelectItemPop.setMutiPhotoSelectListener();
                mSelectItemPop.setShowPosition(mFirstRegisterTextView);
            }
        });
        mSetCoverTip = (TextView) view.findViewById(R.id.set_cover_tip);
        initVoiceListener();
        initEditListener();
        // A long press on a gallery image makes it the cover through the adapter; the tip that
        // initGallery shows for two or more images explains this gesture.
        mImageListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        mAdapter.setCover(position);
                        return true;
                    }

                });
        mIfKeepCarCheckbox = (CheckBox) view
                .findViewById(R.id.not_set_keep_car);
        mKeepCarLayout = (LinearLayout) view.findViewById(R.id.keep_car_layout);
        mKeepCarFee = (EditText) view.findViewById(R.id.keep_car_fee);
        mKeepCarTime = (EditText) view.findViewById(R.id.keep_car_time);
        mKeepCarFeeWarn = (ImageView) view.findViewById(R.id.keep_car_fee_warn);
        mKeepCarTimeWarn = (ImageView) view
                .findViewById(R.id.keep_car_time_warn);
        DialogUtil.init(getActivity());
        // Leaving the deposit field with text in it hides its warning; unlike the watchers above,
        // this check runs on focus loss rather than on each edit.
        mKeepCarFee.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && !TextUtils.isEmpty(mKeepCarFee.getText())) {
                    mKeepCarFeeWarn.setVisibility(View.GONE);
                }
            }
        });
        mKeepCarTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && !TextUtils.isEmpty(mKeepCarTime.getText())) {
                    mKeepCarTimeWarn.setVisibility(View.GONE);
                }
            }
        });
        // Checks each edit of the hold days. Values above 15, values of 0 or less, and text with a
        // decimal point each show a warning dialog whose confirm button clears the field. For
        // example "20" hits the first check, "0" the second, "2.5" or "3." the third, and "15"
        // passes. Text that is not a number, such as ".", throws NumberFormatException, which is
        // logged and otherwise ignored.
        mKeepCarTime.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        Double d = Double.parseDouble(s.toString());
                        if (d > 15) {
                            Dialog dialog = DialogUtil.getWarnDialog(
                                    getActivity(), "留车时间须小于15天");
                            DialogUtil.setPositiveListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mKeepCarTime.setText("");
                                }
                            });
                            dialog.show();
                        } else if (d <= 0) {
                            Dialog dialog = DialogUtil.getWarnDialog(
                                    getActivity(), "留车时间须大于0天");
                            DialogUtil.setPositiveListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mKeepCarTime.setText("");
                                }
                            });
                            dialog.show();
                        } else if (s.toString().contains(".")) {
                            Dialog dialog = DialogUtil.getWarnDialog(
                                    getActivity(), "留车时间应为整数");
                            DialogUtil.setPositiveListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mKeepCarTime.setText("");
                                }
                            });
                            dialog.show();
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Each credential slot opens the photo popup in single-photo mode for its own index; after
        // a photo is chosen, setImageZoomListener replaces this listener with one that opens the
        // preview.
        imageViews[0] = (SimpleUpLoadImageView) view
                .findViewById(R.id.licence_photo);// 行驶证照片
        imageViews[1] = (SimpleUpLoadImageView) view
                .findViewById(R.id.car_num_photo);// 车架号照片
        this.imageViews[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectItemPop.setSinglePhotoSelectListener(0);
                mSelectItemPop.setShowPosition(mFirstRegisterTextView);
            }

        });
        this.imageViews[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectItemPop.setSinglePhotoSelectListener(1);
                mSelectItemPop.setShowPosition(mFirstRegisterTextView);
            }
        });
        // Display options for the credential thumbnails: cached in memory and on disk, decoded
        // with integer subsampling into RGB_565 to keep bitmaps small.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // initData runs before the checkbox listener below is attached, so when an edited car has
        // no hold time, its setChecked(true) hides the keep-car layout without showing the
        // confirmation dialog.
        initData();
        // Checking "not set keep car" asks for confirmation in a dialog that cannot be cancelled
        // by back or an outside tap. Confirming hides the deposit and hold-time inputs, so they
        // are neither validated nor posted. Cancelling unchecks the box, which calls this listener
        // again with false and shows the inputs.
        mIfKeepCarCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                            boolean b) {
                        if (b) {

                            final Dialog dialog = DialogUtil
                                    .getConfirmDialog(
                                            getActivity(),
                                            "温馨提示",
                                            "如果您不设置定金与留车时间，\n那么信息只会在车商内网展示而已，\n但是不能下单！",
                                            "取消", "确定");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            DialogUtil
                                    .setPositiveButton(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            mKeepCarLayout
                                                    .setVisibility(View.GONE);
                                            dialog.dismiss();
                                        }
                                    });

                            DialogUtil
                                    .setNegativeButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            mIfKeepCarCheckbox.setChecked(false);
                                        }
                                    });
                            dialog.show();

                        } else {
                            mKeepCarLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fills the form from mCar when editing, or clears it and creates a new model for a new
        // post. It is called at setup, by clearAllValue and after a successful post; in each case
        // it rebuilds the gallery adapter from mLocalImageModelList with the current config.
        mPriceProposeLayout.setVisibility(View.GONE);
        if (mCar != null) {
            mLocalImageModelList.clear();
            String[] images = mCar.getImages();
            // Each stored image name is paired by index with getImagesUrlModel(), so the edited
            // car must supply at least as many URL models as image names.
            for (int i = 0; i < images.length; i++) {
                LocalImageModel temp = new LocalImageModel();
                temp.setHostUrl(mCar.getImagesUrlModel().get(i));
                mLocalImageModelList.add(temp);
            }
            initGallery(mLocalImageModelList.size());
            mAdapter = new PublishCarAdapter(mContext, mLocalImageModelList,
                    config, mImageListView);
            // The adapter makes the first stored image the cover on every edit load.
            mImageListView.setAdapter(mAdapter);
            mImageListView.setOnItemClickListener(itemClickListener);
            if (images.length == 0) {
                mImageListView.setVisibility(View.GONE);
                myUpLoadImageDefaultBtn.setVisibility(View.VISIBLE);
            }
            // The brand line shows "series type" when a series exists, for example series "S" and
            // type "T" give "S T"; without a series, the brand field is shown as is.
            String brandTitle = "";
            if (!TextUtils.isEmpty(mCar.getCarSerie())) {
                brandTitle += mCar.getCarSerie();
                if (!TextUtils.isEmpty(mCar.getCarType())) {
                    brandTitle += " " + mCar.getCarType();
                }
            } else if (!TextUtils.isEmpty(mCar.getCarBrand())) {
                brandTitle = mCar.getCarBrand();
            }
            mCarBrandTextView.setText(brandTitle);
            if (!TextUtils.isEmpty(mCar.getFirstRegisterTime())) {
                mFirstRegisterTextView.setText(mCar.getFirstRegisterTime());
            }
            if (!TextUtils.isEmpty(mCar.getDetail())) {
                mCarDetailDescription.setText(mCar.getDetail());
            }
            if (!TextUtils.isEmpty(mCar.getPrice())) {
                // The stored price carries a "万元" suffix, which is removed so the field holds only
                // the number that is posted back through setPrice.
                mPriceEditText.setText(mCar.getPrice().replace("万元", ""));
            }
            // Meta fields are copied into the views only when their key exists; the insurance
            // block is always shown when editing, even if none of its dates are stored.
            HashMap<String, Object> metaData = mCar.getMeta();
            mFirstRegisterTextView.setText(mCar.getFirstRegisterTime());
            mInsuranceDetailLayout.setVisibility(View.VISIBLE);
            if (metaData.containsKey("年检")) {
                mNianjiandaoqiTextView.setText(metaData.get("年检").toString());
            }

            if (metaData.containsKey("交强险")) {
                mJiaoqiangxianTextView
                        .setText(metaData.get("交强险").toString());
            }

            if (metaData.containsKey("商业险")) {
                mShangyexianTextView
                        .setText(metaData.get("商业险").toString());
            }

            if (metaData.containsKey("行驶里程")) {
                mDistanceTextView.setText(metaData.get("行驶里程").toString());
            }
            if (metaData.containsKey("车辆颜色")) {
                mCarColorTextView.setText(metaData.get("车辆颜色").toString());
                mColorPreviewView.setVisibility(View.VISIBLE);
                // The color swatch is looked up by the stored color name in
                // PostCarListString.mPostCarColorHashMap.
                mColorPreviewView
                        .setColor(PostCarListString.mPostCarColorHashMap
                                .get(metaData.get("车辆颜色").toString()));
            }

            // Any stored fee value other than "包含" checks the second radio button.
            if (metaData.containsKey("承担过户费")) {
                if (metaData.get("承担过户费").equals("包含")) {
                    RadioButton btn = (RadioButton) mGuohufeeRadioGroup
                            .findViewById(R.id.baohanfee);
                    btn.setChecked(true);
                } else {
                    RadioButton btn = (RadioButton) mGuohufeeRadioGroup
                            .findViewById(R.id.bubaohanfee);
                    btn.setChecked(true);
                }
            }
            // Credential photos are stored as names; the 180-pixel square thumbnail URL from
            // CarInfoUtil is displayed, while the stored name is kept in imageUrls so the post
            // passes validation without a new upload.
            if (metaData.containsKey("车辆行驶证照片")) {
                imageUrls[0] = (String) metaData.get("车辆行驶证照片");
                String url = CarInfoUtil.generateImageModelFromName(
                        imageUrls[0]).square_180;
                ImageLoader.getInstance().displayImage(url,
                        imageViews[0].getImageView(), options);
            }
            if (metaData.containsKey("实拍车架号照片")) {
                imageUrls[1] = (String) metaData.get("实拍车架号照片");
                String url = CarInfoUtil.generateImageModelFromName(
                        imageUrls[1]).square_180;
                ImageLoader.getInstance().displayImage(url,
                        imageViews[1].getImageView(), options);
            }
            // A missing hold time means the car was posted without holding terms, so the box is
            // checked and the deposit and hold-time inputs are hidden.
            if (metaData.containsKey("留车时间")) {
                mKeepCarTime.setText((String) metaData.get("留车时间"));
            } else {
                mIfKeepCarCheckbox.setChecked(true);
                mKeepCarLayout.setVisibility(View.GONE);
            }
            if (metaData.containsKey("定金")) {
                mKeepCarFee.setText((String) metaData.get("定金"));
            }
        } else {
            // New-post branch: empties the gallery and every text field, hides the color swatch
            // and insurance block, and defaults the fee radio to the first option.
            mLocalImageModelList.clear();
            initGallery(0);
            mAdapter = new PublishCarAdapter(mContext, mLocalImageModelList,
                    config, mImageListView);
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
            // Focus moves to the brand line so that no text field keeps focus and pops up the
            // keyboard.
            mCarBrandTextView.requestFocus();
            // Checking the first radio fires onCheckedChanged, which puts "包含" into params
            // whenever the checked button actually changes.
            RadioButton btn = (RadioButton) mGuohufeeRadioGroup
                    .findViewById(R.id.baohanfee);
            btn.setChecked(true);
            btn = (RadioButton) mGuohufeeRadioGroup
                    .findViewById(R.id.bubaohanfee);
            btn.setChecked(false);
            // Fresh model for the next post; setCarBrand, the date handler and
            // collectPostDataAndPost write into it.
            mCar = new InnernetCarModel();
        }
    }

    /**
     * Set in onCreateView when an edited car was passed in.
     */
    private boolean isEditCar = false;

    /**
     * Touch handling for the description: a down touch shows the blank spacer view, a touch
     * outside hides the keyboard and the spacer, and every event returns false so the EditText
     * still receives it.
     */
    private void initEditListener() {
        mCarDetailDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 2 is MotionEvent.ACTION_MOVE; a move sets lockMotion.
                if (2 == event.getAction()) {
                    lockMotion = true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    blankView.setVisibility(View.VISIBLE);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (lockMotion) {
                                lockMotion = false;
                            }
                        }
                    };
                    // lockMotion is cleared 300 ms after each down touch through the shared
                    // handler.
                    handler.postDelayed(runnable, 300);
                } else if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    // 自动隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    blankView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Sets up the speech SDK before any view is created; a failure is only logged, and initVoice
     * is attempted later on the first press of the voice button anyway.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 语音识别初始化
            SpeechUtility.createUtility(getActivity(), "appid=YOUR_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the volume popup and loading dialog, cancels and destroys the recognizer, and
     * removes the touch listener from the hosting activity so it holds no callback into this
     * fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
        if (getActivity() instanceof InnerNetPostActivity) {
            ((InnerNetPostActivity) getActivity()).setOnTouchListener(null);
        }
    }

    /**
     * 语音识别Listener
     */
    private void initVoiceListener() {
        // Press-and-hold voice input: pressing creates the recognizer on first use and starts
        // dictation, and lifting the finger stops it; returning false lets the button handle the
        // touch as well.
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
                    startVoiceListener();
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    stopListener();

                }
                return false;
            }
        });
    }

    /**
     * 监听事件设置
     */
    private void startVoiceListener() {
        // Starts dictation into mRecoListener. A non-zero return code is shown in a toast, but the
        // activity touch listener is registered either way; it stops dictation when any finger
        // lift reaches the activity while the recognizer is listening and the volume popup is
        // showing.
        if (null != mIat) {
            // 开始听写
            int ret = mIat.startListening(mRecoListener);
            if (ret != 0) {
                Toast.makeText(mContext, "听写失败,错误码：" + ret, Toast.LENGTH_LONG)
                        .show();
            }
            if (getActivity().getClass().equals(InnerNetPostActivity.class)) {
                ((InnerNetPostActivity) getActivity())
                        .setOnTouchListener(new InnerNetPostActivity.MyTouchListener() {

                            @Override
                            public void onTouchEvent(MotionEvent event) {
                                if (mIat.isListening()
                                        && popupWindow != null
                                        && popupWindow.isShowing()
                                        && event.getAction() == MotionEvent.ACTION_UP) {
                                    stopListener();
                                }
                            }
                        });
            } else {
                ((InnerNetPostActivity) getActivity())
                        .setOnTouchListener(new InnerNetPostActivity.MyTouchListener() {

                            @Override
                            public void onTouchEvent(MotionEvent event) {
                                if (mIat.isListening()
                                        && popupWindow != null
                                        && popupWindow.isShowing()
                                        && event.getAction() == MotionEvent.ACTION_UP) {
                                    stopListener();

                                }
                            }
                        });
            }

        }
    }

    /**
     * Ends a dictation session: dismisses the volume popup, stops the recognizer only if it is
     * still listening, and unregisters the activity touch listener. Results still pending are
     * delivered to mRecoListener afterwards.
     */
    private void stopListener() {
        // 取消听写
        if (null != mIat) {
            Log.e("volume:", "按了一下 stop");
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (mIat.isListening()) {
                mIat.stopListening();
            }
            if (getActivity().getClass().equals(InnerNetPostActivity.class)) {
                ((InnerNetPostActivity) getActivity()).setOnTouchListener(null);
            }

        }
    }

    /**
     * 初始化语音
     */
    private void initVoice() {
        // Creates the recognizer for Mandarin Chinese dictation and the volume popup, sized from
        // ViewUtils.getPixels(140, ...) on both sides; nothing is created while mContext is null,
        // so the start and stop calls then do nothing.
        if (mContext != null) {
            mIat = SpeechRecognizer.createRecognizer(mContext, null);
            mIat.setParameter("domain", "iat");
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "mandarin ");
            View volumnView = LayoutInflater.from(mContext).inflate(
                    R.layout.volumn_show, null);
            popupWindow = new PopupWindow(volumnView,
                    ViewUtils.getPixels(140, getActivity()),
                    ViewUtils.getPixels(140, getActivity()));
            volumnImageView = (ImageView) volumnView
                    .findViewById(R.id.id_volumn);
        }
    }

    private TextView mSetCoverTip;
    /**
     * Set by a move over the description and cleared 300 ms after the next down touch.
     */
    boolean lockMotion = false;

    /**
     * 设置图片集合
     * 
     * @param list
     * @param flag
     */
    public void setLocalBitmapModelList(ArrayList<LocalImageModel> list, int flag) {
        // Replaces the gallery list with the given images, then records their paths in params
        // under "images". For each image the uploaded URL wins; an image with neither an uploaded
        // URL nor a host URL is only logged and left out. Names are appended to mFileList without
        // clearing it first. The flag argument is not read.
        mLocalImageModelList.clear();
        mLocalImageModelList.addAll(list);
        mImagesPath = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            LocalImageModel file = list.get(i);
            if (file != null) {
                mFileList.add(file.getName());
                if (TextUtils.isEmpty(file.getUpaiUrl())) {
                    if (file.getHostUrl() != null) {
                        mImagesPath.add(file.getHostUrl().path);
                    } else {
                        Log.i("log_ren",
                                "PostCarFragment.setLocalBitmapModelList:image has no path:"
                                        + file.toString());
                    }
                } else {
                    mImagesPath.add(file.getUpaiUrl());
                }
            }
        }

        params.put("images", mImagesPath);
        initGallery(mLocalImageModelList.size());
    }

    /**
     * Gallery taps. Cell 0 opens the photo popup in multi-image mode unless the list already holds
     * getAvailableSize() images. Any other cell opens the zoom preview of all images at position -
     * 1, so the preview index is one less than the cell index. Deletions made in the preview come
     * back under car_selection_requestcode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (position == 0
                    && mLocalImageModelList.size() != getAvailableSize()) {
                mSelectItemPop.setMutiPhotoSelectListener();
                mSelectItemPop.setShowPosition(mFirstRegisterTextView);
            } else {
                ArrayList<ImageItem> list = new ArrayList<ImageItem>();
                for (LocalImageModel lim : mLocalImageModelList) {
                    ImageItem ii = new ImageItem();
                    ii.localImage = lim;
                    // The image id is sent as a string so that the deleted ids returned by the
                    // preview can be matched against String.valueOf(getId()) in onActivityResult.
                    ii.imageId = String.valueOf(lim.getId());
                    list.add(ii);
                }
                Intent intent = new Intent(mContext, ImageZoomActivity.class);
                intent.putExtra("image_list", list);
                intent.putExtra("current_img_position", position - 1);
                startActivityForResult(intent, car_selection_requestcode);
            }
        }
    };

    /**
     * 填充图片集合
     * 
     * @param size
     */
    public void initGallery(int size) {
        // Refreshes the adapter and switches between the strip and the add button by count. With
        // two or more images, the cover tip is shown for 3000 ms; for example, a size of 3 shows
        // it, and a size of 1 does not.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (size > 0) {
            mImageListView.setVisibility(View.VISIBLE);
            myUpLoadImageDefaultBtn.setVisibility(View.GONE);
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

    /**
     * Dictation callbacks for mIat; results are appended to the description, and the volume popup
     * follows the session from onBeginOfSpeech until the last result or an error.
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {
        // 听写结果回调，isLast等于true时会话结束
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is appended to the existing text and the cursor moved to the
            // end, so dictation adds to whatever the user already typed.
            String text = JsonParser.parseIatResult(results.getResultString());
            Log.e("Result:", text);
            mCarDetailDescription.setText(mCarDetailDescription.getText()
                    .toString() + text);
            mCarDetailDescription.setSelection(mCarDetailDescription.getText()
                    .toString().length());
            if (isLast) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }

        // 会话发生错误回调接口
        @Override
        public void onError(SpeechError error) {
            // On error, listening is stopped if still active, the popup is closed and the error
            // description is shown as a toast.
            error.getPlainDescription(true); // 获取错误码描述

            Log.e("volume:", "error: " + error.getErrorDescription());
            Log.e("volume:", "error: " + error.getErrorCode());
            if (mIat.isListening()) {
                mIat.stopListening();
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            WinToast.toast(mContext, error.getErrorDescription());
        }

        @Override
        public void onVolumeChanged(int volume) {
            Log.e("volume:", "volume: " + volume);
            // Maps the reported volume to five meter images in steps of 6. For example, a volume
            // of 14 falls below 18 but not below 12 and shows volumn2, and anything from 24 up
            // shows volumn4.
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

        // 开始录音
        @Override
        public void onBeginOfSpeech() {
            // The popup is shown centered and 200 pixels up only while the activity is not
            // finishing.
            if (!getActivity().isFinishing()) {
                popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, -200);
            }
        }

        // 结束录音
        @Override
        public void onEndOfSpeech() {
        }

        // 扩展用接口
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 设置车辆品牌
     */
    public void setCarBrand(HashMap<String, Object> map) {
        // Applies the result of the car-select screen. The map holds CarType entries for the
        // model, series and brand keys; any of them may be missing. The brand id is the "objectId"
        // read from the brand's attris JSON and becomes null when that JSON does not parse.
        getPricePropose();
        CarType cheXing = (CarType) map.get("车型");
        CarType cheXilie = (CarType) map.get("车系列");
        CarType chePinpai = (CarType) map.get("车品牌");
        String title = "";
        if (chePinpai != null) {
            try {
                mCar.setCarBrand(new JSONObject(chePinpai.attris)
                        .optString("objectId"));
            } catch (JSONException e) {
                mCar.setCarBrand(null);
                e.printStackTrace();
            }
        } else {
            mCar.setCarBrand(null);
        }
        if (cheXilie != null) {
            mCar.setCarSerie(cheXilie.name);
            title = cheXilie.name;
        } else {
            mCar.setCarSerie(null);
        }

        if (cheXing != null) {
            mCar.setCarType(cheXing.name);
            // The model name is appended after a space even without a series, so a lone model "T"
            // gives the title " T".
            title += " " + cheXing.name;
        } else {
            mCar.setCarType(null);
        }

        // Only when neither series nor model produced text does the brand name become the title;
        // the same title is stored on mCar and shown on the brand line.
        if (TextUtils.isEmpty(title) && chePinpai != null) {
            title = chePinpai.name;
        }
        mCar.setTitle(title);

        if (!TextUtils.isEmpty(title)) {
            this.mBrandNullWarn.setVisibility(View.GONE);
        }

        mCarBrandTextView.setText(title);
    }

    /**
     * 设置车辆颜色
     */
    public void setCarColor(String name) {
        // Called by the color popup with the chosen color name.
        mCarColorTextView.setText(name);
        mColorNullWarn.setVisibility(View.GONE);
        // params receives the value mapped from the name in mPostCarHashMap here, but
        // collectPostDataAndPost overwrites the key with the displayed name before posting.
        params.put("车辆颜色", PostCarListString.mPostCarHashMap.get(name));
        mColorPreviewView.setVisibility(View.VISIBLE);
        mColorPreviewView.setColor(PostCarListString.mPostCarColorHashMap
                .get(name));
        mColorPreviewView.invalidate();
    }

    /**
     * 设置保险信息
     * 
     * @param year
     * @param month
     */
    public void setInsuranceData(int year, int month) {
        // Derives default expiry dates from the first-registration date: inspection two years
        // later, both insurances one year later, in the same month. For example, 2016 and 3 give
        // "2018年3月" and "2017年3月". A year below 2014 uses the fixed year "2015年" for all three.
        // The results go to the views and to params.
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

        // Clearing focus first lets the focus listeners run, for example the mileage field's call
        // to getPricePropose, before the clicked action starts.
        getView().clearFocus();
        if (mContext != null) {
            if (v == mBrandLayout) {
                Intent intent = new Intent(mContext, CarSelectActivity.class);
                intent.putExtra(FROM, POST_CAR);
                // filter_type 2 is passed through to the car-select screen unchanged.
                intent.putExtra("filter_type", 2);
                ((BaseActivity) getActivity()).startActivityForResult(intent,
                        car_brand_requestcode);
            } else if (v == mDistanceTextView) {

            } else if (v == mFisrtRegisterLayout
                    || v == mNianjiandaoqiLayout
                    || v == mJiaoqiangxianLayout
                    || v == mShangyexianLayout) {
                int vid = v.getId();
                // dateVid records which of the four date rows opened the picker so dateHandler
                // knows which field the picked month belongs to.
                dateVid = v.getId();
                // The date picker and its popup are created once, on the first date click, and
                // shared by all four rows; only the title changes per row.
                if (datePickerWindow == null) {
                    datePickView = new DatePickerView(mContext);
                    datePickView.setHandler(dateHandler);
                    datePickerWindow = new DatePickerPopupWindows(datePickView,
                            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
                                    getActivity(), 200), true);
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

                // Anchored to the decor view, so the picker slides up over the whole window.
                datePickerWindow.setShowPosition(getActivity().getWindow()
                        .getDecorView());
            } else if (v == mPriceEditText) {

            } else if (v == mCarColorLayout) {
                showColorSelect();
            } else if (v == mPostCarTextViewBtn) {
                // If gallery uploads are still running, the dialog lets the user post now, with
                // only the images whose upload finished, or close it and wait; the dialog cannot
                // be dismissed with back.
                if (!mAdapter.isImageUploadFinished()) {
                    final Dialog dialog = DialogUtil.getConfirmDialog(
                            getActivity(), "提示",
                            "图片正在上传中，是否继续发布", "不要图片了", "继续上传");
                    DialogUtil.setNegativeButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            collectPostDataAndPost();
                            dialog.dismiss();
                        }
                    });
                    DialogUtil.setPositiveButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    collectPostDataAndPost();
                }
            } else {
                // The credential views reach this branch only after a deleted photo set their
                // click listener back to this fragment; the branch reopens the photo popup for
                // that slot.
                switch (v.getId()) {
                case R.id.licence_photo:
                    mSelectItemPop.setSinglePhotoSelectListener(0);
                    mSelectItemPop.setShowPosition(getView());
                    position = 0;
                    break;
                case R.id.car_num_photo:
                    mSelectItemPop.setSinglePhotoSelectListener(1);
                    mSelectItemPop.setShowPosition(getView());
                    position = 1;
                    break;
                default:
                    break;
                }
            }

        }
    }

    /**
     * 颜色选择
     */
    public void showColorSelect() {
        // Hides the keyboard and waits 500 ms before showing the color popup.
        hideKeyBoard(mCarColorTextView);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSelectColorPop.setShowPosition(mCarColorLayout);
            }
        }, 500);

    }

    /**
     * 收集发布数据，并发布
     */
    private void collectPostDataAndPost() {
        // Runs only when allParamFilled passes. It copies the text fields into params and mCar and
        // adds the hold terms when visible. Insurance dates the user did not pick are taken from
        // the stored meta, and the two credential URLs are added last. It then shows the loading
        // dialog and calls adInsert.
        if (allParamFilled()) {
            if (!TextUtils.isEmpty(mDistanceTextView.getText().toString())) {
                params.put("行驶里程", mDistanceTextView.getText().toString());
            }
            if (!TextUtils.isEmpty(mCarColorTextView.getText().toString())) {
                params.put("车辆颜色", mCarColorTextView.getText().toString());
            }
            if (!TextUtils.isEmpty(mPriceEditText.getText().toString())) {
                mCar.setPrice(mPriceEditText.getText().toString());
            }
            if (!TextUtils.isEmpty(mCarDetailDescription.getText().toString())) {
                mCar.setDetail(mCarDetailDescription.getText().toString());
            }
            // Falls back to "包含" when the radio group never reported a change into params.
            if (!params.containsKey("承担过户费")) {
                params.put("承担过户费", "包含");
            }
            // Deposit and hold time are posted only while their layout is visible, that is, when
            // "not set keep car" is unchecked.
            if (mKeepCarLayout.getVisibility() == View.VISIBLE) {
                params.put("定金", mKeepCarFee.getText().toString());
                params.put("留车时间", mKeepCarTime.getText().toString());
            }
            // When editing, params starts without the insurance keys unless a date was picked, so
            // the stored values are carried over rather than dropped from the new meta.
            if (mCar != null && mCar.getMeta() != null) {
                HashMap<String, Object> meta = mCar.getMeta();
                if (!params.containsKey("交强险")) {
                    params.put("交强险", meta.get("交强险"));
                }

                if (!params.containsKey("商业险")) {
                    params.put("商业险", meta.get("商业险"));
                }

                if (!params.containsKey("年检")) {
                    params.put("年检", meta.get("年检"));
                }
            }

            params.put("车辆行驶证照片", imageUrls[0]);
            params.put("实拍车架号照片", imageUrls[1]);
            mDialog.show();
            Log.v(tag, JacksonUtil.obj2Json(params));
            adInsert();

        }
    }

    private void generateTitle() {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(mCar.getCarSerie())) {
            String chexilie = mCar.getCarBrand();
            sb.append(chexilie);
        } else {
            if (TextUtils.isEmpty(mCar.getCarBrand())) {
                sb.append(mCarBrandTextView.getText());
            }
        }

        if (TextUtils.isEmpty(mCar.getCarType())) {
            String chexing = mCar.getCarType();
            sb.append(chexing);
        }

        if (TextUtils.isEmpty(mCar.getFirstRegisterTime())) {
            String nianfen = mCar.getFirstRegisterTime() + "上牌";
            sb.append(nianfen);
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            mCar.setTitle(sb.toString());
        }
    }

    private void getPricePropose() {
    }

    /**
     * Checks every required field and shows each field's warning instead of stopping at the first
     * gap, then shows a single non-cancellable dialog if anything is missing. Required: brand,
     * mileage, color, first registration, price, both credential photos and the description, plus
     * deposit and hold time while their layout is visible.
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

        // The hold terms are checked only while the keep-car layout is visible, which matches what
        // collectPostDataAndPost posts.
        if (mKeepCarLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(mKeepCarFee.getText())) {
                mKeepCarFeeWarn.setVisibility(View.VISIBLE);
                allFilled = false;
            }

            if (TextUtils.isEmpty(mKeepCarTime.getText())) {
                mKeepCarTimeWarn.setVisibility(View.VISIBLE);
                allFilled = false;
            }
        }

        // A slot counts as filled only after its upload URL arrived through mHandler or was loaded
        // from the edited car; a photo that is still uploading leaves it empty.
        if (TextUtils.isEmpty(imageUrls[0])) {
            imageViews[0].setWarn();
            allFilled = false;
        }
        if (TextUtils.isEmpty(imageUrls[1])) {
            imageViews[1].setWarn();
            allFilled = false;
        }
        if (TextUtils.isEmpty(mCarDetailDescription.getText())) {
            mCarDetailWarn.setVisibility(View.VISIBLE);
            allFilled = false;
        } else {
            mCarDetailWarn.setVisibility(View.GONE);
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
     * Requests the upload policy, signature and server from the backend. On success it stores them
     * in config, hands config to the adapter together with the current gallery list, and uploads
     * the credential photos in waitingPaths.
     */
    private void initUpaiYun() {
        UploadFileConnectionManager
                .getImagePathUrl(new CartierConnectionManager.HttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject obj) {
                        if (obj != null) {
                            // Expects the response shape result.imageConfig with "server" and a
                            // "params" object holding "policy" and "signature".
                            JSONObject jobj = obj.optJSONObject("result")
                                    .optJSONObject("imageConfig");
                            config = new FileUploadCommand.ImageConfig();
                            config.policy = jobj.optJSONObject("params")
                                    .optString("policy");
                            config.server = jobj.optString("server");
                            config.signature = jobj.optJSONObject("params")
                                    .optString("signature");
                            // Hands the config to the adapter together with the images chosen so
                            // far, so their uploads can proceed, and uploads waiting credentials.
                            mAdapter.setDataList(mLocalImageModelList, config);
                            // Each pending slot is uploaded with its own index so mHandler can
                            // store the returned URL in the matching slot; clearing the entry
                            // keeps a later call from uploading it again.
                            for (int i = 0; i < waitingPaths.length; i++) {
                                if (waitingPaths[i] != null) {
                                    new FileUploadTask(i, config, mContext,
                                            new File(waitingPaths[i]), mHandler).execute();
                                    waitingPaths[i] = null;
                                }
                            }
                        }
                    }

                    // On failure, config stays null, so the next image result calls initUpaiYun
                    // again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject json) {

                    }
                });
    }

    /**
     * True when the user has entered nothing worth keeping: params is empty or holds only the
     * transfer-fee key, and the adapter has no uploaded image URLs. For example, a fresh form
     * where the fee radio already put "包含" counts as empty, while a picked date does not.
     */
    public boolean isNoValueSet() {
        boolean isNoValueSet = params.size() == 0;
        isNoValueSet = isNoValueSet
                || (params.size() == 1 && params.containsKey("承担过户费"));
        isNoValueSet = isNoValueSet
                && mAdapter.getUpaiYunHostUrl().length == 0;
        return isNoValueSet;
    }

    /**
     * initData runs first, which may put the fee default into params through the radio listener;
     * the clear that follows empties params.
     */
    public void clearAllValue() {
        initData();
        params.clear();

    }

    /**
     * Shows the keyboard for the field after 500 ms, scheduled on a Timer.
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

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public void hideKeyBoard(View v) {
        Log.v("tinglog", "hideKeyBoard");
        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Fills the model from the current state and saves it. The city comes from the stored
     * "location_place_name" preference, the user id from the current customer, and the images from
     * the adapter's uploaded URLs. params becomes the meta map, and the status is set to
     * AD_STATUS_CHECK so the ad waits for review.
     */
    private void adInsert() {
        Profile pro = CartierApplication.loadCurrentCustomer();
        mCar.setCity(Store.getSharedPreferenceString("location_place_name"));
        mCar.setUserId(pro.getId());
        params.put("postMethod", "api_cartier");
        mCar.setImages(mAdapter.getUpaiYunHostUrl());
        Log.e("upai", "size is " + mAdapter.getUpaiYunHostUrl().length);
        mCar.setMeta(params);
        mCar.setStat(IntranetConstant.AD_STATUS_CHECK);

        if (mCar != null) {
            mDialog.setText("正在发布");
            AVOSUtils.postInnernetAd(mCar, new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // After a successful save, the pending upload tasks are cleared, mCar and
                        // params are replaced, initData resets the form for a new post, and the
                        // finish listener is told.
                        UploadTaskManager.mapUploadTask.clear();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "发布成功,审核通过后会在内网展示", Toast.LENGTH_SHORT).show();
                        mCar = null;
                        params = new HashMap<String, Object>();
                        initData();

                        if (mLiFabuListener != null) {
                            mLiFabuListener.onFabu();
                        }

                    } else {
                        // On failure the dialog closes and the form keeps all its values, so
                        // pressing post again resends the same data.
                        Toast.makeText(getActivity(),
                                "发布失败 " + e.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }

            });
        } else {
            mDialog.setText("正在更新");
        }
    }

    /**
     * Focuses the mileage field and opens the keyboard after the delay in showKeyBoard.
     */
    public void setDistanceFocus() {
        mDistanceTextView.requestFocus();
        showKeyBoard(mDistanceTextView);
    }

    /**
     * The listener is called once after each successful save, after the form is reset.
     */
    public void setOnFabuFinishListener(OnFabuFinishListener listener) {
        mLiFabuListener = listener;
    }

    public interface OnFabuFinishListener {
        public void onFabu();
    }

    /**
     * Bottom popup with camera, album and cancel buttons. One instance serves both the gallery and
     * the credential slots; each opener calls one of the two setters first, which rebinds the
     * camera and album buttons for that mode. Taps on the dimmed background close it, while taps
     * inside ll_popup do nothing.
     */
    public class PhotoSelectPopupWindows extends BottomPopupWindow {

        private ImageButton cameraBtn;
        private ImageButton photoBtn;

        public PhotoSelectPopupWindows(Context mContext) {

            super(mContext);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0x7F000000));
            setOutsideTouchable(true);
            setTouchable(true);
            View view = getContentView();
            view.findViewById(R.id.ll_popup).setOnClickListener(null);
            view.findViewById(R.id.pop_background).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();

                        }
                    });
            cameraBtn = (ImageButton) view
                    .findViewById(R.id.item_popupwindows_camera);
            photoBtn = (ImageButton) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelBtn = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Gallery mode: the camera starts burst capture limited to the remaining room, and the
         * album chooser gets the limit and the paths already chosen.
         */
        public void setMutiPhotoSelectListener() {
            cameraBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(InnernetPostFragment.this.mContext,
                            SampleCameraActivity.class);
                    // For example, with 5 images chosen the camera may take 12 - 5 = 7 more.
                    intent.putExtra("max_image_count", getAvailableSize()
                            - mLocalImageModelList.size());
                    startActivityForResult(intent, CAMERA_PHOTO_STELET);
                    dismiss();
                }
            });
            photoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(InnernetPostFragment.this.mContext,
                            ImageChooseActivity.class);
                    // The album receives the full limit of 12 rather than the remaining room,
                    // together with the chosen paths under SELECTED_IMAGE_PATHS.
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    intent.putExtra("SELECTED_IMAGE_PATHS",
                            getSelectedImagePaths());
                    startActivityForResult(intent, ALBUM_PICTURE_SELECT);
                    dismiss();
                }
            });
        }

        /**
         * Credential mode for slot pos: stores the slot in position before any result arrives, so
         * the result is written to the slot that opened the popup.
         */
        public void setSinglePhotoSelectListener(final int pos) {
            InnernetPostFragment.this.position = pos;
            cameraBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The capture path is built from FD.FILE_PATH and the current time in
                    // milliseconds, and kept in fileName because the camera writes to the given
                    // URI and the result is read from that path.
                    fileName = FD.FILE_PATH
                            + String.valueOf(System.currentTimeMillis())
                            + ".jpg";
                    Uri imageUri = Uri.fromFile(new File(fileName));
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PHOTO_TAKE_SINGLE);
                    dismiss();
                }
            });
            photoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The system picker returns a URI, which onActivityResult turns into a file
                    // path.
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, ALBUM_PICTURE_SELECT_SINGLE);
                    dismiss();
                }
            });
        }

        /**
         * 获取已被选中图片路径[本地图片]
         * 
         * @return
         */
        private ArrayList<String> getSelectedImagePaths() {
            // Uses each image's name, which for images added here is the local source path.
            ArrayList<String> list = new ArrayList<String>();
            for (LocalImageModel image : mLocalImageModelList) {
                list.add(image.getName());
            }
            return list;
        }

        @Override
        public void dismiss() {
            super.dismiss();
            WindowManager.LayoutParams lp = ((Activity) InnernetPostFragment.this.mContext)
                    .getWindow().getAttributes();
            lp.alpha = 1f;
            ((Activity) InnernetPostFragment.this.mContext).getWindow().setAttributes(lp);
        }

        @Override
        public int getContentViewResId() {
            return R.layout.item_popupwindow;
        }

        @Override
        public int getAnimatedRootViewId() {
            return R.id.ll_popup;
        }

        /**
         * Nothing is shown for a null anchor.
         */
        public void setShowPosition(View parent) {
            if (parent != null) {
                super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        }

    }

    /**
     * Bottom popup with a color grid; a selection sets the color through setCarColor and closes
     * the popup.
     */
    public class ColorSelectPopupWindows extends BottomPopupWindow {

        private ColorSelectView colorSelectView;

        public ColorSelectPopupWindows(Context mContext) {

            super(mContext);
            setFocusable(true);
            View view = getContentView();
            setBackgroundDrawable(new ColorDrawable(0x7F000000));
            setOutsideTouchable(true);
            setTouchable(true);
            colorSelectView = (ColorSelectView) view
                    .findViewById(R.id.color_select_view);

            RelativeLayout back = (RelativeLayout) view
                    .findViewById(R.id.pop_background);
            ((RelativeLayout) view.findViewById(R.id.ll_popup))
                    .setOnClickListener(null);
            back.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
            // The selection handler reads the chosen color from the view rather than from the
            // message.
            colorSelectView.setSelectionChangeHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setCarColor(colorSelectView.getSelectColor());
                    dismiss();
                }
            });

        }

        public void getSelectedColor() {

        }

        @Override
        public void dismiss() {
            super.dismiss();
            WindowManager.LayoutParams lp = ((Activity) InnernetPostFragment.this.mContext)
                    .getWindow().getAttributes();
            lp.alpha = 1f;
            ((Activity) InnernetPostFragment.this.mContext).getWindow().setAttributes(lp);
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
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Popup wrapping the date picker view passed in; both resource methods return 0 because the
     * content comes from the constructor, and the focusable argument is ignored in favour of true.
     */
    public class DatePickerPopupWindows extends BottomPopupWindow {

        public DatePickerPopupWindows(View contentView, int width, int height,
                boolean focusable) {
            super(contentView, width, height, true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(true);
            setTouchable(true);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            WindowManager.LayoutParams lp = ((Activity) InnernetPostFragment.this.mContext)
                    .getWindow().getAttributes();
            lp.alpha = 1f;
            ((Activity) InnernetPostFragment.this.mContext).getWindow().setAttributes(lp);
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
         * Dims the window to half alpha before showing; dismiss restores it.
         */
        public void setShowPosition(View parent) {
            if (parent != null) {
                WindowManager.LayoutParams lp = ((Activity) InnernetPostFragment.this.mContext)
                        .getWindow().getAttributes();
                lp.alpha = 0.5f;
                ((Activity) InnernetPostFragment.this.mContext).getWindow().setAttributes(lp);
                super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    // 证件照片上传完成后记录返回的地址
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Upload result for a credential slot: what 1 with arg1 as the slot and obj as a
            // String array whose first entry is the URL. The loading indicator is hidden in every
            // case, but an empty URL leaves the slot's previous value.
            switch (message.what) {
            case 1:
                imageViews[message.arg1].setLoadImgVisibility(false);
                String[] urls = (String[]) message.obj;
                String fileUrl = urls[0];
                if (!TextUtils.isEmpty(fileUrl)) {
                    imageUrls[message.arg1] = fileUrl;
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Receives the picked date from the picker as arg1 year and arg2 month, writes it to the field
     * chosen by dateVid, then closes the popup.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v("tinglog", "msg:" + msg.toString());
            mMonth = msg.arg2;
            mYear = msg.arg1;
            switch (dateVid) {
            case R.id.first_register_layout:
                // The first-registration date also sets the "年份" and "title" params and the
                // model's registration time, and fills in all three insurance dates through
                // setInsuranceData, so picking it replaces dates chosen earlier.
                mFirstRegisterTextView.setText(mYear + "年" + mMonth + "月");
                mFirstRegisterNullWarn.setVisibility(View.GONE);
                mInsuranceDetailLayout.setVisibility(View.VISIBLE);
                params.put("年份", mYear + "年" + mMonth + "月");
                params.put("title", (String) params.get("年份") + "上牌");
                setInsuranceData(mYear, mMonth);
                mCar.setFirstRegisterTime((String) params.get("年份"));
                getPricePropose();
                break;
            case R.id.nianjian_layout:
                mNianjiandaoqiTextView.setText(mYear + "年" + mMonth + "月");
                // The view shows the month as is, but params pads it to two digits: 2016 and 3
                // show "2016年3月" and store "2016年03月".
                params.put("年检", String.valueOf(mYear) + "年"
                        + (mMonth > 9 ? (mMonth) : "0" + mMonth) + "月");
                break;

            case R.id.jiaoqiangxian_layout:
                mJiaoqiangxianTextView.setText(mYear + "年" + mMonth + "月");
                params.put("交强险", String.valueOf(mYear) + "年"
                        + (mMonth > 9 ? (mMonth) : "0" + mMonth) + "月");
                break;

            case R.id.shangyexian_layout:
                mShangyexianTextView.setText(mYear + "年" + mMonth + "月");
                params.put("商业险", String.valueOf(mYear) + "年"
                        + (mMonth > 9 ? (mMonth) : "0" + mMonth) + "月");
                break;
            default:
                break;
            }
            if (datePickerWindow != null && datePickerWindow.isShowing()) {
                datePickerWindow.dismiss();
            }
        }
    };
    /**
     * Id of the date row that opened the picker; dateHandler switches on it.
     */
    private int dateVid;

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

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Last picked year and month; dateHandler overwrites both before use.
     */
    int mYear = 2014;
    int mMonth = 11;

    /**
     * Keeps the transfer-fee choice in params as "包含" or "不包含"; collectPostDataAndPost defaults to
     * "包含" if this never ran.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.baohanfee:
            params.put("承担过户费", "包含");
            break;

        case R.id.bubaohanfee:
            params.put("承担过户费", "不包含");
            break;
        default:
            break;
        }

    }

    /**
     * Handles every image result. Each gallery case hands the new list to the adapter when config
     * exists, or else requests config, whose success hands the list over. Cases that break fall
     * through to initGallery with the new count; the early returns skip it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("tinglog", "post requestCode:" + requestCode);
        // -1 is Activity.RESULT_OK; cancelled or failed results change nothing.
        if (resultCode == -1) {
            switch (requestCode) {
            case car_selection_requestcode: {// 预览中删除图片
                // The preview returns the ids of the images the user deleted under
                // "delete_img_id".
                ArrayList<String> imageIDS = (ArrayList<String>) data
                        .getSerializableExtra("delete_img_id");
                // Works on the list the adapter currently holds, and the field is replaced by it,
                // so removals apply to what the adapter shows.
                mLocalImageModelList = mAdapter.getDataList();
                for (String imageId : imageIDS) {
                    for (int i = 0; i < mLocalImageModelList.size(); i++) {
                        if (String.valueOf(mLocalImageModelList.get(i).getId())
                                .equals(imageId)) {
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
            }
            case ALBUM_PICTURE_SELECT: {// 一次性选取多张图片
                // Each chosen item becomes a new image whose name is its source path, appended
                // after the existing images.
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data
                        .getSerializableExtra("image_list");
                for (ImageItem image : list) {
                    LocalImageModel lim = new LocalImageModel();
                    lim.setName(image.sourcePath);
                    mLocalImageModelList.add(lim);
                }

                // Images removed inside the chooser come back by path under DELETED_IMAGES and are
                // matched against the names just set.
                ArrayList<String> deletedList = (ArrayList<String>) data
                        .getSerializableExtra("DELETED_IMAGES");
                if (deletedList != null) {
                    for (String imageId : deletedList) {
                        for (int i = 0; i < mLocalImageModelList.size(); i++) {
                            if (mLocalImageModelList.get(i).getName()
                                    .equals(imageId)) {
                                mLocalImageModelList.remove(mLocalImageModelList
                                        .get(i));
                            }
                        }
                    }
                }

                if (config != null) {
                    mAdapter.setDataList(mLocalImageModelList, config);
                } else {
                    initUpaiYun();
                }
                break;
            }

            case PHOTO_TAKE_SINGLE:// 拍照

                // Without config, the photo waits for initUpaiYun, which uploads it on success.
                if (config != null) {
                    // Starts the upload for the slot in position; mHandler later stores the
                    // returned URL for that slot.
                    new FileUploadTask(position, config, mContext, new File(
                            fileName), mHandler).execute();
                } else {
                    waitingPaths[position] = fileName;
                    initUpaiYun();
                }
                // The local file is shown and the loading indicator turned on at once, whether the
                // upload started or is waiting for config.
                imageViews[position].setLoadImgVisibility(true);
                setImageZoomListener(position, fileName);
                ImageLoader.getInstance().displayImage("file://" + fileName,
                        imageViews[position].getImageView(), options);
                break;

            case ALBUM_PICTURE_SELECT_SINGLE: {// 单张选取
                String url = data.getData().toString();
                String imagePath = null;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("file:")) {
                        imagePath = data.getDataString().replace("file://", "");
                    } else if (url.startsWith("content:")) {
                        imagePath = getAbsolutePath(data.getData());
                    }
                }
                if (!TextUtils.isEmpty(imagePath)) {

                    Log.v("tinglog", "select:" + imagePath);
                    setImageZoomListener(position, imagePath);
                    if (config != null) {
                        new FileUploadTask(position, config, mContext,
                                new File(imagePath), mHandler).execute();
                    } else {
                        waitingPaths[position] = imagePath;
                        initUpaiYun();
                    }
                    imageViews[position].setLoadImgVisibility(true);
                    ImageLoader.getInstance().displayImage(
                            "file://" + imagePath,
                            imageViews[position].getImageView(), options);
                    break;
                }
                // With no usable path the method returns, so the slot and the gallery stay as they
                // were.
                return;
            }
            case PHOTO_DELETE_SINGLE: {// 删除单张照片
                // The single-image preview returns the ids it deleted; any non-empty list clears
                // the slot chosen by deletePosition.
                ArrayList<String> imageIDS = (ArrayList<String>) data
                        .getSerializableExtra("delete_img_id");
                if (imageIDS.size() > 0) {
                    // The URL becomes "" so allParamFilled flags the slot again, and the waiting
                    // path is dropped so a later config cannot upload the deleted photo.
                    imageUrls[deletePosition] = "";
                    waitingPaths[deletePosition] = null;
                    imageViews[deletePosition]
                            .setImageResource(R.drawable.camera_car_icon);
                    // Gives the slot back to this fragment's onClick, whose licence_photo and
                    // car_num_photo cases reopen the photo popup.
                    imageViews[deletePosition].setOnClickListener(this);
                }
                break;
            }
            case CAMERA_PHOTO_STELET: {
                // Burst capture returns paths under EXTRA_IMAGE_LIST; a null list returns without
                // touching the gallery.
                ArrayList<String> listPhoto = data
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
                    break;
                }
                return;
            }
            default:
                break;
            }
            // Refreshes the strip for the final count after the gallery and credential cases
            // above.
            initGallery(mLocalImageModelList.size());
        }
    }

    /**
     * Once a credential slot holds a photo, tapping it opens a single-image preview of that path
     * and records the slot in deletePosition, so a delete result clears the right slot.
     */
    public void setImageZoomListener(final int index, final String path) {
        imageViews[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePosition = index;
                ArrayList<String> list = new ArrayList<String>();
                list.add(path);
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("image_list", list);
                intent.putExtra("current_img_position", 0);
                startActivityForResult(intent, PHOTO_DELETE_SINGLE);
            }
        });
    }

    /**
     * Resolves a media-store URI to a file path from the DATA column of the first row; a null
     * cursor gives null, and the caller then returns without changes.
     */
    private String getAbsolutePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String s = null;
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
                null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
        }
        return s;
    }

    /**
     * Gallery limit: the item click, the camera's remaining room and the album chooser all measure
     * against 12.
     */
    private int getAvailableSize() {
        return 12;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

}
