/*
 * Styles the radio buttons in this group as one joined segmented control. applyTint runs after
 * inflation and whenever the tint changes, giving children a state-list background: a tint-filled
 * shape when checked and a tint-outlined shape when unchecked. In horizontal groups with several
 * children the shapes are chosen as left, middle or right by position; a lone child gets the
 * default shapes. Every child except the last gets a negative trailing margin of one stroke width
 * so adjacent borders overlap.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import com.dorsario.component.AppResources;

public class SegmentedGroup extends RadioGroup {
	private Resources resources;

	// colors
	private int tintColor;
	private int secondaryTintColor = Color.WHITE;

	// divider line stroke width
	private int strokeWidth;

	public SegmentedGroup(Context context) {
		super(context);
		resources = getResources();
		tintColor = resources.getColor(AppResources.Color2.radio_button_selected_color);
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = getResources();
		tintColor = resources.getColor(AppResources.Color2.radio_button_selected_color);
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children from XML exist only after inflation; children added later stay unstyled until
		// applyTint is called again.
		applyTint();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		applyTint();
	}

	public void setTintColor(int tintColor, int secondaryTintColor) {
		this.tintColor = tintColor;
		this.secondaryTintColor = secondaryTintColor;
		applyTint();
	}

	@SuppressWarnings("deprecation")
	public void applyTint() {
		int count = super.getChildCount();
		// With more than one child the first, middle and last are handled separately; with none
		// nothing happens.
		if (count > 1) {
			View view = getChildAt(0);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			// New params carry over only width, height and weight, so any margins the child
			// already had are replaced.
			LayoutParams layoutParams = new LayoutParams(params.width, params.height, params.weight);
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				// A negative right margin pulls the next button left by the stroke width, so the
				// two outlines draw as a single line.
				layoutParams.setMargins(0, 0, -strokeWidth, 0);
			} else {
				layoutParams.setMargins(0, 0, 0, -strokeWidth);
			}
			view.setLayoutParams(layoutParams);
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				setBackgroundDrawables(getChildAt(0), AppResources.Drawable2.radio_checked_left,
						AppResources.Drawable2.radio_unchecked_left);
			}
			// Covers only the middle children; with two children the loop body never runs.
			for (int i = 1; i < count - 1; i++) {
				if (getOrientation() == LinearLayout.HORIZONTAL) {
					setBackgroundDrawables(getChildAt(i), AppResources.Drawable2.radio_checked_middle,
							AppResources.Drawable2.radio_unchecked_middle);
				}
				View view2 = getChildAt(i);
				LayoutParams params2 = (LayoutParams) view2.getLayoutParams();
				LayoutParams layoutParams2 = new LayoutParams(params2.width, params2.height, params2.weight);
				if (getOrientation() == LinearLayout.HORIZONTAL) {
					layoutParams2.setMargins(0, 0, -strokeWidth, 0);
				} else {
					layoutParams2.setMargins(0, 0, 0, -strokeWidth);
				}
				view2.setLayoutParams(layoutParams2);
			}
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				setBackgroundDrawables(getChildAt(count - 1), AppResources.Drawable2.radio_checked_right,
						AppResources.Drawable2.radio_unchecked_right);
			}
		} else if (count == 1) {
			setBackgroundDrawables(getChildAt(0), AppResources.Drawable2.radio_checked_default,
					AppResources.Drawable2.radio_unchecked_default);
		}
	}

	private void setBackgroundDrawables(View view, int resChecked, int resUnChecked) {
		// mutate gives each button its own drawable state so tinting one does not recolor the
		// shared cached resource; both resources must be shape drawables for the GradientDrawable
		// casts.
		Drawable checkedDrawable = resources.getDrawable(resChecked).mutate();
		Drawable uncheckedDrawable = resources.getDrawable(resUnChecked).mutate();
		((GradientDrawable) checkedDrawable).setColor(tintColor);
		((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);
		// background that switches between the unchecked and checked drawables
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable takes the first matching entry, and the negated state matches only
		// when unchecked, so each state gets its own shape.
		drawable.addState(new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
		drawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		// setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
