/*
 * Feeds a horizontal strip of up to 12 car photos and starts a background upload for each local
 * photo. A photo is either a local file or an image with a remote host URL. While fewer than 12
 * photos exist, adapter position 0 is a camera cell and photo i sits at position i + 1; at 12
 * photos the camera cell is dropped and positions equal list indexes. getView, setCover and both
 * delete handlers all apply that offset. The cover is remembered as a path string in mCoverPath,
 * and a cell is drawn as the cover when its path equals that string. Upload tasks are shared
 * through UploadTaskManager.mapUploadTask, keyed by file name; their results arrive through
 * mHandler, which stores the uploaded URL on the matching photo so getUpaiYunHostUrl can return it
 * with the cover first.
 */
package com.jalsaria.cartier.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.task.FileUploadTask;
import com.jalsaria.cartier.task.UploadTaskManager;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.HorizontalListView;
import com.jalsaria.cartier.ui.widget.UpLoadImageView;
import com.jalsaria.cartier.utils.FD;
import com.example.horaceking.datamodel.ImageUrlModel;
import com.example.horaceking.datamodel.LocalImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PublishCarAdapter extends BaseAdapter {

    /**
     * The cover is identified by path (the local name, else the host URL path) rather than by
     * index, so it stays on its photo when other photos are removed. It is empty until a cover is
     * chosen and null after the last photo is deleted; in both cases notifyDataSetChanged picks a
     * default.
     */
    private String mCoverPath = "";
    /**
     * Message code sent to the handler given to setStateChangedHandler when a delete leaves the
     * list empty.
     */
    public static final int STATE_LIST_EMPTY = 9;

    private Context mContext;
    private ArrayList<LocalImageModel> imageList;

    private HorizontalListView mList;
    private int mHidePosition = -1;
    /**
     * Passed to each FileUploadTask that upLoadImage creates.
     */
    private FileUploadCommand.ImageConfig config;
    private Handler mStateChangedHandler;


    /**
     * Only picks the default cover; no upload starts until the overriding notifyDataSetChanged
     * runs, because setCover calls the base notify.
     */
    public PublishCarAdapter(Context context, ArrayList<LocalImageModel> imageList,FileUploadCommand.ImageConfig config, HorizontalListView list) {
        this.mContext = context;
        this.imageList = imageList;
        this.config = config;
        this.mList = list;

        if(imageList!=null&& imageList.size()!=0) {
            // Position 1 is the first photo while the add cell is shown, position 0 when full.
            this.setCover(imageList.size() == 12 ? 0 : 1);
        }

    }

    public ArrayList<LocalImageModel> getDataList() {
        return imageList;
    }

    /**
     * Goes through the overriding notifyDataSetChanged, so uploads for new local files start here
     * and a default cover is chosen if none is set.
     */
    public void setDataList(ArrayList<LocalImageModel> list, FileUploadCommand.ImageConfig config) {
        this.imageList = list;
        this.config = config;
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position and turns it into a list index by subtracting one while the camera
     * cell is shown. Example: with 5 photos, setCover(1) selects index 0, while setCover(0) gives
     * -1 and returns with the cover unchanged; with 12 photos, setCover(0) selects index 0.
     * Calling the base notify avoids the override's upload pass and its own setCover call.
     */
    public void setCover(int pos) {
        // imageList 为空
        if (imageList.size() == 0) {
            return;
        }

        // 增加按钮存在时，设置参数减1
        if (imageList.size()!=12)
            pos = pos-1;            //pos 代表选中的items

        // 如果 pos<0 则不设置参数
        if (pos < 0) {
            return;
        }

        // 设置 mCoverPath
        if (imageList.get(pos).getName() == null) {
            mCoverPath = imageList.get(pos).getHostUrl().getPath();

        } else {
            mCoverPath = imageList.get(pos).getName();
        }

        Log.i("log_ren", "setCover pos: " + pos + " path: " + mCoverPath + " image:" + imageList.get(pos).toString());

        // 重新加载
        super.notifyDataSetChanged();
    }

    /**
     * Adds one row for the camera cell until the list holds 12 photos, so 0 photos give 1 row and
     * 11 photos give 12.
     */
    @Override
    public int getCount() {
        if (imageList.size() >= 12) {
            return imageList.size();
        } else {
            return imageList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_item_image_layout, null);
            holder = new ViewHolder();
            holder.mCarImage = (UpLoadImageView) convertView.findViewById(R.id.post_car_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.i("log_ren", "setCover:" + position + " cover is:" + mCoverPath);
        // isCover 为 true 表示当前 position 是封面
        boolean isCover = false;
        // isImageFull 为 true 表示照片已填满
        final boolean isImageFull = imageList.size() == 12;
        // Derives this row's path the same way setCover does; the camera cell (position 0 while
        // not full) is never the cover.
        if ((position > 0) && !isImageFull) {
            String path = imageList.get(position - 1).getName();
            if (path == null)
                path = imageList.get(position - 1).getHostUrl().getPath();
            isCover = path.equals(mCoverPath);
        } else if (isImageFull) {
            String path = imageList.get(position).getName();
            if (path == null)
                path = imageList.get(position).getHostUrl().getPath();
            isCover = path.equals(mCoverPath);
        }

        if (isCover) {
            // 标识封面的控件
            holder.mCarImage.setCover(true);

        } else {
            // 标识封面的控件
            holder.mCarImage.setCover(false);
        }

        // 删除按钮："添加按钮"没有删除事件，删除封面后会重设封面
        if ((position == 0 && !isImageFull) || isCover) {

            if (isCover) {

                holder.mCarImage.setOnImageDeleteBtnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Dialog dialog =   DialogUtil.getConfirmDialog(mContext, null, "删除这张照片", "取消", "确认删除");
                        DialogUtil.setNegativeButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        DialogUtil.setPositiveButton(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // 删除图片
                                if (isImageFull) {
                                    // Removes the entry this cell was bound to, using the same
                                    // offset as the image lookup further down.
                                    imageList.remove(position);
                                } else {
                                    imageList.remove(position - 1);
                                }
                                // 照片删完时清空封面并通知，否则重设封面
                                if (imageList.size() == 0) {
                                    // Null makes the next notifyDataSetChanged try a default
                                    // cover, and setCover returns at once on the empty list.
                                    mCoverPath = null;
                                    if (mStateChangedHandler != null) {
                                        mStateChangedHandler.obtainMessage(STATE_LIST_EMPTY).sendToTarget();
                                    }
                                } else {
                                    // Right after a removal the list holds at most 11 photos, so
                                    // setCover(1) maps to list index 0 and the first remaining
                                    // photo becomes the cover.
                                    setCover(1);
                                }
                                // Runs the override, so it also checks uploads and picks a default
                                // cover if mCoverPath is empty.
                                PublishCarAdapter.this.notifyDataSetChanged();
                            }
                        });

                        dialog.show();

                    }
                });

            } else {
                // 删除事件为空
                holder.mCarImage.setOnImageDeleteBtnClickListener(null);
            }

        } else {

            // Deleting a photo that is not the cover leaves mCoverPath untouched, because the
            // cover photo is still in the list.
            holder.mCarImage.setOnImageDeleteBtnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        final Dialog dialog =   DialogUtil.getConfirmDialog(mContext, null, "删除这张照片", "取消", "确认删除");
                        DialogUtil.setNegativeButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        DialogUtil.setPositiveButton(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // 删除图片
                                if (isImageFull) {
                                    imageList.remove(position);
                                } else {
                                    imageList.remove(position - 1);
                                }
                                // 照片删完时清空封面并通知
                                if (imageList.size() == 0) {
                                    mCoverPath = null;
                                    if (mStateChangedHandler != null) {
                                        mStateChangedHandler.obtainMessage(STATE_LIST_EMPTY).sendToTarget();
                                    }
                                }
                                PublishCarAdapter.this.notifyDataSetChanged();
                            }
                        });

                        dialog.show();


                }
            });
        }

        // 判断显示哪些图片
        holder.mCarImage.setTag(null);
        // The tag was just cleared so a recycled cell keeps no old path. Only cells showing a
        // local file get a path tag, which mHandler finds with findViewWithTag; URL-only photos
        // stay untagged.
        if (position == 0 && !isImageFull) {
            // 显示拍照 按钮
            holder.mCarImage.setBackgroundResource(R.drawable.camera_car_icon);
            // 隐藏删除按钮和加载层
            holder.mCarImage.setDeleteBtnVisibility(false);
            holder.mCarImage.setLoadImgVisibility(false);
            holder.mCarImage.getImageView().setImageResource(R.color.transparent);
        } else {
            int imageIndex = position - 1;
            if (isImageFull) {
                imageIndex = position;
            }

            holder.mCarImage.setDeleteBtnVisibility(true);
            LocalImageModel localImageModel = imageList.get(imageIndex);
            Log.v("tinglog", "file:" + localImageModel.toString());

            String file = localImageModel.getName();
            ImageUrlModel imageUrl = (imageList.get(imageIndex)).getHostUrl();
            // Records the current list index on the model each time the cell is bound.
            imageList.get(imageIndex).setId(imageIndex);

            String url = null;
            if (imageUrl != null)
                url = (imageList.get(imageIndex)).getHostUrl().square_180;

            if (!TextUtils.isEmpty(file)){
                Log.v("tinglog", "localImageModel.getName: " + file);
                // A local file has no task until notifyDataSetChanged has run with it; it then shows
                // no loading layer.
                FileUploadTask task=UploadTaskManager.mapUploadTask.get(file);
                // A running task is pointed at this adapter's mHandler so its result updates this
                // list; a finished or absent task leaves the loading layer hidden.
                if (task != null && task.isFinish==false) {
                    holder.mCarImage.setLoadImgVisibility(true);
                    task.setHandler(mHandler);
                } else {
                    holder.mCarImage.setLoadImgVisibility(false);
                }
                // Stores the list index, which mHandler reads back through getPos when it finds
                // this cell by tag.
                holder.mCarImage.setPos(imageIndex);

                // Absolute paths are used as they are. Other names are relative to FD.FILE_PATH.
                if (file!=null&&file.startsWith("/")){
                    ImageLoader.getInstance().displayImage("file:///" + file, holder.mCarImage.getImageView());
                    holder.mCarImage.setTag(file);
                    holder.mCarImage.setBackgroundResource(R.color.transparent);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + FD.FILE_PATH + localImageModel.getName(), holder.mCarImage.getImageView());
                    holder.mCarImage.setTag(FD.FILE_PATH + file);
                    holder.mCarImage.setBackgroundResource(R.color.transparent);
                }
            } else if (!TextUtils.isEmpty(url)){
                Log.v("tinglog", "urlPath" + url);
                holder.mCarImage.setLoadImgVisibility(false);
                ImageLoader.getInstance().displayImage(url, holder.mCarImage.getImageView());
                holder.mCarImage.setBackgroundResource(R.color.transparent);
            }

        }


        return convertView;
    }

    /**
     * Cached on each inflated cell so findViewById runs only when a cell is first created.
     */
    class ViewHolder {
        UpLoadImageView mCarImage;
        TextView mTextView;

    }

    /**
     * Walks the whole list on every call, but upLoadImage skips photos that have a host URL or
     * already have a task, so each file name gets at most one task. A default cover is chosen only
     * when mCoverPath is empty or null. With 12 photos setCover(0) is used and with fewer
     * setCover(1); both resolve to list index 0.
     */
    @Override
    public void notifyDataSetChanged() {
        Log.v("tinglog", "dataset changed");
        for(int i = 0; i < imageList.size(); i++) {
            upLoadImage(i);
        }
        if (TextUtils.isEmpty(mCoverPath)) {
            Log.i("log_ren", "cover is empty,set to default");
            if (imageList.size() == 12) {
                this.setCover(0);
            } else {
                this.setCover(1);
            }
        }
        super.notifyDataSetChanged();

    }

    /**
     * Uploads only local photos without a host URL. The task map is keyed by the name exactly as
     * stored in the model, and the task is added before execute, so a repeat call during the
     * upload finds it. position is the list index at the moment the task is created.
     */
    private void  upLoadImage(int position) {
        FileUploadTask task;
        LocalImageModel localImageModel = imageList.get(position);
        String file = localImageModel.getName();
        if (file != null&&localImageModel.getHostUrl()==null) {
            if (!UploadTaskManager.mapUploadTask.containsKey(file)){
                File mFile;
                if(file!=null&&file.startsWith("/")) {
                    mFile = new File(file);
                } else {
                    mFile = new File(FD.FILE_PATH + file);
                }
                task = new FileUploadTask(position,config,mContext,mFile,mHandler);
                UploadTaskManager.mapUploadTask.put(file, task);
                task.execute();

                Log.i("tinglog", "PublishCarAdapter start UploadTask:"+file);
            }else {
                Log.i("tinglog", "PublishCarAdapter UploadTask already exist:"+file);
            }
        }
    }


    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * adapter. msg.obj is read as a String array: the uploaded URL at 0 and the file path at 1.
     * Index 1 has to equal the tag getView set (the absolute name, or FD.FILE_PATH plus the name).
     * what 1 means success and 0 means failure.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String imgFile[] = (String[]) msg.obj;
            if (imgFile == null) return;
            // A visible cell hides its loading layer and supplies the list index stored by setPos.
            UpLoadImageView publishImageView = (UpLoadImageView) mList.findViewWithTag(imgFile[1]);
            int pos = -1;
            if (publishImageView != null){
                publishImageView.setLoadImgVisibility(false);
                pos = publishImageView.getPos();
            } else {
                //若是在滚动时mlist没有在显示的item中
                //遍历imageList进行匹配
                if(imgFile[1] != null){
                    // Off-screen photos are matched by their full path. The counter advances
                    // for every entry, so pos stays a list index.
                    int count = 0;
                    for(LocalImageModel localImageModel : imageList){
                        if(localImageModel.getName() == null)
                            count++;
                        else {
                            // Example: with names [null, "a.jpg"] and imgFile[1] equal to
                            // FD.FILE_PATH + "a.jpg", the null entry moves count to 1 and the
                            // match sets pos to 1.
                            if(imgFile[1].equals(localImageModel.getName().startsWith("/") ? localImageModel.getName() : FD.FILE_PATH + localImageModel.getName())){
                                pos = count;
                                break;
                            }
                            count++;
                        }
                    }
                }
            }
            // With no visible cell and no matching name, the message is dropped; this includes a
            // failure, which then shows no toast.
            if (pos==-1){
                Log.v("tinglog", "image not found!" + imgFile[1]);
                return;
            }
            switch (msg.what) {
                case 1:
                    Log.v("tinglog", "PublishCarAdapter uploadsuccess:"+ imgFile[0] + " path:" + imgFile[1]);
                    // The bounds check covers a list that has shrunk since the index was recorded;
                    // getUpaiYunHostUrl prefers the URL stored here.
                    if (imgFile[0]!=null&&pos>=0&&pos<imageList.size()) {
                        imageList.get(pos).setUpaiUrl(imgFile[0]);
                    }
                    break;
                case 0:
                    Log.v("tinglog", "PublishCarAdapter load failed");
                    Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Returns one URL per photo, preferring the uploaded URL over the host URL, with the cover
     * moved to slot 0. Photos with neither URL (a failed upload) are left out.
     */
    public String[] getUpaiYunHostUrl() {

        String[] hostUrl = new String[imageList.size()];
        int coverIndex = 0;
        int index = 0;
        for (LocalImageModel local : imageList) {
            if (local.getUpaiUrl() != null) {
                hostUrl[index++] = local.getUpaiUrl();
                Log.e("tinglog", "UpaiUrl is " + hostUrl[index-1]);
                // For an uploaded photo the cover is matched by its local name, the key setCover
                // uses when a name is set.
                if ((local.getName()).equals(mCoverPath)) {
                    coverIndex = index - 1;
                }
            }else if (local.getHostUrl()!=null) {
                hostUrl[index++] = local.getHostUrl().path;
                Log.e("tinglog", "HostUrl is " + hostUrl[index-1]);
                if (local.getHostUrl().getPath().equals(mCoverPath)) {
                    coverIndex = index - 1;
                }
            }
        }
            // Example: with photos A, B, C, where B has no URL and C is the cover, the loop fills
            // [A, C] and sets coverIndex to 1. The swap gives [C, A], and copyOf trims the unused
            // third slot. With no match coverIndex stays 0 and nothing moves.
            if(coverIndex != 0 ){
                String tempUrl = hostUrl[coverIndex];
                hostUrl[coverIndex] = hostUrl[0];
                hostUrl[0] = tempUrl;
            }


        return Arrays.copyOf(hostUrl, index);
    }

    /**
     * Photos with no task in the map count as finished; that covers URL-only photos and any photo
     * not yet passed through notifyDataSetChanged. A single task with isFinish false makes the
     * result false.
     */
    public boolean isImageUploadFinished() {
        for (LocalImageModel local : imageList) {
            FileUploadTask task = UploadTaskManager.mapUploadTask.get(local.getName());
            Log.i("log_ren", "upload task:" + local.getName() + "   isnull:" + (task == null));
            if (task != null) {
                if (task.isFinish == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Receives STATE_LIST_EMPTY. If it is never set, emptying the list sends no message.
     */
    public void setStateChangedHandler(Handler handler){
        this.mStateChangedHandler = handler;
    }
}
