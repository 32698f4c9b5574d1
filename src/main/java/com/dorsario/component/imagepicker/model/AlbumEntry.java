/*
 * Groups images under an album name, with an optional placeholder camera slot kept at index 0 that
 * getCount and getPhotos leave out. Images are added unsorted. sortImagesByTimeDesc orders them
 * newest first and makes the first one the cover, whose thumbnail getRecent returns.
 */
package com.dorsario.component.imagepicker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumEntry implements Serializable {
    public final String name;//相册名称
    public boolean isChecked;//是否是选中状态
    public ImageEntry coverImage;//文件夹显示的头像
    public final ArrayList<ImageEntry> imageList = new ArrayList<>();//相册所有图片的列表
    /**
     * Set once addCameraPhoto inserts the placeholder; getCount and getPhotos use it to skip index
     * 0.
     */
    private boolean mHasCamera;

    public AlbumEntry(String albumName) {
        this.name = albumName;
    }

    public void addPhoto(ImageEntry entry) {
        imageList.add(entry);
    }

    public void addCameraPhoto() {
        if (!mHasCamera) {
            // The placeholder has an empty path and is inserted only once, so repeated calls keep
            // a single slot at the front.
            imageList.add(0, new ImageEntry(""));
            mHasCamera = true;
        }
    }

    /**
     * 按照时间降序排列
     */
    public void sortImagesByTimeDesc() {
        // An empty list leaves coverImage unchanged, since get(0) would throw.
        if (imageList.size() == 0) {
            return;
        }

        Collections.sort(this.imageList, new Comparator<ImageEntry>() {
            @Override
            public int compare(ImageEntry lhs, ImageEntry rhs) {
                //按照从大到小排列
                return Long.compare(rhs.dateAdded, lhs.dateAdded);
            }
        });
        coverImage = imageList.get(0);
    }

    public int getCount() {
        // Example: a placeholder plus 5 images gives a list size of 6 and a count of 5.
        return mHasCamera ? imageList.size() - 1 : imageList.size();
    }

    public String getName() {
        return name;
    }

    public String getRecent() {
        return coverImage != null ? coverImage.getThumbnailPath() : "";
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<ImageEntry> getPhotos() {
        // subList is a view backed by imageList, so later changes to the album show through it.
        return mHasCamera ? imageList.subList(1, imageList.size()) : imageList;
    }

    public boolean hasCameraEntry() {
        return mHasCamera;
    }
}
