/*
 * Decodes captured JPEG bytes into a bitmap, rotates it 90 degrees and writes it as a full-quality
 * JPEG into a given directory, returning a file Uri. saveBytes feeds decodeAndSave, which calls
 * saveBitmap, which creates missing directories through ensureDirectory and closes the stream
 * through closeQuietly. The singleton holds no state.
 */
package com.dorsario.component.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

public class PictureSaver {
    private static PictureSaver instance = null;

    private PictureSaver() {
    }

    public static synchronized PictureSaver getInstance() {
        if (instance == null) {
            instance = new PictureSaver();
        }
        return instance;
    }

    public Uri saveBytes(byte[] bytes, String pictureDir, String pictureName) {
        Uri uri = decodeAndSave(bytes, pictureDir, pictureName);
        return uri;
    }

    public Uri decodeAndSave(byte[] pictureBytes, String pictureDir, String pictureName) {
        Bitmap pictureBitmap;
        final SoftReference exifBitmap;
        try {
            pictureBitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
            exifBitmap = new SoftReference(pictureBitmap);
            pictureBitmap = (Bitmap) exifBitmap.get();
            // A null bitmap here means the bytes could not be decoded, and the caller gets a null
            // Uri.
            if (pictureBitmap == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pictureBitmap = null;
        }

        Bitmap correctedBitmap;
        Uri pictureUri = null;
        try {
            Matrix matrix = new Matrix();
            // The fixed 90-degree turn with filtering produces a bitmap with width and height
            // swapped. Any failure here, including a missing decoded bitmap, returns null.
            matrix.setRotate(90);

            correctedBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return pictureUri;
        }
        pictureUri = saveBitmap(pictureDir, pictureName, correctedBitmap);
        // The rotated copy is recycled only after saveBitmap has finished compressing it.
        correctedBitmap.recycle();
        return pictureUri;
    }

    public Uri saveBitmap(String pictureDir, String pictureName, Bitmap correctedBitmap) {
        File picDir = new File(pictureDir);
        if (!picDir.exists()) {
            ensureDirectory(picDir);
        }
        // An existing file with the same name is overwritten.
        File picture = new File(picDir, pictureName);
        OutputStream o = null;
        try {
            o = new FileOutputStream(picture);
            correctedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(o);
        }
        return Uri.fromFile(picture);
    }

    /**
     * Creates parents first, because mkdir makes only one level. For /a/b/c where only /a exists,
     * it creates /a/b and then /a/b/c. The result reflects only the last mkdir.
     */
    public boolean ensureDirectory(File dir) {
        File parent = dir.getParentFile();
        if (parent != null && !parent.exists()) {
            ensureDirectory(parent);
        }
        return dir.mkdir();
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getPictureFileName() {
        return "cache_picture.jpg";
    }
}
