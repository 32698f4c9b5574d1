// Stand-in for BlurDialogFragment (fr.tvbarthel.blurdialogfragment:lib, the app's modified copy that
// extends the support DialogFragment; not served by any registry). While the dialog shows, a blurred
// picture of the activity lies over the activity's window under it: the window is drawn at
// 1/getDownScaleFactor() size, blurred with getBlurRadius(), and removed again on dismiss. The hooks
// keep the library's names; getTopOffset() is the copy's extra one, the top padding of the dialog's
// content.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class BlurDialogFragment extends DialogFragment {
    private static final String TAG = "BlurDialogFragment";

    private ImageView blurredView;

    protected boolean isDebugEnable() {
        return false;
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected float getDownScaleFactor() {
        return 4.0f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected int getTopOffset() {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (!isDimmingEnable()) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            View content = getDialog().findViewById(android.R.id.content);
            if (content != null) {
                content.setPadding(content.getPaddingLeft(), getTopOffset(), content.getPaddingRight(),
                        content.getPaddingBottom());
            }
        }
        if (blurredView == null) {
            addBlurredView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeBlurredView();
    }

    @Override
    public void onDestroyView() {
        removeBlurredView();
        super.onDestroyView();
    }

    private void addBlurredView() {
        Activity activity = getActivity();
        if (activity == null || !(activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        float factor = Math.max(1f, getDownScaleFactor());
        int width = (int) (decor.getWidth() / factor);
        int height = (int) (decor.getHeight() / factor);
        if (width <= 0 || height <= 0) {
            return;
        }
        long start = System.currentTimeMillis();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.scale(1f / factor, 1f / factor);
        decor.draw(canvas);
        blur(picture, getBlurRadius());
        blurredView = new ImageView(activity);
        blurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredView.setImageBitmap(picture);
        decor.addView(blurredView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (isDebugEnable()) {
            Log.d(TAG, "blurred " + width + "x" + height + " (factor " + factor + ", radius " + getBlurRadius()
                    + ") in " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    private void removeBlurredView() {
        if (blurredView != null && blurredView.getParent() instanceof ViewGroup) {
            ((ViewGroup) blurredView.getParent()).removeView(blurredView);
        }
        blurredView = null;
    }

    /** Three box-blur passes each way over the bitmap's pixels, which approach a Gaussian blur. */
    private static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(px, w, h, r, true);
            boxBlur(px, w, h, r, false);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int[] line = new int[len];
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = horizontal ? l * w : l;
            for (int i = 0; i < len; i++) {
                line[i] = px[base + i * step];
            }
            long a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int c = line[Math.min(len - 1, Math.max(0, k))];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                px[base + i * step] = (int) (a / div) << 24 | (int) (red / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
                int out = line[Math.max(0, i - r)];
                int in = line[Math.min(len - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
