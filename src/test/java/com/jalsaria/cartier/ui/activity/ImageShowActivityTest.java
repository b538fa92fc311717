package com.jalsaria.cartier.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jalsaria.cartier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageShowActivityTest {

    @Test
    public void deletingTheShownPhotoReturnsItsPath() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> list = new ArrayList<String>();
        list.add(file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
        intent.putExtra("image_list", list);
        intent.putExtra("current_img_position", 0);
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();

        activity.findViewById(R.id.zoom_delete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(list, shadowOf(activity).getResultIntent().getSerializableExtra("delete_img_id"));
    }
}
