/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers.
 * onCreate initializes, in order, the preferences, Store, image loader, file paths, media URIs and
 * cache directory, then the chat SDK, cookies, AVOS and the main event controller. Most static
 * helpers read mContext, mPackageManager or mPackageName, so they only work after onCreate has
 * run. The current user Profile is cached in mCurrentUser; it is saved as JSON through Store and
 * loaded back from there, or else from a serialized file in the cache dir. The instance also
 * remembers one registered BaseActivity so that other code can finish it later.
 */
package com.jalsaria.cartier;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.utils.FD;
import com.jalsaria.cartier.utils.ViewUtils;
import com.example.horaceking.utils.JacksonUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class CartierApplication extends Application {

    /**
     * Set by initFilePath during onCreate and null before that; it ends in a separator, giving
     * <external storage>/Android/data/<package>/avatar/.
     */
    public static String TEMP_IMAGE_PATH;
    private static SharedPreferences mSharedPreferences;
    private static PackageManager mPackageManager;
    private static String mPackageName;

    // 初始化头像大小，缓存存放位置，分享的图片的路径
    public static int imageSize;
    /**
     * These three values are chosen together in onCreate, from external storage when it is mounted
     * and from internal storage otherwise.
     */
    public static String imgCacheDir;
    public static Uri MEDIA_CONTENT_URI;
    public static Uri THUMB_CONTENT_URI;

    /**
     * isCollected reads this list with contains, which is a linear scan by equals.
     */
    public static List<String> mCarCollectedIdList = new ArrayList<String>();
    /**
     * Assigned as the first step of onCreate; getContext, loadCurrentCustomer, isMe and
     * isActivityCurrentRunning dereference it.
     */
    private static CartierApplication mContext;

    /**
     * Null means no profile is loaded; loadCurrentCustomer fills it and saveCurrentCustomer
     * persists it.
     */
    public static Profile mCurrentUser;

    // 记录当前app界面正在运行的activity
    public BaseActivity lastActivity;

    private String RongIMSecret = "RONG_IM_SECRET_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("tinglog", "oncreate application");
        mContext = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Store.init(this);// 必须先初始化在调用如下三句
        mPackageManager = getPackageManager();
        initImageLoader(this);
        initFilePath();
        ViewUtils.init(this);
        mPackageName = this.getPackageName();

        // 初始化头像大小，缓存位置，分享的图片路径等
        if (Environment.getExternalStorageState().equals("mounted")) {
            imgCacheDir = Environment.getExternalStorageDirectory().toString();
            // 初始化图片浏览URI
            MEDIA_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            THUMB_CONTENT_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        }
        else {
            imgCacheDir = this.getApplicationContext().getFilesDir().getPath();
            // 初始化图片浏览URI
            MEDIA_CONTENT_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            THUMB_CONTENT_URI = MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;
        }
        // Runs after the storage choice above, though it creates FD.FILE_PATH and does not use
        // imgCacheDir.
        initCacheDir();

        this.getApplicationContext().getFilesDir().getPath();

        // 初始化融云SDK
        RongIM.init(this);

        // The sync manager instance is created before CookieManager is configured; a failure to
        // enable cookies is only printed and startup continues.
        CookieSyncManager.createInstance(this);
        // 初始化保证cookie储存
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AVOSUtils.initAVOS(this);
        // Clears leftover temp-image entries on every start, before the event controller is
        // created as the last step.
        removeTempFromPref();
        MainContext.initial(this);
    }

    /**
     * mkdir creates only the final path segment, so nothing is created if a parent is missing, and
     * its boolean result is ignored.
     */
    public static void initCacheDir()
    {
        File cacheDir = new File(FD.FILE_PATH);

        if (!cacheDir.exists())
            cacheDir.mkdir();
    }

    /**
     * Matches this process's pid against the running app processes and returns that entry's name,
     * or null when no pid matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Images are cached on disk and in memory, with sell_car_tab shown while loading and on
     * failure. Threads run at priority NORM_PRIORITY - 2 = 3. The disk cache holds 50 * 1024 *
     * 1024 = 52,428,800 bytes under MD5 file names, and the memory LRU holds 5,242,880 bytes. LIFO
     * order loads the most recently requested image first.
     */
    private static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        L.disableLogging();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.sell_car_tab)
                .showImageOnFail(R.drawable.sell_car_tab)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).defaultDisplayImageOptions(options)
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new LruMemoryCache(5 * 1024 * 1024)).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * With no current user this returns without writing, so the earlier stored JSON stays under
     * "user_profile".
     */
    public static void saveCurrentCustomer() {
        if (mCurrentUser != null) {
            String u = JacksonUtil.obj2Json(mCurrentUser);
            Store.saveSharedPreferenceString("user_profile", u);
        }
    }

    /**
     * The JSON in Store under "user_profile" comes first. Only when it is empty does this read the
     * Java-serialized Profile from <cacheDir>/CurrentUser, and it returns null if that file does
     * not exist.
     */
    public static Profile loadCurrentCustomer() {
        String userProfileString = Store.getSharedPreferenceString("user_profile");
        if (TextUtils.isEmpty(userProfileString)) {
            File cuser = new File(mContext.getCacheDir() + "/CurrentUser");
            if (!cuser.exists()) {
                return null;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mContext.getCacheDir() + "/CurrentUser");
                ObjectInputStream ois = new ObjectInputStream(fis);
                // On any read or class failure the error is printed and mCurrentUser keeps its
                // previous value, which is then returned.
                mCurrentUser = (Profile) ois.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mCurrentUser = JacksonUtil.json2Obj(userProfileString, Profile.class);
        }

        // The returned value is the shared static field, so this call also replaces the cached
        // user.
        return mCurrentUser;
    }

    private void initFilePath() {
        TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android"
                + File.separator + "data" + File.separator + this.getPackageName() + File.separator
                + "avatar" + File.separator;
    }

    /**
     * Returns {versionCode as text, versionName}; if the package is not found, both entries stay
     * null.
     */
    public static String[] getVersionInfo() {
        String[] version = new String[2];
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(mPackageName, 0);
            version[0] = String.valueOf(packageInfo.versionCode);
            version[1] = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isCollected(String id) {
        return mCarCollectedIdList.contains(id);
    }

    /**
     * This loads the stored profile lazily when none is cached. With no stored profile, no id is
     * the current user's.
     */
    public static boolean isMe(String id) {
        if (mCurrentUser == null) {
            CartierApplication.loadCurrentCustomer();
        }
        // A profile whose id differs from the argument, or that cannot be loaded, gives false.
        return mCurrentUser != null && mCurrentUser.getId().equals(id);
    }

    private void removeTempFromPref()
    {
        SharedPreferences sp = getSharedPreferences("myApp", Context.MODE_PRIVATE);
        // commit writes synchronously and its result is ignored.
        sp.edit().remove("pref_temp_images").commit();
    }

    /**
     * 判断当前是否处于指定activity的方法
     * 
     * @return true 当前正处于指定activity false 不处于
     */
    public static boolean isActivityCurrentRunning(String className) {
        // Compares className with the full class name of the top activity in the most recent task,
        // which is get(0) of a one-task list.
        boolean isRunning = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        if (runningTaskInfo != null) {
            isRunning = TextUtils.equals(runningTaskInfo.topActivity.getClassName(), className);
        }
        return isRunning;
    }

    /** 保存当前活动的activity */
    public void registActivity(BaseActivity activity) {
        // Only one activity is kept; a later registration replaces the earlier one.
        lastActivity = activity;
    }

    /** 删除当前保存的activity */
    public void removeActivity() {
        lastActivity = null;
    }

    /** 用于关闭之前的activity */
    public void finishActivity() {
        // finish does not clear lastActivity; removeActivity must be called to drop the reference.
        if (lastActivity != null) {
            lastActivity.finish();
        }
    }

}
