/*
 * Drives the capture screen on top of BaseCameraActivity, which owns the camera and calls back
 * into this class. findViews wires the shutter, finish, back, focus, camera-switch and flash
 * controls, and links the thumbnail fragment's slot selection to the outline image and prompt
 * shown over the preview. Each photo the base class delivers goes into the fragment. On finish,
 * the stored file paths are returned to the caller, either directly or after MasaikeActivity
 * returns RESULT_OK. maxImageCount and needPhotoUpload come from the launching Intent in
 * initParams.
 */
package com.example.horaceking.camera.simpleCamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horaceking.camera.R;
import com.example.horaceking.camera.masaike.MasaikeActivity;
import com.example.horaceking.camera.simpleCamera.utils.BaseCameraActivity;
import com.example.horaceking.datamodel.LocalImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen that collects taken photos into a thumbnail list and, when finished,
 * optionally hands them to {@link MasaikeActivity} for smearing.
 */
public class SampleCameraActivity extends BaseCameraActivity {

    /**
     * Reported to the base class through getCurrentFace and flipped by the switch button before
     * the camera view is rebuilt.
     */
    private int currentFace = Camera.CameraInfo.CAMERA_FACING_BACK;

    private boolean hasFrontCam = true;

    private boolean hasFlashLight = false;

    public static final String UPLOAD_CONFIG_CONTAINER = "upload_config_container";
    public static final String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";

    public static final String MAX_IMAGE_COUNT = "max_image_count";
    public static final String NEED_PHOTO_UPLOAD = "need_photo_upload";

    public static final String EXTRA_COMMON_FINISH_CODE = "EXTRA_COMMON_FINISH_CODE";

    /**
     * Stays unlimited unless the launching Intent supplies MAX_IMAGE_COUNT. It caps both new
     * captures and the size of the returned list.
     */
    private int maxImageCount = Integer.MAX_VALUE;
    private boolean needPhotoUpload = true;

    private ThumbnailListFragment photoFragment;

    private ImageView maskImage;
    private TextView maskDescTextView;
    private View capView;
    private View finishBtn;
    private View focusView;
    private View cameraTurn;
    private View cameraFlash;
    private View backBtn;
    private ImageView cameraFlashImg;
    private TextView cameraFlashText;

    @Override
    protected ViewGroup getCameraLayout() {
        return (ViewGroup) findViewById(R.id.camera_main);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_selector_land;
    }

    @Override
    protected ViewGroup getPreview() {
        return (ViewGroup) (((ViewGroup) findViewById(R.id.camera_parent)).findViewById(R.id
                .camera_root));
    }

    @Override
    protected int getCurrentFace() {
        return currentFace;
    }

    /**
     * Re-enables the shutter, which findViews disables, so no picture can be requested before the
     * camera is ready.
     */
    @Override
    protected void onCameraInitialized() {
        capView.setEnabled(true);
    }

    @Override
    public void initParams() {
        maxImageCount = getIntent().getIntExtra(MAX_IMAGE_COUNT, Integer.MAX_VALUE);

        // When the extra is absent this yields false and overrides the field's initial true, so
        // the fragment disables upload unless the caller asks for it.
        needPhotoUpload = getIntent().getBooleanExtra(NEED_PHOTO_UPLOAD, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("isEdit", false)) {
        }
        getIntent().getIntExtra(EXTRA_COMMON_FINISH_CODE, 0);
    }

