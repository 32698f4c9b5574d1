/*
 * Holds one cell of the gesture grid: its pixel bounds, a center derived from them, its index, a
 * state and the ImageView that shows it. After construction only setState changes anything, and it
 * switches the image's drawable and tint to match the state. equals and hashCode compare the
 * bounds and the image only, so two points for the same cell and view are equal whatever their
 * state or index.
 */
package com.dorsario.lock.setting.securitysetting.gesture.point;

import android.widget.ImageView;

import com.dorsario.lock.lite.R;

public class GesturePoint {

    /**
     * left x of the grid.
     */
    private int leftX;

    /**
     * right x of the grid.
     */
    private int rightX;

    /**
     * top y of the grid.
     */
    private int topY;

    /**
     * bottom y of the grid.
     */
    private int bottomY;

    /**
     * center x point.
     */
    private int centerX;

    /**
     * center y point.
     */
    private int centerY;

    /**
     * state of the grid.
     */
    private int state;

    /**
     * index of the point in the grid.
     */
    private int index;

    /**
     * image view showing the state of the point.
     */
    private ImageView image;

    public GesturePoint(int leftX, int rightX, int topY, int bottomY,
                           ImageView image, int index) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        // Integer division rounds down. Example: leftX 0 and rightX 101 give centerX 50.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        this.index = index;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // States 0 and 1 set their drawable and the common_color filter. State 2 sets only its
        // drawable, so it keeps any filter an earlier state applied. Any other value is stored
        // without touching the image.
        switch (this.state) {
            case 0:
                image.setImageResource(R.drawable.bg_gesture_preview_air_will);
                image.setColorFilter(image.getResources().getColor(R.color.common_color));
                break;
            case 1:
                image.setImageResource(R.drawable.bg_gesture_preview_real_will);
                image.setColorFilter(image.getResources().getColor(R.color.common_color));
                break;

            case 2:
                image.setImageResource(R.drawable.bg_gesture_preview_error_will);
                break;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal points get equal hashes. The center is
        // left out because it follows from the bounds.
        final int prime = 31;
        int result = 1;
        result = prime * result + bottomY;
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        result = prime * result + leftX;
        result = prime * result + rightX;
        result = prime * result + topY;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GesturePoint other = (GesturePoint) obj;
        if (bottomY != other.bottomY)
            return false;
        if (image == null) {
            if (other.image != null)
                return false;
        } else if (!image.equals(other.image))
            return false;
        if (leftX != other.leftX)
            return false;
        if (rightX != other.rightX)
            return false;
        if (topY != other.topY)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The text shows only the four bounds. Center, state, index and image are omitted.
        return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY="
                +
                topY + ", bottomY=" + bottomY + "]";
    }

}
