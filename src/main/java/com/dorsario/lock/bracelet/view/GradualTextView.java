/*
 * A text view that paints its glyphs with a vertical two-colour gradient. The constructor reads
 * the start and end colours from the GradualTextView styleable and applies the typeface from
 * TypefaceHelper. onLayout puts a top-to-bottom LinearGradient on the text paint whenever the
 * bounds change.
 */
package com.dorsario.lock.bracelet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorsario.lock.nfclibrary.ResourceIds;

/**
 * 渐变色文字控件＜br/＞<br/>
 * <p>
 * 属性描述
 * 第一个属性 开始渐变的颜色
 * 第二个属性 结束渐变的颜色
 */

@SuppressLint("AppCompatCustomView")
public class GradualTextView extends TextView {

    private int startColor;
    private int endColor;


    public GradualTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.GradualTextView);
        //获取渐变色的起始、结束颜色
        startColor = typedArray.getColor(0, 0);
        // Indices 0 and 1 are the first and second styleable entries. A colour that isn't set
        // defaults to 0, which is fully transparent.
        endColor = typedArray.getColor(1, 0);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The gradient runs from 0 to the current height, so it is rebuilt only when layout
            // reports changed bounds; CLAMP keeps the edge colours beyond that range.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(),
                    startColor, endColor, Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        }
    }

    private void init(Context context) {
        //设置自定义字体
        setTypeface(TypefaceHelper.getTypeface(context));
    }

}
