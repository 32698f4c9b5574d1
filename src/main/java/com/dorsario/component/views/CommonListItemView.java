/*
 * Builds a horizontal settings row in code. The order is left icon, then a weighted column with
 * title and detail, then right text, right arrow and a SwitchButton. The constructor reads the
 * styled attributes once and hides every optional part that was not given. Later setters change
 * single parts, and several of them also force that part visible. Both the switch attribute and
 * setOnCheckedChangeListener hide the arrow when they show the switch.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

/**
 * A settings row: optional left icon, a title with an optional detail line under it, and on the
 * right a text, an arrow icon or a switch. Attributes (R.styleable.CommonListItemView): itemTitle,
 * itemDetail, itemRightText, itemLeftIcon, itemRightIcon, itemShowSwitch.
 */
public class CommonListItemView extends LinearLayout {
    private final ImageView leftImageView;
    private final TextView textView;
    private final TextView detailTextView;
    private final TextView rightTextView;
    private final ImageView rightImageView;
    private final SwitchButton switchButton;

    public CommonListItemView(Context context) {
        this(context, null);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 15dp at the sides and 12dp at top and bottom, for example 30 px and 24 px at density 2.
        int padding = dp(15);
        setPadding(padding, dp(12), padding, dp(12));
        // At least 50dp high even with one short line.
        setMinimumHeight(dp(50));

        leftImageView = new ImageView(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 10dp gap between the icon and the text column.
        leftParams.rightMargin = dp(10);
        addView(leftImageView, leftParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xff333333);
        texts.addView(textView);
        detailTextView = new TextView(context);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        detailTextView.setTextColor(0xff999999);
        texts.addView(detailTextView);
        // Width 0 with weight 1 gives the text column all width left after the right-hand views,
        // pushing them to the end of the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTextView.setTextColor(0xff999999);
        // A single line, so a long value does not wrap onto extra lines.
        rightTextView.setSingleLine(true);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightImageView = new ImageView(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 6dp gap before the arrow.
        rightParams.leftMargin = dp(6);
        addView(rightImageView, rightParams);

        switchButton = new SwitchButton(context);
        // The switch is created for every row, and its visibility decides whether it is seen.
        addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        CharSequence title = null;
        CharSequence detail = null;
        CharSequence rightText = null;
        Drawable leftIcon = null;
        Drawable rightIcon = null;
        boolean showSwitch = false;
        // Rows built in code get no attributes, so every value keeps its null or false default and
        // all optional parts end up hidden.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonListItemView);
            // getText keeps styled text, and a missing attribute gives null.
            title = a.getText(R.styleable.CommonListItemView_itemTitle);
            detail = a.getText(R.styleable.CommonListItemView_itemDetail);
            rightText = a.getText(R.styleable.CommonListItemView_itemRightText);
            leftIcon = a.getDrawable(R.styleable.CommonListItemView_itemLeftIcon);
            rightIcon = a.getDrawable(R.styleable.CommonListItemView_itemRightIcon);
            // Recycling returns the array for reuse, so it must come after all the reads.
            showSwitch = a.getBoolean(R.styleable.CommonListItemView_itemShowSwitch, false);
            a.recycle();
        }
        textView.setText(title);
        detailTextView.setText(detail);
        detailTextView.setVisibility(detail == null ? GONE : VISIBLE);
        rightTextView.setText(rightText);
        rightTextView.setVisibility(rightText == null ? GONE : VISIBLE);
        leftImageView.setImageDrawable(leftIcon);
        leftImageView.setVisibility(leftIcon == null ? GONE : VISIBLE);
        rightImageView.setImageDrawable(rightIcon);
        // A row with a switch has no arrow.
        rightImageView.setVisibility(rightIcon == null || showSwitch ? GONE : VISIBLE);
        switchButton.setVisibility(showSwitch ? VISIBLE : GONE);
    }

    private int dp(float value) {
        // Truncates toward zero; for example, 15dp at density 2.05 is 30.75 px and becomes 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setText(CharSequence text) {
        // Changes only the title text; its colour and size stay.
        textView.setText(text);
    }

    public void setDetailTextVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and leaves the detail text itself unchanged.
        detailTextView.setVisibility(visibility);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
        // Forces the text visible even when it was hidden for lack of an attribute.
        rightTextView.setVisibility(VISIBLE);
    }

    /**
     * Right text in a colour given as "#RRGGBB" or "#AARRGGBB".
     */
    public void setRightText(CharSequence text, String color) {
        setRightText(text);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, after the
        // text has already been set above.
        rightTextView.setTextColor(Color.parseColor(color));
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setLeftIconResource(int resId) {
        leftImageView.setImageResource(resId);
        // Forces the icon visible.
        leftImageView.setVisibility(VISIBLE);
    }

    /**
     * Shows the left icon as a square of size px.
     */
    public void setLeftIconSize(int size) {
        // The params are the LinearLayout ones set in the constructor, so the cast holds, and the
        // 10dp right margin is kept.
        LayoutParams params = (LayoutParams) leftImageView.getLayoutParams();
        params.width = size;
        params.height = size;
        leftImageView.setLayoutParams(params);
    }

    public void setRightIconResource(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setLeftIconVisibility(int visibility) {
        leftImageView.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility) {
        // Leaves the switch as it is.
        rightImageView.setVisibility(visibility);
    }

    public SwitchButton getSwitch() {
        return switchButton;
    }

    /**
     * Listens to the row's switch; the listener gets the switch as its button.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A row whose switch is listened to shows that switch (rows built in code have no attributes).
        switchButton.setVisibility(VISIBLE);
        // Hides the arrow, as the attribute path does for rows with a switch.
        rightImageView.setVisibility(GONE);
        switchButton.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the switch's enabled state in step with the row; the other children are not
        // changed.
        switchButton.setEnabled(enabled);
    }
}
