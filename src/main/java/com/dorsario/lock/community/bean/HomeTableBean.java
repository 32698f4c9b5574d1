/*
 * Holds the styling for one home-tab entry. Gson fills the image URLs, the text colors and the
 * button color from JSON. The transient fields hold bitmaps, drawables and indexes that are set at
 * runtime, and both Gson and the Parcel skip them. getTextColorStateList and
 * getIconDrawableStateList turn this data into selected and unselected resources, and
 * getButtonColor and getHaloColor derive colors for the button. Every color string must pass
 * isQualifiedColor before it reaches Color.parseColor; a color that fails falls back to an app or
 * HaloButton default.
 */
package com.dorsario.lock.community.bean;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;

public class HomeTableBean implements Parcelable {

    /**
     * 列表图片
     */
    @SerializedName("Image")
    public String image;
    /**
     * 列表激活图片
     */
    @SerializedName("ImageActive")
    public String imageActive;
    /**
     * 列表未激活文字颜色
     */
    @SerializedName("TextColor")
    public String textColor;
    /**
     * 列表激活文字颜色
     */
    @SerializedName("TextColorActive")
    public String textColorActive;

    @SerializedName("Color")
    public String buttonColor;

    /**
     * Has no SerializedName, so Gson matches it by its field name. It stays 1.0 when the JSON
     * omits it, and it is carried through the Parcel.
     */
    public float imageSizeScale = 1.0f;


    /* 运营配置信息 */
    public transient Bitmap iconBitmap;
    public transient Bitmap iconBitmapActive;
    public transient Drawable iconDrawable;
    public transient Drawable iconDrawableActive;
    /**
     * getHaloColor writes this on each call, so it holds the last halo color string derived from
     * buttonColor.
     */
    public transient String haloColor;
    public transient int iconId;

    public transient int index;
    public transient int defaultIconId;
    public transient int defaultActiveIconId;
    public transient int activeIndex;

    public HomeTableBean() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The transient fields are
     * not parcelled, so a restored copy has no bitmaps, drawables or indexes.
     */
    protected HomeTableBean(Parcel in) {
        image = in.readString();
        imageActive = in.readString();
        textColor = in.readString();
        textColorActive = in.readString();
        buttonColor = in.readString();
        imageSizeScale = in.readFloat();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(imageActive);
        dest.writeString(textColor);
        dest.writeString(textColorActive);
        dest.writeString(buttonColor);
        dest.writeFloat(imageSizeScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuffer s = new StringBuffer();
        s.append(" image = ");
        s.append(image);
        s.append(" imageActive = ");
        s.append(imageActive);
        s.append(" textColor = ");
        s.append(textColor);
        s.append(" textColorActive = ");
        s.append(textColorActive);
        return s.toString();
    }

    /**
     * 是否修改了字体的颜色
     */
    public boolean isTextColorChange() {
        return isQualifiedColor(textColor) && isQualifiedColor(textColorActive);
    }

    /**
     * 此处修改，是指默认下载回来的iconImageBitMap 必须对应两个，否则看作是没改
     */
    public boolean isIconDrawableChange() {
        return iconBitmap != null && iconBitmapActive != null;
    }


    /**
     * True when either a complete bitmap pair or a complete drawable pair is present. One bitmap
     * plus one drawable does not count.
     */
    public boolean hasEffectiveIcons() {
        return (iconBitmap != null && iconBitmapActive != null)
                || (iconDrawable != null && iconDrawableActive != null);
    }

    public static final Parcelable.Creator<HomeTableBean> CREATOR = new Parcelable.Creator<HomeTableBean>() {
        @Override
        public HomeTableBean createFromParcel(Parcel source) {
            return new HomeTableBean(source);
        }

        @Override
        public HomeTableBean[] newArray(int size) {
            return new HomeTableBean[size];
        }
    };

    /**
     * Starts from the app's dark and accent colors and replaces them only when both text color
     * strings qualify, so one malformed value keeps both defaults.
     */
    public ColorStateList getTextColorStateList(Context context) {
        int unSelectedColor = context.getResources().getColor(R.color.common_dark);
        int selectedColor = context.getResources().getColor(R.color.common_color);
        if (isTextColorChange()) {
            unSelectedColor = Color.parseColor(textColor);
            selectedColor = Color.parseColor(textColorActive);
        }
        // ColorStateList uses the first entry whose states match, so the selected entry must come
        // before the empty catch-all set. Swapped, the catch-all would match every state.
        int[] colors = {selectedColor, unSelectedColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);

        return colorList;
    }

    public StateListDrawable getIconDrawableStateList() {
        StateListDrawable iconStateListDrawable = new StateListDrawable();
        // When both downloaded bitmaps exist, they overwrite the drawable fields; otherwise the
        // drawables already set are used as they are.
        if (isIconDrawableChange()) {
            iconDrawable = new BitmapDrawable(iconBitmap);
            iconDrawableActive = new BitmapDrawable(iconBitmapActive);
        }
        // Uses the same first-match order as the text colors: the selected state is added before
        // the empty default.
        iconStateListDrawable.addState(new int[]{android.R.attr.state_selected}, iconDrawableActive);
        iconStateListDrawable.addState(new int[]{}, iconDrawable);
        return iconStateListDrawable;
    }


    /**
     * 检查是否是合理的颜色，长度为6或者8，r，g，b，alpha
     */
    public boolean isQualifiedColor(String color) {
        // Checks only the leading '#' and a total length of 7 (#RRGGBB) or 9 (#AARRGGBB), not the
        // hex digits themselves.
        return !TextUtils.isEmpty(color) && (color.length() == 7 || color.length() == 9) && color.charAt(0) == '#';
    }

    public int getButtonColor() {
        // Parses buttonColor when it qualifies; otherwise returns HaloButton's default color.
        if (isQualifiedColor(buttonColor)) {
            return Color.parseColor(buttonColor);
        } else {
            return HaloButton.getDefaultButtonColor();
        }
    }

    public int getHaloColor() {
        // Derives the halo at alpha 0x33 (51 of 255). "#80FF8800" keeps its last six digits and
        // becomes "#33FF8800", while "#FF8800" gets "33" inserted after the '#' and gives the same
        // result.
        if (isQualifiedColor(buttonColor)) {
            if (buttonColor.length() == 9) {
                // 已带透明度的颜色，替换透明度为 33
                haloColor = "#33" + buttonColor.substring(3);
            } else {
                haloColor = new StringBuilder(buttonColor).insert(buttonColor.indexOf("#") + 1, "33").toString();
            }
            return Color.parseColor(haloColor);
        } else {
            return HaloButton.getDefaultHaloColor();
        }
    }

    public int getDefaultIconDrawableId() {
        // Returns iconId rather than defaultIconId.
        return iconId;
    }

    public String getImageUrl() {
        // A null URL becomes an empty string; getImageActiveUrl does the same for the active
        // image.
        return image == null ? "" : image;
    }

    public String getImageActiveUrl() {
        return imageActive == null ? "" : imageActive;
    }
}
