package com.example.horaceking.camera.simpleCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.horaceking.camera.R;
import com.example.horaceking.camera.masaike.MasaikeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = SampleCameraActivityTest.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleCameraActivityTest {

    /** The device's camera: it hands over a JPEG the test made and tells the flash mode set. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;
        static String flashMode;

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            flashMode = parameters.getFlashMode();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void aDeviceWithTwoCamerasAndAFlash() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JpegCamera.jpeg = out.toByteArray();
    }

    private static SampleCameraActivity open(Integer maxImageCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleCameraActivity.class);
        if (maxImageCount != null) {
            intent.putExtra("max_image_count", maxImageCount);
        }
        return Robolectric.buildActivity(SampleCameraActivity.class, intent).setup().get();
    }

    private static void finishWith(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takesPhotosIntoTheSlotsAndHandsThemToTheMosaicEditor() {
        SampleCameraActivity activity = open(3);
        View cap = activity.findViewById(R.id.cap);
        ViewGroup slots = (ViewGroup) activity.findViewById(R.id.container);
        assertEquals(12, slots.getChildCount());
        for (int i = 0; i < 4; i++) {
            cap.performClick();
        }
        assertEquals("您最多只能再添加3张照片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, slots.getChildAt(2).findViewById(R.id.delete_preview).getVisibility());
        assertEquals(View.GONE, slots.getChildAt(3).findViewById(R.id.delete_preview).getVisibility());

        activity.findViewById(R.id.button_flash).performClick();
        assertEquals("开启", ((TextView) activity.findViewById(R.id.camera_flash_text)).getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.flashMode);
        activity.findViewById(R.id.button_turn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The second photo is deleted; its slot takes the next photo.
        slots.getChildAt(1).findViewById(R.id.delete_btn).performClick();
        cap.performClick();
        assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.delete_preview).getVisibility());

        activity.findViewById(R.id.finish_cap).performClick();
        finishWith(DialogInterface.BUTTON_NEGATIVE);
        Intent mosaic = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MasaikeActivity.class.getName(), mosaic.getComponent().getClassName());
        ArrayList<String> photos = mosaic.getStringArrayListExtra(SampleCameraActivity.EXTRA_IMAGE_LIST);
        assertEquals(3, photos.size());
        int pixel = BitmapFactory.decodeFile(photos.get(1)).getPixel(10, 10);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // The editor's list comes back to the post form.
        ArrayList<String> edited = new ArrayList<String>(photos.subList(0, 2));
        shadowOf(activity).receiveResult(mosaic, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(SampleCameraActivity.EXTRA_IMAGE_LIST, edited));
        assertTrue(activity.isFinishing());
        assertEquals(edited, shadowOf(activity).getResultIntent().getStringArrayListExtra(SampleCameraActivity.EXTRA_IMAGE_LIST));
    }

    @Test
    public void withAllTwelveSlotsFullAFurtherPhotoIsNotAdded() {
        SampleCameraActivity activity = open(null);
        for (int i = 0; i < 13; i++) {
            activity.findViewById(R.id.cap).performClick();
        }
        activity.findViewById(R.id.finish_cap).performClick();
        finishWith(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(SampleCameraActivity.EXTRA_IMAGE_LIST).size());
    }
}
