/*
 * Lets the user pick up to twelve photos from a grid of album images and returns the pick to the
 * caller. The pick is kept in three places: the isSelected flag on each ImageItem, the
 * selectedImgs map keyed by imageId, and the static AlbumChooseActivity.selectedPhotos path list
 * that drives the counter and the result. onCreate reads the incoming images and earlier selected
 * paths, marks matching items, then builds views and listeners; choosing an album in the popup
 * swaps the grid data and marks it again. Finishing either returns the selection at once or first
 * sends it through MasaikeActivity (request 638), and the preview screen (request 9) can drop
 * picks.
 */
package com.jalsaria.cartier.ui.activity.album.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageBucket;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.album.ImageBucketListPopupWindow;
import com.jalsaria.cartier.ui.activity.album.ImageFetcher;
import com.jalsaria.cartier.ui.activity.album.adapter.ImageGridAdapter;
import com.example.horaceking.camera.masaike.MasaikeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends BaseActivity {
    public static final String SELECTED_IMAGE_PATHS = "SELECTED_IMAGE_PATHS";
    public static final String DELETED_IMAGES = "DELETED_IMAGES";
    /**
     * Paths from the earlier selection that the user has unselected here; selecting such a path
     * again takes it back out.
     */
    private List<String> mDeletedImgPathList = new ArrayList<String>();
    /**
     * Paths handed in under SELECTED_IMAGE_PATHS, used to tell earlier picks from new ones and to
     * decide which unselections count as deletions.
     */
    private ArrayList<String> mLastSelectedImgPathList = new ArrayList<String>();

    /**
     * Gets a source path appended each time a tap adds an imageId not yet in selectedImgs.
     */
    private ArrayList<String> mSelectedNowList = new ArrayList<String>();

    /**
     * Keyed by imageId, so one image is held once however often it is matched; feeds the preview
     * and getNewSelectedItem.
     */
    private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

    private TextView mFinishTextView;

    private RelativeLayout mOperateLayout;
    private GridView mGridView;
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private ImageGridAdapter mAdapter;
    private TextView mImageBucketListTextView;
    private TextView mBucketNameTv;
    private ImageBucketListPopupWindow mBucketListPopupWindow;
    private String mBucketName;

    private TextView cancelTv;
    private TextView mPreviewBtn;

    private int availableSize;
    /**
     * Earlier paths not found in the current image list, less the deleted count: 5 earlier paths
     * with 3 found and none deleted give 2.
     */
    private int extraImgSize = 0;

    private int chooseSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_choose);
        this.getSupportActionBar().hide();
        availableSize = getIntent().getIntExtra("can_add_image_size", 12);
        availableSize = 12;
        // A missing extra falls back to an empty list so the marking loops below have something to
        // walk.
        mDataList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageList");
        if (mDataList == null) {
            mDataList = new ArrayList<ImageItem>();
        }
        mLastSelectedImgPathList = (ArrayList<String>) getIntent().getSerializableExtra(SELECTED_IMAGE_PATHS);
        if (mLastSelectedImgPathList != null) {
            // A caller that opens this screen itself hands its photos over as the shared
            // selection, as AlbumChooseActivity does for its callers.
            AlbumChooseActivity.selectedPhotos = new ArrayList<String>(mLastSelectedImgPathList);
        }

        // Flags are set before initView builds the adapter on mDataList, so the first draw already
        // shows the checks.
        markSelectedPhotos();

        // Fills selectedImgs from the earlier paths; with none, an empty list keeps later contains
        // checks free of null.
        if (mLastSelectedImgPathList != null) {
            initSelectedItems(mLastSelectedImgPathList);
        } else {
            mLastSelectedImgPathList = new ArrayList<String>();
        }

        // Falls back to a placeholder album label when no name has been set.
        if (TextUtils.isEmpty(mBucketName)) {
            mBucketName = "请选择";
        }
        initView();
        initListener();
        // Taken after the earlier paths have been copied into the shared list, so it counts them.
        chooseSize = AlbumChooseActivity.selectedPhotos.size();
    }

    private void initView() {
        mBucketNameTv = (TextView) findViewById(R.id.title);
        mBucketNameTv.setText("相册");
        mImageBucketListTextView = (TextView) findViewById(R.id.image_bucket_name);
        mFinishTextView = (TextView) findViewById(R.id.finish);
        mOperateLayout = (RelativeLayout) findViewById(R.id.operate_layout);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImageGridAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mPreviewBtn = (TextView) findViewById(R.id.preview_btn);
        cancelTv = (TextView) findViewById(R.id.action);
        // Counter reads shared selection size over availableSize, e.g. "完成(3/12)".
        mFinishTextView.setText("完成(" + AlbumChooseActivity.selectedPhotos.size() + "/" + availableSize + ")");
        mAdapter.notifyDataSetChanged();

        mBucketListPopupWindow = new ImageBucketListPopupWindow(this, mOperateLayout);
    }

    /**
     * An item counts as selected if the shared list holds its source path or a same-named file in
     * the app's files directory, so /sdcard/DCIM/a.jpg matches <filesDir>/a.jpg. Flags are only
     * ever set to true here, never cleared.
     */
    private void markSelectedPhotos() {
        for (int i = 0; i < mDataList.size(); i++) {
            ImageItem mImgItem = mDataList.get(i);
            String newFilePath = mImgItem.sourcePath;

            // With no slash, lastIndexOf gives -1, so the name starts at 0 and is the whole path.
            String photoName = newFilePath.substring(newFilePath.lastIndexOf("/") + 1);
            String jpgPath = mContext.getFilesDir().getAbsolutePath() + "/" + photoName;

            if(AlbumChooseActivity.selectedPhotos.contains(jpgPath)||AlbumChooseActivity.selectedPhotos.contains(newFilePath)) {
                mImgItem.isSelected = true;
            }
        }
    }

    /**
     * Matches by exact sourcePath only, unlike markSelectedPhotos, and also puts each match into
     * selectedImgs.
     */
    private void initSelectedItems(ArrayList<String> selectedList) {
        int joinImages = 0;
        if (null != mDataList) {
            for (ImageItem item : mDataList) {
                if (selectedList.contains(item.sourcePath)) {
                    item.isSelected = true;
                    selectedImgs.put(item.imageId, item);
                    joinImages = (joinImages + 1);

                    Log.i("log_ren","add image:" + item.imageId);
                }
            }
        }
        Log.i("log_ren","availableSize:" + availableSize);
        extraImgSize = selectedList.size() - (joinImages) - mDeletedImgPathList.size();
    }

    private void initListener() {
        mBucketListPopupWindow.setOnPopupWindowItemClickListener(new ImageBucketListPopupWindow.OnPopupWindowItemClickListener() {
            @Override
            public void onItemClickListener(ImageBucket bucket) {
                mImageBucketListTextView.setText(bucket.bucketName);
                // mDataList must follow the new album so markSelectedPhotos and initSelectedItems
                // walk its items.
                mDataList = bucket.imageList;
                mAdapter.setDataList(bucket.imageList);
                // After switching albums, the shared selection and the previously selected paths
                // are matched again. Repeated puts overwrite the same imageId key.
                markSelectedPhotos();
                initSelectedItems(mLastSelectedImgPathList);
                mAdapter.notifyDataSetChanged();
            }
        });
        mFinishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog asks whether to smear: "完成" returns the selection now, "涂抹" opens
                // MasaikeActivity first.
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageChooseActivity.this);
                builder.setMessage("是否需要涂抹？");
                builder.setTitle("提示");
                builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // The result carries the whole shared path list, only the new picks as
                        // ImageItems, and the deleted earlier paths, the last two in fresh lists.
                        intent.putStringArrayListExtra("EXTRA_IMAGE_LIST", AlbumChooseActivity.selectedPhotos);
                        intent.putExtra("image_list", new ArrayList<ImageItem>(getNewSelectedItem()));
                        intent.putExtra(DELETED_IMAGES, new ArrayList<String>(mDeletedImgPathList));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                builder.setNegativeButton("涂抹", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ImageChooseActivity.this, MasaikeActivity.class);
                        intent.putStringArrayListExtra("EXTRA_IMAGE_LIST", AlbumChooseActivity.selectedPhotos);
                        // Request code 638 is matched in onActivityResult, which then finishes
                        // with the smeared paths.
                        startActivityForResult(intent,638);
                    }
                });
                builder.create().show();

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's list, which after an album switch is the bucket's image
                // list.
                ImageItem item = mAdapter.getDataList().get(position);
                if (item.isSelected) {
                    // Only paths from the earlier selection are recorded as deletions; unselecting
                    // a fresh pick just drops it.
                    if (mLastSelectedImgPathList.contains(item.sourcePath)) {
                        mDeletedImgPathList.add(item.sourcePath);
                    }
                    selectedImgs.remove(item.imageId);
                    item.isSelected = false;
                    String newFilePath = item.sourcePath;

                    String photoName = newFilePath.substring(newFilePath.lastIndexOf("/") + 1);
                    String jpgPath = mContext.getFilesDir().getAbsolutePath() + "/" + photoName;

                    // Removes one form only, the files-directory copy first, else the source path,
                    // and only its first occurrence.
                    if (AlbumChooseActivity.selectedPhotos.contains(jpgPath)) {
                        AlbumChooseActivity.selectedPhotos.remove(jpgPath);
                    } else if (AlbumChooseActivity.selectedPhotos.contains(newFilePath)) {
                        AlbumChooseActivity.selectedPhotos.remove(newFilePath);
                    }

                } else {
                    // The cap compares the shared list to a fixed 12, while the toast text shows
                    // availableSize.
                    if (AlbumChooseActivity.selectedPhotos.size() >= 12) {
                        Toast.makeText(ImageChooseActivity.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(mDeletedImgPathList.contains(item.sourcePath)) {
                        mDeletedImgPathList.remove(item.sourcePath);
                    }

                    // The guard keeps selectedImgs free of duplicates, but the path is still
                    // appended to the shared list below whatever the guard decides.
                    if (!selectedImgs.containsKey(item.imageId) ) {
                        Log.i("log_ren","add image:" + item.imageId);
                        selectedImgs.put(item.imageId, item);
                        mSelectedNowList.add(item.sourcePath);
                    }
                    item.isSelected = true;
                    AlbumChooseActivity.selectedPhotos.add(item.sourcePath);
                }
                // The tapped cell's views are redrawn directly instead of refreshing the whole
                // adapter.
                ImageView selectedImg = (ImageView) view.findViewById(R.id.selected_tag);
                TextView bgImg = (TextView) view.findViewById(R.id.image_selected_bg);
                if (item.isSelected) {
                    selectedImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_selected));
                    selectedImg.setVisibility(View.VISIBLE);
                    bgImg.setBackgroundResource(R.drawable.image_selected);
                } else {
                    selectedImg.setImageDrawable(null);
                    selectedImg.setVisibility(View.GONE);
                    bgImg.setBackgroundResource(R.color.light_gray);
                }

                // Counter is refreshed after either branch so it always matches the shared list
                // size.
                mFinishTextView.setText("完成(" + AlbumChooseActivity.selectedPhotos.size() + "/" + availableSize + ")");
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImageBucketListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBucketListPopupWindow != null) {
                    if (mBucketListPopupWindow.isShowing()) {
                        mBucketListPopupWindow.dismiss();
                    } else {
                        mBucketListPopupWindow.showPopUpWindow(mOperateLayout);
                    }
                }
            }
        });

        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs at least one pick; it gets the map's values in HashMap order,
                // opened at position 0 under request 9.
                if(selectedImgs.size() != 0) {
                    Intent intent = new Intent(ImageChooseActivity.this, ImageZoomActivity.class);
                    intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
                    intent.putExtra("current_img_position", 0);
                    startActivityForResult(intent, 9);
                } else {
                    Toast.makeText(mContext, "没有可以预览的图片！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 只保留本次新选中的图片
    private List<ImageItem> getNewSelectedItem() {
        List<ImageItem> itemList = new ArrayList<ImageItem>(selectedImgs.values());
        // Walks backward so removing by index does not shift items not yet checked.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            if (mLastSelectedImgPathList.contains(itemList.get(i).sourcePath)) {
                itemList.remove(i);
            }
        }
        return itemList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results leave the selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9: { // 预览界面返回被删除的图片
                    // The preview hands back imageIds; ids not in selectedImgs are skipped.
                    ArrayList<String> deletedList = (ArrayList<String>)data.getSerializableExtra("delete_img_id");
                    for(String id :deletedList) {
                        if(selectedImgs.containsKey(id)) {
                            ImageItem item = selectedImgs.get(id);
                            item.isSelected = false;
                            if (mLastSelectedImgPathList.contains(item.sourcePath)) {
                                mDeletedImgPathList.add(item.sourcePath);
                            }
                            selectedImgs.remove(id);
                            // Removes the source path only, not a files-directory copy of it.
                            AlbumChooseActivity.selectedPhotos.remove(item.sourcePath);
                        }
                    }
                    mFinishTextView.setText("完成(" + AlbumChooseActivity.selectedPhotos.size() + "/" + availableSize + ")");
                    mAdapter.notifyDataSetChanged();
                } break;
                // The smear screen hands back the whole selection, smeared photos in place. Its
                // result goes back to this screen's caller with the new picks and the deleted
                // photos as "完成" gives them, the picks under their smeared paths.
                case 638: {
                    ArrayList<String> smeared = data.getStringArrayListExtra("EXTRA_IMAGE_LIST");
                    List<ImageItem> picked = getNewSelectedItem();
                    for (ImageItem item : picked) {
                        // Each pick's last index in the shared list is used as the index into the
                        // smeared list: shared [a,b,c], smeared [a',b',c'], pick c gives index 2
                        // and path c'. This relies on the smear screen returning one path per
                        // shared entry in the same order.
                        item.sourcePath = smeared.get(AlbumChooseActivity.selectedPhotos.lastIndexOf(item.sourcePath));
                    }
                    // The returned intent is reused as the result, so its EXTRA_IMAGE_LIST passes
                    // through to the caller.
                    data.putExtra("image_list", new ArrayList<ImageItem>(picked));
                    data.putExtra(DELETED_IMAGES, new ArrayList<String>(mDeletedImgPathList));
                    setResult(RESULT_OK, data);
                    finish();
                }break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ImageFetcher obtained for this context when the screen is destroyed.
        ImageFetcher.getInstance(this).release();
    }
}
