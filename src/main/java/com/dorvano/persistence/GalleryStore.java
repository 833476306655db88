/*
 * Keeps a process-wide, in-memory list of pictures behind static methods, so every caller and
 * every instance shares one list. Parcelling an instance writes that shared list, while creating
 * one from a parcel leaves the list untouched.
 */
package com.dorvano.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.data.RemoteCommandPicture;

import java.util.ArrayList;
import java.util.List;

public final class GalleryStore implements Parcelable {
    /**
     * Static and shared by all callers; getImages hands out copies, so only addImage and clear
     * change the list itself.
     */
    private static List<RemoteCommandPicture> mediaGallery = new ArrayList<RemoteCommandPicture>();

    protected GalleryStore(Parcel in) {
    }

    public static void addImage(RemoteCommandPicture picture) {
        if (picture == null) {
            return;
        }
        mediaGallery.add(picture);
    }

    public static ArrayList<RemoteCommandPicture> getImages() {
        return new ArrayList<RemoteCommandPicture>(mediaGallery);
    }

    public static void clear() {
        mediaGallery.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(mediaGallery);
    }

    public static final Creator<GalleryStore> CREATOR = new Creator<GalleryStore>() {
        @Override
        public GalleryStore createFromParcel(Parcel in) {
            return new GalleryStore(in);
        }

        @Override
        public GalleryStore[] newArray(int size) {
            return new GalleryStore[size];
        }
    };
}