    @Override
    public void findViews() {
        photoFragment = (ThumbnailListFragment) getFragmentManager().findFragmentById(R.id.photo_fragment);

        maskImage = (ImageView) findViewById(R.id.mask);
        maskImage.setImageResource(CameraListString.mListImageResource.get(0));
        maskDescTextView = (TextView) findViewById(R.id.mask_desc);
        maskDescTextView.setText(CameraListString.mListCameraViewString.get(0));
        // Maps the newly selected slot to guidance. Slots 0 to 2 get their own outline, and every
        // later slot shares outline 3. Slots 0 to 4 get a prompt, and later slots get none. For
        // example, next = 7 shows outline 3 with empty text.
        photoFragment.setOnSelectionChangedListener(new ThumbnailListFragment.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int before, int next) {
                if (next < 3) {
                    maskImage.setImageResource(CameraListString.mListImageResource.get(next));
                } else {
                    maskImage.setImageResource(CameraListString.mListImageResource.get(3));
                }
                if (next <= 4) {
                    maskDescTextView.setText(CameraListString.mListCameraViewString.get(next));
                } else {
                    maskDescTextView.setText("");
                }

            }
        });


        capView = findViewById(R.id.cap);
        finishBtn = findViewById(R.id.finish_cap);
        focusView = findViewById(R.id.cam_focus_area);
        cameraTurn = findViewById(R.id.button_turn);
        cameraFlash = findViewById(R.id.button_flash);
        cameraFlashImg = (ImageView) findViewById(R.id.camera_flash);
        cameraFlashText = (TextView) findViewById(R.id.camera_flash_text);
        backBtn = findViewById(R.id.pick_gallery);
        if (!this.needPhotoUpload) {
            photoFragment.disablePhotoUpload();
        }
        capView.setEnabled(false);
        capView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the fragment's filled-slot counter. With maxImageCount = 3
                // and three photos kept, the tap shows a toast instead of taking a picture.
                if (photoFragment.getPictureNum() >= maxImageCount) {
                    Toast.makeText(SampleCameraActivity.this, "您最多只能再添加" + maxImageCount + "张照片",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                takePic();
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The result Intent is filled and set before the dialog opens, so the "完成"
                    // choice can simply finish. The same Intent is then pointed at
                    // MasaikeActivity, and the "涂抹" choice launches it with request code 666.
                    final Intent intent = new Intent();
                    intent.putStringArrayListExtra(EXTRA_IMAGE_LIST, getPhotoList());
                    setResult(RESULT_OK, intent);
                    intent.setClass(SampleCameraActivity.this, MasaikeActivity.class);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SampleCameraActivity.this);
                    builder.setMessage("是否需要涂抹？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton("涂抹", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivityForResult(intent,666);
                        }
                    });
                    AlertDialog dialog = builder.create();   //创建AlertDialog对象
                    dialog.show();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });
        // The switch button is only wired when the device reports more than one camera. Otherwise
        // it is hidden.
        if (Camera.getNumberOfCameras() > 1) {
            hasFrontCam = true;
            cameraTurn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        currentFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        currentFace = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    // Rebuilds the preview on the other camera while keeping the base class's
                    // current flash mode.
                    initCameraView(currentFace, mFlashModeInt);
                }
            });
        } else {
            hasFrontCam = false;
            cameraTurn.setVisibility(View.GONE);
        }

        // hasFlashLight starts false, so in practice this branch depends on the device's
        // camera-flash feature.
        if (hasFlashLight || getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            hasFlashLight = true;
            cameraFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the mode 0 → 1 → 2 → 0, shown as auto, on and off. From mode 2 the
                    // next tap gives (2 + 1) % 3 = 0, so the icon shows auto. The new mode only
                    // takes effect through initCameraView.
                    int nextMode = (mFlashModeInt + 1) % 3;
                    if (nextMode == 0) {
                        cameraFlashImg.setImageResource(R.drawable.flash_auto);
                        cameraFlashText.setText("自动");
                    } else if (nextMode == 1) {
                        cameraFlashImg.setImageResource(R.drawable.flash_on);
                        cameraFlashText.setText("开启");
                    } else {
                        cameraFlashImg.setImageResource(R.drawable.flash_off);
                        cameraFlashText.setText("关闭");
                    }
                    initCameraView(currentFace, nextMode);
                }
            });
        } else {
            hasFlashLight = false;
            cameraFlash.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the glint overlay, plays the glint animation on it, and hides it again when the
     * animation ends, as visual feedback for a capture.
     */
    @Override
    protected void takePicGlint() {
        final View v = findViewById(R.id.cam_glint_area);
        v.setVisibility(View.VISIBLE);
        Animation glint = AnimationUtils.loadAnimation(this, R.anim.glint);
        glint.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        v.startAnimation(glint);
    }

    @Override
    protected void onPhotoTaken(MyThumbnail bm) {
        photoFragment.addPic(bm);
    }

    /**
     * Collects paths in slot order, not capture order. It stops after maxImageCount entries and
     * skips entries with an empty path, so the result can be shorter than the cap.
     */
    private ArrayList<String> getPhotoList() {
        List<LocalImageModel> list = photoFragment.getPictures();

        ArrayList<String> photoList = new ArrayList<>();
        int size = list.size() > maxImageCount ? maxImageCount : list.size();
        for (int i = 0; i < size; i++) {
            LocalImageModel thumbnail = list.get(i);
            if (!TextUtils.isEmpty(thumbnail.getLocalPath())) {
                photoList.add(thumbnail.getLocalPath());
            }
        }
        return photoList;
    }


    /**
     * Any child that returns RESULT_OK has its data forwarded as this activity's result, and the
     * screen closes. Other outcomes leave the camera open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((RESULT_OK==resultCode)){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
