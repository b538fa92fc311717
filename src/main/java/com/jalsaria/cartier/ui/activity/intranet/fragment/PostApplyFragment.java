/*
 * A form for a business application collects a name, a mobile number, a company, a city, an
 * address, an optional other contact and three required photos, and posts them as one map through
 * IntranetConnectionManager.postApply. Each photo slot opens a bottom popup for camera or gallery;
 * the chosen file is shown at once and uploaded by a FileUploadTask. The upload config comes from
 * initUpaiYun, and until it arrives paths wait in waitingPaths. mHandler hears back from the task
 * and stores the returned URL in imageUrls by slot index. collectDataAndPost then checks every
 * field, marks each missing one and posts only when all pass; the params map, imageUrls,
 * waitingPaths and config are shared across taps and results.
 */
package com.jalsaria.cartier.ui.activity.intranet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.IntranetConnectionManager;
import com.jalsaria.cartier.connection.UploadFileConnectionManager;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.task.FileUploadTask;
import com.jalsaria.cartier.ui.activity.ImageShowActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.fragment.BaseFragment;
import com.jalsaria.cartier.ui.widget.BottomPopupWindow;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.SimpleUpLoadImageView;
import com.jalsaria.cartier.utils.FD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PostApplyFragment extends BaseFragment implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * gallery, camera, city list and image viewer results apart.
	 */
	private final static int ALBUM_PICTURE_SELECT = 1;
	private final static int PHOTO_TAKE = 2;
	public final static int request_area = 3;
	public final static int request_delete = 4;
	/**
	 * Used as the log tag in onActivityResult.
	 */
	public final static String tag = "PurchasePostFragment";
	public final static String return_key = "purchase_return";

	private View blankView;
	private ImageView nameWarn;
	private ImageView telWarn;
	private ImageView companyWarn;
	private ImageView cityWarn;
	private ImageView detailWarn;
	/**
	 * Slot index is fixed by onCreateView: 0 is the licence photo, 1 the identity photo and 2 the
	 * store photo. The same index is used in imageUrls, waitingPaths and the position and
	 * deletePosition fields.
	 */
	private SimpleUpLoadImageView[] imageViews = new SimpleUpLoadImageView[3];
	/**
	 * Uploaded URL per slot, written by mHandler and cleared on delete; an empty or null entry
	 * counts as a missing photo in collectDataAndPost.
	 */
	private String[] imageUrls = new String[3];
	private TextView cityTextView;
	private TextView postButton;

	private EditText nameEditText;
	private EditText telEditText;
	private EditText companyEditText;
	private EditText detailEditText;
	private EditText contactEditText;

	private PhotoSelectPopupWindows mSelectItemPop;
	private ImageView displayView;
	/**
	 * Slot the photo popup was opened for, set in onClick and read when the camera or gallery
	 * result comes back, so it must still hold that slot when onActivityResult runs.
	 */
	private int position = 0;

	private LoadingDialog mDialog;

	/**
	 * Output path handed to the camera in the popup and read again on the PHOTO_TAKE result, since
	 * the camera writes there instead of returning data.
	 */
	private String fileName;
	/**
	 * Slot whose photo was last opened in the viewer, so a request_delete result clears the right
	 * slot.
	 */
	private int deletePosition = 0;
	/**
	 * Kept across taps. A key put by an earlier attempt stays in the map until it is put again or
	 * removed.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	/**
	 * Both are filled only from a request_area result with filter type 5; provinceModel may stay
	 * null, and then the city name also stands in for the province.
	 */
	private CityModel cityModel;
	private CityModel provinceModel;

	/**
	 * Built here or lazily in collectDataAndPost and reused afterwards, so the help text is
	 * created at most once per fragment in the failure path.
	 */
	private Dialog helpDialog;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with container's context, so container must be non-null; the null root means
		// the layout's own root params are not applied against container.
		View fragmentView = LayoutInflater.from(container.getContext())
				.inflate(R.layout.post_apply_layout, null);
		// Must be set before the popup is built below, because the popup's dismiss casts mContext
		// to Activity.
		mContext = getActivity();

		blankView = fragmentView.findViewById(R.id.post_blank);
		nameWarn = (ImageView) fragmentView.findViewById(R.id.name_warn);
		telWarn = (ImageView) fragmentView.findViewById(R.id.tel_warn);
		companyWarn = (ImageView) fragmentView.findViewById(R.id.company_warn);
		cityWarn = (ImageView) fragmentView.findViewById(R.id.city_warn);
		detailWarn = (ImageView) fragmentView.findViewById(R.id.detail_warn);

		nameEditText = (EditText) fragmentView.findViewById(R.id.name_value);
		telEditText = (EditText) fragmentView.findViewById(R.id.tel_value);
		companyEditText = (EditText) fragmentView
				.findViewById(R.id.company_value);
		detailEditText = (EditText) fragmentView
				.findViewById(R.id.area_detail_value);
		contactEditText = (EditText) fragmentView
				.findViewById(R.id.other_contact_value);

		cityTextView = (TextView) fragmentView.findViewById(R.id.city_name);

		// The city label is a TextView, not an EditText, which is why bindEditTextWarn takes a
		// TextView.
		bindEditTextWarn(nameEditText, nameWarn);
		bindEditTextWarn(telEditText, telWarn);
		bindEditTextWarn(companyEditText, companyWarn);
		bindEditTextWarn(detailEditText, detailWarn);
		bindEditTextWarn(cityTextView, cityWarn);

		imageViews[0] = (SimpleUpLoadImageView) fragmentView
				.findViewById(R.id.licence_photo);
		imageViews[1] = (SimpleUpLoadImageView) fragmentView
				.findViewById(R.id.identity_photo);
		imageViews[2] = (SimpleUpLoadImageView) fragmentView
				.findViewById(R.id.store_photo);

		postButton = (TextView) fragmentView
				.findViewById(R.id.post_car_button);
		mSelectItemPop = new PhotoSelectPopupWindows(mContext);
		postButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs before validation, so every tap counts, whether or not the form then posts.
				Store.trackApplyFail();
				collectDataAndPost();

			}
		});
		fragmentView.findViewById(R.id.city_layout).setOnClickListener(this);
		imageViews[0].setOnClickListener(this);
		imageViews[1].setOnClickListener(this);
		imageViews[2].setOnClickListener(this);
		// Asks for the upload config early so the first photo can usually upload at once instead
		// of waiting in waitingPaths.
		initUpaiYun();
		nameEditText.clearFocus();

		Store.resetTrackApplyStatus();

		// Checked right after the reset on the line above; both choices only dismiss the dialog.
		if (Store.needHelpApplyFail()) {
			helpDialog = DialogUtil
					.getConfirmDialog(
							getActivity(),
							null,
							"申请遇到问题可以联系客服，联系方式:" + getString(R.string.kefu_tel),
							"我知道了", "不,谢谢");
			DialogUtil.setNegativeButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
				}
			});
			DialogUtil.setPositiveButton(new OnClickListener() {

				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
				}
			});
			helpDialog.show();
		}
		// Loading dialog shown while applyPost waits for the server and dismissed in both
		// callbacks.
		mDialog = LoadingDialog.getInstance(getActivity());
		return fragmentView;
	}

	/**
	 * Hides the warning icon as soon as the field holds any text; it never shows it again, which
	 * only collectDataAndPost does.
	 */
	public void bindEditTextWarn(TextView editText, final ImageView imageView) {
		editText.addTextChangedListener(new TextWatcher() {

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
					imageView.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Waits 500 ms on a one-shot Timer, which cancels itself on its first run, then asks the input
	 * method to show the keyboard for editText. onActivityResult uses it after a city is chosen.
	 */
	public void showKeyBoard(final EditText editText) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 500);
	}

	public void hideKeyBoard(View v) {
		Log.v("tinglog", "hideKeyBoard");
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Shared by every photo preview: cached on disk and in memory, subsampled, and decoded as
	 * RGB_565, which takes two bytes per pixel instead of four.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * 手机号验证
	 * 
	 * @param mobiles 被检测的字符串
	 * @return 是否为手机号格式
	 */
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^(1[34578][0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Checks every field, not stopping at the first failure, so all missing fields are marked at
	 * once. Because params lives across taps, a field that fails now keeps whatever key an earlier
	 * passing attempt put; only other_contact is removed when empty.
	 */
	public void collectDataAndPost() {

		boolean isAllcollected = true;
		if (TextUtils.isEmpty(nameEditText.getText())) {
			isAllcollected = false;
			nameWarn.setVisibility(View.VISIBLE);
		} else {
			params.put("name", nameEditText.getText().toString());
		}
		if (TextUtils.isEmpty(telEditText.getText().toString())) {
			isAllcollected = false;
			telWarn.setVisibility(View.VISIBLE);
			// Empty input only gets a hint; a wrong format, below, also clears the text so the new
			// hint shows.
			telEditText.setHint("请填写手机号码");
		} else if (isMobileNum(telEditText.getText().toString())) {
			params.put("mobile", telEditText.getText().toString());
		} else {
			telEditText.setText("");
			telEditText.setHint("号码格式不对");
			telWarn.setVisibility(View.VISIBLE);
			isAllcollected = false;
		}

		if (TextUtils.isEmpty(companyEditText.getText())) {
			isAllcollected = false;
			companyWarn.setVisibility(View.VISIBLE);
		} else {
			params.put("company", companyEditText.getText().toString());
		}
		if (TextUtils.isEmpty(cityTextView.getText())) {
			isAllcollected = false;
			cityWarn.setVisibility(View.VISIBLE);
		} else if (cityModel != null) {
			params.put("city", cityModel.getName());
			if (provinceModel != null) {
				params.put("province", provinceModel.getName());
			} else {
				params.put("province", cityModel.getName());
			}
		}
		if (TextUtils.isEmpty(detailEditText.getText())) {
			isAllcollected = false;
			detailWarn.setVisibility(View.VISIBLE);
		} else {
			params.put("address", detailEditText.getText().toString());
		}
		// Optional field: its key is removed, not left stale, when the field is empty.
		if (!TextUtils.isEmpty(contactEditText.getText())) {
			params.put("other_contact", contactEditText.getText().toString());
		} else {
			params.remove("other_contact");
		}

		// Each slot counts as filled only once mHandler has stored a non-empty URL, so a photo
		// still uploading fails here and gets setWarn.
		if (!TextUtils.isEmpty(imageUrls[0])) {
			params.put("pic_license", imageUrls[0]);
		} else {
			imageViews[0].setWarn();
			isAllcollected = false;
		}
		if (!TextUtils.isEmpty(imageUrls[1])) {
			params.put("pic_id", imageUrls[1]);
		} else {
			imageViews[1].setWarn();
			isAllcollected = false;
		}
		if (!TextUtils.isEmpty(imageUrls[2])) {
			params.put("pic_store", imageUrls[2]);
		} else {
			imageViews[2].setWarn();
			isAllcollected = false;
		}

		// Posts only when every check passed; otherwise it shows the help dialog or, when
		// Store.needHelpApplyFail is false, a non-cancelable warning dialog.
		if (isAllcollected) {
			applyPost();
		} else {
			if (Store.needHelpApplyFail()) {
				if (helpDialog == null) {

					helpDialog = DialogUtil.getConfirmDialog(getActivity(),
							null,
							"申请遇到问题可以联系客服，联系方式:" + getString(R.string.kefu_tel),
							"我知道了", "不,谢谢");
					DialogUtil.setNegativeButton(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							helpDialog.dismiss();
						}
					});
					DialogUtil.setPositiveButton(new OnClickListener() {

						@Override
						public void onClick(View v) {
							helpDialog.dismiss();
						}
					});
				}
				helpDialog.show();
			} else {
				Dialog dialog = DialogUtil.getWarnDialog(getActivity(),
						getString(R.string.apply_unfill));
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	/**
	 * Sends the shared params map as it stands. On success it resets the tracking status and
	 * finishes the host activity; on failure it shows the server's message field and leaves the
	 * form open for another try.
	 */
	public void applyPost() {
		mDialog.show();
		IntranetConnectionManager.postApply(params,
				new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						Toast.makeText(getActivity(), "提交成功，我们的工作人员会尽快审核您的资料。",
								Toast.LENGTH_SHORT).show();
						Store.resetTrackApplyStatus();
						if (mDialog != null) {
							mDialog.dismiss();
						}
						getActivity().finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject obj) {
						Toast.makeText(getActivity(),
								"发布失败 " + obj.optString("message"),
								Toast.LENGTH_SHORT).show();
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker, camera or viewer leaves every slot as it
	 * was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(tag, "file:" + fileName + " position " + position);
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case ALBUM_PICTURE_SELECT: {
				// A file: URI is used by cutting off its scheme; a content: URI is turned into a
				// path through the MediaStore DATA column. Any other scheme leaves file null, and
				// the pick is ignored.
				String values = data.getData().toString();
				String file = null;
				if (!TextUtils.isEmpty(values)) {
					if (values.startsWith("file:")) {
						file = data.getDataString().replace("file://", "");
					} else if (values.startsWith("content:")) {
						file = getAbsolutePath(data.getData());
					}
				}
				if (!TextUtils.isEmpty(file)) {
					Log.v("tinglog", "select:" + file);
					// From now on, tapping this slot opens the viewer for this file instead of the
					// photo popup.
					setImageZoomListener(position, file);
					// config stays null until initUpaiYun succeeds. Without it the path waits in
					// waitingPaths and the config is asked again; its arrival uploads the photo.
					if (config != null) {
						new FileUploadTask(position, config, mContext,
								new File(file), mHandler).execute();
					} else {
						waitingPaths[position] = file;
						initUpaiYun();
					}
					// The loading mark stays until mHandler receives the upload result for this
					// slot.
					imageViews[position].setLoadImgVisibility(true);
					ImageLoader.getInstance().displayImage(
							"file://" + file,
							imageViews[position].getImageView(), options);
				}
				break;
			}
			// The camera wrote to fileName from the popup, so data is not read here.
			case PHOTO_TAKE: {
				if (config != null) {
					new FileUploadTask(position, config, mContext,
							new File(fileName), mHandler).execute();
				} else {
					waitingPaths[position] = fileName;
					initUpaiYun();
				}
				imageViews[position].setLoadImgVisibility(true);
				setImageZoomListener(position, fileName);
				ImageLoader.getInstance().displayImage("file://" + fileName,
						imageViews[position].getImageView(), options);
				break;
			}
			case request_area:
				int type = data.getIntExtra("filter_type", 0);
				// Only filter type 5 updates the city; the label reads "province city" with a
				// space, or just the city when there is no province. The keyboard is raised for
				// the address field in every case.
				if (type == 5) {
					cityModel = ((CityModel) data
							.getSerializableExtra("filter_object"));
					provinceModel = ((CityModel) data
							.getSerializableExtra("filter_object_second"));
					if (provinceModel != null) {
						cityTextView.setText(provinceModel.getName() + " "
								+ cityModel.getName());
					} else {
						cityTextView.setText(cityModel.getName());
					}
				}
				showKeyBoard(detailEditText);
				break;
			// A non-empty id list means the viewer deleted the photo: the URL and any waiting path
			// are cleared, the camera icon returns, and the slot's click goes back to this
			// fragment's onClick so it opens the popup again.
			case request_delete:
				ArrayList<String> imageIDS = (ArrayList<String>) data
						.getSerializableExtra("delete_img_id");
				if (imageIDS.size() > 0) {
					imageUrls[deletePosition] = "";
					waitingPaths[deletePosition] = null;
					imageViews[deletePosition]
							.setImageResource(R.drawable.camera_car_icon);
					imageViews[deletePosition].setOnClickListener(this);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Captures index and path, so each slot's viewer always shows the file picked last for that
	 * slot.
	 */
	public void setImageZoomListener(final int index, final String path) {
		imageViews[index].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePosition = index;
				ArrayList<String> list = new ArrayList<String>();
				list.add(path);
				Intent intent = new Intent(mContext, ImageShowActivity.class);
				intent.putExtra("image_list", list);
				intent.putExtra("current_img_position", 0);
				startActivityForResult(intent, request_delete);
			}
		});
	}

	/**
	 * Null until the first successful initUpaiYun response; a later success replaces it.
	 */
	private FileUploadCommand.ImageConfig config;

	/** Photos picked by slot while config was missing, uploaded when it arrives. */
	private String[] waitingPaths = new String[3];

	/**
	 * Handed to every FileUploadTask. For what 1, arg1 is the slot and obj a String array whose
	 * first entry is the URL. An empty URL still hides the loading mark but leaves imageUrls
	 * unchanged, so the slot later fails validation.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				imageViews[msg.arg1].setLoadImgVisibility(false);
				String[] urls = (String[]) msg.obj;
				String url = urls[0];
				if (!TextUtils.isEmpty(url)) {
					imageUrls[msg.arg1] = url;
				}
			}
				break;
			}
		};
	};

	/**
	 * Reads server from result.imageConfig and policy and signature from its params object. It
	 * then starts uploads for every waiting slot in index order, clearing each entry so no path is
	 * uploaded twice. On failure it only logs, and config stays as it was.
	 */
	private void initUpaiYun() {
		UploadFileConnectionManager
				.getImagePathUrl(new CartierConnectionManager.HttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						// Fills config only when the response arrives. On failure it stays null
						// and the next photo asks again.
						JSONObject jobj = obj.optJSONObject("result")
								.optJSONObject("imageConfig");
						config = new FileUploadCommand.ImageConfig();
						config.policy = jobj.optJSONObject("params")
								.optString("policy");
						config.server = jobj.optString("server");
						config.signature = jobj.optJSONObject("params")
								.optString("signature");
						for (int i = 0; i < waitingPaths.length; i++) {
							if (waitingPaths[i] != null) {
								new FileUploadTask(i, config, mContext,
										new File(waitingPaths[i]), mHandler).execute();
								waitingPaths[i] = null;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject obj) {
						Log.e("", "failure");
					}
				});
	}

	// 获取图片的绝对路径
	private String getAbsolutePath(Uri uri) {
		// Takes the DATA column of the cursor's first row; a null cursor yields null, and the
		// gallery pick is then ignored.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.licence_photo:
			mSelectItemPop.setShowPosition(getView());
			position = 0;
			break;
		case R.id.identity_photo:
			mSelectItemPop.setShowPosition(getView());
			position = 1;
			break;
		case R.id.store_photo:
			mSelectItemPop.setShowPosition(getView());
			position = 2;
			break;
		case R.id.city_layout:
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			intent.putExtra("intent_key", true);
			startActivityForResult(intent, request_area);
			break;
		default:
			break;
		}

	}

	/*********************** 选择图片弹框 *********************************/
	public class PhotoSelectPopupWindows extends BottomPopupWindow {

		public PhotoSelectPopupWindows(Context context) {
			super(context);
			
			setFocusable(true);

			setBackgroundDrawable(new ColorDrawable(0x7f000000));

			setOutsideTouchable(true);

			setTouchable(true);

			View mMenuView = getContentView();
			// On Android, setting a click listener, even null, makes the view clickable, so taps
			// on the panel stop there instead of reaching a clickable view beneath.
			mMenuView.findViewById(R.id.ll_popup).setOnClickListener(null);
			mMenuView.findViewById(R.id.car_view).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.pop_background).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 单击空白处
							dismiss();
						}
					});

			ImageButton camera = (ImageButton) mMenuView
					.findViewById(R.id.item_popupwindows_camera);
			ImageButton photo = (ImageButton) mMenuView
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_cancel);

			// 单机拍照
			camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 文件路径
					fileName = FD.FILE_PATH + String.valueOf(System.currentTimeMillis()) + ".jpg";
					Uri imageUri = Uri.fromFile(new File(fileName));
					// 启动相机程序
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, PHOTO_TAKE);
					dismiss();
				}
			});

			// 单机相册
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, ALBUM_PICTURE_SELECT);
					dismiss();
				}
			});

			// 取消
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选择图片dialog消失
					dismiss();
				}
			});

		}

		@Override
		public void dismiss() {
			super.dismiss();
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
					.getAttributes();
			lp.alpha = 1.0f;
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

		/**
		 * Shows nothing when the fragment has no view yet.
		 */
		public void setShowPosition(View view) {
			if (view != null) {
				super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}

	}

}
