/*
 * Draws an animated ring gauge: a grey background ring and a dark track ring make a full circle,
 * and a progress arc on top shows how far targetValue is through maxStepNumber. onMeasure forces a
 * square size and derives the stroke width and arc rectangle from it. update stores the target and
 * starts the inner ProgressAnimation, whose frames recompute sweepAngle and post a redraw that
 * onDraw renders.
 */
package com.dorsario.lock.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CircleBar extends View {
	private Paint progressPaint;
	private Paint trackPaint;
	private Paint backgroundPaint;
	private RectF arcRect = new RectF();
	private float sweepAngle;
	private float strokeWidth;
	private float padding;
	private ProgressAnimation animation;
	private int currentValue;
	private float percent;
	private float angle = 0;
	private int maxStepNumber = 12;
	private int targetValue;
    private int[] mColors;
	/** 格式化 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
	private Context context;

	public CircleBar(Context context) {
		super(context);
		this.context = context;
		initPaints(null, 0);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints(attrs, 0);
	}

	public CircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaints(attrs, defStyleAttr);
	}

	private void initPaints(AttributeSet attrs, int defStyle) {

		// A SweepGradient needs at least two colours; with no positions array the three are spread
		// evenly around the sweep.
		mColors = new int[] { 0xff6bb7ed, 0xff47d9ce,
                0xff56cadc };// 颜色数组，设置扫描渐变的颜色不能少于两种

		SweepGradient mSweepGradient = new SweepGradient(0, 0, mColors, null);
		progressPaint = new Paint();
		progressPaint.setShader(mSweepGradient);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setAntiAlias(true);
		
		trackPaint = new Paint();
		trackPaint.setColor(Color.rgb(75, 75, 75));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setAntiAlias(true);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(127, 127, 127));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
		backgroundPaint.setAntiAlias(true);
		animation = new ProgressAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both rings use 359 degrees. Android measures angles clockwise from 3 o'clock, so the
		// progress arc starting at 90 degrees begins at the bottom.
		canvas.drawArc(arcRect, 0, 359, false, backgroundPaint);
		canvas.drawArc(arcRect, 0, 359, false, trackPaint);
		canvas.drawArc(arcRect, 90, sweepAngle, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		width = Math.min(width, height);
		setMeasuredDimension(width, width);
		// Sizes are fractions of a 500-unit design: at width 500 the stroke is 35 and the arc is
		// inset 37 on every side, and at width 250 these halve to 17.5 and 18.5.
		strokeWidth = scale(35, width);
		padding = scale(2, width);
		arcRect.set(strokeWidth + padding, strokeWidth + padding, width - strokeWidth - padding, width - strokeWidth - padding);
		progressPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setStrokeWidth(strokeWidth - scale(2, width));
		backgroundPaint.setShadowLayer(scale(10, width), 0, 0, Color.rgb(127, 127, 127));
	}

	public float scale(float nubmer, float width) {
		return nubmer / 500 * width;
	}

	/**
	 * 更新画布
	 * @param targetValue
	 * @param timeInMilliseconds 完成时间
	 */
	public void update(int targetValue, int timeInMilliseconds) {
		// Each frame reads this target. The duration given here replaces any set by
		// setAnimationTime. The arc always grows from zero, because sweepAngle is the target times
		// the interpolated time.
		this.targetValue = targetValue;
		animation.setDuration(timeInMilliseconds);
		this.startAnimation(animation);
	}
	
	/**
	 * 设置最大长度
	 * @param maxValue
	 */
	public void setMaxstepnumber(int maxValue){
		this.maxStepNumber = maxValue;
	}
	
	/**
	 * 设置颜色
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setColor(int r, int g, int b){
		// A paint's shader takes precedence over its colour, so the shader is cleared;
		// setShaderColor brings a gradient back.
		progressPaint.setShader(null);
		progressPaint.setColor(Color.rgb(r, g, b));
		
	}
	/**
	 * 设置动画时间
	 * @param timeInMilliseconds
	 */
	public void setAnimationTime(int timeInMilliseconds){
		// Uses integer arithmetic and the targetValue from the last update: target 6, 1000 ms and
		// maxStepNumber 12 give 500 ms. A maxStepNumber of 0 throws ArithmeticException here.
		animation.setDuration(targetValue*timeInMilliseconds/this.maxStepNumber);
	}
	
	/**
	 * 修改渐变色
	 * @param mColors
	 */
	public void setShaderColor(int[] mColors){
		this.mColors  = mColors;
		
		SweepGradient mSweepGradient = new SweepGradient(0, 0, this.mColors, null);
		progressPaint.setShader(mSweepGradient);
	}
	
	public class ProgressAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			if (interpolatedTime < 1.0f) {
				// US symbols keep a dot separator that parseFloat accepts: target 5 of 12 halfway
				// gives 20.833, formatted as 20.8.
				percent = Float.parseFloat(decimalFormat.format((targetValue * interpolatedTime * 100) / maxStepNumber));
				sweepAngle = ((float) 360 * targetValue * interpolatedTime) / maxStepNumber;
				
				currentValue = (int)(targetValue * interpolatedTime);
			} else {
				percent = Float.parseFloat(decimalFormat.format((targetValue * 100f) / maxStepNumber));
				// This is integer division, so the final angle is truncated: target 1 of 7 ends at
				// 51 degrees, while the frames just before approach 51.43.
				sweepAngle = (360 * targetValue) / maxStepNumber;
				
				currentValue = targetValue;
			}

			postInvalidate();
		}
	}

}
