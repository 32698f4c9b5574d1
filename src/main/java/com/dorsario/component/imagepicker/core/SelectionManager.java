/*
 * Holds the picker's shared state in one process-wide instance: the chosen images, the list the
 * preview pages through, and the album loader. getInstance keeps only the application context, so
 * the instance can outlive any one screen. After release, the next getInstance starts with an
 * empty selection and maxCount 10. loadAlbums reads the media store on a worker thread and hands
 * the albums to the AlbumLoadCallback on the main thread. The lists are returned as they are, not
 * copied, so a caller that changes them changes the shared state.
 */
package com.dorsario.component.imagepicker.core;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dorsario.component.imagepicker.model.AlbumEntry;
import com.dorsario.component.imagepicker.model.ImageEntry;
import com.dorsario.component.imagepicker.model.PickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the picker screens: the chosen images (at most maxCount), the list the preview
 * pages through, and the albums read from the media store. One instance lives from getInstance
 * until release.
 */
public class SelectionManager {
    /**
     * Created lazily by getInstance and cleared by release. Both methods are synchronized on the
     * class, so two threads cannot create two instances.
     */
    private static SelectionManager instance;

    private final Context context;
    /**
     * addSelection keeps this list free of duplicates, in the order images were chosen.
     * getSelectedImages hands out the list itself, though, so callers can change it directly.
     */
    private final ArrayList<ImageEntry> selectedImages = new ArrayList<>();
    private List<ImageEntry> previewImages = new ArrayList<>();
    /**
     * The limit addSelection checks against. Lowering it does not trim images that are already
     * chosen.
     */
    private int maxCount = 10;
    private AlbumLoadCallback albumLoadCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SelectionManager(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the
        // instance.
        this.context = context.getApplicationContext();
    }

    public static synchronized SelectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SelectionManager(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance and its selection.
     */
    public static synchronized void release() {
        if (instance != null) {
            // The callback is cleared first, so a loadAlbums still running finds it null when its
            // result is posted and delivers nothing.
            instance.albumLoadCallback = null;
            instance = null;
        }
    }

    public void setAlbumLoadCallback(AlbumLoadCallback callback) {
        this.albumLoadCallback = callback;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<ImageEntry> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Adds image unless it is already chosen; returns false when maxCount images are chosen.
     */
    public boolean addSelection(ImageEntry image) {
        // Re-adding a chosen image reports success without growing the list, so a full selection
        // still accepts an image already in it. With maxCount 2 and A and B chosen,
        // addSelection(A) returns true and addSelection(C) returns false.
        if (selectedImages.contains(image)) {
            return true;
        }
        if (selectedImages.size() >= maxCount) {
            return false;
        }
        selectedImages.add(image);
        return true;
    }

    public void setPreviewImages(List<ImageEntry> images) {
        // null becomes an empty list, so getPreviewImages never returns null. A non-null list is
        // kept as given, not copied.
        this.previewImages = images != null ? images : new ArrayList<ImageEntry>();
    }

    public List<ImageEntry> getPreviewImages() {
        return previewImages;
    }

    /**
     * Reads the device's images on a background thread, newest first, and groups them by folder.
     * The first album, "all", holds every image. The result goes to the AlbumLoadCallback.
     */
    public void loadAlbums(final PickerConfig config) {
        // The query walks every image row, so it runs off the main thread. Each call starts a new
        // thread, so two calls can deliver their results in either order.
        new Thread(() -> {
            final List<AlbumEntry> albums = queryAlbums();
            // Posting to the main looper lets the callback touch views. The callback field is read
            // when the post runs, so a callback set or cleared in the meantime is the one used.
            mainHandler.post(() -> {
                if (albumLoadCallback != null) {
                    albumLoadCallback.onAlbumsLoaded(albums);
                }
            });
        }, "album-loader").start();
    }

    private List<AlbumEntry> queryAlbums() {
        // Built before the loop and filled alongside the folders, so it gets every row that has a
        // path.
        AlbumEntry all = new AlbumEntry(context.getString(com.dorsario.lock.lite.R.string.photo_album_all));
        // LinkedHashMap keeps folders in the order they are first met. Because rows come newest
        // first, a folder's position follows its newest image.
        Map<String, AlbumEntry> byFolder = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // query can return null; then the loop never runs and only the empty all album is
            // returned.
            while (cursor != null && cursor.moveToNext()) {
                ImageEntry entry = ImageEntry.from(cursor);
                String path = entry.getPath();
                // Rows without a path are left out of every album, including all.
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // A path with no parent directory goes into an album named by the empty string.
                String folder = parent != null ? parent.getName() : "";
                AlbumEntry album = byFolder.get(folder);
                if (album == null) {
                    album = new AlbumEntry(folder);
                    byFolder.put(folder, album);
                }
                album.addPhoto(entry);
                all.addPhoto(entry);
            }
        } catch (SecurityException e) {
            // Without storage permission there are no albums; the picker asks again when granted.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // all always comes first, so the list is never empty. With no permission or no images it
        // holds just the empty all album.
        List<AlbumEntry> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(byFolder.values());
        // Sorting runs after grouping, over all as well as each folder.
        for (AlbumEntry album : albums) {
            album.sortImagesByTimeDesc();
        }
        return albums;
    }
}
