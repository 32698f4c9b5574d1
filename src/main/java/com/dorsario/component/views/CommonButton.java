/*
 * A Button that builds its background from styled attributes. A supplied selector drawable is used
 * as it is; otherwise a StateListDrawable is made from the radius, stroke and fill colours through
 * DrawableUtils. onDraw moves the canvas so that a left or right icon and the text are centred
 * together.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import com.dorsario.component.AppResources;
import com.dorsario.component.helper.DrawableUtils;

/**
 * 封装了默认共通的功能：
 * <ol>
 * <li/>如果想自定义背景，则需要自行实现click_selector，在布局的xml中使用button_click_selector属性指定是哪个背景资源，
 * 这时其余的属性，如button_radius都会无效
 * <li/>否则根据button_radius、stroke和solid色值等属性生成各状态的背景
 * <li/>如果设置了drawableLeft或drawableRight，图标会和文字一起水平居中显示
 * </ol>
 */
public class CommonButton extends Button {

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray is recycled at the end of the constructor, after both branches.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, AppResources.styleable.CommonButtonAttrs, defStyle, 0);

        Drawable customClick = arr.getDrawable(AppResources.styleable.CommonButtonAttrs_button_click_selector);

        // A custom selector skips all the other button attributes, which are then never read.
        if (customClick != null) {
            setBackgroundDrawable(customClick);
        } else {
            //get radius
            int radius = arr.getDimensionPixelSize(AppResources.styleable.CommonButtonAttrs_button_radius,
                    0);

            //get solid enable and unenable
            int enableColor = arr.getColor(AppResources.styleable.CommonButtonAttrs_button_enable_solid_color, Color.WHITE);

            int unenableColor = arr.getColor(AppResources.styleable.CommonButtonAttrs_button_unenable_solid_color, Color.WHITE);

            //get stroke
            int stroke = arr.getColor(AppResources.styleable.CommonButtonAttrs_button_stroke_color, Color.WHITE);

            int defaultPressed = arr.getColor(AppResources.styleable.CommonButtonAttrs_button_press_color, Color.WHITE);

            //get stroke width
            int strokeWidth = arr.getDimensionPixelSize(AppResources.styleable.CommonButtonAttrs_button_stroke_width, 0);

            // White stands for an unset pressed colour, so an explicit white pressed colour is
            // also replaced by a darkened enable colour.
            if (defaultPressed == Color.WHITE) {
                defaultPressed = DrawableUtils.darkenColor(enableColor, 0.6f);
            }

            StateListDrawable d = createStateDrawable(enableColor, unenableColor,
                    defaultPressed, stroke, strokeWidth, radius);

            setBackgroundDrawable(d);
        }
        arr.recycle();
    }

    /**
     * 创建drawable对象，state为控件的状态，其余参数含义见DrawableUtils.createButtonDrawable中的含义
     */
    @SuppressWarnings("deprecation")
    private StateListDrawable createStateDrawable(final int enableColor,
                                                  final int unenableColor,
                                                  final int defaultPressed,
                                                  final int stroke,
                                                  final int strokeWidth,
                                                  final int radius) {
        // StateListDrawable uses the first entry that matches, so the disabled entry comes first
        // and a pressed disabled button shows the disabled colour; the enabled entry comes last as
        // the fallback.
        StateListDrawable d = new StateListDrawable();

        //unenable state
        d.addState(new int[]{-android.R.attr.state_enabled},
                DrawableUtils.createButtonDrawable(unenableColor, stroke, strokeWidth, radius));

        //selected state
        d.addState(new int[]{android.R.attr.state_selected},
                DrawableUtils.createButtonDrawable(defaultPressed, stroke, strokeWidth, radius));

        //pressed
        d.addState(new int[]{android.R.attr.state_pressed},
                DrawableUtils.createButtonDrawable(defaultPressed, stroke, strokeWidth, radius));

        //focused
        d.addState(new int[]{android.R.attr.state_focused},
                DrawableUtils.createButtonDrawable(defaultPressed, stroke, strokeWidth, radius));

        //default enable state
        d.addState(new int[]{android.R.attr.state_enabled},
                DrawableUtils.createButtonDrawable(enableColor, stroke, strokeWidth, radius));

        return d;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //如果有icon
        Drawable[] drawable = getCompoundDrawables();
        if (drawable != null) {
            final Drawable left = drawable[0];
            final Drawable right = drawable[2];

            if (left != null || right != null) {
                //文字的宽度
                final String text = getText().toString();
                float textWidth = getPaint().measureText(text);
                //水平方向的padding
                int padding = getCompoundDrawablePadding();
                //图标的宽度
                int iconWidth = 0;
                // Only one icon width is counted; when both sides have icons, the left one's width
                // is used.
                if (left != null) {
                    iconWidth = left.getIntrinsicWidth();
                } else if (right != null) {
                    iconWidth = right.getIntrinsicWidth();
                }

                //整个drawable的宽度，注意还有按钮左右的padding
                float itemWidth = getPaddingLeft() + getPaddingRight();
                itemWidth += (textWidth + iconWidth + padding);

                //平移布局
                float translateWidth = (getWidth() - itemWidth) / 2.0f;
                // The canvas moves right by that amount for a left icon and left for a right-only
                // icon; a negative shift (content wider than the view) reverses the direction.
                canvas.translate(left != null ? translateWidth : -translateWidth, 0);
            }
        }
        // The superclass draws the text and icons onto the moved canvas.
        super.onDraw(canvas);
    }
}
