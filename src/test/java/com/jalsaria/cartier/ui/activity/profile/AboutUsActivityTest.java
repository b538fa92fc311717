/*
 * Opens the about screen and checks that its title shows the app's name, and that the app's
 * app_name string reads the same as the image-effects library's app_name, both looked up through
 * the same activity.
 */
package com.jalsaria.cartier.ui.activity.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalsaria.cartier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsItsLayoutAndTheImageEffectsAppName() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        TextView title = (TextView) activity.findViewById(R.id.about_us_title);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(activity.getString(R.string.app_name),
                activity.getString(com.example.horaceking.imageeffects.R.string.app_name));
    }
}
