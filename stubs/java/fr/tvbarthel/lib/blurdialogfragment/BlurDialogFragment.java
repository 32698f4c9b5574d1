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

import jp.wasabeef.glide.transformations.BlurTransformation;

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
            // Here the picture is drawn and blurred at once on the main thread inside onStart. The
            // published library's engine does this in an AsyncTask and fades the view in.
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
            BlurTransformation.boxBlur(px, w, h, r, true);
            BlurTransformation.boxBlur(px, w, h, r, false);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
