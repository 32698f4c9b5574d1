/*
 * Text view that shows a fixed amount label followed by a money string, then resizes itself to a
 * square that grows for longer strings.
 */
package com.dorsario.lock.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

public class MoneyView extends TextView {
    public MoneyView(Context context) {
        this(context, null);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoneyText(CharSequence money) {
        setText(R.string.my_canuse_amount);
        append(money);
        updateLayoutSize(money);
    }

    private void updateLayoutSize(CharSequence money) {
        // The side starts at the diameter_135 size. Above six characters it scales by (length + 4)
        // / 10, so 8 characters gives 1.2 times; the result truncates to int. lp must already be
        // set.
        int seed = getResources().getDimensionPixelSize(R.dimen.diameter_135);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (money.length() > 6) {
            seed *= ((money.length() + 4) / (10.0f));
        }
        lp.width = seed;
        lp.height = seed;
        setLayoutParams(lp);
    }
}
