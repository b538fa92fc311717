/*
 * Tests choosing photos from device folders: the folder list, the chooser grid and its cap,
 * removing a choice in the preview, switching folders through the popup, and the paths returned at
 * the end. The photo helper seeds the media store with real JPEG files, so folder grouping and
 * returned paths refer to files that exist. Paths handed in as already selected count toward the
 * cap and come back first in the result.
 */
package com.jalsaria.cartier.ui.activity.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.ui.activity.album.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlbumChooseActivityTest {

    /** A photo put into the device's media store, under folder. */
    public static String photo(String name, String folder) throws Exception {
        // The display name and relative path decide the file name and folder the media store
        // assigns.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column gives the path the store chose, and the file is then written there.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // The folder may not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void picksPhotosOfABucketUpToTheCapPreviewsAndReturnsThePaths() throws Exception {
        photo("car1.jpg", "DCIM/");
        photo("car2.jpg", "DCIM/");
        photo("car3.jpg", "DCIM/");
        photo("shop.jpg", "Pictures/");
        ArrayList<String> held = new ArrayList<String>();
        // Ten paths are already held. They need not exist, because they are only counted and
        // returned.
        for (int i = 0; i < 10; i++) {
            held.add("/held/" + i + ".jpg");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumChooseActivity.class);
        // With a cap of 12 and 10 held, two more photos can be chosen.
        intent.putExtra("can_add_image_size", 12);
        intent.putStringArrayListExtra("SELECTED_IMAGE_PATHS", new ArrayList<String>(held));
        AlbumChooseActivity album = Robolectric.buildActivity(AlbumChooseActivity.class, intent).setup().get();

        ListView buckets = (ListView) album.findViewById(R.id.image_choose_list);
        // There are two folders, with DCIM first holding its three photos. The trailing slash of
        // the relative path is not part of the name.
        assertEquals(2, buckets.getAdapter().getCount());
        Map<?, ?> dcim = (Map<?, ?>) buckets.getAdapter().getItem(0);
        assertEquals("DCIM", dcim.get("textItem"));
        assertEquals(3, dcim.get("numberItem"));
        shadowOf(buckets).performItemClick(0);
        ImageChooseActivity chooser = Screens.nextForResult(album, ImageChooseActivity.class);

        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        // All three photos are tapped. 10 plus 2 reaches 12, so the third tap is refused with a
        // toast and the counter stays at 12/12.
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        TextView finish = (TextView) chooser.findViewById(R.id.finish);
        assertEquals("完成(12/12)", finish.getText().toString());
        assertEquals("最多选择12张图片", ShadowToast.getTextOfLatestToast());

        // The first photo chosen is taken out in the preview.
        chooser.findViewById(R.id.preview_btn).performClick();
        ImageZoomActivity zoom = Screens.nextForResult(chooser, ImageZoomActivity.class);
        // Removing the photo in the preview brings the count down to 11 on return.
        zoom.findViewById(R.id.zoom_delete).performClick();
        Screens.returnTo(chooser, zoom);
        assertEquals("完成(11/12)", finish.getText().toString());

        // The bucket list above the bottom bar switches the grid to another bucket.
        TextView bucketName = (TextView) chooser.findViewById(R.id.image_bucket_name);
        bucketName.performClick();
        PopupWindow popup = Screens.popup();
        // Popup item 1 is Pictures, whose grid then holds its one photo.
        shadowOf((ListView) popup.getContentView().findViewById(R.id.popup_listview)).performItemClick(1);
        assertEquals("Pictures", bucketName.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        finish.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.returnTo(album, chooser);
        assertTrue(album.isFinishing());
        ArrayList<String> paths = shadowOf(album).getResultIntent().getStringArrayListExtra("EXTRA_IMAGE_LIST");
        // There are 11 paths: the 10 held ones in their original order, then the one new photo
        // still chosen, which is a real file.
        assertEquals(11, paths.size());
        assertEquals(held, paths.subList(0, 10));
        assertFalse(held.contains(paths.get(10)));
        assertTrue(new File(paths.get(10)).exists());
    }

    @Test
    public void aHeldPhotoShowsChosenInTheBucketSwitchedToAndATapTakesItOut() throws Exception {
        photo("car1.jpg", "DCIM/");
        photo("car2.jpg", "DCIM/");
        photo("car3.jpg", "DCIM/");
        String shop = photo("shop.jpg", "Pictures/");
        ImageFetcher.getInstance(RuntimeEnvironment.getApplication()).release(); // an album an earlier chooser read and left open
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumChooseActivity.class);
        // The Pictures photo is handed in as already selected, with no can_add_image_size extra,
        // yet the counter still shows a cap of 12.
        intent.putStringArrayListExtra("SELECTED_IMAGE_PATHS", new ArrayList<String>(Arrays.asList(shop)));
        AlbumChooseActivity album = Robolectric.buildActivity(AlbumChooseActivity.class, intent).setup().get();
        shadowOf((ListView) album.findViewById(R.id.image_choose_list)).performItemClick(0);
        ImageChooseActivity chooser = Screens.nextForResult(album, ImageChooseActivity.class);

        chooser.findViewById(R.id.image_bucket_name).performClick();
        // Switching to popup item 1, the Pictures folder, shows the held photo as already chosen.
        shadowOf((ListView) Screens.popup().getContentView().findViewById(R.id.popup_listview)).performItemClick(1);
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        // One tap takes the photo out, leaving 0 of 12.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("完成(0/12)", ((TextView) chooser.findViewById(R.id.finish)).getText().toString());
    }
}
