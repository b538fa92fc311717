/*
 * Pairs a captured photo's local file path with its thumbnail bitmap and makes the pair Parcelable
 * so it can travel in a Bundle or Intent. Instances come from createThumbnail or from CREATOR when
 * a parcel is read. Equality is decided by path alone.
 */
package com.example.horaceking.camera.simpleCamera;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MyThumbnail implements Parcelable {
    private MyThumbnail() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: path first, then bitmap. Changing
     * one side without the other corrupts the read.
     */
    private MyThumbnail(Parcel in) {
        localPath = in.readString();

        thumbnail = in.readParcelable(null);
    }

    private MyThumbnail(String path, Bitmap thumbnail) {
        localPath = path;
        this.thumbnail = thumbnail;
    }

    public static MyThumbnail createThumbnail(String path, Bitmap bitmap) {
        return new MyThumbnail(path, bitmap);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MyThumbnail)) {
            return false;
        }
        // Equality depends only on localPath, so two thumbnails with different bitmaps but the
        // same file count as equal. The argument's path must be non-null, or this call throws.
        return ((MyThumbnail) obj).getLocalPath().equals(this.getLocalPath());
    }

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    private Bitmap thumbnail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        // The bitmap is written as a nested Parcelable after the string. This order must match the
        // reading constructor.
        dest.writeParcelable(thumbnail, flags);
    }

    public static final Creator<MyThumbnail> CREATOR = new Creator<MyThumbnail>() {
        @Override
        public MyThumbnail createFromParcel(Parcel in) {
            return new MyThumbnail(in);
        }

        @Override
        public MyThumbnail[] newArray(int size) {

            return new MyThumbnail[size];
        }
    };
}
