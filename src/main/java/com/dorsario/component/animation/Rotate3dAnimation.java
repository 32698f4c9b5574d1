package com.dorsario.component.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
public class Rotate3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final float density;
    private final boolean reverse;
    private Camera camera;

    /**
     * Creates a new 3D rotation on the Y axis. The animation is defined
     * by the supplied starting angle and ending angle, in degress, and the
     * center coordinates of the 3D object.
     *
     * @param context     The Android application environment.
     * @param fromDegrees The angle the animation is rotating from, in degrees.
     * @param toDegrees   The angle the animation is rotating to, in degrees.
     * @param centerX     The x center coordinate of the 3D object to rotate.
     * @param centerY     The y center coordinate of the 3D object to rotate.
     * @param depth       The depth of the 3D object.
     * @param reverse     If true, the third dimension is reversed.
     */
    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depth, boolean reverse) {
        // The density is used later to scale the matrix's perspective entries.
        density = context.getResources().getDisplayMetrics().density;

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation depends on this Camera, so initialize must run before the first
        // frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear sweep. For example, from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // With reverse, the depth grows from 0 to depth (moving away). Otherwise it shrinks from
        // depth to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        float[] values = new float[9];
        matrix.getValues(values); //获取数值

        // Dividing by density softens the perspective on dense screens. At density 3 these entries
        // become a third of their value.
        values[6] = values[6] / density; //number p4/p5控制图形的景深
        values[7] = values[7] / density; //number p4/p5控制图形的景深

        matrix.setValues(values);
        // The pre- and post-translate pair moves the pivot from the origin to (centerX, centerY).
        // Both are needed, in this order.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
