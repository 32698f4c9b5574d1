package com.dorsario.component.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.dorsario.component.imagepicker.ui.PhotoBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image with the avatar picker (cropped square) or take one with the camera,
 * copies it into the ImageChooserConfig folder and makes a scaled copy (at most 640 px on the long
 * side), then reports it to the ImageChooserListener.
 */
public class ImageChooserManager {
    /**
     * choose type: pick an existing image.
     */
    public static final int TYPE_PICK_PICTURE = 1;
    /**
     * choose type: take a photo.
     */
    public static final int TYPE_CAPTURE_PICTURE = 2;

    private static final int THUMBNAIL_SIZE = 640;

    private final Fragment fragment;
    private final int requestCode;
    private final boolean createThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Fragment fragment, int requestCode) {
        this(fragment, requestCode, true);
    }

    public ImageChooserManager(Fragment fragment, int requestCode, boolean createThumbnails) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.createThumbnails = createThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * The file a capture was written to, for a manager rebuilt after the activity was recreated.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Opens the avatar picker (TYPE_PICK_PICTURE: PhotoBrowserActivity, which crops) or the camera
     * (TYPE_CAPTURE_PICTURE). Returns the file the photo will be written to.
     */
    public String choose(int type) throws IOException {
        Intent intent;
        if (type == TYPE_CAPTURE_PICTURE) {
            File file = new File(folder(), "capture_" + System.currentTimeMillis() + ".jpg");
            filePath = file.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the file through a granted content URI, as it can't open a
            // plain file path in this app's folders.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getActivity(),
                    fragment.getActivity().getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // The app's own avatar picker (album grid and camera), which crops the photo square
            // into this file and returns its path in "croper".
            File file = new File(folder(), "avatar_" + System.currentTimeMillis() + ".jpg");
            filePath = file.getAbsolutePath();
            intent = new Intent(fragment.getActivity(), PhotoBrowserActivity.class);
            intent.putExtra("output", filePath);
        }
        fragment.startActivityForResult(intent, requestCode);
        return filePath;
    }

    /**
     * Handles the chooser's result on a background thread; other request codes are ignored.
     */
    public void handleResult(int resultRequestCode, final Intent data) {
        if (resultRequestCode != requestCode) {
            return;
        }
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(() -> process(context, data), "image-chooser").start();
    }

    private void process(Context context, Intent data) {
        try {
            File original;
            if (data != null && data.getStringExtra("croper") != null) {
                original = new File(data.getStringExtra("croper"));
            } else if (data != null && data.getData() != null) {
                original = copy(context, data.getData());
            } else if (filePath != null && new File(filePath).isFile()) {
                original = new File(filePath);
            } else {
                fail("No image was returned");
                return;
            }
            if (!createThumbnails) {
                String path = original.getAbsolutePath();
                if (listener != null) {
                    listener.onImageChosen(new ChosenImage(path), true);
                }
                return;
            }
            String thumbnail = scale(original, THUMBNAIL_SIZE, "_thumb");
            if (listener != null) {
                listener.onImageChosen(new ChosenImage(thumbnail), false);
            }
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }

    private void fail(String reason) {
        if (listener != null) {
            listener.onError(reason);
        }
    }

    private File folder() throws IOException {
        String path = ImageChooserConfig.getFolderPath();
        File dir = path != null ? new File(path) : fragment.getActivity().getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    private File copy(Context context, Uri uri) throws IOException {
        File target = new File(folder(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    /**
     * A JPEG copy of the image whose long side is at most maxSize px (the original's path when it
     * is already that small).
     */
    private String scale(File original, int maxSize, String suffix) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide <= 0) {
            throw new IOException("Not an image: " + original);
        }
        if (longSide <= maxSize) {
            return original.getAbsolutePath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Integer.highestOneBit(longSide / maxSize);
        Bitmap sampled = BitmapFactory.decodeFile(original.getAbsolutePath(), options);
        if (sampled == null) {
            throw new IOException("Cannot decode " + original);
        }
        float ratio = maxSize / (float) Math.max(sampled.getWidth(), sampled.getHeight());
        Bitmap scaled = ratio < 1f ? Bitmap.createScaledBitmap(sampled, Math.round(sampled.getWidth() * ratio),
                Math.round(sampled.getHeight() * ratio), true) : sampled;
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + suffix + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target.getAbsolutePath();
    }
}
