/*
 * Lets the signed-in user rename themselves and replace their avatar, starting from the profile
 * CartierApplication has saved. A rename goes through a text dialog and updateUserName, and the
 * saved customer changes only on success. An avatar change runs as a chain of activity results:
 * the album or camera returns an image, cropImage asks for a 300x300 crop, the cropped bitmap is
 * written to avatar.jpg, and uploadImage fetches upload parameters and starts FileUploadTask.
 * mHandler, which that task is given, handles message 1 by sending the first path to
 * updateUserAvater. mImageBitmap and mImageCaptureUri carry state between these steps, and the
 * loading dialog shown at the crop step is dismissed in the response callbacks that follow.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horaceking.utils.JacksonUtil;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.connection.UploadFileConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.task.FileUploadTask;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.LoadingDialog;
import com.jalsaria.cartier.ui.widget.PurchaseDrawDialog;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mProfileImage;

	/**
	 * Request codes that onActivityResult switches on; each step of the avatar flow starts the
	 * next one with its own code.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	private static final int CATEGORY_REQUEST_CROP = 2;
	/**
	 * File URI the camera writes to; it is set before the camera starts and is cropped from when
	 * TAKE_PHOTO returns.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Latest picked or cropped bitmap; the cropped one is compressed for upload and shown in
	 * mProfileImage once the avatar update succeeds.
	 */
	private Bitmap mImageBitmap;
	private Profile mProfile;
	private TextView mUserName;
	private RelativeLayout mProfileAvaterLayout;
	/**
	 * Path of the uploaded image, taken from the first entry of the handler's message.
	 */
	private String mAvaterImagePath;
	public static final int RESULT_GET_DEFAULT_ADDRESS_CODE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_personal_infor);
		ActionbarUtil.init(PersonalInfoActivity.this, 3);
		ActionbarUtil.setTitle(this, "编辑信息");
		initView();
		initData();
	}

	private void initView() {
		mProfileImage = (ImageView) this.findViewById(R.id.user_image);
		mUserName = (TextView) this.findViewById(R.id.user_title);
		mProfileAvaterLayout = (RelativeLayout) this
				.findViewById(R.id.user_avater_layout);
		// mLoadingDialog is assigned here, before any click can show it.
		mLoadingDialog = LoadingDialog.getInstance(PersonalInfoActivity.this);
		mProfileAvaterLayout.setOnClickListener(this);
		mUserName.setOnClickListener(this);
	}

	private void startCameraActivity() {
		// Each shot gets a new timestamped .jpg on external storage, created empty with its
		// folders before the camera is asked to write to that URI.
		File target = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Blinq" + File.separator + "AVATAR"
				+ System.currentTimeMillis() + ".jpg");
		mImageCaptureUri = Uri.fromFile(createTempFile(target));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	private void startChooseActivity() {
		// Opens the picker on CartierApplication.MEDIA_CONTENT_URI filtered to images; the result
		// comes back under CHOOSE_PHOTO.
		Intent intent = new Intent(Intent.ACTION_PICK,
				CartierApplication.MEDIA_CONTENT_URI);
		intent.setType("image/*"); // 设置类型
		startActivityForResult(intent, CHOOSE_PHOTO); // 开启相册
	}

	private void initData() {
		mProfile = CartierApplication.loadCurrentCustomer();
		if (mProfile != null) {
			// The avatar URL is the first image's square_180 URL with "180x180" replaced by "bd";
			// the default drawable shows while loading and if loading fails, and with no images
			// the layout's own image stays.
			if (mProfile.image != null && mProfile.image.size() > 0) {
				ImageLoader.getInstance().displayImage(
						mProfile.image.get(0).square_180
								.replace("180x180", "bd"), mProfileImage,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProfileImage
										.setImageResource(R.drawable.default_image);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mProfileImage
										.setImageResource(R.drawable.default_image);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mProfileImage.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}

			mUserName.setText(mProfile.name);
		}
	}

	@Override
	public void onClick(View view) {
		// The name dialog opens only when the label already has text.
		if (view == mUserName) {
			if (view == mUserName && null != mUserName.getText()
					&& !TextUtils.isEmpty((mUserName.getText().toString()))) {
				final PurchaseDrawDialog dialog = new PurchaseDrawDialog(
						PersonalInfoActivity.this);
				dialog.setOnSubmitListener(new PurchaseDrawDialog.OnSubmitClickListener() {

					@Override
					public void onClick(View v) {
						// Empty input is rejected locally with WinToast; in both cases the dialog
						// closes once submit is handled.
						if (!TextUtils.isEmpty(dialog.getContent())) {
							mLoadingDialog.show();
							ProfileConnectionManager.updateUserName(mProfile.id,dialog.getContent(), new CartierConnectionManager.HttpResponseHandler() {

										@Override
										public void onSuccess(
												int statusCode,
												org.apache.http.Header[] headers,
												org.json.JSONObject obj) {
											Toast.makeText(
													PersonalInfoActivity.this,
													"修改成功", Toast.LENGTH_SHORT)
													.show();
											Log.e("profile", obj.toString());
											if (mLoadingDialog != null) {
												mLoadingDialog.dismiss();
											}
											// The label and the saved profile change only after the
											// server accepts the new name.
											mUserName.setText(dialog
													.getContent());
											mProfile.name = dialog.getContent();
											CartierApplication.mCurrentUser = mProfile;
											CartierApplication.saveCurrentCustomer();
										}

										@Override
										public void onFailure(
												int statusCode,
												org.apache.http.Header[] headers,
												Throwable throwable,
												org.json.JSONObject errorResponse) {
											if (mLoadingDialog != null) {
												mLoadingDialog.dismiss();
											}
											Toast.makeText(
													PersonalInfoActivity.this,
													"修改失败"
															+ errorResponse
																	.optString("message"),
													Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							WinToast.makeText(PersonalInfoActivity.this, "用户名不能为空").show();
						}
						dialog.dismiss();
					}
				});
				dialog.setShowTitle("修改用户名");
				dialog.show();
			}
		} else if (view == mProfileAvaterLayout) {
			// Single-choice list where index 0 is the album and 1 the camera; the dialog closes as
			// soon as a row is tapped.
			new AlertDialog.Builder(PersonalInfoActivity.this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "相册", "相机" }, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										startChooseActivity();
										break;
									case 1:
										startCameraActivity();
										break;
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Passed to FileUploadTask in uploadImage; values of what other than 1 are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries a String[] of uploaded image paths, and only the first is sent as
			// the new avatar. On success the cropped bitmap already in memory is shown instead of
			// loading it again, and the profile the server returns is saved.
			case 1:
				String imageAvaterPaths[] = (String[]) msg.obj;
				mAvaterImagePath = imageAvaterPaths[0];
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("image_path", mAvaterImagePath);
				ProfileConnectionManager.updateUserAvater(resultMap, new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject obj) {
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
						}
						Toast.makeText(PersonalInfoActivity.this, "更新成功",
								Toast.LENGTH_SHORT).show();
						mProfileImage.setImageBitmap(mImageBitmap);
						// The profile in the response's result field replaces mProfile and is
						// saved as the current customer.
						mProfile = JacksonUtil.json2Obj(obj.optString("result"), Profile.class);
						CartierApplication.mCurrentUser = mProfile;
						CartierApplication.saveCurrentCustomer();
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
						}
						Toast.makeText(PersonalInfoActivity.this,
								"更新失败:" + errorResponse.optString("message"),
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTO:
			// The pre-created photo file is scanned before the result code is checked, so a
			// cancelled shot is scanned too; only RESULT_OK goes on to cropping.
			if (mImageCaptureUri != null && mImageCaptureUri.getPath() != null) {
				FileUtils.scan(mImageCaptureUri.getPath());
				if (resultCode == RESULT_OK) {
					cropImage(mImageCaptureUri);
				}
			}
			break;
		// 取出Action为PICK动作中返回的图片地址
		case CHOOSE_PHOTO:
			if (resultCode != RESULT_OK) {
				return;
			}
			if (data == null) {
				return;
			}
			// When getData() is null, the Uri is read from the "data" extra instead.
			Uri uri = data.getData();
			if (uri == null) {
				uri = (Uri) data.getExtras().get("data");
			}
			// Once the crop activity starts, the flow continues under CATEGORY_REQUEST_CROP; the
			// code below runs only when no crop activity could be opened.
			if (cropImage(uri)) {
				return;
			}
			ContentResolver cr = resolver;
			// 裁剪不可用时直接读取并缩小图片
			try {
				byte[] content = readStream(cr
						.openInputStream(Uri.parse(uri.toString())));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 8 decodes at one-eighth width and height, e.g. a 4000x3000 image
				// becomes 500x375.
				options.inSampleSize = 8;
				mImageBitmap = getPicFromBytes(content, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case CATEGORY_REQUEST_CROP:
			// The cropped bitmap arrives in the "data" extra because cropImage asks for
			// return-data.
			if (data != null && resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					mImageBitmap = (Bitmap) extras.get("data");
					mLoadingDialog.show();
					// avatar.jpg in TEMP_IMAGE_PATH is reused and overwritten on each upload; its
					// folder is created first if absent.
					final File file = new File(CartierApplication.TEMP_IMAGE_PATH, "avatar.jpg");
					File categoty = file.getParentFile();
					if (!categoty.exists()) {
						categoty.mkdirs();
					}
					FileOutputStream fos;
					try {
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						fos = new FileOutputStream(file);
						// JPEG at quality 85; if writing fails the exception is only printed, and
						// uploadImage still runs with whatever the file holds.
						mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					uploadImage(file);
				}
			}
		}
	}

	/**
	 * 将读取到的图像文件转为字节数组
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
		// including the caller's input stream.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 从字节数组中获取图像
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Returns null for null bytes and decodes with default options when opts is null;
		// BitmapFactory itself returns null for data it cannot decode.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * Returns true once the crop intent is started; when no app handles the CROP action,
	 * startActivityForResult throws, the error is logged and false lets the caller fall back to
	 * decoding.
	 */
	public boolean cropImage(Uri imageUri) {

		boolean isCrop = false;
		try {
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(imageUri, "image/*");
			crop.putExtra("crop", "true");
			// A 1:1 aspect with a 300x300 output requests a 300x300 square, returned as a bitmap
			// because of return-data.
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", 300);
			crop.putExtra("outputY", 300);
			crop.putExtra("return-data", true);
			startActivityForResult(crop, CATEGORY_REQUEST_CROP);
			isCrop = true;
		} catch (Exception e) {
			Log.e("ProfilePicture", "Cannot open com.android.camera.action.CROP " + e);
		}
		return isCrop;
	}

	public void uploadImage(final File file) {

		// Upload parameters are fetched first: result.imageConfig gives the server, and its params
		// object gives the policy and signature that FileUploadTask receives along with the file
		// and mHandler.
		UploadFileConnectionManager.getImagePathUrl(new CartierConnectionManager.HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, org.json.JSONObject obj) {
				if (null != obj) {
					org.json.JSONObject imageConfig = obj
							.optJSONObject("result")
							.optJSONObject("imageConfig");
					FileUploadCommand.ImageConfig mImageConfig = new FileUploadCommand.ImageConfig();
					mImageConfig.policy = imageConfig.optJSONObject("params")
							.optString("policy");
					mImageConfig.server = imageConfig.optString("server");
					mImageConfig.signature = imageConfig.optJSONObject("params")
							.optString("signature");
					FileUploadTask task = new FileUploadTask(-1, mImageConfig,
							PersonalInfoActivity.this, file, mHandler);
					task.execute();
				}
			}

			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, Throwable throwable,
					org.json.JSONObject errorResponse) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				Toast.makeText(PersonalInfoActivity.this, "更新失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Creates the parent folders and an empty file when f is missing; an IOException is only
	 * printed, and f is returned either way.
	 */
	private File createTempFile(File f) {
		File categoty = f.getParentFile();
		if (!f.exists()) {
			try {
				if (!categoty.exists()) {
					categoty.mkdirs();
				}
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}
}
