/*
 * A TextView whose setTypeface(Typeface, int) override ignores both arguments and always loads
 * typeface/DINCondensedC.ttf from the assets, so every font or style set on it ends up as that
 * font.
 */
package com.dorsario.lock.bracelet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {


    private Context mContext;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attribut) {
        super(context, attribut);

        mContext = context;
    }

    public CustomTextView(Context context, AttributeSet attribut, int defStyle) {
        super(context, attribut, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface typeface;
        // A new Typeface is created from the asset on every call.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typeface/DINCondensedC.ttf");
        super.setTypeface(typeface);
    }
}
