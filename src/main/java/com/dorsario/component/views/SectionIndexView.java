/*
 * A vertical index strip that draws each string of indexers centered in its own row of itemHeight
 * pixels. The block of rows is centered vertically by topOffset. On touch down and move, the
 * finger's y position becomes a row index; that row's string is shown in an overlay text view
 * added to a caller-supplied root and reported to the select listener. On up or cancel the overlay
 * is hidden and cleared. While a finger is down, touching is true and the strip is shaded.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorsario.component.AppResources;

public class SectionIndexView extends View {
	private String[] indexers;
	private TextView overlayView;
	private Paint mPaint;
	/**
	 * Row height in pixels, set only by attachOverlay; the font size is three quarters of it.
	 */
	private float itemHeight;
	private float topOffset;
	private int fontColor = Color.BLACK;
	private Rect textBounds;
	/**
	 * Width recorded by the last measure pass and used to center text horizontally in onDraw.
	 */
	private int measuredWidth;
	private boolean touching;

	private SectionSelectListener selectListener;

	public interface SectionSelectListener {
		void onSectionSelected(int index, String section);
	}

	public SectionIndexView(Context context) {
		super(context);
		init();
	}

	public SectionIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public boolean isTouching() {
		return touching;
	}

	private void init() {
		mPaint = new Paint();
		textBounds = new Rect();
	}

	/**
	 * Must be called before any touch, because onTouchEvent uses overlayView and indexers. The
	 * overlay stays hidden until a touch lands on a row. topOffset is set by setIndexers and onSizeChanged.
	 */
	public void attachOverlay(ViewGroup root, String[] indexers, float itemHeight) {
		this.itemHeight = itemHeight;
		overlayView = (TextView) LayoutInflater.from(getContext()).inflate(AppResources.Layout.overlay_indexview, root,
				false);
		root.addView(overlayView);
		overlayView.setVisibility(View.INVISIBLE);
		this.indexers = indexers;
	}

	public void setSelectListener(SectionSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setIndexers(String[] indexers) {
		this.indexers = indexers;
		// Example: height 600, itemHeight 20, 26 entries gives (600 - 520) / 2 = 40; called before
		// layout, getHeight is 0 and the offset stays negative until onSizeChanged recomputes it.
		topOffset = (getHeight() - this.itemHeight * this.indexers.length) / 2;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (indexers != null) {
			topOffset = (h - itemHeight * indexers.length) / 2;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The content width is taken to be the spec size itself, so UNSPECIFIED yields spec
			// size plus padding and AT_MOST is then capped back to the spec size.
			result = getPaddingLeft() + specSize + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		measuredWidth = result;
		return result;
	}

	/**
	 * Same rules as measureWidth, but the result is not stored in a field.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getPaddingTop() + specSize + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indexers != null) {
			if (touching) {
				// Translucent black, alpha 48 of 255, behind the letters while the finger is down.
				canvas.drawColor(Color.argb(48, 0, 0, 0));
			}
			for (int i = 0; i < indexers.length; i++) {
				mPaint.setColor(fontColor);
				// The paint is reset at the end of every row, so color, size and typeface are set
				// again for each one.
				mPaint.setTextSize(itemHeight * 3 / 4);
				mPaint.setTypeface(Typeface.DEFAULT);
				mPaint.getTextBounds(indexers[i], 0, indexers[i].length(), textBounds);
				float textStartX = measuredWidth / 2.0F - textBounds.width() / 2.0F;
				// The baseline sits half the text height below the row's middle, centering the
				// glyphs; e.g. topOffset 40, itemHeight 20, i 2, text height 10 gives 40 + 10 + 5
				// + 40 = 95.
				float textStartY = (itemHeight * i) + (itemHeight / 2) + (textBounds.height() / 2.0F) + topOffset;
				canvas.drawText(indexers[i], textStartX, textStartY, mPaint);
				mPaint.reset();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: topOffset 40, itemHeight 20, y 95 gives 55 / 20 = 2; the int cast truncates
			// toward zero, so y 25 gives -0.75, which becomes 0 and still selects the first row.
			final int index = (int) ((event.getY() - topOffset) / itemHeight);
			if (index >= 0 && index < indexers.length) {
				overlayView.setVisibility(View.VISIBLE);
				// The listener fires on every move event inside the strip, including repeats for
				// the same row.
				showSection(index);
			} else {
				overlayView.setVisibility(View.INVISIBLE);
			}
			touching = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			overlayView.setVisibility(View.INVISIBLE);
			overlayView.setText("");
			touching = false;
			break;
		}
		invalidate();
		// Always consuming the event keeps the whole gesture coming to this view.
		return true;
	}

	private void showSection(int index) {
		overlayView.setText(indexers[index]);
		if (selectListener != null) {
			selectListener.onSectionSelected(index, indexers[index]);
		}
	}
	
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		// postInvalidate lets the color be changed from a non-UI thread.
		postInvalidate();
	}

}
