/*
 * Describes one image by path, id and timestamp, plus mutable selection, video and thumbnail
 * state. Entries come from a MediaStore cursor row or a file Uri through ImageEntryBuilder, or
 * straight from a path. Equality and hashing use only the path, so two entries for the same file
 * match in collections whatever their id or check state.
 */
package com.dorsario.component.imagepicker.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageEntry implements Serializable {
    public final int imageId; //图片id，当为-1时表示没有id
    private final String path; //图片路径
    public final long dateAdded; // 图片时间
    public boolean isCheck = false;
    public boolean isVideo = false;
    private String thumbnailPath;

    public ImageEntry(final ImageEntryBuilder builder) {
        this.path = builder.path;
        this.imageId = builder.imageId;
        this.dateAdded = builder.dateAdded;
    }

    public ImageEntry(String path) {
        this.path = path;
        this.imageId = -1;
        // Path-built entries get the current time in milliseconds as their timestamp.
        this.dateAdded = System.currentTimeMillis();
    }

    public static ImageEntry from(Cursor cursor) {
        return ImageEntryBuilder.fromCursor(cursor).build();
    }

    public static ImageEntry from(Uri uri) {
        return ImageEntryBuilder.fromUri(uri).build();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageEntry)) return false;
        ImageEntry data = (ImageEntry) obj;
        return data.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public boolean isChecked() {
        return isCheck;
    }

    public void setChecked(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        // Falls back to the full path when no thumbnail has been set, so callers get the original
        // image to load instead.
        return thumbnailPath != null ? thumbnailPath : path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "ImageEntry{" +
                "path='" + path + '\'' +
                '}';
    }

    public static class ImageEntryBuilder {
        /**
         * Shared by all builders: each fromUri call takes the current value and then decrements
         * it, giving ids -1, -2, -3 and so on.
         */
        static int nextId = -1;
        private final String path;
        private int imageId;
        private long dateAdded;

        public ImageEntryBuilder(String path) {
            this.path = path;
        }

        public static ImageEntryBuilder fromUri(Uri file) {
            return new ImageEntryBuilder(file.getPath()).setImageId(nextId--);
        }

        public static ImageEntryBuilder fromCursor(Cursor cursor) {
            // Columns are looked up by name on each call, so the cursor must hold the data, id and
            // modified-date columns and be positioned on a row.
            int dataColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dateColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

            int id = cursor.getInt(idColumnIdx);
            String path = cursor.getString(dataColumnIdx);
            // The modified-date column is stored as dateAdded, which is the key AlbumEntry sorts
            // by.
            long date_added = cursor.getLong(dateColumnIdx);
            return new ImageEntryBuilder(path)
                    .setImageId(id)
                    .setDateAdded(date_added);
        }

        public ImageEntryBuilder setImageId(int imageId) {
            this.imageId = imageId;
            return this;
        }

        public ImageEntryBuilder setDateAdded(long dateAdded) {
            this.dateAdded = dateAdded;
            return this;
        }

        public ImageEntry build() {
            return new ImageEntry(this);
        }
    }
}
